/*
 * Binds a list of string maps to two-line list rows and styles each row from the "SETTINGS" shared
 * preferences. getView reads the row's "Text", "Path" and "Active" entries, then applies fonts,
 * text colors, a gradient background with optional rounded corners and a border, a color scheme
 * that rotates by position, and either a background image or the gradient. Preferences are read
 * again on every getView call. Each key is read with a null default and then compared or parsed,
 * so all of them must be present, numeric ones as integers and color ones as RRGGBB hex.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.R;

/**
 * Row order and count come straight from the data list, and the adapter keeps no per-row state, so
 * every visible attribute is recomputed each time a row is bound.
 */
public class SimpleAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Inflater taken from the activity passed to this adapter.
	 */
	private LayoutInflater inflater=null;
	/**
	 * Each map is one row; only the keys "Text", "Path" and "Active" are read.
	 */
	private ArrayList<HashMap<String, String>> data;
    public ImageLoader imageLoader; 
    /**
     * Preferences, colors, fonts and image loading all use this context; the activity only
     * supplies the inflater and, in the single-color case, its application context.
     */
    private Context _mcontext;

	/**
	 * The caller's list is held by reference, so later changes to it appear once the list view
	 * refreshes.
	 */
	public SimpleAdapter(Activity a, ArrayList<HashMap<String, String>> d, Context _context) {
		activity = a;
		data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _mcontext = _context;
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself rather than the row map, so callers that need the row must index
	 * the data list.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

    /**
     * Every row is clickable, inactive ones included; "Active" only changes the text color.
     */
    public boolean isEnabled(int position) {
        return true;
    }

    
	public View getView(int position, View convertView, ViewGroup p) {
		View vi=convertView;
		SharedPreferences sp = _mcontext.getSharedPreferences("SETTINGS", 0);
	     int listNumberColors = 0;
	     // Number of rotating row color schemes; at most five can take effect. Integer.parseInt
	     // throws NumberFormatException when the key is missing or not numeric.
	     listNumberColors = Integer.parseInt(sp.getString("listnumbercolors", null));

        // A recycled row keeps its old widget state, so the setters below must overwrite
        // everything a previous row left behind.
        if (convertView == null)
        	vi = inflater.inflate(R.layout.layout_twoline, null);

        TextView text=(TextView)vi.findViewById(R.id.title);
        TextView path=(TextView)vi.findViewById(R.id.subtitle);
        
        ImageView imgInfo = (ImageView)vi.findViewById(R.id.imgrow);
        ImageView imgBack = (ImageView)vi.findViewById(R.id.background);
        
        // Cleared first so a recycled row does not keep an old subtitle when this row has no
        // "Path"; the row-image height rule further down depends on this length.
        path.setText("");
        String rowImage = "";
        rowImage = sp.getString("listbackgroundimagerow", null);
        
        File g_font = new File("/sdcard/Fonts/" + sp.getString("textfont", null));
	        
        
        // The base font for title and subtitle applies only if the named file exists under
        // /sdcard/Fonts, the name is longer than four characters and read permission is granted.
        // The title and subtitle fonts set further down can replace it.
        if (g_font.exists() && sp.getString("textfont", null).length() > 4)
        {
        	if (UserFunctions.readFilePermission(_mcontext)) {
	        	Typeface tf = Typeface.createFromFile(g_font);
	        	text.setTypeface(tf);
	        	path.setTypeface(tf);
        	}
        }
        
        // Setting all values in listview
        HashMap<String, String> row = new HashMap<String, String>();
        row = data.get(position);
        if (row.containsKey("Text"))
        	text.setText(row.get("Text"));
        if (row.containsKey("Path"))
        	path.setText(row.get("Path"));
                     
        // These default colors may be overwritten by the position scheme and then by the inactive
        // tint.
        text.setTextColor(UserFunctions.getListTitlesColor(_mcontext));
        
        path.setTextColor(UserFunctions.getListSubTitlesColor(_mcontext));
        
        
        GradientDrawable.Orientation orientation;
        // The value "1" gives a horizontal gradient and anything else a vertical one; both
        // drawables share this orientation.
        if (sp.getString("listgradient", null).equals("1"))
        	orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        else
        	orientation = GradientDrawable.Orientation.TOP_BOTTOM;
	       
        
        GradientDrawable gd = new GradientDrawable(orientation, new int[] {UserFunctions.getListRowBackgroundColor(_mcontext),UserFunctions.getListRowBackgroundColor1(_mcontext)});
        
        
        
        GradientDrawable gd_menu = new GradientDrawable(orientation, new int[] {UserFunctions.getListRowBackgroundColor(_mcontext),UserFunctions.getListRowBackgroundColor1(_mcontext)});
    	
        
        // Later non-empty slots win, so max_number ends up as the highest filled slot, capped by
        // listNumberColors. Example: slots 1 to 3 filled and listNumberColors 2 gives min(2, 2) =
        // 2, so rows alternate between schemes 1 and 2.
        int max_number = 0;
    	if (!sp.getString("listbackcolor1", null).equals(""))
    		max_number = Math.min(1, listNumberColors);
    	if (!sp.getString("listbackcolor2", null).equals(""))
    		max_number = Math.min(2, listNumberColors);
    	if (!sp.getString("listbackcolor3", null).equals(""))
    		max_number = Math.min(3, listNumberColors);
    	if (!sp.getString("listbackcolor4", null).equals(""))
    		max_number = Math.min(4, listNumberColors);
    	if (!sp.getString("listbackcolor5", null).equals(""))
    		max_number = Math.min(5, listNumberColors);
    	
    	// position % max_number selects the scheme block. Each block also needs its text color to
    	// be set; otherwise the row keeps the default gradient and text colors. Example:
    	// max_number 3 and position 7 gives 7 % 3 = 1, which is the second block.
    	if (max_number > 0 && position % max_number == 0 && !sp.getString("listtextcolor1", null).equals("")) {
    		// Both gradient ends take the same color, so the row fill is solid.
    		final int color1 = UserFunctions.getColor(sp.getString("listbackcolor1", null));
            final int color2 = UserFunctions.getColor(sp.getString("listbackcolor1", null));
            gd = new GradientDrawable(orientation, new int[] {color1,color2});
            
            // with a single color the default row background is used
            if (listNumberColors == 1)
            {
            	gd = new GradientDrawable(orientation, new int[] {UserFunctions.getListRowBackgroundColor(activity.getApplicationContext()),UserFunctions.getListRowBackgroundColor1(activity.getApplicationContext())});
            }
            // Parsing RRGGBB as hex and subtracting 0x1000000 gives an opaque ARGB int. For
            // "FF0000": 16711680 - 16777216 = -65536, which is 0xFFFF0000. Only the background
            // reverts in the single-color case; these text colors still apply.
            text.setTextColor(Integer.parseInt(sp.getString("listtextcolor1", null),16)-16777216);
            path.setTextColor(Integer.parseInt(sp.getString("listtextcolor1", null),16)-16777216);
    	}
    	if (max_number > 0 && position % max_number == 1 && !sp.getString("listtextcolor2", null).equals("")) {
    		final int color1 = UserFunctions.getColor(sp.getString("listbackcolor2", null));
            final int color2 = UserFunctions.getColor(sp.getString("listbackcolor2", null));
            gd = new GradientDrawable(orientation, new int[] {color1,color2});
            text.setTextColor(Integer.parseInt(sp.getString("listtextcolor2", null),16)-16777216);
            path.setTextColor(Integer.parseInt(sp.getString("listtextcolor2", null),16)-16777216);
    	}
    	if (max_number > 0 && position % max_number == 2 && !sp.getString("listtextcolor3", null).equals("")) {
    		final int color1 = UserFunctions.getColor(sp.getString("listbackcolor3", null));
            final int color2 = UserFunctions.getColor(sp.getString("listbackcolor3", null));
            gd = new GradientDrawable(orientation, new int[] {color1,color2});
            text.setTextColor(Integer.parseInt(sp.getString("listtextcolor3", null),16)-16777216);
            path.setTextColor(Integer.parseInt(sp.getString("listtextcolor3", null),16)-16777216);
    	}   
    	if (max_number > 0 && position % max_number == 3 && !sp.getString("listtextcolor4", null).equals("")) {
    		final int color1 = UserFunctions.getColor(sp.getString("listbackcolor4", null));
            final int color2 = UserFunctions.getColor(sp.getString("listbackcolor4", null));
            gd = new GradientDrawable(orientation, new int[] {color1,color2});
            text.setTextColor(Integer.parseInt(sp.getString("listtextcolor4", null),16)-16777216);
            path.setTextColor(Integer.parseInt(sp.getString("listtextcolor4", null),16)-16777216);
    	}   
    	if (max_number > 0 && position % max_number == 4 && !sp.getString("listtextcolor5", null).equals("")) {
    		final int color1 = UserFunctions.getColor(sp.getString("listbackcolor5", null));
            final int color2 = UserFunctions.getColor(sp.getString("listbackcolor5", null));
            gd = new GradientDrawable(orientation, new int[] {color1,color2});
            text.setTextColor(Integer.parseInt(sp.getString("listtextcolor5", null),16)-16777216);
            path.setTextColor(Integer.parseInt(sp.getString("listtextcolor5", null),16)-16777216);
    	}    	

        // Any value other than "0" is used as the width in pixels of the spacer layout between the
        // row parts. If the layout does not exist, nothing changes.
        if (!sp.getString("listsplitmargin", null).equals("0"))
        	{
        	int iMarginPixels = Integer.parseInt(sp.getString("listsplitmargin", null));
        	
        	// get reference to LinearLayout in layout
            LinearLayout m_Between = (LinearLayout) vi.findViewById(R.id.between);
            // Setting layout params
            android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(iMarginPixels, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
            // set layout to LinearLayout
            if (m_Between != null)
            	m_Between.setLayoutParams(lp);        		
        	}
        
        //Set rounded or square corners
        if (sp.getString("listcorner", null).equals("1")) {
        	// The radius of 10 is in pixels, not dip.
        	gd.setCornerRadius(10);
        	gd_menu.setCornerRadius(10);
        }
        

        
        //Set Borders
        int iBgLinePixels = Integer.parseInt(sp.getString("listborder", null));        	
        // The border width in pixels comes from "listborder". Its color uses the same
        // hex-to-opaque conversion as the text colors.
        gd.setStroke(iBgLinePixels, Integer.parseInt(sp.getString("listbordercolor", null),16)-16777216);
        gd_menu.setStroke(iBgLinePixels, Integer.parseInt(sp.getString("listbordercolor", null),16)-16777216);
       
        
        // A new loader is made on every bind and serves both the background image and the row
        // image.
        ImageLoader loader=new ImageLoader(_mcontext);

        // A background image takes the place of the gradient on the right-hand layout; otherwise
        // the gradient is set there. In both cases the gradient still goes on the back layout
        // further down.
        if (!sp.getString("listrowimage", null).equals("")) {
        
        	loader.DisplayImage(UserFunctions.getUrl(sp.getString("listrowimage", null)), imgBack);
        	
        	// Background image gets a fixed row height
        	int m_dipHeight = 65;
            // The background image view is resized to full width and a fixed height of 65 dip,
            // rounded to whole pixels.
            int m_fipPixels = Math.round(UserFunctions.dipToPixels(_mcontext.getApplicationContext(), m_dipHeight));
            RelativeLayout.LayoutParams m_parms = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, m_fipPixels);
        	
        	imgBack.setLayoutParams(m_parms);
        }
        else
        {
	        RelativeLayout rl = (RelativeLayout)vi.findViewById(R.id.right);
	        if (rl != null)
	        	UserFunctions.setBg(rl, gd);
        }
        
        // This check runs after the scheme colors, so an inactive row always shows the inactive
        // tint, whatever scheme its position picked.
        if ((row.containsKey("Active")))
        {
        	if ((row.get("Active").equals("false")))
        	{
	        	text.setTextColor(UserFunctions.getTintColorInactive(_mcontext));
	        	path.setTextColor(UserFunctions.getTintColorInactive(_mcontext));
        	}
        }
        
        // The title-only font runs after the base font, so it takes precedence; it uses the same
        // existence, length and permission checks.
        if (!sp.getString("listtitlesfont", null).equals("")) {
	        File o_font = new File("/sdcard/Fonts/" + sp.getString("listtitlesfont", null));    
	        if (o_font.exists() && sp.getString("listtitlesfont", null).length() > 4)
	        {
	        	if (UserFunctions.readFilePermission(_mcontext)) {
	        		Typeface tf = Typeface.createFromFile(o_font);
	        		text.setTypeface(tf);
	        	}
	        }
        }
        // The subtitle-only font overrides the base font on the subtitle in the same way.
        if (!sp.getString("listsubtitlesfont", null).equals("")) {
	        File o_font = new File("/sdcard/Fonts/" + sp.getString("listsubtitlesfont", null));    
	        if (o_font.exists() && sp.getString("listsubtitlesfont", null).length() > 4)
	        {
	        	if (UserFunctions.readFilePermission(_mcontext))
	        	{
	        		Typeface tf = Typeface.createFromFile(o_font);
	        		path.setTypeface(tf);
	        	}
	        }
        }
        if (!sp.getString("listrestfont", null).equals("")) {
	        File o_font = new File("/sdcard/Fonts/" + sp.getString("listrestfont", null));    
	        if (o_font.exists() && sp.getString("listrestfont", null).length() > 4)
	        {
	        	if (UserFunctions.readFilePermission(_mcontext)) {
	        		Typeface tf = Typeface.createFromFile(o_font);
	        	}
	        }
        }        
        
        // Sizes are in scaled pixels, the unit TextView.setTextSize(float) uses, and a value of 0
        // or less keeps the layout's size. They are set before the heights are read below.
        if (Integer.parseInt(sp.getString("listtitlesfontsize", null)) > 0)
        	text.setTextSize(Integer.parseInt(sp.getString("listtitlesfontsize", null)));
        if (Integer.parseInt(sp.getString("listsubtitlesfontsize", null)) > 0)
        	path.setTextSize(Integer.parseInt(sp.getString("listsubtitlesfontsize", null)));


        
        // Overlay on top of list object
        {
    		// Heights are read after fonts and sizes are applied, so the row image follows the
    		// final text.
    		int titleHeight = UserFunctions.getHeight(text);
	    	int subtitleHeight = UserFunctions.getHeight(path);
	    	// a hidden subtitle takes no height
	    	if (path.getVisibility() == View.GONE) {subtitleHeight = 0;}

    		// The stored value may be the literal text "null" as well as empty; both mean there is
    		// no row image.
    		if (!rowImage.equals("") && !rowImage.equals("null")) {
	    		String imgUrl = UserFunctions.getUrl(rowImage);
	        	
	        	// size the row image to the height of the texts
	        	ViewGroup.LayoutParams params = imgInfo.getLayoutParams();
	        	
	        	int dipHeight = 8;
	            int fipPixels = Math.round(UserFunctions.dipToPixels(_mcontext, dipHeight));


	            // Subtitles over 30 characters get title + subtitle + three 15-dip steps; shorter
	            // ones get two 8-dip steps. An empty subtitle overrides both with title + 10 dip.
	            // Example: title 40 px, subtitle 30 px and 8 dip = 24 px gives 30 + 40 + 48 = 118
	            // px.
	            if (path.getText().length() > 30)
	            	{
	                params.height = subtitleHeight+titleHeight+Math.round(UserFunctions.dipToPixels(_mcontext, 15))*3;	            	
	            	}
            	else
            		{
            		params.height = subtitleHeight+titleHeight+(fipPixels*2);
            		}
	            if (path.getText().length() == 0)
            		params.height = titleHeight+Math.round(UserFunctions.dipToPixels(_mcontext, 10));

	            //Override the params with the params you just changed
	            imgInfo.setLayoutParams(params);
	            loader.DisplayImage(imgUrl, imgInfo);
	
	        }

	        // The gradient goes on the back layout whether or not a row image or background image
	        // was set.
	        UserFunctions.setBg((RelativeLayout)vi.findViewById(R.id.back),gd);
	        
        }
        return vi;
	}
}
