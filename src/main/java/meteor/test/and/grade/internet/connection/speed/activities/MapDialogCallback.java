/*
 * Dismiss callback that reuses the shared MonsterDialog to show the map tip after a previous
 * dialog closes. Its Got it button's listener records the tip and closes the dialog.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.callbacks.DismissCallback;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;

final class MapDialogCallback implements DismissCallback {
    final MainActivity activity;

    MapDialogCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss() {
        // Kept on the activity so MapDialogGotItClickListener can dismiss this dialog through the
        // callback's activity reference.
        this.activity.rateDialog = MonsterDialog.getInstance();
        this.activity.rateDialog.setPrimaryButton(this.activity.getString(R.string.got_it), new MapDialogGotItClickListener(this));
        this.activity.rateDialog.show(this.activity.getString(R.string.monster_dialog_title_map), this.activity.getString(R.string.monster_dialog_map_message));
    }
}
