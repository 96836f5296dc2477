package melmelio.cam.doc.scanner;

/**
 * Called as a screen is left by back; nothing is kept to be done then.
 */
public class BackNavigation {

    public static void onBack() {
    }
}
