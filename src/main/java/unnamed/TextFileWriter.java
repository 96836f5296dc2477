/*
 * Writes a string as UTF-8 to a .txt file, named from AppConstants.textFileName, in the SmartScan
 * folder of external storage. It returns true on success and false after an IOException.
 */
package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Saves recognized text as AppConstants.textFileName + ".txt" in external storage's SmartScan
 * folder, beside the PDFs.
 */
public class TextFileWriter {

    public static boolean save(String text) {
        File folder = new File(Environment.getExternalStorageDirectory(), "SmartScan");
        // A missing folder is created first; if that fails, opening the file throws and false is
        // returned.
        folder.mkdirs();
        try {
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(new File(folder, AppConstants.textFileName + ".txt")), StandardCharsets.UTF_8);
            writer.write(text);
            writer.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
