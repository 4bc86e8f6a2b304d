// Stand-in for the Meizu OAuth SDK's listener (sdk.meizu.auth.callback).
package sdk.meizu.auth.callback;

import sdk.meizu.auth.OAuthError;
import sdk.meizu.auth.OAuthToken;

public abstract class AuthCallback {
    public abstract void onError(OAuthError error);

    public void onGetCode(String code) {
    }

    public void onGetToken(OAuthToken token) {
    }
}
