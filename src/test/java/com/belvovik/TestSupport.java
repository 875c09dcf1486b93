/*
 * Gives the tests one shared stub server and the ways to wait under Robolectric. Replies to app
 * requests come back on worker threads and are posted to the main looper, so until and quiet step
 * that looper in a polling loop until a condition holds or ten seconds pass. whileDown swaps an
 * endpoint's handler for a failing one and always puts the old one back. forgetFileProviderRoots
 * clears a static cache through reflection. pull drives a pull-to-refresh list with synthetic
 * touch events after giving it a fixed size.
 */
package com.belvovik;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;

import com.belvovik.stubserver.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.function.BooleanSupplier;

/** Shared by the tests: the stub server, and waiting for replies that arrive on the main thread. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the stub server once and points the app's setting at it; call before the app loads. */
    public static StubServer server() {
        try {
            return StubServer.shared();
        } catch (java.io.IOException e) {
            // Turns the checked IOException into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** Runs the steps while the server's endpoint fails (it answers 500), then serves it again. */
    public static void whileDown(String endpoint, Runnable steps) {
        // route returns the handler it replaces; that handler is kept so the finally block can put
        // it back.
        StubServer.Handler served = server().route(endpoint, req -> {
            throw new Exception("down");
        });
        try {
            steps.run();
        } finally {
            // Runs even when the steps fail an assertion, so a failing test does not leave the
            // endpoint down for the next test.
            server().route(endpoint, served);
        }
    }

    /** FileProvider keeps the storage root of the first test that used it; each test has its own. */
    public static void forgetFileProviderRoots() {
        try {
            // sCache is static, so get(null) reads it without an instance; clearing it makes the
            // next FileProvider call read its roots again.
            java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the app's requests that are still on their way (an earlier test's too) arrive and runs
     * their replies, so that they land before the next screen is opened, not in it.
     */
    public static void quiet() {
        try {
            java.lang.reflect.Field pool = com.belvovik.http.asyncHttpClient.AsyncHttpClient.class.getDeclaredField("POOL");
            pool.setAccessible(true);
            java.util.concurrent.ThreadPoolExecutor requests = (java.util.concurrent.ThreadPoolExecutor) pool.get(null);
            // Both conditions matter: a request can have finished on a worker thread while its
            // reply still waits in the main queue.
            until(() -> requests.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Pulls the list down from its top, or up from its end, as a finger does, and lets it go. */
    public static void pull(PullToRefreshListView list, boolean down) {
        ListView rows = list.getRefreshableView();
        // Gives the list a fixed 480×800 size, because a list that was never laid out has zero
        // height and cannot scroll or be dragged.
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Scrolls one list height per row, which reaches the top or the end as long as no row is
        // taller than the list.
        for (int i = 0; i < rows.getCount(); i++) {
            rows.scrollListBy(down ? -rows.getHeight() : rows.getHeight());
        }
        long t = SystemClock.uptimeMillis();
        // Middle of the list's height, offset by its parent's top.
        int y = ((View) rows.getParent()).getTop() + rows.getHeight() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        // Twelve moves of 50 px drag the finger 600 px in all before it lifts; every event shares
        // the down time t.
        for (int i = 0; i < 12; i++) {
            y += down ? 50 : -50;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 20, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, y, 0));
    }

    /** Runs the main looper until the condition holds (requests run on other threads). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs everything queued on the main thread before each check, so replies posted there
            // are handled.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                // Gives worker threads time to finish requests between polls instead of spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
