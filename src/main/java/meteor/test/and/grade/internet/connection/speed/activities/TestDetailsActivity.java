package meteor.test.and.grade.internet.connection.speed.activities;

/** Details of one stored test (extra SPEEDTEST_ID = row id); MainActivity starts it for request 4000. Its screen is a later issue. */
public class TestDetailsActivity extends BaseActivity {
}
