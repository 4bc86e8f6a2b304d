/*
 * Singleton phone-number authority that opens the phone grant screen and returns whatever result
 * that screen reports back. authorize passes a ContextTask to resultHolder and returns the value
 * that handle yields. PhoneGrantFragment feeds the same holder through notifySuccess, with the
 * JSON of an AuthEntity, or through notifyCancel. The scene set by setScene before authorize
 * chooses the screen title and the type string passed to it.
 */
package com.lanrera.zxbook.user.account.phone;

import android.app.Activity;
import android.content.Context;

import com.lanrera.android.auth.AuthException;
import com.lanrera.android.auth.AuthFailureException;
import com.lanrera.android.auth.Authority;
import com.lanrera.android.auth.BlockHandler;
import com.lanrera.android.auth.ContextTask;
import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

/**
 * 手机授权实现
 */

public class PhoneAuthority implements Authority {

    private static PhoneAuthority instance = new PhoneAuthority();

    public static PhoneAuthority getInstance() {
        return instance;
    }

    /**
     * Any value other than "switch_login" or "bind" takes the plain login path, giving the login
     * title and type phone_login.
     */
    private String scene = "login";

    /**
     * 设置手机授权场景
     */
    public void setScene(String scene) {
        this.scene = scene;
    }

    /**
     * Shared by authorize and both notify methods, so every authorize call on the single instance
     * uses this one holder.
     */
    private BlockHandler<AuthException, String> resultHolder = new BlockHandler<>();

    private PhoneAuthority() {
    }

    @Override
    public String authorize(Activity activity) throws AuthException {
        Logger2.debug("PhoneAuthority", "authorize() called with: activity = [" + activity + "]");

        try {
            return resultHolder.handle(new ContextTask(activity) {
                @Override
                public void onExecute(Context context) {
                    // "bind" gets the bind title and type phone_bind, while "switch_login" keeps
                    // the login title but sends type phone_switch_account.
                    String title = ResourceUtil.getString(
                            "bind".equals(scene)?R.string.phone_bind:R.string.phone_login);
                    String type = "phone_login";
                    if("switch_login".equals(scene)){
                        type = "phone_switch_account";
                    }else if("bind".equals(scene)){
                        type = "phone_bind";
                    }

                    // The cast relies on the context handed to the task being an Activity.
                    PhoneGrantFragment.launch((Activity) context,title,type);
                }
            });
        } catch (Exception e) {
            // Any exception from handle is wrapped, so callers only see AuthException.
            throw new AuthException(e);
        }
    }

    void notifyCancel() {
        Logger2.debug("PhoneAuthority", "PhoneAuthority cancel");
        // PhoneGrantFragment calls this from onDestroy only when its login did not succeed.
        resultHolder.setErrorIfEmpty(new AuthFailureException("cancel"));
    }

    void notifySuccess(String result) {
        Logger2.debug("PhoneAuthority", "PhoneAuthority success");
        resultHolder.setResult(result);
    }

    @Override
    public String getAuthType() {
        return "PhoneAuthority";
    }
}
