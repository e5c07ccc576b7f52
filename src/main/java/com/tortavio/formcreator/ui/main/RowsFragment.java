/*
 * Base for the main screen's list tabs: a subclass passes the listener type, the list layout and
 * the row menu, and says how to name, date and act on an item. onCreateView inflates the
 * RecyclerView, picks a linear or grid layout from the column count and attaches the shared
 * adapter, which binds each item into an item_main row. onAttach checks that the host implements
 * the listener and keeps it until onDetach, and row taps and menu picks only run while it is set.
 * Subclasses feed rows through adapter.setData.
 */
package com.tortavio.formcreator.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavio.formcreator.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A tab of the main screen that lists items as item_main rows: name, date and a menu of actions.
 * Tapping a row and picking a menu item go to the host activity, which must implement the tab's
 * listener L.
 */
public abstract class RowsFragment<T, L> extends Fragment {

    /**
     * Argument key written by withColumnCount and read back in onCreateView.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Class token used to check and cast the host at runtime, since the generic L is erased.
     */
    private final Class<L> listenerType;
    /**
     * Layout resource whose root must be a RecyclerView, as onCreateView casts it.
     */
    private final int layout;
    /**
     * Menu resource inflated into each row's popup.
     */
    private final int menu;
    protected L listener;
    protected final RowsAdapter adapter = new RowsAdapter();

    protected RowsFragment(Class<L> listenerType, int layout, int menu) {
        this.listenerType = listenerType;
        this.layout = layout;
        this.menu = menu;
    }

    protected abstract String name(T item);

    protected abstract long date(T item);

    protected abstract void onClick(T item);

    /** Returns false for an item id it does not handle. */
    protected abstract boolean onMenuItem(T item, int itemId);

    /** The column count is kept in the arguments so that it survives a recreation. */
    protected static <F extends Fragment> F withColumnCount(F fragment, int columnCount) {
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach with a message naming the missing interface, instead of later at the
        // first tap.
        if (!listenerType.isInstance(context)) {
            throw new RuntimeException(context.toString() + " must implement " + listenerType.getSimpleName());
        }
        listener = listenerType.cast(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(layout, container, false);
        Context context = recyclerView.getContext();
        // requireArguments throws if the fragment was built without withColumnCount; arguments
        // lacking the key give 0, which counts as one column.
        int columnCount = requireArguments().getInt(ARG_COLUMN_COUNT);
        // A count of 0 or 1 gives a single vertical list; 3, for example, gives a three-column
        // grid.
        recyclerView.setLayoutManager(columnCount <= 1 ? new LinearLayoutManager(context) : new GridLayoutManager(context, columnCount));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    protected class RowsAdapter extends RecyclerView.Adapter<RowsAdapter.ViewHolder> {
        private List<T> items = new ArrayList<>();

        public void setData(List<T> items) {
            // The given list is kept by reference, not copied, and every row is rebound, with no
            // per-row change animations.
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
            holder.nameTextView.setText(name(item));
            // date(item) is taken as epoch milliseconds and shown in the device's time zone as
            // day-month-year with 24-hour time.
            holder.dateTextView.setText(DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date(date(item))));
            // Taps after onDetach are dropped because listener is null then, and subclasses call
            // it without a check.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) onClick(item);
            });
            holder.moreButton.setOnClickListener(v -> {
                PopupMenu popup = new PopupMenu(v.getContext(), v);
                popup.inflate(menu);
                // Returning false when detached or for an id the subclass does not handle leaves
                // the menu item unhandled.
                popup.setOnMenuItemClickListener(menuItem -> listener != null && onMenuItem(item, menuItem.getItemId()));
                popup.show();
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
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
}
