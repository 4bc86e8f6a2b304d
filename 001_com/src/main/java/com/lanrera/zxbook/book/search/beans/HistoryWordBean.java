package com.lanrera.zxbook.book.search.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored search history, oldest word first.
 */
public class HistoryWordBean {
    public List<String> keywords = new ArrayList<>();
}
