/*
 * Asks for the name of a copy of a template and reports it, with the template's local id, to the
 * host activity, which must implement CloneTemplateListener or onAttach throws ClassCastException.
 * getInstance stores the id in the fragment arguments, so it is still there when the fragment is
 * recreated.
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

public class CloneTemplateDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "CloneTemplateDialogFragment";

    /**
     * Package-private, so only classes in this package can implement it and host this dialog.
     */
    interface CloneTemplateListener {

        void onCloneTemplateNameSelected(Long templateLocalId, String templateName);

    }

    private CloneTemplateListener listener;

    public static CloneTemplateDialogFragment getInstance(long templateLocalId) {
        CloneTemplateDialogFragment fragment = new CloneTemplateDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("templateId", templateLocalId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.listener = (CloneTemplateListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.clone_template_title));
        builder.setCancelable(false);

        // Reuses the new-template layout, which must contain an EditText with id editText.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_new_template, null);
        EditText editText = (EditText) dialogView.findViewById(R.id.editText);
        builder.setView(dialogView)
            .setPositiveButton(R.string.ok, (dialog, id) -> {
                // Reads the id at click time; getLong gives 0 if the argument is absent, which
                // does not happen for instances built by getInstance.
                listener.onCloneTemplateNameSelected(
                        getArguments().getLong("templateId"), editText.getText().toString());
                if (isAdded()) {
                    dismiss();
                }
            });
        return builder.create();
    }

}
