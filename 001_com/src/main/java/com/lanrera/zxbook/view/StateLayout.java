/*
 * Overlay that shows one of three state views (error, empty or loading) on top of content and
 * hides itself when none is shown. showError, showEmptyDetail and showLoading first call clear,
 * which removes every child and hides the layout, then inflate their view once, fill it in, add it
 * and make the layout visible, so only one state view is attached at a time. Views are kept in
 * fields for reuse; setErrorView, setLoadingView and setEmptyView swap in other layouts that must
 * use the same child ids. A light or dark flag picks text colors for the error and empty views,
 * applied when switching and when the error view is first built. As the LoadingTransformer
 * callback it routes loading, dismissal and failure to showLoading, removeLoadingView and
 * showError.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.network.NetworkMonitor;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;

/**
 * 空，错误，进度
 * 三种状态的布局
 */
public class StateLayout extends FrameLayout implements LoadingTransformer.LoadingCallback {
    /**
     * Either listener may stay null; the click is then ignored.
     */
    private OnRetryClickListener mRetryListener;
    private OnEmptyViewClickListener mEmptyClickListener;

    private View mErrorView;
    private View mEmptyView;
    private View mloadingView;

    /**
     * From the progressText attribute; when empty, the loading layout keeps its own text.
     */
    String mProgressText;
    @ColorInt
    int mProgressTextColor;

    WebPImageView mloading;
    TextView mloadingMsg;
    ImageView mErrorImg;
    TextView mErrorMsg;
    TextView mErrorRetry;

    TextView mEmptyMsg;
    TextView mEmptySummary;
    View mEmptyRoot;

    /**
     * Resolved once in initAttributes and stored as color ints.
     */
    private int mLightBlackColor;
    private int mNightBlackColor;
    private int mNightGrayColor;
    private int mNightGrayColor2;
    /**
     * Checked when the error view is first built, so an error view created after a mode switch
     * still gets that mode's colors.
     */
    boolean mIsDark = false;

    public StateLayout(Context context, AttributeSet attrs) {
        // Uses the stateLayoutStyle theme attribute as the default style.
        this(context, attrs, R.attr.stateLayoutStyle);
    }

    public StateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    public StateLayout(Context context) {
        this(context, null);
    }

    public void setOnRetryClickListener(OnRetryClickListener listener) {
        mRetryListener = listener;
    }

    public void setOnEmptyViewClickListener(OnEmptyViewClickListener listener) {
        mEmptyClickListener = listener;
    }

    private void initAttributes(AttributeSet attrs) {
        // The TypedArray is recycled once every value has been read from it.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.StateLayout, R.attr.stateLayoutStyle, 0);
        mProgressText = typedArray.getString(R.styleable.StateLayout_progressText);
        mProgressTextColor = typedArray.getColor(R.styleable.StateLayout_progressTextColor,
                0x1CFFFFFF);
        mLightBlackColor = ResourceUtil.getColor3(R.color.color_black_20);
        mNightGrayColor = ResourceUtil.getColor3(R.color.color_white_20);
        mNightGrayColor2 = ResourceUtil.getColor3(R.color.color_white_100);
        mNightBlackColor = ResourceUtil.getColor3(R.color.color_black_1a);
        typedArray.recycle();
        // Starts hidden until a show method runs.
        setVisibility(GONE);
    }

    public void clear() {
        // Detaches whichever state view is attached; the views stay cached in their fields for the
        // next show call.
        removeAllViews();
        setVisibility(GONE);
    }

    @Override
    public void dismissLoadingOnError() {
        // A loading failure shows the default error view, with its message chosen by network
        // state.
        showError(null);
    }

    public void showError(String errorMessage) {
        clear();
        if (mErrorView == null) {
            mErrorView = LayoutInflater.from(getContext()).inflate(R.layout.error_view, this, false);
            mErrorMsg = mErrorView.findViewById(R.id.tv_error_message);
            mErrorRetry = mErrorView.findViewById(R.id.tv_retry);
            mErrorImg = mErrorView.findViewById(R.id.iv_error);
            if (mIsDark) {
                applyDarkErrorColors();
            } else {
                applyLightErrorColors();
            }
        }
        // A null or empty message picks a generic text when the network is connected, or a network
        // text when it is not.
        if (TextUtils.isEmpty(errorMessage)) {
            if (NetworkMonitor.getInstance().isConnected()) {
                //网络连接正常
                mErrorMsg.setText(R.string.error_message);
            } else {
                //网络连接断开
                mErrorMsg.setText(R.string.network_exception);
            }
        } else {
            mErrorMsg.setText(errorMessage);
        }
        // The listener field is read at click time, so one set after showError still receives the
        // click.
        mErrorRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRetryListener != null) {
                    mRetryListener.onRetryClick();
                }
            }
        });
        // clear removed this view above, so it has no parent when it is added again.
        addView(mErrorView);
        setVisibility(VISIBLE);
    }

    public void showError() {
        showError(null);
    }

    /** Hides every state view, so the content under this layout shows. */
    public void showContent() {
        clear();
    }

    public void showEmpty() {
        showEmptyMessage(null);
    }

    public void showEmpty(String msg) {
        showEmptyMessage(msg);
    }

    public void useReaderTheme() {
        switchToDarkMode();
    }

    public void useDefaultTheme() {
        switchToLightMode();
    }

    public void showEmptyWithMessage(int imageResId, String msg, int colorResId) {
        showEmptyWithImage(imageResId, msg, colorResId);
    }

    /**
     * Values used by showDefaultEmpty and showReaderThemeEmpty; zero ids or empty text leave what
     * the empty view already shows.
     */
    private int emptyImage;
    private String emptyMsg;
    private String emptySummary;
    private int emptyColor;

    /** Sets what showDefaultEmpty and showReaderThemeEmpty show. */
    public void setEmptyContent(int imageResId, String msg, String summary, int colorResId) {
        emptyImage = imageResId;
        emptyMsg = msg;
        emptySummary = summary;
        emptyColor = colorResId;
    }

    public void showDefaultEmpty() {
        // The mode switch runs after the view is filled, so its text color replaces any color from
        // emptyColor.
        showEmptyDetail(emptyImage, emptyMsg, emptySummary, emptyColor);
        switchToLightMode();
    }

    public void showReaderThemeEmpty() {
        showEmptyDetail(emptyImage, emptyMsg, emptySummary, emptyColor);
        switchToDarkMode();
    }

    public void showEmptyMessage(String msg) {
        // Zero ids keep the layout's own image and text color.
        showEmptyWithImage(0, msg, 0);
    }

    public void showEmptyWithImage(int imageResId, String msg, int colorResId) {
        showEmptyDetail(imageResId, msg, null, colorResId);
    }

    public void showEmptyDetail(int imageResId, String msg, String summary, int colorResId) {
        clear();
        // Inflated once; later calls reuse it and change only the parts they are given.
        if (mEmptyView == null) {
            mEmptyView = LayoutInflater.from(getContext()).inflate(R.layout.common_empty_view, this, false);
        }
        // Looked up on each call, so a layout from setEmptyView, which finds only tv_msg, also
        // gets its summary and root.
        mEmptyMsg = mEmptyView.findViewById(R.id.tv_msg);
        mEmptySummary = mEmptyView.findViewById(R.id.tv_summary);
        mEmptyRoot = mEmptyView.findViewById(R.id.ll_empty_root);
        // A zero image id or color id, or empty text, keeps what the view shows, including values
        // from an earlier call.
        if (imageResId != 0) {
            ((ImageView) mEmptyView.findViewById(R.id.empty_img)).setImageResource(imageResId);
        }
        if (!TextUtils.isEmpty(msg)) {
            mEmptyMsg.setText(msg);
        }
        // The summary is hidden when none is given, so one from an earlier call does not linger.
        if (!TextUtils.isEmpty(summary)) {
            mEmptySummary.setText(summary);
            mEmptySummary.setVisibility(VISIBLE);
        } else {
            mEmptySummary.setVisibility(GONE);
        }
        if (colorResId != 0) {
            int color = ResourceUtil.getColor3(colorResId);
            mEmptyMsg.setTextColor(color);
            mEmptySummary.setTextColor(color);
        }
        mEmptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEmptyClickListener != null) {
                    mEmptyClickListener.onEmptyViewClick();
                }
            }
        });
        addView(mEmptyView);
        setVisibility(VISIBLE);
    }

    @Override
    public void showLoading() {
        clear();
        if (mloadingView == null) {
            mloadingView = LayoutInflater.from(getContext()).inflate(R.layout.loading_view, this, false);
            mloadingMsg = mloadingView.findViewById(R.id.tv_loading_msg);
            mloading = mloadingView.findViewById(R.id.wiv_loading);
        }
        // mProgressText replaces the layout's text only when it is set.
        if (!TextUtils.isEmpty(mProgressText)) {
            mloadingMsg.setText(mProgressText);
        }
        // The animation is started on each show; removeLoadingView stops it.
        ImageUtils.loadWebpResource(mloading, R.drawable.loading_webp);
        addView(mloadingView);
        setVisibility(VISIBLE);
    }

    @Override
    public void dismissLoading() {
        removeLoadingView();
    }

    public void removeLoadingView() {
        // Does nothing if the loading view was never built.
        if (mloadingView != null) {
            setVisibility(GONE);
            // Stops the animated image before the view is detached.
            ImageUtils.stopAnimation(mloading);
            removeView(mloadingView);
        }
    }

    public void removeErrorView() {
        // Only detaches and hides; the view stays cached for the next showError.
        if (mErrorView != null) {
            removeView(mErrorView);
            setVisibility(GONE);
        }
    }

    public void switchToLightMode() {
        // The flag is set first, so an error view built later picks the same mode.
        mIsDark = false;
        applyLightErrorColors();
        applyLightEmptyColors();
    }

    private void applyLightErrorColors() {
        // Skipped until the error view exists; showError applies the colors when it first builds
        // it.
        if (mErrorView != null) {
            mErrorImg.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_error_view));
            mErrorMsg.setTextColor(mLightBlackColor);
            mErrorRetry.setTextColor(mLightBlackColor);
            mErrorRetry.setSelected(false);
        }
    }

    public void switchToDarkMode() {
        mIsDark = true;
        applyDarkErrorColors();
        applyDarkEmptyColors();
    }

    private void applyDarkErrorColors() {
        if (mErrorView != null) {
            mErrorImg.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_error_view));
            mErrorMsg.setTextColor(mNightGrayColor);
            mErrorRetry.setTextColor(mNightGrayColor);
            mErrorRetry.setSelected(true);
        }
    }

    private void applyLightEmptyColors() {
        // Skipped until the empty view exists.
        if (mEmptyView != null) {
            mEmptyMsg.setTextColor(mLightBlackColor);
            mEmptySummary.setTextColor(mLightBlackColor);
        }
    }

    private void applyDarkEmptyColors() {
        if (mEmptyView != null) {
            mEmptyMsg.setTextColor(mNightGrayColor);
            mEmptySummary.setTextColor(mNightGrayColor);
        }
    }

    /**
     * Replaces the error view for later showError calls. Because mErrorView is now non-null,
     * showError will not look up the views or apply mode colors itself, so the views are looked up
     * here.
     */
    public void setErrorView(int resId) {
        // The layout must contain tv_error_message, tv_retry and iv_error, since showError uses
        // them without checks.
        mErrorView = LayoutInflater.from(getContext()).inflate(resId, this, false);
        mErrorMsg = mErrorView.findViewById(R.id.tv_error_message);
        mErrorRetry = mErrorView.findViewById(R.id.tv_retry);
        mErrorImg = mErrorView.findViewById(R.id.iv_error);
    }

    public void setLoadingView(int resId) {
        // The layout must contain tv_loading_msg and wiv_loading, which showLoading and
        // removeLoadingView use.
        mloadingView = LayoutInflater.from(getContext()).inflate(resId, this, false);
        mloadingMsg = mloadingView.findViewById(R.id.tv_loading_msg);
        mloading = mloadingView.findViewById(R.id.wiv_loading);
    }

    public void setEmptyView(int resId) {
        // Only tv_msg is looked up here; showEmptyDetail looks up the rest on each call.
        mEmptyView = LayoutInflater.from(getContext()).inflate(resId, this, false);
        mEmptyMsg = mEmptyView.findViewById(R.id.tv_msg);
    }

    /**
     * Searches the attached children, so the empty view must be showing for empty_img to be found.
     */
    public void setEmptyDrawable(int resId) {
        ((ImageView) findViewById(R.id.empty_img)).setImageResource(resId);
    }


    /**
     * Called from the retry view's click handler set up in showError.
     */
    public interface OnRetryClickListener {
        void onRetryClick();
    }

    /**
     * Called when the empty view itself is clicked.
     */
    public interface OnEmptyViewClickListener {
        void onEmptyViewClick();
    }

}
