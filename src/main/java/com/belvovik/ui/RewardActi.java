/*
 * Fills every field from intent extras without requesting the answer itself: question title,
 * author, time, text, like count and state, head picture, and a grid of pictures that open full
 * screen. The reward flow runs in a strict order. It checks the amount, takes payment through
 * PayService, and only then posts userId, answerId and the amount to Communication.award.
 */
package com.belvovik.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.R;
import com.belvovik.adapter.QuestionDetail_ImageAdapter;
import com.belvovik.common.UserSharePrefence;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.pay.PayService;
import com.belvovik.until.Communication;
import com.belvovik.until.imagefethcher.ImageFetcher;

import org.json.JSONObject;

/**
 * One answer with its author and pictures. The reader can reward the answerer: the amount is
 * charged first, and only a paid charge is reported to the server (Reward.sp).
 */
public class RewardActi extends Activity implements View.OnClickListener {

	private String answerId;
	private String[] images;
	private EditText et_reward_num;
	private ProgressDialog pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_reward);
		Intent intent = getIntent();
		answerId = intent.getStringExtra("answerId");
		findViewById(R.id.iv_top_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_top_title)).setText("回答详情");
		((TextView) findViewById(R.id.tv_reward_qtitle)).setText(intent.getStringExtra("qtitile"));
		((TextView) findViewById(R.id.tv_reward_name)).setText(intent.getStringExtra("nickname"));
		((TextView) findViewById(R.id.tv_reward_time)).setText(intent.getStringExtra("answerTime"));
		((TextView) findViewById(R.id.tv_reward_content)).setText(intent.getStringExtra("answerContent"));

		TextView like = (TextView) findViewById(R.id.tv_reward_like);
		like.setText(intent.getStringExtra("aPrasiedCount"));
		// Only the exact text 0 shows the not-liked icon. Any other value, including a missing
		// extra, shows the liked one.
		Drawable img = getResources().getDrawable("0".equals(intent.getStringExtra("parisedStatus"))
				? R.mipmap.iv_unlike : R.mipmap.iv_like);
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
		// first or the icon has no size.
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		like.setCompoundDrawables(img, null, null, null);

		ImageFetcher fetcher = new ImageFetcher(this, 800);
		fetcher.setLoadingImage(R.mipmap.user_default);
		String head = intent.getStringExtra("headPicUrl");
		// Both an empty value and the text null mean there is no picture, and the default head
		// image stays.
		if (!TextUtils.isEmpty(head) && !"null".equals(head)) {
			fetcher.loadImage(Communication.HOST1 + head, (ImageView) findViewById(R.id.iv_reward_head), false);
		}

		// ImgURL is a comma-separated list of relative paths, as on the question.
		String imgUrl = intent.getStringExtra("ImgURL");
		GridView gv = (GridView) findViewById(R.id.gv_reward_imgs);
		if (!TextUtils.isEmpty(imgUrl) && !"null".equals(imgUrl)) {
			// Kept in a field so the click listener can hand the whole list to the viewer. For
			// example, a,b,c gives three cells, and tapping the second opens b with imagePosition
			// 1.
			images = imgUrl.split(",");
			ImageFetcher imageFetcher = new ImageFetcher(this, 800);
			imageFetcher.setLoadingImage(R.mipmap.ic_empty);
			gv.setAdapter(new QuestionDetail_ImageAdapter(this, images, imageFetcher));
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent in = new Intent(RewardActi.this, ShowImageViewActivity.class);
					in.putExtra("imagePosition", position);
					in.putExtra("images", images);
					startActivity(in);
				}
			});
		} else {
			// With no pictures the grid is removed entirely rather than shown empty.
			gv.setVisibility(View.GONE);
		}

		et_reward_num = (EditText) findViewById(R.id.et_reward_num);
		findViewById(R.id.tv_reward_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_back:
			finish();
			break;
		case R.id.tv_reward_submit:
			reward();
			break;
		}
	}

	/**
	 * An empty or non-positive amount is refused. An unpaid charge sends nothing.
	 */
	private void reward() {
		final String reward = et_reward_num.getText().toString();
		if (TextUtils.isEmpty(reward) || Integer.valueOf(reward) <= 0) {
			Toast.makeText(this, "金额无效", Toast.LENGTH_SHORT).show();
			return;
		}
		// The progress dialog and the request start only after the charge has returned true.
		if (!PayService.charge(this, reward)) {
			Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
			return;
		}
		pro = ProgressDialog.show(this, null, "正在提交...");
		RequestParams param = new RequestParams();
		param.put("userId", UserSharePrefence.getUserID(this));
		param.put("answerId", answerId);
		param.put("reward", reward);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Communication.award, param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				pro.cancel();
				boolean isSuccess = false;
				try {
					// Only status 1 counts as success. A missing status, any other number, or text
					// that is not JSON all end as failure.
					isSuccess = new JSONObject(content).optInt("status") == 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isSuccess) {
					// The amount is cleared only on success, so after a failure it is still there
					// to try again.
					et_reward_num.getText().clear();
				}
				Toast.makeText(RewardActi.this, isSuccess ? "打赏成功" : "打赏失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A network failure leaves the entered amount in place.
				pro.cancel();
				Toast.makeText(RewardActi.this, "打赏失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
