/*
 * Shows the user agreement and privacy policy prompt full-screen and without cancel, so it closes
 * only through Disagree or Agree. The two link texts open pages through ActivityManager.start with
 * a title string while the dialog stays open. This dialog does no thread switch, so show has to be
 * called on the main thread.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.my.app.R;
import com.my.app.ui.activity.ActivityManager;

/**
 * 用户协议与隐私政策弹框, 同意或不同意才会关闭
 */
public class UserAgreementDialog {

    public static void show(Context context, Listener listener) {
        View view = View.inflate(context, R.layout.dialog_user_agreement, null);

        Dialog dialog = new Dialog(context, R.style.AppDiaLogTheme);
        dialog.setContentView(view);
        dialog.setCancelable(false);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.show();

        TextView _TextViewUserAgreement = view.findViewById(R.id._TextViewUserAgreement);
        TextView _TextViewPrivacyPolicy = view.findViewById(R.id._TextViewPrivacyPolicy);
        TextView _TextViewDisagree = view.findViewById(R.id._TextViewDisagree);
        TextView _TextViewAgree = view.findViewById(R.id._TextViewAgree);

        // Link taps do not dismiss the dialog, so the user returns to it after viewing the page.
        _TextViewUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.start(context, "用户协议");
            }
        });

        _TextViewPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.start(context, "隐私政策");
            }
        });

        // Both choice buttons dismiss before calling the listener. A null listener still closes
        // the dialog.
        _TextViewDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onDisagree();
                }
            }
        });

        _TextViewAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });
    }

    /**
     * onAgree or onDisagree is called according to the button pressed.
     */
    public interface Listener {
        void onAgree();

        void onDisagree();
    }
}
