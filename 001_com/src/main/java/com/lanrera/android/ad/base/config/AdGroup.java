/*
 * Describes one ad group: its source, priority, valid time window, key/value attributes and
 * weighted platform items. The attributes hold slot ids for each platform and an optional group
 * frequency, and the items give each platform's rate. getAdCode combines these with today's show
 * counts from AdConfigManager to choose a platform at random by weight. compareTo puts groups with
 * a higher orderNo first.
 */
package com.lanrera.android.ad.base.config;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanrera.android.ad.base.AdManager2;
import com.lanrera.android.ad.base.ZxAdSlot;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.StringUtil;
import com.lanrera.network.ServiceBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 广告组
 * 一个组包含多个广告
 */
@ServiceBean
public class AdGroup implements Comparable<AdGroup> {
    //广告来源
    public SourceType sourceType;
    //优先级  从大到小
    public int orderNo;
    //开始时间 有效时间的开始
    public long startTime;
    //结束时间  有效时间的结束
    public long endTime;

    /**
     * getAttr returns the first entry whose key matches, so entries appended later by saveSlotIds
     * are only seen when no earlier entry has the same key.
     */
    public List<Attr> attrs;

    /**
     * Each item pairs a platform with a rate weight that getAdCode uses.
     */
    public List<Item> items;
    public List<FirstScreenAd> firstScreenAds;
    //默认组
    public static final AdGroup DEFAULT = new AdGroup();

    /**
     * Also used as the prefix of the daily show-count keys, so two groups with the same four
     * values share their counters.
     */
    public String getId() {
        return sourceType + "_" + orderNo + "_" + startTime + "_" + endTime;
    }

    /**
     * 根据属性名获取属性值
     */
    public String getAttr(String key) {
        if (attrs == null) {
            return null;
        }
        for (Attr attr : attrs) {
            if (TextUtils.equals(attr.key, key)) {
                return attr.value;
            }
        }
        return null;
    }

    public String getSlotId() {
        return getAttr("selfSlotId");
    }


    /**
     * 根据广告平台获取广告位id
     *
     * @param adCode 广告平台
     * @return 广告位id
     */
    public List<String> getSlotId(AdCode adCode, ZxAdSlot adSlot, boolean isHorizontal) {
        // Reads a comma-separated attribute for the platform, using the horizontal key when
        // isHorizontal is set. An empty or absent value, or a platform not listed in the switch,
        // falls back to AdManager2. For example, "a,b" gives a fixed-size list ["a","b"].
        String slotIdStr = null;
        switch (adCode) {
            case WY:
                slotIdStr = isHorizontal ? getAttr("wySlotIdHorizontalArray") : getAttr("wySlotIdArray");
                break;
            case MZ:
                slotIdStr = isHorizontal ? getAttr("mzSlotIdHorizontalArray") : getAttr("mzSlotIdArray");
                break;
            case JN:
                slotIdStr = isHorizontal ? getAttr("jnSlotIdHorizontalArray") : getAttr("jnSlotIdArray");
                break;
            case VIVO:
                slotIdStr = isHorizontal ? getAttr("vivoSlotIdHorizontalArray") : getAttr("vivoSlotIdArray");
                break;
            case BIRD:
                slotIdStr = isHorizontal ? getAttr("birdSlotIdHorizontalArray") : getAttr("birdSlotIdArray");
                break;
            case GDT:
                slotIdStr = isHorizontal ? getAttr("gdtSlotIdHorizontalArray") : getAttr("gdtSlotIdArray");
                break;
            case CSJ:
                slotIdStr = isHorizontal ? getAttr("ttSlotIdHorizontalArray") : getAttr("ttSlotIdArray");
                break;
        }
        if (TextUtils.isEmpty(slotIdStr)) {
            Logger2.debug("AdGroup","getSlotId att null");
            return AdManager2.getInstance().getSlotIds(adCode, adSlot,isHorizontal);
        }
        Logger2.debug("AdGroup", "get attr : " + slotIdStr);
        return Arrays.asList(slotIdStr.split(","));
    }

    public void saveSlotIds(AdCode adCode, String slotId) {
        // Handles only WY, BIRD and CSJ; other platforms, or attrs being null, leave the group
        // unchanged. Entries are appended, not replaced.
        if (attrs == null) {
            return;
        }
        switch (adCode) {
            case WY:
                attrs.add(new Attr("wySlotIdArray", slotId));
                break;
            case BIRD:
                attrs.add(new Attr("birdSlotIdArray", slotId));
                break;
            case CSJ:
                attrs.add(new Attr("ttSlotIdArray", slotId));
                break;
        }
    }

    /**
     * Only CSJ looks up the key; every other platform returns null.
     */
    public String getAttrValue(AdCode adCode, ZxAdSlot adSlot, String key) {
        String attrValue = null;
        switch (adCode) {
            case CSJ:
                attrValue = getAttr(key);
                break;
        }
        return attrValue;
    }


    /**
     * 获取组频次
     *
     * @return 组频次
     */
    private int getFrequency() {
        // Returns Integer.MAX_VALUE when the attributes or the "frequency" key are absent, so the
        // group has no practical daily cap.
        if (attrs == null) {
            return Integer.MAX_VALUE;
        }
        for (Attr attr : attrs) {
            if (TextUtils.equals("frequency", attr.key)) {
                return StringUtil.parseInt(attr.value, Integer.MAX_VALUE);
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * 获取组中广告轮询总占比
     *
     * @return 总占比
     */
    private int getTotalRate() {
        // Returns 0 when items is null or empty.
        if (items == null) {
            return 0;
        }
        int total = 0;
        for (Item item : items) {
            total += item.rate;
        }
        return total;
    }


    /**
     * 根据广告频次和平台占比、已展示次数计算出本次该展示哪个平台的广告
     *
     * @return 平台
     */
    public AdCode getAdCode() {
        // Each item's daily cap is its share of the total rate times the frequency, cut down to an
        // int. Example: frequency 10 with A at rate 30 and B at rate 70 gives A a cap of 3 and B a
        // cap of 7. Once A has been shown 3 times today, A is dropped, remainRate becomes 70 and B
        // is always chosen. If every rate is 0, 0/0 gives NaN, which casts to 0, so every item is
        // dropped and null is returned.
        if (items == null) {
            return null;
        }
        int frequency = getFrequency();
        int totalRate = getTotalRate();
        List<Item> tmpList = new ArrayList<>(items);
        int remainRate = 0;
        Iterator<Item> iterator = tmpList.iterator();
        while (iterator.hasNext()) {
            Item item = iterator.next();
            // getShowCount may reset all of today's counters as a side effect when the day has
            // changed.
            int showCount = AdConfigManager.getInstance().getShowCount(this, item.adCode);
            int rate = item.rate;
            int maxCount = (int) (rate * 1.0f / totalRate * frequency);
            if (showCount >= maxCount) {
                iterator.remove();
            } else {
                remainRate += item.rate;
            }
        }
        // This also keeps nextInt below from getting a zero bound, which it does not allow.
        if (remainRate == 0) {
            Logger2.debug("ZxAdLogger", "AdGroup --- remainRate == 0");
            return null;
        }
        Random random = new Random();
        int randomRate = random.nextInt(remainRate);
        int end = 0;
        for (Item item : tmpList) {
            int rate = item.rate;
            end = end + rate;
            // Picks by cumulative ranges. With A at 20 and B at 50 left, a random value of 0–19
            // selects A and 20–69 selects B.
            if (randomRate < end) {
                return item.adCode;
            }
        }
        return null;
    }

    /**
     * Setting the chosen platform to 100 and the others to 0 makes getAdCode pick only that
     * platform: the others get a cap of 0 and are dropped.
     */
    public void saveItem(AdCode adCode) {
        for (Item item : items) {
            if (item.adCode == adCode) {
                item.rate = 100;
            } else {
                item.rate = 0;
            }

        }
    }

    @Override
    public int compareTo(@NonNull AdGroup o) {
        // Sorts in descending orderNo, so a group with orderNo 5 comes before one with 2.
        return o.orderNo - this.orderNo;
    }

    @Override
    public String toString() {
        return "AdGroup{" +
                "sourceType=" + sourceType +
                ", orderNo=" + orderNo +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", attrs=" + attrs +
                ", items=" + items +
                ", firstScreenAds=" + firstScreenAds +
                '}';
    }
}
