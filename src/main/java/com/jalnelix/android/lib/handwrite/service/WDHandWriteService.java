/*
 * Bound Android service that exposes the recognizer through IHandWriteService, plus static client
 * helpers that bind to it and wrap its string results as candidates. onBind records the debug
 * flag, installs an NcnnRecognizer if none is set, and starts it; onDestroy stops it. On the
 * client side, the connection callbacks keep the connected interface in a static field. The client
 * helpers go through that field, return null while unbound, and rebind after a RemoteException.
 * recognizeWithPinyin also adds a tone-marked pinyin string for the first character of the top
 * candidate.
 */
package com.jalnelix.android.lib.handwrite.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import com.jalnelix.android.lib.candidate.Candidate;
import com.jalnelix.android.lib.handwrite.ncnn.NcnnRecognizer;
import com.jalnelix.android.lib.handwrite.recognition.Callback;
import com.jalnelix.android.lib.handwrite.recognition.RecognizerManager;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public final class WDHandWriteService extends Service {

    /**
     * Binder returned to clients; each call forwards to the shared RecognizerManager, so results
     * come from whichever recognizer is currently started.
     */
    private final IHandWriteService.Stub binder = new IHandWriteService.Stub() {

        @Override
        public void clearResult() throws RemoteException {
            RecognizerManager.getInstance().clearResult();
        }

        @Override
        public List<String> recognize(Bitmap bitmap) {
            return RecognizerManager.getInstance().recognize(bitmap);
        }

        @Override
        public List<String> getResults() {
            return RecognizerManager.getInstance().getResult();
        }

    };

    /**
     * Captured from the first onBind intent and kept for the life of the process, so later binds
     * with a different debug extra do not change it; rebinding also reuses it.
     */
    private static Boolean debug;                                                                  // 调试

    /**
     * Client-side handle: null until onServiceConnected fires, and null again after a disconnect,
     * in which case recognize and getResults return null.
     */
    private static IHandWriteService service;

    /**
     * A single thread, so recognizeAsync requests run one at a time in the order they were
     * submitted.
     */
    private static Executor executor = Executors.newSingleThreadExecutor();

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    // 汉字转拼音的输出格式
    private static HanyuPinyinOutputFormat pinyinFormat = new HanyuPinyinOutputFormat();

    private static final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            WDHandWriteService.service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            WDHandWriteService.service = IHandWriteService.Stub.asInterface(service);
        }
    };

    static {
        // Output uses tone marks and a Unicode ü, for example "lǜ" rather than a trailing tone
        // digit.
        pinyinFormat.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
        pinyinFormat.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
    }

    @Override
    public void onCreate() {
        // Converting one character here makes pinyin4j load its character data in this process
        // while the service is being created.
        PinyinHelper.toHanyuPinyinStringArray('微');
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Unloads the native engine when the service is destroyed. The recognizer object stays
        // set, so a later onBind starts it again without building a new one.
        RecognizerManager.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only the first bind sets the flag; an intent without the extra counts as false.
        if (debug == null)
            debug = intent.getBooleanExtra("debug", false);
        // A recognizer that already exists is reused as it is, and start does nothing if that
        // recognizer is already loaded.
        if (RecognizerManager.getInstance().getRecognizer() == null)
            RecognizerManager.getInstance().setRecognizer(new NcnnRecognizer(this.getApplicationContext(), debug != null ? debug : false));
        RecognizerManager.getInstance().start();
        return binder;
    }

    /**
     * 绑定服务
     *
     * @param context Context
     * @param debug   是否调试
     */
    public static void bind(Context context, boolean debug) {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(context, WDHandWriteService.class);
        intent.putExtra("debug", debug);
        // Binds through the application context so the binding is not tied to an Activity;
        // BIND_AUTO_CREATE creates the service if it is not running. The interface arrives later,
        // through onServiceConnected.
        appContext.bindService(intent, connection, Service.BIND_AUTO_CREATE);
    }

    /**
     * 解绑服务
     *
     * @param context Context
     */
    public static void unbind(Context context) {
        if (connection != null) {
            try {
                Context appContext = context.getApplicationContext();
                // unbindService throws IllegalArgumentException when this connection is not bound;
                // that exception is caught and only logged.
                appContext.unbindService(connection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Candidate with fixed metadata: only the content varies, the index is always -1, both writing
     * flags report true and the other two flags report false.
     */
    private static final class HandWriteCandidate implements Candidate {

        private String content;  // 内容

        HandWriteCandidate(String content) {
            this.content = content;
        }

        @Override
        public int getIndex() {
            return -1;
        }

        @Override
        public boolean isCorrect() {
            return false;
        }

        @Override
        public boolean isPrefixAssociation() {
            return false;
        }

        @Override
        public boolean isHandWrite() {
            return true;
        }

        @Override
        public boolean isKeyboardWrite() {
            return true;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public String toString() {
            return "HandWriteCandidate{" +
                    "text='" + content + '\'' +
                    '}';
        }

    }

    /**
     * Returns null for an empty or missing result, never an empty list. On RemoteException it
     * rebinds; debug counts as false when no onBind has run in this process.
     */
    public static List<Candidate> recognize(Context context, Bitmap bitmap) {
        List<Candidate> list = null;
        if (service != null) {
            try {
                List<String> names = service.recognize(bitmap);
                if (names != null && names.size() != 0) {
                    list = new ArrayList<Candidate>();
                    for (String name : names) {
                        list.add(new HandWriteCandidate(name));
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                // Only a RemoteException triggers a rebind, and the current call still returns
                // null. The old handle stays in service until onServiceDisconnected clears it.
                bind(context, debug != null && debug); // 重新绑定服务
            }
        }
        return list;
    }

    public static Pair<String, List<Candidate>> recognizeWithPinyin(Context context, Bitmap bitmap) {
        List<Candidate> candidates = recognize(context, bitmap);
        String pinyin = null;
        // Checks for a missing or empty list and for a null first entry before its text is read.
        if (candidates != null && candidates.size() > 0 && candidates.get(0) != null) { // 拼音只取第一个候选
            String text = candidates.get(0).getContent();
            try {
                // An empty content string throws StringIndexOutOfBoundsException here, which the
                // catch below turns into a null pinyin.
                String[] py = PinyinHelper.toHanyuPinyinStringArray(text.charAt(0), pinyinFormat);
                if (py != null && py.length > 0) { // 仅转换第一个字
                    // For a character with readings r1 and r2, the loop builds "(r1,r2,", and the
                    // trailing comma is then removed to give "(r1,r2)". A non-empty array always
                    // leaves a comma at the end, so the check only fails for an empty array, which
                    // the guard above already excludes.
                    StringBuilder sb = new StringBuilder();
                    sb.append("(");
                    for (String p : py) {
                        sb.append(p);
                        sb.append(',');
                    }
                    if (sb.charAt(sb.length() - 1) == ',')
                        sb.deleteCharAt(sb.length() - 1);
                    sb.append(")");
                    pinyin = sb.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The Pair can hold a null pinyin with non-null candidates, or nulls in both slots when
        // recognition returned nothing.
        return Pair.create(pinyin, candidates);
    }

    public static void recognizeAsync(final Context context,
                                      final Bitmap bitmap,
                                      final Callback<Pair<String, List<Candidate>>> callback) {
        // The whole recognition, including the blocking binder call, runs on the background
        // executor, never on the caller's thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // All callbacks are posted through one main-looper Handler, so the main thread
                // receives them in the order start, result, finish.
                if (callback != null)
                    mainHandler.post(new Runnable() {
                        public void run() {
                            callback.onStart();
                        }
                    });
                try {
                    final Pair<String, List<Candidate>> result = recognizeWithPinyin(context, bitmap);
                    if (callback != null)
                        mainHandler.post(new Runnable() {
                            public void run() {
                                callback.onSuccess(result);
                            }
                        });
                } catch (Throwable t) {
                    // recognizeWithPinyin always returns a Pair, so the null passed to onSuccess
                    // here can only mean that an exception was thrown.
                    if (callback != null)
                        mainHandler.post(new Runnable() {
                            public void run() {
                                callback.onSuccess(null);
                            }
                        });
                } finally {
                    // Being in finally means onFinish is posted after either outcome, always after
                    // the result post.
                    if (callback != null)
                        mainHandler.post(new Runnable() {
                            public void run() {
                                callback.onFinish();
                            }
                        });
                }
            }
        });
    }

    /**
     * Reads the service's stored last result without recognizing again; it follows the same
     * null-return and rebind rules as recognize.
     */
    public static List<Candidate> getResults(Context context) {
        List<Candidate> list = null;
        if (service != null) {
            try {
                List<String> names = service.getResults();
                if (names != null && names.size() != 0) {
                    list = new ArrayList<Candidate>();
                    for (String name : names){
                        list.add(new HandWriteCandidate(name));
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                bind(context, debug != null && debug); // 重新绑定服务
            }
        }
        return list;
    }
}
