// Stand-in for Meizu push's SubTagsStatus result.
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
}
