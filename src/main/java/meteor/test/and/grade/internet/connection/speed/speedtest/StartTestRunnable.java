/*
 * Wraps the fragment's handleStartTest in a Runnable so that it can be posted to a handler or
 * delayed.
 */
package meteor.test.and.grade.internet.connection.speed.speedtest;

final class StartTestRunnable
	implements Runnable
{
	StartTestRunnable(final SpeedTestFragment fragment)
	{
		this.fragment = fragment;
	}
	
	public final void run()
	{
		fragment.handleStartTest();
	}
	
	final SpeedTestFragment fragment;
}
