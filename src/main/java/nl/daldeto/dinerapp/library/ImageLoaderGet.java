package nl.daldeto.dinerapp.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Loads an image synchronously, for the photo sliders that fetch the next picture on the UI
 * thread and cache the result themselves.
 */
public class ImageLoaderGet {

    public ImageLoaderGet(Context context) {
    }

    /**
     * Downloads and decodes the image at url, or returns null when the url is empty or the load
     * fails. The view is not changed: the caller shows the bitmap. UserFunctions.getBitmapFromURL
     * lifts StrictMode so this may run on the main thread.
     */
    public Bitmap GetImage(String url, ImageView imageView) {
        if (url == null || url.equals("")) {
            return null;
        }
        url = url.replace(" ", "%20");
        if (!url.contains("http")) {
            url = "http://" + url;
        }
        return UserFunctions.getBitmapFromURL(url);
    }
}
