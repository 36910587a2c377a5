package meteor.test.and.grade.internet.connection.speed.speedtest;

import com.raltatia.datacollection.measurements.speedtest.f;
import com.raltatia.datacollection.measurements.speedtest.g;
import com.raltatia.datacollection.measurements.speedtest.j;

final class EClosure2
	implements j
{
	EClosure2(final SpeedTestFragment fragment)
	{
		this.fragment = fragment;
	}
	
	public final void a(final g stats, final f.a_2 result)
	{
		if (fragment.getActivity() == null)
			return;
		
		fragment.getActivity().runOnUiThread(new Runnable()
		{
			public final void run()
			{
				SpeedTestFragment.access$5600(fragment, stats, result);
			}
		});
	}
	
	final SpeedTestFragment fragment;
}
