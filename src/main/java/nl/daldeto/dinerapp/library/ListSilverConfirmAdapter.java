/*
 * Builds the rows of a list in which each entry shows an amount, a date and a time, with a confirm
 * button. The amount is prefixed by the "valuta" setting. Colours, gradient, corners, border,
 * background image, font and text size are all read from the "SETTINGS" shared preferences on
 * every bind. A press of the confirm button hands the row position to the callback registered with
 * setCallback; until one is set, presses do nothing. The setting keys read with a null default
 * must be present, because their values are dereferenced or parsed directly.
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ListSilverConfirmAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Each map supplies "amount", "date", "time" and "history", where "history" is a JSON array
	 * string; the list reference is kept as given, not copied.
	 */
	private ArrayList<HashMap<String, String>> data;
	/**
	 * The inflater belongs to this instance. The constructor obtains it from the given activity.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Stays null until setCallback is called, and the click handler checks for that.
	 */
	private ListSaldoConfirmAdapterCallback callback = null;

	public ListSilverConfirmAdapter(Activity a,
			ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		// Returns the position as an Integer, not the row's map.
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
		// A recycled row is reused as is, so every property this method sets is set again for the
		// current position.
		if (convertView == null)
			vi = inflater.inflate(R.layout.layout_silverconfirmitem, null);

		TextView restamount = (TextView) vi.findViewById(R.id.amount);
		TextView restdate = (TextView) vi.findViewById(R.id.date);
		TextView resttime = (TextView) vi.findViewById(R.id.user);
		ImageView bgimg = (ImageView) vi.findViewById(R.id.background);
		Button confirmButton = (Button) vi.findViewById(R.id.confirm);
		confirmButton.setBackgroundColor(UserFunctions
				.getButtonColor(activity.getApplicationContext()));
		confirmButton.setTextColor(UserFunctions
				.getButtonTextColor(activity.getApplicationContext()));
		// A new listener is attached on each bind and captures the final position, so a recycled
		// row reports the row it currently shows.
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null)
					callback.showAlert(position);
			}
		});

		HashMap<String, String> item = data.get(position);
		try {
			JSONArray jsonarray = new JSONArray(item.get("history")
					.toString());
			jsonarray.length();
		} catch (JSONException e) {
		}

		SharedPreferences settings = activity.getApplicationContext()
				.getSharedPreferences("SETTINGS", 0);

		// For example, valuta "EUR" and amount "12.50" give "EUR 12.50"; an empty valuta leaves a
		// leading space.
		restamount.setText(settings.getString("valuta", "") + " "
				+ item.get("amount"));
		restdate.setText(item.get("date"));
		resttime.setText(item.get("time"));

		// A malformed "history" string is caught and logged, so the rest of the row is still
		// built.
		try {
			JSONArray jsonarray;
			jsonarray = new JSONArray(item.get("history").toString());

			for (int i = 0; i < jsonarray.length(); i++) {

				String[] historyParts = jsonarray.get(i).toString().split("#");

				for (int j = 0; j < historyParts.length; j++) {
					if (historyParts[j].equals("false")) {
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		GradientDrawable.Orientation GO;

		// Only the exact value "1" gives a left-to-right gradient; anything else falls back to
		// top-to-bottom.
		if ((settings.getString("listgradient", null)).equals("1")) {
			GO = GradientDrawable.Orientation.LEFT_RIGHT;
		} else {
			GO = GradientDrawable.Orientation.TOP_BOTTOM;
		}

		GradientDrawable gd = new GradientDrawable(GO,
				new int[] {
						UserFunctions.getListRowBackgroundColor(activity
								.getApplicationContext()),
						UserFunctions.getListRowBackgroundColor1(activity
								.getApplicationContext()) });

		if ((settings.getString("listcorner", null)).equals("1")) {
			gd.setCornerRadius(10f);
		}

		int stroke = 0;
		// The border width is parsed as a decimal pixel count; a non-numeric value throws
		// NumberFormatException.
		stroke = Integer.parseInt(settings.getString("listborder", null));

		// hex RGB from the settings, made fully opaque
		int strokecolor = 0;
		// For example, "FF8800" parses to 0x00FF8800, and adding 0xFF000000 overflows the int to
		// 0xFFFF8800; an eight-digit value above 7FFFFFFF cannot be parsed.
		strokecolor = Integer.parseInt(settings.getString("listbordercolor",
				null), 16) + 0xFF000000;

		gd.setStroke(stroke, strokecolor);

		// A non-empty image setting loads that image into the background view and leaves the
		// gradient unused; an empty one paints the gradient on the whole row.
		if (!settings.getString("listrowimage", null).equals("")) {
			ImageLoader loader = new ImageLoader(
					activity.getApplicationContext());
			loader.DisplayImage(
					UserFunctions.getUrl(settings.getString("listrowimage",
							null)), bgimg);
			// The image is given a fixed height of 65 dp, converted to pixels, and the full parent
			// width.
			int fact = 65;
			int height = Math.round(UserFunctions.dipToPixels(activity
					.getApplicationContext(), fact));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, height);
			bgimg.setLayoutParams(lp);
		} else {
			UserFunctions.setBg(vi, gd);
		}

		restamount
				.setTextColor(UserFunctions.getListRestColor(activity
						.getApplicationContext()));
		restdate.setTextColor(UserFunctions.getListRestColor(activity
				.getApplicationContext()));
		resttime.setTextColor(UserFunctions.getListRestColor(activity
				.getApplicationContext()));

		// The custom font is applied only when the file exists under /sdcard/Fonts/, its name is
		// longer than four characters and file read permission is granted; otherwise the default
		// typeface stays.
		if (!settings.getString("listrestfont", null).equals("")) {
			File font = new File("/sdcard/Fonts/"
					+ settings.getString("listrestfont", null));
			if (!font.exists()) {
			} else if (settings.getString("listrestfont", null).length() > 4) {
				if (UserFunctions.readFilePermission(activity
						.getApplicationContext())) {
					Typeface tf = Typeface.createFromFile(font);
					restdate.setTypeface(tf);
					restamount.setTypeface(tf);
					resttime.setTypeface(tf);
				}
			}
		}
		// The size is taken in scaled pixels; zero or a negative value keeps the size from the
		// layout.
		if (Integer.parseInt(settings.getString("listrestfontsize", null)) > 0) {
			restdate.setTextSize(Integer.parseInt(settings.getString(
					"listrestfontsize", null)));
			restamount.setTextSize(Integer.parseInt(settings.getString(
					"listrestfontsize", null)));
			resttime.setTextSize(Integer.parseInt(settings.getString(
					"listrestfontsize", null)));
		}

		return vi;
	}

	/**
	 * Replaces any earlier callback; passing null makes confirm presses do nothing.
	 */
	public void setCallback(ListSaldoConfirmAdapterCallback callback) {
		this.callback = callback;
	}

	public interface ListSaldoConfirmAdapterCallback {
		public void showAlert(final int pos);
	}
}
