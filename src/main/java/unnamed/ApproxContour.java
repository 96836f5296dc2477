package unnamed;

import org.opencv.core.MatOfPoint2f;

/**
 * OpenCV's MatOfPoint2f: a polygon approximating a contour.
 */
public class ApproxContour extends MatOfPoint2f {

    public int vertexCount() {
        return (int) total();
    }

    public Point2d[] corners() {
        return Point2d.of(toArray());
    }
}
