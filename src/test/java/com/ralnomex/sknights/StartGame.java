package com.ralnomex.sknights;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): MainActivity from its launcher intent in Robolectric, with the engine
 * stand-in loaded, driven as the GL thread would drive it; the engine stand-in prints each call.
 * Not a test: mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void run() throws Exception {
        GameRun game = new GameRun();
        game.surface();
        for (int i = 0; i < 3; i++) {
            game.frame();
            Thread.sleep(16);
        }
        game.touch(MotionEvent.ACTION_DOWN, 100, 100);
        game.touch(MotionEvent.ACTION_MOVE, 120, 90);
        game.touch(MotionEvent.ACTION_UP, 120, 90);
        game.frame();
        game.controller.pause().resume();
        game.controller.get().finish();
        game.frame();
        game.uiIdle();
        game.close();
    }
}
