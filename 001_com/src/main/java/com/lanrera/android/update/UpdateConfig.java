/*
 * Abstract, fluent settings holder for the update feature. Every setter returns this, so calls
 * chain, and subclasses supply createDialog to build the upgrade dialog. BuglyUpdateDelegate.init
 * reads downloadUrl and silent from it.
 */
package com.lanrera.android.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import java.util.HashSet;
import java.util.Set;

public abstract class UpdateConfig {
    /**
     * Only stored here; UpdateFactory.create takes its type as a separate argument.
     */
    private int type;
    private String title;
    // notification小图标
    private int smallIcon;
    private boolean silent;
    private boolean showNotification;
    private String downloadUrl;
    /**
     * Defaults to 1 and has no getter or setter in this class.
     */
    private int layoutType = 1;
    /**
     * A HashSet, so adding the same class twice keeps one entry. getActivities returns this live
     * set, so changes made through it change the config.
     */
    private Set<Class<? extends Activity>> activities = new HashSet<>();

    public UpdateConfig() {
    }

    public int getType() {
        return type;
    }

    public UpdateConfig setType(int type) {
        this.type = type;
        return this;
    }


    public String getTitle() {
        return title;
    }

    public UpdateConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public UpdateConfig setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public boolean isSilent() {
        return silent;
    }

    public UpdateConfig setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public UpdateConfig setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public UpdateConfig setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public UpdateConfig addActivity(Class<? extends Activity> clazz) {
        activities.add(clazz);
        return this;
    }

    public Set<Class<? extends Activity>> getActivities() {
        return activities;
    }

    /**
     * Receives the activity, the delegate, the upgrade info and a dismiss listener supplied by the
     * caller.
     */
    public abstract Dialog createDialog(Activity activity, UpdateDelegate delegate, ZxUpgradeInfo info, DialogInterface.OnDismissListener listener);
}
