/*
 * Lets the user adjust a four-cornered crop outline over an image by dragging its corners or edge
 * midpoints. The four corner points are the shared state. The four midpoint fields are derived
 * from them and rebuilt after each drag step. On the first movement after a press, touch handling
 * picks the handle nearest the finger. It then shifts the matching corners by half of a two-event
 * movement, keeping each inside the view, and invalidates so onDraw repaints a translucent
 * quadrilateral, its outline and eight circular handles.
 */
package melmelio.cam.doc.scanner.ocr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("AppCompatCustomView")
public class TouchImage extends ImageView {
    public Point2 bottomLeft;
    public Point2 bottomMid;
    public Point2 bottomRight;
    /**
     * Half of the latest movement, truncated toward zero by integer division; this amount is added
     * to each moved coordinate.
     */
    public int deltaX;
    public int deltaY;
    /**
     * Handle chosen for the current gesture; cleared on each press and set by the first nonzero
     * movement, so one handle stays attached for the whole drag even if the finger passes nearer
     * another.
     */
    public HandleDistance activeHandle;
    public Point2 leftMid;
    public Paint paint = new Paint();
    /**
     * Holds the position from two accepted events back, not one; see the delta computation in
     * onTouchEvent.
     */
    public float prevX = 0.0f;
    public float prevY = 0.0f;
    public Point2 rightMid;
    /**
     * Field initializers run after the superclass constructor returns, so getContext() in dpToPx
     * already works here, and these two corners exist before the constructor body derives
     * midpoints from them.
     */
    public Point2 topLeft = new Point2(this, dpToPx(10), dpToPx(10));
    public Point2 topMid;
    public Point2 topRight = new Point2(this, dpToPx(240), dpToPx(10));
    /**
     * Rebuilt on every accepted movement from the current view size; null until the first drag.
     */
    public Rect viewBounds = null;
    public float x = 0.0f;
    public float y = 0.0f;


    public TouchImage(Context context, AttributeSet attrs) {
        super(context, attrs);


        // The default outline is the square spanning 10 to 240 dp on both axes.
        this.bottomRight = new Point2(this, dpToPx(240), dpToPx(240));
        this.bottomLeft = new Point2(this, dpToPx(10), dpToPx(240));
        // Midpoints are truncated to int by the Point2 constructor; for corners at y 10 and 241
        // the left midpoint's y is 125, not 125.5.
        this.leftMid = new Point2(this, (int) ((this.topLeft.x + this.bottomLeft.x) / 2.0f), (int) ((this.topLeft.y + this.bottomLeft.y) / 2.0f));
        this.bottomMid = new Point2(this, (int) ((this.bottomLeft.x + this.bottomRight.x) / 2.0f), (int) ((this.bottomLeft.y + this.bottomRight.y) / 2.0f));
        this.rightMid = new Point2(this, (int) ((this.bottomRight.x + this.topRight.x) / 2.0f), (int) ((this.bottomRight.y + this.topRight.y) / 2.0f));
        this.topMid = new Point2(this, (int) ((this.topRight.x + this.topLeft.x) / 2.0f), (int) ((this.topRight.y + this.topLeft.y) / 2.0f));
        this.activeHandle = null;
        this.paint.setDither(true);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setAntiAlias(true);
        this.paint.setColor(Color.CYAN);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth((float) dpToPx(2));
    }

    public int dpToPx(int dp) {
        // Scales by horizontal physical dpi over the 160 baseline rather than by logical density,
        // so with xdpi 320, 10 dp becomes 20 px, and with xdpi 240 it becomes 15 px.
        return Math.round(((float) dp) * (getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // One Paint is reused for every shape, so style, alpha and color are switched between
        // passes; the translucent fill goes first so the opaque outline lands on top of it.
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAlpha(80);
        Path p = new Path();
        p.reset();
        p.moveTo(this.topLeft.x, this.topLeft.y);
        p.lineTo(this.bottomLeft.x, this.bottomLeft.y);
        p.lineTo(this.bottomRight.x, this.bottomRight.y);
        p.lineTo(this.topRight.x, this.topRight.y);
        p.close();
        canvas.drawPath(p, this.paint);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setAlpha(255);
        canvas.drawLine(this.topLeft.x, this.topLeft.y, this.bottomLeft.x, this.bottomLeft.y, this.paint);
        canvas.drawLine(this.bottomLeft.x, this.bottomLeft.y, this.bottomRight.x, this.bottomRight.y, this.paint);
        canvas.drawLine(this.bottomRight.x, this.bottomRight.y, this.topRight.x, this.topRight.y, this.paint);
        canvas.drawLine(this.topRight.x, this.topRight.y, this.topLeft.x, this.topLeft.y, this.paint);
        // Stroked rings of radius 12 dp mark the four corner and four midpoint handles.
        canvas.drawCircle(this.topLeft.x, this.topLeft.y, (float) dpToPx(12), this.paint);
        canvas.drawCircle(this.bottomLeft.x, this.bottomLeft.y, (float) dpToPx(12), this.paint);
        canvas.drawCircle(this.bottomRight.x, this.bottomRight.y, (float) dpToPx(12), this.paint);
        canvas.drawCircle(this.topRight.x, this.topRight.y, (float) dpToPx(12), this.paint);
        canvas.drawCircle(this.leftMid.x, this.leftMid.y, (float) dpToPx(12), this.paint);
        canvas.drawCircle(this.bottomMid.x, this.bottomMid.y, (float) dpToPx(12), this.paint);
        canvas.drawCircle(this.rightMid.x, this.rightMid.y, (float) dpToPx(12), this.paint);
        canvas.drawCircle(this.topMid.x, this.topMid.y, (float) dpToPx(12), this.paint);
        // A second pass fills the same circles with half-transparent white over the cyan rings.
        this.paint.setColor(Color.WHITE);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAlpha(125);
        canvas.drawCircle(this.topLeft.x, this.topLeft.y, (float) dpToPx(12), this.paint);
        canvas.drawCircle(this.bottomLeft.x, this.bottomLeft.y, (float) dpToPx(12), this.paint);
        canvas.drawCircle(this.bottomRight.x, this.bottomRight.y, (float) dpToPx(12), this.paint);
        canvas.drawCircle(this.topRight.x, this.topRight.y, (float) dpToPx(12), this.paint);
        canvas.drawCircle(this.leftMid.x, this.leftMid.y, (float) dpToPx(12), this.paint);
        canvas.drawCircle(this.bottomMid.x, this.bottomMid.y, (float) dpToPx(12), this.paint);
        canvas.drawCircle(this.rightMid.x, this.rightMid.y, (float) dpToPx(12), this.paint);
        canvas.drawCircle(this.topMid.x, this.topMid.y, (float) dpToPx(12), this.paint);
        // Restores cyan because the next onDraw starts its fill from the paint's current color;
        // without this the quadrilateral would be filled white.
        this.paint.setColor(Color.CYAN);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press only records the start position and clears the handle; its dx and dy come out
        // zero, so nothing moves until a later event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.prevX = event.getX();
            this.prevY = event.getY();
            this.x = event.getX();
            this.y = event.getY();
            this.activeHandle = null;
        }
        // prevX lags two events behind. A press at 100 and a move to 110 give dx 10 and delta 5; a
        // next move to 120 gives dx 120 minus 100, so 20, and delta 10. Halving the two-step span
        // approximates one step.
        int dx = (int) (event.getX() - this.prevX);
        int dy = (int) (event.getY() - this.prevY);
        // Events with no whole-pixel change leave all state untouched, so prevX and x are not
        // advanced for them.
        if (!(dx == 0 && dy == 0)) {
            this.prevX = this.x;
            this.prevY = this.y;
            this.x = event.getX();
            this.y = event.getY();
            this.deltaX = dx / 2;
            this.deltaY = dy / 2;
            if (this.activeHandle == null) {
                // Corners are 1-4; edge midpoints use the two-digit code of the corners they join.
                List<HandleDistance> distances = new ArrayList<>();
                // Selection uses the position of this movement event, not the press position.
                float touchX = event.getX();
                float touchY = event.getY();
                distances.add(new HandleDistance(Math.sqrt((this.topLeft.y - touchY) * (this.topLeft.y - touchY) + (this.topLeft.x - touchX) * (this.topLeft.x - touchX)), 1));
                distances.add(new HandleDistance(Math.sqrt((this.bottomLeft.y - touchY) * (this.bottomLeft.y - touchY) + (this.bottomLeft.x - touchX) * (this.bottomLeft.x - touchX)), 2));
                distances.add(new HandleDistance(Math.sqrt((this.bottomRight.y - touchY) * (this.bottomRight.y - touchY) + (this.bottomRight.x - touchX) * (this.bottomRight.x - touchX)), 3));
                distances.add(new HandleDistance(Math.sqrt((this.topRight.y - touchY) * (this.topRight.y - touchY) + (this.topRight.x - touchX) * (this.topRight.x - touchX)), 4));
                distances.add(new HandleDistance(Math.sqrt((this.leftMid.y - touchY) * (this.leftMid.y - touchY) + (this.leftMid.x - touchX) * (this.leftMid.x - touchX)), 12));
                distances.add(new HandleDistance(Math.sqrt((this.bottomMid.y - touchY) * (this.bottomMid.y - touchY) + (this.bottomMid.x - touchX) * (this.bottomMid.x - touchX)), 23));
                distances.add(new HandleDistance(Math.sqrt((this.rightMid.y - touchY) * (this.rightMid.y - touchY) + (this.rightMid.x - touchX) * (this.rightMid.x - touchX)), 34));
                distances.add(new HandleDistance(Math.sqrt((this.topMid.y - touchY) * (this.topMid.y - touchY) + (this.topMid.x - touchX) * (this.topMid.x - touchX)), 41));
                // Collections.sort is stable, so on equal distances the handle added first wins,
                // which puts corners ahead of midpoints.
                Collections.sort(distances);
                this.activeHandle = distances.get(0);
            }
            // One is added because Rect.contains excludes the right and bottom edges; with width
            // 1080 the bounds reach 1081, so an x of 1080 is still accepted and 1081 is rejected.
            int width = getWidth() + 1;
            int height = getHeight() + 1;
            this.viewBounds = new Rect(0, 0, width, height);
            // Each block moves one corner when its own code or an edge touching it is active. Each
            // axis is applied, then undone if the point leaves the view. The extra code test also
            // undoes the axis along the edge, so edge handles move only across it: 12 keeps
            // topLeft's y and 41 keeps its x.
            if (this.activeHandle.handleIndex == 1 || this.activeHandle.handleIndex == 12 || this.activeHandle.handleIndex == 41) {
                this.topLeft.x += (float) this.deltaX;
                // The x check runs before y has changed, and the y check below sees the already
                // accepted x.
                if (!(this.viewBounds.contains((int) this.topLeft.x, (int) this.topLeft.y) && this.activeHandle.handleIndex != 41)) {
                    this.topLeft.x -= (float) this.deltaX;
                }
                this.topLeft.y += (float) this.deltaY;
                if (!(this.viewBounds.contains((int) this.topLeft.x, (int) this.topLeft.y) && this.activeHandle.handleIndex != 12)) {
                    this.topLeft.y -= (float) this.deltaY;
                }
            }
            // Edge 23 undoes x, so the bottom edge moves only vertically, while edge 12 undoes y.
            if (this.activeHandle.handleIndex == 2 || this.activeHandle.handleIndex == 23 || this.activeHandle.handleIndex == 12) {
                this.bottomLeft.x += (float) this.deltaX;
                if (!(this.viewBounds.contains((int) this.bottomLeft.x, (int) this.bottomLeft.y) && this.activeHandle.handleIndex != 23)) {
                    this.bottomLeft.x -= (float) this.deltaX;
                }
                this.bottomLeft.y += (float) this.deltaY;
                if (!(this.viewBounds.contains((int) this.bottomLeft.x, (int) this.bottomLeft.y) && this.activeHandle.handleIndex != 12)) {
                    this.bottomLeft.y -= (float) this.deltaY;
                }
            }
            // Edge 23 keeps this corner's x and edge 34 keeps its y, matching the bottomLeft and
            // topRight blocks.
            if (this.activeHandle.handleIndex == 3 || this.activeHandle.handleIndex == 23 || this.activeHandle.handleIndex == 34) {
                this.bottomRight.x += (float) this.deltaX;
                if (!(this.viewBounds.contains((int) this.bottomRight.x, (int) this.bottomRight.y) && this.activeHandle.handleIndex != 23)) {
                    this.bottomRight.x -= (float) this.deltaX;
                }
                this.bottomRight.y += (float) this.deltaY;
                if (!(this.viewBounds.contains((int) this.bottomRight.x, (int) this.bottomRight.y) && this.activeHandle.handleIndex != 34)) {
                    this.bottomRight.y -= (float) this.deltaY;
                }
            }
            // Edge 41 shares this corner with topLeft and undoes x here too, so both ends of the
            // top edge move only vertically.
            if (this.activeHandle.handleIndex == 4 || this.activeHandle.handleIndex == 41 || this.activeHandle.handleIndex == 34) {
                this.topRight.x += (float) this.deltaX;
                if (!(this.viewBounds.contains((int) this.topRight.x, (int) this.topRight.y) && this.activeHandle.handleIndex != 41)) {
                    this.topRight.x -= (float) this.deltaX;
                }
                this.topRight.y += (float) this.deltaY;
                if (!(this.viewBounds.contains((int) this.topRight.x, (int) this.topRight.y) && this.activeHandle.handleIndex != 34)) {
                    this.topRight.y -= (float) this.deltaY;
                }
            }
            // Midpoints are replaced with new objects after every accepted movement, so handle
            // drawing and the next selection follow the moved corners.
            this.leftMid = new Point2(this, (int) ((this.topLeft.x + this.bottomLeft.x) / 2.0f), (int) ((this.topLeft.y + this.bottomLeft.y) / 2.0f));
            this.bottomMid = new Point2(this, (int) ((this.bottomLeft.x + this.bottomRight.x) / 2.0f), (int) ((this.bottomLeft.y + this.bottomRight.y) / 2.0f));
            this.rightMid = new Point2(this, (int) ((this.bottomRight.x + this.topRight.x) / 2.0f), (int) ((this.bottomRight.y + this.topRight.y) / 2.0f));
            this.topMid = new Point2(this, (int) ((this.topRight.x + this.topLeft.x) / 2.0f), (int) ((this.topRight.y + this.topLeft.y) / 2.0f));
            // Requests a redraw; onDraw runs later on the UI thread rather than inside this call.
            invalidate();
        }
        // Returning true for every event, including the press, keeps Android delivering the rest
        // of the gesture to this view.
        return true;
    }

    /**
     * Uses the same midpoint derivation as onTouchEvent. Code that sets corner fields directly
     * needs it, because otherwise midpoints are recomputed only during a drag.
     */
    public void updateMidpoints() {
        this.leftMid = new Point2(this, (int) ((this.topLeft.x + this.bottomLeft.x) / 2.0f), (int) ((this.topLeft.y + this.bottomLeft.y) / 2.0f));
        this.bottomMid = new Point2(this, (int) ((this.bottomLeft.x + this.bottomRight.x) / 2.0f), (int) ((this.bottomLeft.y + this.bottomRight.y) / 2.0f));
        this.rightMid = new Point2(this, (int) ((this.bottomRight.x + this.topRight.x) / 2.0f), (int) ((this.bottomRight.y + this.topRight.y) / 2.0f));
        this.topMid = new Point2(this, (int) ((this.topRight.x + this.topLeft.x) / 2.0f), (int) ((this.topRight.y + this.topLeft.y) / 2.0f));
    }

    /**
     * Pairs a handle code with its distance from the touch so a list can be sorted nearest first.
     */
    public class HandleDistance implements Comparable {
        public final Double distance;
        public final int handleIndex;

        public HandleDistance(Double distance, int handleIndex) {
            this.distance = distance;
            this.handleIndex = handleIndex;
        }

        @Override
        public int compareTo(Object another) {
            HandleDistance otherHandleDistance = (HandleDistance) another;
            if (this.distance.doubleValue() < otherHandleDistance.distance.doubleValue()) {
                return -1;
            }
            if (this.distance.doubleValue() > otherHandleDistance.distance.doubleValue()) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Mutable point with float coordinates; corners are edited in place while midpoints are
     * replaced whole.
     */
    public class Point2 {
        public float x;
        public float y;

        /**
         * The TouchImage argument is not stored, and the int parameters mean any fraction is lost
         * in the caller's cast.
         */
        public Point2(TouchImage touchImage, int x, int y) {
            this.x = (float) x;
            this.y = (float) y;
        }
    }
}
