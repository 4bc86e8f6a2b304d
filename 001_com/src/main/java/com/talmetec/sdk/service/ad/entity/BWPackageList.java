package com.talmetec.sdk.service.ad.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Packages the server puts on the white and black lists.
 */
public class BWPackageList {
    public final List<String> white = new ArrayList<>();
    public final List<String> black = new ArrayList<>();

    @Override
    public String toString() {
        return "BWPackageList{white=" + white + ", black=" + black + "}";
    }
}
