/*
 * Keeps a rolling window of committed text in one shared instance: record appends and trims it,
 * getText reads it, and clear empties it.
 */
package com.jalnelix.sword.keyboard.util;

import com.jalnelix.sword.common.util.SpecialCommandManager;
import com.jalnelix.sword.keyboard.WDIMEService;

/**
 * The text committed lately (its last 64 characters), read for association candidates. A typed
 * "ime://..." command ended by a space or a new line is handed to SpecialCommandManager.
 */
public class InputHistory {
    private static final InputHistory instance = new InputHistory();

    private final StringBuilder text = new StringBuilder();

    public static InputHistory getInstance() {
        return instance;
    }

    public void record(String s) {
        if (s == null || s.length() == 0) {
            return;
        }
        text.append(s);
        // The newest 64 characters are kept: with 60 held and 10 appended, the first 6 are
        // dropped.
        if (text.length() > 64) {
            text.delete(0, text.length() - 64);
        }
        char last = s.charAt(s.length() - 1);
        if (last == ' ' || last == '\n') {
            String typed = text.toString().trim();
            int start = typed.lastIndexOf("ime://");
            if (start >= 0 && WDIMEService.getInstance() != null
                    && SpecialCommandManager.handleCommand(WDIMEService.getInstance(), typed.substring(start))) {
                text.setLength(0);
            }
        }
    }

    public String getText() {
        return text.toString();
    }

    public void clear() {
        text.setLength(0);
    }
}
