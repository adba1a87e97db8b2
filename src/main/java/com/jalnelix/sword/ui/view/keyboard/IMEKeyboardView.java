/*
 * Inflates both keyboard views at construction and shows one, chosen by the "type" int in the
 * "qualator_keyboard" preferences: 0 means full, while 1 or an absent value means T9. Each show
 * method selects a Rime schema, shows the target view, restarts input on it with the service's
 * current EditorInfo and then stores the choice, so the next construction opens the same keyboard.
 * Backspace and start-input calls are forwarded to whichever view is current and are dropped while
 * none is.
 */
package com.jalnelix.sword.ui.view.keyboard;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.ime.Rime;
import com.jalnelix.sword.R;
import com.jalnelix.sword.WDIMEService;
import com.jalnelix.sword.log.Logger;

/**
 * Hosts the full and the T9 keyboard views and switches between them.
 */
public class IMEKeyboardView extends FrameLayout {

    private FullKeyboardView fullKeyboardView;
    private T9KeyboardView t9KeyboardView;

    private InputMethodView currentKeyboardView;

    public static int getKeyboardType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("qualator_keyboard", Service.MODE_PRIVATE);
        return prefs.getInt("type", 1);
    }

    public static void setKeyboardFullType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("qualator_keyboard", Service.MODE_PRIVATE);
        prefs.edit().putInt("type", 0).apply();
    }

    public static void setKeyboardT9Type(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("qualator_keyboard", Service.MODE_PRIVATE);
        prefs.edit().putInt("type", 1).apply();
    }

    /**
     * False for a null context; any stored value other than 0 counts as T9.
     */
    public static boolean isFullKeyboard(Context context) {
        return context != null && getKeyboardType(context) == 0;
    }

    public boolean isFullKeyboardShown() {
        return currentKeyboardView == fullKeyboardView;
    }

    public T9KeyboardView getT9KeyboardView() {
        return t9KeyboardView;
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_keyboard, this);

        fullKeyboardView = (FullKeyboardView) findViewById(R.id.keyboard_full_container);
        t9KeyboardView = (T9KeyboardView) findViewById(R.id.keyboard_t9_container);

        if (isFullKeyboard(getContext())) {
            showFullKeyboard();
        } else {
            showT9Keyboard();
        }

    }

    /**
     * Both views are hidden before the target is shown, so only one is visible. The argument is
     * cast to View, so an InputMethodView that is not a View throws ClassCastException.
     */
    public void setCurrentKeyboardView(InputMethodView keyboardView) {
        fullKeyboardView.setVisibility(GONE);
        t9KeyboardView.setVisibility(GONE);
        View target = ((View) keyboardView);
        target.setVisibility(VISIBLE);
        currentKeyboardView = keyboardView;
    }

    public IMEKeyboardView(Context context) {
        super(context);
        initViews();
    }

    public void showFullKeyboard() {
        // The schema is selected before startInput, so the view starts input under the matching
        // schema. The restarting value true makes FullKeyboardView skip refreshInputView.
        Rime.select_schema("qualator_26key");
        Logger.debug("TAG", "current_schema:" + Rime.get_current_schema());
        setCurrentKeyboardView(fullKeyboardView);
        startInput(WDIMEService.getInstance().getCurrentInputEditorInfo(), true);
        setKeyboardFullType(getContext());
    }

    public void showT9Keyboard() {
        Rime.select_schema("qualator_9key");
        Logger.debug("TAG", "current_schema:" + Rime.get_current_schema());
        setCurrentKeyboardView(t9KeyboardView);
        startInput(WDIMEService.getInstance().getCurrentInputEditorInfo(), true);
        setKeyboardT9Type(getContext());
    }

    public void handleBackspace() {
        if (currentKeyboardView != null) {
            currentKeyboardView.readInheritedFields();
        }
    }

    public void startInput(EditorInfo info, boolean restarting) {
        if (currentKeyboardView != null) {
            currentKeyboardView.onStartInput(info, restarting);
        }
    }

}
