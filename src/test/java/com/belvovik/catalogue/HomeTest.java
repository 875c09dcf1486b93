/*
 * Tests the home tab against the stub server. Each test starts a user subscribed to modules 1, 2
 * and 4, then waits for the grid to show five cells: the banner at 0, the three modules, and the
 * add cell last. Grid gestures go through Home.touch, where a held touch enters edit mode in which
 * cells can be dragged or unsubscribed. Saved orders are read back from the store with Home.saved.
 * Screens that the home tab starts are built from their intents with Home.next, and their results
 * are passed back to MainActivity by hand.
 */
package com.belvovik.catalogue;

import static com.belvovik.catalogue.Home.tap;
import static com.belvovik.catalogue.Home.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvovik.MainActivity;
import com.belvovik.R;
import com.belvovik.SeriesmainActivity;
import com.belvovik.TestSupport;
import com.belvovik.fragment.homefragment.ByModuleldListActivity;
import com.belvovik.fragment.homefragment.ProductsActivity;
import com.belvovik.model.Brand;
import com.belvovik.ui.AskquestionActi;
import com.belvovik.ui.ProductTabActivity;
import com.belvovik.ui.SearchListActivity;
import com.belvovik.ui.SeriesInstallActi;
import com.belvovik.ui.module.ModuleListActivity;
import com.belvovik.ui.user.LoginActivity;
import com.belvovik.view.ImageCycleView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The home tab: brands and ads, the subscriptions grid, the global search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class HomeTest {
    /**
     * The user that newUser created for this test; the assertions read this user's saved order.
     */
    private String userId;
    private MainActivity main;

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Before
    public void openHome() {
        userId = Home.newUser(1, 2, 4);
        main = Home.open();
        // Five cells are the banner, 空调, 冰箱, 净水 and the add cell; settle then lays them out so
        // that cell() can find their view holders.
        TestSupport.until(() -> grid().getAdapter() != null && grid().getAdapter().getItemCount() == 5);
        Home.settle();
    }

    private RecyclerView grid() {
        return (RecyclerView) main.findViewById(R.id.recycler_view_test_rv);
    }

    /** The text of the grid cell at this adapter position (0 is the banner). */
    private String cell(int position) {
        // Reads tv_sub of a laid-out cell; a position with no view holder makes this line throw.
        return ((TextView) grid().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_sub))
                .getText().toString();
    }

    @Test
    public void homeLoadsBrandsAndAdsAndRefreshReloads() {
        List<Brand> brands = Home.app().librand;
        // The app holds one brand for each brand row in the store, and two ads.
        assertEquals(Home.store().select("brands", r -> true).size(), brands.size());
        assertEquals(2, Home.app().advertisementList.size());
        tap(main, R.id.tv_top_left);
        // The top-left button reloads, and the wait ends when the app holds a new list instance;
        // this is checked by reference, not by content.
        TestSupport.until(() -> Home.app().librand != brands);
        assertNotSame(brands, Home.app().librand);
    }

    @Test
    public void bannerTapOpensTheAdsSeries() {
        ImageCycleView ad = (ImageCycleView) main.findViewById(R.id.ad_view);
        // The first ImageView with a click listener inside the cycle view is taken as the ad
        // picture to tap.
        ImageView picture = firstImage(ad);
        picture.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SeriesmainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("海尔", started.getStringExtra("brandName"));
        // Here seriesId is stored as the String "11", while the brand screens store a number.
        assertEquals("11", Home.app().typeno.get("seriesId"));
    }

    private static ImageView firstImage(View v) {
        // Searches depth first and returns the first match in child order, or null if there is
        // none.
        if (v instanceof ImageView && v.hasOnClickListeners()) {
            return (ImageView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ImageView found = firstImage(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void gridShowsTheSubscribedModulesThenAdd() {
        // Cells follow the subscription order 1, 2, 4, and the add cell 添加 comes last.
        assertEquals(Arrays.asList("空调", "冰箱", "净水", "添加"), Arrays.asList(cell(1), cell(2), cell(3), cell(4)));
    }

    @Test
    public void editModeReordersAndTheOrderIsSaved() {
        // A 1000 ms hold on cell 1 enters edit mode, and the drag to cell 3 moves 空调 behind the
        // other two.
        Home.touch(grid(), 1, 1000, 3);
        assertEquals(Arrays.asList("冰箱", "净水", "空调", "添加"), Arrays.asList(cell(1), cell(2), cell(3), cell(4)));
        tap(main, R.id.edit_cancal);
        // Leaving edit mode saves the new order, modules 2, 4, 1; the save does not finish at
        // once, hence the wait.
        TestSupport.until(() -> Home.saved(userId).equals(Arrays.asList("2", "4", "1")));
    }

    @Test
    public void editModeAddKeepsTheNewOrder() {
        Home.touch(grid(), 1, 1000, 3);
        tap(main, R.id.edit_add);
        // The intent is peeked so it stays there for Home.next and can serve as the request when
        // the result is handed back.
        Intent request = shadowOf(main).peekNextStartedActivity();
        ModuleListActivity modules = Home.next(main, ModuleListActivity.class);
        modules.onBackPressed();
        shadowOf(main).receiveResult(request, shadowOf(modules).getResultCode(), null);
        // Opening the module list from edit mode still saves the dragged order.
        TestSupport.until(() -> Home.saved(userId).equals(Arrays.asList("2", "4", "1")));
    }

    @Test
    public void theQuestionButtonAsksALoggedOutUserToLogInThenOpensTheForm() {
        Home.app().userbean.setLogin(false);
        // The screen is opened again, so it starts with the logged-out user.
        main = Home.open();
        tap(main, R.id.tv_top_right_with_img);
        LoginActivity login = Home.next(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        tap(login, R.id.bt_submit);
        // The login screen finishes once the login succeeds; the second tap then goes straight to
        // the question form.
        TestSupport.until(login::isFinishing);
        tap(main, R.id.tv_top_right_with_img);
        Home.next(main, AskquestionActi.class);
    }

    @Test
    public void editModeUnsubscribesTheDraggedCell() {
        // Dragging cell 1 onto cell 2 swaps 空调 and 冰箱 and leaves edit mode on, with the moved
        // cell's delete badge showing.
        Home.touch(grid(), 1, 1000, 2);
        assertEquals("空调", cell(2));
        View badge = grid().findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_del);
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.performClick();
        // Tapping the badge unsubscribes module 1: the grid drops to four cells, and the store
        // keeps 2 and 4 in their order.
        TestSupport.until(() -> grid().getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("2", "4"), Home.saved(userId));
        assertEquals("净水", cell(2));
    }

    @Test
    public void addOpensTheModuleListWhereTapsSubscribeAndUnsubscribe() {
        // A plain tap on the add cell at position 4 opens the module list.
        Home.touch(grid(), 4, 0);
        Intent request = shadowOf(main).peekNextStartedActivity();
        ModuleListActivity modules = Home.next(main, ModuleListActivity.class);
        ListView list = ((PullToRefreshListView) modules.findViewById(R.id.modluelist)).getRefreshableView();
        // The list holds all six modules, and each row shows its name followed by 已订阅 or 订阅.
        TestSupport.until(() -> Home.rows(list).size() == 6);
        Home.tapRow(list, "热水器与洗衣机");
        // Tapping an unsubscribed module appends it, so 3 comes after 1, 2, 4; tapping a
        // subscribed one, 冰箱 below, removes it.
        TestSupport.until(() -> Home.saved(userId).equals(Arrays.asList("1", "2", "4", "3"))
                && Home.rows(list).contains("热水器与洗衣机|已订阅|"));
        Home.tapRow(list, "冰箱");
        TestSupport.until(() -> Home.saved(userId).equals(Arrays.asList("1", "4", "3"))
                && Home.rows(list).contains("冰箱|订阅|"));
        assertTrue(Home.rows(list).contains("热水器与洗衣机|已订阅|"));
        assertTrue(Home.rows(list).contains("冰箱|订阅|"));
        TestSupport.quiet();
        PullToRefreshListView refresh = (PullToRefreshListView) modules.findViewById(R.id.modluelist);
        // A pull while subscribedModuleList is down shows the failure toast, and the next pull
        // loads all six rows again.
        TestSupport.whileDown("subscribedModuleList", () -> {
            TestSupport.pull(refresh, true);
            TestSupport.until(() -> "加载网络数据失败".equals(ShadowToast.getTextOfLatestToast()));
        });
        TestSupport.pull(refresh, true);
        TestSupport.until(() -> Home.rows(list).size() == 6);
        modules.onBackPressed();
        // The module list's result code is handed back to MainActivity, which reloads the grid:
        // 空调, 净水, the newly added module, then the add cell.
        shadowOf(main).receiveResult(request, shadowOf(modules).getResultCode(), null);
        TestSupport.until(() -> grid().getAdapter().getItemCount() == 5);
        Home.settle();
        assertEquals(Arrays.asList("空调", "净水", "热水器与洗衣机", "添加"), Arrays.asList(cell(1), cell(2), cell(3), cell(4)));
    }

    @Test
    public void aCellOpensItsModulesSeriesAndTheSearchTapOpensTheHit() {
        // A plain tap on cell 1 opens module 1's series list, titled with the module name.
        Home.touch(grid(), 1, 0);
        ByModuleldListActivity series = Home.next(main, ByModuleldListActivity.class);
        ListView list = (ListView) series.findViewById(R.id.lv_question);
        TestSupport.until(() -> list.getAdapter() != null && Home.rows(list).size() > 4);
        assertEquals("空调", text(series, R.id.tv_top_title));
        // The list has header views, so the row adapter is unwrapped to bind rows to it directly.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View row = rows.getView(0, null, list);
        ((Map<String, Object>) rows.getItem(1)).put("seriesUrl", JSONObject.NULL);
        rows.getView(1, row, list);
        assertEquals(R.mipmap.user_default,
                shadowOf(((ImageView) row.findViewById(R.id.img_head)).getDrawable()).getCreatedFromResId());
        ((EditText) series.findViewById(R.id.et_ques)).setText("云佳");
        tap(series, R.id.iv_searchqus);
        // A search for 云佳 within the module's series leaves three rows; tapping the match records
        // seriesId "16" and opens a screen with the module name as brandName.
        TestSupport.until(() -> Home.rows(list).size() == 3);
        Home.tapRow(list, "云佳");
        assertEquals("16", Home.app().typeno.get("seriesId"));
        assertEquals("空调", shadowOf(series).getNextStartedActivity().getStringExtra("brandName"));
    }

    @Test
    public void globalSearchListsProductsAndSeriesAndTapsOpenThem() {
        ((EditText) main.findViewById(R.id.et_ques)).setText("kfr-35");
        main.findViewById(R.id.iv_searchqus).performClick();
        TestSupport.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        // recreate() puts the result screen through an activity recreation before the checks, so
        // its counts must survive it.
        SearchListActivity result = Robolectric.buildActivity(SearchListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().recreate().get();
        // For "kfr-35" the headings show 3 products and 1 series.
        assertEquals("相关产品\t(3)", text(result, R.id.tv_pro));
        assertEquals("相关系列\t(1)", text(result, R.id.tv_ser));
        ListView list = (ListView) result.findViewById(R.id.lv_result);
        // Tapping a product stores its details, id "102", in prodetail and opens
        // ProductTabActivity; its installs tab opens one install guide.
        Home.tapRow(list, "KFR-35GW/B2");
        assertEquals("102", Home.app().prodetail.get("id"));
        ProductTabActivity product = Home.next(result, ProductTabActivity.class);
        tap(product, R.id.main_tab_installs);
        ListView guides = (ListView) Home.next(product, SeriesInstallActi.class).findViewById(R.id.lv_seriesinstall);
        TestSupport.until(() -> guides.getAdapter() != null && guides.getAdapter().getCount() == 1);
        // tv_ser switches the same list to the series results, and tapping one records seriesId
        // "11" and opens ProductsActivity.
        tap(result, R.id.tv_ser);
        Home.tapRow(list, "KFR-35GW 系列");
        assertEquals("11", Home.app().typeno.get("seriesId"));
        assertEquals(ProductsActivity.class.getName(),
                shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }
}
