/*
 * Formats tagged debug and error messages and hands them to a Printer taken once from
 * LoggerFactory when the class loads. Each public call is checked against minLevel, then log()
 * checks the enabled flag, formats the text and prints it, printing a fallback line if formatting
 * fails. The level constants are plain ints, and getLevelName maps them to names through a map
 * filled in the static block.
 */
package com.jalnelix.sword.common.util.log;

import java.util.HashMap;
import java.util.Map;

/**
 * Logger class for android.
 */
public final class Logger {

    /**
     * Ordered by severity: a call passes the level check when its level is at least minLevel.
     */
    public static final int VERBOSE = 0;
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;

    /**
     * Filled once in the static block and only read after that.
     */
    private static final Map<Integer, String> levelNames = new HashMap<>();

    static {
        levelNames.put(VERBOSE, "VERBOSE");
        levelNames.put(DEBUG, "DEBUG");
        levelNames.put(INFO, "INFO");
        levelNames.put(WARN, "WARN");
        levelNames.put(ERROR, "ERROR");
    }

    /**
     * Switches every level at once, because log() checks this flag before it prints anything.
     */
    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Throws IllegalArgumentException for any level outside 0 to 4.
     */
    public static String getLevelName(int level) {
        // Example: getLevelName(2) gives "INFO".
        if (!levelNames.containsKey(level)) {
            throw new IllegalArgumentException("level unsupported.");
        }
        return levelNames.get(level);
    }

    /**
     * Nothing here changes it, so debug and error always pass the level check and enabled is the
     * real gate.
     */
    private static int minLevel = VERBOSE;
    /**
     * Initialised in declaration order, after the level-name map is filled.
     */
    private static Printer printer = LoggerFactory.getInstance().getPrinter();

    /**
     * Printer interface.
     */
    public interface Printer {

        /**
         * Print log text.
         */
        void print(int level, String tag, String text);

    }

    /**
     * Print debug message.
     *
     * @param tag Tag of the log.
     * @param format Message format.
     * @param args Message arguments.
     */
    public static void debug(String tag, String format, Object... args) {
        if (minLevel <= Logger.DEBUG) {
            log(Logger.DEBUG, tag, format, args);
        }
    }


    /**
     * Print error message.
     *
     * @param tag Tag of the log.
     * @param format Message format.
     * @param args Message arguments.
     */
    public static void error(String tag, String format, Object... args) {
        if (minLevel <= Logger.ERROR) {
            log(Logger.ERROR, tag, format, args);
        }
    }


    /**
     * Off by default, so nothing prints until setEnabled(true) is called.
     */
    private static boolean enabled = false;



    /**
     * Print log message.
     */
    private static void log(int level, String tag, String format, Object... args) {
        if (enabled) {
            try {
                // Without args the format is printed as-is, so a stray % in it is never parsed.
                String message = (args == null || args.length == 0) ? format : String.format(format, args);
                printer.print(level, tag, message);
            } catch (Throwable e) {
                printer.print(level, tag, "format error:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
