/*
 * Lists the app's remote setting keys, each paired with a fallback string, and reads them through
 * one ConfigValue delegate per constant. Callers pick a constant and a typed getter: text, int,
 * long, boolean, or an object parsed from a JSON value such as the nested NetworkTips and FreeTips
 * shapes. Every default is stored as a string, so numeric and boolean defaults are written through
 * String.valueOf or Boolean.toString.
 */
package com.lanrera.zxbook.base.config;

import android.support.annotation.Keep;

import com.lanrera.android.config.ConfigEntry;
import com.lanrera.android.config.ConfigValue;
import com.lanrera.network.ServiceBean;

import java.lang.reflect.Type;

@Keep
public enum Config implements ConfigEntry {

    /**
     * Deprecated keys sit next to their V6 replacements, and each pair uses separate keys, so both
     * settings stay readable.
     */
    @Deprecated
    FAQ_URL("faqUrl", "http://static.readerapp.example/h5/faq.html"),
    FAQ_URL_V6("faqUrlV6", "https://static.readerapp.example/h5/faq_v6.html"),
    @Deprecated
    CBOOK_ABOUT_URL("cbookAboutUrl", "https://static.readerapp.example/h5/app_about.html"),
    CBOOK_ABOUT_URL_V6("cbookAboutUrlV6", "https://static.readerapp.example/h5/app_about_v6.html"),
    @Deprecated
    ABOUT_URL("aboutUrl", "http://static.readerapp.example/h5/about.html"),
    ABOUT_URL_V6("aboutUrlV6", "https://static.readerapp.example/h5/about_v60502.html"),
    CREDIT_ABOUT_URL("creditAboutUrl", "http://static.readerapp.example/h5/coinExplanation.html"),
    /**
     * Empty-string defaults here and below differ from the null defaults of BATCH_DISCOUNT and the
     * user-center entries.
     */
    RECHARGE_TIPS("rechargeTips", ""),
    BIND_ACCOUNT_AWARD_CREDITS_GIFT("bindAccountAwardCreditsGift", "0"),
    BIND_ACCOUNT_AWARD_CREDITS_GIFT_WX("bindAccountAwardCreditsGiftWx", "0"),
    BIND_ACCOUNT_AWARD_CREDITS_GIFT_PHONE("bindAccountAwardCreditsGiftPhone", "0"),
    /**
     * String.valueOf(0) yields "0", the same text as the literal defaults above.
     */
    CHECK_CYCLE("checkCycle", String.valueOf(0)),
    BATCH_DISCOUNT("batchDiscount", null),
    /**
     * Boolean.FALSE.toString() is "false"; the server key differs from the constant name.
     */
    USE_ZX_STATS("useZxEventV2", Boolean.FALSE.toString()),
    ENABLE_ACTIVATE("enableActivate", Boolean.FALSE.toString()),
    /**
     * The default is a JSON object keyed by version strings.
     */
    ACTIVATE_WHITE_LIST("activateWhiteList", "{\"1.2.5\":\"bc484508c39ece1f3c59340cca444c75\",\"1.2.6\":\"e5858a85aa4ad52fd057a869eaf3872d\"}"),
    FUSER_HOST("fuserHost", "https://user.readerapp.example/"),
    CBOOK_HOST("cbookHost", "https://api.readerapp.example/"),
    DANG_DANG_CONFIG("dangdangConfig","{\"dangdang_cert_url\":\"http://distribute.dangdang.com/open-api/v1/media/cert\",\"dangdang_book_url\":\"http://distribute.dangdang.com/open-api/v1/media/ebook\",\"dangdang_api_env\":\"prd\"}"),
    TTS_PLUGIN_DOWNLOAD_URL("ttsPluginDownloadUrlV4", "{\"downloadUrl\":\"https://static-prod.readerapp.example/common/file/bdtts-v4.zip\",\"md5\":\"7bafe51c657a11df45febda782234565\",\"size\":\"5.4\"}"),
    FONT_LIST("fontList", "{\"license\":{\"name\":\"开源字体授权条款\",\"url\":\"https://opensource.org/licenses/OFL-1.1\"},\"fonts\":[{\"name\":\"思源黑体\",\"download\":\"http://static-dev.readerapp.example/image/common/4bf258e4fc46ebec0711833d027dae88.otf\",\"md5\":\"4bf258e4fc46ebec0711833d027dae88\",\"size\":\"8.0 M\"},{\"name\":\"思源宋体\",\"download\":\"http://static-dev.readerapp.example/image/common/85b46b6b572227c208a4eba3df56a3eb.otf\",\"md5\":\"85b46b6b572227c208a4eba3df56a3eb\",\"size\":\"12.1 M\"}]}"),
    BUY_DISABLE_TIPS("buyDisableTips", "因版权方要求，本书已下架，暂不提供后续阅读"),
    SAME_ACTIVITY_MAX_SIZE("sameActivityMaxSize", String.valueOf(5)),
    /**
     * 5 * 60 * 1000 gives the default 300000.
     */
    BACKGROUND_TIME_TO_SHOW_SPLASH("backgroundTimeToShowSplash", String.valueOf(5 * 60 * 1000)),
    ENTRY_IN_USER_CENTER("entryInUserCenter",null),
    ENTRY_IN_USER_CENTER_V2("entryInUserCenterV2",null),
    /**
     * The default 10 equals the SYNC_SIZE constant below, and the dotted key is used exactly as
     * written.
     */
    SYNC_SIZE_THRESHOLD("userLocalBook.uploadSize.Threshold", String.valueOf(10)),
    CLOUD_SYNC_SERVICE_PROTOCOL("cloudSyncServiceProtocol", "https://static.readerapp.example/h5/cloudSyncServiceProtocol.html"),
    UPDATE_GRAY("upgradeGray", "true"),

    READER_INTERSTITIAL_AD_PREFETCH_INTERVAL("readerInterstitialAdPrefetchInterval", String.valueOf(2)),

    DANG_DANG_SO_DOWNLOAD_URL("dangdangSoDownloadUrl","{\"url\":\"http://static.readerapp.example/common/file/libddlayoutkit.so\",\"md5\":\"193f79929d68dc144b6b40273866da90\",\"size\":\"3.5\"}"),

    /**
     * Every time-range, count and chapter default in the wake-app groups below is "0".
     */
    CLIENT_BILL_WAKE_APP_TIME_RANG_BEGIN("clientBillWakeAppTimeRangeBegin", String.valueOf(0)),
    CLIENT_BILL_WAKE_APP_TIME_RANG_END("clientBillWakeAppTimeRangeEnd", String.valueOf(0)),
    CLIENT_BILL_WAKE_APP_SHOW_TIMES("clientBillWakeAppShowTimes", String.valueOf(0)),
    CLIENT_BILL_WAKE_APP_DIALOG_SHOW_TIMES("clientBillWakeAppDialogShowTimes", String.valueOf(0)),
    CLIENT_BILL_WAKE_APP_DIALOG_DEFAULT_DESC("clientBillWakeAppDialogDefaultDesc", "去读书APP看更多精彩小说哦!"),

    CLIENT_READ_WAKE_APP_TIME_RANG_BEGIN("clientReadWakeAppTimeRangeBegin", String.valueOf(0)),
    CLIENT_READ_WAKE_APP_TIME_RANG_END("clientReadWakeAppTimeRangeEnd", String.valueOf(0)),
    CLIENT_READ_WAKE_APP_CHAPTERS("clientReadWakeAppChapters", String.valueOf(0)),
    CLIENT_READ_WAKE_APP_DESC("clientReadWakeAppDesc", "去读书APP看更多精彩小说"),
    CLIENT_READ_WAKE_APP_SHOW_TIMES("clientReadWakeAppShowTimes", String.valueOf(0)),

    /**
     * Nested JSON with subsidy and free entries, each holding a summary and a highlight, which is
     * the shape FreeTips mirrors.
     */
    FREE_TIPS("freeTips", "{\"subsidy\":{\"summary\":\"本书为平台补贴图书，您可以免费阅读。为了给您提供全免费服务，内容中会出现少量广告。\",\"highlight\":\"感谢您支持正版~\"},\"free\":{\"summary\":\"本书为免费图书，您可以免费阅读。为了给您提供全免费服务，内容中会出现少量广告。\",\"highlight\":\"感谢您支持正版~\"}}"),

    CLIENT_WAKE_APP_TIME_RANG_BEGIN("clientWakeAppTimeRangeBegin", String.valueOf(0)),
    CLIENT_WAKE_APP_TIME_RANG_END("clientWakeAppTimeRangeEnd", String.valueOf(0)),
    CLIENT_WAKE_APP_CITY_BLACKLIST("clientWakeAppCityBlacklist", ""),

    CLIENT_HOMEPAGE_WAKE_APP_TIME_RANG_BEGIN("clientHomepageWakeAppTimeRangeBegin", String.valueOf(0)),
    CLIENT_HOMEPAGE_WAKE_APP_TIME_RANG_END("clientHomepageWakeAppTimeRangeEnd", String.valueOf(0)),
    CLIENT_HOMEPAGE_WAKE_APP_WAIT_TIMES("clientHomepageWakeAppWaitTimes", String.valueOf(0)),
    CLIENT_HOMEPAGE_WAKE_APP_TARGET_URI("clientHomepageWakeAppTargetUri", "/main"),

    EXCHANGE_SHOW_MODEL_LIST("exchangeShowModelList", ""),

    REDEEM_MEIZU("redeemMeizu", "false"),
    REDEEM_CBOOK("redeemCbook", "true"),

    /**
     * JSON default whose limit and desc keys match the NetworkTips fields.
     */
    NO_NETWORK_TIPS("networkUnavailableTips", "{\"limit\":5,\"desc\":\"联网才能领取各种奖励哦！\"}"),
    BOOK_SHARE_URL("book_share_url", "https://static.readerapp.example/h5/app605-h5/pages/bookShare.html"),

    /**
     * Comma-separated channel lists read by DeviceSupportChecker, empty by default.
     */
    NO_SUPPORT_VIDEO("notSupportVideo", ""),
    NO_SUPPORT_WELFARE_COIN("notSupportWelfareCoin", ""),
    /**
     * The lone semicolon ends the constant list, which lets the last constant keep its trailing
     * comma.
     */
    ;
    /**
     * Same number as the SYNC_SIZE_THRESHOLD default, but fixed at compile time and not read from
     * settings.
     */
    public static final int SYNC_SIZE = 10;

    //代理
    private ConfigValue mConfigDelegate;

    /**
     * Runs once per constant during enum initialisation, so each entry owns exactly one delegate,
     * built from itself, its key and its default.
     */
    Config(String key, String defaultValue) {
        mConfigDelegate = new ConfigValue(this, key, defaultValue);
    }

    @Override
    public String getKey() {
        return mConfigDelegate.getKey();
    }

    @Override
    public String getDefaultValue() {
        return mConfigDelegate.getDefaultValue();
    }

    /**
     * Every typed getter below forwards to the delegate without extra handling.
     */
    public String getValue() {
        return mConfigDelegate.getString();
    }

    public int getIntValue() {
        return mConfigDelegate.getInt();
    }

    /**
     * Passes a caller-chosen fallback to the delegate's getInt(int); the long overload below does
     * the same with getLong.
     */
    public int getIntValue(int defaultValue) {
        return mConfigDelegate.getInt(defaultValue);
    }

    public long getLongValue() {
        return mConfigDelegate.getLong();
    }

    public long getLongValue(long defaultValue) {
        return mConfigDelegate.getLong(defaultValue);
    }

    public boolean getBooleanValue() {
        return mConfigDelegate.getBoolean();
    }

    /**
     * Class form, for plain beans such as NetworkTips or FreeTips.
     */
    public <T> T getObjectValue(Class<T> cls) {
        return mConfigDelegate.getObject(cls);
    }

    /**
     * Type form, for generic targets such as a List of beans, which a Class object can't describe.
     */
    public <T> T getObjectValue(Type type) {
        return mConfigDelegate.getObject(type);
    }

    /**
     * Bean for the JSON value of NO_NETWORK_TIPS.
     */
    @ServiceBean
    public static class NetworkTips {
        public int limit;
        public String desc;
    }

    /**
     * Bean for FREE_TIPS, with one Tip per top-level key.
     */
    @ServiceBean
    public static class FreeTips {
        public Tip subsidy;
        public Tip free;

        @ServiceBean
        public static class Tip {
            public String summary;
            public String highlight;
        }
    }
}
