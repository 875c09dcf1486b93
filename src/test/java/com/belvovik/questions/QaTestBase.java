/*
 * Holds what the questions tests share: one server for each test class, a way to sign in a user,
 * and helpers that read a OneListView's rows, its load-more footer and started intents. Tests
 * reach rows through rows, the adapter under the headers, so row indexes never count headers,
 * while performItemClick positions do. Other helpers wait for a screen's progress dialog to close,
 * answer a camera request with a written JPEG, find the question list two fragment levels down,
 * and insert question and answer rows with the keys the lists read. Values are compared as strings
 * throughout, so numbers and text in the store match alike.
 */
package com.belvovik.questions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import com.belvovik.MainActivity;
import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.common.UserSharePrefence;
import com.belvovik.model.UserBean;
import com.belvovik.fragment.qustionfragment.QustionFragment;
import com.belvovik.stubserver.StubServer;

import jason.view.OneListView;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What the questions tests share: the server, a signed-in user, list rows, pictures. */
abstract class QaTestBase {
    /**
     * The server is set once per test class and shared by all its tests, which is why tests undo
     * their handler swaps and delete their own rows.
     */
    static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = TestSupport.server();
    }

    static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * The user is written both to the stored preferences and to the application's bean, so a
     * screen that reads either one sees the same signed-in user.
     */
    static void login(String userId) {
        UserBean bean = new UserBean();
        bean.setLogin(true);
        bean.setUserId(userId);
        UserSharePrefence.writeUserBean(app(), bean);
        app().userbean = bean;
    }

    /** The list's own adapter (under its headers). */
    static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // A list with headers or a footer wraps its adapter in a HeaderViewListAdapter; unwrapping
        // lets row indexes start at the first real row.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> row(ListView list, int i) {
        // Rows are maps of field name to value, so the cast is unchecked and fails if an adapter's
        // items are not maps.
        return (Map<String, Object>) rows(list).getItem(i);
    }

    static int count(ListView list) {
        // A list with no adapter yet counts as empty, so until can poll a list before its first
        // reply has set one.
        return rows(list) == null ? 0 : rows(list).getCount();
    }

    /** Whether the list's load-more footer is on screen. */
    static boolean loadMoreShown(ListView list) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        // The footer is the last item of the wrapped adapter, and its first child is what shows or
        // hides; a list with no HeaderViewListAdapter throws on the cast.
        return ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0).getVisibility() == View.VISIBLE;
    }

    /** Index of the row whose key holds the value, or -1. */
    static int find(ListView list, String key, String value) {
        for (int i = 0; i < count(list); i++) {
            // String.valueOf makes a stored number match its text, and a missing key reads as
            // "null" rather than throwing.
            if (value.equals(String.valueOf(row(list, i).get(key)))) {
                return i;
            }
        }
        return -1;
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The condition is already true, so the tap returns after a single pass of until over the
        // work the click started.
        TestSupport.until(() -> true);
    }

    /** Waits for the screen's reply: its progress dialog has closed. */
    static void settle() {
        // Having no dialog at all also counts as settled, so screens that never showed one do not
        // hang the wait.
        TestSupport.until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Answers the camera the screen just opened with a picture written where it asked. */
    static void takePhoto(Activity activity, int cameraButton) throws Exception {
        // The roots are cleared before the click, so the file the screen asks for is resolved
        // again for this activity.
        TestSupport.forgetFileProviderRoots();
        activity.findViewById(cameraButton).performClick();
        File dir = new File(Environment.getExternalStorageDirectory(), "wemanul");
        // The click must come first: it creates the target file in that folder, and every file
        // there is then overwritten with a 40 by 30 JPEG.
        for (File f : dir.listFiles()) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        Intent camera = started(activity);
        // The result carries no data, so the screen has to read the picture from the file it
        // named.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        TestSupport.until(() -> true);
    }

    /** The app's main screen on its question tab (the third bottom tab). */
    static MainActivity questionTab() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((RadioGroup) main.findViewById(R.id.tabGroup)).getChildAt(2).performClick();
        TestSupport.until(() -> questionList(main) != null);
        return main;
    }

    /** The question list of the tab's page (held by the tab's own fragments), once the page has its view. */
    static OneListView questionList(FragmentActivity host) {
        // The question page is a child fragment of a top-level tab, so both fragment managers are
        // searched; null comes back until it has a view.
        for (Fragment tab : host.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f instanceof QustionFragment && f.getView() != null) {
                    return (OneListView) f.getView().findViewById(R.id.lv_question);
                }
            }
        }
        return null;
    }

    static Map<String, Object> rowOf(String... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        // kv must hold key and value pairs, and an odd length throws on the last key;
        // LinkedHashMap keeps the keys in the given order.
        for (int i = 0; i < kv.length; i += 2) {
            r.put(kv[i], kv[i + 1]);
        }
        return r;
    }

    /** A question of the test's own, stored with the keys the lists read. */
    static Map<String, Object> question(String id, String userId, String title, String seriesId, String adopt) {
        // The adopt argument fills both solveStatus and adopt, and the stored row is returned for
        // tests that need it.
        return server.store.insert("questions", rowOf("questionId", id, "userId", userId, "nickname", "",
                "headPicUrl", "", "alipayNo", "", "qTitle", title, "qContent", "内容", "ImgURL", "", "label", "",
                "seriesIds", seriesId, "giveStatus", "0", "qReward", "10", "qTime", "", "urgentStatus", "0",
                "solveStatus", adopt, "adopt", adopt, "rate", "80", "addTime", "2024-01-01 00:00", "answerCount", "0"));
    }

    static Map<String, Object> answer(String id, String questionId, String userId, String text) {
        return server.store.insert("answers", rowOf("answerId", id, "questionId", questionId, "userId", userId,
                "nickname", "", "headPicUrl", "", "alipayNo", "", "answerContent", text, "answerTime",
                "2024-01-02 00:00", "ImgURL", "", "adoptStatus", "0"));
    }

    static List<Map<String, Object>> select(String table, String key, String value) {
        // Returns every row of the table whose value for the key, read as a string, equals the
        // given one.
        return server.store.select(table, r -> value.equals(String.valueOf(r.get(key))));
    }
}
