/*
 * Shows one product series: a swipeable image pager, buttons for the series' sections, a collect
 * toggle, sharing and two comment lists. getdata requests the series detail. Its response sets the
 * section flags, collect state, comment count and image URLs, and loads the first comment pages,
 * then posts handler message 8, which shows the section buttons and builds the pager. A
 * single-thread executor advances the pager every 4 seconds by posting message 1; onStart starts
 * it and onStop shuts it down. Both comment lists share one list view and one adapter, and the
 * field refresh decides which list is on screen and which one refresh, load-more and praise calls
 * act on.
 */
package com.belvovik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.belvovik.adapter.CommentAdapter;
import com.belvovik.common.UserSharePrefence;
import com.belvovik.fragment.homefragment.ProductsActivity;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.model.Brand;
import com.belvovik.ui.AskquestionActi;
import com.belvovik.ui.SearchQuestionActivity;
import com.belvovik.ui.SeriesDeminsActi;
import com.belvovik.ui.SeriesError;
import com.belvovik.ui.SeriesInfoActivity;
import com.belvovik.ui.SeriesInstallActi;
import com.belvovik.ui.Serieswaiguang;
import com.belvovik.until.Communication;
import com.belvovik.until.Constant;
import com.belvovik.until.FlowIndicator;
import com.belvovik.until.MyUtil;
import com.belvovik.until.imagefethcher.ImageFetcher;

import jason.view.OneListView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every button it registers, and as the pull-to-refresh and
 * load-more listener of the comment list view.
 */
@SuppressLint({"ClickableViewAccessibility", "HandlerLeak"})
public class SeriesmainActivity extends Activity implements View.OnClickListener, OneListView.IXListViewListener {
	List<Brand> listData = null;
	private FlowIndicator dots;
	// Image URLs from the detail response, one per pager page; instantiateItem reads them by page
	// position.
	private List<String> liUrl = new ArrayList<String>();
	private ViewPager vp;
	private List<ImageView> imageViews = null;
	// Pager position shared by the executor thread that advances it, the page-change listener and
	// handler message 1.
	private int currentItem = 0;
	private MyApplication app;
	// 0 when the praise-ordered list (allitemhot) is on screen, 1 when the time-ordered list
	// (allitem) is; set by the two tab labels in onClick.
	private int refresh = 0;
	// Time-ordered comments, grown one fetched page at a time; the adapter is bound to this list
	// object itself, so it is cleared rather than replaced.
	private List<Map<String, Object>> allitem = new ArrayList<Map<String, Object>>();
	// Praise-ordered comments, kept the same way as allitem.
	private List<Map<String, Object>> allitemhot = new ArrayList<Map<String, Object>>();
	private OneListView lv_pinglun;
	// The one adapter of lv_pinglun, rebuilt whenever the visible list changes, so
	// notifyDataSetChanged only refreshes the list it was built on.
	private CommentAdapter comad;
	private ImageFetcher mImageFetcher;
	private ImageFetcher mHeadFetcher;
	// Written in the network callbacks and read in onClick to choose between collection and
	// delCollection.
	private volatile boolean isCollected;

	private ProgressDialog pro;

	// Page number sent with the next time-ordered request; it advances only when a full page of 50
	// arrives.
	public int currentpage = 0;
	// Page number for the praise-ordered requests, kept like currentpage.
	public int currentpagehot = 0;
	// commentCount from the detail response; both show methods compare their list's size with it
	// to decide whether load-more stays on.
	private int totalSize;
	private TextView shouchang,pinglun,fenxiang;
	private LinearLayout lin_question,pinglunnum;
	private LinearLayout lin_shoucang, lin_pinlun, lin_fenxiang;
	// Map held by the application; initView calls toString on its seriesId and seriesName entries,
	// so both must be present before this activity is created.
	private Map<String, Object> typeno;
	private TextView tv_introduce, tv_modeltype, tv_dimens, tv_anzhuang,
			tv_error, tv_waiguan, tv_wenti;// 介绍，产品类型，尺寸，安装，故障诊断，外观，问题
	private TextView tv_commentnum;// 评论数
	private TextView tv_ti_comment, tv_ti_hotcomment;// 评论列表切换标签
	private LinearLayout lin_comment;
	private EditText et_comment;
	private TextView tv_sendcomment;// 发送评论
	// Image views taken out of the pager by destroyItem, reused by instantiateItem before it
	// creates new ones.
	private ArrayList<ImageView> mImageViewCacheList = new ArrayList<ImageView>();
	public View view_com, view_hotcom;
	// This and the next flags come from the detail response; in handler message 8 a value of 0
	// hides the matching button and any other value shows it.
	public int faultDiagnosisPart;// 判断是否有故障问题
	public int appearancePart;// 判断是否有外观问题
	public int dimensionPart;// 判断是否有尺寸问题
	public int installationPart;// 判断是否有安装问题
	public int modelTypePart;// 判断是否有介绍type问题
	public int introducePart;// 判断是否有介绍问题
	public int faq;// 判断问题个数
	String seriesID;
	String seriesName;
	private LinearLayout Lin_content_lv,Lin_bottom;
	private RelativeLayout rela_content;
	private HorizontalScrollView hScrollView;//水平滚动条
	private InputMethodManager inputmanager;// 隐藏软键盘
	// Replaced by a new executor in onStart and on each touch-up on the pager; shut down in onStop
	// and on other touch actions.
	private ScheduledExecutorService executor;
	private String brandName;

	// Builds one image view per URL to size the dot indicator and the adapter, then sets the
	// adapter and listeners; with no URLs it leaves the pager without an adapter. The adapter
	// makes its own page views, so these views only give it the page count.
	private void show() {
		List<ImageView> list = new ArrayList<ImageView>();
		if (liUrl.size() > 0) {
			for (int i = 0; i < liUrl.size(); i++) {
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				list.add(imageView);
			}

			imageViews = list;
			dots.setCount(imageViews.size());
			vp.setAdapter(new MyViewPagerAdapter(getApplicationContext(), imageViews));
			// The listener's constructor also moves the dots to currentItem, so the indicator
			// starts on the page the pager is on.
			vp.setOnPageChangeListener(new MyPageChangeListener(currentItem));
			vp.setOnTouchListener(new View.OnTouchListener() {

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Touching stops the timer and lifting the finger starts a new one, so the
					// pager does not move while a finger is down; returning false lets the pager
					// still handle the swipe.
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						executor = Executors.newSingleThreadScheduledExecutor();
						executor.scheduleAtFixedRate(
								new Runnable() {
									public void run() {
										// Wraps around: with 3 images, page 2 becomes (2 + 1) % 3
										// = 0. The change reaches the UI only through the handler,
										// because this runs on the executor thread.
										currentItem = (currentItem + 1) % imageViews.size();
										handler.sendEmptyMessage(1);
									}
								}, 4, 4, TimeUnit.SECONDS);
						break;

					default:
						executor.shutdown();
						break;
					}

					return false;
				}
			});

		}
	}

	// typeno must be read from the application before initView, which takes the series id and name
	// from it, and getdata comes last because its callbacks write into the views found by
	// initView.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seriesmain);
		app = (MyApplication) getApplication();
		pro = new ProgressDialog(this);
		typeno = app.typeno;
		mImageFetcher = new ImageFetcher(getApplicationContext(), 800);
		mImageFetcher.setLoadingImage(R.mipmap.loading_default);
		mHeadFetcher = new ImageFetcher(getApplicationContext(), 800);
		mHeadFetcher.setLoadingImage(R.mipmap.user_default);

		Display currentDisplay = getWindowManager().getDefaultDisplay();
		int width = currentDisplay.getWidth();
		RelativeLayout lay_relaseries = (RelativeLayout) findViewById(R.id.lay_relaseries);
		// Gives the header a 1.6 : 1 shape; on a 1080-pixel-wide screen both the layout and the
		// pager are 675 pixels high.
		lay_relaseries.getLayoutParams().height = (int) (width / 1.6f);
		findViewById(R.id.home_top_vp_ss).getLayoutParams().height = (int) (width / 1.6f);
		initView();
		getdata();
	}

	// Finds the views and wires their clicks. The brand name comes from the intent extra, but a
	// name on app.brand takes its place. The title shows brand and series on two lines. All
	// section buttons start hidden until handler message 8 applies the flags.
	private void initView() {
		brandName = this.getIntent().getStringExtra("brandName");
		seriesID = typeno.get("seriesId").toString();
		seriesName = typeno.get("seriesName").toString();
		backBtn = (ImageView) findViewById(R.id.iv_top_back);
		lin_shoucang = (LinearLayout) findViewById(R.id.lin_shouchang_question);
		lin_pinlun = (LinearLayout) findViewById(R.id.lin_pinglun_qustion);
		lin_fenxiang = (LinearLayout) findViewById(R.id.lin_fenxiang_question);
		shouchang = (TextView)findViewById(R.id.shouchang_question);
		pinglun = (TextView)findViewById(R.id.pinglun_qustion);
		fenxiang = (TextView) findViewById(R.id.fenxiang_question);
		rela_content = (RelativeLayout) findViewById(R.id.rela_content);
		hScrollView = (HorizontalScrollView) findViewById(R.id.hScrollView);
		pinglunnum = (LinearLayout) findViewById(R.id.pinglunnum);
		Lin_content_lv = (LinearLayout) findViewById(R.id.Lin_content_lv);
		Lin_bottom=(LinearLayout)findViewById(R.id.Lin_bottom);
		shouchang.setText("收藏");
		pinglun.setText("评论");
		fenxiang.setText("分享");
		lin_shoucang.setOnClickListener(this);
		lin_pinlun.setOnClickListener(this);
		lin_fenxiang.setOnClickListener(this);
		shouchang.setOnClickListener(this);
		pinglun.setOnClickListener(this);
		fenxiang.setOnClickListener(this);
		// 下面是评论
		lin_comment = (LinearLayout) findViewById(R.id.lin_comment);
		tv_sendcomment = (TextView) findViewById(R.id.tv_sendcomment);
		lin_comment.setOnClickListener(this);
		tv_sendcomment.setOnClickListener(this);
		et_comment = (EditText) findViewById(R.id.et_comment);
		tv_commentnum = (TextView) findViewById(R.id.tv_commentnum);
		tv_ti_comment = (TextView) findViewById(R.id.tv_ti_comment);
		tv_ti_hotcomment = (TextView) findViewById(R.id.tv_ti_hotcomment);
		tv_ti_comment.setOnClickListener(this);
		tv_ti_hotcomment.setOnClickListener(this);
		view_com = findViewById(R.id.view_com);
		view_hotcom = findViewById(R.id.view_hotcom);
		lv_pinglun = (OneListView) findViewById(R.id.lv_pinglun);
		// Load-more starts off; getdata turns it on once the comment count reaches 50.
		lv_pinglun.setPullLoadEnable(false);
		lv_pinglun.setPullRefreshEnable(true);
		lv_pinglun.setXListViewListener(this);
		if (app.brand != null && app.brand.getName() != null) {
			brandName = app.brand.getName().toString();
		}
		String titile = brandName + "\n" + seriesName;
		((TextView) findViewById(R.id.tv_top_title)).setText(titile);
		((TextView) findViewById(R.id.tv_top_title)).setTextSize(16);
		((ImageView) findViewById(R.id.iv_top_right)).setVisibility(View.GONE);
		// 下方的按钮
		lin_question = (LinearLayout) findViewById(R.id.lin_question);
		lin_question.setVisibility(View.VISIBLE);
		lin_question.setOnClickListener(this);

		tv_introduce = (TextView) findViewById(R.id.tv_main_jieshao);
		tv_introduce.setVisibility(View.GONE);
		tv_introduce.setOnClickListener(this);

		tv_modeltype = (TextView) findViewById(R.id.tv_modeltype);
		tv_modeltype.setVisibility(View.GONE);
		tv_modeltype.setOnClickListener(this);

		tv_dimens = (TextView) findViewById(R.id.tv_dimens);
		tv_dimens.setVisibility(View.GONE);
		tv_dimens.setOnClickListener(this);

		tv_anzhuang = (TextView) findViewById(R.id.tv_anzhuang);
		tv_anzhuang.setVisibility(View.GONE);
		tv_anzhuang.setOnClickListener(this);

		tv_error = (TextView) findViewById(R.id.tv_error);
		tv_error.setVisibility(View.GONE);
		tv_error.setOnClickListener(this);

		tv_waiguan = (TextView) findViewById(R.id.tv_waiguan);
		tv_waiguan.setVisibility(View.GONE);
		tv_waiguan.setOnClickListener(this);

		tv_wenti = (TextView) findViewById(R.id.tv_wenti);
		tv_wenti.setVisibility(View.GONE);
		tv_wenti.setOnClickListener(this);

		vp = (ViewPager) findViewById(R.id.home_top_vp_ss);
		dots = (FlowIndicator) findViewById(R.id.home_dots_ss);
		backBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}

	// setCompoundDrawables draws a drawable at the bounds it already has, which is why every icon
	// used on the shouchang label goes through here.
	private Drawable getDrawableByResId(int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		return drawable;
	}

	@Override
	protected void onStart() {// 启动轮播定时任务
		// Every onStart makes a fresh executor, since onStop has shut down the previous one. The
		// first step comes 4 seconds after start, then one every 4 seconds.
		executor = Executors.newSingleThreadScheduledExecutor();
		executor.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				currentItem = (currentItem + 1) % imageViews.size();
				handler.sendEmptyMessage(1);
			}
		}, 4, 4, TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Stops later runs while the activity is not visible; no further message 1 is posted until
		// onStart runs again.
		executor.shutdown();
		super.onStop();
	}

	@SuppressWarnings("deprecation")
	private void showPro() {
		if (pro == null) {
			pro = new ProgressDialog(this);
		}
		if (pro.isShowing())
			pro.cancel();
		pro.setMessage(getString(R.string.pro_submit));
		pro.show();
	}

	// Clears the field even if cancel throws, so the next showPro builds a fresh dialog; with a
	// null field it does nothing, so several callbacks may each call it.
	private void cancelPro() {
		try {
			if (pro != null)
				pro.cancel();
		} finally {
			pro = null;
		}
	}

	private void ShowToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	@SuppressWarnings("unused")
	private void showCommentAdapter(List<Map<String, Object>> item, boolean isRefresh) {
		if (isRefresh) {
			lv_pinglun.setVisibility(View.VISIBLE);
			if (allitem == null || allitem.isEmpty()) {
				lv_pinglun.setPullLoadEnable(false);
			} else {
				// With totalSize 120, a size of 100 turns load-more on and 120 turns it off; a
				// size above totalSize leaves the setting as it was.
				if (allitem.size() < totalSize && allitem.size() != totalSize) {
					lv_pinglun.setPullLoadEnable(true);
				} else if (allitem.size() == totalSize) {
					lv_pinglun.setPullLoadEnable(false);
				}
				comad = new CommentAdapter(this, allitem);
				lv_pinglun.setAdapter(comad);
			}
		} else {
			if (item != null && !item.isEmpty()) {
				lv_pinglun.setVisibility(View.VISIBLE);
				if (item.size() < 50) {
					lv_pinglun.setPullLoadEnable(false);
				} else {
					currentpage++;
					lv_pinglun.setPullLoadEnable(true);
				}
				if (allitem == null) {
					allitem = new ArrayList<Map<String, Object>>();
				}
				allitem.addAll(item);
				// A new adapter is bound for the first page (the list holds only it). Later pages
				// just notify the existing one.
				if (allitem.size() == item.size()) {
					comad = new CommentAdapter(this, allitem);
					lv_pinglun.setAdapter(comad);
				} else
					comad.notifyDataSetChanged();
			}
		}
	}
	// Hides the keyboard using the comment box's window token; the manager reference is dropped
	// afterwards, so each call fetches the service again.
	private void hideInputManager() {

		if (inputmanager == null)
			inputmanager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (inputmanager.isActive()) {
			inputmanager.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
		}
		inputmanager = null;
	}

	@SuppressWarnings("unused")
	private void showHotCommentAdapter(List<Map<String, Object>> item, boolean isRefresh) {
		if (isRefresh) {
			lv_pinglun.setVisibility(View.VISIBLE);
			if (allitemhot == null || allitemhot.isEmpty()) {
				lv_pinglun.setPullLoadEnable(false);
			} else {
				if (allitemhot.size() < totalSize && allitemhot.size() != totalSize) {
					lv_pinglun.setPullLoadEnable(true);
				} else if (allitemhot.size() == totalSize) {
					lv_pinglun.setPullLoadEnable(false);
				}
				comad = new CommentAdapter(this, allitemhot);
				lv_pinglun.setAdapter(comad);
			}
		} else {
			if (item != null && !item.isEmpty()) {
				lv_pinglun.setVisibility(View.VISIBLE);
				if (item.size() < 50) {
					lv_pinglun.setPullLoadEnable(false);
				} else {
					currentpagehot++;
					lv_pinglun.setPullLoadEnable(true);
				}
				if (allitemhot == null) {
					allitemhot = new ArrayList<Map<String, Object>>();
				}
				allitemhot.addAll(item);
				if (allitemhot.size() == item.size()) {
					comad = new CommentAdapter(this, allitemhot);
					lv_pinglun.setAdapter(comad);
				} else
					comad.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// One switch on the clicked view's id; ids that match no case, such as the lin_shoucang
		// container, fall to default and do nothing.
		switch (v.getId()) {
		case R.id.lin_question:
			// 提问的变换
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("seriesId", seriesID);
			map.put("brandName", brandName);
			map.put("seriesName",seriesName);
			app.prolist.add(map);
			Intent questionIntent = new Intent(this, AskquestionActi.class);
			startActivity(questionIntent);
			break;
		case R.id.iv_top_back:
			this.finish();
			break;
		case R.id.tv_wenti:
			Intent wentiIntent = new Intent(this, SearchQuestionActivity.class);
			wentiIntent.putExtra("seriesId", seriesID);
			wentiIntent.putExtra("seriesName", seriesName);
			wentiIntent.putExtra("seriesType", "问题");
			startActivity(wentiIntent);
			break;
		case R.id.tv_waiguan:
			Intent inwai = new Intent(this, Serieswaiguang.class);
			inwai.putExtra("brandname", brandName);
			startActivity(inwai);
			break;
		case R.id.tv_error:
			Intent inappear = new Intent(this, SeriesError.class);
			inappear.putExtra("id", seriesID);
			inappear.putExtra("brandname", brandName);
			startActivity(inappear);
			break;
		case R.id.tv_modeltype:
			// 去产品
				Intent in = new Intent(getApplicationContext(),ProductsActivity.class);
				in.putExtra("brandname",brandName);
				startActivity(in);
			break;
		case R.id.tv_anzhuang:
			Intent ina = new Intent(this, SeriesInstallActi.class);
			ina.putExtra("brandname", brandName);
			// the series' own guides: no product page's choice is left to filter them
			app.prodetail = null;
			startActivity(ina);
			break;
		case R.id.tv_dimens:
			Intent ind = new Intent(this, SeriesDeminsActi.class);
			ind.putExtra("brandname", brandName);
			startActivity(ind);
			break;
		case R.id.tv_main_jieshao:
			Intent it = new Intent(getApplicationContext(),SeriesInfoActivity.class);
			it.putExtra("id", seriesID);
			it.putExtra("name", seriesName);
			it.putExtra("brandname", brandName);
			startActivity(it);
			break;
		// 收藏
		case R.id.shouchang_question:
			// Chooses by the collect state from the last response, so a tap adds the collection or
			// removes it.
			if (!isCollected) {
				collection();
			} else {
				delCollection();
			}
			break;
		// 评论
		case R.id.pinglun_qustion:
			// Opens the comment panel, focuses the input and asks for the soft keyboard.
			lin_comment.setVisibility(View.VISIBLE);
			et_comment.setFocusable(true);
			et_comment.requestFocus();
			et_comment.setFocusableInTouchMode(true);
			if (inputmanager == null)
				inputmanager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanager.showSoftInput(et_comment, 0);
			inputmanager = null;
			break;
		// 发表评论
		case R.id.tv_sendcomment:
			String content = et_comment.getText().toString();
			submitComment(content);
			break;
		// 评论父布局
		case R.id.lin_comment:
			hideInputManager();
			lin_comment.setVisibility(View.GONE);
			break;
		// 分享
		case R.id.fenxiang_question:
			showShare();
			break;
		// 按点赞数排序的评论
		case R.id.tv_ti_comment:
			// Switches to the praise-ordered tab. It sets refresh first, so later refresh,
			// load-more and praise calls use allitemhot. It fetches only when nothing is loaded.
			// It then rebinds whatever is held at once; a page fetched here arrives later through
			// showHotCommentAdapter(item, false).
			refresh = 0;
			if (allitemhot.isEmpty()) {
				getCommentListByPraise();
			}
			showHotCommentAdapter(null, true);
			view_com.setVisibility(View.VISIBLE);
			view_hotcom.setVisibility(View.INVISIBLE);
			tv_ti_comment.setTextColor(getResources().getColor(R.color.black));
			tv_ti_hotcomment.setTextColor(getResources().getColor(R.color.gray));
			break;
		// 按时间排序的评论
		case R.id.tv_ti_hotcomment:
			view_com.setVisibility(View.INVISIBLE);
			view_hotcom.setVisibility(View.VISIBLE);
			tv_ti_comment.setTextColor(getResources().getColor(R.color.gray));
			tv_ti_hotcomment.setTextColor(getResources().getColor(R.color.black));
			// Time-ordered tab: the same steps as above, using allitem and showCommentAdapter.
			refresh = 1;
			if (allitem.isEmpty()) {
				getCommentListByTime();
			}
			showCommentAdapter(null, true);
			break;
		default:
			break;
		}
	}

	// Adds this series to the user's collections. A status of 1 or 200 counts as success: it sets
	// isCollected and shows the sc_s icon. Any other status, or a body that fails to parse, shows
	// the server's msg, or an empty toast if msg was never read. app.userbean must be set, since
	// its user id is read before the request.
	private synchronized void collection() {
		showPro();
		RequestParams param = new RequestParams();
		param.put("userId", app.userbean.getUserId());
		param.put("collectionId", seriesID);
		param.put("type", "series");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Communication.ADD_COLLECTIONS, param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				boolean isSuccess = false;
				String msg = "";
				try {
					JSONObject show = new JSONObject(content);
					int sta = show.optInt("status");
					msg = show.optString("msg");
					if (1 == sta || 200 == sta) {
						isSuccess = true;
						isCollected = true;
						shouchang.setText("收藏");
						shouchang.setCompoundDrawables(getDrawableByResId(R.mipmap.sc_s), null, null, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cancelPro();
					if (!isSuccess)
						ShowToast(msg);
				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				cancelPro();
				Toast.makeText(getApplicationContext(), "操作失败！", Toast.LENGTH_SHORT)
						.show();
				super.onFailure(error, content);
			}
		});
	}

	// Removes the collection using different parameters, seriesId with productId "00". Only status
	// 200 counts as success; a non-numeric status throws in parseInt and ends in the msg toast.
	private synchronized void delCollection() {
		showPro();
		RequestParams param = new RequestParams();
		param.put("userId", app.userbean.getUserId());
		param.put("seriesId", seriesID);
		param.put("productId", "00");

		AsyncHttpClient client = new AsyncHttpClient();

		client.post(Communication.DEL_COLLECTIONS, param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				boolean isSuccess = false;
				String msg = "";
				try {
					JSONObject show = new JSONObject(content);
					String sta = show.optString("status");
					msg = show.optString("msg");
					if (Integer.parseInt(sta) == 200) {
						isSuccess = true;
						isCollected = false;
						shouchang.setText("收藏");
						shouchang.setCompoundDrawables(getDrawableByResId(R.mipmap.sc), null, null, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cancelPro();
					if (!isSuccess)
						ShowToast(msg);
				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				cancelPro();
				Toast.makeText(getApplicationContext(), "操作失败！", Toast.LENGTH_SHORT).show();
				super.onFailure(error, content);
			}
		});
	}

	// Posts a non-empty comment. The user id comes from UserSharePrefence rather than
	// app.userbean. The result reaches the UI only through handler messages 6 (posted) and 7
	// (failed), which also close the dialog and keyboard.
	public void submitComment(String content) {
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
		} else {
			showPro();
			RequestParams param = new RequestParams();
			param.put("userId", UserSharePrefence.getUserID(this));
			param.put("seriesId", seriesID);
			param.put("content", content);

			AsyncHttpClient client = new AsyncHttpClient();
			client.post(Communication.addconmment, param, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					try {
						JSONObject show = new JSONObject(content);
						Log.e("添加系列评论", content);
						String sta = show.getString("status");
						// Only status 1 means posted; any other value, or a body without a status,
						// becomes message 7.
						if (Integer.parseInt(sta) == 1) {
							handler.sendEmptyMessage(6);
						} else {
							handler.sendEmptyMessage(7);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(7);
					}
					super.onSuccess(content);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					// A failure body is parsed the same way, so a reply carrying status 1 is still
					// treated as posted; an unparsable body gives message 7.
					try {
						JSONObject show = new JSONObject(content);
						Log.e("添加系列评论", content);
						String sta = show.getString("status");
						if (Integer.parseInt(sta) == 1) {
							handler.sendEmptyMessage(6);
						} else {
							handler.sendEmptyMessage(7);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(7);
					}
					super.onFailure(error, content);
				}
			});
		}

	}

	@SuppressLint("SdCardPath")
	private void showShare() {
		String url = "http://www.share.example:8080/Share/series?seriesId="+ seriesID+"&brandName="+brandName
				+"&seriesName="+seriesName;
		Bitmap bit = BitmapFactory.decodeResource(getResources(), R.mipmap.img_log_top);
		String fname = Constant.SDCARD + "applog.png";
		try {
			FileOutputStream fos = new FileOutputStream(fname);
			bit.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.mipmap.img_log_top, getString(R.string.app_name));
		// title标题
		oks.setTitle("微手册");
		// titleUrl是标题的网络链接
		oks.setTitleUrl(url);
		// text是分享文本
		oks.setText("微手册");
		// imagePath是图片的本地路径
		oks.setImagePath(Constant.SDCARD + "applog.png");// 确保SDcard下面存在此张图片
		// url是分享的链接
		oks.setUrl(url);
		// comment是我对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);

		// 启动分享GUI
		oks.show(this);
	}

	// Loads the series detail. On status 200 or 1 it reads the data object, whose absence ends in
	// the catch and skips everything after it. The praise-ordered list is shown at once, because
	// the screen starts with refresh 0. The time-ordered list is only stored until its tab is
	// chosen. Message 8 is posted after liUrl is filled, so show() finds the URLs.
	public void getdata() {
		showPro();
		RequestParams params = new RequestParams();
		params.put("userId", app.userbean.getUserId());
		params.put("seriesId", seriesID);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Communication.ISSHOW, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jdata = new JSONObject(content);
					int status = jdata.optInt("status");
					if (200 == status || 1 == status) {
						JSONObject jo = jdata.optJSONObject("data");
						JSONArray list = jo.optJSONArray("commentlistByDatetime");
						JSONArray hotlist = jo.optJSONArray("commentlistByPrasieCount");
						// collectStatus 1 means collected; a missing key reads as 0.
						isCollected = (jo.optInt("collectStatus") == 1) ? true : false;
						faultDiagnosisPart = jo.optInt("faultDiagnosisPart");
						appearancePart = jo.optInt("appearancePart");
						dimensionPart = jo.optInt("dimensionPart");
						installationPart = jo.optInt("installationPart");
						modelTypePart = jo.optInt("modelTypePart");
						introducePart = jo.optInt("introducePart");
						faq = jo.optInt("faq");
						totalSize = jo.optInt("commentCount");
						tv_commentnum.setText(totalSize + "条");
						// Load-more is on only when at least one full page of 50 comments exists.
						if (totalSize < 50) {
							lv_pinglun.setPullLoadEnable(false);
						} else {
							lv_pinglun.setPullLoadEnable(true);
						}
						if (isCollected) {
							shouchang.setText("收藏");
							shouchang.setCompoundDrawables(getDrawableByResId(R.mipmap.sc_s), null, null, null);
						} else {
							shouchang.setText("收藏");
							shouchang.setCompoundDrawables(getDrawableByResId(R.mipmap.sc), null, null, null);
						}
						JSONArray ja = jo.optJSONArray("seriesImgUrl");
						// A missing seriesImgUrl array throws here, so message 8 is not posted and
						// both comment lists stay unloaded.
						for (int i = 0; i < ja.length(); i++) {
							JSONObject j = ja.optJSONObject(i);
							liUrl.add(j.getString("imgUrl"));
						}
						handler.sendEmptyMessage(8);
						if (hotlist != null && hotlist.length() > 0) {
							List<Map<String, Object>> itemhot = MyUtil.returnJsonList(hotlist);
							showHotCommentAdapter(itemhot, false);
						}
						if (list != null && list.length() > 0) {
							List<Map<String, Object>> item = MyUtil.returnJsonList(list);
							if (item != null && !item.isEmpty()) {
								allitem.addAll(item);
								// A full first page moves currentpage to 1, so the next
								// time-ordered request asks for the following page.
								if (item.size() >= 50) {
									currentpage++;
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cancelPro();
				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				cancelPro();
				super.onFailure(error, content);
			}
		});
	}

	// Requests page currentpage, 50 per page. Only status 1 is used; an empty page turns load-more
	// off, and any other page is appended by showCommentAdapter.
	public void getCommentListByTime() {
		showPro();
		RequestParams param = new RequestParams();
		param.put("userId", app.userbean.getUserId());
		param.put("seriesId", seriesID);
		param.put("pageSize", "50");
		param.put("currentPage", currentpage + "");
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Communication.GetCOMMENTLIST, param, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject object = new JSONObject(content);
					int status = object.optInt("status");
					if (1 == status) {
						JSONObject ja = object.optJSONObject("data");
						if (ja != null) {
							JSONArray list = ja.optJSONArray("list");
							if (list != null && list.length() > 0) {
								List<Map<String, Object>> item = MyUtil.returnJsonList(list);
								showCommentAdapter(item, false);
							} else {
								lv_pinglun.setPullLoadEnable(false);
							}
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cancelPro();
				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				cancelPro();
				super.onFailure(error, content);
			}
		});
	}

	// Praise-ordered counterpart of getCommentListByTime, paged by currentpagehot and appended by
	// showHotCommentAdapter.
	public void getCommentListByPraise() {
		showPro();
		RequestParams param = new RequestParams();
		param.put("userId", app.userbean.getUserId());
		param.put("seriesId", seriesID);
		param.put("currentPage", currentpagehot + "");
		param.put("pageSize", "50");
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Communication.GetHOTCOMMENTLIST, param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject object = new JSONObject(content);
					int status = object.optInt("status");
					if (1 == status) {
						JSONObject ja = object.optJSONObject("data");
						if (ja != null) {
							JSONArray list = ja.optJSONArray("list");
							if (list != null && list.length() > 0) {
								List<Map<String, Object>> itemhot = MyUtil.returnJsonList(list);
								showHotCommentAdapter(itemhot, false);
							} else {
								lv_pinglun.setPullLoadEnable(false);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cancelPro();
				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				cancelPro();
				super.onFailure(error, content);
			}
		});
	}

	@Override
	public void onRefresh() {
		if (refresh == 0) {
			currentpagehot = 0;
			allitemhot.clear();
			getCommentListByPraise();
		} else {
			currentpage = 0;
			allitem.clear();
			getCommentListByTime();
		}
		lv_pinglun.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		if (refresh == 0) {
			getCommentListByPraise();
		} else {
			getCommentListByTime();
		}
		lv_pinglun.stopLoadMore();
	}

	// pos indexes the list on screen (refresh 0: allitemhot); the same comment in the other list,
	// if loaded, gets the same count.
	private void addPrasied(int pos) {
		Map<String, Object> map = (refresh == 0 ? allitemhot : allitem).get(pos);
		// toString reads both a stored Integer and a parsed String, so a count written here
		// earlier is read back the same way.
		String count = map.get("prasiedCount").toString();
		// an empty count reads as 0, as the row shows it
		map.put("prasiedCount", (TextUtils.isEmpty(count) ? 0 : Integer.parseInt(count)) + 1);
		map.put("parisedStatus", 1);

		// The other list holds separate maps for the same comment, so the new count and status are
		// copied into it. For example, a count of 7 becomes 8 in both lists.
		Map<String, Object> hotmap = sameComment(map);
		if (hotmap != null) {
			hotmap.put("prasiedCount", map.get("prasiedCount"));
			hotmap.put("parisedStatus", 1);
		}

		// setSelection keeps the tapped row in view after the list redraws.
		comad.notifyDataSetChanged();
		lv_pinglun.setSelection(pos);
	}

	// Both delegates act on the list chosen by refresh, not on which of them was called.
	public void prasied(int pos) {
		addPrasied(pos);
	}

	public void hotprasied(int pos) {
		addPrasied(pos);
	}

	// The new count is taken from the entry on screen, floored at 0, and written to both lists.
	// For example, a count of 0 stays 0 rather than becoming -1.
	public void cancelPrasied(int pos) {
		Map<String, Object> map = (refresh == 0 ? allitemhot : allitem).get(pos);
		Map<String, Object> hotmap = sameComment(map);
		// The matching row in the other list is found before the count is changed, using the
		// commentId, which stays the same.
		String count = map.get("prasiedCount").toString();
		int prasiedCount = (TextUtils.isEmpty(count) ? 0 : Integer.parseInt(count)) - 1;
		if (prasiedCount <= 0) {
			prasiedCount = 0;
		}
		map.put("prasiedCount", prasiedCount);
		map.put("parisedStatus", 0);

		if (hotmap != null) {
			hotmap.put("prasiedCount", prasiedCount);
			hotmap.put("parisedStatus", 0);
		}

		comad.notifyDataSetChanged();
		lv_pinglun.setSelection(pos);
	}

	public void hotcancelPrasied(int pos) {
		cancelPrasied(pos);
	}

	// The row of the same comment in the list that is not on screen, or null.
	private Map<String, Object> sameComment(Map<String, Object> map) {
		for (Map<String, Object> m : refresh == 0 ? allitem : allitemhot) {
			// Matches by commentId compared as text and returns the first match; every row in both
			// lists must carry a commentId.
			if (m.get("commentId").toString().equals(map.get("commentId").toString())) {
				return m;
			}
		}
		return null;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Moves the pager to the position the executor just computed.
				vp.setCurrentItem(currentItem);
				vp.setAnimation(AnimationUtils.loadAnimation(SeriesmainActivity.this, R.anim.push_left_out));
				vp.setAnimation(AnimationUtils.loadAnimation(SeriesmainActivity.this, R.anim.push_left_in));
				break;
			case 6:
				ShowToast("评论成功");
				// Clears the input and closes the panel after a post, so the next comment starts
				// empty.
				et_comment.getText().clear();
				hideInputManager();
				cancelPro();
				lin_comment.setVisibility(View.GONE);
				// After a successful post, both lists restart from page 0. Only the list of the tab
				// on screen is requested again; the other is loaded when its tab is chosen.
				currentpage = 0;
				currentpagehot = 0;
				allitem.clear();
				allitemhot.clear();
				if (refresh == 0) {
					getCommentListByPraise();
				} else {
					getCommentListByTime();
				}
				break;
			case 7:
				ShowToast("评论失败");
				hideInputManager();
				cancelPro();
				break;
			case 8:
				// Each flag hides or shows its own button; flags missing from the response read as
				// 0 and hide it.
				if (faultDiagnosisPart == 0) {
					tv_error.setVisibility(View.GONE);
				} else {
					tv_error.setVisibility(View.VISIBLE);
				}
				if (appearancePart == 0) {
					tv_waiguan.setVisibility(View.GONE);
				} else {
					tv_waiguan.setVisibility(View.VISIBLE);
				}
				if (faq == 0) {
					tv_wenti.setVisibility(View.GONE);
				} else {
					tv_wenti.setVisibility(View.VISIBLE);
				}
				if (dimensionPart == 0) {
					tv_dimens.setVisibility(View.GONE);
				} else {
					tv_dimens.setVisibility(View.VISIBLE);
				}
				if (installationPart == 0) {
					tv_anzhuang.setVisibility(View.GONE);
				} else {
					tv_anzhuang.setVisibility(View.VISIBLE);
				}
				if (modelTypePart == 0) {
					tv_modeltype.setVisibility(View.GONE);
				} else {
					tv_modeltype.setVisibility(View.VISIBLE);
				}
				if (introducePart == 0) {
					tv_introduce.setVisibility(View.GONE);
				} else {
					tv_introduce.setVisibility(View.VISIBLE);
				}
				// Built only after the detail arrives, since the pager needs the URLs in liUrl.
				show();
				break;
			default:
				break;
			}
			cancelPro();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open comment panel; only a second press leaves the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && lin_comment.getVisibility() == View.VISIBLE) {
			lin_comment.setVisibility(View.GONE);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// Top-left back button, found in initView; a click finishes the activity.
	private ImageView backBtn;

	// Keeps currentItem and the dots in step with the pager and wraps an overscroll around.
	// isScrolled becomes true when a drag turns into a settle. If the pager goes idle without
	// settling on the last page, it jumps to page 0, and on page 0 it jumps to the last page. For
	// example, with 3 images, dragging past page 2 lands on page 0.
	@SuppressWarnings("deprecation")
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		boolean isScrolled = false;

		/**
		 * Sets currentItem and the dots at construction, so they match before any page change is
		 * reported.
		 */
		public MyPageChangeListener(int page) {
			currentItem = page;
			dots.setSeletion(page);
		}

		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			dots.setSeletion(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {  
            case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中  
                isScrolled = false;  
                break;  
            case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中  
                isScrolled = true;  
                break;  
            case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，最后调用  
                  
                if (vp.getCurrentItem() == vp.getAdapter().getCount() - 1  
                        && !isScrolled) {  
                    vp.setCurrentItem(0);  
                    vp.setAnimation(AnimationUtils.loadAnimation(SeriesmainActivity.this, R.anim.push_left_out));
        			vp.setAnimation(AnimationUtils.loadAnimation(SeriesmainActivity.this, R.anim.push_left_in));
                } else if (vp.getCurrentItem() == 0 && !isScrolled) {  
                	vp.setCurrentItem(vp.getAdapter().getCount() - 1);  
                    vp.setAnimation(AnimationUtils.loadAnimation(SeriesmainActivity.this, R.anim.push_right_out));
        			vp.setAnimation(AnimationUtils.loadAnimation(SeriesmainActivity.this, R.anim.push_right_in));
                }  
                break;  
            default:  
                break;  
            }  
		}
	}

	// Page count is fixed from the list size at construction. Pages are not the views in that
	// list: each page is taken from the shared cache or made new, and its image is loaded from
	// liUrl.
	public class MyViewPagerAdapter extends PagerAdapter {

		public List<ImageView> views;  
		Context context;
		int mCount;
		

		public MyViewPagerAdapter(Context ct, List<ImageView> views) {
			this.views = views;
			context = ct;
			mCount = views.size();
		}

		@Override
		public int getCount() {
			return this.mCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// The removed view goes into the cache so the next instantiateItem can reuse it
			// instead of making a new one.
			ImageView view = (ImageView) object;
			((ViewPager) container).removeView(view);// 移除当前view.
			mImageViewCacheList.add(view);// 往缓存中添加一个
			Log.e("---", "destroyItem");
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = null;
			// Returns null only when position is beyond the size of views; otherwise the page
			// shows the URL at that position.
			if (views.size() < position) {
				return view;
			} else {
				String url = liUrl.get(position);
				if (mImageViewCacheList.isEmpty()) {
					view = new ImageView(context);
					view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					view.setScaleType(ImageView.ScaleType.FIT_XY);
				} else {
					view = mImageViewCacheList.remove(0);
				}
				// The stored URL is joined to Communication.HOST before loading; a reused view
				// shows its old image until the new one arrives.
				mImageFetcher.loadImage(Communication.HOST + url, view, false);
				((ViewPager) container).addView(view, 0);
				Log.e("---", "instantiateItem");
				return view;
			}
		}
	}

}
