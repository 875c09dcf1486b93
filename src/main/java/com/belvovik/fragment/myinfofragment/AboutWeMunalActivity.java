/*
 * Shows a screen titled 关于 with the app name and Constant.VERSION, and closes it when the back
 * icon is tapped.
 */
package com.belvovik.fragment.myinfofragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvovik.R;
import com.belvovik.until.Constant;

/**
 * 关于
 */
public class AboutWeMunalActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_we_munal);
		((TextView) findViewById(R.id.tv_top_title)).setText("关于");
		findViewById(R.id.iv_top_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_about_version)).setText(getString(R.string.app_name) + " " + Constant.VERSION);
	}

	@Override
	public void onClick(View v) {
		// The back icon is the only view given this listener, so any click means leaving the
		// screen.
		finish();
	}
}
