/*
 * Holds one bottom tab's data: the title and icon that BaseTab.bind shows, its fragment, route,
 * red dot key and initial red dot state, and the BaseTab that draws it.
 */
package com.lanrera.zxbook.main;

import com.lanrera.zxbook.base.arch.BaseFragment;

public class TabItem {
    public String title;
    public int iconRes;
    //fragment
    public BaseFragment model;
    public String route;
    public String key;
    public boolean showRedPoint;
    public BaseTab tabView;

    public TabItem(String title, int iconRes, BaseFragment model, String route, String key, boolean showRedPoint, BaseTab tabView) {
        this.title = title;
        this.iconRes = iconRes;
        this.model = model;
        this.route = route;
        this.key = key;
        this.showRedPoint = showRedPoint;
        this.tabView = tabView;
    }

}
