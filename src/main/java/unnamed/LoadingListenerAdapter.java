package unnamed;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class LoadingListenerAdapter extends SimpleImageLoadingListener {
}
