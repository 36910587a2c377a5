/*
 * Delayed task posted by WelcomeDialogCallback that shows the welcome presentation title and
 * message on the dialog already configured in the activity's rateDialog.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import meteor.test.and.grade.internet.connection.speed.R;

final class WelcomeDialogShowRunnable implements Runnable {
    final WelcomeDialogCallback callback;

    WelcomeDialogShowRunnable(WelcomeDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.activity.rateDialog.show(this.callback.activity.getString(R.string.monster_dialog_title_presentation), this.callback.activity.getString(R.string.monster_dialog_message_presentation));
    }
}
