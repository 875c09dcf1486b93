/*
 * Callback used to request that dragging start for a view holder.
 */
package com.belvovik.fragment.homefragment.helper;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {


   void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
