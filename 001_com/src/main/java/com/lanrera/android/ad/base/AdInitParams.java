/*
 * Mutable holder for the setup values passed to AdManager2.init. That method reads the application
 * and the report listener, and hands the initialized flag to each registered provider's init. The
 * fields stay null and false until their setters are called.
 */
package com.lanrera.android.ad.base;

import android.app.Application;

import com.lanrera.android.ad.base.report.ReportListener;

public class AdInitParams {

    private Application application;
    private ReportListener statistics;
    private boolean initialized;

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public ReportListener getStatistics() {
        return statistics;
    }

    public void setStatistics(ReportListener reportListener) {
        this.statistics = reportListener;
    }

    /**
     * sdk是否已经初始化
     */
    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
