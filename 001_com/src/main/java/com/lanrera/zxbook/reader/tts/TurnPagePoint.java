/*
 * Marks where a page ends in the spoken text: the page's last paragraph index in the player's list
 * and that paragraph's length, which triggers a page turn once reached.
 */
package com.lanrera.zxbook.reader.tts;

public class TurnPagePoint {

    private int paragraphIndex;
    private int textLength;

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    public void setParagraphIndex(int paragraphIndex) {
        this.paragraphIndex = paragraphIndex;
    }

    public int getTextLength() {
        return textLength;
    }

    public void setTextLength(int textLength) {
        this.textLength = textLength;
    }

    @Override
    public String toString() {
        return "TurnPagePoint{" +
                "mParagraphInfoIndex=" + paragraphIndex +
                ", mTextLength=" + textLength +
                '}';
    }
}
