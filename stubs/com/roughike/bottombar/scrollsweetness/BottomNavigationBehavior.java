package com.roughike.bottombar.scrollsweetness;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Replacement for the BottomBar library's scroll behaviour: it keeps the bar where it was placed.
 */
public class BottomNavigationBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    public final int height;
    public final int defaultOffset;

    public BottomNavigationBehavior(int height, int defaultOffset, boolean shy, boolean tablet) {
        this.height = height;
        this.defaultOffset = defaultOffset;
    }
}
