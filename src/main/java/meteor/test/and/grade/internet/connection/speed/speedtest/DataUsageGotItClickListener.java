/*
 * Handles the acknowledge option of the same data usage dialog. It logs the choice, stores the
 * preference flag when the checkbox is ticked, and dismisses the fragment's monster dialog without
 * opening settings.
 */
package meteor.test.and.grade.internet.connection.speed.speedtest;

import android.view.View;
import android.widget.CheckBox;

import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

final class DataUsageGotItClickListener
	implements View.OnClickListener
{
	DataUsageGotItClickListener(final SpeedTestFragment fragment, final CheckBox checkBox)
	{
		this.fragment = fragment;
		this.checkBox = checkBox;
	}
	
	public final void onClick(final View view)
	{
		Analytics.INSTANCE.trackEvent("SpeedtestFragment", "Monster dialog data usage", "Got it", -1L);
		// An unticked box writes nothing, so the stored flag keeps its earlier state.
		if (checkBox.isChecked())
		{
			Preferences.getInstance();
			Preferences.markFlag("pref_monster_dialog_data_usage");
		}
		fragment.monsterDialog.dismiss();
	}
	
	final SpeedTestFragment fragment;
	final CheckBox checkBox;
}
