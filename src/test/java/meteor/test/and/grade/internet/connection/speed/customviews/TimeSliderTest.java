package meteor.test.and.grade.internet.connection.speed.customviews;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import meteor.test.and.grade.internet.connection.speed.callbacks.IndexCallback;

@RunWith(RobolectricTestRunner.class)
public class TimeSliderTest {

    /** Built from XML without android:entries, the slider has the default four periods and reports the one released on. */
    @Test
    public void withoutEntriesTheDefaultPeriodsArePicked() {
        TimeSlider slider = new TimeSlider(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        final int[] picked = {-1};
        slider.setOnTimeSliderValueChange(new IndexCallback() {
            @Override
            public void onIndexChanged(int index) {
                picked[0] = index;
            }
        });
        slider.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(72, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 400, 72);
        slider.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 390, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(3, picked[0]);
    }
}
