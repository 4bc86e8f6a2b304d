// Stand-in for Meizu push's SubAliasStatus result.
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
}
