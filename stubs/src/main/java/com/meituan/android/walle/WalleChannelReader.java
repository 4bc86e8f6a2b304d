// Stand-in for Walle's APK channel reader (com.meituan.android.walle): this build's APK carries no channel block.
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {
    public static String getChannel(Context context) {
        return null;
    }
}
