/*
 * Checks binding through TestActivity's WeChat login button: a first answer must leave the server
 * mapping the code to the user id. After the user is banned through the admin endpoint, a second
 * answer must show a single dialog on the game activity and no toast, and confirming that dialog
 * must finish the game.
 */
package com.my.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.widget.TextView;

import com.my.app.ui.activity.test.TestActivity;
import com.my.common.data.CommonData;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** TestActivity's WeChat bind; server code 0 → nothing more, code -1 → BannedDialog on the game screen. */
@RunWith(RobolectricTestRunner.class)
public class WeChatBindTest {

    @Test
    public void bind() throws Exception {
        TestSupport.startServer();
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Ids from nanoTime keep each run apart from state left in the stub server, which lives
        // for the whole JVM.
        String userId = "u" + System.nanoTime(), code = "b" + System.nanoTime();
        CommonData.getInstance().setUserId(userId);

        test.findViewById(R.id._ButtonWeChatLogin).performClick();
        WeChatApp.answer(0, code);
        // Code 0 shows nothing, so success is read from the server's admin state as a
        // "code":"userId" pair.
        TestSupport.waitFor("bind", 10000, () -> TestSupport.http("GET", "/admin/state").contains("\"" + code + "\":\"" + userId + "\""));

        TestSupport.http("POST", "/admin/ban?id=" + userId);
        test.findViewById(R.id._ButtonWeChatLogin).performClick();
        WeChatApp.answer(0, "b" + System.nanoTime());
        TestSupport.waitFor("BannedDialog", 10000, () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(0, ShadowToast.shownToastCount());
        // The dialog's context wraps the game activity, not TestActivity, where the click came
        // from.
        assertSame(game, ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertEquals("账号已被封禁", ((TextView) dialog.findViewById(R.id._TextViewMessage)).getText().toString());
        dialog.findViewById(R.id._TextViewConfirm).performClick();
        assertTrue(game.isFinishing());
    }
}
