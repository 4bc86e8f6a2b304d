/*
 * Shows the batch purchase page: a grid of tiles (free and purchased, custom, each applicable
 * discount tier, all chapters), the range of chosen chapters and a buy panel. loadData builds the
 * tiles and makes the first selection through the shared presenter. A tap changes the selection
 * and refreshes the presenter's summary; for the custom tile it also asks the listener to switch
 * to the custom fragment. The presenter then calls updateSummary to fill the range labels, the buy
 * view and the purchase button.
 */
package com.lanrera.zxbook.book.download;

import android.graphics.Rect;
import android.support.annotation.MainThread;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.BatchDiscount;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.catalog.ChapterItem;
import com.lanrera.zxbook.reader.purchase.PurchaseButtonHelper;
import com.lanrera.zxbook.user.purchase.PurchaseResult;
import com.lanrera.zxbook.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadBatchFragment extends DownloadBaseFragment implements DiscountAdapter.OnItemClickListener {

    TextView originChapterView;
    View startMarkView; //起始章节标记
    TextView endChapterView;
    DownloadBuyView buyView;
    @BindView(R.id.ll_origin_chapter)
    LinearLayout llOriginChapter;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private DiscountAdapter adapter;
    /**
     * Holds an adapter position, not a DiscountItem type: 0 is free and purchased, 1 is custom,
     * and 2 is the first tier, or the all tile when there are no tiers.
     */
    int selectedType = 2;
    private List<DiscountItem> discountItems = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_batch;
    }

    @Override
    public void initViews(View rootView) {
        originChapterView = rootView.findViewById(R.id.tv_origin_chapter);
        startMarkView = rootView.findViewById(R.id.tv_start_mark);
        endChapterView = rootView.findViewById(R.id.tv_end_chapter);
        buyView = rootView.findViewById(R.id.buy_container);
        buyView.setVisibility(View.VISIBLE);
        downloadActivity = (DownloadActivity) getActivity();
        setupRecyclerView();

        purchasePanel = new PurchaseButtonHelper(buyView.buyButton, null);
        initBuyButton();
        StatsUtils.onEvent("page_exposed", "page_download", new HashMap<>());
    }

    @Override
    public void loadData() {
        // Without a presenter or a loaded book nothing is built, and the adapter keeps an empty
        // list.
        if (presenter == null || presenter.book == null) {
            return;
        }
        //免费及已购章节
        DiscountItem item = new DiscountItem();
        item.setFreeAndPurchased(true);
        discountItems.add(item);

        //自定义
        DiscountItem itemCustom = new DiscountItem();
        itemCustom.setCustom();
        discountItems.add(itemCustom);

        //批量折扣
        List<DiscountItem> listBack = buildDiscountItems(presenter.getBatchDiscounts());
        discountItems.addAll(listBack);

        //所有章节
        DiscountItem itemAll = new DiscountItem();
        itemAll.setAll();
        discountItems.add(itemAll);


        // Default position 2 with tiers passes the first tier's size, for example 20, to
        // selectChapters. Without tiers, position 2 is the all tile, so the else branch selects
        // every chapter. Position 1, set after a failed load, leaves the selection as it is.
        if (selectedType == 2 && listBack.size() > 0) {
            DiscountItem di = listBack.get(0);
            presenter.selectChapters(di.chapterSize);
        } else if (selectedType != 1) {
            //默认选择全部
            presenter.selectChapters(Integer.MAX_VALUE);
            selectedType = 2;
        }

        adapter.setSelectedPosition(selectedType);
        adapter.notifyDataSetChanged();

        // The summary needs the catalog in the activity's chapters list, so it is skipped while
        // that list is empty.
        if (downloadActivity.chapters.isEmpty()) {
            return;
        }

        presenter.updateSummary();
    }

    @Override
    public void updateSummary(int allSize, int selectedSize, CharSequence promotionTips, String promotionNext, int discount, int needBuyCount, int selected, long needPayCoinsAfterCredits, long totalPurchasePrice) {
        // Either range label is cleared when the presenter returns null. The start mark shows only
        // when the first selected chapter is the target one.
        ChapterItem firstChapter = presenter.getFirstSelected();
        originChapterView.setText(firstChapter != null ? firstChapter.getSummary() : null);
        ChapterItem lastChapter = presenter.getLastSelected();
        endChapterView.setText(lastChapter != null ? lastChapter.getSummary() : null);
        startMarkView.setVisibility(presenter.isFirstSelectedTarget() ? View.VISIBLE : View.GONE);
        buyView.updateSummary(allSize, selectedSize, promotionTips, promotionNext, discount, needBuyCount, selected, needPayCoinsAfterCredits);

        // The first argument is true only when no chapter is selected.
        purchasePanel.updateButtonState(selectedSize == 0, needBuyCount, needPayCoinsAfterCredits, totalPurchasePrice);
    }

    private void initBuyButton() {
        //购买
        buyView.buyButton.setOnClickListener(v -> presenter.onBuyClick(activity));
    }

    private void setupRecyclerView() {
        // Six spans: positions 0 and 1 take 3 each and share the first row, and every later tile
        // takes 2, three per row. With 5 tiers there are 8 tiles: 2 on row one, then two rows of
        // 3.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(downloadActivity, 6);
        recyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position < 2) {
                    return 3;
                } else {
                    return 2;
                }
            }
        });
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only tiles from position 2 on, below the first row, get an 8dp top gap.
                if (parent.getChildAdapterPosition(view) > 1) {
                    outRect.top = ScreenUtil.dpToPx(downloadActivity, 8.0F);
                }
            }
        });
        adapter = new DiscountAdapter(downloadActivity, discountItems, presenter.isAllUnlocked());
        adapter.setSelectedPosition(selectedType);
        // The adapter gets the presenter's unbought chapter count here and again after each tap.
        adapter.setSelectedCount(presenter.unboughtChapters.size());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    private List<DiscountItem> buildDiscountItems(List<BatchDiscount> discounts) {
        List<DiscountItem> items = new ArrayList<>();
        if (discounts == null) {
            return items;
        }
        // A book rate of 0 is treated as 100, so any tier below 100 is offered; otherwise a tier
        // must beat the book's own rate. For example, with a book rate of 85 a tier of 90 is
        // dropped, and one of 80 is kept if its size does not exceed targetOffset.
        int totalDiscount = presenter.book.discountRate;
        if (totalDiscount == 0) {
            totalDiscount = 100;
        }
        for (BatchDiscount discount : discounts) {
            if (discount.chapterSize <= presenter.targetOffset && discount.discountRate < totalDiscount) {
                DiscountItem item = new DiscountItem();
                item.chapterSize = discount.chapterSize;
                item.discountRate = discount.discountRate;
                item.mStrDiscount = discount.getStrDiscount();
                items.add(item);
            }
        }

        return items;
    }

    @Override
    public void onItemClick(int position) {
        DiscountItem di = this.discountItems.get(position);
        boolean fromError = false;

        // The custom tile leaves the selection as it is. After the highlight updates, it switches
        // the activity to the custom fragment.
        if (di.isCustom()) {
            fromError = true;
        } else if (di.isAll()) {
            presenter.selectChapters(Integer.MAX_VALUE);
        } else if (di.isFreeAndPurchased()) { //反向
            presenter.invertSelection();
        } else {//前多少章

            presenter.selectChapters(di.chapterSize);
        }

        setSelectedType(position);
        adapter.setSelectedPosition(position);
        presenter.updateSummary();
        adapter.setSelectedCount(presenter.unboughtChapters.size());
        adapter.notifyDataSetChanged();

        if (fromError) {
            listener.hideEmptyState();
        }
    }

    public void setSelectedType(int pos) {
        this.selectedType = pos;
    }


    @Override
    @MainThread
    protected void onPurchaseResult(PurchaseResult result) {
        // Shows the server price and the remaining credits from the purchase, writes the credits
        // back to the activity and turns the buy button on again.
        int needPayCoins = result.serverPrice;
        downloadActivity.credits = result.remainingCredits;

        buyView.totalCount.setText(String.format(getString(R.string.coins_detail_content), needPayCoins));
        buyView.balance.setText(String.format(getString(R.string.coins_detail_content), downloadActivity.credits));
        purchasePanel.updateButtonState(false, needPayCoins, result.remainingCredits, presenter.userId);
        setBuyEnabled(true);
    }

    /**
     * Called by the activity's setButtonEnabled.
     */
    public void setBuyEnabled(boolean enable) {
        buyView.buyButton.setEnabled(enable);
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }
}
