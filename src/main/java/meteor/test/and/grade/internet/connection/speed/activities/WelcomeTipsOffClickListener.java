/*
 * Skip handler on the welcome dialog: it marks the welcome tip as seen, turns automatic monster
 * tips off and logs that choice. It then closes the dialog and schedules the badge 500 ms later.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

final class WelcomeTipsOffClickListener implements View.OnClickListener {
    final WelcomeDialogCallback callback;

    WelcomeTipsOffClickListener(WelcomeDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        Preferences.getInstance();
        Preferences.markFlag("pref_monster_dialog_welcome");
        Preferences.getInstance();
        Preferences.disableMonsterTips();
        Analytics.INSTANCE.trackEvent("SpeedtestFragment", "Monster auto tips turned off", "Welcome dialog", -1L);
        this.callback.activity.rateDialog.dismiss();
        // BadgeShowRunnable still checks that the monster is idle when it fires, so the badge can
        // be suppressed after this delay.
        this.callback.activity.handler.postDelayed(new BadgeShowRunnable(this.callback), 500);
    }
}
