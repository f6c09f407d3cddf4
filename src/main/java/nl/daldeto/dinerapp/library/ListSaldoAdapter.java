/*
 * Binds each balance row, a map of strings with amount, date, perc and confirm keys, to a list
 * item, and styles it from the SETTINGS preferences. Each row shows the amount with the valuta
 * prefix, the date, the percentage with a "%" suffix and a yes/no confirmation. The row gets a
 * configured image at 65dp height, or otherwise a gradient with an optional corner radius and
 * border. The rest color, an optional font file and an optional text size apply to all four
 * fields.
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

public class ListSaldoAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Inflater of this adapter's own activity.
	 */
	private LayoutInflater inflater = null;

	public ListSaldoAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position, not the row map.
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

	/**
	 * Has no callbacks or switches, so unlike the other row adapters it keeps no shared state.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		if (convertView == null)
			vi = inflater.inflate(R.layout.layout_saldoitem, null);
		
		TextView amount = (TextView) vi.findViewById(R.id.amount);
		TextView date = (TextView) vi.findViewById(R.id.date);
		TextView confirm = (TextView) vi.findViewById(R.id.confirm);
		TextView perc = (TextView) vi.findViewById(R.id.perc);
		
		ImageView ibg = (ImageView) vi.findViewById(R.id.background);
		
		
		// A missing amount, date or perc key shows as the text "null", because get returns null
		// and string concatenation or setText renders it.
		HashMap<String, String> item = data.get(position);

		// Only the exact value "true" shows yes. Without the key, a recycled row keeps its
		// previous text.
		if (item.containsKey("confirm"))
		{
			if(item.get("confirm").equals("true"))
			{
				confirm.setText(R.string.yes);
			}else
			{
				confirm.setText(R.string.no);
			}
		}
		

		// listgradient, listcorner, listborder, listbordercolor, listrowimage, listrestfont and
		// listrestfontsize must all be present, or the equals or parseInt calls throw.
		SharedPreferences pref = activity.getApplicationContext().getSharedPreferences("SETTINGS",0); 
		
		amount.setText(pref.getString("valuta", "") + " " + item.get("amount"));
		date.setText(item.get("date"));
		// For example, perc "12.5" is shown as "12.5%".
		perc.setText(item.get("perc")+"%");

		GradientDrawable.Orientation orientation = null;
		
		// A value of "1" gives a left-to-right gradient; anything else gives top-to-bottom.
		if(pref.getString("listgradient",null).equals("1"))
		{
			orientation = GradientDrawable.Orientation.LEFT_RIGHT;
		}else
		{
			orientation = GradientDrawable.Orientation.TOP_BOTTOM;
		}
		
		GradientDrawable DrawableCustom = new GradientDrawable(orientation, new int[] {UserFunctions.getListRowBackgroundColor(activity.getApplicationContext()),UserFunctions.getListRowBackgroundColor1(activity.getApplicationContext()) } );
		
		if(pref.getString("listcorner",null).equals("1"))
		{
			DrawableCustom.setCornerRadius(10);
		}
		
		// Stroke width in pixels. The hex color gets full alpha by subtracting 0x1000000, so
		// "00ff00" becomes 0xFF00FF00.
		DrawableCustom.setStroke(Integer.parseInt(pref.getString("listborder",null)), Integer.parseInt(pref.getString("listbordercolor",null),16) - 16777216);

		
	
		
	
		// A non-empty listrowimage replaces the gradient with an image. The gradient object is
		// built either way.
		if(!(pref.getString("listrowimage",null).equals(""))) {
		ImageLoader imgloader = new ImageLoader(activity.getApplicationContext());
		imgloader.DisplayImage(UserFunctions.getUrl(pref.getString("listrowimage",null)), ibg);

		// 65dp in pixels, for example 195px at density 3.
		int newheight = Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), 65));
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, newheight);
		ibg.setLayoutParams(layoutParams);
		}
		else
		{
			UserFunctions.setBg(vi, DrawableCustom);
		}
		
		amount.setTextColor(UserFunctions.getListRestColor(activity.getApplicationContext()));
		perc.setTextColor(UserFunctions.getListRestColor(activity.getApplicationContext()));
		date.setTextColor(UserFunctions.getListRestColor(activity.getApplicationContext()));
		confirm.setTextColor(UserFunctions.getListRestColor(activity.getApplicationContext()));
		
		if(!(pref.getString("listrestfont",null).equals("")))
		{
		  File fontFile = new File("/sdcard/Fonts/"+pref.getString("listrestfont",null));
		  
		  // The font is applied only if the file under /sdcard/Fonts exists, its name is over four
		  // characters, and read permission is granted.
		  if(fontFile .exists() && pref.getString("listrestfont",null).length() > 4 && UserFunctions.readFilePermission(activity.getApplicationContext()) == true)
		  {
		    Typeface myTypeFace = Typeface.createFromFile(fontFile);
		    perc.setTypeface(myTypeFace);
		    date.setTypeface(myTypeFace);
		    confirm.setTypeface(myTypeFace);
		    amount.setTypeface(myTypeFace);
		  }
		}
		
		// A value of 0 or less keeps the layout sizes. Otherwise all four fields get the same size
		// in scaled pixels.
		if(Integer.parseInt(pref.getString("listrestfontsize",null)) > 0)
		{
			
			date.setTextSize(Integer.parseInt(pref.getString("listrestfontsize",null)));
			perc.setTextSize(Integer.parseInt(pref.getString("listrestfontsize",null)));
			amount.setTextSize(Integer.parseInt(pref.getString("listrestfontsize",null)));
			confirm.setTextSize(Integer.parseInt(pref.getString("listrestfontsize",null)));
		}
		
		return vi;
	}

}
