package com.lanrera.zxbook.hybrid.handler;

import a.a.d.e;
import a.a.f_2;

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

    private a.a.b.a_2 disposables = new a.a.b.a_2();

    @HandlerMethod
    public void addBooks(@ParamName(value = "books") String books, @ResponseParam final HandlerMethodInfo.ResponseCallback callback){
        Logger2.debug("BookShelfHandler","addBooks() called with: json = [" + books + "], callback = [" + callback + "]");
        disposables.a(f_2.a(new Callable() {
            @Override
            public Object call() throws Exception {
                return saveBooks();
            }

            // 这里强烈依赖H5的数据结构。H5必须把后面的字段直接转为jsonString。进行消费。
            public Boolean saveBooks() throws Exception {
                final List<BookShelfRecordH5> books1 = (List<BookShelfRecordH5>) JsonUtil.fromJsonType(books,  new com.c.a.c.a_2<List<BookShelfRecordH5>>(){}.b());
                final List<BookShelfRecord> records = new ArrayList<>();
                for (BookShelfRecordH5 bookShelfRecordH5 : books1) {
                    records.add( new BookShelfRecord(bookShelfRecordH5.bookId, bookShelfRecordH5.bookName, "", bookShelfRecordH5.imageUrl, 1, bookShelfRecordH5.lastChapterIndex));
                }
                final long currentUserId = UserManager.getInstance().getCurrentUserId();
                BookShelfManager.getInstance().addRecordsAsync(records, currentUserId);

                return true;
            }
        }).b(a.a.h.a_2.b())
                .a(a.a.a.b.a_2.a())
                .a(new e<Boolean>() {
                    @Override
                    public void a(Boolean aBoolean) throws Exception {
                        callback.respond(true);
                    }
                }, new e<Throwable>() {
                    @Override
                    public void a(Throwable throwable) throws Exception {
                        Logger2.error("BookShelfHandler", "addBook error: ", throwable);
                        callback.respond(false);
                    }
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.a();
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.BookShelfHandler";
    }
}
