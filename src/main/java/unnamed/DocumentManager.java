/*
 * Keeps the current page bitmap in a process-wide singleton and writes it as JPEG files under
 * baseFolder/docName, one subfolder per stage such as Original and Edited, plus a Thumbnail folder
 * filled from Edited saves. getInstance must be called first, because it creates the instance and
 * sets the static root that savePage and renamePage build paths from. Files are named by
 * pageTimestamp, which only an Original save refreshes, so a page's Edited file and thumbnail
 * share its Original's name.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DocumentManager {

    public Bitmap currentBitmap;
    public static DocumentManager instance;
    public String docName = "NewDoc";
    /**
     * Milliseconds from System.currentTimeMillis at the last Original save; every file name reuses
     * it until the next one, and it is 0 before that.
     */
    public long pageTimestamp = 0;
    /**
     * When true, the next Original save keeps the existing pageTimestamp and so overwrites that
     * page's file.
     */
    public boolean skipTimestampUpdate = false;
    public boolean pending = false;
    public ArrayList<String> pagePaths = null;
    public static Context appContext;
    public static String baseFolder = "DocScanner";

    /**
     * Every call overwrites appContext and baseFolder, even after the instance exists, and makes
     * sure an app-private directory exists. Only the first call creates the instance and its empty
     * pagePaths list.
     */
    public static DocumentManager getInstance(Context context) {
        appContext = context;
        baseFolder = Environment.getExternalStorageDirectory().toString() + "/Android/data/melmelio.cam.doc.scanner/files/";

        File folder;
        folder = appContext.getDir("DocDirecTpRivete", Context.MODE_PRIVATE);
        folder.mkdirs();
        if (instance == null) {
            instance = new DocumentManager();
            instance.pagePaths = new ArrayList<String>();
        }
        return instance;
    }

    public void savePage(String srcFolder) {
        File file;
        OutputStream outStream = null;

        if (currentBitmap != null && srcFolder.equals("Original") && !skipTimestampUpdate) {
            pageTimestamp = System.currentTimeMillis();
        }
        // The flag is cleared here, so a skip applies to one Original save only.
        if (currentBitmap != null && srcFolder.equals("Original") && skipTimestampUpdate) {
            skipTimestampUpdate = false;
        }
        if (currentBitmap != null) {
            // For example, pageTimestamp 12345 in an Edited save gives
            // baseFolder/docName/Edited/Page_12345.jpg.
            String fileName = "Page_" + pageTimestamp + ".jpg";
            File folder = new File(baseFolder + "/" + docName + "/" + srcFolder + "/");
            folder.mkdirs();
            file = new File(folder, fileName);
            // An existing file with the same name is deleted first, so saving the same page again
            // replaces it.
            if (file.exists())
                file.delete();
            try {
                outStream = new FileOutputStream(file);
                instance.currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (srcFolder.equals("Edited")) {
                try {
                    File foldert = new File(baseFolder + "/" + docName + "/Thumbnail/");
                    foldert.mkdirs();
                    File filet = new File(foldert, "Page_" + pageTimestamp + ".jpg");

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode fills outWidth and outHeight without allocating pixels;
                    // calculateInSampleSize needs only those.
                    options.inJustDecodeBounds = true;
                    InputStream stream = new FileInputStream(file);
                    BitmapFactory.decodeStream(stream, null, options);
                    stream.close();
                    // The long side is limited to 360 and the short side to 270 in either
                    // orientation.
                    int i_samplesize = calculateInSampleSize(options, 270, 360);

                    // The second decode subsamples by that factor and uses 16-bit RGB_565 to keep
                    // the thumbnail's memory small.
                    BitmapFactory.Options options1 = new BitmapFactory.Options();
                    if (i_samplesize > 1) {
                        options1.inSampleSize = i_samplesize;
                    }
                    options1.inPurgeable = true;
                    options1.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options1);


                    if (filet.exists())
                        filet.delete();
                    try (OutputStream outStreamt = new FileOutputStream(filet)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStreamt);
                        outStreamt.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns 1 when the image already fits, otherwise the rounded ratio of the chosen side to its
     * limit. With limits 270 and 360, a 4000x3000 image gives whole ratios 11 and 11; the tie
     * picks the short side, and 3000/270 rounds to 11. A 1000x2000 image is swapped to long side
     * 2000 and short side 1000; ratios 5 and 3 pick the long side, and 2000/360 rounds to 6.
     */
    public int calculateInSampleSize(BitmapFactory.Options i_options, int reqShortSide, int reqLongSide) {

        // Raw height and width of image
        int height = i_options.outHeight;
        int width = i_options.outWidth;
        // Afterwards width holds the longer side and height the shorter one
        if (height >= width) {
            int temp = height;
            height = width;
            width = temp;
        }
        int inSampleSize;

        if (width <= reqLongSide && height <= reqShortSide) {
            inSampleSize = 1;
        } else {
            // Scale by the side whose whole-number ratio to its limit is larger
            float size;
            float reqSize;
            if (width / reqLongSide > height / reqShortSide) {
                size = width;
                reqSize = reqLongSide;
            } else {
                size = height;
                reqSize = reqShortSide;
            }
            inSampleSize = Math.round(size / reqSize);
        }

        return inSampleSize;
    }

    public Bitmap getCurrentBitmap() {
        return instance.currentBitmap;
    }

    /**
     * Writes the bitmap as fileName in a SmartScan folder at the external storage root, replacing
     * any existing file, and returns the file, or null if the write throws. It also repoints
     * baseFolder there, so later savePage and renamePage calls use that root until getInstance
     * runs again.
     */
    public File saveToSmartScan(Bitmap bitmap, String fileName) {
        File file;
        OutputStream outStream = null;
        String storageRoot = Environment.getExternalStorageDirectory().toString();
        baseFolder = storageRoot + "/SmartScan/";
        File folder = new File(storageRoot + "/SmartScan/");
        folder.mkdirs();
        file = new File(folder, fileName);
        if (file.exists())
            file.delete();
        try {
            outStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    public void setCurrentBitmap(Bitmap currentBitmap) {
        instance.currentBitmap = currentBitmap;
    }

    /**
     * Each call starts its own thread running BackgroundSaveTask for this manager and folder, so
     * several saves can run at the same time.
     */
    public void saveInBackground(String folder) {
        Thread workerThread = new Thread(new BackgroundSaveTask(this, folder));
        workerThread.start();
    }

    // Swaps the two pages' files in each folder by way of a temporary name.
    public void renamePage(String nameOld, String nameNew) {


        // Trace for nameOld A and nameNew B: B moves to tempp.png, A moves to B, and tempp.png
        // moves to A. The same three steps repeat in Edited and Original. If B does not exist, A
        // is simply renamed to B.
        File fileOld = new File(baseFolder + "/" + docName + "/Thumbnail/" + nameNew);
        File filen = new File(baseFolder + "/" + docName + "/Thumbnail/" + "tempp.png");
        fileOld.renameTo(filen);
        File fileOld2 = new File(baseFolder + "/" + docName + "/Thumbnail/" + nameOld);
        File fileold3 = new File(baseFolder + "/" + docName + "/Thumbnail/" + nameNew);
        fileOld2.renameTo(fileold3);
        File fileOld7 = new File(baseFolder + "/" + docName + "/Thumbnail/" + "tempp.png");
        File fileOld8 = new File(baseFolder + "/" + docName + "/Thumbnail/" + nameOld);
        fileOld7.renameTo(fileOld8);


        File fileOld4 = new File(baseFolder + "/" + docName + "/Edited/" + nameNew);
        File filen2 = new File(baseFolder + "/" + docName + "/Edited/" + "tempp.png");
        fileOld4.renameTo(filen2);
        File fileOld5 = new File(baseFolder + "/" + docName + "/Edited/" + nameOld);
        File fileOld6 = new File(baseFolder + "/" + docName + "/Edited/" + nameNew);
        fileOld5.renameTo(fileOld6);
        File fileOld9 = new File(baseFolder + "/" + docName + "/Edited/" + "tempp.png");
        File fileOld10 = new File(baseFolder + "/" + docName + "/Edited/" + nameOld);
        fileOld9.renameTo(fileOld10);

        File fileOld3 = new File(baseFolder + "/" + docName + "/Original/" + nameNew);
        File filen3 = new File(baseFolder + "/" + docName + "/Original/" + "tempp.png");
        fileOld3.renameTo(filen3);
        File fileOld11 = new File(baseFolder + "/" + docName + "/Original/" + nameOld);
        File fileOld12 = new File(baseFolder + "/" + docName + "/Original/" + nameNew);
        fileOld11.renameTo(fileOld12);
        File fileOld13 = new File(baseFolder + "/" + docName + "/Original/" + "tempp.png");
        File fileOld14 = new File(baseFolder + "/" + docName + "/Original/" + nameOld);
        fileOld13.renameTo(fileOld14);
    }
}
