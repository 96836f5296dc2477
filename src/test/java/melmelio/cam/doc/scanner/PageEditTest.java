/*
 * Drives the page-editing screens under Robolectric and checks the pixels each one writes to disk.
 * Each test builds a document through DocumentManager with openPage, then opens an editor with
 * pick or started and acts on its views. settle then runs queued main-looper work and paused
 * AsyncTask work until both are empty. finish passes the editor's result back to the page list and
 * decodes the last edited page file, while shown reads the bitmap the pager displays. Pages are
 * flat colours with rectangles, so each expected pixel is known exactly.
 */
package melmelio.cam.doc.scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.*;

import java.time.Duration;

import melmelio.cam.doc.scanner.ocr.TouchImage;
import unnamed.DocumentManager;

/** Page editing from Bunch_to_single's page menu, saved as the page's Edited file. */
@RunWith(RobolectricTestRunner.class)
public class PageEditTest {
    /**
     * Two opaque greys far apart in brightness, so edge detection finds a LIGHT sheet on DARK
     * ground and pixel checks can tell the two apart.
     */
    static final int DARK = 0xFF303030, LIGHT = 0xFFF0F0F0;
    /**
     * AsyncTask work queues here and runs only when settle calls runAll, so each test decides when
     * background image work happens.
     */
    final PausedExecutorService background = new PausedExecutorService();
    /**
     * The page list opened by openPage; pick, started, finish and shown all work through it.
     */
    Bunch_to_single pages;

    @Before
    public void loadOpenCv() throws Exception {
        // Forcing MainActivity's class to load runs its static initialisers before any screen
        // under test is built.
        Class.forName("melmelio.cam.doc.scanner.MainActivity");
        // Routes every AsyncTask the app starts into background, so none of them runs on its own.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    // A 400x300 page of one colour with rectangles {l, t, r, b, colour}.
    static Bitmap page(int colour, int... rects) {
        // Tests depend on this fixed size: rotate expects a width of 300 after a quarter turn, and
        // crop expects the full width of 400 before cropping.
        Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(colour);
        Paint p = new Paint();
        // Each rectangle takes five ints, so page(DARK, 80, 50, 320, 250, LIGHT) paints one light
        // 240x200 block on dark ground.
        for (int i = 0; i < rects.length; i += 5) {
            p.setColor(rects[i + 4]);
            new Canvas(bmp).drawRect(rects[i], rects[i + 1], rects[i + 2], rects[i + 3], p);
        }
        return bmp;
    }

    // Makes the document of these pages, holds none of them, as after a restart, opens the
    // document and then its last page.
    void openPage(Bitmap... pageBitmaps) throws InterruptedException {
        // DocumentManager is one shared instance, so what is set here is what Bunch_to_single and
        // the editors read.
        DocumentManager manager = DocumentManager.getInstance(RuntimeEnvironment.getApplication());
        manager.docName = "Doc";
        for (Bitmap page : pageBitmaps) {
            // Each page is saved twice from the current bitmap, first as Original and then as
            // Edited.
            manager.setCurrentBitmap(page);
            manager.savePage("Original");
            manager.savePage("Edited");
            // The 2 ms pause puts each page's save at a later clock time than the one before it.
            Thread.sleep(2);
        }
        // With no bitmap held, the screens must read the pages back from their saved files.
        manager.setCurrentBitmap(null);
        pages = Robolectric.buildActivity(Bunch_to_single.class).setup().get();
        // With two pages this clicks index 1, which is the entry that finish later reads as the
        // last edited page.
        pages.pageList.performItemClick(null, pageBitmaps.length - 1, 0);
    }

    <T extends Activity> T pick(String title) throws Exception {
        MenuBuilder menu = new MenuBuilder(pages);
        pages.onCreateOptionsMenu(menu);
        SubMenu more = menu.getItem(0).getSubMenu();
        for (int i = 0; i < more.size(); i++) {
            if (more.getItem(i).getTitle().toString().equals(title)) {
                pages.onOptionsItemSelected(more.getItem(i));
            }
        }
        return started();
    }

    <T extends Activity> T started() throws Exception {
        // Takes the last activity-for-result the page list launched and requires request code 6.
        // It builds that class with the same intent through resume, then settles so the screen's
        // image loading ends before the test touches it.
        ShadowActivity.IntentForResult next = shadowOf(pages).getNextStartedActivityForResult();
        assertEquals(6, next.requestCode);
        // Loading the class by name lets one helper serve every editor; the unchecked cast trusts
        // the caller's T.
        Class<T> type = (Class<T>) Class.forName(next.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, next.intent).setup().get();
        settle();
        return screen;
    }

    /**
     * Advances the main looper by 200 ms, then runs every queued background task, and repeats
     * while any task ran. A finished task can post main-thread work that queues more tasks, so one
     * pass is not enough; the loop ends after a round in which runAll returns 0.
     */
    void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        } while (background.runAll() > 0);
    }

    // Hands the closed screen's result to the page list and reads the saved last page.
    Bitmap finish(Activity screen) {
        // An editor that saved or cancelled must already have finished before its result is handed
        // on.
        assertTrue(screen.isFinishing());
        // Feeds the editor's result code and intent to the page list as a returning
        // startActivityForResult call would.
        shadowOf(pages).receiveResult(new Intent(pages, screen.getClass()),
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Decodes straight from the file, so the check covers what was written to disk rather than
        // what is held in memory.
        return BitmapFactory.decodeFile(pages.editedPages.get(pages.editedPages.size() - 1).file.getPath());
    }

    // The page the pager shows, once the image loader has put it there.
    Bitmap shown() throws InterruptedException {
        // Polls up to 100 times with a 50 ms sleep after each miss, about 5 seconds in all, idling
        // the main looper each time because the loader fills the view asynchronously.
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Only the pager's first child is looked at.
            View item = pages.viewPager.getChildAt(0);
            if (item != null && shown((ImageView) item.findViewById(R.id.docimg)) != null) {
                return shown((ImageView) item.findViewById(R.id.docimg));
            }
        }
        throw new AssertionError("the pager shows no page");
    }

    static Bitmap shown(ImageView view) {
        // Returns null when there is no drawable or it is not a BitmapDrawable, since instanceof
        // is false for null.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    // Touches at xs[0], moves through xs and lifts at the last, all at height y.
    static void swipe(View view, float y, float... xs) {
        // Times and meta state are all 0; the down at xs[0] is followed by a move through every x,
        // including xs[0] again.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (float x : xs) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
    }

    // Strokes from x1 to x2 at height y, in page pixels.
    static void stroke(ImageView view, float x1, float x2, float y) {
        float[] at = {x1, y, x2, y};
        // The image matrix turns page pixels into view pixels, so the stroke lands on the given
        // page pixels however the image is scaled. Only x differs between the two points, so at[1]
        // serves as the height for both.
        view.getImageMatrix().mapPoints(at);
        swipe(view, at[1], at[0], at[2]);
    }

    static void assertCorner(PerspectiveCrop crop, TouchImage.Point2 handle, int x, int y) {
        // Corner checks allow 4 pixels either way unless a test widens the tolerance.
        assertCorner(crop, handle, x, y, 4);
    }

    static void assertCorner(PerspectiveCrop crop, TouchImage.Point2 handle, int x, int y, int within) {
        // The crop screen maps the handle's view position back to page pixels, so corners are
        // compared in page coordinates.
        Point p = crop.viewToImagePoint(handle.x, handle.y);
        assertEquals(x, p.x, within);
        assertEquals(y, p.y, within);
    }

    static void assertRgb(int rgb, int pixel) {
        // Compares blue, green and red, each within 6, and ignores alpha; for example, 0x303030
        // matches a pixel of 0xFF333031.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(rgb >> shift & 0xff, pixel >> shift & 0xff, 6);
        }
    }

    @Test
    public void cropPlacesHandlesOnThePaperAndWarpsTheDraggedQuad() throws Exception {
        // The handles should find the light block's corners at (80,50) and (320,250).
        openPage(page(DARK, 80, 50, 320, 250, LIGHT));
        assertEquals(400, shown().getWidth());
        PerspectiveCrop crop = pick("Crop");
        TouchImage handles = crop.touchImage;
        assertCorner(crop, handles.topLeft, 80, 50);
        assertCorner(crop, handles.bottomRight, 320, 250);
        float x = handles.topLeft.x, y = handles.topLeft.y;
        // Moving in steps of 10 px keeps the touch on the handle as it moves; the handle must end
        // exactly 40 px left.
        swipe(handles, y, x, x - 10, x - 20, x - 30, x - 40);
        assertEquals(x - 40, handles.topLeft.x, 0.01);
        // The corners read after the drag give the box the saved page must fill.
        Point topLeft = crop.viewToImagePoint(handles.topLeft.x, handles.topLeft.y);
        Point bottomRight = crop.viewToImagePoint(handles.bottomRight.x, handles.bottomRight.y);

        crop.findViewById(R.id.apply_crop).performClick();
        settle();
        Bitmap saved = finish(crop);
        assertEquals(bottomRight.x - topLeft.x, saved.getWidth());
        assertEquals(bottomRight.y - topLeft.y, saved.getHeight());
        // Dragging the top-left handle off the sheet brings dark ground into the saved page's
        // corner, while its centre stays on the light sheet.
        assertRgb(0x303030, saved.getPixel(4, 4));
        assertRgb(0xF0F0F0, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        // Once the result is delivered, the pager shows the new, narrower page.
        assertEquals(saved.getWidth(), shown().getWidth());
    }

    @Test
    public void cropButtonCropsTheShownPageOnlyAndCancelKeepsIt() throws Exception {
        // Two pages; the crop button must act on the shown last page and leave the first one
        // alone.
        openPage(page(LIGHT), page(DARK, 80, 50, 320, 250, LIGHT));
        pages.cropButton.performClick();
        PerspectiveCrop crop = started();
        crop.findViewById(R.id.apply_crop).performClick();
        settle();
        Bitmap cropped = finish(crop);
        // Cropping replaces the page, so the count stays at 2.
        assertEquals(2, pages.editedPages.size());
        // 240 is the block's width, 320 minus 80.
        assertEquals(240, cropped.getWidth(), 4);
        // The first page keeps its full width of 400.
        assertEquals(400, BitmapFactory.decodeFile(pages.editedPages.get(0).file.getPath()).getWidth());

        // The cropped page has no outline left: the handles frame all of it.
        crop = pick("Crop");
        assertCorner(crop, crop.touchImage.topLeft, 0, 0);
        // The bottom-right handle must map to the whole image's width and height.
        assertCorner(crop, crop.touchImage.bottomRight, crop.originalBitmap.getWidth(), crop.originalBitmap.getHeight());
        crop.findViewById(R.id.cancel_crop).performClick();
        settle();
        // Cancelling leaves the saved file at the width of the earlier crop.
        assertEquals(cropped.getWidth(), finish(crop).getWidth());
    }

    @Test
    public void cropHandlesSnapToATiltedSheetsCorners() throws Exception {
        // An 800x1000 desk holding a light four-sided sheet whose edges are not level, so only
        // real corner detection can reach the corners within 12 pixels.
        Bitmap desk = Bitmap.createBitmap(800, 1000, Bitmap.Config.ARGB_8888);
        desk.eraseColor(DARK);
        Path sheet = new Path();
        // Traced clockwise from top-left to top-right, bottom-right and bottom-left, in the same
        // order as the handles checked below.
        sheet.moveTo(170, 140);
        sheet.lineTo(660, 190);
        sheet.lineTo(710, 880);
        sheet.lineTo(100, 830);
        Paint light = new Paint();
        light.setColor(LIGHT);
        new Canvas(desk).drawPath(sheet, light);
        openPage(desk);
        PerspectiveCrop crop = pick("Crop");
        TouchImage handles = crop.touchImage;
        // Blur and outline approximation move the corners a little; the sheet's box is 54+ off.
        assertCorner(crop, handles.topLeft, 170, 140, 12);
        assertCorner(crop, handles.topRight, 660, 190, 12);
        assertCorner(crop, handles.bottomRight, 710, 880, 12);
        assertCorner(crop, handles.bottomLeft, 100, 830, 12);
    }

    @Test
    public void rotateTurnsEitherWaySavesOnNextAndBackReportsNine() throws Exception {
        // The light strip fills x 0 to 100 across the full height, so the direction of any turn
        // shows in where it ends up.
        openPage(page(DARK, 0, 0, 100, 300, LIGHT));
        Rotate rotate = pick("Rotate");
        rotate.findViewById(R.id.rotate_right).performClick();
        settle();
        // A quarter turn of a 400x300 page gives a 300-wide preview.
        assertEquals(300, shown(rotate.imageView).getWidth());
        rotate.onBackPressed();
        // Going back reports result code 9, and the saved page is left unturned at a width of 400.
        assertEquals(9, shadowOf(rotate).getResultCode());
        assertEquals(400, finish(rotate).getWidth());

        rotate = pick("Rotate");
        rotate.findViewById(R.id.rotate_left).performClick();
        settle();
        rotate.findViewById(R.id.rotate_next).performClick();
        settle();
        Bitmap saved = finish(rotate);
        // The saved page is now 300x400.
        assertEquals(400, saved.getHeight());
        // A left turn moves the left strip to the bottom rows 300 to 400, so (150,350) is light
        // and (150,50) is dark.
        assertRgb(0xF0F0F0, saved.getPixel(150, 350));
        assertRgb(0x303030, saved.getPixel(150, 50));
        assertEquals(300, shown().getWidth());
    }

    @Test
    public void enhanceFiltersFromPanelAndBottomBarAndDoneSaves() throws Exception {
        // Grey page with a dark bar at y 40 to 60, a mid-grey square at (200,200)-(220,220) and a
        // reddish block at (300,200)-(360,260).
        openPage(page(0xFFC8C8C8, 40, 40, 360, 60, 0xFF282828, 200, 200, 220, 220, 0xFFA0A0A0,
                300, 200, 360, 260, 0xFFC83232));
        EffectOnImage effects = pick("Enhance");
        // The filter panel is the first child of crop_apply; its children come in the same order
        // as the tabs array.
        ViewGroup panel = (ViewGroup) ((ViewGroup) effects.findViewById(R.id.crop_apply)).getChildAt(0);
        int[] tabs = {R.id.none, R.id.smart, R.id.gray, R.id.bw};
        Bitmap[] shown = new Bitmap[4];
        for (int i = 0; i < 4; i++) {
            panel.getChildAt(i).performClick();
            settle();
            shown[i] = shown(effects.imageView);
            effects.findViewById(tabs[i]).performClick();
            settle();
            // Each bottom-bar tab must give exactly the same pixels as the matching panel entry.
            assertTrue(shown[i].sameAs(shown(effects.imageView)));
        }
        assertEquals(0xFFC8C8C8, shown[0].getPixel(100, 150));
        // The smart filter turns the grey background white and the dark bar black.
        assertEquals(0xFFFFFFFF, shown[1].getPixel(100, 150));
        assertEquals(0xFF000000, shown[1].getPixel(100, 50));
        // Multiplying the blue byte by 0x010101 copies it into all three channels, so this holds
        // only when red, green and blue are equal. For example, blue 0x77 needs the pixel to be
        // 0x777777, so the reddish block must come out neutral grey.
        assertEquals(0x010101 * (shown[2].getPixel(330, 230) & 0xff), shown[2].getPixel(330, 230) & 0xffffff);
        // Only the black-and-white filter is checked for a visible seek bar.
        assertEquals(View.VISIBLE, effects.seekBar.getVisibility());
        // At the default threshold the 0xA0 square turns black.
        assertEquals(0xFF000000, shown[3].getPixel(210, 210));

        // At progress 36 the same square turns white.
        effects.seekBar.setProgress(36);
        settle();
        assertEquals(0xFFFFFFFF, shown(effects.imageView).getPixel(210, 210));
        DocumentManager.instance.setCurrentBitmap(null); // a preview that fails takes the wait overlay away too
        effects.seekBar.setProgress(20);
        settle();
        // Even a failed preview must hide the loading layout.
        assertEquals(View.GONE, effects.loadingLayout.getVisibility());
        MenuBuilder menu = new MenuBuilder(effects);
        effects.onCreateOptionsMenu(menu);
        // Item 0 of the enhance menu saves the result.
        effects.onOptionsItemSelected(menu.getItem(0));
        settle();
        Bitmap saved = finish(effects);
        // The saved page keeps the progress-36 result, not the failed preview that came after it.
        assertRgb(0xFFFFFF, saved.getPixel(210, 210));
        assertRgb(0, saved.getPixel(100, 50));
    }

    // Picks red in the colour picker the screen opened, at half opacity when asked.
    void pickRed(AppCompatActivity screen, String tag, boolean half) {
        // Settling first lets the picker fragment attach and build its view.
        settle();
        // Each screen adds its picker under its own tag, such as "Select Color" or "d".
        ViewGroup grid = (ViewGroup) screen.getSupportFragmentManager().findFragmentByTag(tag).getView();
        // Opacity is picked before the colour; these grid positions give the 0x80FF0000 that the
        // draw test then finds stored.
        if (half) {
            ((ViewGroup) grid.getChildAt(5)).getChildAt(2).performClick();
        }
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        settle();
    }

    @Test
    public void drawAndHighlightStrokeInThePaintColourAndClearRestoresThePage() throws Exception {
        openPage(page(LIGHT));
        FingerPaint draw = pick("Draw");
        stroke(draw.imageView, 100, 300, 100);
        // The default paint colour applies before any colour is picked.
        assertRgb(0x449DEF, draw.editBitmap.getPixel(200, 100));
        draw.findViewById(R.id.draw_color).performClick();
        pickRed(draw, "Select Color", true);
        // The picked colour is kept in default preferences under color_3, with its half alpha.
        assertEquals(0x80FF0000, PreferenceManager.getDefaultSharedPreferences(pages).getInt("color_3", 0));
        stroke(draw.imageView, 100, 300, 200);
        // Half-opaque red over 0xF0F0F0 roughly averages each channel: red (0xFF+0xF0)/2 is about
        // 0xF8, and green and blue are 0xF0/2 = 0x78.
        assertRgb(0xF87878, draw.editBitmap.getPixel(200, 200));
        draw.findViewById(R.id.clear_draw).performClick();
        // Clearing brings back the exact page pixel, alpha included.
        assertEquals(0xFFF0F0F0, draw.editBitmap.getPixel(200, 200));
        stroke(draw.imageView, 100, 300, 150);
        draw.findViewById(R.id.apply).performClick();
        settle();
        Bitmap saved = finish(draw);
        // The stroke at y 100 was cleared, so it is missing from the saved file.
        assertRgb(0xF0F0F0, saved.getPixel(200, 100));
        // The stroke made after clearing is saved, and its red beats its green by more than 0x40,
        // which the grey page never does.
        assertTrue((saved.getPixel(200, 150) >> 16 & 0xff) - (saved.getPixel(200, 150) >> 8 & 0xff) > 0x40);

        FingerPaint highlight = pick("Text Highlight");
        // Highlight opens on the saved page, where row 250 was never stroked.
        assertEquals(0xFFF0F0F0, highlight.editBitmap.getPixel(200, 250));
        stroke(highlight.imageView, 100, 300, 250);
        // 80 of 255 red over the page, wide: 5 pixels off the line too
        assertRgb(0xF5A5A5, highlight.editBitmap.getPixel(200, 255));
        highlight.findViewById(R.id.clear_draw).performClick();
        assertEquals(0xFFF0F0F0, highlight.editBitmap.getPixel(200, 250));
        stroke(highlight.imageView, 100, 300, 250);
        highlight.findViewById(R.id.cancel_draw).performClick();
        // Cancelling leaves the saved page without the highlight stroke.
        assertRgb(0xF0F0F0, finish(highlight).getPixel(200, 250));

        // An image path with no file behind it must make the screen finish during setup.
        Intent unreadable = new Intent(pages, FingerPaint.class).putExtra("option", "draw").putExtra("image-path", "/nowhere/Page_1.jpg");
        assertTrue(Robolectric.buildActivity(FingerPaint.class, unreadable).setup().get().isFinishing());
    }

    // {rows from top to bottom with ink in them, the last ink seen}
    static int[] ink(Bitmap page, int top, int bottom) {
        // found[0] counts rows in [top, bottom) with any inked pixel in x 40 to 299; found[1]
        // keeps the last inked pixel.
        int[] found = {0, 0};
        for (int y = top; y < bottom; y++) {
            int inked = 0;
            for (int x = 40; x < 300; x++) {
                // Ink means a green byte below 0xB0: the page's 0xF0 is not ink, while black text
                // and red (green 0) are.
                if ((page.getPixel(x, y) >> 8 & 0xff) < 0xB0) {
                    inked = 1;
                    found[1] = page.getPixel(x, y);
                }
            }
            found[0] += inked;
        }
        return found;
    }

    @Test
    public void captionStampsTextAtEachTapInTheChosenSizeAndColour() throws Exception {
        openPage(page(LIGHT));
        AddCaption caption = pick("Add Caption");
        ((EditText) caption.findViewById(R.id.edittxt)).setText("HH");
        // A stroke whose two x values match is a single tap at page pixel (50,100).
        stroke(caption.captionImageView, 50, 50, 100);
        int small = ink(caption.captionBitmap, 50, 110)[0];
        assertTrue(small > 10);
        caption.findViewById(R.id.fsize_pck).performClick();
        // Chooses item 4 of the font-size list before the second stamp.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        caption.findViewById(R.id.draw_color).performClick();
        pickRed(caption, "d", false);
        stroke(caption.captionImageView, 50, 50, 200);
        int[] big = ink(caption.captionBitmap, 120, 210);
        // The taller stamp's inked rows must be close to 50/26, about 1.92 times the first
        // stamp's, within 0.3.
        assertEquals(50 / 26.0, big[0] / (double) small, 0.3);
        assertRgb(0xFF0000, big[1]);

        caption.findViewById(R.id.clear_draw).performClick();
        // Clearing removes both stamps.
        assertEquals(0, ink(caption.captionBitmap, 50, 210)[0]);
        stroke(caption.captionImageView, 50, 50, 280);
        caption.findViewById(R.id.apply).performClick();
        settle();
        Bitmap saved = finish(caption);
        // Only the stamp placed after clearing, at y 280, is saved, and it has the same height as
        // the large stamp within 2 rows.
        assertEquals(0, ink(saved, 50, 210)[0]);
        assertEquals(big[0], ink(saved, 210, 290)[0], 2);

        // A caption screen given an image path with no file must finish during setup.
        Intent unreadable = new Intent(pages, AddCaption.class).putExtra("image-path", "/nowhere/Page_1.jpg");
        assertTrue(Robolectric.buildActivity(AddCaption.class, unreadable).setup().get().isFinishing());
    }
}
