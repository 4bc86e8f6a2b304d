/*
 * Shows the launch screen and ends by opening MainActivity or simply closing. If CtaManager has no
 * recorded consent, its dialog decides between proceed and closing. proceed records stats and
 * requests missing runtime permissions, while the CtaManager config callback separately triggers
 * the splash ad load. Ad callbacks or a single shared Timer decide when navigateToMain runs, and
 * an ad request error falls back to a plain timed splash. The fields adLoading, adClicked,
 * finishOnResume and stopTime carry state across lifecycle callbacks, so a paused countdown can
 * resume and an ad click can lead straight to main on return.
 */
package com.lanrera.zxbook.splash;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.splash.SplashAd2;
import com.lanrera.android.ad.base.splash.SplashListener;
import com.lanrera.android.log.Logger2;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.ad.AdHelper;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.router.UriRouter;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.migration.MigrationManager;
import com.lanrera.zxbook.user.shelf.BookShelfBean;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.ActivityTracker;
import com.lanrera.zxbook.utils.CtaManager;
import com.lanrera.zxbook.utils.IntentUtil;
import com.lanrera.zxbook.utils.LoggingSingleObserver;
import com.lanrera.zxbook.utils.PermissionUtil;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.utils.ServerTimeUtil;
import com.lanrera.zxbook.view.WebPImageView;
import com.lanrera.zxbook.view.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动屏
 */
public class SplashActivity extends BaseActivity implements ActivityTracker.ActivityNameListener, CtaManager.ConfigUpdateListener {
    /**
     * These four views are assigned by SplashActivity_ViewBinding from the layout given by
     * getLayoutId, and they are nulled again when it unbinds.
     */
    @BindView(R.id.ad_container)
    FrameLayout mAdContainer;
    @BindView(R.id.wiv_default_splash_view)
    WebPImageView mIvDefaultSplashView;
    @BindView(R.id.ll_logo)
    LinearLayout mLlLogo;
    @BindView(R.id.fl_logo_hw)
    FrameLayout mFlLogoHw;
    /**
     * timer and timerTask are created together in startTimer and cleared together in cancelTimers;
     * while timer is non-null startTimer does nothing, so at most one countdown is pending.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Wall-clock milliseconds saved in onStop when a countdown is cancelled there; zero means
     * there is no paused countdown for onStart to resume.
     */
    private long stopTime;
    /**
     * True from the start of an ad request until prepareSplashDelay runs; while set,
     * onActivityName records the names of foreign activities into topPages.
     */
    private boolean adLoading;
    /**
     * Set when the ad is tapped; onPause turns it into finishOnResume, so coming back from the
     * ad's target goes to main.
     */
    private boolean adClicked;
    private AdCallback splashAd;
    /**
     * Read from the splash_just_finish extra on each onStart; when true, navigateToMain closes the
     * splash without starting MainActivity.
     */
    private boolean justFinish;
    private boolean finishOnResume;
    private Dialog permissionDialog;
    /**
     * Countdown length in milliseconds; prepareSplashDelay sets it to 1000 when a user id other
     * than -1 exists, otherwise 3000.
     */
    private int splashDuration = 3000;
    /**
     * Names of other activities seen while the ad was loading, sent with ad errors and cleared on
     * each onStart.
     */
    private ArrayList<String> topPages = new ArrayList<>();
    /**
     * Updated in onConfigurationChanged; when true, loadSplashAd skips the ad and only runs the
     * timer.
     */
    private boolean landscape;
    /**
     * Set when the user is sent to the app settings page; onResume then rechecks permissions, and
     * the tip dialog's dismiss listener uses it to tell that case apart from closing.
     */
    private boolean awaitingSettingsReturn;
    private Dialog permissionTipDialog;

    /**
     * The URI extra is read back in navigateToMain and forwarded to MainActivity.startWithUri.
     */
    public static void start(Context context, Uri uri) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("URI", uri);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Both listeners are registered before super.onCreate, so callbacks may arrive while the
        // base class sets up; onDestroy removes them.
        ActivityTracker.getInstance().addNameListener(this);
        CtaManager.getInstance().addCallback(this);
        
        super.onCreate(savedInstanceState);

        // Under automated monkey testing every logger channel is switched on.
        boolean userAMonkey = ActivityManager.isUserAMonkey();
        if (userAMonkey) {
            Logger2.setAllEnabled(true);
        }
        Logger2.info(tag, "onCreate: isUserAMonkey: " + userAMonkey);

        // Adds flags to the existing ones to hide the navigation bar and lay out behind system
        // bars; sticky immersive mode lets a swipe show the bars for a while without clearing the
        // flags.
        int currentVisibility = getWindow().getDecorView().getSystemUiVisibility();
        getWindow().getDecorView().setSystemUiVisibility(currentVisibility
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // On API 28 and later, content extends into the display cutout along the short edges;
        // older versions instead add an extra bit to the decor view's visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = decorView.getSystemUiVisibility();
            uiOptions |= 0x80;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIvDefaultSplashView.getLayoutParams();
        // Places the default splash image below the status bar, plus a fixed dimension offset.
        layoutParams.topMargin = ScreenUtil.getStatusBarHeight(this) + ResourceUtil.getDimensionPixelSize(R.dimen.distance_88);
        // Channel flags choose the logo: the default logo row shows unless either flag is set, and
        // the alternate frame shows only for the first flag's channel.
        mLlLogo.setVisibility(BuildFlags.isHuaweiChannel || BuildFlags.isVivoChannel ? View.GONE : View.VISIBLE);
        mFlLogoHw.setVisibility(BuildFlags.isHuaweiChannel ? View.VISIBLE : View.GONE);
        loadDefaultSplash();
    }

    private void loadDefaultSplash() {
        ImageUtils.loadWebpResource(mIvDefaultSplashView, R.drawable.splash_default_view, true, false);
    }

    @Override
    public void initData() {
        // Without consent the CtaManager dialog is shown, and its dismissal decides the path:
        // consent leads to proceed, while refusal closes the activity without starting
        // MainActivity.
        if (CtaManager.getInstance().isPermissionGranted()) {
            proceed();
        } else {
            permissionDialog = CtaManager.getInstance().createDialog((Activity) this);
            permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    boolean hasPermission = CtaManager.getInstance().isPermissionGranted();
                    Logger2.debug(tag, "onDismiss: hasPermission = " + hasPermission);
                    if (hasPermission) {
                        proceed();
                    } else {
                        SplashActivity.super.finish();
                    }
                }
            });
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read again on every start because onNewIntent may have replaced the intent.
        justFinish = getIntent().getBooleanExtra("splash_just_finish", false);
        // A nonzero stopTime means onStop cancelled a pending countdown, and the time since then
        // is subtracted. Example: with a duration of 3000 and a stop 1200 ms ago, the timer
        // restarts with 1800 ms; after a 3500 ms stop it navigates at once.
        if (stopTime != 0) {
            long remain = System.currentTimeMillis() - stopTime;
            if (remain > splashDuration) {
                navigateToMain();
            } else {
                startTimer(splashDuration - remain);
            }
        }
        topPages.clear();
    }

    private void proceed() {
        // Runs only once consent exists. The splash ad is not loaded here but from
        // onConfigUpdated.
        MigrationManager.getInstance().reset();
        StatsUtils.pageExposedWithoutProps("splash");
        StatsUtils.reportApplicationStart("desktop");

        requestMissingPermissions();

        reportLauncherStart();
    }

    private void reportLauncherStart() {
        Intent intent = getIntent();
        boolean isLauncherIntent = IntentUtil.isLauncherIntent(intent);
        if (isLauncherIntent) {
            Logger2.debug(tag, "app start by launcher");
            StatsUtils.reportAppLauncherStart();
        }
    }

    /**
     * Collects whichever of the four runtime permissions are not granted. With none missing it
     * goes straight to handlePermissionState(false); otherwise the system answer comes back in
     * onRequestPermissionsResult under request code 1001.
     */
    private void requestMissingPermissions() {
        int sdPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int sdwPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPhoneStatePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int accFineLocation = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> permissionList = new ArrayList<>();
        if (sdPermission != PackageManager.PERMISSION_GRANTED) {
            //没有此权限，需要申请
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (sdwPermission != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readPhoneStatePermission != PackageManager.PERMISSION_GRANTED)
        {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (accFineLocation != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (permissionList.isEmpty()) {
            handlePermissionState(false);
        } else {
            // Copies the list into an array in the same order for requestPermissions.
            String[] parameter = new String[permissionList.size()];
            for (int i = 0; i < permissionList.size(); i++) {
                parameter[i] = permissionList.get(i);
            }
            ActivityCompat.requestPermissions(this, parameter, 1001);
            //上报权限申请
            if (permissionList.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
                    || permissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                reportEvent("external_storage_permission_show");
            }
            if (permissionList.contains(Manifest.permission.READ_PHONE_STATE)) {
                reportEvent("read_phone_state_permission_show");
            }
        }
    }

    private void reportEvent(String eventId) {
        // Every event here is logged against the splash page with an empty property map.
        StatsUtils.onEvent(eventId, "splash", new HashMap<String, String>());
    }

    private void loadPackageBooks() {
        // Runs on the io scheduler after the ad loader's callback and logs in automatically first.
        // On the very first launch it only sets the package_books flag and makes no request. On
        // later launches it fetches default shelf books, passing whether the current user's shelf
        // has records and the time of the last fetch.
        Single.just(true).subscribeOn(Schedulers.io()).map(new Function<Boolean, Boolean>() {

            @Override
            public Boolean apply(Boolean aBoolean) throws Exception {
                UserManager.getInstance().autoLogin();

                // The old version key is removed on every run.
                PreferenceUtil.remove("package_books_version");
                boolean firstLaunch = !PreferenceUtil.getBoolean("package_books", false);
                if (firstLaunch) {
                    PreferenceUtil.putBoolean("package_books", true);
                    return true;
                }
                long userId = UserManager.getInstance().getCurrentUserId();
                boolean hasBook = !BookShelfManager.getInstance().queryRecordsDeduplicated(userId).isEmpty();
                long lastTime = PreferenceUtil.getLong("load_package_books_last_time");
                HttpResultBean<List<BookShelfBean>> result = ApiClient.getInstance().getService(SplashService.class).loadPackageBooks(hasBook, lastTime);
                // The last-fetch time is stored from server time before the result is checked, so
                // a failed response still moves the window forward.
                PreferenceUtil.putLong("load_package_books_last_time", ServerTimeUtil.getServerTime());
                if (result.isSuccess()) {
                    List<BookShelfRecord> records = new ArrayList<>();
                    for (int i = 0; i < result.getValue().size(); i++) {
                        BookShelfBean bean = result.getValue().get(i);
                        // Each server book becomes a shelf record with an empty third field and
                        // the fixed value 2, plus its bookmark and last chapter index.
                        BookShelfRecord record = new BookShelfRecord(bean.bookId, bean.name, "", bean.coverUrl, 2, bean.bookMark, bean.lastChapterInBookIdx);
                        records.add(record);
                    }
                    BookShelfManager.getInstance().addRecordsAsync(records, userId);
                } else {
                    // A failed result is thrown as an exception, which the Single passes to the
                    // observer's error path; nothing is retried.
                    throw new Exception(result.getMessage());
                }
                return true;
            }
        }).subscribe(new LoggingSingleObserver<Boolean>());
    }

    private void prepareSplashDelay() {
        // Fallback after an ad request error. It clears adLoading and stops if the activity is
        // destroyed. Otherwise it picks the duration on an io thread and starts the timer on the
        // main thread; on error the timer still starts with the current duration.
        adLoading = false;
        if (isDestroyed()) {
            return;
        }
        addDisposable(Observable.just(true).map(aBoolean -> {
            splashDuration = UserManager.getInstance().getCurrentUserId() != -1L ? 1000 : 3000;
            return aBoolean;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Boolean>) aBoolean -> {
            startTimer(splashDuration);
        }, (Consumer<Throwable>) error -> {
            startTimer(splashDuration);
            Logger2.logWarn(tag, error);
        }));
    }

    //开屏广告
    private void loadSplashAd() {
        // Called from onConfigUpdated. In landscape no ad is requested, and the countdown runs
        // with the current splashDuration.
        AdHelper.getInstance().setAdPermission(true);

        if (landscape) {
            startTimer(splashDuration);
            Logger2.warn(tag, "mNoLoadAd = true");
            return;
        }
        
        adLoading = true;

        // Sets up a portrait ad for the first position, drawn into mAdContainer with its own 5000
        // ms countdown.
        SplashAd2 splashAd = new SplashAd2();
        splashAd.setLandscape(false);
        splashAd.setCountDownTime(5000);
        splashAd.setPositionCode(PositionCode.first);
        splashAd.setTag("splash");
        splashAd.setContainer(mAdContainer);
        splashAd.setActivity(this);
        splashAd.setListener(new SplashListener() {
            @Override
            public void onAdRequest() {

            }
            
            @Override
            public void onAdClicked() {
                adClicked = true;
            }

            @Override
            public void onAdExposed() {
                // Once the ad is visible the splash countdown is cancelled, so the ad's own
                // callbacks decide when to leave.
                cancelTimers();
            }

            @Override
            public void onAdDismissed() {
                // When a click has already set finishOnResume, onResume handles navigation. Under
                // the channel flag checked here, dismissal after a click does not navigate either.
                if(!finishOnResume) {
                    if(BuildFlags.isVivoChannel) {
                        if(!adClicked) {
                            navigateToMain();
                        }
                    } else {
                        navigateToMain();
                    }
                }
            }

            @Override
            public void onAdSkip() {
                navigateToMain();
            }

            @Override
            public void onAdTimeOver() {
                if (!finishOnResume) {
                    navigateToMain();
                }
            }

            @Override
            public void onAdRequestError(int errorCode, String error, AdCallback pair) {
                // An error first reports the other pages seen during loading, then falls back to
                // the plain timed splash.
                reportAdError(error);
                prepareSplashDelay();
            }

            @Override
            public void onAdRequestSuccess(AdCallback pair) {

            }

            @Override
            public void onSelfAdClicked(String url) {
                // For self-served ads, the URL is routed within the app, and an empty URL goes to
                // main instead.
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    UriRouter.route(SplashActivity.this, uri);
                } else {
                    navigateToMain();
                }
            }
        });
        // When AdLoader hands back the ad, it is kept for release in onDestroy, and the package
        // book fetch starts from there.
        AdLoader.load(splashAd, pair -> {
            this.splashAd = pair;
            loadPackageBooks();
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from an ad's target after a click leads straight to main.
        if (finishOnResume) {
            navigateToMain();
        }
        // Back from the settings page, permissions are rechecked without sending allow or deny
        // events.
        if (awaitingSettingsReturn) {
            handlePermissionState(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving because of an ad click marks the next resume to navigate.
        if (adClicked) {
            finishOnResume = true;
        }
    }

    /**
     * If a timer already exists, later calls are ignored, even with a different duration. The task
     * posts navigateToMain to the UI thread because Timer runs it on its own thread.
     */
    private void startTimer(long showTime) {
        Logger2.debug(tag, "startTimer() called with: showTime = [" + showTime + "]");
        if (timer != null) {
            return;
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> navigateToMain());
            }
        };
        timer.schedule(timerTask, showTime);
    }

    private void cancelTimers() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        // Both fields are nulled so that startTimer can create a fresh countdown later.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (timerTask != null) {
            if (timerTask.scheduledExecutionTime() == 0) {
                stopTime = System.currentTimeMillis();
                cancelTimers();
            }
        }
    }

    @Override
    public boolean isLightStatusBar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // 启动页屏蔽返回键
    }
    
    private void reportAdError(String errorMsg) {
        // Nothing is sent when no other page appeared while loading; otherwise the list's toString
        // and the error text are sent.
        if(topPages.isEmpty()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("topPage", topPages.toString());
        map.put("errorMsg", errorMsg);
        StatsUtils.onEvent("current_page_when_splash_ad_loaded", "splash", map);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets onStart and navigateToMain see the newest extras.
        setIntent(intent);
    }

    public void navigateToMain() {
        // With justFinish set, only the splash closes. Otherwise MainActivity opens, with the URI
        // extra when one is present.
        if (!justFinish) {
            Uri uri = getIntent().getParcelableExtra("URI");
            if (uri != null) {
                MainActivity.startWithUri(this, uri);
            } else {
                MainActivity.start(this);
            }
        }
        super.finish();
        // Uses the splash fade-out as the exit animation and no enter animation.
        overridePendingTransition(0, R.anim.splash_fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        ActivityTracker.getInstance().removeNameListener(this);
        CtaManager.getInstance().removeCallback(this);

        // Releases the ad, cancels any countdown and dismisses both dialogs so none outlives the
        // activity.
        if(splashAd != null) {
            splashAd.release();
            splashAd = null;
        }
        topPages.clear();
        cancelTimers();
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
        if (permissionTipDialog != null) {
            permissionTipDialog.dismiss();
            permissionTipDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the code sent by requestMissingPermissions is handled, and it also sends allow or
        // deny events.
        if (requestCode == 1001) {
            handlePermissionState(true);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 权限处理提示
     *
     * @param requestResult 是否是请求权限后的回调，区别于onResume中的权限检查回调
     */
    private void handlePermissionState(boolean requestResult) {
        // Clears the settings flag first so that a later resume does not recheck again. If
        // PermissionUtil reports everything granted, the CtaManager callback is cleared. Otherwise
        // write storage is checked before phone state, and only the first missing one gets a tip
        // dialog; if both are granted, no dialog appears.
        awaitingSettingsReturn = false;

        int sdwPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPhoneStatePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        // 权限申请结果上报
        if (requestResult) {
            reportEvent(sdwPermission == PackageManager.PERMISSION_GRANTED ? "external_storage_permission_allow" : "external_storage_permission_deny");
            reportEvent(readPhoneStatePermission == PackageManager.PERMISSION_GRANTED ? "read_phone_state_permission_allow" : "read_phone_state_permission_deny");
        }

        boolean arePermissionsGranted = PermissionUtil.arePermissionsGranted();

        if (arePermissionsGranted) {
            // 所有权限都授予之后，不影响下一步，不需要回调了
            clearPermissionCallback();
        } else {
            if (sdwPermission != PackageManager.PERMISSION_GRANTED) {
                // 没得到读写存储权限
                showPermissionFailedDialog(R.string.get_external_storage_permission, "external_storage_tip_show",
                        "external_storage_tip_close_app",
                        "external_storage_tip_go_open");
            } else if (readPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                // 没得到设备状态权限
                showPermissionFailedDialog(R.string.get_read_phone_state_permission,
                        "read_phone_state_tip_show",
                        "read_phone_state_tip_close_app",
                        "read_phone_state_tip_go_open");

            }
        }
    }

    private void showPermissionFailedDialog(int messageResource,
                                            String showEvent,
                                            String closeAppEvent,
                                            String goOpenEvent) {
        reportEvent(showEvent);
        // The dialog cannot be cancelled. Go open opens this app's system settings page, and close
        // app finishes the activity.
        permissionTipDialog = new CommonDialog.Builder(this)
                .setTitle(R.string.permission_failed)
                .setCancelable(false)
                .setMessage(messageResource)
                .setMessageColor(getResources().getColor(R.color.text_color_26))
                .setNegativeText(R.string.close_app)
                .setPositiveText(R.string.go_open)
                .setOnClickListener((dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            reportEvent(goOpenEvent);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                            // Must be set before dismiss so the dismiss listener sees it and does
                            // not finish.
                            awaitingSettingsReturn = true;
                            permissionTipDialog.dismiss();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            reportEvent(closeAppEvent);
                            finish();
                            break;
                        default:
                            break;
                    }
                })
                .show();
        // Any dismissal other than going to settings finishes the activity.
        permissionTipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!awaitingSettingsReturn) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger2.debug(tag, "onConfigurationChanged --- ");
        super.onConfigurationChanged(newConfig);
        // Only loadSplashAd reads this, so a rotation after the ad request does not change that
        // request.
        landscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onActivityName(String name) {
        // Records other activities' names only while an ad is loading; names starting with this
        // class's name are skipped.
        if(adLoading && !TextUtils.isEmpty(name) && !name.startsWith(getClass().getName())) {
            topPages.add(name);
        }
    }

    private void clearPermissionCallback() {
        CtaManager.getInstance().runWhenReady(null);
    }

    @Override
    public void onConfigUpdated() {
        // This config callback, not proceed, starts the splash ad load.
        Logger2.debug(tag,"onInitFinished()");
        loadSplashAd();
    }
}
