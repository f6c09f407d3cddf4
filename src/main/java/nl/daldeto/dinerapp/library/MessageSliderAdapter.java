/*
 * Shows a grid of square images, one per item, where each item's text form is an image address.
 * getView reuses a ViewHolder kept in the view's tag, and the holder's build method sizes the
 * image to a third of the usable screen width. It then gives the cell a black background and hands
 * the address, after UserFunctions.getUrl, to an ImageLoader.
 */
package nl.daldeto.dinerapp.library;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;

import nl.daldeto.dinerapp.R;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class MessageSliderAdapter extends BaseDynamicGridAdapter {

    /**
     * Replaced on every getView call with the current item's text.
     */
    String item;

    public MessageSliderAdapter(Context context, ArrayList<?> items, int columnCount) {
        super(context, items, columnCount);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        item = getItem(position).toString();

        ViewHolder holder;
        // New cells get a holder stored in their tag; recycled cells fetch it back instead of
        // making a new one.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_grid, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.build(item);
        return convertView;
    }

    private class ViewHolder {
        View view;
        private ImageView grid_image;
        private ViewHolder(View view) {
            this.view = view;
        }

        /**
         * Runs on every bind, so the display size and the column width are worked out again each
         * time.
         */
        void build(String url) {
            Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int xpx = Math.round(UserFunctions.dipToPixels(getContext().getApplicationContext(), 10.0f));
            int xpx1 = Math.round(UserFunctions.dipToPixels(getContext().getApplicationContext(), 10.0f));
            int xpx2 = Math.round(UserFunctions.dipToPixels(getContext().getApplicationContext(), 3.0f));
            // Screen width minus margins, split over three columns
            int width = size.x-xpx-xpx1-(xpx2*2);
            // Integer division drops the remainder: if both 10.0f conversions give 30 px and the
            // 3.0f one gives 9 px, a 1080 px wide screen leaves 1002 px and each square is 334 px.
            int colwidth = width/3;
            grid_image = (ImageView)view.findViewById(R.id.grid_image);
            ViewGroup.LayoutParams params = grid_image.getLayoutParams();
            params.width = colwidth;
            params.height = colwidth;
            grid_image.setLayoutParams(params);

            GradientDrawable.Orientation ornt = GradientDrawable.Orientation.LEFT_RIGHT;
            // Parsing "000000" and subtracting 16777216 gives -16777216, which is opaque black;
            // equal stops make a flat fill.
            GradientDrawable gd = new GradientDrawable(
                    ornt,
                    new int[]{Integer.parseInt("000000", 16) - 16777216, Integer.parseInt("000000", 16) - 16777216});

            gd.setStroke(0, Integer.parseInt("0000FF", 16) - 16777216);

            setBg(view, gd);

            ImageLoader imageLoader = new ImageLoader(getContext());

            String cutImageUrl = UserFunctions.getUrl(url);
            // When getUrl returns null, no image load is started.
            if(cutImageUrl!=null) {imageLoader.DisplayImage(cutImageUrl, grid_image);}
        }

    }

    /**
     * setBackground exists only from API 16, Jelly Bean, so older devices use the deprecated
     * setBackgroundDrawable.
     */
    private static void setBg(View iv, GradientDrawable gd) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN )
            iv.setBackgroundDrawable(gd);
        else
            iv.setBackground(gd);
    }

}
