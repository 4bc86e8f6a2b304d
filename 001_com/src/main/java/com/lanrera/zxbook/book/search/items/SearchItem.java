/*
 * Concrete search item with no members beyond SearchItemBase.
 */
package com.lanrera.zxbook.book.search.items;

public class SearchItem extends SearchItemBase {}
