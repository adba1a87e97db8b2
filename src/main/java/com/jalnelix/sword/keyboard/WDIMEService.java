/*
 * The outermost input service. It keeps a static handle to the live instance and exposes the bar
 * and keyboard views. It times each period the keyboard is shown and reports it to analytics, and
 * it forwards backward cursor moves to the keyboard view.
 */
package com.jalnelix.sword.keyboard;

import android.os.SystemClock;
import android.view.View;

import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.keyboard.business.keyboard.WDIMEBarView;
import com.jalnelix.sword.keyboard.business.keyboard.WDIMEKeyboardView;

public class WDIMEService extends AnimationService {

    private static WDIMEService instance;
    /**
     * Uptime in milliseconds taken at show and at hide; both are reset to 0 after each report.
     */
    long shownTime;
    long hiddenTime;

    public static WDIMEService getInstance() {
        return instance;
    }


    @Override
    public void onCreate() {
        // Set before super.onCreate so code reached during superclass setup can already get it
        // through getInstance; cleared only after super.onDestroy.
        instance = this;

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        instance = null;
    }

    @Override
    public void setInputView(View view) {
        super.setInputView(view);
    }

    public WDIMEBarView getBarView() {
        return this.barView;
    }

    public WDIMEKeyboardView getKeyboardView() {
        return this.keyboardView;
    }


    @Override
    public void onInitializeInterface() {
        super.onInitializeInterface();
    }

    @Override
    public void onWindowShown() {

        shownTime = SystemClock.uptimeMillis();
        super.onWindowShown();
    }

    @Override
    public void onWindowHidden() {

        super.onWindowHidden();

        hiddenTime = SystemClock.uptimeMillis();

        long value = hiddenTime - shownTime;
        shownTime = 0;
        hiddenTime = 0;

        // For example, shown at 10000 and hidden at 13500 gives 3500, sent as the "time" parameter
        // and also as the event name.
        if (value >= 0) {
            AnalyticsManager.trackClickWithParams("keyboard_launch", new String[] { "time", value + "" });
            AnalyticsManager.trackEvent(String.valueOf(value), this.getTrackingPage(), "", new String[] {});
        }
    }

    // selection moved

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);


        // Only leftward moves where both old and new starts are non-zero are forwarded; 10 to 7 is
        // passed on, while 10 to 0 and 7 to 10 are not.
        if (this.keyboardView != null && oldSelStart != 0 && newSelStart != 0 && newSelStart < oldSelStart) {
            this.keyboardView.onCursorMove(oldSelStart, newSelStart);
        }
    }
}
