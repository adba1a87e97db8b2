/*
 * Measures one typing session at a time and reports it as a single analytics event. start opens a
 * session by stamping the time and clearing the counters. The on methods and recordCandidate add
 * to the session only while it is open, and finish or abort reports it and resets every field. One
 * instance is shared process-wide through getInstance.
 */
package com.jalnelix.sword.keyboard.util;

import android.os.SystemClock;

import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.keyboard.util.rime.T9Committer;

public class InputPerformanceTracker {
    /**
     * Session codes 3, 4 and 5 become keyboard_type "1", "2" and "3" in the report; any other code
     * reports "unknown".
     */
    private int inputType = -1;
    /**
     * -1 marks that no session is open; the counters and finish all test for it.
     */
    private long startTime = -1;
    private int backspaceCount = 0;
    private int characterCount = 0;
    private int correctionUsedCount = 0;
    private int lenovoUsedCount = 0;
    private int correctionShownCount = 0;
    private int lenovoShownCount = 0;

    /**
     * Holds the chosen candidates as index:length pairs joined by '#'.
     */
    private StringBuilder candidateSequence;

    private static volatile InputPerformanceTracker instance;

    private InputPerformanceTracker() {
    }

    public static InputPerformanceTracker getInstance() {
        // Double-checked locking; the volatile field lets other threads see a fully built
        // instance.
        if (instance == null) {
            synchronized (InputPerformanceTracker.class) {
                if (instance == null) {
                    instance = new InputPerformanceTracker();
                }
            }
        }
        return instance;
    }

    public void start(int inputType) {
        // A start while a session is open is ignored, so the first start's time and type are kept.
        if (startTime <= 0L) {
            this.inputType = inputType;
            this.startTime = SystemClock.uptimeMillis();
            characterCount = 0;
            backspaceCount = 0;
            correctionUsedCount = 0;
            correctionShownCount = 0;
            lenovoUsedCount = 0;
            lenovoShownCount = 0;
            candidateSequence = new StringBuilder();
        }
    }

    public void abort() {
        // Still reports the session, with output_length "0" and no fallback candidate entry.
        finish(null);
    }

    public void finish(String output) {
        // report runs before the reset because it reads this session's counters and start time.
        if (startTime != -1) {
            report(output);
            inputType = -1;
            startTime = -1;
            characterCount = 0;
            backspaceCount = 0;
            correctionUsedCount = 0;
            correctionShownCount = 0;
            lenovoUsedCount = 0;
            lenovoShownCount = 0;
            candidateSequence = null;
        }
    }

    private void report(String output) {
        long usedTime = SystemClock.uptimeMillis() - startTime;
        String keyboardType;
        if (inputType == 3) {
            keyboardType = "1";
        } else if (inputType == 4) {
            // Only type 4 passes the output to T9Committer, including null on abort.
            T9Committer.getInstance().commit(output);
            keyboardType = "2";
        } else if (inputType == 5) {
            keyboardType = "3";
        } else {
            keyboardType = "unknown";
        }
        if(output != null && output.length() > 0) {
            if(candidateSequence == null) {
                candidateSequence = new StringBuilder();
            }
            // When text was output but no candidate was recorded, one entry "0:<length>" is
            // written; for example, "hello" gives "0:5".
            if(candidateSequence.length() == 0) {
                candidateSequence.append("0");
                candidateSequence.append(":");
                candidateSequence.append(output.length());
            }
        }

        // Correction and lenovo results are sent as used#shown; for example, 1 used out of 4 shown
        // is "1#4".
        AnalyticsManager.trackClickWithParams(
                "keyboard_intput_peformance",
                new String[]{"used_time", "" + usedTime,
                "output_length", output == null ? "0" : "" + output.length(),
                "character_count", "" + characterCount,
                "backspace_count", "" + backspaceCount,
                "candidates_index_sequence", candidateSequence == null ? "" : candidateSequence.toString(),
                "correction_result", correctionUsedCount + "#" + correctionShownCount,
                "lenovo_result", lenovoUsedCount + "#" + lenovoShownCount,
                "keyboard_type", keyboardType});
    }

    public void onCharacterInput() {
        if (startTime != -1) {
            characterCount++;
        }
    }

    public void onBackspace() {
        if (startTime != -1) {
            backspaceCount++;
        }
    }

    public void onCorrectionUsed() {
        if (startTime != -1) {
            correctionUsedCount++;
        }
    }

    public void onCorrectionShown() {
        if (startTime != -1) {
            correctionShownCount++;
        }
    }

    public void onLenovoUsed() {
        if (startTime != -1) {
            lenovoUsedCount++;
        }
    }

    public void onLenovoShown() {
        if (startTime != -1) {
            lenovoShownCount++;
        }
    }

    public void recordCandidate(int index, int length) {
        if (startTime != -1) {
            if (candidateSequence == null) {
                candidateSequence = new StringBuilder();
            }
            // '#' separates the entries, so (2,3) followed by (0,1) gives "2:3#0:1".
            if (candidateSequence.length() > 0) {
                candidateSequence.append("#");
                candidateSequence.append(index);
                candidateSequence.append(":");
                candidateSequence.append(length);
            } else {
                candidateSequence.append(index);
                candidateSequence.append(":");
                candidateSequence.append(length);
            }
        }
    }
}
