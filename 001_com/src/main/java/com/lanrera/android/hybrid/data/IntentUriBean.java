package com.lanrera.android.hybrid.data;

/**
 * What a page asks IntentHandler to start: type 1 activity, 2 activity with campaign extras,
 * 3 activity for result, 4 service, 5 broadcast, 6 local broadcast, 7 web page; the url; the
 * least version of the target package; and what to do (message, url, type) when that fails.
 */
public class IntentUriBean {
    private int type;
    private String url;
    private String limitPackageName;
    private int limitPackageVersion;
    private int limitSdkVersion;
    private String errorMessage;
    private String errorUrl;
    private int errorType;
    private int compaignType;
    private String compaignParam;
    private int actionType;
    private int requestCode;

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getLimitPackageName() {
        return limitPackageName;
    }

    public int getLimitPackageVersion() {
        return limitPackageVersion;
    }

    public int getLimitSdkVersion() {
        return limitSdkVersion;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorUrl() {
        return errorUrl;
    }

    public int getErrorType() {
        return errorType;
    }

    public int getCompaignType() {
        return compaignType;
    }

    public String getCompaignParam() {
        return compaignParam;
    }

    public int getActionType() {
        return actionType;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
