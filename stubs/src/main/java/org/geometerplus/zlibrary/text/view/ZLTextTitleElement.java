// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): a chapter title drawn as one element.
package org.geometerplus.zlibrary.text.view;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class ZLTextTitleElement extends ZLTextElement {
    public final String Text;
    private final List<Rect> rects = new ArrayList<>();

    public ZLTextTitleElement(String text) {
        Text = text;
    }

    /** The rects of the title's lines, filled by whoever lays the title out. */
    public List<Rect> getRectList() {
        return rects;
    }
}
