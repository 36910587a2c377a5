package com.raltatia.datacollection.measurements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.device.CellScanMeasurement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UiMeasurementListenerServiceTest {

    /** A client whose process is gone: each send fails as the binder does then. */
    private static Messenger deadClient() {
        return new Messenger((IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[] {IBinder.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "transact": throw new DeadObjectException();
                        case "equals": return proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        default: return null;
                    }
                }));
    }

    /**
     * A bound client subscribes, gets the serving cell (3) and the scanned cells framed by 4 and 6, then unsubscribes.
     * A client that subscribed after it and is gone is dropped alone.
     */
    @Test
    public void subscribedClientReceivesServingCellAndCellList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperator("24201");
        shadowOf(tm).setAllCellInfo(Arrays.asList(
                CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(CellIdentityLteBuilder.newBuilder()
                        .setMcc("242").setMnc("01").setCi(1234).setPci(7).setTac(99).build()).build(),
                CellInfoGsmBuilder.newBuilder().setCellIdentity(CellIdentityGsmBuilder.newBuilder()
                        .setMcc("242").setMnc("01").setCid(555).setLac(12).build()).build()));

        ComponentName name = new ComponentName(app, UiMeasurementListenerService.class);
        UiMeasurementListenerService service = Robolectric.buildService(UiMeasurementListenerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent()));
        final IBinder[] bound = new IBinder[1];
        app.bindService(new Intent().setComponent(name), new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName n, IBinder binder) { bound[0] = binder; }
            @Override public void onServiceDisconnected(ComponentName n) { }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();

        final List<Integer> whats = new ArrayList<>();
        final List<Bundle> cells = new ArrayList<>();
        final Bundle[] serving = new Bundle[1];
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override public void handleMessage(Message msg) {
                whats.add(msg.what);
                if (msg.what == 3) serving[0] = msg.getData();
                if (msg.what == 5) cells.add(msg.getData());
            }
        });
        Messenger server = new Messenger(bound[0]);
        Message subscribe = Message.obtain(null, 1);
        subscribe.replyTo = client;
        server.send(subscribe);
        Messenger dead = deadClient();
        Message gone = Message.obtain(null, 1);
        gone.replyTo = dead;
        server.send(gone);
        for (long end = System.currentTimeMillis() + 15000;
                (!whats.contains(6) || UiMeasurementListenerService.clients.contains(dead)) && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Collections.singleton(client), UiMeasurementListenerService.clients);
        Message unsubscribe = Message.obtain(null, 2);
        unsubscribe.replyTo = client;
        server.send(unsubscribe);
        shadowOf(Looper.getMainLooper()).idle();

        List<Integer> list = whats.subList(whats.indexOf(4), whats.indexOf(6) + 1);
        assertEquals(Arrays.asList(4, 5, 5, 6), list);
        assertTrue(whats.indexOf(3) < whats.indexOf(4));
        assertEquals("1234", serving[0].getString("LTE_CI"));
        assertEquals("LTE", cells.get(0).getString("type"));
        assertEquals("1234", cells.get(0).getString("CN_LTE_CI"));
        assertEquals("555", cells.get(1).getString("CN_GSM_CID"));
        assertTrue(UiMeasurementListenerService.clients.isEmpty());
        assertTrue(CellScanMeasurement.listeners.isEmpty());
    }
}
