/*
 * List tab of saved forms, whose rows come from FormViewModel's form list, observed for as long as
 * the view lives. Each row shows the form's name and date. A tap and the Open item both fill the
 * form, Edit edits it and Delete deletes it, all through the host's FormsListListener.
 */
package com.tortavio.formcreator.ui.main.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;

import com.tortavio.formcreator.R;
import com.tortavio.formcreator.database.Form;
import com.tortavio.formcreator.ui.FormViewModel;
import com.tortavio.formcreator.ui.main.RowsFragment;

/**
 * Shows the forms, newest first; tapping one fills it, its menu edits, fills or deletes it.
 */
public class FormsFragment extends RowsFragment<Form, FormsFragment.FormsListListener> {

    public FormsFragment() {
        super(FormsListListener.class, R.layout.fragment_form_list, R.menu.menu_form_item);
    }

    public static FormsFragment newInstance(int columnCount) {
        return withColumnCount(new FormsFragment(), columnCount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it survives the
        // view being rebuilt.
        FormViewModel viewModel = ViewModelProviders.of(this).get(FormViewModel.class);
        // The view lifecycle owner ends the observation when the view is destroyed, so a rebuilt
        // view does not leave a second observer behind.
        viewModel.getForms().observe(getViewLifecycleOwner(), adapter::setData);
        return view;
    }

    @Override
    protected String name(Form form) {
        return form.getName();
    }

    @Override
    protected long date(Form form) {
        // The row treats this value as epoch milliseconds.
        return form.getDate();
    }

    @Override
    protected void onClick(Form form) {
        listener.onFillForm(form);
    }

    @Override
    protected boolean onMenuItem(Form form, int itemId) {
        if (itemId == R.id.edit) {
            listener.onEditForm(form);
        } else if (itemId == R.id.open) {
            listener.onFillForm(form);
        } else if (itemId == R.id.delete) {
            listener.onDeleteForm(form);
        } else {
            return false;
        }
        return true;
    }

    public interface FormsListListener {
        void onEditForm(Form form);

        void onFillForm(Form form);

        void onDeleteForm(Form form);
    }
}
