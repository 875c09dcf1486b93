/*
 * Shows the user's saved series, one row per map with the brand and series names, a content area
 * of fixed width and a delete control. Tapping a row builds a small map of the series, stores it
 * as app.typeno and opens the series screen with the brand name as an extra. Tapping delete posts
 * the series id for removal. The result passes through the shared fields which and flag to a
 * Handler that shows a toast, asks MyCollectionsActivity (which the context must be) to drop the
 * row, and hides its progress.
 */
package com.belvovik.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.SeriesmainActivity;
import com.belvovik.common.UserSharePrefence;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.ui.user.MyCollectionsActivity;
import com.belvovik.until.Communication;
import com.belvovik.until.MyUtil;
import com.belvovik.until.imagefethcher.ImageFetcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CollectserAdapter extends BaseAdapter {

	private MyApplication app;
	private List<Map<String, Object>> listData;
	private Context mContext;
	private int scrwdth;
	private ImageFetcher mImageFetcher;
	private UserSharePrefence us;
	public CollectserAdapter(MyApplication app,List<Map<String, Object>> listData,Context context,int width,ImageFetcher mImageFetcher) {
		super();
		this.app = app;
		mContext = context;
		this.listData=listData;
		scrwdth=width;
		this.mImageFetcher = mImageFetcher;
		us=new UserSharePrefence();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, Object> map = listData.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with no parent, so the layout params on the layout's root are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.collect_item_ser, null);
			holder = new ViewHolder();
			
			holder.lay = (LinearLayout) convertView.findViewById(R.id.lay_cotent_ser);
			
			holder.ser = (TextView) convertView.findViewById(R.id.tv_ser_ser);
			holder.brand = (TextView) convertView.findViewById(R.id.tv_brand_ser);
			
			holder.del = (TextView) convertView.findViewById(R.id.tv_del_ser);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		android.widget.LinearLayout.LayoutParams sp_params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    	// Only the width is forced to the value given to the constructor; the height stays
    	// WRAP_CONTENT.
    	sp_params.width=scrwdth;
    	holder.lay.setLayoutParams(sp_params);
    	
		// New listeners are created on every bind so that a reused view always acts on the
		// position it currently shows.
		holder.lay.setOnClickListener(new myTouch(mContext,holder,position,listData,0));
		holder.del.setOnClickListener(new myTouch(mContext,holder,position,listData,1));
		holder.brand.setText(map.get("brandName").toString());
		holder.ser.setText(map.get("seriesName").toString());

		return convertView;
	}

	class ViewHolder {
		ImageView img;
		ImageView checked;
		TextView brand;
		TextView ser;
		TextView pro;
		LinearLayout lay;
		TextView del;
	}


	@Override
	public int getCount() {
		return listData==null?0:listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public class myTouch implements View.OnClickListener{
		ViewHolder vh;int pos;List<Map<String, Object>> list;Context con;int type;
		public myTouch(Context con, ViewHolder vh,int pos,List<Map<String, Object>> list,int type){
			this.vh=vh;
			this.pos=pos;
			this.con=con;
			this.list = list;
			this.type = type;
		}
		@Override
		public void onClick(View v) {
			if(type == 0){
				Intent in=new Intent(con,SeriesmainActivity.class);
				in.putExtra("brandName", list.get(pos).get("brandName").toString());
				// Only seriesName and seriesId come from the row; imgUrl and seriesShowUrl are set
				// to empty strings, so the series screen gets no image paths from here.
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("seriesName", list.get(pos).get("seriesName").toString());
				map.put("seriesId", list.get(pos).get("seriesId").toString());
				map.put("imgUrl", "");
				map.put("seriesShowUrl", "");
				// Stored in the application object before startActivity is called, so the map is
				// already set when the series screen is requested.
				app.typeno=map;
				con.startActivity(in);
			}else if( type==1){
				// The key sent for removal is the row's seriesId, not an id field.
				String pid = list.get(pos).get("seriesId").toString();
				which = pos;
				del( pid);
			}
		}
		
	}
        
    private int which ;
    private boolean flag;
    /**
     * Bound to the looper of the thread that creates the adapter, so the toast and the activity
     * calls run on that thread whatever thread delivers the HTTP result.
     */
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		// cancelPro runs after any message, so the progress shown by del is dismissed on
    		// success and on failure.
    		switch (msg.what) {
			case 0:
				// Reads flag as set by the response callback; DelRefrashser gets the row index
				// saved in which.
				if (flag) {
					 MyUtil.showToast(mContext, "删除成功！");
					 ((MyCollectionsActivity)mContext).DelRefrashser(which);
				} else {
					MyUtil.showToast(mContext, "删除失败！");
				}
				break;
			default:
				break;
			}
        	((MyCollectionsActivity)mContext).cancelPro();
    	}
	}; 

	    private void del (String pid){
	    	((MyCollectionsActivity)mContext).showPro();
	    	
	    	RequestParams param = new RequestParams();
	    	// Sends userId, the series id and a fixed productId of "00" to the same endpoint the
	    	// product adapter uses.
	    	param.put("userId",UserSharePrefence.getUserID(mContext));
	    	param.put("seriesId", pid);
	    	param.put("productId", "00");
	    	AsyncHttpClient client = new AsyncHttpClient();
			client.post(Communication.DEL_COLLECTIONS, param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject show = new JSONObject(content);
					Log.e("删除",content);
			    	
			    	String sta = show.getString("status");
			    	// Success requires the JSON field status to parse as the integer 200. If the
			    	// body can't be parsed, the exception is caught, no message is sent, and the
			    	// handler does not run.
			    	if(Integer.parseInt(sta) == 200){
			    		handler.sendEmptyMessage(0);
				    	flag = true;
			    	}else {
			    		handler.sendEmptyMessage(0);
				    	flag = false;
				    }
				}catch (Exception e) {
					e.printStackTrace();
				}
				
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A network or HTTP failure also reaches the handler, reported as a failed delete.
				flag = false;
				handler.sendEmptyMessage(0);
			}
		});
	}

}
