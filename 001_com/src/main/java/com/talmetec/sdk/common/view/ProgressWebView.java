/*
 * Installs its own WebChromeClient in the constructor. That client drives a horizontal bar added
 * as a child view and passes page titles to an optional TextView. Setting another chrome client
 * later replaces this one and stops both.
 */
package com.talmetec.sdk.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A WebView with a thin progress bar on top that shows the page title in a given TextView.
 */
public class ProgressWebView extends WebView {
    private final ProgressBar progressBar;
    private TextView titleView;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Gives the bar full width and a height of 6 pixels, placed at the top-left corner.
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
        addView(progressBar);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides once loading reaches 100, and shows again when a new load reports
                // lower progress.
                progressBar.setVisibility(newProgress >= 100 ? GONE : VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles that arrive before setTitleView is called are not stored.
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
        });
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }
}
