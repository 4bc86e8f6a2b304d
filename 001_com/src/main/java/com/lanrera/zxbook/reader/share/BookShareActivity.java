/*
 * Shows a book excerpt as a share card, with a row of share targets below it. When a target is
 * tapped, a hidden copy of the card is rendered to a bitmap and given to ShareManager. That copy
 * also carries a QR code for the book link. start packs the arguments into an Intent. initViews
 * builds the target grid and the click path. initData reads the extras, binds the visible card and
 * attaches the hidden, sized copy that the click path draws from. The rendered bitmap is cached
 * for the life of the activity. The activity stays registered with ShareManager until onDestroy
 * and closes itself once a share completes.
 */
package com.lanrera.zxbook.reader.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.NetworkUtil;
import com.lanrera.android.util.ScreenUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.share.ShareActionListener;
import com.lanrera.zxbook.common.share.ShareInfo;
import com.lanrera.zxbook.common.share.ShareItem;
import com.lanrera.zxbook.common.share.ShareItemHolder;
import com.lanrera.zxbook.common.share.ShareManager;
import com.lanrera.zxbook.reader.config.ReadingConfig;

import java.util.HashMap;
import java.util.List;

public class BookShareActivity extends BaseActivity implements ShareActionListener {

    private long bookId;
    private String bookCover;
    private String author;
    private String bookName;
    private String content;

    private Bitmap shareBitmap;
    private List<ShareItem> shareItems;

    private RecyclerView recyclerView;
    private BookShareView shareView;
    private BookShareView bookShareView;
    private ItemAdapter adapter;
    private LinearLayout closeView;

    /**
     * The extra keys here are the same string literals initData reads back, so both places must
     * change together.
     */
    public static void start(Context app, String content, long bookId, String bookName, String bookCover, String author, long uid) {
        Intent intent = new Intent();
        intent.putExtra("content", content);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookName", bookName);
        intent.putExtra("bookCover", bookCover);
        intent.putExtra("author", author);
        intent.putExtra("uid", uid);
        intent.setClass(app, BookShareActivity.class);
        app.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_share;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        recyclerView = findViewById(R.id.recyclerView);
        bookShareView = findViewById(R.id.book_share_view);
        closeView = findViewById(R.id.ll_close_view);

        ViewHolderFactory.getInstance().register(ShareItem.class, R.layout.item_share, ShareItemHolder.class);
        shareItems = ShareManager.getInstance().buildShareItems();
        // Span count equals the number of targets, so every target sits in a single row;
        // buildShareItems must return at least one item, because GridLayoutManager rejects a span
        // count below one.
        recyclerView.setLayoutManager(new GridLayoutManager(this, shareItems.size()));
        adapter = new ItemAdapter();
        adapter.setItems(shareItems);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener((action, item, position) -> {
            if (action.equals(ItemClickListener.ItemAction.ACTION_ITEM_CLICK)) {
                // position indexes shareItems directly, which is the same list handed to the
                // adapter, so the two stay aligned.
                ShareItem shareItem = shareItems.get(position);
                ShareManager.getInstance().isClientValid(shareItem.platform);

                // Checked before reporting and rendering, so no stats event is sent and no bitmap
                // is drawn while offline.
                if (!NetworkUtil.isNetworkAvailable(BookShareActivity.this)) {
                    ToastUtil.showShortToast(R.string.network_unavailable);
                    return;
                }

                reportShare(shareItem.platform.name());

                // Null means the hidden card could not be drawn, for example while it still has
                // zero size; the cache stays null in that case, so the next tap tries again.
                Bitmap shareBitmap = getShareBitmap();
                if (null == shareBitmap) {
                    ToastUtil.showShortToast(R.string.share_fail);
                    return;
                }

                // For ARGB_8888 this is width × height × 4; a 1080 × 2000 card gives 8,640,000
                // bytes.
                int size = shareBitmap.getByteCount();
                Logger2.debug(tag, "Bitmap size: " + size);

                ShareInfo shareInfo = new ShareInfo(shareItem.platform).setBitmap(shareBitmap);
                ShareManager.getInstance().share(shareInfo);
                // onComplete closes the activity, while onError and onCancel do nothing, so the
                // user can pick another target after a failure or a cancel.
                ShareManager.getInstance().addListener(BookShareActivity.this);
            }
        });

        closeView.setOnClickListener((v) -> {
            finish();
        });
    }

    private void reportShare(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("platform", name);
        // Each tap that passes the network check records one event, with the platform enum's name
        // as the "platform" value.
        StatsUtils.onEvent("share_book_content", "reader", map);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        content = intent.getStringExtra("content");
        author = intent.getStringExtra("author");
        bookName = intent.getStringExtra("bookName");
        bookCover = intent.getStringExtra("bookCover");
        // -1 stands for a missing bookId extra and is passed unchanged to buildShareUrl.
        bookId = intent.getLongExtra("bookId", -1L);
        // A null last argument makes BookShareView skip the QR code, so only the hidden copy shows
        // it.
        bookShareView.bind(content, bookName, bookCover, author, null);

        ScrollView scrollView = findViewById(R.id.scroll_view);

        // 生成分享图片用的不可见视图，宽度与屏幕方向一致
        int height = ScreenUtil.getScreenHeight(this);
        int width = ScreenUtil.getScreenWidth(this);

        int shareViewWidth;

        if (ReadingConfig.getInstance().isReaderLandscape()) {//横屏
            // In landscape the screen height value becomes the card width.
            shareViewWidth = height;
        } else {//竖屏
            shareViewWidth = width;
        }

        shareView = new BookShareView(this);
        // As the ScrollView's child the card is measured without a height limit, so it keeps its
        // full content height even when that is taller than the screen; only the width is pinned
        // below.
        scrollView.addView(shareView);
        // addView has given the child default layout params by now, so this is non-null and can be
        // edited in place.
        ViewGroup.LayoutParams layoutParams = shareView.getLayoutParams();
        layoutParams.width = shareViewWidth;
        shareView.setLayoutParams(layoutParams);

        // Hides the card on screen while it keeps its place in layout, so it still gets the width
        // and height that getShareBitmap needs.
        shareView.setAlpha(0f);

        String shareUrl = ShareManager.getInstance().buildShareUrl(bookId, "reader_content");

        shareView.bind(content, bookName, bookCover, author, shareUrl);
    }

    /**
     * Draws the hidden card once into an ARGB_8888 bitmap of its current size and reuses that
     * bitmap on later calls. A zero width or height makes createBitmap throw; the exception is
     * logged and null is returned.
     */
    private Bitmap getShareBitmap() {
        if (shareBitmap == null) {
            try {
                shareBitmap = Bitmap.createBitmap(shareView.getWidth(), shareView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(shareBitmap);
                shareView.draw(canvas);
            } catch (Exception e) {
                Logger2.debug(tag, "getShareBitmap: " + e);
            }
        }
        return shareBitmap;
    }

    @Override
    public void onComplete(ShareInfo shareInfo) {
        finish();
    }

    @Override
    public void onError(ShareInfo shareInfo, Throwable throwable) {

    }

    @Override
    public void onCancel(ShareInfo shareInfo) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addListener call made on each share, so ShareManager stops calling back
        // into a destroyed activity.
        ShareManager.getInstance().removeListener(this);
    }

}
