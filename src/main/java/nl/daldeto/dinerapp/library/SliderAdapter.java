/*
 * Builds square image tiles for a draggable grid from JSON items. Each tile shows a "Name"
 * caption, an image from the item's "Text" entry, and a black background whose blue border marks
 * items with a true "Selected" flag. getView keeps each tile's ViewHolder in the view tag and
 * rebuilds the whole tile on every call. The image side is a third of the screen width left after
 * fixed margins.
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
import android.widget.TextView;

import java.util.ArrayList;

import nl.daldeto.dinerapp.R;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;
import org.json.JSONException;
import org.json.JSONObject;

public class SliderAdapter extends BaseDynamicGridAdapter  {
	
    public SliderAdapter(Context context, ArrayList<?> items, int columnCount) {
        super(context, items, columnCount);
    }

    /**
     * This field is overwritten on every getView; build receives the same object as a parameter,
     * which shadows it.
     */
    JSONObject item;

    public View getView(int position, View convertView, ViewGroup parent) {
        // Items must be JSONObjects; any other type makes this cast throw ClassCastException.
        item = (JSONObject) getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_grid, null);
            holder = new ViewHolder(convertView);
            // The holder is stored in the view's tag, so a recycled view finds it again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.build(item);

        return convertView;
    }

    private class ViewHolder {
        private TextView grid_text;
        private ImageView grid_image;
        View vi;

        private ViewHolder(View _vi) {
        	vi = _vi;
        }

        void build(JSONObject item) {
            Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

	        Point size = new Point();
	        
	        display.getSize(size);
	        int width = size.x;

	        // The outer margin is 6 dip on each side and the spacing between tiles is 3 + 3 dip.
	        // Each part is rounded to whole pixels separately.
	        int widthLeftRight = Math.round(UserFunctions.dipToPixels(getContext().getApplicationContext(), 6)) + Math.round(UserFunctions.dipToPixels(getContext().getApplicationContext(), 6));
	        int diference = Math.round(UserFunctions.dipToPixels(getContext().getApplicationContext(), 3)) + Math.round(UserFunctions.dipToPixels(getContext().getApplicationContext(), 3));

	        int numcol = 3;
	        int widthScreen = width - widthLeftRight;
	        
	        grid_image = (ImageView)vi.findViewById(R.id.grid_image);
	        

	        // square tiles, three per row
	        final ViewGroup.LayoutParams params = grid_image.getLayoutParams();
	        // Example: on a 1080 px wide screen where 6 dip is 18 px, the margin is 36 and the
	        // spacing 18, so the side is (1044 - 18) / 3 = 342 px. Integer division drops any
	        // remainder.
	        params.height = params.width = ((widthScreen-diference) / numcol);
	        grid_image.setLayoutParams(params);
	
	        
	        grid_text = (TextView) vi.findViewById(R.id.title);
	      
   			GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;
	      
	      try {
			// Both states fill black. A selected tile gets a 4 px blue border and an unselected
			// one a zero-width stroke. "000000" minus 0x1000000 is 0xFF000000, opaque black;
			// "0000FF" gives 0xFF0000FF, opaque blue.
			if (item.getBoolean("Selected"))
				{
				    final int color1 = Integer.parseInt("000000", 16) - 16777216;
			        final int color2 = Integer.parseInt("000000", 16) - 16777216;
		       		final GradientDrawable gd = new GradientDrawable(orientation, new int[] {color1,color2});
	                gd.setStroke(4, Integer.parseInt("0000FF", 16) - 16777216);
	
		       		setBg(vi,gd);
				}
				else
				{
					final int color1 = Integer.parseInt("000000", 16) - 16777216;
			        final int color2 = Integer.parseInt("000000", 16) - 16777216;
		       		final GradientDrawable gd = new GradientDrawable(orientation, new int[] {color1,color2});
	                gd.setStroke(0, Integer.parseInt("0000FF", 16) - 16777216);
	
		       		setBg(vi,gd);
				}
	
			grid_text.setText(item.get("Name").toString());
	      
	     	ImageLoader m_ImageLoader = new ImageLoader(getContext());
	        String img_url = UserFunctions.getUrl(item.get("Text").toString());
	        
	        // A null URL leaves the image view unchanged.
	        if (img_url != null)
	        	m_ImageLoader.DisplayImage(img_url, grid_image);
	      } catch (JSONException e) {
	      }
	
        }
        
    }
    
    /**
     * Picks the background setter by API level: setBackground exists only from Jelly Bean on, so
     * older devices use the deprecated setBackgroundDrawable.
     */
    @SuppressWarnings("deprecation")
    private static void setBg(View layout, GradientDrawable TileMe)
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            layout.setBackgroundDrawable(TileMe);
        else
            layout.setBackground(TileMe);
    }
    
}
