/*
 * Builds gallery pages on demand. The pager asks instantiateItem for a page, which inflates the
 * layout, starts loading that position's URL into the zoomable view, and then wires or hides the
 * close button. The page view itself is the key handed back to the pager, so isViewFromObject
 * compares identities and destroyItem removes that same view.
 */
package nl.daldeto.dinerapp.library;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import nl.daldeto.dinerapp.R;

/**
 * Pages of a full-screen gallery: one zoomable image per URL, with a close button that finishes
 * the activity.
 */
public class FullScreenImageAdapter extends PagerAdapter {

    private Activity activity;
    private ArrayList<String> imagePaths;
    private ImageLoader imageLoader;
    private boolean showClose;

    public FullScreenImageAdapter(Activity activity, ArrayList<String> imagePaths, Context context) {
        this(activity, imagePaths, context, true);
    }

    /**
     * Package-private so only subclasses in this package, such as the no-close variant, can turn
     * the button off. The public constructor always shows it.
     */
    FullScreenImageAdapter(Activity activity, ArrayList<String> imagePaths, Context context, boolean showClose) {
        this.activity = activity;
        this.imagePaths = imagePaths;
        this.imageLoader = new ImageLoader(context);
        this.showClose = showClose;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container, false);

        TouchImageView imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
        Button btnClose = (Button) viewLayout.findViewById(R.id.btnClose);

        // One loader, created in the constructor, serves every page of this adapter.
        imageLoader.DisplayImage(imagePaths.get(position), imgDisplay);

        if (showClose) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        } else {
            btnClose.setVisibility(View.GONE);
        }

        // The page must be added to the container here. Returning it alone would leave it off
        // screen.
        container.addView(viewLayout);
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view that instantiateItem returned.
        container.removeView((View) object);
    }
}
