/*
 * Gson-mapped response that splits recharge packages into two lists; each PackagesBean holds
 * amounts, counts and a tip, and is Serializable, so it can travel in a Bundle or Intent.
 */
package com.lanrera.zxbook.user.recharge;

import com.google.gson.annotations.SerializedName;
import com.lanrera.network.ServiceBean;

import java.io.Serializable;
import java.util.List;

@ServiceBean
public class RechargePlanBean {
    public List<PackagesBean> basicPackages; //基础的
    public List<PackagesBean> specialPackages; //特殊的

    @ServiceBean
    public static class PackagesBean implements Serializable {
        public int id;
        public int planId;
        public int money;
        public String title;
        public int credits;
        public int creditsGift;
        public int giftChapters;
        @SerializedName("cornerText")
        public String giftTip;
    }
}
