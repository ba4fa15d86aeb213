package com.my.app;

import android.app.Dialog;
import android.content.Intent;

import com.my.app.ui.activity.splash.SplashActivity;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as its host does (README): the manifest's Application, then the launcher
 * activity, against the stub server; the user agrees, and the run ends once the game screen
 * opens. Not a test: surefire runs it only when named (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        TestSupport.startServer();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(BuildConfig.APPLICATION_ID, SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement != null && agreement.isShowing()) {
            agreement.findViewById(R.id._TextViewAgree).performClick();
        }
        Intent[] next = new Intent[1];
        TestSupport.waitFor("the game screen", 60000, () -> (next[0] = Shadows.shadowOf(splash).getNextStartedActivity()) != null);
        Robolectric.buildActivity(AppActivity.class, next[0]).setup();
        System.out.println("AppStart: game screen opened (" + next[0].getComponent().getClassName() + ")");
    }
}
