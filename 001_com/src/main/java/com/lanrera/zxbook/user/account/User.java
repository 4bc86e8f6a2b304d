/*
 * Account record for the signed-in user, marked as a service bean. It holds profile fields, login
 * tokens and grant types. It can be built field by field or copied from another User, and getIcon
 * swaps in a bundled guest avatar for ids that GuestManager holds as saved guests. Neither
 * constructor fills grantTypes; they carry only grantTypesStr.
 */
package com.lanrera.zxbook.user.account;

import com.lanrera.android.util.AppHelper;
import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.user.account.a.GuestManager;

import java.util.List;

@ServiceBean
public class User {
    /**
     * Marker id meaning no user; nothing in this class assigns it.
     */
    public static final int UID_NONE = -1;
    public long id;
    public String thirdPartyId;
    public String phone;
    public int status;
    public int sex;
    public String phoneRegion;
    public String nickname;
    public String icon;
    public String safePassword;
    public String createFrom;
    public String createIp;
    public String lmodifyIp;
    public String accessToken;
    public String refreshToken;
    public long lmodify;
    public long createTime;
    public List<String> grantTypes;
    /**
     * String form of the grant types, set by both constructors and the setter; nothing here keeps
     * it in step with grantTypes.
     */
    private String grantTypesStr;

    public User(long id, String thirdPartyId, String phone, int status, int sex,
                String phoneRegion, String nickname, String icon, String safePassword,
                String createFrom, String createIp, String lmodifyIp,
                String accessToken, String refreshToken, long lmodify,
                long createTime, String grantTypesStr) {
        this.id = id;
        this.thirdPartyId = thirdPartyId;
        this.phone = phone;
        this.status = status;
        this.sex = sex;
        this.phoneRegion = phoneRegion;
        this.nickname = nickname;
        this.icon = icon;
        this.safePassword = safePassword;
        this.createFrom = createFrom;
        this.createIp = createIp;
        this.lmodifyIp = lmodifyIp;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.lmodify = lmodify;
        this.createTime = createTime;
        this.grantTypesStr = grantTypesStr;
    }

    /**
     * Copies field by field. Strings are shared by reference, and grantTypes is not copied, so the
     * copy's list is null.
     */
    public User(User user) {
        this.id = user.id;
        this.thirdPartyId = user.thirdPartyId;
        this.phone = user.phone;
        this.status = user.status;
        this.sex = user.sex;
        this.phoneRegion = user.phoneRegion;
        this.nickname = user.nickname;
        this.icon = user.icon;
        this.safePassword = user.safePassword;
        this.createFrom = user.createFrom;
        this.createIp = user.createIp;
        this.lmodifyIp = user.lmodifyIp;
        this.accessToken = user.accessToken;
        this.refreshToken = user.refreshToken;
        this.lmodify = user.lmodify;
        this.createTime = user.createTime;
        this.grantTypesStr = user.grantTypesStr;
    }

    @Override
    public String toString() {
        // Prints grantTypes rather than grantTypesStr, so a freshly constructed User shows
        // grantTypes=null.
        return "User{" +
                "id=" + id +
                ", thirdPartyId='" + thirdPartyId + '\'' +
                ", phone='" + phone + '\'' +
                ", status=" + status +
                ", sex=" + sex +
                ", phoneRegion='" + phoneRegion + '\'' +
                ", nickname='" + nickname + '\'' +
                ", icon='" + icon + '\'' +
                ", safePassword='" + safePassword + '\'' +
                ", createFrom='" + createFrom + '\'' +
                ", createIp='" + createIp + '\'' +
                ", lmodifyIp='" + lmodifyIp + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", lmodify=" + lmodify +
                ", createTime=" + createTime +
                ", grantTypes=" + grantTypes +
                '}';
    }

    public String getGrantTypesStr() {
        return grantTypesStr;
    }

    public void setGrantTypesStr(String grantTypesStr) {
        this.grantTypesStr = grantTypesStr;
    }

    /**
     * Example: if GuestManager holds a saved guest for id 42, this returns a resource URI for
     * icon_avatar_guest_48 even when icon is set. The field itself is unchanged, so code that
     * reads icon directly still sees the stored value.
     */
    public String getIcon() {
        if (GuestManager.getInstance().hasSavedGuest(this.id)) {
            return ImageUtils.buildResourceUri(AppHelper.getContext(), R.drawable.icon_avatar_guest_48, "drawable");
        }
        return icon;
    }
}
