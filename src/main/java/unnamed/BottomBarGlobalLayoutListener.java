/*
 * One-shot layout listener: on the first global layout after it is registered, it lengthens the
 * content view by extraOffset. For a shy bar it also sets the bar's starting translation and
 * attaches a BottomNavigationBehavior sized to the new height, then unregisters itself.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.scrollsweetness.BottomNavigationBehavior;

public final class BottomBarGlobalLayoutListener
        implements ViewTreeObserver.OnGlobalLayoutListener {

    public final BottomBar bottomBar;
    public final View contentView;
    public final int extraOffset;

    public BottomBarGlobalLayoutListener(BottomBar bottomBar,
                                  View contentView, int extraOffset) {
        this.bottomBar = bottomBar;
        this.contentView = contentView;
        this.extraOffset = extraOffset;
    }

    @Override
    public void onGlobalLayout() {
        bottomBar.shyHeightAlreadyCalculated();
        // For example, a 1000 px content view with extraOffset 56 is given height 1056.
        int newHeight = contentView.getHeight() + extraOffset;

        contentView.getLayoutParams().height = newHeight;

        // Give the bar a behavior that knows the new height and offset.
        if (bottomBar.isShy()) {
            int translationY = bottomBar.useExtraOffset() ? extraOffset : 0;
            bottomBar.setTranslationY(translationY);
            CoordinatorLayout.LayoutParams params =
                    (CoordinatorLayout.LayoutParams) bottomBar.getLayoutParams();
            params.setBehavior(new BottomNavigationBehavior<>(newHeight,
                    translationY,
                    bottomBar.isShy(),
                    bottomBar.isTabletMode));
        }

        // Removing the listener keeps it from firing again, which would add extraOffset to the
        // height on every later layout pass. Below API 16 the older method name is used, because
        // the newer one does not exist there.
        ViewTreeObserver viewTreeObserver = contentView.getViewTreeObserver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewTreeObserver.removeOnGlobalLayoutListener(this);
        } else {
            viewTreeObserver.removeGlobalOnLayoutListener(this);
        }
    }
}
