// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): where the reader keeps its files.
package org.geometerplus.fbreader;

import android.content.Context;

public class Paths {
    public static Object systemInfo(Context context) {
        return context.getFilesDir();
    }
}
