/*
 * Stand-in for the GroMore mediation test tool (not the real tool): launchTestTools logs and shows
 * a Toast "GroMore 测试工具已打开" so a test can see it opened; the image callback is never used.
 */
package com.bytedance.mtesttools.api;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

public class TTMediationTestTool {

    public static void launchTestTools(Context context, ImageCallBack imageCallBack) {
        Log.d("TTMediationTestTool", "launchTestTools (stand-in)");
        Toast.makeText(context, "GroMore 测试工具已打开", Toast.LENGTH_SHORT).show();
    }

    public interface ImageCallBack {

        void loadImage(ImageView imageView, String url);
    }
}
