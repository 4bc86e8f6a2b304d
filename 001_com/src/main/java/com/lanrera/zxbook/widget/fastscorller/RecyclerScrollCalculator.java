/*
 * Contract for deriving scroll progress from a RecyclerView's current state.
 */
package com.lanrera.zxbook.widget.fastscorller;

import android.support.v7.widget.RecyclerView;

public interface RecyclerScrollCalculator {
    float calculateProgress(RecyclerView recyclerView);
}
