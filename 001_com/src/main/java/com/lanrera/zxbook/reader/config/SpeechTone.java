/*
 * Read-aloud voice tones, persisted by name; the default is NORMAL_FEMALE.
 */
package com.lanrera.zxbook.reader.config;

public enum SpeechTone {

    NORMAL_FEMALE,
    NORMAL_MALE,
    EMOTION_MALE,
    EMOTION_CHILD

}
