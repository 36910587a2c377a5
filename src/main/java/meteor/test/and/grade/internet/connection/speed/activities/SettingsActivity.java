package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Switch;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterBadgeController;
import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;

/** The settings the app reads: swipe tabs, swipe drawer, monster, tips, and the way to the data-collection settings. MainActivity starts it for request 3000. */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DimensionUtils.prepareActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.settings);
        Switch swipeTabs = (Switch) findViewById(R.id.swSwipeTabs);
        swipeTabs.setChecked(Preferences.isSwipeTabsEnabled());
        swipeTabs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean checked) {
                Preferences.setSwipeTabsEnabled(checked);
            }
        });
        Switch swipeDrawer = (Switch) findViewById(R.id.swSwipeDrawer);
        swipeDrawer.setChecked(Preferences.isSwipeDrawerEnabled());
        swipeDrawer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean checked) {
                Preferences.setSwipeDrawerEnabled(checked);
            }
        });
        Switch monster = (Switch) findViewById(R.id.swMonster);
        monster.setChecked(Preferences.isMonsterEnabled());
        monster.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean checked) {
                // the badge lives on the main screen: hide it as the bin does, or bring it back
                if (checked) {
                    Preferences.setMonsterEnabled(true);
                    MonsterBadgeController.getInstance().showBadge();
                } else {
                    MonsterBadgeController.getInstance().dismiss();
                }
            }
        });
        Switch tips = (Switch) findViewById(R.id.swTips);
        tips.setChecked(Preferences.canShowMonsterTips());
        tips.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean checked) {
                Preferences.setMonsterTipsEnabled(checked);
            }
        });
        findViewById(R.id.tvDataCollection).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DimensionUtils.startActivity(SettingsActivity.this, new Intent(SettingsActivity.this, SettingsDataCollectionActivity.class));
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
