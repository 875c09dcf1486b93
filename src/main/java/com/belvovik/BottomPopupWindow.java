/*
 * An activity laid out as a bottom pop-up panel with two text options, both routed to this class's
 * onClick. "add" only shows a toast, while "exit" shows a toast and finishes the activity. Taps on
 * the panel body have a separate listener that only shows a hint toast.
 */
package com.belvovik;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class BottomPopupWindow extends Activity implements View.OnClickListener {
	
	private TextView tv_add_item,exit_edit;
	private LinearLayout lilayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bottom_popup_window);
		init();
	}

	private void init() {
		tv_add_item = (TextView) findViewById(R.id.tv_edit_add);
		exit_edit = (TextView) findViewById(R.id.tv_edit_exit);
		lilayout = (LinearLayout) findViewById(R.id.dialog_bottom);
		tv_add_item.setOnClickListener(this);
		exit_edit.setOnClickListener(this);
		
		// Clicks on the panel container go to this listener rather than to onClick, so they never
		// close the activity.
		lilayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(BottomPopupWindow.this, "提示：点击窗口外部关闭窗口！",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_edit_add:
			Toast.makeText(this, "add", Toast.LENGTH_SHORT).show();
			break;
		// Only this option calls finish(); the toast is still shown after the activity starts
		// finishing.
		case R.id.tv_edit_exit:
			Toast.makeText(this, "exit", Toast.LENGTH_SHORT).show();
			finish();
			break;

		default:
			break;
		}
	}
}
