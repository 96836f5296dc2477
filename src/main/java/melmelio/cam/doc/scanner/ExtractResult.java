/*
 * Runs text recognition on an image file named in the launch extras and shows the result in an
 * editable field. A non-cancelable dialog asks whether to read the full page or first crop an area
 * through CropImageActivity; either way startRecognition runs RecognizeTextTask on sourceBitmap.
 * The task groups detected lines into blocks, orders the blocks from top to bottom, and joins
 * their text into recognizedText, which the UI thread puts in the field. The menu's copy, share
 * and save actions all read the field first, so user edits are kept.
 */
package melmelio.cam.doc.scanner;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.internal.vision.zzae;
import com.google.android.gms.internal.vision.zzag;
import com.google.android.gms.internal.vision.zzak;
import com.google.android.gms.internal.vision.zzal;
import com.google.android.gms.internal.vision.zzn;
import com.google.android.gms.internal.vision.zzp;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import unnamed.AppConstants;
import unnamed.ImageFrame;
import unnamed.OcrRecognizer;
import unnamed.RecognizedBlock;
import unnamed.TextFileWriter;

public class ExtractResult extends AppCompatActivity {


    /**
     * Set from the launch path, or from the cropped file after the crop screen returns; null if
     * decoding fails.
     */
    public Bitmap sourceBitmap=null;

    public EditText outputText=null;

    public String recognizedText="";

    /**
     * Written by findTopmostBlock so that the caller can remove the chosen block by key; it is
     * only meaningful right after that call.
     */
    public int topBlockKey=-1;

    /**
     * Scans for the block with the smallest bounds.top and records its key in topBlockKey. Ties
     * keep the first found; with tops {key 0: 120, key 3: 40, key 5: 40} it returns key 3. The
     * array must not be empty.
     */
    public final RecognizedBlock findTopmostBlock(SparseArray<RecognizedBlock> blocks){
        RecognizedBlock topBlock=blocks.get(blocks.keyAt(0));

        int topValue=blocks.get(blocks.keyAt(0)).getBounds().top;
        topBlockKey=blocks.keyAt(0);
        for (int i = 1; i <blocks.size() ; i++) {
            RecognizedBlock block= blocks.get(blocks.keyAt(i));
            Rect bounds = block.getBounds();
            if(bounds.top<topValue){
                topValue=bounds.top;
                topBlock=blocks.get(blocks.keyAt(i));
                topBlockKey=blocks.keyAt(i);
            }
        }
        return topBlock;
    }
    public void startRecognition(){
        // decodeFile returns null for a missing or unreadable file, so the activity closes instead
        // of running recognition.
        if(sourceBitmap==null){
            Toast.makeText(getApplicationContext(),"Cannot read the image",Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        RecognizeTextTask task = new RecognizeTextTask();
        task.execute();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 203 is the request code used when the crop screen is started in onCreate.
        if (requestCode == 203) {
            //result of cropping image for specific region ocr extraction
            CropImage.ActivityResult result = data != null ? data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT") : null;
            if (resultCode == Activity.RESULT_OK) {
                // The cropped area is read back from the file behind the returned URI and replaces
                // the full-page bitmap before recognition.
                sourceBitmap = BitmapFactory.decodeFile(result.getUri().getPath());
                startRecognition();
            } else {
                // Cancelling the crop closes the whole screen.
                finish();
            }

        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_result);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setTitle("Extracted Text");
        outputText=(EditText)findViewById(R.id.extracted_texts);

        // Without extras no dialog appears and the field stays empty.
        Bundle params = getIntent().getExtras();
        if(params!=null) {

            final String imagePath = params.getString("image-path");

            sourceBitmap = BitmapFactory.decodeFile(imagePath);

            AlertDialog.Builder viewDialogBuilder = new AlertDialog.Builder(this);


            String[] pages = {"Recognize full page", "Select an area"};

            // Non-cancelable so the user must pick one of the two options.
            viewDialogBuilder.setCancelable(false);


            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener(){

                @Override
                public final void onClick(DialogInterface dialog_, int which) {
                    dialog_.dismiss();
                    // which is the index into pages: 0 for the full page, any other value for area
                    // selection.
                    if (which == 0) {
                        //recognise complete page
                        startRecognition();
                    } else {
                        //extract  only specific area
                        Uri uri = Uri.fromFile(new File(imagePath));
                        CropImageOptions options = new CropImageOptions();
                        options.guidelines = CropImageView.Guidelines.ON;
                        // validate() is called on the options before they are passed to the crop
                        // screen.
                        options.validate();
                        Intent intent = new Intent();
                        intent.setClass(ExtractResult.this, CropImageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", uri);
                        bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
                        intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
                        // Result arrives in onActivityResult under the same code 203.
                        startActivityForResult(intent, 203);
                    }
                }
            };

            viewDialogBuilder.setItems(pages, onClickListener);
            viewDialogBuilder.create().show();


        }
    }

   /**
    * Returns true after placing the text on the clipboard and showing a toast; any exception gives
    * false with no message.
    */
   public boolean copyToClipboard(String content) {
        try {
            android.content.ClipboardManager clipboard =(android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("hh", content);
            clipboard.setPrimaryClip(clip);
           Toast.makeText(getApplicationContext(),"copied recognized text in clipboard",Toast.LENGTH_LONG).show();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Does the recognition off the UI thread and shows a non-cancelable progress dialog meanwhile.
     */
    public class RecognizeTextTask extends AsyncTask<Void, Void, Void> {
        public ProgressDialog progressDialog=null;

        @Override
        protected Void doInBackground(Void... params) {

            // Create the text recognizer and the dependencies it needs for execution.
            zzal recognizerOptions = new zzal();
            zzak nativeRecognizer = new zzak(ExtractResult.this, recognizerOptions);
            OcrRecognizer textRecognizer = new OcrRecognizer(nativeRecognizer, null);

            // ImageFrame is the source of the text extraction
            ImageFrame frame = new ImageFrame(null);
            Bitmap bitmap = sourceBitmap;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            frame.bitmap = bitmap;
            ImageFrame.Metadata metadata = frame.metadata;
            // The frame metadata carries the bitmap's size; it is also used as the source size
            // when rotating the region below.
            metadata.width = width;
            metadata.height = height;
            // Both fields are checked because the recognizer can take either a bitmap or raw image
            // data.
            if (frame.imageData == null && frame.bitmap == null) {
                throw new IllegalStateException("Missing image data.  Call either setBitmap or setImageData to specify the image");
            }
            zzag textOptions = new zzag(new Rect());
            zzn frameInfo = zzn.zzc(frame);
            Bitmap frameBitmap = frame.bitmap;
            if (frameBitmap == null) {
                // no bitmap: decode one from the raw image data
                ImageFrame.Metadata imageMetadata = frame.metadata;
                ByteBuffer byteBuffer;
                if (frame.bitmap != null) {
                    int bitmapWidth = frame.bitmap.getWidth();
                    int bitmapHeight = frame.bitmap.getHeight();
                    int pixelCount = bitmapWidth * bitmapHeight;
                    int[] pixels = new int[pixelCount];
                    frame.bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
                    byte[] luminance = new byte[pixelCount];
                    for (int j = 0; j < pixels.length; j++) {
                        luminance[j] = (byte) (0.299f * Color.red(pixels[j]) + 0.587f * Color.green(pixels[j]) + 0.114f * Color.blue(pixels[j]));
                    }
                    byteBuffer = ByteBuffer.wrap(luminance);
                } else {
                    byteBuffer = frame.imageData;
                }
                int format = imageMetadata.format;
                int frameWidth = frameInfo.width;
                int frameHeight = frameInfo.height;
                byte[] imageBytes = byteBuffer.hasArray() && byteBuffer.arrayOffset() == 0 ? byteBuffer.array() : null;
                if (imageBytes == null) {
                    byte[] copiedBytes = new byte[byteBuffer.capacity()];
                    byteBuffer.get(copiedBytes);
                    imageBytes = copiedBytes;
                }
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                YuvImage yuvImage = new YuvImage(imageBytes, format, frameWidth, frameHeight, null);
                yuvImage.compressToJpeg(new Rect(0, 0, frameWidth, frameHeight), 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                frameBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            }
            Bitmap rotatedBitmap = zzp.zzb(frameBitmap, frameInfo);
            // Skipped when the detection region is empty.
            if (!textOptions.zzfl.isEmpty()) {
                // rotate the detection region along with the frame
                Rect rect = textOptions.zzfl;
                ImageFrame.Metadata regionMetadata = frame.metadata;
                int sourceWidth = regionMetadata.width;
                int sourceHeight = regionMetadata.height;
                // Maps the region into the rotated frame by rotation value: 1 gives (H - bottom,
                // left, H - top, right), 2 flips both axes, 3 gives (top, W - right, bottom, W -
                // left), others keep it. With W=100, H=200 and rect (10,20,30,40), value 2 gives
                // (70,160,90,180).
                Rect rotatedRect = frameInfo.rotation != 1 ? frameInfo.rotation != 2 ? frameInfo.rotation != 3 ? rect : new Rect(rect.top, sourceWidth - rect.right, rect.bottom, sourceWidth - rect.left) : new Rect(sourceWidth - rect.right, sourceHeight - rect.bottom, sourceWidth - rect.left, sourceHeight - rect.top) : new Rect(sourceHeight - rect.bottom, rect.left, sourceHeight - rect.top, rect.right);
                textOptions.zzfl.set(rotatedRect);
            }
            // Rotation is reset to 0 after the bitmap and region are handled, so the engine gets
            // rotatedBitmap with rotation 0.
            frameInfo.rotation = 0;

            zzae[] detectedLines = textRecognizer.engine.zza(rotatedBitmap, frameInfo, textOptions);
            // Groups lines by their zzfj value into one SparseArray per group, each keyed by the
            // line's zzfk.
            SparseArray linesByBlock = new SparseArray();
            for (zzae line : detectedLines) {
                SparseArray blockLines = (SparseArray) linesByBlock.get(line.zzfj);
                if (blockLines == null) {
                    blockLines = new SparseArray();
                    linesByBlock.append(line.zzfj, blockLines);
                }
                // SparseArray.append behaves like put when the key is not above the last one, so a
                // repeated zzfk replaces the earlier line.
                blockLines.append(line.zzfk, line);
            }
            // Each group becomes a RecognizedBlock under the same zzfj key.
            SparseArray<RecognizedBlock> blocks = new SparseArray<>(linesByBlock.size());
            for (int i = 0; i < linesByBlock.size(); i++) {
                blocks.append(linesByBlock.keyAt(i), new RecognizedBlock((SparseArray) linesByBlock.valueAt(i)));
            }


            // Selection sort: each pass takes the topmost remaining block and removes its key, so
            // n blocks take n passes of up to n checks.
            ArrayList<RecognizedBlock> sortedRows=new ArrayList<RecognizedBlock>();


            //shorting the blocks of detected regions

            while (blocks.size()>0){
                RecognizedBlock topBlock=findTopmostBlock(blocks);
                //removing processed blocks from list
                sortedRows.add(topBlock);
                // Uses the key findTopmostBlock just recorded; removing it shrinks blocks so the
                // loop ends.
                blocks.remove(topBlockKey);
            }

            //connecting strings of blocks serially
            StringBuilder jointFullText = new StringBuilder();

            //traverse all the rectangle blocks image and creating texts
            for (int i = 0; i <sortedRows.size() ; i++) {

                RecognizedBlock block=sortedRows.get(i);
                String text;

                if (block.lines.length == 0) {
                    text="";
                }else{

                    // Lines within a block are joined with newlines, and each block then gets one
                    // more newline: blocks ["A","B"] and ["C"] give "A\nB\nC\n", and an empty
                    // block adds only "\n".
                    StringBuilder textBuilder = new StringBuilder(block.lines[0].zzfg);
                    for (int j = 1; j <block.lines.length ; j ++) {
                        textBuilder.append("\n");

                        textBuilder.append(block.lines[j].zzfg);
                    }
                    text = textBuilder.toString();

                }

                jointFullText.append(text);
                jointFullText.append("\n");
            }

            // The recognizer is released once all text has been collected.
            textRecognizer.release();


            // Written on the background thread and read in onPostExecute on the UI thread.
            recognizedText=jointFullText.toString();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if(progressDialog!=null)
                progressDialog.dismiss();

            // The dialog is dismissed before the text is shown; the field stays editable.
            outputText.setText(recognizedText);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {

            progressDialog=new ProgressDialog(ExtractResult.this);
            progressDialog.setMessage("please wait");
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Add actions to the menu
        menu.add("copy").setIcon(R.drawable.ic_action_copy)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add("share").setIcon(R.drawable.ic_action_share)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add("save").setIcon(R.drawable.ic_save)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


        return super.onCreateOptionsMenu(menu);

    }
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Titles must match the strings added in onCreateOptionsMenu. Each action takes the text as
        // the field shows it, with the user's corrections.
        recognizedText=outputText.getText().toString();
        if(item.getTitle().equals("copy")){
            copyToClipboard(recognizedText);
        }
        else if(item.getTitle().equals("share")){
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);

            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Smart Scan");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, recognizedText);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        }
        else if(item.getTitle().equals("save")){
            // Saving is offered only when the field is not empty.
            if(!recognizedText.isEmpty()){
                final Dialog dialog = new Dialog(ExtractResult.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.txtname_dialog);
                dialog.setCancelable(true);

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                final EditText filenm=(EditText)dialog.findViewById(R.id.filenm);
                Button done=(Button)dialog.findViewById(R.id.filenm_done);

                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty name shows a toast and leaves the dialog open.
                        if(filenm.getText().toString().isEmpty())
                            Toast.makeText(ExtractResult.this,"Please Enter File Name",Toast.LENGTH_LONG).show();
                        else{
                            dialog.dismiss();
                            // The file name goes into the shared AppConstants field before
                            // TextFileWriter.save runs.
                            AppConstants.textFileName=filenm.getText().toString();

                            if(TextFileWriter.save(recognizedText))
                                Toast.makeText(ExtractResult.this,"Saved to file",Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(ExtractResult.this,"Error save file!!!",Toast.LENGTH_SHORT).show();

                        }
                    }
                });


                dialog.show();
            }
        }
        // Every title, matched or not, is also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

}
