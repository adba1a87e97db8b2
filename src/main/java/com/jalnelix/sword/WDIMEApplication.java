package com.jalnelix.sword;

import com.fenvolin.compat.BaseApplication;
import com.fenvolin.env.EnvController;
import com.jalnelix.android.lib.keyboard.view.base.tools.AnimationLoader;
import com.jalnelix.android.lib.keyboard.view.base.tools.ImageCache;
import com.jalnelix.sword.common.util.HandWriteManager;
import com.jalnelix.sword.common.util.album.AlbumDownloader;
import com.jalnelix.sword.common.util.badge.IconConfigStore;
import com.jalnelix.sword.common.util.badge.IconConfiguration;
import com.jalnelix.sword.common.util.badge.ImeEffectConfig;
import com.jalnelix.sword.common.util.badge.KeyboardLayoutConfig;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.util.badge.SkinLoader;
import com.jalnelix.sword.host.util.LaunchTimePrefs;

/**
 * The app's Application: makes the set-up calls that the settings app and the keyboard expect
 * to have run before their first screen or key.
 */
public class WDIMEApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        LaunchTimePrefs.saveStartTime(this);
        EnvController.initialize(this);

        KeyboardLayoutConfig.init(this);
        ImeEffectConfig.init(this);
        ImageCache.init(this, Runtime.getRuntime().maxMemory() / 8);
        AnimationLoader.init(this, 16);
        AlbumDownloader.init(this);

        // keyboard: toolbar icons and the saved (or built-in) skin
        IconConfigStore.init(IconConfiguration.Builder.create(this).build());
        SkinLoader.restoreSkin(this);

        // input: the handwriting model files the recogniser loads
        HandWriteManager.getInstance(this).prepareModel(false);

        // login
        WDIMELoginManager.initLoginSdk(this);
    }
}
