/*
 * Frame used to show feed video ads: a cover image, a back cover image and a container that
 * receives the video view, inflated from one of two layouts. While measuring, it can shorten the
 * video container so that a wide video keeps its width-to-height ratio inside a taller frame. A
 * one-shot flag lets a single draw pass leave the video container out, which suits grabbing a
 * preview image. The callers set the ratio and the flag before layout and drawing happen.
 */
package com.lanrera.android.ad.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrera.android.ad.base.R;
import com.lanrera.android.logger.Logger;

public class FeedVideoView extends FrameLayout {

    /**
     * Read once from the fullScreenVideo XML attribute, with false as the default, and used only
     * to pick the layout to inflate.
     */
    private boolean fullScreenVideo;

    private ImageView coverImage;
    private ImageView coverBackImage;
    private FrameLayout videoContainer;
    /**
     * Width divided by height of the video; it stays 0 until set, and while it is 0 no resizing
     * happens.
     */
    private float videoViewWidthHeightRatio;
    private boolean isInPreviewCapture;


    public FeedVideoView(@NonNull Context context) {
        this(context, null);
    }

    public FeedVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs, 0);
    }

    /**
     * Both layouts are expected to define image_cover, image_cover_back and fl_video; an id that
     * is missing leaves its field null.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FeedVideoView, defStyleAttr, 0);
        fullScreenVideo = a.getBoolean(R.styleable.FeedVideoView_fullScreenVideo, false);
        if (fullScreenVideo) {
            LayoutInflater.from(context).inflate(R.layout.zx_feed_full_screen_video_view, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.zx_feed_video_view, this);
        }
        // The TypedArray is recycled only after the flag has been read from it.
        a.recycle();

        coverImage = findViewById(R.id.image_cover);
        coverBackImage = findViewById(R.id.image_cover_back);
        videoContainer = findViewById(R.id.fl_video);
    }

    public ImageView getImageView() {
        return coverImage;
    }

    public ImageView getImageViewBack() {
        return coverBackImage;
    }

    public FrameLayout getVideoContainer() {
        return videoContainer;
    }

    public void setVideoViewWidthHeightRatio(float videoViewWidthHeightRatio) {
        this.videoViewWidthHeightRatio = videoViewWidthHeightRatio;
    }

    public void setIsInPreviewCapture(boolean isInPreviewCapture) {
        this.isInPreviewCapture = isInPreviewCapture;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The flag is cleared the first time the container would be drawn, so only one pass skips
        // it. Returning false requests no further invalidation.
        if (isInPreviewCapture && child == videoContainer) {
            isInPreviewCapture = false;
            Logger.d("ZxAdLogger", "drawChild in preview capture, skip VideoView");
            return false;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The container height must be changed before super.onMeasure so that the children are
        // measured with the new value in this same pass.
        applyAspectRatio(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void applyAspectRatio(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A ratio of 1 or less, or an unbounded size of 0, leaves the layout alone. For example,
        // with a ratio of 16/9, width 1080 and height 1080, the view ratio is 1.0. Since 1.0 is
        // below 1.78, the container height becomes (int) (1080 / 1.778) = 607.
        if (videoViewWidthHeightRatio > 1 && width > 0 && height > 0) {
            float viewRatio = (float) width / height;
            if (viewRatio < videoViewWidthHeightRatio) {
                videoContainer.getLayoutParams().height = (int) (width / videoViewWidthHeightRatio);
            }
        }
    }
}
