package com.lanrera.zxbook.user.shelf.sync;

import b.w;

import com.c.a.l;
import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.user.shelf.sync.bean.SyncBook;

import d.c.f;
import d.c.o;
import d.c.q;
import d.c.t;

import java.util.List;

/**
 * Endpoints for the current user's list of synced local books. Every call returns its result
 * wrapped in HttpResultBean.
 */
@ApiService
public interface SyncApi {
    @f(a = "/user/localBooks/list")
    HttpResultBean<List<SyncBook>> getSyncBooks();

    /**
     * Saves the read position for one book, keyed by bookKey. Chapter, paragraph, word and char
     * indexes are sent as separate parameters.
     */
    @f(a = "/user/localBooks/add-or-update")
    HttpResultBean<l> uploadReadRecord(@t(a = "bookKey") String bookKey,
                                   @t(a = "chapterId") long chapterId,
                                   @t(a = "paragraphIndex") int paragraphIndex,
                                   @t(a = "wordIndex") int wordIndex,
                                   @t(a = "charIndex") int charIndex);

    @d.c.l
    @o(a = "/user/localBooks/add")
    HttpResultBean<l> uploadBook(@t(a = "bookKey") String bookKey,
                             @t(a = "filemd5") String filemd5,
                             @t(a = "bookName") String bookName,
                             @t(a = "size") long size,
                             @q w.b_2 part);

    @f(a = "/user/localBooks/del")
    HttpResultBean<l> delBook(@t(a = "bookKey") String bookKey);

    /**
     * No fixed path here: the target comes from url on each call.
     */
    @f
    HttpResultBean<String> getDownloadUrl(@d.c.x String url);
}
