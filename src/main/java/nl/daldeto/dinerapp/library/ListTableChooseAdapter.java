/*
 * Builds one row per time slot for picking a slot. Each row shows the "time" text and a label made
 * of the first "list" entry's "Num", the row's "name" and the localized tables string, next to a
 * "+" button. The label and button colours, corners and border come from the "SETTINGS" shared
 * preferences. When the list is empty, the label reads "0 …" in the not-free colour and the "+"
 * button is hidden. Otherwise a press on either the label or "+" sends the row's "id" and a
 * "<date> <at> <time>." text to the listener set with setCustomButtonListner.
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
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTableChooseAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Per adapter instance, set by the constructor.
	 */
	private LayoutInflater inflater = null;
	
	/**
	 * Stays null until setCustomButtonListner is called; both click handlers check for that before
	 * reporting.
	 */
	customButtonListener customListner;

	public ListTableChooseAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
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
		
		// A fresh view is inflated on every call, and convertView is never reused.
		View vi = inflater.inflate(R.layout.layout_tableitemchoose, null);

		TextView time = (TextView) vi.findViewById(R.id.time);
		ImageView bgimg = (ImageView) vi.findViewById(R.id.background);
		final HashMap<String, String> item = data.get(position);

		SharedPreferences settings = activity.getApplicationContext()
				.getSharedPreferences("SETTINGS", 0);

		GradientDrawable.Orientation GO;

		if ((settings.getString("listgradient", null)).equals("1")) {
			GO = GradientDrawable.Orientation.LEFT_RIGHT;
		} else {
			GO = GradientDrawable.Orientation.TOP_BOTTOM;
		}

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
		
		// A JSONException, from a malformed "list" or a first entry lacking "Num", skips
		// everything below. The label and "+" button then get no background, and neither gets a
		// listener.
		try {
			
			GradientDrawable gd1 = new GradientDrawable(GO, new int[] {
					UserFunctions.getColor(settings.getString("tablebuttonfreecolor", null)),
					UserFunctions.getColor(settings.getString("tablebuttonfreecolor", null)) });

			boolean corner = false;
			int stroke1 = 0;
			corner = Boolean.parseBoolean(settings.getString("tablebuttoncorner", null));
			stroke1 = Integer.parseInt(settings.getString("tablebuttonbordersize", null));
			
			if(corner)
				gd1.setCornerRadius(10f);

			gd1.setStroke(stroke1, UserFunctions.getColor(settings.getString("tablebuttonbordercolor", null)));
			
			// gd2 is the background of the "+" button. It keeps the free colour and the same
			// corner and border settings as the label.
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
			
			JSONArray jsonarray; 
			jsonarray = new JSONArray(item.get("list"));
			
			TextView tv1 = (TextView) vi.findViewById(R.id.num);
			TextView button = (TextView) vi.findViewById(R.id.button);
			
			tv1.setTextSize(20);
			tv1.setTextColor(UserFunctions.getColor(settings.getString("tablebuttontextcolor", null)));
			
			// An empty array means no table is offered. The label is centred and turned to the
			// not-free colour, and the "+" button is removed from the layout, so the row has no
			// click handler.
			if(jsonarray.length()==0) {
				tv1.setText("0 "+item.get("name").toString()+" "+activity.getResources().getString(R.string.tables));
				
				gd1.setColor(UserFunctions.getColor(settings.getString("tablebuttonnotfreecolor", null)));
				tv1.setGravity(Gravity.CENTER);
				button.setVisibility(View.GONE);
			} else {
			
				// Only the first entry is read. For example, "Num" "3" and name "X" produce "3 X "
				// followed by the tables string.
				JSONObject json_list = jsonarray.getJSONObject(0);
				
				tv1.setText(json_list.getString("Num")+" "+item.get("name").toString()+" "+activity.getResources().getString(R.string.tables));
				
				gd1.setColor(UserFunctions.getColor(settings.getString("tablebuttonfreecolor", null)));
				
				button.setText("+");
				button.setTextSize(20);
				button.setTextColor(UserFunctions.getColor(settings.getString("tablebuttontextcolor", null)));
				button.setGravity(Gravity.CENTER);
				
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (customListner != null) {
							
							// Only the text before the first space of "time" is used. For example,
							// time "18:30 - 20:00" and date "12-05" send "12-05", the localized
							// "at" string and "18:30.", joined by spaces.
							String timeParts[] = item.get("time").toString().split(" ");
							
							customListner.onButtonClickListner(item.get("id")
									.toString(),
									item.get("date").toString()+" "+activity.getResources().getString(R.string.at)+" "+
									timeParts[0]+".");
						}
						
					}
				});
				
				// Gives the label the same behaviour as the "+" button, so a press anywhere on the
				// row item reports the same id and text.
				tv1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (customListner != null) {
							
							String timeParts[] = item.get("time").toString().split(" ");
							
							customListner.onButtonClickListner(item.get("id")
									.toString(),
									item.get("date").toString()+" "+activity.getResources().getString(R.string.at)+" "+
									timeParts[0]+".");
						}

					}
				});
				
			}
			
			// Applied after both branches so that gd1 carries the colour chosen above. In the
			// empty case, gd2 is still assigned to the hidden button.
			UserFunctions.setBg(tv1, gd1);
			UserFunctions.setBg(button, gd2);

		} catch (JSONException e) {
		}

		return vi;
	}
	
	public interface customButtonListener {
		public void onButtonClickListner(String id, String value);
	}

	public void setCustomButtonListner(customButtonListener listener) {
		// Replaces any earlier listener; null turns presses off.
		this.customListner = listener;
	}
}
