// Stand-in for the DHCW float-icon ad SDK's BDAdvanceFloatIconListener.
package com.dhcw.sdk;

public interface BDAdvanceFloatIconListener {
    void onActivityClosed();

    void onAdShow();

    void onAdFailed();

    void onAdClicked();
}
