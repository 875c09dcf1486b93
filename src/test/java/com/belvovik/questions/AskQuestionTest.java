package com.belvovik.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belvovik.MainActivity;
import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.sortlistview.CheckBrandActivity;
import com.belvovik.ui.AskquestionActi;
import com.belvovik.ui.MarktextActi;
import com.belvovik.ui.NoneBrandActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** Asking a question: its checks, keyword and product tags, a picture, and the new question in the list. */
@RunWith(RobolectricTestRunner.class)
public class AskQuestionTest extends QaTestBase {
    private ActivityController<AskquestionActi> controller;
    private AskquestionActi ask;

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
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(ask, R.id.tv_biao_pro);
        assertEquals("暂无网络", toast());

        ((EditText) ask.findViewById(R.id.et_askque_title)).setText("没有标签的问题");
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
        controller.pause().resume();
        assertEquals(1, ((LinearLayout) ask.findViewById(R.id.lin_lin)).getChildCount());
        assertEquals(1, ((LinearLayout) ask.findViewById(R.id.lin_linpro)).getChildCount());
        takePhoto(ask, R.id.tv_camera);

        tap(ask, R.id.lin_question);
        tap(ask, R.id.tv_submit_question);
        TestSupport.until(ask::isFinishing);
        Map<String, Object> q = select("questions", "qTitle", "冰箱不制冷").get(0);
        assertEquals("海尔|BCD-215,压缩机", q.get("label"));
        assertEquals("11", q.get("seriesIds"));
        assertEquals(1, String.valueOf(q.get("ImgURL")).split(",").length);

        TestSupport.until(() -> count(questionList(host)) > 0
                && q.get("questionId").equals(row(questionList(host), 0).get("questionId")));
    }
}
