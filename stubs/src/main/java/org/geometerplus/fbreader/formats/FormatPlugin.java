// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): a book format.
package org.geometerplus.fbreader.formats;

public class FormatPlugin {
    private final String name;

    public FormatPlugin(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }
}
