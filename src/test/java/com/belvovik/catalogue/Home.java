/*
 * Sets up and drives the home screen for the catalogue tests. newUser writes subscription rows
 * straight into the stub server's store and signs the user in on the application; open then starts
 * MainActivity, and saved reads the order back from the store. The other helpers act on views.
 * touch plays a finger gesture on the grid, rowText and rows flatten list rows into pipe-joined
 * texts, tapRow clicks a row by its text, and next builds the activity a screen has just started.
 */
package com.belvovik.catalogue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.belvovik.MainActivity;
import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.model.UserBean;
import com.belvovik.stubserver.Store;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;

/** The home page as a user reaches it, for the catalogue tests. */
final class Home {
    private Home() {
    }

    static Store store() {
        return TestSupport.server().store;
    }

    static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** A new signed-in user who subscribed to these modules, in this order. */
    static String newUser(long... moduleIds) {
        String userId = String.valueOf(store().nextId());
        for (int i = 0; i < moduleIds.length; i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", userId);
            row.put("moduleId", moduleIds[i]);
            // orderNum counts from 1 in argument order, so newUser(1, 2, 4) stores module 1 at 1,
            // module 2 at 2 and module 4 at 3; it is stored as a long because saved casts it to
            // Long.
            row.put("orderNum", (long) i + 1);
            store().insert("subscriptions", row);
        }
        UserBean b = new UserBean();
        b.setUserId(userId);
        b.setLogin(true);
        // Setting the bean directly signs the user in without going through the login screen.
        app().userbean = b;
        return userId;
    }

    /** The user's module ids in their saved order. */
    static List<String> saved(String userId) {
        // Keeps only this user's rows, sorts them by orderNum and turns each module id into a
        // String with Store.id; tests compare the result with lists such as ["2", "4", "1"].
        return store().select("subscriptions", r -> userId.equals(r.get("userId"))).stream()
                .sorted((a, b) -> Long.compare((Long) a.get("orderNum"), (Long) b.get("orderNum")))
                .map(r -> Store.id(r.get("moduleId"))).collect(Collectors.toList());
    }

    /** The main screen on its home tab, once the brands and ads have loaded. */
    static MainActivity open() {
        // The grid's list is static in the app: a late reply of an earlier test would add to it.
        TestSupport.quiet();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((RadioGroup) main.findViewById(R.id.tabGroup)).getChildAt(1).performClick();
        TestSupport.until(() -> main.findViewById(R.id.recycler_view_test_rv) != null);
        return main;
    }

    /** Lets layout and frame callbacks run. */
    static void settle() {
        // Runs the main looper's queued and delayed work for 500 ms of clock time, so posted
        // layout and frame callbacks have run before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A finger on the grid cell at this adapter position: down, held for holdMs, moved to the cells given, up. */
    static void touch(RecyclerView rv, int position, long holdMs, int... moveTo) {
        float[] at = centre(rv, position);
        // All events share this down time, so the view sees them as one gesture.
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        // With holdMs 0 the gesture is a plain tap; the tests hold for 1000 ms so that a long
        // press fires before any move.
        if (holdMs > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        }
        for (int target : moveTo) {
            float[] to = centre(rv, target);
            // A little past the target's centre, as a finger goes, so the cell there gives way.
            to = new float[] {to[0] + (to[0] - at[0]) / 5, to[1] + (to[1] - at[1]) / 5};
            // Moves in ten steps and lets the looper run after each one; for example, from (100,
            // 100) toward a cell centred at (300, 100), the end point is (340, 100), reached in
            // steps of 24 pixels.
            for (int step = 1; step <= 10; step++) {
                float x = at[0] + (to[0] - at[0]) * step / 10, y = at[1] + (to[1] - at[1]) * step / 10;
                rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
                settle();
            }
            // The next target is approached from where this move ended.
            at = to;
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0], at[1], 0));
        settle();
    }

    private static float[] centre(RecyclerView rv, int position) {
        // The cell must be laid out: findViewHolderForAdapterPosition gives null otherwise, and
        // this line then throws.
        View cell = rv.findViewHolderForAdapterPosition(position).itemView;
        return new float[] {cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f};
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts a row of a list shows. */
    static String rowText(AdapterView<?> list, int i) {
        StringBuilder sb = new StringBuilder();
        // A fresh row view is built from the adapter with no view to reuse, so rows that are off
        // screen can be read too.
        texts(list.getAdapter().getView(i, null, list), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // Visible TextViews count, each followed by '|', and this includes EditTexts and Buttons;
        // invisible or gone ones are skipped, and the search goes depth first in child order.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The texts of every row of a list. */
    static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(rowText(list, i));
        }
        return rows;
    }

    /** Taps the row of a list that shows this text. */
    static void tapRow(AdapterView<?> list, String text) {
        // The first row whose text contains the given text wins, so a short text like "冰箱" matches
        // the first row that holds it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (rowText(list, i).contains(text)) {
                // Clicks with no row view and uses the position as the id, so a listener that
                // reads the view gets null.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /** The activity a starts next, created from its intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The started intent is taken off here, so callers that need it afterwards must peek at it
        // first.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static View find(View root, int id) {
        return root.findViewById(id);
    }
}
