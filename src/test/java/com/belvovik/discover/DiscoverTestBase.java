/*
 * Sets up what every discover test needs: the stub server, a freshly signed-in user, helpers that
 * wait for asynchronous work, and a way to open the post detail screen. The server and its store
 * are static and set once per test class, so tests read and insert store rows directly, both to
 * seed data and to check what a screen sent. A test calls signIn first, then opens a screen, then
 * uses settle, repliesIn or row so replies have landed before it asserts on views.
 */
package com.belvovik.discover;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvovik.MyApplication;
import com.belvovik.TestSupport;
import com.belvovik.common.UserSharePrefence;
import com.belvovik.model.UserBean;
import com.belvovik.mvp.findModule.view.NewsDetailActivity;
import com.belvovik.stubserver.Store;
import com.belvovik.stubserver.StubServer;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/** What the discover tests share: the server, a user of their own, list rows, the detail screen. */
abstract class DiscoverTestBase {
    /**
     * Assigned once by startServer before any test in the class runs; store is the server's own
     * data, so rows written by one test are still there for the next.
     */
    static StubServer server;
    static Store store;

    @BeforeClass
    public static void startServer() {
        server = TestSupport.server();
        store = server.store;
    }

    /** A new stored user, signed in; returns the userId. */
    static String signIn() {
        // nextId gives every call a fresh id, so each test has its own praises, collections and
        // balance; mCount starts at 0L so balance checks count from zero.
        String id = String.valueOf(store.nextId());
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("userId", id);
        u.put("nickName", "读者" + id);
        u.put("headPicUrl", "files/placeholder.png");
        u.put("mCount", 0L);
        store.insert("users", u);
        UserBean bean = new UserBean();
        bean.setUserId(id);
        bean.setLogin(true);
        // The user goes both on the application object and into shared preferences, so code
        // reading either one sees it signed in.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.userbean = bean;
        UserSharePrefence.writeUserBean(app, bean);
        return id;
    }

    /** Lets replies arrive and the screens lay out. */
    static void settle() {
        // Five idle steps of 50 ms give 250 ms of looper time, and tasks posted by earlier tasks
        // also get their turn.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Lets the screen's requests still on their way answer first (OkHttp names its thread after the
     * call it runs), so that a late reply can't overwrite what a test asks for next.
     */
    static void repliesIn() {
        // Both conditions are needed: the network threads must be gone, and the main looper must
        // be idle so the results those calls posted have been handled.
        TestSupport.until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http"))
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    static View row(RecyclerView list, int position) {
        // Scrolling first makes the RecyclerView bind the row; an off-screen position has no
        // holder and would fail the assert.
        list.scrollToPosition(position);
        settle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static int count(RecyclerView list) {
        // A list with no adapter yet counts as empty, so until() polls can start before the screen
        // has any data.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Opens a post's detail as a tap on the news list does. */
    static ActivityController<NewsDetailActivity> openDetail(String postId) {
        ActivityController<NewsDetailActivity> c = Robolectric.buildActivity(NewsDetailActivity.class, detailIntent(postId)).setup();
        // setup has already run create, start and resume; waiting for the adapter shows the screen
        // has bound its list before settle lets the replies lay out.
        TestSupport.until(() -> ((RecyclerView) c.get().findViewById(com.belvovik.R.id.mRecyclerView)).getAdapter() != null);
        settle();
        return c;
    }

    /** The intent a tap on the news list opens the post's detail with. */
    static Intent detailIntent(String postId) {
        // A postId missing from the store makes first return null, and the p.get below then throws
        // a NullPointerException.
        Map<String, Object> p = store.first("posts", r -> postId.equals(Store.id(r.get("postId"))));
        Map<String, Object> item = new LinkedHashMap<>();
        for (String k : new String[] {"id", "title", "nickname", "editor", "userId", "createTime"}) {
            item.put(k, p.get(k));
        }
        // Only the six fields above are copied; image is made absolute, so files/placeholder.png
        // becomes the server's baseUrl followed by files/placeholder.png.
        item.put("image", server.baseUrl() + p.get("image"));
        return new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("details", new Gson().toJson(item));
    }
}
