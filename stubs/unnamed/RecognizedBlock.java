package unnamed;

import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.internal.vision.zzae;

/**
 * Stand-in for the Mobile Vision TextBlock: the recognised lines of one block, in line order,
 * and the box around them.
 */
public class RecognizedBlock {

    public final zzae[] lines;

    public RecognizedBlock(SparseArray<zzae> lines) {
        this.lines = new zzae[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            this.lines[i] = lines.valueAt(i);
        }
    }

    public Rect getBounds() {
        Rect bounds = new Rect();
        for (zzae line : lines) {
            bounds.union(line.box);
        }
        return bounds;
    }
}
