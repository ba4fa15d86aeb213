/*
 * Calls playMergeAudio on a running AppActivity and checks the click sound's playback rate and the
 * vibration through Robolectric's shadows. The SoundPool is pulled from SoundUtils by reflection
 * and its play record cleared first, so only this test's plays count.
 */
package com.my.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;

import com.my.app.sdk.CC2Adapter;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

/** Merge feedback. */
@RunWith(RobolectricTestRunner.class)
public class PlayMergeAudioTest {

    @Test
    public void clickAtRisingPitchAndVibration() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Field field = com.my.app.utils.SoundUtils.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(com.my.app.utils.SoundUtils.getInstance()));
        pool.clearPlayed();

        // A non-numeric argument throws before anything plays.
        assertThrows(NumberFormatException.class, () -> CC2Adapter.playMergeAudio("x"));
        assertFalse(pool.wasResourcePlayed(R.raw.click));

        CC2Adapter.playMergeAudio("3");
        // Merge value 3 plays the click at rate 1.3.
        assertEquals(1.3f, pool.getResourcePlaybacks(R.raw.click).get(0).rate, 0.0001f);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Pattern {0, 70}: no delay, then 70 ms of vibration; a repeat of -1 means the pattern
        // plays once.
        assertArrayEquals(new long[]{0, 70}, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }
}
