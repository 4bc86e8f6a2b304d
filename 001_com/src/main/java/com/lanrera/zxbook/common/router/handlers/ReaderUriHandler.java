/*
 * Opens the reader from a /reader link, either from a local file path or at a position in a book.
 * With no path, it reads the book, chapter and in-chapter position from the query. If the user is
 * signed out, it starts auto-login on an IO thread, and it opens the reader once that step ends,
 * whether it succeeds or fails.
 */
package com.lanrera.zxbook.common.router.handlers;

import io.reactivex.schedulers.Schedulers;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.StringUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.common.router.UriHandler;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.view.dialog.LoadingDialog;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;

/**
 * 打开阅读器
 */
public class ReaderUriHandler implements UriHandler {

    /**
     * The Disposable returned by subscribe is dropped, so the chain can't be cancelled from here,
     * and the lint warning for that is suppressed.
     */
    @SuppressLint("CheckResult")
    @Override
    public void handle(final Context context, Uri uri) {
        Logger2.debug("ReaderUriHandler", "handle uri : " + uri);
        String path = uri.getQueryParameter("path");
        // A non-empty path takes priority over every other parameter and skips the login step. It
        // uses the same source value, 6, as the default below.
        if (!TextUtils.isEmpty(path)) {
            ReaderActivity.startReaderByPath(context, path, 6);
            return;
        }
        // Missing or unparsable values fall back to defaults: book 0, chapter -1, positions 0 and
        // source 6. Type stays null if it is absent.
        final long bookId = StringUtil.parseLong(uri.getQueryParameter("bookId"), 0);
        final long chapterId = StringUtil.parseLong(uri.getQueryParameter("chapterId"), -1);
        final int paraIdx = StringUtil.parseInt(uri.getQueryParameter("paraIdx"), 0);
        final int elementIndex = StringUtil.parseInt(uri.getQueryParameter("elementIndex"), 0);
        final int charIndex = StringUtil.parseInt(uri.getQueryParameter("charIndex"), 0);
        final int source = StringUtil.parseInt(uri.getQueryParameter("source"), 6);
        final String type = uri.getQueryParameter("type");

        UserManager.getInstance().isLoggedInAsync()
                .map(loggedIn -> {
                    if (!loggedIn) {
                        Logger2.debug("ReaderUriHandler", "has not login");
                        UserManager.getInstance().autoLogin();
                    }
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .compose(new LoadingTransformer(new LoadingTransformer.DialogProvider() {
                    @Override
                    public LoadingTransformer.LoadingCallback getDialog() {
                        return new LoadingDialog(context, AppHelper.getContext().getResources().getString(R.string.loading_to_login));
                    }
                }))
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                               @Override
                               public void accept(Boolean aBoolean) throws Exception {
                                   ReaderActivity.startReaderFromEntrance(context, bookId
                                           , chapterId, paraIdx, elementIndex, charIndex, source, type);
                               }
                           },
                        new io.reactivex.functions.Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Logger2.error("ReaderUriHandler", "handle exception : " + throwable);
                                ReaderActivity.startReaderFromEntrance(context, bookId
                                        , chapterId, paraIdx, elementIndex, charIndex, source, type);
                            }
                        });
    }

    @Override
    public String getPath() {
        return "/reader";
    }
}
