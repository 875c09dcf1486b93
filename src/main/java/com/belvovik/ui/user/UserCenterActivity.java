/*
 * Activity with a click handler that does nothing for any view.
 */
package com.belvovik.ui.user;

import android.app.Activity;
import android.view.View;

public class UserCenterActivity extends Activity implements View.OnClickListener {

	
	@Override
	public void onClick(View v) {
	}

}
