package unnamed;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class ImageDownloader extends BaseImageDownloader {

    public ImageDownloader(Context context) {
        super(context);
    }
}
