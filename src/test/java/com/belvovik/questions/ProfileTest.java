package com.belvovik.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.fragment.qustionfragment.FindDetailsAct;
import com.belvovik.fragment.qustionfragment.ProsenalDetailActivity;
import com.belvovik.fragment.qustionfragment.ShowWebImageActivity;

import jason.view.OneListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A person's page: posts, follow, search, open a post and like its comment, share; a web picture. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends QaTestBase {

    @Test
    public void postsFollowSearchOpenAPostAndLikeItsComment() {
        login("q-viewer");
        Intent in = new Intent(app(), ProsenalDetailActivity.class).putExtra("postuserId", "2");
        ProsenalDetailActivity page = Robolectric.buildActivity(ProsenalDetailActivity.class, in).setup().get();
        OneListView list = (OneListView) page.findViewById(R.id.lv_prosenal);
        TestSupport.until(() -> count(list) == 4);
        assertEquals("安装小李", ((TextView) page.findViewById(R.id.tv_nick_head)).getText().toString());
        list.performItemClick(null, 2, 0);
        assertEquals(row(list, 0).get("postId"), started(page).getStringExtra("postId"));

        tap(page, R.id.shouchang_question);
        settle();
        TestSupport.until(() -> select("userFocus", "userId", "q-viewer").size() == 1);
        list.autoRefresh();
        settle();
        tap(page, R.id.shouchang_question);
        settle();
        TestSupport.until(() -> select("userFocus", "userId", "q-viewer").isEmpty());

        tap(page, R.id.fenxiang_question);
        assertEquals("安装小李", OnekeyShare.lastShown().getTitle());

        EditText key = (EditText) page.findViewById(R.id.et_key);
        key.setText("报警");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.until(() -> count(list) == 1);
        rows(list).getView(0, null, list).findViewById(R.id.tv_questioner_name).performClick();
        assertNull(started(page));
        list.performItemClick(null, 2, 0);
        Intent post = started(page);
        assertEquals("208", post.getStringExtra("postId"));

        FindDetailsAct details = Robolectric.buildActivity(FindDetailsAct.class, post).setup().get();
        OneListView comments = (OneListView) details.findViewById(R.id.lv_find_comments);
        TestSupport.until(() -> count(comments) == 1);
        rows(comments).getView(0, null, comments).findViewById(R.id.tv_comment_num).performClick();
        TestSupport.until(() -> "1".equals(String.valueOf(row(comments, 0).get("prasiedCount"))));
        assertEquals(1, select("commentPraises", "userId", "q-viewer").size());
    }

    @Test
    public void webPictureShowsFullScreen() {
        Intent in = new Intent(app(), ShowWebImageActivity.class).putExtra("image", server.baseUrl() + "files/placeholder.png");
        ShowWebImageActivity show = Robolectric.buildActivity(ShowWebImageActivity.class, in).setup().get();
        ImageView photo = (ImageView) show.findViewById(R.id.photoView);
        TestSupport.until(() -> photo.getDrawable() != null);
        assertTrue(photo.getDrawable().getIntrinsicWidth() > 0);
    }
}
