/*
 * Lets the web page add books to the current user's bookshelf. addBooks parses a JSON array into
 * BookShelfRecordH5 items, converts each one to a BookShelfRecord and hands them to
 * BookShelfManager with the current user id, all on an io thread. It then replies true or false on
 * the main thread, and pending work is disposed in onDestroy.
 */
package com.lanrera.zxbook.hybrid.handler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.hybrid.method.ParamName;
import com.lanrera.android.hybrid.method.ResponseParam;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.zxbook.hybrid.BookShelfRecordH5;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BookShelfHandler extends AbstractHandler {

    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    @HandlerMethod
    public void addBooks(@ParamName(value = "books") String books, @ResponseParam final HandlerMethodInfo.ResponseCallback callback){
        Logger2.debug("BookShelfHandler","addBooks() called with: json = [" + books + "], callback = [" + callback + "]");
        // fromCallable runs saveBooks only when subscribed, so parsing and conversion happen on
        // the io scheduler set below, not on the caller's thread.
        disposables.add(Observable.fromCallable(new Callable() {
            @Override
            public Object call() throws Exception {
                return saveBooks();
            }

            // 这里强烈依赖H5的数据结构。H5必须把后面的字段直接转为jsonString。进行消费。
            public Boolean saveBooks() throws Exception {
                final List<BookShelfRecordH5> books1 = (List<BookShelfRecordH5>) JsonUtil.fromJsonType(books,  new com.google.gson.reflect.TypeToken<List<BookShelfRecordH5>>(){}.getType());
                final List<BookShelfRecord> records = new ArrayList<>();
                for (BookShelfRecordH5 bookShelfRecordH5 : books1) {
                    // Only the id, name, image URL and last chapter index come from the page. The
                    // third argument is always an empty string and the fifth is always 1.
                    records.add( new BookShelfRecord(bookShelfRecordH5.bookId, bookShelfRecordH5.bookName, "", bookShelfRecordH5.imageUrl, 1, bookShelfRecordH5.lastChapterIndex));
                }
                final long currentUserId = UserManager.getInstance().getCurrentUserId();
                // saveBooks returns true as soon as this call returns without throwing, and that
                // true becomes the reply.
                BookShelfManager.getInstance().addRecordsAsync(records, currentUserId);

                return true;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        callback.respond(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Malformed JSON, a null parsed list or any other exception inside
                        // saveBooks ends here and answers false.
                        Logger2.error("BookShelfHandler", "addBook error: ", throwable);
                        callback.respond(false);
                    }
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.BookShelfHandler";
    }
}
