/*
 * Robolectric tests of page capture and import. setUp grants the camera and storage permissions
 * and routes AsyncTask background work into a list, so each test decides when that work runs.
 * runBackground drains the list and idles the main looper after each task, so onPostExecute and
 * posted UI updates land. The tests cover the camera flow from MainActivity through CameraNewLib
 * to Bunch_to_single, the camera's permission gate, saving when one page file cannot be written,
 * and the gallery picker import that makes a new document.
 */
package melmelio.cam.doc.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.google.android.cameraview.CameraView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.DocumentManager;

@RunWith(RobolectricTestRunner.class)
public class CaptureImportTest {

    // Background work of the AsyncTasks waits here until the test runs it.
    final List<Runnable> background = new ArrayList<>();

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Holding the tasks back lets a test check the disabled controls and the Saving dialog
        // while a save is still pending.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    void runBackground() {
        while (!background.isEmpty()) {
            // Tasks run in the order they were submitted; a task that queues another during run is
            // picked up by the same loop.
            background.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Writes a solid bitmap of the given size, as PNG when the name ends in .png and as JPEG
     * otherwise, creating the parent folders first.
     */
    static File writeImage(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Reads only the stored width and height into outWidth and outHeight, without decoding any
     * pixels.
     */
    static BitmapFactory.Options bounds(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options;
    }

    // The shutter, gallery and cancel buttons are off and the Saving dialog up while a page saves.
    static void assertControls(CameraNewLib camera, boolean enabled) {
        for (int id : new int[]{R.id.take_picture, R.id.ic_galary, R.id.cancel_camera}) {
            assertEquals(enabled, camera.findViewById(id).isEnabled());
        }
        assertEquals(!enabled, ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cameraCapturesAndImportsPagesThenOpensDocumentFromMainScreen() throws Exception {
        // An existing NewDoc00 makes the fab pick the next free name, NewDoc01.
        MainActivityTest.makeDocument("NewDoc00", 1, 1_600_000_000_000L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fabBtn).performClick();
        IntentForResult toCamera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CameraNewLib.class.getName(), toCamera.intent.getComponent().getClassName());
        assertEquals(1, toCamera.requestCode);
        assertEquals("NewDoc01", DocumentManager.instance.docName);

        CameraNewLib camera = Robolectric.buildActivity(CameraNewLib.class, toCamera.intent).setup().get();
        TextView count = camera.findViewById(R.id.count_of_images);
        ImageView preview = camera.findViewById(R.id.img_sh);
        File doc = new File(DocumentManager.baseFolder, "NewDoc01");
        // Each shutter press is one save. The controls stay off and the dialog stays up until the
        // queued task runs; then the counter and the Original folder each show one more page.
        for (int page = 1; page <= 2; page++) {
            camera.findViewById(R.id.take_picture).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertControls(camera, false);
            runBackground();
            assertControls(camera, true);
            assertEquals(String.valueOf(page), count.getText().toString());
            assertEquals(page, new File(doc, "Original").list().length);
            // Pages are named by their millisecond timestamp, so this short sleep keeps the second
            // page from taking the first one's name.
            Thread.sleep(2);
        }
        // pageTimestamp still holds the last save's stamp, which names the same file in all three
        // folders.
        String last = "Page_" + DocumentManager.instance.pageTimestamp + ".jpg";
        for (String folder : new String[]{"Original", "Edited", "Thumbnail"}) {
            assertTrue(folder, new File(doc, folder + "/" + last).exists());
        }
        // The frame is turned upright: a 1920x1440 capture is kept as 1440x1920.
        for (String folder : new String[]{"Original", "Edited"}) {
            File file = new File(doc, folder + "/" + last);
            // Polls up to 500 times, 10 ms apart (about 5 s), until the file reports the upright
            // width of 1440, then checks its height.
            for (int i = 0; i < 500 && bounds(file).outWidth != 1440; i++) Thread.sleep(10);
            assertEquals(1920, bounds(file).outHeight);
        }
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // The preview shows the upright page, scaled to the thumbnail's width.
        assertTrue(shown.getHeight() > shown.getWidth());
        assertEquals(bounds(new File(doc, "Thumbnail/" + last)).outWidth, shown.getWidth());

        // The Flash item steps off -> on -> auto -> off, icon and camera mode together.
        Menu menu = ((Toolbar) camera.findViewById(R.id.toolbar)).getMenu();
        assertEquals("Flash", menu.getItem(0).getTitle().toString());
        // Index i holds what the item shows after tap i+1: modes 1, 3 and 0 pair with the on, auto
        // and off icons.
        int[] icons = {R.drawable.flash_on, R.drawable.flash_auto, R.drawable.flash_off};
        int[] modes = {1, 3, 0};
        for (int i = 0; i < 3; i++) {
            menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
            assertEquals(icons[i], shadowOf(menu.getItem(0).getIcon()).getCreatedFromResId());
            assertEquals(modes[i], camera.cameraView.flash);
        }

        // The gallery button asks for any image; the one returned becomes the third page.
        camera.findViewById(R.id.ic_galary).performClick();
        IntentForResult toGallery = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, toGallery.intent.getAction());
        assertEquals("image/*", toGallery.intent.getType());
        // A 600x800 PNG stands as the picked image, and its Uri comes back as the gallery result.
        File picked = writeImage(new File(Environment.getExternalStorageDirectory(), "picked.png"), 600, 800);
        shadowOf(camera).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertControls(camera, false);
        runBackground();
        assertControls(camera, true);
        assertEquals("3", count.getText().toString());
        String third = "Page_" + DocumentManager.instance.pageTimestamp + ".jpg";
        // The 600x800 pick is stored scaled by 3.2 to 1920x2560, keeping its 3:4 shape: the
        // Original is 1920 wide and the Edited is 2560 tall.
        assertEquals(1920, bounds(new File(doc, "Original/" + third)).outWidth);
        assertEquals(2560, bounds(new File(doc, "Edited/" + third)).outHeight);
        assertEquals(3, new File(doc, "Thumbnail").list().length);
        // Unlike the captured pages, this page is previewed at its full 1920 width rather than at
        // thumbnail width.
        assertEquals(1920, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());

        camera.findViewById(R.id.cancel_camera).performClick();
        assertTrue(camera.isFinishing());
        // The camera's result is handed back by hand, and MainActivity answers it by opening the
        // document.
        shadowOf(main).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        Intent toDoc = shadowOf(main).getNextStartedActivity();
        assertEquals(Bunch_to_single.class.getName(), toDoc.getComponent().getClassName());
        Bunch_to_single bunch = Robolectric.buildActivity(Bunch_to_single.class, toDoc).setup().get();
        assertEquals(3, bunch.pageList.getAdapter().getCount());
        // Bunch_to_single lists pages by their thumbnail files, and the imported page comes third,
        // after the two captures.
        assertEquals(new File(doc, "Thumbnail"), bunch.pageFiles.get(2).file.getParentFile());
        assertEquals(third, bunch.pageFiles.get(2).file.getName());
    }

    @Test
    public void cameraOpensOnlyOnceItsPermissionIsGranted() {
        // With the camera permission denied, resume must request it and must not open the camera;
        // granting it and resuming again opens the camera exactly once.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<CameraNewLib> camera = Robolectric.buildActivity(CameraNewLib.class).create();
        int[] opened = {0};
        camera.get().cameraView.addCallback(new CameraView.Callback() {
            public void onCameraOpened(CameraView view) {
                opened[0]++;
            }
        });
        camera.start().resume();
        assertEquals(0, opened[0]);
        assertEquals(Manifest.permission.CAMERA, shadowOf(camera.get()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Pausing and resuming repeats the lifecycle step that checks the permission, which is now
        // granted.
        camera.pause().resume();
        assertEquals(1, opened[0]);
    }

    @Test
    public void captureKeepsEditedPageAndThumbnailWhenOriginalCannotBeWritten() throws Exception {
        DocumentManager manager = DocumentManager.getInstance(RuntimeEnvironment.getApplication());
        manager.docName = "Doc";
        manager.pageTimestamp = 1_700_000_000_000L;
        manager.skipTimestampUpdate = true;
        File doc = new File(DocumentManager.baseFolder, "Doc");
        // A folder sitting where Original's page file would go makes that write fail. The
        // timestamp is fixed and skipTimestampUpdate is set, so the capture uses exactly that
        // name.
        new File(doc, "Original/Page_1700000000000.jpg/in the way").mkdirs();
        // Built with no intent extras, the camera saves into whichever document the manager
        // already names.
        CameraNewLib camera = Robolectric.buildActivity(CameraNewLib.class).setup().get();
        camera.findViewById(R.id.take_picture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runBackground();
        // The failed Original write must not stop the Edited file, the thumbnail or the page
        // count.
        assertTrue(new File(doc, "Edited/Page_1700000000000.jpg").isFile());
        assertTrue(new File(doc, "Thumbnail/Page_1700000000000.jpg").isFile());
        assertEquals("1", ((TextView) camera.findViewById(R.id.count_of_images)).getText().toString());
    }

    @Test
    public void galleryButtonImportsPickedImagesAsNewDocument() throws Exception {
        // Two images in Pictures, one of them in a subfolder, give the picker's list two entries.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        writeImage(new File(pictures, "a.jpg"), 30, 40);
        writeImage(new File(pictures, "Trip/b.png"), 40, 30);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Returning with nothing picked changes nothing.
        main.findViewById(R.id.btn_gallery).performClick();
        IntentForResult toPicker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2000, toPicker.requestCode);
        assertEquals(1000, toPicker.intent.getIntExtra("limit", 0));
        shadowOf(main).clearNextStartedActivities();
        AlbumSelectActivity picker = Robolectric.buildActivity(AlbumSelectActivity.class, toPicker.intent).setup().get();
        assertEquals(2, picker.listView.getAdapter().getCount());
        // Pressing Done with nothing selected returns to MainActivity; no document is started and
        // no NewDoc00 folder is made.
        clickDone(picker);
        shadowOf(main).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        runBackground();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(new File(DocumentManager.baseFolder, "NewDoc00").exists());

        main.findViewById(R.id.btn_gallery).performClick();
        toPicker = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).clearNextStartedActivities();
        AlbumSelectActivity picker2 = Robolectric.buildActivity(AlbumSelectActivity.class, toPicker.intent).setup().get();
        for (int i = 0; i < 2; i++) {
            picker2.listView.performItemClick(picker2.listView.getAdapter().getView(i, null, picker2.listView), i, i);
        }
        clickDone(picker2);
        assertEquals(Activity.RESULT_OK, shadowOf(picker2).getResultCode());
        shadowOf(main).receiveResult(toPicker.intent, Activity.RESULT_OK, shadowOf(picker2).getResultIntent());
        // The progress dialog is already up before the background import has run.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        runBackground();

        File doc = new File(DocumentManager.baseFolder, "NewDoc00");
        String[] pages = new File(doc, "Original").list();
        Arrays.sort(pages);
        assertEquals(2, pages.length);
        List<String> sizes = new ArrayList<>();
        for (String page : pages) {
            BitmapFactory.Options original = bounds(new File(doc, "Original/" + page));
            sizes.add(original.outWidth + "x" + original.outHeight);
            assertTrue(new File(doc, "Edited/" + page).exists());
            assertTrue(new File(doc, "Thumbnail/" + page).exists());
        }
        // Each 30x40 or 40x30 image is scaled by 64, to 1920x2560 or 2560x1920, keeping its
        // orientation.
        assertTrue(sizes.toString(), sizes.contains("1920x2560") && sizes.contains("2560x1920"));
        Intent toDoc = shadowOf(main).getNextStartedActivity();
        assertEquals(Bunch_to_single.class.getName(), toDoc.getComponent().getClassName());
        Bunch_to_single bunch = Robolectric.buildActivity(Bunch_to_single.class, toDoc).setup().get();
        assertEquals(2, bunch.pageList.getAdapter().getCount());
        // The first page in sorted name order is shown from its Thumbnail file.
        assertEquals(new File(doc, "Thumbnail/" + pages[0]), bunch.pageFiles.get(0).file);
    }

    /**
     * The Done button is taken to be the second child of the list's parent layout.
     */
    static void clickDone(AlbumSelectActivity picker) {
        ((ViewGroup) picker.listView.getParent()).getChildAt(1).performClick();
    }
}
