package unnamed;

/**
 * Names shared between screens: the document that the camera flow fills and the text file that
 * ExtractResult saves.
 */
public class AppConstants {

    public static String currentDocName;
    public static String textFileName;
}
