/*
 * Binds the page's fields as item_field rows and forwards the base adapter's events to a
 * FieldsListener, which setListener must provide before any event reaches it. Editing passes only
 * the field's id, while deleting and reordering pass the field objects.
 */
package com.tortavio.formcreator.ui.properties.page;

import com.tortavio.formcreator.R;
import com.tortavio.formcreator.database.FieldUi;
import com.tortavio.formcreator.ui.properties.DraggableRowsAdapter;
import com.tortavio.formcreator.ui.properties.OnStartDragListener;

import java.util.List;

/**
 * A row per field of the page; the listener opens, deletes and reorders the fields.
 */
public class FieldsRecyclerViewAdapter extends DraggableRowsAdapter<FieldUi> {

    public interface FieldsListener {
        void onDeleteField(FieldUi field);

        void onEditField(Long fieldId);

        void onSortOrderChanged(List<FieldUi> fields);
    }

    private FieldsListener listener;

    public FieldsRecyclerViewAdapter(List<FieldUi> fields, OnStartDragListener dragListener) {
        super(fields, dragListener, R.layout.item_field);
    }

    public void setListener(FieldsListener listener) {
        this.listener = listener;
    }

    @Override
    protected String nameOf(FieldUi field) {
        return field.getName();
    }

    @Override
    protected void onEdit(FieldUi field) {
        // The listener receives the id alone, not the FieldUi that was tapped.
        listener.onEditField(field.getFieldId());
    }

    @Override
    protected void onDelete(FieldUi field) {
        listener.onDeleteField(field);
    }

    @Override
    protected void onOrderChanged(List<FieldUi> fields) {
        // Called once per drag step with the whole reordered list.
        listener.onSortOrderChanged(fields);
    }
}
