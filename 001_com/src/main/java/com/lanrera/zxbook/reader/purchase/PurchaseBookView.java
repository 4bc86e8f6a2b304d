/*
 * Reader panel that offers the whole book for purchase. Each constructor inflates the layout into
 * this view and wires its buttons. refresh recolors the panel from the current reader theme, and
 * bindPurchase fills in the price, the struck-through original price for a limited discount, and
 * the reward icon. Taps on the buy button go to the listener held by the base view; taps on the
 * reward icon go to PurchaseViewHelper.
 */
package com.lanrera.zxbook.reader.purchase;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanrera.android.util.StringUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.reader.model.book.ChargeableBook;

/**
 * 购买全书
 */
public class PurchaseBookView extends BasePurchaseView {

    /**
     * Bordered areas that refresh gives a selected state and the theme border tint.
     */
    View topView;
    View bottomView;
    ViewGroup container;
    Button buyButton;
    TextView priceLabel;
    TextView priceView;
    TextView originPriceView;
    private View rewardView;

    public PurchaseBookView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public PurchaseBookView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PurchaseBookView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PurchaseBookView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Inflating with this as the root attaches the layout, so the findViewById calls below search
     * the children just added and must come after the inflate.
     */
    private void initViews(Context context) {
        container = (ViewGroup) inflate(context, R.layout.view_purchase_book, this);
        buyButton = findViewById(R.id.buy);
        topView = findViewById(R.id.top_view);
        bottomView = findViewById(R.id.bottom_view);
        priceLabel = findViewById(R.id.price_label);
        priceView = findViewById(R.id.price);
        originPriceView = findViewById(R.id.origin_price);

        rewardView = findViewById(R.id.iv_reward);
        rewardView.setOnClickListener(v -> PurchaseViewHelper.onAwardClick(getContext()));

        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets the view work before a listener is set; clicks are ignored
                // until then.
                if (clickListener != null) clickListener.onBuyClick();
            }
        });
    }

    @Override
    public void refresh() {
        // Reads the theme at call time, so it has to be called again after a theme switch to
        // repaint.
        ReaderTheme2 theme = ReadingConfig.getInstance().getThemeStyle();
        priceLabel.setTextColor(theme.getAnnotationColor());
        ImageUtils.setViewTintColor(buyButton, theme.getThemeColor());
        PurchaseViewHelper.updateSelectedState(topView);
        PurchaseViewHelper.updateSelectedState(bottomView);

        ImageUtils.setViewTintColor(topView, theme.getBorderColor());
        ImageUtils.setViewTintColor(bottomView, theme.getBorderColor());

    }

    /**
     * A null book leaves every view unchanged. The strike-through is OR-ed into the existing paint
     * flags so the other flags survive, and the original price is only ever shown here, never
     * hidden. The reward icon shows, and its exposure is reported, only when adInfo says the award
     * can be received. adInfo is dereferenced whenever the book is non-null.
     */
    public void bindPurchase(ChargeableBook chargeableBook,PurchaseViewAdInfo adInfo) {
        if(chargeableBook != null) {
            if(chargeableBook.isLimitedDiscount()) {
                originPriceView.setVisibility(View.VISIBLE);
                originPriceView.setText(chargeableBook.getRemark());
                originPriceView.getPaint().setFlags(originPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            priceView.setText(getResources().getString(R.string.price_cny, StringUtil.formatHundredths(chargeableBook.getTotalPrice())));
            rewardView.setVisibility(adInfo.isAwardReceivable() ? View.VISIBLE : View.GONE);
            if(adInfo.isAwardReceivable()) PurchaseViewHelper.onAwardExpose();
        }
    }

    /**
     * Callback the host implements to react to the buy button.
     */
    public interface BuyClickListener {
        void onBuyClick();
    }
}
