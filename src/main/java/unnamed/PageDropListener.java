package unnamed;

import com.mobeta.android.dslv.DragSortListView;

import melmelio.cam.doc.scanner.Bunch_to_single;

/**
 * Swaps the files of the dragged row and the row it is dropped on, then reloads the pages.
 */
public class PageDropListener implements DragSortListView.DropListener {

    public final Bunch_to_single activity;

    public PageDropListener(Bunch_to_single activity) {
        this.activity = activity;
    }

    @Override
    public void drop(int from, int to) {
        DocumentManager.getInstance(activity).renamePage(activity.pageFiles.get(from).file.getName(),
                activity.pageFiles.get(to).file.getName());
        activity.refreshPager();
    }
}
