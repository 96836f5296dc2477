package unnamed;

import androidx.viewpager.widget.ViewPager;

import melmelio.cam.doc.scanner.Bunch_to_single;

/**
 * Keeps Bunch_to_single's currentPage on the page the pager shows, and its title in step.
 */
public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    public final Bunch_to_single activity;

    public PageChangeListener(Bunch_to_single activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.currentPage = position;
        activity.updateActionBar();
    }
}
