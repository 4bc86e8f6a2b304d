/*
 * Search-list type that adds nothing to ShelfData.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.book.list.e.ShelfData;

public class ListItem extends ShelfData {}
