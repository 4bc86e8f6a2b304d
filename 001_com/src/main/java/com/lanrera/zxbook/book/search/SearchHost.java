package com.lanrera.zxbook.book.search;

import com.lanrera.zxbook.base.arch.ArchItem;

import java.util.Collection;

/**
 * Implemented by the parent fragment; SearchResultFragment reaches it through getSearchHost.
 */
public interface SearchHost {
    void setFilterListener(SearchFilterDialog.FilterListener listener);

    void setResultItems(Collection<? extends ArchItem> list);

    void setLocalVisible(boolean localVisible);
}
