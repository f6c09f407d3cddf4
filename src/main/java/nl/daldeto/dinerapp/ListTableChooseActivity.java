/*
 * Shows a day-by-day list of tables that the web service reports as free, and lets the user pick
 * one to continue a reservation. Building the screen reads styling from the "SETTINGS" preferences
 * and sets up the header, background, date label, adapter and optional title. Each resume starts
 * AttemptLoadList, which fetches every row into itemsListAll and one date per row into
 * datelistAll. On the UI thread, onPostExecute reduces the dates into datelist and calls
 * changeday, which copies the rows of the shown date into itemsList, the list the adapter
 * displays. The prev and next buttons move butindex through datelist, and tapping a row opens
 * CompanyActivity with that table.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.ListTableChooseAdapter;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTableChooseActivity extends Activity implements ListTableChooseAdapter.customButtonListener {
	/**
	 * RelativeLayout found as R.id.list; it receives the downloaded list background image and is
	 * the parent of the header logo view.
	 */
	RelativeLayout scroll;
	LinearLayout back;
	JSONParser jsonParser = new JSONParser();
	/**
	 * Backing list of the adapter: holds only the rows whose date equals the text in dateField,
	 * and is rebuilt by changeday.
	 */
	ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
	/**
	 * Every row from the last server response, in server order. datelistAll holds each row's date
	 * at the same index.
	 */
	ArrayList<HashMap<String, String>> itemsListAll = new ArrayList<HashMap<String, String>>();
	ArrayList<String> datelistAll = new ArrayList<String>();
	/**
	 * The dates the user can step through. Consecutive repeats from datelistAll are dropped, so a
	 * grouped response gives one entry per day.
	 */
	ArrayList<String> datelist = new ArrayList<String>();
	private static String LIST_URL = UserFunctions
			.getWebserviceUrl("GetTableChoose");
	DatabaseHandler db;
	private ProgressDialog pDialog;
	String title;
	String pass;
	String perc;
	TextView dateField;
	Bundle extras;
	ViewGroup _root;
	ImageView _view;
	int height;
	int width;
	ListTableChooseAdapter adapter;
	ListView list;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread.
	 */
	final Handler myHandler = new Handler();
	/**
	 * first is cleared by the first onResume. From then on onresume is true, and an empty result
	 * shows a toast instead of a dialog.
	 */
	boolean first = true;
	Boolean onresume = false;
	/**
	 * Index into datelist of the date currently shown, clamped to the list bounds by prev and
	 * next.
	 */
	int butindex = 0;
	Boolean showHeader=true;
	Boolean showTitleBelow=true;
	HashMap<String, String> user;
	SharedPreferences settings;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All view setup happens here, once per creation. The server data is loaded in onResume
		// instead.
		setupView();

	}

	public void setupView() {
		// Must run before setContentView: it requests the action bar overlay feature, which
		// Android only allows before content is set. It also creates settings and db, which later
		// steps use.
		setGeneral();
		setContentView(R.layout.activity_list_tablechoose);
		// Assigns list. list.setAdapter below depends on it, so this call must stay before the
		// adapter is attached.
		setBackground();

		title=getResources().getString(R.string.availablefreetables);
		// When the title is shown below the action bar, the bar title is blanked so the text does
		// not appear twice.
		showTitleBelow=settings.getBoolean("showlisttitlebelow", false);
		if(!showTitleBelow)
			setTitle(title);
		else
			setTitle("");
		extras = getIntent().getExtras();

		dateField = (TextView) findViewById(R.id.date);
		dateField.setTextColor(UserFunctions.getColor(settings.getString("tabletextcolor", null)));
		// A custom font is used only if the named file exists under /sdcard/Fonts, the name is
		// longer than four characters and read permission is granted. Otherwise the default
		// typeface stays.
		if(!settings.getString("listrestfont", null).equals("")){
			File file = new File("/sdcard/Fonts/"
	            		    +settings.getString("listrestfont", null));
			if (file.exists()&&(settings.getString("listrestfont", null).length() > 4)&&UserFunctions.readFilePermission(getApplicationContext())) {
					Typeface myTypeface = Typeface.createFromFile(file);
					dateField.setTypeface(myTypeface);
		    } 
		}
	    // The stored size is a string. Only positive values are applied; zero or less keeps the
	    // layout's size.
	    if(Integer.parseInt(settings.getString("listrestfontsize", null))>0)
	    	dateField.setTextSize(Integer.parseInt(settings.getString("listrestfontsize", null)));
		// The adapter is bound to itemsList itself, so later changes only need
		// notifyDataSetChanged.
		adapter = new ListTableChooseAdapter(this, itemsList);
		adapter.setCustomButtonListner(this);
		list.setAdapter(adapter);
		Button prev = (Button) findViewById(R.id.prev);
		Button next = (Button) findViewById(R.id.next);
		UserFunctions.styleButton(prev,getApplicationContext());
		UserFunctions.styleButton(next,getApplicationContext());
		user = db.getUserDetails();
		
		showTitleBelow();
	}
	public void setGeneral(){
		// Make sure the keyboard hides when starting:
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Mode 0 is Context.MODE_PRIVATE. The same "SETTINGS" file is read again in
		// AttemptBackground.
		settings = getSharedPreferences("SETTINGS", 0);
		showHeader=settings.getBoolean("showheader", false);
		if(showHeader)
			UserFunctions.setHeaderColors(getApplicationContext(),getActionBar());
		else{
				// Without a header, the ConOver style is applied and the action bar overlays the
				// content with fully transparent backgrounds, so the layout shows through.
				getTheme().applyStyle(R.style.ConOver, true);
		        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		      
		        getActionBar().setBackgroundDrawable(
		            new ColorDrawable(0x00000000));
		        getActionBar().setStackedBackgroundDrawable(
			            new ColorDrawable(0x00000000));

		}
		getActionBar().setDisplayHomeAsUpEnabled(true);			
		db = new DatabaseHandler(getApplicationContext());
		UserFunctions.setHeader(getApplicationContext(),
				findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(),
				findViewById(android.R.id.content).getRootView());
	}
	public void setBackground(){
		back = (LinearLayout) findViewById(R.id.back);
		// The general background image is fetched on the thread pool so it can load in parallel
		// with other AsyncTasks, which run serially when started with plain execute.
		if(!settings.getString("generalbackgroundimage", null).equals("")){
			AttemptBackground backgroundTask = new AttemptBackground();
			backgroundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}	
	    list = (ListView) findViewById(R.id.listView);	
		
	    list.setBackgroundColor(UserFunctions
				.getListBackgroundColor(getApplicationContext()));
	     back.setBackgroundColor(UserFunctions
					.getListBackgroundColor(getApplicationContext()));
		scroll = (RelativeLayout) findViewById(R.id.list);
		// The list background is downloaded by LoadBackground, which also recolours the ListView
		// when it finishes.
		if(!settings.getString("listbackgroundimage", null).equals("")){		
				new LoadBackground(
				settings.getString("listbackgroundimage", null), "").execute();	
		}
		if(!showHeader){
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();

			   display.getSize(size);
			   
			   // With the bar overlaid, the content is pushed down by screen height divided by
			   // "heightheader". For example, 1920 px divided by 10 gives 192 px of top padding.
			   int margintop = size.y/settings.getInt("heightheader", 0);
				back.setPadding(0, margintop, 0, 0);
		}
		showHeaderLogo();
	}
	public void showHeaderLogo(){
	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	Display display = wm.getDefaultDisplay();
	Point size = new Point();

	display.getSize(size);
	int left=0;
	int top=0;
	int right=0;
	int bottom=0;
	
	  // Each header padding setting is a percentage of the screen width, even for top and bottom.
	  // For example, 5 on a 1080 px wide screen gives 54 px.
	  left=size.x*settings.getInt("headerpaddingleft", 0)/100;
	  top=size.x*settings.getInt("headerpaddingtop", 0)/100;
	  right=size.x*settings.getInt("headerpaddingright", 0)/100;
	  bottom=size.x*settings.getInt("headerpaddingbottom", 0)/100;
	// android.R.id.home is the action bar's home icon view, and the percentage padding above is
	// applied to it.
	ImageView head = (ImageView)findViewById(android.R.id.home);
	head.setPadding(left, top, right, bottom);
	
	_root=(ViewGroup) findViewById(R.id.list);
	// Extra ImageView that shows the "logoheader" image across the full width of R.id.list,
	// center-cropped to its own height.
	_view=new ImageView(this		);
	String logoheader=settings.getString("logoheader", null);
	
	// Caches the screen size in the width and height fields.
	width=size.x;
	height=size.y;
		RelativeLayout.LayoutParams iv= new
		 RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 iv.leftMargin = 0;
	       // The top margin uses the raw "headerpaddingtop" value minus 14 px, not the percentage
	       // computed above.
	       iv.topMargin = settings.getInt("headerpaddingtop", 0)-14;
	       _view.setAdjustViewBounds(true);
	       _view.setScaleType(ImageView.ScaleType.CENTER_CROP);
	       _view.setBackgroundColor(UserFunctions
					.getColor(null));
	       ImageLoader imgLoader = new ImageLoader(getApplicationContext());
	       // ImageLoader fills _view with the image at logoheader.
	       imgLoader.DisplayImage(logoheader,  _view);  
	    _view.setLayoutParams(iv);
	    _root.addView(_view);
	  
	  
	
}
	public void showTitleBelow(){
		TextView titlebelow=(TextView)findViewById(R.id.titlebelow);
		if(showTitleBelow){
	    		
				// The same font rules as the date label apply: file under /sdcard/Fonts, name
				// longer than four characters, read permission granted.
				final File file = new File("/sdcard/Fonts/"
	            		    +settings.getString("showtitlebelowfont", null));
		
				if(!settings.getString("showtitlebelowfont", null).equals("")){
				
					if (file.exists()&&(settings.getString("showtitlebelowfont", null).length() > 4)&&UserFunctions.readFilePermission(getApplicationContext())) {
							Typeface myTypeface = Typeface.createFromFile(file);
							titlebelow.setTypeface(myTypeface);
				    } 
				 }
				
			    // A size of 0 or less hides the title below.
			    if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0)
			    	titlebelow.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
				else
					titlebelow.setVisibility(View.GONE);
			    
			    titlebelow.setTextColor((UserFunctions.getColor(settings.getString("showtitlebelowcolor", null))));
			    
				// The initial TL_BR is always overwritten: "1" selects a horizontal gradient, and
				// any other value selects a vertical one.
				Orientation gradient=Orientation.TL_BR;
				if(settings.getString("showtitlebelowgradient", null).equals("1"))
					gradient=Orientation.LEFT_RIGHT;
				else
					gradient=Orientation.TOP_BOTTOM;
				// Each colour is a six-digit hex RGB string. Subtracting 16777216 (2^24) gives the
				// opaque ARGB int. For example, "FF0000" parses to 16711680, minus 16777216 gives
				// -65536, which is 0xFFFF0000.
				GradientDrawable gradientDrawable = new GradientDrawable(gradient,
					      new int[] { Integer.parseInt(settings.getString("showtitlebelowback", null), 16)-16777216,Integer.parseInt(settings.getString("showtitlebelowback1", null), 16)-16777216});
				
			
				
				// The value "00000000" means no background, so the gradient is replaced with two
				// fully transparent colours.
				if(settings.getString("showtitlebelowback", null)!=null&&settings.getString("showtitlebelowback", null).equals("00000000"))
					gradientDrawable = new GradientDrawable(gradient,
						      new int[] { 0,0});
				
				if(settings.getString("showtitlebelowcorner", null).equals("1"))
					gradientDrawable.setCornerRadius(10);
				// The border width setting is in raw pixels, and its colour uses the same hex RGB
				// to opaque ARGB conversion as the background.
				gradientDrawable.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16)-16777216);
				// Alignment 0, 1 and 2 map to left, center and right. Any other value keeps the
				// layout's gravity.
				if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==0)
					titlebelow.setGravity(Gravity.LEFT);
				if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==1)
					titlebelow.setGravity(Gravity.CENTER);
				if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==2)
					titlebelow.setGravity(Gravity.RIGHT);
				// The side margins are the sub-menu margin plus 10 dp, and the top and bottom
				// margins are 20 dp, converted to pixels.
				int left=Math.round(UserFunctions.dipToPixels(getApplicationContext(), settings.getInt("submenumarginleftright", 0)+10));
				int right=Math.round(UserFunctions.dipToPixels(getApplicationContext(), settings.getInt("submenumarginleftright", 0)+10));
				int bottom=Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));
				LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
					    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lparams.setMargins(left, bottom, right, bottom);
				titlebelow.setLayoutParams(lparams);
				UserFunctions.setBg(titlebelow, gradientDrawable);
				titlebelow.setText(title);
				// Visibility is set again only for a positive size, so a title hidden above stays
				// hidden.
				if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0)
					titlebelow.setVisibility(View.VISIBLE);
	    }
		else
			titlebelow.setVisibility(View.GONE);
	}
	@Override
	public void onButtonClickListner(String itemid, String value) {
		
		// Getting user details from SQLite
		HashMap<String, String> user = db.getUserDetails();
		String lang = user.get("lang").toString();
	
		if (extras.containsKey("companyid")) {
			Intent in = new Intent(getApplicationContext(), CompanyActivity.class);
			in.putExtra("companyid", extras.get("companyid").toString());
			in.putExtra("pos", extras.get("pos").toString());
			in.putExtra("catid", extras.get("catid").toString());
			in.putExtra("reserve", extras.get("reserve").toString());
			in.putExtra("title", extras.get("title").toString());
			in.putExtra("headcatid", extras.get("headcatid").toString());
			in.putExtra("tabletime", value);
			in.putExtra("tableid", itemid);
			startActivity(in);
			overridePendingTransition(0, 0);
		}
	}


	/**
	 * Any child result of RESULT_OK redraws the current list from itemsList without reloading from
	 * the server. onResume reloads anyway.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode == RESULT_OK) {
			refreshItems();
		}
	}

	public void refreshItems() {
		// Post to Handler - change UI
		myHandler.post(myRunnable);
	}

	// Need handler to update the UI using a Thread
	final Runnable myRunnable = new Runnable() {
		public void run() {
			adapter.notifyDataSetChanged();
			
		}
	};
	
	/**
	 * The list is reloaded from the server on every resume, including after returning from
	 * CompanyActivity, so table availability stays current.
	 */
	public void onResume() {
		if (first) {
			first = false;
		} else {
			onresume = true;
		}
		super.onResume();
		
		// items loading from server on load
		AttemptLoadList loadTask = new AttemptLoadList();
		loadTask.execute();
	}
	public void changeday() {
	
		itemsList.clear();
		
		for (int i = 0; i < itemsListAll.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			if(itemsListAll.get(i).get("date").equals(dateField.getText())){
				map.put("id", itemsListAll.get(i).get("id"));
				map.put("date", itemsListAll.get(i).get("date"));
				map.put("time", itemsListAll.get(i).get("time"));
				map.put("list", itemsListAll.get(i).get("list"));
				map.put("name", itemsListAll.get(i).get("name"));
				itemsList.add(map);
			}
		}
		refreshItems();
	}
	/**
	 * Steps one date back, stopping at index 0. It does nothing before any rows have been loaded.
	 */
	public void prev(View v) {

		if (itemsListAll.size() > 0) {
			butindex--;
			if (butindex < 0)
				butindex = 0;

			dateField.setText(datelist.get(butindex).toString());
			changeday();
		}
	}

	public void next(View v) {
		// Steps one date forward, clamped to the last index. For example, with three dates at
		// index 2, butindex becomes 3 and is set back to 2.
		if (itemsListAll.size() > 0) {

				butindex++;
					if (butindex >= datelist.size())
						butindex = datelist.size() - 1;

					dateField.setText(datelist.get(butindex).toString());
					changeday();
		}
	}
	public boolean onCreateOptionsMenu(Menu menu) {	
		// Tints the menu icons with the header icon colour.
		MenuColorizer.colorMenu(this, menu, UserFunctions
				.getHeaderIconColor(getApplicationContext()),204);
		return true;
	}


	public boolean onOptionsItemSelected(MenuItem item) {
	   
		  switch (item.getItemId()) {
		  // Home finishes the activity with no exit animation. The switch has no break, so the
		  // item is still passed to super.
		  case android.R.id.home:
			// app icon in action bar clicked
				finish();
				overridePendingTransition(0, 0);
		   
		  }
		  return super.onOptionsItemSelected(item);
}
	// AsyncTask-background class - attempt the load the list from the server
	
	class AttemptLoadList extends AsyncTask<String, String, String> {

		/**
		 * Never read. Results are reported only through the returned error code.
		 */
		boolean failure = false;
		private ProgressDialog dialog;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is stored in both the activity field and this task's own field, and
			// onPostExecute dismisses it through the task's copy. It is not cancelable, so the
			// screen stays blocked until the load ends.
			pDialog = new ProgressDialog(ListTableChooseActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			dialog = pDialog;
		}

		/**
		 * Background Thread
		 * */
		protected String doInBackground(String... args) {
			// Check for success tag
			int success;
			
			// The parc record is looked up by the user's company id, and its id is sent as
			// "parcid".
			HashMap<String, String> parcWithId = db.getParcWithId(user.get("companyid"));
			try {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("userid", user.get("id").toString()));
				params.add(new BasicNameValuePair("parcid", parcWithId.get("id").toString()));
				params.add(new BasicNameValuePair("language", user.get("lang").toString()));
				
				
				
				
						
				Log.d("TEST", "7");
				JSONObject json = jsonParser.makeHttpRequest(LIST_URL, "GET", params);
				if (json != null) {
					success = json.getString("ErrorCode").toString()
							.equals("0") ? 1 : 0;
					String error = json.getString("ErrorCode").toString();
				
					// Both lists are cleared whenever the server answers, even with an error, so a
					// failed reload leaves no stale rows in itemsListAll.
					itemsListAll.clear();
					datelistAll.clear();
					if (success == 1) {
						{
							JSONArray jsonarray = json.getJSONArray("TableList");
							
							for (int i = 0; i < jsonarray.length(); i++) {

								JSONObject jsonobject = jsonarray
										.getJSONObject(i);
								// Storing each json item in variable
								HashMap<String, String> result = new HashMap<String, String>();
								// UserFunctions.putTable turns a JSON row into a map, and its
								// "date" value is recorded in datelistAll at the same index as the
								// row.
								result = UserFunctions.putTable(result,	jsonobject);
								
								datelistAll.add(result.get("date").toString());
								itemsListAll.add(result);
							}
						}
					}
					return error;
				} else
					return null;

			} catch (JSONException e) {
				e.printStackTrace();
				return "ERR1000";
			}

		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String errorCode) {
			// Runs on the UI thread, so touching views and the date lists here is allowed.
			dialog.dismiss();

			if (errorCode != null) { // no error
				
				if (errorCode.equals("0")) {
						
					if (itemsListAll.size() == 0) {
						if (onresume) {
							Toast toast = Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
							toast.show();
						}
					} else {
						// Rebuilds the date list by dropping each date equal to the one before it.
						// For example, the sequence A, A, B, B gives A, B. The view then resets to
						// the first date.
						datelist.clear();
						butindex = 0;
						for (int i = 0; i < datelistAll.size(); i++) {
							if (i > 0) {
								if (!datelistAll.get(i).toString().equals(datelistAll.get(i - 1).toString())) {
									
									datelist.add(datelistAll.get(i));
								}
							} else
								datelist.add(datelistAll.get(i));
						}
					
						dateField.setText(datelist.get(0).toString());
						changeday();
					}
					// An empty result on the first load shows a dialog; on later resumes the toast
					// above is shown instead.
					if (itemsListAll.size() == 0) {
						if (!onresume) {
						
							new AlertDialog.Builder(ListTableChooseActivity.this)
							.setTitle(getResources().getString(R.string.info))
							.setMessage(getResources().getString(R.string.no_items))					
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
				
										public void onClick(DialogInterface dialog,
											int which) {
										
									}
								}).setIcon(android.R.drawable.ic_dialog_alert)
								.show();
						}
					}
				} else if (errorCode.equals("ERR1000")) {
					// "ERR1000" is the parse-failure code from doInBackground, and it is shown as
					// an empty list.
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				} else {
					// Any other server code is turned into a message by Errors.getError.
					Context context = getApplicationContext();
					Toast toast = Toast.makeText(context, Errors.getError(errorCode,context),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
			} else {
				// A null result means no usable response. The message depends on whether the
				// device is online: server unreachable or no internet.
				if (UserFunctions.isOnline(getApplicationContext())) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
			}
		}
	}
	/**
	 * Downloads an image from a URL as a Drawable for the list area's background. Any failure
	 * yields null.
	 */
	private class LoadBackground extends AsyncTask<String, Void, Drawable> {
	     
	    private String imageUrl ;
	    private String imageName;
	
	    public LoadBackground (String url, String file_name) {
	        this.imageUrl = url;
	        this.imageName = file_name;
	    }
	     
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
	     
	    @Override
	    protected Drawable doInBackground(String... urls) {
	        try {
	            // URL.getContent returns an InputStream for image content, which is decoded and
	            // then always closed in the finally block.
	            InputStream is = (InputStream) this.fetch(this.imageUrl);
	            try {
	                return Drawable.createFromStream(is, this.imageName);
	            } finally {
	                if (is != null) is.close();
	            }
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        return null;
	    }
	     
	    private Object fetch(String address) throws MalformedURLException,IOException {
	        URL url = new URL(address);
	        return url.getContent();
	    }
	    protected void onPostExecute(Drawable result) {
	    	super.onPostExecute(result);
	    	// A null result clears the area's background. The ListView is also recoloured through
	    	// UserFunctions.getColor("").
	    	if(scroll!=null) scroll.setBackgroundDrawable(result);
	    	if(list!=null) list.setBackgroundColor(UserFunctions
					.getColor(""));

	        
	    }
	     
	}
	/**
	 * Fetches the "generalbackgroundimage" URL and puts it on the back layout.
	 */
	class AttemptBackground extends
	AsyncTask<String, String, Drawable> {

		boolean failure = false;

		@Override
		protected void onPreExecute() {
			
		}

		
		@Override
		protected Drawable doInBackground(String... args) {
			Drawable _drawable=null;
			// Reads the preferences again instead of using the activity's settings field.
			SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
			String backimage =settings.getString("generalbackgroundimage", null);
			
			try {
				// An IOException is swallowed and leaves _drawable null, which clears the
				// background of back.
				_drawable =UserFunctions.drawableFromUrl(backimage);
			} catch (IOException e) {
			}         
			
			return _drawable;
		}
		
	
		protected void onPostExecute(final Drawable _drawable) {
			
				// View.setBackground exists only from API 16 (Jelly Bean), so older devices use
				// the older setBackgroundDrawable.
				if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
					back.setBackgroundDrawable(_drawable);
				}
				else
					back.setBackground(_drawable);
	    	
		}          
	}	
}
