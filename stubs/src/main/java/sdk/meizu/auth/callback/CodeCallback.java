// Stand-in for the Meizu OAuth SDK's code callback (sdk.meizu.auth.callback).
package sdk.meizu.auth.callback;

public abstract class CodeCallback extends AuthCallback {
    @Override
    public abstract void onGetCode(String code);
}
