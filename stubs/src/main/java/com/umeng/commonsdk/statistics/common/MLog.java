// Stand-in for the Umeng common SDK's internal log class MLog (only its debug flag).
package com.umeng.commonsdk.statistics.common;

public class MLog {
    public static boolean DEBUG;
}
