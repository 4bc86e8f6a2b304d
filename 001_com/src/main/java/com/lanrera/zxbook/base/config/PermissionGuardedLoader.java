/*
 * Refuses config fetches until CtaManager reports both permission and finished config, and runtime
 * permissions are granted. After that it hands the request to a subclass's loadConfig.
 */
package com.lanrera.zxbook.base.config;

import com.lanrera.android.config.ConfigUpdater;
import com.lanrera.zxbook.utils.CtaManager;
import com.lanrera.zxbook.utils.PermissionUtil;

import java.util.HashMap;

public abstract class PermissionGuardedLoader implements ConfigUpdater {

    /**
     * Final, so subclasses can't skip the checks; each failed check throws IllegalStateException
     * before any request is made.
     */
    @Override
    public final HashMap<String, String> fetchConfig() {
        if (!CtaManager.getInstance().isPermissionGranted()){
            throw new IllegalStateException("no permission");
        }
        if (!PermissionUtil.arePermissionsGranted()){
            throw new IllegalStateException("user permission error!!!");
        }
        if(!CtaManager.getInstance().isConfigUpdated()){
            throw new IllegalStateException("cta helper not finish init");
        }
        try {
            return loadConfig();
        } catch (Exception e) {
            // Any exception from loadConfig, including server error messages, is rethrown
            // unchecked with the original exception as its cause.
            throw new RuntimeException(e);
        }
    }

    protected abstract HashMap<String, String> loadConfig() throws Exception;
}
