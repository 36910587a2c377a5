/*
 * Handles the data usage option of the fragment's monster dialog. It logs the choice, stores a
 * preference flag when the checkbox is ticked, closes the dialog and opens the device's data usage
 * settings.
 */
package meteor.test.and.grade.internet.connection.speed.speedtest;

import android.view.View;
import android.widget.CheckBox;

import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;
import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;

final class DataUsageCheckClickListener
	implements View.OnClickListener
{
	DataUsageCheckClickListener(final SpeedTestFragment fragment, final CheckBox checkBox)
	{
		this.fragment = fragment;
		this.checkBox = checkBox;
	}
	
	public final void onClick(final View view)
	{
		Analytics.INSTANCE.trackEvent("SpeedtestFragment", "Monster dialog data usage", "Check usage", -1L);
		// The flag is marked only when the box is ticked; an unticked box writes nothing, so the
		// stored flag keeps its earlier state.
		if (checkBox.isChecked())
		{
			Preferences.getInstance();
			Preferences.markFlag("pref_monster_dialog_data_usage");
		}
		fragment.monsterDialog.dismiss();
		DimensionUtils.openDataUsageSettings(fragment.getContext());
	}
	
	final SpeedTestFragment fragment;
	final CheckBox checkBox;
}
