/*
 * Sets drag rules for ItemTouchHelper. getMovementFlags gives fixed rows no directions, so they
 * cannot be picked up, and onMove refuses fixed targets, so nothing is dropped onto them. Allowed
 * moves go to the adapter, whose return value tells ItemTouchHelper whether the swap took place.
 * The view holder is told when it is picked up and when it is let go, and the drag listener hears
 * of every release through clearView.
 */
package com.belvovik.view.xrefreshview.helper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.belvovik.fragment.homefragment.helper.ItemTouchHelperAdapter;
import com.belvovik.fragment.homefragment.helper.ItemTouchHelperViewHolder;
import com.belvovik.view.xrefreshview.recyclerview.BaseRecyclerAdapter;

/**
 * Drag to reorder in the home grid. Drags start only through ItemTouchHelper.startDrag (after a
 * long press); the header row and the last cell (the "添加" entry) neither move nor take another
 * cell's place. Moves go to the adapter as adapter positions. No swiping.
 */
public class MyItemTouchCallback extends ItemTouchHelper.Callback {
    private final ItemTouchHelperAdapter adapter;
    private OnDragListener onDragListener;

    public MyItemTouchCallback(Context context, ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    public MyItemTouchCallback setOnDragListener(OnDragListener onDragListener) {
        this.onDragListener = onDragListener;
        return this;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (isFixed(recyclerView, viewHolder.getAdapterPosition())) {
            return makeMovementFlags(0, 0);
        }
        // All four directions, because the items sit in a grid.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Checking the target keeps other cells from swapping into the fixed slots.
        if (isFixed(recyclerView, target.getAdapterPosition())) {
            return false;
        }
        return adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Long-press drag is off here, so a drag begins only when startDrag is called.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // When a drag ends this is called with ACTION_STATE_IDLE and a null holder, hence the
        // state check; the release side is handled in clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs once per released item after its drop animation, so onFinishDrag fires once per
        // drag.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
        if (onDragListener != null) {
            onDragListener.onFinishDrag();
        }
    }

    private boolean isFixed(RecyclerView recyclerView, int position) {
        RecyclerView.Adapter a = recyclerView.getAdapter();
        // A negative position covers NO_POSITION (-1) for holders no longer bound; the last
        // adapter position is fixed whether or not a header is set.
        return position < 0 || position == a.getItemCount() - 1
                || (a instanceof BaseRecyclerAdapter && ((BaseRecyclerAdapter) a).isHeader(position));
    }

    public interface OnDragListener {
        /** 拖拽结束 */
        void onFinishDrag();
    }
}
