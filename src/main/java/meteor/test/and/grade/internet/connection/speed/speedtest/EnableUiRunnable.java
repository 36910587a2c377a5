package meteor.test.and.grade.internet.connection.speed.speedtest;

final class EnableUiRunnable
	implements Runnable
{
EnableUiRunnable(final EClosure22 outer)
{
this.outer = outer;
}

public final void run()
{
	SpeedTestFragment.access$2900(outer.fragment, true);
}

final EClosure22 outer;
}
