/*
 * Handles /page_pay links by opening the recharge dialog with the amount, credits and plan taken
 * from the query string. Login comes first: a URI without hasLogin=true goes to
 * RouterLoginActivity with that flag appended, so the same URI can come back here and pass the
 * check.
 */
package com.lanrera.zxbook.common.router.handlers;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.common.router.RouterLoginActivity;
import com.lanrera.zxbook.common.router.UriHandler;
import com.lanrera.zxbook.user.recharge.DialogActivity;

/**
 * 通过充值对话框进行充值
 */
public class PagePayHandler implements UriHandler {

    @Override
    public void handle(Context context, Uri uri) {
        //首先判断是否登录，如果没有登录，那么登陆后再处理
        String hasLogin = uri.getQueryParameter("hasLogin");
        // The check ignores case, so "TRUE" also passes, while a missing flag counts as not logged
        // in.
        if (!Boolean.TRUE.toString().equalsIgnoreCase(hasLogin)) {
            Uri newUri = uri.buildUpon().appendQueryParameter("hasLogin", String.valueOf(true)).build();
            RouterLoginActivity.start(context, newUri);
            return;
        }
        //获取参数
        String payAmountStr = uri.getQueryParameter("payAmount");
        String creditsStr = uri.getQueryParameter("credits");
        String creditsGiftStr = uri.getQueryParameter("creditsGift");
        String packageIdStr = uri.getQueryParameter("packageId");
        String rechargePlanIdStr = uri.getQueryParameter("rechargePlanId");
        String bindAccount = uri.getQueryParameter("bindAccount");

        int payAmount = 0, credits = 0, creditsGift = 0;
        long packageId = 0, rechargePlanId = 0;
        boolean needBindAccount = false;
        // Parsing stops at the first value that fails, leaving that value and every later one at
        // its default. For example, payAmount=abc leaves every amount and id at 0 and
        // needBindAccount false, yet the dialog still opens. A missing parameter fails the same
        // way because Integer.valueOf(null) throws.
        try {
            payAmount = Integer.valueOf(payAmountStr);
            credits = Integer.valueOf(creditsStr);
            creditsGift = Integer.valueOf(creditsGiftStr);
            rechargePlanId = Long.valueOf(rechargePlanIdStr);
            packageId = Long.valueOf(packageIdStr);
            // Binding is needed unless bindAccount is "false" in any case, so a missing parameter
            // means true.
            needBindAccount = !Boolean.FALSE.toString().equalsIgnoreCase(bindAccount);
        } catch (Exception e) {
            Logger2.logWarn("deal data error ", e);
        }

        DialogActivity.startRechargeFromContext(context, payAmount, rechargePlanId, packageId, credits, creditsGift, "", needBindAccount);
    }

    @Override
    public String getPath() {
        return "/page_pay";
    }
}
