/*
 * Runs the screen where a user writes a question, tags it with keywords and brand/series labels,
 * picks an urgency, attaches photos, and posts it. Keyword and brand labels live in app-wide lists
 * on MyApplication that other screens edit; onResume rebuilds their chips, and the back button or
 * onDestroy empties them. Photos from the gallery or camera are downsampled and compressed into
 * files held in two parallel lists, and a Handler message redraws their thumbnails. Submitting
 * first posts the text fields and stores the returned question id, then uploads the images one at
 * a time through chained callbacks, and finally broadcasts a refresh and finishes.
 */
package com.belvovik.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.adapter.AddCameraPicaskAdapter;
import com.belvovik.common.UserSharePrefence;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.sortlistview.CheckBrandActivity;
import com.belvovik.until.Communication;
import com.belvovik.until.MyUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AskquestionActi extends Activity implements OnClickListener {

	private TextView tv_top_title;
	private ImageView iv_top_back;

	private HorizontalScrollView hs_biao;
	private TextView tv_biao;

	private HorizontalScrollView hs_biao_pro;
	private TextView tv_biao_pro;

	private LinearLayout lin_camera;// 弹出的选择图片布局
	/** 取消 */
	private TextView tv_cancel;
	/** 打开相机 */
	private TextView tv_camera;
	/** 打开相册 */
	private TextView tv_openphoto;

	private MyApplication app;

	/**
	 * Holds one thumbnail layout per entry of lipics, rebuilt in full by handler message 5, and
	 * each child's id is its position.
	 */
	private LinearLayout gv;

	private ImageView iv_picture;

	private ImageView iv_subquestion_close;

	private TextView tv_submit_question;

	private EditText et_askque_title;

	private CheckBox ckbox_urgent;

	private CheckBox ckbox_unurgent;

	private EditText et_datelimit;

	private EditText et_queston_content;

	/**
	 * Request code for both the brand picker and NoneBrandActivity, kept apart from the album (0)
	 * and camera (1) codes so onActivityResult can tell them apart.
	 */
	private static final int RESULT_BRAND = 1000;

	private int rewardnum = 0;

	private LinearLayout lin_subquestion;

	/**
	 * Progress dialog for submission; cancelPro drops the reference and showPro makes a new one
	 * when it is null.
	 */
	private ProgressDialog pro;

	private AddCameraPicaskAdapter ad;

	/**
	 * Downsampled bitmaps shown as thumbnails; entry i belongs to the file at index i of liFiles.
	 */
	private List<Bitmap> lipics = new ArrayList<Bitmap>();

	/**
	 * Compressed image files to upload, in the order they were added; submitImage walks them by
	 * index.
	 */
	private List<File> liFiles = new ArrayList<File>();

	/**
	 * 拍照的路径
	 */
	private String mCameraPath;

	/**
	 * Shared between launching the camera and handling its result, and reassigned by the album
	 * branch to a temporary file for its compressed copy.
	 */
	private File imgFile;

	private static final int ablum = 0;

	private static final int camera = 1;

	/**
	 * Sent as urgentStatus: "1" once the urgent box is checked, "0" by default or once the
	 * non-urgent box is checked.
	 */
	private String urgent = "0";

	/**
	 * Filled from the question post response and sent with every image, so the image uploads start
	 * only after it is set.
	 */
	private String questionId = "";

	private LinearLayout lin_question;

	private LinearLayout lin_lin;
	private LinearLayout lin_linpro;

	private InputMethodManager imm;

	@SuppressLint("HandlerLeak")
	public Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(AskquestionActi.this, "提交失败", Toast.LENGTH_SHORT)
						.show();
				pro.cancel();
				break;
			case 1:
				Toast.makeText(AskquestionActi.this, "提交成功", Toast.LENGTH_SHORT)
						.show();
				lin_subquestion.setVisibility(View.GONE);
				// With attachments, the upload chain starts at index 0 and submitImage carries it
				// on; without any, the screen closes at once.
				if (liFiles.size() > 0) {
					submitImage(liFiles.get(0),0);
				} else {
					cancelPro();
					returnAndRefresh();
				}
				break;
			case 5:
				// Every thumbnail is rebuilt from lipics, so the child at position i gets id i and
				// the delete handler can use the id as a list index.
				gv.removeAllViews();
				for (int i = 0; i < lipics.size(); i++) {
					Bitmap bitmap = lipics.get(i);
					final RelativeLayout layout = new RelativeLayout(
							getApplicationContext());
					layout.setId(i);
					RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
							100, 100);
					params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					params1.leftMargin = 10;
					params1.topMargin = 10;
					ImageView image = new ImageView(getApplicationContext());
					ImageView imgdel = new ImageView(getApplicationContext());
					image.setScaleType(ScaleType.CENTER_CROP);
					image.setLayoutParams(params1);
					layout.addView(image);
					RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					params11.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					params11.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					params11.leftMargin = 95;
					imgdel.setLayoutParams(params11);
					imgdel.setImageResource(R.mipmap.iv_ask_del);
					BitmapDrawable drawable = new BitmapDrawable(getResources(),
							bitmap);
					try {
						image.setBackgroundDrawable(drawable);
					} catch (Exception e) {
						image.setBackgroundDrawable(drawable);
					}
					imgdel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The ids after the deleted one are shifted down before the view is
							// removed, so ids keep matching positions. Example: three thumbnails
							// with ids 0, 1, 2; deleting id 1 renames child 2 to id 1, then child
							// 1 is removed, leaving ids 0 and 1.
							int tag = layout.getId();
							for (int j = 0; j < lipics.size(); j++) {
								if (tag < j) {
									gv.getChildAt(j).setId(j - 1);
								}
							}
							gv.removeViewAt(tag);
							lipics.remove(tag);
							// lipics and liFiles grow together, as a bitmap is added only with its
							// saved file. The size check keeps the file removal in range.
							if (tag < liFiles.size()) {
								liFiles.remove(tag);
							}
						}
					});
					layout.addView(imgdel);
					gv.addView(layout);
				}
				break;
			}
		};
	};

	/**
	 * The dialog made here is only a default; showPro and cancelPro replace it during submission.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_askquestion);
		app = (MyApplication) getApplication();
		pro = new ProgressDialog(this);
		initViews();
	}

	@SuppressWarnings("deprecation")
	public void initViews() {

		iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
		iv_top_back.setOnClickListener(this);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("提问");
		findViewById(R.id.iv_top_right).setVisibility(View.GONE);
		lin_question = (LinearLayout) findViewById(R.id.lin_question);
		lin_question.setVisibility(View.VISIBLE);
		TextView rightText = (TextView) findViewById(R.id.tv_top_right_with_img);
		rightText.setText("提交");
		// setCompoundDrawables draws a drawable at its bounds, so getDrawableByResId sets them
		// first.
		rightText.setCompoundDrawables(
				getDrawableByResId(R.mipmap.iv_subque), null, null, null);

		iv_picture = (ImageView) findViewById(R.id.iv_picture);
		iv_picture.setOnClickListener(this);
		hs_biao_pro = (HorizontalScrollView) findViewById(R.id.hs_biao_pro);
		hs_biao = (HorizontalScrollView) findViewById(R.id.hs_biao);
		hs_biao_pro.setOnClickListener(this);
		hs_biao.setOnClickListener(this);
		tv_biao = (TextView) findViewById(R.id.tv_biao);
		tv_biao.setOnClickListener(this);
		tv_biao_pro = (TextView) findViewById(R.id.tv_biao_pro);
		tv_biao_pro.setOnClickListener(this);

		lin_camera = (LinearLayout) findViewById(R.id.lin_camera);
		lin_subquestion = (LinearLayout) findViewById(R.id.lin_subquestion);
		iv_subquestion_close = (ImageView) findViewById(R.id.iv_subquestion_close);
		lin_question.setOnClickListener(this);
		iv_subquestion_close.setOnClickListener(this);
		lin_camera.setOnClickListener(this);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		tv_camera = (TextView) findViewById(R.id.tv_camera);
		tv_camera.setOnClickListener(this);
		tv_openphoto = (TextView) findViewById(R.id.tv_openphoto);
		tv_openphoto.setOnClickListener(this);

		gv = (LinearLayout) findViewById(R.id.gv);
		
		lin_lin = (LinearLayout) findViewById(R.id.lin_lin);
		lin_linpro = (LinearLayout) findViewById(R.id.lin_linpro);

		et_datelimit = (EditText) findViewById(R.id.et_datelimit);
		et_askque_title = (EditText) findViewById(R.id.et_askque_title);
		et_queston_content = (EditText) findViewById(R.id.et_queston_content);
		// The pen icon acts as a hint: it is removed while the field has focus and comes back only
		// when the field is left empty.
		et_askque_title.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					et_askque_title.setCompoundDrawables(null, null, null, null);
				} else {
					String title = et_askque_title.getText().toString();
					if (TextUtils.isEmpty(title)) {
						Drawable drawableLeft = getResources().getDrawable(
								R.mipmap.iv_pen);
						drawableLeft.setBounds(0, 0,
								drawableLeft.getMinimumWidth(),
								drawableLeft.getMinimumHeight());
						et_askque_title.setCompoundDrawables(drawableLeft,
								null, null, null);
					} else {
						et_askque_title.setCompoundDrawables(null, null, null,
								null);
					}
				}
			}
		});
		et_queston_content.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					et_queston_content
							.setCompoundDrawables(null, null, null, null);
				} else {
					String content = et_queston_content.getText().toString();
					if (TextUtils.isEmpty(content)) {
						Drawable drawableLeft = getResources().getDrawable(
								R.mipmap.iv_pen);
						drawableLeft.setBounds(0, 0,
								drawableLeft.getMinimumWidth(),
								drawableLeft.getMinimumHeight());
						et_queston_content.setCompoundDrawables(drawableLeft,
								null, null, null);
					} else {
						et_queston_content.setCompoundDrawables(null, null,
								null, null);
					}
				}
			}
		});
		tv_submit_question = (TextView) findViewById(R.id.tv_submit_question);
		tv_submit_question.setOnClickListener(this);

		ckbox_urgent = (CheckBox) findViewById(R.id.ckbox_urgent);
		ckbox_unurgent = (CheckBox) findViewById(R.id.ckbox_unurgent);
		// The two boxes are mutually exclusive: a checked box becomes unclickable so a tap cannot
		// uncheck it, and the other box is unchecked and made clickable again.
		ckbox_unurgent
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							urgent = "0";
							ckbox_unurgent.setClickable(false);
							ckbox_urgent.setChecked(false);
							ckbox_urgent.setClickable(true);
						}
					}
				});
		ckbox_urgent.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					urgent = "1";
					ckbox_urgent.setClickable(false);
					ckbox_unurgent.setChecked(false);
					ckbox_unurgent.setClickable(true);
				}
			}
		});
	}

	/**
	 * Sets bounds to the drawable's minimum size, which setCompoundDrawables needs to draw it.
	 */
	private Drawable getDrawableByResId(int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		return drawable;
	}

	@Override
	protected void onResume() {
		addview();
		addProview();
		super.onResume();
	}

	/**
	 * Rebuilds the keyword chips from app.limark; any chip or the hint row opens MarktextActi to
	 * edit them.
	 */
	public void addview() {
		if (lin_lin.getChildCount() > 0) {
			lin_lin.removeAllViews();
		}
		if ((app.limark != null) && (app.limark.size() > 0)) {
			LayoutParams ll = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			ll.setMargins(10, 0, 0, 0);
			for (int i = 0; i < app.limark.size(); i++) {
				final String mark = app.limark.get(i);
				// Empty entries and the literal text "null" get no chip, but the tabs below are
				// still set when the list is non-empty.
				if (!TextUtils.isEmpty(mark) && !"null".equals(mark)) {
					TextView tv = new TextView(this);
					tv.setLayoutParams(ll);
					tv.setTextSize(13);
					tv.setTextColor(getResources().getColor(
							android.R.color.white));
					tv.setGravity(Gravity.CENTER);
					tv.setBackgroundResource(R.drawable.bg_text);
					tv.setText(mark);
					// The id is the entry's index in app.limark, so skipped entries leave gaps in
					// the ids.
					tv.setId(i);
					tv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent in = new Intent(AskquestionActi.this,
									MarktextActi.class);
							startActivity(in);
						}
					});
					lin_lin.addView(tv);
				}
			}
			// Any non-empty list sets the hint text to three tab characters; an empty or missing
			// list clears it.
			tv_biao.setText("\t\t\t");
		} else {
			tv_biao.setText("");
		}
		
	}
	
	/**
	 * Rebuilds the brand chips from app.prolist, each map holding seriesId, brandName and
	 * seriesName; a chip opens BrandsMarkActivity.
	 */
	public void addProview(){
		if (lin_linpro.getChildCount() > 0) {
			lin_linpro.removeAllViews();
		}
		if ((app.prolist != null) && (app.prolist.size() > 0)) {
			LayoutParams ll = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			ll.setMargins(10, 0, 0, 0);
			for (int i = 0; i < app.prolist.size(); i++) {
				TextView tv = new TextView(getApplicationContext());
				tv.setLayoutParams(ll);
				tv.setTextSize(13);
				tv.setTextColor(getResources().getColor(
						android.R.color.white));
				tv.setGravity(Gravity.CENTER);
				tv.setBackgroundResource(R.drawable.bg_text);
				// Each chip reads brand and series joined by a full-width bar, e.g. "A｜X".
				tv.setText(app.prolist.get(i).get("brandName") + "｜" + app.prolist.get(i).get("seriesName"));
				tv.setId(i);
				tv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent in = new Intent(AskquestionActi.this,BrandsMarkActivity.class);
						startActivity(in);
					}
				});
				lin_linpro.addView(tv);
			}
			tv_biao_pro.setText("\t\t\t");
		}else{
			tv_biao_pro.setText("");
		}
	}

	/** 隐藏软键盘 */
	private void hideInputManager() {
		// The title field's window token identifies the activity window, so the keyboard is hidden
		// whichever field opened it.
		if (imm == null) {
			imm = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(et_askque_title
					.getApplicationWindowToken(), 0);
		}
		// The manager is looked up again on each call because the reference is dropped here.
		imm = null;
	}

	/**
	 * 提示框
	 * 
	 * @param message
	 */
	private void showPro(String message) {
		// A dialog left over from the previous step is cancelled and reused with the new message,
		// so only one is on screen at a time.
		if (pro == null) {
			pro = new ProgressDialog(this);
		} else {
			pro.cancel();
		}
		pro.setMessage(message);
		pro.show();
	}

	/**
	 * 关闭提示框
	 */
	private void cancelPro() {
		if (pro != null) {
			pro.cancel();
		}
		// With the reference dropped, the next showPro builds a fresh dialog.
		pro = null;
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before every click is handled.
		hideInputManager();
		switch (v.getId()) {
		case R.id.hs_biao:
		case R.id.tv_biao:
			Intent it = new Intent(this, MarktextActi.class);
			startActivity(it);
			break;
		case R.id.hs_biao_pro:
		case R.id.tv_biao_pro:
			// A network type of 0 from MyUtil.getNetworkType shows a no-network toast instead of
			// opening the brand picker.
			if(MyUtil.getNetworkType(getApplication()) == 0){
				Toast.makeText(this, "暂无网络", Toast.LENGTH_SHORT).show();
			}else{
				Intent incheck = new Intent(AskquestionActi.this,CheckBrandActivity.class);
				// The result is handled by the brand branch of onActivityResult.
				startActivityForResult(incheck,RESULT_BRAND);
			}
			break;
		case R.id.iv_picture:
			// Focus is cleared and the title cursor hidden while the photo source overlay is
			// shown; dismissing it or choosing a source shows the cursor again.
			et_askque_title.clearFocus();
			et_askque_title.setCursorVisible(false);
			et_datelimit.clearFocus();
			et_queston_content.clearFocus();
			lin_camera.setVisibility(View.VISIBLE);
			break;

		case R.id.iv_subquestion_close:
			lin_subquestion.setVisibility(View.GONE);
			break;
		// The title is required; when there are neither brand labels nor keywords,
		// NoneBrandActivity is opened with type "ask" and its result shows the submit panel,
		// otherwise the panel opens directly.
		case R.id.lin_question:
			if(TextUtils.isEmpty(et_askque_title.getText().toString())){
				Toast.makeText(this, "问题标题不能为空", Toast.LENGTH_SHORT).show();
			}else{
				if(((app.prolist == null) || (app.prolist.isEmpty()))
						&& ((app.limark == null) || (app.limark.isEmpty()))){
					Intent incheck = new Intent(this,NoneBrandActivity.class);
					incheck.putExtra("type", "ask");
					startActivityForResult(incheck, RESULT_BRAND);
				}else{
					lin_subquestion.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.iv_top_back:
			// The label lists are app-wide, so they are emptied before leaving to keep them from
			// carrying over to the next question.
			if(app.limark != null){
				app.limark.clear();
			}
			if(app.prolist != null){
				app.prolist.clear();
			}
			finish();
			break;
		case R.id.tv_submit_question:
			submit();
			break;
		case R.id.lin_camera:

			lin_camera.setVisibility(View.GONE);
			et_askque_title.setCursorVisible(true);
			break;
		case R.id.tv_cancel:
			et_askque_title.setCursorVisible(true);
			lin_camera.setVisibility(View.GONE);
			break;
		case R.id.tv_openphoto:// 打开图库
			// Returns a content Uri that the album branch of onActivityResult turns into a file
			// path.
			Intent it1 = new Intent(Intent.ACTION_PICK);
			it1.setType("image/*");
			startActivityForResult(it1, ablum);
			lin_camera.setVisibility(View.GONE);
			et_askque_title.setCursorVisible(true);
			break;
		case R.id.tv_camera:// 打开相机
			lin_camera.setVisibility(View.GONE);
			et_askque_title.setCursorVisible(true);
			Intent it2 = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			try {
				// 指定sd卡路径为图片路径
				File sdDir = Environment.getExternalStorageDirectory();// 获取根目录
				// Photos go to a folder named wemanul under the external storage root, created
				// when absent.
				String filePath = sdDir.toString() + "/wemanul";
				File file = new File(filePath);

				if (!file.exists()) {
					file.mkdirs();
				}
				// The name comes from app.getPhotoFileName and the path is kept in mCameraPath for
				// the result handler.
				mCameraPath = filePath + "/" + app.getPhotoFileName();
				imgFile = new File(mCameraPath);
				if (!imgFile.exists()) {
					imgFile.createNewFile();
				}
				// From Android 7.0 on, passing a file Uri to another app throws, so a FileProvider
				// content Uri under the authority packageName + ".provider" is used there.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
					//通过FileProvider创建一个content类型的Uri
					Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imgFile);  
			        //设置照片的输出路径
			        it2.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);	 
			    }else{
			    	it2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
			    }
				startActivityForResult(it2, camera);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "图片保存失败",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The shared label lists are emptied here as well, since the system back key leaves
		// through finish without the top bar's clearing.
		if(app.limark != null){
			app.limark.clear();
		}
		if(app.prolist != null){
			app.prolist.clear();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == RESULT_OK) {
			Bitmap bitmap = null;
			switch (requestCode) {
			case ablum:
				Uri uri = data.getData();
				try {
					// The gallery result is a content Uri; the MediaStore DATA column gives the
					// file path on disk that the sampler reads.
					String[] pojo = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(uri, pojo,
							null, null, null);
					if (cursor != null) {
						int colunm_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String path = cursor.getString(colunm_index);
						Log.e("path", "" + path);
						// The compressed copy goes to a file of its own; the picked photo stays as it is.
						imgFile = File.createTempFile("IMG_", ".jpg", getCacheDir());
						// The bitmap argument is null at this point; the image is loaded from
						// path.
						bitmap = MyUtil.getSampleSizeBitmap(bitmap, path);
						// The bitmap is added only with its saved file, so lipics and liFiles share
						// indexes.
						if(MyUtil.saveCompressBitmap(bitmap, imgFile)) {
							lipics.add(bitmap);
							liFiles.add(imgFile);
							Log.e("leng", "" + lipics.size());
							myhandler.sendEmptyMessage(5);
						} 
					} else {
						Toast.makeText(this, "请选择本地图片", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case camera:
				// The camera app has written the photo to imgFile at mCameraPath; the sampled
				// bitmap is then compressed back over that same file.
				bitmap = MyUtil.getSampleSizeBitmap(bitmap, mCameraPath);
				if(MyUtil.saveCompressBitmap(bitmap, imgFile)) {
					lipics.add(bitmap);
					liFiles.add(imgFile);

					Log.e("图片的size", "" + liFiles.size());
					myhandler.sendEmptyMessage(5);
				}else{
					Toast.makeText(getApplicationContext(), "图片保存失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Picker screens report a cancel through the isCancel extra; a cancelled pick changes
			// nothing.
			case RESULT_BRAND:
				boolean isCancel = data.getBooleanExtra("isCancel", false);
	            if(!isCancel) {
	            	Bundle bundle =data.getExtras();
		            String type = data.getStringExtra("type");
		    		// A result with a type other than "ask" carries a brand and series to add as a
		    		// label; the NoneBrandActivity result, typed "ask", and one without extras
		    		// show the submit panel instead.
		    		if(bundle != null && !"ask".equals(type)){
		    			String seriesId = bundle.getString("seriesId");
						String brand = bundle.getString("brand");
						String series = bundle.getString("series");
						// The literal text "null" is treated as missing: brand and series become
						// empty, and the series id becomes "0".
						if("null".equals(brand)){
							brand = "";
						}
						if("null".equals(series)){
							series = "";
						}
						if("null".equals(seriesId)){
							seriesId = "0";
						}
						// A result with neither brand nor series adds no label.
						if(TextUtils.isEmpty(brand) && TextUtils.isEmpty(series)){
			    			return;
						}
						Map<String, Object> map1 = new HashMap<String, Object>();
						map1.put("seriesId", seriesId);
						map1.put("brandName", brand);
						map1.put("seriesName", series);
						// The label goes into the app-wide list, which submit reads later, and the
						// chips are redrawn at once.
						app.prolist.add(map1);
						addProview();
		    		}else{
		    			lin_subquestion.setVisibility(View.VISIBLE);
		    		}
	            }
				break;
			}

		}
	}

	public void delitem(int pos) {
		lipics.remove(pos);
		liFiles.remove(pos);
		ad.notifyDataSetChanged();
	}

	public void submit() {
		// The dialog stays until the response arrives; cancelPro in the callbacks closes it.
		showPro("正在提交...");
		RequestParams param = new RequestParams();
		param.put("qTitle", et_askque_title.getText().toString());
		param.put("qContent", et_queston_content.getText().toString());
		param.put("urgentStatus", urgent);
		param.put("qReward", "0");
		param.put("qTime", et_datelimit.getText().toString());
		param.put("userId", UserSharePrefence.getUserID(this));
		// Each label adds seriesId, a comma, brand|series and a comma; the trailing comma is cut.
		// Example: labels (12, A, X) and (0, B, Y) give "12,A|X,0,B|Y".
		String lagbels = "";
		if ((app.prolist != null) && (app.prolist.size() > 0)) {
			for (int i = 0; i < app.prolist.size(); i++) {
				lagbels = lagbels + app.prolist.get(i).get("seriesId")+","+app.prolist.get(i).get("brandName") + "|" + app.prolist.get(i).get("seriesName") + ",";
			}
			if (lagbels.length() > 0) {
				lagbels = lagbels.substring(0, lagbels.length() - 1);
			}
		}
		param.put("labels", lagbels);
		// Keywords are joined with commas, e.g. ["a", "b"] gives "a,b"; here, unlike the chips,
		// empty or "null" entries are not skipped.
		String qkeywords = "";
		if ((app.limark != null) && (app.limark.size() > 0)) {
			for (int i = 0; i < app.limark.size(); i++) {
				qkeywords = qkeywords + app.limark.get(i) + ",";
			}
			if (qkeywords.length() > 0) {
				qkeywords = qkeywords.substring(0, qkeywords.length() - 1);
			}
		}
		param.put("qkeywords", qkeywords);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Communication.addquestion, param,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						boolean isSuccess = false;
						String msg = "";
						try {
							JSONObject jo = new JSONObject(content);
							String status = jo.optString("status");
							msg = jo.optString("msg");
							// Only status "1" counts as success; its data object must hold
							// questionId, or a JSONException leads to the failure toast.
							if(status.equals("1")){
								isSuccess = true;
								JSONObject jd = jo.getJSONObject("data");
								questionId = jd.getString("questionId");
								try {
									float shang = Float.parseFloat("0");
									if (shang > 0) {
										float oldNum = app.userbean.getmCount();
										app.userbean.setmCount(oldNum - shang);
										UserSharePrefence.writeUserBean(AskquestionActi.this, app.userbean);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// The image uploads, or the final refresh, are left to handler
								// message 1.
								myhandler.sendEmptyMessage(1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally{
							// The dialog closes on every outcome; when images follow, submitImage
							// makes a new one. Failures show the server's msg, or a busy message
							// when msg is empty.
							cancelPro();
							if(!isSuccess) {
								if(!TextUtils.isEmpty(msg)) {
									Toast.makeText(AskquestionActi.this,msg,Toast.LENGTH_SHORT).show();
								} else{
									Toast.makeText(AskquestionActi.this,"系统繁忙，请稍候再试",Toast.LENGTH_SHORT).show();
								}
							}
						}
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						cancelPro();
						Toast.makeText(AskquestionActi.this, "提交失败",
								Toast.LENGTH_SHORT).show();
						super.onFailure(error, content);
					}
				});
	}
	
	/**
	 * Uploads the file at the given position of liFiles with the question id; each success starts
	 * the next upload from its callback, so uploads run one after another.
	 */
	public synchronized void submitImage(File file,final int position){
		showPro("正在上传第"+(position+1)+"张图片,请稍候。。。");
		RequestParams param = new RequestParams();
		param.put("questionId", questionId);
		try {
			param.put("questionImg", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The 1-based number of the image just sent, which is also the index of the next file to
		// send.
		final int picturePosition = position + 1;
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Communication.addquestionimg, param, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				boolean isSuccess = false;
				String msg = "";
				try {
					JSONObject jo = new JSONObject(content);
					String status = jo.optString("status");
					msg = jo.optString("msg");
					if(status.equals("1")){
						isSuccess = true;
						// Example with three files: position 0 gives picturePosition 1, so index 1
						// follows; position 2 gives 3, equal to the size, so the lists are cleared
						// and the screen refreshes and closes.
						if (picturePosition == liFiles.size()) {
							Toast.makeText(AskquestionActi.this, "提交完成",
									Toast.LENGTH_SHORT).show();
							lipics.clear();
							liFiles.clear();
							cancelPro();
							returnAndRefresh();
						} else {
							// The next upload reuses the dialog with a new message through
							// showPro.
							submitImage(liFiles.get(picturePosition), picturePosition);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally{
					if(!isSuccess) {
						if(!TextUtils.isEmpty(msg)) {
							Toast.makeText(AskquestionActi.this,msg,Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(AskquestionActi.this,"图片上传失败",Toast.LENGTH_SHORT).show();
						}
					}
					// The dialog is closed once the last image's response is handled, or when an
					// image is refused, as no further image is sent then.
					if (!isSuccess || picturePosition == liFiles.size()) {
						cancelPro();
					}
				}
				super.onSuccess(content);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				// On a transport failure the chain stops, and the attachments stay in the lists.
				if (pro != null) {
					pro.cancel();
				}
				Toast.makeText(getApplicationContext(), "图片上传失败",
						Toast.LENGTH_SHORT).show();
				super.onFailure(error, content);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the photo source overlay, then the submit panel, and only then leaves
		// the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (lin_camera.getVisibility() == View.VISIBLE) {
				lin_camera.setVisibility(View.GONE);
				return true;
			} else if (lin_subquestion.getVisibility() == View.VISIBLE) {
				lin_subquestion.setVisibility(View.GONE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void returnAndRefresh() {
		// Sends a broadcast with type "refresh" under this action so its receiver can reload, then
		// closes the screen.
		Intent intent = new Intent("com.belvovik.fragment.Qustionfragment.BROADCAST_QUESTiON");
		Bundle b = new Bundle();
		b.putString("type", "refresh");
		intent.putExtras(b);
		sendBroadcast(intent);
		finish();
	}
}
