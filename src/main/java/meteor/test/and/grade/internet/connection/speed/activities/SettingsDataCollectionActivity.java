package meteor.test.and.grade.internet.connection.speed.activities;

/** Data collection on/off and frequency; AgreementActivity starts it with EXTRAS_ORIGIN="AGREEMENT". Its screen is a later issue. */
public class SettingsDataCollectionActivity extends BaseActivity {
}
