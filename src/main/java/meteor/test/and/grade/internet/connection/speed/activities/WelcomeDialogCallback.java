/*
 * Dismiss callback that decides what follows a closed dialog. It returns early while the shared
 * MonsterDialog is still showing, and shows the welcome tip 2 s later if it was never confirmed.
 * If tips are enabled and the first tab shows a result, it restarts the speed test. With tips off,
 * it shows the badge 500 ms later unless the run-speedtest flag is set.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.callbacks.DismissCallback;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;

final class WelcomeDialogCallback implements DismissCallback {
    final MainActivity activity;

    WelcomeDialogCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss() {
        if (MonsterDialog.getInstance().isShowing()) {
            return;
        }
        Preferences.getInstance();
        if (!Preferences.isFlagSet("pref_monster_dialog_welcome")) {
            this.activity.rateDialog = MonsterDialog.getInstance();
            this.activity.rateDialog.setPrimaryButton(this.activity.getString(R.string.got_it), new WelcomeGotItClickListener(this));
            this.activity.rateDialog.setSecondaryButton(this.activity.getString(R.string.skip), new WelcomeTipsOffClickListener(this));
            // The dialog and its buttons are set up now, but WelcomeDialogShowRunnable shows it
            // only after the 2000 ms delay.
            this.activity.handler.postDelayed(new WelcomeDialogShowRunnable(this), 2000L);
            return;
        }
        Preferences.getInstance();
        if (Preferences.canShowMonsterTips()) {
            // All three conditions must hold; with tips on but no result showing, nothing happens.
            if (this.activity.speedtestFragment != null && this.activity.currentTab == 0 && this.activity.monsterState == MainActivity.MonsterState.RESULT) {
                this.activity.speedtestFragment.requestStartTest();
                return;
            }
            return;
        }
        Preferences.getInstance();
        // Reached only when tips are off.
        if (!Preferences.canShowMonsterTips()) {
            Preferences.getInstance();
            if (!Preferences.isFlagSet("pref_monster_dialog_run_speedtest")) {
                this.activity.handler.postDelayed(new BadgeShowRunnable(this), 500);
            }
        }
    }
}
