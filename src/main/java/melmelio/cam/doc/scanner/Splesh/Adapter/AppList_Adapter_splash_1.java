/*
 * Shows the names as simple_list_item_1 rows and gives each row a click listener that opens, with
 * ACTION_VIEW, the entry of appLinks at the row's position. A name and its link are paired only by
 * index. The static LinkClickListener holds the adapter so that it can reach its context and links
 * when tapped. If no activity can open the link, a long toast is shown in its place.
 */
package melmelio.cam.doc.scanner.Splesh.Adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.List;

/**
 * The start screen's app list: shows the names, and a tapped row opens its link.
 */
public class AppList_Adapter_splash_1 extends ArrayAdapter<String> {

    public Context context;
    public List<String> appLinks;

    public AppList_Adapter_splash_1(Context context, List<String> appNames, List<String> appLinks) {
        super(context, android.R.layout.simple_list_item_1, appNames);
        this.context = context;
        this.appLinks = appLinks;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Setting a new listener on each call means a recycled row opens the link of its current
        // position, not that of an earlier one.
        view.setOnClickListener(new LinkClickListener(this, position));
        return view;
    }

    public static class LinkClickListener implements View.OnClickListener {
        public final AppList_Adapter_splash_1 adapter;
        public final int position;

        public LinkClickListener(AppList_Adapter_splash_1 adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // appLinks is indexed by the same position as the names, so it needs at least as many
            // entries as appNames.
            Uri uri = Uri.parse(this.adapter.appLinks.get(this.position));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                this.adapter.context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this.adapter.context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
            }
        }
    }
}
