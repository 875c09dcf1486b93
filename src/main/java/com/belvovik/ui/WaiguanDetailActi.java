/*
 * Shows one series' appearance picture with marked points, a toggleable list of fitting product
 * names, and an error-report button. The picture data arrives as the ClickablePic extra "bean" and
 * is drawn by MapAreaView, which reports point taps to mHandler as a String array of html, title
 * and zero-based index. The first tap on a point shows its title and its "n / total" position, and
 * a second tap on the same point opens PicinfoDetailActivity with the html and title. The arrow
 * buttons move currentPoint, a one-based position, and pass the matching zero-based index to
 * iv_mapview.click. The error report first checks storage permissions through EasyPermissions,
 * then saves a screenshot and opens CheckErrorActi.
 */
package com.belvovik.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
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
import com.belvovik.adapter.ProductNameAdapter;
import com.belvovik.model.ClickablePic;
import com.belvovik.until.Communication;
import com.belvovik.until.Constant;
import com.belvovik.until.MapAreaView;
import com.belvovik.until.easypermissions.EasyPermissions;
import com.belvovik.until.imagefethcher.ImageFetcher;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class WaiguanDetailActi extends AppCompatActivity implements View.OnClickListener , CompoundButton.OnCheckedChangeListener, EasyPermissions.PermissionCallbacks{
	private ClickablePic pic;
	private ProductNameAdapter wordaAdapter;
	private ImageFetcher mImageFetcher;
	private MapAreaView iv_mapview;
	private MyApplication app;
	private int Scrwidth;
	private TextView tv1;
	private ImageView new_check_looks_ser;
    private CheckBox check_shihe_waiguan;
    private LinearLayout lin_waiguan_shihe;
    private ListView lv_waiguan_shihe;
	private ImageView nileft, niright;
    private TextView tv_showpoint;
	private String mark = "";
    /**
     * Starts as "-1", so the first reported point never matches and is shown instead of opened.
     */
    private String lastMark = "-1";
    /**
     * One-based position of the selected point, where 0 means no point is selected yet. From 0,
     * the right arrow moves to 1 and calls click(0).
     */
    private int currentPoint =0;
    private List<Map<String, Object>> listpro;
	//再次点击同一标注点时打开详情，否则显示该标注点
	protected Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Object obj = msg.obj;
			if(obj !=null){
				// params[2] is the zero-based point index and must parse as an integer. For
				// example, "2" with 5 points shows "3 / 5" and sets currentPoint to 3, which keeps
				// the arrows in step with taps.
				String params[]=(String[]) obj;
				mark = params[2];
				if(mark.equals(lastMark)){
					Intent it = new Intent(getApplicationContext(), PicinfoDetailActivity.class);
					it.putExtra("html", params[0]);
					it.putExtra("title", params[1]);
					startActivity(it);
				}else{
					tv1.setText(params[1]);
                    tv_showpoint.setText((Integer.parseInt(params[2]) + 1) + " / " + pic.getPoints().size());
                    tv_showpoint.setVisibility(View.VISIBLE);
                    currentPoint = Integer.parseInt(params[2]) + 1;
                }
				// Updated in both branches, so a third tap on the same point opens the details
				// again.
				lastMark=mark;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_waiguan);
	
		app=(MyApplication)getApplication();

		findViewById(R.id.iv_top_back1).setOnClickListener(this);
		findViewById(R.id.iv_top_right1).setOnClickListener(this);

        nileft = ((ImageView) findViewById(R.id.nileft));//上首图片
        niright = ((ImageView) findViewById(R.id.niright));//下首图片
		tv_showpoint = (TextView) findViewById(R.id.tv_showpoint);
        nileft.setOnClickListener(this);
        niright.setOnClickListener(this);
		((TextView)findViewById(R.id.tv_top_title1)).setText(getIntent().getStringExtra("brandname")
				+"\n"+app.typeno.get("seriesName").toString());//系列外观标题：品牌名+型号
		tv1=(TextView)findViewById(R.id.tv_quantuname);//标注点名
		pic = (ClickablePic)getIntent().getSerializableExtra("bean");//拿到系列外观
        Log.e("pic", pic.getProductshihe());
		check_shihe_waiguan=(CheckBox)findViewById(R.id.check_shihe_waiguan);
		check_shihe_waiguan.setVisibility(View.GONE);
        tv_showpoint.setVisibility(View.INVISIBLE);
        mImageFetcher=new ImageFetcher(this,800);
		mImageFetcher.setLoadingImage(R.mipmap.loading_default);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// The screen width in pixels is handed to iv_mapview.init in init().
		Scrwidth = metric.widthPixels;
		iv_mapview=(MapAreaView)findViewById(R.id.iv_mapview);
		lin_waiguan_shihe=(LinearLayout)findViewById(R.id.lin_waiguan_shihe);
		lv_waiguan_shihe=(ListView)findViewById(R.id.lv_waiguan_shihe);
		new_check_looks_ser=(ImageView)findViewById(R.id.new_check_looks_ser);
		new_check_looks_ser.setOnClickListener(this);
		initshihe();
		init();
	}

	public void initshihe(){
		listpro=new ArrayList<Map<String, Object>>();
		try {
			// The product field is parsed as a JSON array, and each element becomes a map with the
			// key "productName" for ProductNameAdapter. On a JSONException the entries already
			// added are kept, and the adapter is still set.
			JSONArray ja=new JSONArray(pic.getProductshihe());
			for (int i=0;i<ja.length();i++){
				String js=ja.getString(i);
				Map<String, Object> map=new HashMap<>();
				map.put("productName", js);
				listpro.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		wordaAdapter=new ProductNameAdapter(listpro, this, ParamList.SHIHEDIMEN);
		lv_waiguan_shihe.setAdapter(wordaAdapter);
	}
	//初始化标注图并加载图片
	public void init(){
		iv_mapview.init(pic, Scrwidth ,50);
		// The handler must be set here so that point taps reach mHandler.
		iv_mapview.setHandler(mHandler);
		try {
            String imgUrl = pic.getUrl().toString();
			// The image path is relative and is prefixed with Communication.HOST. Any exception
			// while loading is only logged.
			mImageFetcher.loadImage(Communication.HOST+imgUrl, iv_mapview,false);
			iv_mapview.setScaleType(ImageView.ScaleType.FIT_START);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//截屏后跳转到纠错界面
	private void checkError1(Activity acti) {
		// Captures the window's decor view from its drawing cache and writes it as a PNG to a
		// fixed file under Constant.SDCARD. It then passes that path, with the "mod" and "flag"
		// extras, to CheckErrorActi.
		ProgressDialog pro = new ProgressDialog(this);
		pro.show();
		String fname = Constant.SDCARD + "screenshot.png";
		View view = acti.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		// When no cache bitmap is produced, the dialog is closed and nothing is opened.
		if (bitmap != null) {
			System.out.println("");
			Log.e("123", "bitmap got!");
		} else {
			pro.cancel();
			return;
		}
		try {
			FileOutputStream fo = new FileOutputStream(fname);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo);
			Log.e("123", "bitmap got!");
			Intent in = new Intent(this, CheckErrorActi.class);
			in.putExtra("url", fname);
			in.putExtra("mod", "系列外观");
			in.putExtra("flag", "ser");
			startActivity(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the dialog whether the next screen was started or the write failed.
			pro.cancel();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_top_back1://返回按钮
				finish();
				break;
			case R.id.iv_top_right1:
	            // The top-right button toggles the product list between visible and gone.
	            if (lin_waiguan_shihe.getVisibility() == View.GONE) {
	                lin_waiguan_shihe.setVisibility(View.VISIBLE);
	            } else {
	                lin_waiguan_shihe.setVisibility(View.GONE);
	            }
	            break;
			case R.id.new_check_looks_ser:
                easyPermissions();
				break;
			case R.id.nileft:
				// Stops at the first point. click takes a zero-based index: currentPoint = 3 becomes 2
				// and calls click(1).
				if(currentPoint > 1){
                    currentPoint--;
                    Log.e("eeee", "111");
                    tv_showpoint.setText(currentPoint + " / " + pic.getPoints().size());
                    tv_showpoint.setVisibility(View.VISIBLE);
                    iv_mapview.click(currentPoint - 1);
                }
				break;
			case R.id.niright:
                Log.e("eeee", "111");
                // Stops at the last point, currentPoint = size. For example, currentPoint = 4 of 5
                // becomes 5 and calls click(4).
                if(currentPoint < pic.getPoints().size()){
                    currentPoint++;
                    tv_showpoint.setText(currentPoint + " / " + pic.getPoints().size());
                    tv_showpoint.setVisibility(View.VISIBLE);
                    iv_mapview.click(currentPoint - 1);
                }
				break;
			default:
				break;
		}
	}
    private void easyPermissions() {
        // Both storage permissions must be held before the screenshot is written.
        String[] perms = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            checkError1(this);
        } else {
            // Request code 0. The result comes back through onRequestPermissionsResult, which
            // hands it to EasyPermissions, and that calls onPermissionsGranted or
            // onPermissionsDenied.
            EasyPermissions.requestPermissions(this, "获取读取文件的权限",
                    0, perms);
        }
    }
    @Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    switch (buttonView.getId()) {
        case R.id.check_shihe_waiguan:
            if(isChecked){
                lin_waiguan_shihe.setVisibility(View.VISIBLE);
            }else{
                lin_waiguan_shihe.setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        // After the grant the same capture runs as when the permissions were already held. A
        // denial only shows a toast.
        checkError1(this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        Toast.makeText(this, "没权限", Toast.LENGTH_SHORT).show();
    }
}
