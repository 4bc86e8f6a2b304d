/*
 * Hosts one ad view over the reader and decides when it may be used and when it goes away. showAd
 * swaps the view in and clearAd removes it, each telling an optional listener. onHide, or a down
 * or up touch outside the child's visible rect, also clears it. Every touch goes to a TouchHandler
 * whose gesture callbacks drive a ScrollStatusHelper, and isAdAvailable reads that helper's flags.
 * onMeasure keeps the last measure specs, which layoutChild needs before it can size an ad.
 */
package com.lanrera.zxbook.reader.ad.Interstitial;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanrera.zxbook.base.config.RemoteConfig;
import com.lanrera.zxbook.reader.ReaderContainer;
import com.lanrera.zxbook.reader.TouchHandler;
import com.lanrera.zxbook.reader.ad.log.AdLogger;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class InterstitialAdContainer extends FrameLayout implements ReaderContainer.ContainerListener, TouchHandler.TouchListener {

    private TouchHandler touchHelper;
    private Rect visibleRect = new Rect();
    /**
     * Both specs are null until the first onMeasure, and layoutChild does nothing while either is
     * null.
     */
    private Integer widthSpec;
    private Integer heightSpec;

    private VisibleChangeListener visibleListener;
    private ScrollStatusHelper scrollStatus;
    private boolean needsScrollCheck;

    public InterstitialAdContainer(@NonNull Context context) {
        super(context);
        initHelpers();
    }

    public InterstitialAdContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initHelpers();
    }

    public InterstitialAdContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelpers();
    }

    private void initHelpers() {
        touchHelper = new TouchHandler(getContext(), this);
        scrollStatus = new ScrollStatusHelper();
    }

    @Override
    public boolean onDown(PointF pointF) {
        scrollStatus.setVisible(false);
        return false;
    }

    @Override
    public void onUp(PointF pointF) {
        scrollStatus.setVisible(false);
    }

    @Override
    public void onScrollBegin(PointF pointF, PointF pointF1, boolean b) {
        // Only a scroll start makes the helper visible. Every other gesture event sets it to
        // false, and that change from true to false marks the bound ad as scrolled.
        scrollStatus.setVisible(true);
    }

    @Override
    public void onScroll(PointF pointF, PointF pointF1, float v, float v1, boolean b) {
        scrollStatus.setVisible(false);
    }

    @Override
    public void onCancel(PointF pointF, boolean b) {
        scrollStatus.setVisible(false);
    }

    @Override
    public void onReset() {
        scrollStatus.setVisible(false);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event goes to the touch handler first, and normal dispatch runs whatever the
        // handler does.
        touchHelper.onTouch(this, ev);

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        touchHelper.release();
    }

    public void updateChildRect() {
        if (getChildCount() == 0) {
            // With no child the rect is empty, so isInsideChild returns false for any point.
            visibleRect.setEmpty();
        } else {
            getChildAt(0).getGlobalVisibleRect(visibleRect);
        }
    }

    public boolean isInsideChild(int x, int y) {
        int adLeft = visibleRect.left;
        int adTop = visibleRect.top;
        int adRight = visibleRect.right;
        int adBottom = visibleRect.bottom;

        // An empty or inverted rect counts as outside. Otherwise the bounds are half-open: for a
        // rect from (0,100) to (200,300), the point (199,100) is inside and (200,100) is not.
        if (adLeft >= adRight || adTop >= adBottom) {
            return false;
        }

        return x >= adLeft && x < adRight && y >= adTop && y < adBottom;
    }

    public void clearAd() {
        // The listener hears false only when a child was really removed, so repeated clears send
        // no second notification.
        if (getChildCount() > 0) {
            removeAllViews();
            notifyVisibility(false);
        }
    }

    private void notifyVisibility(boolean visible) {
        if (visible) {
            // Binding resets the helper's visible flag to false and works out the scrolled flag
            // again for the new ad.
            scrollStatus.bindView(getChildAt(0));
        }

        if (visibleListener != null) {
            visibleListener.onVisibilityChanged(visible);
        }
    }

    public boolean hasAdView() {
        return getChildCount() > 0;
    }

    public void showAd(@NonNull View adView, LinearLayout.LayoutParams layoutParams, boolean needsScrollCheck) {
        // The flag is stored even when the view is already here and the call returns early without
        // notifying.
        this.needsScrollCheck = needsScrollCheck;
        if (adView.getParent() == this) {
            // adView已在本容器中
            return;
        }
        AdLogger.debug("showReaderAdContainer() call");
        if (getChildCount() > 0) {
            AdLogger.warn("showReaderAdContainer() call while container has child:" + getChildCount());
            // Old children are dropped without a false notification; only the true notification
            // below follows.
            removeAllViews();
        }

        // A view can have only one parent, so the ad is detached from any other parent before
        // addView.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        addView(adView);
        setLayoutParams(layoutParams);
        notifyVisibility(true);
    }

    public void setVisibleChangeListener(VisibleChangeListener visibleListener) {
        this.visibleListener = visibleListener;
    }

    @Override
    public boolean isAdAvailable() {
        // The ad is available only between a scroll start and the next gesture event. When the
        // scroll check is on, the bound ad must also be marked scrolled or let through by the
        // random rule.
        return scrollStatus.isVisible() && checkScrollStatus();
    }

    private boolean checkScrollStatus() {
        return !needsScrollCheck || scrollStatus.isScrolled();
    }

    @Override
    public void onHide() {
        clearAd();
    }

    @Override
    public void handleTouch(MotionEvent event) {
        int actionMasked = event.getAction();
        if (actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_UP) {
            updateChildRect();
            // A down or up touch outside the child's rect dismisses the ad; a move never does.
            if (!isInsideChild((int) event.getX(), (int) event.getY())) {
                clearAd();
            }
        }
    }

    public void layoutChild(View ad) {
        if (widthSpec == null || heightSpec == null) {
            return;
        }

        ViewGroup.LayoutParams lp = ad.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        }

        ViewGroup containerParent = (ViewGroup) getParent();
        if (containerParent == null) {
            return;
        }

        // The child is sized against the parent's measured size, using the modes this container
        // last received and no padding. For example, a 1080-wide parent, an EXACTLY width mode and
        // a MATCH_PARENT width give an exact width of 1080.
        int parentWidth = containerParent.getMeasuredWidth();
        int parentHeight = containerParent.getMeasuredHeight();
        int widthMode = MeasureSpec.getMode(widthSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(parentWidth, widthMode);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(parentHeight, heightMode);

        int childWidthMeasureSpec = getChildMeasureSpec(childWidthSpec, 0, lp.width);
        int childHeightMeasureSpec = getChildMeasureSpec(childHeightSpec, 0, lp.height);

        ad.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        ad.layout(0, 0, ad.getMeasuredWidth(), ad.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthSpec = widthMeasureSpec;
        heightSpec = heightMeasureSpec;
    }

    /**
     * 广告滚动状态帮助类。
     * 可见状态结束时标记发生了滚动；滚动状态按照ad的类名和hashCode来标识保存；
     * 未标记过的广告按配置比例随机决定是否需要滚动。
     */
    private static class ScrollStatusHelper {
        private boolean visible;
        private boolean scrolled;
        private final Set<String> scrolledKeys = new HashSet<String>();
        private WeakReference<View> viewRef;

        {
            // With no bound view the key is empty, so the first scrolled value comes from the
            // random rule.
            bindView(null);
        }

        private boolean isVisible() {
            return visible;
        }

        private boolean isScrolled() {
            return scrolled;
        }

        private void setVisible(boolean visible) {
            if (this.visible != visible) {
                // Only a change from visible to hidden marks a scroll; setting hidden again while
                // already hidden does nothing.
                if (!visible) {
                    markScrolled();
                }
            }
            this.visible = visible;
        }

        private boolean checkScrolled() {
            String key = currentViewKey();
            boolean contains = scrolledKeys.contains(key);
            if (!contains) {
                // An ad already marked as scrolled stays allowed; an unmarked one is decided by
                // the remote rate.
                contains = shouldAllowScroll();
            }
            return contains;
        }

        /**
         * 是否允许滚动
         */
        private boolean shouldAllowScroll() {
            int e = RemoteConfig.INTERSTITIAL_AD_SCROLL_ENABLE_RATE.getIntValue();
            if (e > 0) {
                // nextInt(100) yields 0 to 99, so with e = 30 the values 0–29 deny (30%) and 30–99
                // allow. A rate of 0 or less always allows, and 100 or more always denies.
                boolean enable = !(new Random().nextInt(100) < e);
                AdLogger.debug("ScrollStatusHelper : scroll e -> " + enable);
                return enable;
            }

            return true;
        }

        private void markScrolled() {
            scrolled = true;
            String currentKey = currentViewKey();
            // Keys are only ever added, so an ad marked once counts as scrolled for the rest of
            // this helper's life.
            boolean added = scrolledKeys.add(currentKey);
            if (added) {
                AdLogger.debug("ScrollStatusHelper mark scroll -> " + currentKey);
            }
        }

        private String currentViewKey() {
            View adView = viewRef == null ? null : viewRef.get();
            // A cleared or unset reference gives the empty key, which all such cases share.
            return adView != null ? adView.getClass().toString() + adView.hashCode() : "";
        }

        private void bindView(View adView) {
            this.visible = false;

            // A null argument keeps the previous reference, so the key still names the last bound
            // ad.
            if (adView != null) {
                viewRef = new WeakReference<View>(adView);
            }
            this.scrolled = checkScrolled();
        }
    }

    public interface VisibleChangeListener {
        void onVisibilityChanged(boolean visible);
    }
}
