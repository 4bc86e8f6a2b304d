/*
 * Backs a RecyclerView of feedback attachment slots held in the images list. An ImageBean with an
 * empty url is drawn as an "add" button, and any other ImageBean is loaded as a picture with a
 * close button. Tapping an add slot only passes its position to the OnImageActionListener, and the
 * adapter adds nothing itself at that point. Tapping close removes the entry, puts back an add
 * slot when one is needed, redraws the whole list and then reports the position that was removed.
 */
package com.lanrera.zxbook.user.feedback;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.img.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedbackImageAdapter extends RecyclerView.Adapter{

    /**
     * This list is public and mutable, and addImage() and removeImage() send no notifications, so
     * any code that changes it directly must call a notify method afterwards.
     */
    public List<ImageBean> images = new ArrayList<>();

    public void addImage(ImageBean image) {
        images.add(image);
    }

    public void removeImage(int pos) {
        images.remove(pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
        return inflateViewHolder(viewGroup, pos);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        bindImageViewHolder((ImageViewHolder) viewHolder, pos);
    }

    public ImageViewHolder inflateViewHolder(ViewGroup viewGroup, int pos) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.feedback_image_item, viewGroup, false);
        return new ImageViewHolder(v);
    }

    public void bindImageViewHolder(final ImageViewHolder viewHolder, final int pos) {
        final ImageBean imageBean = images.get(pos);
        if (TextUtils.isEmpty(imageBean.url)) {
            viewHolder.imageView.setImageResource(R.drawable.ic_feedback_add_image);
            // Holders are recycled, so this line hides the close button a previous image item may
            // have left visible.
            viewHolder.closeView.setVisibility(View.GONE);
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageAdd(viewHolder.getAdapterPosition());
                    }
                }
            });
        } else {
            ImageUtils.loadUrl(viewHolder.imageView, imageBean.url);
            // Clearing the listener stops a recycled add-slot click handler from firing on an
            // image item.
            viewHolder.imageView.setOnClickListener(null);
            viewHolder.closeView.setVisibility(View.VISIBLE);
            viewHolder.closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View notUsed) {
                    // a full list of four images has no "add" slot, so one is restored after removal
                    boolean needAdd = false;
                    // Example: with [a,b,c,d], all holding urls, removing b leaves [a,c,d], and a
                    // new empty slot is appended to give four items again; with [a,b,c,+] the add
                    // slot already exists, so no slot is added.
                    if (getItemCount() == 4 && !TextUtils.isEmpty(images.get(3).url)) {
                        needAdd = true;
                    }
                    removeImage(pos);
                    // The empty check covers removing the only entry, so the list never drops to
                    // zero slots.
                    if (getItemCount() == 0 || needAdd) {
                        addImage(new ImageBean());
                    }
                    // The whole list is refreshed because later items shift down and an add slot
                    // may have been appended.
                    notifyDataSetChanged();
                    if (listener != null) {
                        // The listener runs after the list has already changed, and pos is the
                        // position captured when this holder was bound.
                        listener.onImageRemove(pos);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    private OnImageActionListener listener;

    public void setOnImageActionListener(OnImageActionListener listener) {
        this.listener = listener;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView closeView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            closeView = (ImageView) itemView.findViewById(R.id.img_close);
        }
    }

    public interface OnImageActionListener {
        void onImageAdd(int position);
        void onImageRemove(int pos);
    }
}
