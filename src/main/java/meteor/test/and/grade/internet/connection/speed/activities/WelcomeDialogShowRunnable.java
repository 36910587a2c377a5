package meteor.test.and.grade.internet.connection.speed.activities;

import meteor.test.and.grade.internet.connection.speed.R;

final class WelcomeDialogShowRunnable implements Runnable {
    final WelcomeDialogCallback this$1;

    WelcomeDialogShowRunnable(WelcomeDialogCallback this$1) {
        this.this$1 = this$1;
    }

    @Override
    public final void run() {
        this.this$1.this$0.rateDialog.show(this.this$1.this$0.getString(R.string.monster_dialog_title_presentation), this.this$1.this$0.getString(R.string.monster_dialog_message_presentation));
    }
}
