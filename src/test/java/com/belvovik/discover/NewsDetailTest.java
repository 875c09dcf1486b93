/*
 * Opens the post detail screen the way the news list does and checks what it shows and sends: the
 * header, the body, the badges, the comment list in both sort orders, praise and collect toggles,
 * writing a comment, rewards and sharing. Rows 0 to 2 of the detail list are the title header, the
 * body WebView and the bottom bar, and comments follow from row 3. Each test signs in its own
 * user, so store rows are looked up by that user with mine. Tests that change server routes or the
 * pay flag put them back in finally so later tests see the defaults.
 */
package com.belvovik.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.fragment.qustionfragment.ShowWebImageActivity;
import com.belvovik.mvp.findModule.view.CommentActivity;
import com.belvovik.mvp.findModule.view.NewsDetailActivity;
import com.belvovik.mvp.findModule.view.RewardFragment;
import com.belvovik.pay.PayService;
import com.belvovik.stubserver.Store;
import com.belvovik.stubserver.StubServer;
import com.belvovik.widget.combinationUI.IconBage;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.Map;

/** The news detail: body, comments, praise, collect, comment, reward, share. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest extends DiscoverTestBase {

    /**
     * Child 1 of an IconBage is its count text; a hidden count reads as "0", so badge values can
     * be compared as strings.
     */
    private static String badge(NewsDetailActivity a, int id) {
        TextView count = (TextView) ((IconBage) a.findViewById(id)).getChildAt(1);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "0";
    }

    private static RecyclerView list(NewsDetailActivity a) {
        return a.findViewById(R.id.mRecyclerView);
    }

    /**
     * Comment i sits at list row 3 + i because of the three fixed rows before it; comment(a, 0)
     * reads row 3.
     */
    private static String comment(NewsDetailActivity a, int i) {
        return text(row(list(a), 3 + i), R.id.tv_content);
    }

    /**
     * Both ids pass through Store.id before comparing, so one predicate serves postPraises,
     * postCollections, commentPraises and postRewards.
     */
    private static Predicate<Map<String, Object>> mine(String key, String id, String user) {
        return r -> id.equals(Store.id(r.get(key))) && user.equals(Store.id(r.get("userId")));
    }

    @Test
    public void detailShowsPostAndCommentsInBothOrders() {
        signIn();
        NewsDetailActivity a = openDetail("212").get();
        // Six rows is three fixed rows plus three comments, matching the comment badge of "3";
        // repliesIn and settle make sure no late reply changes the rows read below.
        TestSupport.until(() -> count(list(a)) == 6);
        repliesIn();
        settle();
        assertEquals("新版产品手册上线", text(row(list(a), 0), R.id.title));
        assertEquals("编辑部   2017-08-12 09:30:00", text(row(list(a), 0), R.id.tv_time));
        assertEquals("2", badge(a, R.id.articleZan));
        assertEquals("3", badge(a, R.id.prosenal_comment));
        View bottom = row(list(a), 2);
        assertEquals("3条", text(bottom, R.id.tv_commentcount));
        assertEquals(View.GONE, bottom.findViewById(R.id.tv_dashang).getVisibility());
        assertEquals("希望增加更多型号的接线图。", comment(a, 0));
        assertEquals("手册很实用,已下载。", comment(a, 1));

        // rb_new switches to newest first; the newest comment starts with 已收到, and the two shown
        // first before now sit one row lower.
        bottom.findViewById(R.id.rb_new).performClick();
        TestSupport.until(() -> comment(a, 0).startsWith("已收到"));
        assertEquals("希望增加更多型号的接线图。", comment(a, 1));
        assertEquals("手册很实用,已下载。", comment(a, 2));
    }

    @Test
    public void commentsAnsweredBeforeTheDetailWaitForIt() throws Exception {
        signIn();
        CountDownLatch commentsIn = new CountDownLatch(1);
        CountDownLatch detailGo = new CountDownLatch(1);
        // route returns the handler it replaces; an array lets each wrapping lambda call the
        // handler it replaced, which is stored only after the lambda is made.
        StubServer.Handler[] old = new StubServer.Handler[2];
        old[0] = server.route("postDetail", req -> {
            // Holds the detail reply for up to 10 seconds, so the comment list can answer first.
            detailGo.await(10, TimeUnit.SECONDS);
            return old[0].handle(req);
        });
        old[1] = server.route("commentPostList", req -> {
            commentsIn.countDown();
            return old[1].handle(req);
        });
        try {
            NewsDetailActivity a = Robolectric.buildActivity(NewsDetailActivity.class, detailIntent("212")).setup().get();
            // The comments request has been served, and exactly one OkHttp call is still running,
            // which is the held detail request.
            TestSupport.until(() -> commentsIn.getCount() == 0 && Thread.getAllStackTraces().keySet().stream()
                    .filter(t -> t.getName().startsWith("OkHttp http")).count() == 1);
            settle();
            detailGo.countDown();
            // Even with the comments answered first, the list ends with the three fixed rows and
            // three comments, and the count reads 3.
            TestSupport.until(() -> count(list(a)) == 6);
            assertEquals("3条", text(row(list(a), 2), R.id.tv_commentcount));
        } finally {
            // Counting down again here frees the held server thread if an assertion failed; the
            // routes are put back for the other tests.
            detailGo.countDown();
            server.route("postDetail", old[0]);
            server.route("commentPostList", old[1]);
        }
    }

    @Test
    public void praiseCollectAndPraiseAComment() {
        String user = signIn();
        NewsDetailActivity a = openDetail("208").get();
        // Four rows means post 208 has one comment, which the comment-praise steps below use at
        // row 3.
        TestSupport.until(() -> count(list(a)) == 4);
        assertEquals("1", badge(a, R.id.articleZan));
        a.findViewById(R.id.articleZan).performClick();
        TestSupport.until(() -> "2".equals(badge(a, R.id.articleZan)));
        assertNotNull(store.first("postPraises", mine("postId", "208", user)));
        a.findViewById(R.id.articleZan).performClick();
        TestSupport.until(() -> "1".equals(badge(a, R.id.articleZan)));
        assertNull(store.first("postPraises", mine("postId", "208", user)));

        View collect = a.findViewById(R.id.collection);
        collect.performClick();
        // The wait also covers the button being clickable again, so the second tap is not made
        // while it is still unclickable.
        TestSupport.until(() -> store.first("postCollections", mine("postId", "208", user)) != null && collect.isClickable());
        collect.performClick();
        TestSupport.until(() -> store.first("postCollections", mine("postId", "208", user)) == null && collect.isClickable());

        // Other tests may have praised this comment too: the count rises by one and falls back.
        String praises = text(row(list(a), 3), R.id.tv_zan);
        // Row 3 is the post's only comment, stored with pcId 504.
        row(list(a), 3).findViewById(R.id.tv_zan).performClick();
        TestSupport.until(() -> String.valueOf(Integer.parseInt(praises) + 1).equals(text(row(list(a), 3), R.id.tv_zan)));
        assertNotNull(store.first("commentPraises", mine("pcId", "504", user)));
        row(list(a), 3).findViewById(R.id.tv_zan).performClick();
        TestSupport.until(() -> praises.equals(text(row(list(a), 3), R.id.tv_zan)));
        assertNull(store.first("commentPraises", mine("pcId", "504", user)));
    }

    @Test
    public void writeACommentEmptyOneRefused() {
        signIn();
        ActivityController<NewsDetailActivity> detail = openDetail("210");
        NewsDetailActivity a = detail.get();
        a.findViewById(R.id.prosenal_comment).performClick();
        // Tapping the comment badge only records the started intent; the test builds
        // CommentActivity from that intent itself.
        Intent next = shadowOf(a).getNextStartedActivity();
        CommentActivity write = Robolectric.buildActivity(CommentActivity.class, next).setup().get();
        write.findViewById(R.id.tv_sendcomment).performClick();
        assertEquals("消息为空", ShadowToast.getTextOfLatestToast());
        // An empty comment shows a toast and the screen stays open.
        assertFalse(write.isFinishing());

        ((TextView) write.findViewById(R.id.et_comment)).setText("散热风扇要定期清理");
        write.findViewById(R.id.tv_sendcomment).performClick();
        TestSupport.until(write::isFinishing);
        // Pausing and resuming the detail is what brings the new comment in: three fixed rows plus
        // one comment make 4, and the badge becomes "1".
        detail.pause().resume();
        TestSupport.until(() -> count(list(a)) == 4);
        assertEquals("散热风扇要定期清理", comment(a, 0));
        assertEquals("1", badge(a, R.id.prosenal_comment));
    }

    @Test
    public void rewardRefusedUnpaidThenPaid() {
        String user = signIn();
        NewsDetailActivity a = openDetail("211").get();
        // Other tests may also reward post 211, so the count before is kept and the final check
        // expects one more.
        int rewards = store.select("postRewards", r -> "211".equals(Store.id(r.get("postId")))).size();
        try {
            View sheet = openReward(a);
            ((TextView) sheet.findViewById(R.id.et_othernum)).setText("0");
            sheet.findViewById(R.id.tv_submit_question).performClick();
            // An amount of 0 is refused with a toast.
            assertEquals("金额无效", ShadowToast.getTextOfLatestToast());

            ((TextView) sheet.findViewById(R.id.et_othernum)).setText("5");
            sheet.findViewById(R.id.tv_submit_question).performClick();
            settle();
            assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
            // With payment unfinished there is a toast and no recharge is stored.
            assertTrue(store.select("recharges", r -> user.equals(r.get("userId"))).isEmpty());

            PayService.setPaidForTest(true);
            // The sheet is looked up again instead of reusing the view from the first attempt.
            sheet = openReward(a);
            ((TextView) sheet.findViewById(R.id.et_othernum)).setText("5");
            sheet.findViewById(R.id.tv_submit_question).performClick();
            TestSupport.until(() -> "打赏成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            PayService.setPaidForTest(false);
        }
        Map<String, Object> paid = store.first("postRewards", mine("postId", "211", user));
        assertEquals("5", paid.get("reward"));
        // The balance goes 0 + 5 from the recharge, then − 5 for the reward, leaving 0.0.
        assertEquals(0.0, (Double) store.first("users", r -> user.equals(r.get("userId"))).get("mCount"), 0);
        assertEquals((rewards + 1) + "人进行了打赏", text(row(list(a), 2), R.id.tv_dashang));
    }

    /**
     * The reward icon in the bottom bar shows RewardFragment under the tag "reward"; if it isn't
     * found, sheet is null and getView throws.
     */
    private static View openReward(NewsDetailActivity a) {
        row(list(a), 2).findViewById(R.id.icon_dashang).performClick();
        settle();
        RewardFragment sheet = (RewardFragment) a.getSupportFragmentManager().findFragmentByTag("reward");
        return sheet.getView();
    }

    @Test
    public void shareAndOpenAPictureOfTheBody() throws Exception {
        signIn();
        NewsDetailActivity a = openDetail("212").get();
        a.findViewById(R.id.share).performClick();
        assertEquals("新版产品手册上线", OnekeyShare.lastShown().getTitle());
        // The shared link is the post's detail page, here ending in postDetail.sp?postId=212.
        assertTrue(OnekeyShare.lastShown().getUrl().endsWith("postDetail.sp?postId=212"));

        WebView body = (WebView) row(list(a), 1);
        String picture = server.baseUrl() + "files/placeholder.png";
        // The body HTML must use the absolute picture URL, made from the server's base URL.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("src=\"" + picture + "\""));
        Object js = shadowOf(body).getJavascriptInterface("imagelistner");
        // The script interface named imagelistner is called through reflection, as the page's
        // script would call it; it should start ShowWebImageActivity with the URL in the extra
        // image.
        js.getClass().getMethod("openImage", String.class).invoke(js, picture);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ShowWebImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(picture, next.getStringExtra("image"));
    }
}
