/*
 * Recharge popup where the reader picks a payment channel in a radio group; the action button
 * sends the window data and that channel to onPayAction.
 */
package com.lanrera.zxbook.reader.exit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RadioGroup;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.common.pay.PayType;

public class RechargeWelfareView extends BaseExitView {

    /**
     * PayType.WX until a radio button selects otherwise; ids other than the two known buttons
     * leave the channel unchanged.
     */
    private PayType payChannel = PayType.WX;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_reader_exit_recharge_welfare;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        Context context = view.getContext();

        RadioGroup radioGroup = view.findViewById(R.id.rg_charge);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> selectPayChannel(checkedId));
        // Reads the button already checked in the layout, so the channel matches it before any
        // tap.
        int selectedId = radioGroup.getCheckedRadioButtonId();
        if (selectedId != RadioGroup.NO_ID) {
            selectPayChannel(selectedId);
        }
        titleView.setText(exitData.title);
        // The summary is replaced, using extraInfo, only when the package grants chapters;
        // otherwise the layout's text stays.
        if (exitData.getGiftChapters() != 0) {
            summaryView.setText(String.format(context.getString(R.string.start_chapter2), exitData.extraInfo));
        }
    }

    private void selectPayChannel(int checkedId) {
        if (checkedId == R.id.rb_wechat) {
            payChannel = PayType.WX;
        } else if (checkedId == R.id.rb_alipay) {
            payChannel = PayType.ALI;
        }
    }

    @Override
    protected boolean handleAction(View view, @NonNull ExitListener listener) {
        int id = view.getId();
        if (id == R.id.btn_action) {
            listener.onPayAction(exitData, payChannel);
            return true;
        }
        return false;
    }
}
