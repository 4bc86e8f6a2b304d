/*
 * Storage contract for FeedbackMessage records: load all, per feedback thread or unread only,
 * count unread, change status by the composite string id, and insert-or-replace or update one or
 * many messages.
 */
package com.lanrera.zxbook.user.feedback;

import java.util.List;

public interface FeedbackMessageStore {
    List<FeedbackMessage> loadAll();

    List<FeedbackMessage> loadByFeedbackId(long feedbackId);

    List<FeedbackMessage> loadUnreadByFeedbackId(long feedbackId);

    int countUnread();

    int updateStatus(String id, int status);

    void insertOrReplace(FeedbackMessage message);

    void insertOrReplaceAll(List<FeedbackMessage> messages);

    void update(FeedbackMessage feedbackMessage);

    void updateAll(List<FeedbackMessage> feedbackMessages);
}
