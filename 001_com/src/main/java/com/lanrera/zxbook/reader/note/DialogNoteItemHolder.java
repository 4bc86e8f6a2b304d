/*
 * Binds one row of the note list shown inside a dialog: the note text, its modification time, and
 * the writer's nickname and avatar. Taps are forwarded to the holder's item listener as EDIT for
 * the title and DELETE for the close icon, together with the item and its position. Theme colors
 * are applied once, when the holder is built.
 */
package com.lanrera.zxbook.reader.note;

import android.support.annotation.Keep;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.android.util.DateUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;

/**
 * 对话框中展示笔记列表时的item
 */

public class DialogNoteItemHolder extends BaseViewHolder<DialogNoteItem> {
    private TextView noteText;
    private ImageView iconView;
    private TextView nameText;
    private TextView timeText;
    private ImageView closeButton;
    private View contentArea;
    private TextView titleText;
    /**
     * Rebuilt on every bind so it captures that bind's item and index.
     */
    private View.OnClickListener clickListener2;

    public DialogNoteItemHolder(View itemView) {
        super(itemView);
        noteText = findViewById(R.id.note_text);
        iconView = findViewById(android.R.id.icon);
        nameText = findViewById(R.id.name);
        timeText = findViewById(R.id.time);
        titleText = findViewById(android.R.id.text1);
        closeButton = findViewById(R.id.iv_close);
        contentArea = findViewById(R.id.content_area);
        // Runs only here, not on each bind.
        applyTheme();
    }

    private void applyTheme() {
        ReaderTheme2 theme = ReadingConfig.getInstance().getThemeStyle();
        timeText.setTextColor(theme.getCatalogColor());
        noteText.setTextColor(theme.getSubtitleColor());
        nameText.setTextColor(theme.getChipColor());
        titleText.setTextColor(theme.getChipColor());
        // Tints the row background with the same theme color used for the note editor's box.
        ImageUtils.setViewTintColor(contentArea, theme.getClockColor());
    }

    @Keep
    public int getLayoutId() {
        return R.layout.item_dialog_note;
    }

    @Override
    protected void bindItem(DialogNoteItem item, int index) {
        BookNoteModel note = item.note;
        noteText.setText(note.note);
        // Formats the modification time in milliseconds with a 24-hour clock, for example
        // "2000-01-02 13:04:05".
        timeText.setText(DateUtil.formatMillis(note.modifyTime, "yyyy-MM-dd HH:mm:ss"));
        nameText.setText(item.nickname);
        // Shows the fallback avatar while loading and if the URL fails.
        ImageUtils.loadUrlCrossFadeWithPlaceholder(iconView, item.icon, R.drawable.icon_avatar_fail_48);

        // The listener is looked up at tap time, so taps are ignored while none is set. The row
        // itself shares this listener, but its taps act only if its id matches one of the two
        // checked ids.
        clickListener2 = v -> {
            ItemClickListener clickListener = getClickListener();
            if (clickListener == null) {
                return;
            }
            int id = v.getId();
            if (id == android.R.id.text1) {
                //编辑笔记
                clickListener.onItemAction(ItemClickListener.ItemAction.EDIT, item, index);
            } else if (id == R.id.iv_close) {
                //删除笔记
                clickListener.onItemAction(ItemClickListener.ItemAction.DELETE, item, index);
            }
        };
        titleText.setOnClickListener(clickListener2);
        closeButton.setOnClickListener(clickListener2);
        itemView.setOnClickListener(clickListener2);
        // Row taps make no click sound.
        itemView.setSoundEffectsEnabled(false);
    }
}
