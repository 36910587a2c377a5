/*
 * Handles taps in the navigation drawer. Each known menu id starts its own action: sharing an
 * invite, opening the feedback screen, restarting the speed test on the first tab, or opening
 * settings. After any tap, known or not, the item is checked, its title is copied to the activity
 * and the drawer is closed. It reads and drives MainActivity's shared tabs, handler and
 * drawerLayout fields, so those must be set before the drawer can be used.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.view.MenuItem;

import com.raltatia.datacollection.measurements.speedtest.SpeedTest;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

final class DrawerItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener {
    final MainActivity activity;

    DrawerItemSelectedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        MainActivity mainActivity = this.activity;
        switch (menuItem.getItemId()) {
            case R.id.nav_invite_friend:
                long currentTimeMillis = System.currentTimeMillis();
                Preferences.getInstance();
                // Reports whole hours since the stored first-start time, with partial hours
                // truncated: 7,200,000 ms elapsed divided by 3,600,000 gives 2. If the preference
                // was never stored, the default of 0 is used as the start time.
                Analytics.INSTANCE.trackEvent("MainActivity", "Invite friend", "Time from first launch", (int) ((currentTimeMillis - Preferences.getSharedPreferences().getLong("pref_first_start_time", 0)) / 3600000));
                String string = mainActivity.getString(R.string.invite_friend_subject);
                String string2 = mainActivity.getString(R.string.invite_friend_message);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.SUBJECT", string);
                intent.putExtra("android.intent.extra.TEXT", string2);
                // Wraps the plain-text send intent in a chooser so the user picks the sharing app
                // each time.
                mainActivity.startActivity(Intent.createChooser(intent, mainActivity.getString(R.string.invite_share_dialog_title)));
                break;
            case R.id.nav_message_monster:
                mainActivity.startActivity(new Intent(mainActivity, MessageMonsterActivity.class), ActivityOptions.makeCustomAnimation(mainActivity, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left).toBundle());
                break;
            case R.id.nav_run_speedtest:
                // Stops any running test before switching to the first tab, then posts the reveal
                // task 100 ms later through the activity's handler.
                SpeedTest.stop();
                TabLayout.Tab tab = mainActivity.tabs.getTabAt(0);
                if (tab != null) {
                    tab.select();
                }
                mainActivity.handler.postDelayed(new ResultsRevealRunnable(mainActivity), 100);
                break;
            case R.id.nav_settings:
                mainActivity.startActivityForResult(new Intent(mainActivity, SettingsActivity.class), 3000, ActivityOptions.makeCustomAnimation(mainActivity, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left).toBundle());
                break;
        }
        // Runs for every id, including unmatched ones; returning true keeps the tapped item shown
        // as selected.
        menuItem.setChecked(true);
        mainActivity.setTitle(menuItem.getTitle());
        mainActivity.drawerLayout.closeDrawers();
        return true;
    }
}
