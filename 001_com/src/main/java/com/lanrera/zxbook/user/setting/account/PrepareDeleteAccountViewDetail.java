/*
 * Custom view that inflates a detail layout and fills four text fields from a
 * DeleteAccountPrepareInfo: balance, credits, score and a list of book titles. Every constructor
 * inflates the layout first, so the fields exist before setData is called. setData fills the
 * fields only on its first call.
 */
package com.lanrera.zxbook.user.setting.account;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.PriceFormatter;

public class PrepareDeleteAccountViewDetail extends FrameLayout {

    private TextView balanceView;
    private TextView booksView;
    private TextView creditView;
    private TextView scoreView;
    /**
     * Guards setData and stays true for the life of the view, so showing different data needs a
     * new view.
     */
    private boolean dataBound = false;

    public PrepareDeleteAccountViewDetail(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public PrepareDeleteAccountViewDetail(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PrepareDeleteAccountViewDetail(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.zx_layout_remove_account_detail, this);
        balanceView = findViewById(R.id.tv_balance);
        booksView = findViewById(R.id.tv_books);
        creditView = findViewById(R.id.tv_credit);
        scoreView = findViewById(R.id.tv_score);
    }

    public void setData(DeleteAccountPrepareInfo prepareInfo) {
        if (!dataBound) {
            //只能绑定一次
            dataBound = true;
            // Balance is taken as hundredths of a yuan: below 100 it is formatted to two decimals
            // here, so 5 becomes 0.05元; otherwise the divided value goes through PriceFormatter.
            if (prepareInfo.balance < 100) {
                balanceView.setText(String.format("%.2f", prepareInfo.balance / 100.0) + "元");
            } else {
                balanceView.setText(PriceFormatter.format((float) prepareInfo.balance / 100f) + "元");
            }
            creditView.setText(String.valueOf(prepareInfo.credits.totalAmount));
            scoreView.setText(String.valueOf(prepareInfo.score));
            if (prepareInfo.books != null && prepareInfo.books.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (DeleteAccountPrepareInfo.Books book : prepareInfo.books) {
                    stringBuilder.append("《").append(book.name).append("》");
                }
                // Four or more books get a trailing 等; with no books, the text view keeps whatever
                // text the layout gave it.
                if (prepareInfo.books.size() >= 4) {
                    stringBuilder.append(" 等");
                }
                booksView.setText(stringBuilder.toString());
            }
        }
    }
}
