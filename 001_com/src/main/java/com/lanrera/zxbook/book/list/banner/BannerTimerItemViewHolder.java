/*
 * Binds one countdown page: cover, name, description, a running timer tinted by the item's first
 * color, and a rounded diagonal gradient background. The gradient pair is cached on the item. When
 * it is absent, it is derived off the main thread from the cover's dark muted swatch and applied
 * only if the holder still shows the same item. Recycling stops the timer, clears the cover and
 * disposes the pending background job.
 */
package com.lanrera.zxbook.book.list.banner;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.book.widget.BannerTimerView;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.common.router.UriRouter;
import com.lanrera.zxbook.utils.ResourceUtil;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class BannerTimerItemViewHolder extends BaseViewHolder<BannerTimerItem> implements View.OnClickListener{
    private View container;
    private BookView bookView;
    private TextView nameView;
    private TextView descView;
    private BannerTimerItem item;
    private BannerTimerView timerView;
    private Disposable backgroundDisposable;

    public BannerTimerItemViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.rl_container);
        bookView = itemView.findViewById(R.id.book_view);
        nameView = itemView.findViewById(R.id.tv_name);
        descView = itemView.findViewById(R.id.tv_desc);
        timerView = itemView.findViewById(R.id.banner_timer);
        itemView.setOnClickListener(this);
    }

    @Override
    protected void bind(BannerTimerItem item, int position) {
        this.item = item;
        bookView.setImageUrl(item.coverUrl);
        nameView.setText(item.name);
        descView.setText(item.desc);
        // Requires colors to be non-null with at least one entry.
        timerView.setColor(item.colors[0]);
        timerView.setTime(item.remainingTime);
        // Started on every bind; onRecycled stops it.
        timerView.start();
        // A cached pair is reused directly; otherwise the background stays as it is until the
        // palette job finishes.
        if (item.gradientColors == null) {
            updateTabBackground(item.coverUrl, item);
        } else {
            GradientDrawable gradientDrawable = createGradientDrawable();
            gradientDrawable.setColors(item.gradientColors);
            container.setBackground(gradientDrawable);
        }
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        timerView.stop();
        bookView.clearImage();
        // Null until the first palette job is started.
        if (backgroundDisposable != null) {
            backgroundDisposable.dispose();
        }
    }

    @Override
    public void onClick(View v) {
        // Counts the click before routing to the item's link.
        item.stat.click();
        UriRouter.route(v.getContext(), Uri.parse(item.linkUrl));
    }

    private GradientDrawable createGradientDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(ResourceUtil.getDimensionPixelSize(R.dimen.distance_8));
        // Takes the item view's current size, which is zero before the first layout.
        gradientDrawable.setSize(itemView.getWidth(), itemView.getHeight());
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return gradientDrawable;
    }

    @SuppressLint("CheckResult")
    public void updateTabBackground(String url, BannerTimerItem timerItem) {
        // Single.just only triggers the map on the I/O scheduler, where the blocking Glide load
        // and the palette run.
        backgroundDisposable = Single.just(true).map(new Function<Boolean, Integer>() {
            @Override
            public Integer apply(Boolean aBoolean) throws Exception {
                // getDarkMutedSwatch can return null, in which case getRgb throws and the error
                // consumer applies the fallback pair.
                return Palette.from(Glide.with(itemView.getContext()).asBitmap().load(url).submit().get())
                        .generate()
                        .getDarkMutedSwatch()
                        .getRgb();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // The holder may have been rebound to another item while the job ran; the result
                // is then dropped and not cached, so the next bind retries.
                if (container != null && timerItem == item) {
                    // The end color keeps the hue and scales alpha by 0.8, so an opaque swatch
                    // with alpha 255 gives 204.
                    int largeSoundsColor = Color.argb(
                            (int) (Color.alpha(integer) * 0.8f), Color.red(integer), Color.green(integer)
                            , Color.blue(integer));
                    timerItem.gradientColors = new int[]{integer, largeSoundsColor};
                    GradientDrawable gradientDrawable = createGradientDrawable();
                    gradientDrawable.setColors(timerItem.gradientColors);
                    container.setBackground(gradientDrawable);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger2.error("BannerTimerItemViewHolder", "updateTabBackground exception : " + throwable);
                // Same stale-item check as the success path; the fixed pair is cached, so a failed
                // load is not repeated on later binds.
                if (container != null && timerItem == item) {
                    timerItem.gradientColors = new int[]{Color.parseColor("#B9A088"), Color.parseColor("#CDBCA7")};
                    GradientDrawable gradientDrawable = createGradientDrawable();
                    gradientDrawable.setColors(timerItem.gradientColors);
                    container.setBackground(gradientDrawable);
                }
            }
        });
    }
}
