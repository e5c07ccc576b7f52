package com.tortavio.formcreator.ui.properties;

/**
 * Implemented by view holders that react to being selected for and released from a move or swipe.
 */
public interface ItemTouchHelperViewHolder {
    /**
     * Called when an item is first registered as being moved or swiped.
     */
    void onItemSelected();


    /**
     * Called when the move or swipe has completed and the active item state should be cleared.
     */
    void onItemClear();
}
