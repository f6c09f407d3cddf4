/*
 * Binds message maps to rows showing a company name, a title and a send value, with an envelope
 * icon and per-row styling from the "SETTINGS" shared preferences. Unread messages get bold text.
 * Background, text colors and icon tint can cycle by row position through as many as five
 * configured color pairs. After the colors, getView applies the border, the row image or gradient
 * background, the inactive tint, optional font files and sizes. Last, it sizes an optional image
 * to the height of the two text lines. Every style key it reads must already be stored, because
 * values are used without defaults.
 */
package nl.daldeto.dinerapp.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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

public class ListMessageAdapter extends BaseAdapter {
	
    /**
     * Activity that supplies the inflater, the resources and the application context used
     * throughout getView.
     */
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater=null;


	/**
	 * There is no separate context parameter; every context-based call below goes through the
	 * activity's application context.
	 */
	public ListMessageAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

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
        // Recycled rows keep their earlier typefaces, colors and texts, so the steps below rewrite
        // them wherever values exist.
        View vi = convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.layout_messageitem, null);
       

	    TextView text1 = (TextView)vi.findViewById(R.id.title);
		TextView text2 = (TextView)vi.findViewById(R.id.subtitle);
		TextView text3 = (TextView)vi.findViewById(R.id.send);
	    ImageView image = (ImageView)vi.findViewById(R.id.mail);
		ImageView imageViewbackground = (ImageView)vi.findViewById(R.id.background);
		ImageView imageImgRow = (ImageView)vi.findViewById(R.id.imgrow);
        HashMap<String, String> job = data.get(position);
        
        //Setting all values in listview
	    if(job.containsKey("Send")) {
		    // The send value is shown exactly as stored in the third text.
		    text3.setText(job.get("Send"));
	    }
		
	    if(job.containsKey("Companyname")) {
		    text1.setText(job.get("Companyname"));

		    // Any row that has a Companyname must also carry a Read value, because it is read
		    // without a presence check.
		    if(job.get("Read").equals("false")){

			    //unread: bold text, envelope hidden
			    text1.setTypeface(null, Typeface.BOLD);
			    text3.setTypeface(null, Typeface.BOLD);
			    text2.setTypeface(null, Typeface.BOLD);
			    image.setVisibility(View.GONE);
		    }else{
			    image.setVisibility(View.GONE);
			    // Read rows reset all three typefaces, so a recycled unread view does not stay
			    // bold.
			    text1.setTypeface(null, Typeface.NORMAL);
			    text3.setTypeface(null, Typeface.NORMAL);
			    text2.setTypeface(null, Typeface.NORMAL);
		    }
	    }
	    
	    if(job.containsKey("Title")) {
            // Titles longer than 37 characters keep 35 plus "..", so a 60-character title shows as
            // 37; the literal "null" becomes blank.
            if(job.get("Title").length()>37){
                text2.setText(job.get("Title").substring(0, 35)+"..");
			}else{
				if(job.get("Title").equals("null")){
					text2.setText("");
				}else{
					text2.setText(job.get("Title"));
				}
			}
		}


		Drawable dr = null;
		SharedPreferences sharedPreferences = this.activity.getApplicationContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);

		// Read once here and used only at the end, to load the image that sits behind the text
		// lines.
		String listbackgroundimagerow = sharedPreferences.getString("listbackgroundimagerow", null);

		GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
		if(sharedPreferences.getString("listgradient", null).equals("1")){
			orientation = GradientDrawable.Orientation.LEFT_RIGHT;
		}

		GradientDrawable gd = new GradientDrawable(
				orientation,
				new int[] {UserFunctions.getListRowBackgroundColor(activity.getApplicationContext()),UserFunctions.getListRowBackgroundColor1(activity.getApplicationContext())});
		// The envelope drawable is fetched on each call and tinted below before it is placed in
		// the image view.
		dr = this.activity.getResources().getDrawable(R.drawable.mail);

		// Default colors come from six-digit hex strings; subtracting 16777216 adds full alpha, so
		// "000000" becomes -16777216, which is opaque black.
		text1.setTextColor(Integer.parseInt(sharedPreferences.getString("listtitlescolor", null),16)-16777216);
		text2.setTextColor(Integer.parseInt(sharedPreferences.getString("listsubtitlescolor", null),16)-16777216);
		text3.setTextColor(Integer.parseInt(sharedPreferences.getString("listrestcolor", null),16)-16777216);
		dr.setColorFilter(Integer.parseInt(sharedPreferences.getString("listrestcolor", null),16)-16777216, PorterDuff.Mode.SRC_ATOP);


		// Caps how many color pairs take part in the cycle.
		int number = Integer.parseInt(sharedPreferences.getString("listnumbercolors", null));

		// pos ends as the highest-numbered non-empty back color, capped by number. For example,
		// colors 1 to 3 set with number 2 gives pos 2, so rows alternate between pair 1 and pair
		// 2. A pos of 0, meaning no colors are set, skips every cycling block.
		int pos = 0;
		if(!sharedPreferences.getString("listbackcolor1", null).equals("")){
			pos = Math.min(1,number);
		}
		if(!sharedPreferences.getString("listbackcolor2", null).equals("")){
			pos = Math.min(2,number);
		}
		if(!sharedPreferences.getString("listbackcolor3", null).equals("")){
			pos = Math.min(3,number);
		}
		if(!sharedPreferences.getString("listbackcolor4", null).equals("")){
			pos = Math.min(4,number);
		}
		if(!sharedPreferences.getString("listbackcolor5", null).equals("")){
			pos = Math.min(5,number);
		}

		// A row gets pair 1 when position%pos is 0 and text color 1 is set, and back color 1 fills
		// both gradient stops for a flat fill. When number is 1, every row matches because
		// anything modulo 1 is 0, so the default gradient is restored and only text color 1
		// applies.
		if(pos>0 && position%pos == 0 && !sharedPreferences.getString("listtextcolor1", null).equals("")){
			gd = new GradientDrawable(
					orientation,
					new int[] {UserFunctions.getColor(sharedPreferences.getString("listbackcolor1", null)),UserFunctions.getColor(sharedPreferences.getString("listbackcolor1", null))});
			if(number ==1){
				gd = new GradientDrawable(
						orientation,
						new int[] {UserFunctions.getListRowBackgroundColor(activity.getApplicationContext()),UserFunctions.getListRowBackgroundColor1(activity.getApplicationContext())});
			}

			text1.setTextColor(Integer.parseInt(sharedPreferences.getString("listtextcolor1", null),16)-16777216);
			text2.setTextColor(Integer.parseInt(sharedPreferences.getString("listtextcolor1", null),16)-16777216);
			text3.setTextColor(Integer.parseInt(sharedPreferences.getString("listtextcolor1", null),16)-16777216);
			dr.setColorFilter(Integer.parseInt(sharedPreferences.getString("listtextcolor1", null),16)-16777216, PorterDuff.Mode.SRC_ATOP);
		}

		// Remainders 1 to 4 select pairs 2 to 5 in the same way. Each row has one remainder, so at
		// most one cycling block runs, and a pair with an empty text color leaves the defaults.
		if(pos>0 && position%pos == 1 && !sharedPreferences.getString("listtextcolor2", null).equals("")){
			gd = new GradientDrawable(
					orientation,
					new int[] {UserFunctions.getColor(sharedPreferences.getString("listbackcolor2", null)),UserFunctions.getColor(sharedPreferences.getString("listbackcolor2", null))});

			text1.setTextColor(Integer.parseInt(sharedPreferences.getString("listtextcolor2", null),16)-16777216);
			text2.setTextColor(Integer.parseInt(sharedPreferences.getString("listtextcolor2", null),16)-16777216);
			text3.setTextColor(Integer.parseInt(sharedPreferences.getString("listtextcolor2", null),16)-16777216);
			dr.setColorFilter(Integer.parseInt(sharedPreferences.getString("listtextcolor2", null),16)-16777216, PorterDuff.Mode.SRC_ATOP);
		}

		if(pos>0 && position%pos == 2 && !sharedPreferences.getString("listtextcolor3", null).equals("")){
			gd = new GradientDrawable(
					orientation,
					new int[] {UserFunctions.getColor(sharedPreferences.getString("listbackcolor3", null)),UserFunctions.getColor(sharedPreferences.getString("listbackcolor3", null))});

			text1.setTextColor(Integer.parseInt(sharedPreferences.getString("listtextcolor3", null),16)-16777216);
			text2.setTextColor(Integer.parseInt(sharedPreferences.getString("listtextcolor3", null),16)-16777216);
			text3.setTextColor(Integer.parseInt(sharedPreferences.getString("listtextcolor3", null),16)-16777216);
			dr.setColorFilter(Integer.parseInt(sharedPreferences.getString("listtextcolor3", null),16)-16777216, PorterDuff.Mode.SRC_ATOP);
		}

		if(pos>0 && position%pos == 3 && !sharedPreferences.getString("listtextcolor4", null).equals("")){
			gd = new GradientDrawable(
					orientation,
					new int[] {UserFunctions.getColor(sharedPreferences.getString("listbackcolor4", null)),UserFunctions.getColor(sharedPreferences.getString("listbackcolor4", null))});

			text1.setTextColor(Integer.parseInt(sharedPreferences.getString("listtextcolor4", null),16)-16777216);
			text2.setTextColor(Integer.parseInt(sharedPreferences.getString("listtextcolor4", null),16)-16777216);
			text3.setTextColor(Integer.parseInt(sharedPreferences.getString("listtextcolor4", null),16)-16777216);
			dr.setColorFilter(Integer.parseInt(sharedPreferences.getString("listtextcolor4", null),16)-16777216, PorterDuff.Mode.SRC_ATOP);
		}

		// With pos 5, position 9 gives remainder 4 and lands here.
		if(pos>0 && position%pos == 4 && !sharedPreferences.getString("listtextcolor5", null).equals("")){
			gd = new GradientDrawable(
					orientation,
					new int[] {UserFunctions.getColor(sharedPreferences.getString("listbackcolor5", null)),UserFunctions.getColor(sharedPreferences.getString("listbackcolor5", null))});

			text1.setTextColor(Integer.parseInt(sharedPreferences.getString("listtextcolor5", null),16)-16777216);
			text2.setTextColor(Integer.parseInt(sharedPreferences.getString("listtextcolor5", null),16)-16777216);
			text3.setTextColor(Integer.parseInt(sharedPreferences.getString("listtextcolor5", null),16)-16777216);
			dr.setColorFilter(Integer.parseInt(sharedPreferences.getString("listtextcolor5", null),16)-16777216, PorterDuff.Mode.SRC_ATOP);
		}




		// The icon is set only after its final tint has been chosen.
		image.setImageDrawable(dr);

		// A value of "0" leaves the spacer as laid out. Any other value is parsed as a width in
		// pixels for the "between" spacer, and that step is skipped if the layout lacks the view.
		if(!sharedPreferences.getString("listsplitmargin", null).equals("0")) {
			int sizeBox = Integer.parseInt(sharedPreferences.getString("listsplitmargin", null));
			LinearLayout linear = (LinearLayout) vi.findViewById(R.id.between);
			// Set the width

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeBox, ViewGroup.LayoutParams.MATCH_PARENT);
			if (linear != null) {
				linear.setLayoutParams(params);
			}
		}

		// Corners and border go on whichever gradient the cycle left in gd.
		if(sharedPreferences.getString("listcorner", null).equals("1")){
			gd.setCornerRadius(10);
		}
		// The border color uses the same hex-to-opaque conversion as the text colors.
		gd.setStroke(Integer.parseInt(sharedPreferences.getString("listborder", null)),Integer.parseInt(sharedPreferences.getString("listbordercolor", null),16)-16777216);
		// One loader serves both the row background image and the optional image at the end.
		ImageLoader imgLoader = new ImageLoader(activity.getApplicationContext());
		// A row image takes the place of the gradient and is shown full width at 65dp; otherwise
		// the gradient becomes the row background.
		if(!sharedPreferences.getString("listrowimage", null).equals("")){
			imgLoader.DisplayImage(UserFunctions.getUrl(sharedPreferences.getString("listrowimage", null)), imageViewbackground);
			int height = Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), 65));

			RelativeLayout.LayoutParams paramsBackground = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
			imageViewbackground.setLayoutParams(paramsBackground);
		}else{
			UserFunctions.setBg(vi,gd);
		}

	    // This runs after the cycling colors so the inactive tint overrides them; the icon keeps
	    // its earlier tint.
	    if(job.containsKey("Active")) {
		    if(job.get("Active").equals("false")){
			    text1.setTextColor(UserFunctions.getTintColorInactive(activity.getApplicationContext()));
			    text2.setTextColor(UserFunctions.getTintColorInactive(activity.getApplicationContext()));
			    text3.setTextColor(UserFunctions.getTintColorInactive(activity.getApplicationContext()));
		    }
	    }



		//set font

		if(!sharedPreferences.getString("listtitlesfont", null).equals("")){
			File fontFile = new  File("/sdcard/Fonts/"+sharedPreferences.getString("listtitlesfont", null));
			// The file must exist, its name must be longer than four characters and read
			// permission must be granted; otherwise the typeface is left as it is.
			if(fontFile.exists() && sharedPreferences.getString("listtitlesfont", null).length()>4 && UserFunctions.readFilePermission(activity.getApplicationContext())){
				//set custom font;
				Typeface face = Typeface.createFromFile(fontFile);
				text1.setTypeface(face);
			}
		}


		if(!sharedPreferences.getString("listsubtitlesfont", null).equals("")){
			File fontFile = new  File("/sdcard/Fonts/"+sharedPreferences.getString("listsubtitlesfont", null));
			if(fontFile.exists() && sharedPreferences.getString("listsubtitlesfont", null).length()>4 && UserFunctions.readFilePermission(activity.getApplicationContext())){
				//set custom font;
				Typeface face = Typeface.createFromFile(fontFile);
				text2.setTypeface(face);
			}
		}


		// The third text takes its font from the separate "listrestfont" setting, under the same
		// rules.
		if(!sharedPreferences.getString("listrestfont", null).equals("")){
			File fontFile = new  File("/sdcard/Fonts/"+sharedPreferences.getString("listrestfont", null));
			if(fontFile.exists() && sharedPreferences.getString("listrestfont", null).length()>4 && UserFunctions.readFilePermission(activity.getApplicationContext())){
				//set custom font;
				Typeface face = Typeface.createFromFile(fontFile);
				text3.setTypeface(face);
			}
		}


		// Sizes are read as sp; zero or less keeps the layout's size.
		if(Integer.parseInt(sharedPreferences.getString("listtitlesfontsize", null))>0){
			text1.setTextSize(Integer.parseInt(sharedPreferences.getString("listtitlesfontsize", null)));
		}
		if(Integer.parseInt(sharedPreferences.getString("listsubtitlesfontsize", null))>0){
			text2.setTextSize(Integer.parseInt(sharedPreferences.getString("listsubtitlesfontsize", null)));
		}
		if(Integer.parseInt(sharedPreferences.getString("listrestfontsize", null))>0){
			text3.setTextSize(Integer.parseInt(sharedPreferences.getString("listrestfontsize", null)));
		}




		// Both heights are taken only after the typeface and size steps above.
		int heightTitle = UserFunctions.getHeight(text1);
		int heightSubTitle = UserFunctions.getHeight(text2);

		// An empty value and the literal "null" both mean no image.
		if(!listbackgroundimagerow.equals("") && !listbackgroundimagerow.equals("null")) {
			String url = UserFunctions.getUrl(listbackgroundimagerow);
			ViewGroup.LayoutParams params = imageImgRow.getLayoutParams();
			// 20dp is converted to pixels: at density 2 that is 40, so a 30-pixel title and a
			// 25-pixel subtitle give a height of 95.
			int espaceExtra = Math.round(20*(this.activity.getApplicationContext().getResources().getDisplayMetrics().density));
			params.height = Math.round(heightTitle+heightSubTitle+espaceExtra);

			imageImgRow.setLayoutParams(params);


			imgLoader.DisplayImage(url, imageImgRow);
		}
	    
	    return vi;
    }
}
