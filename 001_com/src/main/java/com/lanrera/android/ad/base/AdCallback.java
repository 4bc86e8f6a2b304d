/*
 * Lifecycle hooks a loaded ad exposes to its host screen: release, resume, pause and theme. EMPTY
 * is a do-nothing instance returned when loading fails.
 */
package com.lanrera.android.ad.base;

public interface AdCallback {

    void release();

    void onResume();

    void onPause();

    void setTheme(boolean isNightTheme);

    AdCallback EMPTY = new AdCallback() {

        @Override
        public void release() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void setTheme(boolean isNightTheme) {

        }
    };
}
