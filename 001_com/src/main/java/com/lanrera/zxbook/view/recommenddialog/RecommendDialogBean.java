/*
 * Carries the server's answer about whether a promotional window should show and what it contains,
 * and passes that answer between Android components as a Parcelable. The outer bean wraps a
 * content bean, which holds an optional list of book beans used as selectable list items. At each
 * level, fields are written to the parcel and read back in the same order in the protected
 * constructor. Any new field must therefore be added in both places at the same position.
 */
package com.lanrera.zxbook.view.recommenddialog;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.base.arch.ArchItem;

import java.util.ArrayList;
import java.util.List;

@ServiceBean
public class RecommendDialogBean implements Parcelable {
    // 是否有弹窗
    public boolean hasWindow;
    // 弹窗内容
    public WindowContentBean windowContent;


    /**
     * 需要缓存优先
     */
    public boolean needCacheFirst() {
        // True only when content is present and its windowType equals one of four ids: new-user
        // gift (1), picture (2), free (4) or free-receive success (12). For example, windowType 3
        // gives false, and so does a null windowContent.
        if (windowContent != null
                && (windowContent.windowType == DialogType.NEW_USES_GIFT.getId()
                || windowContent.windowType == DialogType.PICTURE_SERVICE.getId()
                || windowContent.windowType == DialogType.FREE.getId()
                || windowContent.windowType == DialogType.FREE_RECEIVE_SUCCESS.getId()
        )) {
            return true;
        }
        return false;
    }

    public RecommendDialogBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written as a single byte, 1 or 0, and reading treats any nonzero byte as
        // true.
        dest.writeByte(this.hasWindow ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.windowContent, flags);
    }

    protected RecommendDialogBean(Parcel in) {
        this.hasWindow = in.readByte() != 0;
        // The content class's loader is passed so the nested Parcelable type can be resolved when
        // it is rebuilt.
        this.windowContent = in.readParcelable(WindowContentBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecommendDialogBean> CREATOR = new Creator<RecommendDialogBean>() {
        @Override
        public RecommendDialogBean createFromParcel(Parcel source) {
            return new RecommendDialogBean(source);
        }

        @Override
        public RecommendDialogBean[] newArray(int size) {
            return new RecommendDialogBean[size];
        }
    };

    @ServiceBean
    public static class WindowContentBean implements Parcelable {
        /**
         * These ids are compared with windowType. Ids 10 and 11 have no matching DialogType
         * constant, so DialogType.fromId returns null for them.
         */
        public static final int TYPE_NEW_USER = 1;
        public static final int TYPE_IMG = 2;
        public static final int TYPE_BOOKS = 3;
        public static final int TYPE_NEW_USER_FREE = 4;
        public static final int TYPE_RECHARGE = 8;
        public static final int TYPE_REDEEM_FREE = 10;
        public static final int TYPE_REDEEM_WELFARE = 11;

        public static final int TYPE_SUBSIDY = 6;


        public int windowType;
        // 唯一标识
        public String uniqueKey;
        public int limit;
        // 标题
        public String title;
        // 内容
        public String content;
        // 点击的链接
        public String url;

        public List<BooksBean> books;

        public String canReceiveCreditsGift;
        public String tipsStatus;

        // 拓展字段
        public String ext;

        public String img;
        public int id;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.windowType);
            dest.writeString(this.uniqueKey);
            dest.writeInt(this.limit);
            dest.writeString(this.title);
            dest.writeString(this.content);
            dest.writeString(this.url);
            dest.writeString(this.canReceiveCreditsGift);
            dest.writeString(this.tipsStatus);
            dest.writeString(this.ext);
            // On reading, the books are filled into a new ArrayList, so an unparcelled bean holds
            // a list rather than null even when the written list was null.
            dest.writeList(this.books);
            dest.writeInt(this.id);
            dest.writeString(this.img);
        }

        public WindowContentBean() {
        }

        protected WindowContentBean(Parcel in) {
            this.windowType = in.readInt();
            this.uniqueKey = in.readString();
            this.limit = in.readInt();
            this.title = in.readString();
            this.content = in.readString();
            this.url = in.readString();
            this.canReceiveCreditsGift = in.readString();
            this.tipsStatus = in.readString();
            this.ext = in.readString();
            this.books = new ArrayList<BooksBean>();
            in.readList(this.books, BooksBean.class.getClassLoader());
            this.id = in.readInt();
            this.img = in.readString();
        }

        public static final Creator<WindowContentBean> CREATOR = new Creator<WindowContentBean>() {
            @Override
            public WindowContentBean createFromParcel(Parcel source) {
                return new WindowContentBean(source);
            }

            @Override
            public WindowContentBean[] newArray(int size) {
                return new WindowContentBean[size];
            }
        };

        @ServiceBean
        public static class BooksBean implements Parcelable, ArchItem {
            public int bookId;
            public String coverUrl;
            /**
             * This flag is not written to the parcel, so a rebuilt book starts unselected. It is
             * the flag the row holder flips on each tap.
             */
            public boolean selected;
            public String name;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.bookId);
                dest.writeString(this.name);
                dest.writeString(this.coverUrl);
            }

            public BooksBean() {
            }

            protected BooksBean(Parcel in) {
                this.bookId = in.readInt();
                this.name = in.readString();
                this.coverUrl = in.readString();
            }

            public static final Creator<BooksBean> CREATOR = new Creator<BooksBean>() {
                @Override
                public BooksBean createFromParcel(Parcel source) {
                    return new BooksBean(source);
                }

                @Override
                public BooksBean[] newArray(int size) {
                    return new BooksBean[size];
                }
            };
        }
    }
}
