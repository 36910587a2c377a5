/*
 * Applies a finished result to the fragment. It stores the result id as the static last test time,
 * turns on the performance row in the results adapter, stops uploadMeteor and passes the result to
 * the fragment's listener.
 */
package meteor.test.and.grade.internet.connection.speed.speedtest;

import meteor.test.and.grade.internet.connection.speed.results.TestResult;
import meteor.test.and.grade.internet.connection.speed.tasks.SpeedTestResultTask;

final class TestResultCallback
	implements SpeedTestResultTask.Callback
{
	TestResultCallback(final SpeedTestFragment fragment)
	{
		this.fragment = fragment;
	}
	
	public final void onResult(final long resultId, final TestResult testResult)
	{
		SpeedTestFragment.lastTestTime = resultId;
		fragment.resultsAdapter.performanceVisible = true;
		fragment.resultsAdapter.setPerformance(testResult);
		fragment.uploadMeteor.stop();
		if (fragment.speedTestListener != null)
		{
			fragment.speedTestListener.onSpeedtestResult(testResult);
			// A null result still reaches the listener, but the connection name text is then left
			// unchanged.
			if (testResult != null)
				fragment.connectionNameText.setText(SpeedTestFragment.connectionPrefix(fragment, testResult.connectionType) + testResult.getDisplayName());
		}
	}
	
	final SpeedTestFragment fragment;
}
