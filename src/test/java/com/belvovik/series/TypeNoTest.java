package com.belvovik.series;

import static com.belvovik.series.Series.app;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.belvovik.R;
import com.belvovik.SeriesmainActivity;
import com.belvovik.TestSupport;
import com.belvovik.model.Brand;
import com.belvovik.ui.TypeNoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A brand's kinds and series (TypeNoActivity), opened on its own intent. */
@RunWith(RobolectricTestRunner.class)
public class TypeNoTest {

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    private static Map<String, Object> kind(int id, String name) {
        Map<String, Object> k = new HashMap<>();
        k.put("kindId", id);
        k.put("kindName", name);
        return k;
    }

    @Test
    public void kindsListTheirSeriesAndSearchFindsOne() {
        Brand brand = new Brand();
        brand.setId("1");
        brand.setName("海尔");
        List<Map<String, Object>> kinds = new ArrayList<>();
        kinds.add(kind(1, "空调"));
        kinds.add(kind(2, "冰箱"));
        brand.setChild(kinds);
        app().brand = brand;
        TypeNoActivity a = Series.start(TypeNoActivity.class, new Intent());
        ListView series = Series.rows(a, R.id.lv_series);
        assertEquals(2, series.getAdapter().getCount());

        Series.tap(a.findViewById(R.id.lv_type), 1);
        TestSupport.until(() -> series.getAdapter().getCount() == 1);
        Series.tap(series, 0);
        assertEquals("13", String.valueOf(app().typeno.get("seriesId")));
        Series.next(a, SeriesmainActivity.class);

        EditText box = a.findViewById(R.id.filter_edit);
        box.setText("50LW");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView hits = Series.rows(a, R.id.lv_search);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lin_searchList).getVisibility());
        assertEquals("KFR-50LW 系列", ((Map<?, ?>) hits.getAdapter().getItem(0)).get("seriesName"));
    }
}
