/*
 * Robolectric tests drive the document screen Bunch_to_single along the paths a user takes. Pages
 * are written to disk through DocumentManager, the document is opened from MainActivity's list,
 * and the screen is then worked through menu items, clicks and synthetic touch gestures. The
 * helpers fit together: open builds pages and launches the screen, choose builds the options menu
 * and picks an item by title, idle drains the main looper so posted work finishes, and is compares
 * the centre pixel of a file, byte array or ImageView with an expected colour. setUp resets static
 * state before each test, and assertions check both the views and the files under
 * DocumentManager.baseFolder and SmartScan.
 */
package melmelio.cam.doc.scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.FileProvider;

import com.lowagie.text.pdf.*;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import melmelio.cam.doc.scanner.pdf.Creation_Activity;
import unnamed.DocumentManager;

@RunWith(RobolectricTestRunner.class)
public class DocumentScreenTest {

    /**
     * Page i of a document built by open gets COLOURS[i], so open handles at most three pages; a
     * fourth would index past the end of this array.
     */
    static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE};
    /**
     * The subfolders of a document folder where the tests expect one file per page, with the same
     * file name in each.
     */
    static final String[] FOLDERS = {"Original", "Edited", "Thumbnail"};

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots it read statically; each test has its own external storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so it is reached by reflection; without clearing it a test would
        // resolve Uris against an earlier test's storage root.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Drops the manager left by an earlier test, whose fields such as docName,
        // skipTimestampUpdate and pageTimestamp the tests set and read.
        DocumentManager.instance = null;
        // AsyncTask work then runs inline on the calling thread, so a background save or load has
        // finished by the time the next assertion runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Granted up front so storage and camera permission checks pass in every test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** A document of red, green, blue... pages, opened from MainActivity's list as the app does. */
    static Bunch_to_single open(int pages) throws Exception {
        // Every page is saved under the name "Doc", which the title and PDF assertions below
        // expect.
        DocumentManager manager = DocumentManager.getInstance(RuntimeEnvironment.getApplication());
        manager.docName = "Doc";
        for (int i = 0; i < pages; i++) {
            save(manager, COLOURS[i]);
            // Keeps successive saves out of the same millisecond, so each page gets its own
            // timestamp.
            Thread.sleep(2);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Bunch_to_single.class.getName(), intent.getComponent().getClassName());
        // Built from the intent MainActivity started, so the screen gets the same extras as in the
        // app.
        return Robolectric.buildActivity(Bunch_to_single.class, intent).setup().get();
    }

    /**
     * Saves a solid 400x200 page as both Original and Edited; the replace test also uses it to
     * stand in for a camera capture.
     */
    static void save(DocumentManager manager, int colour) {
        Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        manager.setCurrentBitmap(b);
        manager.savePage("Original");
        manager.savePage("Edited");
    }

    /** Builds the screen's menu as the action bar does and selects the item of that title. */
    static void choose(Bunch_to_single a, String title) {
        // A MenuBuilder lets onCreateOptionsMenu inflate the real menu, including the submenus
        // that find walks.
        MenuBuilder menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        MenuItem item = find(menu, title);
        assertNotNull(title, item);
        a.onOptionsItemSelected(item);
        // Runs dialogs and posted work started by the item before the caller asserts.
        idle();
    }

    static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            // Searches depth first, checking an item's submenu before the item's own title;
            // returns null when nothing matches, which choose turns into a failure naming the
            // title.
            MenuItem item = menu.getItem(i), found = item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
            if (found != null) return found;
            if (title.equals(item.getTitle().toString())) return item;
        }
        return null;
    }

    static String title(Bunch_to_single a) {
        return a.getSupportActionBar().getTitle().toString();
    }

    static void idle() {
        // Runs only tasks already due on the paused main looper; delayed work needs idleFor, as in
        // tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean is(Object image, int colour) {
        // Any type other than File, byte[] or ImageView throws ClassCastException here.
        Bitmap b = image instanceof File ? BitmapFactory.decodeFile(((File) image).getPath())
                : image instanceof byte[] ? BitmapFactory.decodeByteArray((byte[]) image, 0, ((byte[]) image).length)
                : ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
        // Only the centre pixel is sampled, so a solid page matches anywhere it is read.
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // The summed channel difference must stay below 30: red read back as (250,5,0) gives
        // 5+5+0=10 and matches, while green against red gives 255+255+0=510 and does not.
        return Math.abs(Color.red(c) - Color.red(colour)) + Math.abs(Color.green(c) - Color.green(colour))
                + Math.abs(Color.blue(c) - Color.blue(colour)) < 30;
    }

    /** What the app's FileProvider serves for the Uri, and the file's own bytes. */
    static void assertServes(Activity a, Parcelable uri, File file) throws Exception {
        // Reading through the content resolver goes through the provider, so equal bytes show that
        // the Uri resolves to exactly that file.
        try (InputStream in = a.getContentResolver().openInputStream((Uri) uri)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    static ImageView thumbnail(Bunch_to_single a, int row) {
        // Asks the adapter for a fresh row (null convertView), so the row reflects the adapter's
        // current data even before layout.
        return a.pageList.getAdapter().getView(row, null, a.pageList).findViewById(R.id.docimg);
    }

    static void tap(View v, float x, float y, float toX) {
        long t = SystemClock.uptimeMillis();
        // Sends a down, five moves evenly spaced along x at 10 ms steps, then an up at 60 ms; from
        // 900 to 100 the moves land at 740, 580, 420, 260 and 100, and with toX equal to x the
        // gesture is a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 5, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
        // A second of looper time lets scroll settling and delayed tap handling run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pageListShowsPagesAndDragSwapsThem() throws Exception {
        Bunch_to_single a = open(3);
        assertEquals(3, a.pageList.getAdapter().getCount());
        // The page number view sits in the same row as the thumbnail, so it is reached through the
        // image's parent.
        assertEquals("1", ((TextView) ((View) thumbnail(a, 0).getParent()).findViewById(R.id.pageno)).getText());
        assertTrue(is(thumbnail(a, 0), Color.RED));
        // Names are read before the move so the files can be checked after it.
        String first = a.pageFiles.get(0).file.getName(), second = a.pageFiles.get(1).file.getName();
        // the list's own move, as a finished drag of row 0 onto row 1 ends
        a.pageList.moveItem(0, 1);
        File doc = new File(DocumentManager.baseFolder, "Doc");
        // Names stay with their positions while the images swap: in all three folders the file
        // named for row 0 now holds green and the one for row 1 holds red.
        for (String folder : FOLDERS) {
            assertTrue(is(new File(doc, folder + "/" + first), Color.GREEN));
            assertTrue(is(new File(doc, folder + "/" + second), Color.RED));
        }
        assertTrue(is(thumbnail(a, 0), Color.GREEN));
        assertTrue(is(thumbnail(a, 1), Color.RED));
    }

    static void tapPage(Bunch_to_single a, int position) {
        // The click targets the row view, the parent of the thumbnail, at that position.
        a.pageList.performItemClick((View) thumbnail(a, position).getParent(), position, 0);
        idle();
    }

    /** The image of the pager's current page, once the image loader's threads are done. */
    static ImageView shownPage(Bunch_to_single a) throws Exception {
        // About one second of real time in 40 rounds: the image loader decodes on its own threads,
        // which idle does not run, and each round delivers whatever they have posted.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            idle();
        }
        for (int i = 0; i < a.viewPager.getChildCount(); i++) {
            View child = a.viewPager.getChildAt(i);
            // The pager lays pages side by side, so the current page is the child whose left edge
            // is currentItem times the width, e.g. 2 * 1080 = 2160.
            if (child.getLeft() == a.viewPager.getCurrentItem() * a.viewPager.getWidth()) {
                return child.findViewById(R.id.docimg);
            }
        }
        return null;
    }

    @Test
    public void tappingPageOpensPagerWithTitleThatFollowsSwipes() throws Exception {
        Bunch_to_single a = open(3);
        tapPage(a, 1);
        assertEquals(View.VISIBLE, a.detailsLayout.getVisibility());
        assertEquals("2/3", title(a));
        assertTrue(is(shownPage(a), Color.GREEN));
        String uri = Uri.fromFile(a.editedPages.get(1).file).toString();
        // Only the prefix of the Uri and "_" is checked, so the rest of the loader's key does not
        // matter.
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(uri + "_")));
        int[] at = new int[2];
        a.viewPager.getLocationOnScreen(at);
        int width = a.viewPager.getWidth();
        // A swipe from 90% to 10% of the pager's width across its vertical middle moves from the
        // second page to the third.
        tap(a.getWindow().getDecorView(), at[0] + width * 0.9f, at[1] + a.viewPager.getHeight() / 2f, at[0] + width * 0.1f);
        assertEquals(2, a.currentPage);
        assertEquals("3/3", title(a));
        // The home item closes the detail view and puts the document name back in the title.
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(View.INVISIBLE, a.detailsLayout.getVisibility());
        assertEquals(View.VISIBLE, a.saveButton.getVisibility());
        assertEquals("Doc", title(a));
    }

    @Test
    public void viewModeShowsNumberedPagesAndTapTogglesActionBar() throws Exception {
        Bunch_to_single a = open(2);
        choose(a, "viewmode");
        assertEquals(View.VISIBLE, a.webView.getVisibility());
        String html = shadowOf(a.webView).getLastLoadDataWithBaseURL().data;
        // Page numbers appear as two-digit element text, and 02 must follow 01.
        int one = html.indexOf(">01<"), two = html.indexOf(">02<");
        assertTrue(one > 0 && two > one);
        // Each page's edited file path must come after its own number, so images follow their
        // labels.
        assertTrue(html.indexOf(a.editedPages.get(0).file.getPath()) > one);
        assertTrue(html.indexOf(a.editedPages.get(1).file.getPath()) > two);
        // A tap with no movement hides the action bar; a second tap shows it again.
        tap(a.webView, 10, 10, 10);
        assertFalse(a.getSupportActionBar().isShowing());
        tap(a.webView, 10, 10, 10);
        assertTrue(a.getSupportActionBar().isShowing());
        choose(a, "editmode");
        assertEquals(View.INVISIBLE, a.webView.getVisibility());
        assertEquals(View.VISIBLE, a.pageList.getVisibility());
    }

    @Test
    public void saveAsPdfWritesOnePagePerPageInOrderAndListsIt() throws Exception {
        Bunch_to_single a = open(3);
        a.saveButton.performClick();
        idle();
        // Saving writes the PDF under SmartScan in external storage, named after the document.
        File pdf = new File(Environment.getExternalStorageDirectory(), "SmartScan/Doc.pdf");
        PdfReader reader = new PdfReader(pdf.getPath());
        assertEquals(3, reader.getNumberOfPages());
        for (int p = 1; p <= 3; p++) {
            // Each page must carry exactly one image resource.
            PdfDictionary images = reader.getPageN(p).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
            assertEquals(1, images.size());
            PdfName name = images.getKeys().iterator().next();
            // The raw stream bytes are passed to is, so page p must show the p-th colour: red,
            // green, blue.
            assertTrue(is(PdfReader.getStreamBytesRaw((PRStream) images.getAsStream(name)), COLOURS[p - 1]));
        }
        assertEquals("saved as " + pdf.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // After saving, the screen opens Creation_Activity, which lists the PDFs; this one is the
        // only entry.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Creation_Activity.class.getName(), next.getComponent().getClassName());
        Creation_Activity list = Robolectric.buildActivity(Creation_Activity.class, next).setup().get();
        assertEquals(1, list.listView.getAdapter().getCount());
        assertEquals("Doc.pdf", list.listView.getAdapter().getItem(0));
        // Tapping the entry fires ACTION_VIEW with the PDF type and a Uri that must serve the
        // saved file.
        list.listView.performItemClick(null, 0, 0);
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertServes(list, view.getData(), pdf);
    }

    @Test
    public void saveAsPdfThatCannotBeWrittenSaysSoAndListsNothing() throws Exception {
        Bunch_to_single a = open(1);
        // A plain file named SmartScan takes the place of the output folder, so the PDF cannot be
        // written.
        File inTheWay = new File(Environment.getExternalStorageDirectory(), "SmartScan");
        inTheWay.createNewFile();
        a.saveButton.performClick();
        idle();
        assertEquals("Could not create the PDF", ShadowToast.getTextOfLatestToast());
        // A failed save opens nothing afterwards.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    static void answerMailDialog(String address) {
        // The dialog's view is a ViewGroup whose first child is the address field; the positive
        // button submits it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(address);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void emailToMyselfAsksForAddressStoresValidOneAndSendsPdf() throws Exception {
        Bunch_to_single a = open(2);
        SharedPreferences prefs = a.getSharedPreferences("Settings", 0);
        choose(a, "Email to Myself");
        answerMailDialog("not a mail");
        assertEquals("Invalid mail id", ShadowToast.getTextOfLatestToast());
        // An invalid address is neither stored nor used: no send intent is started.
        assertFalse(prefs.contains("shareemail"));
        assertNull(shadowOf(a).getNextStartedActivity());
        choose(a, "Email to Myself");
        answerMailDialog("me@example.com");
        assertEquals("me@example.com", prefs.getString("shareemail", null));
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"me@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Doc", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The attachment is the PDF at the same path the save button writes.
        assertServes(a, send.getParcelableExtra(Intent.EXTRA_STREAM), new File(Environment.getExternalStorageDirectory(), "SmartScan/Doc.pdf"));
        // with the address stored, no question is asked
        choose(a, "Email to Myself");
        // The latest dialog is still the one answered earlier, now closed, so no new question was
        // shown.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("me@example.com", shadowOf(a).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void deleteRemovesDocumentAndMainNoLongerListsIt() throws Exception {
        // "Other" carries an older date, so "Doc" opens from row 0 and "Other" stays listed after
        // the delete.
        MainActivityTest.makeDocument("Other", 1, 1_600_000_000_000L);
        Bunch_to_single a = open(2);
        choose(a, "Delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(DocumentManager.baseFolder, "Doc").exists());
        assertTrue(a.isFinishing());
        // The activity started after the delete is MainActivity, built here from that intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(1, main.docs.size());
        assertEquals("Other", main.docs.get(0).name);
    }

    @Test
    public void deletePageRemovesItsFilesAndLastPageRemovesDocument() throws Exception {
        Bunch_to_single a = open(3);
        File doc = new File(DocumentManager.baseFolder, "Doc");
        String middle = a.pageFiles.get(1).file.getName();
        // Opening page 2 makes it the current page, which DeletePage removes.
        tapPage(a, 1);
        choose(a, "DeletePage");
        for (String folder : FOLDERS) {
            assertFalse(new File(doc, folder + "/" + middle).exists());
            assertEquals(2, new File(doc, folder).list().length);
        }
        assertEquals(2, a.viewPager.getAdapter().getCount());
        // With the middle page gone the pager shows the first page, red, out of two.
        assertEquals("1/2", title(a));
        assertTrue(is(shownPage(a), Color.RED));
        a.viewPager.setCurrentItem(1);
        assertTrue(is(shownPage(a), Color.BLUE));
        choose(a, "DeletePage");
        // Deleting one of two pages keeps the screen open; deleting the last page removes the
        // whole document folder and finishes the screen.
        assertFalse(a.isFinishing());
        choose(a, "DeletePage");
        assertTrue(a.isFinishing());
        assertFalse(doc.exists());
    }

    @Test
    public void sharePageSendsEditedFileAndReplaceTakesPageTimestamp() throws Exception {
        Bunch_to_single a = open(3);
        File edited = a.editedPages.get(1).file;
        tapPage(a, 1);
        choose(a, "SharePage");
        // The share is wrapped in a chooser, and the send intent is carried in EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertServes(a, send.getParcelableExtra(Intent.EXTRA_STREAM), edited);
        a.findViewById(R.id.fabBtn).performClick(); // a page added after a share is a new page
        assertFalse(DocumentManager.instance.skipTimestampUpdate);
        // Consumes the camera launch from the add button, so the next read returns the one started
        // by Replace.
        shadowOf(a).getNextStartedActivityForResult();

        choose(a, "Replace");
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CameraNewLib.class.getName(), camera.intent.getComponent().getClassName());
        DocumentManager manager = DocumentManager.instance;
        assertTrue(manager.skipTimestampUpdate);
        // Replace marks the manager to keep a page's timestamp and points pageTimestamp at page 2,
        // so the next capture overwrites that page instead of adding one.
        assertEquals(a.editedPages.get(1).pageNumber, manager.pageTimestamp);
        save(manager, Color.YELLOW); // the camera's next capture, as its SaveTask saves it
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        // Still three pages, and page 2's edited file and thumbnail now show the yellow capture.
        assertEquals(3, a.pageFiles.size());
        assertTrue(is(edited, Color.YELLOW));
        assertTrue(is(thumbnail(a, 1), Color.YELLOW));
    }
}
