/*
 * Builds one row per time slot: the "time" text, followed by a horizontal strip of table buttons.
 * The strip starts with a fixed "0" button, and each object in the row's "list" JSON array adds a
 * button labelled with its "Num". Each button is coloured free or not free from its "Free" value,
 * using colours, corner and border settings from the "SETTINGS" shared preferences. A press passes
 * the row's "id" and the button's number to the listener set with setCustomButtonListner. When no
 * entry is free, the leading button takes the not-free colour as well.
 */
package nl.daldeto.dinerapp.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTableAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Per instance, so each adapter uses the inflater of the activity it was created with.
	 */
	private LayoutInflater inflater = null;
	
	/**
	 * Package-private and null until setCustomButtonListner is called; button presses are ignored
	 * while it is null.
	 */
	customButtonListener customListner;

	public ListTableAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call, ignoring convertView, so the buttons added below
		// are never appended to a row that already holds buttons.
		View vi = inflater.inflate(R.layout.layout_tableitem, null);

		TextView time = (TextView) vi.findViewById(R.id.time);
		ImageView bgimg = (ImageView) vi.findViewById(R.id.background);
		LinearLayout buttons = (LinearLayout) vi.findViewById(R.id.button);
		final HashMap<String, String> item = data.get(position);

		SharedPreferences settings = activity.getApplicationContext()
				.getSharedPreferences("SETTINGS", 0);

		GradientDrawable.Orientation GO;

		if ((settings.getString("listgradient", null)).equals("1")) {
			GO = GradientDrawable.Orientation.LEFT_RIGHT;
		} else {
			GO = GradientDrawable.Orientation.TOP_BOTTOM;
		}

		// Both gradient stops use the same colour, so the row background is a flat colour.
		GradientDrawable gd = new GradientDrawable(GO, new int[] {
				UserFunctions.getColor(settings.getString("tablebackgroundcolor", null)),
				UserFunctions.getColor(settings.getString("tablebackgroundcolor", null)) });

		UserFunctions.setBg(vi, gd);
		
		time.setTextColor(UserFunctions
				.getColor(settings.getString("tabletextcolor", null)));

		if (!settings.getString("listrestfont", null).equals("")) {
			File font = new File("/sdcard/Fonts/"
					+ settings.getString("listrestfont", null));
			if (!font.exists()) {
			} else if (settings.getString("listrestfont", null).length() > 4) {
				if (UserFunctions.readFilePermission(activity
						.getApplicationContext())) {
					Typeface tf = Typeface.createFromFile(font);
					time.setTypeface(tf);
				}
			}
		}
		if (Integer.parseInt(settings.getString("listrestfontsize", null)) > 0) {
			time.setTextSize(Integer.parseInt(settings.getString(
					"listrestfontsize", null)));
		}

		time.setText(item.get("time"));
		
		// Any JSONException, from a malformed "list" or an entry lacking "Num" or "Free", stops
		// the button building. The row is still returned with whatever buttons were added before
		// the failure.
		try {
			
			GradientDrawable gd1 = new GradientDrawable(GO, new int[] {
					UserFunctions.getColor(settings.getString("tablebuttonfreecolor", null)),
					UserFunctions.getColor(settings.getString("tablebuttonfreecolor", null)) });

			boolean corner = false;
			int stroke1 = 0;
			// parseBoolean gives true only for "true", in any letter case; any other value, null
			// included, leaves the corners square.
			corner = Boolean.parseBoolean(settings.getString("tablebuttoncorner", null));
			stroke1 = Integer.parseInt(settings.getString("tablebuttonbordersize", null));
			
			if(corner)
				gd1.setCornerRadius(10f);

			gd1.setStroke(stroke1, UserFunctions.getColor(settings.getString("tablebuttonbordercolor", null)));
			
			JSONArray jsonarray; 
			jsonarray = new JSONArray(item.get("list"));
			
			int margin = 5;
			float divide = 0.8f;
			// The 0.8 of the strip is shared evenly among the entry buttons; for example, four
			// entries give each a weight of 0.2. An empty array divides by zero and gives
			// Infinity, but the loop then never uses it.
			float weight = divide / (jsonarray.length());
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			p.setMargins(margin, 2, margin, 2);

			// stays true until a free table is found
			boolean noneFree = true;
			
			// The leading button is a fixed 50 dp square without weight, and it always reports the
			// value "0".
			TextView tv = new TextView(activity);	
			
			int button_width = Math.round(UserFunctions
					.dipToPixels(activity.getApplication(), (50)));
			
			tv.setWidth(button_width);
			tv.setHeight(button_width);
			tv.setText("0");
			tv.setTextSize(20);
			tv.setTextColor(UserFunctions.getColor(settings.getString("tablebuttontextcolor", null)));
			tv.setLayoutParams(p);
			tv.setGravity(Gravity.CENTER);
			
			tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (customListner != null) {
						customListner.onButtonClickListner(item.get("id")
								.toString(),"0");
					}

				}
			});
			
			UserFunctions.setBg(tv, gd1);
			
			buttons.addView(tv);
			
			for(int j=0; j<jsonarray.length();j++){
				
				// Declared final so that the click handler can read this entry's "Num" later.
				final JSONObject json_list = jsonarray.getJSONObject(j);
				
				LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, weight);
				p1.setMargins(margin, 2, margin, 2);

				TextView tv1 = new TextView(activity);
				
				tv1.setText(json_list.getString("Num"));
				tv1.setTextSize(20);
				tv1.setHeight(button_width);
				tv1.setTextColor(UserFunctions.getColor(settings.getString("tablebuttontextcolor", null)));
				tv1.setLayoutParams(p1);
				tv1.setGravity(Gravity.CENTER);
				
				GradientDrawable gd2 = new GradientDrawable(GO, new int[] {
						UserFunctions.getColor(settings.getString("tablebuttonfreecolor", null)),
						UserFunctions.getColor(settings.getString("tablebuttonfreecolor", null)) });

				boolean corner1 = false;
				int stroke2 = 0;
				corner1 = Boolean.parseBoolean(settings.getString("tablebuttoncorner", null));
				stroke2 = Integer.parseInt(settings.getString("tablebuttonbordersize", null));
				
				if(corner1)
					gd2.setCornerRadius(10f);

				gd2.setStroke(stroke2, UserFunctions.getColor(settings.getString("tablebuttonbordercolor", null)));
				
				// Only the exact string "False" marks a table as taken; any other value, such as
				// "false", counts as free and clears noneFree.
				if(json_list.getString("Free").equals("False")) {
					gd2.setColor(UserFunctions.getColor(settings.getString("tablebuttonnotfreecolor", null)));
				} else {
					noneFree = false;
					gd2.setColor(UserFunctions.getColor(settings.getString("tablebuttonfreecolor", null)));
				}
				
				tv1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (customListner != null) {
							
							// If "Num" cannot be read at click time, the exception is caught and
							// the listener is not called.
							try {
								customListner.onButtonClickListner(item.get("id")
										.toString(),json_list.getString("Num"));
							} catch (JSONException e) {
							}
							

						}

					}
				});
				
				UserFunctions.setBg(tv1, gd2);
				
				buttons.addView(tv1);
				
			}
			
			// This runs after the loop because the leading button's colour depends on every entry.
			// It also covers an empty list, which leaves noneFree true. In the other case gd1 is
			// already the background, so changing its colour is enough.
			if(noneFree) {
				gd1.setColor(UserFunctions.getColor(settings.getString("tablebuttonnotfreecolor", null)));
				UserFunctions.setBg(tv, gd1);
			} else {
				gd1.setColor(UserFunctions.getColor(settings.getString("tablebuttonfreecolor", null)));
			}

		} catch (JSONException e) {
		}

		return vi;
	}
	
	public interface customButtonListener {
		/**
		 * The value is "0" for the leading button and the entry's "Num" otherwise.
		 */
		public void onButtonClickListner(String id, String value);
	}

	public void setCustomButtonListner(customButtonListener listener) {
		// Replaces any earlier listener; null turns button presses off.
		this.customListner = listener;
	}
}
