package com.tortavio.formcreator.ui.main.forms;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavio.formcreator.R;
import com.tortavio.formcreator.ui.main.RowsAdapter;
import com.tortavio.formcreator.database.Form;
import com.tortavio.formcreator.ui.FormViewModel;


/**
 * Shows the forms, newest first, and passes row actions to the host activity, which must implement
 * FormsListListener.
 */
public class FormsFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    private FormsListListener listener;
    private final RowsAdapter<Form> adapter = new RowsAdapter<>(R.menu.menu_form_item, new RowsAdapter.Actions<Form>() {
        @Override
        public String name(Form form) {
            return form.getName();
        }

        @Override
        public long date(Form form) {
            return form.getDate();
        }

        @Override
        public void onClick(Form form) {
            if (listener != null) listener.onFillForm(form);
        }

        @Override
        public boolean onMenuItem(Form form, int itemId) {
            if (listener == null) return false;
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
    });

    public static FormsFragment newInstance(int columnCount) {
        FormsFragment fragment = new FormsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FormsListListener) {
            listener = (FormsListListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FormsListListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_form_list, container, false);
        Context context = recyclerView.getContext();
        recyclerView.setLayoutManager(mColumnCount <= 1 ? new LinearLayoutManager(context) : new GridLayoutManager(context, mColumnCount));
        recyclerView.setAdapter(adapter);
        FormViewModel viewModel = ViewModelProviders.of(this).get(FormViewModel.class);
        viewModel.getForms().observe(getViewLifecycleOwner(), adapter::setData);
        return recyclerView;
    }

    public interface FormsListListener {
        void onEditForm(Form form);

        void onFillForm(Form form);

        void onDeleteForm(Form form);
    }
}
