/*
 * Renders one mark's html in a WebView under a title taken from the intent. The top bar's right
 * icon is hidden and the back icon closes the screen.
 */
package com.belvovik.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovik.R;
import com.belvovik.until.Communication;

/**
 * 标注点详情: the html content of one appearance mark (extras html and title).
 */
public class PicinfoDetailActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_picinfo_detail);
		((ImageView) findViewById(R.id.iv_top_back1)).setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_top_right1)).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.tv_top_title1)).setText(getIntent().getStringExtra("title"));
		WebView wv = (WebView) findViewById(R.id.wv_picinfo);
		wv.getSettings().setDefaultTextEncodingName("UTF-8");
		// HOST as the base URL lets relative image and link paths in the html load from the
		// server. UTF-8 is given both as the default encoding and for the data itself.
		wv.loadDataWithBaseURL(Communication.HOST, getIntent().getStringExtra("html"), "text/html", "UTF-8", null);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_top_back1) {
			finish();
		}
	}
}
