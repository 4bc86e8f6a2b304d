/*
 * Thin static facade over the sync service endpoints: each method looks up the SyncApi service
 * from ApiClient, makes one blocking call and unwraps the HttpResultBean. Failures in the upload,
 * read-position, delete and URL calls are logged and turn into null or false. Fetching the book
 * list instead logs and rethrows, so its callers must handle exceptions.
 */
package com.lanrera.zxbook.user.shelf.sync;

import android.support.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.google.gson.JsonObject;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.Md5Util;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.user.shelf.sync.bean.SyncBook;

import java.io.File;
import java.util.List;

public class SyncApiWrapper {
    /**
     * Looked up on every call rather than cached, so each request goes through
     * ApiClient.getInstance().getService.
     */
    private static SyncApi api() {
        return ApiClient.getInstance().getService(SyncApi.class, true);
    }

    @Nullable
    public static List<SyncBook> fetchSyncBooks() {
        try {
            HttpResultBean<List<SyncBook>> httpResultBean = api().getSyncBooks();
            // A null response bean yields null, which callers can tell apart from an empty list.
            return httpResultBean == null ? null : httpResultBean.getValue();
        } catch (Exception e) {
            Logger2.error("SyncApiWrapper", "getSyncBooks: ");
            // Rethrown after logging, unlike the other wrappers, so fetchRemoteBooks and its
            // callers see the exception.
            throw e;
        }
    }

    public static HttpResultBean<JsonObject> uploadBook(String bookId, File file) {
        HttpResultBean<JsonObject> result = null;
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        try {
            // The file travels as a multipart part named "file" with its own name, and its MD5,
            // name and byte length go as separate arguments. The MD5 is computed inside the try,
            // so a hashing failure is logged and returns null just like a network failure.
            result = api().uploadBook(bookId, Md5Util.md5File(file), file.getName(), file.length(), part);
        } catch (Exception e) {
            Logger2.error("SyncApiWrapper", "uploadBook: ", e);
        }
        return result;
    }

    public static HttpResultBean<JsonObject> uploadReadRecord(String bookId, ReadPosition readPosition) {
        HttpResultBean<JsonObject> result = null;
        try {
            result = api().uploadReadRecord(bookId, readPosition.chapterId, readPosition.paragraphIndex, readPosition.elementIndex, readPosition.charIndex);
        } catch (Exception e) {
            Logger2.info("SyncApiWrapper", "uploadReadRecord: error!", e);
        }
        return result;
    }

    public static boolean delBook(String bookId) {
        HttpResultBean<JsonObject> result = null;
        try {
            result = api().delBook(bookId);
        } catch (Exception e) {
            Logger2.error("SyncApiWrapper", "delBook: ", e);
        }
        // True only when a response arrived and reports success; an exception or a null bean gives
        // false.
        return result != null && result.isSuccess();
    }

    @Nullable
    public static String getDownloadUrl(String url) {
        HttpResultBean<String> result = null;
        try {
            result = api().getDownloadUrl(url);
        } catch (Exception e) {
            Logger2.error("SyncApiWrapper", "delBook: ", e);
        }
        return result != null ? result.getValue() : null;
    }
}
