/*
 * Describes an order reply as a payment type plus a queryContent string, and declares three nested
 * field-only beans whose fields name per-channel order parameters. Every class carries
 * @ServiceBean.
 */
package com.lanrera.zxbook.user.recharge;

import com.google.gson.annotations.SerializedName;
import com.lanrera.network.ServiceBean;

@ServiceBean
public class OrderBean {
    public String paymentType;
    public String queryContent;

    @ServiceBean
    public static class WXQueryBean {
        public String appid;
        public String noncestr;
        /**
         * "package" is a Java keyword, so the JSON key "package" maps to packageX through Gson's
         * SerializedName.
         */
        @SerializedName("package")
        public String packageX;
        public String partnerid;
        public String prepayid;
        public String sign;
        public String timestamp;

        /**
         * Labels the output "QueryBean" and prints every field, including sign.
         */
        @Override
        public String toString() {
            return "QueryBean{" +
                    "appid='" + appid + '\'' +
                    ", noncestr='" + noncestr + '\'' +
                    ", packageX='" + packageX + '\'' +
                    ", partnerid='" + partnerid + '\'' +
                    ", prepayid='" + prepayid + '\'' +
                    ", sign='" + sign + '\'' +
                    ", timestamp='" + timestamp + '\'' +
                    '}';
        }
    }

    @ServiceBean
    public static class HWQueryBean {
        public String amount;
        public String applicationID;
        public String extReserved;
        public String merchantId;
        public String merchantName;
        public String productDesc;
        public String productName;
        public String productNo;
        public String requestId;
        /**
         * sdkChannel and validTime are ints, while the other fields here, including amount, are
         * strings.
         */
        public int sdkChannel;
        public String serviceCatalog;
        public String sign;
        public String url;
        public String urlVer;
        public int validTime;
    }

    @ServiceBean
    public static class VivoQueryBean {
        public String appId;
        public String cpOrderNumber;
        public String expireTime;
        public String extInfo;
        public String notifyUrl;
        public String orderAmount;
        public String productDesc;
        public String productName;
        public String signature;
    }
}
