package unnamed;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

import java.util.List;

/**
 * The corner matrix of a perspective warp.
 */
public class CornerMatBuilder {

    // Four points as one CV_32FC2 column, in the order given, for getPerspectiveTransform.
    public static Mat build(List<Point2d> corners) {
        Mat mat = new Mat(4, 1, CvType.CV_32FC2);
        for (int i = 0; i < 4; i++) {
            mat.put(i, 0, corners.get(i).x, corners.get(i).y);
        }
        return mat;
    }
}
