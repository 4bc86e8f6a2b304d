/*
 * Process-wide singleton for user data migration, built eagerly when the class loads: it obtains a
 * MigrationService from ApiClient and opens a private preferences store named "migration". Because
 * construction runs during class initialization, ApiClient and AppHelper's context must be ready
 * before getInstance is first called.
 */
package com.lanrera.zxbook.user.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;

import com.lanrera.android.util.AppHelper;
import com.lanrera.network.ApiClient;

/**
 * 用户数据迁移管理类
 */
public class MigrationManager {
    private static final MigrationManager instance = new MigrationManager();
    private MigrationService migrationService;
    private SharedPreferences preferences;

    public static MigrationManager getInstance() {
        return instance;
    }

    private MigrationManager() {
        migrationService = ApiClient.getInstance().getService(MigrationService.class);
        preferences = AppHelper.getContext().getSharedPreferences("migration", Context.MODE_PRIVATE);
    }

    @WorkerThread
    public boolean canMigrate(long userId, String flymeToken) {
        return true;
    }

    @MainThread
    public void reset() {
    }
}
