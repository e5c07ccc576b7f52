/*
 * Shows the form templates as a list or grid and passes each action on a template to the host
 * activity. onAttach requires the host to implement TemplatesListListener, and onCreate reads the
 * column count from the arguments. onCreateView picks the layout manager, gives the adapter the
 * host as its listener, and starts observing the view model's templates. Each emitted list then
 * goes to the adapter through onChanged. The listener is set in onAttach, which runs before
 * onCreateView, so the adapter receives a non-null listener.
 */
package com.tortavio.formcreator.ui.main.templates;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavio.formcreator.R;
import com.tortavio.formcreator.database.FormTemplate;
import com.tortavio.formcreator.ui.FormViewModel;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class TemplatesFragment extends Fragment implements Observer<List<FormTemplate>> {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String TAG = "FormsFragment";
    private int mColumnCount = 1;
    private TemplatesListListener listener;
    private CompositeDisposable disposable = new CompositeDisposable();
    private TemplatesRecyclerViewAdapter adapter = new TemplatesRecyclerViewAdapter(new ArrayList<>());



    /**
     * Puts the column count in the arguments bundle instead of a field, so the value is still
     * there when the framework recreates the fragment and onCreate reads it again.
     */
    public static TemplatesFragment newInstance(int columnCount) {
        TemplatesFragment fragment = new TemplatesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_template, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails at once on attach, not later when a row is tapped.
        if (context instanceof TemplatesListListener) {
            listener = (TemplatesListListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement TemplatesListListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        disposable.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments mColumnCount keeps its default of 1, which gives a single-column list.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        // Without this call the framework does not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_form_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            // A count of 1, 0 or below gives a vertical list; 2 gives a grid of two columns.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }


            adapter.setListener(listener);
            recyclerView.setAdapter(adapter);

            // The view model is scoped to this fragment, so it outlives a view that is destroyed
            // and recreated.
            FormViewModel viewModel = ViewModelProviders.of(this).get(FormViewModel.class);
            // Observing with the view's lifecycle removes the observer when the view is destroyed,
            // so a recreated view does not add a second observer.
            viewModel.getFormTemplates().observe(getViewLifecycleOwner(), this);
        }
        return view;
    }

    /**
     * Each emission replaces every row; the list is handed to the adapter as it is.
     */
    @Override
    public void onChanged(List<FormTemplate> templates) {
        if (adapter != null) {
            adapter.setData(templates);
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        disposable.clear();
    }

    /**
     * The adapter calls these from a row tap or from the row's popup menu.
     */
    public interface TemplatesListListener {
        void onDeleteTemplate(FormTemplate template);

        void onEditTemplate(FormTemplate template);

        void onCreateFormFromTemplate(FormTemplate template);

        void onCloneTemplate(FormTemplate template);

        void onShareTemplate(FormTemplate template);
    }
}
