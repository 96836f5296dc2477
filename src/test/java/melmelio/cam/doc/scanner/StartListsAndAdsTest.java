/*
 * Drives real activities through Robolectric shadows. One test clicks the first row of each app
 * list, first with any start allowed and then with activity checks on. The other runs five seconds
 * of posted work on two screens, checks that no ad shows and presses the camera button.
 */
package melmelio.cam.doc.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import melmelio.cam.doc.scanner.Splesh.Activity.SecondStart_Activity;

@RunWith(RobolectricTestRunner.class)
public class StartListsAndAdsTest {

    @Test
    public void appRowsOpenTheirLinksOrTellThatNoAppCan() {
        SecondStart_Activity start = Robolectric.buildActivity(SecondStart_Activity.class).setup().get();
        // Runs the work posted during setup, so the lists are filled before their rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView first = start.findViewById(R.id.app_list_1);
        ListView second = start.findViewById(R.id.app_list_2);
        // performClick on a row view reaches only a listener set on that row itself, not the
        // ListView's item click listener.
        first.getChildAt(0).performClick();
        Intent view = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=melmelio.cam.doc.scanner", view.getDataString());
        second.getChildAt(0).performClick();
        assertEquals("market://search?q=document%20scanner", shadowOf(start).getNextStartedActivity().getDataString());

        // From here on, an intent that no installed activity resolves makes startActivity throw
        // ActivityNotFoundException, and the app answers that with its toast.
        shadowOf(start.getApplication()).checkActivities(true);
        for (ListView list : new ListView[]{first, second}) {
            // Clearing the toasts first means the assertion below sees only this row's toast.
            ShadowToast.reset();
            list.getChildAt(0).performClick();
            assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void adsNeverFillAndTheCameraButtonOpensTheCamera() throws Exception {
        SettingsTest.grantStorageAndCamera();
        MainActivityTest.makeDocument("Invoice", 1, 1_700_000_000_000L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bunch_to_single doc = Robolectric.buildActivity(Bunch_to_single.class).setup().get();
        // Runs every task due within the next five seconds, giving delayed work in either activity
        // the time to show an ad or start a screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, main.findViewById(R.id.ad_container).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(doc).getNextStartedActivity());

        main.findViewById(R.id.fabBtn).performClick();
        // Reads the startActivityForResult call that the button made, together with its request
        // code.
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CameraNewLib.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(1, camera.requestCode);
    }
}
