/*
 * Hosts the login flow without a screen of its own. start records the requested LoginMode, and
 * onCreate opens either the switch-account or the plain login flow of LoginFragment.
 * onActivityResult turns the result code into one call on UserManager's LoginHandler, then
 * finishes.
 */
package com.lanrera.zxbook.user.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.zxbook.R;

public class LoginBlankActivity extends Activity {
    public static void start(Context context, LoginMode mode) {
        Intent intent = new Intent(context, LoginBlankActivity.class);
        intent.putExtra("login_action", mode.name());
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the login flow is already running; launching it again would open a second
        // one.
        if (savedInstanceState != null) return;
        // Any mode other than SWITCH_ACCOUNT takes the plain login path.
        if (getIntent().getStringExtra("login_action").equals(LoginMode.SWITCH_ACCOUNT.name())) {
            LoginFragment.startSwitchAccount(this, getString(R.string.account_login));
        } else {
            LoginFragment.startLogin(this, getString(R.string.account_login));
        }
    }

    @Override
    protected void onDestroy() {
        Logger2.debug("LoginBlankActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoginHandler loginHandler = UserManager.getInstance().getLoginHandler();
        // requestCode is ignored. A 201 with data parses the user_info JSON into a User and passes
        // it with login_type. A 201 without data and a 202 both count as failure, and every other
        // code counts as cancel.
        switch (resultCode) {
            case 201:
                if (data != null) {
                    User user = JsonUtil.fromJson(data.getStringExtra("user_info"), User.class);
                    loginHandler.onLoginSuccess(user, data.getStringExtra("login_type"));
                } else {
                    loginHandler.onLoginFailed();
                }
                break;
            case 202:
                loginHandler.onLoginFailed();
                break;
            default:
                loginHandler.onLoginCancel();
                break;
        }
        // Finishes after every result, so each launch tells the handler exactly once.
        finish();
    }
}
