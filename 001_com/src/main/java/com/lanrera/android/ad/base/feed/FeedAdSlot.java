/*
 * Holds feed ad request settings (enabled flag, delay, title, closed flag and index) plus a
 * position counter checked against total. Each load or release call records two flags from the
 * current position and then advances it by one. isClicked and isShown return those recorded flags,
 * while isReady and isExpired are computed from the live position.
 */
package com.lanrera.android.ad.base.feed;

import com.lanrera.android.ad.base.AdRequestBase;

public class FeedAdSlot extends AdRequestBase {
    private boolean enabled;
    private int delay;
    private String title;
    private boolean closed;

    private int index;
    private int total;
    private int position = 0;
    private boolean hasMore;
    private boolean finished;


    public FeedAdSlot() {
        // Since position starts at 0, isReady stays false until setTotal sets a value above 0.
        total = -1;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public boolean isReady() {
        return position < total;
    }


    @Override
    public boolean isExpired() {
        // With total 2, two load calls bring position to 2 and make this true; a third call
        // records finished and moves position to 3, after which it is false again.
        return position == total && !finished;
    }

    @Override
    public boolean isClicked() {
        return hasMore;
    }

    @Override
    public boolean isShown() {
        return finished;
    }

    @Override
    public void release() {
        hasMore = isReady();
        finished = isExpired();
        position ++;
    }

    @Override
    public void load() {
        hasMore = isReady();
        finished = isExpired();
        position ++;
    }

    @Override
    public final String getSourceName() {
        return "feed";
    }
}
