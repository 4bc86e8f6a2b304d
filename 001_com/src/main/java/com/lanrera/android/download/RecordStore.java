/*
 * Storage contract for loading, saving and deleting download records.
 */
package com.lanrera.android.download;

import java.util.List;

interface RecordStore {
    List<DownloadRecord> loadRecords();
    void saveRecord(DownloadRecord record);
    int deleteRecord(DownloadRecord record);
}
