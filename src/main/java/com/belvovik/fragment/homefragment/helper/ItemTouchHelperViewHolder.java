/*
 * Callbacks a view holder receives when selected and when cleared.
 */
package com.belvovik.fragment.homefragment.helper;

public interface ItemTouchHelperViewHolder {



   void onItemSelected();

   void onItemClear();
}
