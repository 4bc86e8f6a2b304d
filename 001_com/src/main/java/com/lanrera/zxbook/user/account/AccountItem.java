/*
 * List row data for an account screen, built by a constructor plus chained setters and then pushed
 * into views by the bind methods. bindIcon prefers a resource id over a URL. bindTitle shows the
 * summary text, not the title field, tinted by colorResId. bindDescription shows the description
 * only when visible is set, tinted by badgeResId. flags is a bit set that is read through two
 * single-bit tests.
 */
package com.lanrera.zxbook.user.account;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.img.ImageUtils;

public class AccountItem implements ArchItem {

    String tag;
    public int iconResId;
    public String iconUrl;
    public String label;

    /**
     * Color resource used to tint the title view in bindTitle; zero means no tint is applied.
     */
    int colorResId;

    public String title;
    public String subtitle;

    public String footer;
    String summary;
    public String description;
    public int badgeResId;

    /**
     * Defaults to false, so the description and any view passed to bindVisibility stay hidden
     * until setVisible(true) is called.
     */
    boolean visible;
    boolean marked;
    Intent intent;
    /**
     * Bit set where bit value 1 is read by hasFlagOne and bit value 2 by hasFlagTwo; addFlags only
     * ORs bits in, so nothing here clears a bit once set.
     */
    int flags;

    public AccountItem(int iconResId, String label, String tag) {
        this.iconResId = iconResId;
        this.label = label;
        this.tag = tag;
    }

    public AccountItem(String iconUrl, String label, Intent intent, String tag) {
        this.iconUrl = iconUrl;
        this.label = label;
        this.tag = tag;
        this.intent = intent;
    }

    public AccountItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public AccountItem setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public AccountItem setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public AccountItem setColorResId(int colorResId) {
        this.colorResId = colorResId;
        return this;
    }

    public AccountItem setFooter(String footer) {
        this.footer = footer;
        return this;
    }

    public String getSummary() {
        return summary;
    }

    public AccountItem setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public AccountItem setDescription(String description) {
        this.description = description;
        return this;
    }

    public int getBadgeResId() {
        return badgeResId;
    }

    public AccountItem setBadgeResId(int badgeResId) {
        this.badgeResId = badgeResId;
        return this;
    }

    public int getFlags() {
        return flags;
    }

    public boolean hasFlagOne() {
        return ((flags & 1) != 0);
    }

    public boolean hasFlagTwo() {
        return ((flags & 2) != 0);
    }

    /**
     * ORs the value into the existing bits; for example flags 1 followed by addFlags(2) gives 3,
     * and then both hasFlagOne and hasFlagTwo return true.
     */
    public void addFlags(int value) {
        flags = (flags | value);
    }

    public void bindIcon(ImageView ivIcon) {
        // A nonzero resource id wins and the URL is loaded only when no id is set; with neither
        // set, the view keeps whatever image it already had.
        if (iconResId != 0) {
            ivIcon.setImageResource(iconResId);
        } else if (!TextUtils.isEmpty(iconUrl)) {
            ImageUtils.loadUrl(ivIcon, iconUrl);
        }
    }

    public void bindTitle(TextView tvTitle) {
        // Reads summary rather than title; a null or empty summary hides the view and skips
        // tinting.
        if (!TextUtils.isEmpty(getSummary())) {
            tvTitle.setText(getSummary());
            tvTitle.setVisibility(View.VISIBLE);

            if (colorResId != 0) {
                ImageUtils.setViewTintColor(tvTitle, colorResId);
            }
        } else {
            tvTitle.setVisibility(View.GONE);
        }
    }

    public void bindDescription(TextView tvDesc) {
        String desc = getDescription();
        // Hidden when the description is empty or the item is not marked visible, so both
        // conditions must hold for it to show.
        if (TextUtils.isEmpty(desc) || !visible) {
            tvDesc.setVisibility(View.GONE);
        } else {
            tvDesc.setText(desc);
            tvDesc.setVisibility(View.VISIBLE);

            // The badge resource id doubles as the tint color for the description text; zero
            // leaves the view's current tint unchanged.
            int colorResId = getBadgeResId();
            if (colorResId != 0) {
                ImageUtils.setViewTintColor(tvDesc, colorResId);
            }
        }
    }

    public void bindVisibility(View targetView) {
        if (visible) {
            targetView.setVisibility(View.VISIBLE);
        } else {
            targetView.setVisibility(View.GONE);
        }
    }
}
