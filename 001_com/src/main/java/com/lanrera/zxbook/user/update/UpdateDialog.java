/*
 * Shows an available app upgrade and drives its download. On creation it stretches the window to
 * screen width, fills in the title and feature notes, and shows the update button with the rounded
 * package size. Tapping update either hands the download to UpgradeManager and closes, or, for
 * forced upgrades, switches to the progress panel and downloads through the UpdateDelegate.
 * Progress then arrives through updateCallback and is applied on the main thread, and the install
 * button becomes usable only once the download finishes.
 */
package com.lanrera.zxbook.user.update;

import io.reactivex.Observable;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.update.UpdateDelegate;
import com.lanrera.android.update.UpgradeManager;
import com.lanrera.android.update.UpgradeProgressListener;
import com.lanrera.android.update.ZxUpgradeInfo;
import com.lanrera.android.update.bugly.BetaBridge;
import com.lanrera.android.util.NetworkUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateDialog extends Dialog {

    private View closeButton;
    private TextView updateButton;
    private TextView contentText;
    private TextView trafficWarnText;
    private TextView titleText;
    /**
     * Fixed at construction. upgradeType 2 makes the dialog non-cancelable and hides its close
     * button.
     */
    private ZxUpgradeInfo upgradeInfo;
    private UpdateDelegate controller;
    /**
     * Invoked from the overridden dismiss() before the dialog closes, rather than registered
     * through Dialog.setOnDismissListener.
     */
    DialogInterface.OnDismissListener dismissListener;

    /**
     * Built in the constructor, before any view exists. Its methods touch views, so they rely on
     * onCreate having already bound them.
     */
    private UpgradeProgressListener updateCallback;

    View ivTop;
    View updateLayout;
    View progressLayout;
    TextView progressText;
    ProgressBar progressBar;
    TextView installButton;
    private Activity activity;

    public UpdateDialog(Activity context, UpdateDelegate controller, ZxUpgradeInfo upgradeInfo) {
        super(context, R.style.Theme_Dialog_Update);
        setOwnerActivity(context);
        this.activity = context;
        this.controller = controller;
        this.upgradeInfo = upgradeInfo;
        initUpdateCallback();
    }

    private void initUpdateCallback() {
        updateCallback = new UpgradeProgressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(final int progress) {
                // Observable.empty() completes as soon as it is subscribed, and
                // subscribeOn(mainThread) makes that subscription happen on the main thread. The
                // doOnComplete action therefore runs on the UI thread whatever thread reports
                // progress: a progress of 37 shows "37%" and sets the bar to 37.
                Observable.empty().doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        progressText.setText(progress + "%");
                        progressBar.setProgress(progress);
                    }
                }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe();
            }

            @Override
            public void onFinished(ZxUpgradeInfo upgradeInfo, String localPath) {
                Observable.empty().doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        // Shows 100 whatever the last progress value was; this is the only place
                        // that enables install.
                        progressText.setText("100%");
                        progressBar.setProgress(100);
                        installButton.setEnabled(true);
                    }
                }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe();
            }

            @Override
            public void onFailed() {
                ToastUtil.showShortToast("下载失败");
                Observable.empty().doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        // Returns the dialog to the update button so the download can be started
                        // again.
                        showUpdateButton();
                    }
                }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Full display width overrides the theme's width; the height stays as the attributes had
        // it.
        layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(layoutParams);
        initView();
    }

    /**
     * Must run after setContentView, because Dialog.findViewById searches the content view and
     * would not find these views before it is set.
     */
    private void bindViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        contentText = (TextView) findViewById(R.id.tv_content);
        closeButton = (View) findViewById(R.id.iv_close);
        updateButton = (TextView) findViewById(R.id.tv_update);
        trafficWarnText = (TextView) findViewById(R.id.tv_traffic_warn);
        ivTop = findViewById(R.id.iv_top);
        updateLayout = findViewById(R.id.update_layout);
        progressLayout = findViewById(R.id.progress_layout);
        progressText = (TextView) findViewById(R.id.progress_text);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        installButton = (TextView) findViewById(R.id.btn_install);
    }

    private void showUpdateButton() {
        ivTop.setVisibility(View.VISIBLE);
        updateLayout.setVisibility(View.VISIBLE);
        // The close button stays hidden for upgradeType 2, matching the non-cancelable setting in
        // initView.
        closeButton.setVisibility(upgradeInfo.upgradeType == 2 ? View.GONE : View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        updateButton.setEnabled(true);
        // Rounds to the nearest MiB. For example, 1,572,864 bytes plus 524,288 is 2,097,152, which
        // divides to 2 and shows "2M"; any size under 524,288 bytes shows "0M".
        long sizeM = (upgradeInfo.fileSize + 512 * 1024) / (1024 * 1024);
        String sizeStr = sizeM + "M";
        updateButton.setText(getContext().getResources().getString(R.string.update_dialog_update, sizeStr));
    }

    /**
     * Only the progress panel shows, and the close button is hidden whatever the upgrade type, so
     * a running forced download cannot be closed from the dialog.
     */
    private void showProgressState() {
        ivTop.setVisibility(View.GONE);
        updateLayout.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void initView() {
        bindViews();
        // Runs first, before the upgradeType 2 block below, and keeps the close button hidden
        // for upgradeType 2.
        showUpdateButton();
        // Warn about data traffic when connected but not on Wi-Fi
        boolean showTrafficWarn = NetworkUtil.isNetworkAvailable(getContext()) && !NetworkUtil.isWifiConnected(getContext());
        trafficWarnText.setVisibility(showTrafficWarn ? View.VISIBLE : View.GONE);
        titleText.setText(upgradeInfo.getTitle());
        setFeatureText(contentText, upgradeInfo.getNewFeature());
        // Lets long feature notes scroll inside the TextView.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        Logger2.debug("UpdateDialog", "initView: mUpgradeInfo.updateType = " + upgradeInfo.getUpdateType());
        if (upgradeInfo.upgradeType == 2) {
            setCancelable(false);
            closeButton.setVisibility(View.GONE);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels any running download before closing, then records the close event.
                BetaBridge.cancelDownload();
                UpdateDialog.this.dismiss();
                UpgradeManager.getInstance().onEvent("click_update_close", null, null);
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network only a toast appears, and the dialog keeps its current state.
                if (!NetworkUtil.isNetworkAvailable(getContext())) {
                    ToastUtil.showShortToast(R.string.please_check_network);
                    return;
                }
                // For a forced upgrade, install stays disabled until onFinished, update is
                // disabled against a second start, and the dialog stays open. Otherwise
                // UpgradeManager downloads and the dialog closes, which fires the dismiss
                // listener. The click event is sent either way, with upgradeType as its type
                // property.
                if (upgradeInfo.isForce()) {
                    installButton.setEnabled(false);
                    updateButton.setEnabled(false);
                    showProgressState();
                    controller.download(updateCallback);
                } else {
                    UpgradeManager.getInstance().startDownload(upgradeInfo);
                    UpdateDialog.this.dismiss();
                }
                HashMap<String, String> categoryAndProperties = new HashMap<>();
                categoryAndProperties.put("type", String.valueOf(upgradeInfo.upgradeType));
                UpgradeManager.getInstance().onEvent("click_update_now", null, categoryAndProperties);
            }
        });
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Install does nothing here but call controller.release().
                controller.release();
            }
        });
    }

    /**
     * Turns each line break into break, space, break, then shrinks the inserted space and second
     * break to 8dp, so paragraphs get a small gap. For example, "A\nB" becomes "A\n \nB": the
     * match covers offsets 1 to 4, and the span covers 2 to 4. A null message sets null text,
     * which clears the view.
     */
    private void setFeatureText(final TextView textView, String message) {
        SpannableString spannableString = null;
        if (message != null) {
            message = message.replaceAll("\n", "\n \n");
            spannableString = new SpannableString(message);
            Pattern configPattern = Pattern.compile("\n \n");
            Matcher configMatcher = configPattern.matcher(message);
            while (configMatcher.find()) {
                spannableString.setSpan(new AbsoluteSizeSpan(8, true), configMatcher.start() + 1, configMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(spannableString);
    }

    /**
     * The listener is stored after show() and replaces any listener set earlier.
     */
    public void showWithListener(DialogInterface.OnDismissListener listener) {
        super.show();
        setDismissListener(listener);
    }

    @Override
    public void dismiss() {
        // Runs before the window closes on every dismiss, including a cancel from the back button,
        // since Dialog.cancel() goes through dismiss().
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
        super.dismiss();
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }
}
