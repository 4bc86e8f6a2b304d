package com.lanrera.zxbook.base.config;

/** Server setting TTS_PLUGIN_DOWNLOAD_URL: where the speech plugin is downloaded from. */
public class TtsPluginDownload {
    public String downloadUrl;
    public String md5;
    public String size;
}
