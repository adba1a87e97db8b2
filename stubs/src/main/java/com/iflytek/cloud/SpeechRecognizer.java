/* Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which is not served. It records from
 * the microphone (16 kHz mono PCM), reports the volume, finds the start and end of speech by the
 * sound level (vad_bos / vad_eos), keeps the audio as a wav at asr_audio_path, and, having no cloud
 * engine to transcribe with, answers with one word telling how long the speech lasted. */
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.Locale;

public class SpeechRecognizer {
    private static final int RATE = 16000;
    private static final int FRAME = RATE / 10;
    private static final double SPEECH_LEVEL = 600;

    private final Map<String, String> params = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean listening;
    private volatile boolean stopRequested;
    private volatile boolean cancelled;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        if (listener != null) {
            listener.onInit(0);
        }
        return new SpeechRecognizer();
    }

    /**
     * Every key is stored, but only vad_bos, vad_eos and asr_audio_path are ever read back;
     * language, accent, asr_ptt, engine_type and result_type change nothing here, whereas the SDK
     * applies them to the recognition it runs.
     */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public boolean isListening() {
        return listening;
    }

    public int startListening(final RecognizerListener listener) {
        if (listening) {
            return 20017;
        }
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(FRAME * 2,
                    AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
        } catch (RuntimeException e) {
            return 20006;
        }
        listening = true;
        stopRequested = false;
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                record(record, listener);
            }
        }, "iat-standin").start();
        return 0;
    }

    public void stopListening() {
        stopRequested = true;
    }

    public void cancel() {
        cancelled = true;
        stopRequested = true;
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    private int param(String key, int def) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (Exception e) {
            return def;
        }
    }

    private void record(AudioRecord record, final RecognizerListener listener) {
        int bos = param(SpeechConstant.VAD_BOS, 5000);
        int eos = param(SpeechConstant.VAD_EOS, 1800);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        short[] frame = new short[FRAME];
        int elapsedMs = 0, speechMs = 0, silenceMs = 0;
        boolean begun = false;
        SpeechError error = null;
        try {
            record.startRecording();
            while (!stopRequested) {
                int n = record.read(frame, 0, FRAME);
                if (n <= 0) {
                    error = new SpeechError(20006, "录音失败");
                    break;
                }
                double sum = 0;
                ByteBuffer bytes = ByteBuffer.allocate(n * 2).order(ByteOrder.LITTLE_ENDIAN);
                for (int i = 0; i < n; i++) {
                    sum += (double) frame[i] * frame[i];
                    bytes.putShort(frame[i]);
                }
                final double rms = Math.sqrt(sum / n);
                final byte[] data = bytes.array();
                pcm.write(data, 0, data.length);
                int ms = n * 1000 / RATE;
                elapsedMs += ms;
                final int volume = (int) Math.min(30, rms / 100);
                post(new Runnable() {
                    public void run() {
                        listener.onVolumeChanged(volume, data);
                    }
                });
                if (rms >= SPEECH_LEVEL) {
                    if (!begun) {
                        begun = true;
                        post(new Runnable() {
                            public void run() {
                                listener.onBeginOfSpeech();
                            }
                        });
                    }
                    speechMs += ms + silenceMs;
                    silenceMs = 0;
                } else if (begun) {
                    silenceMs += ms;
                    if (silenceMs >= eos) {
                        break;
                    }
                } else if (elapsedMs >= bos) {
                    break;
                }
            }
        } finally {
            record.stop();
            record.release();
        }
        listening = false;
        if (cancelled) {
            return;
        }
        writeWav(params.get(SpeechConstant.ASR_AUDIO_PATH), pcm.toByteArray());
        post(new Runnable() {
            public void run() {
                listener.onEndOfSpeech();
            }
        });
        if (error == null && speechMs == 0) {
            error = new SpeechError(10118, "您好像没有说话哦");
        }
        final SpeechError failure = error;
        // The JSON keeps the SDK's result layout (sn, ls, ws, cw, w) but never holds a
        // transcription: its only word is the speech length, so 2,400 ms of speech gives [语音2.4秒].
        final String json = String.format(Locale.US,
                "{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"[语音%.1f秒]\"}]}]}", speechMs / 1000f);
        post(new Runnable() {
            public void run() {
                if (failure != null) {
                    listener.onError(failure);
                } else {
                    listener.onResult(new RecognizerResult(json), true);
                }
            }
        });
    }

    private void post(Runnable r) {
        if (!cancelled) {
            main.post(r);
        }
    }

    /**
     * Always writes a 44-byte WAV header before the samples and ignores audio_format, unlike the
     * SDK, which saves raw pcm or wav at asr_audio_path as audio_format asks.
     */
    private static void writeWav(String path, byte[] pcm) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVE".getBytes()).put("fmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(h.array());
            out.write(pcm);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
