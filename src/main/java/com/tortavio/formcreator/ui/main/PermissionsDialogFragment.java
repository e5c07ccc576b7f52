/*
 * Shows a dialog explaining a refused permission, whose OK button opens this app's details screen
 * in the system settings and whose Cancel button only closes it. getInstance is the way to build
 * it, since it puts the request code into the fragment arguments, which are kept when the fragment
 * is recreated.
 */
package com.tortavio.formcreator.ui.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.tortavio.formcreator.R;

/**
 * Tells the user that a permission was refused and offers the app's settings page to grant it.
 */
public class PermissionsDialogFragment extends DialogFragment {

    /**
     * Public tag under which the dialog can be added to and looked up in a fragment manager.
     */
    public static final String FRAGMENT_TAG = "PermissionsDialogFragment";
    private static final String KEY_REQUEST_CODE = "KEY_REQUEST_CODE";

    /**
     * The request code of the refused permission request is kept in the arguments.
     */
    public static PermissionsDialogFragment getInstance(int requestCode) {
        Bundle args = new Bundle();
        args.putInt(KEY_REQUEST_CODE, requestCode);
        PermissionsDialogFragment fragment = new PermissionsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The explanation comes from the inflated layout; the null root is used because the
        // AlertDialog places the custom view itself.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.permission_dialog_title)
                .setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_permissions, null))
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Uri.fromParts builds a package-scheme URI from the app's package name, which
                    // the details-settings action needs to open this app's own page.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getActivity().getPackageName(), null));
                    // If no activity handles the settings action, the toast replaces the
                    // ActivityNotFoundException crash.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), R.string.permission_dialog_exception_message, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
