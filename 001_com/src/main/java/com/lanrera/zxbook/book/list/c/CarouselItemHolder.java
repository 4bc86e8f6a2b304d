/*
 * Shows one carousel slot's title and image, records exposure on bind, and on click records the
 * click stat and routes to the item's link.
 */
package com.lanrera.zxbook.book.list.c;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.common.router.UriRouter;
import com.lanrera.zxbook.view.WebPImageView;

public class CarouselItemHolder extends BaseViewHolder<CarouselItem> implements View.OnClickListener {

    private WebPImageView image;
    private TextView name;

    private CarouselItem item;

    public CarouselItemHolder(View itemView) {
        super(itemView);

        image = itemView.findViewById(R.id.wiv_image);
        name = itemView.findViewById(R.id.tv_name);

        itemView.setOnClickListener(this);
    }

    @Override
    protected void bindItem(CarouselItem item, int position) {
        item.stat.expose();
        this.item = item;
        name.setText(item.title);
        if (ImageUtils.isWebpUrl(item.imageUrl)) {
            // False only for a signIn item whose title is the 签到 literal; every other combination
            // passes true.
            boolean showTimes = !item.signIn || !TextUtils.equals("签到", item.title);
            // True exactly when the title is the 签到 literal, whatever signIn holds.
            boolean showTitle = TextUtils.equals("签到", item.title);
            ImageUtils.loadWebpFromUrl(image, item.imageUrl, showTimes, -1, showTitle);
        } else {
            // Non-WebP images go through the plain loader, so neither flag applies.
            ImageUtils.loadUrl((ImageView) image, item.imageUrl);
        }
    }

    @Override
    public void onRecycled() {
        super.onRecycled();

        // Clears the image so a reused slot starts empty.
        ImageUtils.clearImage(image);
    }

    @Override
    public void onClick(View v) {
        item.stat.click();
        UriRouter.route(v.getContext(), Uri.parse(item.linkUrl));
    }
}
