package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for cocos2d-x's activity (the engine is not rebuilt): an Activity that keeps the
 * package name the game reads its files under.
 */
public class Cocos2dxActivity extends Activity {
    protected static String sPackageName;

    protected void setPackageName(String packageName) {
        sPackageName = packageName;
    }
}
