/*
 * Holds the SDK's global settings in one instance that is created eagerly and reached through
 * getInstance(). Most flags are plain fields with a getter and a setter. setPrintLog and
 * setWriteLog2File also copy their value into static fields of Logger, so logging follows this
 * config. The server init config is kept non-null by substituting NfiConfig.EMPTY for null.
 * toString dumps the whole state as a multi-line debug string, including the nested third-party
 * and server environment configs.
 */
package com.talmetec.sdk.config;

import com.talmetec.sdk.util.ClassNames;
import com.talmetec.sdk.common.log.Logger;
import com.talmetec.sdk.service.ad.entity.BWPackageList;

/**
 * SDK 全局配置
 */
public final class AdConfig2 {

    static final String TAG = "b";//TAG

    /**
     * Created when the class initializes, so getInstance never returns null and needs no locking.
     */
    static final AdConfig2 INSTANCE = new AdConfig2();

    /**
     * forceDisableSpam has no setter in this class, so it keeps its false default unless code in
     * this class changes it.
     */
    public boolean isForceDisableSpam() {
        return forceDisableSpam;
    }

    // 强制关闭屏蔽
    private boolean forceDisableSpam = false;

    // 开启写Log文件
    private volatile boolean writeLog2File = false;

    // Hook CSJ
    private boolean hookCsj = false;

    // 支持延迟任务
    private boolean supportDelayTask = false;

    // 系统 log
    private volatile boolean printLog = false;
    // 是否使用安卓 原生日志
    private volatile boolean useNativeLog = false;
    // 画格子
    private volatile boolean drawCells = false;
    //画格子 数值
    private volatile boolean drawCellValue = false;
    // 打印测试点
    private volatile boolean drawTestPoints = false;
    // 应用SDKCore的调试信息
    private volatile boolean applyDebugInfos = false;
    // 闪屏超时时间
    private volatile int splashTimeout = 5000;

    // Hook系统
    private boolean hookSystem = false;
    // 闪屏预加载缓存
    private boolean splashCacheAvailable = true;
    // 支持闪屏默认配置
    private volatile boolean supportSplashDefault = true;

    // sdk version
    private int sdkVersion = 12039;

    // 第三方sdk version
    private String sdkVersionList = "GDT:v490960,CSJ:v2011,BAIDU:v582";

    // 第三方SDK配置
    private AdSdkConfig ad3rdSdkConfig = new AdSdkConfig();

    /**
     * This nested config has a getter but no setter here, so the instance is created once and any
     * change has to go through the returned object. toString treats a server env of 0 as the
     * release environment.
     */
    private ServerEnvConfig serverEnvConfig = new ServerEnvConfig();

    // server初始化配置
    private volatile NfiConfig serverInitConfig = NfiConfig.EMPTY;
    // bw 特殊packageName
    private BWPackageList bwPackageList;

    private boolean tracingHeapStack = false;

    /**
     * Volatile fields such as this one make a write on one thread visible to readers on other
     * threads; the non-volatile fields give no such guarantee.
     */
    private volatile boolean debugPluginPath = false;

    private volatile boolean debugClickStrategy = false;

    /**
     * This has no setter. toString prints a literal copy of the same class name rather than
     * reading this field.
     */
    private String sdkCoreClassName = "com.talmetec.sdk.core.SdkCoreNativeImpl";



    public static AdConfig2 getInstance() {
        return INSTANCE;
    }

    public boolean isDebugClickStrategy() {
        return debugClickStrategy;
    }

    public void setDebugClickStrategy(boolean debugClickStrategy) {
        this.debugClickStrategy = debugClickStrategy;
    }

    public int getSplashTimeout() {
        return splashTimeout;
    }

    public void setTracingHeapStack(boolean tracingHeapStack) {
        this.tracingHeapStack = tracingHeapStack;
    }

    public boolean isTracingHeapStack() {
        return tracingHeapStack;
    }

    public void setSplashTimeout(int splashTimeout) {
        this.splashTimeout = splashTimeout;
    }

    public boolean isHookCsj() {
        return hookCsj;
    }

    public boolean isPrintLog() {
        return printLog;
    }

    /**
     * Reads the same field as isPrintLog, so the two always agree.
     */
    public boolean isPrintLogFlag() {
        return printLog;
    }

    public String getSdkCoreClassName() {
        return sdkCoreClassName;
    }

    public boolean isApplyDebugInfos() {
        return applyDebugInfos;
    }

    public void setApplyDebugInfos(boolean applyDebugInfos) {
        this.applyDebugInfos = applyDebugInfos;
    }

    public boolean isSupportDelayTask() {
        return supportDelayTask;
    }

    /**
     * Also copies the value into Logger's static flag, so Logger sees the change without reading
     * this config.
     */
    public void setPrintLog(boolean printLog) {
        this.printLog = printLog;
        //同步sdkcore配置
        Logger.isPrintLog = printLog;
    }

    public void setSupportDelayTask(boolean supportDelayTask) {
        this.supportDelayTask = supportDelayTask;
    }

    public boolean isDrawCellValue() {
        return drawCellValue;
    }

    public void setDrawCellValue(boolean drawCellValue) {
        this.drawCellValue = drawCellValue;
    }

    public boolean isWriteLog2File() {
        return writeLog2File;
    }

    /**
     * Like setPrintLog, this mirrors the value into a Logger static flag.
     */
    public void setWriteLog2File(boolean writeLog2File) {
        this.writeLog2File = writeLog2File;
        //同步sdkcore配置
        Logger.isWriteLog2File = writeLog2File;
    }

    public boolean isUseNativeLog() {
        return useNativeLog;
    }

    public void setUseNativeLog(boolean useNativeLog) {
        this.useNativeLog = useNativeLog;
    }

    public boolean isDrawTestPoints() {
        return drawTestPoints;
    }

    public void setDrawTestPoints(boolean drawTestPoints) {
        this.drawTestPoints = drawTestPoints;
    }

    public AdSdkConfig getAd3rdSdkConfig() {
        return ad3rdSdkConfig;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Splits on commas and puts a newline before each entry, so "A,B" becomes "\nA\nB": a leading
     * line break and no trailing one. String concatenation in the loop builds a new string on each
     * pass.
     */
    public String getSdkVersionList() {
        String str = "";
        String[] list = sdkVersionList.split(",");
        for (String s : list) {
            str += ("\n" + s);
        }
        return str;
    }

    public ServerEnvConfig getServerEnvConfig() {
        return serverEnvConfig;
    }

    public boolean isDrawCells() {
        return drawCells;
    }

    public void setDrawCells(boolean drawCells) {
        this.drawCells = drawCells;
    }

    public NfiConfig getServerInitConfig() {
        return serverInitConfig;
    }

    public BWPackageList getBwPackageList() {
        return bwPackageList;
    }

    public void setBwPackageList(BWPackageList bwPackageList) {
        this.bwPackageList = bwPackageList;
    }

    /**
     * A null argument is replaced by NfiConfig.EMPTY, so the field stays non-null after any call
     * to this setter.
     */
    public void setServerInitConfig(NfiConfig c) {
        this.serverInitConfig = c == null ? NfiConfig.EMPTY : c;
    }

    /**
     * serverInitConfig is returned as a ServerConfigHolder, so NfiConfig has to be assignable to
     * it. Because the field starts as EMPTY and the setter maps null to EMPTY, the DEFAULT branch
     * is taken only if NfiConfig.EMPTY is itself null.
     */
    public ServerConfigHolder getServerConfigOrDefault() {
        return serverInitConfig == null ? ServerConfigHolder.DEFAULT : serverInitConfig;
    }

    public boolean isHookSystem() {
        return hookSystem;
    }

    public void setHookSystem(boolean hookSystem) {
        this.hookSystem = hookSystem;
    }

    /**
     * Mixes field reads with getter calls and fixed literals. The support_3rdSdk_config,
     * gradle_file_name and dynamic class entries are constants, so they show the same text
     * whatever the config holds.
     */
    @Override
    public String toString() {
        StringBuilder sbuilder = new StringBuilder();
        sbuilder.append("AdConfig{")
                .append("\n").append(" sdkVersion=").append(sdkVersion)
                .append("\n, isPrintLog=").append(printLog)
                .append("\n, isUseNativeLog=").append(useNativeLog)
                .append("\n, isApplyDebugInfos=").append(applyDebugInfos)
                .append("\n, isWriteLog2File=").append(writeLog2File)
                .append("\n, isTracingHeapStack=").append(isTracingHeapStack())
                .append("\n, isSupportCatchCrash=").append(isSupportCatchCrash())
                .append("\n, isReleaseEnv=").append(serverEnvConfig.getServerEnv() == 0)
                .append("\n, logServer=").append(serverEnvConfig.getLogServer())
                .append("\n, queryServer=").append(serverEnvConfig.getQueryServer())
                .append("\n, isDebugClickStrategy=").append(isDebugClickStrategy())
                .append("\n, isHookSystem=").append(hookSystem)
                .append("\n, isDrawCells=").append(isDrawCells())
                .append("\n, isSupportDelayTask=").append(supportDelayTask)
                .append("\n, isDrawTestPoints=").append(isDrawTestPoints())
                .append("\n, isDrawCellValue=").append(isDrawCellValue())
                .append("\n, isDebugPluginPath=").append(debugPluginPath)
                .append("\n, SplashCacheAvailable=").append(splashCacheAvailable)
                .append("\n, support_3rdSdk_config=").append(true)
                .append("\n, gradle_file_name=").append("codeid-demo-config.gradle")
                .append("\n, sdkcore_class_name=").append("com.talmetec.sdk.core.SdkCoreNativeImpl")
                .append("\n, sdkdynamic_class_name=").append("com.talmetec.sdk.dynamic.IDynamicServiceImpl")
                .append("\n, ad3rdSdkConfig=").append(ad3rdSdkConfig.toString())
                .append("\n, serverEnvConfig=").append(serverEnvConfig.toString())
                .append("\n, serverInitConfig=").append(serverInitConfig)
                .append("\n\n, bwPackageList=").append(bwPackageList)
                .append("\n, isHookCsj=").append(hookCsj)
                .append("\n, isForceDisableSpam=").append(forceDisableSpam)
                .append("\n, getRD3sdkVersion=").append(getSdkVersionList())
                .append("\n, names=").append(ClassNames.getNames())
                .append("\n, debug_names=").append(ClassNames.getDebugNames())
                .append("\n").append('}');
        return sbuilder.toString();

    }

    public boolean isDebugPluginPath() {
        return debugPluginPath;
    }

    public void setDebugPluginPath(boolean debugPluginPath) {
        this.debugPluginPath = debugPluginPath;
    }

    /**
     * The body is empty; calling it only makes sure the class is initialized, which creates
     * INSTANCE.
     */
    public static void prepare() {
    }


    /**
     * Hard-wired to true, with no field or setter behind it.
     */
    public boolean isSupportCatchCrash() {
        // 是否支持捕获crash, 默认true
        return true;
    }
}
