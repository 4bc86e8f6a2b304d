// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): a tree whose iterator walks its nodes depth first, itself excluded.
package org.geometerplus.zlibrary.core.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ZLTree<T extends ZLTree<T>> implements Iterable<T> {
    protected final List<T> children = new ArrayList<>();

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public TreeIterator iterator() {
        List<T> all = new ArrayList<>();
        collect(all);
        return new TreeIterator(all.iterator());
    }

    void collect(List<T> all) {
        for (T child : children) {
            all.add(child);
            child.collect(all);
        }
    }

    public class TreeIterator implements Iterator<T> {
        private final Iterator<T> it;

        TreeIterator(Iterator<T> it) {
            this.it = it;
        }

        public boolean hasNext() {
            return it.hasNext();
        }

        public T next() {
            return it.next();
        }
    }
}
