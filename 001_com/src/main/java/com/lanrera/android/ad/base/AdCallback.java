package com.lanrera.android.ad.base;

public interface AdCallback {

    void onStart();

    void onPause();

    void onDestroy();

    void onFinish(boolean success);

    /**
     * Shared no-op instance. Loaders return it on failure, and callers compare against it by
     * identity.
     */
    AdCallback EMPTY = new AdCallback() {

        @Override
        public void onStart() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onDestroy() {

        }

        @Override
        public void onFinish(boolean success) {

        }
    };
}
