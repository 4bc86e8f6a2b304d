/*
 * Base holder for book rows in search results. The constructor finds the shared views and routes
 * both row and download-button taps to onClick; bind fills the views from the item and keeps it
 * and its position for later taps. Subclasses may replace the row listener in their own bind.
 */
package com.lanrera.zxbook.book.search.views;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.book.search.items.SearchItemBase;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.book.widget.DownloadButton;
import com.lanrera.zxbook.common.router.UriRouter;

/**
 * View Holder for common book item
 */
public abstract class BookItemViewHolder<T extends SearchItemBase> extends BaseViewHolder<T> implements View.OnClickListener {
    protected BookView coverView;
    protected TextView nameView;
    protected TextView authorView;
    protected TextView descView;
    protected TextView wordCountView;
    protected DownloadButton downloadButton;

    /**
     * Last bound item and position; onClick and startDownload read them, so bind must run before a
     * tap is handled.
     */
    protected T item;
    protected int position;

    public BookItemViewHolder(View itemView) {
        super(itemView);

        coverView = itemView.findViewById(R.id.book_view);
        nameView = itemView.findViewById(R.id.tv_name);
        authorView = itemView.findViewById(R.id.tv_author);
        descView = itemView.findViewById(R.id.tv_desc);
        wordCountView = itemView.findViewById(R.id.tv_word_count);
        downloadButton = itemView.findViewById(R.id.download_button);

        itemView.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    @Override
    protected void bind(T data, int position) {
        if (data.stat != null) {
            data.stat.expose();
        }
        this.item = data;
        this.position = position;

        // Falls back to the default cover or description only when the item's own value is null or
        // empty.
        String coverUrl = TextUtils.isEmpty(data.coverUrl) ? data.defaultCoverUrl : data.coverUrl;
        coverView.setImageUrl(coverUrl);
        coverView.setTag(data.mark);

        nameView.setText(data.name);
        authorView.setText(data.author);
        String desc = TextUtils.isEmpty(data.desc) ? data.defaultDesc : data.desc;
        descView.setText(desc);
        wordCountView.setText(data.wordCount);

        // download state: -1 no button, 0 not downloaded, 1 downloading, 2 ready to read
        downloadButton.setVisibility(data.downloadState == -1 ? View.GONE : View.VISIBLE);
        // Any state outside 0 to 2 ends in hide(), including -1, which was also set GONE just
        // above.
        if (data.downloadState == 2) {
            downloadButton.showRead();
        } else if (data.downloadState == 0) {
            downloadButton.showDownload();
        } else if (data.downloadState == 1) {
            downloadButton.showProgress(data.downloadProgress);
        } else {
            downloadButton.hide();
        }
    }

    @Override
    public void onRecycled() {
        super.onRecycled();

        // Clears the cover so a recycled holder shows no image from the previous book until the
        // next bind sets a new URL.
        coverView.clearImage();
    }

    @Override
    public void onClick(View v) {
        // On the download button, state 2 opens the reader and 0 starts a download; state 1
        // ignores the tap.
        if (v.getId() == R.id.download_button) {
            if (item.downloadState == 2) {
                UriRouter.route(v.getContext(), Uri.parse(item.readUrl));
            } else if (item.downloadState == 0) {
                startDownload();
            }
        } else {
            // Row taps record a click on the item's stat, when present, before routing to linkUrl.
            if (item.stat != null) {
                item.stat.click();
            }
            UriRouter.route(v.getContext(), Uri.parse(item.linkUrl));
        }
    }

    /**
     * Moves the item to state 1 with progress 0 and shows it before reporting DOWNLOAD_BOOK, so a
     * repeat tap hits the state-1 case and does nothing.
     */
    private void startDownload() {
        item.downloadState = 1;
        item.downloadProgress = 0;
        downloadButton.showProgress(item.downloadProgress);
        dispatchClick(ItemClickListener.ItemAction.DOWNLOAD_BOOK, item, position);
    }

}
