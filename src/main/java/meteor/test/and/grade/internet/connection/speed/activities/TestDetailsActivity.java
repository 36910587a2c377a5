package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedDatabase;
import meteor.test.and.grade.internet.connection.speed.results.TestResult;
import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;

/**
 * Details of one stored test (extra SPEEDTEST_ID = row id); MainActivity starts it for request 4000 and reloads history and map
 * on return. The network name can be renamed (the history row opens it with the keyboard up); it is stored when the screen is left.
 */
public class TestDetailsActivity extends BaseActivity {
    private TestResult result;
    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DimensionUtils.prepareActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_details);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.test_details_title);
        SpeedDatabase.getInstance();
        result = SpeedDatabase.getById(getIntent().getIntExtra("SPEEDTEST_ID", -1));
        if (result == null) {
            finish();
            return;
        }
        nameEdit = (EditText) findViewById(R.id.etName);
        nameEdit.setText(result.getDisplayName());
        ((TextView) findViewById(R.id.tvTime)).setText(DateUtils.formatDateTime(this, result.timestamp, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        ((TextView) findViewById(R.id.tvConnection)).setText(result.connectionType == 1 ? getString(R.string.connection_wifi) : result.connectionType == 0 ? getString(R.string.mobile_label) : "");
        ((TextView) findViewById(R.id.tvDownload)).setText(String.format(Locale.US, "%.1f Mbps", result.downloadSpeed / 1000f));
        ((TextView) findViewById(R.id.tvUpload)).setText(String.format(Locale.US, "%.1f Mbps", result.uploadSpeed / 1000f));
        ((TextView) findViewById(R.id.tvPing)).setText(result.medianLatency + " ms");
        ((TextView) findViewById(R.id.tvPlace)).setText(String.format(Locale.US, "%.5f, %.5f", result.latitude, result.longitude));
    }

    @Override
    protected void onPause() {
        super.onPause();
        String name = nameEdit == null ? null : nameEdit.getText().toString().trim();
        if (name != null && !name.equals(result.getDisplayName())) {
            SpeedDatabase.setUserChosenName(result.rowId, name);
            result.userChosenName = name;
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
