/*
 * Collects a form name in an alert dialog with only an OK button and passes the text, possibly
 * empty, to the host activity. The host must implement NewFormListener, or the cast in onAttach
 * throws ClassCastException.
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

public class NewFormDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "NewFormDialogFragment";

    public static NewFormDialogFragment getInstance() {
        return new NewFormDialogFragment();
    }

    /**
     * Package-private, so a host activity has to live in this package to implement it.
     */
    interface NewFormListener {

        void onFormNameSelected(String formName);

    }

    private NewFormListener listener;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.listener = (NewFormListener) context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.new_form_title));
        builder.setCancelable(false);

        // The layout must provide an EditText with id editText, which the OK handler reads.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_new_form, null);
        EditText editText = (EditText) dialogView.findViewById(R.id.editText);
        builder.setView(dialogView)
                .setPositiveButton(R.string.ok, (dialog, id) -> {
                    listener.onFormNameSelected(editText.getText().toString());
                    // Dismisses only when the fragment is still attached, since the listener runs
                    // first.
                    if (isAdded()) {
                        dismiss();
                    }
                });
        return builder.create();
    }

}
