/*
 * Shows one installation mode using only the launching intent. The title puts the brand and mode
 * names on two lines, the product label is built from a JSON array of names, and the install steps
 * are html rendered in a WebView. The only action is going back.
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

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 安装步骤: one installation mode from SeriesInstallActi, its steps (html) and the products it
 * fits (extra productName, the JSON text of an array of names).
 */
public class InstallActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_install_detail);
		((ImageView) findViewById(R.id.iv_top_back1)).setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_top_right1)).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.tv_top_title1)).setText(
				getIntent().getStringExtra("brandname") + "\n" + getIntent().getStringExtra("modeName"));
		String names = "";
		try {
			// Names are joined with 、 between them, so ["A","B","C"] gives A、B、C. If the text is
			// not a JSON array, the label ends with no names after the prefix.
			JSONArray array = new JSONArray(getIntent().getStringExtra("productName"));
			for (int i = 0; i < array.length(); i++) {
				names += (i == 0 ? "" : "、") + array.getString(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_install_products)).setText("适用型号：" + names);
		WebView wv = (WebView) findViewById(R.id.wv_install);
		wv.getSettings().setDefaultTextEncodingName("UTF-8");
		// With HOST as the base URL, relative links and image paths in the step html load from the
		// server.
		wv.loadDataWithBaseURL(Communication.HOST, getIntent().getStringExtra("installSteps"), "text/html", "UTF-8", null);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_top_back1) {
			finish();
		}
	}
}
