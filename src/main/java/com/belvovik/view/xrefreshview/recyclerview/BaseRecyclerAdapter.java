/*
 * Splits positions between an optional header and the subclass's rows. getStart is 1 when a header
 * view is set and getItemCount adds it. getItemViewType gives position 0 its own type, and
 * onBindViewHolder subtracts getStart before calling the subclass. The header holder wraps the one
 * inflated view and is never bound. When attached to a grid, an XSpanSizeLookup is installed with
 * the grid's span count.
 */
package com.belvovik.view.xrefreshview.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter with an optional header row at position 0. Subclasses give the list
 * rows; their positions are list indexes (adapter position - getStart()). In a grid the header
 * spans the whole row.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Negative so it cannot clash with the 0 returned for every list row; subclasses only ever see
     * viewType 0.
     */
    private static final int VIEW_TYPE_HEADER = -1;

    protected View customHeaderView;

    /** Inflates the layout as the header row and returns it. */
    public View setHeaderView(int id, RecyclerView recyclerView) {
        // Inflated with the RecyclerView as parent for its layout params but not attached; the
        // adapter attaches it as a row.
        customHeaderView = LayoutInflater.from(recyclerView.getContext()).inflate(id, recyclerView, false);
        // A header shifts every row's adapter position by one, so the whole list is refreshed.
        notifyDataSetChanged();
        return customHeaderView;
    }

    public boolean isHeader(int position) {
        return customHeaderView != null && position == 0;
    }

    /** No screen sets a footer row. */
    public boolean isFooter(int position) {
        return false;
    }

    /** The adapter position of list index 0. */
    public int getStart() {
        // With a header and 5 rows, getItemCount is 6 and adapter position 3 binds list index 2.
        return customHeaderView == null ? 0 : 1;
    }

    /** The number of list rows, the header not counted. */
    public abstract int getAdapterItemCount();

    public abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    /** @param position the list index */
    public abstract void onBindItemViewHolder(VH holder, int position);

    @Override
    public int getItemCount() {
        return getAdapterItemCount() + getStart();
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? VIEW_TYPE_HEADER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            // Every header holder wraps the same customHeaderView instance.
            return new RecyclerView.ViewHolder(customHeaderView) {
            };
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header is not bound; its content is whatever the caller put into the view
        // setHeaderView returned.
        if (!isHeader(position)) {
            onBindItemViewHolder((VH) holder, position - getStart());
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Installed only if the grid layout manager is set before the adapter; one set later keeps
        // its own span lookup.
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new XSpanSizeLookup(this, grid.getSpanCount()));
        }
    }
}
