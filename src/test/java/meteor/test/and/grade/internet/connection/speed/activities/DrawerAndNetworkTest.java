package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import meteor.test.and.grade.internet.connection.speed.AppTestState;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;

@RunWith(RobolectricTestRunner.class)
public class DrawerAndNetworkTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void startMain() throws Exception {
        AppTestState.reset();
        Preferences.markFlag("pref_monster_dialog_welcome");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
    }

    private Intent pick(int item) {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerInvitesThroughAShareChooserAndOpensFeedbackAndSettings() {
        Intent chooser = pick(R.id.nav_invite_friend);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(main.getString(R.string.invite_share_dialog_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(main.getString(R.string.invite_friend_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(main.getString(R.string.invite_friend_message), share.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals(MessageMonsterActivity.class.getName(), pick(R.id.nav_message_monster).getComponent().getClassName());
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(3000, settings.requestCode);
    }

    @Test
    public void withSwipeOffTheHamburgerOpensTheMenuUntilTheUserClosesIt() {
        Preferences.setSwipeDrawerEnabled(false);
        main.onActivityResult(3000, 0, null); // back from Settings
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerLayout);
        View menu = main.findViewById(R.id.navigationView);
        for (int i = 0; i < main.toolbar.getChildCount(); i++) {
            if (main.toolbar.getChildAt(i) instanceof ImageButton) {
                main.toolbar.getChildAt(i).performClick(); // the hamburger
            }
        }
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(menu));
        drawer.closeDrawer(menu);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(menu));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(menu));
    }

    /** Runs the drawer's slide: Robolectric draws no frames, so computeScroll is called here as a frame would. */
    private static void settle(DrawerLayout drawer) {
        for (int frame = 0; frame < 120; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    private int broadcastNetwork(NetworkInfo.State state) throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        Field swipeState = MainActivity.class.getDeclaredField("swipeState");
        swipeState.setAccessible(true);
        return swipeState.getInt(main);
    }

    @Test
    public void connectivityBroadcastReachesMainActivityOnlyWhileResumed() throws Exception {
        assertEquals(MainActivity.SwipeState.DISABLED, broadcastNetwork(NetworkInfo.State.DISCONNECTED));
        assertEquals(MainActivity.SwipeState.ENABLED, broadcastNetwork(NetworkInfo.State.CONNECTED));
        controller.pause();
        assertEquals(MainActivity.SwipeState.ENABLED, broadcastNetwork(NetworkInfo.State.DISCONNECTED)); // unregistered
    }
}
