/*
 * Shows the bottom-window layout and opens the module list screen for a result when its add button
 * is tapped.
 */
package com.belvovik.fragment.homefragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.belvovik.R;
import com.belvovik.ui.module.ModuleListActivity;

public class BottomWindow extends Activity implements View.OnClickListener {


	private RadioButton add;

	private RadioButton exit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bottom_window);
		add = (RadioButton) findViewById(R.id.rb_bottom_add);

		// The add button has its own listener, so the activity's onClick never handles it; the
		// result returns under request code 1000.
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(BottomWindow.this,
						ModuleListActivity.class), 1000);
			}
		});
	}

	@Override
	public void onClick(View v) {

	}
}
