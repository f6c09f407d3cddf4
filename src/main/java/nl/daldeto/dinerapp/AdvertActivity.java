/*
 * Shows a splash screen with the current park's banner and text, taken from the local database,
 * while a background task fetches the category tree from the web service and stores it locally.
 * The splash moves on to MainActivity only when both the timer and the download have finished. The
 * flags delay and load record each side finishing, and showNextActivity is called from both places
 * so that whichever finishes last starts the next screen. setGeneral must run before settings is
 * read for the splash time.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertActivity extends Activity {

	/**
	 * delay is set by the splash timer and load by the download task; showNextActivity needs both
	 * to be true.
	 */
	Boolean delay = false, load = false;
	/**
	 * The endpoint URL is built once, when the activity instance is created, and reused by
	 * AttemptCategory.
	 */
	String STATE_URL = UserFunctions.getWebserviceUrl("GetCategory");

	ProgressDialog pDialog;

	DatabaseHandler db;
	SharedPreferences settings;
	Boolean showHeader = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}

	public void setupView() {
		// Setup general things
		setGeneral();

		// Import the layout
		setContentView(R.layout.activity_advert);

		// The banner and the later request both use the park whose id is stored as the user's
		// "companyid".
		db = new DatabaseHandler(getApplicationContext());
		HashMap<String, String> dbuser = db.getUserDetails();
		HashMap<String, String> dbparc = db.getParcWithId(dbuser.get("companyid"));
		UserFunctions.setLanguage(getBaseContext());
		// Display banner with text
		ImageView banner1 = (ImageView) findViewById(R.id.imageView);
		String location = dbparc.get("banner");
		new ImageLoader(getApplicationContext()).DisplayImage(location, banner1);
		TextView message = (TextView) findViewById(R.id.welcome);
		message.setText(dbparc.get("bannertext"));

		((RelativeLayout) findViewById(R.id.banner)).setBackgroundColor(UserFunctions
				.getBackgroundColor(getApplicationContext()));
		// The download starts before the timer is posted, so the two run side by side and either
		// one may finish first.
		new AttemptCategory().execute();

		// Get splash time from sharedpreferences
		int splashDelayMs = 500;
		// The stored value is in seconds; for example 3 gives 3000 ms, while 0 or a missing key
		// keeps the 500 ms default.
		if (settings.getInt("splashtime", 0) > 0)
			splashDelayMs = settings.getInt("splashtime", 0) * 1000;

		// Start Main application after short delay
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				delay = true;
				showNextActivity();
			}
		}, splashDelayMs);
	}

	public void setGeneral() {
		settings = getSharedPreferences("SETTINGS", 0);
	}

	/**
	 * Whichever of the timer or the download finishes first is ignored here; the second call
	 * passes the check. finish() removes the splash so Back does not return to it, and the zero
	 * animations make the switch instant.
	 */
	private void showNextActivity() {
		if (delay && load) {
			final Intent nextActivity = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(nextActivity);
			overridePendingTransition(0, 0);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;

	}

	/**
	 * Fetches categories and sub-categories and rewrites the local category tables. It returns the
	 * server's ErrorCode, or null when there is no response or the JSON cannot be read.
	 */
	class AttemptCategory extends AsyncTask<String, String, String> {

		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is non-cancelable and stays up until onPostExecute dismisses it.
			pDialog = new ProgressDialog(AdvertActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_statusfirst));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.getWindow().setGravity(Gravity.BOTTOM);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				HashMap<String, String> user = db.getUserDetails();
				HashMap<String, String> parc = db.getParcWithId(user.get("companyid"));
				// The request sends the park's area id, the park id and the user's language as
				// query parameters.
				params.add(new BasicNameValuePair("areaid", parc.get("areaid").toString()));
				params.add(new BasicNameValuePair("companyid", parc.get("id").toString()));
				params.add(new BasicNameValuePair("lang", user.get("lang").toString()));

				JSONObject json = new JSONParser().makeHttpRequest(STATE_URL, "GET", params);
				if (json != null) {
					String res = json.getString("ErrorCode");
					if (res.equals("0")) {
						// Colours from the response are applied before the tables are reset, so
						// they change even if a later category fails to parse.
						json = UserFunctions.setColors(getApplicationContext(), json);
						// Reset tables
						db.resetTablesCategories();

						JSONArray categories = json.getJSONArray("Categories");
						for (int i = 0; i < categories.length(); i++) {
							JSONObject c = categories.getJSONObject(i);
							db.addCategory(c.getString("Id"), c.getString("Nl"), c.getString("En"),
									c.getString("Du"), c.getString("Fr"), c.getString("Sp"),
									c.getString("SubNl"), c.getString("SubEn"),
									c.getString("SubDu"), c.getString("SubFr"),
									c.getString("SubSp"), c.getString("Parent"), c.getString("Number"),
									Integer.parseInt(c.getString("Pos")), c.getString("File"),
									c.getString("File1"), c.getString("File2"), c.getString("File3"),
									c.getString("File4"), c.getString("SubCatNum"), c.getString("Reserve"),
									c.getString("Type"), c.getString("FileTop"), c.getString("FileLeft"),
									c.getString("FileWidth"), c.getString("FileScale"), c.getString("ListType"));
						}

						JSONArray subcategories = json.getJSONArray("SubCategories");
						for (int i = 0; i < subcategories.length(); i++) {
							JSONObject sc = subcategories.getJSONObject(i);
							String  f1 = sc.getString("File1"), f2 = sc.getString("File2"),
								    f3 = sc.getString("File3"), f4 = sc.getString("File4");
							// Get icons without a _a
							if (sc.getString("Id").equals("163")) {
								// For sub-category "163", any count other than 0 keeps the "_a"
								// file names; a count of 0 strips "_a", for example "mail_a.png"
								// becomes "mail.png".
								int newmessage = UserFunctions.getNewMessages(getApplicationContext(), 1);
								// reset all four files when there are no new messages
								if (newmessage == 0) {
									f1 = f1.replace("_a", "");
									f2 = f2.replace("_a", "");
									f3 = f3.replace("_a", "");
									f4 = f4.replace("_a", "");
								}
							}
							if (sc.getString("Parent").equals("57")) {
								// Under parent "57", an entry with Id "0" is skipped. All other
								// parents store every entry, including Id "0".
								if (!sc.getString("Id").equals("0")) {
									db.addSubCategory(sc.getString("Id"), sc.getString("Nl"),
											sc.getString("En"), sc.getString("Du"),
											sc.getString("Fr"), sc.getString("Sp"),
											sc.getString("SubNl"), sc.getString("SubEn"),
											sc.getString("SubDu"), sc.getString("SubFr"),
											sc.getString("SubSp"), sc.getString("Parent"),
											sc.getString("Number"), Integer.parseInt(sc.getString("Pos")),
											sc.getString("File"), f1, f2, f3, f4,
											sc.getString("Children"), sc.getString("First"),
											sc.getString("SubCatNum"), sc.getString("Reserve"),
											sc.getString("Type"), sc.getString("FileTop"),
											sc.getString("FileLeft"), sc.getString("FileWidth"),
											sc.getString("FileScale"), sc.getString("ListType"));
								}
							} else {
								db.addSubCategory(sc.getString("Id"), sc.getString("Nl"),
										sc.getString("En"), sc.getString("Du"), sc.getString("Fr"),
										sc.getString("Sp"), sc.getString("SubNl"),
										sc.getString("SubEn"), sc.getString("SubDu"),
										sc.getString("SubFr"), sc.getString("SubSp"),
										sc.getString("Parent"), sc.getString("Number"),
										Integer.parseInt(sc.getString("Pos")), sc.getString("File"),
										f1, f2, f3, f4, sc.getString("Children"),
										sc.getString("First"), sc.getString("SubCatNum"), sc.getString("Reserve"),
										sc.getString("Type"), sc.getString("FileTop"), sc.getString("FileLeft"),
										sc.getString("FileWidth"), sc.getString("FileScale"), sc.getString("ListType"));
							}
						}
					}
					// Any ErrorCode is returned; only "0" has replaced the stored categories.
					return res;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached when the response is null or a JSONException is thrown. Rows added before
			// the exception stay in the database.
			return null;
		}

		/**
		 * Each path sets load and calls showNextActivity, so a failed download never blocks the
		 * splash once the timer has fired.
		 */
		protected void onPostExecute(String errorCode) {
			pDialog.dismiss();
			// Every result lets the splash continue. A non-zero ErrorCode leaves the stored data in
			// place and its reason is shown.
			if (errorCode != null) {
				if (errorCode.equals("0")) {
					load = true;
					showNextActivity();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							Errors.getError(errorCode, getApplicationContext()), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
					load = true;
					showNextActivity();
				}
			} else {
				// For a null result, a no_internet message is shown when the device is offline and
				// no_server when it is online.
				if (UserFunctions.isOnline(getApplicationContext())) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				} else{
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
				load = true;
				showNextActivity();
			}
		}
	}

}
