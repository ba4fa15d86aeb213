/*
 * The main game activity, built on Cocos2dxActivity. It stores itself in a static field for global
 * access and starts the ad SDK wrapper in onCreate. It forwards onStart and onStop to
 * ShowVideoAdReviewDialog.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.os.Bundle;

import com.my.app.sdk.GroMoreSdk;
import com.my.app.ui.dialog.ShowVideoAdReviewDialog;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 游戏主界面
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * Points at the most recently created instance and is never cleared, so it keeps that activity
     * reachable.
     */
    private static AppActivity instance;

    public static AppActivity getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so getInstance and getContext return null before the first
        // creation.
        instance = this;
        // 预加载激励视频
        GroMoreSdk.getInstance().start(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ShowVideoAdReviewDialog.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ShowVideoAdReviewDialog.onStop();
    }
}
