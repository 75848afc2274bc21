package com.galnerex.wise;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnevel.corelib.utils.XSScreenUtils;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Shared steps of the app tests. */
public final class AppTests {
    private AppTests() {
    }

    /**
     * Every test's clock starts at the same instant, so a tap of an earlier test could pass for a quick second
     * tap; the app's last-tap time is set back as at start.
     */
    public static void forgetTaps() throws Exception {
        Field last = XSScreenUtils.class.getDeclaredField("sLastClickTime");
        last.setAccessible(true);
        last.setLong(null, -500);
    }

    /** Idles the main looper until the condition holds (server replies arrive on other threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
        }
        assertTrue("timed out", condition.call());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen of the app started (not the system's permission request), or null. */
    public static Intent nextIntent() {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** Its class name, or null. */
    public static String nextStarted() {
        Intent next = nextIntent();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Waits for the app to open a screen of that class and returns its intent. */
    public static Intent started(String name) throws Exception {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = nextIntent()) != null && next[0].getComponent().getClassName().equals(name));
        return next[0];
    }

    /** The list, laid out on a 1080 x 4000 screen. */
    public static RecyclerView list(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }
}
