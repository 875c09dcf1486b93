/*
 * Tests the collections screen against the stub server. Before each test, a fresh signed-in user
 * gets one collected product (101) and one collected series (11), so each of the screen's two
 * lists holds exactly one row. Opening the screen with the flag "2" shows the products list and
 * "1" shows the series list. Each test checks what the row shows and that tapping it opens the
 * right screen with the id stored on the application. It then deletes the row with a swipe gesture
 * that reveals the delete button and a tap on that button. Success and failure are told apart by
 * the toast text, the rows left on the screen and the rows left in the store. whileDown makes the
 * delete endpoint fail for the failure case.
 */
package com.belvovik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.SeriesmainActivity;
import com.belvovik.TestSupport;
import com.belvovik.stubserver.Store;
import com.belvovik.ui.ProductTabActivity;
import com.belvovik.ui.user.MyCollectionsActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {
    /**
     * Store of the shared stub server; rows inserted here are what the app's requests read.
     */
    private final Store store = TestSupport.server().store;
    private String userId;

    @BeforeClass
    public static void server() {
        // Starts the server before Robolectric loads the application, so the app's server setting
        // points at it.
        TestSupport.server();
    }

    @Before
    public void collect() {
        Map<String, Object> u = Accounts.newUser();
        Accounts.signIn(u);
        userId = (String) u.get("userId");
        // The ids are strings; the product test expects the store to already hold product 101.
        for (String[] c : new String[][] {{"product", "101"}, {"series", "11"}}) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", userId);
            row.put("type", c[0]);
            row.put("collectionId", c[1]);
            store.insert("collections", row);
        }
    }

    /** The list of the screen opened from the Me tab with the flag, once loaded, and its first row. */
    private View firstRow(MyCollectionsActivity a, int list) {
        ListView lv = a.findViewById(list);
        // The adapter is set only once the list's request has been answered.
        TestSupport.until(() -> lv.getAdapter() != null);
        assertEquals(1, lv.getAdapter().getCount());
        // Builds a new view for row 0 from the adapter rather than reading the one on screen, so
        // it works before the list is laid out.
        return lv.getAdapter().getView(0, null, lv);
    }

    /** Slides the list's first row to its end, as a finger does, and taps the button where it then shows. */
    private static void slideAndTap(ListView lv, int button) {
        // The list must be laid out before it has a row view to swipe.
        TestSupport.until(() -> lv.getChildCount() > 0);
        View row = lv.getChildAt(0);
        float y = row.getHeight() / 2f;
        // Starts 10 px inside the right edge and ends at a sixth of the width: with width 480,
        // from 470 to 80, in ten moves of 39 px.
        float start = row.getWidth() - 10, end = row.getWidth() / 6f;
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, start, y, 0));
        for (int step = 1; step <= 10; step++) {
            float x = start + (end - start) * step / 10;
            row.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // held still before lifting, so the row stays where the finger left it
        row.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_MOVE, end, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, end, y, 0));
        View b = row.findViewById(button);
        // getLeft is measured in the row's content; subtracting the scroll gives where the button
        // now sits on screen.
        float x = b.getLeft() + b.getWidth() / 2f - row.getScrollX();
        assertTrue("the button shows in the row", x > 0 && x < row.getWidth());
        // 2000 ms after the swipe began, so the tap is its own gesture and not part of the swipe.
        long tap = down + 2000;
        row.dispatchTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(tap, tap + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static MyCollectionsActivity open(String flag) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), MyCollectionsActivity.class);
        return Robolectric.buildActivity(MyCollectionsActivity.class, it.putExtra("collectflag", flag)).setup().get();
    }

    @Test
    public void aCollectedProductOpensAndIsDeleted() {
        MyCollectionsActivity a = open("2");
        View row = firstRow(a, R.id.olv);
        Map<String, Object> p = store.first("products", r -> "101".equals(Store.id(r.get("id"))));
        assertEquals(p.get("productName"), ((TextView) row.findViewById(R.id.tv_pro)).getText().toString());
        row.findViewById(R.id.lay_cotent).performClick();
        // Tapping the content area opens the product screen and leaves the product's id on the
        // application.
        assertEquals(ProductTabActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("101", ((MyApplication) a.getApplication()).prodetail.get("id").toString());
        slideAndTap((ListView) a.findViewById(R.id.olv), R.id.tv_del);
        TestSupport.until(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) a.findViewById(R.id.olv)).getAdapter().getCount());
        // Only the product collection is gone; the user's series collection is still in the store.
        assertEquals(1, store.select("collections", r -> userId.equals(r.get("userId"))).size());
    }

    @Test
    public void aCollectedSeriesOpensAndIsDeleted() {
        MyCollectionsActivity a = open("1");
        View row = firstRow(a, R.id.olv_ser);
        assertEquals("收藏系列", Accounts.text(a, R.id.tv_top_title));
        row.findViewById(R.id.lay_cotent_ser).performClick();
        assertEquals(SeriesmainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // For a series, the id goes to typeno under seriesId.
        assertEquals("11", ((MyApplication) a.getApplication()).typeno.get("seriesId").toString());
        slideAndTap((ListView) a.findViewById(R.id.olv_ser), R.id.tv_del_ser);
        TestSupport.until(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, store.select("collections", r -> userId.equals(r.get("userId")) && "series".equals(r.get("type"))).size());
    }

    @Test
    public void aFailedDeleteSaysSoAndClosesTheProgress() {
        TestSupport.whileDown("delusercollection", () -> {
            // products, then series
            for (int[] list : new int[][] {{2, R.id.olv, R.id.tv_del}, {1, R.id.olv_ser, R.id.tv_del_ser}}) {
                MyCollectionsActivity a = open(String.valueOf(list[0]));
                int lv = list[1];
                firstRow(a, lv);
                // Clears earlier toasts, so the wait below can only be met by this round's
                // failure.
                ShadowToast.reset();
                slideAndTap((ListView) a.findViewById(lv), list[2]);
                TestSupport.until(() -> "删除失败！".equals(ShadowToast.getTextOfLatestToast()));
                // The progress dialog shown for the delete must be closed on failure too.
                assertTrue(!ShadowDialog.getLatestDialog().isShowing());
                // A failed delete keeps the row in the list.
                assertEquals(1, ((ListView) a.findViewById(lv)).getAdapter().getCount());
            }
        });
    }
}
