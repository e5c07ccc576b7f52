/*
 * Binds the form's pages as item_page rows and forwards each tap, delete and reorder from the base
 * adapter to a PagesListener. setListener must be called before the first of these events, because
 * each forward calls the listener without a null check.
 */
package com.tortavio.formcreator.ui.properties.form;

import com.tortavio.formcreator.R;
import com.tortavio.formcreator.database.PageUi;
import com.tortavio.formcreator.ui.properties.DraggableRowsAdapter;
import com.tortavio.formcreator.ui.properties.OnStartDragListener;

import java.util.List;

/**
 * A row per page of the form; the listener opens, deletes and reorders the pages.
 */
public class PagesRecyclerViewAdapter extends DraggableRowsAdapter<PageUi> {

    public interface PagesListener {
        void onSortOrderChanged(List<PageUi> pages);

        void onDeletePage(PageUi page);

        void onEditPage(PageUi page);
    }

    private PagesListener listener;

    public PagesRecyclerViewAdapter(List<PageUi> pages, OnStartDragListener dragListener) {
        super(pages, dragListener, R.layout.item_page);
    }

    public void setListener(PagesListener listener) {
        this.listener = listener;
    }

    @Override
    protected String nameOf(PageUi page) {
        return page.getName();
    }

    @Override
    protected void onEdit(PageUi page) {
        listener.onEditPage(page);
    }

    @Override
    protected void onDelete(PageUi page) {
        listener.onDeletePage(page);
    }

    @Override
    protected void onOrderChanged(List<PageUi> pages) {
        // Receives the whole list after each single drag step, so the listener sees every
        // intermediate order.
        listener.onSortOrderChanged(pages);
    }
}
