/*
 * Builds a page of four tabs over a swipeable pager. initView first styles the tab strip, then
 * creates one FragmentContent per title with that title in its arguments, and passes the titles
 * and pages to a pager adapter. The tab strip is attached to the pager only after the adapter has
 * been set.
 */
package com.belvovik.fragment.myinfofragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gxz.PagerSlidingTabStrip;
import com.belvovik.R;

import java.util.ArrayList;

/**
 * 我的问答
 */
public class QuesFrag extends Fragment{
	private View view;
	private PagerSlidingTabStrip tabs; // 分页导航标签
	private ViewPager mViewPager; // 页面视图
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.frag_myquestion, container, false);
		initView();
		return view;
	}

	private void initView() {
		// 顶部指示器
		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		tabs.setTextColor(getResources().getColor(R.color.gray_white));//Tab的字体颜色
		tabs.setTabChoseTextColor(Color.parseColor("#000000"));//Tab被选中后字体颜色
		tabs.setTextSize(15);//字体大小
		tabs.setTabChoseTextSize(15);//Tab被选中后字体大小
		tabs.setIndicatorColor(Color.parseColor("#006994"));//指示器条的颜色
		tabs.setIndicatorHeight(8);//指示器条的高度
		tabs.setUnderlineHeight(1);//底部线
		// 构造适配器
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		ArrayList<String> titles = new ArrayList<String>() ;
		titles.add("我问");
		titles.add("我答");
		titles.add("关注");
		titles.add("邀我回答");
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// The list order fixes both the tab order and the page order. Each page gets its own
		// Bundle, with the tab text under "title".
		for (String title : titles) {
			Bundle args = new Bundle();
			args.putString("title", title);
			fragments.add(FragmentContent.getInstance(args));
		}
		mViewPager.setAdapter(new MyFrPagerAdapter(getFragmentManager(), titles, fragments));
		tabs.setViewPager(mViewPager);
		// 初始情况下,显示第0页
		mViewPager.setCurrentItem(0);
		// With four pages, a limit of 3 keeps every other page alive from any position, so
		// switching tabs does not rebuild a page.
		mViewPager.setOffscreenPageLimit(3);//预加载,类似ListView设置缓存进行预加载
	}
}
