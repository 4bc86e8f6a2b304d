/*
 * Default state overlay. It inflates web_extra_layout into itself and switches a progress view, an
 * image and a text between the loading, reload-needed and no-network states.
 */
package com.lanrera.android.hybrid;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class DefaultExtraView extends HybridExtraView {

    protected View progressView = null;
    protected ImageView imageView = null;
    protected TextView textView = null;

    public DefaultExtraView(@NonNull Context context) {
        this(context, null);
    }

    public DefaultExtraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultExtraView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 初始化
        addView(LayoutInflater.from(context).inflate(R.layout.web_extra_layout, this, false));

        // The layout must contain these three ids; a missing one leaves its field null.
        progressView = findViewById(R.id.web_progress);
        imageView = (ImageView) findViewById(R.id.web_image);
        textView = (TextView) findViewById(R.id.web_text);
    }

    //-------------------------------------------------------------
    // for hybrid state view
    //-------------------------------------------------------------

    @Override
    public void showLoading() {
        // Loading shows the progress view and text and hides the image.
        progressView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);

        textView.setText(R.string.loading_to_load);
    }

    @Override
    public void showRefresh() {
        // HybridWebViewClient chooses this state when a load failed while the network was
        // connected; the progress view is hidden and the refresh image is shown.
        progressView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);

        imageView.setImageResource(R.drawable.empty_view_refresh);

        textView.setText(R.string.web_extra_need_reload);
    }

    @Override
    public void showNoNetwork() {
        // Same arrangement as showRefresh, but with the no-network image and text, chosen when the
        // device was offline at page finish.
        progressView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);

        imageView.setImageResource(R.drawable.empty_view_no_network);

        textView.setText(R.string.web_extra_no_network);
    }
}
