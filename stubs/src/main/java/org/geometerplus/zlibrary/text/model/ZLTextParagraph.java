// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): a paragraph of text, a title, or a book cover.
package org.geometerplus.zlibrary.text.model;

public class ZLTextParagraph {
    public static final byte TEXT = 0, TITLE = 1, COVER = 2;
    public final byte Kind;
    public final String Text;
    public final ZLCoverEntry Cover;

    public ZLTextParagraph(byte kind, String text, ZLCoverEntry cover) {
        Kind = kind;
        Text = text == null ? "" : text;
        Cover = cover;
    }

    public EntryIterator iterator() {
        return new EntryIterator();
    }

    /** One entry a paragraph: type 1 is text (2 would be an image, which this stand-in never holds). */
    public class EntryIterator {
        public byte getType() {
            return 1;
        }

        public boolean next() {
            return false;
        }
    }
}
