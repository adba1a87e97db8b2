/*
 * Lifecycle of a recognizer: init, then start, stop or cancel sessions, then release.
 */
package com.jalnelix.android.lib.speech.callback;

public interface RecognitionController {

    void init();

    void release();

    int startListening(RecognitionCallback callback);

    void stopListening();

    void cancel();
}
