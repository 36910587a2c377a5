/*
 * Click handler that logs an analytics event and then opens the app chooser screen through the
 * fragment it holds.
 */
package meteor.test.and.grade.internet.connection.speed.speedtest;

import android.content.Intent;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

final class AddMoreAppsClickListener
	implements View.OnClickListener
{
	AddMoreAppsClickListener(final SpeedTestFragment fragment)
	{
		this.fragment = fragment;
	}
	
	public final void onClick(final View view)
	{
		Analytics.INSTANCE.trackEvent("SpeedtestFragment", "Clicked add more text button", "", -1L);
		// Starting the activity from the fragment rather than its activity sends the result back
		// to the fragment's onActivityResult, with request code 0.
		fragment.startActivityForResult(new Intent(fragment.getContext(), AppChooserActivity.class), 0);
	}
	
	final SpeedTestFragment fragment;
}
