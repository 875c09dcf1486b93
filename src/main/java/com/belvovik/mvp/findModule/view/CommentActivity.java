/*
 * Collects a comment in a window pinned to the bottom of the screen and submits it through the
 * find presenter for the post passed as JSON in the "detail" extra. The presenter is created in
 * onStart and arrives through setPresenter, which also parses the post. A send tap disables the
 * button until successSubmit closes the screen or failSubmit shows the message and enables sending
 * again.
 */
package com.belvovik.mvp.findModule.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvovik.BaseActivity;
import com.belvovik.R;
import com.belvovik.mvp.findModule.FindContract;
import com.belvovik.mvp.findModule.FindPresenter;
import com.belvovik.mvp.findModule.model.DiscoverList;

public class CommentActivity extends BaseActivity implements View.OnClickListener,FindContract.CommentView {
    private static final String TAG = CommentActivity.class.getSimpleName();
    private FindContract.findPresenter presenter;
    private TextView tvSendcomment;
    private EditText etComment;
    private DiscoverList discoverList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_comment);
        setTheme();
        initView();
    }

    private void setTheme() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width, content height and bottom gravity make the window sit along the bottom edge.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    private void initView() {
        etComment = findViewById(R.id.et_comment);
        tvSendcomment = findViewById(R.id.tv_sendcomment);
        tvSendcomment.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity returns to the foreground, so a new FindPresenter is
        // built each time.
        new FindPresenter(this);
    }

    @Override
    public void setPresenter(FindContract.findPresenter presenter) {
        this.presenter = presenter;
        String json = getIntent().getExtras().getString("detail");
        // discoverList is set only by this call, and onClick reads its id when submitting.
        discoverList = new Gson().fromJson(json,DiscoverList.class);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == tvSendcomment.getId()) {
            // The button is disabled before validation; the empty-text path re-enables it through
            // failSubmit.
            tvSendcomment.setClickable(false);
            String content = etComment.getText().toString();
            if (content != null && !content.isEmpty()) {
                presenter.submitComment(content, String.valueOf(discoverList.getId()));
            }else {
                failSubmit("消息为空");
            }
        }
    }

    @Override
    public void successSubmit() {
        finish();
    }
    @Override
    public void failSubmit(String message) {
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
        tvSendcomment.setClickable(true);
    }
}
