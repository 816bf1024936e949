/*
 * Reports menu changes, noting when all menus close, and menu removals.
 */
package menu;

/**
 * Told when a menu changes or is removed.
 */
public interface MenuCallback {
    void onChanged(MenuModel menu, boolean allMenusAreClosing);

    boolean onRemove(MenuModel menu);
}
