/*
 * Asks for the name of a form to create from a template and reports that name with the template's
 * local id to the host activity. getInstance stores the id in the fragment arguments, so it
 * survives recreation, and the host must implement NewFormFromTemplateListener or onAttach throws
 * ClassCastException.
 */
package com.tortavio.formcreator.ui.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.tortavio.formcreator.R;

public class NewFormFromTemplateDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "NewFormFromTemplateDialogFragment";

    /**
     * A public no-argument constructor lets the framework recreate the fragment, so all state goes
     * through the arguments bundle.
     */
    public NewFormFromTemplateDialogFragment() {
    }

    public static NewFormFromTemplateDialogFragment getInstance(long templateLocalId) {
        NewFormFromTemplateDialogFragment fragment = new NewFormFromTemplateDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("templateId", templateLocalId);
        fragment.setArguments(bundle);
        return fragment;
    }

    interface NewFormFromTemplateListener {

        void onFormFromTemplateNameSelected(Long templateLocalId, String formName);

    }

    private NewFormFromTemplateListener listener;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.listener = (NewFormFromTemplateListener) context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.form_from_template_title));
        builder.setCancelable(false);

        // Shares the new-form layout, so the same editText id is read.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_new_form, null);
        EditText editText = (EditText) dialogView.findViewById(R.id.editText);
        builder.setView(dialogView)
                .setPositiveButton(R.string.ok, (dialog, id) -> {
                    // The id is read when OK is pressed; a fragment built without getInstance
                    // would report 0.
                    listener.onFormFromTemplateNameSelected(
                            getArguments().getLong("templateId"), editText.getText().toString());
                    if (isAdded()) {
                        dismiss();
                    }
                });
        return builder.create();
    }

}
