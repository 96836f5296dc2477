package unnamed;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class FadeInDisplayer extends FadeInBitmapDisplayer {

    public FadeInDisplayer(int durationMillis) {
        super(durationMillis);
    }
}
