package com.talmetec.sdk.service.ad;

import com.talmetec.sdk.common.data.DataProvider;

/**
 * The anti-fraud checks' service: reports a check's result and keeps today's check count.
 */
public interface ISpamService {
    /**
     * @param result 1 when the user passed the check, 0 when it timed out
     */
    void reportCheckResult(int result);

    DataProvider getDataProvider();
}
