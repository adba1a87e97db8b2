/*
 * Receives a recognition session's events: speech start and end, partial results with a last flag,
 * volume levels, errors and cancellation.
 */
package com.jalnelix.android.lib.speech.callback;

public interface RecognitionCallback {

    public void onResult(final RecognitionResult result, boolean isLast);

    public void onBeginOfSpeech();

    public void onEndOfSpeech();

    public void onError(Exception exception);

    public void onVolumeChanged(int volume, byte[] data);

    public void onCancelled();
}
