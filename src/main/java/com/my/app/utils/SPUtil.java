/*
 * Writes registration values into the private preferences file "my_data", using the context held
 * by CommonData. Each put uses apply, which updates memory at once and writes to disk in the
 * background.
 */
package com.my.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.my.common.data.CommonData;

/**
 * 注册信息的存储
 */
public class SPUtil {

    /**
     * 与 CommonData 同一文件, 注销账号 (clearAll) 时一并清除
     */
    private static SharedPreferences getSp() {
        return CommonData.getInstance().getContext().getSharedPreferences("my_data", Context.MODE_PRIVATE);
    }

    public static void putAcsRequestUserID(String userId) {
        getSp().edit().putString("acs_request_user_id", userId).apply();
    }

    public static void putAcsRegisterTimer(long time) {
        getSp().edit().putLong("acs_register_timer", time).apply();
    }
}
