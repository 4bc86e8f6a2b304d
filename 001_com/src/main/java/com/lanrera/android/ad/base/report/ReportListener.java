/*
 * Receives a reported event name together with its slot id and extra key-value fields.
 */
package com.lanrera.android.ad.base.report;

import java.util.Map;

public interface ReportListener {
    void onReport(String event, String slotId, Map<String, String> extras);
}
