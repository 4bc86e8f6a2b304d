/*
 * Receives the current sign-in info, or null once the user is gone.
 */
package com.lanrera.zxbook.user.signin;

public interface SigninListener {

    void onSigninInfoChanged(SigninInfo info);

}
