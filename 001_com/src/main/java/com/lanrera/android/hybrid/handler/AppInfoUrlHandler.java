/*
 * Reports package details, either for the host app or for any package named by the caller. Each
 * method uses the attached activity, either as the context for PackageUtil or through
 * Activity.getPackageName. The class holds no state and reads activity on every call, so an
 * activity must be attached first.
 */
package com.lanrera.android.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.ParamName;
import com.lanrera.android.util.PackageUtil;

public class AppInfoUrlHandler extends AbstractHandler {

    @HandlerMethod
    public String getVersion() {
        String packageName = activity.getPackageName();

        // The version is read for the host's own package name, found from the activity at call
        // time.
        return PackageUtil.getVersionName(activity, packageName);
    }

    @HandlerMethod
    public int getVersionCode() {
        String packageName = activity.getPackageName();

        return PackageUtil.getVersionCode(activity, packageName);
    }

    @HandlerMethod
    public String getPackageName() {
        return activity.getPackageName();
    }

    @HandlerMethod
    public String getPackageVersionName(@ParamName(value = "packageName") String packageName) {
        return PackageUtil.getVersionName(activity, packageName);

    }

    @HandlerMethod
    public int getPackageVersionCode(@ParamName(value = "packageName") String packageName) {
        return PackageUtil.getVersionCode(activity, packageName);
    }

    @HandlerMethod
    public boolean isPackageInstalled(@ParamName(value = "packageName") String packageName) {
        // "Installed" means only that PackageUtil.getPackageInfo returned a non-null value for the
        // name.
        return PackageUtil.getPackageInfo(activity, packageName) != null;
    }

    @Override
    public final String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.AppInfoUrlHandler";
    }
}
