// Stand-in for Bugly's download handle (com.tencent.bugly.beta.download).
package com.tencent.bugly.beta.download;

public class DownloadTask {
}
