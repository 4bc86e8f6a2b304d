// Stand-in for the Meizu OAuth SDK's token (sdk.meizu.auth).
package sdk.meizu.auth;

public class OAuthToken {
}
