/*
 * Slides an attached view down out of sight and back as a CoordinatorLayout reports nested
 * vertical scrolls. Only vertical scrolls are accepted. Each pre-scroll delta shifts the view's
 * translation, kept between 0, where the view is fully shown, and the view's own height.
 */
package com;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

public class BottomLayoutBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public BottomLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // For example, with height 120, translation 100 and dy 40, the sum 140 clamps to 120. A
        // negative dy pulls the view back up. Nothing is written to consumed, so the scrolling
        // view still gets the full delta.
        child.setTranslationY(Math.max(0, Math.min(child.getHeight(), child.getTranslationY() + dy)));
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
