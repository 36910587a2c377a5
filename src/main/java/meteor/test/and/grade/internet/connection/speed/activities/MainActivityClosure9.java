package meteor.test.and.grade.internet.connection.speed.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.view.MenuItem;

import com.raltatia.datacollection.measurements.speedtest.f;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

final class MainActivityClosure9 implements NavigationView.a_2 {
    final MainActivity this$0;

    MainActivityClosure9(MainActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final boolean a(MenuItem menuItem) {
        MainActivity mainActivity = this.this$0;
        switch (menuItem.getItemId()) {
            case R.id.nav_invite_friend:
                long currentTimeMillis = System.currentTimeMillis();
                Preferences.getInstance();
                Analytics.INSTANCE.trackEvent("MainActivity", "Invite friend", "Time from first launch", (int) ((currentTimeMillis - Preferences.getPreferences().getLong("pref_first_start_time", 0)) / 3600000));
                String string = mainActivity.getString(R.string.invite_friend_subject);
                String string2 = mainActivity.getString(R.string.invite_friend_message);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.SUBJECT", string);
                intent.putExtra("android.intent.extra.TEXT", string2);
                mainActivity.startActivity(Intent.createChooser(intent, mainActivity.getString(R.string.invite_share_dialog_title)));
                break;
            case R.id.nav_message_monster:
                mainActivity.startActivity(new Intent(mainActivity, MessageMonsterActivity.class), ActivityOptions.makeCustomAnimation(mainActivity, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left).toBundle());
                break;
            case R.id.nav_run_speedtest:
                f.c();
                TabLayout.e tab = mainActivity.tabs.a(0);
                if (tab != null) {
                    tab.a();
                }
                mainActivity.handler.postDelayed(new MainActivityClosure10(mainActivity), 100);
                break;
            case R.id.nav_settings:
                mainActivity.startActivityForResult(new Intent(mainActivity, SettingsActivity.class), 3000, ActivityOptions.makeCustomAnimation(mainActivity, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left).toBundle());
                break;
        }
        menuItem.setChecked(true);
        mainActivity.setTitle(menuItem.getTitle());
        mainActivity.drawerLayout.a();
        return true;
    }
}
