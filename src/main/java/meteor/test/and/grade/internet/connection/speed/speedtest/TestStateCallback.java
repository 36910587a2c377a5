/*
 * Forwards each progress report from the speed test, with its transfer stats and state, to the
 * fragment's showTestState on the UI thread.
 */
package meteor.test.and.grade.internet.connection.speed.speedtest;

import com.raltatia.datacollection.measurements.speedtest.ResultCallback;
import com.raltatia.datacollection.measurements.speedtest.SpeedTest;
import com.raltatia.datacollection.measurements.speedtest.TransferStats;

final class TestStateCallback
	implements ResultCallback
{
	TestStateCallback(final SpeedTestFragment fragment)
	{
		this.fragment = fragment;
	}
	
	public final void onResult(final TransferStats stats, final SpeedTest.State state)
	{
		// Checked before posting, so reports that arrive while the fragment has no activity are
		// dropped.
		if (fragment.getActivity() == null)
			return;
		
		fragment.getActivity().runOnUiThread(new Runnable()
		{
			public final void run()
			{
				SpeedTestFragment.showTestState(fragment, stats, state);
			}
		});
	}
	
	final SpeedTestFragment fragment;
}
