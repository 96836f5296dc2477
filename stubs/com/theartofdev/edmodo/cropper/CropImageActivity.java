package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Replacement for the Android Image Cropper library's screen, which no registry here serves: it
 * shows the image of CROP_IMAGE_EXTRA_SOURCE; the user drags a rectangle and confirms with the
 * button. The cut-out is written to a file in the cache and returned as a CropImage.ActivityResult
 * under CROP_IMAGE_EXTRA_RESULT; back returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

    public CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE");
        bundle.setClassLoader(getClassLoader());
        Uri source = bundle.getParcelable("CROP_IMAGE_EXTRA_SOURCE");
        CropImageOptions options = bundle.getParcelable("CROP_IMAGE_EXTRA_OPTIONS");

        cropView = new CropImageView(this);
        cropView.guidelines = options.guidelines;
        cropView.setImageBitmap(BitmapFactory.decodeFile(source.getPath()));
        Button done = new Button(this);
        done.setText("Crop");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    public void crop() {
        try {
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            cropView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            Intent data = new Intent();
            data.putExtra("CROP_IMAGE_EXTRA_RESULT", new CropImage.ActivityResult(Uri.fromFile(file)));
            setResult(RESULT_OK, data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
    }
}
