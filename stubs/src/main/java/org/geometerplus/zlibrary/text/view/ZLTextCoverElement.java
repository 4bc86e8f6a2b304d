// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): a book cover page drawn as one element.
package org.geometerplus.zlibrary.text.view;

import android.graphics.Rect;

import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.text.model.ZLCoverEntry;

import java.util.List;

public abstract class ZLTextCoverElement extends ZLTextElement {
    public abstract void draw(ZLPaintContext context, int width, int height);

    public abstract List<Rect> getRectList();

    public static class Factory {
        /** The factory cover paragraphs are built with; the app registers its own. */
        public static Factory Instance = new Factory();

        public ZLTextCoverElement create(ZLCoverEntry coverEntry) {
            return null;
        }
    }
}
