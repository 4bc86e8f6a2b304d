/*
 * Shows a prompt screen offering account-binding options, which lives in a hosted fragment, plus a
 * close icon. On setup it registers ChargeTipBindItemHolder so that ChargeTipBindItem rows render
 * in the compact style. It then adds the options fragment and wires the close icon to finish the
 * activity. start launches it from any Context.
 */
package com.lanrera.zxbook.common.charge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.common.account.BindAccountItemsFragment;

/**
 * 绑定账号提醒
 */
public class FirstChargeTipBindAccountActivity extends BaseActivity {
    @BindView(R.id.iv_close)
    ImageView ivClose;

    public static void start(Context context) {
        Intent intent = new Intent(context, FirstChargeTipBindAccountActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activitiy_first_charge_tip_bind_account;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Registration runs before the fragment is added, so the mapping already exists when the
        // fragment's list creates holders.
        ViewHolderFactory.getInstance().register(ChargeTipBindItem.class, R.layout.item_account_bind, ChargeTipBindItemHolder.class);
        // After recreation the fragment manager restores the existing fragment, so adding it only
        // on a fresh start avoids a duplicate.
        if (savedInstanceState == null) {
            addAccountOptionsFragment();
        }
        bindCloseButton();
    }

    private void addAccountOptionsFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Bundle args = new Bundle();
        // The fragment receives its "type" argument through the bundle passed to createFragment.
        args.putString("type", "type_pop");
        BindAccountItemsFragment fragment = BaseFragment.createFragment(args, BindAccountItemsFragment.class);
        fragmentManager.beginTransaction().add(R.id.bind_account_options, fragment).commit();
    }

    private void bindCloseButton() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {

    }
}
