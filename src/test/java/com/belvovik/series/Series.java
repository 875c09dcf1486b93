/*
 * Holds the helpers shared by the series tests. They read the stub store and set the app's typeno,
 * prodetail and userbean fields the way the app's own taps and sign-in would. They also start
 * activities under Robolectric, follow the last started intent, and wait for and tap list rows.
 * Tests set these fields before start, so the screen sees them from its first creation.
 */
package com.belvovik.series;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.belvovik.MyApplication;
import com.belvovik.TestSupport;
import com.belvovik.model.UserBean;
import com.belvovik.stubserver.Store;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The series and product pages as the tests reach them. */
final class Series {
    private Series() {
    }

    static Store store() {
        return TestSupport.server().store;
    }

    static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** The series as a tap on a series row hands it on (app.typeno). */
    static Map<String, Object> series(String seriesId) {
        // Copies the found row into a new map for the app. With no series of that id, the HashMap
        // constructor gets null and throws.
        Map<String, Object> row = new HashMap<>(store().first("series", r -> seriesId.equals(r.get("seriesId"))));
        app().typeno = row;
        return row;
    }

    /** A series of its own, with nothing in it yet; its id. */
    static String newSeries() {
        // NextId supplies both the series ids and the user ids, so each call gives a fresh one.
        String id = String.valueOf(store().nextId());
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("seriesId", id);
        s.put("seriesName", "测试系列" + id);
        s.put("brandName", "海尔");
        store().insert("series", s);
        return id;
    }

    /** The product as a tap on a product row hands it on (app.prodetail). */
    static Map<String, Object> product(String id) {
        // Only five keys are copied. An unknown id makes p null and fails on the first get.
        Map<String, Object> p = store().first("products", r -> id.equals(r.get("id")));
        Map<String, Object> row = new HashMap<>();
        for (String k : new String[] {"id", "productName", "seriesId", "seriesName", "brandName"}) {
            row.put(k, p.get(k));
        }
        app().prodetail = row;
        return row;
    }

    /** A new signed-in user. */
    static String signIn() {
        String userId = String.valueOf(store().nextId());
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("userId", userId);
        u.put("nickName", "用户" + userId);
        u.put("headPicUrl", "");
        store().insert("users", u);
        UserBean b = new UserBean();
        b.setUserId(userId);
        b.setNickName("用户" + userId);
        b.setLogin(true);
        // The user is written both to the app fields and to the shared preferences, so screens
        // reading either one see them signed in.
        app().userbean = b;
        app().isLogin = true;
        com.belvovik.common.UserSharePrefence.writeUserBean(app(), b);
        return userId;
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // For a guest, a null userbean is filled from the shared preferences before the screen
        // starts.
        if (app().userbean == null) {
            // as the start screen leaves it for a guest
            app().userbean = com.belvovik.common.UserSharePrefence.read(app());
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen that the activity started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // GetNextStartedActivity removes the intent from the queue. A missing intent or one for
        // another class fails with both names in the message.
        Intent in = shadowOf(from).getNextStartedActivity();
        if (in == null || !screen.getName().equals(in.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + " but got " + in);
        }
        return start(screen, in);
    }

    /** Waits for the list to show rows (its adapter may hold header rows too). */
    static ListView rows(Activity a, int id) {
        ListView lv = a.findViewById(id);
        // A count above zero may include only header rows, so callers still count data rows
        // themselves.
        TestSupport.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return lv;
    }

    static void tap(ListView lv, int position) {
        // The shadow's click position counts header rows as well.
        shadowOf(lv).performItemClick(position);
    }
}
