// Stand-in for the Baidu TTS SDK (com.baidu.tts.client, not on any registry): no audio is made; each queued utterance is
// "spoken" sentence by sentence on a worker thread in real time (as audio plays) at a pace set by PARAM_SPEED, and
// reported to the listener as synthesize start/finish, speech start, progress (characters spoken so far) and finish.
package com.baidu.tts.client;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SpeechSynthesizer {
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "speech_model_file";
    public static final String PARAM_AUTH_SN = "auth_sn";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_HIGH_SPEED_NETWORK = "HIGH_SPEED_NETWORK";
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_SPEED = "speed";
    /** A progress step ends after one of these (a sentence or clause). */
    private static final String STOPS = "，。！？；,.!?;";

    private static SpeechSynthesizer instance;
    private SpeechSynthesizerListener listener;
    private ScheduledExecutorService executor;
    private Future<?> next;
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

    /**
     * Only PARAM_SPEED is read, and the result is always 0; other keys are ignored here, where the
     * SDK applies them.
     */
    public int setParam(String key, String value) {
        if (PARAM_SPEED.equals(key)) {
            speed = Integer.parseInt(value);
        }
        return 0;
    }

    public synchronized int initTts(TtsMode mode) {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        return 0;
    }

    public int loadModel(String speechModelFile, String textModelFile) {
        return 0;
    }

    public synchronized int batchSpeak(List<SpeechSynthesizeBag> bags) {
        if (executor == null) {
            return -1;
        }
        boolean idle = queue.isEmpty();
        queue.addAll(bags);
        if (idle && !paused) {
            schedule(0);
        }
        return 0;
    }

    private synchronized void schedule(long delayMs) {
        if (next != null) {
            next.cancel(false);
        }
        next = executor.schedule(this::step, delayMs, TimeUnit.MILLISECONDS);
    }

    /** Speaks the next sentence of the head utterance, or finishes it; stop() waits for a step under way. */
    private synchronized void step() {
        SpeechSynthesizeBag bag;
        boolean start;
        int done;
        synchronized (this) {
            if (paused || queue.isEmpty()) {
                return;
            }
            bag = queue.get(0);
            start = spoken == 0;
            String text = bag.getText();
            while (spoken < text.length() && STOPS.indexOf(text.charAt(spoken++)) < 0) {
            }
            done = spoken;
        }
        String id = bag.getUtteranceId();
        if (start) {
            // No onSynthesizeDataArrived call comes between these, since this stub makes no audio
            // bytes, unlike the SDK.
            listener.onSynthesizeStart(id);
            listener.onSynthesizeFinish(id);
            listener.onSpeechStart(id);
        }
        listener.onSpeechProgressChanged(id, done);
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
            if (!paused && !queue.isEmpty() && executor != null) {
                // The gap before the next sentence is 400 ms divided by speed, not the audio's
                // length as in the SDK: 80 ms at the default 5, 400 ms at 0.
                schedule(400 / Math.max(1, speed));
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
            if (executor != null) {
                schedule(0);
            }
        }
        return 0;
    }

    public synchronized int stop() {
        queue.clear();
        spoken = 0;
        paused = false;
        if (next != null) {
            next.cancel(false);
        }
        return 0;
    }

    public synchronized int release() {
        stop();
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        return 0;
    }
}
