/*
 * Runs a full-screen camera screen that adds document pages either by capturing a photo or by
 * importing one from the gallery. A capture disables the controls, and the picture callback's
 * background task writes the captured bytes into Original and Edited folders under
 * baseFolder/docName, plus a small portrait thumbnail in Thumbnail. It then shows the thumbnail,
 * raises the page counter and rescales both full-size files on a separate thread. A gallery pick
 * is scaled, handed to DocumentManager and stored by SaveTask. The activity and its tasks share
 * the isSaving, hasSavedPage, pageCount and flashIndex fields, together with DocumentManager's
 * docName and pageTimestamp; the camera runs only between onResume, when camera permission is
 * granted, and onPause.
 */
package melmelio.cam.doc.scanner;

import android.annotation.SuppressLint;
import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.cameraview.CameraView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.DocumentManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

public class CameraNewLib extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    public Handler backgroundHandler;
    public CameraView cameraView;
    /**
     * Set true once a capture has written its thumbnail and reset to false by a result for request
     * code 8; together with isSaving it gates PreviewClickListener.
     */
    public boolean hasSavedPage = false;
    /**
     * True from a save task's onPreExecute until its onPostExecute, so the preview click is
     * ignored while files are still being written.
     */
    public boolean isSaving = false;
    /**
     * Number of pages added on this screen, shown in count_of_images; both save tasks increment it
     * and a result for request code 8 decrements it.
     */
    public int pageCount = 0;
    /**
     * Shared index into FLASH_MODES and FLASH_ICONS, so the two arrays must keep the same length
     * and order; the starting value 1 selects FLASH_OFF and the flash_off icon.
     */
    public int flashIndex = 1;
    public static final int[] FLASH_MODES = new int[]{CameraView.FLASH_AUTO, CameraView.FLASH_OFF, CameraView.FLASH_ON};
    public static final int[] FLASH_ICONS = new int[]{R.drawable.flash_auto, R.drawable.flash_off, R.drawable.flash_on};
    /**
     * Registered on the camera view in onCreate, where it receives each taken picture.
     */
    public CameraView.Callback callback = new PictureCallback();
    public View.OnClickListener takePictureListener = new TakePictureClickListener();

    /**
     * Finds the camera view, applies the starting flash mode and wires the capture, cancel,
     * preview and gallery buttons to their listeners. The camera itself is not started here but in
     * onResume.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_new_lib);
        // Hides the status bar so the camera preview fills the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.cameraView = (CameraView) findViewById(R.id.camera);
        this.cameraView.setFlash(FLASH_MODES[this.flashIndex]);
        if (this.cameraView != null) {
            this.cameraView.addCallback(this.callback);
        }
        // The cancel, preview and gallery views are looked up without null checks, so the layout
        // must contain all three ids.
        findViewById(R.id.cancel_camera).setOnClickListener(new CancelClickListener());
        findViewById(R.id.img_sh).setOnClickListener(new PreviewClickListener());
        findViewById(R.id.ic_galary).setOnClickListener(new GalleryClickListener());
        ImageView take_photo = (ImageView) findViewById(R.id.take_picture);
        if (take_photo != null) {
            take_photo.setOnClickListener(this.takePictureListener);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar so that onCreateOptionsMenu can place the flash
        // toggle on it.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

    }

    /**
     * Instead of simply closing, this calls BackNavigation.onBack, sets MainActivity.needsRefresh,
     * opens MainActivity explicitly and then finishes this screen.
     */
    public void onBackPressed() {
        BackNavigation.onBack();
        MainActivity.needsRefresh = true;
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);

    }

    /**
     * Starts the preview only when camera permission is already granted. Otherwise it asks for the
     * permission with request code 1, which onRequestPermissionsResult matches, and the camera is
     * started only on a later onResume that finds the permission granted.
     */
    public void onResume() {
        super.onResume();
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED) {
            this.cameraView.start();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    public void onPause() {
        // The camera is stopped before the superclass pause so the device is released while the
        // activity is in the background.
        this.cameraView.stop();
        super.onPause();
    }

    /**
     * Shuts down the looper behind backgroundHandler if one was set, then clears the field so it
     * is not quit twice.
     */
    public void onDestroy() {
        super.onDestroy();
        if (this.backgroundHandler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // quitSafely, available from API 18, lets messages that are already due finish
                // first; the plain quit used below drops every pending message.
                this.backgroundHandler.getLooper().quitSafely();
            } else {
                this.backgroundHandler.getLooper().quit();
            }

            this.backgroundHandler = null;
        }

    }

    /**
     * Adds a single always-visible item whose title "Flash" is the key that onOptionsItemSelected
     * matches, so the two string literals must stay the same. Its icon follows flashIndex.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add("Flash");
        item.setIcon(FLASH_ICONS[this.flashIndex]);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getTitle().toString().equals("Flash") && this.cameraView != null) {
            // Cycles through the three modes: starting from index 1 (off), taps go to 2 (on), then
            // to (2 + 1) % 3 = 0 (auto), then back to 1.
            this.flashIndex = (this.flashIndex + 1) % FLASH_MODES.length;
            item.setIcon(FLASH_ICONS[this.flashIndex]);
            this.cameraView.setFlash(FLASH_MODES[this.flashIndex]);
        }

        // Returns false, so the item is reported as not consumed even after the flash was changed.
        return false;
    }

    /**
     * Rewrites the JPEG at path in place. The file is decoded twice, once for its bounds and once
     * subsampled as RGB_565, turned to portrait when wider than tall, and saved at quality 100.
     * Any exception is printed and swallowed; the method runs on the thread started after a
     * capture's save.
     */
    public void rescaleImageFile(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the width and height into options and allocates no
            // pixels.
            options.inJustDecodeBounds = true;
            InputStream in = new FileInputStream(new File(path));
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sampleSize;
            // calculateInSampleSize takes the short side's limit first, so a portrait image's long
            // side is measured against 2560 and a landscape image's against 1920.
            if (options.outWidth < options.outHeight) {
                sampleSize = DocumentManager.instance.calculateInSampleSize(options, 1920, 2560);
            } else {
                sampleSize = DocumentManager.instance.calculateInSampleSize(options, 2560, 1920);
            }

            // A fresh Options object is used so that inJustDecodeBounds from the first pass does
            // not carry over into the real decode.
            options = new BitmapFactory.Options();
            if (sampleSize > 1) {
                options.inSampleSize = sampleSize;
            }

            // RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, which halves the memory
            // needed for the full-size decode.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            Matrix matrix = new Matrix();
            matrix.postRotate(90.0F);
            // Only landscape bitmaps are rotated by 90 degrees; for example, 4000x3000 becomes
            // 3000x4000, while a portrait bitmap is written back unrotated.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            // The output reopens the same path, so the source file is replaced by the rescaled
            // image.
            OutputStream os = new FileOutputStream(new File(path));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles the answer to the request made in onResume; only code 1 is acted on, and only a
     * denial produces a message.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // The length check covers a cancelled request, which delivers empty arrays; a
                // denial only shows a toast and does not close the screen.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.camera_permission_not_granted, Toast.LENGTH_SHORT).show();
                }
            default:
        }
    }

    /**
     * Any result code other than RESULT_OK skips both branches and only reaches the superclass.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Bitmap selectedImage;
            // Code 6 is the gallery pick started by GalleryClickListener; a null intent ends the
            // method without reaching the superclass.
            if (requestCode == 6) {
                if (data == null) {
                    return;
                }

                selectedImage = null;

                // data.getData() is the picked content URI, and try-with-resources closes the
                // stream even when decoding fails.
                try (InputStream imageStream = getContentResolver().openInputStream(data.getData())) {
                    selectedImage = BitmapFactory.decodeStream(imageStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (selectedImage != null) {
                    try {
                        // The decoded bitmap is first handed to saveToSmartScan as "temp.png", and
                        // the file it returns is decoded again for scaling.
                        File savedFile = DocumentManager.instance.saveToSmartScan(selectedImage, "temp.png");
                        Bitmap savedBitmap = BitmapFactory.decodeFile(savedFile.getAbsolutePath());
                        // Scales the short side to exactly 1920 and keeps the aspect ratio,
                        // enlarging small images as well. For example, 1080x2400 gives a scale of
                        // 1920/1080 ≈ 1.778 and a height of (int)(2400 × 1.778) = 4266, while a
                        // landscape 4000x3000 gives a scale of 0.64 and a width of 2560.
                        if (savedBitmap.getWidth() < savedBitmap.getHeight()) {
                            double scale = 1920.0D / savedBitmap.getWidth();
                            int newHeight = (int) (savedBitmap.getHeight() * scale);
                            selectedImage = Bitmap.createScaledBitmap(savedBitmap, 1920, newHeight, true);
                        } else {
                            double scale = 1920.0D / savedBitmap.getHeight();
                            int newWidth = (int) (savedBitmap.getWidth() * scale);
                            selectedImage = Bitmap.createScaledBitmap(savedBitmap, newWidth, 1920, true);
                        }

                        // The scaled bitmap is placed in DocumentManager and in the preview before
                        // SaveTask is started at the end of this block.
                        DocumentManager.getInstance(this.getApplicationContext()).setCurrentBitmap(selectedImage);
                        ((ImageView) this.findViewById(R.id.img_sh)).setImageBitmap(selectedImage);
                        // Any exception in this block, including a null savedFile or an
                        // undecodable saved file, is caught below and reported with a toast.
                        Toast.makeText(this, "Image added from gallary", Toast.LENGTH_SHORT).show();
                        (new CameraNewLib.SaveTask()).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "failed to add image.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "failed to read file.", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 8) {
                // For request code 8 this undoes one page on screen: the counter drops by one, the
                // preview is cleared and hasSavedPage is reset, so preview clicks do nothing until
                // the next capture.
                --this.pageCount;
                ((ImageView) this.findViewById(R.id.img_sh)).setImageBitmap(null);
                ((TextView) this.findViewById(R.id.count_of_images)).setText("" + this.pageCount);
                this.hasSavedPage = false;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves a page imported from the gallery. It locks the controls on the UI thread, runs
     * DocumentManager's savePage for "Original" and then for "Edited" on a worker thread, and
     * unlocks the controls afterwards. It relies on onActivityResult having set the current bitmap
     * before execute().
     */
    public class SaveTask extends AsyncTask<Void, Void, Void> {
        public ProgressDialog progressDialog;

        public SaveTask() {
            this.progressDialog = null;
        }

        public void onPreExecute() {
            // isSaving is raised before the dialog is shown, so preview clicks are ignored for the
            // whole save.
            CameraNewLib.this.isSaving = true;
            this.progressDialog = new ProgressDialog(CameraNewLib.this);
            this.progressDialog.setTitle("Saving");
            this.progressDialog.setMessage("Please Wait....");
            // The dialog cannot be dismissed by touch or back, so the user waits until
            // onPostExecute closes it.
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            // Capture, cancel and gallery are disabled so that no second page can start while this
            // one is saved.
            CameraNewLib.this.findViewById(R.id.take_picture).setEnabled(false);
            CameraNewLib.this.findViewById(R.id.cancel_camera).setEnabled(false);
            CameraNewLib.this.findViewById(R.id.ic_galary).setEnabled(false);
            CameraNewLib.this.cameraView.setOnClickListener(null);
            super.onPreExecute();
        }

        public Void doInBackground(Void... voids) {
            // "Original" is saved before "Edited", and both calls run off the UI thread.
            DocumentManager.instance.savePage("Original");
            DocumentManager.instance.savePage("Edited");
            return null;
        }

        public void onPostExecute(Void voids) {
            try {
                // Dismissing is wrapped in try/catch because the dialog may no longer be attached
                // to a window when the task ends.
                if (this.progressDialog != null) {
                    this.progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The counter is raised without checking whether savePage succeeded.
            ++CameraNewLib.this.pageCount;
            ((TextView) CameraNewLib.this.findViewById(R.id.count_of_images)).setText("" + CameraNewLib.this.pageCount);
            CameraNewLib.this.findViewById(R.id.take_picture).setEnabled(true);
            CameraNewLib.this.findViewById(R.id.ic_galary).setEnabled(true);
            CameraNewLib.this.findViewById(R.id.cancel_camera).setEnabled(true);
            CameraNewLib.this.isSaving = false;
            super.onPostExecute(voids);
        }
    }

    /**
     * Receives captured pictures from CameraView and saves each one through an AsyncTask, which
     * reaches its views and fields through CameraNewLib.this.
     */
    public class PictureCallback extends CameraView.Callback {
        @Override
        @SuppressLint("StaticFieldLeak")
        public void onPictureTaken(CameraView cameraView, final byte[] data) {
            // The try covers only creating and starting the task; failures inside it are handled
            // by the task's own catches.
            try {
                (new AsyncTask<Void, Void, Void>() {
                    // fileName is set in doInBackground and read again by the rescale thread
                    // started in onPostExecute, so both refer to the same page.
                    public String fileName;
                    // The thumbnail bitmap; it stays null if every thumbnail attempt fails, and
                    // onPostExecute then clears the preview image.
                    public Bitmap bmp;
                    public ProgressDialog progressDialog;

                    {
                        this.bmp = null;
                        this.fileName = null;
                        this.progressDialog = null;
                    }

                    // Uses the same locking as SaveTask: isSaving is raised, a modal dialog is
                    // shown and the three buttons are disabled until onPostExecute.
                    public void onPreExecute() {
                        CameraNewLib.this.isSaving = true;
                        this.progressDialog = new ProgressDialog(CameraNewLib.this);
                        this.progressDialog.setTitle("Saving");
                        this.progressDialog.setMessage("Please Wait....");
                        this.progressDialog.setCanceledOnTouchOutside(false);
                        this.progressDialog.setCancelable(false);
                        this.progressDialog.show();
                        CameraNewLib.this.findViewById(R.id.take_picture).setEnabled(false);
                        CameraNewLib.this.findViewById(R.id.cancel_camera).setEnabled(false);
                        CameraNewLib.this.findViewById(R.id.ic_galary).setEnabled(false);
                        CameraNewLib.this.cameraView.setOnClickListener(null);
                        super.onPreExecute();
                    }

                    // Writes the captured bytes into Original, then the same bytes into Edited,
                    // then a thumbnail built from the Original file. Each failure branch still
                    // writes whatever copies remain and a thumbnail, taken from the byte array
                    // when the Original file failed and from the Original file when only Edited
                    // failed.
                    public Void doInBackground(Void... voids) {
                        File dir = new File(DocumentManager.baseFolder + "/" + DocumentManager.instance.docName + "/Original/");
                        // Creates baseFolder/docName/Original/ together with any missing parent
                        // folders; it does nothing if the folder already exists.
                        dir.mkdirs();
                        // When skipTimestampUpdate is set, it is consumed once and the existing
                        // pageTimestamp is kept, so this capture reuses the previous page's file
                        // name and replaces that page's files. Otherwise the current time in
                        // milliseconds becomes the new timestamp.
                        if (DocumentManager.instance.skipTimestampUpdate) {
                            DocumentManager.instance.skipTimestampUpdate = false;
                        } else {
                            DocumentManager.instance.pageTimestamp = System.currentTimeMillis();
                        }

                        // For example, a pageTimestamp of 12345 gives "Page_12345.jpg"; the same
                        // name is used in the Original, Edited and Thumbnail folders.
                        fileName = "Page_" + DocumentManager.instance.pageTimestamp + ".jpg";
                        File file = new File(dir, fileName);
                        if (file.exists()) {
                            file.delete();
                        }

                        // out starts as null so the outer catch can tell whether the Original
                        // stream was ever opened.
                        OutputStream out = null;
                        try {
                            out = new FileOutputStream(file);
                            try {
                                // The Original stream is opened outside this inner try, so only a
                                // failed write or close lands in the IOException catch below. A
                                // failure to open the file goes to the outer Throwable catch.
                                out.write(data);
                                out.close();
                            } catch (IOException writeError) {
                                // The original could not be written: still store the Edited copy and the thumbnail
                                try {
                                    out.close();
                                } catch (IOException ignored) {
                                }

                                File pageDir = new File(DocumentManager.baseFolder + "/" + DocumentManager.instance.docName + "/Edited/");
                                pageDir.mkdirs();
                                File pageFile = new File(pageDir, fileName);
                                if (pageFile.exists()) {
                                    pageFile.delete();
                                }

                                // This stream is opened outside any try, so a failure here, or at
                                // any later step in this catch, propagates to the outer Throwable
                                // catch, which writes Edited and the thumbnail again.
                                OutputStream pageOut = new FileOutputStream(pageFile);
                                try {
                                    pageOut.write(data);
                                    pageOut.close();
                                } catch (IOException pageError) {
                                    // the stream is closed again below
                                }
                                try {
                                    pageOut.close();
                                } catch (IOException ignored) {
                                }

                                File thumbDir = new File(DocumentManager.baseFolder + "/" + DocumentManager.instance.docName + "/Thumbnail/");
                                thumbDir.mkdirs();
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                // Only the bounds are read from the byte array here, because the
                                // Original file could not be written.
                                InputStream in = new ByteArrayInputStream(data);
                                BitmapFactory.decodeStream(in, null, options);
                                in.close();
                                // The thumbnail is decoded from the captured bytes, since the
                                // Original file failed, with a 270x360 target box, a quarter of
                                // the 1080x1440 scale.
                                int sampleSize = DocumentManager.instance.calculateInSampleSize(options, 270, 360);
                                options = new BitmapFactory.Options();
                                if (sampleSize > 1) {
                                    options.inSampleSize = sampleSize;
                                }

                                // RGB_565 and the sample size keep the thumbnail decode small; the
                                // flag inPurgeable lets older Android versions reclaim the pixel
                                // memory.
                                options.inPurgeable = true;
                                options.inPreferredConfig = Bitmap.Config.RGB_565;
                                this.bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                                Matrix matrix = new Matrix();
                                matrix.postRotate(90.0F);
                                // The thumbnail is rotated to portrait only when it decodes wider
                                // than tall, as in rescaleImageFile.
                                if (this.bmp.getWidth() > this.bmp.getHeight()) {
                                    this.bmp = Bitmap.createBitmap(this.bmp, 0, 0, this.bmp.getWidth(), this.bmp.getHeight(), matrix, true);
                                }

                                // The page counts as saved before its thumbnail is written, so
                                // hasSavedPage is true even if that write fails.
                                CameraNewLib.this.hasSavedPage = true;
                                File thumbFile = new File(thumbDir, fileName);
                                if (thumbFile.exists()) {
                                    thumbFile.delete();
                                }

                                OutputStream thumbOut = new FileOutputStream(thumbFile);
                                // Thumbnails are stored at JPEG quality 60, compared with 100 for
                                // the rescaled full-size files.
                                this.bmp.compress(Bitmap.CompressFormat.JPEG, 60, thumbOut);
                                thumbOut.flush();
                                thumbOut.close();
                                // Returns straight away, skipping the normal Edited and thumbnail
                                // steps further down.
                                return null;
                            }
                            try {
                                // Closing a FileOutputStream that is already closed has no effect,
                                // so this second close after a successful write does no harm.
                                out.close();
                            } catch (IOException ignored) {
                            }
                        } catch (Throwable error) {
                            // Any other failure: store the Edited copy and the thumbnail, reporting each step's errors
                            // The thumbnail is decoded from the captured bytes, not the Original file that failed.
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException ignored) {
                                }
                            }

                            File pageDir = new File(DocumentManager.baseFolder + "/" + DocumentManager.instance.docName + "/Edited/");
                            pageDir.mkdirs();
                            File pageFile = new File(pageDir, fileName);
                            if (pageFile.exists()) {
                                pageFile.delete();
                            }

                            // try-with-resources closes the Edited stream; a failed write is
                            // printed and the thumbnail steps still run.
                            try (OutputStream pageOut = new FileOutputStream(pageFile)) {
                                pageOut.write(data);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            File thumbDir = new File(DocumentManager.baseFolder + "/" + DocumentManager.instance.docName + "/Thumbnail/");
                            thumbDir.mkdirs();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;

                            // If reading the bounds fails, options keeps no usable width or
                            // height, and calculateInSampleSize receives them as they are.
                            try {
                                InputStream in = new ByteArrayInputStream(data);
                                BitmapFactory.decodeStream(in, null, options);
                                in.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            int sampleSize = DocumentManager.instance.calculateInSampleSize(options, 270, 360);
                            options = new BitmapFactory.Options();
                            if (sampleSize > 1) {
                                options.inSampleSize = sampleSize;
                            }

                            options.inPurgeable = true;
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            // The thumbnail comes from the captured bytes, because the Original
                            // file may not exist in this branch.
                            this.bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                            Matrix matrix = new Matrix();
                            matrix.postRotate(90.0F);
                            if (this.bmp.getWidth() > this.bmp.getHeight()) {
                                this.bmp = Bitmap.createBitmap(this.bmp, 0, 0, this.bmp.getWidth(), this.bmp.getHeight(), matrix, true);
                            }

                            CameraNewLib.this.hasSavedPage = true;
                            File thumbFile = new File(thumbDir, fileName);
                            if (thumbFile.exists()) {
                                thumbFile.delete();
                            }

                            // Both the stream and the compress call sit inside this try, so a
                            // failed thumbnail write is printed or ignored and the method still
                            // returns null.
                            try {
                                OutputStream thumbOut = new FileOutputStream(thumbFile);
                                this.bmp.compress(Bitmap.CompressFormat.JPEG, 60, thumbOut);
                                thumbOut.flush();
                                thumbOut.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                            }
                            return null;
                        }

                        // Normal path: the Original file was written and closed, and the same
                        // bytes are now copied into baseFolder/docName/Edited/.
                        File pageDir = new File(DocumentManager.baseFolder + "/" + DocumentManager.instance.docName + "/Edited/");
                        pageDir.mkdirs();
                        File pageFile = new File(pageDir, fileName);
                        if (pageFile.exists()) {
                            pageFile.delete();
                        }

                        try (OutputStream pageOut = new FileOutputStream(pageFile)) {
                            pageOut.write(data);
                        } catch (Throwable error) {
                            try {
                                // out is non-null here because the Original stream opened; it was
                                // already closed, so this close has no effect.
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            File thumbDir = new File(DocumentManager.baseFolder + "/" + DocumentManager.instance.docName + "/Thumbnail/");
                            thumbDir.mkdirs();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;

                            try {
                                InputStream in = new FileInputStream(file);
                                BitmapFactory.decodeStream(in, null, options);
                                in.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                            }

                            int sampleSize = DocumentManager.instance.calculateInSampleSize(options, 270, 360);
                            options = new BitmapFactory.Options();
                            if (sampleSize > 1) {
                                options.inSampleSize = sampleSize;
                            }

                            options.inPurgeable = true;
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            // Here the thumbnail is decoded from the Original file on disk rather
                            // than from the byte array.
                            this.bmp = BitmapFactory.decodeFile(file.getPath(), options);
                            Matrix matrix = new Matrix();
                            matrix.postRotate(90.0F);
                            if (this.bmp.getWidth() > this.bmp.getHeight()) {
                                this.bmp = Bitmap.createBitmap(this.bmp, 0, 0, this.bmp.getWidth(), this.bmp.getHeight(), matrix, true);
                            }

                            CameraNewLib.this.hasSavedPage = true;
                            File thumbFile = new File(thumbDir, fileName);
                            if (thumbFile.exists()) {
                                thumbFile.delete();
                            }

                            try {
                                OutputStream thumbOut = new FileOutputStream(thumbFile);
                                this.bmp.compress(Bitmap.CompressFormat.JPEG, 60, thumbOut);
                                thumbOut.flush();
                                thumbOut.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                            }
                            return null;
                        }

                        // Normal thumbnail step: decode the Original file's bounds, subsample it
                        // toward a 270x360 box, make it portrait and write it as JPEG 60 into
                        // Thumbnail.
                        try {
                            File thumbDir = new File(DocumentManager.baseFolder + "/" + DocumentManager.instance.docName + "/Thumbnail/");
                            thumbDir.mkdirs();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            InputStream in = new FileInputStream(file);
                            BitmapFactory.decodeStream(in, null, options);
                            in.close();
                            int sampleSize = DocumentManager.instance.calculateInSampleSize(options, 270, 360);
                            options = new BitmapFactory.Options();
                            if (sampleSize > 1) {
                                options.inSampleSize = sampleSize;
                            }

                            options.inPurgeable = true;
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            this.bmp = BitmapFactory.decodeFile(file.getPath(), options);
                            Matrix matrix = new Matrix();
                            matrix.postRotate(90.0F);
                            if (this.bmp.getWidth() > this.bmp.getHeight()) {
                                this.bmp = Bitmap.createBitmap(this.bmp, 0, 0, this.bmp.getWidth(), this.bmp.getHeight(), matrix, true);
                            }

                            CameraNewLib.this.hasSavedPage = true;
                            File thumbFile = new File(thumbDir, fileName);
                            if (thumbFile.exists()) {
                                thumbFile.delete();
                            }

                            OutputStream thumbOut = new FileOutputStream(thumbFile);
                            this.bmp.compress(Bitmap.CompressFormat.JPEG, 60, thumbOut);
                            thumbOut.flush();
                            thumbOut.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return null;
                    }

                    // Runs on the UI thread: it closes the dialog, shows the thumbnail, updates
                    // the counter and unlocks the controls, then starts rescaling the full-size
                    // files.
                    public void onPostExecute(Void voids) {
                        try {
                            if (this.progressDialog != null) {
                                this.progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ((ImageView) CameraNewLib.this.findViewById(R.id.img_sh)).setImageBitmap(this.bmp);
                        // The counter is raised after every capture, including one where some save
                        // step failed.
                        ++CameraNewLib.this.pageCount;
                        ((TextView) CameraNewLib.this.findViewById(R.id.count_of_images)).setText("" + CameraNewLib.this.pageCount);
                        CameraNewLib.this.findViewById(R.id.take_picture).setEnabled(true);
                        CameraNewLib.this.findViewById(R.id.ic_galary).setEnabled(true);
                        CameraNewLib.this.findViewById(R.id.cancel_camera).setEnabled(true);
                        // The controls are unlocked before the rescale thread below finishes, so
                        // the next capture can start while that thread is still rewriting this
                        // page's files.
                        CameraNewLib.this.isSaving = false;
                        (new Thread(new Runnable() {
                            public void run() {
                                // Both paths are built when the thread runs, from the current
                                // docName and this task's fileName. Original is rescaled before
                                // Edited, each into a portrait JPEG at quality 100.
                                CameraNewLib.this.rescaleImageFile(DocumentManager.baseFolder + "/" + DocumentManager.instance.docName + "/Original/" + fileName);
                                CameraNewLib.this.rescaleImageFile(DocumentManager.baseFolder + "/" + DocumentManager.instance.docName + "/Edited/" + fileName);
                            }
                        })).start();
                        super.onPostExecute(voids);
                    }
                }).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Opening and closing the camera need no handling on this screen; only onPictureTaken has
         * work to do.
         */
        @Override
        public void onCameraOpened(CameraView cameraView) {
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
        }
    }

    public class TakePictureClickListener implements View.OnClickListener {
        public TakePictureClickListener() {
        }

        /**
         * Only clicks on the take_picture view are handled; any other id falls through the switch
         * and does nothing.
         */
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.take_picture:
                    if (CameraNewLib.this.cameraView != null) {
                        // The controls are disabled before takePicture, so no second capture can
                        // start; the save task's onPostExecute enables them again.
                        CameraNewLib.this.findViewById(R.id.take_picture).setEnabled(false);
                        CameraNewLib.this.findViewById(R.id.cancel_camera).setEnabled(false);
                        CameraNewLib.this.findViewById(R.id.ic_galary).setEnabled(false);
                        CameraNewLib.this.cameraView.setOnClickListener(null);
                        CameraNewLib.this.cameraView.takePicture();
                    }
            }

        }
    }

    /**
     * Looks only once a page has been saved and no save is running. The Edited file is looked up
     * by the latest pageTimestamp, so it always points at the most recent page; nothing follows
     * from the lookup yet.
     */
    public class PreviewClickListener implements View.OnClickListener {
        /**
         * Holds no state; each click reads the current fields at the time it is handled.
         */
        public PreviewClickListener() {
        }

        public void onClick(View v) {
            if (CameraNewLib.this.hasSavedPage && !CameraNewLib.this.isSaving) {
                // Builds baseFolder/docName/Edited/Page_<pageTimestamp>.jpg; for example, a
                // pageTimestamp of 12345 gives Edited/Page_12345.jpg, the same name the capture
                // task wrote.
                File editFile = new File(DocumentManager.baseFolder + "/" + DocumentManager.instance.docName + "/", "Edited/Page_" + DocumentManager.instance.pageTimestamp + ".jpg");
                if (editFile.exists()) {
                }
            }

        }
    }

    public class GalleryClickListener implements View.OnClickListener {
        public GalleryClickListener() {
        }

        /**
         * Opens any app that can return an image, using request code 6, which onActivityResult
         * handles by loading and scaling the chosen image.
         */
        public void onClick(View view) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            photoPickerIntent.setType("image/*");
            CameraNewLib.this.startActivityForResult(photoPickerIntent, 6);
        }
    }

    /**
     * Reports RESULT_OK to the caller and closes this screen without going through
     * onBackPressed.
     */
    public class CancelClickListener implements View.OnClickListener {
        public CancelClickListener() {
        }

        public void onClick(View v) {
            CameraNewLib.this.setResult(RESULT_OK);
            CameraNewLib.this.finish();
        }
    }
}
