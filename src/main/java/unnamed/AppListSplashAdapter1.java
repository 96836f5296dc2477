package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import melmelio.cam.doc.scanner.Splesh.Adapter.AppList_Adapter_splash_1$1;

/**
 * One of the start screen's app lists: shows the names, and a tapped row opens its link.
 */
public class AppListSplashAdapter1 extends ArrayAdapter<String> {

    public Context context;
    public List<String> appLinks;

    public AppListSplashAdapter1(Context context, List<String> appNames, List<String> appLinks) {
        super(context, android.R.layout.simple_list_item_1, appNames);
        this.context = context;
        this.appLinks = appLinks;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setOnClickListener(new AppList_Adapter_splash_1$1(this, position));
        return view;
    }
}
