/*
 * Holds a three-part integer position written as major-minor-patch, and turns it to and from a
 * dash-separated string so that toString output can be passed back into parse.
 */
package com.lanrera.zxbook.reader.tts;

import com.lanrera.android.util.StringUtil;

public class TtsPosition {
    private int major;
    private int minor;
    private int patch;

    public static TtsPosition parse(String ttsPosition) {
        // Only the first three dash-separated parts are read, so input with fewer parts throws
        // ArrayIndexOutOfBoundsException. Each part goes to StringUtil.parseInt with 0 as its
        // second argument.
        String[] split = ttsPosition.split("-");
        int major = StringUtil.parseInt(split[0], 0);
        int minor = StringUtil.parseInt(split[1], 0);
        int patch = StringUtil.parseInt(split[2], 0);
        return new TtsPosition(major, minor, patch);
    }

    public TtsPosition(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getPatch() {
        return patch;
    }

    @Override
    public String toString() {
        return major + "-" + minor + "-" + patch;
    }
}
