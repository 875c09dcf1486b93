/*
 * Shows the agreement page in a WebView below a title bar and closes on the back arrow. The chrome
 * client keeps the progress bar in step with loading: values under 100 show the bar and its
 * container and set the bar's value, and 100 hides both.
 */
package com.belvovik.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvovik.R;

/**
 * Shows the registration agreement page from a fixed path on the web site (the setting
 * belvovik.site names its host), with a load progress bar.
 */
public class WebviewActi extends Activity implements android.view.View.OnClickListener {
	private WebView wv;
	private ProgressBar bar;
	/**
	 * The property is read once, when the activity object is built, so later changes do not affect
	 * this instance.
	 */
	private String url = System.getProperty("belvovik.site", "http://www.vendor.example") + "/docs/softwareprotocol.html";
	private ImageView iv_top_back;
	private TextView tv_top_title;
	private LinearLayout lin_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_webview);
		wv = (WebView) findViewById(R.id.wv_rewebview);
		bar = (ProgressBar) findViewById(R.id.myProgressBar);
		lin_progress = (LinearLayout) findViewById(R.id.lin_progress);
		wv.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					bar.setVisibility(View.INVISIBLE);
					lin_progress.setVisibility(View.GONE);
				} else {
					// After a load has finished the bar is INVISIBLE, so a new load's first
					// progress value shows the bar and its container again.
					if (View.INVISIBLE == bar.getVisibility()) {
						bar.setVisibility(View.VISIBLE);
						lin_progress.setVisibility(View.VISIBLE);
					}
					bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

		});
		// Loading starts before the title bar is wired up; the back arrow is handled in onClick.
		wv.loadUrl(url);
		iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
		iv_top_back.setOnClickListener(this);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("注册协议");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_back:
			finish();
			break;

		default:
			break;
		}
	}
}
