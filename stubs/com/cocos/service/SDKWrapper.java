// Stand-in for the Cocos service SDKWrapper: no service SDKs are plugged in, so it writes one log line
// for init and for each lifecycle call that the activity forwards.
package com.cocos.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

/**
 * shared() always returns one instance made when the class loads; every other method only logs
 * under one tag, keeping at most the context's class name or the two result codes.
 */
public class SDKWrapper {
    private static final String TAG = "SDKWrapper";
    private static final SDKWrapper instance = new SDKWrapper();

    public static SDKWrapper shared() {
        return instance;
    }

    public void init(Context context) {
        Log.d(TAG, "init " + context.getClass().getSimpleName());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    public void onLowMemory() {
        Log.d(TAG, "onLowMemory");
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onRestart() {
        Log.d(TAG, "onRestart");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "onRestoreInstanceState");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
    }

    public void onStart() {
        Log.d(TAG, "onStart");
    }

    public void onStop() {
        Log.d(TAG, "onStop");
    }
}
