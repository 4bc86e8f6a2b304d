/*
 * Captures uncaught exceptions whose stack trace passes through classes under the SDK package
 * prefix. It stores each such trace Base64-encoded with a timestamp in the "crash_collector" data
 * store, then hands the exception on to the handler that was installed before. Creating the
 * singleton starts a CrashReporter thread. That thread first reads any stored crash through
 * getCrashInfo and only afterwards calls registerCollector, so the handler is installed on that
 * thread. Every save writes the same two keys.
 */
package com.talmetec.sdk.common.runtime.crash;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.talmetec.sdk.common.data.DataProvider;

public class CrashCollector implements Thread.UncaughtExceptionHandler {

    private static volatile CrashCollector instance = null;
    private DataProvider dataProvider;
    /**
     * Static, set in the constructor and set again just before this object replaces the default
     * handler, so it holds the handler that crashes are forwarded to.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Matched with startsWith against frame class names, so classes in any subpackage also count.
     */
    private static String sdkPackagePrefix = "com.talmetec.sdk";
    private Context appContext;


    private CrashCollector(Context context) {
        appContext = context.getApplicationContext();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.dataProvider = DataProvider.newProvider(context, "crash_collector");

        // Crashes thrown before this thread reaches registerCollector are not recorded.
        Thread thread = new Thread(new CrashReporter(this));
        thread.start();

    }


    public static CrashCollector getInstance(Context context) {
        if (instance == null) {
            instance = new CrashCollector(context);
        }
        return instance;
    }

    /**
     * Returns CrashInfo.EMPTY when no log is stored; a stored log is returned still
     * Base64-encoded, not decoded.
     */
    public CrashInfo getCrashInfo() {
        String crashLog = dataProvider.getString("sdk_crash_error", "");
        if (TextUtils.isEmpty(crashLog)) {
            return CrashInfo.EMPTY;
        } else {

            String time = dataProvider.getString("sdk_crash_error_time", "");
            CrashInfo crashInfo = new CrashInfo();
            crashInfo.log = crashLog;
            crashInfo.time = time;
            return crashInfo;
        }


    }

    private boolean isSdkException(Throwable cause) {
        if (cause == null) {
            Log.i("crash_collector", "isSdkException cause is null");
            return false;
        }
        // Only the frames of the thrown object itself are checked; throwables reached through
        // getCause are not walked.
        StackTraceElement[] elements = cause.getStackTrace();
        if (elements == null || elements.length <= 0) {
            return false;
        }
        for (int i = 0; i < elements.length; i++) {
            StackTraceElement stackTraceElement = elements[i];
            if (stackTraceElement == null) {
                continue;
            }
            String stackClassName = stackTraceElement.getClassName();
            if (stackClassName.startsWith(sdkPackagePrefix)) {
                return true;
            }
        }
        return false;
    }

    public void saveCrashLog(String crashLog) {
        Log.i("crash_collector", "saveCrashLog enter");
        if (!TextUtils.isEmpty(crashLog)) {
            // NO_WRAP keeps the encoded log on a single line; getBytes uses the platform default
            // charset.
            byte[] encode = Base64.encode(crashLog.getBytes(), Base64.NO_WRAP);

            crashLog = new String(encode);
            // The arrays are paired by position: the log goes under "sdk_crash_error" and the
            // current millis under "sdk_crash_error_time".
            boolean result = dataProvider.putAll(new String[]{

                    "sdk_crash_error",
                    "sdk_crash_error_time",

            }, new String[]{

                    crashLog,

                    String.valueOf(System.currentTimeMillis())
            });

            Log.i("crash_collector", "saveCrashLog result = " + result);
        }
    }

    public void registerCollector() {
        boolean isRegistered = true;
        // Skips registration when this type is already the default, so a second call does not
        // overwrite defaultHandler with this collector itself.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashCollector)) {
            isRegistered = false;
        }
        if (!isRegistered) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            Log.i("crash_collector", "registerCollector success");
        }
    }


    @Override
    public void uncaughtException(Thread thread, Throwable cause) {
        // Any failure while recording is swallowed so the exception still reaches the previous
        // handler below.
        try {

            boolean isSdkException = isSdkException(cause);

            Log.i("crash_collector", "uncaughtException enter , isSdkException = " + isSdkException);

            if (isSdkException) {
                String crashStr = Log.getStackTraceString(cause);
                saveCrashLog(crashStr);
            }

        } catch (Exception ex) {


        }

        // With no previous handler, nothing more is done with the exception here.
        if (defaultHandler != null) {
            //执行默认的异常处理方式
            defaultHandler.uncaughtException(
                    thread, cause);
        }


    }

}
