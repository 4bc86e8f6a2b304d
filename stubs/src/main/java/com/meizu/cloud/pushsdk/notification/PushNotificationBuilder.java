// Stand-in for Meizu push's notification builder.
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
}
