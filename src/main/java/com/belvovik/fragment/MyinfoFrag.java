/*
 * Runs the user centre screen. It shows the stored profile (nickname, completion percent, head
 * picture) and loads the account balance from the server when the view is built and again on each
 * resume. Taps open the other user screens or log out. A tap on the head image opens a chooser for
 * camera or album. The chosen picture travels through onActivityResult, and album picks also go
 * through a crop step, before submit() uploads it. The field mCameraPath carries the image file
 * path across those asynchronous steps, and the ProgressDialog pro is shared by the balance
 * request and the upload.
 */
package com.belvovik.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.MainActivity;
import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.common.UserSharePrefence;
import com.belvovik.fragment.myinfofragment.AboutWeMunalActivity;
import com.belvovik.fragment.myinfofragment.MyquestionsActi;
import com.belvovik.fragment.myinfofragment.PersonalInfoActivity;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.ui.GuidePage;
import com.belvovik.ui.WheatAccountActi;
import com.belvovik.ui.user.AdviceActivity;
import com.belvovik.ui.user.MyCollectionsActivity;
import com.belvovik.ui.user.UserInfoActivity;
import com.belvovik.until.Communication;
import com.belvovik.until.MyUtil;
import com.belvovik.until.imagefethcher.ImageFetcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyinfoFrag extends Fragment implements View.OnClickListener {
	private MainActivity con;
	private View view;
	private ImageView imghead;
	private TextView tv_openphoto, tv_cancel, tv_camera, tv_myinf_personal,
			tv_myinf_question, tv_myinf_accountnum;
	private ImageFetcher imagefet;
	private LinearLayout lin_camera;
	private ProgressDialog pro;
	private MyApplication app;
	private Intent it;
	/**
	 * Path of the image to upload. It is set to a new empty file before the camera is launched,
	 * replaced by the album picture's resolved path, and replaced again by setPicToView with the
	 * cropped PNG. CAMERA results and submit() read it.
	 */
	String mCameraPath = "";
	/**
	 * Request codes for startActivityForResult. They must stay distinct because onActivityResult
	 * tells results apart only by these values.
	 */
	private static final int ALBUM = 0;
	private static final int CAMERA = 1;
	private static final int IMAGE_CUT = 2;
	private static final int USER_INFO = 3;
	/**
	 * Overwritten on every upload response that has data.headPicUrl, even when the status is not
	 * 1, because it is read before the status check.
	 */
	private String headPicUrl="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException unless the host activity is MainActivity.
		con = (MainActivity) getActivity();
		app = (MyApplication) con.getApplication();
		// Created once here. showPro recreates it only if it has become null.
		pro = new ProgressDialog(con);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.user_center, container, false);
		initView();
		// onResume calls this as well, so the balance is also refreshed after returning from
		// another screen.
		getDataDalance();
		return view;
	}

	private void initView() {
		TextView tv_neckname = (TextView) view.findViewById(R.id.tv_neckname);
		tv_neckname.setText(app.userbean.getNickName());

		// 完成度
		TextView tv_percent = (TextView) view.findViewById(R.id.tv_percent);
		tv_percent.setText(app.userbean.getPercent() + "%");

		// 进度条
		ProgressBar progressbar = (ProgressBar) view
				.findViewById(R.id.progressbar);
		// The cast to int drops any fractional part for the bar, while the text above shows the
		// full value.
		progressbar.setProgress((int) app.userbean.getPercent());

		tv_myinf_question = (TextView) view.findViewById(R.id.tv_myinf_question);
		tv_myinf_question.setOnClickListener(this);

		tv_myinf_accountnum = (TextView) view
				.findViewById(R.id.tv_myinf_account);
		tv_myinf_accountnum.setOnClickListener(this);

		tv_myinf_personal = (TextView) view
				.findViewById(R.id.tv_myinf_personal);
		tv_myinf_personal.setOnClickListener(this);
		// Chooser panel with camera, album and cancel entries. Tapping the panel background also
		// hides it, like tv_cancel.
		lin_camera = (LinearLayout) view.findViewById(R.id.lin_camera);
		lin_camera.setOnClickListener(this);
		((TextView) view.findViewById(R.id.tv_top_title)).setText("我");
		((TextView) view.findViewById(R.id.tv_top_right)).setText("退出");
		((TextView) view.findViewById(R.id.tv_top_right)).setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.tv_top_right)).setOnClickListener(this);
		((TextView) view.findViewById(R.id.lay_advice_zz))
				.setOnClickListener(this);// 意见反馈
		((TextView) view.findViewById(R.id.lay_about_zz))
				.setOnClickListener(this);// 使用说明
		((TextView) view.findViewById(R.id.tv_myinf_series))
				.setOnClickListener(this);// 系列
		((TextView) view.findViewById(R.id.tv_myinf_product))
				.setOnClickListener(this);// 产品
		((LinearLayout) view.findViewById(R.id.lay_edit))
				.setOnClickListener(this);// 编辑资料
		((ImageView) view.findViewById(R.id.iv_top_back))
				.setVisibility(View.INVISIBLE);
		((ImageView) view.findViewById(R.id.iv_top_right))
				.setVisibility(View.GONE);

		imghead = (ImageView) view.findViewById(R.id.iv_img);
		imghead.setOnClickListener(this);
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_camera = (TextView) view.findViewById(R.id.tv_camera);
		tv_openphoto = (TextView) view.findViewById(R.id.tv_openphoto);
		tv_cancel.setOnClickListener(this);
		tv_camera.setOnClickListener(this);
		tv_openphoto.setOnClickListener(this);
		imagefet = new ImageFetcher(con, 800);
		imagefet.setLoadingImage(R.mipmap.user_default);
		// Loads from Communication.HOST plus the relative path stored on the user bean. The
		// default mipmap is shown until it arrives.
		imagefet.loadImage(
				Communication.HOST + app.userbean.getHeadPicUrl(), imghead,
				false);
		
		//关于wemanual 点击事件
		TextView about_wemaunl = (TextView) view.findViewById(R.id.about_wemaunl);
		about_wemaunl.setOnClickListener(this);
		
	}
	@Override
	public void onResume() {
		getDataDalance();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent mIntent = null;
		switch (v.getId()) {
		case R.id.about_wemaunl:
			mIntent = new Intent(getActivity(), AboutWeMunalActivity.class);
			startActivity(mIntent);
			break;
		//相机
		case R.id.iv_img:
			// Only shows the chooser. The camera, album and cancel handlers each hide it again.
			lin_camera.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_camera:
			lin_camera.setVisibility(View.GONE);
			it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			try {
				File sdDir = null;
				// Makes sure the wemanul folder and an empty target file exist, so the camera app
				// has a destination to write into.
				sdDir = Environment.getExternalStorageDirectory();
				String path = sdDir.toString()+"/wemanul"; 
				File file = new File(path); 
		        if(!file.exists()){
		            file.mkdirs();
		        }
				mCameraPath=path+"/"+app.getPhotoFileName();
				File imgFile = new File(mCameraPath);
				if (!imgFile.exists()) {
					imgFile.createNewFile();
				}
				
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		        	it.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(con,
		        			con.getPackageName() + ".provider", imgFile));
				} else {
					it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
				}
				startActivityForResult(it, CAMERA);
			} catch (IOException e) {
				Toast.makeText(con.getApplicationContext(), "图片保存失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			break;
		case R.id.tv_cancel:
			lin_camera.setVisibility(View.GONE);
			break;
		case R.id.lin_camera:
			lin_camera.setVisibility(View.GONE);
			break;
		case R.id.tv_myinf_account:
			it = new Intent(con,WheatAccountActi.class);
			// Drops the two-character prefix that getDataDalance writes, so "收益12.5元" is sent as
			// "12.5元", with the trailing unit kept.
			it.putExtra("balance", tv_myinf_accountnum.getText().toString().substring(2));
			startActivity(it);
			break;
		case R.id.tv_myinf_personal:
			it = new Intent(con, PersonalInfoActivity.class);
			startActivity(it);
			break;
		case R.id.tv_myinf_question:
			it = new Intent(con, MyquestionsActi.class);
			startActivity(it);
			break;
		case R.id.lay_about_zz:
			it = new Intent(con, GuidePage.class);// 使用说明
			it.putExtra("comfrom", "useracti");
			startActivity(it);
			break;
		case R.id.tv_openphoto:// 从相册获取图片
			it = new Intent(Intent.ACTION_PICK);
			it.setType("image/*");
			startActivityForResult(it, ALBUM);
			lin_camera.setVisibility(View.GONE);
			break;
		case R.id.lay_advice_zz:
			it = new Intent(con, AdviceActivity.class);
			startActivity(it);
			break;
		case R.id.lay_edit:
			it = new Intent(con, UserInfoActivity.class);
			// Started for a result so the nickname can be refreshed in onActivityResult under
			// USER_INFO.
			startActivityForResult(it, USER_INFO);
			break;
		// 退出
		case R.id.tv_top_right:
			// Logout clears stored preferences and application state. No screen is started from
			// here.
			UserSharePrefence.clear(con);
			app.Clear();
			app.clearAllActivity();
			break;
		case R.id.tv_myinf_series:
			it = new Intent(con, MyCollectionsActivity.class);
			// The same activity serves both rows: "1" for the series row, "2" for the product row
			// below.
			it.putExtra("collectflag", "1");
			startActivity(it);
			break;
		case R.id.tv_myinf_product:
			it = new Intent(con, MyCollectionsActivity.class);
			it.putExtra("collectflag", "2");
			startActivity(it);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		// Hides the chooser when leaving the screen, so it is closed on return.
		if (imghead.getVisibility() == View.VISIBLE)
			lin_camera.setVisibility(View.GONE);
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, and mCameraPath keeps whatever value it had.
		if (con.RESULT_OK == resultCode) {
			switch (requestCode) {
			case ALBUM:// 相册选择完成
				// The DATA column query turns the picked content URI into a filesystem path. If
				// the cursor is null, the previous mCameraPath stays.
				Uri albumUri = data.getData();
				String[] projection = { MediaStore.Images.Media.DATA };
				// 好像是android多媒体数据库的封装接口，具体的看Android文档
				Cursor cursor = con.getContentResolver().query(albumUri, projection,
						null, null, null);
				// 按我个人理解 这个是获得用户选择的图片的索引值
				if (cursor != null) {
					int colunm_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// 将光标移至开头 ，这个很重要，不小心很容易引起越界
					cursor.moveToFirst();
					// 最后根据索引值获取图片路径
					String path = cursor.getString(colunm_index);
					mCameraPath = path;
				}
				// Cropping always receives the content URI, whether or not a path was resolved.
				startCropPicture(albumUri);
				break;
			case CAMERA:// 拍照选择完成
				// Camera shots skip cropping. The file written by the camera is decoded
				// down-sampled, compressed back into the same file, and uploaded only if that save
				// reports success.
				Bitmap bitmap=null;
				bitmap = MyUtil.getSampleSizeBitmap(bitmap,mCameraPath);
				File file = new File(mCameraPath);
				if(MyUtil.saveCompressBitmap(bitmap,file)){
					//压缩后上传服务器
					submit(mCameraPath);
				}
				break;
			case IMAGE_CUT:
				// Crop results arrive here. setPicToView handles both a null Intent and a returned
				// bitmap.
				setPicToView(data);
				break;
			case USER_INFO:
				// Looked up again because initView keeps this TextView only as a local.
				TextView tv_neckname = (TextView) view
						.findViewById(R.id.tv_neckname);
				tv_neckname.setText(app.userbean.getNickName());
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 上传图片
	 */
	public void submit(final String url) {
		pro.setMessage("正在上传图片");
		// Uses the same dialog instance as the balance loader.
		pro.show();
		RequestParams param = new RequestParams();
		param.put("userId", UserSharePrefence.getUserID(con));
		try {
			// If the file is missing, the error is only logged and the request is still sent
			// without headPic.
			param.put("headPic", new File(url));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		Log.e("ooo", param.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		// Expects {"status":..., "data":{"headPicUrl":...}} with status parseable as an integer. A
		// missing key or a non-numeric status throws inside the try, leaving isSuccess false, so
		// the finally block shows the failure toast and closes the dialog.
		client.post(Communication.UPLOADHEAD, param,
				new AsyncHttpResponseHandler() {
			@Override
					public void onSuccess(String content) {
						boolean isSuccess = false;
				try {
						JSONObject show = new JSONObject(content);
						String sta = show.getString("status");
						JSONObject data = show.getJSONObject("data");
						headPicUrl = data.getString("headPicUrl");
								if (Integer.parseInt(sta) == 1) {
							isSuccess=true;
									Bitmap bitmap=null;
									// Shows the local file just uploaded instead of downloading
									// the new URL. The URL is saved to the bean and persisted so
									// later loads use it.
									bitmap = MyUtil.getSampleSizeBitmap(bitmap, url);
									imghead.setImageBitmap(bitmap);
									app.userbean.setHeadPicUrl(headPicUrl);
									UserSharePrefence.writeUserBean(con, app.userbean);
								}
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						if(!isSuccess){
							Toast.makeText(con, "上传失败，请重试", Toast.LENGTH_SHORT).show();
						}
						if (pro != null)
							pro.cancel();
					}
					super.onSuccess(content);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					Toast.makeText(con, "上传失败，请重试", Toast.LENGTH_SHORT).show();
					if (pro != null)
						pro.cancel();
					super.onFailure(error, content);
				}
			});
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	private void startCropPicture(Uri uri) {
		// Asks for a 1:1 crop scaled to 150×150. With return-data true, the bitmap comes back in
		// the result's "data" extra, which setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE_CUT);
	}

	/**
	 * 保存裁剪后的图片
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bitmap bmap;
		// With no returned Intent, the album path resolved earlier is uploaded uncropped.
		if (picdata == null) {
			submit(mCameraPath);
		} else {
			bmap = picdata.getParcelableExtra("data");
			FileOutputStream fos = null;
			boolean saved = false;
			try {
				File sdDir = null;
				sdDir = Environment.getExternalStorageDirectory();
				String path = sdDir.toString() + "/wemanul"; 
				File file = new File(path); 
		        if(!file.exists()){
		            file.mkdirs();
		        }
				// The cropped bitmap goes into a new file, so mCameraPath no longer points at the
				// album original.
				mCameraPath = path + "/" + app.getPhotoFileName();
				File imgFile = new File(mCameraPath);
				if (!imgFile.exists()) {
					imgFile.createNewFile();
				}
				fos = new FileOutputStream(imgFile);
				// PNG is lossless, so the quality value 100 has no effect. saved reflects whether
				// compress wrote the image.
				saved = bmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The upload is attempted after the stream is closed, only when the bitmap was written.
				if (saved) {
					submit(mCameraPath);
				} else {
					Toast.makeText(con, "上传失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}
	/**
	 * 获取个人账户信息
	 */
	private void getDataDalance(){
		showPro("数据加载中，请稍候...");
		RequestParams params = new RequestParams();
		// Reads the user id from the in-memory bean, whereas submit reads it from
		// UserSharePrefence.
		params.put("userId", app.userbean.getUserId());
		AsyncHttpClient client=new AsyncHttpClient();
		client.get(Communication.MAISUBALANCE, params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				System.out.println("获取盈利额连接成功"+content);
				try {
					JSONObject object=new JSONObject(content);
					// optInt returns 0 for a missing RtnCode, so the label is left unchanged. For
					// {"RtnCode":200,"balance":"12.5"} the label becomes "收益12.5元". A missing
					// balance gives "收益元".
					int status = object.optInt("RtnCode");
					if (1 == status || 200 == status) {
						String balance = object.optString("balance");
						tv_myinf_accountnum.setText("收益"+balance+"元");
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Runs whether or not parsing succeeded, so the dialog never stays open after
					// a response.
					cancelPro();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				System.out.println("获取盈利额连接失败"+content);
				cancelPro();
				super.onFailure(error, content);
			}
		});
	}
	private void showPro(String message) {
		if(pro==null){
			pro = new ProgressDialog(con);
		}
		// A null or empty message falls back to the default loading text.
		if(TextUtils.isEmpty(message)){
			message="加载中，请稍候...";
		}
		pro.setMessage(message);
		pro.show();
	}

	private void cancelPro() {
		// Checks isShowing so calling this when nothing is displayed does nothing.
		if(pro!=null&&pro.isShowing()){
			pro.cancel();
		}
	}
}
