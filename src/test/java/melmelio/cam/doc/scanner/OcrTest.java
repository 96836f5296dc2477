/*
 * Robolectric tests of text recognition on a scanned page. A page of printed lines is drawn, saved
 * and opened in Bunch_to_single, whose OCR button starts ExtractResult with the page's edited file
 * path under "image-path". ExtractResult first shows a dialog where item 0 reads the whole page
 * and item 1 sends the image through CropImageActivity, whose result comes back to the screen. The
 * tests check line order, that only the cropped area is read, that a cancelled crop or an
 * unreadable image closes the screen, and that copy, share and save all use the text as edited in
 * the box.
 */
package melmelio.cam.doc.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import unnamed.DocumentManager;

@RunWith(RobolectricTestRunner.class)
public class OcrTest {

    /** A page with a block of two printed lines and a line far below; opens its detail view and presses OCR. */
    static Intent ocrIntentOfPage() {
        // White 1000x800 page with 64 px black text: baselines at 150 and 240 form one block,
        // while the third line at 600 lies below the vertical middle at 400, so a crop of the
        // lower half holds only that line.
        Bitmap page = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(64);
        paint.setTypeface(Typeface.SANS_SERIF);
        canvas.drawText("QUICK BROWN FOX", 60, 150, paint);
        canvas.drawText("JUMPS OVER", 60, 240, paint);
        canvas.drawText("LAZY DOG SLEEPS", 60, 600, paint);
        DocumentManager manager = DocumentManager.getInstance(RuntimeEnvironment.getApplication());
        manager.docName = "Scan";
        manager.setCurrentBitmap(page);
        manager.savePage("Original");
        manager.savePage("Edited");

        // Built without an intent; the test then works with whatever page row 0 of its list shows.
        Bunch_to_single pages = Robolectric.buildActivity(Bunch_to_single.class).setup().get();
        ListView list = pages.findViewById(R.id.page_list_edit);
        // Clicking row 0 opens the page's detail view, where the OCR button must be visible.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        View ocr = pages.findViewById(R.id.btn_ocr);
        assertEquals(View.VISIBLE, ocr.getVisibility());
        ocr.performClick();
        Intent intent = shadowOf(pages).getNextStartedActivity();
        assertEquals(ExtractResult.class.getName(), intent.getComponent().getClassName());
        assertEquals(pages.editedPages.get(0).file.getAbsolutePath(), intent.getStringExtra("image-path"));
        return intent;
    }

    static ExtractResult choose(Intent intent, int which) {
        // Set on each call because this class has no setUp; AsyncTask work then runs inline, so
        // recognition is done once idle returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ExtractResult screen = Robolectric.buildActivity(ExtractResult.class, intent).setup().get();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the dialog entry at that position: 0 reads the full page, 1 goes through cropping.
        choice.getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    static String shownText(ExtractResult screen) {
        return ((EditText) screen.findViewById(R.id.extracted_texts)).getText().toString();
    }

    static void select(Activity screen, String title) {
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Titles are compared as strings, and every item with a matching title is selected.
            if (item.getTitle().equals(title)) screen.onOptionsItemSelected(item);
        }
    }

    @Test
    public void recognizesFullPageTopToBottom() {
        String text = shownText(choose(ocrIntentOfPage(), 0)).toLowerCase();
        // Lower-cased to ignore case; the two block lines must come out joined by newlines in
        // top-to-bottom order.
        assertTrue(text, text.contains("quick brown fox\njumps over\n"));
        assertTrue(text, text.contains("lazy dog sleeps\n"));
        assertTrue(text, text.indexOf("jumps") < text.indexOf("lazy"));
    }

    @Test
    public void recognizesOnlySelectedArea() {
        Intent ocr = ocrIntentOfPage();
        ExtractResult screen = choose(ocr, 1);
        Intent cropIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Drag over the lower half of the image, then confirm.
        float left = crop.cropView.imageRect.left, right = crop.cropView.imageRect.right;
        float middle = crop.cropView.imageRect.centerY(), bottom = crop.cropView.imageRect.bottom;
        // The drag runs from the left edge at the middle to the bottom right, spanning the lower
        // half of the image.
        crop.cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left, middle, 0));
        crop.cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, right, bottom, 0));
        crop.cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, right, bottom, 0));
        ((ViewGroup) crop.cropView.getParent()).getChildAt(1).performClick();
        assertTrue(crop.isFinishing());
        // Hands the crop screen's result back to ExtractResult as the system would.
        shadowOf(screen).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        String text = shownText(screen).toLowerCase();
        assertTrue(text, text.contains("lazy dog sleeps"));
        assertFalse(text, text.contains("quick"));

        // A second run backs out of the crop screen, and a cancelled crop must close
        // ExtractResult.
        ExtractResult cancelled = choose(ocr, 1);
        Intent again = shadowOf(cancelled).getNextStartedActivityForResult().intent;
        CropImageActivity back = Robolectric.buildActivity(CropImageActivity.class, again).setup().get();
        back.onBackPressed();
        shadowOf(cancelled).receiveResult(again, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void pageThatCannotBeReadClosesTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExtractResult.class)
                .putExtra("image-path", new File(Environment.getExternalStorageDirectory(), "missing.jpg").getPath());
        ExtractResult screen = choose(intent, 0);
        assertTrue(screen.isFinishing());
        assertEquals("Cannot read the image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copiesSharesAndSavesText() throws Exception {
        ExtractResult screen = choose(ocrIntentOfPage(), 0);
        // recognizedText holds the text as recognized, before any hand edit.
        assertTrue(screen.recognizedText, screen.recognizedText.toLowerCase().contains("quick brown fox"));
        // An extra line is appended so each action below must take the text from the edit box, not
        // recognizedText.
        String text = screen.recognizedText + "Corrected by hand\n";
        ((EditText) screen.findViewById(R.id.extracted_texts)).setText(text);

        select(screen, "copy");
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        select(screen, "share");
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));

        select(screen, "save");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.filenm_done).performClick();
        // An empty name is rejected with a toast and the dialog stays open.
        assertEquals("Please Enter File Name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.filenm)).setText("notes");
        dialog.findViewById(R.id.filenm_done).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Saved to file", ShadowToast.getTextOfLatestToast());
        // The name is saved as a .txt file under SmartScan, and its UTF-8 content must equal the
        // edited text.
        File saved = new File(Environment.getExternalStorageDirectory(), "SmartScan/notes.txt");
        assertEquals(text, new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }
}
