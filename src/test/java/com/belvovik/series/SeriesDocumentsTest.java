/*
 * Robolectric tests that drive the series document screens (install guides, introduction,
 * dimensions, error codes and appearance marks) against the stub server the class starts once.
 * Each test picks series 11 with Series.series and starts a screen with Series.start. It taps a
 * row with Series.tap, takes the screen that tap opened with Series.next, and reads views by id.
 * Loads that finish later are waited for with TestSupport.until rather than asserted at once. The
 * one test that swaps a server route puts the old handler back in a finally block, because every
 * test in the class shares the server.
 */
package com.belvovik.series;

import static com.belvovik.series.Series.app;
import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvovik.R;
import com.belvovik.SeriesmainActivity;
import com.belvovik.TestSupport;
import com.belvovik.stubserver.StubServer;
import com.belvovik.ui.DimensActivity;
import com.belvovik.ui.ErrorDtailActivity;
import com.belvovik.ui.InstallActivity;
import com.belvovik.ui.PicinfoDetailActivity;
import com.belvovik.ui.SeriesDeminsActi;
import com.belvovik.ui.SeriesError;
import com.belvovik.ui.SeriesInfoActivity;
import com.belvovik.ui.SeriesInstallActi;
import com.belvovik.ui.Serieswaiguang;
import com.belvovik.ui.WaiguanDetailActi;
import com.belvovik.until.MapAreaView;

import jason.view.OneListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The documents of a series: installation guides, dimensions, error codes, appearance marks. */
@RunWith(RobolectricTestRunner.class)
public class SeriesDocumentsTest {

    @BeforeClass
    public static void server() {
        // Only the side effect is wanted here; the error-code retry test calls it again for the
        // StubServer it returns.
        TestSupport.server();
    }

    @Test
    public void installGuidesOpenTheirSteps() {
        Series.series("11");
        Series.product("102"); // a product page seen earlier
        // Started from the home page, after the same two Series calls as the next test, the guide
        // list has two rows; started directly, it has one. The extra is keyed brandName for the
        // home page but brandname for the other screens, so keep each spelling as it stands.
        SeriesmainActivity home = Series.start(SeriesmainActivity.class, new Intent().putExtra("brandName", "海尔"));
        home.findViewById(R.id.tv_anzhuang).performClick();
        SeriesInstallActi list = Series.next(home, SeriesInstallActi.class);
        ListView lv = Series.rows(list, R.id.lv_seriesinstall);
        assertEquals(2, lv.getAdapter().getCount());
        Series.tap(lv, 1);
        InstallActivity steps = Series.next(list, InstallActivity.class);
        // The title is the brand, a line break and the guide name, so the brand given to the home
        // page reaches this screen through the list.
        assertEquals("海尔\n室外机支架安装", ((TextView) steps.findViewById(R.id.tv_top_title1)).getText().toString());
        assertEquals("适用型号：KFR-35GW/A1、KFR-35GW/B2",
                ((TextView) steps.findViewById(R.id.tv_install_products)).getText().toString());
    }

    @Test
    public void installGuidesOfTheOpenProductOnly() {
        Series.series("11");
        Series.product("102");
        ListView lv = Series.rows(Series.start(SeriesInstallActi.class, new Intent().putExtra("brandname", "海尔")),
                R.id.lv_seriesinstall);
        assertEquals(1, lv.getAdapter().getCount());
    }

    /**
     * Throws ClassCastException when the id names a view that is not a TextView, and
     * NullPointerException when the screen has no view with that id.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void introductionShowsTheSeriesPage() {
        Series.series("11");
        SeriesInfoActivity a = Series.start(SeriesInfoActivity.class,
                new Intent().putExtra("id", "11").putExtra("name", "KFR-35GW 系列").putExtra("brandname", "海尔"));
        WebView wv = a.findViewById(R.id.wv_info);
        // The page reaches the WebView later, so the test waits until Robolectric records a
        // loadDataWithBaseURL call, then checks the HTML it was given.
        TestSupport.until(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("壁挂式变频空调"));
    }

    @Test
    public void dimensionsOfAModuleWithItsFittingProducts() {
        Series.series("11");
        SeriesDeminsActi list = Series.start(SeriesDeminsActi.class, new Intent().putExtra("brandname", "海尔"));
        ListView lv = Series.rows(list, R.id.lv_seriesdimens);
        assertEquals(2, lv.getAdapter().getCount());
        Series.tap(lv, 0);
        DimensActivity a = Series.next(list, DimensActivity.class);
        TestSupport.until(() -> text(a, R.id.tv_page_series).length() > 0);
        // The counter is the page number counted from one, a slash, then the page count: the first
        // of two pictures gives 1/2.
        assertEquals("1/2", text(a, R.id.tv_page_series));
        assertEquals("室内机/正视图", text(a, R.id.tv_title_series));
        ((android.support.v4.view.ViewPager) a.findViewById(R.id.vp_gallery_series)).setCurrentItem(1);
        // Asserted with no wait: turning the pager updates the title at once, here to the side
        // view of the second picture.
        assertEquals("室内机/侧视图", text(a, R.id.tv_title_series));

        a.findViewById(R.id.tv_word_series).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lv_info_series).getVisibility());
        assertEquals(2, ((ListView) a.findViewById(R.id.lv_info_series)).getAdapter().getCount());
        a.findViewById(R.id.iv_top_right1).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lin_shihe_chanpin).getVisibility());
        assertEquals(2, ((ListView) a.findViewById(R.id.lv_shihe_chanpin)).getAdapter().getCount());
    }

    @Test
    public void errorCodesSearchAndOpenTheirFixes() {
        Series.series("11");
        SeriesError list = Series.start(SeriesError.class, new Intent().putExtra("id", "11").putExtra("brandname", "海尔"));
        ListView lv = Series.rows(list, R.id.olv_errors);
        // The adapter's count includes the list's header and footer rows. Three error codes with,
        // say, one header and one footer give 5; the search for E then leaves two codes, 4 in that
        // example.
        TestSupport.until(() -> lv.getAdapter().getCount() == 3 + lv.getHeaderViewsCount() + lv.getFooterViewsCount());
        ((EditText) list.findViewById(R.id.et_key)).setText("E");
        list.findViewById(R.id.iv_search).performClick();
        TestSupport.until(() -> lv.getAdapter().getCount() == 2 + lv.getHeaderViewsCount() + lv.getFooterViewsCount());
        Series.tap(lv, 1);
        // The tap has put the series name into the application's error map by the time it returns.
        assertEquals("KFR-35GW 系列", app().error.get("seriesName"));
        ErrorDtailActivity a = Series.next(list, ErrorDtailActivity.class);
        assertEquals("E1", text(a, R.id.tv_error_code));
        ListView fixes = Series.rows(a, R.id.lv_fix);
        assertEquals(2, fixes.getAdapter().getCount());
    }

    @Test
    public void errorCodesThatFailToLoadCanBeAskedForAgain() {
        Series.series("11");
        StubServer server = TestSupport.server();
        // An array so the route lambda can count calls; a local int could not be changed from
        // inside it.
        int[] asked = new int[1];
        // route returns the handler it replaced, and putting it back in finally keeps listErrors
        // working for the other tests. The new handler throws on every call, so each retry reaches
        // the server and fails again.
        StubServer.Handler old = server.route("listErrors", req -> {
            asked[0]++;
            throw new Exception("down");
        });
        try {
            SeriesError list = Series.start(SeriesError.class, new Intent().putExtra("id", "11").putExtra("brandname", "海尔"));
            TestSupport.until(() -> asked[0] == 1);
            TestSupport.quiet();
            OneListView lv = list.findViewById(R.id.olv_errors);
            lv.autoRefresh();
            TestSupport.until(() -> asked[0] == 2);
            TestSupport.quiet();
            lv.autoRefresh();
            TestSupport.until(() -> asked[0] == 3);
            TestSupport.quiet();
            list.findViewById(R.id.iv_search).performClick();
            // Four asks in all: one when the screen opens, one per pull refresh and one for the
            // search button, so after a failed load every way of asking again still works.
            TestSupport.until(() -> asked[0] == 4);
        } finally {
            server.route("listErrors", old);
        }
    }

    @Test
    public void appearanceMarksStepAndOpenOnASecondTap() {
        // A mark picture from a layout draws before it has its marks.
        MapAreaView blank = new MapAreaView(app(), (android.util.AttributeSet) null);
        // Drawn with no marks and no measured size; the test only needs this to finish without
        // throwing.
        blank.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888)));

        Series.series("11");
        Serieswaiguang list = Series.start(Serieswaiguang.class, new Intent().putExtra("brandname", "海尔"));
        ListView lv = Series.rows(list, R.id.lv_listwaiguan);
        Series.tap(lv, 0);
        WaiguanDetailActi a = Series.next(list, WaiguanDetailActi.class);
        a.findViewById(R.id.niright).performClick();
        TestSupport.until(() -> "显示屏".equals(text(a, R.id.tv_quantuname)));
        // Note the spaces around the slash, unlike the 1/2 counter of the dimensions screen.
        assertEquals("1 / 2", text(a, R.id.tv_showpoint));
        a.findViewById(R.id.niright).performClick();
        TestSupport.until(() -> "出风口".equals(text(a, R.id.tv_quantuname)));
        assertEquals("2 / 2", text(a, R.id.tv_showpoint));

        // A tap on the mark that is already selected opens its description.
        View map = a.findViewById(R.id.iv_mapview);
        // The test gives the selected mark's point as 450 by 360 on a width of 750 and scales it
        // to the display. On a 480-pixel-wide display the scale is 0.64, and the touch lands at
        // 288 by 230.4.
        float scale = a.getResources().getDisplayMetrics().widthPixels / 750f;
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, with no ACTION_UP, so the description screen that follows is
        // started by the press alone.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 450 * scale, 360 * scale, 0));
        TestSupport.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        PicinfoDetailActivity detail = Series.next(a, PicinfoDetailActivity.class);
        assertEquals("出风口", text(detail, R.id.tv_top_title1));

        a.findViewById(R.id.iv_top_right1).performClick();
        assertEquals(2, ((ListView) a.findViewById(R.id.lv_waiguan_shihe)).getAdapter().getCount());
    }
}
