/*
 * Stand-in for the Cocos2d-x JavaScript bridge: there is no JS engine here, so evalString only
 * logs the script it is given (tag "Cocos2dxJavascriptJavaBridge").
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    private static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static int evalString(String script) {
        Log.i(TAG, script);
        return 0;
    }
}
