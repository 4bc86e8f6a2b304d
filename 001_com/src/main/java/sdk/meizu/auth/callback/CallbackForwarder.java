/*
 * Wraps an AuthCallback as an IAuthCallback binder stub and passes each error, code or token
 * straight to it. Once detach clears the listener, incoming callbacks are dropped.
 */
package sdk.meizu.auth.callback;

import sdk.meizu.auth.IAuthCallback;
import sdk.meizu.auth.OAuthError;
import sdk.meizu.auth.OAuthToken;

public class CallbackForwarder extends IAuthCallback.Stub {

	private AuthCallback listener;

	public CallbackForwarder(AuthCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onError(OAuthError error) {
		// Reads the field once, so a detach that runs between the null check and the call cannot
		// null it in between.
		AuthCallback current = listener;
		if (current != null) {
			current.onError(error);
		}
	}

	@Override
	public void onGetCode(String code) {
		AuthCallback current = listener;
		if (current != null) {
			current.onGetCode(code);
		}
	}

	@Override
	public void onGetToken(OAuthToken token) {
		AuthCallback current = listener;
		if (current != null) {
			current.onGetToken(token);
		}
	}

	// Drops the listener so that later callbacks are ignored.
	public void detach() {
		listener = null;
	}
}
