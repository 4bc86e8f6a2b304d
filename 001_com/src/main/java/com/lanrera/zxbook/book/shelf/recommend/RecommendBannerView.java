/*
 * A vertically paging banner that can advance automatically. setViews hands the pages to a fresh
 * adapter, which reports Integer.MAX_VALUE pages when there is more than one view and maps each
 * position back with a modulo, so paging never runs out. startAutoPlay makes BannerHandler post a
 * message on the main looper every 5 seconds, and each message advances one page. stopAutoPlay
 * clears pending messages. The paused flag and pageCount are read by the handler.
 */
package com.lanrera.zxbook.book.shelf.recommend;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.VerticalViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecommendBannerView extends FrameLayout {
    private VerticalViewPager viewPager;

    private BannerAdapter adapter;

    private int pageCount;
    private BannerHandler autoPlayHandler;

    /**
     * Starts paused. The handler reschedules itself only while this is false.
     */
    private boolean paused = true;

    public RecommendBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.book_shelf_recomend_banner_view, this);
        viewPager = findViewById(R.id.view_pager);
        adapter = new BannerAdapter();
        viewPager.setAdapter(adapter);
        autoPlayHandler = new BannerHandler(this);
    }

    public void addOnPageChangeListener(@NonNull ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    public void setViews(List<View> views) {
        // pageCount decides whether auto play advances at all.
        pageCount = views.size();
        // A new adapter on each call makes the pager rebuild every page from the new list.
        adapter = new BannerAdapter();
        adapter.clearViews();
        adapter.addViews(views);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    public void startAutoPlay() {
        paused = false;
        autoPlayHandler.start();
    }

    public void stopAutoPlay() {
        paused = true;
        autoPlayHandler.stop();
    }

    static class BannerHandler extends Handler {
        private static final String TAG = "RecommendBannerView";
        /**
         * A weak reference, so queued messages do not keep the view alive. Once the view is
         * collected, the message chain stops.
         */
        WeakReference<RecommendBannerView> viewRef;

        BannerHandler(RecommendBannerView views) {
            super(Looper.getMainLooper());
            viewRef = new WeakReference<>(views);
        }

        @Override
        public void handleMessage(Message msg) {
            RecommendBannerView bannerView = viewRef.get();
            if (bannerView == null) {
                Logger2.debug(TAG, "handleMessage: bannerView == null");
                return;
            }
            // With zero or one page nothing advances and nothing is rescheduled, so auto play
            // stays idle until startAutoPlay is called again.
            if (bannerView.pageCount <= 1) {
                return;
            }

            int currentItem = bannerView.viewPager.getCurrentItem();
            currentItem++;
            bannerView.viewPager.setCurrentItem(currentItem, true);
            // paused is checked after advancing, so one pending message still moves the page
            // before the chain ends.
            if (!bannerView.paused) {
                sendEmptyMessageDelayed(1, 5000);
            }
        }

        void start() {
            // Pending messages are cleared first so repeated start calls do not stack several
            // 5-second chains.
            removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(1, 5000);
        }

        void stop() {
            removeCallbacksAndMessages(null);
        }
    }

    static class BannerAdapter extends PagerAdapter {
        private List<View> views = new ArrayList<>();

        public boolean addViews(@NonNull Collection<? extends View> collection) {
            return views.addAll(collection);
        }

        public void clearViews() {
            views.clear();
        }

        @Override
        public int getCount() {
            int size = views.size();

            // For example, 3 views give a count of Integer.MAX_VALUE, and position 7 maps to view
            // 7 % 3 = 1.
            return size > 1 ? Integer.MAX_VALUE : size;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            int size = views.size();
            View view = views.get(position % size);
            // The same view serves every position with the same remainder, so it is detached from
            // its current parent before being added here.
            ViewGroup viewParent = (ViewGroup) view.getParent();
            if (viewParent != null) {
                viewParent.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager recreate every page whenever its data changes.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }
    }
}
