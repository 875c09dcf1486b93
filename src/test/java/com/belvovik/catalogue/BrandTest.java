/*
 * Drives the brand screens under Robolectric against the shared stub server. Each test signs in a
 * fresh user subscribed to module 1, opens the main screen, switches to the brand tab and then
 * works its lists through the Home helpers. Rows are read as the pipe-joined texts that
 * Home.rowText builds, so an expectation such as "B|博世|" names the letter header and then the
 * brand. Screens that a screen starts are not run on their own. The tests take the started intent
 * from the shadow, build the next screen from it and, where a result matters, hand that result
 * back with receiveResult.
 */
package com.belvovik.catalogue;

import static com.belvovik.catalogue.Home.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.belvovik.MainActivity;
import com.belvovik.R;
import com.belvovik.SeriesmainActivity;
import com.belvovik.TestSupport;
import com.belvovik.sortlistview.CheckBrandActivity;
import com.belvovik.sortlistview.CheckSeriesActivity;
import com.belvovik.sortlistview.SideBar;
import com.belvovik.sortlistview.showSeriesActivity;
import com.belvovik.model.Brand;
import com.belvovik.ui.BrandsMarkActivity;
import com.belvovik.ui.TypeNoActivity;
import com.belvovik.ui.NoneBrandActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The A-Z brand tab, a brand's kinds and series, and the brand and series pickers. */
@RunWith(RobolectricTestRunner.class)
public class BrandTest {
    private MainActivity main;

    /**
     * The stub server is started once for the class; Home reaches the same server's store through
     * TestSupport.server().
     */
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Before
    public void openBrandTab() {
        Home.newUser(1);
        main = Home.open();
        // Waits until the brand list has rows before switching tabs, so every test starts from a
        // filled list and not from one still loading.
        TestSupport.until(() -> brands() != null && brands().getAdapter() != null && brands().getCount() > 0);
        tap(main, R.id.tab_brand);
        Home.settle();
    }

    private ListView brands() {
        return (ListView) main.findViewById(R.id.country_lvcountry);
    }

    /** The brand names in list order. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (String row : Home.rows(list)) {
            // A row that shows its letter header reads "B|博世|" and splits into ["B", "博世"],
            // because split drops the trailing empty part; with the header hidden it reads "博世|"
            // and gives ["博世"], so the last element is the name in both cases.
            String[] parts = row.split("\\|");
            names.add(parts[parts.length - 1]);
        }
        return names;
    }

    @Test
    public void brandsAreInPinyinOrderUnderTheirLetters() {
        // The order follows the initials B, G, H, M, S and then #, so the pinyin names come first,
        // Siemens follows under S, and 3M, which starts with a digit, goes last under "#".
        assertEquals(Arrays.asList("博世", "格力", "海尔", "美的", "Siemens", "3M"), names(brands()));
        assertEquals("B|博世|", Home.rowText(brands(), 0));
        assertEquals("#|3M|", Home.rowText(brands(), 5));
    }

    @Test
    public void theSideIndexJumpsToALetter() {
        // Shrinks the list to 100 pixels so it is shorter than its rows and a jump can really
        // scroll it; at full height getFirstVisiblePosition would stay 0.
        brands().getLayoutParams().height = 100;
        brands().requestLayout();
        Home.settle();
        SideBar bar = (SideBar) main.findViewById(R.id.sidrbar);
        // Aims at the middle of slot 12 of the bar's evenly split letters; for example, with a bar
        // 270 high and 27 letters this gives y = 270 * 12.5 / 27 = 125, halfway between the slot
        // edges 120 and 130.
        float y = bar.getHeight() * (12 + 0.5f) / SideBar.letters.length;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        Home.settle();
        // The bar shows the touched letter in the dialog view, and the list scrolls to 美的, the
        // first M brand, which is at position 3 in the order above.
        assertEquals("M", Home.text(main, R.id.dialog));
        assertEquals(3, brands().getFirstVisiblePosition());
    }

    @Test
    public void typingFiltersByNameOrPinyinAndNoMatchOffersNoneBrand() {
        EditText filter = (EditText) main.findViewById(R.id.filter_edit);
        // The list filters as the text changes: "ge" matches 格力 through its pinyin, and "Sie"
        // matches Siemens by its name.
        filter.setText("ge");
        assertEquals(Arrays.asList("格力"), names(brands()));
        filter.setText("Sie");
        assertEquals(Arrays.asList("Siemens"), names(brands()));
        // A text that matches no brand starts NoneBrandActivity, with the typed text as "brand"
        // and "search" as "type".
        filter.setText("xyz");
        Intent none = shadowOf(main).getNextStartedActivity();
        assertEquals(NoneBrandActivity.class.getName(), none.getComponent().getClassName());
        assertEquals("xyz", none.getStringExtra("brand"));
        assertEquals("search", none.getStringExtra("type"));
    }

    @Test
    public void aBrandShowsItsKindsAndSeriesAndASeriesOpens() {
        Home.tapRow(brands(), "海尔");
        showSeriesActivity series = Home.next(main, showSeriesActivity.class);
        ListView kinds = (ListView) series.findViewById(R.id.lv_type);
        ListView list = (ListView) series.findViewById(R.id.lv_series);
        // Each kind row has a single visible text, so the rows read "空调|" and "冰箱|"; the series
        // list loads on its own and shows two series for the first kind.
        assertEquals(Arrays.asList("空调|", "冰箱|"), Home.rows(kinds));
        TestSupport.until(() -> list.getAdapter() != null && list.getCount() == 2);
        // After the failed request leaves the list empty, tapping 冰箱 again with the endpoint back
        // loads its one series, BCD-470.
        failingKind(kinds, list);
        Home.tapRow(kinds, "冰箱");
        TestSupport.until(() -> list.getCount() == 1 && Home.rowText(list, 0).contains("BCD-470"));
        Home.tapRow(list, "BCD-470");
        Intent started = shadowOf(series).getNextStartedActivity();
        assertEquals(SeriesmainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("海尔", started.getStringExtra("brandName"));
        // Opening a series also stores it in the app's typeno map; going through Number works
        // whichever numeric type the parsed reply holds.
        assertEquals(13, ((Number) Home.app().typeno.get("seriesId")).intValue());
    }

    /** Taps the second kind while its series request fails: the first kind's series go. */
    /** The brand picker, once it lists the six brands. */
    private static CheckBrandActivity openPicker() {
        CheckBrandActivity pick = Robolectric.setupActivity(CheckBrandActivity.class);
        ListView list = (ListView) pick.findViewById(R.id.country_lvcountry);
        // Six rows means the whole brand list has arrived, the same six brands the brand tab
        // shows.
        TestSupport.until(() -> list.getCount() == 6);
        return pick;
    }

    /** The series picker of the brand tapped in the brand picker, once it lists count series. */
    private static CheckSeriesActivity seriesOf(CheckBrandActivity pick, String brand, int count) {
        Home.tapRow((ListView) pick.findViewById(R.id.country_lvcountry), brand);
        CheckSeriesActivity series = Home.next(pick, CheckSeriesActivity.class);
        ListView rows = (ListView) series.findViewById(R.id.lv_series);
        // The adapter is checked as well as the count, so the wait ends only once series have
        // loaded into the list.
        TestSupport.until(() -> rows.getAdapter() != null && rows.getCount() == count);
        return series;
    }

    /**
     * Taps 冰箱 while TestSupport.whileDown holds the seriesofkind endpoint, then waits until the
     * series list has no rows; the brand tab and the picker both use this, and both must end with
     * an empty list.
     */
    private static void failingKind(ListView kinds, ListView list) {
        TestSupport.whileDown("seriesofkind", () -> {
            Home.tapRow(kinds, "冰箱");
            TestSupport.until(() -> list.getCount() == 0);
        });
    }

    @Test
    public void theBrandPickerEmptiesTheListWhenAKindFails() {
        // The picker's series screen opens on 海尔 with two series, as on the brand tab, before the
        // same failure is played out.
        CheckSeriesActivity series = seriesOf(openPicker(), "海尔", 2);
        failingKind((ListView) series.findViewById(R.id.lv_type), (ListView) series.findViewById(R.id.lv_series));
    }

    @Test
    public void seriesSearchListsTheBrandsHits() {
        Home.tapRow(brands(), "海尔");
        showSeriesActivity series = Home.next(main, showSeriesActivity.class);
        EditText box = (EditText) series.findViewById(R.id.filter_edit);
        // The text is set first and the search action is sent after it, which starts the series
        // search; the hits fill lv_search, not lv_series.
        box.setText("kfr");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView hits = (ListView) series.findViewById(R.id.lv_search);
        TestSupport.until(() -> hits.getAdapter() != null);
        assertEquals(Arrays.asList("KFR-35GW 系列|", "KFR-50LW 系列|"), Home.rows(hits));
    }

    @Test
    public void theBrandPickerAddsPickedSeriesToTheTags() {
        // prolist is held by the application and other tests add to it, so it is emptied first to
        // make the count exactly 1.
        Home.app().prolist.clear();
        CheckBrandActivity pick = openPicker();
        CheckSeriesActivity series = seriesOf(pick, "美的", 1);
        Home.tapRow((ListView) series.findViewById(R.id.lv_series), "KFR-26GW");
        // Confirming adds one tag with the brand name and closes both the series picker and the
        // brand picker.
        tap(series, R.id.tv_top_right);
        List<Map<String, Object>> tags = Home.app().prolist;
        assertEquals(1, tags.size());
        assertEquals("美的", tags.get(0).get("brandName"));
        assertTrue(pick.isFinishing() && series.isFinishing());
    }

    @Test
    public void theBrandPickerHandsBackATypedBrand() {
        CheckBrandActivity pick = openPicker();
        ((EditText) pick.findViewById(R.id.filter_edit)).setText("小米");
        Intent request = shadowOf(pick).getNextStartedActivity();
        NoneBrandActivity none = Robolectric.buildActivity(NoneBrandActivity.class, request).setup().get();
        ((EditText) none.findViewById(R.id.et_series)).setText("净水器");
        tap(none, R.id.tv_none_ok);
        // Robolectric does not pass results between activities, so NoneBrandActivity's result
        // intent is given to the picker by hand; the picker then sets its own result and finishes.
        shadowOf(pick).receiveResult(request, Activity.RESULT_OK, shadowOf(none).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        Intent back = shadowOf(pick).getResultIntent();
        assertEquals("小米", back.getStringExtra("brand"));
        assertEquals("净水器", back.getStringExtra("series"));
        // The default here is true, so the check passes only if the picker puts isCancel as false
        // itself.
        assertEquals(false, back.getBooleanExtra("isCancel", true));
        assertTrue(pick.isFinishing());
    }

    @Test
    public void theTagListDeletesATagAndAddOpensTheBrandPicker() {
        Home.app().prolist.clear();
        // Tags are maps with the keys that tag() fills; the grid shows each one as brand, then
        // series.
        Home.app().prolist.add(tag("海尔", "KFR-35GW 系列"));
        Home.app().prolist.add(tag("美的", "F60 系列"));
        BrandsMarkActivity marks = Robolectric.setupActivity(BrandsMarkActivity.class);
        GridView grid = (GridView) marks.findViewById(R.id.gv_mark);
        assertEquals(Arrays.asList("海尔|KFR-35GW 系列|", "美的|F60 系列|"), Home.rows(grid));
        // A row view fresh from the adapter is enough: its delete badge removes tag 0, and
        // Home.rows then rebuilds the rows from the adapter and shows only the remaining tag.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_itemdel).performClick();
        assertEquals(Arrays.asList("美的|F60 系列|"), Home.rows(grid));
        // The top-right button opens the brand picker so another tag can be added.
        tap(marks, R.id.tv_top_right);
        assertEquals(CheckBrandActivity.class.getName(),
                shadowOf(marks).getNextStartedActivity().getComponent().getClassName());
    }

    private static Map<String, Object> tag(String brand, String series) {
        Map<String, Object> m = new java.util.HashMap<>();
        m.put("seriesId", "0");
        m.put("brandName", brand);
        m.put("seriesName", series);
        return m;
    }

    @Test
    public void theKindsAndSeriesScreenOpensASeriesOrASearchHit() {
        Brand brand = new Brand();
        brand.setId("2");
        brand.setName("美的");
        List<Map<String, Object>> kinds = new ArrayList<>();
        for (Object[] k : new Object[][] {{3, "空调"}, {4, "热水器"}}) {
            Map<String, Object> kind = new java.util.HashMap<>();
            kind.put("kindId", k[0]);
            kind.put("kindName", k[1]);
            kinds.add(kind);
        }
        brand.setChild(kinds);
        // TypeNoActivity reads its brand from the app, so the brand is set before the screen is
        // created: id 2, name 美的, and the two kinds 空调 and 热水器 under kindId and kindName.
        Home.app().brand = brand;
        TypeNoActivity screen = Robolectric.setupActivity(TypeNoActivity.class);
        ListView series = (ListView) screen.findViewById(R.id.lv_series);
        // One series, KFR-26GW, loads; tapping it records seriesId 14 in typeno and opens
        // SeriesmainActivity.
        TestSupport.until(() -> series.getAdapter() != null && series.getCount() == 1);
        Home.tapRow(series, "KFR-26GW");
        assertEquals(14, ((Number) Home.app().typeno.get("seriesId")).intValue());
        assertEquals(SeriesmainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        EditText box = (EditText) screen.findViewById(R.id.filter_edit);
        // A search for "f6" gives one hit, F60, and tapping it records the full series name "F60
        // 系列" in typeno.
        box.setText("f6");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView hits = (ListView) screen.findViewById(R.id.lv_search);
        TestSupport.until(() -> hits.getAdapter() != null && hits.getCount() == 1);
        Home.tapRow(hits, "F60");
        assertEquals("F60 系列", Home.app().typeno.get("seriesName"));
    }
}
