/*
 * Checks that SecondStart_Activity's start button opens MainActivity: StartApp.findButton locates
 * the button in the decor view, and the next started intent must name MainActivity's class.
 */
package melmelio.cam.doc.scanner;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import melmelio.cam.doc.scanner.Splesh.Activity.SecondStart_Activity;

@RunWith(RobolectricTestRunner.class)
public class SecondStartActivityTest {

    @Test
    public void startButtonOpensMainActivity() {
        SecondStart_Activity activity = Robolectric.buildActivity(SecondStart_Activity.class).setup().get();
        StartApp.findButton(activity.getWindow().getDecorView()).performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
