/*
 * Dialog offering the tutorial, with its own OK and Cancel buttons and a checkbox from
 * fragment_tutorial instead of AlertDialog buttons. onClick dismisses it and then tells the host
 * which button was pressed, the host being checked in onAttach to implement TutorialListener.
 * Cancel passes the checkbox state, OK passes nothing.
 */
package com.tortavio.formcreator.ui.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.tortavio.formcreator.R;

/**
 * Offers the tutorial videos at start. Cancel reports whether "don't show again" is ticked.
 */
public class TutorialDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String FRAGMENT_TAG = "TutorialDialogFragment";

    public interface TutorialListener {

        void onTutorialSelected();

        void onTutorialCancelSelected(boolean dontShowTutorialDialog);
    }

    private TutorialListener listener;
    private CheckBox checkBox;

    public static TutorialDialogFragment getInstance() {
        return new TutorialDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host lacking the interface fails here, with a ClassCastException naming
            // TutorialListener.
            this.listener = (TutorialListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement TutorialListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.tutorial_dialog_title);
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_tutorial, null);
        view.findViewById(R.id.cancelButton).setOnClickListener(this);
        view.findViewById(R.id.okButton).setOnClickListener(this);
        // Kept so that onClick can read the tick when Cancel is pressed; reassigned each time the
        // dialog is built.
        checkBox = view.findViewById(R.id.checkbox);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onClick(View view) {
        // The dialog closes whichever of the two buttons was pressed, and only then does the
        // listener run.
        dismiss();
        if (view.getId() == R.id.cancelButton) {
            listener.onTutorialCancelSelected(checkBox.isChecked());
        } else if (view.getId() == R.id.okButton) {
            listener.onTutorialSelected();
        }
    }
}
