/*
 * Declares the contract between the recharge screen and its presenter: view interfaces that show
 * packages and payment methods and report loading and results, and an abstract presenter tied to
 * one View.
 */
package com.lanrera.zxbook.user.recharge;

import android.content.Context;
import android.content.Intent;

import java.util.List;

interface RechargeContract {

    interface View2 {
        void showPackages(List<RechargePlanItem> packages);

        void showPlans(List<PayMethodItem> plans);

        Context getContext();

        void hideLoading();

        void setResult(int resultCode, Intent data);

        void finish();
    }

    interface View extends View2 {
        void close();

        void setLoadingVisible(boolean visible);

        RechargePlanItem getSelectedPayType();
    }

    interface PayWayView {
        void showPlans(List<PayMethodItem> plans);
    }

    /**
     * Subclasses receive the View at construction and implement start, prepare and purchase, which
     * takes the chosen payment method and package.
     */
    abstract class Presenter {

        View view;

        public Presenter(View view) {
            this.view = view;
        }

        abstract void start();

        abstract void purchase(PayMethodItem plan, RechargePlanItem packageInfo);

        abstract void prepare();
    }
}
