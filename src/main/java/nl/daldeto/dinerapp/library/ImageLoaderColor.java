package nl.daldeto.dinerapp.library;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * ImageLoader that also tints the image shown in the view, used for icons in the theme colour.
 */
public class ImageLoaderColor extends ImageLoader {

    public ImageLoaderColor(Context context) {
        super(context);
    }

    /**
     * Loads the image like ImageLoader does. color is a 6-digit RGB string without '#', e.g.
     * "CC3300", laid over the image's own shape; null clears any earlier tint, so a recycled row
     * does not keep the colour of its previous use.
     */
    public void DisplayImage(String url, ImageView imageView, String color) {
        if (color == null) {
            imageView.clearColorFilter();
        } else {
            imageView.setColorFilter(UserFunctions.getColor(color), PorterDuff.Mode.SRC_ATOP);
        }
        DisplayImage(url, imageView);
    }
}
