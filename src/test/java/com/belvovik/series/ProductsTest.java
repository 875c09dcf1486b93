/*
 * Tests ProductsActivity for one series. Names are read from the adapter's data rows only, and a
 * tap hands the chosen product on through app().prodetail. The category panel, the filter groups
 * and the key search each narrow the list. The filter test wraps the stub's route to record the
 * request, and the paging test uses a fresh series of 23 products.
 */
package com.belvovik.series;

import static com.belvovik.series.Series.app;
import static com.belvovik.series.Series.store;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.stubserver.StubServer;
import com.belvovik.fragment.homefragment.ProductsActivity;
import com.belvovik.ui.ProductTabActivity;
import com.tagcloud.library.TagCloudLayout;

import jason.view.OneListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The product list of a series: categories, filter, search, refresh and paging. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    /**
     * Open waits until at least one name shows, so every test starts from a loaded first page.
     */
    private static ProductsActivity open() {
        ProductsActivity a = Series.start(ProductsActivity.class, new Intent().putExtra("brandname", "海尔"));
        TestSupport.until(() -> !names(a).isEmpty());
        return a;
    }

    /** The product names shown, without the list's header and footer rows. */
    private static List<String> names(ProductsActivity a) {
        OneListView lv = a.findViewById(R.id.olv_products);
        ListAdapter ad = lv.getAdapter();
        List<String> rows = new ArrayList<>();
        // The loop skips the header rows and stops before the footer rows. A null adapter gives an
        // empty list, so until can keep polling.
        for (int i = lv.getHeaderViewsCount(); ad != null && i < ad.getCount() - lv.getFooterViewsCount(); i++) {
            rows.add(String.valueOf(((Map<?, ?>) ad.getItem(i)).get("productName")));
        }
        return rows;
    }

    /** A series of its own with that many products, named P01, P02, ... */
    private static void newSeries(int products) {
        String id = Series.newSeries();
        for (int i = 1; i <= products; i++) {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("id", id + "-" + i);
            p.put("productName", String.format("P%02d", i));
            p.put("seriesId", id);
            store().insert("products", p);
        }
        Series.series(id);
    }

    @Test
    public void productListOpensAProduct() {
        Series.series("11");
        ProductsActivity a = open();
        assertEquals(List.of("KFR-35GW/A1", "KFR-35GW/B2"), names(a));
        // Position 2 is the second data row behind one header, which is B2.
        Series.tap(a.findViewById(R.id.olv_products), 2);
        assertEquals("11", app().prodetail.get("seriesId"));
        assertEquals("KFR-35GW/B2", app().prodetail.get("productName"));
        assertEquals("海尔", app().prodetail.get("brandName"));
        Series.next(a, ProductTabActivity.class);
    }

    @Test
    public void categoryChoiceShowsItsProducts() {
        Series.series("11");
        ProductsActivity a = open();
        a.findViewById(R.id.lay_typelist).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_category).getVisibility());
        // Position 1 in the category list picks the category whose label must then read "变频".
        Series.tap(a.findViewById(R.id.lv_category), 1);
        TestSupport.until(() -> names(a).size() == 1);
        assertEquals(List.of("KFR-35GW/B2"), names(a));
        assertEquals("变频", ((TextView) a.findViewById(R.id.fenlei)).getText().toString());
    }

    @Test
    public void filterKeepsProductsWithACheckedValueOfEachGroup() {
        Series.series("11");
        ProductsActivity a = open();
        ListView groups = a.findViewById(R.id.lv_shaixuan);
        TagCloudLayout power = groups.getAdapter().getView(0, null, groups).findViewById(R.id.container);
        // Checks the first value of the first filter group and leaves the other groups unchecked.
        power.getChildAt(0).performClick();
        StubServer server = TestSupport.server();
        String[] sent = new String[1];
        StubServer.Handler[] old = new StubServer.Handler[1];
        // The wrapper records specIdArray and then hands the request to the old handler, so the
        // answer is still the stub's own. One-element arrays let the lambda write sent and read
        // old. old[0] is set by route's return value before any request reaches the wrapper.
        old[0] = server.route("filterProduct", req -> {
            sent[0] = req.str("specIdArray");
            return old[0].handle(req);
        });
        try {
            // The wait that follows shows that this click sends the filter request.
            a.findViewById(R.id.shaixuan_cancal).performClick();
            TestSupport.until(() -> names(a).size() == 1);
        } finally {
            // The old handler is put back in finally, so other tests get the unwrapped route even
            // after a failure.
            server.route("filterProduct", old[0]);
        }
        assertEquals(List.of("KFR-35GW/A1"), names(a));
        // the group left unchecked adds nothing to the array sent
        assertEquals("[[\"1\"]]", sent[0]);
    }

    @Test
    public void searchShowsMatchingProducts() {
        Series.series("11");
        ProductsActivity a = open();
        ((EditText) a.findViewById(R.id.pro_key)).setText("B2");
        a.findViewById(R.id.iv_search_pro).performClick();
        TestSupport.until(() -> names(a).size() == 1);
        assertEquals(List.of("KFR-35GW/B2"), names(a));
    }

    @Test
    public void loadMoreAndRefreshPageThroughTheList() {
        newSeries(23);
        ProductsActivity a = open();
        OneListView lv = a.findViewById(R.id.olv_products);
        // Pages hold ten products, so 23 products load as 10, then 20, then 23.
        assertEquals(10, names(a).size());
        lv.autoLoadMore();
        TestSupport.until(() -> names(a).size() == 20);
        lv.autoLoadMore();
        TestSupport.until(() -> names(a).size() == 23);
        assertEquals("P23", names(a).get(22));

        // Refresh goes back to the first page and replaces the 23 rows, so P01 leads. The next
        // load gives P20 at index 19, not a row appended after P23.
        lv.autoRefresh();
        TestSupport.until(() -> names(a).size() == 10);
        assertEquals("P01", names(a).get(0));
        lv.autoLoadMore();
        TestSupport.until(() -> names(a).size() == 20);
        assertEquals("P20", names(a).get(19));
    }
}
