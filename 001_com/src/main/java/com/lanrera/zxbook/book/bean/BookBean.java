package com.lanrera.zxbook.book.bean;

import com.lanrera.network.ServiceBean;

/**
 * A recommended book list entry (only the result type of BookApiService.getCardRecommend).
 */
@ServiceBean
public class BookBean {
}
