/*
 * Bottom sheet for choosing a reward amount, either from preset radio buttons (1, 3, 5, 10) or as
 * free text. Both sources are mirrored into tv_num, which holds the value submitted. On submit, a
 * positive amount goes to the host NewsDetailActivity's pay and the sheet closes; otherwise a
 * toast is shown.
 */
package com.belvovik.mvp.findModule.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.R;
import com.belvovik.widget.BottomFragment;

public class RewardFragment extends BottomFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {


    /**
     * Holds the amount that pay reads; written both by the presets and by the text watcher.
     */
    private TextView tv_num;
    private EditText et_othernum;
    private Button tv_submit_question;

    /**
     * 创建出当前的类
     */
    public static RewardFragment newInstance(Bundle b){
        RewardFragment fragment = new RewardFragment();
        fragment.setArguments(b);
        return fragment;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.lay_subreward;
    }

    @Override
    protected void initView(View view) {
        ImageView iv_subquestion_close = (ImageView) view.findViewById(R.id.iv_subquestion_close);
        iv_subquestion_close.setOnClickListener(this);
        RadioGroup group_reward_num = (RadioGroup) view.findViewById(R.id.group_reward_num);
        group_reward_num.setOnCheckedChangeListener(this);
        et_othernum = (EditText) view.findViewById(R.id.et_othernum);
        tv_num = (TextView) view.findViewById(R.id.tv_num);
        tv_submit_question = (Button) view.findViewById(R.id.tv_submit_question);
        tv_submit_question.setOnClickListener(this);
        // Typing a custom amount overrides the preset, because tv_num always mirrors the edit
        // text.
        et_othernum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tv_num.setText(s.toString());
            }
        });
        // Must run after the views are bound, because checking tv_one fires onCheckedChanged and
        // preselects 1.
        group_reward_num.check(R.id.tv_one);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_subquestion_close:
                dismiss();
                break;
            case R.id.tv_submit_question:
                pay();
                break;
        }
    }

    /**
     * 点击提交打赏回复
     */
    private void pay() {
        String reward = tv_num.getText().toString();
        // An empty, zero or negative amount only shows a toast and leaves the sheet open; for
        // example "0" fails and "5" passes.
        if (TextUtils.isEmpty(reward)||Integer.valueOf(reward)<=0) {
            showMessage("金额无效");
        }else {
            Activity activity = getActivity();
            // With any other host nothing happens and the sheet stays open.
            if(activity instanceof NewsDetailActivity) {
                ((NewsDetailActivity) activity).pay(reward);
                dismiss();
            }
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.tv_one:
                setRewardNumber("1");
                break;
            case R.id.tv_three:
                setRewardNumber("3");
                break;
            case R.id.tv_five:
                setRewardNumber("5");
                break;
            case R.id.tv_ten:
                setRewardNumber("10");
                break;
            // -1 is the id for a cleared selection; the current amount is kept.
            case -1:
                break;
        }
    }

    private void setRewardNumber(String s) {
        // Setting the edit text also fires the watcher, which writes the same value to tv_num
        // again.
        et_othernum.setText(s);
        tv_num.setText(s);
    }

    private void showMessage(String s) {
        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
    }
}
