package unnamed;

import org.opencv.core.Rect;

/**
 * OpenCV's Rect, under a name that does not clash with android.graphics.Rect.
 */
public class BoundingRect extends Rect {

    public BoundingRect(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public BoundingRect(Rect rect) {
        super(rect.x, rect.y, rect.width, rect.height);
    }
}
