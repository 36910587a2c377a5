package com.raltatia.datacollection.upload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltatia.datacollection.AppContext;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UploadPolicyTest {

    @Test
    public void constraintsRelaxLateInTheWindowAndComeBackOnTheNextCheck() {
        AppContext.context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        UploadPolicy policy = UploadPolicy.getInstance();
        long hour = 3600000L;
        long now = System.currentTimeMillis();
        // On Wi-Fi, unplugged; window 10 h to 16 h after the last upload, one slice per constraint (Wi-Fi, power)
        assertEquals(Arrays.asList(false, false, true, false, true), Arrays.asList(
                policy.isUploadAllowed(now - 9 * hour, 10 * hour, 16 * hour), // still backing off
                policy.isUploadAllowed(now - 23 * hour / 2, 10 * hour, 16 * hour), // first slice: Wi-Fi and power
                policy.isUploadAllowed(now - 29 * hour / 2, 10 * hour, 16 * hour), // second slice: Wi-Fi alone
                policy.isUploadAllowed(now - 23 * hour / 2, 10 * hour, 16 * hour), // power is asked for again
                policy.isUploadAllowed(now - 17 * hour, 10 * hour, 16 * hour))); // past the window: anything goes
    }
}
