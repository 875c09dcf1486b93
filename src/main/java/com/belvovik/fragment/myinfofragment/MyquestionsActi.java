/*
 * Hosts two pages in a MyViewPager, FragmnetNews (built with post_collection 0) and QuesFrag,
 * under a two-button RadioGroup in the title bar. Swiping checks the matching radio button, and
 * checking a button moves the pager. Page 0 pairs with tab_subscribe and page 1 with tab_brand.
 */
package com.belvovik.fragment.myinfofragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.gxz.MyViewPager;
import com.belvovik.BaseActivity;
import com.belvovik.R;
import com.belvovik.adapter.MyFragmentAdapter;
import com.belvovik.mvp.findModule.view.FragmnetNews;

import java.util.ArrayList;
import java.util.List;

public class MyquestionsActi extends BaseActivity implements
		android.view.View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private MyViewPager mViewPager;
	private RadioButton  radio_post, radio_question;
	private RadioGroup radioGroup_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myquestions);
		initView();
	}

	private void initView() {
		// Hides the plain title text and shows the radio title bar in its place.
		findViewById(R.id.tv_top_title).setVisibility(View.GONE);
		findViewById(R.id.lay_top_title_radio).setVisibility(View.VISIBLE);
		radioGroup_title=(RadioGroup) findViewById(R.id.mainTabGroup);
		radioGroup_title.setOnCheckedChangeListener(this);
		radio_post=(RadioButton) findViewById(R.id.tab_subscribe);
		radio_post.setText("帖子");
		radio_question=(RadioButton) findViewById(R.id.tab_brand);
		radio_question.setText("问题");
		findViewById(R.id.iv_top_back).setOnClickListener(this);
		mViewPager =(MyViewPager) findViewById(R.id.vp_myquestion);
		// With two pages, a limit of 1 keeps the other page's fragment alive while one is shown.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setOnPageChangeListener(new TabOnPageChangeListeners());
		Bundle bundle = new Bundle();
		bundle.putInt("post_collection", 0);
		FragmnetNews fragmnetNews = FragmnetNews.newInstance(bundle);
		QuesFrag quesFrag = new QuesFrag();
		List<Fragment> fragmentlist = new ArrayList<Fragment>();
		fragmentlist.add(fragmnetNews);
		fragmentlist.add(quesFrag);
		MyFragmentAdapter adapter = new MyFragmentAdapter(
				getSupportFragmentManager(), fragmentlist);
		mViewPager.setAdapter(adapter);
		// Checked after the adapter is set, so onCheckedChanged can move the pager to page 0.
		radio_post.setChecked(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_top_back:
				finish();
				break;
		}
	}

	public class TabOnPageChangeListeners implements
			ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int postion) {
			// Positions other than 0 and 1 change nothing, since the adapter holds only two pages.
			switch (postion) {
			case 0:
				radio_post.setChecked(true);
				break;
			case 1:
				radio_question.setChecked(true);
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Unknown ids are ignored; this method and onPageSelected together keep the tab and the
		// page in step.
		switch (checkedId) {
		case R.id.tab_subscribe:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.tab_brand:
			mViewPager.setCurrentItem(1);
			break;
		}	
	}
}
