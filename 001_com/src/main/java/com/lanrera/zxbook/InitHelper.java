/*
 * Runs the one-time startup of the app process: init calls each manager in a fixed sequence and
 * returns when the last one is set up. Later steps rely on state set by earlier ones, for example
 * the application stored in AppHelper and the config loaders registered with ConfigManager.
 * adSlots builds each ad platform's ids from system properties, and showConsentDialog is handed to
 * CtaManager as a callback that takes an Activity.
 */
package com.lanrera.zxbook;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import com.lanrera.android.ad.base.AdInitParams;
import com.lanrera.android.ad.base.AdManager2;
import com.lanrera.android.ad.base.AdSlotConfig;
import com.lanrera.android.ad.bird.BirdAdProvider;
import com.lanrera.android.ad.wy.WyAdModule;
import com.lanrera.android.config.ConfigManager;
import com.lanrera.android.csj.CsjAdProvider;
import com.lanrera.android.hybrid.HybridFactory;
import com.lanrera.android.log.FileLogSink;
import com.lanrera.android.log.LogcatSink;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.weblog.WebLogHandler;
import com.lanrera.android.util.AppHelper;
import com.lanrera.network.ApiClient;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.NetworkManager;
import com.lanrera.network.NetworkMonitor;
import com.lanrera.zxbook.base.cache.CacheManager;
import com.lanrera.zxbook.base.config.AdConfigLoader;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.config.ReaderAdConfig;
import com.lanrera.zxbook.base.config.RemoteConfig;
import com.lanrera.zxbook.base.config.SysConfigLoader;
import com.lanrera.zxbook.base.push.PushRegistry;
import com.lanrera.zxbook.base.push.notification.NotificationHelper;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.base.storage.LogFiles;
import com.lanrera.zxbook.common.GetuiInitializer;
import com.lanrera.zxbook.common.activity.ActSdkInitializer;
import com.lanrera.zxbook.common.auth.AuthInitializer;
import com.lanrera.zxbook.common.network.AppNetConfig;
import com.lanrera.zxbook.common.pay.PayInitializer;
import com.lanrera.zxbook.common.push.ChapterPushProvider;
import com.lanrera.zxbook.common.push.PushInitializer;
import com.lanrera.zxbook.common.share.ShareManager;
import com.lanrera.zxbook.hybrid.ZxHybrid;
import com.lanrera.zxbook.main.NetworkTipsManager;
import com.lanrera.zxbook.reader.font.FontManager;
import com.lanrera.zxbook.splash.SplashActivity;
import com.lanrera.zxbook.user.feedback.FeedbackManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.sync.SyncManager;
import com.lanrera.zxbook.user.update.UpdateManager;
import com.lanrera.zxbook.utils.ActivityTracker;
import com.lanrera.zxbook.utils.CtaManager;
import com.lanrera.zxbook.view.dialog.CommonDialog;

/**
 * Process start: wires every manager, in dependency order (context and logs first, then config and
 * network, then the features that use them).
 */
public class InitHelper {
    public static void init(Application app) {
        // The application is stored before anything else, so every later step that reads it
        // through AppHelper finds it set.
        AppHelper.setApplication(app);
        Logger2.addSink(new LogcatSink());
        FileLogSink fileLog = new FileLogSink(app);
        // The file sink gets its directory before it is registered with Logger2.
        fileLog.setLogDir(LogFiles.getLogDir());
        Logger2.addSink(fileLog);
        WebLogHandler.getInstance().init(null, app, null);
        Logger2.addSink(WebLogHandler.getInstance());

        // ConfigManager is initialized before any updater is registered with it.
        ConfigManager.getInstance().init(app);
        ConfigManager.getInstance().registerUpdater(Config.class, new SysConfigLoader());
        // One AdConfigLoader instance serves both ReaderAdConfig and RemoteConfig.
        AdConfigLoader adConfigLoader = new AdConfigLoader();
        ConfigManager.getInstance().registerUpdater(ReaderAdConfig.class, adConfigLoader);
        ConfigManager.getInstance().registerUpdater(RemoteConfig.class, adConfigLoader);
        // The consent dialog is passed as a method reference, so CtaManager can build it later for
        // whatever Activity it is given.
        CtaManager.getInstance().init(app, true, InitHelper::showConsentDialog);

        NetworkMonitor.getInstance().init(app);
        NetworkManager.getInstance().init(app);
        // ApiClient and ApiServiceFactory share this one AppNetConfig, so both use the same
        // network settings.
        AppNetConfig netConfig = new AppNetConfig(app);
        ApiClient.getInstance().init(app, netConfig);
        ApiServiceFactory.getInstance().init(app, netConfig);

        ActivityTracker.getInstance().init(app, SplashActivity.class);
        CacheManager.getInstance().init();
        // Statistics are set up here, before the ad step below wires StatsUtils.onEvent in as its
        // event callback.
        StatsUtils.init(app, "YOUR_UMENG_APP_KEY");

        PushInitializer.init(app);
        // The chapter push callback is set only after PushInitializer.init has run.
        PushRegistry.getInstance().setCallback(new ChapterPushProvider());
        NotificationHelper.getInstance().setDefaultSmallIcon(R.drawable.ic_notification);
        GetuiInitializer.initPushSdk(app);
        ShareManager.getInstance().init();
        AuthInitializer.getInstance().init(app);
        PayInitializer.init(app);

        // Each provider gets its slot config before it is registered, and ads.init runs only after
        // all three are registered.
        AdManager2 ads = AdManager2.getInstance();
        CsjAdProvider csj = new CsjAdProvider();
        csj.setAdSlotConfig(adSlots("csj"));
        ads.registerProvider(csj);
        WyAdModule wy = new WyAdModule();
        wy.setAdSlotConfig(adSlots("wy"));
        ads.registerProvider(wy);
        BirdAdProvider bird = new BirdAdProvider();
        bird.setAdSlotConfig(adSlots("bird"));
        ads.registerProvider(bird);
        AdInitParams params = new AdInitParams();
        params.setApplication(app);
        // Ad statistics are routed to StatsUtils.onEvent, which was initialized earlier.
        params.setStatistics(StatsUtils::onEvent);
        ads.init(params);

        BookShelfManager.getInstance().init();
        FontManager.getInstance().init();
        FeedbackManager.getInstance().init(app);
        SyncManager.getInstance().init();
        // The update check starts during startup, after networking and config are set up.
        UpdateManager.getInstance().checkUpdate(app);
        HybridFactory.setDefaultHybridClass(ZxHybrid.class);
        NetworkTipsManager.getInstance().register();
        ActSdkInitializer.initSdk(app);
    }

    /** Each ad platform's app id/key and fallback splash id: settings zx.ad.NAME.appId/.appKey/.splashId. */
    private static AdSlotConfig adSlots(String name) {
        // For name "csj" this reads zx.ad.csj.appId, zx.ad.csj.appKey and zx.ad.csj.splashId; a
        // missing property yields an empty string.
        String p = "zx.ad." + name + ".";
        return new AdSlotConfig().setAppId(System.getProperty(p + "appId", ""))
                .setAppKey(System.getProperty(p + "appKey", ""))
                .addSplashId(System.getProperty(p + "splashId", ""));
    }

    /** The consent (CTA) dialog: agreeing stores the grant; the caller reads it on dismiss. */
    private static Dialog showConsentDialog(Activity activity) {
        return new CommonDialog.Builder(activity)
                .setTitle(R.string.cta_title)
                .setMessage(R.string.cta_message)
                .setCancelable(false)
                .setPositiveButton(R.string.cta_agree)
                .setNegativeButton(R.string.cta_disagree)
                .setOnClickListener((d, which) -> {
                    // Only the positive button grants consent; the negative button leaves the
                    // stored grant unchanged.
                    if (which == Dialog.BUTTON_POSITIVE) {
                        CtaManager.getInstance().grantPermission();
                    }
                    // The dialog is dismissed whichever button was pressed.
                    d.dismiss();
                })
                .show();
    }
}
