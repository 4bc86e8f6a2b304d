/*
 * Downloads a book file and its certificate for a media id into local storage, blocking the
 * calling thread. download marks the id as in progress and calls prepareBook, which does nothing
 * when both files already exist. Otherwise prepareBook streams the content into a tmp folder,
 * renames it into place, then posts for the certificate and writes it out. A network listener
 * keeps the shared isWifi flag current. When extra data use is not allowed, that flag makes the
 * manager refuse large books off Wi-Fi and stop a running write when Wi-Fi drops. Failures surface
 * as DangDangException with a numeric code.
 */
package com.lanrera.zxbook.cp.dangdang;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.lanrera.android.identity.DeviceUtils;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.FileUtil;
import com.lanrera.android.util.IOUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.lib.dangdang.CssAssets;
import com.lanrera.lib.dangdang.config.DangUrl;
import com.lanrera.lib.dangdang.config.DangUrlProvider;
import com.lanrera.lib.dangdang.net.DDBookCert;
import com.lanrera.lib.dangdang.net.DDHttpResult;
import com.lanrera.network.ApiClient;
import com.lanrera.network.NetworkMonitor;
import com.lanrera.network.NetworkType;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.user.account.UserManager;

import retrofit2.Call;
import retrofit2.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class DangDownloadManager {
    public Set<String> downloadingBooks = new HashSet<>();
    /**
     * Written by the network listener and read during downloads, so it can change while
     * writeStreamToFile is in its read loop.
     */
    boolean isWifi;
    private DangUrlProvider dangUrlProvider;
    /**
     * Any network type other than WIFI sets isWifi to false.
     */
    private NetworkMonitor.NetworkListener networkListener = new NetworkMonitor.NetworkListener() {
        @Override
        public void onNetworkChanged() {
            if (NetworkMonitor.getInstance().getNetworkType() == NetworkType.WIFI) {
                isWifi = true;
            } else {
                isWifi = false;
            }
        }
    };

    public static DangDownloadManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The listener is registered and isWifi is read at once, so the flag is correct before the
     * first network change. The URL provider asks the config on each call.
     */
    private DangDownloadManager() {
        NetworkMonitor.getInstance().addListener(networkListener);
        isWifi = NetworkMonitor.getInstance().getNetworkType() == NetworkType.WIFI;
        dangUrlProvider = new DangUrlProvider() {
            @Override
            public DangUrl getDangUrl() {
                return Config.DANG_DANG_CONFIG.getObjectValue(DangUrl.class);
            }
        };
    }

    /**
     * This blocks on network I/O on the calling thread. The id is removed from downloadingBooks
     * when prepareBook returns or throws.
     */
    public void download(String mediaId, boolean isFull, boolean allowFlow) throws DangDangException {
        downloadingBooks.add(mediaId);
        try {
            prepareBook(mediaId, isFull, allowFlow);
        } finally {
            downloadingBooks.remove(mediaId);
        }
    }

    /**
     * Sends a HEAD request and returns its Content-Length. An HTML reply leads to code 2. An I/O
     * failure or an unparseable length returns -1, which passes the caller's size limit.
     */
    @SuppressWarnings("all")
    private long fetchBookSize(String mediaId, boolean isFull, String uid, String checkSum, String deviceId)
            throws DangDangException {
        try {
            DangUrl dangUrl = dangUrlProvider.getDangUrl();
            Response<Void> response = ApiClient.getInstance().getService(DangDangSerice.class)
                    .getBookSize(dangUrl.bookUrl, CssAssets.getSalerId(dangUrlProvider), uid, mediaId, isFull, checkSum, deviceId)
                    .execute();
            Long size = parseContentLength(response);
            if (size != null) {
                return size;
            }
            throw new DangDangException(2, "response error!");
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }

    @Nullable
    private Long parseContentLength(Response response) throws DangDangException {
        if (response == null || response.headers() == null) {
            return -1L;
        }
        Headers headers = response.headers();
        final String contentType = headers.get("Content-Type");
        if (contentType != null && contentType.toLowerCase(Locale.CHINA).startsWith("text/html")) {
            return null;
        }
        String contentLength = headers.get("Content-Length");
        if (contentLength == null) {
            throw new DangDangException(2, "no length in header!");
        }
        return Long.parseLong(contentLength);
    }


    /**
     * If either file is missing, both are fetched again: the content first, then the certificate,
     * which is requested only if the content step did not throw. A failed certificate fetch
     * returns null rather than throwing.
     */
    private void prepareBook(String mediaId, boolean isFull, boolean allowFlow) throws DangDangException {

        String uid = UserManager.getInstance().getFlymeUid();
        Context context = getContext();

        String bookPath = CssAssets.getBookFilePath(context, mediaId, isFull);
        String certPath = CssAssets.getKeyFilePath(context, mediaId, isFull);

        if (!new File(bookPath).exists() || !new File(certPath).exists()) {

            downloadBookContent(isFull, uid, bookPath, mediaId, allowFlow);

            fetchCertificate(context, isFull, certPath, mediaId, uid);
        }
    }

    @Nullable
    @SuppressWarnings("all")
    private String downloadBookContent(boolean isFull, String uid, String bookPath, String mediaId, boolean allowFlow) throws DangDangException {
        String deviceId = DeviceUtils.getImei(AppHelper.getContext());
        String salerId = CssAssets.getSalerId(dangUrlProvider);
        // The same checksum, device id and saler id go to both the HEAD and the GET, so the size
        // check describes the file that is downloaded.
        String checkSum = CssAssets.getCheckSum(uid, deviceId,
                CssAssets.getDeviceKey(dangUrlProvider), String.valueOf(isFull), mediaId, salerId);
        // 3145728 bytes is 3 × 1024 × 1024. Off Wi-Fi without allowFlow, a 4,000,000-byte book is
        // refused with code 1 before any content request is made. The HEAD request is sent only in
        // that off-Wi-Fi case.
        if (!allowFlow && !isWifi && fetchBookSize(mediaId, isFull, uid, checkSum, deviceId) > 3145728) {
            throw new DangDangException(1, "too large!");
        }

        Response<ResponseBody> response = null;
        try {
            // If this call fails, a DangDangException is thrown.
            response = ApiClient.getInstance()
                    .getService(DangDangSerice.class, true)
                    .getBookContent(dangUrlProvider.getDangUrl().bookUrl, salerId, uid, mediaId, isFull, checkSum, deviceId)
                    .execute();
        } catch (IOException e) {
            e.printStackTrace();
            throw new DangDangException(2, "response error!");
        }
        // A null response or body skips the write, and the method returns null without throwing;
        // prepareBook still goes on to the certificate.
        ResponseBody body = response != null ? response.body() : null;
        InputStream inputStream = body != null ? body.byteStream() : null;
        final String bookTempPath;
        if (inputStream != null) {
            try {
                Long length = parseContentLength(response);
                if (length == null) {
                    throw new DangDangException(2, "response error!");
                }
                // Lengths from 0 to 199 bytes only show a toast and the download continues; a
                // length of -1 skips the toast.
                if (length != null && length >= 0 && length < 200) {
                    ToastUtil.showShortToast("get dangdang book error!");
                }
                // Writing into a tmp folder first means a partial file never sits at bookPath,
                // which prepareBook treats as proof that the book is already downloaded.
                bookTempPath = getTempPath(bookPath);
                if (!writeStreamToFile(inputStream, bookTempPath, allowFlow)) {
                    throw new DangDangException(2, "response error!");
                }
                if (!new File(bookTempPath).renameTo(new File(bookPath))) {
                    throw new DangDangException(3, "rename fail!");
                }
            } finally {
                // Closing the body in finally releases the response even when the write or the
                // rename throws.
                IOUtil.closeQuietly(body);
            }
        } else {
            bookTempPath = null;
        }
        return bookTempPath != null ? bookPath : null;
    }

    /**
     * For example, /a/b/book.epub maps to /a/b/tmp/book.epub; writeStreamToFile creates the tmp
     * folder.
     */
    private String getTempPath(String bookPath) {
        File bookFile = new File(bookPath);
        File parent = bookFile.getParentFile();
        String fileName = bookFile.getName();
        File tmpDir = new File(parent, "tmp");

        File tmpFile = new File(tmpDir, fileName);
        return tmpFile.getPath();
    }

    @Nullable
    @SuppressWarnings("all")
    private String fetchCertificate(Context context, boolean isFull, String certPath, String mediaId, String uid) {
        // The request combines the device id, media id, full flag, saler id, device key and uid,
        // and is posted as a form-encoded body.
        String requestData = CssAssets.buildCertRequest(context,
                DeviceUtils.getImei(AppHelper.getContext()), mediaId, isFull
                , CssAssets.getSalerId(dangUrlProvider), CssAssets.getDeviceKey(dangUrlProvider), uid);

        Call<DDHttpResult<DDBookCert>> call = ApiClient.getInstance().getService(DangDangSerice.class)
                .getBookCert(dangUrlProvider.getDangUrl().certUrl,
                        RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), requestData));
        DDHttpResult<DDBookCert> body = null;
        try {
            // An I/O failure leaves body null, so the method returns null instead of throwing.
            body = call.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String path = null;
        // Only the code string "0" counts as success. The certificate text is written using the
        // platform default charset.
        if (body != null && TextUtils.equals(body.code, String.valueOf(0))) {
            // write cert to file
            FileUtil.writeBytes(certPath, body.data.cert.getBytes());
            path = certPath;
        }
        return path;
    }


    /**
     * 文件写入，支持C面断网断量控制。
     */
    @SuppressWarnings("all")
    public boolean writeStreamToFile(InputStream is, String filePath, boolean allowFlow) throws DangDangException {
        Logger2.info("DangDownloadManager", "inputStream2File() called with: is = [" + is + "], path = [" + filePath + "], force = [" + allowFlow + "]");
        File file = new File(filePath);
        // Creates the tmp folder that getTempPath points into.
        FileUtil.ensureDirectory(file.getParentFile().getPath());

        FileOutputStream fileOutputStream = null;
        boolean result = true;
        byte[] buf = new byte[4096];
        try {
            fileOutputStream = new FileOutputStream(file);
            int len = -1;
            // After each chunk of up to 4096 bytes, the loop checks isWifi. If Wi-Fi has been lost
            // and allowFlow is false, it flushes what was written and throws code 4, leaving the
            // partial file in the tmp folder.
            while ((len = is.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, len);
                if (!isWifi && !allowFlow) {
                    fileOutputStream.flush();
                    result = false;
                    throw new DangDangException(4, "网络变化");
                }
            }
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // Returning false makes downloadBookContent throw code 2.
            result = false;
        } finally {
            IOUtil.closeQuietly(fileOutputStream);
        }

        return result;
    }

    /**
     * Gives the application context, which prepareBook uses to build the book and key file paths.
     */
    Context getContext() {
        return AppHelper.getContext();
    }

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization creates the instance exactly once.
     */
    private static class SingletonHolder {
        private static DangDownloadManager instance = new DangDownloadManager();
    }

}
