package com.caldanor.tumbload.utilities;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Finds the adapter positions of the first and last rows that are at least partly on screen,
 * whatever the layout manager.
 */
public class RecyclerViewPositionHelper {

    private final RecyclerView recyclerView;

    public RecyclerViewPositionHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Position of the first partly visible row, or RecyclerView.NO_POSITION when none is.
     */
    public int findFirstVisibleItemPosition() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return RecyclerView.NO_POSITION;
        }
        return positionOf(findVisibleChild(layoutManager, 0, layoutManager.getChildCount(), 1));
    }

    /**
     * Position of the last partly visible row, or RecyclerView.NO_POSITION when none is.
     */
    public int findLastVisibleItemPosition() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return RecyclerView.NO_POSITION;
        }
        return positionOf(findVisibleChild(layoutManager, layoutManager.getChildCount() - 1, -1, -1));
    }

    /**
     * Walks the children from "from" towards "to" (exclusive) and returns the first one that
     * overlaps the area between the paddings along the scroll axis.
     */
    private View findVisibleChild(RecyclerView.LayoutManager layoutManager, int from, int to, int step) {
        OrientationHelper helper = layoutManager.canScrollVertically()
                ? OrientationHelper.createVerticalHelper(layoutManager)
                : OrientationHelper.createHorizontalHelper(layoutManager);
        int start = helper.getStartAfterPadding();
        int end = helper.getEndAfterPadding();
        for (int i = from; i != to; i += step) {
            View child = layoutManager.getChildAt(i);
            if (child != null && helper.getDecoratedStart(child) < end && helper.getDecoratedEnd(child) > start) {
                return child;
            }
        }
        return null;
    }

    private int positionOf(View child) {
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }
}
