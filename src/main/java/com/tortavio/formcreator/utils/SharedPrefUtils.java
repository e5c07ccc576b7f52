/*
 * Keeps on/off flags in one named private SharedPreferences file, saved with commit, which writes
 * before returning. A rate-dialog countdown is kept in the calling activity's own preferences
 * instead, saved with apply, which writes in the background. The countdown runs 6, 5, 4, 3, 2, 1
 * and then starts again; the dialog is due when it reads 1. Once stopRateCounter stores -100, the
 * countdown stays at that value.
 */
package com.tortavio.formcreator.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtils {
    private static final String SHARED_PREFERENCES_NAME = "pdfCreatorSharedPreferencesName";
    private static final String KEY_INITED_SDK = "initedSDK";
    private static final String KEY_SDK_DIALOG_SHOWN = "sdkDialogShown";
    private static final String KEY_SDK_DIALOG = "sdkDialog";
    private static final String KEY_TUTORIAL_DIALOG = "tutorialDialog";

    private static final String KEY_RATE_COUNTER = "rateCounter";
    private static final int VALUE_RATE_COUNT_SHOW = 1;
    private static final int VALUE_RATE_COUNT_START = 6;
    /**
     * A value the countdown never reaches by itself, since it is reset at zero, so it can mark the
     * counter as stopped.
     */
    private static final int VALUE_RATE_COUNT_STOP = -100;


    public static void setInitedSDK(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_INITED_SDK, value);
        editor.commit();
    }
    public static boolean isInitedSDK(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_INITED_SDK, false);
    }
    //show rate dialog when the counter is at VALUE_RATE_COUNT_SHOW
    public static boolean isRate(Activity activity){
        // Every call moves the countdown on, so call it once per chance to show the dialog.
        // Example: from a fresh start, calls read 6, 5, 4, 3, 2 and then 1, so the sixth call
        // returns true and the next reads 6 again.
        int count = getRateCount(activity);
        return count == VALUE_RATE_COUNT_SHOW;
    }
    //stop showing the rate dialog
    public static void stopRateCounter(Activity activity){
        setRateCounter(activity, VALUE_RATE_COUNT_STOP);
    }

    //return the current counter and decrease the stored one, restarting it when it reaches zero
    private static int getRateCount(Activity activity){
        // Activity.getPreferences uses a file owned by that activity class, so each activity that
        // calls this keeps its own counter.
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        int count = prefs.getInt(KEY_RATE_COUNTER, VALUE_RATE_COUNT_START);
        // Returned without writing, so a stopped counter stays stopped.
        if (count == VALUE_RATE_COUNT_STOP) return VALUE_RATE_COUNT_STOP;

        int tempCount = count;
        count--;
        // Example: a read of 1 stores 0, which becomes 6 here, so the next call starts a new
        // cycle.
        if (count == 0) count = VALUE_RATE_COUNT_START;

        setRateCounter(activity, count);
        return tempCount;
    }

    //set counter new value
    private static void setRateCounter(Activity activity, int value){
        SharedPreferences.Editor preferencesEditor = activity.getPreferences(Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt(KEY_RATE_COUNTER, value);
        preferencesEditor.apply();
    }


    public static void setSDKDialog(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_SDK_DIALOG, value);
        editor.commit();
    }
    public static boolean isSDKDialog(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Defaults to true, so the SDK dialog is enabled until this flag is set to false.
        return sharedPreferences.getBoolean(KEY_SDK_DIALOG, true);
    }

    public static boolean isSDKDialogShown(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Defaults to false: the dialog counts as not shown until this is set.
        return sharedPreferences.getBoolean(KEY_SDK_DIALOG_SHOWN, false);
    }
    public static void setSDKDialogShown(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_SDK_DIALOG_SHOWN, value);
        editor.commit();
    }
    public static void setTutorialDialog(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_TUTORIAL_DIALOG, value);
        editor.commit();
    }

    public static boolean isTutorialDialog(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Defaults to true, like the SDK dialog flag, until set to false.
        return sharedPreferences.getBoolean(KEY_TUTORIAL_DIALOG, true);
    }
}
