package com.belvovik.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.fragment.QustionFrag;
import com.belvovik.fragment.qustionfragment.QustionFragment;
import com.belvovik.ui.AskquestionActi;

import jason.view.OneListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

/** The question tab: browse, refresh, search, open; the search/browse switch. */
@RunWith(RobolectricTestRunner.class)
public class QuestionListTest extends QaTestBase {
    private FragmentActivity host;
    private OneListView list;
    private EditText box;

    @Before
    public void openTab() {
        login("1");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new QustionFrag()).commitNow();
        TestSupport.until(() -> fragment() != null && fragment().getView() != null);
        list = (OneListView) fragment().getView().findViewById(R.id.lv_question);
        box = (EditText) fragment().getView().findViewById(R.id.et_ques);
        TestSupport.until(() -> count(list) > 0);
    }

    private Fragment fragment() {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof QustionFragment) {
                return f;
            }
        }
        return null;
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
        fragment().getView().findViewById(R.id.iv_searchqus).performClick();
        assertEquals("请输入搜索内容", toast());

        int browsed = count(list);
        box.setText("E1");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.until(() -> count(list) == 1);
        list.performItemClick(null, 1, 0);
        assertEquals("502", started(host).getStringExtra("questionId"));

        box.setText("");
        assertEquals(browsed, count(list));
        list.performItemClick(null, 1, 0);
        assertEquals(row(list, 0).get("questionId"), started(host).getStringExtra("questionId"));
    }
}
