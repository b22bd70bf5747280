/*
 * Keeps one shared Toast so that each new message cancels the previous one instead of queueing
 * behind it. Every show goes through a synchronized helper that cancels the held toast, builds a
 * new one and shows it, and resetToast cancels and drops it. Calls with a resource id and no
 * duration default to a short toast, and calls with a string and no duration default to a long
 * one.
 */
package com.garnolia.healthcare.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class BPToast {
    /**
     * The toast last shown, or null before the first show and after resetToast.
     */
    private static Toast toast;

    public static void showToast(Context context, int resId, int duration) {
        showManagedToast(context, resId, duration);
    }

    public static void showToast(Context context, int resId) {
        showManagedToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message, int duration) {
        showManagedToast(context, message, duration);
    }

    public static void showToast(Context context, String message) {
        showManagedToast(context, message, Toast.LENGTH_LONG);
    }

    private static synchronized void showManagedToast(Context context, int resId, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, context.getString(resId), duration);
        } else {
            toast.cancel();
            // 취소된 toast 대신 새 toast 를 생성
            toast = Toast.makeText(context, context.getString(resId), duration);
            toast.setDuration(duration);
            toast.setText(resId);
        }
        toast.show();
    }

    private static synchronized void showManagedToast(Context context, String message, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, message, duration);
        } else {
            toast.cancel();
            // 취소된 toast 대신 새 toast 를 생성
            toast = Toast.makeText(context, message, duration);
            toast.setDuration(duration);
            toast.setText(message);
        }
        toast.show();
    }

    public static synchronized void resetToast(){
        if(toast!=null){
            toast.cancel();
            toast=null;
        }
    }

    public static synchronized boolean isShowing(){
        // False when no toast is held; otherwise true only while the toast's view window is
        // visible.
        return toast!=null && toast.getView().getWindowVisibility() == View.VISIBLE;
    }
}
