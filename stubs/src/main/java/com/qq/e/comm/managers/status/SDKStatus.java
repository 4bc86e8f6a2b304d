// Stand-in for Tencent GDT SDK's SDKStatus: reports the SDK version code of this stand-in.
package com.qq.e.comm.managers.status;

public class SDKStatus {
    public static int getSDKVersionCode() {
        return 130;
    }
}
