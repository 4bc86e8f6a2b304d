/*
 * Holds the floating-widget settings read from JSON and reduces them to a single display type.
 * getType checks the cases in a fixed order, and each is* method calls it again, so a bean reports
 * only one type at a time.
 */
package com.lanrera.zxbook.common.widget.floatwindow;

import com.google.gson.annotations.SerializedName;
import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

import java.util.List;

@ServiceBean
public class FloatWidgetBean {
    public static final int TYPE_NONE = -1;
    public static final int TYPE_JUMP = 1;
    public static final int TYPE_DIALOG = 2;
    public static final int TYPE_BOOKS = 3;
    public boolean status;
    public boolean isShow;
    public String img;
    public String url;
    public int floatingType;
    @SerializedName(value = "gifImg")
    public String recommendImg;
    @SerializedName(value = "gifCloseImg")
    public String recommendClose;
    public String close;
    public RecommendDialogBean.WindowContentBean windowContent;
    public List<RecommendDialogBean.WindowContentBean.BooksBean> books;

    /**
     * The first match wins. For example, status=true with windowContent set and isShow=true gives
     * TYPE_DIALOG. A floatingType of 3 with null books falls through to the later checks instead
     * of returning TYPE_BOOKS.
     */
    public int getType() {
        if (floatingType == TYPE_BOOKS && books != null) {
            return TYPE_BOOKS;
        } else if (status && windowContent != null) {
            return TYPE_DIALOG;
        } else if (isShow) {
            return TYPE_JUMP;
        } else {
            return TYPE_NONE;
        }
    }

    public boolean isDialog() {
        return getType() == TYPE_DIALOG;
    }

    public boolean isJump() {
        return getType() == TYPE_JUMP;
    }

    public boolean isBooks() {
        return getType() == TYPE_BOOKS;
    }

}
