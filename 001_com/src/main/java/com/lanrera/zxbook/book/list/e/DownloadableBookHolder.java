/*
 * Binds a book row with a download control, choosing among a download button, a progress display
 * and a read animation by the item's downloadState. Taps on the download button start a download
 * or open the reader URL. Taps elsewhere record the click stat and open the book's link. Starting
 * a download updates the item and the button locally first, then hands the item and its bound
 * position to the outer click listener.
 */
package com.lanrera.zxbook.book.list.e;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.book.list.BaseItemMapper;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.book.widget.DownloadButton;
import com.lanrera.zxbook.common.router.UriRouter;

public class DownloadableBookHolder extends BaseViewHolder<DownloadableBookItem> implements View.OnClickListener {

    private BookView cover;
    private TextView title;
    private TextView author;
    private TextView desc;
    private TextView wordCount;
    private DownloadButton downloadButton;
    private DownloadableBookItem item;
    /**
     * Adapter position from the last bind, passed on when a download is dispatched.
     */
    private int position;
    private LottieAnimationView readAnimation;

    public DownloadableBookHolder(View itemView) {
        super(itemView);

        cover = itemView.findViewById(R.id.book_view);
        title = itemView.findViewById(R.id.tv_name);
        author = itemView.findViewById(R.id.tv_author);
        desc = itemView.findViewById(R.id.tv_desc);
        wordCount = itemView.findViewById(R.id.tv_word_count);
        downloadButton = itemView.findViewById(R.id.download_button);
        readAnimation = itemView.findViewById(R.id.lottie_read);

        itemView.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    @Override
    protected void bindItem(DownloadableBookItem downloadableBook, int position) {
        downloadableBook.stat.expose();
        item = downloadableBook;
        this.position = position;
        cover.setImageUrl(downloadableBook.coverUrl);
        cover.setTag(downloadableBook.mark);
        title.setText(downloadableBook.name);
        author.setText(downloadableBook.author);
        desc.setText(downloadableBook.desc);
        wordCount.setText(downloadableBook.wordCount);
        // Sets a default from state -1; the branches below override it for states 0, 1 and 2.
        downloadButton.setVisibility(downloadableBook.downloadState == -1 ? View.GONE : View.VISIBLE);

        if (downloadableBook.downloadState == 2) {
            //已下载，显示立即阅读
            readAnimation.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);

            // The last read time serves as the id that decides whether the full animation plays.
            playReadAnimation(downloadableBook.lastReadTime);

        } else if (downloadableBook.downloadState == 0) {
            //未下载，显示下载
            downloadButton.showDownload();
            readAnimation.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);

        } else if (downloadableBook.downloadState == 1) {
            //正在下载，显示进度
            downloadButton.showProgress(downloadableBook.downloadProgress);
            downloadButton.setVisibility(View.VISIBLE);
            readAnimation.setVisibility(View.GONE);

        } else {
            // Any state other than 0, 1 or 2, including -1, hides both the button and the
            // animation.
            downloadButton.hide();
            readAnimation.setVisibility(View.GONE);
        }
    }

    private void playReadAnimation(long playId) {
        readAnimation.setAnimation("lottie/book_list_read.json");
        // When tryAddSeenId returns true, the animation plays from frame 0; otherwise min and max
        // are both pinned to frame 90, so only that single frame shows.
        if (BaseItemMapper.tryAddSeenId(playId)) {
            readAnimation.setMinFrame(0);
        } else {
            readAnimation.setMinAndMaxFrame(90, 90);
        }

        readAnimation.playAnimation();
    }

    @Override
    public void onRecycled() {
        super.onRecycled();

        cover.clearImage();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.download_button) {
            // State 2 opens readUrl and state 0 starts a download; a tap in state 1 or any other
            // state does nothing.
            if (item.downloadState == 2) {
                //已下载，跳转立即阅读
                UriRouter.route(v.getContext(), Uri.parse(item.readUrl));

            } else if (item.downloadState == 0) {
                //未下载，开始下载
                startDownload();
            }
        } else {
            // Only taps outside the download button record the click stat.
            item.stat.click();
            UriRouter.route(v.getContext(), Uri.parse(item.linkUrl));
        }
    }

    private void startDownload() {
        // Marks the item as downloading at 0 before dispatching, so a later rebind shows progress
        // instead of the download button.
        item.downloadState = 1;
        item.downloadProgress = 0;
        downloadButton.showProgress(item.downloadProgress);
        // The outer listener receives DOWNLOAD_BOOK with this item and the position stored by
        // bindItem.
        dispatchClick(ItemClickListener.ItemAction.DOWNLOAD_BOOK, item, position);
    }
}
