/*
 * Plays voice input through the keyboard's space key, using a programmable Robolectric AudioRecord
 * source as the microphone. A finger held on space long enough brings up the SpeechView and starts
 * reading. Letting go there commits a placeholder that gives the speech length. Sliding up before
 * letting go cancels. Continued silence ends listening without typing. The frame counter returned
 * by speak is what await watches to know how far the recording thread has got.
 */
package com.jalnelix.android.lib.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import com.jalnelix.android.lib.keyboard.view.input.view.SpeechView;
import com.jalnelix.sword.keyboard.KeyboardHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceInputTest {

    /**
     * The microphone: `loud` frames of 100 ms of speech, then silence; a read waits 20 ms, as a
     * microphone's read waits for its sound.
     */
    private static int[] speak(final int loud) {
        // The counter is a one-element array so that the anonymous source can increment it from
        // the recording thread and the test can read it.
        final int[] frames = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                // The first `loud` reads fill the buffer with a ±3000 square wave that flips every
                // sample, and later reads are zeros. With speak(12) that is 12 frames of 100 ms,
                // the 1.2 s the committed text reports.
                boolean speech = frames[0]++ < loud;
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (speech ? (i % 2 == 0 ? 3000 : -3000) : 0);
                }
                return size;
            }
        });
        return frames;
    }

    @After
    public void quiet() {
        // Clears the source so that the next test's recorder does not read through this test's
        // counter.
        ShadowAudioRecord.clearSource();
    }

    /**
     * Only direct children of the keyboard view are checked, so a SpeechView nested deeper would
     * not count as shown.
     */
    private static boolean speechShown(KeyboardHarness kb) {
        for (int i = 0; i < kb.service.getKeyboardView().getChildCount(); i++) {
            if (kb.service.getKeyboardView().getChildAt(i) instanceof SpeechView) {
                return true;
            }
        }
        return false;
    }

    /** The finger at the key's middle, dy px below it. */
    private static void touch(View key, int action, float dy) {
        int[] at = new int[2];
        key.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Window coordinates are dispatched to the root view, so the event goes to whatever view
        // lies at that point, as a real touch would. A negative dy puts the finger above the key.
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + key.getWidth() / 2f, at[1] + key.getHeight() / 2f + dy, 0);
        key.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * First waits up to 400 × 5 ms = 2 s of real time for the source to have been read `count`
     * times. Then it runs 100 rounds of a 5 ms sleep followed by a main-looper idle, so results
     * posted from the recording thread are handled. With count 0 the first loop exits at once.
     */
    private static void await(KeyboardHarness kb, int[] frames, int count) throws InterruptedException {
        for (int i = 0; i < 400 && frames[0] < count; i++) {
            Thread.sleep(5);
        }
        for (int i = 0; i < 100; i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void heldSpaceListensAndCommitsWhatWasSaid() throws Exception {
        int[] frames = speak(12);
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        View space = kb.key("space");
        touch(space, MotionEvent.ACTION_DOWN, 0);
        // Advancing the main clock 700 ms while the finger stays down turns the touch into a hold
        // that starts listening.
        ShadowLooper.idleMainLooper(700, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(speechShown(kb));
        // 14 reads are the 12 speech frames plus two silent ones before the finger lifts.
        await(kb, frames, 14);
        touch(space, MotionEvent.ACTION_UP, 0);
        await(kb, frames, 0);
        assertEquals("[语音1.2秒]", kb.text());
        assertFalse(speechShown(kb));
    }

    @Test
    public void silenceEndsListeningWithNothingTyped() throws Exception {
        int[] frames = speak(0);
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        View space = kb.key("space");
        touch(space, MotionEvent.ACTION_DOWN, 0);
        ShadowLooper.idleMainLooper(700, java.util.concurrent.TimeUnit.MILLISECONDS);
        // the engine gives up after 4 s without speech
        await(kb, frames, 42);
        assertFalse(speechShown(kb));
        touch(space, MotionEvent.ACTION_UP, 0);
        kb.idle();
        assertEquals("", kb.text());
    }

    @Test
    public void slidingUpBeforeLettingGoCancels() throws Exception {
        int[] frames = speak(8);
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        View space = kb.key("space");
        touch(space, MotionEvent.ACTION_DOWN, 0);
        ShadowLooper.idleMainLooper(700, java.util.concurrent.TimeUnit.MILLISECONDS);
        await(kb, frames, 10);
        // Moving up by the key's full height takes the finger off the key; lifting there discards
        // the 8 speech frames.
        touch(space, MotionEvent.ACTION_MOVE, -space.getHeight());
        touch(space, MotionEvent.ACTION_UP, -space.getHeight());
        await(kb, frames, 0);
        assertEquals("", kb.text());
        assertFalse(speechShown(kb));
    }
}
