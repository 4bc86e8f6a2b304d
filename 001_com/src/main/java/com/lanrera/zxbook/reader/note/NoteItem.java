/*
 * A list item that carries one BookNoteModel for the adapter.
 */
package com.lanrera.zxbook.reader.note;

import com.lanrera.zxbook.base.arch.ArchItem;

public class NoteItem implements ArchItem {
    BookNoteModel note;
}
