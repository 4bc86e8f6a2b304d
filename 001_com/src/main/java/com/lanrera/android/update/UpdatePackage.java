/*
 * Pairs a file with a text label; both fields are package-visible and mutable.
 */
package com.lanrera.android.update;

import java.io.File;

public class UpdatePackage {

    File file;
    String label;

    public UpdatePackage(File file, String label) {
        this.file = file;
        this.label = label;
    }
}
