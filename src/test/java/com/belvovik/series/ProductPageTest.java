/*
 * Exercises the product screens, which are reached through the shared product and series fields
 * that the Series helpers set. It covers the parameter list and favourite toggle of
 * ProductTabActivity, the modules of New_Dimens, the code search of New_Error, the marks of
 * New_looks and the install modes of New_installs. Every check waits on TestSupport.until, because
 * the screens fill from server answers. TestSupport.whileDown wraps the checks of each failure
 * path for the route it names.
 */
package com.belvovik.series;

import static com.belvovik.series.Series.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.model.ClickablePic;
import com.belvovik.ui.PicinfoDetailActivity;
import com.belvovik.ui.ProductTabActivity;
import com.belvovik.ui.fragement.New_Dimens;
import com.belvovik.ui.fragement.New_Error;
import com.belvovik.ui.fragement.New_installs;
import com.belvovik.ui.fragement.New_looks;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The product page: parameters, favourite, and its dimension, error, appearance and install pages. */
@RunWith(RobolectricTestRunner.class)
public class ProductPageTest {

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Counts only data rows, taking the header and footer views out of the adapter's count.
     */
    private static int rows(ListView lv) {
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    @Test
    public void productPageShowsParametersAndKeepsAFavourite() {
        // A fresh user for each test means the collection rows looked up below can belong only to
        // this run.
        String user = Series.signIn();
        Series.series("11");
        Series.product("101");
        ProductTabActivity a = Series.start(ProductTabActivity.class, new Intent());
        ListView params = Series.rows(a, R.id.lv_protabparam);
        // The count of 2 is taken on the raw adapter, so this list carries no header rows.
        assertEquals(2, params.getAdapter().getCount());
        View row = params.getAdapter().getView(0, null, params);
        assertEquals("功率", ((TextView) row.findViewById(R.id.tv_param_name)).getText().toString());
        assertEquals("1810W", ((TextView) row.findViewById(R.id.tv_param_value)).getText().toString());
        TestSupport.until(() -> a.findViewById(R.id.main_tab_group).getVisibility() == View.VISIBLE);

        // The first tap adds the favourite and the second removes it. The store is checked once
        // each toast has appeared.
        a.findViewById(R.id.textview_collect).performClick();
        TestSupport.until(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(store().first("collections", r -> user.equals(r.get("userId")) && "product".equals(r.get("type"))
                && "101".equals(r.get("collectionId"))));
        a.findViewById(R.id.textview_collect).performClick();
        TestSupport.until(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the second tap, no collection row of this user remains at all.
        assertEquals(null, store().first("collections", r -> user.equals(r.get("userId"))));

        // A favourite that cannot be sent says so and leaves the page usable.
        TestSupport.whileDown("usercollection", () -> {
            a.findViewById(R.id.textview_collect).performClick();
            TestSupport.until(() -> "提交失败！".equals(ShadowToast.getTextOfLatestToast()));
            // Once the failure toast shows, the latest dialog must no longer be showing, so the
            // page is left usable.
            assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
        });
    }

    @Test
    public void productDimensionsShowItsModules() {
        Series.product("102");
        New_Dimens a = Series.start(New_Dimens.class, new Intent());
        ListView modules = Series.rows(a, R.id.lv_dimens_pro);
        // There is one module row, and the page counter reads 1/2, the first of two.
        assertEquals(1, modules.getAdapter().getCount());
        assertEquals("室内机/正视图", text(a, R.id.tv_title));
        assertEquals("1/2", text(a, R.id.tv_page));

        // Without an answer the page shows its empty picture and no modules.
        TestSupport.whileDown("productdimension", () -> {
            New_Dimens none = Series.start(New_Dimens.class, new Intent());
            ListView empty = none.findViewById(R.id.lv_dimens_pro);
            // The page sets an adapter even without an answer, so the test waits for it before
            // checking that the list is empty and the default image shows.
            TestSupport.until(() -> empty.getAdapter() != null);
            assertEquals(0, empty.getAdapter().getCount());
            assertEquals(View.VISIBLE, none.findViewById(R.id.iv_default_img).getVisibility());
        });
    }

    @Test
    public void productErrorsSearchItsCodes() {
        Series.product("101");
        New_Error a = Series.start(New_Error.class, new Intent());
        ListView lv = Series.rows(a, R.id.olv_errors);
        TestSupport.until(() -> rows(lv) == 2);
        ((EditText) a.findViewById(R.id.et_key)).setText("盘管 传感器");
        a.findViewById(R.id.iv_search).performClick();
        TestSupport.until(() -> rows(lv) == 1);
        // The item at the header count is the first data row.
        assertEquals("E2", ((java.util.Map<?, ?>) lv.getAdapter().getItem(lv.getHeaderViewsCount())).get("errorCode"));
    }

    @Test
    public void productAppearanceOpensAMarkOnASecondTap() {
        Series.series("11");
        Series.product("101");
        ProductTabActivity tabs = Series.start(ProductTabActivity.class, new Intent());
        tabs.findViewById(R.id.main_tab_faces).performClick();
        // Peek leaves the started intent in place, so Series.next can take it on the next line.
        TestSupport.until(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        Intent in = shadowOf(tabs).peekNextStartedActivity();
        assertEquals("室内机正面", ((ClickablePic) in.getSerializableExtra("bean")).getName());
        New_looks a = Series.next(tabs, New_looks.class);
        a.findViewById(R.id.right_pro).performClick();
        // After the right_pro tap, the point counter must read "1 / 2".
        TestSupport.until(() -> "1 / 2".equals(text(a, R.id.tv_showpoint_pro)));

        View map = a.findViewById(R.id.iv_mapviewpro);
        // The test maps the design point (200, 140) to screen pixels by the width over 750. On a
        // 480-pixel-wide screen, for example, that is (128, 89.6).
        float scale = a.getResources().getDisplayMetrics().widthPixels / 750f;
        long now = SystemClock.uptimeMillis();
        // A single down event, with no up, is all the test sends before it waits for the detail
        // screen.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200 * scale, 140 * scale, 0));
        TestSupport.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("显示屏", text(Series.next(a, PicinfoDetailActivity.class), R.id.tv_top_title1));
    }

    @Test
    public void productInstallationSwitchesBetweenModes() {
        Series.product("101");
        New_installs a = Series.start(New_installs.class, new Intent());
        TestSupport.until(() -> text(a, R.id.tv_install_name).length() > 0);
        assertEquals("挂壁安装", text(a, R.id.tv_install_name));
        // Tapping the mode name shows the list of two modes. Choosing index 1 sets the name and
        // hides the list again.
        a.findViewById(R.id.tv_install_name).performClick();
        ListView modes = a.findViewById(R.id.lv_install);
        assertEquals(2, modes.getAdapter().getCount());
        Series.tap(modes, 1);
        assertEquals("室外机支架安装", text(a, R.id.tv_install_name));
        assertEquals(View.GONE, modes.getVisibility());
    }
}
