// Stand-in for the Meizu/Flyme OAuth SDK (sdk.meizu.auth): the user "signs in" at once and the code names a Flyme account the backend replacement accepts.
package sdk.meizu.auth;

import android.app.Activity;

import sdk.meizu.auth.callback.CodeCallback;

public class MzAuthenticator {
    private final String appId;

    public MzAuthenticator(String appId, String appSecret) {
        this.appId = appId;
    }

    public void requestCodeAuth(Activity activity, String scope, CodeCallback callback) {
        if (appId == null || appId.isEmpty()) {
            callback.onError(new OAuthError("invalid_client"));
        } else {
            callback.onGetCode("code-flyme_user");
        }
    }
}
