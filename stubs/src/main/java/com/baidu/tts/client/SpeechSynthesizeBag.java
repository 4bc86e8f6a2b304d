// Stand-in for the Baidu TTS SDK (com.baidu.tts.client, not on any registry): one utterance: its id and text.
package com.baidu.tts.client;

public class SpeechSynthesizeBag {
    private String utteranceId;
    private String text;

    public String getUtteranceId() {
        return utteranceId;
    }

    public void setUtteranceId(String utteranceId) {
        this.utteranceId = utteranceId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
