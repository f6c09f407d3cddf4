/*
 * Turns each map in the list into a raster tile from the grid_raster layout, styled only by that
 * map's own values. The title uses the map's Font, FontSize, FontColor and BackgroundColor. When
 * the map holds a non-empty Image, that image is loaded through imageLoader instead and the title
 * is hidden.
 */
package nl.daldeto.dinerapp.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.R;

public class CustomGridRaster extends BaseAdapter {

	 private Activity mContext;
	 /**
	  * Every map must hold Title, Font, FontSize, FontColor, BackgroundColor and Image, since
	  * toString is called on each.
	  */
	 private final ArrayList<HashMap<String, Object>> list;
	 private String lang;

     public ImageLoaderColor imageLoader;
 	 DatabaseHandler db;
 	 Activity activity;

    public CustomGridRaster(Activity c, ArrayList<HashMap<String, Object>> res) {
        mContext = c;
        list = res;
    }

    public int getCount() {
        return list.size();    
       }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }
    
    

    // builds the raster cell for the item at this position
    public View getView(int position, View convertView, ViewGroup parent) {

        
        View gridRow;
        LayoutInflater inflater = (LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        gridRow = new View(mContext);
        // Replaces the placeholder View just created, so only the inflated layout is returned.
        gridRow  = inflater.inflate(R.layout.grid_raster, null);

        RelativeLayout rl = (RelativeLayout) gridRow.findViewById(R.id.gridlayout);
        
        
		HashMap<String, Object> map = list.get(position);  
        
        TextView gridText = (TextView) gridRow
                .findViewById(R.id.grid_text);

        gridText.setText(map.get("Title").toString());	// Title

        // The font file is applied only if it exists, its name is longer than 4 characters, and
        // readFilePermission reports read access for the FacebookSdk application context.
        if (!map.get("Font").toString().equals("")){
        	File fontFile = new File("/sdcard/Fonts/" + map.get("Font").toString());
                           
            if (fontFile.exists() && map.get("Font").toString().length() > 4){
            	
            	if (UserFunctions.readFilePermission(FacebookSdk.getApplicationContext())){
            		gridText.setTypeface(Typeface.createFromFile(fontFile));	
            	}
            }
        }

    	// FontSize must parse as an int; 0 or a negative value hides the title.
    	if (Integer.parseInt(map.get("FontSize").toString()) >  0){
            gridText.setTextSize(Integer.parseInt(map.get("FontSize").toString()));
        }  else { gridText.setVisibility(View.GONE); }

    	
    	gridText.setTextColor(UserFunctions.getColor(map.get("FontColor").toString()));
    	
    	gridText.setPadding(5, 5, 5, 5);
    	   
    	// The layout and the title share the same background color, so the text band blends into
    	// the tile.
    	rl.setBackgroundColor(UserFunctions.getColor(map.get("BackgroundColor").toString()));	
    	gridText.setBackgroundColor(UserFunctions.getColor(map.get("BackgroundColor").toString()));	
        

        
        String imageURL;
        ImageView img = (ImageView) gridRow.findViewById(R.id.image);
                
        // A non-empty Image shows only the picture, loaded with an empty icon color; an empty
        // Image hides the image view and keeps the title.
        if (!map.get("Image").toString().equals("")){
        	imageURL = map.get("Image").toString();
        	imageLoader.DisplayImage(imageURL, img, "");
        	gridText.setVisibility(View.GONE);
        	} else {img.setVisibility(View.GONE);}
        
        return gridRow;
    
    
    }
    
	public boolean areAllItemsEnabled() {
	    return false;
	}

	public boolean isEnabled(int position) {
	    return true;
	}

    
    
}
