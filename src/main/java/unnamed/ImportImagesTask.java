package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.darsh.multipleimageselect.models.Image;

import java.util.ArrayList;

import melmelio.cam.doc.scanner.Bunch_to_single;
import melmelio.cam.doc.scanner.MainActivity;

/**
 * Makes a new document of the images picked in the gallery, named as the camera button names
 * one, saves each image as a page (Original, then Edited with its thumbnail) and opens it in
 * Bunch_to_single. An image that cannot be decoded is skipped.
 */
public class ImportImagesTask extends AsyncTask<Void, Void, Void> {

    public final MainActivity activity;
    public final ArrayList<Image> images;
    public ProgressDialog progressDialog;

    public ImportImagesTask(MainActivity activity, ArrayList<Image> images) {
        this.activity = activity;
        this.images = images;
    }

    @Override
    public void onPreExecute() {
        DocumentManager manager = DocumentManager.getInstance(activity);
        String docName = "NewDoc00";
        int iter = 0;
        while (manager.pagePaths.contains(docName)) {
            docName = "NewDoc" + String.format("%02d", iter++);
        }
        manager.docName = docName;
        manager.skipTimestampUpdate = false;
        AppConstants.currentDocName = docName;

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please Wait....");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public Void doInBackground(Void... voids) {
        for (Image image : images) {
            Bitmap bitmap = BitmapFactory.decodeFile(image.path);
            if (bitmap == null) {
                continue;
            }
            DocumentManager.instance.setCurrentBitmap(MainActivity.scaleBitmapOf(activity, bitmap));
            DocumentManager.instance.savePage("Original");
            DocumentManager.instance.savePage("Edited");
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        progressDialog.dismiss();
        activity.startActivity(new Intent(activity, Bunch_to_single.class));
    }
}
