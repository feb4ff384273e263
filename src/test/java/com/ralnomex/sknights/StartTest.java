package com.ralnomex.sknights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.view.MotionEvent;

import com.ralnomex.sknights.common.AssetCopier;
import com.ralnomex.sknights.common.BaseMainActivity;

import net.zalvovan.Configuration;
import net.zalvovan.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private GameRun game;

    @After
    public void close() {
        if (game != null) game.close();
    }

    @Test
    public void launcherStartsTheEngineWithSettingsAssetsAndFrames() throws Exception {
        File dir = new File(MainActivity.workingdir);
        // The readme is removed and res_ver.txt is written with "kept" before launch. Start-up
        // must then write the readme again and leave the existing res_ver.txt as it is.
        new File(dir, "data/readme.txt").delete();
        dir.mkdirs();
        Files.write(new File(dir, "res_ver.txt").toPath(), "kept".getBytes(StandardCharsets.UTF_8));

        game = new GameRun();
        game.surface();
        game.frame();
        Thread.sleep(30);
        game.frame();
        // After PauseFrameTime the next frame's elapsed time reads 0.000.
        game.view.PauseFrameTime();
        game.frame();
        game.controller.pause().resume();

        List<String> engine = game.engine();
        String size = game.view.getWidth() + " " + game.view.getHeight();
        // Expected launch order: module set, resume, initialize with the view size and working
        // dir, resize, then the first frame at 0.000 seconds.
        assertEquals(Arrays.asList("SetAndroidModule 0", "OnResume", "InitializeGame " + size + " " + MainActivity.workingdir,
                "OnGameScreenResize " + size, "RenderGame 0.000"), engine.subList(0, 5));
        // The second frame follows a 30 ms sleep, so its elapsed time must be at least 0.03.
        assertTrue(engine.get(5), Double.parseDouble(engine.get(5).substring("RenderGame ".length())) >= 0.03);
        assertEquals(Arrays.asList("RenderGame 0.000", "OnPause", "OnResume"), engine.subList(6, 9));

        assertEquals("kept", new String(Files.readAllBytes(new File(dir, "res_ver.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(dir, "data/readme.txt").isFile());
        assertFalse(new File(dir, "data.zip").exists());
        assertEquals("http://127.0.0.1:8765", Configuration.getGMC2Url());
        assertNotNull(Session.getInstance());
    }

    @Test
    public void aZipAssetThatIsNoArchiveIsNotCountedAsUnpacked() throws Exception {
        game = new GameRun();
        File apk = File.createTempFile("assets", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/broken.zip"));
            zip.write("not an archive".getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        ContextWrapper context = new ContextWrapper(game.controller.get()) {
            @Override public AssetManager getAssets() { return assets; }
        };
        // DoCopy must report failure, and no broken.zip may be left in the working dir.
        assertFalse(new AssetCopier(context, "broken.zip", true).DoCopy());
        assertFalse(new File(MainActivity.workingdir, "broken.zip").exists());
    }

    @Test
    public void rendererHandsTouchesOnAfterTheFramesSystemMessages() throws Exception {
        game = new GameRun();
        // A touch and a frame come before the surface exists, and engine() then drops whatever
        // they printed, so the checks below start clean.
        game.touch(MotionEvent.ACTION_DOWN, 1, 1);
        game.frame();
        game.surface();
        game.engine();

        game.touch(MotionEvent.ACTION_DOWN, 10, 20);
        game.touch(MotionEvent.ACTION_MOVE, 15, 18);
        game.touch(MotionEvent.ACTION_CANCEL, 15, 18);
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[0].id = 0;
        ids[1].id = 1;
        at[0].x = 10;
        at[1].x = 30;
        // The second pointer goes down: POINTER_DOWN with index 1 in the pointer-index bits, and
        // the pointers at x 10 and 30.
        game.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        at[0].x = 12;
        at[1].x = 33;
        game.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // Queued after the touches, the system message must still reach the engine first on the
        // next frame.
        BaseMainActivity.PushSystemMessageStatic("BackButtonPressed", "", "");
        game.frame();

        List<String> engine = game.engine();
        // Single-pointer lines give action, position and the move since the last event. From
        // (10,20) to (15,18) the move is 5.0 -2.0. DOWN prints as 0 and CANCEL as 1, each with 0.0
        // 0.0.
        assertEquals(Arrays.asList("OnGameSystemMessage BackButtonPressed [] []", "OnTouchEvent 0 10.0 20.0 0.0 0.0",
                "OnTouchEvent 2 15.0 18.0 5.0 -2.0", "OnTouchEvent 1 15.0 18.0 0.0 0.0"), engine.subList(0, 4));
        // Each pointer prints as id, action, x, an unchecked value and its move. 261 is 5 plus 1
        // shifted by 8, the raw POINTER_DOWN with index 1, and the MOVE gives 2.0 and 3.0 from x
        // 10 to 12 and from 30 to 33.
        assertTrue(engine.get(4), engine.get(4).matches("OnTouchEvent2 \\[0 261 10\\.0 \\S+ 0\\.0 0\\.0\\] \\[1 261 30\\.0 \\S+ 0\\.0 0\\.0\\]"));
        assertTrue(engine.get(5), engine.get(5).matches("OnTouchEvent2 \\[0 2 12\\.0 \\S+ 2\\.0 0\\.0\\] \\[1 2 33\\.0 \\S+ 3\\.0 0\\.0\\]"));
        assertEquals(Arrays.asList("RenderGame 0.000"), engine.subList(6, engine.size()));
    }

    @Test
    public void finishingFinalizesTheEngineOnceAndNothingReachesItAfter() throws Exception {
        game = new GameRun();
        Activity notStarted = game.controller.get();
        // Without a surface, finish takes effect at once.
        notStarted.finish();
        assertTrue(notStarted.isFinishing());
        game.close();

        game = new GameRun();
        game.surface();
        game.frame();
        game.engine();
        Activity activity = game.controller.get();
        activity.finish();
        // With a running surface, finish is deferred, so the activity is not finishing until
        // frames and the main looper have run.
        assertFalse(activity.isFinishing());
        game.frame();
        game.touch(MotionEvent.ACTION_DOWN, 1, 1);
        game.frame();
        game.uiIdle();

        assertTrue(activity.isFinishing());
        // FinalizeGame is printed just once, and the later frame and touch print nothing.
        assertEquals(Arrays.asList("FinalizeGame"), game.engine());
    }
}
