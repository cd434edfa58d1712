/*
 * Launches FashionDream with the launcher intent through Game.launch. It then checks that a
 * Cocos2dxGLSurfaceView is the first child of gameLayout and that JNI_init() was logged exactly
 * once.
 */
package com.dorrotro.FashionDream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: FashionDream launched as the launcher launches it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherIntentStartsTheGame() throws Exception {
        FashionDream game = Game.launch(Game.launcherIntent()).get();

        FrameLayout layout = game.findViewById(R.id.gameLayout);
        assertTrue(layout.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // The first child must also be the view found under game_gl_surfaceview.
        assertEquals(layout.getChildAt(0), game.findViewById(R.id.game_gl_surfaceview));
        // A start that logged JNI_init() twice would fail here.
        assertEquals(1, Collections.frequency(Game.log("libgame"), "JNI_init()"));
    }
}
