package melmelio.cam.doc.scanner.Splesh.Adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import unnamed.AppListSplashAdapter1;

/**
 * Opens the link stored for this row when the row is tapped.
 */
public class AppList_Adapter_splash_1$1 implements View.OnClickListener {
    public final AppListSplashAdapter1 adapter;
    public final int position;

    public AppList_Adapter_splash_1$1(AppListSplashAdapter1 appListSplashAdapter1, int i) {
        this.adapter = appListSplashAdapter1;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        Uri uri = Uri.parse(this.adapter.appLinks.get(this.position));
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        try {
            // If no app can view the link, startActivity throws, and a long toast is shown instead
            // of crashing.
            this.adapter.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this.adapter.context, "You don't have Google Play installed", 1).show();
        }
    }
}
