/*
 * Downloads, checks and unpacks the offline speech model archive, then tells registered listeners
 * whether every model file is in place. startDownload adds a listener and calls downloadModel. If
 * a cached zip's MD5 matches the configured one, that zip is unpacked; otherwise the model folder
 * is wiped and a network download is queued with this handler as its callback. The download
 * callbacks check the finished file's MD5, move it to the md5-named zip path, unzip it beside
 * itself and report onFinished, while onPause reports failure. The shared downloading flag stops a
 * second request from starting while one is running, and the URL and MD5 are read once, at
 * construction.
 */
package com.lanrera.zxbook.reader.tts;

import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;


import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.OkHttpClient;

import com.lanrera.android.download.DownloadListener2;
import com.lanrera.android.download.DownloadManager2;
import com.lanrera.android.download.OkHttpFetcher;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.FileUtil;
import com.lanrera.android.util.IOUtil;
import com.lanrera.android.util.Md5Util;
import com.lanrera.network.ApiClient;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.config.TtsPluginDownload;
import com.lanrera.zxbook.base.stat.StatsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SpeechHandler implements DownloadListener2 {

    private final String tag = "SpeechHandler";

    /**
     * Built on the first network download and kept for later ones; it stays null until then, so
     * cancelDownload does nothing before any download.
     */
    private DownloadManager2 downloader;
    private String downloadUrl;
    /**
     * Read from the TTS plugin config in the constructor; it is both the expected hash of the
     * archive and the file name of the cached zip.
     */
    private String md5;
    /**
     * A set, so adding the same listener twice registers it only once.
     */
    private Set<SpeechStateListener> listeners;
    /**
     * Names of the files that must all exist in the bdtts folder for isModelReady to return true.
     */
    private List<String> modelFiles;
    /**
     * Set when a cached unzip or a network download starts, and cleared by the success, failure
     * and cancel paths; downloadModel returns early while it is set.
     */
    private boolean downloading = false;


    public SpeechHandler() {
        this.md5 = getMd5();
        this.downloadUrl = getDownloadUrl();
        this.modelFiles = new ArrayList<>();
        modelFiles.add("bd_etts_common_speech_f7_mand_eng_high_am-mgc_v3.6.0_20190117.dat");
        modelFiles.add("bd_etts_common_speech_m15_mand_eng_high_am-mgc_v3.6.0_20190117.dat");
        modelFiles.add("bd_etts_common_speech_yyjw_mand_eng_high_am-mgc_v3.6.0_20190117.dat");
        modelFiles.add("bd_etts_common_speech_as_mand_eng_high_am-mgc_v3.6.0_20190117.dat");
        modelFiles.add("bd_etts_common_text_txt_all_mand_eng_middle_big_v3.4.2_20190710.dat");
        // A copy-on-write set lets listeners be added or removed while a background thread
        // iterates it to send progress or results.
        this.listeners = new CopyOnWriteArraySet<>();
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void addListener(SpeechStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SpeechStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns false at the first missing file, so all five listed model files must exist.
     */
    public boolean isModelReady() {
        for (String modelFile : modelFiles) {
            if (getModelFile(modelFile) == null) {
                return false;
            }
        }
        return true;
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * Only asks the download manager to cancel; downloading is cleared in onCancel, not here.
     */
    public void cancelDownload() {
        if (downloader != null) {
            downloader.cancel(downloadUrl);
        }
    }


    /**
     * Resolves name inside the bdtts folder under the app's external files folder, creating that
     * folder if needed, and returns the absolute path only when the file exists; missing storage,
     * a failed mkdirs or any exception gives null.
     */
    public String getModelFile(String name) {
        try {
            File externalFilesDir = AppHelper.getContext().getExternalFilesDir(null);
            if (externalFilesDir == null) {
                Log.e(tag, "externalFilesDir == null");
                return null;
            }
            File file = new File(externalFilesDir, "bdtts");
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    return null;
                }
            }
            File file1 = new File(file, name);
            if (file1.exists()) {
                return file1.getAbsolutePath();
            } else {
                return null;
            }
        } catch (Exception e) {
            Logger2.error(tag, "getFile exception : " + e);
            return null;
        }
    }

    private String getMd5() {
        TtsPluginDownload data = Config.TTS_PLUGIN_DOWNLOAD_URL.getObjectValue(TtsPluginDownload.class);
        return data.md5;
    }

    private String getDownloadUrl() {
        TtsPluginDownload data = Config.TTS_PLUGIN_DOWNLOAD_URL.getObjectValue(TtsPluginDownload.class);
        return data.downloadUrl;
    }

    /**
     * The listener is added before the start check, so it still gets the result of a download that
     * is already running when this call returns early.
     */
    public void startDownload(SpeechStateListener speechFileManager) {
        addListener(speechFileManager);
        downloadModel(md5, downloadUrl, this);
    }

    private void downloadModel(String md5, String downloadUrl, DownloadListener2 listener) {
        // Nothing new is started; the caller's listener, already added, receives the running job's
        // result.
        if (downloading) {
            return;
        }
        File zipFile = getZipFile(md5);
        // A cached archive is reused only if its MD5 equals the configured value; a partial or
        // stale file falls through to a fresh download.
        if (zipFile != null && isFileValid(md5, zipFile)) {
            Logger2.debug(tag, "zip file has exit, unzip directly");
            downloading = true;
            // The unzip runs on the RxJava io scheduler, so listeners are called on that thread,
            // not on the main thread.
            Single.just(true)
                    .subscribeOn(Schedulers.io())
                    .map(new Function<Boolean, Boolean>() {
                        @Override
                        public Boolean apply(Boolean aBoolean) throws Exception {
                            unzip(zipFile);
                            downloading = false;
                            boolean ready = isModelReady();
                            recordDownloadResult(ready);
                            for (SpeechStateListener item : listeners) {
                                item.onFinished(ready);
                            }
                            return true;
                        }
                    })
                    .subscribe();
            return;
        }
        Logger2.debug(tag, "start download tts zip file");
        Context context = AppHelper.getContext();
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir != null) {
            File dir = new File(externalFilesDir, "bdtts");
            // Deleting the whole bdtts folder removes old model files and any cached zip before
            // the new download; getZipFile recreates the folder later.
            FileUtil.deleteRecursively(dir);
        }

        downloading = true;
        // Created lazily and then kept, so later downloads reuse the same manager and fetcher.
        if (downloader == null) {
            OkHttpClient client = ApiClient.getInstance().getHeadersClient();
            OkHttpFetcher fetcher = new OkHttpFetcher(client);
            downloader = new DownloadManager2.Builder(context)
                    .setFetcher(fetcher)
                    .build();
        }
        // The listener is registered for this URL before enqueue, so progress and results for it
        // reach this handler.
        downloader.addListener(downloadUrl, listener);
        downloader.enqueue(downloadUrl);

    }

    /**
     * The zip is named after its MD5: a configured hash h gives externalFilesDir/bdtts/h, so a
     * changed hash never matches an old archive.
     */
    private File getZipFile(String md5) {
        File externalFilesDir = AppHelper.getContext().getExternalFilesDir(null);
        if (externalFilesDir == null) {
            Logger2.error(tag, "externalFilesDir == null");
            return null;
        }
        File file = new File(externalFilesDir, "bdtts");
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return null;
            }
        }
        return new File(file, md5);
    }

    private boolean isFileValid(String md5, File file) {
        // Hashes the whole file, which reads it fully on the calling thread.
        if (file.exists() && TextUtils.equals(Md5Util.md5File(file), md5)) {
            Logger2.debug(tag, "already exists: md5 = " + md5);
            return true;
        }
        return false;
    }


    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(int progress) {
        for (SpeechStateListener item : listeners) {
            item.onProgress(progress);
        }
    }

    @WorkerThread
    @Override
    public void onError(String fileName) {
        // fileName is the downloaded file; its MD5 is compared with the configured one before
        // anything is unpacked.
        File tempFile = new File(fileName);
        String md5 = Md5Util.md5File(tempFile);
        if (!TextUtils.equals(md5, this.md5)) {
            Logger2.logError("onDownloadComplete: md5 error, md5 = " + md5 + ", mMd5 = " + this.md5);
            // md5 校验失败,按下载失败处理
            onPause();
        } else {
            File zipFile = getZipFile(this.md5);
            // Moves the checked download to the md5-named zip path, so a later startDownload can
            // unzip it without downloading again.
            tempFile.renameTo(zipFile);
            Logger2.debug(tag, "onDownloadComplete zip file");
            unzip(zipFile);
            // downloading is cleared before listeners run, so a listener may start another
            // download from inside onFinished.
            downloading = false;
            boolean ready = isModelReady();
            recordDownloadResult(ready);
            for (SpeechStateListener item : listeners) {
                item.onFinished(ready);
            }
        }
    }

    @WorkerThread
    private void unzip(File zipFile) {
        ZipInputStream zipInputStream = null;
        FileOutputStream fileOutputStream = null;
        byte[] buffer = new byte[1024 * 1024];
        // Entries are extracted next to the zip, that is into the bdtts folder.
        String zipRoot = zipFile.getParent();
        List<String> pendingFiles = new ArrayList<>();

        try {
            zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String name = zipEntry.getName();
                if (!zipEntry.isDirectory()) {
                    String path = zipRoot + File.separator + name;
                    // Throws IOException for any entry whose path resolves outside zipRoot, which
                    // ends the whole extraction through the catch below.
                    ensureInside(zipRoot, path);
                    pendingFiles.add(path);
                    // Each file is first written to its path plus a temp suffix (a.dat goes to
                    // a.dattemp), so existing model files stay whole until every entry has been
                    // read.
                    File tempfile = new File(path + "temp");
                    if (tempfile.exists()) {
                        tempfile.delete();
                    }

                    fileOutputStream = new FileOutputStream(tempfile);
                    int len;
                    while ((len = zipInputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, len);
                    }
                    fileOutputStream.close();
                } else {
                    // Directory entry names end with a slash; dropping the last character, as in
                    // sub/ to sub, gives the folder path.
                    String filePath = name.substring(0, name.length() - 1);
                    ensureInside(zipRoot, zipRoot + File.separator + filePath);
                    File file = new File(zipRoot + File.separator + filePath);
                    file.mkdirs();

                }
                zipInputStream.closeEntry();
            }
            zipInputStream.close();
            // Only after the whole archive is read are the temp files moved into place, each old
            // target being deleted first.
            for (String item : pendingFiles) {
                File temp = new File(item + "temp");
                File target = new File(item);
                if (target.exists()) {
                    target.delete();
                }
                temp.renameTo(target);
            }
        } catch (IOException e) {
            Logger2.error(tag, "unZipFile exception : " + e);
            // On failure, the temp and final files of every entry seen so far are deleted, so no
            // half-written or partly replaced file from this archive remains.
            for (String item : pendingFiles) {
                File temp = new File(item + "temp");
                File target = new File(item);
                if (temp.exists()) {
                    IOUtil.deleteQuietly(temp);
                }
                if (target.exists()) {
                    IOUtil.deleteQuietly(target);
                }
            }
        } finally {
            // fileOutputStream may still be open if a read or write threw in the middle of an
            // entry.
            IOUtil.closeQuietly(fileOutputStream);
            IOUtil.closeQuietly(zipInputStream);
        }
    }

    private void ensureInside(String root, String path) throws IOException {
        String base = new File(root).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // Adding the separator stops a sibling such as /d/bdtts2 from passing for a /d/bdtts root;
        // an entry ../x under /d/bdtts resolves to /d/x and is rejected.
        if (!target.equals(base) && !target.startsWith(base + File.separator)) {
            throw new IOException("zip entry outside target dir: " + path);
        }
    }

    @Override
    public void onPause() {
        Logger2.error(tag, "onDownloadError ()");
        downloading = false;
        recordDownloadResult(false);
        for (SpeechStateListener item : listeners) {
            item.onFinished(false);
        }

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onCancel() {
        // Clears the flag without calling listeners, so they get no onFinished for a cancelled
        // download.
        downloading = false;

    }

    /**
     * Sends a download_tts_plugin stats event with success set to 1 or 0.
     */
    private void recordDownloadResult(boolean isSuccess) {
        HashMap<String, String> map = new HashMap<>();
		if(isSuccess){
			map.put("success", "1");
		}
		else {
			map.put("success", "0");
		}
        StatsUtils.onEvent("download_tts_plugin", "reader", map);
    }

    public interface SpeechStateListener {
        void onProgress(int progress);

        void onFinished(boolean successful);
    }
}
