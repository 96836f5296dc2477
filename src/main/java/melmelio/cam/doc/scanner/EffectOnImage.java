/*
 * Lets the user apply a look (none, SmartColor contrast, grayscale or a black-and-white threshold)
 * to the bitmap held by DocumentManager, preview it full screen, and save it with DONE. Each
 * filter task starts again from the DocumentManager bitmap and writes its output to the shared
 * currentBitmap, which the UI thread then shows. The threshold preview is driven by the seek bar
 * through a short delayed check, so only the last position of a drag is rendered. DONE hands
 * currentBitmap back to DocumentManager, saves the page in the background, then opens
 * Bunch_to_single and closes this screen.
 */
package melmelio.cam.doc.scanner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import catalano.imaging.FastBitmap;
import catalano.imaging.Grayscale;

import com.roughike.bottombar.BottomBar;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import unnamed.DocumentManager;
import unnamed.MenuTabSelectListener;
import unnamed.ThresholdFilter;

public class EffectOnImage extends AppCompatActivity {
    public ZoomableImageView imageView=null;
    public LinearLayout loadingLayout=null;
    public TextView loadingText=null;
    public BottomBar bottomBar;
    public Bitmap currentBitmap=null;
    public SeekBar seekBar=null;

    public SeekBar.OnSeekBarChangeListener seekListener=null;

    /**
     * Rounds by scaling, rounding and scaling back: d=0.0900001, c=2 gives temp=100, 9.00001,
     * round to 9, then 0.09. A negative c throws.
     */
    public double roundToDecimals(double d, int c) {
        if (c < 0) throw new IllegalArgumentException();

        long temp = (long)Math.pow(10, c);
        d *= temp;
        d = Math.round(d);
        d = d/temp;
        return d;
    }

    /**
     * Debounces previews: each call posts a check 100 ms later on the calling thread's looper, and
     * the task runs only if the bar still shows the progress captured here. Dragging 9 to 10 to 11
     * within 100 ms posts three checks, but only the one for 11 matches.
     */
    public void schedulePreview(final int expectedProgress){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // only apply when the seek bar has not moved since scheduling
                if(expectedProgress==seekBar.getProgress()) {
                    ContrastApplyTask task = new ContrastApplyTask();
                    task.execute();
                }
            }
        },100);
    }

    @Override
    public void onBackPressed() {
        // Result code 9 is also what the home button returns, so the caller sees the same code for
        // both ways of leaving without saving.
        setResult(9);
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.effects);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTitle("Enhance");
        seekBar = (SeekBar)findViewById(R.id.seek);

        // Progress 0..36 maps to threshold 0.00..0.36 in ContrastApplyTask; the start value of 9
        // gives 0.09.
        seekBar.setMax(36);
        // Set before the listener is attached, so this initial value does not schedule a preview.
        seekBar.setProgress(9);
        seekListener = new SeekListener();
        seekBar.setOnSeekBarChangeListener(seekListener);

        imageView = (ZoomableImageView)findViewById(R.id.actualimage);
        // This reference also serves as the first currentBitmap, so DONE with no filter chosen
        // hands back the same bitmap.
        currentBitmap= DocumentManager.instance.getCurrentBitmap();


        imageView.setImageBitmap(currentBitmap);

        loadingLayout =(LinearLayout)findViewById(R.id.effectsdialog);
        loadingText=(TextView)findViewById(R.id.effecttext);
        loadingLayout.setVisibility(View.GONE);
        FilterOptionClickListener colorFilterListener=new FilterOptionClickListener();

        LinearLayout colorSelectPanel = (LinearLayout)findViewById(R.id.crop_apply);
        // The panel holds rows of TextViews; each gets the shared listener, and only the one
        // reading "None" starts highlighted.
        for (int i = 0; i <colorSelectPanel.getChildCount() ; i++) {
            LinearLayout child = (LinearLayout)colorSelectPanel.getChildAt(i);
            for (int j = 0; j <child.getChildCount() ; j++) {
                TextView childText=(TextView)child.getChildAt(j);

                childText.setOnClickListener(colorFilterListener);
                if(childText.getText().toString().trim().equalsIgnoreCase("None")){
                    childText.setBackgroundColor(getResources().getColor(R.color.blue));

                    childText.setTextColor(getResources().getColor(R.color.white));
                }else {
                    childText.setBackgroundColor(getResources().getColor(R.color.niw_gray));
                    childText.setTextColor(getResources().getColor(R.color.blue));
                }
            }
        }

        // The bottom bar offers the same four choices as the text panel through MenuTabListener.
        bottomBar = BottomBar.attach(this, savedInstanceState);

        bottomBar.useFixedMode();
        bottomBar.setItems(R.menu.bottom_bar_menu);

        bottomBar.setOnMenuTabClickListener(new MenuTabListener());

        bottomBar.noNavBarGoodness();
        bottomBar.setBackgroundColor(getResources().getColor(R.color.abclr));

    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("DONE").setIcon(R.drawable.action_done)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if(item.getItemId()== android.R.id.home)
        {
            setResult(9);
            finish();
        }else{
            if(item.getTitle().toString().equals("DONE")){
                // The edited bitmap is given to DocumentManager before the save task starts.
                DocumentManager.instance.setCurrentBitmap(currentBitmap);

                SaveEditedTask task = new SaveEditedTask();
                task.execute();
            }
        }
        return true;
    }


    public void previewCurrentProgress(){
        schedulePreview(seekBar.getProgress());
    }

    /**
     * Runs after DONE: shows the wait overlay, saves the page under "Edited" off the UI thread,
     * then opens Bunch_to_single and finishes this activity.
     */
    public class SaveEditedTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            DocumentManager.instance.savePage("Edited");
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            loadingLayout.setVisibility(View.GONE);
            imageView.setImageBitmap(currentBitmap);
            startActivity(new Intent(EffectOnImage.this, Bunch_to_single.class));
            finish();
            super.onPostExecute(result);
        }
        @Override
        protected void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingText.setText("Please wait..");
            super.onPreExecute();
        }
    }


    /**
     * Applies the filter named in params[0]; names other than the three known ones leave
     * currentBitmap as it was.
     */
    public class ApplyFilterTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // The source is read fresh each time, and this activity writes it back only on DONE,
            // so filters do not stack: choosing GrayScale then SmartColor gives contrast on the
            // untouched image.
            Bitmap sourceBitmap= DocumentManager.getInstance(getApplicationContext()).getCurrentBitmap();
            if(params[0].equalsIgnoreCase("None"))
                currentBitmap=sourceBitmap;
            else if(params[0].equalsIgnoreCase("SmartColor"))
                currentBitmap=adjustContrast(sourceBitmap,50);
            else if(params[0].equalsIgnoreCase("GrayScale")){
                Mat src = new Mat();

                // bitmapToMat yields a four-channel RGBA Mat, which the colour conversion below
                // reduces to one grey channel in place.
                Utils.bitmapToMat(sourceBitmap,src);

                Imgproc.cvtColor(src,src,Imgproc.COLOR_BGR2GRAY);

                // The new bitmap takes the Mat's size; matToBitmap expands the single channel into
                // ARGB_8888.
                currentBitmap=Bitmap.createBitmap((int)src.size().width, (int)src.size().height, Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(src,currentBitmap);
                src.release();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            loadingLayout.setVisibility(View.GONE);
            imageView.setImageBitmap(currentBitmap);

            super.onPostExecute(result);
        }
        @Override
        protected void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingText.setText("Please wait..");
            super.onPreExecute();
        }
    }

    /**
     * Builds the black-and-white preview from the seek bar position and returns null on any
     * exception or out-of-memory error so that onPostExecute keeps the current image.
     */
    public class ContrastApplyTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                Bitmap sourceBitmap= DocumentManager.getInstance(getApplicationContext()).getCurrentBitmap();
                // The source is greyscaled in place inside the FastBitmap before thresholding, so
                // the filter sees one intensity per pixel.
                FastBitmap fb = new FastBitmap(sourceBitmap);
                Grayscale grayscale = new Grayscale();
                grayscale.applyInPlace(fb);

                ThresholdFilter filter = new ThresholdFilter();
                float threshold=seekBar.getProgress()*0.01f;

                // Rounding to two decimals removes float error from the product, for example
                // progress 9 gives 0.09 rather than a value a hair off it.
                threshold=(float)roundToDecimals(threshold,2);
                filter.threshold = threshold;
                filter.applyInPlace(fb);
                return fb.toBitmap();
            }catch (Exception e){
                e.printStackTrace();
            }
            catch(OutOfMemoryError e2){
                System.gc();
                e2.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            // The overlay goes either way; only a non-null result replaces currentBitmap and the image.
            loadingLayout.setVisibility(View.GONE);
            if(result!=null) {
                currentBitmap = result;
                imageView.setImageBitmap(result);
            }
            super.onPostExecute(result);
        }
        @Override
        protected void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingText.setText("Please wait..");
            super.onPreExecute();
        }
    }

    /**
     * Handles taps on the text filter panel: clears every highlight, highlights the tapped entry,
     * and starts the matching filter.
     */
    public class FilterOptionClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            LinearLayout colorSelectPanel = (LinearLayout)findViewById(R.id.crop_apply);
            for (int i = 0; i <colorSelectPanel.getChildCount() ; i++) {
                LinearLayout child = (LinearLayout)colorSelectPanel.getChildAt(i);
                for (int j = 0; j <child.getChildCount() ; j++) {
                    TextView childText=(TextView)child.getChildAt(j);
                    childText.setBackgroundColor(getResources().getColor(R.color.niw_gray));

                    childText.setTextColor(getResources().getColor(R.color.blue));
                }
            }
            // The tapped view's trimmed text picks the filter, compared ignoring case.
            String txt=((TextView)view).getText().toString().trim();
            view.setBackgroundColor(getResources().getColor(R.color.blue));

            ((TextView)view).setTextColor(getResources().getColor(R.color.white));
            // INVISIBLE keeps the bar's space in the layout; only Black&White shows it again.
            seekBar.setVisibility(View.INVISIBLE);
            if(txt.equalsIgnoreCase("None")){
                ApplyFilterTask t = new ApplyFilterTask();

                t.execute("None");
            }else  if(txt.equalsIgnoreCase("SmartColor")){
                ApplyFilterTask t = new ApplyFilterTask();
                t.execute("SmartColor");
            }else  if(txt.equalsIgnoreCase("GrayScale")){
                ApplyFilterTask t = new ApplyFilterTask();
                t.execute("GrayScale");
            }else  if(txt.equalsIgnoreCase("Black&White")) {

                // Black&White has no ApplyFilterTask branch; it previews the threshold at the
                // bar's current position, and later moves go through SeekListener.
                seekBar.setVisibility(View.VISIBLE);
                previewCurrentProgress();
            }
        }
    }

    /**
     * Bottom-bar counterpart of FilterOptionClickListener, keyed by menu item ids instead of label
     * text.
     */
    public class MenuTabListener implements MenuTabSelectListener{
        @Override
        public void onMenuTabSelected(int menuItemId) {
            // GONE here, unlike INVISIBLE in the panel listener, so the bar also frees its layout
            // space.
            seekBar.setVisibility(View.GONE);
            if(menuItemId==R.id.none){
                ApplyFilterTask t = new ApplyFilterTask();
                t.execute("None");
            }else  if(menuItemId==R.id.smart){
                ApplyFilterTask t = new ApplyFilterTask();
                t.execute("SmartColor");

            }else if(menuItemId==R.id.gray){
                ApplyFilterTask t = new ApplyFilterTask();
                t.execute("GrayScale");

            }else if(menuItemId==R.id.bw){

                seekBar.setVisibility(View.VISIBLE);
                previewCurrentProgress();
            }
        }
    }



    public class SeekListener  implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Every change, from touch or code, goes through the 100 ms check in schedulePreview.
            previewCurrentProgress();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

    }
    /**
     * Stretches each RGB channel around mid-grey by a factor of ((100 + value) / 100) squared,
     * keeping alpha; value 50 gives 1.5 squared = 2.25.
     */
    public Bitmap adjustContrast(Bitmap src, float value) {
        // image size
        int width = src.getWidth();
        int height = src.getHeight();
        // create output bitmap
        Bitmap bmOut = Bitmap.createBitmap(width, height, src.getConfig());

        // get contrast value
        float contrast = (100 + value) / 100;
        contrast *= contrast;
        try {
            // Reads all pixels into one packed ARGB array, rewritten in place and copied into
            // bmOut at the end.
            int[] intArray = new int[src.getWidth() * src.getHeight()];
            src.getPixels(intArray, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
            // scan through all pixels
            for (int i = intArray.length - 1; i >= 0; i--) {
                // apply filter contrast for every channel R, G, B
                int a = intArray[i] >> 24;
                // A channel of 100 maps to ((100/255 - 0.5) * 2.25 + 0.5) * 255, about 65.5, while
                // 200 maps to about 290.5 and is clamped to 255 below.
                float g = (((((intArray[i] >> 8) & 0xff) / 255.0f)
                        - 0.5f) * contrast + 0.5f) * 255.0f;

                float b = (((((intArray[i] & 0xff)) / 255.0f)
                        - 0.5f) * contrast + 0.5f) * 255.0f;
                // Red is cut to int before clamping, whereas green and blue are clamped as floats
                // and cut at packing; both give the same 0..255 range.
                int r = (int) ((((((intArray[i] >> 16) & 0xff) / 255.0f)
                        - 0.5f) * contrast + 0.5f) * 255.0f);

                if (r > 255) {
                    r = 255;
                }
                if (r < 0) {
                    r = 0;
                }
                if (g > 255) {
                    g = 255;
                }
                if (g < 0) {
                    g = 0;
                }
                if (b > 255) {
                    b = 255;
                }
                if (b < 0) {
                    b = 0;
                }

                // a came from an arithmetic shift, so for alpha 0xFF it is -1, and shifting it
                // back left by 24 restores 0xFF000000 in the top byte.
                intArray[i] = (a << 24) | (r << 16) | ((int) g << 8) | (int) b;
            }
            // set new pixel color to output image

            bmOut.setPixels(intArray, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        } catch (Exception e) {

        }

        return bmOut;
    }

}
