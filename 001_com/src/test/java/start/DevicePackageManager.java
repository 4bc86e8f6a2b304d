package start;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.OutputStream;
import java.security.CodeSigner;
import java.util.Collections;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The device's package manager (start command and tests): an APK's signers are read from its v1 (jarsigner) signature
 * as a device reads them, every entry verified; an APK with an unsigned or altered entry does not parse.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class DevicePackageManager extends ShadowApplicationPackageManager {
    @Implementation
    protected PackageInfo getPackageArchiveInfo(String path, int flags) {
        PackageInfo info = super.getPackageArchiveInfo(path, flags & ~PackageManager.GET_SIGNATURES);
        if (info != null && (flags & PackageManager.GET_SIGNATURES) != 0 && (info.signatures = signatures(path)) == null) return null;
        return info;
    }

    /** The signers' certificates of the APK's v1 signature; null when it has an entry no signer signed or one that was changed. */
    public static Signature[] signatures(String apk) {
        try (JarFile jar = new JarFile(apk)) {
            CodeSigner[] signers = null;
            for (JarEntry e : Collections.list(jar.entries())) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                jar.getInputStream(e).transferTo(OutputStream.nullOutputStream()); // read through: a changed entry throws
                if ((signers = e.getCodeSigners()) == null) return null;
            }
            Signature[] out = new Signature[signers == null ? 0 : signers.length];
            for (int i = 0; i < out.length; i++) out[i] = new Signature(signers[i].getSignerCertPath().getCertificates().get(0).getEncoded());
            return out.length == 0 ? null : out;
        } catch (Exception e) {
            return null;
        }
    }
}
