package unnamed;

import com.google.android.gms.internal.vision.zzak;

/**
 * Stand-in for the Mobile Vision TextRecognizer, which no registry here serves: it holds the
 * recognizer (zzak, which runs tesseract), used both to ask whether recognition is available
 * (detector) and to recognize (engine).
 */
public class OcrRecognizer {

    public final zzak engine;
    public final zzak detector;

    // The callers give no result processor (null); this stand-in takes none.
    public OcrRecognizer(zzak engine, Object processor) {
        this.engine = engine;
        this.detector = engine;
    }

    // tesseract runs as one process per recognition, so nothing stays open to free.
    public void release() {
    }
}
