/*
 * Builds each guide page as a plain TextView from the account_guide string array inside a
 * ViewPager. The start button ends the guide.
 */
package com.belvovik.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvovik.R;
import com.belvovik.ui.user.LoginActivity;

/**
 * 使用说明（引导页）：首次启动时由 LoadingActivity 打开（comfrom="imgloading"），看完进入登录页；
 * 从"我"页打开（comfrom="useracti"）时看完直接关闭。
 */
public class GuidePage extends Activity implements View.OnClickListener {
	private static final int[] COLORS = { 0xFF1E88E5, 0xFF43A047, 0xFFFF7043 };
	private String comfrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_page);
		// This may be null when the launcher sets no extra. The comparison in onClick handles
		// that.
		comfrom = getIntent().getStringExtra("comfrom");
		final String[] pages = getResources().getStringArray(R.array.account_guide);
		ViewPager vp_guide = (ViewPager) findViewById(R.id.vp_guide);
		vp_guide.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so a page matches its
				// key only by identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(GuidePage.this);
				page.setText(pages[position]);
				page.setGravity(Gravity.CENTER);
				page.setPadding(48, 0, 48, 0);
				page.setTextSize(20);
				page.setTextColor(Color.WHITE);
				// Colours repeat every three pages, so position 3 uses COLORS[0] again.
				page.setBackgroundColor(COLORS[position % COLORS.length]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing the view pairs with addView in instantiateItem, so pages that scroll
				// away leave the container.
				container.removeView((View) object);
			}
		});
		findViewById(R.id.tv_guide_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 首次启动：引导结束后去登录
		if ("imgloading".equals(comfrom)) {
			startActivity(new Intent(this, LoginActivity.class));
		}
		// Any other or missing comfrom only closes the guide.
		finish();
	}
}
