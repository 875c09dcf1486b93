/*
 * Hosts the four bottom tabs. The fragments are created in a fixed order and handed to
 * FragmentTabAdapter together with the RadioGroup, and each reported selection makes the adapter
 * show the fragment at that index. The tab bar and the exit image are static so the static
 * MyHandler can swap them: message 1000 hides the tabs and shows exit, and 1001 does the reverse.
 * Both fields are only set in onCreate, which must run before a message arrives.
 */
package com.belvovik;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.belvovik.adapter.FragmentTabAdapter;
import com.belvovik.fragment.HomeActi;
import com.belvovik.fragment.MyinfoFrag;
import com.belvovik.fragment.QustionFrag;
import com.belvovik.fragment.homefragment.SubFragment;
import com.belvovik.mvp.findModule.view.FindFrag;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界包含首页/找手册发现/问答中心/我四部分
 */
public class MainActivity extends BaseActivity {
	private MyApplication app;
	// Tab
	private static RadioGroup tabGroup;
	/**
	 * Passed to the adapter only at construction, where it is 0 on a fresh create. Later updates
	 * are only recorded here.
	 */
	private int tabTag;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private static ImageView exit;	
	/** 退出登录 **/
	SubFragment.Exithandler exithandler=new SubFragment.Exithandler();
	public static class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				tabGroup.setVisibility(View.GONE);
				exit.setVisibility(View.VISIBLE);
				break;
			case 1001:
				tabGroup.setVisibility(View.VISIBLE);
				exit.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);
		app = (MyApplication) getApplication();
		app.addActivity(this);
		// 底部导航
		tabGroup = (RadioGroup) findViewById(R.id.tabGroup);
		/** 退出登录 **/
		exit=(ImageView)findViewById(R.id.bt_exit);
		exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exit.setVisibility(View.GONE);
				tabGroup.setVisibility(View.VISIBLE);
				// The tab bar is restored directly here; 1000 goes to SubFragment's handler, not
				// to MyHandler.
				exithandler.sendEmptyMessage(1000);		
			}
		});
		initTab();
	}
	/**
	 * 底部导航栏
	 */
	private void initTab() {
		// List order is the index given to showTab, so index 0 is FindFrag and index 3 is
		// MyinfoFrag.
		fragments.add(new FindFrag());
		fragments.add(new HomeActi());
		fragments.add(new QustionFrag());
		fragments.add(new MyinfoFrag());
		final FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this,
				fragments, R.id.content, tabGroup, tabTag);
		tabAdapter
.setGroupCheckedChangedListener(new FragmentTabAdapter.OnRadioGroupCheckedChangedListener() {
					@Override
					public void OnGroupCheckedChanged(RadioGroup radioGroup,
							int checkedId, int index) {
						tabTag = index;
						tabAdapter.showTab(index); // 切换Tab显示内容
					}
				});
	}
}
