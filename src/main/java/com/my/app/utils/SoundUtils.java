/*
 * A singleton that loads one click sound into a SoundPool when it is created and plays it on
 * demand. Loading is asynchronous, so a play right after the first getInstance may be silent until
 * loading finishes.
 */
package com.my.app.utils;

import android.media.AudioAttributes;
import android.media.SoundPool;

import com.my.app.R;
import com.my.common.data.CommonData;

/**
 * 音效
 */
public class SoundUtils {

    private static volatile SoundUtils instance;
    private final SoundPool soundPool;
    private final int clickId;

    public static SoundUtils getInstance() {
        if (instance == null) {
            synchronized (SoundUtils.class) {
                if (instance == null) {
                    instance = new SoundUtils();
                }
            }
        }
        return instance;
    }

    private SoundUtils() {
        soundPool = new SoundPool.Builder()
                .setMaxStreams(5)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
                .build();
        // load returns the sample ID that newClick passes to play.
        clickId = soundPool.load(CommonData.getInstance().getContext(), R.raw.click, 1);
    }

    /**
     * 点击音效, rate 为播放速率(音调)
     */
    public void newClick(float rate) {
        // Plays at full volume on both channels with priority 1 and no loop (0). SoundPool clamps
        // rate to 0.5–2.0, and 1.0 is normal pitch.
        soundPool.play(clickId, 1f, 1f, 1, 0, rate);
    }
}
