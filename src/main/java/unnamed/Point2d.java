package unnamed;

import org.opencv.core.Point;

/**
 * OpenCV's Point.
 */
public class Point2d extends Point {

    public Point2d(double x, double y) {
        super(x, y);
    }

    // The contour points of OpenCV as Point2d.
    public static Point2d[] of(Point[] points) {
        Point2d[] result = new Point2d[points.length];
        for (int i = 0; i < points.length; i++) {
            result[i] = new Point2d(points[i].x, points[i].y);
        }
        return result;
    }
}
