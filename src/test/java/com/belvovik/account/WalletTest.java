/*
 * Checks the wallet screen's balance, its three income tabs and binding an Alipay account. @Before
 * seeds a fresh user with 23 income rows and opens the screen with a balance extra. page reaches a
 * tab's pull-to-refresh list through the pager's fragment, and items polls its adapter until
 * enough MonthItem rows arrived and returns their state labels. Paging tests pull up for the next
 * page and down to reload, and some take the userIncome route down to test failed replies.
 */
package com.belvovik.account;

import static com.belvovik.account.Accounts.tap;
import static com.belvovik.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;

import org.robolectric.RuntimeEnvironment;

import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.model.MonthItem;
import com.belvovik.stubserver.Store;
import com.belvovik.stubserver.StubServer;
import com.belvovik.ui.TransinfoActi;
import com.belvovik.ui.WheatAccountActi;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private Map<String, Object> u;
    private WheatAccountActi wallet;

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    /** A user with 7 ears and 23 incomes, 8 settled ("1") and 15 not ("0"), over three months. */
    @Before
    public void open() {
        u = Accounts.newUser();
        // A whole 7 is shown as "7.0" on the balance field.
        u.put("mCount", 7L);
        Store store = TestSupport.server().store;
        for (int i = 0; i < 23; i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", u.get("userId"));
            // i / 10 picks the month and i % 10 the day: i 0 to 9 fall in month 3, 10 to 19 in
            // month 4 and 20 to 22 in month 5; for example i = 13 gives month 04 and day 04.
            row.put("addTime", String.format("2017-%02d-%02d", 3 + i / 10, 1 + i % 10));
            row.put("amount", "2.5");
            // Every third row, i = 0, 3, … 21, is settled, which is 8 rows; the other 15 are not.
            row.put("balance", i % 3 == 0 ? "1" : "0");
            store.insert("incomes", row);
        }
        Accounts.signIn(u);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), WheatAccountActi.class);
        wallet = Robolectric.buildActivity(WheatAccountActi.class, it.putExtra("balance", "57.5元")).setup().get();
    }

    private PullToRefreshListView page(int index) {
        ViewPager vp = wallet.findViewById(R.id.mViewPager);
        // Goes through the adapter's fragment for the tab at index, so it needs that fragment's
        // view to have been created already.
        return ((FragmentPagerAdapter) vp.getAdapter()).getItem(index).getView().findViewById(R.id.law_lv);
    }

    /** The state labels of the income rows of a tab, once it holds at least min rows. */
    private List<String> items(int index, int min) {
        List<String> out = new ArrayList<>();
        TestSupport.until(() -> {
            // The list is rebuilt on every poll, since rows keep arriving while the wait runs.
            out.clear();
            ListAdapter a = page(index).getRefreshableView().getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                // Only MonthItem rows are counted, so other rows in the adapter do not change the
                // totals.
                if (a.getItem(i) instanceof MonthItem) {
                    out.add(((MonthItem) a.getItem(i)).getBalance());
                }
            }
            return out.size() >= min;
        });
        return out;
    }

    @Test
    public void theBalanceAndAllIncomesPageByPage() {
        TestSupport.until(() -> "7.0".equals(Accounts.text(wallet, R.id.tv_mcount)));
        // The first page holds 20 rows, a pull-up adds the remaining 3, a further pull-up finds
        // none and toasts, and a pull-down reloads just the first 20.
        assertEquals(20, items(0, 20).size());
        TestSupport.pull(page(0), false);
        assertEquals(23, items(0, 23).size());
        TestSupport.pull(page(0), false);
        TestSupport.until(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.pull(page(0), true);
        assertEquals(20, items(0, 20).size());
    }

    @Test
    public void aPullDownEndsWhateverTheReply() {
        PullToRefreshListView all = page(0);
        assertEquals(20, items(0, 20).size());
        Accounts.layOut(all.getRefreshableView());
        TestSupport.pull(all, true);
        // The refresh flag is set at once by the pull, before any reply arrives.
        assertTrue(all.isRefreshing());
        // a row tapped while the list reloads
        Accounts.tapRow(all.getRefreshableView(), 2);
        assertEquals(20, items(0, 20).size());
        TestSupport.until(() -> !all.isRefreshing());

        TestSupport.quiet();
        StubServer server = TestSupport.server();
        // With userIncome down, the failure toast must appear and the refreshing state must end as
        // well, so a failed reply does not leave the list spinning.
        TestSupport.whileDown("userIncome", () -> {
            TestSupport.pull(all, true);
            TestSupport.until(() -> "数据加载失败!".equals(ShadowToast.getTextOfLatestToast()) && !all.isRefreshing());
        });

        // With all the user's incomes removed, an empty reply must also end the refresh and leave
        // zero income rows.
        TestSupport.server().store.delete("incomes", r -> u.get("userId").equals(r.get("userId")));
        TestSupport.pull(all, true);
        TestSupport.until(() -> !all.isRefreshing());
        assertEquals(0, items(0, 0).size());
    }

    @Test
    public void aPageThatFailedIsAskedForAgain() {
        assertEquals(20, items(0, 20).size());
        TestSupport.quiet();
        // The second page fails while the route is down; the next pull-up must ask for that same
        // page again and reach 23 rows, not skip to a later page.
        TestSupport.whileDown("userIncome", () -> {
            TestSupport.pull(page(0), false);
            TestSupport.until(() -> "数据加载失败!".equals(ShadowToast.getTextOfLatestToast()));
        });
        TestSupport.pull(page(0), false);
        assertEquals(23, items(0, 23).size());
    }

    @Test
    public void aBalanceKeepsItsCents() {
        TestSupport.until(() -> "7.0".equals(Accounts.text(wallet, R.id.tv_mcount)));
        // A fractional balance set on the row is shown by a new screen as "7.5", so the screen
        // does not cut it to a whole number.
        u.put("mCount", 7.5);
        WheatAccountActi again = Robolectric.buildActivity(WheatAccountActi.class).setup().get();
        TestSupport.until(() -> "7.5".equals(Accounts.text(again, R.id.tv_mcount)));
    }

    @Test
    public void theSettledAndUnsettledTabsFilter() {
        ((android.widget.RadioButton) wallet.findViewById(R.id.tab_brand)).setChecked(true);
        // Checking tab_brand moves the pager to index 1, the settled tab.
        assertEquals(1, ((ViewPager) wallet.findViewById(R.id.mViewPager)).getCurrentItem());
        // Tab 1 lists the 8 rows stored with "1" and tab 2 the 15 with "0", each with its own
        // state label.
        List<String> settled = items(1, 8);
        assertEquals(8, settled.size());
        assertEquals(8, settled.stream().filter("已支付"::equals).count());
        List<String> open = items(2, 15);
        assertEquals(15, open.stream().filter("未结清"::equals).count());
    }

    @Test
    public void anAlipayAccountIsBoundToTheUser() {
        tap(wallet, R.id.iv_top_right);
        Intent next = shadowOf(wallet).getNextStartedActivity();
        TransinfoActi t = Robolectric.buildActivity(TransinfoActi.class, next).setup().get();
        tap(t, R.id.iv_top_right);
        // An empty account is refused locally with a prompt, before any request is sent.
        assertEquals("请输入支付宝帐号", ShadowToast.getTextOfLatestToast());
        type(t, R.id.et_zhifubao, "pay@example.com");
        tap(t, R.id.iv_top_right);
        TestSupport.until(t::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("pay@example.com", u.get("alipayNo"));
    }
}
