/*
 * Binds a list of FormTemplate to rows that show the name, a date for user-defined templates, and
 * a button that opens a popup menu. Tapping a row asks the listener to create a form from that
 * template. The popup has a full menu for user-defined templates and a restricted one for the
 * others, and each known item id maps to one listener callback. The fragment supplies the list
 * through setData and the listener through setListener. While the listener is null, taps and the
 * menu button do nothing.
 */
package com.tortavio.formcreator.ui.main.templates;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavio.formcreator.R;
import com.tortavio.formcreator.database.FormTemplate;

import java.util.Date;
import java.util.List;

public class TemplatesRecyclerViewAdapter extends RecyclerView.Adapter<TemplatesRecyclerViewAdapter.ViewHolder> {


    private List<FormTemplate> templates;
    private TemplatesFragment.TemplatesListListener listener;

    TemplatesRecyclerViewAdapter(List<FormTemplate> items) {
        templates = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Rows are recycled, so the holder's template is replaced on every bind. The click
        // handlers read holder.template when clicked and so act on the template the row currently
        // shows.
        holder.template = templates.get(position);

        FormTemplate template = templates.get(position);
        holder.nameTextView.setText(template.getName());

        // Only user-defined templates carry a meaningful date here; built-in ones hide it.
        if (holder.template.getUserDefined()) {
            holder.dateTextView.setVisibility(View.VISIBLE);
            // getDate is taken as milliseconds since the epoch, which is what new Date(long)
            // expects, and is shown as day-month-year with a 24-hour time.
            holder.dateTextView.setText(DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date(template.getDate())));
        } else {
            // INVISIBLE rather than GONE keeps the date's space, so rows with and without a date
            // lay out the same.
            holder.dateTextView.setVisibility(View.INVISIBLE);
        }

        // The listener is checked when the row is clicked, not when it is bound, so a listener set
        // after binding still receives the tap.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCreateFormFromTemplate(holder.template);
            }
        });

        // Returning early means no menu is built or shown while there is no listener to receive a
        // choice.
        holder.moreButton.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }

            MenuBuilder menuBuilder = new MenuBuilder(holder.moreButton.getContext());
            MenuInflater inflater = new MenuInflater(holder.moreButton.getContext());
            // The menu resource depends on the template kind, so built-in templates get the
            // restricted set of items.
            if (holder.template.getUserDefined()) {
                inflater.inflate(R.menu.menu_template_item, menuBuilder);
            } else {
                inflater.inflate(R.menu.menu_template_item_restricted, menuBuilder);
            }

            MenuPopupHelper optionsMenu = new MenuPopupHelper(holder.moreButton.getContext(),
                    menuBuilder, holder.moreButton);
            // Popup menus do not show item icons unless this is set.
            optionsMenu.setForceShowIcon(true);

            // Set Item Click Listener
            menuBuilder.setCallback(new MenuBuilder.Callback() {
                @Override
                public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                    // Each recognised item returns true to mark the selection handled; any other
                    // id falls through to false.
                    if (item.getItemId() == R.id.createForm) {
                        listener.onCreateFormFromTemplate(holder.template);
                        return true;
                    } else if (item.getItemId() == R.id.clone) {
                        listener.onCloneTemplate(holder.template);
                        return true;
                    } else if (item.getItemId() == R.id.edit) {
                        listener.onEditTemplate(holder.template);
                        return true;
                    } else if (item.getItemId() == R.id.delete) {
                        listener.onDeleteTemplate(holder.template);
                        return true;
                    } else if (item.getItemId() == R.id.share) {
                        listener.onShareTemplate(holder.template);
                        return true;
                    }

                    return false;
                }

                @Override
                public void onMenuModeChange(MenuBuilder menu) {

                }
            });

            // Display the menu
            optionsMenu.show();

        });
    }

    @Override
    public int getItemCount() {
        // Counts the list last given to the constructor or to setData.
        return templates.size();
    }

    /**
     * Keeps the given list itself and rebinds every row. templates must not be null, because
     * getItemCount calls size() on it.
     */
    public void setData(List<FormTemplate> templates) {
        this.templates = templates;
        notifyDataSetChanged();
    }

    public void setListener(TemplatesFragment.TemplatesListListener listener) {
        this.listener = listener;
    }

    /**
     * The three views are looked up once per inflated row and kept; only template changes when the
     * holder is rebound.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final View view;
        final TextView nameTextView;
        final TextView dateTextView;
        final View moreButton;
        FormTemplate template;

        ViewHolder(View view) {
            super(view);
            this.view = view;
            nameTextView = view.findViewById(R.id.name);
            dateTextView = view.findViewById(R.id.date);
            moreButton = view.findViewById(R.id.moreButton);
        }

    }


}
