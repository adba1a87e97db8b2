package com.jalnelix.sword;

import com.jalnelix.sword.log.Logger;
import com.jalnelix.sword.util.WDIMEWindowManager;

/**
 * the base Service class that is derived from BaseService
 */
public class WDIMEBaseService extends BaseService {

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        Logger.log("WDIME.WDIMEBaseService", "onWindowShown");

        // Relays window visibility to WDIMEWindowManager after the base class has handled it.
        WDIMEWindowManager.notifyShown();
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        Logger.log("WDIME.WDIMEBaseService", "onWindowHidden");

        WDIMEWindowManager.notifyHidden();
    }

    @Override
    public void onInitializeInterface() {
        super.onInitializeInterface();

        Logger.log("WDIME.WDIMEBaseService", "onInitializeInterface");

        // Reports destroyed on every interface rebuild, not only at service teardown.
        WDIMEWindowManager.notifyDestroyed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.log("WDIME.WDIMEBaseService", "onDestroy");

        // Destroy reports hidden, then destroyed, so the views let go of their receivers.
        WDIMEWindowManager.notifyHidden();
        WDIMEWindowManager.notifyDestroyed();
    }

}
