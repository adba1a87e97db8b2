/*
 * Supplies the standard views: the bar as the candidates view for every key, and the keyboard view
 * for input key 0, while other input keys go to createView in subclasses. Both views are created
 * in onCreate, layout type and editor action changes are forwarded to the keyboard view, and a
 * KeyboardConfig listener held from onCreate to onDestroy refreshes the keyboard when the type
 * changes.
 */
package com.jalnelix.sword.keyboard;

import android.view.View;

import com.jalnelix.sword.common.util.badge.KeyboardConfig;
import com.jalnelix.sword.keyboard.business.keyboard.WDIMEBarView;
import com.jalnelix.sword.keyboard.business.keyboard.WDIMEKeyboardView;

public abstract class CombineService extends ControlService implements KeyboardConfig.KeyboardConfigCallback {
    protected WDIMEBarView barView;
    protected WDIMEKeyboardView keyboardView;

    @Override
    public void onCreate() {
        super.onCreate();

        barView = new WDIMEBarView(this);
        keyboardView = new WDIMEKeyboardView(this);

        KeyboardConfig.registerListener(this, this);
    }

    @Override
    public void onDestroy()
    {
        // Unregisters before the superclass destroys the cached views.
        KeyboardConfig.unregisterListener(this, this);

        super.onDestroy();
    }

    @Override
    public void onKeyboardTypeChanged() {
        refreshKeyboard(false);
    }

    /**
     * Shows the layout again, e.g. after the remembered Chinese layout changed.
     */
    protected void refreshKeyboard(boolean animate) {
        // animate is not read; the keyboard view redraws its current layout.
        keyboardView.refreshKeyboard();
    }

    @Override
    public void onScrollTypeChanged() {

    }

    @Override
    protected void applyImeAction(WDIMEKeyboardView.KeyboardAction action) {
        keyboardView.setKeyboardAction(action);
    }

    @Override
    protected void applyKeyboardType(WDIMEKeyboardView.KeyboardType type) {
        keyboardView.setKeyboardType(type);
    }

    @Override
    protected View createInputView(int type) {
        View view;

        switch (type) {
            case 0:
                view = keyboardView;
                break;
            default:
                view = createView(type);
                break;
        }

        return view;
    }

    @Override
    protected View createCandidatesView(int type) {
        return barView;
    }

    protected abstract View createView(int type);
}
