/*
 * Builds each list row from a list of string maps and styles it from a JSON settings object stored
 * under the "parcs" key of the "Selectparc" shared preferences. getView reads and parses those
 * settings on each call and picks a layout and branch by their "Type" value. It fills text and
 * image views from the row's map and from the settings, and paints title backgrounds with a
 * gradient built from hex colour strings. For types 4 and 5, a second pass paints the whole row
 * from the same settings, and the private setBg picks the background API by platform level.
 */
package nl.daldeto.dinerapp.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ListSelectAdapter extends BaseAdapter {
     
    private Activity activity;
    /**
     * Row data indexed by list position, held rather than copied, so getCount follows the list's
     * current size; depending on the type each map supplies keys such as "Text", "Image",
     * "Discount", "Kitchen", "Open", "MinOrder" and "Saldo".
     */
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater=null;
    /**
     * When false, type 4 rows hide the saldo text and icon even if the map has a non-empty
     * "Saldo".
     */
    boolean showSaldo;

     
    public ListSelectAdapter(Activity a, ArrayList<HashMap<String, String>> d, boolean showSaldo) {
        activity = a;
        data=d;
        // Fetched once here and reused by every getView call.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showSaldo = showSaldo;
   }
    
    @Override
    public boolean isEnabled(int position) {
        // Every row is clickable, whatever its position or type.
        return true;

    }
     
    public int getCount() {
        return data.size();
    }
 
    public Object getItem(int position) {
        // Returns the position itself rather than the row map, so getItem(3) yields 3.
        return position;
    }
 
    public long getItemId(int position) {
        return position;
    }
     
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // Reuses the recycled row when given; a fresh layout_selectitem is inflated only when
        // convertView is null.
        View vi=convertView;
        if(convertView==null){
            vi = inflater.inflate(R.layout.layout_selectitem, null);
        	}
        
        TextView title = (TextView)vi.findViewById(R.id.title); 
        ImageView imageview = (ImageView)vi.findViewById(R.id.imageView);  
		// This new map is replaced at once; itemm ends up as the very map held in data for this
		// position.
		HashMap<String, String> itemm = new HashMap<String, String>();
        JSONObject json = new JSONObject();
		itemm = data.get(position);
        // Settings are read and parsed again on each call; mode 0 is Context.MODE_PRIVATE. The
        // default "0" is not a JSON object, so with nothing saved the constructor throws, the
        // catch prints the trace and json stays empty.
        SharedPreferences       selectParcPrefs = activity.getSharedPreferences("Selectparc", 0);
        String parcsJson = selectParcPrefs.getString("parcs", "0");
		if(parcsJson != null){
			try {
				json = new JSONObject(parcsJson);
                // Types 4 and 5 replace vi with a freshly inflated layout even when a recycled
                // view was passed, so title and imageview found above still point into the old
                // view until those branches look them up again.
                if (json.getString("Type").toString().equals("4")){
                    vi = inflater.inflate(R.layout.layout_selectitemnew, null);
        	   }
                if (json.getString("Type").toString().equals("5")){
                    vi = inflater.inflate(R.layout.layout_selectitemnew2, null);
                }
        	    
                Orientation orientation = Orientation.TOP_BOTTOM;
                // A "TitleGradient" of "1" runs the gradient left to right; any other value keeps
                // top to bottom.
                if (json.getString("TitleGradient").toString().equals("1")) {
                    orientation = Orientation.LEFT_RIGHT;
                }
                // colors are stored as RGB hex; subtracting 0x1000000 makes them fully opaque ARGB
                GradientDrawable gd = new GradientDrawable(
                        orientation,
                        new int[] {Integer.parseInt(json.getString("TitleBack").toString(), 16)-16777216,Integer.parseInt(json.getString("TitleBack1").toString(), 16)-16777216});
                if (json.getString("TitleCorner").toString().equals("1")) {
                    gd.setCornerRadius(10f);
                }
                // "TitleBorder" is a decimal stroke width while "TitleBorderColor" is hex, e.g.
                // "2" and "000000" give a 2-pixel border of 0 - 16777216 = 0xFF000000, opaque
                // black.
                gd.setStroke(Integer.parseInt(json.getString("TitleBorder").toString()), Integer.parseInt(json.getString("TitleBorderColor").toString(), 16)-16777216);
                
                // Type 0 is a text-only row: the image is removed from layout and the title takes
                // text, colour, font, size, padding, alignment and gradient from the settings.
                if (json.getString("Type").toString().equals("0")){
                    imageview.setVisibility(View.GONE);
                    title.setText(json.getString("Text").toString());
                    // For example "FF0000" parses to 16711680; minus 16777216 gives -65536, which
                    // is 0xFFFF0000, opaque red.
                    title.setTextColor(Integer.parseInt(json.getString("TitleColor").toString(), 16)-16777216);
                   
                    if(!json.getString("TitleFont").toString().equals("")){
			            // The font loads only when the name is non-empty, the file exists in this
			            // fixed folder and the name is longer than four characters, so "a.ttf"
			            // passes while ".ttf" does not.
			            File fontFile = new  File("/sdcard/Fonts/"+json.getString("TitleFont").toString());
		                if(fontFile.exists() && json.getString("TitleFont").toString().length()>4){
		                	Typeface tf = Typeface.createFromFile(fontFile);
		                	title.setTypeface(tf);
		                }
			        }
			        // A size of 0 or less keeps the layout's default size; a non-numeric value
			        // throws NumberFormatException, which propagates out of getView since only
			        // JSONException is caught.
			        if(Integer.parseInt(json.getString("TitleFontSize").toString()) > 0){
			        	title.setTextSize(Integer.parseInt(json.getString("TitleFontSize").toString()));
			        }
			        title.setPadding(20, 10, 20, 10);
			        // 0 aligns left, 1 centre, 2 right; any other value leaves the gravity
			        // unchanged.
			        int allign = Integer.parseInt(json.getString("TitleAlignment").toString());
			        if(allign == 0){
					   title.setGravity(Gravity.LEFT);
					}
					if(allign == 1){
						title.setGravity(Gravity.CENTER);
					}
					if(allign == 2){
						title.setGravity(Gravity.RIGHT);
					}

                    setBg(title, gd);
                }
                // Type 1 is an image-only row: the title is hidden, the image spans the full width
                // at 180 pixels high with no margins, and the title gradient is set as its
                // background.
                if (json.getString("Type").toString().equals("1")){
                    title.setVisibility(View.GONE);
                    // Types 1, 2, 4 and 5 require an "Image" key in the row map, since toString on
                    // a missing value throws NullPointerException.
                    String Image = itemm.get("Image").toString();
                	ImageLoader imgLoader = new ImageLoader(activity.getApplicationContext());
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,180);
                    params.setMargins(0, 0, 0, 0);
                    imageview.setLayoutParams(params);
                    imgLoader.DisplayImage(Image, imageview);
                	setBg(imageview, gd);
                    
                }
                // Type 2 styles the title as in type 0 but keeps the image, 420 pixels high with
                // 10-pixel vertical margins and a 130-pixel top padding.
                if (json.getString("Type").toString().equals("2")){
                   
                    title.setText(json.getString("Text").toString());
                    title.setTextColor(Integer.parseInt(json.getString("TitleColor").toString(), 16)-16777216);
                    
                    if(!json.getString("TitleFont").toString().equals("")){
			            File fontFile = new  File("/sdcard/Fonts/"+json.getString("TitleFont").toString());
		                if(fontFile.exists() && json.getString("TitleFont").toString().length()>4){
		                	Typeface tf = Typeface.createFromFile(fontFile);
		                	title.setTypeface(tf);
		                }
			        }
			        if(Integer.parseInt(json.getString("TitleFontSize").toString()) > 0){
			        	title.setTextSize(Integer.parseInt(json.getString("TitleFontSize").toString()));
			        }
			        title.setPadding(20, 10, 20, 10);
			        int allign = Integer.parseInt(json.getString("TitleAlignment").toString());
			        if(allign == 0){
					   title.setGravity(Gravity.LEFT);
					}
					if(allign == 1){
						title.setGravity(Gravity.CENTER);
					   
					}
					if(allign == 2){
						title.setGravity(Gravity.RIGHT);
					   
					}
                    setBg(title, gd);
                    String Image = itemm.get("Image").toString();
                	ImageLoader imgLoader = new ImageLoader(activity.getApplicationContext());
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,420);
                    params.setMargins(0, 10, 0, 10);
                    imageview.setLayoutParams(params);
                    imageview.setPadding(5, 130, 5, 5);
                    imgLoader.DisplayImage(Image, imageview);
                	
                } 
            // Type 4 runs on layout_selectitemnew, so each view is looked up in the new vi; the
            // row map must hold "Text", "Discount", "Kitchen", "Open", "MinOrder", "Saldo" and
            // "Image".
            if (json.getString("Type").toString().equals("4")){
                       title = (TextView)vi.findViewById(R.id.title);
                        imageview = (ImageView)vi.findViewById(R.id.imageView);
                        TextView subtitle = (TextView) vi.findViewById(R.id.subtitle);
                        TextView subsubtitle = (TextView) vi.findViewById(R.id.subsubtitle);
                        TextView disc = (TextView) vi.findViewById(R.id.disc);
                        title.setText( itemm.get("Text").toString());
                        // A "Discount" of "10" shows "10%"; the line below joins the "Open" and
                        // "MinOrder" values with " | ".
                        disc.setText( itemm.get("Discount").toString() +"%");
                        subtitle.setText( itemm.get("Kitchen").toString());
                        subsubtitle.setText( itemm.get("Open").toString() + " | "+  itemm.get("MinOrder").toString());
	                TextView saldo = (TextView) vi.findViewById(R.id.saldo);
			        ImageView img = (ImageView) vi.findViewById(R.id.saldoView);
			        // The saldo text and its icon are shown together only when the value is
			        // non-empty and showSaldo is true; otherwise both are GONE.
			        if (!itemm.get("Saldo").toString().equals("") && showSaldo) {
			        	saldo.setText(itemm.get("Saldo").toString());
			        	saldo.setVisibility(View.VISIBLE);
			        	img.setVisibility(View.VISIBLE);
			        } else {
				        img.setVisibility(View.GONE);
				        saldo.setVisibility(View.GONE);
                    }


                        // One "TitleColor" tints all five text views.
                        title.setTextColor(Integer.parseInt(json.getString("TitleColor").toString(), 16)-16777216);
                        disc.setTextColor(Integer.parseInt(json.getString("TitleColor").toString(), 16)-16777216);
                        subtitle.setTextColor(Integer.parseInt(json.getString("TitleColor").toString(), 16)-16777216);
                        subsubtitle.setTextColor(Integer.parseInt(json.getString("TitleColor").toString(), 16)-16777216);
	                saldo.setTextColor(Integer.parseInt(json.getString("TitleColor").toString(), 16)-16777216);
                        
                        if(!json.getString("TitleFont").toString().equals("")){
    			            File fontFile = new  File("/sdcard/Fonts/"+json.getString("TitleFont").toString());
    		                if(fontFile.exists() && json.getString("TitleFont").toString().length()>4){
    		                	Typeface tf = Typeface.createFromFile(fontFile);
    		                	title.setTypeface(tf);
    		                	disc.setTypeface(tf);
    		                	subtitle.setTypeface(tf);
    		                	subsubtitle.setTypeface(tf);
				                saldo.setTypeface(tf);
    		                }
    			        }
    			        if(Integer.parseInt(json.getString("TitleFontSize").toString()) > 0){
    			        	title.setTextSize(Integer.parseInt(json.getString("TitleFontSize").toString()));
    			        	disc.setTextSize(Integer.parseInt(json.getString("TitleFontSize").toString()));
    			        	// Subtitle lines are six units smaller: a "TitleFontSize" of "20"
    			        	// gives 20 for title, discount and saldo and 14 for subtitle and
    			        	// subsubtitle.
    			        	subtitle.setTextSize(Integer.parseInt(json.getString("TitleFontSize").toString())-6);
    			        	subsubtitle.setTextSize(Integer.parseInt(json.getString("TitleFontSize").toString())-6);
				        saldo.setTextSize(Integer.parseInt(json.getString("TitleFontSize").toString()));
    			        }
    			       
    					 // Alignment here is fixed, text left and discount right; "TitleAlignment"
    					 // is not consulted.
    					 title.setGravity(Gravity.LEFT);
    					
    					 subtitle.setGravity(Gravity.LEFT);
    					
    					 subsubtitle.setGravity(Gravity.LEFT);
    					
    					 disc.setGravity(Gravity.RIGHT);
    					
    			        // Only title and the two subtitle views get the gradient; disc and saldo
    			        // keep their layout backgrounds.
    			        setBg(title, gd);
						setBg(subtitle, gd);
						setBg(subsubtitle, gd);
                    	
                        String Image = itemm.get("Image").toString();
                    	ImageLoader imgLoader = new ImageLoader(activity.getApplicationContext());
                    	imgLoader.DisplayImage(Image, imageview);
                } 
            // Type 5 runs on layout_selectitemnew2 and fills only title and image, with the title
            // text taken from the row's "Text" rather than the settings.
            if (json.getString("Type").toString().equals("5")){
                title = (TextView)vi.findViewById(R.id.title);
                imageview = (ImageView)vi.findViewById(R.id.imageView);
	       
 	        title.setText(itemm.get("Text").toString());
                        title.setTextColor(Integer.parseInt(json.getString("TitleColor").toString(), 16)-16777216);
                        
                        if(!json.getString("TitleFont").toString().equals("")){
    			            File fontFile = new  File("/sdcard/Fonts/"+json.getString("TitleFont").toString());
    		                if(fontFile.exists() && json.getString("TitleFont").toString().length()>4){
    		                	Typeface tf = Typeface.createFromFile(fontFile);
    		                	title.setTypeface(tf);
    		                   
    		                }
    			        }
    			        if(Integer.parseInt(json.getString("TitleFontSize").toString()) > 0){
    			        	title.setTextSize(Integer.parseInt(json.getString("TitleFontSize").toString()));
    			        	
    			        }
    			       
    					 title.setGravity(Gravity.LEFT);
    					
    			        setBg(title, gd);
				
                    	
                        String Image = itemm.get("Image").toString();
                    	ImageLoader imgLoader = new ImageLoader(activity.getApplicationContext());
                    	imgLoader.DisplayImage(Image, imageview);
                } 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}      
        HashMap<String, String> item = new HashMap<String, String>();
        item = data.get(position);
        
        // Runs after styling, so for types 0 and 2 a "Text" key in the row map overrides the
        // settings text; for types 4 and 5 title is the view re-found in the new layout.
        if(item.containsKey("Text"))title.setText(item.get("Text"));
       
        
           
           
        
        // Second pass paints the whole row for types 4 and 5; if the settings failed to parse,
        // json is empty, getString("Type") throws JSONException and the row is returned without
        // this background.
        try {
        	if (json.getString("Type").toString().equals("4")){
        		Orientation orientation = Orientation.LEFT_RIGHT;
                // Both gradient stops use "Back", so the fill is a single solid colour and the
                // orientation has no visible effect.
                GradientDrawable gd = new GradientDrawable(
                        orientation,
                        new int[] {Integer.parseInt(json.getString("Back").toString(), 16)-16777216,Integer.parseInt(json.getString("Back").toString(), 16)-16777216});
                if (json.getString("Corner").toString().equals("1")) {
                    gd.setCornerRadius(10f);
                }
                gd.setStroke(Integer.parseInt(json.getString("Border").toString()), Integer.parseInt(json.getString("BorderColor").toString(), 16)-16777216);
                // The whole row's background is applied through UserFunctions.setBg rather than
                // the local setBg.
                UserFunctions.setBg(vi, gd);
        	}
        	if (json.getString("Type").toString().equals("5")){
        		Orientation orientation = Orientation.LEFT_RIGHT;
                GradientDrawable gd = new GradientDrawable(
                        orientation,
                        new int[] {Integer.parseInt(json.getString("Back").toString(), 16)-16777216,Integer.parseInt(json.getString("Back").toString(), 16)-16777216});
                if (json.getString("Corner").toString().equals("1")) {
                    gd.setCornerRadius(10f);
                }
                gd.setStroke(Integer.parseInt(json.getString("Border").toString()), Integer.parseInt(json.getString("BorderColor").toString(), 16)-16777216);
                UserFunctions.setBg(vi, gd);
        	}
			} catch (JSONException e) {
				e.printStackTrace();
			}
       
        return vi;
    }
    
    
	
  /**
   * Below API 16 (Jelly Bean) setBackground does not exist, so the older setBackgroundDrawable is
   * used; the annotations silence lint about the newer call and the deprecation warning on the
   * older one.
   */
  @SuppressLint("NewApi")
  @SuppressWarnings("all") 
  private static void setBg(View v, GradientDrawable d) {
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) v.setBackgroundDrawable(d);
	else v.setBackground(d);
  } 
}
