/*
 * Draws the dynamic grid's order tiles, each a JSON object with an "Nr" label and state flags.
 * getView reuses or inflates the tile view with a ViewHolder, and build sizes the tile to a
 * quarter of the screen width, minus padding and margins. It picks text color, background gradient
 * and optional image from the "SETTINGS" preferences, by the item's flags and whether the stored
 * user is an admin. setBg applies the final drawable through the API suited to the device's
 * Android version.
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
import java.util.HashMap;

import nl.daldeto.dinerapp.R;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTableOrderAdapter extends BaseDynamicGridAdapter {

    public ListTableOrderAdapter(Context context, ArrayList<?> items, int columnCount) {
        super(context, items, columnCount);
    }

    /**
     * Overwritten on every getView call; build receives it as a parameter.
     */
    JSONObject item;
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        item = (JSONObject) getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            // New tiles get a holder stored in the view's tag, so recycled tiles reuse it.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_grid_order, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.build(item);
        return convertView;
    }

    /**
     * Holds only the root view; build looks the child views up again on each call.
     */
    private class ViewHolder {
        View itemView;

        private ViewGroup griditem;
        private TextView grid_text;
        private TextView grid_text2;
        private ImageView back;

        private ViewHolder(View itemView) {

            this.itemView = itemView;
        }

        void build(JSONObject item) {
        	try {
        		WindowManager wm = (WindowManager) getContext().
		    		  getSystemService(Context.WINDOW_SERVICE);
		        Display display = wm.getDefaultDisplay();
		        Point size = new Point();
		        display.getSize(size);
		        Integer padding_l = Math.round(UserFunctions.dipToPixels(getContext().getApplicationContext(), 10f));
        		Integer padding_r = Math.round(UserFunctions.dipToPixels(getContext().getApplicationContext(), 10f));
		       
        		Integer margins = Math.round(UserFunctions.dipToPixels(getContext().getApplicationContext(), 3f));
        		Integer collums = 4;
        		Integer tilewidth;
        		
        		// With a 1080-pixel-wide screen and dipToPixels giving 30 for 10 dp and 9 for 3
        		// dp, width is 1080 − 30 − 30 − 27 = 993, and each tile gets 993 / 4 = 248 pixels
        		// (integer division).
        		tilewidth = size.x - padding_l - padding_r - 3*margins;
        		
		        DatabaseHandler db = new DatabaseHandler(getContext());
				HashMap<String, String> user = db.getUserDetails();
        		
		        SharedPreferences settings = getContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		        String normaltext = settings.getString("tableordernormaltextcolor", null);
		        String normalcolor = settings.getString("tableordernormalcolor", null);
		        // Both stops read the same key, so the normal background is a solid color.
		        String normalcolor2 = settings.getString("tableordernormalcolor", null);
		        
        		griditem = (ViewGroup) itemView.findViewById(R.id.griditem);
        		
        		grid_text = (TextView) itemView.findViewById(R.id.grid_text);
        		grid_text2 = (TextView) itemView.findViewById(R.id.grid_text2);
        		back = (ImageView) itemView.findViewById(R.id.back);

        		// Square tiles, four per row of the computed width.
        		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(tilewidth/collums,tilewidth/collums);
        		
        		griditem.setLayoutParams(params);
		        
        		// "Nr" holds up to two lines: the first goes to grid_text, and the second to
        		// grid_text2.
        		String[] nr = item.get("Nr").toString().split("\n");
		        
		        if(nr.length>0)
		        	grid_text.setText(nr[0]);
		        // A one-line "Nr" clears the second line so a recycled tile drops its old text.
		        grid_text2.setText(nr.length>1 ? nr[1] : "");
		        
		        // Fully transparent
		        int background_color = 0;
		        
		        griditem.setBackgroundColor(background_color);
		        
		        grid_text.setBackgroundColor(background_color);
		        grid_text2.setBackgroundColor(background_color);
		        
		        grid_text.setTextColor(UserFunctions.getColor(normaltext));
		        grid_text2.setTextColor(UserFunctions.getColor(normaltext));

		        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        		GradientDrawable gd = new GradientDrawable(orientation,
   			    	     new int[] {UserFunctions.getColor(normalcolor),UserFunctions.getColor(normalcolor2)});
        		// Decimal border width applied with the stroke below; a missing key throws before
        		// any styling.
        		int border = Integer.parseInt(settings.getString("tableorderborder", null));
        		String tileImage = settings.getString("tableordernormalimage", null);
        		
        		// Only the exact string "false" counts as a regular user; any other value takes
        		// the admin branch, and a missing "admin" key throws.
        		boolean notAdmin = user.get("admin").toString().equals("false");
        		try
        		{
        			if(notAdmin)
        			{
        				if(nr.length>1)
        					grid_text2.setText(nr[1]);
        				// For regular users, Selected takes priority; otherwise a non-empty Price
        				// or a Confirmed flag marks the tile occupied unless Closed, and every
        				// other case keeps the normal colors.
        				if(item.getBoolean("Selected"))
        		        {
        		        	//Order is selected
        		        	grid_text.setTextColor(Integer.parseInt(settings.getString("tableorderselecttextcolor", null), 16) - 16777216);
        		        	grid_text2.setTextColor(Integer.parseInt(settings.getString("tableorderselecttextcolor", null), 16) - 16777216);
        		        	gd = new GradientDrawable(orientation,
        				     new int[] {Integer.parseInt(settings.getString("tableorderselectcolor", null), 16) - 16777216,Integer.parseInt(settings.getString("tableorderselectcolor", null), 16) - 16777216});
        		        	tileImage = settings.getString("tableorderselectimage", null);
        		        }
        		        else if(!item.getString("Price").equals("") || item.getBoolean("Confirmed"))
        		        {
        		        	if(!item.getBoolean("Closed"))
        		        	{
        		        		//Order is occupied
        			        	grid_text.setTextColor(Integer.parseInt(settings.getString("tableorderoccupiedtextcolor", null), 16) - 16777216);
        			        	grid_text2.setTextColor(Integer.parseInt(settings.getString("tableorderoccupiedtextcolor", null), 16) - 16777216);
        			        	gd = new GradientDrawable(orientation,
        		        			new int[] {Integer.parseInt(settings.getString("tableorderoccupiedcolor", null), 16) - 16777216,Integer.parseInt(settings.getString("tableorderoccupiedcolor", null), 16) - 16777216});
        			            tileImage = settings.getString("tableorderoccupiedimage", null);
        		        	}
        		        }
        			}
        			else
        			{
        				// Admins see state colors only on two-line tiles: confirmed and changed
        				// uses the open style, confirmed and unchanged the occupied style, and
        				// unconfirmed the select style.
        				if(nr.length>1)
        				{
        					if(item.getBoolean("Confirmed"))
        					{
        						if(item.getBoolean("Changed"))
        						{
        							grid_text.setTextColor(Integer.parseInt(settings.getString("tableorderopentextcolor", null), 16) - 16777216);
            		        		grid_text2.setTextColor(Integer.parseInt(settings.getString("tableorderopentextcolor", null), 16) - 16777216);
            		        		gd = new GradientDrawable(orientation,
            		        			new int[] {Integer.parseInt(settings.getString("tableorderopencolor", null), 16) - 16777216,Integer.parseInt(settings.getString("tableorderopencolor", null), 16) - 16777216});
            		        		tileImage = settings.getString("tableorderopenimage", null);
        						}
        						else
        						{
        							grid_text.setTextColor(Integer.parseInt(settings.getString("tableorderoccupiedtextcolor", null), 16) - 16777216);
            		        		grid_text2.setTextColor(Integer.parseInt(settings.getString("tableorderoccupiedtextcolor", null), 16) - 16777216);
            		        		gd = new GradientDrawable(orientation,
            		        			new int[] {Integer.parseInt(settings.getString("tableorderoccupiedcolor", null), 16) - 16777216,Integer.parseInt(settings.getString("tableorderoccupiedcolor", null), 16) - 16777216});
            		        		tileImage = settings.getString("tableorderoccupiedimage", null);
        						}
        					}
        					else
        					{
        						grid_text.setTextColor(Integer.parseInt(settings.getString("tableorderselecttextcolor", null), 16) - 16777216);
    		        		grid_text2.setTextColor(Integer.parseInt(settings.getString("tableorderselecttextcolor", null), 16) - 16777216);
    		        		gd = new GradientDrawable(orientation,
    		        			new int[] {Integer.parseInt(settings.getString("tableorderselectcolor", null), 16) - 16777216,Integer.parseInt(settings.getString("tableorderselectcolor", null), 16) - 16777216});
    		        		tileImage = settings.getString("tableorderselectimage", null);
        					}
        				}
        					
        			}
        		}
        		catch(JSONException e)
        		{}
        		
        		// Border color uses the hex value minus 16777216, which forces full alpha on a
        		// six-digit color.
        		gd.setStroke(border, Integer.parseInt(settings.getString("tableorderbordercolor", null), 16) - 16777216);
		        String corner = settings.getString("tableordercorner", null);
		        if(corner.equals("1"))
		        {
		        	gd.setCornerRadius(10f);
		        }
		        
		        
		        
		        // An image tile swaps gd for a fully transparent gradient, and the new drawable
		        // carries none of the border or rounded corners set above.
		        if(!tileImage.equals(""))
		        {
		        	//Set the URL of the image that is going to be loaded in the list row
			    	String url = UserFunctions.getUrl(tileImage);
				    // Initialize ImageLoader with the url
				    ImageLoader mImageLoader = new ImageLoader(getContext().getApplicationContext());
				    mImageLoader.DisplayImage(url, back);
		        	gd = new GradientDrawable(orientation,
		        			new int[] {0, 0});
		        }
		        else
		        {
		        	// Clears any image left on a recycled tile.
		        	back.setImageDrawable(null);
		        }
        		setBg(itemView, gd);
		        
		        
        	} catch (JSONException e) {
        	}
        }
    }
    
    /**
     * setBackground exists only from Jelly Bean on, so older devices fall back to the deprecated
     * setBackgroundDrawable.
     */
    @SuppressWarnings("deprecation")
	private static void setBg(View layout, GradientDrawable GD)
    {
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
    		layout.setBackgroundDrawable(GD);
    	} else {
    		layout.setBackground(GD);
    	}
    }
}
