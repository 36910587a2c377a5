/*
 * Click handler for the welcome dialog's button: it marks the welcome dialog flag as seen, then
 * starts a speed test only if the speed test tab is current and its fragment exists.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.markers.Preferences;

final class WelcomeGotItClickListener implements View.OnClickListener {
	final WelcomeDialogCallback closure;
	WelcomeGotItClickListener(WelcomeDialogCallback closure) {
		this.closure = closure;
	}
@Override
public final void onClick(View v) {
	Preferences.getInstance().markFlag("pref_monster_dialog_welcome");
        if(closure.activity.speedtestFragment != null && closure.activity.currentTab == 0) {
            closure.activity.speedtestFragment.requestStartTest();
        }
}
}
