package nl.daldeto.dinerapp.library;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/**
 * The full-screen gallery pages without the close button, for screens that close through their
 * action bar.
 */
public class FullScreenImageNoCloseAdapter extends FullScreenImageAdapter {

    public FullScreenImageNoCloseAdapter(Activity activity, ArrayList<String> imagePaths, Context context) {
        super(activity, imagePaths, context, false);
    }
}
