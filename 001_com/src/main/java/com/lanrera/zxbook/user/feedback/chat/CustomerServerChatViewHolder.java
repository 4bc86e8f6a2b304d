/*
 * Binds a customer-service message (ChatImageListItem) into a chat row with optional text and then
 * either an upload button or a grid of images. Message types 3 and 4 show only the upload button,
 * whose click goes out through dispatchClick as FEEDBACK_UPLOAD with the bound item and position.
 * Other types show each image URL in a nested ItemAdapter, wrapped in a ChatTextItem, using a row
 * type that the constructor registers with ViewHolderFactory.
 */
package com.lanrera.zxbook.user.feedback.chat;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;

public class CustomerServerChatViewHolder extends BaseViewHolder<ChatImageListItem> {

    @BindView(R.id.tv_feedback_content)
    TextView tvFeedbackContent;
    @BindView(R.id.btn_upload)
    TextView btnUpload;
    @BindView(R.id.img_list)
    RecyclerView imgList;

    public CustomerServerChatViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // Maps ChatTextItem to the image row layout and ChatImageViewHolder, so the nested adapter
        // built in bindData can create one image cell per URL.
        ViewHolderFactory.getInstance().register(ChatTextItem.class, R.layout.item_feedback_chat_img, ChatImageViewHolder.class);
    }

    @Override
    protected void bindData(final ChatImageListItem item, final int position) {

        if (!TextUtils.isEmpty(item.content)) {
            tvFeedbackContent.setVisibility(View.VISIBLE);
            tvFeedbackContent.setText(item.content);
        } else {
            tvFeedbackContent.setVisibility(View.GONE);
        }

        // Types 3 and 4 swap the image grid for the upload button; FeedbackChatFragment resends a
        // pending upload for 3 and starts an image pick for 4.
        boolean uploading = (item.type == 4 || item.type == 3);


        btnUpload.setVisibility(uploading ? View.VISIBLE : View.GONE);
        // The listener is replaced on every bind so that the captured item and position always
        // belong to the current binding of this recycled holder.
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(ItemClickListener.ItemAction.FEEDBACK_UPLOAD, item, position);
            }
        });

        if (!uploading && item.imageUrls != null && !item.imageUrls.isEmpty()) {
            imgList.setVisibility(View.VISIBLE);
            //根据数量来确认列数
            int itemSize = item.imageUrls.size();
            // Columns are capped at three, so five images give 3 columns over 2 rows and two
            // images give 2 columns; the isEmpty check above keeps the span at least 1.
            itemSize = Math.min(itemSize, 3);
            imgList.setLayoutManager(new GridLayoutManager(imgList.getContext(), itemSize));
            // A fresh adapter is built on each bind, so images from a previously bound item never
            // carry over.
            ItemAdapter adapter = new ItemAdapter();
            for (String url : item.imageUrls) {

                ChatTextItem imgItem = new ChatTextItem();
                imgItem.text = url;
                adapter.addItem(imgItem);
            }
            imgList.setAdapter(adapter);
        } else {
            imgList.setVisibility(View.GONE);
        }

    }
}
