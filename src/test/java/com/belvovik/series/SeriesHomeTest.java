/*
 * Robolectric tests of the series home screen: its sections and title, the favourite toggle,
 * sharing, posting a comment, praising on either comment tab, paging, and failures. Most tests
 * seed a fresh series through newSeries, which writes comments straight into the stub server's
 * store, so their counts and order do not depend on data other tests add. They open the screen
 * with open and read the list through shown. Results are checked both on screen and in the store.
 * Two tests swap or fail a server route only for their own run, and tv_ti_hotcomment is the id
 * that opens the newest tab.
 */
package com.belvovik.series;

import static com.belvovik.series.Series.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belvovik.R;
import com.belvovik.SeriesmainActivity;
import com.belvovik.TestSupport;
import com.belvovik.stubserver.StubServer;

import cn.sharesdk.onekeyshare.OnekeyShare;

import jason.view.OneListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The series home page: its sections, favourite, and its two comment lists. */
@RunWith(RobolectricTestRunner.class)
public class SeriesHomeTest {

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    private static SeriesmainActivity open() {
        SeriesmainActivity a = Series.start(SeriesmainActivity.class, new Intent().putExtra("brandName", "海尔"));
        // A non-empty comment count is taken as the sign that the page's data has arrived; tests
        // read the comment list only after it.
        TestSupport.until(() -> ((TextView) a.findViewById(R.id.tv_commentnum)).getText().length() > 0);
        return a;
    }

    /** The comments shown, without the list's header and footer rows. */
    private static List<Map<String, Object>> shown(SeriesmainActivity a) {
        OneListView lv = a.findViewById(R.id.lv_pinglun);
        ListAdapter ad = lv.getAdapter();
        List<Map<String, Object>> rows = new ArrayList<>();
        // With one header, one footer and a count of 5, i runs from 1 to 3 and three comments come
        // back. The cast assumes every adapter item is a map.
        for (int i = lv.getHeaderViewsCount(); i < ad.getCount() - lv.getFooterViewsCount(); i++) {
            @SuppressWarnings("unchecked")
            Map<String, Object> row = (Map<String, Object>) ad.getItem(i);
            rows.add(row);
        }
        return rows;
    }

    /** A series of its own with that many comments, one a minute, the newest last. */
    private static String newSeries(int comments) {
        String id = Series.newSeries();
        for (int i = 0; i < comments; i++) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("commentId", id + "-" + i);
            c.put("seriesId", id);
            c.put("userId", "1");
            c.put("content", "评论" + i);
            // Minute i orders the comments by time as by i, so comment 0 is the oldest. The
            // two-digit minute stays valid only up to 60 comments, and the largest test seeds 55.
            c.put("addTime", String.format("2018-01-01 10:%02d", i));
            store().insert("seriesComments", c);
        }
        Series.series(id);
        return id;
    }

    @Test
    public void seriesHomeShowsItsSectionsAndKeepsAFavourite() {
        // signIn returns the user id, which is used below to find that user's rows in the store.
        String user = Series.signIn();
        Series.series("11");
        SeriesmainActivity a = open();
        for (int id : new int[] {R.id.tv_main_jieshao, R.id.tv_modeltype, R.id.tv_dimens, R.id.tv_anzhuang,
                R.id.tv_error, R.id.tv_waiguan, R.id.tv_wenti}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        assertEquals("海尔\nKFR-35GW 系列", ((TextView) a.findViewById(R.id.tv_top_title)).getText().toString());
        // On series 11 the default tab starts with comment 1.
        assertEquals("1", shown(a).get(0).get("commentId"));
        assertEquals(2, ((ViewPager) a.findViewById(R.id.home_top_vp_ss)).getAdapter().getCount());

        // The page's own state turns with the reply, which closes its progress dialog.
        a.findViewById(R.id.shouchang_question).performClick();
        TestSupport.until(() -> store().first("collections", r -> user.equals(r.get("userId"))) != null
                && !ShadowDialog.getLatestDialog().isShowing());
        // The favourite row belongs to the signed-in user and holds the series id, 11, as its
        // collectionId; the second tap below waits until that row is gone.
        assertEquals("11", store().first("collections", r -> user.equals(r.get("userId"))).get("collectionId"));
        a.findViewById(R.id.shouchang_question).performClick();
        TestSupport.until(() -> store().first("collections", r -> user.equals(r.get("userId"))) == null
                && !ShadowDialog.getLatestDialog().isShowing());

        a.findViewById(R.id.fenxiang_question).performClick();
        // The share sheet keeps the last one shown, so the link handed to it can be read back.
        assertTrue(OnekeyShare.lastShown().getUrl().contains("seriesId=11"));
    }

    @Test
    public void commentIsPostedAndShownFirst() {
        String user = Series.signIn();
        newSeries(2);
        SeriesmainActivity a = open();
        a.findViewById(R.id.pinglun_qustion).performClick();
        ((EditText) a.findViewById(R.id.et_comment)).setText("很有帮助");
        a.findViewById(R.id.tv_sendcomment).performClick();
        // Two seeded comments plus the new one make three, and the new one is listed first.
        TestSupport.until(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()) && shown(a).size() == 3);
        assertEquals("很有帮助", shown(a).get(0).get("content"));
        assertEquals(View.GONE, a.findViewById(R.id.lin_comment).getVisibility());

        // The newest tab then shows its own comments, and a praise there is sent.
        a.findViewById(R.id.tv_ti_hotcomment).performClick();
        TestSupport.until(() -> shown(a).size() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        OneListView lv = a.findViewById(R.id.lv_pinglun);
        // getView builds a fresh, unattached row for the first comment and its praise count is
        // clicked there, so the click listener must be set as the row is built.
        lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.tv_comment_num).performClick();
        // String.valueOf lets the count compare equal whether it comes back as a number or as a
        // string.
        TestSupport.until(() -> "1".equals(String.valueOf(shown(a).get(0).get("prasiedCount"))));
        assertEquals("很有帮助", shown(a).get(0).get("content"));
        assertNotNull(store().first("seriesCommentPraises", r -> user.equals(r.get("userId"))));
    }

    @Test
    public void praiseOnTheNewestTabUpdatesThatComment() {
        String user = Series.signIn();
        String series = newSeries(3);
        // A praise by user 2 on comment 0, the oldest, gives the two tabs different orders, so the
        // test finds the newest comment by id rather than by position.
        Map<String, Object> praise = new LinkedHashMap<>();
        praise.put("commentId", series + "-0");
        praise.put("userId", "2");
        store().insert("seriesCommentPraises", praise);
        SeriesmainActivity a = open();
        a.findViewById(R.id.tv_ti_hotcomment).performClick();
        Map<String, Object> newest = shown(a).get(0);
        assertEquals("评论2", newest.get("content"));
        OneListView lv = a.findViewById(R.id.lv_pinglun);
        lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.tv_comment_num).performClick();
        // The test waits on the very map it read from the list before the tap, so the screen must
        // change that row in place rather than swap in new rows.
        TestSupport.until(() -> "1".equals(String.valueOf(newest.get("parisedStatus"))));
        assertEquals("1", String.valueOf(newest.get("prasiedCount")));
        assertNotNull(store().first("seriesCommentPraises",
                r -> user.equals(r.get("userId")) && newest.get("commentId").equals(r.get("commentId"))));

        // The praise-sorted tab shows the same comment praised too.
        a.findViewById(R.id.tv_ti_comment).performClick();
        Map<String, Object> same = shown(a).stream().filter(c -> c.get("commentId").equals(newest.get("commentId")))
                .findFirst().get();
        assertEquals("1", String.valueOf(same.get("parisedStatus")));

        // A second tap takes the praise back.
        lv.getAdapter().getView(lv.getHeaderViewsCount() + shown(a).indexOf(same), null, lv)
                .findViewById(R.id.tv_comment_num).performClick();
        TestSupport.until(() -> "0".equals(String.valueOf(same.get("parisedStatus"))));
        // Only the signed-in user's praise is looked for; the one seeded for user 2 stays in the
        // store.
        assertNull(store().first("seriesCommentPraises", r -> user.equals(r.get("userId"))));
    }

    @Test
    public void newestCommentsLoadTheNextPage() {
        newSeries(55);
        SeriesmainActivity a = open();
        // Each page holds 50 comments, so 55 leave 5 for the next page.
        assertEquals(50, shown(a).size());
        a.findViewById(R.id.tv_ti_hotcomment).performClick();
        assertEquals(50, shown(a).size());
        ((OneListView) a.findViewById(R.id.lv_pinglun)).autoLoadMore();
        TestSupport.until(() -> shown(a).size() > 50);
        assertEquals(55, shown(a).size());
        // The newest tab lists newest first, so comment 0, seeded at minute 00, comes last at
        // index 54.
        assertEquals("评论0", shown(a).get(54).get("content"));
    }

    @Test
    public void commentWithAnEmptyPraiseCountShowsNoneAndTakesAPraise() throws Exception {
        Series.signIn();
        newSeries(1);
        StubServer server = TestSupport.server();
        // An array so the lambda can call the handler it replaces. old[0] is set when route
        // returns, before any request reaches the wrapper.
        StubServer.Handler[] old = new StubServer.Handler[1];
        old[0] = server.route("seriespart3", req -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> reply = (Map<String, Object>) old[0].handle(req);
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) reply.get("data");
            for (String list : new String[] {"commentlistByDatetime", "commentlistByPrasieCount"}) {
                for (Object c : (List<?>) data.get(list)) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> row = (Map<String, Object>) c;
                    // Every comment in both lists gets an empty praise count in place of the
                    // stored one.
                    row.put("prasiedCount", "");
                }
            }
            return reply;
        });
        try {
            SeriesmainActivity a = open();
            OneListView lv = a.findViewById(R.id.lv_pinglun);
            TextView count = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.tv_comment_num);
            // An empty count is shown as 0, and one praise then takes it to 1.
            assertEquals("0", count.getText().toString());
            count.performClick();
            TestSupport.until(() -> "1".equals(String.valueOf(shown(a).get(0).get("prasiedCount"))));
        } finally {
            server.route("seriespart3", old[0]);
        }
    }

    @Test
    public void failedCommentPostSaysSoAndClosesItsDialog() {
        Series.signIn();
        newSeries(1);
        TestSupport.whileDown("addcomment", () -> {
            SeriesmainActivity a = open();
            a.findViewById(R.id.pinglun_qustion).performClick();
            ((EditText) a.findViewById(R.id.et_comment)).setText("很有帮助");
            a.findViewById(R.id.tv_sendcomment).performClick();
            TestSupport.until(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
            // The latest dialog is the post's progress dialog, and it must be closed after a
            // failure too. getLatestDialog would be null, and this line would throw, if no dialog
            // had been shown.
            assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        });
    }
}
