/*
 * Shows a full-screen sign-out confirmation dialog with Cancel and Confirm texts. Cancel only
 * dismisses it; Confirm notifies the optional listener before dismissing, so the callback runs
 * while the dialog is still on screen.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.my.app.R;

public class SignOutDialog {

    public static void show(Context context, Listener listener) {
        View view = View.inflate(context, R.layout.dialog_sign_out, null);

        Dialog dialog = new Dialog(context, R.style.AppDiaLogTheme);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        // Because this follows setCanceledOnTouchOutside, neither the back key nor a tap outside
        // cancels the dialog; only the two texts close it.
        dialog.setCancelable(false);

        // Width and height are set between setContentView and show so the content covers the full
        // screen.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.show();

        TextView _TextViewCancel = view.findViewById(R.id._TextViewCancel);
        TextView _TextViewConfirm = view.findViewById(R.id._TextViewConfirm);

        _TextViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        _TextViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener may be null, in which case Confirm behaves like Cancel.
                if (listener != null) {
                    listener.onConfirm();
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    public interface Listener {
        void onConfirm();
    }
}
