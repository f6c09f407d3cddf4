/*
 * Binds each rights row, a map of strings, to a list item with a title and an on/off switch, and
 * styles it from the SETTINGS preferences. The switch is synced to the row's Active key under the
 * static tocheck flag, which is shared by all instances of this class. A listener then forwards
 * user toggles to changeValue with the row position. The background is either a configured row
 * image, loaded at 65dp, or a gradient with an optional corner radius and border. An optional
 * title font and size, and an optional image sized to the title, come last.
 */
package nl.daldeto.dinerapp.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.R;

public class ListRightsAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Inflater of this adapter's own activity.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Set through setCallback. While it is null, toggles are ignored.
	 */
	private ListRightsAdapterCallback callback;
	// false while the switch state is changed from code, so the callback is skipped
	public static boolean tocheck = true;
	HashMap<String, String> item;
	
	private Context _mcontext;

	public ListRightsAdapter(Activity a, ArrayList<HashMap<String, String>> d, Context cont) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this._mcontext = cont;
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
		View vi = convertView;

		if (convertView == null)
			vi = inflater.inflate(R.layout.layout_item_notifications, null);

		TextView title = (TextView) vi.findViewById(R.id.title);
		
		@SuppressWarnings("deprecation")
		Switch switch1 = (Switch) vi.findViewById(R.id.switch1);
		switch1.setSwitchTextAppearance(this._mcontext, UserFunctions.getButtonSlideStyle(this._mcontext));
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { 
			@SuppressWarnings("deprecation")
			Drawable swatch = switch1.getThumbDrawable();
			swatch.setColorFilter(UserFunctions.getButtonSlideColor(this._mcontext),PorterDuff.Mode.MULTIPLY);
			}

			// Only Active and Title are read from the row map.
			item = data.get(position);
		
		if(item.containsKey("Active"))
		{
		
			if (item.get("Active").equals("false")) {
				
				if(switch1.isChecked())
				{
					// The recycled view's old listener sees false, skips changeValue and sets the
					// flag back to true.
					tocheck = false;
					switch1.setChecked(false);	
				}
			}else
			{
				if(!switch1.isChecked())
				{
					tocheck = false;
					switch1.setChecked(true);						
				}
			}
		}
		
		if (item.containsKey("Title"))
		title.setText(item.get("Title"));

		// Installed after the sync, so the setChecked calls above never reach this row's callback.
		switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (callback != null && tocheck == true) {
					callback.changeValue(isChecked, position);
					
				}
				tocheck = true;
			}
		});
		
		// listgradient, listcorner, listborder, listbordercolor, listrowimage, listtitlesfont,
		// listtitlesfontsize and listbackgroundimagerow must all be present. A null value throws
		// at its equals or parseInt call.
		SharedPreferences pref = activity.getApplicationContext()
				.getSharedPreferences("SETTINGS", 0);
		
		
		String background = pref.getString("listbackgroundimagerow",null);
		ImageView bg = (ImageView) vi.findViewById(R.id.background);
		ImageView imgrow = (ImageView) vi.findViewById(R.id.imgrow);

		
		GradientDrawable.Orientation orientation = null;
		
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
		
		// A six-digit hex color gets full alpha, for example "ff0000" gives 16711680 − 16777216 =
		// 0xFFFF0000.
		DrawableCustom.setStroke(Integer.parseInt(pref.getString("listborder",null)), Integer.parseInt(pref.getString("listbordercolor",null),16) - 16777216);

		
		
		ImageLoader imgloader = new ImageLoader(activity.getApplicationContext());
		
		// With a row image set, the gradient is built but never applied; it becomes the background
		// only when listrowimage is empty.
		if(!(pref.getString("listrowimage",null).equals(""))) {
			
			imgloader.DisplayImage(UserFunctions.getUrl(pref.getString("listrowimage",null)), bg);

		// The image view is given a fixed height of 65dp converted to pixels, for example 130px at
		// density 2.
		int newheight = Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), 65));
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, newheight);
		bg.setLayoutParams(layoutParams);
		}
		else
		{
			UserFunctions.setBg(vi, DrawableCustom);
		}
	
		title.setTextColor(UserFunctions.getListTitlesColor(_mcontext));
		if(!(pref.getString("listtitlesfont",null).equals("")))
		{
		  File fontFile = new File("/sdcard/Fonts/"+pref.getString("listtitlesfont",null));
		  
		  // The font is loaded only if the file exists under /sdcard/Fonts, the name is longer
		  // than four characters, and read permission is granted.
		  if(fontFile .exists() && pref.getString("listtitlesfont",null).length() > 4 && UserFunctions.readFilePermission(activity.getApplicationContext()) == true)
		  {
		    Typeface myTypeFace = Typeface.createFromFile(fontFile);
		    title.setTypeface(myTypeFace);
		  }
		}
		
		// A size of 0 or less keeps the layout's size. setTextSize(float) takes scaled pixels.
		if(Integer.parseInt(pref.getString("listtitlesfontsize",null)) > 0)
		{
		title.setTextSize(Integer.parseInt(pref.getString("listtitlesfontsize",null)));
		}
		
		// The measured title height sizes the optional row image below.
		int height = UserFunctions.getHeight(title);
		
		
		// An empty string or the text "null" both mean no row image.
		if (!background.equals("") && !background.equals("null")) {
			
			background = UserFunctions.getUrl(background);
			
			ViewGroup.LayoutParams params = imgrow.getLayoutParams();
			
			final float scale = activity.getApplicationContext().getResources().getDisplayMetrics().density;
			
			// Adds 20dp of padding, for example a 40px title at density 2 gives 40 + 40 = 80px.
			params.height = height+ Math.round(20*scale);
			imgrow.setLayoutParams(params);
			imgloader.DisplayImage(background, imgrow);
		}
		
		// Clears a flag that setChecked left false on a fresh view with no listener.
		tocheck = true;
		return vi;
	}

	public void setCallback(final ListRightsAdapterCallback callback) {
		this.callback = callback;
	}

	/**
	 * changeValue gets the switch's new checked state and the row position.
	 */
	public interface ListRightsAdapterCallback {
		public void changeValue(final Boolean value, final int position);
	}

}
