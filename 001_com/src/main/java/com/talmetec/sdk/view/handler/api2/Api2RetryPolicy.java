package com.talmetec.sdk.view.handler.api2;

import com.talmetec.sdk.view.handler.EventWaitRetryPolicy;

/**
 * Retry policy of own-server (source 22) requests: waits for the events of the request.
 */
public class Api2RetryPolicy extends EventWaitRetryPolicy {
}
