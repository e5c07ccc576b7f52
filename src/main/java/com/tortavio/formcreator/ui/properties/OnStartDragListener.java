package com.tortavio.formcreator.ui.properties;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets a view holder ask its owner to start dragging it.
 */
public interface OnStartDragListener {
    /**
     * Implementations begin dragging the given holder, e.g. through ItemTouchHelper.startDrag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
