/*
 * Declares no members of its own; ReadProgressHolder binds this type and reads the inherited
 * download fields.
 */
package com.lanrera.zxbook.book.list.e;

public class SimpleDownloadableBookItem extends DownloadableBookItem {
}
