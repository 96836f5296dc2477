/*
 * Opens OCR for the page Bunch_to_single is showing. start() first has the listener show its next
 * interstitial, then builds an ExtractResult intent carrying the current edited page's absolute
 * path under "image-path", and hands it to the listener to open.
 */
package melmelio.cam.doc.scanner;

import android.content.Intent;

/**
 * The OCR button of Bunch_to_single: opens ExtractResult on the edited image of the current page.
 */
public class PageOcr {

    public interface OnOCR {
        void showNextInterstitial();

        void openActivity(Intent intent);

        void refreshPager();

        void updateActionBar();
    }

    public Bunch_to_single activity;
    public OnOCR listener;

    public PageOcr(Bunch_to_single activity, OnOCR listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void start() {
        listener.showNextInterstitial();
        Intent intent = new Intent(activity, ExtractResult.class);
        // currentPage must be a valid index into editedPages; otherwise get throws before anything
        // is opened.
        intent.putExtra("image-path", activity.editedPages.get(activity.currentPage).file.getAbsolutePath());
        listener.openActivity(intent);
    }
}
