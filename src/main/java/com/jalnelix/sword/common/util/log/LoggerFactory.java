package com.jalnelix.sword.common.util.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class LoggerFactory {

    /**
     * Created eagerly during class init. Logger takes its printer from here in its own static
     * initialiser.
     */
    private static final LoggerFactory instance = createInstance();
    /**
     * SimpleDateFormat is not thread-safe. Sharing this public instance across threads needs
     * outside locking.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * @return Factory instance.
     */
    static LoggerFactory getInstance() {
        return instance;
    }

    /**
     * Create a new {@link LoggerFactory} instance.
     */
    private static LoggerFactory createInstance() {
        return new AndroidPrinter();
    }

    /**
     * @return {@link Logger.Printer} instance.
     */
    abstract Logger.Printer getPrinter();

    /**
     * Android printer class.
     */
    static class AndroidPrinter extends LoggerFactory {

        static final Logger.Printer printer = new Logger.Printer() {
            @Override
            public void print(int level, String tag, String text) {
                // Level 1 on thread 5 gives "DEBUG(Thread-5): text". getLevelName throws for
                // unknown levels, so the switch only ever sees 0 to 4.
                String result = String.format("%s(Thread-%s): %s", Logger.getLevelName(level), Thread.currentThread().getId(), text);
                switch (level) {
                    case Logger.VERBOSE:
                        Log.v(tag, result);
                        break;
                    case Logger.DEBUG:
                        Log.d(tag, result);
                        break;
                    case Logger.INFO:
                        Log.i(tag, result);
                        break;
                    case Logger.WARN:
                        Log.w(tag, result);
                        break;
                    case Logger.ERROR:
                        Log.e(tag, result);
                        break;
                }
            }
        };

        @Override
        Logger.Printer getPrinter() {
            return printer;
        }
    }

}
