/*
 * Receives the speed test library's completion callback and passes result loading to the fragment
 * on the UI thread.
 */
package meteor.test.and.grade.internet.connection.speed.speedtest;

import android.app.Activity;

import com.raltatia.datacollection.measurements.speedtest.CompletionListener;

final class TestCompletionListener
	implements CompletionListener
{
	TestCompletionListener(final SpeedTestFragment fragment)
	{
		this.fragment = fragment;
	}
	
	public final void onComplete()
	{
		final Activity activity = fragment.getActivity();
		// If the fragment has no activity, for example after it is detached, the completion is
		// dropped and nothing is loaded.
		if (activity != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				public final void run()
				{
					SpeedTestFragment.loadTestResult(fragment);
				}
			});
		}
	}
	
	final SpeedTestFragment fragment;
}
