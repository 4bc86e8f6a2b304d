/*
 * String keys for the update module: three event names for the update dialog's show, update-now
 * and close actions, plus a "type" key.
 */
package com.lanrera.android.update;

import android.support.annotation.Keep;

@Keep
public final class Constants {

    public static final String EVENT_UPDATE_DIALOG_SHOW = "update_dialog_show";
    public static final String TYPE = "type";
    public static final String EVENT_CLICK_UPDATE_NOW = "click_update_now";
    public static final String EVENT_CLICK_UPDATE_CLOSE = "click_update_close";
}
