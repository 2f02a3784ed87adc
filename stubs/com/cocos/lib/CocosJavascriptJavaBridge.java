// Stand-in for the Cocos engine's JS bridge: there is no JS engine, so each script is written to the log.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static void evalString(String value) {
        Log.i("evalString", value);
    }
}
