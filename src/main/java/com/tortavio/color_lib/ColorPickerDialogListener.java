/*
 * Callback for a color picker dialog that reports a chosen color or a dismissal, keyed by dialog
 * id.
 */
package com.tortavio.color_lib;

public interface ColorPickerDialogListener extends com.jaredrummler.android.colorpicker.ColorPickerDialogListener {
    void onColorSelected(int dialogId, int color);

    void onDialogDismissed(int dialogId);
}
