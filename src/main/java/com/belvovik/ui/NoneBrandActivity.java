/*
 * A dialog-like screen that gives the user's choice back to the caller through setResult. The
 * caller tells its two uses apart by the type extra, which is echoed back unchanged.
 */
package com.belvovik.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvovik.R;

/**
 * Shown when a brand or series search finds nothing (type "search"): the user may keep the typed
 * brand and series as they are, or cancel. With type "ask" (a question without product tags) it
 * asks whether to go on without them. The answer is RESULT_OK with "isCancel", "type" and the extras
 * "seriesId", "brand" and "series".
 */
public class NoneBrandActivity extends Activity implements View.OnClickListener {
	private EditText et_brand, et_series;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.none_brand);
		type = getIntent().getStringExtra("type");
		et_brand = (EditText) findViewById(R.id.et_brand);
		et_series = (EditText) findViewById(R.id.et_series);
		et_brand.setText(getIntent().getStringExtra("brand"));
		et_series.setText(getIntent().getStringExtra("series"));
		TextView title = (TextView) findViewById(R.id.tv_none_title);
		// Any type other than ask, including a missing one, gets the search wording and keeps the
		// inputs visible.
		if ("ask".equals(type)) {
			title.setText("您还没有选择产品标签，是否继续提交？");
			findViewById(R.id.lin_none_input).setVisibility(View.GONE);
		} else {
			title.setText("没有找到相关的品牌或系列，可以直接添加");
		}
		findViewById(R.id.tv_none_ok).setOnClickListener(this);
		findViewById(R.id.tv_none_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		data.putExtra("type", type);
		// The same extras go back in ask mode too. There the hidden fields still hold whatever
		// brand and series the caller passed in.
		if (v.getId() == R.id.tv_none_ok) {
			data.putExtra("isCancel", false);
			data.putExtra("seriesId", "0");
			data.putExtra("brand", et_brand.getText().toString().trim());
			data.putExtra("series", et_series.getText().toString().trim());
		} else {
			// Cancel also returns RESULT_OK, so the caller must read isCancel rather than the
			// result code. No seriesId, brand or series extras are sent in this case.
			data.putExtra("isCancel", true);
		}
		setResult(RESULT_OK, data);
		finish();
	}
}
