// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): the format plugins, chosen by file extension.
package org.geometerplus.fbreader.formats;

public class PluginCollection {
    private static PluginCollection instance;

    public static PluginCollection Instance(Object systemInfo) {
        if (instance == null) {
            instance = new PluginCollection();
        }
        return instance;
    }

    public FormatPlugin getPlugin(String path) {
        int dot = path.lastIndexOf('.');
        return new FormatPlugin(dot < 0 ? "" : path.substring(dot + 1).toLowerCase());
    }
}
