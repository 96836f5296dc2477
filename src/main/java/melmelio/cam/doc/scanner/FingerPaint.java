/*
 * Lets the user draw freehand strokes over a copy of an image whose file path arrives in the
 * launching intent, then hands the result to DocumentManager to be saved as a page. onCreate
 * decodes the file into sourceBitmap, copies it into the mutable editBitmap that drawCanvas paints
 * on and the ImageView shows, and sizes the brush from the option extra. onTouch turns each move
 * into a line segment between the previous and current touch, mapped into bitmap pixels. Clear
 * rebuilds editBitmap from sourceBitmap. Apply and the menu item run SaveTask, which finishes with
 * RESULT_OK, while Cancel finishes with RESULT_CANCELED.
 */
package melmelio.cam.doc.scanner;

import afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import unnamed.DocumentManager;

public class FingerPaint extends AppCompatActivity implements View.OnTouchListener {

    /**
     * Previous touch position in view coordinates; a value of 0 in lastX means the current stroke
     * has no earlier point yet, so the next move only records its position.
     */
    public float lastX=0;
    public float lastY=0;
    /**
     * Unaltered decoded image, kept so Clear can restore editBitmap from it.
     */
    public Bitmap sourceBitmap;
    /**
     * Any value other than "draw" gives translucent strokes with the wider brush; onCreate
     * replaces it with the "option" extra.
     */
    public String mode = "draw";
    public LinearLayout effectsDialog = null;
    public TextView effectText = null;
    public int brushSize = 6;
    public Paint drawPaint;
    public Canvas drawCanvas;
    public Matrix imageMatrix;
    public ImageView imageView;
    public Bitmap editBitmap;

    /**
     * Looks up the file path column for a content URI, returning null when the query yields no
     * cursor and otherwise reading the first row.
     */
    public String getPathFromUri(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if(cursor == null) return null;
        int column_index =
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Scales a brush size given for a 480-pixel-wide image to this bitmap's width, in integer
     * arithmetic before the float conversion: width 1000 and input 6 give 6000/480 = 12, with the
     * fractional 0.5 dropped. Needs editBitmap to exist.
     */
    public float scaleToBitmapWidth(int input){
        return (editBitmap.getWidth() * input)/480;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            //the image URI
            Uri selectedImage = data.getData();
            String imagePath = selectedImage.getPath();
            String path = getPathFromUri(selectedImage);
            // When the media query gives nothing, falls back to the URI path, keeping only the
            // part starting at its last "//" if it has one.
            if(path==null)
            {
                if(imagePath.contains("//"))
                {
                    path = imagePath.substring(imagePath.lastIndexOf("//"));
                }
                else{
                    path = imagePath;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finger_paint);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        effectsDialog = (LinearLayout) this.findViewById(R.id.effectsdialog);
        effectsDialog.setVisibility(View.GONE);

        effectText = (TextView) this.findViewById(R.id.effecttext);

        imageView = (ImageView) findViewById(R.id.drawimg);

        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            mode = extras.getString("option");
            String imgPath = extras.getString("image-path");
            Uri currImageURI = Uri.fromFile( new File(imgPath) );
            Bitmap bitmap = null;

            //update image
            ContentResolver resolver = getContentResolver();
            try
            {
                //image
                InputStream in = resolver.openInputStream(currImageURI);
                //create the original bitmap
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the image bounds into options without allocating
                // pixels; the stream is reopened for the full decode because the first one has
                // been consumed.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, options);
                in.close();

                // Draw mode uses a 4 pixel brush and any other mode an 18 pixel one, both relative
                // to a 480-wide image through scaleToBitmapWidth.
                if(mode.equals("draw"))
                    brushSize = 4;
                else
                    brushSize = 18;

                //setup the bitmap
                InputStream newin = resolver.openInputStream(currImageURI);
                bitmap = BitmapFactory.decodeStream(newin);
                newin.close();
            }
            catch(FileNotFoundException fnfe)
            {
            }
            catch(IOException ioe)
            {
            }
            // On a missing file or a read error the exceptions are ignored and bitmap stays null,
            // which the check below turns into a toast and finish.
            sourceBitmap = bitmap;
        }
        // Also reached when no extras were passed, since sourceBitmap was then never set;
        // returning keeps the rest of setup from using it.
        if (sourceBitmap == null) {
            Toast.makeText(this, "Cannot read the image", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Creates a blank mutable bitmap of the same size and config so strokes never touch
        // sourceBitmap; BitmapFactory returns an immutable bitmap unless asked otherwise, so it
        // cannot back a Canvas directly.
        editBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        drawCanvas = new Canvas(editBitmap);

        drawPaint = new Paint();
        drawPaint.setColor(Color.BLUE);
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final int defaultColor = 0xFF449DEF;
        // The colour saved under color_3 overrides the blue set above; 0xFF449DEF is used until
        // the user picks one.
        int selectedColor = sharedPref.getInt("color_3", defaultColor);
        drawPaint.setColor(selectedColor);

        drawPaint.setAntiAlias(true);
        drawPaint.setDither(true);

        //scaling

        drawPaint.setStrokeWidth(scaleToBitmapWidth(brushSize));

        imageMatrix = new Matrix();
        // The source is copied without drawPaint, so a translucent paint colour leaves the page
        // opaque.
        drawCanvas.drawBitmap(sourceBitmap, imageMatrix, null);

        // The view shows editBitmap itself, so lines drawn into drawCanvas appear after each
        // invalidate.
        imageView.setImageBitmap(editBitmap);
        imageView.setOnTouchListener(this);

        View appl = findViewById(R.id.apply);
        appl.setOnClickListener(new ApplyClickListener());
        View clearDraw = findViewById(R.id.clear_draw);
        clearDraw.setOnClickListener(new ClearClickListener());
        View close = findViewById(R.id.cancel_draw);
        close.setOnClickListener(new CancelClickListener());
        View pickColor = findViewById(R.id.draw_color);
        pickColor.setBackgroundColor(selectedColor);
        pickColor.setOnClickListener(new ColorPickerClickListener());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is recognised later only by its title text, so onOptionsItemSelected must
        // compare against the same "Apply" string.
        MenuItem item =  menu.add("Apply");
        item.setIcon(R.drawable.action_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getTitle().toString().equals("Apply")){
            if (editBitmap != null) {
                // Publishes the edited bitmap to DocumentManager before SaveTask saves, the same
                // steps as the Apply button.
                DocumentManager.instance.setCurrentBitmap(editBitmap);
                new SaveTask().execute();
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                imageView.invalidate();
                break;

            // Resetting the previous point stops the next stroke from joining the end of this one.
            case MotionEvent.ACTION_UP:
                lastX = event.getX();
                lastY = event.getY();
                imageView.invalidate();
                lastX = 0;
                lastY = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                // The first move of a stroke has no previous point and draws nothing; each later
                // move draws a segment from the current touch back to the last one.
                if(lastX!=0){
                    // Non-draw modes draw the segment at alpha 80 out of 255, then set alpha back
                    // to 255.
                    if(!mode.equals("draw"))
                        drawPaint.setAlpha(80);

                    // Both ends go through the inverse image matrix so the line lands on bitmap
                    // pixels rather than screen positions, whatever scaling the ImageView applies.
                    float[] doodlePts = mapEventToImage(imageView, event);
                    float[] prePoints = mapViewToImage(imageView, (int)lastX, (int)lastY);

                    drawCanvas.drawLine( doodlePts[0],  doodlePts[1],  prePoints[0],  prePoints[1], drawPaint);

                    if(!mode.equals("draw"))
                        drawPaint.setAlpha(255);
                }
                // Stored in view coordinates; they are mapped again on the next move.
                lastX = event.getX();
                lastY = event.getY();
                imageView.invalidate();
                break;
        }
        // Returning true keeps the view receiving the rest of the gesture's events.
        return true;
    }

    // Map a point from ImageView coordinates to Image coordinates.
    public final float[] mapViewToImage(ImageView view, int x, int y)
    {
        float [] point_out = new float[2];
        point_out[0] = x;
        point_out[1] = y;
        // The inverse of the ImageView's display matrix takes view coordinates to bitmap
        // coordinates, and the view's scroll offset is applied after it.
        Matrix view_to_image = new Matrix();
        // Get image from ImageView
        // and invert the image matrix to map the view to the image
        view.getImageMatrix().invert(view_to_image);
        // x and y are your touch coordinates on the screen
        view_to_image.postTranslate(view.getScrollX(), view.getScrollY());
        // map the touch point from the ImageView to the Image
        view_to_image.mapPoints(point_out);
        return point_out;
    }

    // Map an event's touch point from ImageView coordinates to Image coordinates.
    public final float[] mapEventToImage(ImageView view, MotionEvent event)
    {
        // Reads the pointer behind the current action; for a move event this is index 0, the first
        // finger.
        int pointerIndex = event.getActionIndex();
        float x = event.getX(pointerIndex);
        float y = event.getY(pointerIndex);

        float [] point_out = new float[2];
        point_out[0] = x;
        point_out[1] = y;
        Matrix view_to_image = new Matrix();
        // Get image from ImageView
        // and invert the image matrix to map the view to the image
        view.getImageMatrix().invert(view_to_image);
        // x and y are your touch coordinates on the screen
        view_to_image.postTranslate(view.getScrollX(), view.getScrollY());
        // map the touch point from the ImageView to the Image
        view_to_image.mapPoints(point_out);
        return point_out;
    }

    public class ClearClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Discards all strokes by replacing editBitmap and drawCanvas with a fresh copy of
            // sourceBitmap; the ImageView must be given the new bitmap or it would keep showing
            // the old one.
            editBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
            drawCanvas = new Canvas(editBitmap);
            imageMatrix = new Matrix();
            drawCanvas.drawBitmap(sourceBitmap, imageMatrix, null);
            imageView.setImageBitmap(editBitmap);
        }
    }
    public class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Leaves without publishing anything to DocumentManager.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    public class ColorPickerClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            final int currColor;

            final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(FingerPaint.this);
            final int defaultColor = 0xFF449DEF;
            // Opens the picker on the last saved colour, using the same key and default as
            // onCreate.
            currColor = sharedPref.getInt("color_3", defaultColor);
            // Initialize the fragment and pass it a callbacks object
            ColorPickerDialogFragment colorPickerDialog = ColorPickerDialogFragment.newInstance(6,
                    null,
                    null,
                    currColor,
                    true
            );
            colorPickerDialog.show(getSupportFragmentManager(),
                    "Select Color");

            colorPickerDialog.listener = new ColorPickerDialogFragment.ColorPickerDialogListener() {

                @Override
                public void onColorSelected(int dialogId, int color) {
                    // Persists the choice with a synchronous commit so later pickers and sessions
                    // start from it, then repaints the swatch button v and the brush; strokes
                    // already drawn keep their colour.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(FingerPaint.this).edit();
                    editor.putInt("color_3", color);
                    editor.commit();
                    v.setBackgroundColor(color);
                    drawPaint.setColor(color);
                }

                @Override
                public void onDialogDismissed(int dialogId) {

                }
            };
        }
    }

    public class ApplyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (editBitmap != null) {
                // Publishes the edited bitmap to DocumentManager on the UI thread before SaveTask
                // runs.
                DocumentManager.instance.setCurrentBitmap(editBitmap);
                new SaveTask().execute();
            }
        }
    }

    public class SaveTask extends AsyncTask<Void, Integer, Void> {
        @Override
        public void onPreExecute() {
            // Shows the wait overlay on the UI thread before the save starts.
            effectsDialog.setVisibility(View.VISIBLE);
            effectText.setText("Please wait..");
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Calls DocumentManager's savePage with the label "Edited" off the UI thread, after
            // setCurrentBitmap was already called on the UI thread.
            DocumentManager.instance.savePage("Edited");
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            effectsDialog.setVisibility(View.GONE);
            // Runs back on the UI thread once savePage returns, so the caller gets RESULT_OK only
            // after saving.
            setResult(RESULT_OK);
            finish();
            super.onPostExecute(result);
        }

    }
}
