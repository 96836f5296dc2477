/*
 * Robolectric tests of MainActivity's document list. Documents are written through DocumentManager
 * with chosen folder modification times, then the activity is built and its rows, empty state and
 * permission request are checked. makeDocument is also used by DocumentScreenTest to place a
 * second document beside the one under test.
 */
package melmelio.cam.doc.scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.Manifest;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.DocumentManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Saves the given number of blank 400x300 pages under the given name, then returns the
     * document folder.
     */
    static File makeDocument(String name, int pages, long modified) throws InterruptedException {
        DocumentManager manager = DocumentManager.getInstance(RuntimeEnvironment.getApplication());
        manager.docName = name;
        for (int i = 0; i < pages; i++) {
            manager.setCurrentBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
            manager.savePage("Original");
            manager.savePage("Edited");
            // Keeps each page save in its own millisecond, so successive pages get distinct
            // timestamps.
            Thread.sleep(2);
        }
        File folder = new File(DocumentManager.baseFolder, name);
        // Set after the saves because writing files into the folder changes its modification time;
        // the list orders and dates documents by this value.
        folder.setLastModified(modified);
        return folder;
    }

    @Test
    public void listsDocumentsNewestFirstWithNameDateAndPages() throws InterruptedException {
        // "Older" is made first yet must be listed second, so the order comes from the
        // modification time, not creation order.
        makeDocument("Older", 1, 1_600_000_000_000L);
        makeDocument("Newer", 2, 1_700_000_000_000L);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_items).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Newer", ((TextView) first.findViewById(R.id.docname)).getText().toString());
        // Two pages read "2 Pages" while one reads "1 Page" below, so the label follows the count.
        assertEquals("2 Pages", ((TextView) first.findViewById(R.id.no_of_pages)).getText().toString());
        // Formatted with the same pattern in the default locale and time zone, so the expected
        // text matches wherever the test runs.
        assertEquals(new SimpleDateFormat("dd MMM yyyy hh:mm a").format(new Date(1_700_000_000_000L)),
                ((TextView) first.findViewById(R.id.date)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Older", ((TextView) second.findViewById(R.id.docname)).getText().toString());
        assertEquals("1 Page", ((TextView) second.findViewById(R.id.no_of_pages)).getText().toString());
    }

    @Test
    public void rowShowsThumbnailAndTapOpensDocumentInBunchToSingle() throws InterruptedException {
        File folder = makeDocument("Receipts", 2, 1_700_000_000_000L);
        makeDocument("Older", 1, 1_600_000_000_000L);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView1);
        View row = list.getAdapter().getView(0, null, list);
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.docimg)).getDrawable()).getBitmap();
        // The row's thumbnail keeps the saved page's 400x300 size.
        assertEquals(400, thumbnail.getWidth());
        assertEquals(300, thumbnail.getHeight());

        list.performItemClick(row, 0, 0);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Bunch_to_single.class.getName(), next.getComponent().getClassName());
        Bunch_to_single bunch = Robolectric.buildActivity(Bunch_to_single.class, next).setup().get();
        assertEquals(2, bunch.pageList.getAdapter().getCount());
        // The opened screen's page files come from the document's Thumbnail subfolder.
        assertEquals(new File(folder, "Thumbnail"), bunch.pageFiles.get(1).file.getParentFile());
    }

    @Test
    public void deniedStorageIsNotAskedForAgainOnResume() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(main.get()).getLastRequestedPermission();
        // On first start only write-storage permission is requested.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        main.get().onRequestPermissionsResult(0, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        main.pause().resume();
        // assertSame shows that no newer request was made after the denial and a pause and resume.
        assertSame(asked, Shadows.shadowOf(main.get()).getLastRequestedPermission());
    }

    @Test
    public void showsNoItemsWithoutDocuments() {
        // No documents are made here, so the empty view shows and the list is hidden.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_items).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listView1).getVisibility());
    }
}
