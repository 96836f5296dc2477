/*
 * Rotation screen for the page held by DocumentManager. Each rotate button turns the current
 * bitmap a quarter turn on a background task and stores the result back as the current bitmap.
 * Next saves the page under "Edited" only when the manager's pending flag is set, then returns
 * RESULT_OK; back returns result code 9 without saving.
 */
package melmelio.cam.doc.scanner;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.DocumentManager;

public class Rotate extends AppCompatActivity {

    public ImageView imageView = null;
    public LinearLayout progressLayout = null;
    public TextView progressText = null;

    /**
     * The argument "right" rotates 90 degrees clockwise, and any other value rotates 270 degrees,
     * a quarter turn the other way. Width and height swap, so an 800x600 page becomes 600x800.
     */
    public class RotateTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {

            Bitmap image = DocumentManager.getInstance(getApplicationContext()).getCurrentBitmap();

            Matrix m = new Matrix();
            if (params[0].equals("right"))
                m.postRotate(90);
            else
                m.postRotate(270);

            Bitmap bmp = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, true);
            DocumentManager.getInstance(getApplicationContext()).setCurrentBitmap(bmp);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressLayout.setVisibility(View.GONE);
            // Reads the rotated bitmap back from the manager instead of keeping a local reference,
            // so the view always shows what is stored.
            imageView.setImageBitmap(DocumentManager.getInstance(getApplicationContext()).getCurrentBitmap());

            super.onPostExecute(result);

        }

        @Override
        protected void onPreExecute() {
            // The progress overlay is shown while rotating. Tasks started with execute run one
            // after another, so quick repeated taps rotate in order.
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText("Please wait..");

            super.onPreExecute();
        }
    }

    /**
     * Writes the current page through DocumentManager.savePage in the background, then hides the
     * overlay, returns RESULT_OK and closes the screen.
     */
    public class SaveTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            DocumentManager.instance.savePage("Edited");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressLayout.setVisibility(View.GONE);
            setResult(RESULT_OK);
            finish();

            super.onPostExecute(result);

        }

        @Override
        protected void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText("Please wait..");

            super.onPreExecute();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(9);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rotate);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTitle("Rotate");

        imageView = (ImageView) findViewById(R.id.actualimage);

        // Shows the current bitmap immediately; the progress overlay stays hidden until a task
        // runs.
        imageView.setImageBitmap(DocumentManager.getInstance(getApplicationContext()).getCurrentBitmap());

        progressLayout = (LinearLayout) findViewById(R.id.effectsdialog);
        progressText = (TextView) findViewById(R.id.effecttext);
        progressLayout.setVisibility(View.GONE);

        findViewById(R.id.crop_apply).setVisibility(View.VISIBLE);
        findViewById(R.id.rotate_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RotateTask().execute("left");
            }
        });

        findViewById(R.id.rotate_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RotateTask().execute("right");
            }
        });

        findViewById(R.id.rotate_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DocumentManager manager = DocumentManager.instance;

                // pending is cleared before the save starts, so a second tap during the save
                // finishes at once with RESULT_OK instead of saving again.
                if (manager.pending) {
                    manager.pending = false;
                    new SaveTask().execute();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

}
