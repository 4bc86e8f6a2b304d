// Stand-in for the Umeng common SDK's internal log class ULog (only its debug flag).
package com.umeng.commonsdk.statistics.common;

public class ULog {
    public static boolean DEBUG;
}
