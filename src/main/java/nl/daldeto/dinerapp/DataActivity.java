/*
 * Shows a form with a last name, an email and a gender choice, in one of two modes picked by the
 * "typenr" intent extra. In mode 0 the form is filled from the GetData service and saved to
 * GetSaveData; in mode 1 it starts empty and is sent to GetSendInfoMail. Nearly all styling
 * (header, background, margins, title strip, logo) is read from the "SETTINGS" shared preferences.
 * setupView has to run setGeneral first, because it fills the settings field that later steps read
 * and requests a window feature that must come before setContentView. The load and save tasks
 * share the lastname, email, gender and pDialog fields.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.AttemptButtonBackground;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DataActivity extends Activity {

	EditText etext1, etext2;
	TextView text1, text2;
	RadioButton men, wom;
	/**
	 * gender holds "0" for men and "1" for women. The load task writes it and the save task reads
	 * it; title is chosen from typenr.
	 */
	String gender, title;
	DatabaseHandler db;
	LinearLayout scroll;
	SharedPreferences settings;
	RelativeLayout back;
	String STATE_URL = UserFunctions.getWebserviceUrl("GetData");
	/**
	 * In mode 1 the save task overwrites SAVE_URL with SAVE_URL2, and it stays that way for the
	 * life of this instance.
	 */
	String SAVE_URL = UserFunctions.getWebserviceUrl("GetSaveData");
	String SAVE_URL2 = UserFunctions.getWebserviceUrl("GetSendInfoMail");
	String lastname, email;
	ProgressDialog pDialog;
	Boolean showHeader = true, showTitleBelow = true;
	/**
	 * width and height get the display size in showHeaderLogo; typenr comes from the intent extras
	 * in setupView.
	 */
	int width, height, typenr = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}

	public void setupView() {
		// Must come before setContentView, since setGeneral may call requestFeature, and every
		// later step reads the settings field it sets.
		setGeneral();
		setContentView(R.layout.activity_data);
		setBackground();
		showTitleBelow = settings.getBoolean("showlisttitlebelow", false);
		// The intent must carry extras; if the "typenr" key is absent it reads as 0, so the
		// activity opens in load-and-save mode.
		typenr = getIntent().getExtras().getInt("typenr");
		// A typenr other than 0 or 1 leaves title null and keeps the button's layout text.
		if (typenr == 0)
			title = getResources().getString(R.string.data);
		if (typenr == 1)
			title = getResources().getString(R.string.mailwebsite);
		// When the title is drawn in the titlebelow view, the action bar title is blanked so it
		// does not show twice.
		if (!showTitleBelow)
			setTitle(title);
		else
			setTitle("");
		text1 = (TextView) findViewById(R.id.lastnamecontact);
		text2 = (TextView) findViewById(R.id.emailcontact);
		etext1 = (EditText) findViewById(R.id.lastnamecontacttext);
		etext2 = (EditText) findViewById(R.id.emailcontacttext);
		wom = (RadioButton) findViewById(R.id.wom);
		men = (RadioButton) findViewById(R.id.men);
		text1.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		text2.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		Button saveButton = (Button) findViewById(R.id.register);
		if (typenr == 0)
			saveButton.setText(getString(R.string.save));
		if (typenr == 1)
			saveButton.setText(getString(R.string.send));
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task is created on each click, because an AsyncTask instance can execute
				// only once.
				new AttemptSaveUpdate().execute();
			}
		});
		UserFunctions.styleButton(saveButton, getApplicationContext());
		new AttemptButtonBackground(saveButton, getApplicationContext()).execute();
		LinearLayout layout = (LinearLayout) findViewById(R.id.subscreen);
		// Both margins are stored as integer strings in dp and must be present; parseInt throws on
		// null or non-numeric text. For example, listmarginleftright "8" gives 8 dp left and
		// right, listmargin gives the top, and the bottom is 0.
		int lm = Integer.parseInt(settings.getString("listmargin", null));
		int lmlr = Integer.parseInt(settings.getString("listmarginleftright",
				null));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				layout.getLayoutParams());
		params.setMargins((int) UserFunctions.dipToPixels(
				getApplicationContext(), lmlr),
				(int) UserFunctions.dipToPixels(getApplicationContext(), lm),
				(int) UserFunctions.dipToPixels(getApplicationContext(), lmlr),
				0);
		layout.setLayoutParams(params);
		// Only mode 0 prefills the form from the server.
		if (typenr == 0)
			new AttemptUpdate().execute();
		// Needs title, which was set from typenr above.
		showTitleBelow();
	}

	public void setGeneral() {
		settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		showHeader = settings.getBoolean("showheader", false);
		if (showHeader) {
			UserFunctions.setHeaderColors(getApplicationContext(),
					getActionBar());
		} else {
			// With the header hidden, the ConOver style and the overlay feature let content run
			// under the action bar, which is then painted with the "headerback" color.
			getTheme().applyStyle(R.style.ConOver, true);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(
					new ColorDrawable(UserFunctions.getColor(settings.getString(
							"headerback", null))));
			getActionBar()
					.setStackedBackgroundDrawable(
							new ColorDrawable(UserFunctions.getColor(settings.getString(
									"headerback", null))));
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The tasks read the stored username and companyid through this handler.
		db = new DatabaseHandler(getApplicationContext());
		UserFunctions.ShowBanner(getApplicationContext(), DataActivity.this);
		UserFunctions.setHeader(getApplicationContext(), findViewById(
				android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(
				android.R.id.content).getRootView());
	}

	public void setBackground() {
		scroll = (LinearLayout) findViewById(R.id.vi);
		scroll.setBackgroundColor(UserFunctions
				.getBackgroundColor(getApplicationContext()));
		if (!showHeader) {
			WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display d = w.getDefaultDisplay();
			Point size = new Point();
			d.getSize(size);
			// Content sits under the overlaid bar, so it is padded down by the display height
			// divided by heightheader, e.g. 1920 / 12 = 160 px. A stored heightheader of 0 makes
			// this division throw ArithmeticException. The local height shadows the field.
			int height = size.y
					/ settings.getInt("heightheader", 0);
			scroll.setPadding(0, height, 0, 0);
		}

		back = (RelativeLayout) findViewById(R.id.back);
		// The key must exist, because equals is called on the result; an empty string means no
		// image.
		if (!settings.getString("generalbackgroundimage", null).equals("")) {
			// The scroll area is made transparent so the image set on the back layout shows
			// through. The image is loaded on the thread-pool executor.
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));
			// Set background image if not empty
			new AttemptBackground().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
		}

		// check background color
		if (!settings.getString("textbackgroundcolor", null).equals("")) {
			// This local back shadows the field and colors only the form panel.
			LinearLayout back = (LinearLayout) findViewById(R.id.subscreen);
			back.setBackgroundColor(UserFunctions.getColor(settings.getString(
					"textbackgroundcolor", null)));
		}

		showHeaderLogo();
	}

	/*** Show title below ***/
	public void showTitleBelow() {
		TextView titlebelow = (TextView) findViewById(R.id.titlebelow);
		if (showTitleBelow) {
			// The font is taken from a file name under /sdcard/Fonts and applied only if the file
			// exists, the name is longer than 4 characters, and read permission is granted.
			if (!settings.getString("showtitlebelowfont", null).equals("")) {
				File font = new File("/sdcard/Fonts/"
						+ settings.getString("showtitlebelowfont", null));
				if (font.exists()
						&& settings.getString("showtitlebelowfont", null)
								.length() > 4
						&& UserFunctions
								.readFilePermission(getApplicationContext()))
					titlebelow.setTypeface(Typeface.createFromFile(font));
			}
			// A size of 0 or less hides the strip; the check at the end makes it visible again
			// only for a positive size.
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize",
					null)) > 0) {
				titlebelow.setTextSize(Integer.parseInt(settings.getString(
						"showtitlebelowfontsize", null)));
			} else {
				titlebelow.setVisibility(View.GONE);
			}
			titlebelow.setTextColor(UserFunctions.getColor(settings.getString(
					"showtitlebelowcolor", null)));
			// Colors are stored as RRGGBB hex. Subtracting 16777216 (0x1000000) sets the alpha
			// byte to opaque: "FF0000" is 16711680, minus 16777216 gives -65536, which is
			// 0xFFFF0000, opaque red. Gradient "1" runs left to right; any other value runs top to
			// bottom.
			GradientDrawable gd;
			if (settings.getString("showtitlebelowgradient", null).equals("1"))
				gd = new GradientDrawable(
						GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
								Integer.parseInt(settings.getString(
										"showtitlebelowback", null), 16) - 16777216,
								Integer.parseInt(settings.getString(
										"showtitlebelowback1", null), 16) - 16777216 });
			else
				gd = new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
								Integer.parseInt(settings.getString(
										"showtitlebelowback", null), 16) - 16777216,
								Integer.parseInt(settings.getString(
										"showtitlebelowback1", null), 16) - 16777216 });
			if (settings.getString("showtitlebelowback", null) != null) {
				// "00000000" would come out as opaque black under the subtraction above (0 -
				// 16777216 = 0xFF000000), so it is replaced here by a fully transparent gradient.
				if (settings.getString("showtitlebelowback", null).equals(
						"00000000")) {
					if (settings.getString("showtitlebelowgradient", null)
							.equals("1")) {
						gd = new GradientDrawable(
								GradientDrawable.Orientation.LEFT_RIGHT,
								new int[] { 0, 0 });
					} else {
						gd = new GradientDrawable(
								GradientDrawable.Orientation.TOP_BOTTOM,
								new int[] { 0, 0 });
					}
				}

			}
			if (settings.getString("showtitlebelowcorner", null).equals("1"))
				gd.setCornerRadius(10);
			// The border width is in pixels, and its color goes through the same RRGGBB-to-opaque
			// conversion.
			gd.setStroke(
					Integer.parseInt(settings.getString("showtitlebelowborder",
							null)),
					Integer.parseInt(settings.getString(
							"showtitlebelowbordercolor", null), 16) - 16777216);
			// Alignment 0 is left, 1 is center and 2 is right; any other value leaves the view's
			// gravity unchanged.
			if (Integer.parseInt(settings.getString("showtitlebelowalignment",
					null)) == 0)
				titlebelow.setGravity(Gravity.LEFT);
			if (Integer.parseInt(settings.getString("showtitlebelowalignment",
					null)) == 1)
				titlebelow.setGravity(Gravity.CENTER);
			if (Integer.parseInt(settings.getString("showtitlebelowalignment",
					null)) == 2)
				titlebelow.setGravity(Gravity.RIGHT);
			// The left and right margins are both 10 dp plus submenumarginleftright; mg3 gives 20
			// dp above and below.
			int mg1 = Math.round(UserFunctions.dipToPixels(
					getApplicationContext(),
					10 + settings.getInt("submenumarginleftright", 0)));
			int mg2 = Math.round(UserFunctions.dipToPixels(
					getApplicationContext(),
					10 + settings.getInt("submenumarginleftright", 0)));
			int mg3 = Math.round(UserFunctions.dipToPixels(
					getApplicationContext(), 20));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(mg1, mg3, mg2, mg3);
			titlebelow.setLayoutParams(params);
			UserFunctions.setBg(titlebelow, gd);
			titlebelow.setText(title);
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize",
					null)) > 0)
				titlebelow.setVisibility(View.VISIBLE);
		} else {
			titlebelow.setVisibility(View.GONE);
		}
	}

	/**
	 * _root is the back layout, and _view is the header logo image added to it.
	 */
	ViewGroup _root;
	ImageView _view;
	@SuppressWarnings("deprecation")
	public void showHeaderLogo() {
		WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		Point size = new Point();
		d.getSize(size);
		// Each padding is a percentage of the display width, including top and bottom; e.g. width
		// 1080 and 5 give 54 px.
		int left = size.x
				* settings.getInt("headerpaddingleft", 0) / 100;
		int top = size.x * settings.getInt("headerpaddingtop", 0) / 100;
		int right = size.x * settings.getInt("headerpaddingright", 0)
				/ 100;
		int bottom = size.x
				* settings.getInt("headerpaddingbottom", 0) / 100;
		// android.R.id.home is the action bar's home icon.
		ImageView headerimgview = (ImageView) findViewById(android.R.id.home);
		headerimgview.setPadding(left, top, right, bottom);
		_root = (ViewGroup) findViewById(R.id.back);
		_view = new ImageView(this);
		String logoheader = settings.getString("logoheader", null);

		width = size.x;
		height = size.y;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		params.leftMargin = 0;
		// Unlike the icon padding, this margin uses the raw headerpaddingtop value minus 14, in
		// pixels.
		params.topMargin = settings.getInt("headerpaddingtop", 0) - 14;
		_view.setAdjustViewBounds(true);
		_view.setScaleType(ImageView.ScaleType.CENTER_CROP);

		_view.setBackgroundColor(UserFunctions.getColor(null));

		new ImageLoader(getApplicationContext()).DisplayImage(logoheader, _view);

		_view.setLayoutParams(params);
		// Each call adds another ImageView to the root; setupView calls this once per onCreate.
		_root.addView(_view);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up button closes the screen, and overridePendingTransition(0, 0) turns off the
			// exit animation.
			finish();
			overridePendingTransition(0, 0);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu has no items.
		return true;
	}

	/**
	 * Saves the form (mode 0) or sends it (mode 1), and returns the server's ErrorCode.
	 */
	class AttemptSaveUpdate extends AsyncTask<String, String, String> {

		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// pDialog is shared with AttemptUpdate; it cannot be cancelled and stays up until
			// onPostExecute dismisses it.
			pDialog = new ProgressDialog(DataActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				HashMap<String, String> user = db.getUserDetails();
				// If neither button is checked, gender keeps whatever the load task stored, or
				// null.
				if (wom.isChecked())
					gender = "1";
				if (men.isChecked())
					gender = "0";
				if (typenr == 1)
					SAVE_URL = SAVE_URL2;
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The username comes from the local database. str1 is the last name, str2 the
				// email and str3 the gender; str4 to str8 are sent empty.
				params.add(new BasicNameValuePair("username", user
						.get("username").toString()));
				params.add(new BasicNameValuePair("str1", etext1.getText()
						.toString()));
				params.add(new BasicNameValuePair("str2", etext2.getText()
						.toString()));
				params.add(new BasicNameValuePair("str3", gender));
				params.add(new BasicNameValuePair("str4", ""));
				params.add(new BasicNameValuePair("str5", ""));
				params.add(new BasicNameValuePair("str6", ""));
				params.add(new BasicNameValuePair("str7", ""));
				params.add(new BasicNameValuePair("str8", ""));
				// The request returns the "ErrorCode" string; no answer or a JSONException yields
				// null.
				JSONObject json = new JSONParser().makeHttpRequest(SAVE_URL,
						"GET", params);
				if (json == null)
					return null;
				// A missing ErrorCode key throws JSONException, which is caught below and gives
				// null.
				return json.getString("ErrorCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;

		}

		/**
		 * Code "0" shows the saved or sent text for typenr; any other code, or none, is turned
		 * into a message by Errors.getError.
		 */
		protected void onPostExecute(String errorCode) {

			pDialog.dismiss();
			String result = getResources().getString(R.string.editsaved);
			if (typenr == 1)
				result = getString(R.string.sendmessage);
			if (!"0".equals(errorCode))
				result = Errors.getError(errorCode, getApplicationContext());
			Toast toast = Toast.makeText(getApplicationContext(), result,
					Toast.LENGTH_LONG);
			// The toast appears centered horizontally, 150 px below the top.
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
		}

	}

	/**
	 * Fetches the user's saved last name, email and gender and puts them into the form.
	 */
	class AttemptUpdate extends AsyncTask<String, String, String> {

		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DataActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				HashMap<String, String> user = db.getUserDetails();
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", user
						.get("username").toString()));
				params.add(new BasicNameValuePair("companyid", user.get(
						"companyid").toString()));
				JSONObject json = new JSONParser().makeHttpRequest(STATE_URL,
						"GET", params);
				// With no response, the fields keep their earlier values, which are null on the
				// first load.
				if (json != null) {
					// json.get throws JSONException for a missing key; fields assigned before that
					// key keep their new values.
					lastname = json.get("LastName").toString();
					email = json.get("EmailContact").toString();
					gender = json.get("Gender").toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;

		}

		protected void onPostExecute(String result) {

			pDialog.dismiss();

			etext1.setText(lastname);
			etext2.setText(email);
			// Only "0" checks men; any other value, including null after a failed load, checks
			// women.
			if ("0".equals(gender))
				men.setChecked(true);
			else
				wom.setChecked(true);
		}

	}

	/**
	 * Downloads generalbackgroundimage and sets it as the background of the back layout.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {

		boolean failure = false;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Drawable doInBackground(String... args) {
			// Reads the preferences again here rather than using the activity's settings field.
			SharedPreferences settings = getSharedPreferences("SETTINGS",
					Context.MODE_PRIVATE);
			String generalbackgroundimage = settings.getString(
					"generalbackgroundimage", null);
			Drawable draw = null;
			try {
				draw = UserFunctions.drawableFromUrl(generalbackgroundimage);
			} catch (IOException e) {
			}
			return draw;
		}

		protected void onPostExecute(Drawable draw) {
			// setBackground exists only from Jelly Bean on, so older versions use
			// setBackgroundDrawable. A null draw clears the background.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				back.setBackgroundDrawable(draw);
			else
				back.setBackground(draw);

		}
	}

}
