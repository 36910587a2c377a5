package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.raltatia.datacollection.measurements.device.ConnectivityRecord;
import com.raltatia.datacollection.measurements.device.LocationRecord;
import com.raltatia.datacollection.measurements.device.TimeRecord;
import com.raltatia.datacollection.measurements.device.WifiConnectionRecord;
import com.raltatia.datacollection.measurements.speedtest.TransferStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedDatabase;

@RunWith(RobolectricTestRunner.class)
public class TestDetailsFlowTest {

    @Test
    public void aHistoryRowOpensItsDetailsAndARenameReachesTheHistory() {
        SpeedDatabase.getInstance();
        SpeedDatabase.database.delete("speed", null, null);
        ContentValues row = new ContentValues();
        long time = System.currentTimeMillis() - 60000;
        row.put(TimeRecord.TimeField.TIME.getName(), time);
        row.put(LocationRecord.LocationField.LATITUDE.getName(), 59.91);
        row.put(LocationRecord.LocationField.LONGITUDE.getName(), 10.75);
        row.put(ConnectivityRecord.ConnectivityField.NETWORK_CONNECTION_TYPE.getName(), 1);
        row.put(WifiConnectionRecord.WifiConnectionField.WF_SSID.getName(), "HomeNet");
        row.put(TransferStats.ResultKey.SP_DL_SPEED_TRIMMED.getName(), 25400);
        row.put(TransferStats.ResultKey.SP_UL_MONITOR_TYPE.getName(), 1);
        row.put(TransferStats.ResultKey.SP_UL_SPEED_TRIMMED.getName(), 5100);
        row.put(TransferStats.ResultKey.SP_HTTP_LAT_0_MEDIAN.getName(), 23);
        int id = (int) SpeedDatabase.database.insert("speed", null, row);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView history = (RecyclerView) main.findViewById(R.id.recyclerViewHistory);
        history.getChildAt(0).findViewById(R.id.layoutHistoryRowHeader).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(4000, started.requestCode);
        assertEquals(id, started.intent.getIntExtra("SPEEDTEST_ID", -1));

        ActivityController<TestDetailsActivity> controller = Robolectric.buildActivity(TestDetailsActivity.class, started.intent).setup();
        TestDetailsActivity details = controller.get();
        assertEquals("HomeNet", ((EditText) details.findViewById(R.id.etName)).getText().toString());
        assertEquals(DateUtils.formatDateTime(details, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME),
                ((TextView) details.findViewById(R.id.tvTime)).getText().toString());
        assertEquals("Wi-Fi", ((TextView) details.findViewById(R.id.tvConnection)).getText().toString());
        assertEquals("25.4 Mbps", ((TextView) details.findViewById(R.id.tvDownload)).getText().toString());
        assertEquals("5.1 Mbps", ((TextView) details.findViewById(R.id.tvUpload)).getText().toString());
        assertEquals("23 ms", ((TextView) details.findViewById(R.id.tvPing)).getText().toString());
        assertEquals("59.91000, 10.75000", ((TextView) details.findViewById(R.id.tvPlace)).getText().toString());
        controller.pause();
        assertNull(SpeedDatabase.getById(id).userChosenName);

        controller.resume();
        ((EditText) details.findViewById(R.id.etName)).setText("Office");
        controller.pause().stop().destroy();
        assertEquals("Office", SpeedDatabase.getById(id).getDisplayName());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals("Office", ((TextView) history.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        SpeedDatabase.deleteById(id);
    }
}
