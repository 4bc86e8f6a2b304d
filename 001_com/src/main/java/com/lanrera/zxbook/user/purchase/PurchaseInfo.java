/*
 * Per-book purchase record: buyWhole marks a whole-book purchase, and chaptersRecord is a Base64
 * string decoded on first use into a BitSet indexed by chapter sequence. Queries and marks both go
 * through that lazily built set.
 */
package com.lanrera.zxbook.user.purchase;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.lanrera.android.log.Logger2;
import com.lanrera.network.ServiceBean;

import java.math.BigInteger;
import java.util.BitSet;

@ServiceBean
public class PurchaseInfo {
    public static final String TAG = "PurchaseInfo";
    public long bookId;
    //是否全本购买
    public boolean buyWhole;
    //Base64编码的购买记录信息
    public String chaptersRecord;

    /**
     * Cache built from chaptersRecord on first access; later changes to chaptersRecord are not
     * picked up once it exists.
     */
    public transient BitSet mBitsetRecord;

    @NonNull
    private BitSet getBitsetRecord() {
        if (mBitsetRecord == null) {
            convertRecord();
        }
        return mBitsetRecord;
    }

    @NonNull
    private BitSet convertRecord() {
        Logger2.info(TAG,"convertRecord: "+chaptersRecord);
        if (chaptersRecord == null) {
            mBitsetRecord = new BitSet();
            return mBitsetRecord;
        }
        byte[] bytes = Base64.decode(chaptersRecord, Base64.DEFAULT);
        // The logged binary is a signed big-endian BigInteger, so its digits do not read in BitSet
        // bit order.
        Logger2.info(TAG,"convertRecord: "+new BigInteger(bytes).toString(2));
        // BitSet.valueOf reads bytes little-endian: bit n is bit n%8 of byte n/8, so bytes {0x05,
        // 0x01} mark sequences 0, 2 and 8.
        mBitsetRecord = BitSet.valueOf(bytes);
        return mBitsetRecord;
    }

    public boolean isWholeBuy() {
        return buyWhole;
    }

    public boolean hasBuyChapter(int chapterSequence) {
        if (buyWhole) {
            return true;
        }
        // A negative sequence throws IndexOutOfBoundsException; sequences past the end of the
        // record read false.
        return getBitsetRecord().get(chapterSequence);
    }

    public void markBuyChapter(int chapterSequence) {
        // Updates only the cached set; chaptersRecord and toString stay unchanged.
        getBitsetRecord().set(chapterSequence);
    }

    @Override
    public String toString() {
        return "PurchaseInfo{" +
                "bookId=" + bookId +
                ", buyWhole=" + buyWhole +
                ", chaptersRecord='" + chaptersRecord + '\'' +
                '}';
    }
}
