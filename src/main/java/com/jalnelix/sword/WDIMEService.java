/*
 * The concrete input service. It builds the keyboard and candidate views when the framework asks
 * for them, keeps them in fields for other code, and exposes the running service through a static
 * instance. The instance is set in onCreate and cleared in onDestroy. The candidates view is shown
 * when input starts in a view and hidden when input finishes.
 */
package com.jalnelix.sword;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.jalnelix.sword.log.Logger;
import com.jalnelix.sword.ui.view.keyboard.IMEKeyboardView;
import com.jalnelix.sword.ui.view.keyboard.WDIMECandidateView;

/**
 * core service class for ime interface
 */
public class WDIMEService extends WDIMERimeBaseService {
    /**
     * Null before onCreate and after onDestroy, so callers of getInstance must check for null.
     */
    private static WDIMEService instance;
    private IMEKeyboardView keyboardView;
    private WDIMECandidateView candidateView;

    public static WDIMEService getInstance() {
        return instance;
    }

    public IMEKeyboardView getKeyboardView() {
        return keyboardView;
    }

    public WDIMECandidateView getCandidateView() {
        return candidateView;
    }

    /**
     * Passes the same keyboard view to setInputView again, which also updates the view stored by
     * BaseService. It then asks the candidate view to select its keyboard tab. Either step is
     * skipped if that view has not been created yet.
     */
    public void refreshInputView() {
        if (keyboardView != null) {
            setInputView(keyboardView);
        }

        if (candidateView != null) {
            candidateView.selectKeyboardTab();
        }
    }

    /**
     * Returns true only when the keyboard view exists, is VISIBLE, and reports its full keyboard
     * as shown. In every other case it returns false.
     */
    public boolean handleBackKey() {
        // key board CLOSE
        if (keyboardView == null || keyboardView.getVisibility() != View.VISIBLE) {
            return false;
        }

        // full keyboard SHOWN
        if (keyboardView.isFullKeyboardShown()) {
            return true;
        }

        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.log("WDIME.Service", "onCreate");

        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.log("WDIME.Service", "onDestroy");

        instance = null;
    }

    @Override
    public View onCreateInputView() {
        Logger.log("WDIME.Service", "onCreateInputView");

        // The keyboard is built with the application context, while the candidate view below
        // receives the service itself.
        keyboardView = new IMEKeyboardView(getApplicationContext());

        return keyboardView;
    }

    @Override
    public View onCreateCandidatesView() {
        Logger.log("WDIME.Service", "onCreateCandidatesView");

        candidateView = new WDIMECandidateView(this);

        return candidateView;
    }


    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);

        Logger.log("WDIME.Service", "onStartInputView restarting：" + restarting);

        // Skipped if onCreateInputView has not run. The candidates view is shown in either case.
        if (keyboardView != null) {
            keyboardView.startInput(attribute, restarting);
        }

        setCandidatesViewShown(true);
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();

        Logger.log("WDIME.Service", "onFinishInput");

        setCandidatesViewShown(false);
    }

}
