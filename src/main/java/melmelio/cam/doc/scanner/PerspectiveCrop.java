/*
 * Lets the user crop a page out of a photo: it loads the current bitmap from DocumentManager,
 * finds a page-like quadrilateral with OpenCV, and places the four TouchImage handles on it so the
 * user can adjust them. onCreate shows the bitmap, registers PreDrawScaler to compute offsetX and
 * offsetY once the view is measured, and starts DetectTask, which runs detectCorners on a
 * background thread and then reveals the handles and enables the apply button. detectCorners works
 * on a quarter-size copy and maps its results to view coordinates with toViewX and toViewY.
 * WarpTask maps the handles back to originalBitmap pixels with viewToImagePoint and straightens
 * the quad with warpToQuad. The result becomes the current bitmap, and when
 * DocumentManager.instance.pending is set SaveTask stores the page before the activity finishes
 * with RESULT_OK.
 */
package melmelio.cam.doc.scanner;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import melmelio.cam.doc.scanner.ocr.TouchImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import unnamed.ApproxContour;
import unnamed.BoundingRect;
import unnamed.CornerMatBuilder;
import unnamed.DocumentManager;
import unnamed.Point2d;
import unnamed.SquareContour;

/**
 * State here is shared between the UI thread and the AsyncTasks below: detectCorners and
 * WarpTask.doInBackground read originalBitmap, imageView and the touchImage corners off the UI
 * thread, while the task callbacks update the views.
 */
public class PerspectiveCrop extends AppCompatActivity {
    /**
     * Set by CancelClickListener when no page is pending; detectCorners checks it in its channel,
     * threshold and contour loops and skips placing handles once it is true.
     */
    public boolean cropCancelled = false;
    public TouchImage touchImage = null;
    /**
     * Bitmap being cropped, in whose pixel coordinates viewToImagePoint and warpToQuad work;
     * PreDrawScaler may swap it for an enlarged copy.
     */
    public Bitmap originalBitmap = null;
    /**
     * Written by WarpTask.doInBackground and handed to DocumentManager in WarpTask.onPostExecute.
     */
    public Bitmap croppedBitmap = null;
    public ImageView imageView = null;
    public LinearLayout progressLayout = null;
    public TextView statusText = null;
    public Button applyButton = null;
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_perspective);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        cropCancelled = false;
        setTitle("Crop");
        progressLayout = (LinearLayout) findViewById(R.id.effectsdialog);
        progressLayout.setVisibility(View.GONE);
        statusText = (TextView) findViewById(R.id.effecttext);
        applyButton = (Button) findViewById(R.id.apply_crop);
        touchImage = (TouchImage) findViewById(R.id.touchImage);
        imageView = (ImageView) findViewById(R.id.actualimage);
        // Requests a save labelled Original of the page before any crop, then reads the current
        // bitmap that this screen edits.
        DocumentManager.instance.saveInBackground("Original");
        originalBitmap = DocumentManager.instance.getCurrentBitmap();
        imageView.setImageBitmap(originalBitmap);
        // The centering offsets depend on the measured view size, which is not known yet, so they
        // are computed in a one-shot pre-draw callback.
        imageView.getViewTreeObserver().addOnPreDrawListener(new PreDrawScaler());

// Start lengthy operation in a background thread
        new DetectTask().execute();
// We detect the crop area at startup.
        touchImage.setOnTouchListener(new TouchPassthroughListener());
        View cropApply = findViewById(R.id.crop_apply);
        cropApply.setVisibility(View.VISIBLE);
        View doneButton = findViewById(R.id.apply_crop);
        // applyButton and doneButton are the same apply_crop view, so DetectTask and WarpTask
        // disable the very button that starts the warp.
        doneButton.setOnClickListener(new ApplyClickListener());
        View cancelButton = findViewById(R.id.cancel_crop);
        cancelButton.setOnClickListener(new CancelClickListener());
    }

    /**
     * Runs our OpenCV detection algorithm
     */
    public static void runDetection(PerspectiveCrop parent) {
        // Called from DetectTask.doInBackground, so the whole detection runs off the UI thread.
        parent.detectCorners();
    }

    public class ApplyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each click starts a new warp from the handles' current positions.
            new WarpTask().execute();
        }

    }

    public class CancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // With a page pending, cancelling still saves it as Edited through SaveTask, which
            // finishes the activity; no warp runs, so the current bitmap is left as it was.
            if(DocumentManager.instance.pending) {
                DocumentManager.instance.pending = false;
                new SaveTask().execute();
            }
            else {
                // A detection still running stops at its next check of this flag.
                cropCancelled = true;
                setResult(RESULT_OK);
                finish();
            }
        }

    }

    /**
     * Pairs a bounding box with the contour it came from; the inherited rectangle is zeroed and
     * every method reads bounds instead. Sorting a list of these puts the largest box first.
     */
    public class CandidateRect extends BoundingRect implements Comparable {
        public BoundingRect bounds;
        public SquareContour contour = null;

        public CandidateRect(BoundingRect rect) {
            super(0, 0, 0, 0);
            bounds = rect;
        }

        public CandidateRect(BoundingRect rect, SquareContour contour) {
            super(0, 0, 0, 0);
            bounds = rect;
            this.contour = contour;
        }

        /**
         * True when that box lies wholly inside this one, edges included, with right and bottom
         * taken as x + width and y + height; for example (0,0)-(100,100) contains (10,10)-(50,50)
         * but not (50,50)-(150,150).
         */
        public boolean containsRect(CandidateRect that) {
            return new Rect(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height) //
                    .contains( //
                            new Rect(that.bounds.x, that.bounds.y, that.bounds.x + that.bounds.width, that.bounds.y + that.bounds.height));
        }

        public double boundsArea() {
            return bounds.area();
        }

        @Override
        public int compareTo(Object candidate) {
            // Areas are truncated to int before subtracting, so a box of area 500 compared with
            // one of 300 gives 300 - 500 = -200 and sorts first.
            return (int) ((CandidateRect) candidate).boundsArea() - (int) boundsArea();
        }
    }

    /**
     * Distance from a detected contour corner to one corner of the assembled box; detectCorners
     * numbers the box corners 1 top left, 2 bottom left, 3 bottom right and 4 top right.
     */
    public class CornerDistance implements Comparable {
        public final Double distance;
        public final int cornerIndex;
        public Point2d corner;

        public CornerDistance(Double distance, int cornerIndex, Point2d corner) {
            this.distance = distance;
            this.cornerIndex = cornerIndex;
            this.corner = corner;
        }

        @Override
        public int compareTo(Object another) {
            CornerDistance candidate = (CornerDistance) another;
            // Ascending order, so after sorting the nearest box corner is at index 0.
            return distance < candidate.distance ? -1 : distance > candidate.distance ? 1 : 0;
        }
    }

    /**
     * Contour with a score that detectCorners sets to its box's area as a whole percent of the
     * detection image.
     */
    public class RankedContour implements Comparable {
        public final SquareContour contour;
        public final int score;

        public RankedContour(SquareContour contour, int score) {
            this.contour = contour;
            this.score = score;
        }

        @Override
        public int compareTo(Object another) {
            RankedContour rank = (RankedContour) another;
            // Higher scores compare lower, so sorting would put them first.
            return score < rank.score ? 1 : score > rank.score ? -1 : 0;
        }

    }

    public class DetectTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... arg0) {
            runDetection(PerspectiveCrop.this);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // The corner fields were written during doInBackground; midpoints are refreshed and
            // the view redrawn here on the UI thread before the handles are shown.
            touchImage.updateMidpoints();
            touchImage.setVisibility(View.VISIBLE);
            touchImage.invalidate();
            progressLayout.setVisibility(View.GONE);
            applyButton.setEnabled(true);
            super.onPostExecute(result);
        }

        @Override
        public void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
            // Keeps the warp from starting before detection has placed the corners.
            applyButton.setEnabled(false);
            super.onPreExecute();
        }
    }

    public class WarpTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... arg0) {

            // Convert points to bitmap points
            Point p1 = viewToImagePoint(touchImage.topLeft.x, touchImage.topLeft.y);
            Point p2 = viewToImagePoint(touchImage.bottomLeft.x, touchImage.bottomLeft.y);
            Point p3 = viewToImagePoint(touchImage.bottomRight.x, touchImage.bottomRight.y);
            Point p4 = viewToImagePoint(touchImage.topRight.x, touchImage.topRight.y);
            // Corners go in the order top left, bottom left, bottom right, top right, which is the
            // order warpToQuad maps onto the output's corners.
            croppedBitmap = warpToQuad(originalBitmap, p1, p2, p3, p4);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            progressLayout.setVisibility(View.GONE);
            // The warped bitmap replaces the current page before any save, so SaveTask stores the
            // cropped version.
            DocumentManager.instance.setCurrentBitmap(croppedBitmap);
            if (DocumentManager.instance.pending) {
                DocumentManager.instance.pending = false;
                new SaveTask().execute();
            }
            else {
            	setResult(RESULT_OK);
                finish();
            }
            super.onPostExecute(result);
        }

        @Override
        public void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
            statusText.setText("Please wait..");
            // Disabled so a second tap cannot start another warp while this one runs.
            applyButton.setEnabled(false);
            super.onPreExecute();
        }

    }

    /**
     * Saves the current page labelled Edited off the UI thread, then finishes with RESULT_OK.
     */
    public class SaveTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            DocumentManager.instance.savePage("Edited");
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            progressLayout.setVisibility(View.GONE);
            setResult(RESULT_OK);
            finish();
            super.onPostExecute(result);
        }

        @Override
        public void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
            statusText.setText("Please wait..");
            super.onPreExecute();
        }
    }

    public class TouchPassthroughListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The view's own handler does the dragging; its return value is ignored and the event
            // is reported as consumed.
            view.onTouchEvent(event);
            return true;
        }
    }

    // Maps p1 to the top left, p2 to the bottom left, p3 to the bottom right and p4 to the top right of the output
    public Bitmap warpToQuad(Bitmap bitmap, Point p1, Point p2, Point p3, Point p4) {

        // Output size is the spread of the corners on each axis; corners (100,80), (90,900),
        // (700,920), (720,60) sort to xs 90..720 and ys 60..920, giving 630 by 860.
        int[] xs = { p1.x, p2.x, p3.x, p4.x };
        int[] ys = { p1.y, p2.y, p3.y, p4.y };
        Arrays.sort(xs);
        Arrays.sort(ys);
        int outputWidth = xs[3] - xs[0];
        int outputHeight = ys[3] - ys[0];
        Mat sourceMat = new Mat(bitmap.getHeight(), bitmap.getHeight(), CvType.CV_8UC4);
        // bitmapToMat fills sourceMat with four-channel RGBA pixels.
        Utils.bitmapToMat(bitmap, sourceMat);
        Mat transformMat = new Mat(outputWidth, outputHeight, CvType.CV_8UC4);
        Point2d pointa = new Point2d(p1.x, p1.y);
        Point2d pointb = new Point2d(p2.x, p2.y);
        Point2d pointc = new Point2d(p3.x, p3.y);
        Point2d pointd = new Point2d(p4.x, p4.y);
        List<Point2d> input = new ArrayList<>();
        input.add(pointa);
        input.add(pointb);
        input.add(pointc);
        input.add(pointd);
        Mat startM = CornerMatBuilder.build(input);
        // Destination corners run in the same order as the input list; for the 630 by 860 example
        // they are (0,0), (0,860), (630,860), (630,0).
        Point2d pointm = new Point2d(0, 0);
        Point2d pointn = new Point2d(0, outputHeight);
        Point2d pointx = new Point2d(outputWidth, outputHeight);
        Point2d pointy = new Point2d(outputWidth, 0);
        List<Point2d> outPutPoint = new ArrayList<>();
        outPutPoint.add(pointm);
        outPutPoint.add(pointn);
        outPutPoint.add(pointx);
        outPutPoint.add(pointy);
        Mat endM = CornerMatBuilder.build(outPutPoint);
        // Four source and four destination points fix the 3x3 homography; warpPerspective then
        // samples the source bicubically into an outputWidth by outputHeight image.
        Mat perspectiveTransform = Imgproc.getPerspectiveTransform(startM, endM);
        Imgproc.warpPerspective(sourceMat, transformMat, perspectiveTransform, new Size(outputWidth, outputHeight), Imgproc.INTER_CUBIC);
        // RGB_565 has no alpha, and matToBitmap converts the four-channel result into it.
        Bitmap result = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.RGB_565);
        Utils.matToBitmap(transformMat, result);
        return result;

    }

    /**
     * Cosine of the angle at point3 between the rays to point2 and point1, taken as the dot
     * product over the product of lengths; a right angle gives 0 and 45 degrees about 0.707. The
     * 1e-10 keeps the division finite when a point coincides with point3, giving 0.
     */
    public final double cosineAngle(Point2d point1, Point2d point2, Point2d point3) {
        double dx1 = point2.x - point3.x;
        double dy1 = point2.y - point3.y;
        double dx2 = point1.x - point3.x;
        double dy2 = point1.y - point3.y;
        return (dx1 * dx2 + dy1 * dy2) / Math.sqrt((dx2 * dx2 + dy2 * dy2) * (dx1 * dx1 + dy1 * dy1) + 1e-10);
    }

    /**
     * Margins in view pixels between the view edge and the centered bitmap, set by PreDrawScaler;
     * toViewX and toViewY add them, viewToImagePoint subtracts them, and both stay 0 until it
     * runs.
     */
    public int offsetX = 0;
    public int offsetY = 0;

    /**
     * Maps a bitmap x to the view by fitting the bitmap inside the view: if width-fitting would
     * overflow the height, the drawn width shrinks. Example: view 1080x1500, bmp 270x480:
     * 1080/270*480 = 1920 > 1500, so width becomes 843.75, scale 3.125, x 100 gives 313, plus an
     * offsetX of 119 gives 432.
     */
    public float toViewX(double x, Bitmap bmp) {

        int imageHeight = imageView.getHeight();
        float imgScaledHeight = (float) bmp.getHeight();
        float imgScaledWidth = (float) bmp.getWidth();
        float viewWidth = (float) imageView.getWidth();
        float scaledHeightOld = viewWidth / imgScaledWidth * imgScaledHeight;
        float height = (float) imageHeight;
        if (scaledHeightOld > height) {
            viewWidth = height / imgScaledHeight * imgScaledWidth;
        }
        float scale = viewWidth / imgScaledWidth;
        return Math.round(scale * Math.round(x)) + offsetX;
    }

    /**
     * Same fit rule as toViewX, computed from the drawn height; with the 1080x1500 view and
     * 270x480 bmp the height is 1500, scale 3.125, so y 200 gives 625 plus offsetY.
     */
    public float toViewY(double y, Bitmap bmp) {
        int imageHeight = imageView.getHeight();
        float imgScaledHeight = (float) bmp.getHeight();
        float imgScaledWidth = (float) bmp.getWidth();
        float viewWidth = (float) imageView.getWidth();
        float scaledHeightOld = viewWidth / imgScaledWidth * imgScaledHeight;
        float height = imageHeight;
        float scaledHeight;
        if (scaledHeightOld > height) {
            scaledHeight = height;
        } else {
            scaledHeight = scaledHeightOld;
        }
        float scale = scaledHeight / imgScaledHeight;
        return (float) Math.round(scale * Math.round(y)) + offsetY;
    }

    /**
     * Inverse of toViewX and toViewY, but scaled to originalBitmap instead of the bitmap those
     * were given. With a 1080x1920 original in the same view, drawn size is 843.75x1500, so view x
     * 432 minus offsetX 119 is 313, times 1.28 gives 401, about four times the detection x of 100.
     */
    public Point viewToImagePoint(float x, float y) {
        x -= offsetX;
        y -= offsetY;
        int imageHeight = imageView.getHeight();
        float imgScaledHeight = (float) originalBitmap.getHeight();
        float imgScaledWidth = (float) originalBitmap.getWidth();
        float viewWidth = (float) imageView.getWidth();
        float scaledHeightOld = viewWidth / imgScaledWidth * imgScaledHeight;
        float height = (float) imageHeight;
        float scaledHeight;
        if (scaledHeightOld > height) {
            scaledHeight = height;
            viewWidth = height / imgScaledHeight * imgScaledWidth;
        } else {
            scaledHeight = scaledHeightOld;
        }
        float scale = imgScaledHeight / scaledHeight;
        float scaledown = imgScaledWidth / viewWidth;
        return new Point(Math.round(scaledown * Math.round(x)), Math.round(scale * Math.round(y)));

    }

    public class PreDrawScaler implements ViewTreeObserver.OnPreDrawListener {

        @Override
        public boolean onPreDraw() {
            // Removing itself first makes the scaling and offset work happen for the first draw
            // only.
            imageView.getViewTreeObserver().removeOnPreDrawListener(this);

            // Scale the bitmap up when it is smaller than the view
            if (originalBitmap.getHeight() < imageView.getMeasuredHeight() || originalBitmap.getWidth() < imageView.getMeasuredWidth()) {
                // Both divisions are int before widening to double, so a 400x600 bitmap in a
                // 1080x1500 view gives 1560/600 = 2 and 1140/400 = 2, and the bitmap is redrawn at
                // 800x1200.
                double reqYscale = (imageView.getMeasuredHeight() + 60) / originalBitmap.getHeight();
                double reqXscale = (imageView.getMeasuredWidth() + 60) / originalBitmap.getWidth();
                double scale;
                if (reqYscale > reqXscale)
                    scale = reqYscale;
                else
                    scale = reqXscale;
                // Scale is already a whole number after the int division; only values above 1
                // cause a resize.
                scale = Math.ceil(scale);
                if (scale > 1) {
                    originalBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) Math.round(scale * originalBitmap.getWidth()), (int) Math.round(scale * originalBitmap.getHeight()), true);
                }
            }
            float bitmapWidth = (float) originalBitmap.getWidth();
            // Center the displayed bitmap inside the view
            if (bitmapWidth > imageView.getMeasuredWidth() * originalBitmap.getHeight() / imageView.getMeasuredHeight()) {
                float actualHeight = originalBitmap.getHeight() * imageView.getMeasuredWidth() / originalBitmap.getWidth();
                offsetY = Math.round((imageView.getMeasuredHeight() - actualHeight) / 2.0F);
                offsetY = Math.abs(offsetY);

            } else {
                // Continuing that example, 1080*1500/1920 = 843, so offsetX is round(237/2.0) =
                // 119; for the 800x1200 bitmap it is round(80/2.0) = 40.
                float actualWidth = originalBitmap.getWidth() * imageView.getMeasuredHeight() / originalBitmap.getHeight();
                offsetX = Math.round((imageView.getMeasuredWidth() - actualWidth) / 2.0F);
                offsetX = Math.abs(offsetX);
            }
            return true;
        }

    }

    /**
     * Returns the last contour whose bounding box is at least as wide and as tall as those of the contours before it
     */
    public SquareContour largestContour(List<SquareContour> contours) {
        // Starts from 0 by 0, so the first contour always qualifies and later ties win; boxes
        // 200x300, 250x280, 220x310 select index 2, since 250x280 is shorter than 300. An empty
        // list makes contours.get(0) throw.
        int idxLargest = 0;
        int largestWidth = 0;
        int largestHeight = 0;
        for (int idx = 0; idx < contours.size(); idx++) {
            BoundingRect bound = new BoundingRect(Imgproc.boundingRect(contours.get(idx)));
            if (bound.width >= largestWidth && bound.height >= largestHeight) {
                idxLargest = idx;
                largestWidth = bound.width;
                largestHeight = bound.height;
            }
        }
        return contours.get(idxLargest);
    }

    // Finds the document outline and places the TouchImage corners on it
    public final void detectCorners() {
        Mat targetSrc = new Mat();
        Bitmap sample = originalBitmap;
        // Detection runs on a quarter-size copy, for example 270x480 from a 1080x1920 original;
        // every coordinate below is in this copy's pixels.
        Bitmap bitmap = Bitmap.createScaledBitmap(sample, sample.getWidth() / 4, sample.getHeight() / 4, false);
        Mat source = new Mat();
        Utils.bitmapToMat(bitmap, source);
        source.copyTo(targetSrc);
        // A 9-pixel median blur into targetSrc smooths noise before edge detection.
        Imgproc.medianBlur(source, targetSrc, 9);

        // These steps leave gray0 as a single-channel Mat the size of source; mixChannels below
        // needs its destination already allocated.
        Mat gray0 = new Mat(targetSrc.size(), targetSrc.type());
        Imgproc.cvtColor(gray0, gray0, Imgproc.COLOR_RGB2GRAY);
        Imgproc.pyrDown(gray0, gray0, new Size(source.cols() / 2.0, source.rows() / 2));
        Size sourceSize = source.size();
        Imgproc.pyrUp(gray0, gray0, sourceSize);


        Mat gray = new Mat();

        List<MatOfPoint> contours = new ArrayList<>();
        List<SquareContour> squares = new ArrayList<>();

        List<SquareContour> listPointSquare11 = new ArrayList<>();
        List<SquareContour> listPointSquare12 = new ArrayList<>();
        List<SquareContour> listPointSquare13 = new ArrayList<>();
        List<SquareContour> listPointSquare14 = new ArrayList<>();
        List<SquareContour> listPointSquare15 = new ArrayList<>();

        List<SquareContour> rectListPointSquare11 = new ArrayList<>();
        List<SquareContour> rectListPointSquare12 = new ArrayList<>();
        List<SquareContour> rectListPointSquare13 = new ArrayList<>();
        List<SquareContour> rectListPointSquare14 = new ArrayList<>();
        List<SquareContour> rectListPointSquare15 = new ArrayList<>();
        // Check each of the three colour channels
        for (int channel = 0; channel < 3; channel++) {
            if (cropCancelled)
                break;
            // Pairs input channel channel with output channel 0, so gray0 receives the red, green
            // and blue planes in turn.
            int ch[] = new int[]{channel, 0};
            MatOfInt values = new MatOfInt(ch);
            List<Mat> src = new ArrayList<>();
            List<Mat> dst = new ArrayList<>();
            src.add(0, targetSrc);
            dst.add(0, gray0);
            Core.mixChannels(src, dst, values);
            gray0 = dst.get(0);
            // Find squares at each threshold level
            for (int threshold = 0; threshold < 2; threshold++) {
                if (cropCancelled)
                    break;

                if (threshold >= 0) {
                    // Use Canny instead of zero threshold level!
                    // Canny helps to catch squares with gradient shading
                    Imgproc.Canny(gray0, gray, 20.0, 50.0);
                    // Dilating the Canny edges with a 3x3 kernel closes small gaps so page
                    // outlines form closed contours.
                    Mat dilateElem = Mat.ones(3, 3, CvType.CV_8U);
                    Imgproc.dilate(gray, gray, dilateElem);
                }
                else {
                    // Apply threshold if not 0'th level
                    Imgproc.threshold(gray0, gray, (threshold + 1) * 255 / 2, 255, Imgproc.THRESH_TOZERO);
                }
                // RETR_LIST returns every contour without hierarchy; CHAIN_APPROX_SIMPLE keeps
                // only the end points of straight runs.
                Imgproc.findContours(gray, contours, new Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
                ApproxContour approx = new ApproxContour();
                MatOfPoint2f contour2f = new MatOfPoint2f();
                SquareContour approxInt = new SquareContour();

                // Test contours
                for (int i = 0; i < contours.size(); i++) {
                    if (cropCancelled)
                        break;
                    MatOfPoint contour = contours.get(i);
                    contour.convertTo(contour2f, CvType.CV_32F);
                    // Epsilon is 2 percent of the closed perimeter: a contour 1400 pixels around
                    // is simplified with a 28-pixel tolerance.
                    double arcLength = Imgproc.arcLength(contour2f, true) * 0.02;
                    Imgproc.approxPolyDP(contour2f, approx, arcLength, true);
                    approx.convertTo(approxInt, CvType.CV_32S);
                    // Keeps convex quadrilaterals larger than 1000 square pixels of the
                    // quarter-size image, about 32 by 32.
                    if (approx.vertexCount() == 4 && //
                            Math.abs(Imgproc.contourArea(approx)) > 1000 && //
                            Imgproc.isContourConvex(approxInt)) {
                        Point2d points[] = approx.corners();
                        //Find max cosine of all angle, cosine should be close to 0
                        double maxCosine = 0;
                        // j from 2 to 4 takes the angle at points[j - 1] between points[j - 2] and
                        // points[j % 4], so the angles at corners 1, 2 and 3 are measured.
                        for (int j = 2; j < 5; j++) {
                            // find the maximum cosine of the angle between joint edges
                            double cosine = Math.abs(cosineAngle(points[j % 4], points[j - 2], points[j - 1]));
                            maxCosine = Math.max(maxCosine, cosine);
                        }
                        if (maxCosine < 1.1) {
                            SquareContour square = new SquareContour();
                            approx.convertTo(square, CvType.CV_32S);

                            // Buckets by the worst corner: a maxCosine of 0.2 goes to list 11,
                            // while a 45-degree corner at about 0.707 goes to list 14.
                            if (maxCosine < 0.3) {
                                listPointSquare11.add(square);
                            }
                            else if (maxCosine < 0.5) {
                                listPointSquare12.add(square);
                            }
                            else if (maxCosine < 0.7) {
                                listPointSquare13.add(square);
                            }
                            else if (maxCosine < 0.9) {
                                listPointSquare14.add(square);
                            }
                            else if (maxCosine < 1.1) {
                                listPointSquare15.add(square);
                            }
                        }
                    }
                    // Polygons with more than four corners are judged by their bounding rectangle
                    else if (approx.vertexCount() > 4 && Math.abs(Imgproc.contourArea(approx)) > 1000) {
                        // Polygons with more than four vertices are scored by their bounding box.
                        BoundingRect box = new BoundingRect(Imgproc.boundingRect(approxInt));
                        // Corners are listed top left, top right, bottom left, bottom right, so
                        // each tested angle has cosine width divided by diagonal: a 300 wide, 400
                        // tall box gives 0.6 and lands in rect list 13, a square gives 0.707 and
                        // lands in rect list 14.
                        Point2d[] boxCorners = new Point2d[]{new Point2d(box.x, box.y), new Point2d(box.x + box.width, box.y), new Point2d(box.x, box.y + box.height), new Point2d(box.x + box.width, box.y + box.height)};
                        double maxCosine = 0;
                        for (int k = 2; k < 5; k++) {
                            double cosine = Math.abs(cosineAngle(boxCorners[k % 4], boxCorners[k - 2], boxCorners[k - 1]));
                            maxCosine = Math.max(maxCosine, cosine);
                        }
                        if (maxCosine < 1.1) {
                            SquareContour square = new SquareContour();
                            approx.convertTo(square, CvType.CV_32S);
                            if (maxCosine < 0.3) {
                                rectListPointSquare11.add(square);
                            } else if (maxCosine < 0.5) {
                                rectListPointSquare12.add(square);
                            } else if (maxCosine < 0.7) {
                                rectListPointSquare13.add(square);
                            } else if (maxCosine < 0.9) {
                                rectListPointSquare14.add(square);
                            } else if (maxCosine < 1.1) {
                                rectListPointSquare15.add(square);
                            }
                        }
                    }

                }
            }
        }

        if (!cropCancelled) {
            // List that will contain CandidateRects, which are both bounding rectangles
            // and their associated contour vectors
            List<CandidateRect> boundRect = new ArrayList<>();
            // Bounding rectangles of the highest ranking candidate contours.
            List<CandidateRect> foundRects = new ArrayList<>();
            // Rectangle assembled from the found candidates.
            List<CandidateRect> assembledRects = new ArrayList<>();
            squares.clear();
            // Buckets are tried from most to least rectangular, alternating four-corner contours
            // and bounding-box candidates. A bucket survives only if the box of its largest
            // contour exceeds 20 percent of source.cols() * source.rows(); otherwise it is cleared and
            // the next bucket is tried. With a product of 375000, a 300x400 box gives 32 and is
            // kept, while a 200x300 box gives 16 and is dropped.
            if (squares.size() == 0 && listPointSquare11.size() > 0) {
                squares.addAll(listPointSquare11);
                BoundingRect rect = new BoundingRect(Imgproc.boundingRect(largestContour(squares)));
                // area2 reduces to height times width of the box.
                int area2 = (rect.y + rect.height - rect.y) * (rect.x + rect.width - rect.x);
                double area3 = area2 * 100 / (source.cols() * source.rows());
                if (area3 <= 20)
                    squares.clear();

            }
            if (squares.size() == 0 && rectListPointSquare11.size() > 0) {
                squares.addAll(rectListPointSquare11);
                BoundingRect rect = new BoundingRect(Imgproc.boundingRect(largestContour(squares)));
                int area2 = (rect.y + rect.height - rect.y) * (rect.x + rect.width - rect.x);
                double area3 = area2 * 100 / (source.cols() * source.rows());
                if (area3 <= 20)
                    squares.clear();

            }
            if (squares.size() == 0 && listPointSquare12.size() > 0) {
                squares.addAll(listPointSquare12);
                BoundingRect rect = new BoundingRect(Imgproc.boundingRect(largestContour(squares)));
                int area2 = (rect.y + rect.height - rect.y) * (rect.x + rect.width - rect.x);
                double area3 = area2 * 100 / (source.cols() * source.rows());
                if (area3 <= 20)
                    squares.clear();

            }
            if (squares.size() == 0 && rectListPointSquare12.size() > 0) {
                squares.addAll(rectListPointSquare12);
                BoundingRect rect = new BoundingRect(Imgproc.boundingRect(largestContour(squares)));
                int area2 = (rect.y + rect.height - rect.y) * (rect.x + rect.width - rect.x);
                double area3 = area2 * 100 / (source.cols() * source.rows());
                if (area3 <= 20)
                    squares.clear();

            }
            if (squares.size() == 0 && listPointSquare13.size() > 0) {
                squares.addAll(listPointSquare13);
                BoundingRect rect = new BoundingRect(Imgproc.boundingRect(largestContour(squares)));
                int area2 = (rect.y + rect.height - rect.y) * (rect.x + rect.width - rect.x);
                double area3 = area2 * 100 / (source.cols() * source.rows());
                if (area3 <= 20)
                    squares.clear();

            }
            if (squares.size() == 0 && rectListPointSquare13.size() > 0) {
                squares.addAll(rectListPointSquare13);
                BoundingRect rect = new BoundingRect(Imgproc.boundingRect(largestContour(squares)));
                int area2 = (rect.y + rect.height - rect.y) * (rect.x + rect.width - rect.x);
                double area3 = area2 * 100 / (source.cols() * source.rows());
                if (area3 <= 20)
                    squares.clear();

            }
            if (squares.size() == 0 && listPointSquare14.size() > 0) {
                squares.addAll(listPointSquare14);
                BoundingRect rect = new BoundingRect(Imgproc.boundingRect(largestContour(squares)));
                int area2 = (rect.y + rect.height - rect.y) * (rect.x + rect.width - rect.x);
                double area3 = area2 * 100 / (source.cols() * source.rows());
                if (area3 <= 20)
                    squares.clear();

            }
            if (squares.size() == 0 && rectListPointSquare14.size() > 0) {
                squares.addAll(rectListPointSquare14);
                BoundingRect rect = new BoundingRect(Imgproc.boundingRect(largestContour(squares)));
                int area2 = (rect.y + rect.height - rect.y) * (rect.x + rect.width - rect.x);
                double area3 = area2 * 100 / (source.cols() * source.rows());
                if (area3 <= 20)
                    squares.clear();

            }
            if (squares.size() == 0 && listPointSquare15.size() > 0) {
                squares.addAll(listPointSquare15);
                BoundingRect rect = new BoundingRect(Imgproc.boundingRect(largestContour(squares)));
                int area2 = (rect.y + rect.height - rect.y) * (rect.x + rect.width - rect.x);
                double area3 = area2 * 100 / (source.cols() * source.rows());
                if (area3 <= 20)
                    squares.clear();

            }
            if (squares.size() == 0 && rectListPointSquare15.size() > 0) {
                squares.addAll(rectListPointSquare15);
                BoundingRect rect = new BoundingRect(Imgproc.boundingRect(largestContour(squares)));
                int area2 = (rect.y + rect.height - rect.y) * (rect.x + rect.width - rect.x);
                double area3 = area2 * 100 / (source.cols() * source.rows());
                if (area3 <= 20)
                    squares.clear();

            }

            if (squares.size() > 0) {
                // Only the single largest surviving contour is carried forward.
                SquareContour squareContour = largestContour(squares);
                squares.clear();
                squares.add(squareContour);
                for (int i = 0; i < squares.size(); i++) {

                    BoundingRect rect = new BoundingRect(Imgproc.boundingRect(squares.get(i)));

                    SquareContour c = squares.get(i);
                    boundRect.add(new CandidateRect(rect, c));
                }
                Collections.sort(boundRect);
                int minX = 0, minY = 0, maxX = 0, maxY = 0;
                // Box limits start at the first candidate, so even if it is skipped by the 95
                // percent test the handles still frame its box.
                minX = boundRect.get(0).bounds.x;
                minY = boundRect.get(0).bounds.y;
                maxX = boundRect.get(0).bounds.x + boundRect.get(0).bounds.width;
                maxY = boundRect.get(0).bounds.y + boundRect.get(0).bounds.height;
                double imagearea = source.rows() * source.cols();
                double ar = 0;
                List<RankedContour> rankedContours = new ArrayList<>();
                int i;
                boolean first = true;
                int last = 0;
                for (i = 0; i < boundRect.size(); i++) {
                    // Box area as a percent of the detection image; boxes covering 95 percent or
                    // more are not ranked.
                    ar = boundRect.get(i).bounds.area() * 100 / imagearea;
                    if (ar < 95) {

                        CandidateRect r = boundRect.get(i);
                        int left = r.bounds.x;
                        int top = r.bounds.y;
                        int right = r.bounds.x + r.bounds.width;
                        int bottom = r.bounds.y + r.bounds.height;
                        CandidateRect assembledRect;
                        boolean flag = false;
                        // The first accepted box is never tested; later ones inside the union of
                        // accepted boxes are skipped.
                        if (foundRects.size() > 0) {
                            assembledRect = new CandidateRect(new BoundingRect(minX, minY, maxX - minX, maxY - minY));
                            flag = assembledRect.containsRect(r);
                        }

                        if (!flag) {
                            SquareContour c = r.contour;
                            // Score is the truncated area percent.
                            rankedContours.add(new RankedContour(c, (int) ar));
                            last++;
                            if (first) {
                                first = false;
                                maxY = bottom;
                                maxX = right;
                                minY = top;
                                minX = left;
                            }
                            else {
                                if (left < minX) {
                                    minX = left;
                                }
                                if (top < minY) {
                                    minY = top;
                                }
                                if (right > maxX) {
                                    maxX = right;
                                }
                                if (bottom > maxY) {
                                    maxY = bottom;
                                }
                            }
                            foundRects.add(r);
                        }
                        // At most ten contours are ranked.
                        if (last == 10) {
                            break;
                        }
                    }
                }

                // Every corner of each ranked contour becomes a candidate for snapping a handle.
                List<Point2d> corners = new ArrayList<>();
                if (rankedContours.size() > 0) {
                    for (i = 0; i < rankedContours.size(); i++) {
                        Point2d[] cors = rankedContours.get(i).contour.corners();
                        for (Point2d cor : cors) {
                            corners.add(cor);
                        }
                    }
                }

                // Create a rectangle with last found positives.
                BoundingRect finalRect = new BoundingRect(minX, minY, maxX - minX, maxY - minY);
                assembledRects.add(new CandidateRect(finalRect));

                // Integer percent of the detection image; a 200x300 box in a 270x480 image gives
                // 60000*100/129600 = 46.
                ar = (maxX - minX) * (maxY - minY) * 100 / (source.rows() * source.cols());
                // Handles are placed on the box only when it covers more than 20 percent of
                // source.cols() * source.rows(). Smaller boxes fall back to framing the whole bitmap.
                if (ar > 20) {
                    // Get the closest corners to TouchImage points.
                    touchImage.topLeft.x = toViewX(minX, bitmap);
                    // Handles start on the box corners, converted with the detection bitmap; the
                    // loops below may move each to a nearby contour corner.
                    touchImage.topLeft.y = toViewY(minY, bitmap);
                    touchImage.topRight.x = toViewX(maxX, bitmap);
                    touchImage.topRight.y = toViewY(minY, bitmap);
                    touchImage.bottomRight.x = toViewX(maxX, bitmap);
                    touchImage.bottomRight.y = toViewY(maxY, bitmap);
                    touchImage.bottomLeft.x = toViewX(minX, bitmap);
                    touchImage.bottomLeft.y = toViewY(maxY, bitmap);

                    // Each contour corner is filed under whichever box corner it is nearest to.
                    List<CornerDistance> listCorTL = new ArrayList<>();
                    List<CornerDistance> listCorBL = new ArrayList<>();
                    List<CornerDistance> listCorBR = new ArrayList<>();
                    List<CornerDistance> listCorTR = new ArrayList<>();
                    CornerDistance cornerdis;
                    Point2d cor;
                    for (int j = 0; j < corners.size(); j++) {
                        cor = corners.get(j);
                        List<CornerDistance> listCors = new ArrayList<>();
                        // Euclidean distances to the four box corners, indexed 1 to 4 in the
                        // CornerDistance order.
                        Double distL1 = Math.sqrt((cor.x - minX) * (cor.x - minX) + (cor.y - minY) * (cor.y - minY));
                        cornerdis = new CornerDistance(distL1, 1, cor);
                        listCors.add(cornerdis);

                        Double distL2 = Math.sqrt((cor.x - minX) * (cor.x - minX) + (cor.y - maxY) * (cor.y - maxY));
                        cornerdis = new CornerDistance(distL2, 2, cor);
                        listCors.add(cornerdis);

                        Double distL3 = Math.sqrt((cor.x - maxX) * (cor.x - maxX) + (cor.y - maxY) * (cor.y - maxY));
                        cornerdis = new CornerDistance(distL3, 3, cor);
                        listCors.add(cornerdis);

                        Double distL4 = Math.sqrt((cor.x - maxX) * (cor.x - maxX) + (cor.y - minY) * (cor.y - minY));
                        cornerdis = new CornerDistance(distL4, 4, cor);
                        listCors.add(cornerdis);

                        // After sorting, index 0 holds the nearest box corner.
                        Collections.sort(listCors);

                        if (listCors.get(0).cornerIndex == 1) {
                            listCorTL.add(listCors.get(0));
                        }
                        else if (listCors.get(0).cornerIndex == 2) {
                            listCorBL.add(listCors.get(0));
                        }
                        else if (listCors.get(0).cornerIndex == 3) {
                            listCorBR.add(listCors.get(0));
                        }
                        else if (listCors.get(0).cornerIndex == 4) {
                            listCorTR.add(listCors.get(0));
                        }
                    }
                    // Box diagonal, the yardstick for snapping; a 300x400 box has diagonal 500.
                    double diagDis = Math.sqrt((maxY - minY) * (maxY - minY) + (maxX - minX) * (maxX - minX));
                    if (listCorTL.size() > 0) {
                        Collections.sort(listCorTL);
                        // Distance as an integer percent of the diagonal; with diagonal 500, a
                        // corner 40 pixels away gives 8 and is snapped, one 60 pixels away gives
                        // 12 and the handle stays on the box.
                        int d = (int) (listCorTL.get(0).distance / diagDis * 100);
                        if (d < 10) {
                            touchImage.topLeft.x = toViewX(listCorTL.get(0).corner.x, bitmap);
                            touchImage.topLeft.y = toViewY(listCorTL.get(0).corner.y, bitmap);
                        }
                    }
                    if (listCorBL.size() > 0) {
                        Collections.sort(listCorBL);
                        int d = (int) (listCorBL.get(0).distance / diagDis * 100);
                        if (d < 10) {
                            touchImage.bottomLeft.x = toViewX(listCorBL.get(0).corner.x, bitmap);
                            touchImage.bottomLeft.y = toViewY(listCorBL.get(0).corner.y, bitmap);
                        }
                    }
                    if (listCorBR.size() > 0) {
                        Collections.sort(listCorBR);
                        int d = (int) (listCorBR.get(0).distance / diagDis * 100);
                        if (d < 10) {
                            touchImage.bottomRight.x = toViewX(listCorBR.get(0).corner.x, bitmap);
                            touchImage.bottomRight.y = toViewY(listCorBR.get(0).corner.y, bitmap);
                        }
                    }
                    if (listCorTR.size() > 0) {
                        Collections.sort(listCorTR);
                        int d = (int) (listCorTR.get(0).distance / diagDis * 100);
                        if (d < 10) {
                            touchImage.topRight.x = toViewX(listCorTR.get(0).corner.x, bitmap);
                            touchImage.topRight.y = toViewY(listCorTR.get(0).corner.y, bitmap);
                        }
                    }
                }
                else {
                    // Box too small: handles frame the whole detection bitmap.
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    touchImage.topLeft.x = toViewX(0, bitmap);
                    touchImage.topLeft.y = toViewY(0, bitmap);
                    touchImage.topRight.x = toViewX(width, bitmap);
                    touchImage.topRight.y = toViewY(0, bitmap);
                    touchImage.bottomRight.x = toViewX(width, bitmap);
                    touchImage.bottomRight.y = toViewY(height, bitmap);
                    touchImage.bottomLeft.x = toViewX(0, bitmap);
                    touchImage.bottomLeft.y = toViewY(height, bitmap);
                }
            }
            else {
                // No contour survived the buckets: handles frame the whole detection bitmap.
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                touchImage.topLeft.x = toViewX(0, bitmap);
                touchImage.topLeft.y = toViewY(0, bitmap);
                touchImage.topRight.x = toViewX(width, bitmap);
                touchImage.topRight.y = toViewY(0, bitmap);
                touchImage.bottomRight.x = toViewX(width, bitmap);
                touchImage.bottomRight.y = toViewY(height, bitmap);
                touchImage.bottomLeft.x = toViewX(0, bitmap);
                touchImage.bottomLeft.y = toViewY(height, bitmap);
            }
        }

    }
}
