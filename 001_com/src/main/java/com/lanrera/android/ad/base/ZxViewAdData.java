/*
 * Plain holder for one ad ready for display: its text, its rendered view, a mark URL, a list of
 * image strings, the raw source object and a custom width-to-height ratio. There is no validation.
 * Getters return exactly what was set, and fields stay null, or 0f for the ratio, until set.
 */
package com.lanrera.android.ad.base;

import android.support.annotation.Keep;
import android.view.View;

import java.util.List;

@Keep
public class ZxViewAdData {
    private String title;
    private String desc;
    private String buttonText;
    private View adView;
    private String adMarkUrl;
    private List<String> mImageList;
    /**
     * Typed as Object, so a reader must cast it back to whatever type the filling code stored.
     */
    private Object originData;
    /**
     * Reads 0f when never set.
     */
    private float videoViewWidthHeightRatio; //自定义宽高比

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getAdMarkUrl() {
        return adMarkUrl;
    }

    public void setAdMarkUrl(String adMarkUrl) {
        this.adMarkUrl = adMarkUrl;
    }

    public View getAdView() {
        return adView;
    }

    public void setAdView(View adView) {
        this.adView = adView;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<String> getImageList() {
        return mImageList;
    }

    /**
     * The list reference is stored as given, so later changes by the caller show through
     * getImageList.
     */
    public void setImageList(List<String> mImageList) {
        this.mImageList = mImageList;
    }

    public Object getOriginData() {
        return originData;
    }

    public void setOriginData(Object originData) {
        this.originData = originData;
    }

    public float getVideoViewWidthHeightRatio() {
        return videoViewWidthHeightRatio;
    }

    public void setVideoViewWidthHeightRatio(float videoViewWidthHeightRatio) {
        this.videoViewWidthHeightRatio = videoViewWidthHeightRatio;
    }
}
