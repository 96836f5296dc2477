/*
 * Opens a document from MainActivity's list. The tapped position picks the entry in activity.docs,
 * that entry's name becomes the shared DocumentManager's docName, and Bunch_to_single is started.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import melmelio.cam.doc.scanner.Bunch_to_single;
import melmelio.cam.doc.scanner.MainActivity;

/**
 * A tap on a row of MainActivity's document list opens that document in Bunch_to_single.
 */
public class DocItemClickListener implements AdapterView.OnItemClickListener {

    public final MainActivity activity;

    public DocItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The intent carries no extras, so the chosen document reaches the next screen only
        // through this shared field.
        DocumentManager.getInstance(activity).docName = activity.docs.get(position).name;
        activity.startActivity(new Intent(activity, Bunch_to_single.class));
    }
}
