/*
 * Links two scale factors stored in the IME_LAYOUT file to UiScale: the portrait value drives the
 * width scale and the landscape value drives the height scale. Scaling is on unless the keyboard
 * type is 3; while it is off, both scales are held at 1.0. init must run first, because every
 * other method uses the stored Application.
 */
package com.jalnelix.sword.common.util.badge;

import android.app.Application;
import android.content.Context;

import com.jalnelix.android.lib.keyboard.presenter.UiScale;

public class KeyboardLayoutConfig {
    private static Application app;
    private static boolean enabled;

    public static void init(Application application) {
        app = application;
        // The keyboard type is read once here; later type changes take effect only through
        // setEnabled.
        enabled = !KeyboardConfig.isKeyboardTypeAlt3(app);

        if(enabled) {
            UiScale.setWidthScale(getPortraitLayout());
            UiScale.setHeightScale(getLandscapeLayout());
        } else {
            UiScale.setWidthScale(1.0f);
            UiScale.setHeightScale(1.0f);
        }
    }

    public static void setEnabled(boolean enabled) {
        // Returns early when the state is unchanged, so the stored scales are not re-read or
        // re-applied.
        if(KeyboardLayoutConfig.enabled == enabled){
            return;
        }
        KeyboardLayoutConfig.enabled = enabled;
        if(enabled) {
            UiScale.setWidthScale(getPortraitLayout());
            UiScale.setHeightScale(getLandscapeLayout());
        } else {
            UiScale.setWidthScale(1.0f);
            UiScale.setHeightScale(1.0f);
        }
    }

    /**
     * The value is saved even while scaling is off, so it is applied from storage the next time
     * setEnabled(true) runs.
     */
    public static void setPortraitLayout(float portraitLayout) {

        if(enabled) {
            UiScale.setWidthScale(portraitLayout);
        }

        app.getSharedPreferences("IME_LAYOUT", Context.MODE_PRIVATE).edit()
                .putFloat("portrait_layout", portraitLayout)
                .apply();
    }

    public static void setLandscapeLayout(float landscapeLayout) {

        if(enabled) {
            UiScale.setHeightScale(landscapeLayout);
        }

        app.getSharedPreferences("IME_LAYOUT", Context.MODE_PRIVATE).edit()
                .putFloat("landscape_layout", landscapeLayout)
                .apply();
    }

    /**
     * Returns 1.0 when no value has been saved, the same scale used while scaling is off.
     */
    private static float getPortraitLayout() {
        return app.getSharedPreferences("IME_LAYOUT", Context.MODE_PRIVATE).getFloat("portrait_layout", 1.0f);
    }

    private static float getLandscapeLayout() {
        return app.getSharedPreferences("IME_LAYOUT", Context.MODE_PRIVATE).getFloat("landscape_layout", 1.0f);
    }

}
