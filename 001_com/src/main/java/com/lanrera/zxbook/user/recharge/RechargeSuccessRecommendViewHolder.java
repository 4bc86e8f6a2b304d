/*
 * Binds one recommended book: it loads the cover with rounded corners, shows the title, toggles a
 * purple corner tag from the book mark, and sends a tap through the app's URI router to the item's
 * link.
 */
package com.lanrera.zxbook.user.recharge;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.common.router.UriRouter;
import com.lanrera.zxbook.view.CornerMarkView;
import com.lanrera.zxbook.view.StrokeImageView;

public class RechargeSuccessRecommendViewHolder extends BaseViewHolder<RechargeList> {

    @BindView(R.id.book_view)
    StrokeImageView mBookView;
    @BindView(R.id.tv_name)
    TextView mName;
    @BindView(R.id.view_corner_mark)
    CornerMarkView mMarkView;

    public RechargeSuccessRecommendViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bindItem(RechargeList item, int position) {
        ImageUtils.loadUrlWithRadius(itemView.getContext(), mBookView, item.coverUrl, 4);
        mName.setText(item.title);
        // isEmpty covers both a null and an empty mark; both branches set visibility, so a reused
        // row never keeps an earlier tag.
        if (TextUtils.isEmpty(item.bookMark)) {
            mMarkView.setVisibility(View.GONE);
        } else {
            mMarkView.setVisibility(View.VISIBLE);
            mMarkView.setTip(item.bookMark);
            mMarkView.setGradientType(CornerMarkView.GradientType.PURPLE.name());
        }
        itemView.setOnClickListener(view -> {
            // Any exception while parsing or routing the link is logged as a warning and the tap
            // does nothing more.
            try {
                Uri uri = Uri.parse(item.linkUrl);
                UriRouter.handleUri(itemView.getContext(), uri);
            } catch (Exception e) {
                Logger2.logWarn("RechargeSuccessRecommendViewHolder", e);
            }
        });
    }
}
