package com.dorrotro.FashionDream;

import static java.util.stream.Collectors.toList;

import android.content.Intent;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts FashionDream as Android does, and reads what the game and the trackers were sent. */
final class Game {
    static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dorrotro.FashionDream");
    }

    static ActivityController<FashionDream> launch(Intent intent) throws Exception {
        // The bridge keeps the activity it was first called with: each test's game starts anew.
        Field bridge = JNIHspMgr.class.getDeclaredField("_mySingleton");
        bridge.setAccessible(true);
        bridge.set(null, null);
        return Robolectric.buildActivity(FashionDream.class, intent).setup();
    }

    /** The messages logged under a tag; libgame logs each native call it gets. */
    static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(toList());
    }
}
