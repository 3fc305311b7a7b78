/*
 * Group-click handler for the sliding menu in Home.SlidingMenuFragment.
 */
package app.listeners;

import android.view.View;
import android.widget.ExpandableListView;

import com.lordedor.jakintat.Home;

/**
 * The sliding menu's one group stays expanded: a tap on its title is consumed.
 */
public class MenuGroupClickListener implements ExpandableListView.OnGroupClickListener
{
    public final Home.SlidingMenuFragment fragment;

    public MenuGroupClickListener(Home.SlidingMenuFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true tells the ExpandableListView that the click is handled, so its default
        // expand or collapse never runs; the fragment field is not read.
        return true;
    }
}
