/*
 * List item wrapping a prebuilt view to be hosted in a row.
 */
package com.lanrera.zxbook.ad.task;

import android.view.View;

import com.lanrera.zxbook.base.arch.ArchItem;

public class AdTaskViewData implements ArchItem {

    public View view;
}
