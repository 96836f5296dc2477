package unnamed;

import com.nostra13.universalimageloader.utils.L;

public class ImageLog {

    public static void warn(String message) {
        L.w(message);
    }

    public static void error(Throwable e) {
        L.e(e);
    }
}
