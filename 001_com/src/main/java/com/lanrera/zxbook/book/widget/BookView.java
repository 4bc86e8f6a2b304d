/*
 * Book cover card. It inflates one of two layouts depending on whether a coverMask attribute is
 * given, applies cover margins from attributes with dimension defaults, and offers setters for the
 * cover image, a tag label and a shelf-status marker. setTag() picks a two-color gradient for the
 * label by searching its text for known keywords, recoloring one GradientDrawable loaded per view.
 * tagColorMap is static and shared by every BookView.
 */
package com.lanrera.zxbook.book.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

public class BookView extends RelativeLayout {

    private static final int[] recommendColors = {0xFF0A72FF, 0xFF005AEA}; // Blue
    private static final int[] limitColors = {0xFFFF482B, 0xFFEB2F3B}; // Red
    private static final int[] goldColors = {0xFFBCB9FF, 0xFF736FFF}; // Purple

    /**
     * Maps a keyword to its gradient colors; a tag matches when it contains the keyword anywhere.
     * Being public and static, any change to it affects every BookView.
     */
    public static Map<String, int[]> tagColorMap = new HashMap<>();

    static {
        tagColorMap.put("推荐", recommendColors);
        tagColorMap.put("同作者", recommendColors);
        tagColorMap.put("限", limitColors);
        tagColorMap.put("免", limitColors);
        tagColorMap.put("折", limitColors);
        tagColorMap.put("榜", limitColors);
        tagColorMap.put("TOP", limitColors);
        tagColorMap.put("更新", limitColors);
        tagColorMap.put("白金", goldColors);
    }

    private GradientDrawable tagBackground;
    private ImageView coverView;
    private TextView tagView;

    private FrameLayout shelfStatusView;

    public BookView(@NonNull Context context) {
        this(context, null);
    }

    public BookView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Attributes are read and the TypedArray recycled before inflating, since the layout
        // choice depends on coverMask.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BookView, defStyleAttr, 0);
        Drawable coverMask = ta.getDrawable(R.styleable.BookView_coverMask);

        float coverTopMargin = ta.getDimension(R.styleable.BookView_coverMarginTop, ResourceUtil.getDimension(R.dimen.distance_12));
        float coverBottomMargin = ta.getDimension(R.styleable.BookView_coverMarginBottom, ResourceUtil.getDimension(R.dimen.distance_12));
        float coverLeftMargin = ta.getDimension(R.styleable.BookView_coverMarginStart, ResourceUtil.getDimension(R.dimen.distance_8));
        float coverRightMargin = ta.getDimension(R.styleable.BookView_coverMarginEnd, ResourceUtil.getDimension(R.dimen.distance_8));
        ta.recycle();

        // The code below uses iv_cover, tv_tag, fl_book_shelf_status and iv_mask from whichever
        // layout is inflated.
        int layout = coverMask == null ? R.layout.book_stroke_view : R.layout.book_view;
        LayoutInflater.from(context).inflate(layout, this);

        coverView = findViewById(R.id.iv_cover);
        // The cast expects iv_cover's params to be RelativeLayout ones; margins are set on those
        // existing params, truncated to whole pixels.
        LayoutParams layoutParams = (LayoutParams) coverView.getLayoutParams();
        layoutParams.topMargin = (int) coverTopMargin;
        layoutParams.bottomMargin = (int) coverBottomMargin;
        layoutParams.leftMargin = (int) coverLeftMargin;
        layoutParams.rightMargin = (int) coverRightMargin;

        tagView = findViewById(R.id.tv_tag);
        shelfStatusView = findViewById(R.id.fl_book_shelf_status);
        ImageView maskView = findViewById(R.id.iv_mask);
        maskView.setImageDrawable(coverMask);

        // Cast to GradientDrawable so setColors() can recolor it for each tag.
        tagBackground = (GradientDrawable) context.getResources().getDrawable(R.drawable.book_view_tag_bg);
    }

    public void setImageUrl(String url) {
        ImageUtils.loadUrlWithRadius(getContext(), coverView, url, 4);
    }

    public void clearImage() {
        ImageUtils.clearImage(coverView);
    }

    public void setImageDrawable(Drawable drawable) {
        coverView.setImageDrawable(drawable);
    }

    /**
     * This overloads View.setTag(Object) rather than overriding it, so only calls whose argument
     * has the static type String reach this method.
     */
    public void setTag(String tag) {
        // An empty or null tag hides the label; any other text is shown on the matched or default
        // gradient.
        Drawable bg = resolveTagBackground(tag);
        tagView.setVisibility(bg == null ? GONE : VISIBLE);
        tagView.setText(tag);
        tagView.setBackground(bg);
    }


    private Drawable resolveTagBackground(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }

        // The first entry in HashMap iteration order whose keyword occurs in the tag wins; for
        // example, a tag containing TOP gets limitColors. When a tag contains keywords from two
        // groups, the winner depends on that order.
        for (Map.Entry<String, int[]> entry : tagColorMap.entrySet()) {
            String keyword = entry.getKey();

            int[] colors = entry.getValue();
            if (tag.contains(keyword)) {
                // mutate() gives this drawable its own state, so setColors() does not recolor
                // other drawables loaded from the same resource.
                tagBackground.mutate();
                tagBackground.setColors(colors);
                return tagBackground;
            }
        }

        // Text with no known keyword is still shown, on recommendColors.
        tagBackground.mutate();
        tagBackground.setColors(recommendColors);
        return tagBackground;
    }

    public void setShelfStatusVisibility(boolean visible) {
        shelfStatusView.setVisibility(visible ? VISIBLE : GONE);
    }

}
