/*
 * A LinearLayout that switches its padding between two sets of values read from XML attributes,
 * one for landscape and one for portrait. It picks the set from the reader's landscape flag in
 * ReadingConfig, not from the device's configuration. The constructors read the attributes into
 * fields. Then onFinishInflate and onConfigurationChanged call updateOrientation, which sets the
 * mode, and applyPadding works out each side through resolvePadding. Integer.MIN_VALUE marks an
 * attribute as unset in every field.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.config.ReadingConfig;

public class OrientationLinearLayout extends LinearLayout {
    /**
     * Holds Configuration.ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT; the padding getters
     * return the current padding for any other value. It starts as landscape, but no padding is
     * applied until updateOrientation or one of the use*Padding methods runs.
     */
    int orientationMode = Configuration.ORIENTATION_LANDSCAPE;
    /**
     * Integer.MIN_VALUE means the attribute was absent, which lets resolvePadding skip it and fall
     * through to a less specific value.
     */
    int landscapePadding = Integer.MIN_VALUE;
    int landscapePaddingV = Integer.MIN_VALUE;
    int landscapePaddingH = Integer.MIN_VALUE;
    int landscapePaddingLeft = Integer.MIN_VALUE;
    int landscapePaddingRight = Integer.MIN_VALUE;
    int landscapePaddingTop = Integer.MIN_VALUE;
    int landscapePaddingBottom = Integer.MIN_VALUE;
    int portraitPadding = Integer.MIN_VALUE;
    int portraitPaddingV = Integer.MIN_VALUE;
    int portraitPaddingH = Integer.MIN_VALUE;
    int portraitPaddingLeft = Integer.MIN_VALUE;
    int portraitPaddingRight = Integer.MIN_VALUE;
    int portraitPaddingTop = Integer.MIN_VALUE;
    int portraitPaddingBottom = Integer.MIN_VALUE;

    public OrientationLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only this constructor and the four-argument one load attributes; the one- and
        // two-argument constructors chain here, so each construction path reads them once.
        loadAttributes(context, attrs, defStyleAttr, 0);
    }

    public OrientationLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    public OrientationLinearLayout(Context context) {
        // With null attrs and no default style, no attribute is found, so every padding field
        // keeps its unset marker and all getters return the existing padding.
        this(context, null);
    }

    public OrientationLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Android calls onFinishInflate only for views inflated from XML. A layout built in code
        // gets orientation padding only after an explicit use*Padding call or a configuration
        // change.
        updateOrientation();
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.OrientationLinearLayout, defStyleAttr, defStyleRes);
        // Looping over getIndexCount visits only the attributes actually present, so absent ones
        // keep their Integer.MIN_VALUE initialiser.
        final int N = array.getIndexCount();
        for (int i = 0; i < N; i++) {
            final int index = array.getIndex(i);
            if (index == R.styleable.OrientationLinearLayout_landscapePadding) {
                landscapePadding = array.getDimensionPixelOffset(index, Integer.MIN_VALUE);
            } else if (index == R.styleable.OrientationLinearLayout_landscapePaddingV) {
                landscapePaddingV = array.getDimensionPixelOffset(index, Integer.MIN_VALUE);
            } else if (index == R.styleable.OrientationLinearLayout_landscapePaddingH) {
                landscapePaddingH = array.getDimensionPixelOffset(index, Integer.MIN_VALUE);
            } else if (index == R.styleable.OrientationLinearLayout_landscapePaddingLeft) {
                landscapePaddingLeft = array.getDimensionPixelOffset(index, Integer.MIN_VALUE);
            } else if (index == R.styleable.OrientationLinearLayout_landscapePaddingRight) {
                landscapePaddingRight = array.getDimensionPixelOffset(index, Integer.MIN_VALUE);
            } else if (index == R.styleable.OrientationLinearLayout_landscapePaddingTop) {
                landscapePaddingTop = array.getDimensionPixelOffset(index, Integer.MIN_VALUE);
            } else if (index == R.styleable.OrientationLinearLayout_landscapePaddingBottom) {
                landscapePaddingBottom = array.getDimensionPixelOffset(index, Integer.MIN_VALUE);
            } else if (index == R.styleable.OrientationLinearLayout_portraitPadding) {
                portraitPadding = array.getDimensionPixelOffset(index, Integer.MIN_VALUE);
            } else if (index == R.styleable.OrientationLinearLayout_portraitPaddingV) {
                portraitPaddingV = array.getDimensionPixelOffset(index, Integer.MIN_VALUE);
            } else if (index == R.styleable.OrientationLinearLayout_portraitPaddingH) {
                portraitPaddingH = array.getDimensionPixelOffset(index, Integer.MIN_VALUE);
            } else if (index == R.styleable.OrientationLinearLayout_portraitPaddingLeft) {
                portraitPaddingLeft = array.getDimensionPixelOffset(index, Integer.MIN_VALUE);
            } else if (index == R.styleable.OrientationLinearLayout_portraitPaddingRight) {
                portraitPaddingRight = array.getDimensionPixelOffset(index, Integer.MIN_VALUE);
            } else if (index == R.styleable.OrientationLinearLayout_portraitPaddingTop) {
                portraitPaddingTop = array.getDimensionPixelOffset(index, Integer.MIN_VALUE);
            } else if (index == R.styleable.OrientationLinearLayout_portraitPaddingBottom) {
                portraitPaddingBottom = array.getDimensionPixelOffset(index, Integer.MIN_VALUE);
            }
        }
        // The TypedArray goes back to the system here and must not be read afterwards.
        array.recycle();
    }

    /**
     * Left and right consult the horizontal-axis fields, and top and bottom the vertical ones.
     * Example: in landscape with landscapePadding=16 and landscapePaddingLeft=8, left resolves to
     * 8 and right to 16.
     */
    public int getOrientationPaddingLeft() {
        switch (orientationMode) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return resolvePadding(landscapePadding, landscapePaddingH, landscapePaddingLeft, getPaddingLeft());
            case Configuration.ORIENTATION_PORTRAIT:
                return resolvePadding(portraitPadding, portraitPaddingH, portraitPaddingLeft, getPaddingLeft());
            // Not reachable through the shown setters, which only assign the two known modes; it
            // leaves the padding as it is.
            default:
                return getPaddingLeft();
        }
    }

    public int getOrientationPaddingRight() {
        switch (orientationMode) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return resolvePadding(landscapePadding, landscapePaddingH, landscapePaddingRight, getPaddingRight());
            case Configuration.ORIENTATION_PORTRAIT:
                return resolvePadding(portraitPadding, portraitPaddingH, portraitPaddingRight, getPaddingRight());
            default:
                return getPaddingRight();
        }
    }

    public int getOrientationPaddingTop() {
        switch (orientationMode) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return resolvePadding(landscapePadding, landscapePaddingV, landscapePaddingTop, getPaddingTop());
            case Configuration.ORIENTATION_PORTRAIT:
                return resolvePadding(portraitPadding, portraitPaddingV, portraitPaddingTop, getPaddingTop());
            default:
                return getPaddingTop();
        }
    }

    public int getOrientationPaddingBottom() {
        switch (orientationMode) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return resolvePadding(landscapePadding, landscapePaddingV, landscapePaddingBottom, getPaddingBottom());
            case Configuration.ORIENTATION_PORTRAIT:
                return resolvePadding(portraitPadding, portraitPaddingV, portraitPaddingBottom, getPaddingBottom());
            default:
                return getPaddingBottom();
        }
    }

    /**
     * For sides the new mode leaves unset, the fallback is the padding currently on the view, so
     * values from the previous mode carry over. Example: if landscape set top to 20 and portrait
     * defines no top, top stays 20 after this call.
     */
    public void usePortraitPadding() {
        orientationMode = Configuration.ORIENTATION_PORTRAIT;
        applyPadding();
    }

    public void useLandscapePadding() {
        orientationMode = Configuration.ORIENTATION_LANDSCAPE;
        applyPadding();
    }


    private void applyPadding() {
        // All four getters run before setPadding changes anything, so every fallback reads the
        // padding from before this call.
        setPadding(getOrientationPaddingLeft(), getOrientationPaddingTop(), getOrientationPaddingRight(), getOrientationPaddingBottom());
    }


    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Only delegates, so padding set from outside is what the getters later use as their
        // fallback.
        super.setPadding(left, top, right, bottom);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The mode comes from ReadingConfig, not newConfig. If the reader flag is unchanged, the
        // same set of padding is applied again.
        updateOrientation();
    }

    protected void updateOrientation() {
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            useLandscapePadding();
        } else {
            usePortraitPadding();
        }
    }

    // The most specific value that was set wins: side, then axis, then overall padding, then the default.
    private int resolvePadding(int pad, int padAxis, int padSide, int def) {
        // Example: pad=10, padAxis and padSide unset, def=4 → the first two checks fail and 10 is
        // returned; with every value unset, 4 is returned.
        if (padSide != Integer.MIN_VALUE) return padSide;
        if (padAxis != Integer.MIN_VALUE) return padAxis;
        if (pad != Integer.MIN_VALUE) return pad;
        return def;
    }

}
