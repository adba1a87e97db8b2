/*
 * Keeps two process-wide alpha values, set together by setAlphas, for key-press sound and
 * vibration. The getters clamp a stored value to [0, 1] and return the caller's alterAlpha when
 * they lack a context or, for volume, usable system-volume readings.
 */
package com.jalnelix.android.lib.keyboard.presenter;

import android.content.Context;
import android.media.AudioManager;

public class KeyboardAlpha {
    private static float volumeAlpha;
    private static float vibrationAlpha;

    public static void setAlphas(float volume, float vibration) {
        volumeAlpha = volume;
        vibrationAlpha = vibration;
    }

    /**
     * Returns alterAlpha when the context is null, yields no AudioManager, or reports a negative
     * current or non-positive maximum system-stream volume. Otherwise a muted stream (current 0)
     * gives 0, and any other volume gives the stored volume alpha clamped to [0, 1]. For example,
     * a stored 1.3 at volume 5 of 7 yields 1.0.
     */
    public static float getVolumeAlpha(Context context, float alterAlpha) {
        float alpha = alterAlpha;
        if (context != null) {
            Object obj = context.getSystemService(Context.AUDIO_SERVICE);
            if (obj instanceof AudioManager) {
                int maxVolume = ((AudioManager) obj).getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
                int curVolume = ((AudioManager) obj).getStreamVolume(AudioManager.STREAM_SYSTEM);
                if (curVolume >= 0 && maxVolume > 0) {
                    if (curVolume == 0) {
                        alpha = 0.0f;
                    } else {
                        alpha = volumeAlpha;
                    }
                    if (alpha < 0.0f) {
                        alpha = 0.0f;
                    } else if (alpha > 1.0f) {
                        alpha = 1.0f;
                    }
                }
            }
        }
        return alpha;
    }

    /**
     * With a context the stored vibration alpha is used, clamped to [0, 1], and alterAlpha is
     * ignored.
     */
    public static float getVibrationAlpha(Context context, float alterAlpha) {
        float alpha = alterAlpha;
        if (context != null) {
            alpha = vibrationAlpha;
            if (alpha < 0.0f) {
                alpha = 0.0f;
            } else if (alpha > 1.0f) {
                alpha = 1.0f;
            }
        }
        return alpha;
    }
}
