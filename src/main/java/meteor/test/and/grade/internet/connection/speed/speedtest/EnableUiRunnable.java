/*
 * Delayed task that turns the fragment's controls back on, reaching the fragment through the
 * layout listener that posted it.
 */
package meteor.test.and.grade.internet.connection.speed.speedtest;

final class EnableUiRunnable
	implements Runnable
{
EnableUiRunnable(final IntroLayoutListener outer)
{
this.outer = outer;
}

public final void run()
{
	SpeedTestFragment.setUiEnabled(outer.fragment, true);
}

final IntroLayoutListener outer;
}
