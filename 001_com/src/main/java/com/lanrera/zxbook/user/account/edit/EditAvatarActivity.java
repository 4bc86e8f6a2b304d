/*
 * Lets the user set a new avatar: the "type" extra chooses the gallery (0) or the camera (1), and
 * any other value closes the activity at once. The image goes to the system crop activity for a
 * 192x192 square, then it is compressed, uploaded and saved as the user's icon. Each step returns
 * through onActivityResult by request code: 1001 for the gallery and 1003 for the camera both lead
 * to onPhotoSelected and cropPhoto, and 1002 leads to onCropResult and uploadThenFinish. Images
 * are shared with other apps as FileProvider URIs for files in the external cache. Every file
 * named by createTempFile is deleted in onDestroy, where pending Rx work is also disposed.
 */
package com.lanrera.zxbook.user.account.edit;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.IOUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.UserService;
import com.lanrera.zxbook.user.feedback.FeedbackManager;
import com.lanrera.zxbook.user.feedback.ImageUploadHelper;
import com.lanrera.zxbook.view.dialog.LoadingDialog;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * 使用系统自带的捕捉照片和裁剪图片功能，来让用户设置头像。
 */
public class EditAvatarActivity extends AppCompatActivity {

    private static final String TAG = "EditAvatarActivity";

    /**
     * The caller gets the outcome in its own onActivityResult under requestCode: RESULT_OK after a
     * successful upload, otherwise a cancelled result.
     */
    public static void start(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, EditAvatarActivity.class);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * When true, the crop app writes a PNG into cropFile through EXTRA_OUTPUT; when false, it
     * returns a Bitmap in the "data" extra of its result intent.
     */
    boolean cropToFile = true;
    int avatarType = 0;
    ImageUploadHelper feedbackHelper;

    /**
     * Set by launchCamera and read back in onCameraResult, since the camera reports its output
     * only through this file.
     */
    private File captureFile;
    private File cropFile;
    /**
     * Disposed in onDestroy, so an upload still running stops delivering its callback to a
     * destroyed activity.
     */
    io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Every file named by createTempFile, deleted in onDestroy whether or not the flow succeeded.
     */
    List<File> tempFiles = new ArrayList<>();

    private void readType(Intent intent) {
        avatarType = intent.getIntExtra("type", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readType(getIntent());
        feedbackHelper = new ImageUploadHelper(this);
        if (avatarType == 0) {
            pickFromGallery();
        } else if (avatarType == 1) {
            launchCamera();
        } else {
            finish();
        }
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureFile = createTempFile();
        Uri capturedUri = getUriForPath(captureFile.getPath());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedUri);
        grantIntentPackage(intent, capturedUri);
        startActivityForResult(intent, 1003);
    }

    private void pickFromGallery() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        grantIntentPackage(pickPhoto, null);
        startActivityForResult(pickPhoto, 1001);
    }

    /**
     * If exactly one activity handles the intent, the intent is pinned to that package and given
     * read/write access to uri. With zero or several handlers, the intent is left as it is and no
     * grant is made here; for the crop intent the flags added in cropPhoto still apply.
     */
    private void grantIntentPackage(Intent intent, Uri uri) {
        List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(intent, 1048576);
        if (resolveInfoList.size() == 1) {
            String pkgName = resolveInfoList.get(0).activityInfo.packageName;
            intent.setPackage(pkgName);
            if (uri != null) {
                grantUriPermission(pkgName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.debug(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + (data == null ? "null" : data.toUri(Intent.URI_INTENT_SCHEME)) + "]");
        // A cancel at any step closes the activity without setResult, so the caller sees the
        // default cancelled result, with no toast and no stats event.
        if (resultCode == Activity.RESULT_CANCELED) {
            finish();
            return;
        }
        // Any other request code is ignored and the activity stays open.
        switch (requestCode) {
            case 1001:
                // 从相册中选择图片 返回
                onSelectPhotoResult(resultCode, data);
                break;
            case 1002:
                onCropResult(data);
                break;
            case 1003:
                onCameraResult(data);
                break;
        }
    }

    private void onCameraResult(Intent data) {
        Logger2.info(TAG, "onCamare: " + (data == null ? "null" : data.toUri(Intent.URI_INTENT_SCHEME)));
        // A length of 0 means the camera wrote nothing to captureFile, for example when its result
        // was not RESULT_CANCELED but no photo was taken.
        if (captureFile.length() > 0) {
            // With EXTRA_OUTPUT set, the photo is in captureFile; some camera apps also return an
            // intent. If nothing was written there, the activity ends without cropping.
            onPhotoSelected(captureFile);
        } else {
            finish();
        }
    }

    /**
     * Asks an app handling the crop action to cut the image at selectPhoto to a square. Its result
     * comes back under request code 1002.
     */
    private void cropPhoto(Uri selectPhoto) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(selectPhoto, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        // aspectY 是宽高的比例
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片的宽高
        intent.putExtra("outputX", 192);
        intent.putExtra("outputY", 192);
        intent.putExtra("scale", true);
        // Bitmap mode is requested only when the result is not going to a file, so the two modes
        // never both apply.
        intent.putExtra("return-data", !cropToFile);
        if (cropToFile) {
            cropFile = createTempFile();
            Uri cropUri = getUriForPath(cropFile.getPath());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
            Logger2.info(TAG, "cropPhoto: outputFile: " + cropUri);
            grantIntentPackage(intent, cropUri);
        }
        // These flags let the crop app read the source URI given by setDataAndType, even when
        // grantIntentPackage made no explicit grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, 1002);
    }

    private void onCropResult(@Nullable Intent data) {
        // A null intent is fatal only in bitmap mode; in file mode the output is read from
        // cropFile instead.
        if (data == null && !cropToFile) {
            ToastUtil.showShortToast("crop get null");
            finishWithFailure();
            return;
        }
        if (cropToFile) {
            if (cropFile.length() == 0) {
                finishWithFailure();
                return;
            }
            // An empty Intent stands in for a missing result so that finishWithResult always gets
            // a non-null intent to copy.
            uploadThenFinish(data != null ? data : new Intent(), cropFile);
        } else {
            Bitmap cropBitmap = data.getExtras().getParcelable("data");
            if (cropBitmap == null) {
                finishWithFailure();
                return;
            }
            Logger2.info(TAG, "onCropReturn: " + cropBitmap.getWidth() + "x" + cropBitmap.getHeight());
            // 裁剪结果以 Bitmap 返回，先保存为文件再上传
            uploadThenFinish(data, saveBitmap(cropBitmap));
        }
    }

    private void compressLargeImage(File refFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(refFile.getPath(), options);
        Logger2.debug(TAG, "checkImg: size: " + options.outWidth + "x" + options.outHeight + ", length: " + refFile.length());
        // The longer side. For a 4000x3000 file over 1000000 bytes, the
        // first pass samples by 4000/256 = 15 and the second by 4000/192 = 20. The decoder rounds
        // these down to powers of two, and values below 1 act as 1.
        final int longerSide = Math.max(options.outHeight, options.outWidth);
        // The second pass runs only if the first pass still left the file over 1000000 bytes. Each
        // pass rewrites refFile in place.
        if (refFile.length() > 1000000) {
            compressImage(refFile, longerSide, 256);
        }
        if (refFile.length() > 1000000) {
            compressImage(refFile, longerSide, 192);
        }
    }

    /**
     * Decodes refFile scaled down by width / targetSize, then writes it back over the same file as
     * PNG. The PNG quality argument of 100 has no effect because PNG is lossless. The second
     * bounds decode only logs the new size.
     */
    private void compressImage(File refFile, int width, int targetSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = width / targetSize;
        Logger2.debug(TAG, "compressImg: " + options.inSampleSize);
        Bitmap bitmap = BitmapFactory.decodeFile(refFile.getPath(), options);
        FileOutputStream os = null;
        try {
            // The bitmap is already decoded in memory, so opening the same file for writing, which
            // truncates it, does not disturb the source.
            os = new FileOutputStream(refFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeQuietly(os);
        }
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(refFile.getPath(), boundsOptions);
        Logger2.debug(TAG, "checkImg: size: " + boundsOptions.outWidth + "x" + boundsOptions.outHeight + ", length: " + refFile.length());
    }

    /**
     * Connects the upload outcome to the way the activity closes: true returns resultIntent to the
     * caller, and false shows the failure toast.
     */
    private void uploadThenFinish(@NonNull Intent resultIntent, File refFile) {
        uploadImage(refFile, new ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    finishWithResult(resultIntent);
                } else {
                    finishWithFailure();
                }
            }
        });
    }

    private void finishWithResult(@NonNull Intent resultIntent) {
        // Returns a copy of the crop result intent. In file mode with no intent from the crop app,
        // this is an empty intent.
        setResult(RESULT_OK, new Intent(resultIntent));
        reportResult(true);
        finish();
    }

    private void reportResult(boolean success) {
        StatsUtils.onEvent("edit_avatar", null, Collections.singletonMap("result", String.valueOf(success)));
    }

    private void finishWithFailure() {
        setResult(RESULT_CANCELED);
        reportResult(false);
        ToastUtil.showShortToast("修改失败");
        finish();
    }

    /**
     * Compresses the file, uploads it through FeedbackManager, and then calls updateAvatar with
     * the returned URL, all on an io thread. The last map runs on that thread too, because
     * observeOn comes later. A loading dialog is shown while this runs, and the Boolean result is
     * delivered on the main thread.
     */
    private String uploadImage(File refFile, ResultCallback cb) {
        // 压缩后上传图片，再用返回的地址更新用户头像
        Observable<Boolean> observable = Observable.fromCallable((Callable<File>) () -> {
            compressLargeImage(refFile);
            return refFile;
        }).flatMap((io.reactivex.functions.Function<File, ObservableSource<HttpResultBean<String>>>) file -> FeedbackManager.getInstance().uploadImage(file))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(resultBean -> {
                    // A failed upload, a null result or an empty URL skips the avatar update and
                    // yields false.
                    if (resultBean != null && resultBean.isSuccess() && !TextUtils.isEmpty(resultBean.getValue())) {
                        HttpResultBean<Boolean> updateResult = ApiClient.getInstance().getService(UserService.class)
                                .updateAvatar(Config.FUSER_HOST.getValue(), resultBean.getValue());
                        if (updateResult != null && updateResult.isSuccess() && updateResult.getValue() != null) {
                            User user = UserManager.getInstance().getCurrentUser();
                            if (user != null) {
                                // Stores the uploaded URL on the cached current user, so local
                                // state matches the server after the update succeeds.
                                user.icon = resultBean.getValue();
                                UserManager.getInstance().setCurrentUser(user);
                            }
                            // Passes on the server's Boolean, so a successful call that answers
                            // false still finishes as a failure.
                            return updateResult.getValue();
                        }
                    }
                    return false;
                })
                .compose(new LoadingTransformer<>(() -> new LoadingDialog(this, "正在上传头像")))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError((io.reactivex.functions.Consumer<Throwable>) throwable -> {
                    Logger2.error(TAG, "uploadImg: fail", throwable);
                    cb.onResult(false);
                });
        // The callback runs from doOnNext for the single Boolean. The empty error consumer keeps
        // errors already handled by doOnError from reaching RxJava's global error handler.
        Disposable disposable = observable.doOnNext(ResultCallbackConsumer.create(cb)).subscribe(ignored -> { }, throwable -> { });
        disposables.add(disposable);
        return null;
    }

    private void onSelectPhotoResult(int resultCode, @Nullable Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        if (data == null) {
            finishWithFailure();
            return;
        }
        // The picked content is copied into a temp file of this app so that a FileProvider URI can
        // be granted to the crop app. Any exception from opening or copying ends in
        // finishWithFailure.
        try {
            Uri selectedUri = data.getData();
            ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(selectedUri, "r");
            File dst;
            try {
                dst = createTempFile();
                if (dst == null) {
                    finishWithFailure();
                    return;
                }
                IOUtil.copyStream(new FileInputStream(parcelFileDescriptor.getFileDescriptor()), new FileOutputStream(dst));
            } finally {
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
            }
            // Called after the descriptor is closed, so cropping works on the copy and not on the
            // picked content.
            onPhotoSelected(dst);
        } catch (Exception e) {
            Logger2.error(TAG, "onSelectPhotoReturn: ", e);
            finishWithFailure();
        }
    }

    private void onPhotoSelected(File dst) {
        Uri selectPhoto = getUriForPath(dst.getPath());
        Logger2.info(TAG, "select: " + selectPhoto);
        cropPhoto(selectPhoto);
    }

    private Uri getUriForPath(String path) {
        // FileProvider accepts the file only if this authority matches a provider declared by the
        // app and the path falls within its configured paths; otherwise it throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path));
    }

    /**
     * Saves a Bitmap as a temp PNG and returns the file, or null if the file cannot be opened for
     * writing.
     */
    private File saveBitmap(Bitmap cropBitmap) {
        File dst = createTempFile();
        if (dst == null) {
            return null;
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(dst);
            cropBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (FileNotFoundException e) {
            Logger2.error(TAG, "saveBitmap: ", e);
            return null;
        } finally {
            IOUtil.closeQuietly(os);
        }
        return dst;
    }

    @Nullable
    private File createTempFile() {
        File dir = getExternalCacheDir();
        // The random UUID keeps the captured, copied and cropped files apart. Here the file is
        // only named and recorded; another app or a stream creates it.
        File dst = new File(dir, "tmp_avatar_" + UUID.randomUUID().toString() + ".png");
        tempFiles.add(dst);
        return dst;
    }

    /**
     * Receives true only when both the upload and the avatar update succeed, and false for every
     * other outcome.
     */
    public interface ResultCallback {
        void onResult(boolean result);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposal comes before deletion, so no upload step goes on to read a file after it has
        // been deleted.
        disposables.dispose();
        for (File tmpFile : tempFiles) {
            tmpFile.delete();
        }
    }
}
