package com.lanrera.android.hybrid;

import android.content.Intent;

interface HybridLifecycle {
    /**
     * {@link android.app.Activity#onActivityResult(int, int, Intent)}
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * {@link android.app.Activity#onBackPressed()}
     * <p>
     * {@link android.view.KeyEvent#KEYCODE_BACK}
     */
    void onBackPressed();
}
