/*
 * Starts screens directly from hand-built intents against the stub server and checks what each
 * does. The profile form registers a user from phone and password extras plus its own fields; the
 * PDF screen downloads a stored file into ParamList.pdfPath and opens it with a view intent; a
 * download abandoned mid-reply must neither toast nor start anything. Two bottom screens are
 * checked for the activity or toast their buttons produce. The download tests reset storage state
 * and pdfPath themselves, because those are static and survive from earlier tests in the same JVM.
 */
package com.belvovik.account;

import static com.belvovik.account.Accounts.tap;
import static com.belvovik.account.Accounts.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.belvovik.BottomPopupWindow;
import com.belvovik.ParamList;
import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.fragment.homefragment.BottomWindow;
import com.belvovik.stubserver.Store;
import com.belvovik.ui.module.ModuleListActivity;
import com.belvovik.ui.user.DownloadPDFActivity;
import com.belvovik.ui.user.EditActivity;
import com.belvovik.ui.user.LoginActivity;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Screens that nothing in the app starts, run on their own intent. */
@RunWith(RobolectricTestRunner.class)
public class UnlinkedScreensTest {
    /**
     * The stub server's store, used to seed a file and to read back the registered user.
     */
    private final Store store = TestSupport.server().store;

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Test
    public void theProfileFormRegistersAUser() {
        String phone = Accounts.newPhone();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        // The phone and password come from the intent extras, and the form supplies nickname,
        // birthday, industry and email.
        EditActivity e = Robolectric.buildActivity(EditActivity.class, it.putExtra("phone", phone).putExtra("pwd", "abc123"))
                .setup().get();
        type(e, R.id.et_neckname, "小周");
        tap(e, R.id.lay_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so month index 0 and day 9 display as 01 and 09 in the age field.
        date.updateDate(1988, 0, 9);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.until(() -> "1988-01-09".equals(Accounts.text(e, R.id.tv_age)));
        tap(e, R.id.lay_industry);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestSupport.until(() -> "医药卫生".equals(Accounts.text(e, R.id.tv_industry)));
        // A malformed address gets the same prompt as a missing one, and nothing is sent.
        type(e, R.id.et_email, "not-an-email");
        tap(e, R.id.bt_submit);
        assertEquals("请输入您的邮箱", ShadowToast.getTextOfLatestToast());
        type(e, R.id.et_email, "zhou@example.com");
        tap(e, R.id.bt_submit);
        TestSupport.until(() -> "注册成功！".equals(ShadowToast.getTextOfLatestToast()));
        // A successful registration moves on to the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
        Map<String, Object> u = store.first("users", r -> phone.equals(r.get("mobilephone")));
        assertEquals(Accounts.pwd("abc123"), u.get("password"));
        assertEquals("1988-01-09", u.get("birthday"));
        assertEquals("医药卫生", u.get("industry"));
    }

    @Test
    public void aDocumentIsDownloadedAndOpened() throws Exception {
        // Bytes starting with a PDF header are stored under the relative path the screen is given,
        // and later compared byte for byte with the saved file.
        byte[] pdf = "%PDF-1.4 manual".getBytes(StandardCharsets.UTF_8);
        store.putFile("docs/manual.pdf", pdf);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Forgetting the cached FileProvider roots makes them resolve against the storage
        // directory of this test rather than an earlier one.
        TestSupport.forgetFileProviderRoots();
        // as a fresh process has it (the test JVM keeps the value from an earlier test's storage)
        ParamList.pdfPath = Environment.getExternalStorageDirectory() + "/belvovik/pdf/";
        Intent it = new Intent(RuntimeEnvironment.getApplication(), DownloadPDFActivity.class);
        // The url extra is relative to the server, and the saved file takes its last path segment
        // as its name.
        DownloadPDFActivity d = Robolectric.buildActivity(DownloadPDFActivity.class, it.putExtra("url", "docs/manual.pdf"))
                .setup().get();
        TestSupport.until(d::isFinishing);
        assertEquals("下载成功！", ShadowToast.getTextOfLatestToast());
        Intent view = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file lands in pdfPath under the name manual.pdf with exactly the bytes the server
        // held.
        assertArrayEquals(pdf, Files.readAllBytes(Paths.get(ParamList.pdfPath, "manual.pdf")));
    }

    @Test
    public void theBottomWindowsAddOpensTheModuleList() {
        BottomWindow w = Robolectric.setupActivity(BottomWindow.class);
        tap(w, R.id.rb_bottom_add);
        assertEquals(ModuleListActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDownloadLeftBeforeItEndsOpensNothing() throws Exception {
        // asked signals that the server has received the request; answer holds the reply back
        // until the test releases it.
        CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
        // a document whose reply comes only when the test lets it
        TestSupport.server().route("slowmanual", req -> {
            asked.countDown();
            // The wait is bounded at 10 seconds, so the route replies even if the test never
            // counts down.
            answer.await(10, TimeUnit.SECONDS);
            return "%PDF-1.4 manual";
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.forgetFileProviderRoots();
        ParamList.pdfPath = Environment.getExternalStorageDirectory() + "/belvovik/pdf/";
        Intent it = new Intent(RuntimeEnvironment.getApplication(), DownloadPDFActivity.class);
        ActivityController<DownloadPDFActivity> c = Robolectric.buildActivity(DownloadPDFActivity.class,
                it.putExtra("url", "slowmanual.sp")).setup();
        // Ensures the download is in flight before the screen is torn down; otherwise destroying
        // it first would test nothing.
        assertTrue(asked.await(10, TimeUnit.SECONDS));
        c.pause().stop().destroy();
        // The reply is released only after destroy, so it reaches a screen that has already gone.
        answer.countDown();
        Field worker = DownloadPDFActivity.class.getDeclaredField("DownLoad");
        worker.setAccessible(true);
        ((Thread) worker.get(c.get())).join(10000);
        // Runs whatever the worker posted to the main thread, so a late toast or started activity
        // would be visible to the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBottomPanelClosesOnExit() {
        BottomPopupWindow b = Robolectric.setupActivity(BottomPopupWindow.class);
        tap(b, R.id.tv_edit_add);
        // The add button only shows a toast with the text "add".
        assertEquals("add", ShadowToast.getTextOfLatestToast());
        tap(b, R.id.tv_edit_exit);
        assertTrue(b.isFinishing());
    }
}
