/*
 * Resolves the logs folder inside the app's external files directory; the folder is not created
 * here.
 */
package com.lanrera.zxbook.base.storage;

import com.lanrera.android.util.AppHelper;

import java.io.File;

public class LogFiles {

    public static File getLogDir() {
        File dir = AppHelper.getApplication().getExternalFilesDir(null);
        return new File(dir, "logs");
    }
}
