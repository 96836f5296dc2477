package com.google.android.gms.internal.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseIntArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Stand-in for the native text recognizer of the Mobile Vision library, which no registry here
 * serves: it hands the image on to the tesseract program (Debian's tesseract-ocr with English
 * data) and returns one zzae per recognised line. It is operational when tesseract runs.
 */
public class zzak {

    public final Context context;

    public zzak(Context context, zzal options) {
        this.context = context;
    }

    public boolean isOperational() {
        try {
            Process process = new ProcessBuilder("tesseract", "--version").redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            return process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    /**
     * Reads tesseract's tsv: a row per page, block, paragraph, line (level 4) and word (level 5)
     * with the columns level, page_num, block_num, par_num, line_num, word_num, left, top, width,
     * height, conf, text. Lines are numbered in order within their block.
     */
    public zzae[] zza(Bitmap bitmap, zzn info, zzag options) {
        Rect region = options.zzfl;
        if (!region.isEmpty()) {
            bitmap = Bitmap.createBitmap(bitmap, region.left, region.top, region.width(), region.height());
        }
        ArrayList<zzae> lines = new ArrayList<>();
        File image = null;
        try {
            image = File.createTempFile("ocr", ".png", context.getCacheDir());
            FileOutputStream out = new FileOutputStream(image);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Process process = new ProcessBuilder("tesseract", image.getAbsolutePath(), "stdout", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            SparseIntArray linesInBlock = new SparseIntArray();
            zzae line = null;
            String row;
            while ((row = reader.readLine()) != null) {
                String[] col = row.split("\t", -1);
                if (col.length < 12) continue;
                if (col[0].equals("4")) {
                    int block = Integer.parseInt(col[2]);
                    int left = Integer.parseInt(col[6]) + region.left;
                    int top = Integer.parseInt(col[7]) + region.top;
                    Rect box = new Rect(left, top, left + Integer.parseInt(col[8]), top + Integer.parseInt(col[9]));
                    line = new zzae("", block, linesInBlock.get(block), box);
                    linesInBlock.put(block, line.zzfk + 1);
                    lines.add(line);
                } else if (col[0].equals("5") && line != null && !col[11].trim().isEmpty()) {
                    line.zzfg = line.zzfg.isEmpty() ? col[11] : line.zzfg + " " + col[11];
                }
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (image != null) image.delete();
        }
        return lines.toArray(new zzae[0]);
    }
}
