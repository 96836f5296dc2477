package melmelio.cam.doc.scanner.Splesh.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import melmelio.cam.doc.scanner.MainActivity;
import melmelio.cam.doc.scanner.R;
import melmelio.cam.doc.scanner.Splesh.Adapter.AppList_Adapter_splash_1;
import melmelio.cam.doc.scanner.Splesh.Adapter.AppList_Adapter_splash_2;

/**
 * The launcher: a start button that opens MainActivity (whose back comes here again) and the two
 * app lists.
 */
public class SecondStart_Activity extends AppCompatActivity {

    // Read by MainActivity before it shows its interstitial; ads never fill, so it stays false.
    public static boolean showInterstitial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_start);

        ((ListView) findViewById(R.id.app_list_1)).setAdapter(new AppList_Adapter_splash_1(this,
                Arrays.asList(getResources().getStringArray(R.array.app_names_1)),
                Arrays.asList(getResources().getStringArray(R.array.app_links_1))));
        ((ListView) findViewById(R.id.app_list_2)).setAdapter(new AppList_Adapter_splash_2(this,
                Arrays.asList(getResources().getStringArray(R.array.app_names_2)),
                Arrays.asList(getResources().getStringArray(R.array.app_links_2))));

        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity's back starts this screen anew, so this one is finished.
                startActivity(new Intent(SecondStart_Activity.this, MainActivity.class));
                finish();
            }
        });
    }
}
