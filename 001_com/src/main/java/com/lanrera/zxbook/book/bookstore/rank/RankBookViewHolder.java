/*
 * Binds one ranked BookItem into a list row: a cover with rounded corners, the name, the
 * description, an author line joined with dots, a medal icon for the first five positions and a
 * coloured tag badge. The badge reuses one GradientDrawable per holder, recoloured from
 * BookView.tagColorMap on each bind. Row clicks go out through dispatchClick.
 */
package com.lanrera.zxbook.book.bookstore.rank;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.identity.DeviceUtils;
import com.lanrera.android.util.AppHelper;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.book.widget.BookView;

import java.util.Map;

public class RankBookViewHolder extends BaseViewHolder<BookItem> {
    @BindView(R.id.iv_cover)
    ImageView ivCover;
    @BindView(R.id.tv_name)
    TextView tvBookName;
    @BindView(R.id.tv_author)
    TextView tvAuthor;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.iv_rank)
    ImageView ivRank;
    @BindView(R.id.tv_tag)
    TextView mTvTag;

    /**
     * Medal icons indexed by list position 0 to 4; bindItem uses them only for positions below 5.
     */
    private int[] rankIcons = {R.drawable.icon_rank_top1, R.drawable.icon_rank_top2,
            R.drawable.icon_rank_top3, R.drawable.icon_rank_top4,
            R.drawable.icon_rank_top5};
    /**
     * One background per holder, shared by every bind of this holder and recoloured in place.
     */
    private final GradientDrawable tagBackground;

    public RankBookViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        Drawable drawable = itemView.getContext().getResources().getDrawable(R.drawable.book_view_tag_bg);
        tagBackground = (GradientDrawable)drawable;
    }

    @Override
    protected void bindItem(BookItem item, int position) {
        bindTag(item.tag);
        ImageUtils.loadRoundedUrl(ivCover, item.coverUrl, 0, DeviceUtils.dpToPx(AppHelper.getContext(), 0.5f), DeviceUtils.dpToPx(AppHelper.getContext(), 4.0f));
        tvBookName.setText(item.name);
        tvDesc.setText(item.desc);
        // Author line: the author, then each non-empty extra field after a "·". Example: author A,
        // infoText B and an empty extraText give A·B.
        String authorStr = item.author;
        if (!TextUtils.isEmpty(item.infoText)) {
            authorStr += "·";
            authorStr += item.infoText;
        }
        if (!TextUtils.isEmpty(item.extraText)) {
            authorStr += "·";
            authorStr += item.extraText;
        }
        tvAuthor.setText(authorStr);
        // Only the top five rows get a medal; other rows hide the view so a reused row does not
        // keep an old icon.
        if (position < 5) {
            ivRank.setVisibility(View.VISIBLE);
            ivRank.setImageResource(rankIcons[position]);
        } else {
            ivRank.setVisibility(View.GONE);
        }
        // The item and position captured at bind time are sent with the click.
        itemView.setOnClickListener(v -> dispatchClick(ItemClickListener.ItemAction.RANK_ITEM_CLICK, item, position));
    }

    @Override
    public void onRecycled() {
        // Releases the cover image when the row is recycled.
        ImageUtils.clearImage(ivCover);
    }

    /**
     * 绑定标签
     * @param tag 标签
     */
    public void bindTag(String tag){
        Drawable drawable = findTagDrawable(tag);
        // A tag with no matching colour is hidden, though its text is still set.
        mTvTag.setVisibility(drawable==null? View.GONE:View.VISIBLE);
        mTvTag.setText(tag);
        mTvTag.setBackground(drawable);
    }

    private Drawable findTagDrawable(String tag){
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        Map<String,int[]> tagColorMap = BookView.tagColorMap;
        // The first key found inside the tag wins, so when several keys match, the result follows
        // the map's iteration order.
        for (Map.Entry<String, int[]> entry : tagColorMap.entrySet()) {
            String key = entry.getKey();
            int[] colors = entry.getValue();
            if(tag.contains(key)){
                // mutate() keeps setColors from changing other drawables loaded from the same
                // resource, since such drawables share their constant state.
                tagBackground.mutate();
                tagBackground.setColors(colors);
                return tagBackground;
            }
        }
        return null;
    }
}
