package unnamed;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

public class BitmapImageDecoder extends BaseImageDecoder {

    public BitmapImageDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }
}
