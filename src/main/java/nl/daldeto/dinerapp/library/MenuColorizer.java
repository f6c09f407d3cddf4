package nl.daldeto.dinerapp.library;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Tints the icons of an options menu in the theme colour.
 */
public class MenuColorizer {

    /**
     * Gives every icon of the menu, submenus included, the colour over its own shape and the alpha
     * (0-255). A fully transparent colour leaves the icons as they are.
     */
    public static void colorMenu(Activity activity, Menu menu, int color, int alpha) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                // mutate() so the tint does not change the shared drawable used elsewhere.
                icon = icon.mutate();
                icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                icon.setAlpha(alpha);
                item.setIcon(icon);
            }
            if (item.hasSubMenu()) {
                colorMenu(activity, item.getSubMenu(), color, alpha);
            }
        }
    }
}
