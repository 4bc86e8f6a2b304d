package com.lanrera.zxbook.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.book.content.Content;
import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.user.account.UserManager;

import java.util.concurrent.Executors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class BookManagerTest {
    @BeforeClass
    public static void server() throws Exception {
        Backend.shared();
    }

    @Test
    public void catalogAndChapterTextComeFromTheServer() throws Exception {
        // the app calls its managers off the main thread (Room refuses the main thread)
        Executors.newSingleThreadExecutor().submit(() -> {
            // a new reader, who has bought nothing (the server shares its state across tests)
            UserManager users = UserManager.getInstance();
            users.completeLogin(users.requestAuthEntity(AuthType.MZ, "code-book-reader"), false);
            CatalogBean catalog = BookManager.getInstance().getCatalog(102);
            assertEquals("第二章 雨夜", catalog.getChaptersIgnoreVolume().get(1).name);
            Content free = BookManager.getInstance().getBookContent(-1, 102, 102001, false);
            assertFalse(free.isPreview());
            assertTrue(free.getContent().startsWith("城南有一条老街"));
            // chapter 2 is locked for a reader who has not bought it: only the preview comes back
            Content locked = BookManager.getInstance().getBookContent(-1, 102, 102002, false);
            assertTrue(locked.isPreview());
            assertTrue(locked.getContent().length() <= 50);
            return null;
        }).get();
    }
}
