/*
 * Tests the ask-question screen: the empty-title and no-network messages, keyword and product
 * tags, photos taken, failed and picked, and the finished question appearing first in the question
 * tab. @Before signs in a fixed user and opens a fresh AskquestionActi, and each test drives it by
 * tapping views and answering the activities it starts with receiveResult. Submitting needs a
 * confirmation step first: tapping lin_question with no tags starts NoneBrandActivity, whose
 * result shows the submit section. failPhoto and pickPhoto are static so other question tests can
 * use them with their own camera and gallery buttons.
 */
package com.belvovik.questions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belvovik.MainActivity;
import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.sortlistview.CheckBrandActivity;
import com.belvovik.stubserver.StubServer;
import com.belvovik.ui.AskquestionActi;
import com.belvovik.ui.MarktextActi;
import com.belvovik.ui.NoneBrandActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

/** Asking a question: its checks, keyword and product tags, pictures, and the new question in the list. */
@RunWith(RobolectricTestRunner.class)
public class AskQuestionTest extends QaTestBase {
    private ActivityController<AskquestionActi> controller;
    private AskquestionActi ask;

    /** Answers the camera the screen just opened while its picture can't be read or saved (a folder stands in its place). */
    static void failPhoto(Activity activity, int cameraButton) throws Exception {
        TestSupport.forgetFileProviderRoots();
        activity.findViewById(cameraButton).performClick();
        Intent camera = started(activity);
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's output file is expected at wemanul/ plus the last segment of the
        // EXTRA_OUTPUT URI.
        File picture = new File(Environment.getExternalStorageDirectory(), "wemanul/" + out.getLastPathSegment());
        picture.delete();
        // A directory in place of the picture means the screen can neither read nor save it, and
        // the screen then shows its save-failed toast.
        picture.mkdir();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        TestSupport.until(() -> true);
        // Removing the directory afterwards leaves that path free for later photos.
        picture.delete();
    }

    /** Picks a photo from the gallery with the screen's button; the photo itself stays as it was. */
    static void pickPhoto(Activity activity, int galleryButton) throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/gallery.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40×30 JPEG is written so the screen has an image it can decode; its bytes are
            // kept to check that picking leaves it unchanged.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        byte[] before = Files.readAllBytes(photo.toPath());
        Uri uri = Uri.parse("content://com.belvovik.test.gallery/images/1");
        RoboCursor row = new RoboCursor();
        // The cursor answers a query for the content URI with a DATA column holding the file's
        // path, so the screen can resolve the picked URI to the file.
        row.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][] {{photo.getPath()}});
        shadowOf(activity.getContentResolver()).setCursor(uri, row);
        activity.findViewById(galleryButton).performClick();
        shadowOf(activity).receiveResult(started(activity), Activity.RESULT_OK, new Intent().setData(uri));
        TestSupport.until(() -> true);
        assertArrayEquals(before, Files.readAllBytes(photo.toPath()));
    }

    private void deleteThumbnail(int i) {
        ((ViewGroup) ((LinearLayout) ask.findViewById(R.id.gv)).getChildAt(i)).getChildAt(1).performClick();
    }

    @Before
    public void openAsk() {
        login("q-asker2");
        controller = Robolectric.buildActivity(AskquestionActi.class).setup();
        ask = controller.get();
    }

    @Test
    public void emptyTitleAndNoNetworkShowTheirMessages() {
        tap(ask, R.id.lin_question);
        assertEquals("问题标题不能为空", toast());

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, tapping the product tag shows the no-network toast and no picker
        // opens.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(ask, R.id.tv_biao_pro);
        assertEquals("暂无网络", toast());

        ((EditText) ask.findViewById(R.id.et_askque_title)).setText("没有标签的问题");
        // With a title set and no tags, submitting first opens NoneBrandActivity with type "ask";
        // an OK result shows the lin_subquestion section.
        tap(ask, R.id.lin_question);
        Intent none = started(ask);
        assertEquals(NoneBrandActivity.class.getName(), none.getComponent().getClassName());
        assertEquals("ask", none.getStringExtra("type"));
        shadowOf(ask).receiveResult(none, Activity.RESULT_OK, new Intent().putExtra("type", "ask"));
        assertEquals(View.VISIBLE, ask.findViewById(R.id.lin_subquestion).getVisibility());
    }

    @Test
    public void askWithTagsAndAPictureThenSeeItInTheList() throws Exception {
        MainActivity host = questionTab();

        ((EditText) ask.findViewById(R.id.et_askque_title)).setText("冰箱不制冷");
        tap(ask, R.id.tv_biao);
        MarktextActi marks = Robolectric.buildActivity(MarktextActi.class, started(ask)).setup().get();
        ((EditText) marks.findViewById(R.id.et_mark)).setText("压缩机");
        tap(marks, R.id.tv_add_mark);
        tap(marks, R.id.tv_top_right);
        assertTrue(marks.isFinishing());

        tap(ask, R.id.tv_biao_pro);
        Intent brand = started(ask);
        assertEquals(CheckBrandActivity.class.getName(), brand.getComponent().getClassName());
        shadowOf(ask).receiveResult(brand, Activity.RESULT_OK,
                new Intent().putExtra("seriesId", "11").putExtra("brand", "海尔").putExtra("series", "BCD-215"));
        // After pause and resume there is one keyword tag in lin_lin and one product tag in
        // lin_linpro.
        controller.pause().resume();
        assertEquals(1, ((LinearLayout) ask.findViewById(R.id.lin_lin)).getChildCount());
        assertEquals(1, ((LinearLayout) ask.findViewById(R.id.lin_linpro)).getChildCount());
        // Thumbnails go 1 after a photo, stay at 1 after the failed photo, drop to 0 after
        // deleting, then 1 after picking and 2 after the last photo.
        takePhoto(ask, R.id.tv_camera);
        failPhoto(ask, R.id.tv_camera);
        assertEquals("图片保存失败", toast());
        deleteThumbnail(0);
        pickPhoto(ask, R.id.tv_openphoto);
        takePhoto(ask, R.id.tv_camera);
        assertEquals(2, ((LinearLayout) ask.findViewById(R.id.gv)).getChildCount());

        tap(ask, R.id.lin_question);
        tap(ask, R.id.tv_submit_question);
        TestSupport.until(ask::isFinishing);
        Map<String, Object> q = select("questions", "qTitle", "冰箱不制冷").get(0);
        // The label is brand|series, then a comma and the keyword; seriesIds holds the picked
        // series and ImgURL lists both uploaded pictures separated by a comma.
        assertEquals("海尔|BCD-215,压缩机", q.get("label"));
        assertEquals("11", q.get("seriesIds"));
        assertEquals(2, String.valueOf(q.get("ImgURL")).split(",").length);

        // The new question must become row 0 of the question tab's list, compared by questionId.
        TestSupport.until(() -> count(questionList(host)) > 0
                && q.get("questionId").equals(row(questionList(host), 0).get("questionId")));
    }

    @Test
    public void refusedPictureClosesTheDialog() throws Exception {
        ((EditText) ask.findViewById(R.id.et_askque_title)).setText("洗衣机漏水");
        takePhoto(ask, R.id.tv_camera);
        takePhoto(ask, R.id.tv_camera);
        tap(ask, R.id.lin_question);
        shadowOf(ask).receiveResult(started(ask), Activity.RESULT_OK, new Intent().putExtra("type", "ask"));
        // The upload route is replaced by one that answers status 0 with an error message, and
        // finally puts the old handler back for the other tests.
        StubServer.Handler old = server.route("uploadquestionImg", req -> "{\"status\":\"0\",\"msg\":\"图片上传失败\"}");
        try {
            tap(ask, R.id.tv_submit_question);
            TestSupport.until(() -> "图片上传失败".equals(toast()));
        } finally {
            server.route("uploadquestionImg", old);
        }
        // After the failed upload the progress dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
