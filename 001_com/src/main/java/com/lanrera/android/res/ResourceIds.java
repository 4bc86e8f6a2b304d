/*
 * Groups one integer constant inside a nested Style class.
 */
package com.lanrera.android.res;

public final class ResourceIds {

    public static final class Style {
        public static final int style = 2131427332;
    }
}
