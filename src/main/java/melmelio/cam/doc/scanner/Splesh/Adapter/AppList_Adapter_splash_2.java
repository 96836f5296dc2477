package melmelio.cam.doc.scanner.Splesh.Adapter;

import android.content.Context;

import java.util.List;

/**
 * The start screen's second app list: shows and opens its rows as the first list does.
 */
public class AppList_Adapter_splash_2 extends AppList_Adapter_splash_1 {

    public AppList_Adapter_splash_2(Context context, List<String> appNames, List<String> appLinks) {
        super(context, appNames, appLinks);
    }
}
