package meteor.test.and.grade.internet.connection.speed.speedtest;

final class EClosure17
	implements Runnable
{
	EClosure17(final SpeedTestFragment fragment)
	{
		this.fragment = fragment;
	}
	
	public final void run()
	{
		fragment.handleStartTest();
	}
	
	final SpeedTestFragment fragment;
}
