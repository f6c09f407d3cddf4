package nl.daldeto.dinerapp.slidingmenu.model;

/**
 * One entry of the navigation drawer: its title and icon drawable.
 */
public class NavDrawerItem {

    private String title;
    private int icon;

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Drawable resource id; -1 when the icon array had no entry.
     */
    public int getIcon() {
        return this.icon;
    }
}
