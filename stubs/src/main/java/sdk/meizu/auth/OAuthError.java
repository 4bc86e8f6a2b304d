// Stand-in for the Meizu OAuth SDK's error (sdk.meizu.auth).
package sdk.meizu.auth;

public class OAuthError {
    private final String error;

    public OAuthError(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
