/*
 * Binds a list of string maps to table-confirmation rows, one inflated row per entry, and styles
 * each row from the "SETTINGS" shared preferences. getView fills the number, date, time, reserve
 * letter and free text, then applies colors, gradient, border, font and size, alternating row
 * colors and an optional background image. The logged-in user's details, read from DatabaseHandler
 * on every bind, decide whether the confirm button and free text show. A press on the confirm
 * button reaches the host only after setCallback has supplied a listener.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.R;

public class ListTableConfirmAdapter extends BaseAdapter {

	/**
	 * Used for the inflater, the application context behind the colors and preferences, and the
	 * image loader.
	 */
	private Activity activity;
    /**
     * The caller's list itself is kept, not a copy, so getCount and getView read its current
     * contents.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Inflater of this adapter's own activity.
     */
    private LayoutInflater inflater = null;
    
    public interface ListTableConfirmAdapterCallback
    {
    	public void showAlert(final int position);
    }
    
    /**
     * Stays null until setCallback runs, and while null a confirm press does nothing.
     */
    private ListTableConfirmAdapterCallback callback;
 
    public ListTableConfirmAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the boxed position, not the row map, so callers must read data themselves to get a
     * row.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row reports enabled, so every row takes touch input.
     */
    public boolean isEnabled(int position) {
        return true;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row keeps the text, colors, visibility and typeface from its last bind unless
        // a step below overwrites them.
        if (vi == null)
            vi = inflater.inflate(R.layout.layout_tableconfirmitem, null);
 
        final TextView numView = (TextView) vi.findViewById(R.id.amount);
        final TextView dateView = (TextView) vi.findViewById(R.id.date);
        final TextView timeView = (TextView) vi.findViewById(R.id.time);
        final TextView reserveView = (TextView) vi.findViewById(R.id.n);
        final TextView freeView = (TextView) vi.findViewById(R.id.v);
        final ImageView backgroundView = (ImageView) vi.findViewById(R.id.background);
        final Button bt = (Button) vi.findViewById(R.id.confirm);
        bt.setBackgroundColor(UserFunctions.getButtonColor(this.activity.getApplicationContext()));
        bt.setTextColor(UserFunctions.getButtonTextColor(this.activity.getApplicationContext()));
        // A new listener is attached on every bind and captures this call's final position, so a
        // recycled row reports the row it now shows.
        bt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(callback != null)
				{
					callback.showAlert(position);
				}
			}
        });
        
        HashMap<String, String> row = data.get(position);

        // Setting all values in listview
        numView.setText(row.get("num"));
        dateView.setText(row.get("date"));
        timeView.setText(row.get("time"));
        // The "reserve" values "0", "1" and "2" map to O, G and A, and only "0" shows the button.
        // Any other value leaves reserveView's text and the button's visibility as the recycled
        // view had them, and a missing "reserve" key throws.
        if(row.get("reserve").equals("0"))
        {
        	reserveView.setText("O");
        	bt.setVisibility(Button.VISIBLE);
        }
        if(row.get("reserve").equals("1"))
        {
        	reserveView.setText("G");
        	bt.setVisibility(Button.GONE);
        }
        if(row.get("reserve").equals("2"))
        {
        	reserveView.setText("A");
        	bt.setVisibility(Button.GONE);
        }
        freeView.setText(row.get("free"));

        DatabaseHandler db = new DatabaseHandler(FacebookSdk.getApplicationContext());
		HashMap<String, String> user = db.getUserDetails();
		
        String isAdminStr = user.get("isadmin");
        // isadmin must be exactly "true"; otherwise the button is hidden and free text cleared
        // even for a "0" row, and a missing key throws.
        if(!isAdminStr.toString().equals("true"))
        {
        	bt.setVisibility(Button.GONE);
        	freeView.setText("");
        }
        // Placeholder only; the real count is read from listnumbercolors further down.
        Integer n_colors = 0;

		SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		
		GradientDrawable.Orientation orientation;
		// Only "1" gives a left-to-right gradient, and any other value gives top-to-bottom; the
		// null default means a missing key throws on equals.
		String gradient = prefs.getString("listgradient", null);
		if(gradient.equals("1"))
			orientation = GradientDrawable.Orientation.LEFT_RIGHT;
		else
			orientation = GradientDrawable.Orientation.TOP_BOTTOM;
		// Base row background, a two-stop gradient used unless an alternating color below replaces
		// it.
		GradientDrawable gd_list = new GradientDrawable(orientation,
			     new int[] {UserFunctions.getListRowBackgroundColor(this.activity.getApplicationContext()),UserFunctions.getListRowBackgroundColor1(this.activity.getApplicationContext())});
		String corner = prefs.getString("listcorner", null);
		if(corner.equals("1"))
		{
			gd_list.setCornerRadius(10f);
		}
		
		// Border width is decimal, border color hex minus 16777216 (2^24), which sets alpha to
		// 0xFF: "FF0000" gives 16711680 − 16777216 = −65536, that is 0xFFFF0000, opaque red.
		gd_list.setStroke(Integer.parseInt(prefs.getString("listborder", null)), Integer.parseInt(prefs.getString("listbordercolor", null), 16) - 16777216);
		
		numView.setTextColor(UserFunctions.getColor(prefs.getString("tabletextcolor", null)));
		dateView.setTextColor(UserFunctions.getColor(prefs.getString("tabletextcolor", null)));
		timeView.setTextColor(UserFunctions.getColor(prefs.getString("tabletextcolor", null)));
		freeView.setTextColor(UserFunctions.getColor(prefs.getString("tabletextcolor", null)));
		reserveView.setTextColor(UserFunctions.getColor(prefs.getString("tabletextcolor", null)));
		
		// An empty name skips the custom font and leaves the current typeface.
		String newfont = prefs.getString("textfont", null);
        if(!newfont.equals(""))
        {
        	// Load the configured font from the sdcard Fonts folder if it is present and readable
			
			File font = new File("/sdcard/Fonts/"+prefs.getString("textfont", null));

			// The name must be longer than four characters and name an existing file under
			// /sdcard/Fonts, and the font is loaded only when UserFunctions.readFilePermission
			// returns true.
			if ((font.exists()) && (prefs.getString("textfont", null).length()>4))
			{
				if(UserFunctions.readFilePermission(FacebookSdk.getApplicationContext()))
				{
		        	Typeface tf = Typeface.createFromFile(font);

		        	dateView.setTypeface(tf);
		        	numView.setTypeface(tf);
		        	timeView.setTypeface(tf);
		        	freeView.setTypeface(tf);
		        	reserveView.setTypeface(tf);
				}
			}
        }
        
        // Parsed as an integer and passed to setTextSize, which uses sp units; zero or a negative
        // value keeps the current size.
        if(Integer.parseInt(prefs.getString("textfontsize", null))>0)
        {
        	dateView.setTextSize(Integer.parseInt(prefs.getString("textfontsize", null)));
        	numView.setTextSize(Integer.parseInt(prefs.getString("textfontsize", null)));
        	timeView.setTextSize(Integer.parseInt(prefs.getString("textfontsize", null)));
        	freeView.setTextSize(Integer.parseInt(prefs.getString("textfontsize", null)));
        	reserveView.setTextSize(Integer.parseInt(prefs.getString("textfontsize", null)));
        }
			
		
		// Caps how many alternating colors are used; a missing or non-numeric value throws.
		n_colors = Integer.parseInt(prefs.getString("listnumbercolors", null));
			
		
		// Number of alternating row colors, limited by the configured count
		Integer colors = 0;
		// Later checks overwrite earlier ones, so the highest non-empty slot wins: with back
		// colors 1 to 3 set and n_colors 2, colors becomes min(3, 2) = 2.
		if(!prefs.getString("listbackcolor1", null).equals(""))
			colors = Math.min(1, n_colors);
		if(!prefs.getString("listbackcolor2", null).equals(""))
			colors = Math.min(2, n_colors);
		if(!prefs.getString("listbackcolor3", null).equals(""))
			colors = Math.min(3, n_colors);
		if(!prefs.getString("listbackcolor4", null).equals(""))
			colors = Math.min(4, n_colors);
		if(!prefs.getString("listbackcolor5", null).equals(""))
			colors = Math.min(5, n_colors);
        // position % colors picks the slot: with colors 2, position 5 gives 1 and uses slot 2. A
        // slot whose text color is empty keeps the base gradient and table text color.
        if(colors>0 && position%colors == 0 && !prefs.getString("listtextcolor1", null).equals(""))
		{
			// Both stops use the same color, so the slot background is solid.
			gd_list = new GradientDrawable(orientation,
				     new int[] {UserFunctions.getColor(prefs.getString("listbackcolor1", null)),UserFunctions.getColor(prefs.getString("listbackcolor1", null))});
			// With a single configured color, slot 1 keeps the base two-stop gradient and changes
			// only the text color.
			if(n_colors==1) {
				gd_list = new GradientDrawable(orientation,
				     new int[] {UserFunctions.getListRowBackgroundColor(this.activity.getApplicationContext()),UserFunctions.getListRowBackgroundColor1(this.activity.getApplicationContext())});
			}
			// Same hex-plus-alpha conversion as the border color above.
			numView.setTextColor(Integer.parseInt(prefs.getString("listtextcolor1", null), 16) - 16777216);
			dateView.setTextColor(Integer.parseInt(prefs.getString("listtextcolor1", null), 16) - 16777216);
			timeView.setTextColor(Integer.parseInt(prefs.getString("listtextcolor1", null), 16) - 16777216);
			freeView.setTextColor(Integer.parseInt(prefs.getString("listtextcolor1", null), 16) - 16777216);
			reserveView.setTextColor(Integer.parseInt(prefs.getString("listtextcolor1", null), 16) - 16777216);
		}
		if(colors>0 && position%colors == 1 && !prefs.getString("listtextcolor2", null).equals(""))
		{
			gd_list = new GradientDrawable(orientation,
				     new int[] {UserFunctions.getColor(prefs.getString("listbackcolor2", null)),UserFunctions.getColor(prefs.getString("listbackcolor2", null))});
			numView.setTextColor(Integer.parseInt(prefs.getString("listtextcolor2", null), 16) - 16777216);
			dateView.setTextColor(Integer.parseInt(prefs.getString("listtextcolor2", null), 16) - 16777216);
			timeView.setTextColor(Integer.parseInt(prefs.getString("listtextcolor2", null), 16) - 16777216);
			freeView.setTextColor(Integer.parseInt(prefs.getString("listtextcolor2", null), 16) - 16777216);
			reserveView.setTextColor(Integer.parseInt(prefs.getString("listtextcolor2", null), 16) - 16777216);
		}
		if(colors>0 && position%colors == 2 && !prefs.getString("listtextcolor3", null).equals(""))
		{
			gd_list = new GradientDrawable(orientation,
				     new int[] {UserFunctions.getColor(prefs.getString("listbackcolor3", null)),UserFunctions.getColor(prefs.getString("listbackcolor3", null))});
			numView.setTextColor(Integer.parseInt(prefs.getString("listtextcolor3", null), 16) - 16777216);
			dateView.setTextColor(Integer.parseInt(prefs.getString("listtextcolor3", null), 16) - 16777216);
			timeView.setTextColor(Integer.parseInt(prefs.getString("listtextcolor3", null), 16) - 16777216);
			freeView.setTextColor(Integer.parseInt(prefs.getString("listtextcolor3", null), 16) - 16777216);
			reserveView.setTextColor(Integer.parseInt(prefs.getString("listtextcolor3", null), 16) - 16777216);
		}
		if(colors>0 && position%colors == 3 && !prefs.getString("listtextcolor4", null).equals(""))
		{
			gd_list = new GradientDrawable(orientation,
				     new int[] {UserFunctions.getColor(prefs.getString("listbackcolor4", null)),UserFunctions.getColor(prefs.getString("listbackcolor4", null))});
			numView.setTextColor(Integer.parseInt(prefs.getString("listtextcolor4", null), 16) - 16777216);
			dateView.setTextColor(Integer.parseInt(prefs.getString("listtextcolor4", null), 16) - 16777216);
			timeView.setTextColor(Integer.parseInt(prefs.getString("listtextcolor4", null), 16) - 16777216);
			freeView.setTextColor(Integer.parseInt(prefs.getString("listtextcolor4", null), 16) - 16777216);
			reserveView.setTextColor(Integer.parseInt(prefs.getString("listtextcolor4", null), 16) - 16777216);
		}
		if(colors>0 && position%colors == 4 && !prefs.getString("listtextcolor5", null).equals(""))
		{
			gd_list = new GradientDrawable(orientation,
				     new int[] {UserFunctions.getColor(prefs.getString("listbackcolor5", null)),UserFunctions.getColor(prefs.getString("listbackcolor5", null))});
			numView.setTextColor(Integer.parseInt(prefs.getString("listtextcolor5", null), 16) - 16777216);
			dateView.setTextColor(Integer.parseInt(prefs.getString("listtextcolor5", null), 16) - 16777216);
			timeView.setTextColor(Integer.parseInt(prefs.getString("listtextcolor5", null), 16) - 16777216);
			freeView.setTextColor(Integer.parseInt(prefs.getString("listtextcolor5", null), 16) - 16777216);
			reserveView.setTextColor(Integer.parseInt(prefs.getString("listtextcolor5", null), 16) - 16777216);
		}
		
		// A non-empty row image takes over from the gradient, which is then never applied to the
		// row.
		if(!prefs.getString("listrowimage", null).equals(""))
        {
        	//Set the URL of the image that is going to be loaded in the list row
	    	String url = UserFunctions.getUrl(prefs.getString("listrowimage", null));
		    ImageLoader mImageLoader = new ImageLoader(this.activity.getApplicationContext());
		    mImageLoader.DisplayImage(url, backgroundView);

			float dp = 65f;
			// A fixed 65 dp height for the image, converted to pixels by UserFunctions.dipToPixels
			// and rounded.
			Integer pixels = Math.round(UserFunctions.dipToPixels(this.activity.getApplicationContext(), dp));
	        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, pixels);
	        backgroundView.setLayoutParams(param);
        }
        else
        {
        	// No row image configured, so the computed gradient (base or alternating) becomes the
        	// row background.
        	UserFunctions.setBg(vi, gd_list);
        }
        
        return vi;
    }
    
    /**
     * Replaces any earlier listener; passing null turns confirm presses off again.
     */
    public void setCallback(ListTableConfirmAdapterCallback cb)
    {
    	this.callback = cb; 
    }
	
}
