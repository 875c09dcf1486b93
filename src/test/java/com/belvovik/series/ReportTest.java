/*
 * Checks reports sent from CheckErrorActi into "corrections". The screen gets a screenshot path, a
 * module name and a flag through its intent. Submitting stores a row whose picUrl file must hold
 * exactly the uploaded bytes. Other tests reach the report screen from the dimensions page, and
 * check that every report icon keeps its page when the window gives no picture of itself.
 */
package com.belvovik.series;

import static com.belvovik.series.Series.app;
import static com.belvovik.series.Series.store;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.ui.CheckErrorActi;
import com.belvovik.ui.DimensActivity;
import com.belvovik.ui.ProductTabActivity;
import com.belvovik.ui.SeriesDeminsActi;
import com.belvovik.ui.SeriesInfoActivity;
import com.belvovik.ui.Serieswaiguang;
import com.belvovik.ui.WaiguanDetailActi;
import com.belvovik.ui.fragement.New_Dimens;
import com.belvovik.ui.fragement.New_installs;
import com.belvovik.ui.fragement.New_looks;
import com.belvovik.until.Constant;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

/** Reporting an error in a document, with the screenshot attached. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    /**
     * Reads the placeholder from the test classpath on each call, and try-with-resources closes
     * the stream. Both sides of a comparison therefore read the same bytes.
     */
    private static byte[] picture() throws Exception {
        try (InputStream in = ReportTest.class.getResourceAsStream("/files/placeholder.png")) {
            return in.readAllBytes();
        }
    }

    /**
     * Writes the picture to a temporary file whose path goes in "url", next to the given mod and
     * flag.
     */
    private static CheckErrorActi report(String flag, String mod) throws Exception {
        File shot = File.createTempFile("screenshot", ".png");
        Files.write(shot.toPath(), picture());
        return Series.start(CheckErrorActi.class, new Intent().putExtra("url", shot.getPath())
                .putExtra("mod", mod).putExtra("flag", flag));
    }

    @Test
    public void seriesReportUploadsThePicture() throws Exception {
        String user = Series.signIn();
        Series.series("11");
        CheckErrorActi a = report("ser", "系列尺寸");
        ((EditText) a.findViewById(R.id.et_contenterror)).setText("宽度标错了");
        // Tv_top_right is the submit action.
        a.findViewById(R.id.tv_top_right).performClick();
        TestSupport.until(() -> "感谢您的纠错!".equals(ShadowToast.getTextOfLatestToast()));

        Map<String, Object> row = store().first("corrections", r -> user.equals(r.get("userId")));
        assertNotNull(row);
        assertEquals("11", row.get("seriesId"));
        // A series report names no product, so the stored productId is "0".
        assertEquals("0", row.get("productId"));
        assertEquals("系列尺寸", row.get("modelName"));
        assertEquals("宽度标错了", row.get("content"));
        assertArrayEquals(picture(), store().file((String) row.get("picUrl")));
    }

    @Test
    public void dimensionsPageReportsWithThePictureOfItsScreen() throws Exception {
        String user = Series.signIn();
        Series.series("11");
        // The permissions and the SDCARD directory are prepared so the dimensions page can write
        // its screenshot.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new File(Constant.SDCARD).mkdirs();
        SeriesDeminsActi list = Series.start(SeriesDeminsActi.class, new Intent().putExtra("brandname", "海尔"));
        Series.tap(Series.rows(list, R.id.lv_seriesdimens), 0);
        DimensActivity page = Series.next(list, DimensActivity.class);
        page.findViewById(R.id.new_check_dimens_ser).performClick();
        CheckErrorActi a = Series.next(page, CheckErrorActi.class);
        // Reads the file the dimensions page wrote before submitting, so the upload is compared
        // with exactly that screenshot.
        byte[] screen = Files.readAllBytes(new File(a.getIntent().getStringExtra("url")).toPath());
        a.findViewById(R.id.tv_top_right).performClick();
        TestSupport.until(() -> store().first("corrections", r -> user.equals(r.get("userId"))) != null);
        Map<String, Object> row = store().first("corrections", r -> user.equals(r.get("userId")));
        assertEquals("系列尺寸", row.get("modelName"));
        assertArrayEquals(screen, store().file((String) row.get("picUrl")));
    }

    @Test
    public void productReportNamesTheProduct() throws Exception {
        String user = Series.signIn();
        Series.product("102");
        report("product", "外观").findViewById(R.id.tv_top_right).performClick();
        TestSupport.until(() -> store().first("corrections", r -> user.equals(r.get("userId"))) != null);
        Map<String, Object> row = store().first("corrections", r -> user.equals(r.get("userId")));
        // The seriesId of "11" comes from the row of product 102 itself.
        assertEquals("11", row.get("seriesId"));
        assertEquals("102", row.get("productId"));
        assertEquals("外观", row.get("modelName"));
    }

    /** A report icon tapped when the window gives no picture of itself: the screen stays, with no dialog left open. */
    private static void noReportWithoutAPicture(Activity a, int icon) {
        TestSupport.quiet();
        // Setting willNotCacheDrawing on the decor view is how the test makes the window give no
        // picture of itself.
        a.getWindow().getDecorView().setWillNotCacheDrawing(true);
        a.findViewById(icon).performClick();
        // Drains every intent the page started, and none may open the report screen.
        for (Intent in; (in = shadowOf(a).getNextStartedActivity()) != null; ) {
            assertNotEquals(CheckErrorActi.class.getName(), in.getComponent().getClassName());
        }
        // Passes whether no dialog was ever shown or the last one was closed.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void reportIconsWithoutAPictureOfTheScreenStayOnThePage() {
        Series.series("11");
        Series.product("101");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new File(Constant.SDCARD).mkdirs();
        noReportWithoutAPicture(Series.start(New_Dimens.class, new Intent()), R.id.new_check_dimens_pro);
        noReportWithoutAPicture(Series.start(New_installs.class, new Intent()), R.id.new_check_install_pro);

        ProductTabActivity tabs = Series.start(ProductTabActivity.class, new Intent());
        tabs.findViewById(R.id.main_tab_faces).performClick();
        TestSupport.until(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        // Starting New_looks from the faces tab's intent takes that intent off the queue. The
        // check on tabs then sees only what its report icon starts.
        New_looks looks = Series.start(New_looks.class, shadowOf(tabs).getNextStartedActivity());
        noReportWithoutAPicture(tabs, R.id.new_check);
        noReportWithoutAPicture(looks, R.id.new_check_looks_pro);

        Serieswaiguang list = Series.start(Serieswaiguang.class, new Intent().putExtra("brandname", "海尔"));
        Series.tap(Series.rows(list, R.id.lv_listwaiguan), 0);
        noReportWithoutAPicture(Series.next(list, WaiguanDetailActi.class), R.id.new_check_looks_ser);

        noReportWithoutAPicture(Series.start(SeriesInfoActivity.class, new Intent().putExtra("id", "11")
                .putExtra("name", "KFR-35GW 系列").putExtra("brandname", "海尔")), R.id.new_check_intro);
        // After all six icons, the last toast must be "截图失败".
        assertEquals("截图失败", ShadowToast.getTextOfLatestToast());
    }
}
