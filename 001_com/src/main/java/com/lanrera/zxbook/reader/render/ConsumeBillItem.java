package com.lanrera.zxbook.reader.render;

import org.geometerplus.zlibrary.core.image.ZLImageManager;

/**
 * Image setup of the text engine.
 */
public class ConsumeBillItem {
    public static class Initializer {
        /** Keeps an image manager in place, the reader's own unless one is there already. */
        public Initializer() {
            if (ZLImageManager.Instance() == null) {
                new com.lanrera.zxbook.reader.image.ZLAndroidImageManager2();
            }
        }
    }
}
