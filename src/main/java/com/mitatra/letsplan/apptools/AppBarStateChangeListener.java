/*
 * Turns an AppBarLayout's scroll offset into two reported states and notifies subclasses through
 * onStateChanged only when the state changes.
 */
package com.mitatra.letsplan.apptools;

import android.support.design.widget.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    private int mCurrentState = IDLE;
    public static int EXPANDED = 2;
    public static int COLLAPSED = 1;
    public static int IDLE = 3;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // Collapsed only when the offset equals the full scroll range: with a range of 300, offset
        // -300 is COLLAPSED and -150 is EXPANDED. IDLE is only the starting value and is never
        // reported.
        if (Math.abs(i)-appBarLayout.getTotalScrollRange() == 0) {

            if (mCurrentState != COLLAPSED) {
                onStateChanged(appBarLayout, COLLAPSED);
            }
            mCurrentState = COLLAPSED;
        } else {
            if (mCurrentState != EXPANDED) {
                onStateChanged(appBarLayout, EXPANDED);
            }
            mCurrentState = EXPANDED;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, int state);

}
