/*
 * Installs an APK through the hidden PackageManager.installPackage, reached by reflection, and
 * reports the outcome to an InstallCallback. The install path builds a dynamic proxy for the
 * observer interface, so the result arrives through the proxy's handler rather than a return
 * value. The version and presence lookups use getPackageInfo or getPackageInfo with flags 0
 * directly.
 */
package com.lanrera.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.reflect.Reflect;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class PackageUtil {
    public static void installPackage(Context context, final File file, final InstallCallback callback) {
        try {
            // Both hidden constants are read by reflection; if either is absent the catch below
            // reports failure before any install is attempted.
            final int INSTALL_REPLACE_EXISTING = (int) Reflect.getStaticField("android.content.pm.PackageManager", "INSTALL_REPLACE_EXISTING");
            final int INSTALL_SUCCEEDED = (int) Reflect.getStaticField("android.content.pm.PackageManager", "INSTALL_SUCCEEDED");

            Class<?> iInstallObserverClass = Class.forName("android.content.pm.IPackageInstallObserver");
            Object iInstallObserver = Proxy.newProxyInstance(iInstallObserverClass.getClassLoader(), new Class<?>[]{iInstallObserverClass}, new InvocationHandler() {
                @Override
                public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
                    // A proxy also routes hashCode, equals and toString to its handler, so these
                    // are answered by identity here and never reach the result logic.
                    if (method.getDeclaringClass() == Object.class) {
                        String name = method.getName();
                        if ("hashCode".equals(name)) {
                            return System.identityHashCode(o);
                        }
                        if ("equals".equals(name)) {
                            return o == objects[0];
                        }
                        return o.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(o));
                    }
                    // Calls with fewer than two arguments carry no result code and are ignored.
                    if (objects == null || objects.length < 2) {
                        return null;
                    }
                    // Every observer method with a result is answered the same way: the second
                    // argument is taken as the result code and compared with INSTALL_SUCCEEDED.
                    int result = (int) objects[1];
                    if (callback != null) {
                        callback.onInstallFinished(file, result == INSTALL_SUCCEEDED);
                    }
                    return null;
                }
            });

            // The flag replaces an existing install of the same package, and the last argument,
            // the installer name, is null.
            Reflect.invokeMethod(PackageManager.class, context.getPackageManager(), "installPackage",
                    new Class[]{Uri.class, iInstallObserverClass, int.class, String.class},
                    new Object[]{Uri.fromFile(file), iInstallObserver, INSTALL_REPLACE_EXISTING, null});
        } catch (Exception e) {
            // Any exception from the setup or the reflective call is logged and reported to the
            // callback as a failed install.
            Logger2.error("PackageUtil", e.toString());
            if (callback != null) {
                callback.onInstallFinished(file, false);
            }
        }
    }

    @Nullable
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flags 0 fetch only the basic fields; an unknown package gives null instead of an
            // exception.
            packageInfo = pm.getPackageInfo(packageName,0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo;
    }

    public static String getVersionName(Context context, String packageName){
        PackageInfo packageInfo = getPackageInfo(context,packageName);
        // Returns "" when the package is absent; an installed package's versionName can itself be
        // null.
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    public static int getVersionCode(Context context, String packageName){
        PackageInfo packageInfo = getPackageInfo(context,packageName);
        // Returns 0 when the package is absent.
        return packageInfo == null ? 0 :packageInfo.versionCode;
    }

    /**
     * 判断APP是否安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // A null context counts as not installed.
        if (context == null) {
            return false;
        }
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (pinfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    public interface InstallCallback {
        void onInstallFinished(File file, boolean success);
    }
}
