/*
 * Lets a screen pick one picture from the device gallery, shrink it, upload it and report the
 * outcome. The host calls checkPermissionsAndPick() and forwards onRequestPermissionsResult() and
 * onActivityResult() here. On RESULT_LOAD_IMAGE the picked Uri is resolved to a file path on an io
 * thread, decoded, compressed to a JPEG at quality 10 in a fixed cache file and passed to
 * FeedbackManager.uploadImage(). The upload result is handled on the main thread: it sets
 * uploadSuccess and encodedImageUrl, deletes the temporary file and calls the
 * OnUploadFinishedListener. release() drops the activity, dialog and callback and disposes the
 * subscriptions this helper holds itself.
 */
package com.lanrera.zxbook.user.feedback;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.IOUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.view.dialog.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

public class ImageUploadHelper {

    private static final String LOG_TAG = "ImageUploadHelper";
    private static final String PERMISSION_READ_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String PERMISSION_WRITE_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * This request code is public so the host can recognise the picker result, and
     * onActivityResult() ignores every other code.
     */
    public static final int RESULT_LOAD_IMAGE = 10001;
    /**
     * The permission request code is matched in onRequestPermissionsResult(), and results with any
     * other code are ignored.
     */
    private static final int PERMISSION_TYPE_FEEDBACK_IMAGE = 10002;
    /**
     * Every pick writes to the same path, <external cache>/tempImage/image.jpg, overwriting the
     * last one. Both upload handlers delete the file.
     */
    private static final String TEMP_IMAGE_DIR = "tempImage";
    private static final String TEMP_IMAGE_NAME = "image.jpg";
    /**
     * The JPEG quality scale runs from 0 to 100, so 10 keeps the file small at a large cost in
     * detail.
     */
    private static final int COMPRESS_QUALITY = 10;

    private LoadingDialog progressDialog;
    /**
     * Set by the upload handlers on the main thread and read by the completion handler that calls
     * the callback.
     */
    private boolean uploadSuccess;
    /**
     * Holds the server value URL-encoded as UTF-8. It is null until the first successful upload,
     * and a later failed upload does not clear it.
     */
    private String encodedImageUrl;

    private Activity activity;
    private Fragment fragment;
    /**
     * Used only when the activity is not a BaseActivity.
     */
    private io.reactivex.disposables.CompositeDisposable disposableHost;
    private OnUploadFinishedListener callback;
    private String imagePath;

    public ImageUploadHelper(Fragment fragment) {
        // The fragment must be attached, because its activity is needed for the dialog and
        // permission checks. The fragment field is set after this(...) returns, so it is still
        // null inside the other constructor.
        this(fragment.getActivity());
        this.fragment = fragment;
    }

    public ImageUploadHelper(Activity activity) {
        this.activity = activity;
        progressDialog = new LoadingDialog(this.activity);
        disposableHost = new io.reactivex.disposables.CompositeDisposable();
    }

    public void setUploadCallback(OnUploadFinishedListener callback) {
        this.callback = callback;
    }

    public String getImageUrl() {
        return encodedImageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void checkPermissionsAndPick() {
        // Both permissions must be held. If either is missing, both are requested together.
        if (hasPermission(PERMISSION_READ_STORAGE) && hasPermission(PERMISSION_WRITE_STORAGE)) {
            launchPicker();
        } else {
            requestPermissions(new String[]{PERMISSION_WRITE_STORAGE, PERMISSION_READ_STORAGE});
        }
    }

    /**
     * The permission request goes through the fragment when one is set, otherwise the activity;
     * either has to forward its result here.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_TYPE_FEEDBACK_IMAGE) {
            // Only grantResults[0] is checked, which is the write permission because
            // requestPermissions() lists it first.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger2.logDebug("user granted permission");
                launchPicker();
            } else {
                Logger2.logDebug("user deny permission");
                ToastUtil.showShortToast("\u672a\u83b7\u53d6\u56fe\u7247\u8bfb\u53d6\u6743\u9650,\u8bf7\u5148\u81f3\u624b\u673a\u7ba1\u5bb6\u5141\u8bb8\u8bfb\u4e66\u5e94\u7528\u8bfb\u53d6\u624b\u673a\u5b58\u50a8\u6743\u9650");
            }
        }
    }

    private void launchPicker() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Starting the picker through the fragment when one is set sends the result to the
        // fragment's onActivityResult().
        if (fragment != null) {
            fragment.startActivityForResult(i, RESULT_LOAD_IMAGE);
        } else {
            activity.startActivityForResult(i, RESULT_LOAD_IMAGE);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        Logger2.debug(LOG_TAG
                , "ImageUploadHelper---onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "]");
        if (requestCode == RESULT_LOAD_IMAGE && resultCode
                == Activity.RESULT_OK) {
            // A cancelled pick or any other request code is ignored, and no callback is made.
            handleImage(intent.getData());
        }
    }

    /**
     * Does the same path lookup and compression as handleImage() without uploading. The returned
     * Observable does nothing until it is subscribed, runs on the io scheduler and emits the fixed
     * cache file.
     */
    public Observable<File> loadImageFile(final Intent intent) {
        return Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                Uri selectedImage = intent.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // The MediaStore DATA column gives the file path behind the content Uri.
                Cursor cursor = activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                String picturePath;
                try {
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }

                Bitmap image = BitmapFactory.decodeFile(picturePath);
                File externalFileDir = activity.getExternalCacheDir();
                if (externalFileDir == null) {
                    throw new Exception("externalFileDir == null");
                }
                File fileDir = new File(externalFileDir, TEMP_IMAGE_DIR);
                if (!fileDir.exists() && !fileDir.mkdirs()) {
                    throw new Exception("tempImage fileDir exception");
                }
                File file = new File(fileDir, TEMP_IMAGE_NAME);
                compressBitmap(image, file, COMPRESS_QUALITY);
                return file;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private void handleImage(final Uri uri) {
        Logger2.debug(LOG_TAG, "ImageUploadHelper --- handleImage()");
        // Only the dialog's message text is set here, and after release() the null dialog makes
        // this call a no-op.
        setProgress(R.string.loading_update_img);
        // Observable.just(true) only starts the chain, and the path lookup, decoding and
        // compression inside map() run on an io thread.
        registerDisposable(Observable.just(true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<Boolean, String>() {
                    @Override
                    public String apply(Boolean aBoolean) throws Exception {
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
                        String picturePath;
                        try {
                            cursor.moveToFirst();

                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            picturePath = cursor.getString(columnIndex);
                        } finally {
                            cursor.close();
                        }

                        // compress the picked picture into the cache dir, then upload the copy
                        Bitmap image = BitmapFactory.decodeFile(picturePath);
                        File externalFileDir = activity.getExternalCacheDir();
                        if (externalFileDir == null) {
                            throw new Exception("externalFileDir == null");
                        }
                        File fileDir = new File(externalFileDir, TEMP_IMAGE_DIR);
                        if (!fileDir.exists() && !fileDir.mkdirs()) {
                            throw new Exception("tempImage fileDir exception");
                        }
                        File file = new File(fileDir, TEMP_IMAGE_NAME);
                        compressBitmap(image, file, COMPRESS_QUALITY);

                        // uploadImage() subscribes to its own chain and returns straight away, so
                        // this map emits the path before the upload finishes and the success
                        // consumer below only logs it.
                        uploadImage(file, picturePath);

                        return picturePath;
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        Logger2.logDebug("feedback picture path : " + s);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure in lookup, decoding, directory creation or compression ends
                        // here: the dialog is dismissed, a toast is shown and the upload callback
                        // is not called.
                        Logger2.logError("feedback image exception : " + throwable.toString());
                        dismissProgress();
                        ToastUtil.showShortToast(activity.getResources().getString(R.string.feedback_image_exception));
                    }
                }));
    }

    private void compressBitmap(Bitmap image, File file, int quality) {
        // The JPEG is encoded fully in memory first, and only then written to the file in a single
        // write.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (Exception e) {
            Logger2.logError("qualityCompressBitmap : " + e.toString());
            // Rethrowing as RuntimeException sends the failure to handleImage()'s error consumer.
            throw new RuntimeException(e);
        } finally {
            // The stream is closed whether or not the write succeeded.
            IOUtil.closeQuietly(fos);
        }
    }

    private void uploadImage(final File file, final String path) {
        // The path is stored before the result arrives, so getImagePath() returns the new path
        // even if the upload then fails.
        this.imagePath = path;
        registerDisposable(FeedbackManager.getInstance().uploadImage(file)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<HttpResultBean<String>>() {
                    @Override
                    public void accept(HttpResultBean<String> stringHttpResultBean) throws Exception {
                        Logger2.debug(LOG_TAG, "uploadImage: " + stringHttpResultBean.getValue() + "\n" + stringHttpResultBean.getCode());
                        // A response that is not successful leaves uploadSuccess false and
                        // encodedImageUrl unchanged, and the callback then gets false from the
                        // completion handler.
                        uploadSuccess = stringHttpResultBean.isSuccess();
                        if (uploadSuccess) {
                            encodedImageUrl = URLEncoder.encode(stringHttpResultBean.getValue(), "UTF-8");
                        }
                        // The temporary file is deleted on both the success path and the error
                        // path.
                        IOUtil.deleteFile(file);
                        dismissProgress();
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable ex) throws Exception {
                        Logger2.error(LOG_TAG, "feedback upload exception " + ex.toString());
                        IOUtil.deleteFile(file);
                        dismissProgress();
                        uploadSuccess = false;
                        // RxJava never runs onComplete after onError, so on this path the callback
                        // is reached only from here.
                        if (callback != null) {
                            callback.onUploadFinished(false);
                        }
                    }
                }, new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        Logger2.debug(LOG_TAG, "onComplete ===> image upload");
                        // On success the callback is reached from this third handler. The error
                        // handler sets uploadSuccess to false and calls it itself.
                        if (callback != null) {
                            callback.onUploadFinished(uploadSuccess);
                        }
                    }
                }));
    }

    private void setProgress(int msg) {
        if (progressDialog != null) {
            progressDialog.setMessage(msg);
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void registerDisposable(Disposable disposable) {
        // When the host is a BaseActivity, the subscription is tied to that activity's disposables
        // and not to disposableHost.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).addDisposable(disposable);
        } else {
            disposableHost.add(disposable);
        }
    }

    private boolean hasPermission(String permission) {
        // This needs a non-null activity, and release() sets the activity to null.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions(String[] permissions) {
        if (fragment != null) {
            fragment.requestPermissions(permissions, PERMISSION_TYPE_FEEDBACK_IMAGE);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, PERMISSION_TYPE_FEEDBACK_IMAGE);
        }
    }

    public void release() {
        activity = null;
        dismissProgress();
        progressDialog = null;
        callback = null;
        // Only disposableHost is disposed here, and subscriptions given to a BaseActivity are left
        // to that activity. A disposed CompositeDisposable also disposes anything added to it
        // later, so the helper cannot be reused.
        disposableHost.dispose();
    }

    public interface OnUploadFinishedListener {

        void onUploadFinished(boolean isSuccess);
    }
}
