/*
 * Extends LinearSnapHelper for horizontal lists. findSnapView picks the attached child whose start
 * (or end) edge lies closest to the list's padded start (or end), and calculateDistanceToFinalSnap
 * returns how far to scroll to line that edge up. Both use one horizontal OrientationHelper that
 * is made lazily.
 */
package com.lanrera.zxbook.book.list;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

/**
 * Snaps a horizontal list so the nearest item lines up with its start (Gravity.START) or end edge.
 */
public class StartSnapHelper extends LinearSnapHelper {
    private final int gravity;
    private OrientationHelper helper;

    public StartSnapHelper(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        OrientationHelper h = helper(layoutManager);
        // Positive when the child's edge lies past the padded edge, so the list scrolls forward;
        // the vertical distance is always 0.
        int distance = gravity == Gravity.START
                ? h.getDecoratedStart(targetView) - h.getStartAfterPadding()
                : h.getDecoratedEnd(targetView) - h.getEndAfterPadding();
        return new int[]{distance, 0};
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        OrientationHelper h = helper(layoutManager);
        View best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            // Absolute distance, so children on either side of the edge compete equally: offsets
            // -30 and 12 pick the child at 12. No attached children gives null.
            int distance = Math.abs(gravity == Gravity.START
                    ? h.getDecoratedStart(child) - h.getStartAfterPadding()
                    : h.getDecoratedEnd(child) - h.getEndAfterPadding());
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    private OrientationHelper helper(RecyclerView.LayoutManager layoutManager) {
        // Made for the first layout manager passed and reused afterwards.
        if (helper == null) {
            helper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return helper;
    }
}
