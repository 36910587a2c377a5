package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

final class WelcomeTipsOffClickListener implements View.OnClickListener {
    final WelcomeDialogCallback this$1;

    WelcomeTipsOffClickListener(WelcomeDialogCallback this$1) {
        this.this$1 = this$1;
    }

    @Override
    public final void onClick(View v) {
        Preferences.getInstance();
        Preferences.markFlag("pref_monster_dialog_welcome");
        Preferences.getInstance();
        Preferences.disableMonsterTips();
        Analytics.INSTANCE.trackEvent("SpeedtestFragment", "Monster auto tips turned off", "Welcome dialog", -1L);
        this.this$1.this$0.rateDialog.dismiss();
        this.this$1.this$0.handler.postDelayed(new BadgeShowRunnable(this.this$1), 500);
    }
}
