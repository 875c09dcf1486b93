/*
 * Callbacks for moving an item between positions and dismissing one.
 */
package com.belvovik.fragment.homefragment.helper;

public interface ItemTouchHelperAdapter {

   boolean onItemMove(int fromPosition, int toPosition);

   void onItemDismiss(int position);
}
