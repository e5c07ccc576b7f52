/*
 * Base adapter for reorderable rows: a subclass supplies the row layout, each item's name, and
 * what editing, deleting and reordering do. onBindViewHolder wires a tap to onEdit, the delete
 * button to onDelete and a touch on the handle to the drag listener. While the touch helper drags
 * a row, onItemMove swaps the two items in the shared list, moves the row on screen and reports
 * the whole list to onOrderChanged, once per step. The view holder turns a selected row light grey
 * and back to transparent when cleared.
 */
package com.tortavio.formcreator.ui.properties;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortavio.formcreator.R;

import java.util.Collections;
import java.util.List;

/**
 * Rows with a name, a delete button and a drag handle: tapping a row opens its item, the handle
 * drags it to another place through OnStartDragListener, after which the new order is reported.
 */
public abstract class DraggableRowsAdapter<T> extends RecyclerView.Adapter<DraggableRowsAdapter.ViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * The caller's own list, reordered in place by drags.
     */
    private List<T> items;
    private final OnStartDragListener dragListener;
    private final int layout;

    protected DraggableRowsAdapter(List<T> items, OnStartDragListener dragListener, int layout) {
        this.items = items;
        this.dragListener = dragListener;
        this.layout = layout;
    }

    protected abstract String nameOf(T item);

    protected abstract void onEdit(T item);

    protected abstract void onDelete(T item);

    protected abstract void onOrderChanged(List<T> items);

    /**
     * Replaces the list by reference and rebinds every row.
     */
    public void setData(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        T item = items.get(position);
        holder.nameTextView.setText(nameOf(item));
        holder.itemView.setOnClickListener(v -> onEdit(item));
        holder.deleteButton.setOnClickListener(v -> onDelete(item));
        holder.handle.setOnTouchListener((v, event) -> {
            // Only the first touch-down starts the drag, so it begins as soon as the handle is
            // touched, with no long press.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                dragListener.onStartDrag(holder);
            }
            // Returning false leaves the touch unconsumed for the handle's other handling.
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // A swap matches the helper's steps between neighbouring rows: dragging A from 0 to 2
        // arrives as 0 to 1, then 1 to 2, turning [A,B,C] into [B,A,C] and then [B,C,A].
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        onOrderChanged(items);
    }

    @Override
    public void onItemDismiss(int position) {
        // Dismissing a row goes through the same onDelete as its delete button.
        onDelete(items.get(position));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        final TextView nameTextView;
        final View deleteButton;
        final View handle;

        ViewHolder(View view) {
            super(view);
            nameTextView = view.findViewById(R.id.name);
            deleteButton = view.findViewById(R.id.deleteButton);
            handle = view.findViewById(R.id.handle);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
