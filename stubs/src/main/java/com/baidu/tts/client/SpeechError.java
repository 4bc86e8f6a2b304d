// Stand-in for the Baidu TTS SDK (com.baidu.tts.client, not on any registry): an error reported to the listener.
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;

    @Override
    public String toString() {
        return "(" + code + ")" + description;
    }
}
