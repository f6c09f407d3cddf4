/*
 * Shows the user's notification options, loaded from a web service, and lets each one be switched
 * on or off. onCreate styles the header from the "SETTINGS" preferences, binds itemsList to a
 * ListNotificationsAdapter and starts AttemptLoadList, plus AttemptBackground when a background
 * image URL is stored. A switch on a row calls changeValue, which stores the option id and value
 * in fields read by AttemptChangeActive. Both list tasks build a new list off the main thread and
 * copy it into itemsList in onPostExecute, then call refreshItems. The single pDialog field holds
 * whichever progress dialog was shown last.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.ListNotificationsAdapter;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with the adapter as its callback, so a switch in any row reaches changeValue with
 * that row's position.
 */
public class NotificationsActivity extends Activity implements ListNotificationsAdapter.ListNotificationsAdapterCallback {
	private ProgressDialog pDialog;

	JSONParser jsonParser = new JSONParser();

	/**
	 * Both URLs are built once, when the class is loaded, and are shared by every instance.
	 */
	private static String LIST_URL =  UserFunctions.getWebserviceUrl("GetNotifications");
	private static String ACTIVE_URL =  UserFunctions.getWebserviceUrl("GetNotificationChange");

	/**
	 * optionid and value are set by getChange just before it starts AttemptChangeActive, whose
	 * doInBackground reads them.
	 */
	String optionid;
	String value;

	ListNotificationsAdapter adapter;
	/**
	 * The adapter keeps this same list object, so the tasks clear and refill it rather than
	 * assigning a new list.
	 */
	ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();

	final Handler myHandler = new Handler();
	/**
	 * Picks an extra line for the save toast: 1, 2 and 3 each add a line, and the starting value 0
	 * adds none.
	 */
	int typeanswer = 0;

	HashMap<String, String> item = new HashMap<String, String>();

	Boolean showHeader = true;

	/**
	 * Makes the active-option check in refreshItems run only on its first call.
	 */
	Boolean first = true;

	HashMap<String, String> user;
	DatabaseHandler db;
	ListView list;
	RelativeLayout back;
	String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences settings = this.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		// With no stored value the default false applies, so the header is overlaid and
		// transparent.
		showHeader = settings.getBoolean("showheader", false);
		if(showHeader) {
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		}
		else {
			this.getTheme().applyStyle(R.style.ConOver, true);
			// requestFeature has to run before setContentView, which is why the overlay setup
			// comes first.
			this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			this.getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			this.getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}
		setContentView(R.layout.activity_list);
		db = new DatabaseHandler(getApplicationContext());
		ImageView backbutton = (ImageView) findViewById(android.R.id.home);
		backbutton.setPadding(10, 0, 0, 0);
		title = getResources().getString(R.string.notifications);
		setTitle(title);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		RelativeLayout background = (RelativeLayout) findViewById(R.id.list);
		background.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		if(!showHeader) {
			// Push the content below the overlaid header
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int height = size.y;
			// Top padding is the screen height divided by the stored "heightheader"; for example,
			// a height of 1920 px with 8 stored gives 240 px.
			background.setPadding(0, height / settings.getInt("heightheader", 0), 0, 0);
		}
		adapter = new ListNotificationsAdapter(this, itemsList, getApplicationContext());
		list = (ListView) findViewById(R.id.listView);
		adapter.setCallback(this);
		list.setAdapter(adapter);
		user = db.getUserDetails();
		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		// The list stays empty until the load task's onPostExecute fills it.
		new AttemptLoadList().execute();
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		// back is the same container as background, and AttemptBackground later sets the
		// downloaded image on it.
		back = (RelativeLayout) findViewById(R.id.list);
		String bgurl = settings.getString("generalbackgroundimage", null);
		// An empty URL keeps the plain list color. Any other URL makes the list and its container
		// transparent so the downloaded image shows through.
		if(bgurl.equals(""))
		{
		}
		else
		{
			list.setBackgroundColor(getResources().getColor(R.color.trans));
			background.setBackgroundColor(getResources().getColor(R.color.trans));
			// Running on the thread pool lets the image download go in parallel with the list load
			// rather than queue behind it on the default serial executor.
			new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * The Settings button builds an intent by API level. From O it uses the public
	 * notification-settings action with EXTRA_APP_PACKAGE. From Lollipop up to O it uses the same
	 * action string with "app_package" and "app_uid" extras. Older versions open the app's details
	 * page.
	 */
	public void showNotificationsAlert(String mes){
        AlertDialog. Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.settings);
        builder.setMessage(mes);
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)  {
                Intent intent = new Intent();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                }else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("app_package", getPackageName());
                    intent.putExtra("app_uid", getApplicationInfo().uid);
                }else{
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                }
                startActivity(intent);
			}
        });
        builder.setNegativeButton(R.string.notnow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)  {
                dialog.cancel();
            }
        });
        builder.show();
	}

	@Override
	public void changeValue(Boolean value, int pos) {
		// pos indexes itemsList, and the value is sent as "true" or "false". The request starts
		// before the alert, which is shown only when switching on while system notifications are
		// disabled.
		getChange(itemsList.get(pos).get("Id").toString(), "" + value);
		if(value && UserFunctions.areNotificationsEnabled()==false){
			showNotificationsAlert(MainActivity.showpushmessage);
		}
	}

	public void refreshItems()
	{
		// Queued on the main thread's message queue, so the adapter redraws after the current
		// callback returns.
		myHandler.post(myRunnable);
		if(!first){
			return;
		}
		first = false;
		// Rows without "Active" are skipped, and the loop stops at the first row whose value is
		// anything but "false", so the alert is shown at most once.
		for(int i = 0; i < itemsList.size(); i++){
			HashMap<String, String> curHashMap = itemsList.get(i);
			if(curHashMap.containsKey("Active")){
				if(!(curHashMap.get("Active").equals("false"))){
					if(UserFunctions.areNotificationsEnabled()==false){
						showNotificationsAlert(MainActivity.showpushmessage);
					}
					return;
				}
			}
		}
	}

	final Runnable myRunnable = new Runnable() {
		public void run() {
			adapter.notifyDataSetChanged();
		}
	};

	public void getChange(String id, String val) {
		optionid = id;
		value = val;
		new AttemptChangeActive().execute();
	}

	/**
	 * Yields "0" on success, the server's code on refusal, null when no JSON came back, and
	 * "ERR1000" when the answer could not be parsed.
	 */
	class AttemptChangeActive extends AsyncTask<String, String, String> {
		boolean failure = false;
		ArrayList<HashMap<String, String>> loaded;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(NotificationsActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			try {
				HashMap<String, String> user = db.getUserDetails();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", user
						.get("username").toString()));
				params.add(new BasicNameValuePair("optionid", optionid));
				params.add(new BasicNameValuePair("active", value));
				// Boolean.valueOf ignores case, so "true" sets the shared ProfileActivity.push
				// flag before the request, whatever its outcome.
				if(Boolean.valueOf(value).equals(true)){
					ProfileActivity.push = true;
				}

				JSONObject json = jsonParser.makeHttpRequest(ACTIVE_URL, "GET", params);

				if (json != null) {
					String res = json.getString("ErrorCode");
					// The answer's list replaces itemsList on the main thread once the task
					// finishes; a refused change keeps the list.

					if (res.equals("0")) {

						loaded = new ArrayList<HashMap<String, String>>();
						JSONArray jason = json.getJSONArray("Settings");
						for (int i = 0; i < jason.length(); i++) {
							JSONObject c = jason.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();

							map = UserFunctions.putNotifications(map, c);
							loaded.add(map);
						}
						return res;
					}
					else
					{
						return res;
					}
				} else {
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return "ERR1000";
			}
		}

		protected void onPostExecute(String errorCode) {
			pDialog.dismiss();
			// loaded is created only after the server answered "0"; for other codes itemsList
			// keeps its rows.
			if (loaded != null) {
				itemsList.clear();
				itemsList.addAll(loaded);
			}
			// A non-zero code, "ERR1000" included, is shown as its text.
			if (errorCode != null) {
				if (errorCode.equals("0")) {
					Context context = getApplicationContext();
					String error = getResources().getString(R.string.editsaved);
					// For example, typeanswer 2 turns the toast into the save text followed by the
					// mail option line.
					if(typeanswer == 2){
						error = error + "\n" + getResources().getString(R.string.optionmail);
					}
					if(typeanswer == 1){
						error = error + "\n" + getResources().getString(R.string.optioncontact);
					}
					if(typeanswer == 3){
						error = error + "\n" + getResources().getString(R.string.optionavailable);
					}

					Toast toast = Toast.makeText(context, error, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
					refreshItems();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), Errors.getError(errorCode, getApplicationContext()), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
					// The rows are drawn again from the kept list, so the switch shows the stored state.
					adapter.notifyDataSetChanged();
				}
			} else {
				// A missing answer is told apart by connectivity, either as the server being
				// unreachable or as no internet.
				Boolean isOnline = UserFunctions.isOnline(getApplicationContext());
				if(isOnline){
					Context context = getApplicationContext();
					String ticker = getResources().getString(R.string.no_server);
					Toast toast = Toast.makeText(context, ticker, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
				else {
					Context context = getApplicationContext();
					String ticker = getResources().getString(R.string.no_internet);
					Toast toast = Toast.makeText(context, ticker, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
			}
		}
	}

	/**
	 * Sends the stored username, company id and language, and fills the list from the answer's
	 * "Settings" array.
	 */
	class AttemptLoadList extends AsyncTask<String, String, String> {
		boolean failure = false;
		ArrayList<HashMap<String, String>> loaded;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(NotificationsActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			// The database read happens here, off the main thread, together with the request.
			HashMap<String, String> user = db.getUserDetails();

			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", user
						.get("username").toString()));
				params.add(new BasicNameValuePair("companyid", user
						.get("companyid").toString()));
				params.add(new BasicNameValuePair("lang", user
						.get("lang").toString()));

				JSONObject json = jsonParser.makeHttpRequest(LIST_URL, "GET", params);

				if (json != null) {
					String res = json.getString("ErrorCode");

					if (res.equals("0")) {

						loaded = new ArrayList<HashMap<String, String>>();
						JSONArray jason = json.getJSONArray("Settings");

						for (int i = 0; i < jason.length(); i++) {
							JSONObject c = jason.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();

							map = UserFunctions.putNotifications(map, c);
							loaded.add(map);
						}
						return res;
					}
					else
					{
						return res;
					}
				} else {
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return "ERR1000";
			}
		}

		protected void onPostExecute(String errorCode) {
			pDialog.dismiss();
			// The loaded list replaces itemsList here, on the main thread.
			if (loaded != null) {
				itemsList.clear();
				itemsList.addAll(loaded);
			}
			if (errorCode != null) {
				if (!errorCode.equals("0")) {
					Context context = getApplicationContext();
					String error = Errors.getError(errorCode, context);
					Toast toast = Toast.makeText(context, error, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				} else {
					if (errorCode.equals("ERR1000")) {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.ERR1000), Toast.LENGTH_LONG)
								.show();
					} else {
						// An empty answer only shows a toast; a non-empty one redraws the rows and
						// runs the first-time active check.
						if (itemsList.size() == 0) {
							Context context = getApplicationContext();
							String error = getResources().getString(R.string.no_items);
							Toast toast = Toast.makeText(context, error, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
							toast.show();
						} else {
							refreshItems();
						}
					}
				}
			} else {
				Boolean isOnline = UserFunctions.isOnline(getApplicationContext());
				if(isOnline){
					Context context = getApplicationContext();
					String ticker = getResources().getString(R.string.no_server);
					Toast toast = Toast.makeText(context, ticker, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
				else {
					Context context = getApplicationContext();
					String ticker = getResources().getString(R.string.no_internet);
					Toast toast = Toast.makeText(context, ticker, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
			}
		}
	}

	/**
	 * Downloads the image named by "generalbackgroundimage" and sets it as the container's
	 * background.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
		boolean failure = false;

		protected void onPreExecute() {
		}

		@Override
		protected Drawable doInBackground(String... args) {
			SharedPreferences settings = NotificationsActivity.this.getSharedPreferences(
                    "SETTINGS", Context.MODE_PRIVATE);
			String url = settings.getString("generalbackgroundimage", null);

			try {
				return UserFunctions.drawableFromUrl(url);
			} catch (IOException e) {
				// On an IOException the result is null, and onPostExecute then sets a null
				// background.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Drawable result) {
			// setBackground exists only from Jelly Bean, so older versions use
			// setBackgroundDrawable.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				back.setBackgroundDrawable(result);
			}
			else
			{
				back.setBackground(result);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				// Passing 0 for both animations closes the screen without a transition.
				overridePendingTransition(0, 0);
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated, so the action bar shows only the home arrow.
		return true;
	}

}
