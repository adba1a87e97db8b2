/*
 * Drives handwriting on the keyboard through KeyboardHarness in native graphics mode, so strokes
 * are really drawn. The recogniser's service is bound in-process and strokes are sent as touch
 * events; after the writing pause, the recogniser's candidates appear and can be tapped. The tests
 * commit a character from the candidate bar, from writing over the full 26-key keyboard and from
 * the full candidate list. They also check that the list follows only the latest drawing.
 */
package com.jalnelix.android.lib.handwrite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.handwrite.ncnn.ModelFiles;
import com.jalnelix.android.lib.handwrite.recognition.RecognizerManager;
import com.jalnelix.android.lib.handwrite.service.WDHandWriteService;
import com.jalnelix.android.lib.keyboard.view.base.components.TouchCanvas;
import com.jalnelix.android.lib.keyboard.view.input.view.Chinese26View;
import com.jalnelix.sword.common.util.badge.KeyboardConfig;
import com.jalnelix.sword.keyboard.KeyboardHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandwritingInputTest {

    /**
     * Searches the view tree depth-first for the first TouchCanvas, and returns null when the tree
     * holds none.
     */
    private static View canvas(View view) {
        if (view instanceof TouchCanvas) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = canvas(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** One stroke from (x0, y0) to (x1, y1), given as fractions of the view, 10 ms a move. */
    private static void stroke(View view, float x0, float y0, float x1, float y1) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // Sends eleven events: i = 0 is the down, i = 10 is the up, and the rest are moves. Points
        // are interpolated along the line, e.g. from x 0.1 to 0.9, i = 5 gives 0.5 of the width,
        // plus the view's offset in the window. Each event goes to the root view, so the
        // keyboard's own dispatch chooses the target.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = at[0] + view.getWidth() * (x0 + (x1 - x0) * i / 10f);
            float y = at[1] + view.getHeight() * (y0 + (y1 - y0) * i / 10f);
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
            // Advancing the main looper by 10 ms after each event spaces the moves in time. The
            // event times come from SystemClock, which the looper's clock moves forward.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    private static KeyboardHarness handwritingKeyboard() {
        Application app = RuntimeEnvironment.getApplication();
        // HandWriteManager and the recogniser are process singletons: in a test after others they
        // hold an earlier Application, so the model goes into this one's files and loads afresh
        ModelFiles.installModel(app, false, false);
        RecognizerManager.getInstance().setRecognizer(null);
        // Android starts the recogniser's service in its own process when the keyboard binds it
        WDHandWriteService recogniser = Robolectric.setupService(WDHandWriteService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WDHandWriteService.class),
                recogniser.onBind(new Intent(app, WDHandWriteService.class)));
        KeyboardConfig.setKeyboardTypeAlt3(app);
        return KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
    }

    /** Lets the paper's pause end the character and waits for the recogniser's candidates. */
    private static void awaitCandidate(KeyboardHarness kb, String candidate) throws InterruptedException {
        // 600 ms of looper time let the writing pause close the character. The loop then idles up
        // to 200 times, 5 ms apart, until the candidate's key appears, and returns without error
        // if it never does.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 200 && kb.findKey(candidate) == null; i++) {
            Thread.sleep(5);
            kb.idle();
        }
    }

    /** 十: one stroke across, one down; waits until the recogniser offers it. */
    private static void writeTen(KeyboardHarness kb, View paper) throws InterruptedException {
        stroke(paper, 0.1f, 0.5f, 0.9f, 0.5f);
        stroke(paper, 0.5f, 0.05f, 0.5f, 0.95f);
        awaitCandidate(kb, "十");
    }

    @Test
    public void writtenCharacterGivesCandidatesAndTheTouchedOneIsCommitted() throws Exception {
        KeyboardHarness kb = handwritingKeyboard();
        View paper = canvas(kb.layout());
        writeTen(kb, paper);
        kb.tap("十");
        assertEquals("十", kb.text());
    }

    @Test
    public void characterWrittenAcrossTheKeysOfTheFullKeyboardIsCommitted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KeyboardHarness kb = handwritingKeyboard();
        KeyboardConfig.setKeyboardTypeDefault(app);
        // the keyboard switch's slider: writing over the whole keyboard
        KeyboardConfig.setScrollTypeAlt(app);
        // The settings were changed after the harness started, so the field is focused again
        // before its layout is read.
        kb.focus(InputType.TYPE_CLASS_TEXT, 0);
        View keys = kb.layout();
        assertEquals(Chinese26View.class, keys.getClass());
        writeTen(kb, keys);
        kb.tap("十");
        assertEquals("十", kb.text());
    }

    @Test
    public void characterPickedInTheFullListIsCommitted() throws Exception {
        KeyboardHarness kb = handwritingKeyboard();
        View paper = canvas(kb.layout());
        writeTen(kb, paper);
        // 八 is further down the recogniser's list than the bar shows
        kb.tap("bar_diction", "八");
        assertEquals("八", kb.text());
    }

    @Test
    public void fullListHoldsTheLatestDrawingOnly() throws Exception {
        KeyboardHarness kb = handwritingKeyboard();
        View paper = canvas(kb.layout());
        writeTen(kb, paper);
        // 返回 closes the list. A single horizontal stroke is then written, and its candidate (yī)
        // is awaited before the list is opened again.
        kb.tap("bar_diction", "返回");
        stroke(paper, 0.1f, 0.5f, 0.9f, 0.5f);
        awaitCandidate(kb, "(yī)");
        kb.tap("bar_diction");
        // once in the bar, once in the list
        List<String> shown = kb.labels();
        assertEquals(shown.toString(), 2, Collections.frequency(shown, "十"));
    }
}
