/*
 * A recognition result, exposed as a list of recognized strings.
 */
package com.jalnelix.android.lib.speech.callback;

import java.util.List;

public interface RecognitionResult {
    List<String> getResults();
}
