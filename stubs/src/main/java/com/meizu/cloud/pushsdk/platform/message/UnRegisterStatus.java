// Stand-in for Meizu push's UnRegisterStatus result.
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
}
