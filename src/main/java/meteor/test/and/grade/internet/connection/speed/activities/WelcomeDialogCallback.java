package meteor.test.and.grade.internet.connection.speed.activities;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.callbacks.DismissCallback;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;

final class WelcomeDialogCallback implements DismissCallback {
    final MainActivity this$0;

    WelcomeDialogCallback(MainActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onDismiss() {
        if (MonsterDialog.getInstance().isShowing()) {
            return;
        }
        Preferences.getInstance();
        if (!Preferences.isFlagSet("pref_monster_dialog_welcome")) {
            this.this$0.rateDialog = MonsterDialog.getInstance();
            this.this$0.rateDialog.setPrimaryButton(this.this$0.getString(R.string.got_it), new WelcomeGotItClickListener(this));
            this.this$0.rateDialog.setSecondaryButton(this.this$0.getString(R.string.skip), new WelcomeTipsOffClickListener(this));
            this.this$0.handler.postDelayed(new WelcomeDialogShowRunnable(this), 2000L);
            return;
        }
        Preferences.getInstance();
        if (Preferences.canShowMonsterTips()) {
            if (this.this$0.speedtestFragment != null && this.this$0.currentTab == 0 && this.this$0.monsterState == MainActivity.MonsterState.RESULT) {
                this.this$0.speedtestFragment.requestStartTest();
                return;
            }
            return;
        }
        Preferences.getInstance();
        if (!Preferences.canShowMonsterTips()) {
            Preferences.getInstance();
            if (!Preferences.isFlagSet("pref_monster_dialog_run_speedtest")) {
                this.this$0.handler.postDelayed(new BadgeShowRunnable(this), 500);
            }
        }
    }
}
