package com.lanrera.zxbook.reader.render;

import org.geometerplus.zlibrary.text.view.ZLTextCoverElement;

/**
 * The reader's text-engine setup.
 */
public class ReaderModule {
    public static class Initializer {
        /** Cover paragraphs are drawn as the app's book cover. */
        public Initializer() {
            ZLTextCoverElement.Factory.Instance = new BookCoverElement.Factory();
        }
    }
}
