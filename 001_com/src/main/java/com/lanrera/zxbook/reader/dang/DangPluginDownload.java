package com.lanrera.zxbook.reader.dang;

/** Where the EPUB layout plugin is downloaded from (config DANG_DANG_SO_DOWNLOAD_URL), its md5 and its size text. */
public class DangPluginDownload {
    public String url;
    public String md5;
    public String size;
}
