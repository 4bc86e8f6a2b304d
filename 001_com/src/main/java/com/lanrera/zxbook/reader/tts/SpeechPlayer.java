/*
 * Reads a chapter aloud through one shared speech synthesizer and reports progress so the reader
 * can follow the spoken paragraph and turn pages. startPlayback hands work to a background
 * HandlerThread. That thread flattens the chapter's pages into one paragraph list and records
 * where each page ends. It then cuts the text into utterances of at most 500 characters and sends
 * them to the engine in batches of 100. Engine callbacks map each utterance id back to a paragraph
 * and offset, post page-turn events to listeners on the main thread, and queue the next batch.
 * Audio focus, the media session and the playback notification follow the play, pause, stop and
 * release calls.
 */
package com.lanrera.zxbook.reader.tts;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.router.UriRouter;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.SpeechTone;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.book.OnlineBook;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ParagraphInfo;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.local.LocalBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tts引擎
 */
public class SpeechPlayer implements SpeechSynthesizerListener {

    /**
     * Used as the log tag, as the worker HandlerThread name and as the MediaSession tag.
     */
    private String tag = "SpeechPlayer";
    // 离线合成模式
    private TtsMode ttsMode = TtsMode.OFFLINE;

    /**
     * Created eagerly, so the worker thread is started when the class is first loaded.
     */
    private static final SpeechPlayer INSTANCE = new SpeechPlayer();

    private String appId;
    private String appKey;
    private String secretKey;
    private String sn;

    private SpeechHandler resourceManager;
    private SpeechSynthesizer synthesizer;
    private ReaderPresenter bookTextSource;
    private AudioManager audioManager;
    /**
     * Written from pause, resume, stop and the worker thread, and read in notifyPlayState's
     * main-thread task, hence volatile.
     */
    private volatile boolean playing;
    /**
     * Holds the last value given to the focus listener. It stays 0 until a change arrives, so
     * media-session play does nothing until a gain has been reported.
     */
    private int audioFocusState = 0;
    /**
     * Paragraphs from the start page to the chapter end, with halves split by a page break merged.
     * Positions in this list are the paragraph indexes carried in utterance ids.
     */
    private List<ParagraphInfo> paragraphs = new ArrayList<>();
    /**
     * Text per region, cleared at each initParagraphs. Empty results are stored too.
     */
    private Map<TextRegion, String> textCache = new HashMap<>();
    /**
     * Page-end markers still ahead of the reading position. Each one is removed when reached, so
     * every page turn fires once.
     */
    private List<TurnPagePoint> turnPagePoints = new ArrayList<>();
    /**
     * Every utterance for the current run, in reading order. A bag's position here is the bag
     * index written into its id. Only a window of batchSize is handed to the engine at a time.
     */
    private List<SpeechSynthesizeBag> speechBags = new ArrayList<>();
    private Set<TurnPageListener> listeners = new HashSet<>();
    private Handler workHandler;
    private Handler mainHandler;
    /**
     * Last paragraph and offset reported by the progress callback. changeVoice and changeSpeed
     * restart from here.
     */
    private int currentParagraphIndex;
    private int currentCharOffset;
    private ParagraphInfo currentParagraph;
    private BookModel2 book;
    private Chapter content;
    private MediaSession mediaSession;

    /**
     * Longest text put into a single utterance. Longer paragraphs are cut into consecutive chunks.
     */
    private final int maxChunkLength = 500;
    /**
     * Number of bags per batchSpeak call. The next window is sent when the last bag of a window
     * finishes.
     */
    private final int batchSize = 100;

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Stored before acting, so a later media-session onPlay sees the latest focus state.
            audioFocusState = focusChange;
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                Logger2.debug(tag, "focus gain");
                resume();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                Logger2.debug(tag, "focus loss");
                pause();
            }
        }
    };

    private SpeechPlayer() {
        resourceManager = new SpeechHandler();

        // Engine restarts, list rebuilding and callback handling all run in order on this one
        // thread. Handler removals therefore cancel pending restarts and batches.
        HandlerThread thread = new HandlerThread(tag);
        thread.start();
        workHandler = new Handler(thread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setCredentials(String appId, String appKey, String secretKey, String sn) {
        this.appId = appId;
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.sn = sn;
    }

    public static SpeechPlayer getInstance() {
        return INSTANCE;
    }

    public void setBookTextSource(ReaderPresenter bookTextSource) {
        this.bookTextSource = bookTextSource;
    }

    /**
     * 初始化引擎
     *
     * @return 是否初始化成功
     */
    public boolean init() {
        // An existing engine is kept. startPlayback nulls it after a failed init, so the next call
        // configures it from scratch.
        if (synthesizer != null) {
            return true;
        }
        // Context, listener, credentials and model paths must be set before initTts reads them.
        synthesizer = SpeechSynthesizer.getInstance();
        synthesizer.setContext(AppHelper.getContext());
        synthesizer.setSpeechSynthesizerListener(this);
        synthesizer.setAppId(appId);
        synthesizer.setApiKey(appKey, secretKey);
        // 文本模型文件路径
        String textModelFile = resourceManager.getModelFile("bd_etts_common_text_txt_all_mand_eng_middle_big_v3.4.2_20190710.dat");
        if (!TextUtils.isEmpty(textModelFile)) {
            synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, textModelFile);
        } else {
            Logger2.error(tag, "getTextModelFile fail");
        }
        // Chooses the speech model from the configured tone. A missing file is only logged, and
        // initTts decides whether setup succeeds.
        String speechModelFile = getModelFile(ReadingConfig.getInstance().getSpeechTone());
        if (!TextUtils.isEmpty(speechModelFile)) {
            synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, speechModelFile);
        } else {
            Logger2.error(tag, "getSpeechModelFile fail");
        }

        synthesizer.setParam(SpeechSynthesizer.PARAM_AUTH_SN, sn);
        synthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_HIGH_SPEED_NETWORK);
        applySpeed(ReadingConfig.getInstance().getSpeechSpeed());
        applySpeaker(ReadingConfig.getInstance().getSpeechTone());
        int result = synthesizer.initTts(ttsMode);
        logError(result, "init");
        // initTts returns 0 on success. Any other code is logged and reported by logError.
        return result == 0;
    }

    public boolean isInitialized() {
        // Reflects the resource manager's model state, not whether init has run.
        return resourceManager.isModelReady();
    }

    public void addResourceListener(SpeechHandler.SpeechStateListener listener) {
        // Registering a listener also starts the model download.
        resourceManager.startDownload(listener);
    }

    public void removeResourceListener(SpeechHandler.SpeechStateListener listener) {
        resourceManager.removeListener(listener);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void registerMediaSession() {
        // Created on the first batch that gets audio focus. abandonAudioFocus releases it and
        // clears the field.
        mediaSession = new MediaSession(AppHelper.getContext(), tag);
        mediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                super.onPlay();
                Logger2.error(tag, "onPlay");
                // Hardware or system play requests are ignored unless the last focus change was a
                // gain.
                if (audioFocusState == AudioManager.AUDIOFOCUS_GAIN) {
                    resume();
                }
            }

            @Override
            public void onPause() {
                super.onPause();
                Logger2.error(tag, "onPause");
                pause();
            }
        });
    }

    private String buildReaderUri(long bookId, String filePath) {
        // Local books are opened by file path. Online books, which have no path here, are opened
        // by id.
        return !TextUtils.isEmpty(filePath) ?
                UriRouter.newBuilder("/reader")
                        .appendQueryParameter("path", filePath)
                        .build()
                        .toString() :
                UriRouter.newBuilder("/reader")
                        .appendQueryParameter("bookId", String.valueOf(bookId))
                        .build()
                        .toString();
    }

    public void changeVoice(final SpeechTone tone) {
        // Stops current speech and drops queued worker tasks, such as a pending next batch, before
        // re-splitting with the new voice.
        synthesizer.stop();
        workHandler.removeCallbacksAndMessages(null);
        workHandler.post(new Runnable() {

            @Override
            public void run() {
                applySpeaker(tone);
                loadModel(tone);
                Logger2.debug(tag, "changeTone = " + tone);
                // Restarts from the last reported position. splitAndSpeak begins one character
                // after the offset.
                splitAndSpeak(currentParagraphIndex, currentCharOffset);
            }
        });
    }

    public void changeSpeed(final int speed) {
        synthesizer.stop();
        workHandler.removeCallbacksAndMessages(null);
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                applySpeed(speed);
                Logger2.debug(tag, "changeSpeed = " + speed);
                splitAndSpeak(currentParagraphIndex, currentCharOffset);
            }
        });
    }

    private void applySpeaker(SpeechTone tone) {
        // Sets the engine speaker id for each known tone. Any other tone leaves the speaker
        // unchanged.
        switch (tone) {
            case NORMAL_FEMALE:
                synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
                break;
            case NORMAL_MALE:
                synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "1");
                break;
            case EMOTION_MALE:
                synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "3");
                break;
            case EMOTION_CHILD:
                synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "4");
                break;
            default:
                break;
        }
    }

    private void loadModel(SpeechTone tone) {
        // Both the tone's speech model and the text model must resolve. Otherwise the change is
        // logged and the loaded model stays.
        String speechModelFile = getModelFile(tone);
        String textModelFile = resourceManager.getModelFile("bd_etts_common_text_txt_all_mand_eng_middle_big_v3.4.2_20190710.dat");
        if (TextUtils.isEmpty(speechModelFile) || TextUtils.isEmpty(textModelFile)) {
            Logger2.error(tag, "changeModel fail");
            return;
        }
        synthesizer.loadModel(speechModelFile, textModelFile);
    }

    private String getModelFile(SpeechTone tone) {
        switch (tone) {
            case NORMAL_FEMALE:
                return resourceManager.getModelFile("bd_etts_common_speech_f7_mand_eng_high_am-mgc_v3.6.0_20190117.dat");
            case NORMAL_MALE:
                return resourceManager.getModelFile("bd_etts_common_speech_m15_mand_eng_high_am-mgc_v3.6.0_20190117.dat");
            case EMOTION_MALE:
                return resourceManager.getModelFile("bd_etts_common_speech_yyjw_mand_eng_high_am-mgc_v3.6.0_20190117.dat");
            case EMOTION_CHILD:
                return resourceManager.getModelFile("bd_etts_common_speech_as_mand_eng_high_am-mgc_v3.6.0_20190117.dat");
            default:
                // Unknown tones give null, which init logs and loadModel treats as failure.
                return null;
        }
    }

    private void applySpeed(int speed) {
        // Scales the 0–100 setting to the engine's single digit. 100 is lowered to 99 so it gives
        // 9 rather than 10. For example, 55 gives 5 and 9 gives 0.
        if (speed == 100) {
            speed = 99;
        }
        speed /= 10;
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, String.valueOf(speed));
    }

    public void togglePlayPause() {
        // Decides only from the flag. resume needs the AudioManager created by the first
        // speakBatch.
        if (playing) {
            pause();
        } else {
            resume();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        if (synthesizer == null) {
            return;
        }
        Logger2.debug(tag, "pause");
        int result = synthesizer.pause();
        logError(result, "pause");
        // Drops queued worker tasks so a pending batch or restart cannot start speech again while
        // paused.
        workHandler.removeCallbacksAndMessages(null);
        playing = false;
        updateNotification();
        // The posted task reads isPlaying when it runs on the main thread, not at this point.
        notifyPlayState();
    }

    private void notifyPlayState() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ReadingConfig.getInstance().notifyTtsPlayingChanged(!isPlaying());
            }
        });
    }

    public void resume() {
        if (synthesizer == null) {
            return;
        }
        // The AudioManager is obtained only in speakBatch, so resume before any playback just logs
        // and returns.
        if (audioManager == null) {
            Logger2.error(tag, "resume: mAudioManager == null");
            return;
        }
        Logger2.debug(tag, "resume");
        // Focus is requested again on each resume. If it is refused, the flag stays false and a
        // toast explains why.
        int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            playing = true;
            updateNotification();
            notifyPlayState();
            result = synthesizer.resume();
            logError(result, "resume");
        } else {
            Logger2.error(tag, "requestAudioFocus fail, result : " + result);
            showToast("无法朗读,请检查音频是否被其他应用占用");
        }
    }

    /**
     * 停止朗读
     */
    public void stop() {
        // Focus and the media session are released even when no engine was ever created.
        abandonAudioFocus();
        if (synthesizer == null) {
            return;
        }
        Logger2.debug(tag, "stop");
        int result = synthesizer.stop();
        logError(result, "stop");
        workHandler.removeCallbacksAndMessages(null);
        playing = false;
        // Unlike release, this keeps the engine and the chapter lists, so playback can restart
        // without init.
        SpeechService.stop(AppHelper.getContext());
        // Cleared so the next progress callback counts as a paragraph change and notifies
        // listeners.
        currentParagraph = null;
    }

    private void showToast(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShortToast(message);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean abandonAudioFocus() {
        // Nothing to release if no batch ever fetched an AudioManager.
        if (audioManager == null) {
            return true;
        }
        audioManager.abandonAudioFocus(audioFocusListener);
        if (mediaSession != null) {
            mediaSession.setCallback(null);
            mediaSession.setActive(false);
            mediaSession.release();
            mediaSession = null;
        }
        return false;
    }

    /**
     * 释放资源
     */
    public void release() {
        SpeechService.stop(AppHelper.getContext());
        abandonAudioFocus();
        if (resourceManager != null) {
            resourceManager.clearListeners();
        }
        // Runs before the early return, so the config hears of the release even without an engine.
        ReadingConfig.getInstance().onSpeechReleased();
        if (synthesizer == null) {
            return;
        }
        Logger2.debug(tag, "release");
        int result = synthesizer.stop();
        logError(result, "stop");
        workHandler.removeCallbacksAndMessages(null);
        playing = false;
        // Once the field is null, pause and resume become no-ops and the next init builds a new
        // engine.
        result = synthesizer.release();
        synthesizer = null;
        book = null;
        content = null;
        currentParagraph = null;
        paragraphs.clear();
        turnPagePoints.clear();
        // Listeners are dropped, so views must register again after a release.
        listeners.clear();
        logError(result, "release");
    }

    /**
     * 获取音频焦点后批量合成并播放传入的队列
     */
    private int speakBatch(List<SpeechSynthesizeBag> bags) {
        if (synthesizer == null) {
            Logger2.error(tag, "batchSpeak: mSpeechSynthesizer == null");
            return 0;
        }
        if (audioManager == null) {
            // Fetched lazily on the first batch. resume and abandonAudioFocus depend on it being
            // set here.
            audioManager = (AudioManager) AppHelper.getContext().
                    getSystemService(Context.AUDIO_SERVICE);
        }
        int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // The batch is queued only after focus is granted. On refusal nothing is queued and 0 is
        // returned.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            int ret = synthesizer.batchSpeak(bags);
            logError(ret, "speak");
            playing = true;
            notifyPlayState();
            if (mediaSession == null) {
                // The media session is registered on the first batch that gets focus.
                registerMediaSession();
            }
            updateNotification();
            return ret;
        } else {
            Logger2.error(tag, "requestAudioFocus fail, result : " + result);
            showToast("无法朗读,请检查音频是否被其他应用占用");
            return 0;
        }
    }

    private void updateNotification() {
        // No notification is shown until startPlayback has stored the book and chapter.
        if (book == null || content == null) {
            return;
        }
        String image = null;
        String bookName = null;
        long bookId = 0;
        String filePath = null;
        if (book instanceof OnlineBook) {
            OnlineBook onlineBook = (OnlineBook) book;
            image = onlineBook.getImage();
            bookName = onlineBook.getBookName();
            bookId = ((OnlineBook) book).getBookId();
        } else {
            // Any book that is not an OnlineBook is cast as a LocalBook and gets an empty image.
            LocalBook localBook = (LocalBook) book;
            bookName = localBook.getBookName();
            filePath = localBook.getPath();
            image = "";
        }
        // Passes the inverse of the playing flag, plus the reader URI built from the id or path.
        SpeechService.start(AppHelper.getContext(), !playing, buildReaderUri(bookId, filePath), bookName, content.getTitle(), image, filePath);
    }

    private void logError(int error, String method) {
        // Code 0 is success. Other codes are logged and reported along with the method name.
        if (error != 0) {
            Logger2.error(tag, "error code : " + error + " method : " + method);
            StatsUtils.reportSpeechActionError(method, error);
        }
    }

    public void startPlayback(BookModel2 book, Chapter chapter, int paragraphIndex) {
        // Stored at once, before the worker task runs, so updateNotification can use them.
        this.book = book;
        this.content = chapter;
        if (isPlaying()) {
            synthesizer.stop();
        }
        // Drops earlier restarts and pending batches, so only the latest request is spoken.
        workHandler.removeCallbacksAndMessages(null);
        workHandler.post(new Runnable() {

            @Override
            public void run() {
                boolean success = init();
                if (!success) {
                    // Nulled so a later startPlayback runs init again instead of reusing a failed
                    // engine.
                    synthesizer = null;
                    notifyError();
                    return;
                }
                initParagraphs(chapter, paragraphIndex);
                // With indexes -1, splitAndSpeak skips nothing and starts from the first
                // paragraph, because no index is below or equal to -1.
                currentParagraphIndex = 0;
                currentCharOffset = 0;
                splitAndSpeak(-1, -1);
            }
        });
    }

    private void splitAndSpeak(int paragraphIndex, int charOffset) {
        // Rebuilt on every call, so bag indexes in new ids restart at 0.
        speechBags.clear();
        //拆分成待合成的段落，段落中包含位置信息，用于回调时确定朗读位置
        for (int i = 0; i < paragraphs.size(); i++) {
            // Skips paragraphs before the restart point. None are skipped when the index is -1.
            if (i < paragraphIndex) {
                continue;
            }
            String paragraph = getParagraphText(paragraphs.get(i));
            int startCharIndex = 0;
            if (i == paragraphIndex) {
                // If the offset is at or past the paragraph's end, the paragraph is skipped and
                // speech resumes with the next one.
                if (charOffset >= paragraph.length()) {
                    continue;
                }
                // Starts after the last reported character. With offset 10 in a 40-character
                // paragraph, characters 11–39 are spoken and chunk offsets count from 11.
                startCharIndex = charOffset + 1;
                String rest = paragraph.substring(startCharIndex);
                paragraph = rest;
            }
            // An empty paragraph still gets a one-space utterance, so its index receives progress
            // and finish callbacks.
            if (TextUtils.isEmpty(paragraph)) {
                String uniqueId = new TtsPosition(speechBags.size(), i, startCharIndex).toString();
                SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
                bag.setUtteranceId(uniqueId);
                bag.setText(" ");
                speechBags.add(bag);
                continue;
            }
            String chunk;
            // A 1200-character paragraph gives chunks of 500, 500 and 200 characters, starting at
            // offsets 0, 500 and 1000 plus any restart offset.
            while (paragraph.length() > 0) {
                if (paragraph.length() > maxChunkLength) {
                    chunk = paragraph.substring(0, maxChunkLength);
                } else {
                    chunk = paragraph;
                }
                paragraph = paragraph.substring(chunk.length());
                // The callbacks read the id back as getMajor for the bag index, getMinor for the
                // paragraph index and getPatch for the chunk's start offset.
                String uniqueId = new TtsPosition(speechBags.size(), i, startCharIndex).toString();
                SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
                bag.setUtteranceId(uniqueId);
                bag.setText(TextUtils.isEmpty(chunk) ? " " : chunk);
                speechBags.add(bag);
                startCharIndex += chunk.length();
            }
        }
        // Only the first window is sent. With 250 bags, bags 0–99 go now and onSpeechFinish sends
        // the rest.
        List<SpeechSynthesizeBag> achieve = speechBags.size() > batchSize ? speechBags.subList(0, batchSize) : speechBags;
        // Non-release builds log every bag's id and text.
        if (BuildFlags.isNotRelease) {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            for (SpeechSynthesizeBag bag : speechBags) {
                sb.append("{")
                        .append("id").append(" = ").append(bag.getUtteranceId())
                        .append(", ")
                        .append("text").append(" = ").append(bag.getText())
                        .append("}");
            }
            sb.append("]");
            Logger2.debug(tag, "speak: bags = " + sb.toString());
        }
        speakBatch(achieve);
    }

    /**
     * 朗读进度回调，更新当前段落与字符位置
     *
     * @param utteranceId     创建SpeechSynthesizeBag时写入的id
     * @param currentSentence 当前文本中已朗读的进度
     */
    @Override
    public void onSpeechProgressChanged(final String utteranceId, final int currentSentence) {
        if (BuildFlags.isNotRelease) {
            Logger2.debug(tag, "onSpeechProgressChanged() called with: utteranceId = [" + utteranceId + "], progress = [" + currentSentence + "]");
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Adds the progress within the chunk to the chunk's start to get an offset within
                // the whole paragraph. For example, start 500 plus progress 30 gives 530.
                TtsPosition position = TtsPosition.parse(utteranceId);
                currentParagraphIndex = position.getMinor();
                currentCharOffset = currentSentence + position.getPatch();
                ParagraphInfo paragraph = paragraphs.get(currentParagraphIndex);
                TurnPagePoint turnPagePoint = findTurnPagePoint(currentParagraphIndex, currentCharOffset);
                // Removed so this page boundary triggers only one turn.
                if (turnPagePoint != null) {
                    turnPagePoints.remove(turnPagePoint);
                }
                boolean turnPage = turnPagePoint != null;
                notifyPosition(turnPage, paragraph);
            }
        };
        // Runs inline when called from onSpeechFinish on the worker thread, so the position is
        // updated before the batch check that follows.
        if (Looper.myLooper() == workHandler.getLooper()) {
            task.run();
        } else {
            workHandler.post(task);
        }
    }

    private TurnPagePoint findTurnPagePoint(int paragraphIndex, int charOffset) {
        for (TurnPagePoint point : turnPagePoints) {
            // Matches a marker for this paragraph once the spoken offset has reached its recorded
            // length.
            if (point.getParagraphIndex() == paragraphIndex &&
                    point.getTextLength() <= charOffset) {
                return point;
            }
        }
        return null;
    }

    private void notifyPosition(boolean turnPage, ParagraphInfo paragraph) {
        // Listeners hear only of paragraph changes and page turns, not every progress tick.
        if (paragraph != currentParagraph || turnPage) {
            currentParagraph = paragraph;
            // Positions are read on the worker thread before the task is posted to the main
            // thread.
            ReadPosition start = paragraph.getStartPosition();
            ReadPosition end = paragraph.getEndPosition();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger2.debug(tag, "notifySpeechProgressChanged turnPage : " + turnPage + " paragraph : " + getParagraphText(paragraph));
                    for (TurnPageListener listener : listeners) {
                        listener.onTurnPage(turnPage, start, end);
                    }
                }
            });
        }
    }

    /**
     * 一段文本朗读完成，更新进度；每播完一批后继续合成下一批
     *
     * @param s utteranceId
     */
    @Override
    public void onSpeechFinish(final String s) {
        if (BuildFlags.isNotRelease) {
            Logger2.debug(tag, "onSpeechFinish() called with: utteranceId = [" + s + "]");
        }
        // Handled on the worker thread, where speechBags is rebuilt, so the lookup and the batch
        // decision see one consistent list.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                TtsPosition uniqueId = TtsPosition.parse(s);
                int id = uniqueId.getMajor();
                String text = speechBags.get(id).getText();
                Logger2.debug(tag, "onSpeechFinish: utteranceIdInfo = " + uniqueId + ", text = " + text);
                // Reports the whole chunk as spoken, so markers at a paragraph's final characters
                // are still reached.
                onSpeechProgressChanged(s, text.length());
                // When the finished bag closes a window (ids 99, 199, …) and bags remain, the next
                // window is sent. With 250 bags, finishing bag 199 sends 200–249.
                if (id + 1 < speechBags.size() && (id + 1) % batchSize == 0) {
                    List<SpeechSynthesizeBag> remain = speechBags.subList(id + 1, speechBags.size());
                    List<SpeechSynthesizeBag> achieve = remain.size() > batchSize ? remain.subList(0, batchSize) : remain;
                    speakBatch(achieve);
                }
            }
        });
    }

    /**
     * 合成或播放出错
     */
    @Override
    public void onError(String s, SpeechError speechError) {
        Logger2.error(tag, "onError s : " + s + " speechError : " + speechError);
        // Any engine error is surfaced as a synthesis failure.
        notifyError();
    }

    @Override
    public void onSpeechStart(String s) {

    }

    private void notifyError() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Turns off the config's speaking flag on the main thread, then queues the failure
                // toast.
                ReadingConfig.getInstance().setSpeaking(false);
                showToast("语音合成失败, 请检查网络");
            }
        });
    }


    @Override
    public void onSynthesizeFinish(String s) {

    }

    @Override
    public void onSynthesizeDataArrived(String s, byte[] pcmData, int i, int i1) {

    }

    @Override
    public void onSynthesizeStart(String s) {

    }

    public void addListener(TurnPageListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TurnPageListener listener) {
        listeners.remove(listener);
    }

    public boolean isDataReady() {
        // Returns the resource manager's downloading state.
        return resourceManager.isDownloading();
    }

    public void releaseResources() {
        // Cancels any model download in progress.
        resourceManager.cancelDownload();
    }

    private void initParagraphs(Chapter chapter, int paragraphInfoIndex) {
        paragraphs.clear();
        textCache.clear();
        turnPagePoints.clear();
        List<PageInfo> paragraphList = chapter.getPages();
        // paragraphInfoIndex is used as a page index. Pages from it to the chapter end are read.
        // If it is not below the page count, the lists stay empty.
        int size = paragraphList.size();
        if (size > paragraphInfoIndex) {
            List<PageInfo> pages = paragraphList.subList(paragraphInfoIndex, size);
            for (PageInfo page : pages) {
                List<ParagraphInfo> pageParagraphInfos = page.getParagraphs();
                // Pages with no paragraphs add no page-end marker.
                if (pageParagraphInfos.isEmpty()) {
                    continue;
                }
                if (paragraphs.isEmpty()) {
                    paragraphs.addAll(pageParagraphInfos);
                } else {
                    ParagraphInfo latestParagraphInfo = paragraphs.get(paragraphs.size() - 1);
                    ParagraphInfo firstParagraphInfo = pageParagraphInfos.get(0);
                    // The previous page's last paragraph and this page's first paragraph are
                    // replaced by one paragraph that spans both.
                    if (needsMerge(chapter, latestParagraphInfo, firstParagraphInfo)) {
                        ParagraphInfo mergeParagraphInfo = new ParagraphInfo();
                        mergeParagraphInfo.setStartPosition(latestParagraphInfo.getStartPosition());
                        mergeParagraphInfo.setEndPosition(firstParagraphInfo.getEndPosition());
                        paragraphs.remove(paragraphs.size() - 1);
                        paragraphs.add(mergeParagraphInfo);
                        paragraphs.addAll(pageParagraphInfos.subList(1, pageParagraphInfos.size()));
                    } else {
                        paragraphs.addAll(pageParagraphInfos);
                    }
                }

                // Marks this page's end as its last paragraph and that paragraph's current length.
                // If the next page merges into this paragraph, the index stays the same but the
                // text grows, so reaching the old length marks the page break.
                int lastParagraphIndex = paragraphs.size() - 1;
                String text = getParagraphText(paragraphs.get(lastParagraphIndex));
                int textLength = text.length();
                TurnPagePoint turnPagePoint = new TurnPagePoint();
                turnPagePoint.setParagraphIndex(lastParagraphIndex);
                turnPagePoint.setTextLength(textLength);
                turnPagePoints.add(turnPagePoint);
            }
        }
        if (BuildFlags.isNotRelease) {
            Logger2.debug(tag, "initInfo: mTurnPagePointList = " + turnPagePoints + ", mParagraphInfoList = " + paragraphs);
        }
    }

    private boolean needsMerge(Chapter chapter, ParagraphInfo ParagraphInfo1, ParagraphInfo ParagraphInfo2) {
        //如果ParagraphInfo1最后一行被分裂，则需要合并
        ReadPosition endPosition = ParagraphInfo1.getEndPosition();
        ReadPosition end = chapter.getPageEnd(endPosition);
        // A null page end means the paragraph is never merged.
        return end != null && end.compareTo(endPosition) > 0;
    }

    private String getParagraphText(TextRegion paragraph) {
        // Keyed by region. Regions with no text source or null text are cached as empty strings.
        String cache = textCache.get(paragraph);
        if (cache != null) {
            return cache;
        }
        String text = "";
        if (bookTextSource != null) {
            text = bookTextSource.getSelectedText(paragraph);
        }
        if (text == null) {
            text = "";
        }
        textCache.put(paragraph, text);
        return text;
    }

    public interface TurnPageListener {
        /**
         * turnPage is true when a page boundary was reached. start and end bound the paragraph now
         * being spoken.
         */
        void onTurnPage(boolean turnPage, ReadPosition start, ReadPosition end);

    }
}
