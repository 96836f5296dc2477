package unnamed;

import org.opencv.core.MatOfPoint;

/**
 * OpenCV's MatOfPoint: a contour of integer points.
 */
public class SquareContour extends MatOfPoint {

    public Point2d[] corners() {
        return Point2d.of(toArray());
    }
}
