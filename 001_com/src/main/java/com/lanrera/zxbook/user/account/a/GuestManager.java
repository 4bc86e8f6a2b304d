/*
 * Manages anonymous guest accounts and the options for binding them to a real account. guestLogin
 * first checks that binding is supported and that no guest account has been fetched on this
 * install. It then encrypts the device identifiers with encryptDeviceInfo, asks the auth service
 * for a guest token and hands the result to UserManager, recording per-user and global flags in
 * PreferenceUtil. The list built by getAvailableAuthTypes drives isSupported and
 * getMaxAwardCredits, and getMaxAwardCredits in turn feeds the subtitle that buildBindItem
 * creates.
 */
package com.lanrera.zxbook.user.account.a;

import android.app.Activity;
import android.support.annotation.WorkerThread;
import android.util.Base64;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.identity.DeviceUtils;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.account.BindAccountActivity;
import com.lanrera.zxbook.common.auth.AuthEntity;
import com.lanrera.zxbook.common.auth.AuthService;
import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.user.account.AccountItem;
import com.lanrera.zxbook.user.account.LoginException;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.CryptoUtil;
import com.lanrera.zxbook.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class GuestManager {

    private static final String TAG = "GuestManager";
    private static final GuestManager instance = new GuestManager();
    // AES key (base64, 16 bytes) the server decrypts the guest device ids with.
    private String deviceKey = "emhhb3hpLWd1ZXN0LWtleQ==";
    /**
     * Reused by every getAvailableAuthTypes call instead of being allocated anew, so a list a
     * caller received earlier is cleared and refilled by later calls.
     */
    private ArrayList<AuthType> bindAuthTypes = new ArrayList<>();

    private GuestManager() {

    }

    public static GuestManager getInstance() {
        return instance;
    }

    /**
     * Phone is always offered and the second entry depends on the channel flag: a non-abs build
     * yields [PHONE, WX] and an abs build yields [PHONE, HW], never both WX and HW.
     */
    public List<AuthType> getAvailableAuthTypes() {
        bindAuthTypes.clear();
        bindAuthTypes.add(AuthType.PHONE);
        if (BuildFlags.isAbsChannel) {
            bindAuthTypes.add(AuthType.HW);
        } else {
            bindAuthTypes.add(AuthType.WX);
        }
        return bindAuthTypes;
    }

    /**
     * Encrypts the string's bytes with the decoded key and returns them as unwrapped base64. Any
     * exception is logged and becomes null, including the NullPointerException from a null input,
     * so guestLogin passes a missing id on as null.
     */
    public String encryptDeviceInfo(String deviceInfo) {
        try {
            return Base64.encodeToString(CryptoUtil.encrypt(deviceInfo.getBytes(), Base64.decode(deviceKey, Base64.NO_WRAP)), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger2.debug(TAG, "encryptDeviceInfo: " + e);
            return null;
        }
    }

    /**
     * A user counts as bound if its grant types include the PHONE, WX or HW grant type, whatever
     * the current channel. A null user or a null grant list means not bound.
     */
    public boolean hasBindAccount(User user) {
        Logger2.debug("bindAccount","GuestManager --- hasBindAccount()");
        if (user == null || user.grantTypes == null) {
            return false;
        }
        boolean hasBindAccount = false;
        Logger2.debug("bindAccount","GuestManager---hasBindAccount() called with: user = [" + user + "]");
        if (user.grantTypes.contains(AuthType.PHONE.getGrantType())
                || user.grantTypes.contains(AuthType.WX.getGrantType())
                || user.grantTypes.contains(AuthType.HW.getGrantType())) {
            hasBindAccount = true;
        }
        return hasBindAccount;
    }

    public boolean hasSavedGuest(long userId) {
        return PreferenceUtil.getBoolean(guestKey(userId),false);
    }

    public boolean isSupported() {
        // getAvailableAuthTypes always adds PHONE, so the list is never null or empty here. Each
        // of the two calls rebuilds the shared list.
        return getAvailableAuthTypes() != null && getAvailableAuthTypes().size() > 0;
    }

    /**
     * Preference key per user id, for example user 42 maps to guest_account_42. hasSavedGuest,
     * clearGuest and guestLogin all read or write it.
     */
    private String guestKey(long userId) {
        return "guest_account_" + userId;
    }

    public void clearGuest(long userId) {
        PreferenceUtil.putBoolean(guestKey(userId), false);
    }

    @WorkerThread
    public User guestLogin() throws LoginException {
        try {
            if (!isSupported()) {
                throw new LoginException("unsupported");
            }
            // The global flag is set only after a successful login below, so a failed attempt
            // leaves it unset and the login can be retried.
            if (PreferenceUtil.getBoolean("has_load_guest_account", false)) {
                throw new LoginException("hasLoad");//本地只获取一次游客账号
            }
            Logger2.debug(TAG, "guestLogin:");
            String deviceId = DeviceUtils.getGuestDeviceId();
            String imei = DeviceUtils.getImeiSafe(AppHelper.getContext());
            // Only one of the two ids is required. The missing one is turned into null by
            // encryptDeviceInfo and sent as null.
            if (deviceId == null && imei == null) {
                throw new LoginException("imei == null");
            }
            String deviceIdEncrypt = encryptDeviceInfo(deviceId);
            String imeiEncrypt = encryptDeviceInfo(imei);
            HttpResultBean<AuthEntity> result = ApiClient.getInstance().getService(AuthService.class).validateGuestToken(Config.FUSER_HOST.getValue(), AuthType.GUEST.getGrantType(), "", "",
                    deviceIdEncrypt, imeiEncrypt);
            if (!result.isSuccess()) {
                throw new LoginException(result.getMessage());
            }
            // The flag of the user who was current before the login is cleared before
            // completeLogin switches users. It is then set for the new guest's id, so the previous
            // user no longer counts as a saved guest.
            clearGuest(UserManager.getInstance().getCurrentUserId());
            User user = UserManager.getInstance().completeLogin(result.getValue(), false);
            PreferenceUtil.putBoolean(guestKey(user.id), true);
            PreferenceUtil.putBoolean("has_load_guest_account", true);
            StatsUtils.reportGuestLogin();
            return user;
        } catch (Exception e) {
            StatsUtils.reportGuestLoginError(e);
            throw e;
        }

    }

    /**
     * The subtitle is the largest bind reward as text, for example 50 gives "50"; zero or a
     * negative value leaves it empty.
     */
    public AccountItem buildBindItem(String label, boolean visible) {
        int credits = getMaxAwardCredits();
        String subTitle = "";
        if (credits > 0) {
            subTitle = credits + "";
        }
        return new AccountItem(R.drawable.ic_user_bind_account, "", label)
                .setSubtitle(subTitle)
                .setVisible(visible);
    }

    /**
     * HW reads the generic BIND_ACCOUNT_AWARD_CREDITS_GIFT entry. A null type and any other type,
     * such as GUEST, give 0.
     */
    public int getAwardCredits(AuthType grantType) {
        if (grantType == null) {
            return 0;
        }
        switch (grantType) {
            case PHONE:
                return Config.BIND_ACCOUNT_AWARD_CREDITS_GIFT_PHONE.getIntValue(0);
            case WX:
                return Config.BIND_ACCOUNT_AWARD_CREDITS_GIFT_WX.getIntValue(0);
            case HW:
                return Config.BIND_ACCOUNT_AWARD_CREDITS_GIFT.getIntValue(0);
        }
        return 0;
    }

    /**
     * Takes the largest reward among the offered types, floored at 0 by the PHONE step. Example on
     * a non-abs build with phone -5 and WX 30: credits becomes max(-5, 0) = 0, then max(30, 0) =
     * 30, and HW is absent, so 30 is returned.
     */
    public int getMaxAwardCredits() {
        int credits = 0;
        int weChatBonus = Config.BIND_ACCOUNT_AWARD_CREDITS_GIFT_WX.getIntValue(0);
        int phoneBonus = Config.BIND_ACCOUNT_AWARD_CREDITS_GIFT_PHONE.getIntValue(0);
        int huaweiBonus = Config.BIND_ACCOUNT_AWARD_CREDITS_GIFT.getIntValue(0);
        List<AuthType> types = getAvailableAuthTypes();
        if (types.contains(AuthType.PHONE)) {
            credits = Math.max(phoneBonus, 0);
        }
        if (types.contains(AuthType.WX)) {
            credits = Math.max(weChatBonus, credits);
        }
        if (types.contains(AuthType.HW)) {
            return Math.max(huaweiBonus, credits);
        }
        return credits;
    }

    public void openBindAccount(Activity activity) {
        BindAccountActivity.start(activity);
    }
}
