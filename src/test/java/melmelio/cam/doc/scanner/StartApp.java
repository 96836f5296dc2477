/*
 * The one test can be run by JUnit or through main. It finds the launcher activity through the
 * package manager and builds it with that same intent. Everything after that works on the
 * activity's view tree: two recursive walks print its texts and find its first button, and the
 * tree is drawn into a 1080x1920 bitmap.
 */
package melmelio.cam.doc.scanner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The README's start command: starts the app under Robolectric from the manifest's launcher
 * activity, prints the texts on its screen, writes target/launcher.png, then presses its start
 * button and prints the screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        // The exit status is 0 only when every test passed, so a shell command can tell a failed
        // start from a good one.
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // setPackage limits the query to this app, and the first match is taken; if nothing
        // matches, get(0) throws and the test fails.
        String name = found.get(0).activityInfo.name;
        System.out.println("Launcher: " + name);
        // Setting the class name makes the activity's getIntent carry the launcher intent;
        // asSubclass throws ClassCastException if the manifest names a class that is not an
        // Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                launch.setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();
        View root = activity.getWindow().getDecorView();
        print(root);
        // Without this explicit measure and layout the views could have no size, and draw would
        // leave the bitmap blank.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/launcher.png");
        // The target folder must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        // If the tree holds no Button, findButton returns null and the next line throws.
        Button start = findButton(root);
        System.out.println("Pressing \"" + start.getText() + "\"");
        start.performClick();
        // This is the intent the click queued; null means the click started no activity.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        System.out.println("Opens: " + next.getComponent().getClassName());
    }

    /**
     * Pre-order walk. Buttons and EditTexts are TextViews too, so their labels print. isShown
     * checks every ancestor's visibility, so text under a hidden parent is skipped.
     */
    static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * The view is checked before its children, so the first Button in pre-order wins; CheckBoxes
     * and other CompoundButtons count as Buttons.
     */
    static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
