package unnamed;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * The pager's image loader: Universal Image Loader's ImageLoader.
 */
public class PageImageLoader {

    public static PageImageLoader instance;

    public static synchronized PageImageLoader getInstance() {
        if (instance == null) {
            instance = new PageImageLoader();
        }
        return instance;
    }

    public void init(PoolConfig config) {
        ImageLoader.getInstance().init(config.configuration);
    }

    public void displayImage(String uri, ImageView view, DisplayOptions options, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(uri, view, options.options, listener);
    }
}
