/*
 * Renders a post detail screen as one RecyclerView list: a header row with title and author line,
 * a WebView row holding the post HTML, a bottom row with reward and comment-count controls and a
 * sort switch, then one row per comment. The row kind depends only on adapter position: positions
 * 0 to 2 are fixed, and every later position maps to commentList index position minus 3. User
 * actions on rows are not handled here but forwarded through OnClickEventListener. The host pushes
 * results back with setCommentList or setCommentItem, which re-bind the affected rows.
 */
package com.belvovik.mvp.findModule.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvovik.R;
import com.belvovik.mvp.findModule.model.Comment;
import com.belvovik.mvp.findModule.model.DiscoverList;
import com.belvovik.mvp.findModule.model.PostDetail;
import com.belvovik.until.HtmlFormat;
import com.belvovik.until.JavascriptInterface;
import com.belvovik.until.MyWebViewClient;

import java.util.List;

public class NewsDetailAdapter extends RecyclerView.Adapter {
    private Context context;

    private List<Comment> commentList;
    private PostDetail postDetail;
    /**
     * newsItem supplies the editor name that, when non-empty, replaces the post nickname in the
     * header.
     */
    private final DiscoverList newsItem;

    public NewsDetailAdapter(Context context, List<Comment> commentList,PostDetail postDetail,DiscoverList newsItem) {
        this.context = context;
        this.commentList = commentList;
        this.postDetail = postDetail;
        this.newsItem = newsItem;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so RecyclerView never reuses a holder built for
        // one position at another; the WebView row is built once and keeps its loaded page.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_haadview, parent, false);
            holder = new WebViewHolderView(view);
        } else if (viewType == 1) {
            // The WebView row is built in code rather than inflated, full width and sized to its
            // content; all its setup happens in the WebHolderView constructor.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WebView mView = new WebView(parent.getContext());
            mView.setLayoutParams(lp);
            holder = new WebHolderView(mView);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_haadviewbottom, parent, false);
            holder = new WebViewBottomView(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_comment, parent, false);
            holder = new CommentHolderView(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Type 1 has nothing to bind here because the WebView loaded the post content when its
        // holder was built.
        int type = getItemViewType(position);
        if (type == 0) {
            WebViewHolderView holderView = (WebViewHolderView) holder;
            holderView.title.setText(postDetail.getTitle().isEmpty() ? "" : postDetail.getTitle());
            // The editor name wins over the post nickname: editor "A" with nickname "B" shows "A",
            // while an empty editor shows "B".
            String nickname = newsItem.getEditor().isEmpty()?postDetail.getNickname():newsItem.getEditor();
            String createTime = postDetail.getCreateTime().isEmpty() ? "" : postDetail.getCreateTime();
            holderView.time.setText(String.format("%s   %s", nickname, createTime));
        } else if (type == 1) {

        }  else if(type == 2){
            WebViewBottomView holderView = (WebViewBottomView) holder;
            holderView.tv_dashang.setText(String.format("%s人进行了打赏", String.valueOf(postDetail.getRewardCount())));
            // The reward line is hidden when the count is 0 and shown otherwise.
            holderView.tv_dashang.setVisibility(postDetail.getRewardCount()==0?View.GONE:View.VISIBLE);
            // The count comes from the list held by the adapter, so it updates when setCommentList
            // re-binds.
            holderView.tv_commentCount.setText(String.format("%s条", String.valueOf(commentList.size())));
            holderView.icon_dashang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener must be registered through setOnClickEventListener before the
                    // user taps, since these handlers call it directly.
                    listener.dashang(postDetail);
                }
            });
            holderView.rg_comment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    // The comments button asks the host for sort type 0 and the newest button for
                    // sort type 1; any other checked id is ignored.
                    switch (checkedId){
                        case R.id.rb_comment:
                            listener.sort(0);
                            break;
                        case R.id.rb_new:
                            listener.sort(1);
                            break;

                    }
                }
            });
        }  else {
            CommentHolderView holderView = (CommentHolderView) holder;
            // Adapter positions 3 and up map to comment indexes; for example, position 5 shows
            // commentList.get(2).
            Comment comment = commentList.get(position - 3);
            holderView.nickName.setText(comment.getNickname());
            holderView.time.setText(comment.getCreateTime());
            holderView.content.setText(comment.getContent());
            holderView.zan.setText(String.valueOf(comment.getPrasiedCount()));
            Drawable img_off = context . getResources ().getDrawable(R.mipmap.iv_unlike);
            Drawable img_on = context.getResources().getDrawable(R.mipmap.iv_like);
            img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
            // Both icons take their bounds from the unliked icon, so swapping between them keeps
            // the text in the same place.
            img_on.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
            // A prasied value of 0 shows the off icon; any other value shows the on icon.
            if(comment.getPrasied()==0){
                holderView.zan.setCompoundDrawables(img_off, null, null, null);
            }else {
                holderView.zan.setCompoundDrawables(img_on, null, null, null);
            }
            // Each bind makes the like control clickable again; the click handler below disables
            // it until setCommentItem triggers a re-bind of this row.
            setZanClick(holderView.zan,true);
            Glide.with(context).load(comment.getHeadPicUrl()).into(holderView.icon);
            holderView.zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setZanClick(holderView.zan,false);
                    // Hands the host the comment and its list index, not its adapter position.
                    listener.dianzan(comment, position - 3);
                }
            });
        }
    }

    private void setZanClick(TextView zan, boolean clickable) {
        zan.setClickable(clickable);
    }

    @Override
    public int getItemCount() {
        // The three fixed rows are always counted, so with a null or empty comment list the
        // header, web content and bottom rows still show.
        return commentList != null ? commentList.size() + 3: 3;
    }

    /**
     * 设置某一项评论的点赞状态
     */
    public void setCommentItem(int position, int prasied) {
        // position here is a comment index; with a null or empty list the call does nothing.
        if(commentList!=null && !commentList.isEmpty()){
            commentList.get(position).setPrasied(prasied);
            // A prasied of 0 lowers the count by one, while any other value is added; for example,
            // 1 turns a count of 7 into 8.
            int change = prasied==0?-1:prasied;
            commentList.get(position).setPrasiedCount(commentList.get(position).getPrasiedCount()+change);
            // Adds the three fixed rows to the comment index to refresh the matching adapter row.
            notifyItemChanged(position + 3);
        }
    }

    class WebViewHolderView extends RecyclerView.ViewHolder {
        TextView title;
        TextView time;

        WebViewHolderView(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.tv_time);
        }
    }

    class WebViewBottomView extends RecyclerView.ViewHolder {
         ImageButton icon_dashang;
         TextView tv_dashang;
         TextView tv_commentCount;
         RadioGroup rg_comment;
        WebViewBottomView(View itemView) {
            super(itemView);
            icon_dashang = itemView.findViewById(R.id.icon_dashang);
            tv_dashang = itemView.findViewById(R.id.tv_dashang);
            tv_commentCount = itemView.findViewById(R.id.tv_commentcount);
            rg_comment = itemView.findViewById(R.id.rg_comment);
        }
    }

    class CommentHolderView extends RecyclerView.ViewHolder {
        TextView nickName;
        TextView zan;
        TextView time;
        TextView content;
        ImageView icon;

        CommentHolderView(View itemView) {
            super(itemView);
            nickName = itemView.findViewById(R.id.tv_nickname);
            zan = itemView.findViewById(R.id.tv_zan);
            time = itemView.findViewById(R.id.tv_time);
            content = itemView.findViewById(R.id.tv_content);
            icon = itemView.findViewById(R.id.iv_usericon);
        }
    }

    class WebHolderView extends RecyclerView.ViewHolder {
        public WebHolderView(View itemView) {
            super(itemView);
            WebView mWebView = (WebView)itemView;
            mWebView.getSettings().setJavaScriptEnabled(true);
            // The formatted HTML is written back into postDetail, so pcontent holds the
            // FullWebView result from this point on.
            postDetail.setPcontent(HtmlFormat.FullWebView(postDetail.getPcontent()));
            mWebView.loadDataWithBaseURL(null,HtmlFormat.getNewContent(postDetail.getPcontent()), "text/html", "utf-8", null);
            // Exposes a JavascriptInterface object to the page's scripts under the name
            // "imagelistner".
            mWebView.addJavascriptInterface(new JavascriptInterface(context), "imagelistner");
            mWebView.setWebViewClient(new MyWebViewClient(mWebView));
        }
    }

    /**
     * 设置评论列表
     * @param commentList
     */
    public void setCommentList(List<Comment> commentList){
        this.commentList = commentList;
        // Replacing the list re-binds every row, including the comment count in the bottom row.
        notifyDataSetChanged();
    }

    private OnClickEventListener listener;
    /**
     *设置回调监听
     * @param listener
     */
    public void setOnClickEventListener(OnClickEventListener listener) {
        this.listener = listener;
    }
    public interface OnClickEventListener {
        void sort(int type);
        void dashang(PostDetail postDetail);
        void dianzan(Comment comment,int position);
    }
}
