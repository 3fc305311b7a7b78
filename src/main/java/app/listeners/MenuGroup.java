/*
 * Plain data holder for the sliding menu, read by MenuListAdapter.
 */
package app.listeners;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the sliding menu: its title and its entries, each with the id the menu's click
 * handler switches on, its text and the name of its icon resource.
 */
public class MenuGroup
{
    public final String title;
    /**
     * Entries keep the order addChild was called in, which is the order the adapter shows them.
     */
    public final List<MenuGroup.Child> children = new ArrayList<MenuGroup.Child>();

    public MenuGroup(String title){
        this.title = title;
    }

    /**
     * Duplicate ids are accepted here, but the adapter reports its ids as stable, so each id needs
     * to be unique within the menu.
     */
    public void addChild(long id, String title, String icon) {
        children.add(new MenuGroup.Child(id, title, icon));
    }

    public static class Child
    {
        public final long id;
        public final String title;
        /**
         * A mipmap resource name, looked up by name when the row is drawn; it is not a resource
         * id.
         */
        public final String icon;

        public Child(long id, String title, String icon){
            this.id = id;
            this.title = title;
            this.icon = icon;
        }
    }
}
