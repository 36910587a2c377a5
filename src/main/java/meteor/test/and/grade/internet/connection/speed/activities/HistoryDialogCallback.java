/*
 * Dismiss callback that, once an earlier dialog closes, reuses the shared MonsterDialog to present
 * the history-tab tip. Its Got it button is wired to a listener that records the tip as seen.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.callbacks.DismissCallback;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;

final class HistoryDialogCallback implements DismissCallback {
    final MainActivity activity;

    HistoryDialogCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss() {
        // Stored on the activity so HistoryDialogGotItClickListener can reach and dismiss this
        // same dialog through the callback.
        this.activity.rateDialog = MonsterDialog.getInstance();
        this.activity.rateDialog.setPrimaryButton(this.activity.getString(R.string.got_it), new HistoryDialogGotItClickListener(this));
        this.activity.rateDialog.show(this.activity.getString(R.string.monster_dialog_historytab_title), this.activity.getString(R.string.monster_dialog_historytab_message));
    }
}
