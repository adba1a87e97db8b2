/*
 * Runs the app-wide set-up once per process. The analytics library gets the base context first.
 * onCreate then starts, in order, the network stack, the image library, keyboard resources and
 * skin, the handwriting model, the reply store and login, and finally analytics, share, update,
 * push and the periodic update job. Parts that use one another must keep this order. All of it
 * runs on the main thread before any activity or service of the process is created.
 */
package com.jalnelix.sword;

import android.app.Activity;
import android.content.Context;

import com.evernote.android.job.JobManager;
import com.fenvolin.compat.BaseApplication;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.push.impl.DefaultPush;
import com.jalnelix.android.lib.ut.StatConfiguration;
import com.jalnelix.android.lib.pt.WDPT;
import com.jalnelix.sword.common.util.job.AppJobCreator;
import com.jalnelix.sword.common.util.job.CheckUpdateJob;
import com.jalnelix.sword.common.util.update.UpdateManager;
import com.qualator.share.util.ShareUtil;
import com.qualator.configcenter.ConfigManager;
import com.qualator.httpdns.core.CoreConfig;
import com.qualator.httpdns.core.CoreDNS;
import com.qualator.network.vap.core.VapCore;
import com.qualator.network.vap.core.configuration.RequestConfig;
import com.qualator.wdimage.imagelib.ImageComponent;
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
import com.jalnelix.sword.common.util.imedb.DatabaseHolder;
import com.jalnelix.sword.common.util.imedb.UsefulWordRealmStore;
import com.jalnelix.sword.host.util.LaunchTimePrefs;

/**
 * The app's Application: makes the set-up calls that the settings app and the keyboard expect
 * to have run before their first screen or key.
 */
public class WDIMEApplication extends BaseApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after the super call has attached the base context and before onCreate, ahead of
        // every other set-up step.
        WDPT.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Recorded first, ahead of the rest of the set-up, so the stored time comes as close to
        // process start as this class can get it.
        LaunchTimePrefs.saveStartTime(this);
        EnvController.initialize(this);

        // net: httpdns (its resolve server: the environment's, or the preference DnsConfig.KEY_SERVER),
        // which VapCore's client asks first, then the config centre, which hooks into that client
        CoreDNS.getInstance().init(this, new CoreConfig.Builder().build());
        ConfigManager.getInstance().init(this);
        VapCore.getInstance().init(this, RequestConfig.builder().build());
        // common: the image library (Fresco) on VapCore's client
        ImageComponent.getInstance().init(this, null);

        KeyboardLayoutConfig.init(this);
        ImeEffectConfig.init(this);
        // Gives the image cache one eighth of Runtime.maxMemory(), e.g. 33,554,432 of 268,435,456
        // bytes.
        ImageCache.init(this, Runtime.getRuntime().maxMemory() / 8);
        AnimationLoader.init(this, 16);
        AlbumDownloader.init(this);

        // keyboard: toolbar icons and the saved (or built-in) skin
        IconConfigStore.init(IconConfiguration.Builder.create(this).build());
        SkinLoader.restoreSkin(this);

        // input: the handwriting model files the recogniser loads
        HandWriteManager.getInstance(this).prepareModel(false);

        // login: the reply store that sign-in fills and sign-out clears, then the session
        DatabaseHolder.setInstance(new UsefulWordRealmStore(this, 5));
        WDIMELoginManager.initLoginSdk(this);

        // misc: analytics, share, update, push, and the check_update job
        WDPT.init(new StatConfiguration.Builder(this).setAppKey("sword").setEnable(true).setTraceCrash(true).build());
        ShareUtil.init(this, "", getString(R.string.app_name), "WX_APP_ID_SWORD_1", getString(R.string.app_name));
        UpdateManager.getInstance().init(this);
        DefaultPush.setIconResources(R.drawable.ime_logo, R.drawable.ime_logo_small, android.R.color.black);
        DefaultPush.init(this, new DefaultPush.PushCallback() {
            @Override
            public void onPushMessage(Activity activity, DefaultPush.PushData pushData, PushConstants.PushType pushType) {
                // A tapped push opens the screen named by the message's p field through Nav,
                // starting from the activity that the push callback supplies.
                Nav.from(activity).toUri(pushData.p);
            }
        });
        // The creator is registered before the periodic job is scheduled, so JobManager can build
        // the check_update job when it comes due.
        JobManager.create(this).addJobCreator(new AppJobCreator());
        CheckUpdateJob.schedulePeriodic(this);
    }
}
