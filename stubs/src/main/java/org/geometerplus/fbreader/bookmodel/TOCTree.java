// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): a table-of-contents entry.
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.zlibrary.core.tree.ZLTree;

public class TOCTree extends ZLTree<TOCTree> {
    public static class Reference {
        public final int ParagraphIndex;

        public Reference(int paragraphIndex) {
            ParagraphIndex = paragraphIndex;
        }
    }

    private final String text;
    private final Reference reference;

    public TOCTree(String text, Reference reference) {
        this.text = text;
        this.reference = reference;
    }

    public String getText() {
        return text;
    }

    public Reference getReference() {
        return reference;
    }
}
