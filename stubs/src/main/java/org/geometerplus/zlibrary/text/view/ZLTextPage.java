// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): a page: start and end cursors and the areas laid out between them.
package org.geometerplus.zlibrary.text.view;

public class ZLTextPage {
    public final ZLTextWordCursor StartCursor = new ZLTextWordCursor();
    public final ZLTextWordCursor EndCursor = new ZLTextWordCursor();
    public final ZLTextElementAreaVector TextElementMap = new ZLTextElementAreaVector();
    public int PaintState;
    /** Pixels left free under the last line, set by the layout. */
    public int BottomSpace;

    public void reset() {
        StartCursor.setCursor((ZLTextParagraphCursor) null);
        EndCursor.setCursor((ZLTextParagraphCursor) null);
        TextElementMap.clear();
        PaintState = 0;
        BottomSpace = 0;
    }

    public int getBottomSpaceHeight() {
        return BottomSpace;
    }
}
