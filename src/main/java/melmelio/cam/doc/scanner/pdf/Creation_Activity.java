/*
 * Shows the PDFs in the SmartScan folder of external storage as a plain list, newest first.
 * onResume rebuilds pdfFiles and the adapter each time the screen returns, so files written in the
 * meantime appear. The click listener set once in onCreate reads the same index from pdfFiles,
 * which stays in step with the rows because the names are added in sorted order. A tap offers the
 * file through the FileProvider authority, with read permission granted to the viewer.
 */
package melmelio.cam.doc.scanner.pdf;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import melmelio.cam.doc.scanner.R;

/**
 * Lists the PDFs that Save as PDF writes to SmartScan on external storage, newest first. A tap
 * opens one in a PDF viewer through the app's FileProvider.
 */
public class Creation_Activity extends AppCompatActivity {

    public ListView listView = null;
    public ArrayList<File> pdfFiles = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);
        listView = findViewById(R.id.pdf_list);
        // The no_pdf view shows whenever the adapter is empty, which includes a missing folder.
        listView.setEmptyView(findViewById(R.id.no_pdf));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri contentUri = FileProvider.getUriForFile(Creation_Activity.this, "melmelio.cam.doc.scanner.provider", pdfFiles.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(contentUri, "application/pdf");
                // Without this flag the viewer app could not read the content URI it is handed.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(Creation_Activity.this, R.string.docscreen_no_viewer, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The folder also holds the camera's JPEGs and the OCR text files; only PDFs are listed.
        File[] files = new File(Environment.getExternalStorageDirectory(), "SmartScan").listFiles();
        pdfFiles = new ArrayList<>();
        // listFiles returns null when the folder does not exist or cannot be read; that leaves the
        // list empty.
        if (files != null) {
            for (File f : files) {
                if (f.getName().toLowerCase().endsWith(".pdf")) {
                    pdfFiles.add(f);
                }
            }
        }
        Collections.sort(pdfFiles, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a sorts by descending modification time, so the newest PDF
                // comes first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        ArrayList<String> names = new ArrayList<>();
        for (File f : pdfFiles) {
            names.add(f.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
