/*
 * Got it handler for the history-tab tip: it sets the pref_monster_dialog_history flag so the tip
 * counts as seen, then dismisses the dialog held in the activity's rateDialog.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.markers.Preferences;

final class HistoryDialogGotItClickListener implements View.OnClickListener {
    final HistoryDialogCallback callback;

    HistoryDialogGotItClickListener(HistoryDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        Preferences.getInstance();
        Preferences.markFlag("pref_monster_dialog_history");
        this.callback.activity.rateDialog.dismiss();
    }
}
