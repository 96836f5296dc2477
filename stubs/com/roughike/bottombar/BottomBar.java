package com.roughike.bottombar;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import unnamed.MenuTabSelectListener;

/**
 * Replacement for the BottomBar library, which no registry here serves: a row of tabs, one per
 * item of a menu resource, placed under the activity's content. A tap on a tab tells the listener
 * its item id.
 */
public class BottomBar extends LinearLayout {

    // Whether the bar is laid out as a tablet's side bar; this replacement never is.
    public boolean isTabletMode = false;
    public MenuTabSelectListener listener;

    public BottomBar(Activity activity) {
        super(activity);
        setOrientation(HORIZONTAL);
    }

    // Moves the activity's content into a column and puts the bar below it.
    public static BottomBar attach(Activity activity, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = root.getChildAt(0);
        root.removeView(content);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(VERTICAL);
        column.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        BottomBar bar = new BottomBar(activity);
        column.addView(bar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        root.addView(column);
        return bar;
    }

    public void setItems(int menuRes) {
        Menu menu = new PopupMenu(getContext(), this).getMenu();
        new MenuInflater(getContext()).inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            TextView tab = new TextView(getContext());
            tab.setText(item.getTitle());
            tab.setId(item.getItemId());
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(0xFFFFFFFF);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMenuTabSelected(item.getItemId());
                    }
                }
            });
            addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnMenuTabClickListener(MenuTabSelectListener listener) {
        this.listener = listener;
    }

    // Layout settings of the library that this replacement's fixed layout has no use for: every
    // tab shows its title at an equal width, and the bar is never drawn under the navigation bar.
    public void noNavBarGoodness() {
    }

    public void useFixedMode() {
    }

    // Told that the height of a shy bar is known; this replacement has nothing to keep of it.
    public void shyHeightAlreadyCalculated() {
    }

    // Whether the bar is shy (hides on scroll); this replacement never is.
    public boolean isShy() {
        return false;
    }

    // Whether a shy bar starts moved down by the extra offset; this replacement never does.
    public boolean useExtraOffset() {
        return false;
    }
}
