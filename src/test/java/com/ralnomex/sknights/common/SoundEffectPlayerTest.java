/*
 * Checks the sound effect player in two copies, one from this package and one from the root
 * package. The first test clamps the volume on this package's copy. The second runs both copies
 * through the same reflective calls: it plays two effects from URIs that the shadow media player
 * knows, then checks volume, pause, resume and stop on the MediaPlayer objects held in the
 * mPlayerList field. Both classes must therefore keep matching public method names and that field.
 */
package com.ralnomex.sknights.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundEffectPlayerTest {
    @Test
    public void volumeIsClampedToZeroToOne() {
        SoundEffectPlayer player = new SoundEffectPlayer(RuntimeEnvironment.getApplication());
        // Clamping is checked at both ends: 1.5 is stored as 1.0 and -0.2 as 0.0.
        player.setEffectsVolume(1.5f);
        assertEquals(1.0f, player.getEffectsVolume(), 0.0001f);
        player.setEffectsVolume(-0.2f);
        assertEquals(0.0f, player.getEffectsVolume(), 0.0001f);
    }

    /** Both copies (this package's and the root package's) have the same methods. */
    private static Object call(Object target, String name, Object... args) throws Exception {
        // getMethods lists public methods, inherited ones included, and the first one with a
        // matching name is invoked. Overloads are not told apart. invoke unboxes the arguments, so
        // false reaches a boolean parameter.
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name)) return method.invoke(target, args);
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void effectsPlayPauseResumeStopAndTakeTheVolumeWhilePlaying() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (String path : new String[] {"file:///sounds/hit.ogg", "file:///sounds/bgm.ogg"}) {
            // Each URI is registered with a 1000 ms duration and no preparation delay so the
            // shadow can prepare it. missing.ogg is never registered, and playEffect returns -1
            // for it below.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }

        for (Class<?> type : new Class<?>[] {SoundEffectPlayer.class, com.ralnomex.sknights.SoundEffectPlayer.class}) {
            Object player = type.getConstructor(Context.class).newInstance(context);
            int hit = (Integer) call(player, "playEffect", "file:///sounds/hit.ogg", false);
            int bgm = (Integer) call(player, "playEffect", "file:///sounds/bgm.ogg", true);
            // Idling the main looper lets any work that the players posted run before their state
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            // The list is read once and kept as a live reference, so the later size checks see the
            // entries that stopEffect removes.
            List<MediaPlayer> playing = ReflectionHelpers.getField(player, "mPlayerList");
            MediaPlayer first = playing.get(0), second = playing.get(1);
            assertTrue(first.isPlaying() && second.isPlaying() && second.isLooping());

            // A volume set while effects play must reach the running players, clamped from 1.5 to
            // 1.0 on both channels.
            call(player, "setEffectsVolume", 1.5f);
            assertEquals(1.0f, shadowOf(first).getLeftVolume(), 0.0001f);
            assertEquals(1.0f, shadowOf(second).getRightVolume(), 0.0001f);

            call(player, "pauseEffect", hit);
            assertFalse(first.isPlaying());
            assertTrue(second.isPlaying());
            call(player, "resumeEffect", hit);
            assertTrue(first.isPlaying());

            // Stopping removes the player from the list and releases it, leaving only the hit
            // effect. Repeating stop, pause and resume with the stopped id must not throw.
            call(player, "stopEffect", bgm);
            assertEquals(1, playing.size());
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
            call(player, "stopEffect", bgm);
            call(player, "pauseEffect", bgm);
            call(player, "resumeEffect", bgm);

            assertEquals(-1, call(player, "playEffect", "file:///sounds/missing.ogg", false));
            assertEquals(1, playing.size());
            // end releases the player still left in the list.
            call(player, "end");
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        }
    }
}
