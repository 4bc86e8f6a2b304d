// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): a place in a model: paragraph, element and character.
package org.geometerplus.zlibrary.text.view;

public class ZLTextWordCursor extends ZLTextPosition {
    private ZLTextParagraphCursor paragraph;
    private int elementIndex;
    private int charIndex;

    public ZLTextWordCursor() {
    }

    public ZLTextWordCursor(ZLTextParagraphCursor cursor) {
        setCursor(cursor);
    }

    public void setCursor(ZLTextParagraphCursor cursor) {
        paragraph = cursor;
        elementIndex = 0;
        charIndex = 0;
    }

    public void setCursor(ZLTextWordCursor cursor) {
        paragraph = cursor.paragraph;
        elementIndex = cursor.elementIndex;
        charIndex = cursor.charIndex;
    }

    public ZLTextParagraphCursor getParagraphCursor() {
        return paragraph;
    }

    public boolean isNull() {
        return paragraph == null;
    }

    public void moveToParagraph(int index) {
        if (paragraph != null && index != paragraph.Index) {
            paragraph = new ZLTextParagraphCursor(paragraph.Model, index);
        }
        elementIndex = 0;
        charIndex = 0;
    }

    public void moveTo(int element, int ch) {
        // Throws NullPointerException on a null cursor, unlike FBReader's moveTo, which does
        // nothing when the cursor is null.
        elementIndex = Math.max(0, Math.min(element, paragraph.getParagraphLength()));
        charIndex = ch;
    }

    public void moveToParagraphEnd() {
        elementIndex = paragraph.getParagraphLength();
        charIndex = 0;
    }

    public boolean previousParagraph() {
        if (paragraph.isFirst()) {
            return false;
        }
        moveToParagraph(paragraph.Index - 1);
        return true;
    }

    public boolean nextParagraph() {
        if (paragraph.isLast()) {
            return false;
        }
        moveToParagraph(paragraph.Index + 1);
        return true;
    }

    public void previousWord() {
        if (elementIndex > 0) {
            elementIndex--;
        }
        charIndex = 0;
    }

    public void nextWord() {
        elementIndex++;
        charIndex = 0;
    }

    public boolean isStartOfParagraph() {
        return elementIndex == 0 && charIndex == 0;
    }

    public boolean isEndOfParagraph() {
        return elementIndex >= paragraph.getParagraphLength();
    }

    public boolean isEndOfText() {
        return isEndOfParagraph() && paragraph.isLast();
    }

    public ZLTextElement getElement() {
        return paragraph.getElement(elementIndex);
    }

    @Override
    public int getParagraphIndex() {
        return paragraph == null ? 0 : paragraph.Index;
    }

    @Override
    public int getElementIndex() {
        return elementIndex;
    }

    @Override
    public int getCharIndex() {
        return charIndex;
    }
}
