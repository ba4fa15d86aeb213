/*
 * Shows a short centred toast with a custom layout whose HTML text highlights the given level
 * count and a fixed amount. It inflates with the application context, so no activity is needed,
 * and catches any Throwable so a failure never reaches the caller.
 */
package com.my.app.ui.dialog;

import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.my.app.MainApplication;
import com.my.app.R;
import com.my.app.utils.AppLogUtils;

public class RewardToast {

    private static final String TAG = "RewardToast";

    public static void showRewardToast(int num) {
        try {
            AppLogUtils.log(TAG, "showRewardToast:" + num);
            View view = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.view_toast_reward_1, null);
            TextView _TextViewReward = view.findViewById(R.id.rewardTip);
            // num sits inside the first coloured span; for 3 the highlighted part reads 闯3关.
            _TextViewReward.setText(Html.fromHtml("预估再<font color='#f37961'>闯" + num + "关</font><br/>可<font color='#f37961'>提现300元</font>"));
            Toast toast = new Toast(MainApplication.getInstance());
            // The toast goes through SafeToast.hook before it is configured and shown.
            SafeToast.hook(toast);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);
            toast.show();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
