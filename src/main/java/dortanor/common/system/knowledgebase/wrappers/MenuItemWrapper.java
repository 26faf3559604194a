/*
 * Builds editable menu trees from MenuItem nodes: the copy constructors copy one item's name,
 * method, icon and shortcut and then recurse over its children, so a whole subtree is rebuilt as
 * wrapper nodes. The public add and insert take only wrappers, while insert by plain MenuItem and
 * remove by index stay protected.
 */
package dortanor.common.system.knowledgebase.wrappers;

import dortanor.common.system.knowledgebase.MenuItem;

import java.util.Enumeration;

public class MenuItemWrapper extends MenuItem {
    
    public MenuItemWrapper() {
        super();
    }

    public MenuItemWrapper(MenuItem another) {
        super();

        setName(another.getName());
        setMethod(another.getMethod());
        setIcon(another.getIcon());
        setShortcut(another.getShortcut());

        // Each child becomes a new wrapper built by this same constructor, so the source tree's
        // own nodes are not added here and the copy reaches every level.
        for (Enumeration enumeration = another.children(); enumeration.hasMoreElements();) {
            MenuItem child = (MenuItem)enumeration.nextElement();
            this.add(new MenuItemWrapper(child));
        }
    }

    /**
     * Also copies this item's id; its children go through the single-argument constructor, so
     * their ids are not copied.
     */
    public MenuItemWrapper(MenuItem another, boolean forTree) {
        super();

        setId(another.getId());
        setName(another.getName());
        setMethod(another.getMethod());
        setIcon(another.getIcon());
        setShortcut(another.getShortcut());

        for (Enumeration enumeration = another.children(); enumeration.hasMoreElements();) {
            MenuItem child = (MenuItem)enumeration.nextElement();
            this.add(new MenuItemWrapper(child));
        }
    }

    public void setName(String name) {
        super.setName(name);
    }

    public void setId(int id) {
        super.setId(id);
    }

    public void setMethod(String method) {
        super.setMethod(method);
    }

    public void setShortcut(String shortcut) {
        super.setShortcut(shortcut);
    }

    public void setIcon(String icon) {
        super.setIcon(icon);
    }

    public void add(MenuItemWrapper newChild) {
        super.add(newChild);
    }

    public void insert(MenuItemWrapper newChild, int index) {
        super.insert(newChild, index);
    }

    protected void insert(MenuItem newChild, int childIndex) {
        super.insert(newChild, childIndex);
    }

    protected void remove(int childIndex) {
        super.remove(childIndex);
    }

    public void remove(MenuItem aChild) {
        super.remove(aChild);
    }
}
