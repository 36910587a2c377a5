package meteor.test.and.grade.internet.connection.speed.activities;

/** The settings screen (swipe tabs/menu, monster, tips, link to data collection); MainActivity starts it for request 3000. Its screen is a later issue. */
public class SettingsActivity extends BaseActivity {
}
