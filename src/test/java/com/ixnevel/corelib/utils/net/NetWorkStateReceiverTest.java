/*
 * Checks XSActivityManager's current activity as activities are created and destroyed, and checks
 * that connectivity broadcasts reach the observer through XSNetWorkStateReceiver's rule for
 * repeats. The receiver keeps its last state in static fields. setUp therefore clears them by
 * reflection and registers an observer that appends each reported value to a list. tearDown
 * removes the observer again.
 */
package com.ixnevel.corelib.utils.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ixnevel.corelib.utils.XSActivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The receiver that WiseApplication starts tracks the activities and reports connectivity changes. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkStateReceiverTest {

    /**
     * Values handed to the observer, in order. JUnit makes a new instance for each test, so each
     * test starts with an empty list.
     */
    private final List<Boolean> reported = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The receiver's state lives for the process; start it as at the app's start.
        for (String name : new String[]{"sLastState", "sLastStateInit"}) {
            // getDeclaredField throws NoSuchFieldException if either static field is renamed,
            // which fails every test here in setUp.
            Field field = XSNetWorkStateReceiver.class.getDeclaredField(name);
            field.setAccessible(true);
            // The target is null because the fields are static. Both are set false so the next
            // broadcast is treated as the first one, which connectivityChangesReachTheObserver
            // relies on.
            field.setBoolean(null, false);
        }
        XSNetWorkStateReceiver.setNetStateObserver(reported::add);
    }

    @After
    public void tearDown() {
        // The observer is held statically, so leaving reported::add in place would let broadcasts
        // in later tests append to this instance's list.
        XSNetWorkStateReceiver.setNetStateObserver(null);
    }

    @Test
    public void activitiesAreStackedWhileAlive() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create();
        // The last created activity is expected as current, and destroying it must give the slot
        // back to the earlier one, in stack order.
        assertSame(second.get(), XSActivityManager.singleInstance().currentActivity());
        second.destroy();
        assertSame(first.get(), XSActivityManager.singleInstance().currentActivity());
        first.destroy();
    }

    @Test
    public void connectivityChangesReachTheObserver() {
        broadcast(true);                   // the first broadcast only initialises
        assertEquals(0, reported.size());
        broadcast(false);
        broadcast(false);                  // false→false is told again
        broadcast(true);
        broadcast(true);                   // connected→connected is silent
        // Trace: true only sets the baseline. Then false is reported, false again is reported,
        // true after false is reported and true after true is not, which gives three entries.
        assertEquals(Arrays.asList(false, false, true), reported);

        // After unregistering, a change from true to false, which was reported before, must leave
        // the count at three.
        XSNetWorkStateReceiver.unRegisterNetObserver();
        broadcast(false);
        assertEquals(3, reported.size());
    }

    private static void broadcast(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // The shadow connectivity manager returns this info from getActiveNetworkInfo, so the
        // receiver reads the state chosen here. The type is always Wi-Fi, and only the connected
        // flag changes.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // sendBroadcast only queues delivery on the main looper. Idling runs the receiver before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
