/*
 * Opens a question's page the way a user reaches it, by tapping the question in its series list,
 * then checks pictures, follows, answers with photos, likes, adoption with reward shares,
 * rewarding an answer, and failures. Most tests insert their own question and answer under fresh
 * ids, so their checks on the server's store only see this test's rows. Failures use
 * TestSupport.whileDown to make one route fail while a block runs; the test then checks the toast,
 * that the progress dialog closed, and that a retry succeeds. Pay state is switched on for one
 * submit only and switched back in finally.
 */
package com.belvovik.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.fragment.qustionfragment.QuestiondetailActi;
import com.belvovik.pay.PayService;
import com.belvovik.ui.RewardActi;
import com.belvovik.ui.SearchQuestionActivity;
import com.belvovik.ui.ShowImageViewActivity;

import jason.view.OneListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** A question's page: pictures, answers, follow, answer, like, adopt, open an answer and reward it, failures. */
@RunWith(RobolectricTestRunner.class)
public class QuestionDetailTest extends QaTestBase {

    /** Opens the question by tapping it in its series' list, as the series page does. */
    private QuestiondetailActi open(String seriesId, String questionId) {
        // The series list is loaded first, and the question is tapped in it, so the detail screen
        // gets the same intent the series page builds.
        Intent in = new Intent(app(), SearchQuestionActivity.class).putExtra("seriesId", seriesId);
        SearchQuestionActivity series = Robolectric.buildActivity(SearchQuestionActivity.class, in).setup().get();
        OneListView list = (OneListView) series.findViewById(R.id.lv_question);
        TestSupport.until(() -> find(list, "questionId", questionId) >= 0);
        // This list has one header, so a row index becomes a position by adding 1.
        list.performItemClick(null, find(list, "questionId", questionId) + 1, 0);
        QuestiondetailActi detail = Robolectric.buildActivity(QuestiondetailActi.class, started(series)).setup().get();
        // Every question opened here has at least one answer, and waiting for it means the page's
        // load has finished before the test acts.
        TestSupport.until(() -> count(answers(detail)) > 0);
        return detail;
    }

    private static OneListView answers(QuestiondetailActi detail) {
        return (OneListView) detail.findViewById(R.id.lv_answeredques);
    }

    private static View answerRow(QuestiondetailActi detail, int i) {
        // Builds a fresh, unattached view for answer row i, so clicks on it reach the row's own
        // handlers.
        return rows(answers(detail)).getView(i, null, answers(detail));
    }

    @Test
    public void questionWithPicturesAnswersAndFollow() {
        login("q-reader");
        // Series 11 and question 501 are seeded data with two pictures and answer 601 listed
        // first.
        QuestiondetailActi detail = open("11", "501");
        assertEquals("空调外机噪音很大怎么办", ((TextView) detail.findViewById(R.id.tv_quedetail_title)).getText().toString());
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.lin_top)).getChildCount());
        GridView pictures = (GridView) detail.findViewById(R.id.question_detail_imgs);
        assertEquals(2, pictures.getAdapter().getCount());
        // The picture grid has no header, so position 1 is the second picture and is passed on as
        // imagePosition 1.
        pictures.performItemClick(null, 1, 0);
        Intent show = started(detail);
        assertEquals(ShowImageViewActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(1, show.getIntExtra("imagePosition", -1));
        assertEquals(2, show.getStringArrayExtra("images").length);
        assertEquals("601", row(answers(detail), 0).get("answerId"));

        // Following adds one questionFocus row for the reader and the second tap removes it; the
        // store is polled because the request ends after the tap.
        tap(detail, R.id.shouchang_question);
        settle();
        TestSupport.until(() -> select("questionFocus", "userId", "q-reader").size() == 1);
        tap(detail, R.id.shouchang_question);
        settle();
        TestSupport.until(() -> select("questionFocus", "userId", "q-reader").isEmpty());

        tap(detail, R.id.fenxiang_question);
        assertEquals("微手册问题分享", OnekeyShare.lastShown().getText());
    }

    @Test
    public void answerWithPicturesOneDeletedThenLikeAndUnlike() throws Exception {
        login("q-answerer");
        question("q-d1", "q-asker", "门铃不响", "q-series-d1", "0");
        answer("q-d1-a", "q-d1", "q-other", "换电池试试");
        QuestiondetailActi detail = open("q-series-d1", "q-d1");

        // This opens the answer input, and submitting it empty is refused with a toast before any
        // request is sent.
        tap(detail, R.id.pinglun_qustion);
        tap(detail, R.id.tv_top_right);
        assertEquals("请输入回答内容", toast());
        ((EditText) detail.findViewById(R.id.et_answerquestion)).setText("检查线路");
        // Two camera shots give two thumbnails, one for each photo.
        takePhoto(detail, R.id.tv_camera);
        takePhoto(detail, R.id.tv_camera);
        LinearLayout thumbs = (LinearLayout) detail.findViewById(R.id.gv);
        assertEquals(2, thumbs.getChildCount());
        ((android.view.ViewGroup) thumbs.getChildAt(1)).getChildAt(1).performClick();
        assertEquals(1, thumbs.getChildCount());
        tap(detail, R.id.tv_top_right);
        TestSupport.until(() -> "提交完成".equals(toast()));
        Map<String, Object> mine = select("answers", "userId", "q-answerer").get(0);
        assertEquals("检查线路", mine.get("answerContent"));
        // Only the remaining photo is uploaded, so ImgURL holds one comma-separated entry.
        assertEquals(1, String.valueOf(mine.get("ImgURL")).split(",").length);
        // The new answer joins the seeded one, making two rows.
        TestSupport.until(() -> count(answers(detail)) == 2);

        // The row index is looked up by id, because the new answer may be listed ahead of the
        // seeded one.
        int i = find(answers(detail), "answerId", "q-d1-a");
        // The first tap likes the answer, raising aPrasiedCount to 1 and adding one answerPraises
        // row; the second takes both back.
        answerRow(detail, i).findViewById(R.id.tv_comment_num).performClick();
        TestSupport.until(() -> "1".equals(String.valueOf(row(answers(detail), i).get("aPrasiedCount"))));
        assertEquals(1, select("answerPraises", "answerId", "q-d1-a").size());
        answerRow(detail, i).findViewById(R.id.tv_comment_num).performClick();
        TestSupport.until(() -> "0".equals(String.valueOf(row(answers(detail), i).get("aPrasiedCount"))));
        assertTrue(select("answerPraises", "answerId", "q-d1-a").isEmpty());
    }

    @Test
    public void failedFollowAnswerAndPictureAreReportedAndGalleryPhotoKept() throws Exception {
        login("q-answerer2");
        question("q-d3", "q-asker", "灯不亮", "q-series-d3", "0");
        answer("q-d3-a", "q-d3", "q-other", "换灯泡");
        QuestiondetailActi detail = open("q-series-d3", "q-d3");

        // While focusQuestion fails, the follow tap must end with a failure toast and no dialog
        // left open.
        TestSupport.whileDown("focusQuestion", () -> {
            tap(detail, R.id.shouchang_question);
            TestSupport.until(() -> "操作失败".equals(toast()));
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tap(detail, R.id.pinglun_qustion);
        ((EditText) detail.findViewById(R.id.et_answerquestion)).setText("换开关");
        LinearLayout thumbs = (LinearLayout) detail.findViewById(R.id.gv);
        // One photo is taken, then a failed save adds nothing and reports it with a toast.
        takePhoto(detail, R.id.tv_camera);
        AskQuestionTest.failPhoto(detail, R.id.tv_camera);
        assertEquals("图片保存失败", toast());
        ((ViewGroup) thumbs.getChildAt(0)).getChildAt(1).performClick();
        AskQuestionTest.pickPhoto(detail, R.id.tv_openphoto);
        assertEquals(1, thumbs.getChildCount());

        // The failed submit must keep the typed answer and the photo, so the retry below can go
        // through without them being entered again.
        TestSupport.whileDown("addAnswer", () -> {
            tap(detail, R.id.tv_top_right);
            TestSupport.until(() -> "提交失败".equals(toast()));
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap(detail, R.id.tv_top_right);
        TestSupport.until(() -> "提交完成".equals(toast()));
        // The saved answer carries only the gallery photo, because the camera one was removed
        // before submitting.
        assertEquals(1, String.valueOf(select("answers", "userId", "q-answerer2").get(0).get("ImgURL")).split(",").length);
    }

    @Test
    public void ownerAdoptsTwoAnswersWhoShareTheRatedRewardOnce() {
        // The helper starts with mCount 0, so the balance checked at the end is exactly its share.
        server.store.insert("users", rowOf("userId", "q-helper", "nickName", "帮手", "headPicUrl", "", "mCount", "0"));
        question("q-d2", "q-owner", "水管漏水", "q-series-d2", "0");
        answer("q-d2-a", "q-d2", "q-helper", "换垫圈");
        answer("q-d2-b", "q-d2", "q-other", "关总阀");
        // Signing in as the question's owner is what makes the adopt control in the top right
        // show.
        login("q-owner");
        QuestiondetailActi detail = open("q-series-d2", "q-d2");
        TextView topRight = (TextView) detail.findViewById(R.id.tv_top_right);
        assertEquals(View.VISIBLE, topRight.getVisibility());

        answers(detail).autoRefresh();
        TestSupport.until(() -> count(answers(detail)) == 2);
        // The second tap, with no answer picked, is refused with a toast.
        tap(detail, R.id.tv_top_right);
        tap(detail, R.id.tv_top_right);
        assertEquals("请先选择采纳方案!", toast());
        answerRow(detail, 0).findViewById(R.id.iv_selcaina).performClick();
        View picked = answerRow(detail, 0);
        // The stored question has qReward 10 and rate 80; with one answer picked its row shows
        // 8.0.
        assertEquals("8.0", ((TextView) picked.findViewById(R.id.tv_caina_reward)).getText().toString());
        answerRow(detail, 1).findViewById(R.id.iv_selcaina).performClick();
        // With two answers picked, the second row shows 4.0.
        assertEquals("4.0", ((TextView) answerRow(detail, 1).findViewById(R.id.tv_caina_reward)).getText().toString());

        tap(detail, R.id.tv_top_right);
        TestSupport.until(() -> "提交成功".equals(toast()));
        assertEquals("1", select("questions", "questionId", "q-d2").get(0).get("adopt"));
        assertEquals("1", select("answers", "answerId", "q-d2-a").get(0).get("adoptStatus"));
        assertEquals("1", select("answers", "answerId", "q-d2-b").get(0).get("adoptStatus"));
        // The helper is credited 4.0 once, the same amount its row showed.
        assertEquals(4.0, Double.parseDouble(String.valueOf(select("users", "userId", "q-helper").get(0).get("mCount"))), 0.01);
        // Once adopted, the question no longer offers the adopt control.
        assertFalse(topRight.getVisibility() == View.VISIBLE);
    }

    @Test
    public void openAnAnswerAndRewardItOnlyWhenPaid() {
        login("q-fan");
        QuestiondetailActi detail = open("11", "501");
        // In the answer list, row 0, answer 601, sits at position 2.
        answers(detail).performItemClick(null, 2, 0);
        Intent in = started(detail);
        assertEquals("601", in.getStringExtra("answerId"));
        RewardActi reward = Robolectric.buildActivity(RewardActi.class, in).setup().get();
        assertEquals("检查外机底脚的减震垫是否老化。", ((TextView) reward.findViewById(R.id.tv_reward_content)).getText().toString());
        EditText amount = (EditText) reward.findViewById(R.id.et_reward_num);

        amount.setText("5");
        tap(reward, R.id.tv_reward_submit);
        // Without payment the reward stops at a toast and no rewards row is written.
        assertEquals("支付未完成", toast());
        assertTrue(select("rewards", "userId", "q-fan").isEmpty());

        PayService.setPaidForTest(true);
        try {
            tap(reward, R.id.tv_reward_submit);
            TestSupport.until(() -> "打赏成功".equals(toast()));
        } finally {
            // Pay state is reset in finally, so a failing wait cannot leave later tests paid.
            PayService.setPaidForTest(false);
        }
        assertEquals("601", select("rewards", "userId", "q-fan").get(0).get("answerId"));
    }
}
