/*
 * Click handler for retrying a test; it calls the fragment's startResultsReveal, the same step the
 * start button uses.
 */
package meteor.test.and.grade.internet.connection.speed.speedtest;

import android.view.View;

final class RetryTestClickListener
	implements View.OnClickListener
{
	RetryTestClickListener(final SpeedTestFragment fragment)
	{
		this.fragment = fragment;
	}
	
	public final void onClick(final View view)
	{
		fragment.startResultsReveal();
	}
	
	final SpeedTestFragment fragment;
}
