/*
 * Process-wide registry that tells other code when a partner web page closes. Listeners register
 * with addListener, and notifyWebsiteFinished calls each one with the URL and the flag.
 */
package com.lanrera.zxbook.hybrid.partner;

import com.lanrera.android.log.Logger2;

import java.util.HashSet;
import java.util.Set;

public class PartnerWebsiteStateHelper {
    private static PartnerWebsiteStateHelper instance = new PartnerWebsiteStateHelper();

    /**
     * A HashSet, so adding the same listener twice registers it once. Listeners should not add or
     * remove themselves from inside onWebsiteFinish, because the set is iterated directly.
     */
    private final Set<WebsiteFinishListener> listeners = new HashSet<>();

    private PartnerWebsiteStateHelper() {
    }

    public static PartnerWebsiteStateHelper getInstance() {
        return instance;
    }

    public void addListener(WebsiteFinishListener listener) {
        listeners.add(listener);
    }

    public void removeListener(WebsiteFinishListener listener) {
        listeners.remove(listener);
    }

    public void notifyWebsiteFinished(String url, boolean finished) {
        Logger2.debug("PartnerWebsiteStateHelper", "notifyWebsiteFinished() called with: url = [" + url + "], success = [" + finished + "]");
        for (WebsiteFinishListener listener : listeners) {
            listener.onWebsiteFinish(url, finished);
        }
    }

    public interface WebsiteFinishListener {
        void onWebsiteFinish(String url, boolean finished);
    }
}
