package com.lanrera.zxbook.book.bookstore.filter;

import com.lanrera.network.ServiceBean;

/**
 * A second-level category of the filter page.
 */
@ServiceBean
public class FilterBean {
    public String name;
    public int id;
}
