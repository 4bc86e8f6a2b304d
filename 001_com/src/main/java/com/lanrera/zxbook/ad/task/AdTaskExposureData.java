/*
 * List item whose flag lets a view holder count its exposure only once.
 */
package com.lanrera.zxbook.ad.task;

import com.lanrera.zxbook.base.arch.ArchItem;

public class AdTaskExposureData implements ArchItem {

    public boolean exposed;
}
