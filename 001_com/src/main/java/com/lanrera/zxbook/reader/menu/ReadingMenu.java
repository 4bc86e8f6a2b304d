/*
 * A reader menu panel that offers three actions: text-to-speech, automatic page turning and
 * switching between landscape and portrait, all colored from the current ReadingConfig theme. Taps
 * arrive in onViewClicked. If the speech player is not initialized, a tap either shows a toast
 * that the download is running or opens a confirm dialog; that dialog's positive button registers
 * this view as a SpeechPlayer resource listener and opens a progress dialog. Download callbacks
 * then update both the progress dialog and a system notification. onFinished or detaching from the
 * window unregisters the listener, cancels the notification and closes the dialogs. setMenuView
 * and setReader must be called before taps, because the click branches use both without null
 * checks.
 */
package com.lanrera.zxbook.reader.menu;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.NotificationCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.config.TtsPluginDownload;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.push.notification.NotificationHelper;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.reader.tts.SpeechHandler;
import com.lanrera.zxbook.reader.tts.SpeechPlayer;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.view.OrientationLinearLayout;
import com.lanrera.zxbook.view.dialog.CommonDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Also serves as the SpeechPlayer resource listener, so download progress and completion are
 * reported back to this view.
 */
public class ReadingMenu extends OrientationLinearLayout implements SpeechHandler.SpeechStateListener {

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_tts)
    TextView mTvTts;
    @BindView(R.id.tv_auto_page)
    TextView mTvAutoPage;
    @BindView(R.id.tv_land)
    TextView mTvLand;
    @BindView(R.id.iv_tts)
    ImageView mIvTts;
    @BindView(R.id.iv_auto_page)
    ImageView mIvAutoPage;
    @BindView(R.id.iv_land)
    ImageView mIvLand;

    private ReaderPresenter reader;
    private MenuView menuView;
    /**
     * The progress dialog. Its dismiss listener resets it to null, and onProgress relies on that
     * null to skip UI updates once the dialog is gone.
     */
    private Dialog downloadDialog;
    /**
     * The confirm dialog from showDownloadConfirm. It is kept so its button handlers and
     * onDetachedFromWindow can close it.
     */
    private Dialog settingsDialog;
    /**
     * One fixed id, so each progress update replaces the previous notification, and the cancel
     * button and completion remove it by the same id.
     */
    private final int NOTIFICATION_ID = 101;

    public void setMenuView(MenuView menuView) {
        this.menuView = menuView;
    }

    public void setReader(ReaderPresenter reader) {
        this.reader = reader;
    }

    public ReadingMenu(Context context) {
        super(context);
        initView(context);
    }

    public ReadingMenu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates the layout into this view and binds the annotated fields before applyPadding, which
     * dereferences them. Layout transitions are removed, so child visibility changes are not
     * animated.
     */
    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.layout_reader_menu_reading, this);
        ButterKnife.bind(this);
        setLayoutTransition(null);
        applyPadding();
    }

    /**
     * Sets no padding. It reads ReadingConfig on every call and reapplies the orientation label
     * and icon, the text and icon tints and the background color, so calling it again picks up a
     * new theme or orientation.
     */
    public void applyPadding() {
        ReaderTheme2 theme = ReadingConfig.getInstance().getThemeStyle();
        // The label and icon offer the opposite of the current mode: in landscape the control
        // offers portrait, and the other way round.
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            mTvLand.setText("竖屏模式");
            mIvLand.setBackground(ResourceUtil.getDrawable(R.drawable.ic_reader_menu_reading_port));
        } else {
            mTvLand.setText("横屏模式");
            mIvLand.setBackground(ResourceUtil.getDrawable(R.drawable.ic_reader_menu_reading_land));
        }
        mTvAutoPage.setTextColor(theme.getSettingsIconColor());
        mTvLand.setTextColor(theme.getSettingsIconColor());
        mTvTts.setTextColor(theme.getSettingsIconColor());
        mTvTitle.setTextColor(theme.getSettingsIconColor());
        ImageUtils.setViewTintColor(mIvAutoPage, theme.getTipTextColor());
        ImageUtils.setViewTintColor(mIvTts, theme.getTipTextColor());
        ImageUtils.setViewTintColor(mIvLand, theme.getTipTextColor());
        setBackgroundColor(theme.getPageNumberColor());
    }

    @OnClick({R.id.fl_tts, R.id.fl_auto_page, R.id.fl_land})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.fl_tts) {
            StatsUtils.reportReaderEvent("click_tts_play");
            // An uninitialized player with data ready gets only a toast, not a second confirm
            // dialog. Without data, the user is asked to download the plugin.
            if (!SpeechPlayer.getInstance().isInitialized()) {
                if (SpeechPlayer.getInstance().isDataReady()) {
                    ToastUtil.showShortToast("正在下载语音文件中");
                } else {
                    onTtsDownloadRequested();
                }
            } else {
                // The player is ready, so the menu closes first and then ReadingConfig's speaking
                // flag is set.
                menuView.dismiss();
                ReadingConfig.getInstance().setSpeaking(true);
            }
        } else if (id == R.id.fl_auto_page) {
            // Reported as a one-entry map with an empty value under the key
            // click_set_page_auto_read.
            trackSetting("click_set_page_auto_read", "", "set_page_auto_read");
            reader.onBackPressed();
            ReadingConfig.getInstance().setAutoReading(true);
        } else if (id == R.id.fl_land) {
            // The new orientation is the opposite of the stored one. It is saved, the reader is
            // refreshed through onPageLoadedAll, the menu closes, and the value is reported as a
            // string, for example "true" when switching to landscape.
            boolean isLand = !ReadingConfig.getInstance().isReaderLandscape();
            ReadingConfig.getInstance().setLandscape(isLand);
            reader.onPageLoadedAll();
            menuView.dismissMenu(false);
            HashMap<String, String> map = new HashMap<>();
            map.put("to_landscape", String.valueOf(isLand));
            StatsUtils.onEvent("set_page_orientation", "reader", map);
        }
    }

    /**
     * Puts one key/value pair into a fresh map and reports it under statName.
     */
    private void trackSetting(String key, String value, String statName) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        StatsUtils.reportReaderEventWithProps(statName, map);
    }

    private void onTtsDownloadRequested() {
        showDownloadConfirm();
    }

    /**
     * Plugin size in MB, parsed from config. A failed parse leaves the previous value, which
     * starts at 0. A value of 0 makes onProgress skip the "x M / y M" text.
     */
    float ttsPluginSizeMb = 0;

    /**
     * Reads the plugin size from the TTS_PLUGIN_DOWNLOAD_URL config object and puts it, to one
     * decimal place, into the positive button label; a size of "12.34" shows as 12.3 M. The
     * context is cast to Activity, so any other context throws ClassCastException.
     */
    public void showDownloadConfirm() {
        TtsPluginDownload download = Config.TTS_PLUGIN_DOWNLOAD_URL.getObjectValue(TtsPluginDownload.class);
        try {
            ttsPluginSizeMb = Float.valueOf(download.size);
        } catch (NumberFormatException e) {
            Logger2.logError("getTtsPluginDownload size exception");
        }
        String positiveText = String.format(Locale.CHINA, "下载安装(%.1f M)", ttsPluginSizeMb);
        settingsDialog = new CommonDialog.Builder((Activity) getContext())
                .setNegativeButton(R.string.cancel)
                .setMessage(R.string.download_tts_file_hint)
                .setPositiveText(positiveText)
                .setOnClickListener((dialog, which) -> {
                    // Negative only reports the event and closes the dialog. Positive registers
                    // this view for progress callbacks, then opens the progress dialog, then
                    // closes the confirm dialog.
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            StatsUtils.reportReaderEvent("click_to_tts_cancel_download");
                            dismissDialog(settingsDialog);
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            StatsUtils.reportReaderEvent("click_to_tts_download");
                            SpeechPlayer.getInstance().addResourceListener(this);
                            showDownloadProgressDialog();
                            dismissDialog(settingsDialog);
                            break;
                    }
                })
                .show();
    }

    /**
     * Cancel frees the speech resources, removes the notification and closes the dialog. OK only
     * hides the dialog: the listener stays registered, so the notification keeps updating in the
     * background.
     */
    private void showDownloadProgressDialog() {
        downloadDialog = new Dialog(getContext(), R.style.CommonDialogTheme);
        downloadDialog.setContentView(R.layout.download_tts_dialog);
        TextView cancelView = downloadDialog.findViewById(R.id.tv_cancel);
        TextView okView = downloadDialog.findViewById(R.id.tv_ok);
        cancelView.setOnClickListener(v -> {
            SpeechPlayer.getInstance().releaseResources();
            NotificationHelper.getInstance().cancel(NOTIFICATION_ID);
            StatsUtils.reportReaderEvent("click_to_tts_cancel_download");
            dismissDialog(downloadDialog);
        });
        okView.setOnClickListener(v -> {
            StatsUtils.reportReaderEvent("click_to_tts_invisible_download");
            dismissDialog(downloadDialog);
        });
        // Resetting the field on every dismissal is how onProgress detects that the dialog has
        // gone.
        downloadDialog.setOnDismissListener(dialog -> downloadDialog = null);
        downloadDialog.show();
        // 设置宽度为屏幕的宽度
        Window window = downloadDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtil.getScreenWidth(getContext());
        window.setAttributes(params);
    }

    private void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The notification is updated on the calling thread, while the dialog changes are posted to
     * this view's UI thread. progress is a percentage: with ttsPluginSizeMb 20 and progress 35 the
     * text reads "7.0 M / 20.0 M".
     */
    @Override
    public void onProgress(int progress) {
        updateDownloadNotification(getContext(), progress);
        post(() -> {
            //弹框可能已经消失
            if (downloadDialog == null) {
                return;
            }
            if (ttsPluginSizeMb != 0) {
                float downloaded = ttsPluginSizeMb * progress / 100;
                ((TextView) downloadDialog.findViewById(R.id.tv_download)).setText(
                        String.format(Locale.CHINA, "%.1f M / %.1f M", downloaded, ttsPluginSizeMb));
            }
            ((ProgressBar) downloadDialog.findViewById(R.id.progressbar)).setProgress(progress);
        });
    }

    /**
     * A progress of 100 means done, so the notification is cancelled instead of posted. onFinished
     * and onDetachedFromWindow use this to clear it. Any other value posts a silent progress
     * notification under the same id.
     */
    private void updateDownloadNotification(Context context, int progress) {
        if (progress == 100) {
            NotificationHelper.getInstance().cancel(NOTIFICATION_ID);
        } else {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                Logger2.error("MenuView", "notificationManager is null");
                return;
            }

            final String contentTitle = "下载语音插件";
            final String channelId = "tts_download";
            final String channelName = "语音插件下载";

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(contentTitle).setContentText("正在下载")
                    .setSmallIcon(R.drawable.push_small)
                    .setProgress(100, progress, false)
                    .setVibrate(new long[]{0L})
                    .setSound(null);
            // Android 8.0 and later need a channel. Creating a channel whose id already exists
            // does not duplicate it, so calling this on every update is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[]{0L});
                channel.setSound(null, null);
                builder.setChannelId(channelId);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * Unregisters straight away on the calling thread, then posts the cleanup to the UI thread:
     * the notification is cancelled, the progress dialog closes and a toast reports the result.
     */
    @Override
    @WorkerThread
    public void onFinished(boolean isSuccess) {
        SpeechPlayer.getInstance().removeResourceListener(this);
        post(() -> {
            updateDownloadNotification(getContext(), 100);
            dismissDialog(downloadDialog);
            if (isSuccess) {
                ToastUtil.showShortToast("语音插件下载成功");
            } else {
                ToastUtil.showShortToast("语音插件下载失败");
            }
        });
    }

    /**
     * Runs whenever the menu leaves the window, even with no download in progress. It frees speech
     * resources, unregisters, cancels the notification and closes both dialogs, so none of them
     * outlive the view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SpeechPlayer.getInstance().releaseResources();
        SpeechPlayer.getInstance().removeResourceListener(this);
        updateDownloadNotification(getContext(), 100);
        dismissDialog(downloadDialog);
        dismissDialog(settingsDialog);
    }
}
