/*
 * Tests FindPresenter on its own against the stub server, with hand-made view objects in place of
 * the screens. Each view records the callbacks tests care about as "method argument" strings in
 * calls, so a test can wait for one call and then check which came first. Every test signs in a
 * fresh user first, so balances and collections start empty.
 */
package com.belvovik.discover;

import static org.junit.Assert.assertEquals;

import com.belvovik.TestSupport;
import com.belvovik.mvp.findModule.FindContract;
import com.belvovik.mvp.findModule.FindPresenter;
import com.belvovik.mvp.findModule.model.Comment;
import com.belvovik.mvp.findModule.model.DiscoverList;
import com.belvovik.mvp.findModule.model.PostDetail;
import com.belvovik.pay.PayService;
import com.belvovik.stubserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The presenter's branches that the screens rest on, seen through views that note each call. */
@RunWith(RobolectricTestRunner.class)
public class FindPresenterTest extends DiscoverTestBase {
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list; entries
     * look like "showError 操作失败".
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Polls until an entry equal to the whole string appears, argument included; a call with a
     * different argument does not match.
     */
    private void until(String call) {
        TestSupport.until(() -> calls.contains(call));
    }

    /**
     * Only the list callbacks are recorded; setPresenter is ignored because the presenter is
     * passed to the constructor.
     */
    private final FindContract.findView news = new FindContract.findView() {
        public void setPresenter(FindContract.findPresenter p) { }
        public void refreshList(List<DiscoverList> list) { calls.add("refreshList " + list.size()); }
        public void showError(String message) { calls.add("showError " + message); }
        public void showToast(String message) { calls.add("showToast " + message); }
        public void LoadDataEnd(String message) { calls.add("LoadDataEnd " + message); }
    };

    /**
     * Records only the callbacks the tests wait for; the others are empty so that unrelated calls
     * leave calls unchanged.
     */
    private final FindContract.findDetailView detail = new FindContract.findDetailView() {
        public void setPresenter(FindContract.findPresenter p) { }
        public void showHeadView(PostDetail postDetail) { }
        public void refeshComent(List<Comment> commentList) { }
        public void showError(String message) { calls.add("showError " + message); }
        public void refeshComentItem(int position, int prasied) { }
        public void showArticleCount(int count) { }
        public void changeZanState() { }
        public void changeCollectionState(int type) { calls.add("changeCollectionState " + type); }
        public void showToast(String message) { calls.add("showToast " + message); }
        public void chargeSuccess(String reward) { calls.add("chargeSuccess " + reward); }
        public void rewardSuccess() { calls.add("rewardSuccess"); }
        public void commentSuccess() { }
    };

    @Test
    public void anEmptyPageEndsLoading() {
        signIn();
        FindPresenter presenter = new FindPresenter(news);
        presenter.getNewsList("3");
        until("LoadDataEnd 没有更多数据了");
        // A size of one shows that the empty page produced only LoadDataEnd and no refreshList.
        assertEquals(1, calls.size());
        // The first page replaces the list even when empty, so a refresh ends too.
        calls.clear();
        // For a special that doesn't exist the list is replaced with zero items first, so
        // "refreshList 0" comes before LoadDataEnd.
        presenter.getColumnDetail("0", "no-such-special");
        until("LoadDataEnd 没有更多数据了");
        assertEquals("refreshList 0", calls.get(0));
    }

    @Test
    public void rewardIsChargedOnlyWhenPaid() {
        String user = signIn();
        FindPresenter presenter = new FindPresenter(detail);
        presenter.pay("3", Robolectric.setupActivity(android.app.Activity.class));
        // The toast is checked without waiting, so an unpaid pay reports it before returning.
        assertEquals("showToast 支付未完成", calls.get(0));
        try {
            PayService.setPaidForTest(true);
            presenter.pay("3", Robolectric.setupActivity(android.app.Activity.class));
            until("chargeSuccess 3");
        } finally {
            // Resetting the flag in finally keeps a failed assertion from leaving later tests
            // paid.
            PayService.setPaidForTest(false);
        }
        // One paid charge of "3" leaves exactly one recharge row and raises the balance from 0 to
        // 3.0.
        assertEquals(1, store.select("recharges", r -> user.equals(r.get("userId"))).size());
        assertEquals(3.0, (Double) store.first("users", r -> user.equals(r.get("userId"))).get("mCount"), 0);
        // The first reward of 3 brings the balance from 3 down to 0; the second reward of 3 then
        // finds nothing left and gets the insufficient-balance error.
        presenter.dashang("201", "1", "3");
        until("rewardSuccess");
        presenter.dashang("201", "1", "3");
        until("showError 余额不足");
    }

    @Test
    public void collectStateComesBackWhenTheRequestFails() {
        signIn();
        // Collecting an unknown post fails; the view gets the error first and its collect state is
        // set back to 0, and no collection row is stored.
        new FindPresenter(detail).collectionAtricle("no-such-post");
        until("changeCollectionState 0");
        assertEquals("showError 操作失败", calls.get(0));
        assertEquals(0, store.select("postCollections", r -> "no-such-post".equals(Store.id(r.get("postId")))).size());
    }
}
