package com.jalnelix.sword.common.util.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class LoggerFactory {

    /**
     * Created eagerly during class init. Logger2 takes its printer from here in its own static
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
     * @return {@link Logger2.Printer} instance.
     */
    abstract Logger2.Printer getPrinter();

    /**
     * Android printer class.
     */
    static class AndroidPrinter extends LoggerFactory {

        static final Logger2.Printer printer = new Logger2.Printer() {
            @Override
            public void print(int level, String tag, String text) {
                // Level 1 on thread 5 gives "DEBUG(Thread-5): text". getLevelName throws for
                // unknown levels, so the switch only ever sees 0 to 4.
                String result = String.format("%s(Thread-%s): %s", Logger2.getLevelName(level), Thread.currentThread().getId(), text);
                switch (level) {
                    case Logger2.VERBOSE:
                        Log.v(tag, result);
                        break;
                    case Logger2.DEBUG:
                        Log.d(tag, result);
                        break;
                    case Logger2.INFO:
                        Log.i(tag, result);
                        break;
                    case Logger2.WARN:
                        Log.w(tag, result);
                        break;
                    case Logger2.ERROR:
                        Log.e(tag, result);
                        break;
                }
            }
        };

        @Override
        Logger2.Printer getPrinter() {
            return printer;
        }
    }

}
