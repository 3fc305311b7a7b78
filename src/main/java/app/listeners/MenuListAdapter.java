/*
 * Turns a list of MenuGroup objects into the sliding menu's expandable rows: one group row per
 * MenuGroup and one child row per entry, with each row's view recycled where the list offers one.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedor.jakintat.R;

import java.util.List;

/**
 * Rows of the sliding menu. A child's id is the id it was added with, which the menu's click
 * handler receives; its icon is the mipmap named by the entry.
 */
public class MenuListAdapter extends BaseExpandableListAdapter
{
    /**
     * Must be an Activity: both view methods cast it to reach a LayoutInflater, and a plain
     * Context would throw ClassCastException.
     */
    public final Context context;
    /**
     * Held by reference and read on every call, so changes to these groups show only after the
     * list is told its data changed.
     */
    public final List<MenuGroup> groups;

    public MenuListAdapter(Context context, List<MenuGroup> groups){
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Groups use their position as id while children use their entry's id, so a group id and a
        // child id can be equal.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groups.get(groupPosition).children.get(childPosition).id;
    }

    @Override
    public boolean hasStableIds() {
        // True promises the same id for the same item across data changes, which holds only while
        // child ids are unique and unchanged.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is offered; a recycled row is reused and only its
            // text is rewritten.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.inc_slidingmenu_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.TVMenuGroup)).setText(groups.get(groupPosition).title);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.inc_slidingmenu_item, parent, false);
        }
        // The icon is looked up by name through getIdentifier at every bind, and getIdentifier
        // returns 0 when no mipmap has that name.
        MenuGroup.Child child = groups.get(groupPosition).children.get(childPosition);
        ((TextView) convertView.findViewById(R.id.TVMenuTitle)).setText(child.title);
        ((ImageView) convertView.findViewById(R.id.IVMenuIcon)).setImageResource(
                context.getResources().getIdentifier(child.icon, "mipmap", context.getPackageName()));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for the list to pass child clicks on to the menu's handler.
        return true;
    }
}
