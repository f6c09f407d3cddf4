/*
 * Binds each map in the list to a row showing a name and a city, and styles that row from string
 * settings kept in the "SETTINGS" shared preferences. getView reuses a recycled row or inflates a
 * new one. It fills and shortens the two texts, then either builds a gradient background or loads
 * a row image. Last, it applies text colors, a tint for inactive rows, optional font files and
 * font sizes. Every style key it reads must already be stored, because each value is used directly
 * with no default.
 */
package nl.daldeto.dinerapp.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.R;

public class ListLicenseCompanyAdapter extends BaseAdapter {
	
    private Activity activity;
    /**
     * Row maps in display order; positions index straight into this list, and getCount reports its
     * size.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Inflater of this adapter's activity, obtained in the constructor.
     */
    private LayoutInflater inflater=null;
    /**
     * Context used for preferences, colors, the image loader and the font permission check.
     */
    private Context mContext;

    public ListLicenseCompanyAdapter(Activity a, ArrayList<HashMap<String, String>> d, Context applicationContext) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = applicationContext;
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself rather than the row map, so callers read the data by index.
     */
    public Object getItem(int position) {
	    return position;
    }
    
    public long getItemId(int position) {
	    return position;
    }
    
    public boolean isEnabled(int position) {
	    return true;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row arrives with the previous row's texts and styles, so the steps below
        // overwrite them wherever the row map or settings supply values.
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.layout_item, null);
       

	    TextView text1 = (TextView)vi.findViewById(R.id.title);
	    TextView text2 = (TextView)vi.findViewById(R.id.subtitle);
	    ImageView imageView1 = (ImageView)vi.findViewById(R.id.imageView);
		ImageView imageViewbackground = (ImageView)vi.findViewById(R.id.background);
	    
	    // The icon is hidden on every row of this list.
	    imageView1.setVisibility(View.GONE);
        
        HashMap<String, String> job = data.get(position);
	    
	        if(job.containsKey("Name")) {
            // A name longer than 35 characters keeps its first 33 and gets "..", so a 40-character
            // name shows as 35 characters; the literal string "null" shows as blank.
            if(job.get("Name").length()>35){
                text1.setText(job.get("Name").substring(0, 33)+"..");
			}else{
				if(job.get("Name").equals("null")){
					text1.setText("");
				}else{
					text1.setText(job.get("Name"));
				}
			}
		}

	    if(job.containsKey("City")) {
	        // City follows the same rule with a limit of 37: a 50-character city keeps 35
	        // characters plus "..", which makes 37.
	        if(job.get("City").length()>37){
				text2.setText(job.get("City").substring(0,35)+"..");
			}else{
				if(job.get("City").equals("null")){
					text2.setText("");
				}else{
					text2.setText(job.get("City"));
				}
			}
		}
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);

		GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
		// A value of "1" makes the gradient horizontal; any other value keeps it vertical.
		if(sharedPreferences.getString("listgradient", null).equals("1")){
			orientation = GradientDrawable.Orientation.LEFT_RIGHT;
		}

		// Both gradient stops come from the two configured row colors, so equal values give a flat
		// fill.
		GradientDrawable gd = new GradientDrawable(
				orientation,
				new int[] {UserFunctions.getListRowBackgroundColor(mContext),UserFunctions.getListRowBackgroundColor1(mContext)});

		if(sharedPreferences.getString("listcorner", null).equals("1")){
			gd.setCornerRadius(10);
		}
		// Border width in pixels comes from "listborder". The color is a six-digit hex string, and
		// subtracting 16777216 (0x1000000) sets the alpha byte to FF: "FF0000" parses to 16711680
		// and becomes -65536, which is opaque red.
		gd.setStroke(Integer.parseInt(sharedPreferences.getString("listborder", null)),Integer.parseInt(sharedPreferences.getString("listbordercolor", null),16)-16777216);


		// A configured row image takes the place of the gradient. It loads into the background
		// view, which is made full width and 65dp tall, and the gradient is applied only when no
		// image is set.
		if(!sharedPreferences.getString("listrowimage", null).equals("")){
			ImageLoader imgLoader = new ImageLoader(mContext);
			imgLoader.DisplayImage(UserFunctions.getUrl(sharedPreferences.getString("listrowimage", null)), imageViewbackground);
			int height = Math.round(UserFunctions.dipToPixels(mContext.getApplicationContext(), 65));

			RelativeLayout.LayoutParams paramsBackground = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
			imageViewbackground.setLayoutParams(paramsBackground);
		}else{
			UserFunctions.setBg(vi,gd);
		}

		// Default colors are set first so the inactive tint below can override them.
		text1.setTextColor(UserFunctions.getListTitlesColor(mContext));
		text2.setTextColor(UserFunctions.getListSubTitlesColor(mContext));

		if(job.containsKey("Active")) {
			if(job.get("Active").equals("false")){
				text1.setTextColor(UserFunctions.getTintColorInactive(mContext));
				text2.setTextColor(UserFunctions.getTintColorInactive(mContext));

			}
		}


		//set font

		if(!sharedPreferences.getString("listtitlesfont", null).equals("")){
			// Font names are resolved against a fixed Fonts folder on external storage.
			File fontFile = new  File("/sdcard/Fonts/"+sharedPreferences.getString("listtitlesfont", null));
			// The font is used only if the file exists, its name is longer than four characters
			// and read permission is granted; otherwise the layout's typeface stays.
			if(fontFile.exists() && sharedPreferences.getString("listtitlesfont", null).length()>4 && UserFunctions.readFilePermission(mContext)){
				//set custom font;
				Typeface face = Typeface.createFromFile(fontFile);
				text1.setTypeface(face);
			}
		}


		if(!sharedPreferences.getString("listsubtitlesfont", null).equals("")){
			File fontFile = new  File("/sdcard/Fonts/"+sharedPreferences.getString("listsubtitlesfont", null));
			if(fontFile.exists() && sharedPreferences.getString("listsubtitlesfont", null).length()>4 && UserFunctions.readFilePermission(mContext)){
				//set custom font;
				Typeface face = Typeface.createFromFile(fontFile);
				text2.setTypeface(face);
			}
		}


		// setTextSize reads the value as sp; zero or less leaves the layout's size in place.
		if(Integer.parseInt(sharedPreferences.getString("listtitlesfontsize", null))>0){
			text1.setTextSize(Integer.parseInt(sharedPreferences.getString("listtitlesfontsize", null)));
		}
		if(Integer.parseInt(sharedPreferences.getString("listsubtitlesfontsize", null))>0){
			text2.setTextSize(Integer.parseInt(sharedPreferences.getString("listsubtitlesfontsize", null)));
		}

	    
        return vi;
    }
}
