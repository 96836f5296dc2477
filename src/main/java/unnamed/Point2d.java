package unnamed;

import org.opencv.core.Point;

/**
 * OpenCV's Point.
 */
public class Point2d extends Point {

    public Point2d(double x, double y) {
        super(x, y);
    }
}
