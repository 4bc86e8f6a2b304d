/*
 * Keeps a per-key count of anti-fraud checks in a DataProvider named "spam" and sends each check
 * result to the SDK log server as a "spam" report. The provider is created on first use from the
 * client context.
 */
package com.talmetec.sdk.service.ad;

import com.talmetec.sdk.client.AdClientContext;
import com.talmetec.sdk.common.data.DataProvider;
import com.talmetec.sdk.common.helper.CountKeyHelper;
import com.talmetec.sdk.service.report.entity.ReportData;

/**
 * Counts the checks shown today and reports each result to the SDK server.
 */
public class SpamService implements ISpamService {
    private DataProvider dataProvider;

    @Override
    public synchronized DataProvider getDataProvider() {
        if (dataProvider == null) {
            dataProvider = DataProvider.newProvider(AdClientContext.getClientContext(), "spam");
        }
        return dataProvider;
    }

    @Override
    public void reportCheckResult(int result) {
        // The count key comes from CountKeyHelper, so counts stored under other keys stay apart;
        // for example, a stored 2 under the current key becomes 3.
        String key = CountKeyHelper.currentKey();
        getDataProvider().putInt(key, getDataProvider().getInt(key, 0) + 1);
        // The report carries the raw result, 1 or 0 by the interface's contract.
        ReportData.obtain("spam").append("result", result).startReport();
    }
}
