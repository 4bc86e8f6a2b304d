/*
 * Renders one ranked book: cover, name, author and a "TOP n" badge. Position drives the badge
 * style. The top three get a GOLD, SILVER or BRONZE gradient with centered dark text, and later
 * ranks get a plain red, start-aligned label. Each bind logs an exposure and keeps the item, so a
 * tap can log a click and route to its link.
 */
package com.lanrera.zxbook.book.list.rank;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lanrera.android.util.AppHelper;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.common.router.UriRouter;

public class RankItemViewHolder extends BaseViewHolder<RankBookItem> implements View.OnClickListener {

    /**
     * Each pair is the two gradient colors handed to the badge background.
     */
    private static final int[] GOLD_COLORS = new int[]{
            0xFFFFE645, 0xFFF0BE33
    };

    private static final int[] SILVER_COLORS = new int[]{
            0xFF9DB5D1, 0xFFBED5ED
    };

    private static final int[] BRONZE_COLORS = new int[]{
            0xFFC19393, 0xFFEFCBCB
    };

    private BookView bookView;
    private TextView nameView;
    private TextView authorView;
    private TextView rankView;
    /**
     * One drawable, loaded in the constructor and recolored on each bind of the top three ranks.
     */
    private GradientDrawable background;

    private RankBookItem currentItem;

    public RankItemViewHolder(View itemView) {
        super(itemView);
        bookView = itemView.findViewById(R.id.book_view);
        nameView = itemView.findViewById(R.id.tv_name);
        authorView = itemView.findViewById(R.id.tv_author);
        rankView = itemView.findViewById(R.id.tv_rank);
        itemView.setOnClickListener(this);
        background = (GradientDrawable) itemView.getResources().getDrawable(R.drawable.bg_rank);
    }

    @Override
    protected void bindItem(RankBookItem item, int position) {
        item.statistics.expose();
        // Stored for onClick, which acts on the item bound last.
        currentItem = item;
        switch (position) {
            case 0:
                rankView.setBackground(createRankBackground(GOLD_COLORS));
                rankView.setTextColor(AppHelper.getColor(R.color.color_black_40));
                rankView.setGravity(Gravity.CENTER);
                break;
            case 1:
                rankView.setBackground(createRankBackground(SILVER_COLORS));
                rankView.setTextColor(AppHelper.getColor(R.color.color_black_40));
                rankView.setGravity(Gravity.CENTER);
                break;
            case 2:
                rankView.setBackground(createRankBackground(BRONZE_COLORS));
                rankView.setTextColor(AppHelper.getColor(R.color.color_black_40));
                rankView.setGravity(Gravity.CENTER);
                break;
            default:
                // Clearing the background matters when a holder that showed a medal is rebound to
                // rank 4 or lower.
                rankView.setBackground(null);
                rankView.setTextColor(AppHelper.getColor(R.color.color_red_80));
                rankView.setGravity(Gravity.START);
                break;
        }

        // Position is zero-based, so position 0 reads "TOP 1" and position 3 reads "TOP 4".
        int rank = position + 1;
        rankView.setText("TOP " + rank);
        bookView.setImageUrl(item.coverUrl);
        nameView.setText(item.name);
        authorView.setText(item.author);
    }

    private Drawable createRankBackground(@ColorInt int[] colors) {
        // mutate() keeps the color change off drawable state shared with other uses of the same
        // resource.
        background.mutate();
        background.setColors(colors);
        return background;
    }

    @Override
    public void onClick(View v) {
        currentItem.statistics.click();
        // linkUrl is parsed into a Uri and handed to the app router with the clicked view's
        // context.
        UriRouter.route(v.getContext(), Uri.parse(currentItem.linkUrl));
    }
}
