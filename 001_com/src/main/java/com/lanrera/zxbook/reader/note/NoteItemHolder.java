/*
 * Binds one row of the notes list: chapter name, quoted text, reading progress, note text and
 * modification time. Highlights without note text hide the note line. Taps and long presses are
 * forwarded to the holder's item listener with the item and its position. Theme colors are
 * reapplied on every bind.
 */
package com.lanrera.zxbook.reader.note;

import android.support.annotation.Keep;
import android.view.View;
import android.widget.TextView;

import com.lanrera.android.util.DateUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;

public class NoteItemHolder extends BaseViewHolder<NoteItem> {
    private TextView oriTitleText;
    private TextView oriText;
    private TextView noteText;
    private TextView progressText;
    private TextView timeText;

    public NoteItemHolder(View itemView) {
        super(itemView);

        oriTitleText = findViewById(R.id.ori_title_text);
        oriText = findViewById(R.id.ori_text);
        noteText = findViewById(R.id.note_text);
        progressText = findViewById(R.id.progress);
        timeText = findViewById(R.id.time);
    }

    @Keep
    public int getLayoutId() {
        return R.layout.item_note;
    }

    @Override
    protected void bindItem(NoteItem item, int index) {
        // Runs on every bind, so a reused row picks up a theme change.
        applyTheme();
        BookNoteModel note = item.note;
        oriTitleText.setText(note.chapterName);
        oriText.setText(note.text);
        progressText.setText(note.progress);
        // A highlight without text hides the note line; every other case shows it. VISIBLE must be
        // set again because a reused row may still be hidden from an earlier item.
        if (note.isSignOnly()) {
            noteText.setVisibility(View.GONE);
        } else {
            noteText.setVisibility(View.VISIBLE);
            noteText.setText(note.note);
        }

        // Same time format as the dialog rows.
        timeText.setText(DateUtil.formatMillis(note.modifyTime, "yyyy-MM-dd HH:mm:ss"));

        // A plain tap is forwarded as COMMON_ITEM_CLICK with this bind's item and index.
        itemView.setOnClickListener(v -> getClickListener().onItemAction(ItemClickListener.ItemAction.COMMON_ITEM_CLICK, item, index));
        itemView.setOnLongClickListener(v -> {
            getClickListener().onItemAction(ItemClickListener.ItemAction.COMMON_ITEM_LONG_CLICK, item, index);
            // Returning true consumes the long press so no plain click follows it.
            return true;
        });
    }

    private void applyTheme() {
        ReaderTheme2 theme = ReadingConfig.getInstance().getThemeStyle();
        noteText.setTextColor(theme.getSelectedTextColor());
        oriText.setTextColor(theme.getBorderColor());
        timeText.setTextColor(theme.getBorderColor());
        oriTitleText.setTextColor(theme.getSliderColor());
        progressText.setTextColor(theme.getSliderColor());
    }
}
