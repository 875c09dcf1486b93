/*
 * Activity whose click handler is empty, so taps on any view have no effect.
 */
package com.belvovik.ui.user;

import android.app.Activity;
import android.view.View;

/**
 *注册协议 
 */
public class UserRegisterProtolActvity extends Activity implements View.OnClickListener{

	@Override
	public void onClick(View v) {
	}

}
