/*
 * Holds one feed ad's content: its title, description, image, icon and video URLs, an optional
 * prebuilt view, and an untyped extra object. FeedAdViewRenderer reads the text, images and view
 * to build layouts, and passes the extra on to its subclass's bindContent.
 */
package com.lanrera.android.ad.base.feed;

import android.view.View;

import java.util.List;

public class FeedAdData {
    private String title;
    private String description;
    private String iconUrl;
    private String imageUrl;
    private String videoUrl;
    /**
     * buildGroupPicView uses only the first three entries and shows no images when fewer than
     * three are present.
     */
    private List<String> imageUrls;
    /**
     * Cast unchecked to the renderer's type parameter in bindCommonFields, so it has to be of the
     * type the renderer expects.
     */
    private Object extra;

    /**
     * buildLargeVideoView places this view into its video container only while it has no parent.
     */
    private View view;

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

}
