/*
 * Lists the dimension modules of the series stored in app.typeno, as fetched from the server.
 * onCreate reads the brandname extra and app.typeno, sets a two-line title, and initData sends the
 * series id. Each element of the response array becomes a Seriesdimens holding its image URL,
 * dimension rows, product names, module id and name, and parameter rows, all collected into li.
 * Tapping a row opens DimensActivity with that module and the brand name.
 */
package com.belvovik.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.adapter.deminsAdapter;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.model.Seriesdimens;
import com.belvovik.until.Communication;
import com.belvovik.until.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeriesDeminsActi extends Activity implements View.OnClickListener{
	private ImageView backBtn;
	private ProgressDialog pro;
	MyApplication app=null;
	Map<String, Object> typeno=null;
	private String brandname;
	Seriesdimens dimens;
	private deminsAdapter da ;
	ListView lv;
	/**
	 * Filled only after a successful response with at least one module; the click listener is
	 * attached at the same moment and indexes this list by row.
	 */
	List<Seriesdimens> li;
	List<Map<String, Object>> listData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.layout_series_dimens);
    	brandname=this.getIntent().getStringExtra("brandname");
    	app=(MyApplication) getApplication();
    	backBtn=(ImageView) findViewById(R.id.iv_top_back1);
    	backBtn.setOnClickListener(this);
    	((ImageView)findViewById(R.id.iv_top_right1)).setVisibility(View.INVISIBLE);
    	((TextView)findViewById(R.id.tv_top_title1)).setText(brandname+"\n"+app.typeno.get("seriesName").toString());
    	typeno=app.typeno;
    	lv=(ListView) this.findViewById(R.id.lv_seriesdimens);
    	initData();
    }
	private void showPro(String message) {
		if (pro == null) {
			pro = new ProgressDialog(this);
		}
		if (pro.isShowing())
			pro.cancel();
		pro.setMessage(message);
		pro.show();
	}

	private void cancelPro() {
		try {
			if (pro != null) {
				pro.cancel();
			}
		} finally {
			pro = null;
		}
	}
	private void initData() {
		showPro("数据加载中...");
		RequestParams param = new RequestParams();
		
		// seriesId must be present in app.typeno, since toString is called on its value.
		param.put("seriesId", typeno.get("seriesId").toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Communication.SERIESDEMINS, param,
				new AsyncHttpResponseHandler() {
					public void onSuccess(String content) {
						try {
							JSONObject object = new JSONObject(content);
							int status = object.optInt("status");
							// Either 1 or 200 counts as success.
							if (1==status||200==status) {
								String stores = object.optString("data");
								// data is read as text and parsed again as an array; if it is not
								// an array the constructor throws, the catch below takes it, and
								// no list is shown.
								JSONArray array = new JSONArray(stores);
								if (array != null && array.length() > 0) {
									 li = new ArrayList<Seriesdimens>();
									for (int i = 0; i < array.length(); i++) {
										Seriesdimens sd=new Seriesdimens();
										JSONObject child = (JSONObject) array
												.get(i);
										sd.setImageUrl(child.optString("dimensionUrl"));
										// A missing dimension array is stored as null rather than
										// an empty list.
										JSONArray ja=child.optJSONArray("dimension");
										sd.setData(ja==null? null : MyUtil.returnJsonList(ja)); 
										// productName is required: getJSONArray throws when it is
										// absent, which aborts the parse of every module.
										JSONArray japro=child.getJSONArray("productName");
										List<Map<String, Object>> li1 = new ArrayList<Map<String, Object>>();
										if (japro != null && japro.length() > 0) {
											for (int j=0;j<japro.length();j++) {
												Map<String, Object> map1=new HashMap<String, Object>();	
												// Each name is wrapped in its own single-key map, so
												// ["A","B"] becomes [{productName=A},
												// {productName=B}].
												String js=japro.getString(j);
												map1.put("productName", js);
												li1.add(map1);
											}
										}
										// An empty product list is stored as null, the same way a
										// missing dimension or parameter array is.
										if (li1.size()<=0) {
											li1=null;
										}
									
										sd.setProData(li1);
										sd.setId(child.optInt("moduleId"));
										sd.setName(child.optString("moduleName"));
										JSONArray pa=child.optJSONArray("dimensionParam");
										sd.setSolution(pa==null ? null : MyUtil.returnJsonList(pa));
										li.add(sd);
									}
									da=new deminsAdapter(li, getApplicationContext());
									lv.setAdapter(da);
									lv.setOnItemClickListener(item);//点击事件
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// The dialog closes whether the parse succeeds or throws.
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

	AdapterView.OnItemClickListener item=new AdapterView.OnItemClickListener() {
		

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent in=new Intent(SeriesDeminsActi.this,DimensActivity.class);
			// Rows match li one to one because the adapter is built from li; the module itself
			// travels as the "bean" extra.
			in.putExtra("bean", li.get(position));
			in.putExtra("brandname", brandname);//提取品牌种类	
			startActivity(in);
			
		}
	};



	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_top_back1:
			finish();
			break;
		default:
			break;
		}
	}

}
