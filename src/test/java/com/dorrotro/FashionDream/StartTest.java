package com.dorrotro.FashionDream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/** The start: FashionDream launched as the launcher launches it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherIntentStartsTheGame() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dorrotro.FashionDream");
        FashionDream game = Robolectric.buildActivity(FashionDream.class, launch).setup().get();

        FrameLayout layout = game.findViewById(R.id.gameLayout);
        assertTrue(layout.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertNotNull(game.findViewById(R.id.game_gl_surfaceview));
        assertEquals(1, ShadowLog.getLogsForTag("libgame").stream().filter(l -> l.msg.equals("JNI_init()")).count());
    }
}
