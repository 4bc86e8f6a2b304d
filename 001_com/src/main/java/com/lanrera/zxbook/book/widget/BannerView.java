/*
 * Endless, auto-advancing banner built from a ViewPager and an IndicatorView of dots. When it has
 * more than one view, the adapter reports Integer.MAX_VALUE pages and maps each position back with
 * a modulo; setData() fills it, sizes the dots and jumps deep into the range so the user can also
 * swipe left. Page events are folded to 0..pageCount-1 before they reach the indicator and an
 * optional outside listener. A main-looper handler advances one page every five seconds while not
 * paused, touches pause and resume it, and a scroller set by reflection times page animations.
 */
package com.lanrera.zxbook.book.widget;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.list.banner.Selectable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BannerView extends FrameLayout implements ViewPager.OnPageChangeListener {

    private BannerPagerAdapter adapter;
    private ViewPager viewPager;
    private IndicatorView indicator;
    /**
     * Gates auto-advance: a tick moves the page only when this is set and reports isSelectable().
     */
    private Selectable bannerScroll;

    /**
     * Number of dots, taken from setData's indicatorSize. It folds pager positions for the
     * indicator and listener, while the adapter folds by its own view count, so the two can
     * differ.
     */
    private int pageCount;

    /**
     * Starts paused. Auto-scroll runs only after resume() or resumeDelayed().
     */
    private boolean paused = true;

    private AutoScrollHandler autoScrollHandler;

    private ViewPager.OnPageChangeListener pageChangeListener;

    public BannerView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public BannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.book_list_banner_view, this);

        viewPager = findViewById(R.id.view_pager);
        indicator = findViewById(R.id.indicator);

        // Runs before the adapter is set; if the private field cannot be replaced, the default
        // scroller stays.
        DurationScroller.injectScroller(viewPager);

        adapter = new BannerPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        autoScrollHandler = new AutoScrollHandler(this);
    }

    public Selectable getIBannerScroll() {
        return bannerScroll;
    }

    public void setIBannerScroll(Selectable bannerScroll) {
        this.bannerScroll = bannerScroll;
    }

    public void setData(List<View> views, int indicatorSize) {
        pageCount = indicatorSize;
        adapter.clearViews();
        adapter.addViews(views);
        adapter.notifyDataSetChanged();

        indicator.setSize(pageCount);

        // For pageCount 3 this is 300000, and 300000 % 3 = 0, so the first page matches dot 0 with
        // about 300000 pages to its left. With a single view getCount() is 1 and ViewPager clamps
        // the item to 0.
        viewPager.setCurrentItem(pageCount * 1000 * 100); // offset for scrolling to left at first
        indicator.setSelectedPosition(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            // Positions are folded by pageCount so the listener sees 0..pageCount-1; for example,
            // 300004 with 3 pages is 1.
            pageChangeListener.onPageScrolled(position % pageCount, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        indicator.setSelectedPosition(position % pageCount);

        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position % pageCount);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A finger down stops auto-advance so the page does not move under the user; up or
                // cancel restarts it with a full five-second wait.
                pause();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                resume();
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    static class AutoScrollHandler extends Handler {

        WeakReference<BannerView> bannerView;

        AutoScrollHandler(BannerView view) {
            super(Looper.getMainLooper());
            this.bannerView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            BannerView view = bannerView.get();

            if (view == null) {
                Logger2.debug("BannerView", "handleMessage: bannerView == null");
                return;
            }

            // An empty banner neither moves nor re-arms, so the chain stops until resume is called
            // again.
            if (view.pageCount == 0) {
                Logger2.debug("BannerView", "handleMessage: bannerView size == 0");
                return;
            }

            if (!view.isAttachedToWindow()) {
                return;
            }

            if (view.getIBannerScroll() != null && view.getIBannerScroll().isSelectable()) {
                if (view.pageCount == 1) {
                    // With one page there is nowhere to scroll, so the selection is re-reported to
                    // refresh the dot and notify the listener.
                    view.onPageSelected(0);
                } else {
                    // Stepping to current + 1 keeps the loop moving forward; the modulo in
                    // instantiateItem supplies the wrapped view.
                    final int nextItem = view.viewPager.getCurrentItem() + 1;
                    view.viewPager.setCurrentItem(nextItem, true);
                }
            }

            // pause() empties the queue, and this check stops the message being handled from
            // re-arming it.
            if (!view.paused) { // not delayed if paused
                sendEmptyMessageDelayed(1, 5000);
            }
        }

        /**
         * Pending ticks are removed first, so several resume calls in a row leave only one
         * scheduled tick.
         */
        void startDelayed(long duration) {
            removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(1, duration);
        }

        void stopCallbacks() {
            removeCallbacksAndMessages(null);
        }
    }

    static class BannerPagerAdapter extends PagerAdapter {

        private List<View> views = new ArrayList<>();

        public boolean addViews(@NonNull Collection<? extends View> views) {
            return this.views.addAll(views);
        }

        public void clearViews() {
            views.clear();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // position % size picks the view; with 3 views, position 300004 shows views[1].
            // Because many positions map to one view, that view may still sit in the pager for
            // another position, so it is detached before being added.
            final int adjustedOffset = position % views.size();
            final View view = views.get(adjustedOffset);

            // remove self from parent before add to container
            final ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // More than one view gives an effectively endless count; zero or one view gives that
            // exact count, so a single banner does not scroll.
            return views.size() > 1 ? Integer.MAX_VALUE : views.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reporting every item as gone makes notifyDataSetChanged() destroy and re-create all
            // pages, so the views from setData() replace the old ones.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void resume() {
        Logger2.debug("BannerView", "resume()");
        int auto_scroll_delay = 5000;
        resumeDelayed(auto_scroll_delay);
    }

    public void resumeDelayed(long delayed) {
        // paused is cleared before scheduling so the first tick re-arms itself.
        paused = false;
        autoScrollHandler.startDelayed(delayed);
    }

    public void pause() {
        Logger2.debug("BannerView", "pause()");
        paused = true;
        autoScrollHandler.stopCallbacks();
    }

    static class DurationScroller extends Scroller {

        /**
         * Both startScroll overloads use this instead of the duration ViewPager passes, so smooth
         * page changes animate in 300 ms.
         */
        private int duration = 300; // unit millisecond

        static void injectScroller(ViewPager viewPager) {
            try {
                // mScroller is ViewPager's private scroller field; a failure such as a missing
                // field is only logged.
                Field viewPagerScroller = ViewPager.class.getDeclaredField("mScroller");
                viewPagerScroller.setAccessible(true);
                viewPagerScroller.set(viewPager, new DurationScroller(viewPager.getContext()));
            } catch (Exception ex) {
                Logger2.logDebug("inject error" + ex);
            }
        }

        private DurationScroller(Context context) {
            super(context);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }
}
