package com.tortavio.formcreator.ui.main;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortavio.formcreator.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows of item_main for the forms and the PDF files: name, date and a menu of actions. Tapping a
 * row and picking a menu item both go to the Actions.
 */
public class RowsAdapter<T> extends RecyclerView.Adapter<RowsAdapter.ViewHolder> {

    public interface Actions<T> {
        String name(T item);

        long date(T item);

        void onClick(T item);

        /** Returns false for an item id it does not handle. */
        boolean onMenuItem(T item, int itemId);
    }

    private final int menu;
    private final Actions<T> actions;
    private List<T> items = new ArrayList<>();

    public RowsAdapter(int menu, Actions<T> actions) {
        this.menu = menu;
        this.actions = actions;
    }

    public void setData(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        T item = items.get(position);
        holder.nameTextView.setText(actions.name(item));
        holder.dateTextView.setText(DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date(actions.date(item))));
        holder.itemView.setOnClickListener(v -> actions.onClick(item));
        holder.moreButton.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(v.getContext(), v);
            popup.inflate(menu);
            popup.setOnMenuItemClickListener(menuItem -> actions.onMenuItem(item, menuItem.getItemId()));
            popup.show();
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTextView;
        final TextView dateTextView;
        final View moreButton;

        ViewHolder(View view) {
            super(view);
            nameTextView = view.findViewById(R.id.name);
            dateTextView = view.findViewById(R.id.date);
            moreButton = view.findViewById(R.id.moreButton);
        }
    }
}
