/*
 * Binds a list of Subscribe modules to sub_item cells in a BaseRecyclerAdapter whose items start
 * at getStart(). Every adapter position is therefore shifted by that offset before it indexes the
 * list. setIsshow toggles edit mode, which showBadge reads to decide whether a cell shows its
 * delete badge; the cells must be rebound after a change. Drag callbacks from the item-touch
 * helper reorder or remove list entries directly, and a badge click reports the list index to the
 * listener.
 */
package com.belvovik.fragment.homefragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovik.R;
import com.belvovik.fragment.homefragment.helper.ItemTouchHelperAdapter;
import com.belvovik.fragment.homefragment.helper.ItemTouchHelperViewHolder;
import com.belvovik.model.Subscribe;
import com.belvovik.until.Communication;
import com.belvovik.view.xrefreshview.recyclerview.BaseRecyclerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The cells of the subscriptions grid below the banner header. In edit mode every module shows a
 * delete badge (not the "添加" cell, which stays last); drags reorder the list itself.
 */
public class SimpleAdapter extends BaseRecyclerAdapter<SimpleAdapter.SimpleAdapterViewHolder> implements ItemTouchHelperAdapter {
	private List<Subscribe> list;
	private Context context;
	private OnSingleItemClickListener listener;
	/**
	 * The edit-mode flag, false until setIsshow(true) is called.
	 */
	private boolean isshow;

	public SimpleAdapter(List<Subscribe> list, Context context, OnSingleItemClickListener listener) {
		this.list = list;
		this.context = context;
		this.listener = listener;
	}

	/** 编辑状态 */
	public void setIsshow(boolean isshow) {
		this.isshow = isshow;
	}

	@Override
	public int getAdapterItemCount() {
		return list.size();
	}

	@Override
	public SimpleAdapterViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		return new SimpleAdapterViewHolder(LayoutInflater.from(context).inflate(R.layout.sub_item, parent, false));
	}

	@Override
	public void onBindItemViewHolder(final SimpleAdapterViewHolder holder, int position) {
		Subscribe subscribe = list.get(position);
		holder.name.setText(subscribe.getMname());
		if (subscribe.getPicUrl() != null) {
			ImageLoader.getInstance().displayImage(Communication.HOST + subscribe.getPicUrl(), holder.pic);
		} else {
			// The picture is cleared so that a recycled cell does not show the previous module's
			// picture.
			holder.pic.setImageDrawable(null);
		}
		holder.showBadge(position);
		// A new listener is set on each bind and reads the holder's current position at click
		// time, so the index stays correct after moves.
		holder.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list index, not the adapter position (the header is at 0).
				listener.deldete(holder.getAdapterPosition() - getStart());
			}
		});
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		// With getStart() at 1, moving adapter position 3 to 1 removes list index 2 and inserts it
		// at index 0. The list is changed before the notify call, so the move is shown over data
		// that already matches.
		list.add(toPosition - getStart(), list.remove(fromPosition - getStart()));
		notifyItemMoved(fromPosition, toPosition);
		return true;
	}

	@Override
	public void onItemDismiss(int position) {
		// Removes list index position minus getStart(), then notifies with the unshifted adapter
		// position.
		list.remove(position - getStart());
		notifyItemRemoved(position);
	}

	public class SimpleAdapterViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
		ImageView pic;
		TextView name;
		ImageView del;

		public SimpleAdapterViewHolder(View itemView) {
			super(itemView);
			pic = (ImageView) itemView.findViewById(R.id.iv_sub);
			name = (TextView) itemView.findViewById(R.id.tv_sub);
			del = (ImageView) itemView.findViewById(R.id.iv_del);
		}

		/** The badge of the module at this list index, in edit mode. */
		void showBadge(int position) {
			// With 5 entries, indices 0 to 3 get a badge in edit mode and index 4 never does.
			del.setVisibility(isshow && position < list.size() - 1 ? View.VISIBLE : View.GONE);
		}

		/** Picked up: the cell moves without its badge. */
		@Override
		public void onItemSelected() {
			del.setVisibility(View.GONE);
		}

		/** Dropped: the cell shows its badge like the others, where it now is. */
		@Override
		public void onItemClear() {
			// Converts the adapter position back to the list index that showBadge expects, the
			// same index that onBindItemViewHolder uses with list.get.
			showBadge(getAdapterPosition() - getStart());
		}
	}

	public interface OnSingleItemClickListener {
		/** @param position the index in the list of modules */
		void deldete(int position);
	}
}
