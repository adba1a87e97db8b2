/*
 * ConfigStore persists config values in a SharedPreferences file named by the caller, encrypting
 * them with AES and storing them as Base64 whenever ConfigManager reports the OnLine environment.
 * Writes and asynchronous reads are wrapped in FutureTasks and run in submission order on one
 * worker thread. A queued read therefore sees any write queued before it. The synchronous read
 * runs on the caller's thread and is not ordered against queued writes. Both sides check the
 * environment at call time, so a value must be read under the same environment it was written in.
 */
package com.qualator.configcenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.fenvolin.env.EnvController;
import com.qualator.configcenter.util.JsonConverter;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class ConfigStore {

    /**
     * This one shared thread runs every task in order.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    public ConfigStore() {
    }

    /**
     * The Future yields the converted value. The callback receives it on the main thread.
     */
    public <T> Future<T> readAsync(Context context, String configName, String key, Class<T> typeClass, ResultCallback resultCallback) {
        ReadTask task = new ReadTask(context, configName, key, typeClass, resultCallback);
        FutureTask<T> futureTask = new FutureTask<>(task);
        executor.execute(futureTask);
        return futureTask;
    }

    /**
     * A missing key reads as an empty string, which is never decrypted. For String or a null type,
     * that empty string is returned. Any exception during decryption or conversion is printed and
     * null is returned.
     */
    public <T> T read(Context context, String configName, String key, Class<T> typeClass) {
        if (context == null) {
            throw new NullPointerException("should init first");
        }
        SharedPreferences preferences = context.getSharedPreferences(configName, Context.MODE_PRIVATE);
        if (preferences == null) {
            return null;
        }
        String value = preferences.getString(key, "");
        Object result = value;
        try {
            if (ConfigManager.getInstance().getEnv() == EnvController.Env.OnLine && !TextUtils.isEmpty(value)) {
                value = decrypt("PLACEHOLDER_KEY!", value);
                result = value;
            }
            if (typeClass == null || typeClass == String.class) {
                result = value;
            } else {
                result = JsonConverter.fromJson(value, typeClass);
            }
            return (T) result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Empty or null values are skipped by doWrite, so this cannot clear a key.
     */
    public Future<Void> writeAsync(Context context, String configName, String key, String value) {
        WriteTask task = new WriteTask(context, configName, key, value);
        FutureTask<Void> futureTask = new FutureTask<>(task);
        executor.execute(futureTask);
        return futureTask;
    }

    /**
     * The Handler is bound to the main looper when the task is constructed, so tasks can be
     * created on any thread.
     */
    public abstract static class MainThreadTask<T> implements Callable {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        protected void postToMain(Runnable action) {
            mainHandler.post(action);
        }

    }

    private static class WriteTask implements Callable {

        private final Context context;
        private final String prefsName;
        private final String value;
        private final String key;

        @Override
        public Object call() {
            return doWrite();
        }

        public WriteTask(Context context, String configName, String key, String value) {
            this.context = context;
            this.prefsName = configName;
            this.value = value;
            this.key = key;
        }

        public Void doWrite() {
            if (context == null) {
                throw new NullPointerException("should init first");
            }
            SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            if (!TextUtils.isEmpty(value)) {
                try {
                    String val = value;
                    if (ConfigManager.getInstance().getEnv() == EnvController.Env.OnLine) {
                        val = encrypt("PLACEHOLDER_KEY!", value);
                    }
                    // apply updates the in-memory preferences at once and writes to disk later.
                    preferences.edit().putString(key, val).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

    }


    private static class ReadTask extends MainThreadTask<Object> {
        private final Context context;
        private final String prefsName;
        private final ResultCallback callback;
        private final String key;
        private final Class<?> valueType;

        public ReadTask(Context context, String configName, String key, Class<?> typeClass, ResultCallback resultCallback) {
            this.context = context;
            this.prefsName = configName;
            this.callback = resultCallback;
            this.key = key;
            this.valueType = typeClass;
        }

        /**
         * Conversion happens only inside the callback branch, and for any non-null type including
         * String. With no callback, the Future yields the decrypted string. An exception from
         * JsonConverter escapes into the FutureTask, so get throws ExecutionException and no
         * callback runs.
         */
        @Override
        public Object call() {
            if (context == null) {
                throw new NullPointerException("should init first");
            }
            SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            if (preferences == null) {
                return null;
            }
            String value = preferences.getString(key, "");
            Object result = value;
            try {
                if (ConfigManager.getInstance().getEnv() == EnvController.Env.OnLine && !TextUtils.isEmpty(value)) {
                    value = decrypt("PLACEHOLDER_KEY!", value);
                    result = value;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (callback != null) {
                if (valueType != null) {
                    result = JsonConverter.fromJson(value, valueType);
                    deliverResult(result);
                } else {
                    //result is String
                    deliverResult(result);
                }
            }
            return result;
        }

        /**
         * Null results are dropped, so the callback never fires for a missing or unreadable value.
         */
        private void deliverResult(final Object result) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (result != null) {
                        callback.onResult(result);
                    }

                }
            });
        }
    }

    /**
     * Key bytes come from the seed in the platform default charset. Cipher "AES" leaves mode and
     * padding to the provider, so decrypt must use the same transformation. This returns null on
     * any failure.
     */
    protected static String encrypt(String seed, String cleartext) {
        String base64 = null;
        try {
            byte[] rawKey = seed.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] result = cipher.doFinal(cleartext.getBytes("UTF-8"));
            base64 = Base64.encodeToString(result, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64;
    }

    /**
     * This undoes encrypt: Base64 decode, then decipher, then UTF-8. It returns null on any
     * failure, such as a bad key or input that is not Base64.
     */
    protected static String decrypt(String seed, String encrypted) {
        String clear = null;
        try {
            byte[] rawKey = seed.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] result = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
            clear = new String(result, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return clear;
    }
}
