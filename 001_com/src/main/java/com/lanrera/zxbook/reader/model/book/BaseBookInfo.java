package com.lanrera.zxbook.reader.model.book;

public abstract class BaseBookInfo extends BookBase {
    private int price;
    private boolean available;
    private String displayName;

    public final int getPrice() {
        return price;
    }

    public final void setPrice(int price) {
        this.price = price;
    }

    public final boolean isAvailable() {
        return available;
    }

    public final void setAvailable(boolean available) {
        this.available = available;
    }

    private long timestamp;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isChargeable() {
        // Chargeable only when the price is non-zero, isEmpty2() holds and the book is available.
        // A negative price also passes the first test.
        return price != 0 && isEmpty2() && isAvailable();
    }

    // Plain names the loaders and presenters call: a preview chapter (only its opening served)
    // is the one available for purchase; the end time is the timestamp, the cp chapter id the
    // display name.
    public void setPreview(boolean preview) {
        setAvailable(preview);
    }

    public boolean isPreview() {
        return isAvailable();
    }

    public boolean isLocked() {
        return isChargeable();
    }

    public boolean needsPurchase() {
        return isChargeable();
    }

    /** A whole chapter, not a preview, so its text can be loaded again from the cache. */
    public boolean isCacheable() {
        return !isAvailable();
    }

    public void setEndTime(long endTime) {
        setTimestamp(endTime);
    }

    public void setCpChapterId(String cpChapterId) {
        setDisplayName(cpChapterId);
    }
}
