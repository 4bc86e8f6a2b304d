// Stand-in for the DangDang EPUB engine's ParagraphTextHandler: receives one paragraph's text.
package com.dangdang.reader.dread.jni;

import com.dangdang.reader.dread.data.ParagraphText;

public class ParagraphTextHandler {
    private ParagraphText paragraphText = new ParagraphText("", 0, 0);

    public void setParagraphText(ParagraphText paragraphText) {
        this.paragraphText = paragraphText;
    }

    public ParagraphText getParagraphText() {
        return paragraphText;
    }
}
