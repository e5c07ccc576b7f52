/*
 * Shows a permission message with clickable links and custom OK and Cancel buttons, and reports
 * the choice to the host activity through SdkListener. A "don't show again" checkbox appears only
 * on showings after the first, which is tracked by a flag in SharedPrefUtils, and either factory
 * can force the checkbox hidden through the arguments bundle. The host must implement SdkListener;
 * onAttach rethrows a failed cast with a clearer message.
 */
package com.tortavio.formcreator.ui.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.tortavio.formcreator.R;
import com.tortavio.formcreator.utils.SharedPrefUtils;

public class SDKDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String FRAGMENT_TAG = "SDKDialogFragment";
    public interface SdkListener {

        void onSdkSelected();

        void onCancelSelected(boolean dontShowAgain);

    }

    private SdkListener listener;
    private CheckBox checkBox;
    /**
     * Argument key that tells onCreateDialog to hide the checkbox regardless of history.
     */
    private static final String KEY_HIDE_OPTION = "KEY_HIDE_OPTION";
    private boolean hideOption;

    public static SDKDialogFragment getInstanceHideOption() {
        final Bundle args = new Bundle();
        args.putBoolean(KEY_HIDE_OPTION, true);
        SDKDialogFragment sdkDialogFragment = new SDKDialogFragment();
        sdkDialogFragment.setArguments(args);
        return sdkDialogFragment;
    }

    public static SDKDialogFragment getInstance() {
        final Bundle args = new Bundle();
        args.putBoolean(KEY_HIDE_OPTION, false);
        SDKDialogFragment sdkDialogFragment = new SDKDialogFragment();
        sdkDialogFragment.setArguments(args);
        return sdkDialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.listener = (SdkListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SdkListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        hideOption = getArguments().getBoolean(KEY_HIDE_OPTION, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_sdk, null);
        View cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
        View okButton = view.findViewById(R.id.okButton);
        okButton.setOnClickListener(this);
        checkBox = view.findViewById(R.id.checkbox);
        // The first time this runs the flag is false, so the checkbox is hidden and the flag is
        // then saved as true. Every later creation shows the checkbox, including one after the
        // activity is recreated.
        boolean sdkDialogShown = SharedPrefUtils.isSDKDialogShown(getActivity().getApplicationContext());
        checkBox.setVisibility(sdkDialogShown? View.VISIBLE : View.GONE);
        if(!sdkDialogShown) {
            SharedPrefUtils.setSDKDialogShown(getActivity().getApplicationContext(), true);
        }
        // Applied after the history check, so it overrides it.
        if(hideOption) {
            checkBox.setVisibility(View.GONE);
        }
        TextView message = view.findViewById(R.id.sdkMessage);
        // Needed for links in the message text to respond to taps.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setText(R.string.main_permission_dialog_message);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onClick(View view) {
        // Failures from dismiss are swallowed so the listener is still called.
        if(view.getId() == R.id.cancelButton) {
            try {
                dismiss();
            } catch (Exception e) {
            }
            // A hidden checkbox still reports its state, so dontShowAgain is whatever the checkbox
            // holds even when it was never visible.
            listener.onCancelSelected(checkBox.isChecked());
        } else if(view.getId()== R.id.okButton) {
            try {
                dismiss();
            } catch (Exception e) {
            }
            listener.onSdkSelected();
        }
    }
}
