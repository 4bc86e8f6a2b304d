// Stand-in for the Baidu TTS SDK (com.baidu.tts.client, not on any registry): where synthesis runs.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE, OFFLINE, MIX
}
