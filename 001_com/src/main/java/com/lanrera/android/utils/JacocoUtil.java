/*
 * Writes the coverage execution data held by the in-process JaCoCo agent to a file in the app's
 * external files directory. report starts a thread that calls generateCoverageReport. That method
 * finds the agent through reflection, reads its data and appends it to a file named after the
 * package and version. Any failure, including absent agent classes or a missing directory, is
 * logged, and the stream is always closed.
 */
package com.lanrera.android.utils;

import android.content.Context;
import android.support.annotation.Keep;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

/**
 * 代码覆盖率生成工具
 */
@Keep
public class JacocoUtil {

    /**
     * 生成覆盖率报告（在线程中执行）
     */
    public static void report() {
        // Each call starts its own thread and returns immediately.
        new Thread(new Runnable() {
            @Override
            public void run() {
                generateCoverageReport();
            }
        }).start();
    }

    /**
     * 生成覆盖率报告（在子线程中执行）
     */
    private static void generateCoverageReport() {
        OutputStream coverageFile = null;
        try {
            Context context = AppHelper.getContext();
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir == null || !externalFilesDir.exists()) {
                Logger2.logError("externalFilesDir == null || !externalFilesDir.exists()");
                return;
            }
            String packageName = context.getPackageName();
            String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            // E.g. package com.example.app at version 2.1 gives com.example.app_2.1.ec.
            String fileName = packageName + "_" + versionName + ".ec";
            File ecFile = new File(externalFilesDir, fileName);
            // Append mode, so each report adds another block of execution data after earlier ones
            // instead of replacing them.
            coverageFile = new FileOutputStream(ecFile, true);

            //通过反射拿到ec数据
            Class<?> agentClass = Class.forName("org.jacoco.agent.rt.RT");
            Method getAgentMethod = agentClass.getMethod("getAgent");
            getAgentMethod.setAccessible(true);
            Object agent = getAgentMethod.invoke(null);
            Method getExecutionDataMethod = agent.getClass().getMethod("getExecutionData", boolean.class);
            getExecutionDataMethod.setAccessible(true);
            // false asks the agent not to reset its counters, so each later report again includes
            // everything covered so far.
            Object data = getExecutionDataMethod.invoke(agent, false);

            //生成覆盖率报告
            coverageFile.write((byte[]) data);
            coverageFile.flush();
            Logger2.logDebug("generate coverage report success: fileName = " + fileName);
        } catch (Exception e) {
            Logger2.logError("generate coverage report failed", e);
        } finally {
            IOUtil.close(coverageFile);
        }
    }
}
