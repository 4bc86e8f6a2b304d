// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): a word, a single CJK character or punctuation mark, or a space.
package org.geometerplus.zlibrary.text.view;

public class ZLTextWord extends ZLTextElement {
    public final String Text;

    public ZLTextWord(String text) {
        Text = text;
    }
}
