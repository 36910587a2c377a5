package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.markers.Preferences;

final class WelcomeGotItClickListener implements View.OnClickListener {
	final WelcomeDialogCallback callback;
	WelcomeGotItClickListener(WelcomeDialogCallback callback) {
		this.callback = callback;
	}
@Override
public final void onClick(View v) {
	Preferences.getInstance().markFlag("pref_monster_dialog_welcome");
        if(callback.activity.speedtestFragment != null && callback.activity.currentTab == 0) {
            callback.activity.speedtestFragment.requestStartTest();
        }
}
}
