package com.lanrera.zxbook.reader.note;

/**
 * note item in dialog
 */

public class DialogNoteItem extends NoteItem {
    /**
     * The current user's name and avatar, empty when logged out.
     */
    String nickname;
    String icon;
}
