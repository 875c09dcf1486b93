/*
 * Shows a series' dimension data: a paged gallery of dimension images, a list of matching products
 * and a collapsible list of solution rows. The data arrives as a Seriesdimens in the "bean" extra.
 * The title joins the "brandname" extra with seriesName from app.typeno. onCreate wires the views
 * and then queues message 0 to its own Handler, whose callback runs show to fill every section. A
 * page listener keeps the "n/total" counter and the caption in step with the pager. The error
 * button first checks storage permissions through EasyPermissions. Once they are granted, it saves
 * a screenshot of the window and opens CheckErrorActi on it.
 */
package com.belvovik.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.MyApplication;
import com.belvovik.ParamList;
import com.belvovik.R;
import com.belvovik.adapter.WordAdapter;
import com.belvovik.model.Seriesdimens;
import com.belvovik.until.Communication;
import com.belvovik.until.Constant;
import com.belvovik.until.MyUtil;
import com.belvovik.until.easypermissions.EasyPermissions;
import com.belvovik.until.imagefethcher.ImageFetcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DimensActivity extends AppCompatActivity implements
		View.OnClickListener, Handler.Callback, CompoundButton.OnCheckedChangeListener, EasyPermissions.PermissionCallbacks {

	private ImageView backBtn;
	private ViewPager vp;
	private Seriesdimens sd;
	private WordAdapter wordaAdapter;
	private ProgressDialog pro;
	private Handler myhandler;
	private ListView lv, lv_shihe_chanpin;
	private TextView word, tv, pn;
	private ImageView iv, def;
	private List<Map<String, Object>> listData, param, listpro;
	private ImageFetcher mImageFetcher;
	/**
	 * Filled by show with one ImageView per dimension entry; MyViewPagerAdapter only checks its
	 * size and inflates its own page views.
	 */
	private List<ImageView> imglist = new ArrayList<ImageView>();
	/**
	 * Updated by the page listener; it is also passed to MyPageChangeListener, whose constructor
	 * ignores it.
	 */
	private int currentItem = 0;

	private CheckBox check_shihe;
	private LinearLayout lin_shihe_chanpin;
	private ImageView new_check_dimens_ser;

	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dimens);
		app = (MyApplication) getApplication();
		pro = new ProgressDialog(DimensActivity.this);
		sd = (Seriesdimens) getIntent().getSerializableExtra("bean");
		// The handler uses this activity as its callback, so message 0, sent at the end of
		// onCreate, reaches handleMessage on a later pass of the main loop, after onCreate has
		// returned.
		myhandler = new Handler(DimensActivity.this);
		((ImageView) findViewById(R.id.iv_top_back1)).setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_top_right1))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_top_title1)).setText(getIntent()
				.getStringExtra("brandname")
				+ "\n"
				+ app.typeno.get("seriesName").toString());
		// Must run before show, since show writes into the views found here.
		initView();
		myhandler.sendEmptyMessage(0);
	}

	private void initView() {

		check_shihe = (CheckBox) findViewById(R.id.check_shihe);
		lin_shihe_chanpin = (LinearLayout) findViewById(R.id.lin_shihe_chanpin);
		lv_shihe_chanpin = (ListView) findViewById(R.id.lv_shihe_chanpin);
		new_check_dimens_ser = (ImageView) findViewById(R.id.new_check_dimens_ser);
		new_check_dimens_ser.setOnClickListener(this);

		vp = (ViewPager) findViewById(R.id.vp_gallery_series);
		lv = (ListView) findViewById(R.id.lv_info_series);
		tv = (TextView) findViewById(R.id.tv_title_series);
		pn = (TextView) findViewById(R.id.tv_page_series);
		iv = (ImageView) findViewById(R.id.iv_more_series);
		def = (ImageView) findViewById(R.id.iv_default_img_series);
		word = (TextView) findViewById(R.id.tv_word_series);
		word.setOnClickListener(this);
		iv.setOnClickListener(this);
		word.setOnClickListener(this);

		check_shihe.setOnCheckedChangeListener(this);
		// With the checkbox hidden, the product panel is toggled from the top-right button, though
		// this listener stays wired.
		check_shihe.setVisibility(View.GONE);

		mImageFetcher = new ImageFetcher(this, 800);
		mImageFetcher.setLoadingImage(R.mipmap.loading_default);
	}

	private void show() {
		// 当尺寸信息不为空的时候。
		if (sd != null && sd.getData() != null && sd.getData().size() > 0) {
			listData = sd.getData();
			def.setVisibility(android.view.View.GONE);
			imglist = new ArrayList<ImageView>();
			for (int i = 0; i < listData.size(); i++) {
				ImageView img = new ImageView(DimensActivity.this);
				try {
					// An entry without "dimensionUrl" makes toString throw a NullPointerException,
					// which falls into the catch and shows the placeholder image instead.
					String imgUrl = listData.get(i).get("dimensionUrl")
							.toString();
					mImageFetcher.loadImage(Communication.HOST + imgUrl, img,
							false);

					img.setScaleType(ImageView.ScaleType.FIT_XY);
				} catch (Exception e) {
					img.setImageResource(R.mipmap.loading_default);
				}
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				imglist.add(img);
			}

			vp.setAdapter(new MyViewPagerAdapter());
			vp.setOnPageChangeListener(new MyPageChangeListener(currentItem));
			// The counter starts at page one; for three entries it reads "1/3", and the caption
			// uses entry 0's "views" value.
			pn.setText(1 + "/" + listData.size());
			tv.setText(sd.getName() + "/"
					+ listData.get(0).get("views").toString());
		}

		if (sd != null && sd.getProData() != null && sd.getProData().size() > 0) {
			listpro = sd.getProData();
			wordaAdapter = new WordAdapter(listpro,
					getApplicationContext(), ParamList.SHIHEDIMEN);
			lv_shihe_chanpin.setAdapter(wordaAdapter);
		}

		// With solution rows, the toggle arrow and text are shown and the list starts collapsed;
		// without them, both toggle controls are hidden.
		if(sd!=null&&sd.getSolution()!=null&&sd.getSolution().size()>0){
			iv.setVisibility(View.VISIBLE);
			word.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
			param = sd.getSolution();
			WordAdapter adapter = new WordAdapter(param, getApplicationContext(),
					ParamList.DIMEN);
			lv.setAdapter(adapter);
		}else{
			iv.setVisibility(View.GONE);
			word.setVisibility(View.GONE);
		}
	}

	@SuppressLint("SdCardPath")
	private void checkError1(Activity acti) {
		// The screenshot always goes to the same file name, so each report overwrites the last
		// one. The path travels as "url", and flag "ser" makes CheckErrorActi take its ids from
		// app.typeno.
		String fname = Constant.SDCARD + "screenshot.png";
		View view = acti.getWindow().getDecorView();
		MyUtil.saveScreenBitmap(view, fname);
		Intent in = new Intent(DimensActivity.this, CheckErrorActi.class);
		in.putExtra("url", fname);
		in.putExtra("mod", "系列尺寸");
		in.putExtra("flag", "ser");

		startActivity(in);
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * startPosition is not stored; the listener writes currentItem directly.
		 */
		public MyPageChangeListener(int startPosition) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			// position is zero-based, so page 0 shows "1/n".
			pn.setText((position + 1) + "/" + listData.size());
			// The caption follows the selected entry, e.g. page index 2 shows the name plus entry
			// 2's "views".
			tv.setText(sd.getName()
					+ "/"
					+ listData.get(position).get("views")
							.toString());
		}
	}

	private class MyViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Guards against listData being null, in which case the pager reports no pages.
			return listData==null?0:listData.size();
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			View view = null;
			// Each page inflates a fresh lay_img view and loads the image for position into it
			// with FIT_CENTER. The view is added to the pager and returned as the page key, which
			// isViewFromObject matches by identity and destroyItem removes.
			if (imglist.size()>= position) {
				view = LayoutInflater.from(DimensActivity.this).inflate(
						R.layout.lay_img, null);
				ImageView img = (ImageView) view.findViewById(R.id.img);
				try {
					String imgUrl = listData.get(position).get("dimensionUrl")
							.toString();

					mImageFetcher.loadImage(Communication.HOST + imgUrl, img,
							false);
					img.setScaleType(ImageView.ScaleType.FIT_CENTER);
				} catch (Exception e) {
					img.setImageResource(R.mipmap.loading_default);
					e.printStackTrace();
				}
				view.setClickable(true);
				view.setFocusable(true);

				((ViewPager) container).addView(view, 0);
			}

			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The arrow and the text run the same toggle. Expanding makes the list visible and then
		// animates it in, while collapsing starts the animation and then hides the list, swapping
		// the label and arrow icon each time.
		case R.id.iv_more_series:
			if (lv.getVisibility() != android.view.View.VISIBLE) {
				lv.setVisibility(android.view.View.VISIBLE);
				word.setText("收起");
				iv.setImageResource(R.mipmap.arrow1);
				Animation translateAnimation2 = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.myslidin);
				lv.startAnimation(translateAnimation2);
			} else {
				Animation translateAnimation2 = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.rignt_in);
				lv.startAnimation(translateAnimation2);
				lv.setVisibility(android.view.View.GONE);
				word.setText("详细");
				iv.setImageResource(R.mipmap.arrow0);
			}
			break;
		case R.id.tv_word_series:
			if (lv.getVisibility() != android.view.View.VISIBLE) {
				lv.setVisibility(android.view.View.VISIBLE);
				word.setText("收起");
				iv.setImageResource(R.mipmap.arrow1);
				Animation translateAnimation2 = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.myslidin);
				lv.startAnimation(translateAnimation2);
			} else {
				Animation translateAnimation2 = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.rignt_in);
				lv.startAnimation(translateAnimation2);
				lv.setVisibility(android.view.View.GONE);
				word.setText("详细");
				iv.setImageResource(R.mipmap.arrow0);
			}
			break;
		case R.id.iv_top_back1:
			finish();
			break;
		case R.id.iv_top_right1:
			// Opens the matching-products panel if it is hidden, otherwise hides it.
			if (lin_shihe_chanpin.getVisibility() == View.GONE) {
				lin_shihe_chanpin.setVisibility(View.VISIBLE);
			} else {
				lin_shihe_chanpin.setVisibility(View.GONE);
			}
			break;
		case R.id.new_check_dimens_ser:
			easyPermissions();
			break;
		default:
			break;
		}
	}

	/**
	 * Both storage permissions are checked before checkError1 writes the screenshot. If either is
	 * missing, a request with code 0 is made, and its result comes back through
	 * onRequestPermissionsResult into onPermissionsGranted or onPermissionsDenied.
	 */
	private void easyPermissions() {
		String[] perms = { Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE };
		if (EasyPermissions.hasPermissions(DimensActivity.this, perms)) {
			checkError1(DimensActivity.this);
		} else {
			EasyPermissions.requestPermissions(DimensActivity.this, "获取读取文件的权限", 0,
					perms);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only what 0 is handled, and it fills the screen; returning false also lets the Handler's
		// own handleMessage run.
		switch (msg.what) {
		case 0:

			show();

			break;
		}
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.check_shihe:
			if (isChecked) {
				lin_shihe_chanpin.setVisibility(View.VISIBLE);
			} else {
				lin_shihe_chanpin.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding to EasyPermissions is what triggers the granted and denied callbacks below.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
				grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// requestCode is not checked; the only request made uses code 0.
		checkError1(DimensActivity.this);
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Without the permissions, no screenshot is taken and the report screen is not opened.
		Toast.makeText(this, "没权限", Toast.LENGTH_SHORT).show();
	}

}
