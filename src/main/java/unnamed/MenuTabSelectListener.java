package unnamed;

/**
 * Told the menu item id of the bottom bar tab that was tapped.
 */
public interface MenuTabSelectListener {
    void onMenuTabSelected(int menuItemId);
}
