/*
 * Binds each followed-user map to a row with a nickname, a title and an avatar, reusing rows
 * through a ViewHolder stored as the view's tag. The list is held by reference, so rows the owner
 * appends appear after notifyDataSetChanged.
 */
package com.belvovik.fragment.myinfofragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovik.R;
import com.belvovik.until.Communication;
import com.belvovik.until.imagefethcher.ImageFetcher;

import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class PersonalInfoAdapter extends BaseAdapter {
	private List<Map<String, Object>> listData;
	private Context mContext;
	private ImageFetcher mImageFetcher;
	public PersonalInfoAdapter(List<Map<String, Object>> listData,Context mContext,ImageFetcher mImageFetcher) {
		this.listData=listData;
		this.mContext=mContext;
		this.mImageFetcher=mImageFetcher;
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
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its holder in the tag, so inflation and view lookups run
		// only for new rows.
		if (convertView == null) {
			holder=new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_personal_info_adapter,null);
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_title_personal_adapter);
			holder.title = (TextView) convertView.findViewById(R.id.tv_context_personal_adapter);
			holder.headPicUrl = (ImageView) convertView.findViewById(R.id.im_personal_headurl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String,Object> map=listData.get(position);
		if(map!=null){
			// "title", "nickname" and "headPicUrl" must all be present in the map, since toString
			// is called on each value.
			if(map.get("title").toString()!=null){
				holder.title.setText(map.get("title").toString());
			}else{
				holder.title.setText("大牛昵称");
			}
			if(map.get("nickname").toString()!=null){
				holder.nickname.setText(map.get("nickname").toString());
			}else{
				holder.title.setText("暂无帖子");
			}
			// A value whose text is "null" also falls back to the default avatar. Otherwise the
			// path is appended to Communication.HOST and loaded through ImageFetcher.
			if(map.get("headPicUrl").toString()==null||map.get("headPicUrl").toString().equals("null")){
				holder.headPicUrl.setImageResource(R.mipmap.user_default);
			}else{
				String url=map.get("headPicUrl").toString();
				mImageFetcher.loadImage(Communication.HOST+url,holder.headPicUrl, false);
			}
		}
		return convertView;
	}
	public class ViewHolder {
		private TextView title;
		private TextView nickname;
		private ImageView headPicUrl;
	}
}
