/*
 * Draws one row button of a font list in one of three states: a download prompt, a live download
 * percentage, or a downloaded font that can be selected or is already selected. The caller sets
 * font, url and md5, then calls refreshState, which reads FontManager and ReadingConfig to choose
 * the text, enabled flag, background and text colour. A click either starts a download through
 * FontManager or makes the font the current ReadingConfig font, and then notifies the listener. A
 * null font is what marks an entry as not yet downloaded.
 */
package com.lanrera.zxbook.reader.settings;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.font.Font;
import com.lanrera.zxbook.reader.font.FontManager;
import com.lanrera.zxbook.reader.theme.DayTheme;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.utils.ResourceUtil;

/**
 * item按钮
 * * 下载的时候，显示背景色和进度
 * * 已经下载，显示选中状态
 * * 没有下载的显示下载
 */
public class FontItemButton extends AppCompatTextView implements View.OnClickListener {
    /**
     * Null while the font is not available locally; the null check sends both refreshState and
     * onClick into their download branches.
     */
    private Font font;
    /**
     * Key for the FontManager progress lookups; md5 is only passed along with it when a download
     * starts.
     */
    private String url;
    private String md5;
    private OnFontChangedListener listener;

    public FontItemButton(Context context) {
        super(context);
        init(context);
    }

    public FontItemButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The button is its own click listener, so every tap goes to onClick.
     */
    private void init(Context context) {
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        setOnClickListener(this);
    }

    /**
     * The setters do not redraw anything; call refreshState after changing them.
     */
    public void setFont(Font font) {
        this.font = font;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Picks one look per state, applies it, and is safe to call repeatedly, for example on each
     * progress update.
     */
    public void refreshState() {
        ReaderTheme2 theme = ReadingConfig.getInstance().getThemeStyle();
        int textColor;
        int bgDrawableId;
        if (font == null) {
            bgDrawableId = R.drawable.reader_font_item_button_bg_not_download;
            textColor = ResourceUtil.getColor3(R.color.color_white_100);
            // A download in progress shows the number followed by a percent sign, e.g. progress 37
            // gives "37%", and disables the button so a second tap cannot start the download
            // again.
            if (FontManager.getInstance().isDownloading(url)) { //正在下载
                setText(FontManager.getInstance().getDownloadProgress(url) + "%");
                setEnabled(false);
                bgDrawableId = R.drawable.reader_font_item_button_bg_downloading;
                textColor = ResourceUtil.getColor3(R.color.color_white_100);
            } else {
                setText(R.string.reader_font_download);
                setEnabled(true);
            }
        } else {
            // Any theme that is not a DayTheme gets the night background and colours.
            boolean isDayTheme = theme instanceof DayTheme;
            bgDrawableId = isDayTheme ? R.drawable.reader_font_item_button_bg_download_day :
                    R.drawable.reader_font_item_button_bg_download_night;
            // The font already chosen in ReadingConfig is shown as selected and disabled, so
            // tapping it again does nothing.
            if (font.equals(ReadingConfig.getInstance().getFont())) {
                setText(R.string.reader_font_selected);
                textColor = isDayTheme ? ResourceUtil.getColor3(R.color.color_white_100) :
                        ResourceUtil.getColor3(R.color.color_white_20);
                setEnabled(false);
            } else {
                setText(R.string.reader_font_normal);
                setEnabled(true);
                textColor = isDayTheme ? ResourceUtil.getColor3(R.color.color_red_100) :
                        ResourceUtil.getColor3(R.color.color_white_100);
            }
        }
        // Background and colour are applied once here, which is why every branch above must assign
        // both.
        setBackgroundResource(bgDrawableId);
        setTextColor(textColor);
    }

    @Override
    public void onClick(View v) {
        // Shows "0%" at once, before FontManager reports any progress; the listener hears of the
        // download before startDownload is called.
        if (font == null) {
            setText("0%");
            setEnabled(false);
            setBackgroundResource(R.drawable.reader_font_item_button_bg_downloading);
            if (listener != null) {
                listener.onDownloadStarted();
            }
            //开始下载字体
            FontManager.getInstance().startDownload(md5, url);
        } else {
            //选择字体
            ReadingConfig.getInstance().setFont(font);
            // Only the config changes here; this button keeps its old text until refreshState runs
            // again.
            if (listener != null) {
                listener.onFontSelected();
            }
        }
    }

    public interface OnFontChangedListener {
        void onDownloadStarted();

        void onFontSelected();
    }

    /**
     * Holds one listener; a null listener still lets clicks work, just without callbacks.
     */
    public void setOnFontChangedListener(OnFontChangedListener listener) {
        this.listener = listener;
    }

}
