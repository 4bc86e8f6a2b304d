// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): collects the text between two positions.
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.text.model.ZLTextModel;

public class TextBuildTraverser {
    private final ZLTextModel model;
    private final StringBuilder text = new StringBuilder();

    public TextBuildTraverser(ZLTextModel model) {
        this.model = model;
    }

    /** Both ends inclusive; paragraphs are joined by a line break. */
    public void traverse(ZLTextPosition from, ZLTextPosition to) {
        int last = Math.min(to.getParagraphIndex(), model.getParagraphsNumber() - 1);
        for (int p = from.getParagraphIndex(); p <= last; p++) {
            ZLTextParagraphCursor cursor = new ZLTextParagraphCursor(model, p);
            int start = p == from.getParagraphIndex() ? from.getElementIndex() : 0;
            int end = p == to.getParagraphIndex() ? Math.min(to.getElementIndex(), cursor.getParagraphLength() - 1) : cursor.getParagraphLength() - 1;
            if (p != from.getParagraphIndex()) {
                text.append('\n');
            }
            for (int i = start; i <= end; i++) {
                ZLTextElement e = cursor.getElement(i);
                text.append(e instanceof ZLTextWord ? ((ZLTextWord) e).Text : e instanceof ZLTextTitleElement ? ((ZLTextTitleElement) e).Text : "");
            }
        }
    }

    public String getText() {
        return text.toString();
    }
}
