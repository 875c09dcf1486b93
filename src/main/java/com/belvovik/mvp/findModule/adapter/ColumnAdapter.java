/*
 * Shows a list of DiscoverSpecial items in a RecyclerView, one row per item with its title and a
 * Glide-loaded image, and reports a tapped row through ItemClickListener. The adapter reads from
 * and appends to the very list passed to its constructor. That list and the rows stay in step only
 * if changes go through addData.
 */
package com.belvovik.mvp.findModule.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvovik.R;
import com.belvovik.mvp.findModule.model.DiscoverSpecial;

import java.util.List;

/**
 * 专题列表
 */
public class ColumnAdapter extends RecyclerView.Adapter<ColumnAdapter.ColumnHolder> {
    private Context context;
    private List<DiscoverSpecial> list;
    private ItemClickListener listener;

    public ColumnAdapter(Context context, List<DiscoverSpecial> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Appends to the shared list and announces only the new range, so rows already shown are not
     * rebound. With 10 items and 5 more, rows 10 to 14 are inserted.
     */
    public void addData(List<DiscoverSpecial> more) {
        int start = list.size();
        list.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ColumnHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColumnHolder(LayoutInflater.from(context).inflate(R.layout.item_column, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ColumnHolder holder, final int position) {
        final DiscoverSpecial item = list.get(position);
        holder.title.setText(item.getTitle());
        Glide.with(context).load(item.getImage()).into(holder.image);
        // setItemClickListener must have been called before a tap. The item and position are the
        // ones captured when this row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.setItemclick(item, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ColumnHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        ColumnHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_column_image);
            title = itemView.findViewById(R.id.tv_column_title);
        }
    }

    public interface ItemClickListener {
        void setItemclick(DiscoverSpecial item, int position);
    }
}
