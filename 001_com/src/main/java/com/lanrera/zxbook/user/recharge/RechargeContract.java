package com.lanrera.zxbook.user.recharge;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Contract between the recharge screen and its presenter.
 */
interface RechargeContract {

    interface View2 {
        void showPackages(List<RechargeItem> packages);

        void showPlans(List<RechargePlan2> plans);

        Context getContext();

        void hideLoading();

        void setResult(int resultCode, Intent data);

        void finish();
    }

    /**
     * Holds the View2 given at construction. Subclasses supply start, purchase and release.
     */
    abstract class Presenter {

        View2 view;

        public Presenter(View2 view) {
            this.view = view;
        }

        abstract void start();

        abstract void purchase(RechargePlan2 plan, RechargeItem packageInfo);

        abstract void release();
    }
}
