/*
 * On API level 25 only, replaces the handler inside a Toast's internal TN object with a wrapper.
 * The wrapper forwards each message to the original handler and catches
 * WindowManager.BadTokenException, so a stale window token does not crash the app. Call hook
 * before the toast is shown so the show message passes through the wrapper. On other API levels it
 * returns at once.
 */
package com.my.app.ui.dialog;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * Android 7.1 上 Toast 显示时窗口 token 已失效会抛 BadTokenException, 在此拦截
 */
public class SafeToast {

    public static void hook(Toast toast) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            return;
        }
        try {
            // Uses reflection on the hidden fields mTN and mHandler. If either is missing or
            // inaccessible, the outer catch prints the trace and the toast is left unchanged.
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tn = tnField.get(toast);
            Field handlerField = tn.getClass().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            Handler handler = (Handler) handlerField.get(tn);
            // The new handler uses the original handler's looper, so messages are still handled on
            // the same thread.
            handlerField.set(tn, new Handler(handler.getLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    try {
                        handler.dispatchMessage(msg);
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
