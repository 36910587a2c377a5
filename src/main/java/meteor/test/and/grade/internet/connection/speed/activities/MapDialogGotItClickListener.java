/*
 * Got it handler for the map tip; it marks the flag under the key pref_monster_dialog_dashboard,
 * not a map-named key, then dismisses the activity's current dialog.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.markers.Preferences;

final class MapDialogGotItClickListener implements View.OnClickListener {
    final MapDialogCallback callback;

    MapDialogGotItClickListener(MapDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        Preferences.getInstance();
        Preferences.markFlag("pref_monster_dialog_dashboard");
        this.callback.activity.rateDialog.dismiss();
    }
}
