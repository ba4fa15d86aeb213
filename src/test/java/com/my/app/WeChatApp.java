/*
 * Builds the intent the WeChat app would send back after an auth request and delivers it by
 * starting WXEntryActivity under Robolectric, so the app's handling of the answer runs without
 * WeChat installed.
 */
package com.my.app;

import android.content.Intent;
import android.os.Bundle;

import com.my.sdk.wechat.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Plays the WeChat app: its answer to the auth request, an intent to WXEntryActivity (build-recipe/NOTES.md). */
final class WeChatApp {

    static void answer(int errCode, String code) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_login";
        Bundle b = new Bundle();
        resp.toBundle(b);
        String pkg = "com.tencent.mm";
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        b.putInt("_mmessage_sdkVersion", Build.SDK_INT);
        b.putString("_mmessage_appPackage", pkg);
        // The checksum is the MD5 of characters 1 through 8 of the SDK version, package and a
        // fixed suffix, stored as 32 lowercase hex digits in ASCII bytes; %032x keeps leading
        // zeros that the BigInteger would drop.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("" + Build.SDK_INT + pkg + "mMcShCsTr").substring(1, 9).getBytes(StandardCharsets.US_ASCII));
        b.putByteArray("_mmessage_checksum", String.format("%032x", new BigInteger(1, md5)).getBytes(StandardCharsets.US_ASCII));
        Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(b)).setup();
    }
}
