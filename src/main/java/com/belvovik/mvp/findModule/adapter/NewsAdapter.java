/*
 * Shows DiscoverList news rows in a RecyclerView: each row has a title, an author-and-time line
 * and a Glide-loaded image, and a tap goes to itemOnClickListener. The adapter holds and grows the
 * caller's own list. addList is the way to append, so that the inserted range is announced.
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
import com.belvovik.mvp.findModule.model.DiscoverList;

import java.util.List;

/**
 * 新闻列表
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsHolder> {
    private Context context;
    private List<DiscoverList> list;
    private itemOnClickListener listener;

    public NewsAdapter(Context context, List<DiscoverList> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 加载更多
     */
    public void addList(List<DiscoverList> more) {
        // start is the old size, so the new items take positions start to start + more.size() - 1.
        int start = list.size();
        list.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    public void setItemOnClickListener(itemOnClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public NewsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NewsHolder(LayoutInflater.from(context).inflate(R.layout.item_news, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NewsHolder holder, final int position) {
        final DiscoverList item = list.get(position);
        holder.title.setText(item.getTitle());
        // The editor is the author unless it is empty, and then the nickname is used. With editor
        // "", nickname "abc" and time "t", the info line is "abc   t", with three spaces between.
        String author = item.getEditor().isEmpty() ? item.getNickname() : item.getEditor();
        holder.info.setText(String.format("%s   %s", author, item.getCreateTime()));
        Glide.with(context).load(item.getImage()).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener must be set before any tap. The item and position are captured when
                // the row is bound.
                listener.itemOnClick(item, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class NewsHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView info;

        NewsHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_news_image);
            title = itemView.findViewById(R.id.tv_news_title);
            info = itemView.findViewById(R.id.tv_news_info);
        }
    }

    public interface itemOnClickListener {
        void itemOnClick(DiscoverList itemData, int pos);
    }
}
