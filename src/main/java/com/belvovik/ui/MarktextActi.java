/*
 * Lets the user add and delete keyword tags shown in a grid. The tags live in a list on the
 * application object, so other screens see the edits without any result being passed back. Adding
 * appends the trimmed input, deleting goes through delitem, and both refresh the grid's adapter.
 */
package com.belvovik.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.adapter.AddMarkAdapter;

import java.util.ArrayList;

/**
 * Edits the keyword tags of the question being asked, kept on the application object
 * (app.limark) for AskquestionActi.
 */
public class MarktextActi extends Activity implements View.OnClickListener {

	private MyApplication app;
	private EditText et_mark;
	private AddMarkAdapter ap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_marktext);
		app = (MyApplication) getApplication();
		// The list is created on first use, so the adapter and later adds and removes always have
		// a list to work on.
		if (app.limark == null) {
			app.limark = new ArrayList<String>();
		}
		findViewById(R.id.iv_top_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_top_title)).setText("关键词");
		TextView tv_top_right = (TextView) findViewById(R.id.tv_top_right);
		tv_top_right.setVisibility(View.VISIBLE);
		tv_top_right.setText("完成");
		tv_top_right.setOnClickListener(this);
		et_mark = (EditText) findViewById(R.id.et_mark);
		findViewById(R.id.tv_add_mark).setOnClickListener(this);
		ap = new AddMarkAdapter(app, this, app.limark, 0);
		((GridView) findViewById(R.id.gv_mark)).setAdapter(ap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add_mark:
			String mark = et_mark.getText().toString().trim();
			if (TextUtils.isEmpty(mark)) {
				Toast.makeText(this, "请输入关键词", Toast.LENGTH_SHORT).show();
			} else {
				// No duplicate check is made, so the same word can be added twice.
				app.limark.add(mark);
				et_mark.getText().clear();
				ap.notifyDataSetChanged();
			}
			break;
		case R.id.iv_top_back:
		// Back and 完成 behave the same because the shared list was already changed in place and
		// there is nothing to return.
		case R.id.tv_top_right:
			finish();
			break;
		}
	}

	/**
	 * pos must be a current index into the shared list. Removing shifts the later tags down, so
	 * the adapter is told to redraw.
	 */
	public void delitem(int pos) {
		app.limark.remove(pos);
		ap.notifyDataSetChanged();
	}
}
