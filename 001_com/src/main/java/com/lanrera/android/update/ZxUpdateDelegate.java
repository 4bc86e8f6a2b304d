package com.lanrera.android.update;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.support.annotation.WorkerThread;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.lanrera.android.download.DownloadListener2;
import com.lanrera.android.download.DownloadManager2;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.update.zx.UpdateApi;
import com.lanrera.android.update.zx.UpdateConfigBean;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

/**
 * Update delegate backed by the zx server. It checks the update config, downloads the apk through
 * DownloadManager2, and starts the system installer only when the downloaded apk's package name
 * and signature set match the installed app.
 */
class ZxUpdateDelegate implements UpdateDelegate {

    private static final String TAG = "ZxUpdate";
    private Context context;
    private DialogCountHelper upgradeStore;
    private UpdateConfig config;
    private ZxUpgradeInfo upgradeInfo;
    private UpdatePackage downloadResult;

    /**
     * Must run before any other method, since context, config and upgradeStore stay null until
     * then.
     */
    @Override
    public void init(final Application context, UpdateConfig config) {
        this.context = context;
        this.config = config;
        this.upgradeStore = new DialogCountHelper(context);
    }

    /**
     * Manual checks skip the dialog-count filter and save the info instead. Automatic checks yield
     * ZxUpgradeInfo.EMPTY when upgradeStore says to ignore it. Each check makes exactly one
     * onUpgradeResult call: the info on success, null on error.
     */
    @Override
    public void checkUpdate(final boolean manual) {
        upgradeStore.refresh();
                Observable.fromCallable(new Callable<ZxUpgradeInfo>() {
            @Override
            public ZxUpgradeInfo call() throws Exception {
                UpdateConfigBean upgradeInfoBean = fetchUpdateConfig(manual);
                // A missing server value becomes EMPTY, not an error, so the success path still
                // runs.
                if (upgradeInfoBean == null) {
                    return ZxUpgradeInfo.EMPTY;
                }

                ZxUpgradeInfo upgradeInfo = new ZxUpgradeInfo(upgradeInfoBean);
                // Stored before the ignore test, so download() uses the latest info even when an
                // automatic check hides it.
                ZxUpdateDelegate.this.upgradeInfo = upgradeInfo;
                if (!manual) {
                    if (upgradeStore.shouldSupress(upgradeInfo)) {
                        return ZxUpgradeInfo.EMPTY;
                    }
                } else {
                    upgradeStore.resetIfNewVersion(upgradeInfo);
                }
                return upgradeInfo;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ZxUpgradeInfo>() {
            @Override
            public void accept(ZxUpgradeInfo upgradeInfo) throws Exception {
                UpgradeManager.getInstance().onUpgradeResult(upgradeInfo, manual);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Exceptions rethrown by fetchUpdateConfig end up here and are reported as a null
                // result.
                Logger2.info(TAG, "checkUpdate: ", throwable);
                UpgradeManager.getInstance().onUpgradeResult(null, manual);
            }
        });
    }

    /**
     * Returns null when the response or its value is missing. Network exceptions are logged and
     * rethrown so the caller's error path handles them.
     */
    @WorkerThread
    private UpdateConfigBean fetchUpdateConfig(final boolean manual) {
        HttpResultBean<UpdateConfigBean> result;
        try {
            result = ApiClient.getInstance().getService(UpdateApi.class).checkUpdate();
        } catch (Exception e) {
            Logger2.error(TAG, "checkUpdateInternal: ", e);
            throw e;
        }
        if (result == null || result.getValue() == null) {
            return null;
        }
        return result.getValue();
    }

    /**
     * Precondition: a check has already stored upgradeInfo, because downloadFile reads its fields
     * directly.
     */
    @Override
    public void download(final UpgradeProgressListener listener) {
        downloadFile(upgradeInfo, listener);
    }

    /**
     * Builds a new single-thread DownloadManager2 on every call. The listener is keyed by
     * getUrl(), the same key later passed to enqueue.
     */
    private void downloadFile(final ZxUpgradeInfo upgradeInfo, final UpgradeProgressListener listener) {
        Logger2.info(TAG, "downloadFile: " + upgradeInfo.apkUrl);
        DownloadManager2 downloadManager = new DownloadManager2.Builder(context)
                .setMaxThreads(1)
                .build();
        downloadManager.addListener(upgradeInfo.getUrl(), new DownloadListener2() {
            @Override
            public void onStart() {
                Log.i(TAG, "onDownloadStart: ");
            }

            @Override
            public void onProgress(int i) {
                Log.d(TAG, "onDownloadProgress() called with: i = [" + i + "]");
                if (listener != null) {
                    listener.onProgress(i);
                }
            }

            @Override
            public void onComplete() {
                Logger2.debug(TAG, "onDownloadPause() called");
                if (listener != null) {
                    listener.onStart();
                }
            }

            // Receives the downloaded apk path. It stores downloadResult, which release() reads,
            // and reports the upgrade as handled before notifying listener.
            @Override
            public void onError(String file) {
                Logger2.info(TAG, "onDownloadComplete() called with: s = [" + file + "]");
                final File apkFile = new File(file);
                downloadResult = new UpdatePackage(apkFile, upgradeInfo.getMd5());
                UpgradeManager.getInstance().onUpgradeHandled(upgradeInfo, file, true);
                if (listener != null) {
                    listener.onFinished(upgradeInfo, file);
                }
            }

            // Pause and cancel both reach the listener as onFailed.
            @Override
            public void onPause() {
                Log.d(TAG, "onDownloadError() called");
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "onDownloadCancel() called");
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
        downloadManager.enqueue(upgradeInfo.getUrl());
    }

    /**
     * Precondition: the file callback above has set downloadResult. Before that it is null.
     */
    @Override
    public void release() {
        verifyApkSignature(context, downloadResult.file);
    }

    /**
     * A missing file does nothing. A package-name or signature mismatch, or any exception, reports
     * onUpgradeFailed. Install starts only when both checks pass.
     */
    private void verifyApkSignature(final Context context, final File file) {
        Observable.just(file)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        if (file.exists()) {
                            String packageName = getArchivePackageName(file, context);
                            String installedPackageName = getInstalledPackageName(context);
                            // packageName is tested first because archive info is null for an apk
                            // that cannot be parsed.
                            if (packageName != null && packageName.equals(installedPackageName)
                                    && signaturesMatch(file, context)) {
                                startInstall(file);
                            } else {
                                Logger2.error(TAG, "sign not match: file: " + packageName + " apk: " + installedPackageName);
                                UpgradeManager.getInstance().onUpgradeFailed(upgradeInfo, true);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        UpgradeManager.getInstance().onUpgradeFailed(upgradeInfo, true);
                        Log.i(TAG, "accept: " + throwable.getMessage(), throwable);
                    }
                });
    }

    @WorkerThread
    private void startInstall(File file) {
        try {
            Context context = this.context;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority must be "<package>.fileprovider", matching the provider the app
            // declares.
            Uri apkUri = FileProvider.getUriForFile(context, this.context.getPackageName() + ".fileprovider", file);
            // NEW_TASK is required because context is the Application, not an Activity. The read
            // grant lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Throwable e) {
            Logger2.debug(TAG, "startInstall() called with: file = [" + file + "]", e);
            UpgradeManager.getInstance().onUpgradeFailed(upgradeInfo, true);
        }
    }

    /**
     * 获取已安装应用的包名
     */
    private String getInstalledPackageName(Context context) throws PackageManager.NameNotFoundException {
        // For an unknown package this throws NameNotFoundException, which propagates to
        // verifyApkSignature's error callback.
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_SIGNATURES);
        if (packageInfo == null) {
            return null;
        } else {
            return packageInfo.packageName;
        }
    }

    /**
     * 比较已下载的apk文件与已安装应用的签名
     */
    private boolean signaturesMatch(File file, Context context) throws PackageManager.NameNotFoundException {
        // Compared as sets, so order and repeated entries don't matter. For example, installed {A}
        // and archive {A, B} give false. A null or empty array on either side counts as a
        // mismatch.
        PackageManager pm = context.getPackageManager();
        PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (installed == null || archive == null || installed.signatures == null || archive.signatures == null
                || installed.signatures.length == 0 || archive.signatures.length == 0) {
            return false;
        }
        return new HashSet<Signature>(Arrays.asList(installed.signatures))
                .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
    }

    /**
     * 获取已下载的apk文件的包名
     */
    private String getArchivePackageName(File file, Context context) {
        String archiveFilePath = file.getPath();
        PackageInfo pkgInfo = context.getPackageManager().getPackageArchiveInfo(archiveFilePath, PackageManager.GET_SIGNATURES);
        if (pkgInfo == null) {
            return null;
        } else {
            return pkgInfo.packageName;
        }
    }
}
