/*
 * Small book-list button with four display states: a read icon, a download icon, a percentage
 * text, or hidden. Each show method makes the whole button visible and swaps which of the icon or
 * the text child is shown. The states can therefore be switched in any order without leftover
 * visibility.
 */
package com.lanrera.zxbook.book.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;

public class DownloadButton extends FrameLayout {
    private ImageView iconView;
    private TextView progressView;

    public DownloadButton(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public DownloadButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DownloadButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.book_list_download_button, this);
        iconView = findViewById(R.id.iv_icon);
        progressView = findViewById(R.id.tv_progress);
    }

    public void showRead() {
        setVisibility(VISIBLE);
        iconView.setVisibility(VISIBLE);
        // Icon and text share the button, so in each shown state exactly one of them is visible.
        progressView.setVisibility(GONE);
        iconView.setImageResource(R.drawable.ic_read_24x24);
    }

    public void showDownload() {
        setVisibility(VISIBLE);
        iconView.setVisibility(VISIBLE);
        progressView.setVisibility(GONE);
        iconView.setImageResource(R.drawable.ic_download_24x24);
    }

    public void showProgress(int p) {
        setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
        progressView.setVisibility(VISIBLE);
        // The value is shown as given with a percent sign; for example, 42 becomes 42%.
        progressView.setText(p + "%");
    }

    public void hide() {
        // Only the outer visibility changes; the next show call sets both children again.
        setVisibility(GONE);
    }
}
