/*
 * Holds one chapter row's data for the catalog list: purchase and unlock flags, price, ad award,
 * display state and the reader theme used to color it. needsPurchase combines these into the
 * single check that ChapterViewHolder uses to choose between a lock icon and a free-count badge.
 */
package com.lanrera.zxbook.book.catalog;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.user.award.AdAwardBean;

public class ChapterItem implements ArchItem {
    public long chapterId;
    public long bookId;
    public int index;
    public boolean bought;
    /**
     * Shown as a badge by ChapterViewHolder only when nonzero.
     */
    public int freeCount;
    /**
     * Kept apart from unlocked; neither needsPurchase nor isFree reads it.
     */
    private boolean locked;
    private boolean unlocked;
    private boolean current;
    private boolean downloaded;
    private long price;
    private boolean expanded;
    private String summary;
    private long timestamp;
    private ReadPosition readPosition;
    private ReaderTheme2 theme;
    private AdAwardBean adAward;

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void expand() {
        this.expanded = true;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * True only when all four hold: not bought, nonzero price, not unlocked, and no ad award or an
     * expired one. For example price 10, not bought, not unlocked, with an unexpired award gives
     * false.
     */
    public boolean needsPurchase() {
        return !bought && price != 0 && !isUnlocked() && (adAward == null || adAward.hasExpired());
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Ignores bought: a bought chapter with price 5 that is not unlocked reports false.
     */
    public boolean isFree() {
        return price == 0 || unlocked;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public ReaderTheme2 getTheme() {
        return theme;
    }

    public void setTheme(ReaderTheme2 theme) {
        this.theme = theme;
    }

    public void setReadPosition(ReadPosition readPosition) {
        this.readPosition = readPosition;
    }

    /**
     * Returns this so it can be chained after creation.
     */
    public ChapterItem setAdAward(AdAwardBean adAward) {
        this.adAward = adAward;
        return this;
    }
}
