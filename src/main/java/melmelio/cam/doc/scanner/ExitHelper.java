package melmelio.cam.doc.scanner;

/**
 * Called as the main screen is left; nothing is kept to be done then.
 */
public class ExitHelper {

    public static void onExit() {
    }
}
