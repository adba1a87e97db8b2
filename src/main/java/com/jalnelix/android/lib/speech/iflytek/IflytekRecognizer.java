/*
 * Wraps the iFlytek cloud speech recognizer behind RecognitionController for Mandarin Chinese
 * dictation. init sets the shared SpeechUtility app id and creates the recognizer. startListening
 * configures each session and attaches a ResultListener, which forwards SDK events to the caller's
 * callback and turns JSON results into word lists held in ResultHolder. stopListening, cancel and
 * release act on the shared recognizer and listener fields, and after release the object needs
 * init again.
 */
package com.jalnelix.android.lib.speech.iflytek;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.jalnelix.android.lib.speech.callback.RecognitionCallback;
import com.jalnelix.android.lib.speech.callback.RecognitionController;
import com.jalnelix.android.lib.speech.callback.RecognitionResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 科大讯飞语音转文字
 */
public class IflytekRecognizer implements RecognitionController {

    private Context context;

    private AppIdProvider keyProvider;

    /**
     * Null until init and again after release, and stopListening and cancel then do nothing.
     */
    private SpeechRecognizer recognizer;

    private ResultListener listener;

    /**
     * Keeps only the application context, so holding this recognizer does not hold an Activity.
     */
    public IflytekRecognizer(Context context, AppIdProvider provider) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        if (provider == null) {
            throw new IllegalArgumentException("IFlyKeyProvider == null");
        }

        this.context = context.getApplicationContext();
        keyProvider = provider;
    }

    /**
     * Must run before startListening, which uses recognizer without a null check. SpeechUtility is
     * a shared static instance: the first call creates it with the app id, and later calls only
     * update that id.
     */
    @Override
    public void init() {
        SpeechUtility utility = SpeechUtility.getUtility();
        if (utility == null) {
            SpeechUtility.createUtility(context, String.format("appid=%s", keyProvider.getAppId()));
        } else {
            utility.setParameter("appid", keyProvider.getAppId());
        }

        recognizer = SpeechRecognizer.createRecognizer(context, null);
    }

    @Override
    public void release() {
        // Cancel comes before destroy so a running session ends first. Clearing the listener's
        // weak reference means any SDK callback that still arrives reaches nobody.
        if (recognizer != null) {
            recognizer.cancel();

            recognizer.destroy();
            recognizer = null;

            if(listener != null){
                if(listener.callbackRef != null){
                    listener.callbackRef.clear();
                }
                listener.callbackRef = null;
            }
            listener = null;
        }
    }

    @Override
    public int startListening(RecognitionCallback callback) {
        recognizer.setParameter(SpeechConstant.PARAMS, null);
        // Selects the cloud engine, JSON results and Mandarin Chinese, and parseResult below
        // expects this JSON layout.
        recognizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        recognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");
        recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
        recognizer.setParameter(SpeechConstant.VAD_BOS, "4000");
        recognizer.setParameter(SpeechConstant.VAD_EOS, "4000");

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        recognizer.setParameter(SpeechConstant.ASR_PTT, "1");

        recognizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // Each session records its audio to the same WAV path under the app cache directory.
        recognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, context.getCacheDir() + "/msc/iat.wav");

        // The callback is held only weakly, so the caller must keep its own strong reference for
        // the whole session, or events are silently dropped once it is collected.
        listener = new ResultListener(callback);
        // Returns the SDK's start status code unchanged.
        return recognizer.startListening(listener);
    }

    @Override
    public void stopListening() {
        if (recognizer == null) {
            return;
        }

        if (recognizer.isListening()) {
            recognizer.stopListening();
        }
    }

    @Override
    public void cancel() {
        if (recognizer == null) {
            return;
        }

        // onCancelled is sent from here rather than from the listener, and only if a callback is
        // still reachable.
        recognizer.cancel();

        if(listener == null || listener.callbackRef == null){
            return;
        }
        RecognitionCallback callback = listener.callbackRef.get();
        if(callback != null){
            callback.onCancelled();
        }
    }

    /**
     * Forwards each SDK event to the callback while the weak reference is set and not yet cleared;
     * otherwise the event is ignored.
     */
    private static class ResultListener implements RecognizerListener {

        private WeakReference<RecognitionCallback> callbackRef;

        private ResultListener(RecognitionCallback callback) {
            callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void onBeginOfSpeech() {
            if(callbackRef != null){
                RecognitionCallback callback = callbackRef.get();
                if(callback != null){
                    callback.onBeginOfSpeech();
                }
            }
        }

        @Override
        public void onError(SpeechError error) {
            if(callbackRef != null){
                RecognitionCallback callback = callbackRef.get();
                if(callback != null){
                    // The SDK error becomes a plain Exception that carries only its description
                    // text.
                    String text = error.getPlainDescription(true);
                    callback.onError(new Exception(text));
                }
            }
        }

        @Override
        public void onEndOfSpeech() {
            if(callbackRef != null){
                RecognitionCallback callback = callbackRef.get();
                if(callback != null){
                    callback.onEndOfSpeech();
                }
            }

        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            // Parsing happens before the callback check, and each partial result gets its own
            // ResultHolder.
            List<String> answer = parseResult(result.getResultString());
            if(callbackRef != null){
                RecognitionCallback callback = callbackRef.get();
                if(callback != null){
                    callback.onResult(new ResultHolder(answer), isLast);
                }
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            if(callbackRef != null){
                RecognitionCallback callback = callbackRef.get();
                if(callback != null){
                    callback.onVolumeChanged(volume, data);
                }
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

        // 解析语音识别结果
        private List<String> parseResult(String json) {
            // Takes the first candidate word of each segment. Example:
            // {"ws":[{"cw":[{"w":"你好"}]},{"cw":[{"w":"。"}]}]} gives ["你好", "。"]. Malformed JSON
            // stops the loop and returns the words collected so far, possibly none.
            List<String> ret = new ArrayList<>();
            try {
                JSONTokener tokener = new JSONTokener(json);
                JSONObject joResult = new JSONObject(tokener);

                JSONArray words = joResult.getJSONArray("ws");
                for (int i = 0; i < words.length(); i++) {
                    // 转写结果词，默认使用第一个结果
                    JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                    JSONObject obj = items.getJSONObject(0);
                    ret.add(obj.getString("w"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

    /**
     * Stores the given list itself, and getResults returns that same list.
     */
    private static class ResultHolder implements RecognitionResult {

        private List<String> results;

        private ResultHolder(List<String> results) {
            this.results = results;
        }

        @Override
        public List<String> getResults() {
            return results;
        }
    }
}
