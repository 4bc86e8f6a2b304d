/*
 * A plain Parcelable holder for a free-read offer. The Parcel constructor reads title, endTime and
 * windowVo in exactly the order writeToParcel writes them. CREATOR rebuilds instances through that
 * constructor, so the two field orders must always change together.
 */
package com.lanrera.zxbook.reader.welfare;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

/** The free-read offer: its title, when it ends, and the window that shows it. */
public class FreeReadInfoBean implements Parcelable {
    public String title;
    public long endTime;
    public RecommendDialogBean windowVo;

    public FreeReadInfoBean() {
    }

    /**
     * Reads must match writeToParcel field for field; if the order differs, the values land in the
     * wrong fields.
     */
    protected FreeReadInfoBean(Parcel in) {
        title = in.readString();
        endTime = in.readLong();
        windowVo = in.readParcelable(RecommendDialogBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeLong(endTime);
        dest.writeParcelable(windowVo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FreeReadInfoBean> CREATOR = new Creator<FreeReadInfoBean>() {
        @Override
        public FreeReadInfoBean createFromParcel(Parcel in) {
            return new FreeReadInfoBean(in);
        }

        @Override
        public FreeReadInfoBean[] newArray(int size) {
            return new FreeReadInfoBean[size];
        }
    };
}
