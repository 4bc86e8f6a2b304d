/*
 * Binds a detailed book row with a mark badge, metadata, and a combined download and read control
 * inside one frame. The downloadState chooses what the frame shows: a download button at 0, a
 * percentage at 1, and the read animation for every other value. Taps on that frame start a
 * download or open the reader; taps elsewhere record the click stat and open the book's link.
 * Starting a download updates the item locally and forwards it with its bound position to the
 * outer listener.
 */
package com.lanrera.zxbook.book.list.e;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.book.list.BaseItemMapper;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.common.router.UriRouter;

public class ReadProgressHolder extends BaseViewHolder<SimpleDownloadableBookItem> implements View.OnClickListener {
    private BookView cover;
    private TextView title;
    private TextView mark;
    private TextView author;
    private final View downloadButton;
    private TextView desc;
    private TextView category;
    private TextView wordCount;
    private TextView readCount;
    private SimpleDownloadableBookItem item;
    /**
     * Position from the most recent bind, sent along with the download action.
     */
    private int position;
    private View markView;
    private TextView downloadText;
    LottieAnimationView readAnimation;
    private TextView progressText;

    public ReadProgressHolder(View itemView) {
        super(itemView);
        cover = itemView.findViewById(R.id.book_view);
        title = itemView.findViewById(R.id.tv_name);
        mark = itemView.findViewById(R.id.tv_mark);
        author = itemView.findViewById(R.id.tv_author);
        downloadButton = itemView.findViewById(R.id.btn_download);
        desc = itemView.findViewById(R.id.tv_desc);
        category = itemView.findViewById(R.id.tv_category);
        wordCount = itemView.findViewById(R.id.tv_word_count);
        readCount = itemView.findViewById(R.id.tv_read_count);
        markView = itemView.findViewById(R.id.mark_view);
        downloadText = itemView.findViewById(R.id.tv_download);
        readAnimation = itemView.findViewById(R.id.lottie_read);
        progressText = itemView.findViewById(R.id.tv_progress);

        itemView.findViewById(R.id.fl_download_read).setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    @Override
    protected void bindItem(SimpleDownloadableBookItem simpleDownloadableBook, int position) {
        simpleDownloadableBook.stat.expose();
        item = simpleDownloadableBook;
        this.position = position;
        cover.setImageUrl(simpleDownloadableBook.coverUrl);
        // The cover tag takes bookMark, while the separate mark field feeds the badge text below.
        cover.setTag(simpleDownloadableBook.bookMark);
        title.setText(simpleDownloadableBook.name);
        // An empty mark hides the whole badge container rather than clearing its text.
        if (!TextUtils.isEmpty(simpleDownloadableBook.mark)) {
            mark.setText(simpleDownloadableBook.mark);
            markView.setVisibility(View.VISIBLE);
        } else {
            markView.setVisibility(View.GONE);
        }
        author.setText(simpleDownloadableBook.author);
        desc.setText(simpleDownloadableBook.desc);
        category.setText(simpleDownloadableBook.category);
        wordCount.setText(simpleDownloadableBook.wordCount);
        readCount.setText(simpleDownloadableBook.readingCount);
        switch (simpleDownloadableBook.downloadState) {
            case 0:
                downloadButton.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.GONE);
                readAnimation.setVisibility(View.GONE);
                break;
            case 1:
                downloadButton.setVisibility(View.GONE);
                progressText.setVisibility(View.VISIBLE);
                readAnimation.setVisibility(View.GONE);
                // For example, a progress of 37 shows as 37%.
                progressText.setText(simpleDownloadableBook.downloadProgress + "%");
                break;
            // Every state other than 0 and 1 lands here, including -1.
            default:
                //已下载，显示立即阅读
                readAnimation.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                playReadAnimation(simpleDownloadableBook.lastReadTime);
                break;
        }

    }

    /**
     * Same rule as the download row: a true result from tryAddSeenId plays from frame 0, and a
     * false one pins the animation to frame 90.
     */
    private void playReadAnimation(long playId) {
        readAnimation.setAnimation("lottie/book_list_read.json");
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
        // Taps on this frame never record the click stat; only taps elsewhere on the row do.
        if (v.getId() == R.id.fl_download_read) {
            // State 0 starts a download, state 1 ignores the tap, and any other value opens
            // readUrl, matching the default branch of bindItem.
            if (item.downloadState == 0) {
                //未下载，开始下载
                startDownload();
            } else if (item.downloadState != 1) {
                //已下载，跳转立即阅读
                UriRouter.route(v.getContext(), Uri.parse(item.readUrl));
            }

        } else {
            item.stat.click();
            UriRouter.route(v.getContext(), Uri.parse(item.linkUrl));
        }
    }

    private void startDownload() {
        // Switches the item to downloading at 0 before dispatching, so the next bind shows the
        // percentage view.
        item.downloadState = 1;
        item.downloadProgress = 0;
        progressText.setText(item.downloadProgress + "%");
        // The outer listener receives DOWNLOAD_BOOK with this item and the position from the last
        // bind.
        dispatchClick(ItemClickListener.ItemAction.DOWNLOAD_BOOK, item, position);
    }
}
