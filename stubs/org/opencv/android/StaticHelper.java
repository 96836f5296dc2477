package org.opencv.android;

/**
 * Stands in for OpenCV for Android's StaticHelper: the native library comes from the
 * org.openpnp:opencv jar, which unpacks and loads the one built for this machine.
 */
public class StaticHelper {

    // The jar ships no library list; an empty one makes the caller load by its default name.
    public static String getLibraryList() {
        return "";
    }

    // Loads the OpenCV native library; the jar holds a single one, whatever the name asked for.
    public static boolean loadLibrary(String libName) {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }
}
