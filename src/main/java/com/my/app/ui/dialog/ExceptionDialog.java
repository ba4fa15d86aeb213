/*
 * Shows a full-screen error message that cannot be cancelled and offers Exit and Retry. Building
 * is posted to the main thread through AppThreadPoolUtils, so any thread may call show.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.my.app.R;
import com.my.app.utils.AppThreadPoolUtils;

/**
 * 异常提示: 退出或重试. 可在任意线程调用, 在主线程显示
 */
public class ExceptionDialog {

    /**
     * context, msg and listener are captured by the posted Runnable, so the dialog is built later
     * on the main thread, not during this call.
     */
    public static void show(Context context, String msg, Listener listener) {
        AppThreadPoolUtils.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                View view = View.inflate(context, R.layout.dialog_exception, null);

                Dialog dialog = new Dialog(context, R.style.AppDiaLogTheme);
                dialog.setContentView(view);
                // Not cancelable, so only the Exit or Retry button closes it.
                dialog.setCancelable(false);

                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setAttributes(layoutParams);

                dialog.show();

                TextView _TextViewMessage = view.findViewById(R.id._TextViewMessage);
                _TextViewMessage.setText(msg);
                TextView _TextViewExit = view.findViewById(R.id._TextViewExit);
                TextView _TextViewRetry = view.findViewById(R.id._TextViewRetry);

                // Both buttons dismiss first and then call the matching listener method. A null
                // listener just closes the dialog.
                _TextViewExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onExit();
                        }
                    }
                });

                _TextViewRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onRetry();
                        }
                    }
                });
            }
        });
    }

    /**
     * onExit or onRetry is called according to the button pressed.
     */
    public interface Listener {
        void onExit();

        void onRetry();
    }
}
