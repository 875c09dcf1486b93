/*
 * Shows the list held in app.prolist as a grid through BrandsMarkAdapter and lets entries be
 * removed through delitem. The list lives on the application object and is created here if it is
 * absent. delitem edits that list and then refreshes the adapter. The right-hand text button opens
 * CheckBrandActivity for a result, and an OK answer to that request closes this screen too. The
 * activity registers itself with the application in onCreate and unregisters in onDestroy.
 */
package com.belvovik.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.adapter.BrandsMarkAdapter;
import com.belvovik.sortlistview.CheckBrandActivity;

import java.util.ArrayList;
import java.util.Map;

public class BrandsMarkActivity extends Activity implements
		View.OnClickListener {

	private GridView gv;
	private ImageView iv_top_back;
	private TextView tv_top_title,tv_top_right;
	private MyApplication app;
	private BrandsMarkAdapter ap;
	/**
	 * Request code for the CheckBrandActivity launch; onActivityResult acts only when both this
	 * code and RESULT_OK match.
	 */
	private static final int RESULT_BRAND = 1000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_mark_text);
		app=(MyApplication)getApplication();
		app.addActivity1(this);
		init();
	}

	public void init() {
		iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
		iv_top_back.setOnClickListener(this);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("标签");
		findViewById(R.id.iv_top_right).setVisibility(View.GONE);
		tv_top_right=(TextView)findViewById(R.id.tv_top_right);
		tv_top_right.setVisibility(View.VISIBLE);
		tv_top_right.setText("添加");
		tv_top_right.setOnClickListener(this);
		findViewById(R.id.lin_add_mark).setVisibility(View.GONE);
		gv = (GridView) findViewById(R.id.gv_mark);
		// Creating the list here means the adapter is never handed null, even on the first visit.
		if(app.prolist==null)
		{
			app.prolist=new ArrayList<Map<String, Object>>();
		}
		// delitem removes from app.prolist and then notifies ap, so the grid stays in step only
		// while ap reads this same list object.
		ap = new BrandsMarkAdapter(app,this, app.prolist);
		gv.setAdapter(ap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_back:
			finish();

			break;
		case R.id.tv_top_right:
			Intent intent=new Intent(BrandsMarkActivity.this,CheckBrandActivity.class);
			startActivityForResult(intent, RESULT_BRAND);
			break;
		default:
			break;
		}
	}
	/**
	 * Removes the entry at pos; pos must be in 0..size-1, or List.remove throws
	 * IndexOutOfBoundsException.
	 */
	public void delitem(int pos)
	{
		app.prolist.remove(pos);
		ap.notifyDataSetChanged();
	}
	@Override
	protected void onDestroy() {
		app.removeActivity1(this);
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK&&requestCode==RESULT_BRAND)
		{
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
