/*
 * Reports apps that were recorded in the appInstallInfo store and are now installed on the device.
 * Each stored entry maps a package name to a '#'-joined string of package name, completion time
 * and channel. An installed app's entry is merged with the package manager's install times and
 * version code into a JSON object, removed from the store, and collected into one array. The array
 * is sent as a single report with type code 50021. Entries for apps not yet installed stay in the
 * store for a later call.
 */
package com.talmetec.sdk.view.handler.api2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.talmetec.sdk.common.data.DataProvider;
import com.talmetec.sdk.common.log.Logger;
import com.talmetec.sdk.util.ClassNames;
import com.talmetec.sdk.service.report.entity.ReportData;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInstallReporter {
    public static void reportInstalledApps(Context context) {

        DataProvider dataProvider = DataProvider.newProvider(context, "appInstallInfo");
        Map<String, Object> map = dataProvider.getAll();
        try {
            if (map != null) {
                // An empty store means nothing to check and no report.
                if (map.isEmpty()) return;
                //获取安装列表，校验是否安装
                JSONArray reportData = new JSONArray();
                String packageName = null;
                String[] infoArray = null;
                JSONObject jsonObject = null;
                Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> next = iterator.next();
                    packageName = next.getKey();
                    if (TextUtils.isEmpty(packageName)) {
                        continue;
                    }
                    // Apps not yet installed are skipped but left in the store, so a later call
                    // can report them once installed.
                    if (!ClassNames.isAppInstalled(context, packageName)) {
                        Logger.i("Api2CheckInstallState", " strPackageInfos no install " + packageName);
                        continue;
                    }

                    PackageManager packageManager = context.getPackageManager();
                    PackageInfo installedPackageInfo = null;
                    try {
                        // If the lookup fails, the info stays null and the three install fields
                        // below fall back to "0".
                        installedPackageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Each stored value must be a String of at least three '#'-separated parts,
                    // for example "pkg#time#channel". Fewer parts throw
                    // ArrayIndexOutOfBoundsException, which the JSONException handler below does
                    // not catch.
                    infoArray = ((String) next.getValue()).split("#");
                    jsonObject = new JSONObject();
                    jsonObject.put("pkgName", infoArray[0]); //应用包名
                    jsonObject.put("completeTime", infoArray[1]); //完成时间
                    jsonObject.put("channel", infoArray[2]); //渠道号
                    jsonObject.put("firstInstallTime", installedPackageInfo == null ? "0" : installedPackageInfo.firstInstallTime); //安装时间
                    jsonObject.put("lastUpdateTime", installedPackageInfo == null ? "0" : installedPackageInfo.lastUpdateTime);
                    jsonObject.put("apkVersionCode", installedPackageInfo == null ? "0" : installedPackageInfo.versionCode); //versionCode
                    // After its entry is added to the array, the package is deleted from the store
                    // so it is reported only once.
                    reportData.put(jsonObject);
                    //缓存数据删除
                    dataProvider.remove(packageName);
                    Logger.i("Api2CheckInstallState", " strPackageInfos " + packageName);
                }

                // A report is sent only when at least one recorded app turned out to be installed.
                if (reportData.length() > 0) {
                    ReportData.obtain("default")
                            .append("typeCode", 50021)
                            .append("ista_app", reportData)
                            .startReport();
                }
            }
        } catch (JSONException e) {
            // A JSON error ends the whole pass, and nothing is reported for it.
            e.printStackTrace();
        }
    }
}
