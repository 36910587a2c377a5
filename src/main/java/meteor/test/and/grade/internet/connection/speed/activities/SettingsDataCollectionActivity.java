package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Switch;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;

/**
 * Data collection on/off and its frequency. From the agreement (EXTRAS_ORIGIN "AGREEMENT") the choice is only stored:
 * the user has not agreed yet, and AgreementPresenter.agree() applies it. From the settings it is applied to the SDK at once.
 */
public class SettingsDataCollectionActivity extends BaseActivity {
    private static final int[] FREQUENCY_BUTTONS = {R.id.rbFrequencyLow, R.id.rbFrequencyNormal, R.id.rbFrequencyHigh};
    private boolean fromAgreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DimensionUtils.prepareActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_data_collection);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.settings_data_collection);
        fromAgreement = "AGREEMENT".equals(getIntent().getStringExtra("EXTRAS_ORIGIN"));
        Switch collection = (Switch) findViewById(R.id.swDataCollection);
        collection.setChecked(Preferences.isDataCollectionEnabled());
        collection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean checked) {
                Preferences.setDataCollectionEnabled(checked);
                applyToSdk();
            }
        });
        RadioGroup frequency = (RadioGroup) findViewById(R.id.rgFrequency);
        frequency.check(FREQUENCY_BUTTONS[Preferences.getDataFrequency().ordinal()]);
        frequency.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                for (Preferences.DataFrequency value : Preferences.DataFrequency.values()) {
                    if (FREQUENCY_BUTTONS[value.ordinal()] == checkedId) {
                        Preferences.setDataFrequency(value);
                    }
                }
                applyToSdk();
            }
        });
    }

    void applyToSdk() {
        if (!fromAgreement) {
            DimensionUtils.setCollectionEnabled(this, Preferences.isDataCollectionEnabled());
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
