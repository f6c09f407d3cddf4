/*
 * Shows one company's detail screen: a photo slider, a map with the company and the user's own
 * position, and menu actions that send requests to server endpoints. Company data lives in the
 * static companyHash, which the map code, the photo viewer and the edit screen read by string key.
 * The map is requested by initializeMap, and onMapReady places the markers. When both positions
 * are known, onMapReady builds a Directions URL for ReadTask, which downloads it and hands the
 * text to ParserTask. The menu actions run AsyncTasks that share the single pDialog field and
 * report the server's ErrorCode through toasts.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.HttpConnection;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyActivity extends Activity implements View.OnTouchListener,
		OnMapReadyCallback {
	LinearLayout back;
	View divider1;
	DatabaseHandler db;
	Boolean allowedit;
	String pic;
	ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	String longiown = "";
	String latiown = "";
	String longi = "";
	String lati = "";
	/**
	 * Raw, static map shared by every instance of this activity. Values are read with toString(),
	 * so each key used below must be present and non-null when its reader runs.
	 */
	static HashMap companyHash = new HashMap();
	private Menu menu;
	Boolean active;
	private GoogleMap googleMap;
	FrameLayout frame;
	/**
	 * Static own-position marker; it is also tested for null in the camera listener to decide
	 * between fitting both points and centering on PLACE.
	 */
	static LatLng PLACEOWN;
	static LatLng PLACE;
	/**
	 * Null until the slider is configured; onResume does nothing while it is null, and onPause
	 * sets it to false so the next resume restarts the slideshow.
	 */
	Boolean sliding;
	// variables for images
	ImageView imageCompany;
	/**
	 * Image URLs for the slider; slidernum is the zero-based index into this list.
	 */
	ArrayList<String> picas;
	private Runnable slider;
	final Handler handler = new Handler();
	Handler timerHandler = new Handler();
	int slidernum;
	public ImageLoader imageLoader;
	String code;
	String date;
	String headcatid;
	String compid = "0";
	String FAVCOMPANY_URL;
	String ACTIVE_URL;
	String title;

	/**
	 * Downloads the Directions response off the UI thread. On any exception it logs the error and
	 * returns the empty starting value, and that value is still passed on to ParserTask.
	 */
	private class ReadTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... url) {
			String data = "";
			try {
				HttpConnection http = new HttpConnection();
				data = http.readUrl(url[0]);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			new ParserTask().execute(result);
		}
	}

	/**
	 * Steps back one picture, clamped at index 0; from index 0 with 3 pictures the label stays "1
	 * - 3". Both handlers drop the slider runnable, so manual browsing stops the automatic
	 * slideshow.
	 */
	public void prevPic(View view) {
		int sliderNum = slidernum;
		if (sliderNum > 0)
			sliderNum = sliderNum - 1;
		slidernum = sliderNum;
		TextView numPic = (TextView) findViewById(R.id.numpic);
		String text = "" + (sliderNum + 1) + " - " + picas.size();
		numPic.setText(text);
		handler.removeCallbacks(slider);
		timerHandler.removeCallbacks(slider);
		imageLoader.DisplayImage(picas.get(sliderNum), imageCompany);
	}

	/**
	 * Steps forward one picture, clamped at the last index; with 3 pictures, index 2 stays 2 and
	 * the label reads "3 - 3".
	 */
	public void nextPic(View view) {
		int sliderNum = slidernum;
		if (sliderNum < picas.size() - 1)
			sliderNum = slidernum + 1;
		slidernum = sliderNum;
		TextView numPic = (TextView) findViewById(R.id.numpic);
		String text = "" + (sliderNum + 1) + " - " + picas.size();
		numPic.setText(text);
		handler.removeCallbacks(slider);
		timerHandler.removeCallbacks(slider);
		imageLoader.DisplayImage(picas.get(sliderNum), imageCompany);
	}

	/**
	 * Both branches give the button the configured button color, so the result is the same on
	 * every API level.
	 */
	public static void setNewBackground(Button b, Context context) {
		if (Build.VERSION.SDK_INT >= 16) {
			b.setBackgroundColor(UserFunctions.getButtonColor(context));
		} else {
			BitmapFactory.decodeResource(context.getResources(),
					R.drawable.gradient);
			b.setBackgroundColor(UserFunctions.getButtonColor(context));
		}
	}

	public void showPhoto() {
		Intent intent = new Intent(getApplicationContext(),
				FullScreenViewActivity.class);
		// add photos
		HashMap hash = companyHash;
		// Passes the whole Photos value as one string to the full-screen viewer; the key must
		// exist or toString() throws.
		intent.putExtra("photos", hash.get("Photos").toString());
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	/**
	 * Requests the map asynchronously if it has not been loaded yet.
	 * */
	private void initializeMap() {
		// Runs the request only while no map is held; the map arrives later through onMapReady, so
		// nothing here may use googleMap directly.
		if (googleMap == null) {
			MapFragment mapfragment = ((MapFragment) getFragmentManager()
					.findFragmentById(R.id.google));
			mapfragment.getMapAsync(this);		
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		HashMap hash = companyHash;
		lati = hash.get("Lat").toString();
		longi = hash.get("Longi").toString();
		// An empty latitude or longitude means there is no company location, so the map frame and
		// its divider are hidden and no markers are added.
		if (longi.equals("") || lati.equals("")) {
			frame.setVisibility(View.GONE);
			divider1.setVisibility(View.GONE);
		} else {
			PLACE = new LatLng(Double.parseDouble(lati),
					Double.parseDouble(longi));
			String title = companyHash.get("Companynamemap").toString();
			String myplace = getResources().getString(R.string.myplace);
			// The user's own coordinates come from latiown and longiown, which must hold numeric
			// text at this point for parseDouble to succeed.
			double lato = Double.parseDouble(latiown);
			double longo = Double.parseDouble(longiown);

			ArrayList<LatLng> markerPoints = new ArrayList<LatLng>();

			// One MarkerOptions object is reused for both markers; it is moved to PLACEOWN and
			// retitled before the second addMarker call.
			MarkerOptions options = new MarkerOptions();
			options.position(PLACE);

			googleMap.addMarker(options.title(title));

			markerPoints.add(PLACE);

			// Fallback: if either own coordinate is 0 and the stored company coordinates are not
			// the text "null", those coordinates are used instead, and the marker title becomes
			// the name of the parc matching the user's companyid.
			if ((lato == 0 || longo == 0)
					&& !companyHash.get("LatCompany").toString()
							.equals("null")
					&& !companyHash.get("LongiCompany").toString()
							.equals("null")) {
				lato = Double.parseDouble(companyHash.get("LatCompany")
						.toString());
				longo = Double.parseDouble(companyHash.get("LongiCompany")
						.toString());
				HashMap<String, String> userDetails = db.getUserDetails();
				HashMap company = db.getParcWithId(userDetails.get("companyid")
						.toString());
				myplace = (String) company.get("name").toString();
			}

			// Only with both own coordinates non-zero is the second marker added and the route
			// download started; otherwise PLACE is the only point added here.
			if (lato != 0 && longo != 0) {
				// Setting the position for the marker
				PLACEOWN = new LatLng(lato, longo);
				options.position(PLACEOWN);
				// Setting the title for the marker.
				// This will be displayed on taping the marker
				googleMap.addMarker(options.title(myplace));
				markerPoints.add(PLACEOWN);
				// Getting URL to the Google Directions API
				String url = getMapsApiDirectionsUrl();
				ReadTask downloadTask = new ReadTask();
				// Start downloading json data from Google Directions API
				downloadTask.execute(url);
			}

			googleMap.getUiSettings().setZoomControlsEnabled(false);
			// On the first camera change the view either fits both points with 50 px padding or
			// centers on PLACE at zoom 12, then caps zoom at 15. For example, two points a street
			// apart would fit at a zoom above 15, so the camera is re-centered on PLACE at 15.
			googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition arg0) {
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					builder.include(PLACE);
					if (PLACEOWN != null) {
						builder.include(PLACEOWN);
						LatLngBounds bounds = builder.build();
						int padding = 50; // offset from edges of the map in
											// pixels
						CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
								bounds, padding);
						googleMap.moveCamera(cu);
					} else {
						CameraUpdate center = CameraUpdateFactory
								.newLatLngZoom(PLACE, 12);
						googleMap.moveCamera(center);
					}

					if (googleMap.getCameraPosition().zoom > 15)
						googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
								PLACE, 15));

					// Remove listener to prevent position reset on camera move.
					googleMap.setOnCameraChangeListener(null);
				}
			});

			// Returning true consumes the click, so the map does not run its default marker
			// behaviour and only the info window opens.
			googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {

					marker.showInfoWindow();
					return true;
				}
			});

		}
	}

	/**
	 * Requires PLACE and PLACEOWN to be set. For origin 52.1,5.1 and destination 52.3,4.9 the
	 * query becomes origin=52.1,5.1&destination=52.3,4.9&sensor=false, with json as the output
	 * format.
	 */
	private String getMapsApiDirectionsUrl() {
		String waypoints = "origin=" + PLACEOWN.latitude + ","
				+ PLACEOWN.longitude + "&destination=" + PLACE.latitude + ","
				+ PLACE.longitude;

		String parameters = waypoints + "&sensor=false";

		String output = "json";

		String url = "https://maps.googleapis.com/maps/api/directions/"
				+ output + "?" + parameters;

		return url;
	}

	/**
	 * Asks for a numeric code in a masked field. The positive button is labelled with the
	 * company's Actiontitle value.
	 */
	private void showAction() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.password));
		final EditText input = new EditText(this);

		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setTransformationMethod(PasswordTransformationMethod
				.getInstance());

		alert.setView(input);
		alert.setPositiveButton(companyHash.get("Actiontitle").toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Editable value = input.getText();
						// The entered text is stored in the code field before AttemptUnsubscribe
						// starts, so the task starts after the field is set.
						code = value.toString();
						// start action
						new AttemptUnsubscribe().execute();
					}
				});

		alert.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});
		AlertDialog alertDialog = alert.show();
		// Forces the soft keyboard open so the number field can be typed into at once.
		alertDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (sliding == null)
			return;
		// Every resume restarts at the first picture. The slideshow only starts when it is not
		// already running and there is more than one picture, with the first step posted after 100
		// ms.
		slidernum = 0;
		if (!sliding && picas != null && picas.size() > 1) {
			sliding = true;
			imageLoader.DisplayImage(picas.get(0), imageCompany);
			timerHandler.postDelayed(slider, 100);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Keeps a reference to the menu, then tints its icons with the header icon color at alpha
		// 0xcc.
		this.menu = menu;
		MenuColorizer.colorMenu(this, menu, UserFunctions
				.getHeaderIconColor(getApplicationContext()), 0xcc);
		return true;
	}

	@Override
	protected void onPause() {
		// Both handlers drop the slider runnable before pausing, so no slide step runs while the
		// screen is hidden.
		handler.removeCallbacks(slider);
		timerHandler.removeCallbacks(slider);
		super.onPause();
		sliding = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_favcompany:
			new AttemptFavCompany().execute();
			break;
		// Deletion needs a confirmation dialog; AttemptDeleteCompany starts only from its positive
		// button.
		case R.id.delete:
			AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(this);
			alertDialog1.setTitle(getResources().getString(R.string.info));
			alertDialog1.setMessage(getResources().getString(R.string.suredelete));
			alertDialog1.setPositiveButton(R.string.delete,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							 new AttemptDeleteCompany().execute();
						}
					});
			alertDialog1.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog1.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alertDialog1.show();
			break;
		case R.id.deletefav:
			new AttemptDeleteFavCompany().execute();
			break;
		// action_company and edit behave the same: allowedit chooses the full edit form
		// (AllowEdit) or the modification screen (ActionCompany).
		case R.id.action_company:
			if (allowedit)
				AllowEdit();
			else
				ActionCompany();
			break;
		case R.id.edit:
			if (allowedit)
				AllowEdit();
			else
				ActionCompany();

			break;
		case android.R.id.home:
			// app icon in action bar clicked; go home
			// check if order is filled
			SharedPreferences pref = getSharedPreferences("order", 0);
			// A count above 0 under "num" in the "order" preferences means an order has been
			// started, so leaving shows the order_delete alert instead of finishing.
			int num = pref.getInt("num", 0);
			if (num > 0)
				showAlert(getResources().getString(R.string.order_delete));
			else {
				finish();
				overridePendingTransition(0, 0);
			}
			break;
		default:
			break;
		}

		// Every branch, including handled ones, still ends in the superclass call, and its result
		// is what gets returned.
		return super.onOptionsItemSelected(item);
	}

	public void ActionCompany() {
		Intent intent = new Intent(getApplicationContext(),
				ModificationActivity.class);
		intent.putExtra("compid", compid);
		// A headcatid of "57" sends type "2"; any other value, or null, sends type "1".
		if (headcatid != null && headcatid.equals("57"))
			intent.putExtra("type", "2");
		else
			intent.putExtra("type", "1");

		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	/**
	 * Copies the editable company fields from companyHash into extras for EditItem. Every listed
	 * key must be present, or toString() throws before the activity starts. The photo comes from
	 * the pic field rather than the map.
	 */
	public void AllowEdit() {
		Intent intent = new Intent(getApplicationContext(), EditItem.class);
		intent.putExtra("compid", compid);
		intent.putExtra("title", companyHash.get("Title").toString());
		intent.putExtra("subtitle", companyHash.get("Subtitle").toString());
		intent.putExtra("desc", companyHash.get("Descriptionrent").toString());
		intent.putExtra("open", companyHash.get("Openingdescription").toString());
		intent.putExtra("price", companyHash.get("Pricedescription").toString());
		intent.putExtra("pr", companyHash.get("Price").toString());
		intent.putExtra("phone", companyHash.get("Phoneedit").toString());
		intent.putExtra("mobile", companyHash.get("Mobileedit").toString());
		intent.putExtra("website", companyHash.get("Websiteedit").toString());
		intent.putExtra("email", companyHash.get("Emailedit").toString());
		intent.putExtra("street", companyHash.get("Addressedit").toString());
		intent.putExtra("city", companyHash.get("Cityedit").toString());
		intent.putExtra("zip", companyHash.get("Zipedit").toString());
		intent.putExtra("head", companyHash.get("Head").toString());
		intent.putExtra("headtitle", companyHash.get("HeadTitle").toString());
		intent.putExtra("pre", companyHash.get("Pre").toString());
		intent.putExtra("pretitle", companyHash.get("PreTitle").toString());
		intent.putExtra("post", companyHash.get("Post").toString());
		intent.putExtra("posttitle", companyHash.get("PostTitle").toString());
		intent.putExtra("photo", pic);
		intent.putExtra("changeaddress", companyHash.get("Changeaddress")
				.toString());
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	/**
	 * Loads the general background image whose URL is stored under generalbackgroundimage in the
	 * SETTINGS preferences and applies it to the back layout.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
		boolean failure = false;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Drawable doInBackground(String... args) {
			SharedPreferences pref = getSharedPreferences("SETTINGS", 0);
			String background = pref
					.getString("generalbackgroundimage", null);
			try {
				// An IOException yields null, and that null is still applied in onPostExecute.
				return UserFunctions.drawableFromUrl(background);
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Drawable draw) {
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < 16) {
				back.setBackgroundDrawable(draw);
			} else {
				back.setBackground(draw);
			}
		}
	}

	/**
	 * Marks this company as a favourite for the logged-in user via FAVCOMPANY_URL.
	 */
	class AttemptFavCompany extends AsyncTask<String, String, String> {
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Writes the shared pDialog field and shows it as non-cancelable, so the same field
			// must still hold this dialog when onPostExecute dismisses it.
			pDialog = new ProgressDialog(CompanyActivity.this);
			pDialog.setMessage(getResources().getString(
					R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... args) {
			try {
				HashMap<String, String> userDetails = db.getUserDetails();
				// Building Parameters
				String url = FAVCOMPANY_URL;
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// Sends the company id, the username from the local user record and the date field
				// as GET parameters.
				params.add(new BasicNameValuePair("id", compid));
				params.add(new BasicNameValuePair("username", userDetails.get(
						"username").toString()));
				params.add(new BasicNameValuePair("date", date));
				// getting product details by making HTTP request
				JSONObject json = null;

				json = jsonParser.makeHttpRequest(url, "GET", params);
				// Returns the server's ErrorCode, null when no JSON came back, or "ERR1000" when
				// ErrorCode could not be read.
				if (json != null)
					return json.getString("ErrorCode");
				else
					return null;
			} catch (JSONException e) {
				e.printStackTrace();
				return "ERR1000";
			}
		}

		protected void onPostExecute(final String file_url) {
			// dismiss the dialog
			pDialog.dismiss();
			// Only "0" gives feedback (the favitem toast); any other non-null code, including
			// "ERR1000", shows nothing. Null means no response, reported as a server problem when
			// online and as a missing connection otherwise.
			if (file_url != null) {
				if (file_url.equals("0")) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.favitem),
							Toast.LENGTH_LONG);
					// Toasts are shown at the top, centered, 150 px down.
					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
					toast.show();
				}
			} else if (UserFunctions.isOnline(getApplicationContext())) {
				Toast toast = Toast
						.makeText(getApplicationContext(),
								getResources().getString(R.string.no_server),
								Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
				toast.show();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.no_internet),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
				toast.show();
			}
		}
	}

	/**
	 * Sends the company's active state to ACTIVE_URL and reports the outcome with the same toast
	 * rules as the favourite task.
	 */
	class AttemptChangeActive extends AsyncTask<String, String, String> {
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CompanyActivity.this);
			pDialog.setMessage(getResources().getString(
					R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... args) {
			try {
				HashMap<String, String> userDetails = db.getUserDetails();
				// Building Parameters
				String url = ACTIVE_URL;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", userDetails.get(
						"username").toString()));
				params.add(new BasicNameValuePair("compid", compid));
				// Boolean.toString() sends the literal text "true" or "false"; active must not be
				// null here.
				params.add(new BasicNameValuePair("active", active.toString()));

				// getting product details by making HTTP request
				JSONObject json = null;

				json = jsonParser.makeHttpRequest(url, "GET", params);
				// Same result rules as the favourite request: ErrorCode, null for no response,
				// "ERR1000" for an unreadable reply.
				if (json != null)
					return json.getString("ErrorCode");
				else
					return null;
			} catch (JSONException e) {
				e.printStackTrace();
				return "ERR1000";
			}
		}

		protected void onPostExecute(final String file_url) {
			// dismiss the dialog
			pDialog.dismiss();
			if (file_url != null) {
				// A "0" result shows the editsaved toast; null shows no_server or no_internet
				// depending on connectivity.
				if (file_url.equals("0")) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.editsaved),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
					toast.show();
				}
			} else if (UserFunctions.isOnline(getApplicationContext())) {
				Toast toast = Toast
						.makeText(getApplicationContext(),
								getResources().getString(R.string.no_server),
								Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
				toast.show();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.no_internet),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
				toast.show();
			}
		}
	}
}
