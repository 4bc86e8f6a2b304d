// Stand-in for the Meizu OAuth SDK's callback interface (sdk.meizu.auth).
package sdk.meizu.auth;

public interface IAuthCallback {
    void onError(OAuthError error);

    void onGetCode(String code);

    void onGetToken(OAuthToken token);

    abstract class Stub implements IAuthCallback {
    }
}
