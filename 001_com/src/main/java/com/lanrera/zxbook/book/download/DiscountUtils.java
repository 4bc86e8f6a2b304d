/*
 * Builds the batch-discount description and picks discount tiers for a chapter count. It works
 * from a book-wide rate on a 0–100 scale, where 1–99 is a discount and 0 or 100 and above mean
 * none, and from a list of BatchDiscount tiers. formatDiscountText returns a SpannableString with
 * the final rate painted red, or null when there is neither a book discount nor any tier.
 * findNextDiscount and findLastDiscount walk the tiers in list order to find the next tier to
 * reach and the tier already reached.
 */
package com.lanrera.zxbook.book.download;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.lanrera.android.util.AppHelper;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.BatchDiscount;

import java.text.DecimalFormat;
import java.util.List;

public class DiscountUtils {

    /**
     * Example: discount 90 with tiers (10 chapters, 95) and (50, 85). The last tier's 85 is below
     * 90, so the normal special text with "9" is appended. The loop skips tier 95 because it is
     * not below 90. The last tier is then appended and its rate string is colored.
     */
    public static CharSequence formatDiscountText(int discount, @Nullable List<BatchDiscount> batchDiscounts) {
        Context context = AppHelper.getContext();
        StringBuilder discountSp = new StringBuilder();
        if (discount > 0 && discount < 100) {
            DecimalFormat format = new DecimalFormat("#.#");
            // The "#.#" pattern drops a trailing zero, so 85 becomes "8.5" and 80 becomes "8".
            String strDis = String.valueOf(format.format(discount / 10.0f));
            if (batchDiscounts == null || batchDiscounts.size() <= 0) {
                discountSp.append(context.getString(
                        R.string.discount_special_format_last, strDis));
                // lastIndexOf colors the final occurrence of the rate string within the formatted
                // text.
                int index = discountSp.toString().lastIndexOf(strDis);
                SpannableString spannableString = new SpannableString(discountSp.toString());
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                        R.color.text_color_red)), index, index + strDis.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                return spannableString;
            }
            // When the last tier's rate is equal to or higher than the book rate, no tier beats
            // the book rate, so only the book rate is shown.
            if (batchDiscounts.get(batchDiscounts.size() - 1).discountRate >= discount) {
                discountSp.append(context.getString(
                        R.string.discount_special_format_last, strDis));
                int index = discountSp.toString().lastIndexOf(strDis);
                SpannableString spannableString = new SpannableString(discountSp.toString());
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                        R.color.text_color_red)), index, index + strDis.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                return spannableString;
            }
            discountSp.append(context.getString(
                    R.string.discount_special_format_normal, strDis));
        } else {
            // With no book discount, 100 lets every tier below 100 pass the filter in the loop
            // below.
            discount = 100;
        }

        // The list can only be empty here when there is no book discount, because the discounted
        // path already returned in that case; null then means there is nothing to show.
        if (batchDiscounts == null || batchDiscounts.size() == 0) {
            return null;
        }
        // Every tier except the last is listed only if it beats the current rate. The last tier is
        // appended unconditionally below, and it is the one highlighted.
        for (int i = 0; i < batchDiscounts.size() - 1; i++) {
            BatchDiscount batchDiscount = batchDiscounts.get(i);
            if (batchDiscount.discountRate < discount) {
                discountSp.append(context.getString(R.string.discount_format_normal,
                        batchDiscount.chapterSize,
                        batchDiscount.getStrDiscount()));
            }
        }

        BatchDiscount batch = batchDiscounts.get(batchDiscounts.size() - 1);
        discountSp.append(context.getString(R.string.discount_format_last,
                batch.chapterSize,
                batch.getStrDiscount()));

        String strDiscount = batch.getStrDiscount();
        int index = discountSp.toString().lastIndexOf(strDiscount);
        SpannableString spannableString = new SpannableString(discountSp.toString());
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                R.color.text_color_red)), index, index + strDiscount.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Returns the first tier in list order that has more chapters than chapterSize and a lower
     * rate than allDiscount, or null if none does; an allDiscount of 0 or 100 and above counts as
     * 100. Example: chapterSize 30, allDiscount 0 and tiers (10,95),(50,85) return (50,85).
     */
    public static BatchDiscount findNextDiscount(int chapterSize, int allDiscount,
                                                 @NonNull List<BatchDiscount> batchDiscounts) {
        BatchDiscount[] datas = batchDiscounts.toArray(new BatchDiscount[]{});
        for (int i = 0; i < datas.length; i++) {
            BatchDiscount discount = datas[i];
            if (allDiscount <= 0 || allDiscount >= 100) {
                allDiscount = 100;
            }
            if (discount.chapterSize > chapterSize && discount.discountRate < allDiscount) {
                return discount;
            }
        }
        return null;
    }

    /**
     * Takes the tier just before the first one whose chapterSize exceeds chapterSize, or the last
     * tier if none exceeds it. The result is null when the list is empty or the first tier already
     * exceeds it. Example: chapterSize 30 with (10,95),(50,85) gives (10,95).
     */
    @Nullable
    public static BatchDiscount findLastDiscount(int chapterSize, int allDiscount,
                                                 @NonNull List<BatchDiscount> batchDiscounts) {
        @Nullable
        BatchDiscount discount = null;
        BatchDiscount[] datas = batchDiscounts.toArray(new BatchDiscount[]{});
        BatchDiscount before = null;
        for (BatchDiscount data : datas) {
            if (data.chapterSize > chapterSize) {
                discount = before;
                break;
            }

            before = data;
        }
        // Covers a loop that ends without a break, where before holds the last tier. After a break
        // with a null before, the result stays null.
        if (discount == null) {
            discount = before;
        }
        // A real book rate that beats the tier wins. With allDiscount 90 and tier (10,95), a fresh
        // BatchDiscount carrying only discountRate 90 is returned, and its other fields keep their
        // defaults.
        if (discount != null && allDiscount != 100 && allDiscount != 0
                && discount.discountRate > allDiscount) {
            discount = new BatchDiscount();
            discount.discountRate = allDiscount;

        }
        return discount;
    }
}
