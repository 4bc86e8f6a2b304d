/*
 * Lets a RecyclerView reorder items by platform drag and drop. startDrag starts a drag of the item
 * view at a position. The listener installed on the RecyclerView then follows the pointer,
 * enlarges the item under it and shrinks the previous one, and scrolls the list near its edges.
 * When the drag ends, the start and last target positions go to the OnItemMoveListener. dragStartY
 * and dragDeltaY are shared between the listener and autoScroll.
 */
package com.lanrera.zxbook.book.shelf;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;

import com.lanrera.android.log.Logger2;

public class RecyclerViewDragHelper {
    private final String tag = "RecyclerViewDragHelper";

    private RecyclerView recyclerView;

    interface OnItemMoveListener {
        void onItemMoved(int fromPosition, int toPosition);
    }

    private OnItemMoveListener moveListener;

    RecyclerViewDragHelper(RecyclerView recyclerView, OnItemMoveListener moveListener) {
        this.recyclerView = recyclerView;
        this.moveListener = moveListener;
        // The listener sits on the RecyclerView itself, so event coordinates are relative to the
        // list and findChildViewUnder can use them directly.
        recyclerView.setOnDragListener(new DragListener());
    }

    void startDrag(int position) {
        View view = recyclerView.getLayoutManager().findViewByPosition(position);
        if (view != null) {
            // The dragged view is passed as local state so ACTION_DRAG_STARTED can read it back
            // and resolve its adapter position. A position whose view is not currently laid out
            // starts no drag.
            ViewCompat.startDragAndDrop(view, null, new View.DragShadowBuilder(view), view, 0);
        }
    }

    /**
     * Tracks the item under the drag, highlights it and reports the move when the drag ends.
     */
    protected class DragListener implements View.OnDragListener {

        /**
         * Per-drag state, reset on every ACTION_DRAG_STARTED.
         */
        int startPosition = RecyclerView.NO_POSITION, targetPosition = RecyclerView.NO_POSITION;
        View dragView = null;

        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    dragView = (View) event.getLocalState();
                    startPosition = recyclerView.getChildAdapterPosition(dragView);
                    targetPosition = RecyclerView.NO_POSITION;
                    dragStartY = event.getY();
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    dragDeltaY = event.getY() - dragStartY;
                    // Scrolling happens before the hit test, so the target is found against the
                    // list as it stands after this step's scroll.
                    autoScroll(dragView);

                    View dragTargetView = recyclerView.findChildViewUnder(event.getX(), event.getY());
                    if (dragTargetView != null) {
                        int targetAdapterPosition = recyclerView.getChildAdapterPosition(dragTargetView);
                        // The target changes only when the pointer crosses onto a different item.
                        // The new one is enlarged and the old one restored; scaleDown does nothing
                        // when no view is attached at that position.
                        if (targetAdapterPosition != targetPosition) {
                            scaleUp(targetAdapterPosition);
                            scaleDown(targetPosition);

                            targetPosition = targetAdapterPosition;
                            Logger2.debug(tag, "change new target : " + targetPosition);
                        }
                    } else {
                        // The pointer is over a gap, padding or empty space, so nothing is
                        // highlighted and the drop target is cleared.
                        scaleDown(targetPosition);
                        targetPosition = RecyclerView.NO_POSITION;
                        Logger2.debug(tag, "dragTargetView null");
                    }
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    scaleDown(targetPosition);
                    targetPosition = RecyclerView.NO_POSITION;
                    Logger2.debug(tag, "drag exit");
                    break;
                case DragEvent.ACTION_DROP:
                    Logger2.debug(tag, "drag drop");
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    Logger2.debug(tag, "end drop start : " + startPosition + " target : " + targetPosition);
                    // ACTION_DRAG_ENDED arrives whether or not a drop happened. The listener may
                    // therefore receive NO_POSITION as toPosition, or the same value for both
                    // positions.
                    scaleDown(targetPosition);

                    notifyItemMoved(startPosition, targetPosition);
                    break;
                default:
                    break;
            }
            // Returning true for every event, including DRAG_STARTED, keeps this view receiving
            // the rest of the drag's events.
            return true;
        }
    }

    private void notifyItemMoved(int fromPosition, int toPosition) {
        moveListener.onItemMoved(fromPosition, toPosition);
    }

    private float dragDeltaY;
    private float dragStartY;

    /**
     * Scrolls the list while the dragged item is near its top or bottom edge.
     */
    private boolean autoScroll(View view) {
        int offset = 0;
        if (recyclerView.getLayoutManager().canScrollVertically()) {
            // dragStartY plus dragDeltaY is the current pointer Y, truncated to int.
            int dragDesY = (int) (dragStartY + dragDeltaY);
            offset = dragDesY - recyclerView.getPaddingTop() - view.getHeight();
            // Moving up with the pointer less than one item height below the top padding keeps the
            // negative offset, which scrolls up. For example, item height 100, paddingTop 0 and y
            // 60 give offset -40 and scrollBy(0, -4).
            if (dragDeltaY < 0 && offset < 0) {
                //do nothing
            } else if (dragDeltaY > 0) {
                // Moving down, the offset turns positive once the pointer is within two item
                // heights of the bottom edge. For example, list height 1000, paddingBottom 0, item
                // height 100 and y 850 give 850+200-1000 = 50 and scrollBy(0, 5).
                offset = dragDesY + view.getHeight() * 2 - (recyclerView.getHeight() - recyclerView.getPaddingBottom());
                if (offset <= 0) {
                    offset = 0;
                }
            } else {
                offset = 0;
            }
        }
        if (offset != 0) {
            // Only a tenth of the offset is scrolled per location event, so scrolling speeds up
            // the closer the pointer gets to the edge. Offsets from -9 to 9 scroll 0 but still
            // return true.
            recyclerView.scrollBy(0, offset / 10);
            return true;
        }
        return false;
    }

    /**
     * Highlighted items are drawn 10% larger.
     */
    private static final float DRAG_SCALE_FACTOR = 1.1f;

    private void scaleUp(int position) {
        View view = findViewAt(position);
        if (view != null) {
            // Always animates from 1 to the factor over 100 ms, whatever the view's current scale.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1, DRAG_SCALE_FACTOR);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1, DRAG_SCALE_FACTOR);
            AnimatorSet scaleUpSet = new AnimatorSet();
            scaleUpSet.play(scaleX).with(scaleY);
            scaleUpSet.setDuration(100);
            scaleUpSet.start();
        }
    }

    private View findViewAt(int position) {
        return recyclerView.getLayoutManager().findViewByPosition(position);
    }

    private void scaleDown(int position) {
        View view = findViewAt(position);
        if (view != null) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", DRAG_SCALE_FACTOR, 1);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", DRAG_SCALE_FACTOR, 1);
            AnimatorSet scaleUpSet = new AnimatorSet();
            scaleUpSet.play(scaleX).with(scaleY);
            scaleUpSet.setDuration(100);
            scaleUpSet.start();
        }
    }
}
