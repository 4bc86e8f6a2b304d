package com.talmetec.api2.model;

/**
 * Where and when an ad was touched, for the tracking URL macros.
 */
public class ClickInfo {
    public int downX;
    public int downY;
    public int upX;
    public int upY;
    public int width;
    public int height;
    public long eventTimeStart;
    public long eventTimeEnd;
    public String clickId;

    @Override
    public String toString() {
        return "ClickInfo{down=" + downX + "," + downY + " up=" + upX + "," + upY + " size=" + width + "x" + height
                + " time=" + eventTimeStart + "-" + eventTimeEnd + " clickId=" + clickId + "}";
    }
}
