/*
 * Exercises SettingsActivity under Robolectric through helpers that find a preference's row in the
 * settings list by key, then click it or read its summary. Backup must copy documents to external
 * storage, and restore must bring them back into the app's data folder and the main list. Clicking
 * restore and then closing settings must still set MainActivity.needsRefresh. The default mail
 * address is checked, stored, shown as the row's summary and used by the page list's Email to
 * Myself.
 */
package melmelio.cam.doc.scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void runTasksInline() {
        // Runnable::run runs each AsyncTask's background work at once on the calling thread; its
        // main-thread results still wait until the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Granted before every test so no screen stops to ask.
        grantStorageAndCamera();
    }

    /** Presses the main screen's settings button and starts the screen it asks for. */
    static SettingsActivity openSettings(MainActivity main) {
        main.findViewById(R.id.btn_setting).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Fails if the button starts any screen other than settings.
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
    }

    /** The row of the preference with this key, as the settings list shows it. */
    static int row(SettingsActivity settings, String key) {
        // Idles first so the adapter is current; throws, naming the key, when no row has it.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) return i;
        throw new AssertionError(key);
    }

    static void click(SettingsActivity settings, String key) {
        ListView list = settings.findViewById(android.R.id.list);
        int i = row(settings, key);
        // Clicks with a row view built by the adapter, passing i as both position and id, then
        // idles so dialogs and toasts appear.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String summary(SettingsActivity settings, String key) {
        ListView list = settings.findViewById(android.R.id.list);
        // Builds a fresh row view, so the summary reflects the latest saved value.
        View view = list.getAdapter().getView(row(settings, key), null, list);
        return ((TextView) view.findViewById(android.R.id.summary)).getText().toString();
    }

    @Test
    public void backupAndRestoreBringDocumentsBack() throws Exception {
        // Makes a document named Receipt whose Edited folder holds two pages, as the backup check
        // below counts.
        MainActivityTest.makeDocument("Receipt", 2, 1_700_000_000_000L);
        File ext = Environment.getExternalStorageDirectory();
        // The app's external data folder, which restore refills.
        File data = new File(ext, "Android/data/melmelio.cam.doc.scanner");
        SettingsActivity settings = openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
        click(settings, "backup");
        assertEquals("BackUp saved in sdcard/SmartScanner/BackUp!", ShadowToast.getTextOfLatestToast());
        // The backup holds both edited pages.
        assertEquals(2, new File(ext, "SmartScanner/BackUp/files/Receipt/Edited").list().length);

        // Wiping the data makes the main screen show its empty state.
        deleteAll(data);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.no_items).getVisibility());
        settings = openSettings(main.get());
        // The main screen is stopped before the restore, so the later restart reloads its list.
        main.pause().stop();
        click(settings, "restore");
        assertEquals("Restore Done Succesfully!", ShadowToast.getTextOfLatestToast());
        // Restore refills the Original folder with both pages.
        assertEquals(2, new File(data, "files/Receipt/Original").list().length);

        // Restarting and resuming reloads the list from the restored files, which must hold
        // exactly one document.
        main.restart().resume();
        ListView list = main.get().findViewById(R.id.listView1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Receipt", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.docname)).getText().toString());
    }

    @Test
    public void restoreEndingAfterSettingsClosedStillAsksForRefresh() {
        // An empty BackUp folder gives restore a source; needsRefresh is cleared first so only the
        // restore can set it.
        new File(Environment.getExternalStorageDirectory(), "SmartScanner/BackUp").mkdirs();
        MainActivity.needsRefresh = false;
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        ListView list = settings.get().findViewById(android.R.id.list);
        int i = row(settings.get(), "restore");
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // Settings is destroyed before the looper idles, so the restore's main-thread result
        // arrives after the screen is gone.
        settings.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivity.needsRefresh);
    }

    @Test
    public void defaultMailIdIsCheckedStoredAndShown() throws Exception {
        SettingsActivity settings = openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
        String none = "Enter or change your default delivery mailid here";
        assertEquals(none, summary(settings, "emailtomyself"));
        // Input that is only spaces is refused, and so is an address with no dot after the at
        // sign; neither changes the summary.
        enterMail(settings, "  ");
        assertEquals("empty string not allowed", ShadowToast.getTextOfLatestToast());
        enterMail(settings, "me@example");
        assertEquals("not a valid email id", ShadowToast.getTextOfLatestToast());
        assertEquals(none, summary(settings, "emailtomyself"));
        enterMail(settings, "me@example.com");
        // A valid address is stored under shareemail in the private Settings preferences.
        assertEquals("me@example.com", settings.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("shareemail", null));
        assertEquals("me@example.com", summary(settings, "emailtomyself"));
        // A newly built settings screen shows the stored address too.
        assertEquals("me@example.com", summary(Robolectric.buildActivity(SettingsActivity.class).setup().get(), "emailtomyself"));

        MainActivityTest.makeDocument("Letter", 1, 1_700_000_000_000L);
        Bunch_to_single doc = Robolectric.buildActivity(Bunch_to_single.class).setup().get();
        // A menu item with only a title is enough to reach the page list's mail action.
        doc.onOptionsItemSelected(new RoboMenuItem(doc).setTitle("Email to Myself"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(doc).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail intent addresses exactly the stored address.
        assertArrayEquals(new String[]{"me@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    static void enterMail(SettingsActivity settings, String text) {
        click(settings, "emailtomyself");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void grantStorageAndCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    static void deleteAll(File f) {
        File[] files = f.listFiles();
        // listFiles gives null for a plain file or a missing path, which ends the recursion; each
        // directory is emptied before it is deleted itself.
        if (files != null) for (File c : files) deleteAll(c);
        f.delete();
    }
}
