// Stand-in for Meizu push's PushSwitchStatus result.
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus {
}
