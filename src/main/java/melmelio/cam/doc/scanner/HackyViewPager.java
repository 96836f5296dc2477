/*
 * A ViewPager whose swiping can be switched off through setLocked, and which ignores an
 * IllegalArgumentException raised while deciding whether to intercept a touch.
 */
package melmelio.cam.doc.scanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class HackyViewPager extends ViewPager {

    /**
     * While true, both touch handlers return false, so the pager neither intercepts nor pages.
     */
    public boolean locked = false;

    public HackyViewPager(Context context) {
        super(context);

    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked)
            return false;
        // A thrown IllegalArgumentException is printed and treated as not intercepting.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException iae)
        {
            iae.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked)
            return false;
        return super.onTouchEvent(event);

    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

}
