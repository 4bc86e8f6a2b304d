// Stand-in for the Baidu TTS SDK (com.baidu.tts.client, not on any registry): no audio is made; each queued utterance is
// "spoken" on a worker thread at a pace set by PARAM_SPEED, and reported to the listener as
// synthesize start/finish, speech start, progress (characters spoken so far) and finish.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;

public class SpeechSynthesizer {
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "speech_model_file";
    public static final String PARAM_AUTH_SN = "auth_sn";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_HIGH_SPEED_NETWORK = "HIGH_SPEED_NETWORK";
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_SPEED = "speed";
    /** Characters reported per progress step. */
    private static final int STEP = 5;

    private static SpeechSynthesizer instance;
    private SpeechSynthesizerListener listener;
    private Handler handler;
    private final List<SpeechSynthesizeBag> queue = new ArrayList<>();
    private int spoken;
    private boolean paused;
    private int speed = 5;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public int setParam(String key, String value) {
        if (PARAM_SPEED.equals(key)) {
            speed = Integer.parseInt(value);
        }
        return 0;
    }

    public synchronized int initTts(TtsMode mode) {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("tts-stand-in");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return 0;
    }

    public int loadModel(String speechModelFile, String textModelFile) {
        return 0;
    }

    public synchronized int batchSpeak(List<SpeechSynthesizeBag> bags) {
        if (handler == null) {
            return -1;
        }
        boolean idle = queue.isEmpty();
        queue.addAll(bags);
        if (idle && !paused) {
            handler.post(this::step);
        }
        return 0;
    }

    /** Speaks the next few characters of the head utterance, or finishes it. */
    private void step() {
        SpeechSynthesizeBag bag;
        boolean start;
        synchronized (this) {
            if (paused || queue.isEmpty()) {
                return;
            }
            bag = queue.get(0);
            start = spoken == 0;
            spoken = Math.min(spoken + STEP, bag.getText().length());
        }
        String id = bag.getUtteranceId();
        if (start) {
            listener.onSynthesizeStart(id);
            listener.onSynthesizeFinish(id);
            listener.onSpeechStart(id);
        }
        listener.onSpeechProgressChanged(id, spoken);
        synchronized (this) {
            if (spoken >= bag.getText().length()) {
                if (queue.isEmpty() || queue.get(0) != bag) {
                    return;
                }
                queue.remove(0);
                spoken = 0;
            } else {
                bag = null;
            }
        }
        if (bag != null) {
            listener.onSpeechFinish(id);
        }
        synchronized (this) {
            if (!paused && !queue.isEmpty() && handler != null) {
                handler.postDelayed(this::step, 400 / Math.max(1, speed));
            }
        }
    }

    public synchronized int pause() {
        paused = true;
        return 0;
    }

    public synchronized int resume() {
        if (paused) {
            paused = false;
            if (handler != null) {
                handler.post(this::step);
            }
        }
        return 0;
    }

    public synchronized int stop() {
        queue.clear();
        spoken = 0;
        paused = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        return 0;
    }

    public synchronized int release() {
        stop();
        if (handler != null) {
            handler.getLooper().quit();
            handler = null;
        }
        return 0;
    }
}
