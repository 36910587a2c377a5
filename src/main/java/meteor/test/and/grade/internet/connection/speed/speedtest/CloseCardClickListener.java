/*
 * Click handler that closes the fragment's card by passing the fragment it holds to the static
 * closeCard helper; the clicked view is ignored.
 */
package meteor.test.and.grade.internet.connection.speed.speedtest;

import android.view.View;

final class CloseCardClickListener
	implements View.OnClickListener
{
	CloseCardClickListener(final SpeedTestFragment fragment)
	{
		this.fragment = fragment;
	}
	
	public final void onClick(final View view)
	{
		SpeedTestFragment.closeCard(fragment);
	}
	
	final SpeedTestFragment fragment;
}
