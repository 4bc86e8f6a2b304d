/*
 * Binds one banner page: it loads the rounded image, routes to the link on click, and on the first
 * bind derives a two-color pair from the image's most common swatch. The pair is cached on the
 * item, so later binds skip the work. The background job runs on the I/O scheduler and delivers on
 * the main thread. Pending jobs sit in one composite, so recycling cancels them while the holder
 * stays reusable.
 */
package com.lanrera.zxbook.book.list.banner;

import io.reactivex.Observable;

import android.graphics.Color;
import android.net.Uri;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.common.router.UriRouter;
import com.lanrera.zxbook.R;

import java.util.List;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class BannerItemViewHolder extends BaseViewHolder<BannerItem> implements View.OnClickListener {
    private BannerItem item;
    private io.reactivex.disposables.CompositeDisposable disposables;
    private ImageView bannerImage;

    public BannerItemViewHolder(View itemView) {
        super(itemView);
        bannerImage = itemView.findViewById(R.id.iv_banner);
        bannerImage.setOnClickListener(this);
        disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    @Override
    public void bind(BannerItem item, int position) {
        this.item = item;
        ImageUtils.loadUrlWithTransform(bannerImage.getContext(), bannerImage, item.imageUrl,R.drawable.ic_bg_homepage_banner_default, 8);
        // Only the first bind of an item computes colors; the first page also reports itself as
        // selected once its colors exist.
        if (item.colors == null) {
            loadBannerColors(item.imageUrl, item, position == 0);
        }
    }

    @Override
    public void onRecycled() {
        ImageUtils.clearImage(bannerImage);
        // clear, unlike dispose, cancels pending color jobs but lets later binds add new ones.
        disposables.clear();
    }

    @Override
    public void onClick(View v) {
        item.stat.click();
        UriRouter.route(v.getContext(), Uri.parse(item.linkUrl));
    }

    void loadBannerColors(String imageUrl, BannerItem item, boolean isFirstPage) {
        disposables.add(Observable.fromCallable(() -> {
            // Blocks on the Glide load, which is why this runs on the I/O scheduler.
            Palette palette = Palette.from(Glide.with(itemView.getContext()).asBitmap().load(imageUrl).submit().get()).generate();
            List<Palette.Swatch> swatches = palette.getSwatches();
            Palette.Swatch tmp = null;
            for (Palette.Swatch swatch : swatches) {
                if (tmp == null) {
                    tmp = swatch;
                    continue;
                }
                // Keeps the swatch with the largest population, and on ties the earlier one stays;
                // with no swatches tmp stays null and the error branch takes over.
                tmp = swatch.getPopulation() > tmp.getPopulation() ? swatch : tmp;
            }
            return tmp.getRgb();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(color -> {
                    //存在color 就说明 一定获取到 swatch
                    int red = Color.red(color);
                    int green = Color.green(color);
                    int blue = Color.blue(color);
                    float[] hsv = new float[3];
                    Color.RGBToHSV(red, green, blue, hsv);
                    //限制 value 的范围
                    if (hsv[2] < 0.55f) {
                        hsv[2] = 0.55f;
                    } else if (hsv[2] > 0.65f) {
                        hsv[2] = 0.65f;
                    }
                    int startColor = Color.HSVToColor(hsv);
                    //添加 0.2 亮度
                    hsv[2] += 0.2f;
                    item.colors = new int[]{startColor, Color.HSVToColor(hsv)};
                    if (isFirstPage) {
                        dispatchClick(ItemClickListener.ItemAction.BANNER_PAGE_SELECTED, item, 0);
                    }
                }, e -> {
                    Logger2.error("BannerItemViewHolder", "updateTabBackground exception : " + e);
                    // Any failure, including a palette with no swatch, leaves the item with a
                    // fixed pair and dispatches no selection.
                    item.colors = new int[]{Color.parseColor("#D5D5D5"), Color.parseColor("#CCCCCC")};
                }));
    }
}
