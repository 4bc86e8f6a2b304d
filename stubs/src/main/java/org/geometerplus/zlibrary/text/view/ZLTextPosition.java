// Stand-in for FBReader's ZLTextPosition (the app's fork is served by no registry): a place in a text model.
package org.geometerplus.zlibrary.text.view;

public abstract class ZLTextPosition {
    public abstract int getParagraphIndex();

    public abstract int getElementIndex();

    public abstract int getCharIndex();

    public int compareTo(ZLTextPosition p) {
        int d = Integer.compare(getParagraphIndex(), p.getParagraphIndex());
        if (d == 0) d = Integer.compare(getElementIndex(), p.getElementIndex());
        return d != 0 ? d : Integer.compare(getCharIndex(), p.getCharIndex());
    }
}
