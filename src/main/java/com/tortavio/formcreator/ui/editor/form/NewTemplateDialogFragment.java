/*
 * Asks for a new template name in an alert dialog with a single OK button and hands the typed text
 * to the host activity. The host must implement NewTemplateListener, since onAttach casts the
 * context and throws ClassCastException otherwise.
 */
package com.tortavio.formcreator.ui.editor.form;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.tortavio.formcreator.R;

public class NewTemplateDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "NewTemplateDialogFragment";

    public interface NewTemplateListener {

        void onTemplateNameSelected(String templateName);

    }

    private NewTemplateListener listener;

    public static NewTemplateDialogFragment getInstance() {
        return new NewTemplateDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.listener = (NewTemplateListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.new_template_title));
        builder.setCancelable(false);

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_new_template, null);
        EditText editText = (EditText) dialogView.findViewById(R.id.editText);
        builder.setView(dialogView).setPositiveButton(R.string.ok, (dialog, id) -> {
            // The text is passed on unchecked, so an empty field yields an empty name.
            listener.onTemplateNameSelected(editText.getText().toString());
            // The listener runs first, and dismiss is called only if the fragment is still
            // attached afterwards.
            if(isAdded()) {
                dismiss();
            }
        });
        return builder.create();
    }

}
