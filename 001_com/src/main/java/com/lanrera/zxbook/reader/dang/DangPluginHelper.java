/*
 * Manages a native layout library plugin: it checks the plugin, asks the user before downloading
 * it, and installs it into a private app directory. A JSON config value supplies the download url,
 * the expected MD5 and the size. showDownloadDialog asks for confirmation, and startDownload
 * enqueues the url on a lazily built download manager with this singleton as listener, while a
 * progress dialog tracks the transfer. The callback that receives a file path (onError) copies
 * that file to getPluginFile. ensurePluginReady later accepts the plugin only if its MD5 matches
 * the config. The dialog, totalSize and downloading fields are shared across these calls.
 */
package com.lanrera.zxbook.reader.dang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import okhttp3.OkHttpClient;

import com.lanrera.android.download.DownloadListener2;
import com.lanrera.android.download.DownloadManager2;
import com.lanrera.android.download.OkHttpFetcher;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.android.util.Md5Util;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.utils.ThreadUtil;
import com.lanrera.zxbook.view.dialog.CommonDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Locale;

public class DangPluginHelper implements DownloadListener2 {
    private final String TAG = "DangPluginHelp";
    private static DangPluginHelper sInstance = new DangPluginHelper();

    private DangPluginHelper() {
    }

    public static DangPluginHelper getInstance() {
        return sInstance;
    }

    private static String SO_NAME = "libddlayoutkit.so";

    /**
     * Set true when the user confirms the download, reset by onError, onPause and onCancel, and
     * reported by isDownloading.
     */
    private boolean downloading = false;

    /**
     * Re-reads the config on each call and throws when the plugin file is absent or its MD5
     * differs; a mismatching file is deleted first so it is not picked up again.
     */
    public void ensurePluginReady() throws DangPluginException {
        DangPluginDownload dangPluginDownload = JsonUtil.fromJson(Config.DANG_DANG_SO_DOWNLOAD_URL.getValue(), DangPluginDownload.class);
        File plugin = getPluginFile();
        boolean ready = verifyFileMd5(dangPluginDownload.md5, plugin);
        if (!ready) {
            if (plugin.exists()) {
                plugin.delete();
            }
            throw new DangPluginException("");
        }
    }

    /**
     * Runs on the main thread because it opens the progress dialog. The download manager is built
     * once, with the shared API headers client, and reused afterwards. The listener is added for
     * the url before enqueue so this helper is registered when the transfer begins.
     */
    @MainThread
    public void startDownload(Activity activity) {
        StatsUtils.onEvent("click_to_epub_download", "reader", null);
        DangPluginDownload dangPluginDownload = JsonUtil.fromJson(Config.DANG_DANG_SO_DOWNLOAD_URL.getValue(), DangPluginDownload.class);
        if (downloader == null) {
            Context mContext = AppHelper.getContext();
            OkHttpClient headersClient = ApiClient.getInstance().getHeadersClient();
            OkHttpFetcher fetch = new OkHttpFetcher(headersClient);
            downloader = new DownloadManager2.Builder(mContext)
                    .setFetcher(fetch)
                    .build();
        }
        downloader.addListener(dangPluginDownload.url, this);
        downloader.enqueue(dangPluginDownload.url);
        showProgressDialog(activity, dangPluginDownload.url);
    }

    /**
     * Created on the first startDownload and kept for later downloads; the progress dialog's
     * cancel button uses it to cancel by url.
     */
    private DownloadManager2 downloader;
    /**
     * Current progress dialog, or null once dismissed; updateProgressView writes to views only
     * while this is set.
     */
    private Dialog dialog;

    public void showDownloadDialog(Activity activity) {
        // Parses the configured size string into totalSize. If it is not a valid float, totalSize
        // keeps its previous value (0 on first use), and the message is formatted with that
        // number.
        String value = Config.DANG_DANG_SO_DOWNLOAD_URL.getObjectValue(DangPluginDownload.class).size;
        try {
            totalSize = Float.valueOf(value);
        } catch (NumberFormatException e) {
            Log.d(TAG, "showDownloadDialog: " + e);
        }
        String message = ResourceUtil.getFormattedString(R.string.download_dang_dang_plugin_hint, totalSize);

        new CommonDialog.Builder(activity)
                .setCanceledOnTouchOutside(true)
                .setMessage(message)
                .setPositiveButton(R.string.immediately_download)
                .setNegativeButton(R.string.cancel)
                .setGravity(Gravity.BOTTOM)
                .setOnClickListener((dialog, which) -> {// 适用于该dialog，点击按钮的监听
                    // The -1 branch starts the download and marks downloading; the -2 branch only
                    // dismisses and records a cancel event.
                    switch (which) {
                        case -1:
                            startDownload(activity);
                            downloading = true;
                            dialog.dismiss();
                            break;
                        case -2:
                            dialog.dismiss();
                            StatsUtils.onEvent("click_to_epub_cancel_download", "reader", null);
                            break;
                    }
                }).show();

    }

    /**
     * Builds a fresh dialog on each call and stores it in the dialog field, replacing any earlier
     * reference.
     */
    public void showProgressDialog(Activity activity, String url) {
        dialog = new Dialog(activity, R.style.CommonDialogTheme);
        dialog.setContentView(R.layout.download_dd_plugin_dialog);
        TextView cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView ok = (TextView) dialog.findViewById(R.id.tv_ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissDialog(dialog);
                if (downloader != null) {
                    downloader.cancel(url);
                }
            }
        });
        // Only closes the dialog: the download keeps running, and later progress updates find the
        // dialog field null and are skipped. It logs the same event name as the confirm dialog's
        // negative button.
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissDialog(dialog);
                StatsUtils.onEvent("click_to_epub_cancel_download", "reader", null);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        dialog.show();

        // Stretches the dialog window to the screen width, then resets the bar and text to zero
        // progress.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ScreenUtil.getScreenWidth(activity);
        window.setAttributes(layoutParams);
        updateProgressView(0);
    }

    /**
     * Clears the field even when the argument is a different dialog, so progress updates stop
     * after any dismissal.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        this.dialog = null;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(int progress) {
        updateProgressView(progress);
    }

    /**
     * Plugin size from config, used only for the progress text; while it is 0 the text is left
     * unchanged and only the bar moves.
     */
    float totalSize = 0;

    private void updateProgressView(int progress) {
        // Posts to the UI thread because it touches views; the dialog field is read when the
        // runnable runs, so a dialog dismissed in between is not touched.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    if (totalSize != 0) {
                        // Treats progress as a percentage of totalSize, e.g. totalSize 12.5 and
                        // progress 40 give 5.0, shown as 5.0 M / 12.5 M.
                        float i = totalSize * progress / 100f;
                        ((TextView) dialog.findViewById(R.id.tv_download))
                                .setText(String.format(Locale.CHINA, "%.1f M / %.1f M", i, totalSize));
                    }
                    ((ProgressBar) dialog.findViewById(R.id.progressbar))
                            .setProgress(progress);
                }
            }
        });
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(String filePath) {
        downloading = false;
        dismissDialog(dialog);
        //复制到私有目录下
        try {
            File file = new File(filePath);
            boolean result = copyFile(file, getPluginFile());
            if (result) {
                ToastUtil.showShortToast(R.string.download_complete);
                if (file.exists()) {
                    file.delete();
                }
            } else {
                ToastUtil.showShortToast(R.string.download_fail_try_again_later);
            }
        } catch (Exception ex) {
            Log.d(TAG, "onDownloadComplete: " + ex);
            ToastUtil.showShortToast(R.string.download_fail_try_again_later);
        }
    }

    @Override
    public void onPause() {
        // Handled like a failure: the flag is reset, the user is told to try again and the dialog
        // closes.
        downloading = false;
        ToastUtil.showShortToast(R.string.download_fail_try_again_later);
        dismissDialog(dialog);
    }

    @Override
    public void onCancel() {
        downloading = false;
        dismissDialog(dialog);
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * Returns false for a missing file; otherwise compares the file's MD5 string with the expected
     * one through TextUtils.equals, which tolerates null and is case-sensitive.
     */
    public boolean verifyFileMd5(String md5, File file) {
        if (file.exists()) {
            String moduleBookMD5 = Md5Util.md5File(file);
            return TextUtils.equals(moduleBookMD5, md5);
        }
        return false;
    }

    /**
     * Resolves to a fixed file name in the app's private lib directory, which Context.getDir
     * creates if absent; both the copy target and the MD5 check use this path.
     */
    public File getPluginFile() {
        File dir = AppHelper.getContext().getDir("lib", Context.MODE_PRIVATE);
        return new File(dir, SO_NAME);
    }


    /**
     * Overwrites the destination with the content of the source in a single channel transfer. Both
     * streams close through try-with-resources, and any exception is logged and returns false.
     */
    public boolean copyFile(File from, File to) {
        try (FileInputStream inStream = new FileInputStream(from);
             FileOutputStream outStream = new FileOutputStream(to)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
            return true;
        } catch (Exception ex) {
            Log.d(TAG, "copyFile: " + ex);
            return false;
        }
    }
}
