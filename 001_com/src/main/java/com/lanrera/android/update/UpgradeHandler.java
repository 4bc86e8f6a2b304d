/*
 * Subtype of UpgradeCallback that adds no methods of its own.
 */
package com.lanrera.android.update;

public interface UpgradeHandler extends UpgradeCallback {

}
