/*
 * Saves one red 1000x500 page twice through the DocumentManager singleton and checks the files
 * left behind. Each folder must hold one shared page name. The thumbnail must match the Edited
 * image decoded at the sample size the manager computes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DocumentManagerTest {

    @Test
    public void savesOnePageNameInOriginalEditedAndThumbnail() {
        DocumentManager manager = DocumentManager.getInstance(RuntimeEnvironment.getApplication());
        manager.docName = "Doc";
        Bitmap page = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.RED);
        manager.setCurrentBitmap(page);
        manager.savePage("Original");
        manager.savePage("Edited");

        File doc = new File(DocumentManager.baseFolder + "/Doc");
        // pageTimestamp is read after both saves, so finding this one name alone in each folder
        // shows that the second save reused the first save's name.
        String[] expected = {"Page_" + manager.pageTimestamp + ".jpg"};
        for (String folder : new String[]{"Original", "Edited", "Thumbnail"}) {
            assertArrayEquals(folder, expected, new File(doc, folder).list());
        }
        BitmapFactory.Options edited = new BitmapFactory.Options();
        // A bounds-only decode reads the saved image's size without loading its pixels.
        edited.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(doc, "Edited/" + expected[0]).getPath(), edited);
        int sampleSize = manager.calculateInSampleSize(edited, 270, 360);
        assertEquals(3, sampleSize);
        BitmapFactory.Options reduced = new BitmapFactory.Options();
        reduced.inSampleSize = sampleSize;
        // Decoding Edited at the computed sample size gives the size the thumbnail is expected to
        // have.
        Bitmap expectedThumb = BitmapFactory.decodeFile(new File(doc, "Edited/" + expected[0]).getPath(), reduced);
        Bitmap thumb = BitmapFactory.decodeFile(new File(doc, "Thumbnail/" + expected[0]).getPath());
        // A width below 1000 shows the thumbnail is smaller than the saved page.
        assertTrue(thumb.getWidth() < 1000);
        assertEquals(expectedThumb.getWidth(), thumb.getWidth());
        assertEquals(expectedThumb.getHeight(), thumb.getHeight());
    }
}
