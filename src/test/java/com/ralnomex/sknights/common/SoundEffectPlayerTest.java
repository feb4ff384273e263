package com.ralnomex.sknights.common;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundEffectPlayerTest {
    @Test
    public void volumeIsClampedToZeroToOne() {
        SoundEffectPlayer player = new SoundEffectPlayer(RuntimeEnvironment.getApplication());
        player.setEffectsVolume(1.5f);
        assertEquals(1.0f, player.getEffectsVolume(), 0.0001f);
        player.setEffectsVolume(-0.2f);
        assertEquals(0.0f, player.getEffectsVolume(), 0.0001f);
    }
}
