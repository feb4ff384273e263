package com.ralnomex.sknights;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.MotionEvent;

import com.ralnomex.sknights.common.CustomGLSurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the game from its launcher intent, in landscape, and plays the GL thread for its renderer
 * (Robolectric has no GL surface). Collects the lines that the engine stand-in prints.
 */
public class GameRun {
    public final ActivityController<? extends Activity> controller;
    public final CustomGLSurfaceView view;
    public final GLSurfaceView.Renderer renderer;
    private final PrintStream out = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private int taken = 0;

    @SuppressWarnings("unchecked")
    public GameRun() throws Exception {
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) { out.write(b); printed.write(b); }
            @Override public void write(byte[] b, int off, int len) { out.write(b, off, len); printed.write(b, off, len); }
        }, true, "UTF-8"));
        RuntimeEnvironment.setQualifiers("+land");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(start, launch).setup();
        view = controller.get().findViewById(R.id.GLES2_OUTPUT);
        renderer = ReflectionHelpers.getField(view, "mRenderer");
    }

    public void surface(int width, int height) {
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
    }

    public void frame() {
        renderer.onDrawFrame(null);
    }

    public void touch(int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Waits until the GL thread has run what the view queued to it (text input). */
    public void glIdle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    public void uiIdle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The engine lines printed since the last call. */
    public List<String> engine() {
        String[] lines = new String(printed.toByteArray(), StandardCharsets.UTF_8).split("\n");
        List<String> fresh = new ArrayList<>(Arrays.asList(lines).subList(Math.min(taken, lines.length), lines.length));
        taken = lines.length;
        fresh.removeIf(String::isEmpty);
        return fresh;
    }

    public void close() {
        System.setOut(out);
    }
}
