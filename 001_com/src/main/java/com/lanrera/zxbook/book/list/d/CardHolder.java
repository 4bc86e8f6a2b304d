/*
 * Binds a card with a rounded cover, a title and a description, hiding either text view when its
 * value is empty. Clicks record the stat and route to the card's link.
 */
package com.lanrera.zxbook.book.list.d;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.common.router.UriRouter;
import com.lanrera.zxbook.utils.TextUtil;

public class CardHolder extends BaseViewHolder<CardData> implements View.OnClickListener {

    private ImageView cover;
    private TextView title;
    private TextView desc;
    private CardData data;

    public CardHolder(View itemView) {
        super(itemView);

        cover = itemView.findViewById(R.id.iv_image);
        title = itemView.findViewById(R.id.tv_name);
        desc = itemView.findViewById(R.id.tv_desc);

        itemView.setOnClickListener(this);
    }

    @Override
    protected void bindItem(CardData data, int position) {
        data.stat.expose();

        this.data = data;
        ImageUtils.loadUrlWithRadius(cover.getContext(), cover, data.coverUrl, 4);

        // The title passes through TextUtil.toHalfWidth first, and the emptiness check runs on
        // that result.
        String titleValue = TextUtil.toHalfWidth(data.title);
        if (TextUtils.isEmpty(titleValue)) {
            // Both branches set visibility, since a reused holder may still carry the previous
            // card's state.
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(titleValue);
        }

        // The description is used as given, with no width conversion.
        if (TextUtils.isEmpty(data.desc)) {
            desc.setVisibility(View.GONE);
        } else {
            desc.setVisibility(View.VISIBLE);
            desc.setText(data.desc);
        }
    }

    @Override
    public void onRecycled() {
        super.onRecycled();

        ImageUtils.clearImage(cover);
    }

    @Override
    public void onClick(View v) {
        data.stat.click();
        UriRouter.route(v.getContext(), Uri.parse(data.linkUrl));
    }
}
