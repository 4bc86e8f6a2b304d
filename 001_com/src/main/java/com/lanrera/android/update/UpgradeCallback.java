/*
 * Single callback that receives an upgrade check result and whether the check was manual.
 */
package com.lanrera.android.update;

public interface UpgradeCallback {

    void onUpgradeResult(ZxUpgradeInfo zxUpgradeInfo, boolean isManual);
}
