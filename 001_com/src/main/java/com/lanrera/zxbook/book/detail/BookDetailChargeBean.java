/*
 * Carries a book's detail and charge information as the server returns it, and works out which
 * free-reading mode applies to it. Plain fields hold pricing, status and descriptive data; the
 * support methods combine the book's flags with device or user state, and getBookType ranks those
 * modes against the current user's VIP status and any unexpired task award.
 */
package com.lanrera.zxbook.book.detail;

import android.support.annotation.WorkerThread;

import com.lanrera.android.log.Logger2;
import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.base.config.DeviceSupportChecker;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserInfo;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardManager;

@ServiceBean
public class BookDetailChargeBean {

    private static final String TAG = "BookDetailChargeBean";

    /**
     * Expected values of payType.
     */
    public static final String PAYTYPE_BY_BOOK = "by_book";
    public static final String PAYTYPE_BY_CHAPTER = "by_chapter";
    public static final String PAYTYPE_FREE = "free";

    /**
     * Expected values of endStatus.
     */
    public static final String STATUS_FINISHED = "finished";
    public static final String STATUS_UPDATING = "updating";

    /**
     * Expected values of discountType; TYPE_LIMITED_FREE also makes getBookType return 0.
     */
    public static final String TYPE_LIMITED_DISCOUNT = "limited_discount";
    public static final String TYPE_LIMITED_FREE = "limited_free";

    public int id;
    public String author;
    public String name;
    public String coverUrl;
    public int wordCount;
    public String endStatus;//已完结：finished ， 连载中：updating
    public String shelfStatus;//是否加入书架
    public String payType;//收费：by_chapter ， 免费：free
    public int totalPrice;
    public int unitPrice;
    public boolean showUnitPrice;
    public String originPriceString;
    public String discountPriceString;
    public String discountType;//限时折扣：limited_discount，限时免费：limited_free
    public int discountRate;
    public String introduction;
    public String latestChapterTitle;//最后一章
    public int lastChapterInBookIdx;
    public long lastChapterId;
    public String moreInfo;
    public boolean buyDisabled;//是否禁止购买
    public String category;
    public String bookMark;
    public long lastUpdateTime;
    public String ranking;
    public String readingCount;//人气，阅读数
    /**
     * transient, so Java serialization skips it and a deserialized copy reads it as false.
     */
    public transient boolean fromCache;
    /**
     * 是否支持津贴阅读
     */
    public boolean susidyFree;
    /**
     * 任务限免书籍标记，是否支持见 supportTaskLimitFree()
     */
    public boolean taskLimitFree;

    public String cpId;
    public String cpBookId;
    public String customDesc;

    /**
     * 是否完全限免
     */
    private boolean free;

    /**
     * Both the book flag and video support on the device are required.
     */
    public boolean supportTaskLimitFree() {
        return taskLimitFree && DeviceSupportChecker.isVideoSupported();
    }

    /**
     * With user info given, the book must allow subsidy reading and the user's subsidy flag must
     * be set as well.
     */
    public boolean supportSubsidy(UserInfo userInfo) {
        if (userInfo == null) {
            //没有用户信息时只看书籍是否支持津贴阅读
            return susidyFree;
        }
        return susidyFree && userInfo.subsidy;
    }

    /**
     * Returns the private free flag, which is also what makes getBookType return 2.
     */
    public boolean isFreeBook() {
        return free;
    }

    /**
     * @return 2：完全限免，1：津贴阅读，其余为 0
     */
    @WorkerThread
    public int getBookType() {
        try {
            User user = UserManager.getInstance().getCurrentUser();
            if (user != null) {
                //vip或者本书限时免费
                if (UserManager.getInstance().checkVipStatus(false, user.id) || TYPE_LIMITED_FREE.equals(discountType)) {
                    return 0;
                }
                //任务限免奖励未过期
                if (supportTaskLimitFree()) {
                    // A null award is treated as no award and an expired one is ignored, so
                    // checking goes on to free and subsidy.
                    AdAwardBean awardBean = AdAwardManager.getInstance().loadReadFreeTime();
                    if (awardBean != null && !awardBean.hasExpired()) {
                        return 0;
                    }
                }
                if (free) {
                    return 2;
                }
                UserInfo userInfo = UserManager.getInstance().getUserInfo(user.id);
                if (susidyFree && userInfo.subsidy) {
                    return 1;
                }
            } else if (free) {
                return 2;
            }
        } catch (Exception e) {
            Logger2.debug(TAG, "getBookType: " + e);
        }
        return 0;
    }

    @Override
    public String toString() {
        return "BookDetailChargeBean{" +
                "id=" + id +
                ", author='" + author + '\'' +
                ", name='" + name + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", wordCount=" + wordCount +
                ", endStatus='" + endStatus + '\'' +
                ", shelfStatus='" + shelfStatus + '\'' +
                ", payType='" + payType + '\'' +
                ", totalPrice=" + totalPrice +
                ", unitPrice=" + unitPrice +
                ", showUnitPrice=" + showUnitPrice +
                ", originPriceString='" + originPriceString + '\'' +
                ", discountPriceString='" + discountPriceString + '\'' +
                ", discountType='" + discountType + '\'' +
                ", discountRate=" + discountRate +
                ", introduction='" + introduction + '\'' +
                ", latestChapterTitle='" + latestChapterTitle + '\'' +
                ", lastChapterInBookIdx=" + lastChapterInBookIdx +
                ", lastChapterId=" + lastChapterId +
                ", moreInfo='" + moreInfo + '\'' +
                ", buyDisabled=" + buyDisabled +
                ", category='" + category + '\'' +
                ", bookMark='" + bookMark + '\'' +
                ", lastUpdateTime=" + lastUpdateTime +
                ", ranking='" + ranking + '\'' +
                ", readingCount='" + readingCount + '\'' +
                ", susidyFree=" + susidyFree +
                ", taskLimitFree=" + taskLimitFree +
                ", free=" + free +
                ", cpId='" + cpId + '\'' +
                ", cpBookId='" + cpBookId + '\'' +
                ", customDesc='" + customDesc + '\'' +
                ", fromCache=" + fromCache +
                '}';
    }
}
