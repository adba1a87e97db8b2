/*
 * Keeps the sound and vibration settings in static fields loaded from the IME_EFFECT preferences
 * file and passes their effective values to KeyboardAlpha. A strength reaches KeyboardAlpha only
 * while its toggle is on; otherwise 0 is passed in its place. Both strengths are clamped into 0 to
 * 1 when loaded and when set. init must run before any setter, because each setter writes through
 * the stored Application, and each setter first updates memory, then KeyboardAlpha, then saves
 * with apply.
 */
package com.jalnelix.sword.common.util.badge;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.jalnelix.android.lib.keyboard.presenter.KeyboardAlpha;

public class ImeEffectConfig {

    private static Application application;

    private static boolean volumeEnabled;
    private static boolean vibrateEnabled;
    private static float   soundStrength;
    private static float   shockStrength;

    public static void init(Application application) {
        ImeEffectConfig.application = application;
        SharedPreferences sharedPreferences = ImeEffectConfig.application.getSharedPreferences("IME_EFFECT", Context.MODE_PRIVATE);
        // Defaults to 0.3 when never saved; a stored value outside 0 to 1 is clamped, so 1.5 reads
        // back as 1.
        soundStrength = sharedPreferences.getFloat("sound_strength", 0.3f);
        if(soundStrength < 0) {
            soundStrength = 0;
        } else if(soundStrength > 1) {
            soundStrength = 1;
        }
        // Defaults to 0.1 when never saved, clamped the same way.
        shockStrength = sharedPreferences.getFloat("shock_strength", 0.1f);
        if(shockStrength < 0) {
            shockStrength = 0;
        } else if(shockStrength > 1) {
            shockStrength = 1;
        }
        volumeEnabled = sharedPreferences.getBoolean("volume_enable", false);
        vibrateEnabled = sharedPreferences.getBoolean("vibrate_enable", false);
        // Example: volume off with strength 0.3 and vibration on with strength 0.1 gives
        // setAlphas(0, 0.1).
        KeyboardAlpha.setAlphas(volumeEnabled ? soundStrength : 0, vibrateEnabled ? shockStrength : 0);
    }

    public static boolean isVolumeEnabled() {
        return volumeEnabled;
    }

    /**
     * Stores the flag and passes the updated alphas to KeyboardAlpha, so the change applies at once.
     */
    public static void setVolumeEnabled(boolean enabled) {
        volumeEnabled = enabled;
        KeyboardAlpha.setAlphas(volumeEnabled ? soundStrength : 0, vibrateEnabled ? shockStrength : 0);
        application.getSharedPreferences("IME_EFFECT", Context.MODE_PRIVATE).edit()
                .putBoolean("volume_enable", enabled)
                .apply();
    }

    public static boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    /**
     * Like setVolumeEnabled, this calls KeyboardAlpha.setAlphas.
     */
    public static void setVibrateEnabled(boolean enabled) {
        vibrateEnabled = enabled;
        KeyboardAlpha.setAlphas(volumeEnabled ? soundStrength : 0, vibrateEnabled ? shockStrength : 0);
        application.getSharedPreferences("IME_EFFECT", Context.MODE_PRIVATE).edit()
                .putBoolean("vibrate_enable", enabled)
                .apply();
    }

    public static float getSoundStrength() {
        return soundStrength;
    }

    /**
     * Clamps before storing, so -0.2 becomes 0 and 2 becomes 1; the strength is kept even while
     * volume is off, so turning volume on later uses it without another call.
     */
    public static void setSoundStrength(float soundStrength) {
        if(soundStrength < 0) {
            soundStrength = 0;
        } else if(soundStrength > 1) {
            soundStrength = 1;
        }
        ImeEffectConfig.soundStrength = soundStrength;
        KeyboardAlpha.setAlphas(volumeEnabled ? ImeEffectConfig.soundStrength : 0, vibrateEnabled ? shockStrength : 0);
        application.getSharedPreferences("IME_EFFECT", Context.MODE_PRIVATE).edit()
                .putFloat("sound_strength", ImeEffectConfig.soundStrength)
                .apply();
    }

    public static float getShockStrength() {
        return shockStrength;
    }

    /**
     * Same clamping as setSoundStrength; the new strength is passed to KeyboardAlpha only while
     * vibration is on.
     */
    public static void setShockStrength(float shockStrength) {
        if(shockStrength < 0) {
            shockStrength = 0;
        } else if(shockStrength > 1) {
            shockStrength = 1;
        }
        ImeEffectConfig.shockStrength = shockStrength;
        KeyboardAlpha.setAlphas(volumeEnabled ? ImeEffectConfig.soundStrength : 0, vibrateEnabled ? shockStrength : 0);
        application.getSharedPreferences("IME_EFFECT", Context.MODE_PRIVATE).edit()
                .putFloat("shock_strength", shockStrength)
                .apply();
    }
}
