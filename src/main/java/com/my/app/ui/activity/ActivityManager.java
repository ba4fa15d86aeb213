/*
 * Opens the in-app web page for the user agreement or the privacy policy, chosen by the button's
 * label.
 */
package com.my.app.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.my.app.ui.activity.h5.H5Activity;

public class ActivityManager {

    /**
     * Only the two exact labels do anything; any other label, or null, starts no activity, since
     * the literal is the receiver of equalsIgnoreCase.
     */
    public static void start(Context context, String buttonName) {
        if ("用户协议".equalsIgnoreCase(buttonName)) {
            Intent intent = new Intent(context, H5Activity.class);
            intent.putExtra("_title", "用户协议");
            intent.putExtra("_url", "https://docs.example/about/app/oppo/userAgreement.html");
            context.startActivity(intent);
        }else if("隐私政策".equalsIgnoreCase(buttonName)){
            Intent intent = new Intent(context, H5Activity.class);
            intent.putExtra("_title", "隐私政策");
            intent.putExtra("_url", "https://docs.example/about/app/oppo/privacy.html");
            context.startActivity(intent);
        }
    }
}
