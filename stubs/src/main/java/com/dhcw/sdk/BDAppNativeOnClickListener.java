// Stand-in for the DHCW float-icon ad SDK's BDAppNativeOnClickListener.
package com.dhcw.sdk;

public interface BDAppNativeOnClickListener {
    void onActivityClosed();

    void onClick(int type, String value);
}
