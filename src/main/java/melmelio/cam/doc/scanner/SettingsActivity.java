package melmelio.cam.doc.scanner;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows SettingsFragment: backup, restore and the default delivery mail id.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }
}
