// Stand-in for Alibaba Mobile Analytics (MAN) service provider; records nothing.
package com.alibaba.sdk.android.man;

public class MANServiceProvider {
    private static final MANService SERVICE = new MANService();

    public static MANService getService() {
        return SERVICE;
    }
}
