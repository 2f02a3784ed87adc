package com.cocos.game;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as its launcher does, and reads what it hands to the JS bridge. */
final class Game {
    private Game() {
    }

    static Intent launchIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    static ActivityController<AppActivity> start() {
        return Robolectric.buildActivity(AppActivity.class, launchIntent()).setup();
    }

    /** The argument text of each window.handler(...) call that the app evaluated, oldest first. */
    static List<String> results(String handler) {
        String call = "window." + handler + "(";
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("evalString")) {
            int at = item.msg.indexOf(call);
            if (at >= 0) {
                found.add(item.msg.substring(at + call.length(), item.msg.length() - 1));
            }
        }
        return found;
    }

    /** The JSON text of the newest window.handler('...') call, taken out of its JS string literal. */
    static JSONObject lastJson(String handler) throws JSONException {
        List<String> all = results(handler);
        String literal = all.get(all.size() - 1);
        StringBuilder text = new StringBuilder();
        for (int i = 1; i < literal.length() - 1; i++) {
            char c = literal.charAt(i);
            if (c == '\\') {
                c = literal.charAt(++i);
                c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
            }
            text.append(c);
        }
        return new JSONObject(text.toString());
    }
}
