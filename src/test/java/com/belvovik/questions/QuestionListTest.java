package com.belvovik.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.belvovik.MainActivity;
import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.fragment.qustionfragment.QuestiondetailActi;
import com.belvovik.ui.AskquestionActi;

import jason.view.OneListView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The question tab: browse, refresh, search, open; the search/browse switch. */
@RunWith(RobolectricTestRunner.class)
public class QuestionListTest extends QaTestBase {
    private MainActivity host;
    private OneListView list;
    private EditText box;
    private View page;

    @Before
    public void openTab() {
        login("1");
        host = questionTab();
        list = questionList(host);
        page = (View) list.getParent();
        box = (EditText) page.findViewById(R.id.et_ques);
        TestSupport.until(() -> count(list) > 0);
    }

    @Test
    public void browseRefreshAndOpenAQuestion() {
        int i = find(list, "questionId", "501");
        assertTrue(i >= 0);
        assertEquals("空调外机噪音很大怎么办", row(list, i).get("qTitle"));

        list.autoRefresh();
        TestSupport.until(() -> count(list) > 0 && find(list, "questionId", "501") >= 0);

        int at = find(list, "questionId", "501");
        list.performItemClick(null, at + 1, 0);
        Intent open = started(host);
        assertEquals("501", open.getStringExtra("questionId"));
        assertEquals("0", open.getStringExtra("adopt"));
        assertEquals(at, open.getIntExtra("questionPosition", -1));

        host.findViewById(R.id.lin_question).performClick();
        assertEquals(AskquestionActi.class.getName(), started(host).getComponent().getClassName());
    }

    @Test
    public void searchResultsOpenTheirOwnRowsAndAnEmptyBoxBringsTheListBack() {
        page.findViewById(R.id.iv_searchqus).performClick();
        assertEquals("请输入搜索内容", toast());

        int browsed = count(list);
        Map<String, Object> first = new HashMap<>(row(list, 0));
        box.setText("E1");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.until(() -> count(list) == 1);
        list.performItemClick(null, 1, 0);
        Intent open = started(host);
        assertEquals("502", open.getStringExtra("questionId"));
        // the detail screen, once closed, sends back the values of the row it was opened from
        ActivityController<QuestiondetailActi> detail = Robolectric.buildActivity(QuestiondetailActi.class, open).setup();
        settle();
        detail.pause().stop().destroy();
        TestSupport.until(() -> true);

        box.setText("");
        assertEquals(browsed, count(list));
        assertEquals(first, row(list, 0));
        list.performItemClick(null, 1, 0);
        assertEquals(row(list, 0).get("questionId"), started(host).getStringExtra("questionId"));
    }
}
