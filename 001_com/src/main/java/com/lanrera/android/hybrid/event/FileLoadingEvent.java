/*
 * Lets a page start and cancel file downloads and app installs through the loader from
 * FileLoader.getInstance, and watch their progress. Each call forwards to the loader with the
 * page's named parameters, and its boolean result is returned unchanged. Listening pushes the
 * current status map once, then forwards each onUpdate map. Removing the listener, either through
 * removeListen or on destroy, stops that flow.
 */
package com.lanrera.android.hybrid.event;

import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.ParamName;
import com.lanrera.android.hybrid.utils.FileLoader;

import java.util.Map;

public class FileLoadingEvent extends EventBase implements FileLoader.FileLoadListener {

    @HandlerMethod
    public boolean download(@ParamName(value = "fileName") String fileName,
                            @ParamName(value = "address") String address) {
        // fileName serves as the loader's key, which is the same key cancel and the status map
        // use.
        return FileLoader.getInstance(activity).download(fileName, address);
    }

    @HandlerMethod
    public boolean loadInstallApp(@ParamName(value = "packageName") String packageName,
                                  @ParamName(value = "versionCode") int versionCode) {
        return FileLoader.getInstance(activity).loadInstallApp(packageName, versionCode);
    }

    @HandlerMethod
    public boolean loadInstallAppWithAddress(@ParamName(value = "packageName") String packageName,
                                             @ParamName(value = "versionCode") int versionCode,
                                             @ParamName(value = "address") String address) {
        return FileLoader.getInstance(activity).loadInstallAppWithAddress(packageName, versionCode, address);
    }

    @HandlerMethod
    public void cancel(@ParamName(value = "fileName") String fileName) {
        // Takes the same key that was given to download, or the package name used for an install.
        FileLoader.getInstance(activity).cancel(fileName);
    }

    @HandlerMethod
    public Map<String, FileLoader.LoadState> getStatus() {
        return FileLoader.getInstance(activity).getStatus();
    }

    @Override
    protected void onListen() {
        // The page gets a full snapshot first, then only the maps that arrive after this point.
        onEvent(FileLoader.getInstance(activity).getStatus());
        FileLoader.getInstance(activity).addListener(this);
    }

    @Override
    protected void onRemoveListen() {
        FileLoader.getInstance(activity).removeListener(this);
    }

    @Override
    public void onUpdate(Map<String, FileLoader.LoadState> stateMap) {
        // The loader's full map is forwarded unchanged, so the page always sees every entry, not
        // just the one that changed.
        onEvent(stateMap);
    }

    /**
     * Unregisters here as well, so a page that never calls removeListen doesn't leave this handler
     * attached to the loader.
     */
    @Override
    public void onDestroy() {
        FileLoader.getInstance(activity).removeListener(this);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.FileLoadingEvent";
    }

}
