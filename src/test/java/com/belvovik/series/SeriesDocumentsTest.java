package com.belvovik.series;

import static com.belvovik.series.Series.app;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.ui.InstallActivity;
import com.belvovik.ui.SeriesInstallActi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The documents of a series: installation guides, dimensions, error codes, appearance marks. */
@RunWith(RobolectricTestRunner.class)
public class SeriesDocumentsTest {

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Test
    public void installGuidesOpenTheirSteps() {
        Series.series("11");
        app().prodetail = null;
        SeriesInstallActi list = Series.start(SeriesInstallActi.class, new Intent().putExtra("brandname", "海尔"));
        ListView lv = Series.rows(list, R.id.lv_seriesinstall);
        assertEquals(2, lv.getAdapter().getCount());
        Series.tap(lv, 1);
        InstallActivity steps = Series.next(list, InstallActivity.class);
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
}
