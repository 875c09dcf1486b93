/*
 * Tests the Me tab of the main screen. Before each test, a fresh user gets two income rows, 2.5
 * and 10, and is signed in with 75 percent completeness. The main screen opens on its fourth tab
 * and the test waits until the income line shows the total, 12.50. The tests then check the values
 * shown and the avatar flows. In the camera flow, the test writes a small JPEG into the empty file
 * the app made for the camera and waits for the uploaded path to reach preferences. In the crop
 * flow, a crop that returns no picture must show the failure toast and send no upload, which a
 * counting wrapper on the upload handler checks. The tests also cover logout and the guide and
 * about screens.
 */
package com.belvovik.account;

import static com.belvovik.account.Accounts.tap;
import static com.belvovik.account.Accounts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.belvovik.MainActivity;
import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.common.UserSharePrefence;
import com.belvovik.fragment.myinfofragment.AboutWeMunalActivity;
import com.belvovik.stubserver.Store;
import com.belvovik.stubserver.StubServer;
import com.belvovik.ui.GuidePage;
import com.belvovik.until.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    /**
     * Store of the shared stub server; income rows inserted here are what the Me tab loads.
     */
    private final Store store = TestSupport.server().store;
    private Map<String, Object> u;
    private MainActivity main;

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    /** A user with 12.50 of income, on the Me tab. */
    @Before
    public void openMeTab() {
        u = Accounts.newUser();
        // Two rows summing to 12.5, which the tab shows as 12.50.
        for (String amount : new String[] {"2.5", "10"}) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", u.get("userId"));
            row.put("addTime", "2017-06-01");
            row.put("amount", amount);
            row.put("balance", "0");
            store.insert("incomes", row);
        }
        // Set before the activity starts, so the tab reads 75 when it first shows.
        Accounts.signIn(u).setPercent(75);
        main = Robolectric.setupActivity(MainActivity.class);
        ((RadioGroup) main.findViewById(R.id.tabGroup)).getChildAt(3).performClick();
        // The view exists only once the tab's fragment is created, and the text only once the
        // income request is answered.
        TestSupport.until(() -> main.findViewById(R.id.tv_myinf_account) != null
                && "收益12.50元".equals(text(main, R.id.tv_myinf_account)));
    }

    @Test
    public void showsNicknameCompletenessAndBalance() {
        assertEquals(u.get("nickName"), text(main, R.id.tv_neckname));
        // The same value shows as text with one decimal and as the bar's progress.
        assertEquals("75.0%", text(main, R.id.tv_percent));
        assertEquals(75, ((ProgressBar) main.findViewById(R.id.progressbar)).getProgress());
        tap(main, R.id.tv_myinf_account);
        assertEquals("12.50元", shadowOf(main).getNextStartedActivity().getStringExtra("balance"));
    }

    @Test
    public void aPhotoFromTheCameraBecomesTheAvatar() throws Exception {
        // Each test has its own storage root, and FileProvider would otherwise resolve paths
        // against the first test's root.
        TestSupport.forgetFileProviderRoots();
        tap(main, R.id.iv_img);
        tap(main, R.id.tv_camera);
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The app creates the empty file the camera should fill before starting the capture, so it
        // is the only zero-length file there.
        File[] shots = new File(Environment.getExternalStorageDirectory(), "wemanul").listFiles(f -> f.length() == 0);
        try (FileOutputStream out = new FileOutputStream(shots[0])) {
            // Writes a 40×30 JPEG into that file, as a camera would before returning.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera returns no data intent; the picture is read from the file.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        // Waits until the uploaded path, which starts with "upload/", is saved to preferences.
        TestSupport.until(() -> String.valueOf(UserSharePrefence.read(main).getHeadPicUrl()).startsWith("upload/"));
        assertEquals(u.get("headPicUrl"), UserSharePrefence.read(main).getHeadPicUrl());
        // The store holds a non-empty file under the saved path.
        assertTrue(store.file((String) u.get("headPicUrl")).length > 0);
    }

    @Test
    public void aCropThatHandsBackNoPictureUploadsNothing() {
        AtomicInteger uploads = new AtomicInteger();
        StubServer server = TestSupport.server();
        // A one-slot array, so the lambda can call the handler it replaces even though that
        // handler is only known after route returns.
        StubServer.Handler[] old = new StubServer.Handler[1];
        old[0] = server.route("uploadHeadPic", req -> {
            uploads.incrementAndGet();
            // Passes the request on, so counting does not change what the server answers.
            return old[0].handle(req);
        });
        try {
            tap(main, R.id.iv_img);
            tap(main, R.id.tv_openphoto);
            Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
            // The file is not created; only its URI is handed back from the picker.
            Uri photo = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "DCIM/1.jpg"));
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
            Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            // An empty result intent carries no picture.
            shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
            TestSupport.until(() -> "上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
            // Lets any upload already sent reach the server before the count is read, so a late
            // request cannot slip past the check.
            TestSupport.quiet();
            assertEquals(0, uploads.get());
        } finally {
            // Puts the original handler back even if an assertion fails.
            server.route("uploadHeadPic", old[0]);
        }
    }

    @Test
    public void logoutForgetsTheUserAndCloses() {
        tap(main, R.id.tv_top_right);
        assertTrue(main.isFinishing());
        // Logout also clears the login flag in preferences, not only on the application.
        assertFalse(UserSharePrefence.read(main).isLogin());
    }

    @Test
    public void theGuideAndAboutOpen() {
        tap(main, R.id.lay_about_zz);
        Intent guide = shadowOf(main).getNextStartedActivity();
        // The extra tells the guide it was opened from the user screen.
        assertEquals("useracti", guide.getStringExtra("comfrom"));
        GuidePage g = Robolectric.buildActivity(GuidePage.class, guide).setup().get();
        tap(g, R.id.tv_guide_start);
        assertTrue(g.isFinishing());
        // Opened this way, the guide finishes without starting another screen.
        assertNull(shadowOf(g).getNextStartedActivity());

        tap(main, R.id.about_wemaunl);
        AboutWeMunalActivity about = Robolectric.buildActivity(AboutWeMunalActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The about screen's version text ends in Constant.VERSION.
        assertTrue(text(about, R.id.tv_about_version).endsWith(Constant.VERSION));
    }
}
