/*
 * Runs an in-app update end to end. It sets the installed package's signatures from the APK at
 * zx.apk. It starts NetworkMonitor and gives ApiClient a proxy NetworkConfig that points at the
 * stub backend. UpgradeManager gets an UpdateConfig whose createDialog only records the activity
 * and delegate. A manual check is then polled until the callback delivers the offer. The test
 * checks which screen the dialog goes to, then drives a real UpdateDialog through download and
 * install until the system installer intent appears.
 */
package com.lanrera.android.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lanrera.android.util.AppHelper;
import com.lanrera.network.ApiClient;
import com.lanrera.network.NetworkConfig;
import com.lanrera.network.NetworkMonitor;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.user.update.UpdateDialog;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.DevicePackageManager;
import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = DevicePackageManager.class)
public class UpgradeManagerTest {

    @Test
    public void manualCheckFindsTheServersNewVersion() throws Exception {
        final String server = Backend.shared().url;
        Application app = RuntimeEnvironment.getApplication();
        AppHelper.setApplication(app);
        // installed from the build's signed APK, the one the server offers
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = DevicePackageManager.signatures(System.getProperty("zx.apk"));
        NetworkMonitor.getInstance().init(app);
        // an older installed app (vc 6000500) than the one the server offers
        ApiClient.getInstance().init(app, (NetworkConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{NetworkConfig.class}, (proxy, m, args) -> m.getName().toLowerCase().contains("baseurl") ? server
                        : m.getReturnType() == java.util.List.class ? Collections.emptyList() : m.getReturnType() == int.class ? 6000500
                        : m.getReturnType() == long.class ? 0L : m.getReturnType() == boolean.class ? false : null));
        final ZxUpgradeInfo[] found = new ZxUpgradeInfo[1];
        final Activity[] shownOn = new Activity[1];
        final UpdateDelegate[] given = new UpdateDelegate[1];
        // createDialog returns null, so the manager builds no dialog here. The captured delegate
        // is reused for the UpdateDialog that the test builds itself.
        UpgradeManager.getInstance().init(app, 1, new UpdateConfig() {
            @Override
            public Dialog createDialog(Activity activity, UpdateDelegate delegate, ZxUpgradeInfo info, DialogInterface.OnDismissListener listener) {
                shownOn[0] = activity;
                given[0] = delegate;
                return null;
            }
        }.addActivity(Activity.class), null);
        // The callback stores the offer, and the loop below polls for it.
        UpgradeManager.getInstance().setUpgradeCallback((info, manual) -> found[0] = info);

        // This is the manual check, and it must report true.
        assertTrue(UpgradeManager.getInstance().checkUpdate(true));
        // Up to 200 rounds of 50 ms, idling the main looper so that work posted there, including
        // the callback, can run.
        for (int i = 0; i < 200 && found[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The title and URL come from the backend's offer of version 6.0.615.
        assertEquals("新版本 6.0.615", found[0].getTitle());
        assertTrue(found[0].getUrl().endsWith("apk/6000615.apk"));
        // a screen opened over another starts before that one stops: the dialog goes to the screen on top
        ActivityController<Activity> below = Robolectric.buildActivity(Activity.class).setup();
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        below.pause().stop();
        UpgradeManager.getInstance().showUpdateDialog(found[0], true, null);
        // The dialog must go to top and not to below.
        assertEquals(top, shownOn[0]);
        // a forced offer shows no 安装; after 更新 it shows, enabled only when the download is done
        found[0].upgradeType = 2;
        // Built directly from the captured delegate, since createDialog returned no dialog.
        UpdateDialog dialog = new UpdateDialog(top, given[0], found[0]);
        dialog.show();
        View install = dialog.findViewById(R.id.btn_install);
        assertFalse(install.isShown());
        dialog.findViewById(R.id.tv_update).performClick();
        assertTrue(install.isShown() && !install.isEnabled());
        // Polls for up to about 10 s until btn_install becomes enabled.
        for (int i = 0; i < 200 && !install.isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(install.isEnabled());
        // 安装: the downloaded APK passes the package and signer check and goes to the system installer
        install.performClick();
        Intent installer = null;
        // The installer intent is polled for among the application's started activities, since it
        // is started only after the click.
        for (int i = 0; i < 200 && (installer = shadowOf(app).getNextStartedActivity()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The APK is handed over as a content URI under the com.lanrera.zxbook.fileprovider
        // authority, not as a file path.
        assertEquals("content://com.lanrera.zxbook.fileprovider/external_files/Download/6000615.apk", installer.getData().toString());
    }
}
