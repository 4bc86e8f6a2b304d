// Stand-in for the welnonia ad core's AliyunLogger: there is no log service here; reload does nothing.
package com.welnonia.cc;

public class AliyunLogger {
    public static void reload() {
    }
}
