/*
 * List item type that adds nothing to ShelfBookItem.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.book.list.e.ShelfBookItem;

public class RechargeList extends ShelfBookItem {
}
