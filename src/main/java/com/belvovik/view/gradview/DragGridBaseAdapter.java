/*
 * Declares moving an item between positions and hiding one position.
 */
package com.belvovik.view.gradview;

public interface DragGridBaseAdapter {
   
    public void reorderItems(int oldPosition, int newPosition);
   
    public void setHideItem(int hidePosition);
}
