/*
 * Provides the loading and error panel for hybrid pages. showLoading shows the loading layout with
 * an animated WebP and a loading message. showRefresh and showNoNetwork switch to the state layout
 * with the same error icon and network-error text. Each state method starts or stops the
 * animation, so it runs only while the loading layout is shown.
 */
package com.lanrera.zxbook.hybrid;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.android.hybrid.HybridExtraView;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.view.WebPImageView;

public class HybridLoadingView extends HybridExtraView {

    private final LinearLayout loadingLayout;
    private final LinearLayout stateLayout;
    private final WebPImageView loadingImage;
    private final ImageView stateIcon;
    private final TextView stateText;

    public HybridLoadingView(@NonNull Context context) {
        super(context);
        // Inflated with attachToRoot false and then added, so the layout's root becomes a child of
        // this view and the findViewById calls below search it.
        addView(LayoutInflater.from(context).inflate(R.layout.hybrid_extra_layout, this, false));

        loadingLayout = findViewById(R.id.ll_loading);
        stateLayout = findViewById(R.id.ll_state);
        loadingImage = findViewById(R.id.wiv_loading);
        stateIcon = findViewById(R.id.iv_state);
        stateText = findViewById(R.id.tv_state);

        ImageUtils.loadWebpResource(loadingImage, R.drawable.loading_webp, false);
    }

    @Override
    public void showLoading() {
        loadingLayout.setVisibility(VISIBLE);
        stateLayout.setVisibility(GONE);
        // Restores the text's visibility each time loading is shown.
        stateText.setVisibility(VISIBLE);
        ImageUtils.startAnimation(loadingImage);
        stateText.setText(R.string.loading_to_load);
    }

    @Override
    public void showRefresh() {
        loadingLayout.setVisibility(GONE);
        stateLayout.setVisibility(VISIBLE);
        // Stops the WebP animation because its layout is hidden in this state.
        ImageUtils.stopAnimation(loadingImage);
        stateIcon.setImageResource(R.drawable.icon_error_view);
        stateText.setText(R.string.network_exception);
    }

    @Override
    public void showNoNetwork() {
        loadingLayout.setVisibility(GONE);
        ImageUtils.stopAnimation(loadingImage);
        stateLayout.setVisibility(VISIBLE);
        stateIcon.setImageResource(R.drawable.icon_error_view);
        stateText.setText(R.string.network_exception);
    }
}
