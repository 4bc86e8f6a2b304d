/*
 * Process-wide share service built on ShareSDK. init registers the platform keys and creates the
 * main-thread handler, and it must run before share or dispatchH5Share, since both post to that
 * handler. share first checks that the client app is installed. It sends WeChat shares straight to
 * OnekeyShare, but for QQ and QZone it first turns images into a local JPEG on an IO thread.
 * Results from ShareSDK are posted to the main thread, where every registered ShareActionListener
 * hears of them. A separate single ShareH5Listener receives share requests parsed from web-page
 * JSON.
 */
package com.lanrera.zxbook.common.share;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.MobSDK;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.FileUtil;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.img.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ShareManager {
    /**
     * Created eagerly when the class loads, and the private constructor keeps this the only
     * instance.
     */
    private static ShareManager instance = new ShareManager();
    /**
     * This is a set, so adding the same listener twice has no effect and the order of calls is not
     * fixed. It is iterated on the main thread whenever a result is posted.
     */
    private Set<ShareActionListener> listeners = new HashSet<>();
    private ShareH5Listener callback;
    /**
     * Stays null until init runs, and every post from this class goes through it.
     */
    private Handler handler;

    private ShareManager() {

    }

    public static ShareManager getInstance() {
        return instance;
    }

    public void init() {
        handler = new Handler(Looper.getMainLooper());

        //设置微信开放平台appId和应用密钥
        HashMap<String, Object> wechatParams = new HashMap<>();
        wechatParams.put("AppId", "YOUR_WECHAT_APP_ID");
        wechatParams.put("AppSecret", "YOUR_WECHAT_APP_SECRET");
        ShareSDK.setPlatformDevInfo(Wechat.NAME, wechatParams);
        ShareSDK.setPlatformDevInfo(WechatMoments.NAME, wechatParams);

        //设置QQ开放平台appId和应用密钥
        HashMap<String, Object> qqParams = new HashMap<>();
        qqParams.put("AppId", "YOUR_QQ_APP_ID");
        qqParams.put("AppKey", "YOUR_QQ_APP_KEY");
        ShareSDK.setPlatformDevInfo(QQ.NAME, qqParams);
        ShareSDK.setPlatformDevInfo(QZone.NAME, qqParams);

        // Records that the privacy policy was granted, with no result callback.
        MobSDK.submitPolicyGrantResult(true, null);
    }

    public void setCallback(ShareH5Listener callback) {
        this.callback = callback;
    }

    public void dispatchH5Share(String callbackInfo) {
        final ShareInfoH5 shareInfo = JsonUtil.fromJson(callbackInfo, ShareInfoH5.class);
        // A null parse result or a missing callback ends the call without posting anything.
        if (callback == null || shareInfo == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The callback is read again on the main thread, so calling clearCallback between
                // the post and the run stops delivery.
                ShareH5Listener current = callback;
                if (current != null) {
                    current.onShare(shareInfo);
                }
            }
        });
    }

    public void clearCallback() {
        this.callback = null;
    }

    public void removeListener(ShareActionListener listener) {
        this.listeners.remove(listener);
    }

    public void addListener(ShareActionListener listener) {
        this.listeners.add(listener);
    }

    public void share(final ShareInfo shareInfo) {
        Logger2.debug("ShareManager", "share: " + shareInfo.toString());
        // Platforms outside the four handled ones also fail this check, and showNotInstalledToast
        // shows nothing for them, so those shares end silently here.
        if (!isClientValid(shareInfo.getSharePlatform())) {
            showNotInstalledToast(shareInfo.getSharePlatform());
            return;
        }
        final SharePlatform sharePlatform = shareInfo.getSharePlatform();
        final String platformName = getPlatformName(sharePlatform);
        if (platformName == null) {
            return;
        }
        switch (sharePlatform) {
            case WECHAT_MOMENTS:
            case WECHAT:
                shareByOneKey(shareInfo, platformName);
                break;
            case QQ:
            case QZONE:
                // QQ and QZone get a local image file first, while the WeChat platforms pass the
                // URL or bitmap on as given.
                shareWithBitmap(shareInfo, platformName);
                break;
            default:
                break;
        }
    }

    /**
     * 使用图片分享
     *
     * @param info         分享信息
     * @param platformName 平台名称
     */
    private void shareWithBitmap(final ShareInfo info, final String platformName) {
        // Runs on an IO thread and changes the passed ShareInfo in place. A non-empty imgUrl is
        // loaded as a bitmap, saved, and replaced by imgPath, and then an in-memory bitmap is
        // saved the same way. If both are set, the bitmap's file path is the one kept. A save that
        // fails leaves the URL or bitmap in place, so OnekeyShare still receives it.
        Single.just(info).map(new Function<ShareInfo, ShareInfo>() {
            @Override
            public ShareInfo apply(ShareInfo shareInfo) throws Exception {
                if (!TextUtils.isEmpty(shareInfo.getImgUrl())) {
                    Bitmap bitmap = ImageUtils.getRoundBitmap(AppHelper.getContext(), shareInfo.getImgUrl(), 0);
                    File saveFile = saveBitmap(bitmap);
                    if (saveFile != null && saveFile.exists()) {
                        shareInfo.setImgPath(saveFile.getPath());
                        shareInfo.setImgUrl(null);
                    }
                }
                if (shareInfo.getBitmap() != null) {
                    File saveFile = saveBitmap(shareInfo.getBitmap());
                    if (saveFile != null && saveFile.exists()) {
                        shareInfo.setImgPath(saveFile.getPath());
                        shareInfo.setBitmap(null);
                    }
                }
                return shareInfo;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ShareInfo>() {
                    @Override
                    public void accept(ShareInfo shareInfo) throws Exception {
                        shareByOneKey(shareInfo, platformName);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        notifyError(info, throwable);
                        Logger2.info("ShareManager", "shareQQ: ", throwable);
                    }
                });
    }

    /**
     * Builds a single-platform OnekeyShare that sets only the non-empty fields, and routes its
     * three callbacks to the matching notify methods.
     */
    private void shareByOneKey(final ShareInfo info, String platformName) {
        Logger2.debug("ShareManager", "share: " + JsonUtil.toJson(info));
        OnekeyShare oks = new OnekeyShare();
        oks.setDisappearShareToast(true);
        oks.setPlatform(platformName);
        if (!TextUtils.isEmpty(info.getTitle())) {
            oks.setTitle(info.getTitle());
        }
        if (!TextUtils.isEmpty(info.getText())) {
            oks.setText(info.getText());
        }
        if (!TextUtils.isEmpty(info.getTitleUrl())) {
            // The title URL also serves as the link URL.
            oks.setTitleUrl(info.getTitleUrl());
            oks.setUrl(info.getTitleUrl());
        }
        if (!TextUtils.isEmpty(info.getImgUrl())) {
            oks.setImageUrl(info.getImgUrl());
        }
        // Bitmap data and an image path can both be set, but on the QQ path the earlier step
        // clears the bitmap once it has been saved.
        if (info.getBitmap() != null) {
            oks.setImageData(info.getBitmap());
        }
        if (!TextUtils.isEmpty(info.getImgPath())) {
            oks.setImagePath(info.getImgPath());
        }
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Logger2.debug("ShareManager", "onComplete: " + platform.getName() + "------ code = " + i);
                notifyComplete(info);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Logger2.debug("ShareManager", "onError: " + platform.getName() + "------ code = " + i + "\n" + throwable);
                notifyError(info, throwable);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Logger2.debug("ShareManager", "onCancel: " + platform.getName() + "------ code = " + i);
                notifyCancel(info);
            }
        });
        // Shown with the SDK's stored context rather than an Activity passed in by the caller.
        oks.show(MobSDK.getContext());
    }

    /**
     * Platforms other than the four known ones get no toast.
     */
    private void showNotInstalledToast(SharePlatform sharePlatform) {
        switch (sharePlatform) {
            case WECHAT_MOMENTS:
            case WECHAT:
                ToastUtil.showShortToast("请先安装微信");
                break;
            case QQ:
            case QZONE:
                ToastUtil.showShortToast("请先安装QQ");
                break;
            default:
                break;
        }
    }

    private void notifyComplete(final ShareInfo info) {
        // Posting moves the toast and the listener calls onto the main thread, whatever thread
        // ShareSDK calls back on.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShortToast(R.string.share_success);
                Iterator<ShareActionListener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    ShareActionListener listener = iterator.next();
                    listener.onComplete(info);
                }
            }
        });
    }

    private void notifyError(final ShareInfo info, final Throwable throwable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShortToast(R.string.share_fail);
                Iterator<ShareActionListener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    ShareActionListener listener = iterator.next();
                    listener.onError(info, throwable);
                }
            }
        });
    }

    /**
     * Unlike completion and error, a cancelled share shows no toast.
     */
    private void notifyCancel(final ShareInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<ShareActionListener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    ShareActionListener listener = iterator.next();
                    listener.onCancel(info);
                }
            }
        });
    }

    /**
     * Maps an app platform to its ShareSDK platform name, and any other value gives null.
     */
    private String getPlatformName(SharePlatform sharePlatform) {
        switch (sharePlatform) {
            case WECHAT_MOMENTS:
                return WechatMoments.NAME;
            case WECHAT:
                return Wechat.NAME;
            case QQ:
                return QQ.NAME;
            case QZONE:
                return QZone.NAME;
            default:
                return null;
        }
    }

    /**
     * 是否已经安装
     *
     * @param sharePlatform 要分享给的平台
     * @return true表示安装
     */
    public boolean isClientValid(SharePlatform sharePlatform) {
        // Each call builds a new platform object to ask whether its app is installed, and any
        // other platform counts as not installed.
        switch (sharePlatform) {
            case WECHAT_MOMENTS:
                return new WechatMoments().isClientValid();
            case WECHAT:
                return new Wechat().isClientValid();
            case QQ:
                return new QQ().isClientValid();
            case QZONE:
                return new QZone().isClientValid();
            default:
                return false;
        }
    }

    /**
     * 创建分享项
     *
     * @return 分享项
     */
    public List<ShareItem> buildShareItems() {
        // Returns a new list on each call, and its order sets the column order in ShareDialog.
        List<ShareItem> items = new ArrayList<>();
        items.add(new ShareItem(SharePlatform.WECHAT, R.drawable.ic_share_wechat));
        items.add(new ShareItem(SharePlatform.WECHAT_MOMENTS, R.drawable.ic_share_wechatmoments));
        items.add(new ShareItem(SharePlatform.QQ, R.drawable.ic_share_qq));
        items.add(new ShareItem(SharePlatform.QZONE, R.drawable.ic_share_qzone));
        return items;
    }

    private File saveBitmap(Bitmap bitmap) {
        File externalFilesDir = AppHelper.getContext().getExternalFilesDir(null);
        // A missing external files directory, or a folder that can't be created, makes the method
        // return null.
        if (externalFilesDir == null) {
            Logger2.error("ShareManager", "externalFilesDir == null");
            return null;
        }
        File dir = new File(externalFilesDir, "shareImg");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        FileUtil.deleteRecursively(dir);
        File saveFile = null;
        try {
            long time = System.currentTimeMillis();
            saveFile = new File(dir, String.valueOf(time));
            FileOutputStream out = new FileOutputStream(saveFile);
            // Written as JPEG at quality 100, so any transparency in the bitmap is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            // On IOException the File object is still returned even though it may never have been
            // written, which is why callers check exists().
            Logger2.debug("ShareManager", "saveShareBitmap: " + e);
        }
        return saveFile;
    }

    /**
     * Appends book_id, vc, package and source to the configured BOOK_SHARE_URL. For example, with
     * bookId 42 and source "detail" on a base URL with no query, the result ends in
     * ?book_id=42&vc=6000615&package=<app package>&source=detail.
     */
    public String buildShareUrl(long bookId, String source) {
        String shareUrl = Config.BOOK_SHARE_URL.getValue();
        String packageName = AppHelper.getContext().getPackageName();
        Uri.Builder builder = Uri.parse(shareUrl).buildUpon();
        builder.appendQueryParameter("book_id", String.valueOf(bookId));
        builder.appendQueryParameter("vc", String.valueOf(6000615));
        builder.appendQueryParameter("package", packageName);
        builder.appendQueryParameter("source", source);
        return builder.toString();
    }
}
