/*
 * Builds square image tiles for a draggable grid from JSON items, using the item_grid2 layout. It
 * sets no caption and tracks no selection state: each tile's fill and border come from the
 * "tintcolor" preference, and its image comes from the item's "Text" entry. The image side is a
 * third of the screen width left after a 3 + 6 dip outer margin and 6 dip of spacing.
 */
package nl.daldeto.dinerapp.library;

import android.content.Context;
import android.content.SharedPreferences;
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

public class SliderAdapter2 extends BaseDynamicGridAdapter  {
	
    public SliderAdapter2(Context context, ArrayList<?> items, int columnCount) {
        super(context, items, columnCount);
    }

    /**
     * This field is replaced on every getView and passed to build, whose parameter shadows it.
     */
    JSONObject item;

    
    public View getView(int position, View convertView, ViewGroup parent) {
        // Items must be JSONObjects; any other type makes this cast throw ClassCastException.
        item = (JSONObject) getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_grid2, null);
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
	        
	        // The outer margin is uneven here, 3 dip plus 6 dip. Example on a 1080 px screen where
	        // 3 dip is 9 px: margin 9 + 18 = 27, spacing 18, side (1053 - 18) / 3 = 345 px.
	        int widthLeftRight = Math.round(UserFunctions.dipToPixels(getContext().getApplicationContext(), 3)) + Math.round(UserFunctions.dipToPixels(getContext().getApplicationContext(), 6));
	        int spacing = Math.round(UserFunctions.dipToPixels(getContext().getApplicationContext(), 3)) + Math.round(UserFunctions.dipToPixels(getContext().getApplicationContext(), 3));

	        int numcol = 3;
	        int widthScreen = width - widthLeftRight;
	        
	        grid_image = (ImageView)vi.findViewById(R.id.grid_image);
	        

	        // square tiles, three per row
	        final ViewGroup.LayoutParams params = grid_image.getLayoutParams();
	        params.height = params.width = ((widthScreen-spacing) / numcol);
	        grid_image.setLayoutParams(params);
	      
   			GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;
	      
	      // Only JSONException, thrown when "Text" is missing, is caught. A tintcolor that is not
	      // valid hex throws NumberFormatException out of getView.
	      try {
	        // The preference is read on every build, so a changed tint shows the next time a tile
	        // is bound.
	        SharedPreferences sp = getContext().getApplicationContext().getSharedPreferences("SETTINGS", 0);
			// "tintcolor" must be RRGGBB hex; when it is missing the tile keeps its default
			// background.
			if (sp.getString("tintcolor", null) != null) {
			// Hex minus 0x1000000 makes the color opaque, so "336699" becomes 0xFF336699. Both
			// gradient ends are equal, which gives a solid fill.
			final int color1 = Integer.parseInt(sp.getString("tintcolor", null), 16) - 16777216;
		    final int color2 = Integer.parseInt(sp.getString("tintcolor", null), 16) - 16777216;
	   		final GradientDrawable gd = new GradientDrawable(orientation, new int[] {color1,color2});
		    // The 4 px border uses the fill color, so it does not contrast with the tile.
		    gd.setStroke(4, Integer.parseInt(sp.getString("tintcolor", null), 16) - 16777216);
	
	   		setBg(vi,gd);
			}
	      
	     	ImageLoader m_ImageLoader = new ImageLoader(getContext());
	        String img_url = UserFunctions.getUrl(item.get("Text").toString());
	        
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
