/*
 * Got it handler for the pro tip: it sets the pref_monster_dialog_pro flag so the tip counts as
 * seen, then dismisses the dialog held in the activity's rateDialog.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.markers.Preferences;

final class ProDialogGotItClickListener implements View.OnClickListener {
    final ProDialogCallback callback;

    ProDialogGotItClickListener(ProDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        Preferences.getInstance();
        Preferences.markFlag("pref_monster_dialog_pro");
        this.callback.activity.rateDialog.dismiss();
    }
}
