/*
 * A ScrollView whose scrolling can be switched off: setScrollingEnabled sets one flag that both
 * touch handlers check, so while it is false the view never scrolls.
 */
package com.torrerex.perfectpianomagictiles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView {
    private boolean mScrollable = true;

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        mScrollable = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // while locked, touches neither scroll the view nor are taken from the tiles
        return mScrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the gesture with the child view.
        return mScrollable && super.onInterceptTouchEvent(ev);
    }
}
