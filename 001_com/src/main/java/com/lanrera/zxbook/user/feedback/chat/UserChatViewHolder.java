/*
 * Binds a user's own message (UserChatItem) into a chat row with the user's icon, optional text
 * and an optional image grid. The constructor records the grid's top margin from the layout and
 * registers the ChatTextItem row type used by the nested grid adapter. Each bind restores or
 * zeroes that margin depending on whether text is present, and it percent-decodes each image URL
 * before putting it into a ChatTextItem.
 */
package com.lanrera.zxbook.user.feedback.chat;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.img.ImageUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UserChatViewHolder extends BaseViewHolder<UserChatItem> {

    @BindView(R.id.iv_feedback_right_chat_head)
    ImageView ivFeedbackUserHead;

    @BindView(R.id.tv_feedback_content)
    TextView tvFeedbackContent;

    @BindView(R.id.feedback_img_list)
    RecyclerView feedbackImgList;

    /**
     * Holds the top margin from the inflated layout, read once, so it can be restored after a bind
     * without text has set it to 0.
     */
    private final int imgListTopMargin;

    public UserChatViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        imgListTopMargin = ((ViewGroup.MarginLayoutParams) feedbackImgList.getLayoutParams()).topMargin;
        // Maps ChatTextItem to the image row layout and ChatImageViewHolder for the nested adapter
        // built in bindData.
        ViewHolderFactory.getInstance().register(ChatTextItem.class, R.layout.item_feedback_chat_img, ChatImageViewHolder.class);
    }

    @Override
    protected void bindData(UserChatItem item, final int position) {
        // No load starts when the icon URL is empty, so the view keeps whatever it showed before.
        if (!TextUtils.isEmpty(item.iconUrl)) {
            Logger2.debug("UserChatViewHolder", "ImageUtils.loadCirImage(ivFeedbackUserHead, item.userIconUrl);");
            ImageUtils.loadUrlCrossFade(ivFeedbackUserHead, item.iconUrl);
        }

        if (!TextUtils.isEmpty(item.text)) {
            tvFeedbackContent.setVisibility(View.VISIBLE);
            tvFeedbackContent.setText(item.text);
            // With text present, the original gap between text and images is restored, because
            // this recycled holder may have zeroed it on an earlier bind.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) feedbackImgList.getLayoutParams();
            params.topMargin = imgListTopMargin;
            feedbackImgList.setLayoutParams(params);
        } else {
            tvFeedbackContent.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) feedbackImgList.getLayoutParams();
            // Without text, the margin is removed so the images start at the top of the bubble.
            params.topMargin = 0;
            feedbackImgList.setLayoutParams(params);
        }

        if (item.imageUrls != null && !item.imageUrls.isEmpty()) {
            feedbackImgList.setVisibility(View.VISIBLE);
            //根据数量来确认列数
            int itemSize = item.imageUrls.size();
            // Columns are capped at three; for example, four images give 3 columns over 2 rows,
            // and the isEmpty check keeps the span at least 1.
            itemSize = Math.min(itemSize, 3);
            feedbackImgList.setLayoutManager(new GridLayoutManager(feedbackImgList.getContext(), itemSize));
            ItemAdapter adapter = new ItemAdapter();
            for (String url : item.imageUrls) {

                ChatTextItem imgItem = new ChatTextItem();

                try {
                    // Each URL is percent-decoded before use, so "a%20b.png" becomes "a b.png"; if
                    // the decode throws, the raw URL is kept.
                    imgItem.text = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    imgItem.text = url;
                }

                adapter.addItem(imgItem);
            }
            // A new adapter per bind keeps images from a previously bound item from showing.
            feedbackImgList.setAdapter(adapter);
        } else {
            feedbackImgList.setVisibility(View.GONE);
        }
    }
}
