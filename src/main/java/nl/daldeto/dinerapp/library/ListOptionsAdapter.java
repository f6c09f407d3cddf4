/*
 * Binds each option row, a map of strings, to a list item showing a title, a price subtitle, an
 * on/off switch or a read-only status, and a themed background built from the SETTINGS
 * preferences. getView reads the row's Active, Title, Amount, Period, AmountFrom and Edit keys and
 * syncs the switch to Active. It then installs a listener that passes user toggles, with the row
 * position, to the callback set through setCallback. The static tocheck flag is shared by every
 * instance of this class. It is cleared just before the switch is changed from code, so that
 * change is not reported, and set back to true afterwards.
 */
package nl.daldeto.dinerapp.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.R;

public class ListOptionsAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Inflater of this adapter's own activity.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Receives user toggles. While it is null, toggles are dropped.
	 */
	private ListOptionsAdapterCallback callback;
	// false while the switch state is changed from code, so the callback is skipped
	public static boolean tocheck = true;
	/**
	 * Holds the row map of the latest getView call only; it is overwritten on every bind.
	 */
	HashMap<String, String> item;
	
	/**
	 * Supplies preferences, string resources and theme colors; the activity is used only for the
	 * inflater and the gradient colors.
	 */
	private Context _mcontext;

	public ListOptionsAdapter(Activity a,
			ArrayList<HashMap<String, String>> d, Context cont) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this._mcontext = cont;
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, not the row map, so callers must index their own list.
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
		// Recycled rows keep their old text, switch state, listener and paint flags, which is why
		// later steps reset them.
		View vi = convertView;

		if (convertView == null)
			vi = inflater.inflate(R.layout.layout_item_options, null);

		SharedPreferences pref = _mcontext.getSharedPreferences("SETTINGS", 0);
		TextView title = (TextView) vi.findViewById(R.id.title);

		TextView subtitle = (TextView) vi.findViewById(R.id.subtitle);

		TextView subtitlefrom = (TextView) vi.findViewById(R.id.subtitlefrom);
			TextView status = (TextView) vi.findViewById(R.id.status);
			status.setTextColor(UserFunctions.getTextColor(_mcontext));
	
			@SuppressWarnings("deprecation")
		Switch switch1 = (Switch) vi.findViewById(R.id.switch1);
			switch1.setSwitchTextAppearance(this._mcontext, UserFunctions.getButtonSlideStyle(this._mcontext));
			
			// getThumbDrawable exists only from API 16. MULTIPLY scales the thumb's colors by the
			// slide color.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { 
			@SuppressWarnings("deprecation")
			Drawable swatch = switch1.getThumbDrawable();
			swatch.setColorFilter(UserFunctions.getButtonSlideColor(this._mcontext),PorterDuff.Mode.MULTIPLY);
			}

			item = data.get(position);
		
		// Any Active value other than "false" turns the switch on. Without the key, the switch
		// keeps whatever state the recycled view had.
		if(item.containsKey("Active"))
		{
			if (item.get("Active").equals("false")) {
				
				if(switch1.isChecked())
				{
					// The recycled view still carries the previous row's listener. That listener
					// sees false, skips the callback and sets the flag back to true.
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
		
		// Cleared so a recycled row never shows the previous row's price.
		subtitlefrom.setText("");
		subtitle.setText("");

		if (item.containsKey("Title"))
		title.setText(item.get("Title"));
		
		// A row with "Amount" must also carry "Period", or the equals calls throw; unknown period
		// values leave the subtitle empty.
		if(item.containsKey("Amount"))
		{

			// For example, Period "1", Amount "10" and valuta "EUR" give "EUR 10 " followed by the
			// month string. Periods 3 to 5 add the from string in front.
			if(item.get("Period").equals("0"))
			{
			subtitle.setText(pref.getString("valuta", "") + " " + item.get("Amount"));
			}
			
			if(item.get("Period").equals("1"))
			{
			subtitle.setText(pref.getString("valuta", "") + " " + item.get("Amount") + " " + _mcontext.getResources().getString(R.string.month));
			}
			
			if(item.get("Period").equals("2"))
			{
			subtitle.setText(pref.getString("valuta", "") + " " + item.get("Amount") + " " + _mcontext.getResources().getString(R.string.year));
			}
			
			if(item.get("Period").equals("3"))
			{
			subtitle.setText(_mcontext.getResources().getString(R.string.from) + " " + pref.getString("valuta", "") + " " + item.get("Amount") + " " + _mcontext.getResources().getString(R.string.month));
			}
			
			if(item.get("Period").equals("4"))
			{
			subtitle.setText(_mcontext.getResources().getString(R.string.from) + " " + pref.getString("valuta", "") + " " + item.get("Amount") + " " + _mcontext.getResources().getString(R.string.year));
			}
			
			if(item.get("Period").equals("5"))
			{
			subtitle.setText(_mcontext.getResources().getString(R.string.from) + " " + pref.getString("valuta", "") + " " + item.get("Amount"));
			}
			
			// For example, Amount "8" and AmountFrom "10" show "10" struck through next to the
			// price.
			if(item.get("Amount").equals(item.get("AmountFrom"))==false)
			{
			subtitlefrom.setText(item.get("AmountFrom"));
			subtitlefrom.setPaintFlags(subtitlefrom.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
		}
		}
		
		// The defaults are restored for each bind. Rows without an Edit key keep the switch.
		switch1.setVisibility(View.VISIBLE);
		status.setText("");
		if(item.containsKey("Edit"))
		{
			// A row with Edit "false" must also carry Active, or the equals call throws.
			if (item.get("Edit").equals("false")) {
				
				switch1.setVisibility(View.GONE);
				if (item.get("Active").equals("true")) {
					status.setText(_mcontext.getResources().getString(R.string.active));
				}else
				{
					status.setText(_mcontext.getResources().getString(R.string.inactive));
				}

			}else
			{
				switch1.setVisibility(View.VISIBLE);
				status.setText("");
			}
		}

		// Replaced on every bind, so the listener always reports this row's position.
		switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (callback != null && tocheck == true) {
					callback.showAlert(isChecked, position);

					
				}
				// Set back unconditionally so the next change is reported.
				tocheck = true;
			}
		});
		
		vi.setBackgroundColor(UserFunctions.getBackgroundColor(_mcontext));
		title.setTextColor(UserFunctions.getListTitlesColor(_mcontext));
		subtitle.setTextColor(UserFunctions.getListSubTitlesColor(_mcontext));
		subtitlefrom.setTextColor(UserFunctions.getListRestColor(_mcontext));

		// Also resets the flag when setChecked ran on a freshly inflated view with no listener, so
		// the cleared flag never swallows the next user toggle.
		tocheck = true;
		
		String background = pref.getString("listbackgroundimagerow",null);

		
			GradientDrawable.Orientation orientation = null;
			
			// The listgradient, listcorner, listborder and listbordercolor preferences must exist,
			// because a null value throws here. A listgradient of "1" gives a horizontal gradient;
			// any other value gives a vertical one.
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
				// GradientDrawable takes the radius in pixels.
				DrawableCustom.setCornerRadius(10);
			}
			
			// listborder is the stroke width in pixels. Subtracting 0x1000000 turns a six-digit
			// hex RGB into an opaque ARGB int, for example "ff0000" gives 16711680 − 16777216 =
			// −65536 = 0xFFFF0000.
			DrawableCustom.setStroke(Integer.parseInt(pref.getString("listborder",null)), Integer.parseInt(pref.getString("listbordercolor",null),16) - 16777216);

			UserFunctions.setBg(vi, DrawableCustom);

		return vi;
	}

	public void setCallback(final ListOptionsAdapterCallback callback) {
		this.callback = callback;
	}

	/**
	 * showAlert gets the switch's new checked state and the row position.
	 */
	public interface ListOptionsAdapterCallback {
		public void showAlert(final Boolean value, final int position);
	}

}
