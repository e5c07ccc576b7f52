/*
 * Offers rate now, maybe later and no thanks. It records the choice as an int extra under
 * KEY_RATE_ACTION on the host activity's own intent and then calls the matching listener method.
 * The host must implement RateDialogFragmentListener, because onAttach casts without a check.
 */
package com.tortavio.formcreator.ui.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.tortavio.formcreator.R;

public class RateDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "RateDialogFragment";

    public static final String KEY_RATE_ACTION = "rateAction";

    /**
     * Values stored under KEY_RATE_ACTION: 0 for no, 1 for later, 2 for rate.
     */
    public static final int VALUE_NO = 0;
    public static final int VALUE_LATER = 1;
    public static final int VALUE_RATE = 2;

    public static RateDialogFragment getInstance() {
        return new RateDialogFragment();
    }

    interface RateDialogFragmentListener {

        void rate();

        void later();

        void noThanks();

    }

    private RateDialogFragmentListener listener;

    public RateDialogFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.listener = (RateDialogFragmentListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.rate_us));

        // The inflated view is only handed to the builder; nothing in it is read.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_rate, null);
        builder.setView(rootView)
            .setPositiveButton(R.string.rate_now, (dialog, which) -> {
                // The extra is written before the listener runs, so the host can already read it
                // inside rate().
                getActivity().getIntent().putExtra(KEY_RATE_ACTION, VALUE_RATE);
                listener.rate();
                dismiss();
            })
            .setNeutralButton(R.string.maybe_later, (dialog, which) -> {
                getActivity().getIntent().putExtra(KEY_RATE_ACTION, VALUE_LATER);
                listener.later();
                dismiss();
            })
            .setNegativeButton(R.string.no_thanks, (dialog, which) -> {
                getActivity().getIntent().putExtra(KEY_RATE_ACTION, VALUE_NO);
                listener.noThanks();
                dismiss();
            });
        return builder.create();
    }

    /**
     * Cancelling, for example with the back button, is recorded as later but calls no listener
     * method.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        getActivity().getIntent().putExtra(KEY_RATE_ACTION, VALUE_LATER);
    }

}
