/*
 * Shows the complaint options held in AddComplaintActivity.whatdetailjson through
 * ListComplaintAdapter and sends every toggle to the GetChangeComplaint web service. The adapter
 * calls onToggle with the row position and new state; onToggle stores the option Id and "true" or
 * "false" in the fields optionid and val, and AttemptChangeActive reads them in the background.
 * That task adds the username and companyid from the local user record, then shows a toast for the
 * result. setGeneral runs before setContentView because it may request a window feature, and
 * setBackground can download a general background image in parallel.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.ListComplaintAdapter;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintActivity extends Activity implements ListComplaintAdapter.ListComplaintAdapterCallback{
 
	private ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	DatabaseHandler db;
	ListView list;
	ListComplaintAdapter adapter;
	ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
	final Handler myHandler = new Handler();
	RelativeLayout back;
	int typeanswer = 0;
	SharedPreferences settings;
	HashMap<String, String> item = new HashMap<String, String>();
	/**
	 * Resolved once, when the class is first loaded, and shared by every instance.
	 */
	private static String CHANGE_URL = UserFunctions.getWebserviceUrl("GetChangeComplaint"); 
	/**
	 * optionid and val are written by onToggle and read by AttemptChangeActive when it builds its
	 * request.
	 */
	String title, optionid, val;
	HashMap<String, String> user;
	Boolean showHeader = true;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}
 
	public void setupView() {
		setGeneral();
		setContentView(R.layout.activity_list);
		setBackground();
		title = getResources().getString(R.string.option);
		setTitle(title);
		// Rows come straight from the list kept by AddComplaintActivity, so it must be filled
		// before this screen opens, and onToggle positions index into it.
		adapter = new ListComplaintAdapter(this, AddComplaintActivity.whatdetailjson, getApplicationContext());
		adapter.setCallback(this);
		list.setAdapter(adapter);
		user = db.getUserDetails();
	} 
 
	public void setGeneral() {
		settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);
		if (showHeader) {
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		} else {
			getTheme().applyStyle(R.style.ConOver, true);
			ComplaintActivity.this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));		
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		db = new DatabaseHandler(getApplicationContext());
		UserFunctions.ShowBanner(getApplicationContext(), ComplaintActivity.this);
		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}
 
	public void setBackground() {
		LinearLayout background = (LinearLayout)findViewById(R.id.vi);
		background.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
		if(showHeader == false){
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();    
	    	Point size = new Point();
	    	display.getSize(size);
	    	// Same header padding as elsewhere: screen height divided by the stored header ratio,
	    	// e.g. 1920 / 10 = 192 px.
	    	background.setPadding(0, size.y/settings.getInt("heightheader", 0), 0, 0);
	    }
		
		// The local named list is the RelativeLayout container, which back also points to;
		// this.list is the ListView inside it.
		RelativeLayout list = (RelativeLayout)findViewById(R.id.list);
		list.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
		this.list = (ListView) findViewById(R.id.listView);
		back = (RelativeLayout) findViewById(R.id.list);
		// The outer layout and ListView become transparent so the downloaded image on back shows
		// through; the thread pool executor lets this download run alongside other AsyncTasks
		// instead of queuing behind them.
		if(!settings.getString("generalbackgroundimage", null).equals("")){	
			background.setBackgroundColor(getResources().getColor(R.color.trans));
			this.list.setBackgroundColor(getResources().getColor(R.color.trans));
			new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
		boolean failure = false;
 
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Drawable doInBackground(String... args) {
			SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
			String url = settings.getString("generalbackgroundimage", null);
			Drawable draw = null;
			try {
				draw = UserFunctions.drawableFromUrl(url);
			} catch (IOException e2) { }
			return draw;
		}
 
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Drawable draw) {
			// setBackground exists only from API 16 (Jelly Bean), so older devices use the
			// deprecated setBackgroundDrawable.
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
				back.setBackgroundDrawable(draw);
			else
				back.setBackground(draw);
		}
 
	}
 
	@Override
	public void onToggle(Boolean value, int pos) {
		try {
			optionid = AddComplaintActivity.whatdetailjson.get(pos).get("Id").toString();
			if (Boolean.TRUE.equals(value)) {
				val = "true";
			} else {
				val = "false";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		new AttemptChangeActive().execute();
	}
 
	@Override
	public void onResume() {
		super.onResume();
	}
	
	class AttemptChangeActive extends AsyncTask<String, String, String> {
		boolean failure = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, which blocks further toggles until the server
			// replies.
			pDialog = new ProgressDialog(ComplaintActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
 
		@Override
		protected String doInBackground(String... args) {
			String res = null;
			try {
				HashMap<String, String> user2 = db.getUserDetails();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", user2.get("username").toString()));
				params.add(new BasicNameValuePair("companyid", user2.get("companyid").toString()));
				params.add(new BasicNameValuePair("complaintid", optionid));
				params.add(new BasicNameValuePair("delete", val));
				
				// Sends username, companyid, complaintid and the new state as a GET request; res
				// stays null when no JSON comes back and becomes "ERR1000" when the reply has no
				// readable ErrorCode.
				JSONObject json = jsonParser.makeHttpRequest(CHANGE_URL, "GET", params);
				if (json != null) {
					res = json.getString("ErrorCode");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				res = "ERR1000";
			}
			return res;
		}
 
		@Override
		protected void onPostExecute(String err) {
			pDialog.dismiss();
			Toast toast;
			// Only error code "0" produces feedback; any other code, including "ERR1000", shows
			// nothing, while a null result chooses between the no-server and no-internet messages
			// by checking connectivity.
			if(err != null){
				if(err.equals("0")){
					String title = getResources().getString(R.string.editsaved);
					toast = Toast.makeText(getApplicationContext(), title, Toast.LENGTH_LONG);  
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);  
					toast.show();
				}
			}
			else {
				if(UserFunctions.isOnline(getApplicationContext()) == true){
					toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);  
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);  
					toast.show();
				}
				else {
					toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);  
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);  
					toast.show();
				}
			}
		}
	}
 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated, but returning true keeps the options menu, so the home button below
		// still works.
		return true;
	}
 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(0, 0);
	    }
	    return super.onOptionsItemSelected(item);
	}
 
}
