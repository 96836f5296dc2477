/*
 * Loads the image named by the "image-path" extra as a mutable bitmap, shows it, and stamps the
 * EditText's text onto it wherever the user taps, drawing through one shared Canvas and Paint.
 * Each tap is mapped from view coordinates to bitmap pixels through the inverse of the ImageView's
 * image matrix, so text lands under the finger however the image is scaled. Text size, colour and
 * caption text are kept in default shared preferences and restored on the next launch. Apply hands
 * the drawn bitmap to DocumentManager and runs SaveCaptionTask, which finishes with RESULT_OK;
 * Clear reloads the file and Cancel finishes with RESULT_CANCELED.
 */
package melmelio.cam.doc.scanner;

import afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import unnamed.DocumentManager;

public class AddCaption extends AppCompatActivity {
	  public ImageView captionImageView = null;
	  public EditText captionEditText = null;
	  /**
	   * Mutable bitmap that every caption is drawn into; the same object is shown in
	   * captionImageView and handed to DocumentManager on apply.
	   */
	  public Bitmap captionBitmap = null;
	  /**
	   * Progress overlay, hidden at start and shown only while SaveCaptionTask is running.
	   */
	  public LinearLayout effectsDialog = null;
	  
	  @Override
	  public void onCreate(Bundle savedInstanceState) 
	  {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_add_caption);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		effectsDialog=(LinearLayout)findViewById(R.id.effectsdialog);		
		effectsDialog.setVisibility(View.GONE);	
		
	    Bundle extras = getIntent().getExtras();
	    if (extras != null)
	    {
	    	// Without extras captionBitmap stays null, which the check below treats like an
	    	// unreadable file.
	    	captionBitmap = loadCaptionBitmap(extras.getString("image-path"));
	    }
	    // Returning right after finish() keeps the rest of setup from building a Canvas on a null
	    // bitmap.
	    if (captionBitmap == null) {
	    	Toast.makeText(this, "Cannot read the image", Toast.LENGTH_LONG).show();
	    	finish();
	    	return;
	    }
	    
	    // The Canvas wraps captionBitmap itself, so every drawText changes the pixels the
	    // ImageView shows and that are later saved; this needs the mutable decode done in
	    // loadCaptionBitmap.
	    canvas = new Canvas(captionBitmap);
	    paint = new Paint();
	    paint.setColor(Color.BLUE);

	    // This is how you can define the font size where density is screen density.
	    float scale = getResources().getDisplayMetrics().density;
	    SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
	    // The stored size is a dp count kept as a string; for example 26 on a density 2.0 screen
	    // gives 2 * 26 + 0.5 = 52.5 px.
	    paint.setTextSize(scale *Integer.parseInt(prefs.getString("lasttextsize","26") ) + 0.5f);
	    paint.setAntiAlias(true);
	    paint.setDither(true);

	    // Adjust stroke width according to the device resolution
	    paint.setStrokeWidth(computeStrokeWidth());	    

	    // Draw the loaded bitmap onto the canvas
	    matrix = new Matrix();    
	    canvas.drawBitmap(captionBitmap, matrix, paint);
	    
	    
	    
	    //***load the last used colour
	    int lastcolor=prefs.getInt("color_3", 0xFF449DEF);
	    // The colour saved under color_3 by the picker replaces the initial blue, and the swatch
	    // button is tinted to match.
	    paint.setColor(lastcolor);     
	    findViewById(R.id.draw_color).setBackgroundColor(lastcolor);
	    
	    
	    // Create the text EditText and set its text
	    captionEditText = (EditText)findViewById(R.id.edittxt);
	    // Restores the last caption text, which CaptionTouchListener saves on every tap.
	    captionEditText.setText(prefs.getString("lastcaptiontext", "Sample Text"));

	    // Create the image view and insert the loaded bitmap into it.
	    captionImageView = (ImageView) findViewById(R.id.edit_img);
	    touchListener = new CaptionTouchListener();
	    captionImageView.setOnTouchListener(touchListener);
	    captionImageView.setImageBitmap(captionBitmap);
	    
	    fontSizeButton=(ImageButton)findViewById(R.id.fsize_pck);
	    fontSizeButton.setOnClickListener(new FontSizeClickListener());
	    findViewById(R.id.draw_color).setOnClickListener(new ColorClickListener());
	    
	    findViewById(R.id.apply).setOnClickListener(new ApplyClickListener());
	    findViewById(R.id.cancel_draw).setOnClickListener(new CancelClickListener());
	    findViewById(R.id.clear_draw).setOnClickListener(new ClearClickListener());
	    
	  }
	 
	  
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add("Apply").setIcon(R.drawable.action_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The item is matched by its title, so this string must stay identical to the one added in
		// onCreateOptionsMenu.
		if(item.getTitle().toString().equals("Apply"))
		{
			DocumentManager.instance.setCurrentBitmap(captionBitmap); 
			new SaveCaptionTask().execute();
		}
		
		return super.onOptionsItemSelected(item);
	}
	  
	  /**
	   * Scales a base width of 4 by displayWidth / 480; for example a 1080 px wide screen gives 4
	   * * 1080 / 480 = 9.
	   */
	  public float computeStrokeWidth() {
		    // Scale the stroke width relative to a 480 pixel wide screen.
		    int displayWidth = getResources().getDisplayMetrics().widthPixels;


		    return 4*(float)displayWidth/480;
		  }
	  

	  
	  /**
	   * Returns null when the file cannot be opened or a stream fails. The first pass only reads
	   * dimensions through inJustDecodeBounds; the stream is then reopened because that pass has
	   * consumed it.
	   */
	  public final Bitmap loadCaptionBitmap(String imagePath)
	  {
		  Uri imageURI = Uri.fromFile(new File(imagePath));
		  ContentResolver cr = this.getContentResolver();
		  InputStream inputStream = null;
		  try 
		  {
		    inputStream = cr.openInputStream(imageURI);

		    // Decode image size
		    BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		    bmpFactoryOptions.inJustDecodeBounds = true;
		    BitmapFactory.decodeStream(inputStream, null, bmpFactoryOptions);
		    inputStream.close();

		    // Decode a mutable bitmap so that it can be drawn on
		    bmpFactoryOptions = new BitmapFactory.Options();
		    // inMutable is honoured from API 11 on; the Canvas built on this bitmap needs it
		    // mutable.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
		    {
		      bmpFactoryOptions.inMutable = true;
		    }

		    inputStream = cr.openInputStream(imageURI);
		    Bitmap bitmap = BitmapFactory.decodeStream(inputStream,
		                                               null, 
		                                               bmpFactoryOptions);
		    inputStream.close();

		    return bitmap;
		  }
		  catch (FileNotFoundException e)
		  {
		    return null;
		  }
		  catch (IOException e)
		  {
		    return null;
		  }
	  }
	  
	  
	  /**
	   * Acts only on ACTION_DOWN, so each tap stamps one copy of the current text. Returning true
	   * claims the whole gesture, so its move and up events also come here and are ignored.
	   */
	  public class CaptionTouchListener implements View.OnTouchListener
	  {
	    @Override
	    public boolean onTouch(View v, MotionEvent event)
	    {
	      if (event.getAction() == MotionEvent.ACTION_DOWN)
	      {
	        // Store touch position
	        touchX = event.getX();
	        touchY = event.getY();

	        // Map point to Bitmap pixels location
	        float[] mappedXY = mapTouchPoint(captionImageView, event);
	        // invalidate only schedules a redraw, so calling it before drawText still shows the
	        // new text.
	        captionImageView.invalidate();
	        
	        // The caption is saved on each tap so the next launch starts with the last text
	        // actually drawn.
	        SharedPreferences.Editor shared2=PreferenceManager.getDefaultSharedPreferences(AddCaption.this).edit();
	        shared2.putString("lastcaptiontext", ((EditText)findViewById(R.id.edittxt)).getText().toString());
	        shared2.commit();
	        
	        // Draw caption on bitmap
	        canvas.drawText(((EditText)findViewById(R.id.edittxt)).getText().toString(), mappedXY[0], mappedXY[1], paint);

	      }
	      
	      return true;
	    }
	  }

	  /**
	   * Inverts the ImageView's image matrix, adds the view's scroll offset, then maps the pointer
	   * position back into bitmap pixels. For example, a bitmap shown at scale 0.5 with no offset
	   * maps a tap at x = 300 to x = 600.
	   */
	  public final float[] mapTouchPoint(ImageView view, MotionEvent event)
	  {
	    // For ACTION_DOWN the action index is 0, the first pointer.
	    int currentPointerIndex = event.getActionIndex();
	    float[] touchPoint = new float[] {event.getX(currentPointerIndex), 
	    							      event.getY(currentPointerIndex)};
	    
	    Matrix inverse = new Matrix();
	    view.getImageMatrix().invert(inverse);
	    inverse.postTranslate(view.getScrollX(), view.getScrollY());
	    inverse.mapPoints(touchPoint);
	  
	    return touchPoint;
	  }
	  
	  public ImageButton fontSizeButton = null;
	  public View.OnTouchListener touchListener = null;
	  /**
	   * Replaced by ClearClickListener whenever the bitmap is reloaded, so later drawing targets
	   * the new bitmap.
	   */
	  public Canvas canvas = null;
	  public Paint paint   = null;
	  public Matrix matrix = null;
	  public float touchX = 0;
	  public float touchY = 0;
	  
	  /**
	   * Shows effectsDialog on the UI thread, saves in the background, then hides the overlay and
	   * closes the activity once saving has returned.
	   */
	  public class SaveCaptionTask extends AsyncTask<Void, Void, Void> {
		  @Override
		    public void onPreExecute()
		    {
		    	effectsDialog.setVisibility(View.VISIBLE);
		    	super.onPreExecute();
		    }

		    //** The main processing method (will be called on a background thread)
		    @Override
		    public Void doInBackground(Void... params)
		    {
		    	// Runs off the UI thread; the bitmap to save must already have been given to
		    	// DocumentManager.instance, as both apply paths do before execute().
		    	DocumentManager.instance.savePage("Edited");		    	
		        return null;
		    }

		    
		    @Override
		    public void onPostExecute(Void result)
		    {
		    	effectsDialog.setVisibility(View.GONE);
		        // RESULT_OK is set only after savePage has returned.
		        setResult(Activity.RESULT_OK);
		        finish();
		        super.onPostExecute(result);
		    }
		  
	 }
	  
	  /**
	   * Discards every caption by decoding the file again into a new bitmap, then pointing the
	   * ImageView and a new Canvas at it; paint keeps its size and colour.
	   */
	  public class ClearClickListener implements View.OnClickListener
	  {

		@Override
		public void onClick(View v) 
		{
			
				Bundle extras = getIntent().getExtras();
				if (extras != null)
					{captionBitmap = loadCaptionBitmap(extras.getString("image-path"));}
				
				captionImageView.setImageBitmap(captionBitmap);			    
				    
				 canvas = new Canvas(captionBitmap);
				 
				 
			
		}
		  
	  }
	  
	  public class CancelClickListener implements View.OnClickListener
	  {

		@Override
		public void onClick(View v) 
		{
			
			  // Leaves the file untouched and hands nothing to DocumentManager, so drawn captions
			  // are dropped.
			  setResult(Activity.RESULT_CANCELED);
			  finish();
		}
		  
	  }
	  
	  /**
	   * Does the same as the "Apply" menu item: hand over the bitmap, then save in the background.
	   */
	  public class ApplyClickListener implements View.OnClickListener
		{

			@Override
			public void onClick(View v) 
			{
				DocumentManager.instance.setCurrentBitmap(captionBitmap); 
				new SaveCaptionTask().execute();
				
			}
			
		}
		
	  
	  public class ColorClickListener implements View.OnClickListener
	  {

		@Override
		public void onClick(View v) 
		{
			// Opens the picker preselected with the stored colour, with the same fallback onCreate
			// uses.
			ColorPickerDialogFragment colorDialog=ColorPickerDialogFragment.newInstance(6, null, null, PreferenceManager.getDefaultSharedPreferences(AddCaption.this).getInt("color_3", 0xFF449DEF), true);
			colorDialog.show(getSupportFragmentManager(), "d");
			colorDialog.listener = new ColorChangeListener();
		}
		  
		public class ColorChangeListener implements ColorPickerDialogFragment.ColorPickerDialogListener
		{

			@Override
			public void onColorSelected(int dialogId,int color) 
			{					
				// Only text drawn after this uses the new colour; captions already stamped keep
				// theirs.
				SharedPreferences.Editor shared=PreferenceManager.getDefaultSharedPreferences(AddCaption.this).edit();
				shared.putInt("color_3", color);
				shared.commit();				
				findViewById(R.id.draw_color).setBackgroundColor(color);
				paint.setColor(color);

				
			}

			@Override
			public void onDialogDismissed(int dialogId) 
			{
				
			}			
			
			
		}

	  }

	  public class FontSizeClickListener implements View.OnClickListener
	  {

		@Override
		public void onClick(View v) 
		{
			// Sizes in dp, kept as strings so the chosen one can be stored as-is and parsed again
			// in onCreate.
			final String options[]={"26","30","36","42","50","60","66","72","80","88","96","106","118"};
			
			
			AlertDialog.Builder builder= new AlertDialog.Builder(AddCaption.this);
			builder.setAdapter(new ArrayAdapter<String>(AddCaption.this,android.R.layout.simple_list_item_1,options), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					float scale = getResources().getDisplayMetrics().density;
					// Same dp-to-px formula as onCreate; for example 60 at density 3.0 gives 180.5
					// px, and it affects only later taps.
					paint.setTextSize(scale *Integer.parseInt(options[which]) + 0.5f);
					SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(AddCaption.this).edit();
					editor.putString("lasttextsize", options[which]);
					editor.commit();
				}
			});
			builder.create().show();
			
		}
		  
	  }
	  

}
