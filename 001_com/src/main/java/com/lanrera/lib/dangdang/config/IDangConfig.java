/*
 * Exposes one getter that returns the DangUrl configuration.
 */
package com.lanrera.lib.dangdang.config;

import android.support.annotation.Keep;

@Keep
public interface IDangConfig {

    DangUrl getDangUrl();
}
