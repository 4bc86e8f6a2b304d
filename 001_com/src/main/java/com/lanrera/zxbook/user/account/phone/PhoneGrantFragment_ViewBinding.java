/*
 * Connects PhoneGrantFragment's view fields to views in the inflated layout and clears them again.
 * The constructor looks up each of the five ids in source and assigns it to the matching field.
 * unbind nulls those same fields and may be called only once per binding.
 */
package com.lanrera.zxbook.user.account.phone;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class PhoneGrantFragment_ViewBinding implements Unbinder {
    /**
     * Becomes null in unbind, which marks the bindings as cleared.
     */
    private PhoneGrantFragment target;

    @UiThread
    public PhoneGrantFragment_ViewBinding(PhoneGrantFragment target, View source) {
        this.target = target;

        // Each lookup requires the view to exist with the given type; the quoted field name
        // identifies the failing field.
        target.btnPhoneLogin = Utils.findRequiredViewAsType(source, R.id.btn_phone_login, "field 'btnPhoneLogin'", TextView.class);
        target.etInputPhoneNum = Utils.findRequiredViewAsType(source, R.id.et_input_phone_num, "field 'etInputPhoneNum'", EditText.class);
        target.etInputVerifyCode = Utils.findRequiredViewAsType(source, R.id.et_input_verify_code, "field 'etInputVerifyCode'", EditText.class);
        target.btnGetVerityCode = Utils.findRequiredViewAsType(source, R.id.btn_get_verity_code, "field 'btnGetVerityCode'", TextView.class);
        target.tipEnterRightNum = Utils.findRequiredViewAsType(source, R.id.tip_enter_right_num, "field 'tipEnterRightNum'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PhoneGrantFragment target = this.target;
        // A second unbind call fails here instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnPhoneLogin = null;
        target.etInputPhoneNum = null;
        target.etInputVerifyCode = null;
        target.btnGetVerityCode = null;
        target.tipEnterRightNum = null;
    }
}
