/*
 * Shows one product-appearance picture, taken from the intent extra "bean", in a MapAreaView whose
 * points can be chosen by tapping them or with the left and right arrows. Point taps arrive in
 * mHandler: a first tap on a point shows its 1-based number over the point total, and a second tap
 * on the same point opens PicinfoDetailActivity with that point's html and title. The arrows and
 * mHandler share currentPoint, so either can continue from where the other stopped. The check
 * button asks for storage permission, then saves a screenshot of the window and opens
 * CheckErrorActi with the file path. onCreate must fill pic, Scrwidth and title before initView
 * runs.
 */
package com.belvovik.ui.fragement;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.model.ClickablePic;
import com.belvovik.ui.CheckErrorActi;
import com.belvovik.ui.PicinfoDetailActivity;
import com.belvovik.ui.ProductTabActivity;
import com.belvovik.until.Communication;
import com.belvovik.until.Constant;
import com.belvovik.until.MapAreaView;
import com.belvovik.until.MyUtil;
import com.belvovik.until.easypermissions.EasyPermissions;
import com.belvovik.until.imagefethcher.ImageFetcher;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class New_looks extends AppCompatActivity implements View.OnClickListener,EasyPermissions.PermissionCallbacks {

	private ViewPager vp1;
	// 页数
	private TextView pn1;
	// 标题
	private TextView tv1;
	/** 定义默认显示图片 */
	private ImageView def1;
	/**
	 * Hotspot view for pic; it receives mHandler in initfocus, and the arrow buttons drive it
	 * through click().
	 */
	private MapAreaView iv_mapview_pro;
	/**
	 * Shows "n / total" for the selected point; it stays hidden until a point is first selected by
	 * a tap or an arrow.
	 */
	private TextView tv_showpoint_pro;
	//请修复按钮
	private ImageView  new_check_looks_pro;

	private ImageView left_pro;
	private ImageView right_pro;
	/**
	 * Picture whose points are browsed; the size of its points list is the total in the label and
	 * the right arrow's upper bound.
	 */
	private ClickablePic pic;
	/** 保存所有图片 */
	private List<MapAreaView> imageViews = new ArrayList<MapAreaView>();
	private ImageView btn_popupwindow;
	private TextView tabTitle;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				
				 pic=looks.get(0);
				Log.e("changdu++++", pic.getPoints().size()+"");
				break;
			case 1:

				break;
			case 2:
				MyUtil.showToast(New_looks.this, "click!");
				break;

			}
			pro.cancel();
		}
	};
	

	private ProgressDialog pro;
	private ImageFetcher mImageFetcher;
	/** 全局变量 */
	private MyApplication app;

	public Map<String, Object> proInfo;

	

	private List<ClickablePic> looks;
	/**
	 * mark holds the index string of the latest tapped point and lastMark the one before it;
	 * lastMark starts at "-1", so a first tap on any point numbered from 0 up only selects it.
	 */
	private String mark = "";
	private String lastMark = "-1";

	/**
	 * Replaced by the display width in onCreate before initfocus passes it to the map view, so 480
	 * only holds until then.
	 */
	private int Scrwidth = 480;
	private MapAreaView img;

	public String title;
	private int sideSize=1;
	private int Martop = 200;
	private int pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_looks);
		pro = new ProgressDialog(this);
		app = (MyApplication) getApplication();
		proInfo = app.prodetail;
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		Scrwidth = metric.widthPixels; // 屏幕宽度（像素）
		
		
		mImageFetcher = new ImageFetcher(this, 800);
		mImageFetcher.setLoadingImage(R.mipmap.loading_default);
		// proInfo must contain seriesName and productName; a missing key makes toString throw and
		// onCreate fails. The title puts the series above the product on two lines.
		title = proInfo.get("seriesName").toString()
				+ "\n" + proInfo.get("productName").toString();
		// Read before initView because initfocus hands pic to the map view and loads its image.
		pic = (ClickablePic) getIntent().getSerializableExtra("bean");
		initView();
	}

	private void initView() {
		btn_popupwindow = (ImageView) findViewById(R.id.iv_top_right1);

		btn_popupwindow.setOnClickListener(this);
		btn_popupwindow.setVisibility(View.INVISIBLE);
		new_check_looks_pro=(ImageView) findViewById(R.id.new_check_looks_pro);
		new_check_looks_pro.setOnClickListener(this);
		
		ImageView backbtn = (ImageView) findViewById(R.id.iv_top_back1);
		backbtn.setOnClickListener(this);
		tabTitle = (TextView) findViewById(R.id.tv_top_title1);
		tabTitle.setText(title);

		vp1 = (ViewPager) findViewById(R.id.vp_look_gallery);
		tv1 = (TextView) findViewById(R.id.tv_look_title);
		pn1 = (TextView) findViewById(R.id.tv_page_no);  //页数
		
		def1 = (ImageView) findViewById(R.id.iv_look_default_img);
		iv_mapview_pro = (MapAreaView) findViewById(R.id.iv_mapviewpro);
		tv_showpoint_pro = (TextView) findViewById(R.id.tv_showpoint_pro);
		tv_showpoint_pro.setVisibility(View.INVISIBLE);
		
		left_pro=(ImageView) findViewById(R.id.left_pro);
		left_pro.setOnClickListener(this);
		right_pro =(ImageView) findViewById(R.id.right_pro);
		right_pro.setOnClickListener(this);
		initfocus();
	}
	public void initfocus(){
		// Hands the map view its picture and the screen width, then gives it mHandler so point
		// taps reach this activity.
		iv_mapview_pro.init(pic, Scrwidth,50);
		iv_mapview_pro.setHandler(mHandler);
		// getUrl().toString() throws if the URL is null; the catch only prints the error, leaving
		// the view without a loaded image and skipping the scale type.
		try {
			String imgUrl =pic.getUrl().toString();
			mImageFetcher.loadImage(Communication.HOST1 + imgUrl,
					iv_mapview_pro, false);
			iv_mapview_pro.setScaleType(ImageView.ScaleType.FIT_START);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/*
	 * 外观列表数据加载
	 */
	private void initData() {
		pro.setMessage("正在加载...");
		pro.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> param = new HashMap<String, Object>();
				Communication con = new Communication();
				param.put("productId", proInfo.get("id").toString());
				looks = con.getPics1(app, Communication.PIC_INFO, param);
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	private void show() {

		if (looks != null && looks.size() > 0) {
			def1.setVisibility(View.GONE);

			imageViews = new ArrayList<MapAreaView>();
			
			int[] location = new int[2];
			vp1.getLocationOnScreen(location);
			Martop = location[1];
			System.out.println("这也是距离"+Martop);
			for (int i = 0; i < looks.size(); i++) {
				MapAreaView img = new MapAreaView(this,looks.get(i));
				try {
					String imgUrl = looks.get(i).getUrl();
					mImageFetcher.loadImage(Communication.HOST1 + imgUrl, img, false);
					img.setScaleType(ImageView.ScaleType.FIT_START);
				} catch (Exception e) {
					img.setImageResource(R.drawable.news_item_bg);
				}
				img.setScaleType(ImageView.ScaleType.FIT_START);
				imageViews.add(img);
			}
			// 3.为ViewPager填充数据
			vp1.setAdapter(new MyViewPagerAdapter1());
			vp1.setOnPageChangeListener(new MyPageChangeListener1(currentItem1));
			pn1.setText("1/" + looks.size());
			tv1.setText(looks.get(0).getName());
		} else {
			MyUtil.showToast(this, getString(R.string.nodata));
			def1.setVisibility(View.VISIBLE);
		}
	}

	private int currentItem1 = 0;

	/**
	 * 1-based number of the selected point, 0 while none is selected; both arrow buttons and
	 * mHandler read and write it.
	 */
	private int currentPoint = 0;
	//监听滑屏
	private class MyPageChangeListener1 implements ViewPager.OnPageChangeListener {
		public MyPageChangeListener1(int currentItem) {
		}

		@Override
		public void onPageSelected(int position) {
			currentItem1 = position;
			pn1.setText(position + 1 + "/" + looks.size());
			tv1.setText(looks.get(position).getName());
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}// 绘制ViewPager

	private class MyViewPagerAdapter1 extends PagerAdapter {
		/***
		 * 获取ViewPager的页数
		 */
		@Override
		public int getCount() {
			return looks == null ? 0 : looks.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		/***
		 * 当ViewPager中的一个页面(View)将要被装入时调用该方法，返回该页面显示的图像
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			View view = null;
			if (imageViews.size() >= position) {
				pos = position;
				
				view = LayoutInflater.from(New_looks.this).inflate(R.layout.lay_imgss, null);
				img = (MapAreaView) view.findViewById(R.id.mav);
				img.init(looks.get(position), Scrwidth,Martop);
				System.out.println(Martop+"距离顶部的距离");
				img.setHandler(mHandler);
				try {
					String imgUrl = looks.get(position).getUrl().toString();
					mImageFetcher.loadImage(Communication.HOST1 + imgUrl,
							img, false);
					img.setScaleType(ImageView.ScaleType.FIT_START);
				} catch (Exception e) {
					img.setImageResource(R.mipmap.loading_default);
					e.printStackTrace();
				}
				img.setScaleType(ImageView.ScaleType.FIT_START);
				view.setFocusable(true);
				((ViewPager) container).addView(view, 0);
			}
			return view;
		}

		/***
		 * 当ViewPager中的页面(View)要被移除，同时将该页面销毁时调用该方法
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

	}
	/**
	 * Handles point taps from the map view on the main thread. Example: codes[2] "2" followed by
	 * "2" first shows "3 / N", then opens the detail page; lastMark stays "2", so a third tap on
	 * that point opens it again.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Drops messages that arrive while the activity is finishing, so no label update or
			// detail page happens after leaving.
			if (!New_looks.this.isFinishing()) {
				if (msg.obj != null) {
					// msg.obj must be a String[] with at least three entries: [0] goes out as
					// html, [1] as title and [2] is the point's index string; any other shape
					// throws here or below.
					String[] codes = (String[]) msg.obj;

					mark = codes[2];

					if (mark.equals(lastMark)) {
						Intent it = new Intent(getApplicationContext(),
								PicinfoDetailActivity.class);
						it.putExtra("html", codes[0]);
						it.putExtra("title", codes[1]);
						startActivity(it);
					} else {
						tv_showpoint_pro.setVisibility(View.VISIBLE);
						// parseInt throws on a non-numeric index, but only on this branch; the
						// equals check above works on any string.
						tv_showpoint_pro.setText(Integer.parseInt(codes[2]) + 1
								+ " / " + pic.getPoints().size());
						// currentPoint holds the selected point as a 1-based number. For example,
						// codes[2] = "2" shows "3 / N" and sets currentPoint to 3, so the arrow buttons
						// continue from there.
						currentPoint=Integer.parseInt(codes[2])+1;
					}
					// Set in both branches, so a tap on a different point resets the pair, and
					// that point needs a second tap before its details open.
					lastMark = mark;
				}

			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The check button goes through the permission flow before any screenshot is taken.
			case R.id.new_check_looks_pro:
			easyPermissions();
			break;
			
		// The on-screen back arrow only finishes, while the hardware back key in onKeyDown also
		// opens ProductTabActivity.
		case R.id.iv_top_back1:
			finish();
			break;
		case R.id.left_pro:
			
			// currentPoint is 1-based while click() takes a 0-based index, hence currentPoint-1.
			// Left stops at point 1.
			if(currentPoint>1){
				currentPoint--;
				Log.e("eeee","111");
				tv_showpoint_pro.setVisibility(View.VISIBLE);
				tv_showpoint_pro.setText(currentPoint + " / "+ pic.getPoints().size());
				iv_mapview_pro.click(currentPoint-1);
			}
			break;
		case R.id.right_pro:	
			
			// Right stops at the last point. With 5 points and currentPoint = 5 nothing happens.
			// While currentPoint is still 0, the first press selects point 1 through click(0).
			if(currentPoint<pic.getPoints().size())
			{
				currentPoint++;
				tv_showpoint_pro.setVisibility(View.VISIBLE);
				tv_showpoint_pro.setText(currentPoint + " / "
						+ pic.getPoints().size());
				iv_mapview_pro.click(currentPoint -1);
				
			}
			break;
		default:
			break;
		}
	}
	private void easyPermissions() {//读取存到sdcard里面的文件的权限
		// Both storage permissions are checked together. When they are already held, the
		// screenshot is taken at once; otherwise request code 0 is sent and its result comes back
		// through onRequestPermissionsResult below.
		String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
		if (EasyPermissions.hasPermissions(this, perms)) {
			// Already have permission, do the thing
			checkError1(this);
		}  else {
			// Do not have permissions, request them now
			EasyPermissions.requestPermissions(this,  "获取读取文件的权限", 0, perms);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key's down event is handled: it opens ProductTabActivity and finishes this
		// activity. super still runs, so other keys behave as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent(this, ProductTabActivity.class);
			startActivity(intent); // 切换界面
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void checkError1(Activity acti) {

		// Each call writes to this same file name, and FileOutputStream truncates it, so the
		// newest screenshot replaces the earlier one.
		String fname = Constant.SDCARD + "screenshot.png";
		// The decor view is captured so the picture covers the whole window, not just the content
		// layout.
		View view = acti.getWindow().getDecorView();

		view.setDrawingCacheEnabled(true);

		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();

		// With no cached bitmap the method returns quietly: nothing is written and no report
		// screen opens.
		if (bitmap != null) {
			System.out.println("");
			Log.e("123", "bitmap got!");
		} else {
			return;
		}

		try {
			FileOutputStream fo = new FileOutputStream(fname);
			// PNG is lossless, so the quality value of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo);
			Log.e("123", "bitmap got!");
			// The report screen gets the file path as "url" plus fixed module and flag labels, and
			// it starts only after compress has returned.
			Intent in = new Intent(this, CheckErrorActi.class);
			in.putExtra("url", fname);
			in.putExtra("mod", "产品外观");
			in.putExtra("flag", "product");
			startActivity(in);
		} catch (FileNotFoundException e) {
			// Reached when the path cannot be opened, for example a missing directory; the error
			// is only printed and no report screen opens.
			e.printStackTrace();
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The results are handed to EasyPermissions with this activity as the callback target,
		// which leads to onPermissionsGranted or onPermissionsDenied.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Pass results to EasyPermissions
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// Takes the screenshot whatever the request code is; easyPermissions makes the only
		// request in this code.
		checkError1(this);
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// On denial only a short toast appears, and no screenshot is taken.
		Toast.makeText(this,"没权限", Toast.LENGTH_SHORT).show();
	}


}
