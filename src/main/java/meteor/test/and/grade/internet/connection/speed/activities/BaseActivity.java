package meteor.test.and.grade.internet.connection.speed.activities;

import android.support.v7.app.AppCompatActivity;

/** Common superclass of the app's screens; each one calls DimensionUtils.prepareActivity before super.onCreate. */
public class BaseActivity extends AppCompatActivity {
}
