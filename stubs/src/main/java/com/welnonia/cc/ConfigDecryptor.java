// Stand-in for the welnonia ad core's ConfigDecryptor: the stand-in config is sent as plain JSON.
package com.welnonia.cc;

public class ConfigDecryptor {
    public static String decrypt(String body, String appId) {
        return body;
    }
}
