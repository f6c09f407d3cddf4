/*
 * Shows a user's rights as a list of toggles loaded from a web service, and sends each toggle back
 * to the server. onCreate hands off to setupView, which styles the window from the "SETTINGS"
 * preferences, binds a ListRightsAdapter to itemsList and starts AttemptLoadList. When the adapter
 * reports a change through changeValue, getChange stores the option id and value in fields, and
 * AttemptChangeActive reads them in the background. Both tasks rebuild itemsList from the server's
 * Settings array and notify the adapter on the UI thread.
 */
package nl.daldeto.dinerapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import nl.daldeto.dinerapp.library.ListRightsAdapter;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements the adapter's callback so that a toggle in a list row reaches
 * changeValue with the new state and the row position.
 */
@SuppressLint("NewApi")
public class RightsActivity extends Activity implements ListRightsAdapter.ListRightsAdapterCallback {
	
	// Progress Dialog
	private ProgressDialog pDialog;
	// JSON parser class
	JSONParser jsonParser = new JSONParser();
	
	/**
	 * Both endpoint URLs are built once, when the class loads, from the named web-service
	 * operations.
	 */
	private static String LIST_URL = UserFunctions.getWebserviceUrl("GetRights");
	private static String ACTIVE_URL = UserFunctions.getWebserviceUrl("GetRightsChange");
	
	// List items
	ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
	// ListView Adapter
    ListRightsAdapter adapter;
    // ListView
    ListView list;
    /**
     * settings is loaded in setGeneral, so setGeneral must run before setBackground,
     * showTitleBelow or anything else that reads preferences.
     */
    SharedPreferences settings;
    /**
     * db is created in setGeneral, and both background tasks read the user details from it.
     */
    DatabaseHandler db;
    /**
     * The Handler is created on the main thread along with the activity, so runnables posted to it
     * by refreshItems run on the UI thread.
     */
    final Handler myHandler = new Handler();

	/**
	 * optionid and value carry a pending change from getChange to AttemptChangeActive, because
	 * that task takes no arguments; the task sends whatever they hold when doInBackground runs.
	 */
	String userid, title, optionid, value;
	/**
	 * width and height record the display size in showHeaderLogo; h is the top padding that
	 * setBackground computes for the overlaid header.
	 */
	int width, height, h;
	LinearLayout back, scroll;
	/**
	 * typeanswer chooses which extra hint line, if any, follows the saved message in
	 * AttemptChangeActive; at 0 no line is added.
	 */
	int typeanswer = 0;
	HashMap<String, String> item = new HashMap<String, String>();
	HashMap<String, String> user;
	Boolean showHeader, showTitleBelow;
	ViewGroup _root;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState);
		setupView();
	
	}

	public void setupView()
	{
		// setGeneral must come before setContentView because it calls requestFeature, which the
		// platform only accepts before content is set.
		setGeneral();
		setContentView(R.layout.activity_list);
		// setBackground looks up views in the inflated layout, so it has to follow setContentView.
		setBackground();
		showTitleBelow = settings.getBoolean("showlisttitlebelow", false);
		
		title = getResources().getString(R.string.rights);
		
		// When the title is drawn in the view below, the action bar title is blanked so the title
		// does not appear twice.
		if(!showTitleBelow)
			setTitle(title);
		else
			setTitle("");
		
		//Get Starting Data
	    Bundle extras = getIntent().getExtras();
	    // getExtras returns null when the intent carries no extras, so callers must pass a bundle;
	    // if the bundle has no "userid", userid stays null.
	    if(extras.containsKey("userid"))
	    	userid = extras.getString("userid");
	    //Adapter
	    adapter=new ListRightsAdapter(this, itemsList, getApplicationContext());    
        // setBackground already looked up this same view, so this lookup returns it again.
        list=(ListView)findViewById(R.id.listView);

        adapter.setCallback(RightsActivity.this);
        // Setting the adapter to the listView
        list.setAdapter(adapter);
	    
		user = db.getUserDetails();
		
		showTitleBelow();
		//start loading items
		new AttemptLoadList().execute();
	}
	
	 /**
	  * Styles the titlebelow view entirely from "showtitlebelow..." preferences. Each of these
	  * strings is parsed or compared directly, so all of them must be set whenever showTitleBelow
	  * is true; Integer.parseInt throws NumberFormatException on null or non-numeric text.
	  */
	 public void showTitleBelow()
	 {
		TextView titlebelow = (TextView) findViewById(R.id.titlebelow);
	     
	     if(showTitleBelow)
	     {
	    	 // An empty font name keeps the default typeface.
	    	 if(!settings.getString("showtitlebelowfont", null).equals(""))
		     {
		     	// A custom font is applied only if the named file exists under /sdcard/Fonts, its
		     	// name is longer than four characters and read permission is granted.
		     	File font = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));
		     	if(font.exists())
			    	if (settings.getString("showtitlebelowfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext()))
			    	{
			    		Typeface tf = Typeface.createFromFile(font);
			    		titlebelow.setTypeface(tf);
			    	} 
		     }
	     
	     	// A font size of zero or below hides the title; the styling below still runs.
	     	if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0)
	     		titlebelow.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null))); 
	     	else
				titlebelow.setVisibility(View.GONE);
			titlebelow.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
					
			GradientDrawable.Orientation oren;
			// A gradient value of "1" runs the colors left to right; any other value runs them top
			// to bottom.
			if(settings.getString("showtitlebelowgradient", null).equals("1"))
				oren = GradientDrawable.Orientation.LEFT_RIGHT;
			else
				oren = GradientDrawable.Orientation.TOP_BOTTOM;
			
			// The colors are stored as hex without alpha, and adding 0xFF000000 makes them opaque:
			// for example, "336699" parses to 0x336699 and becomes 0xFF336699. Both strings are
			// parsed before the transparency check below, so both must be valid hex.
			GradientDrawable shape =  new GradientDrawable(oren, new int[]{Integer.parseInt(settings.getString("showtitlebelowback", null), 16)+0xFF000000, Integer.parseInt(settings.getString("showtitlebelowback1", null), 16)+0xFF000000}); 
			
			// The value "00000000" replaces the gradient with a fully transparent background.
			if(settings.getString("showtitlebelowback", null) != null && settings.getString("showtitlebelowback", null).equals("00000000"))
	        	shape = new GradientDrawable(oren, new int[]{Color.TRANSPARENT, Color.TRANSPARENT});
			
	        if(settings.getString("showtitlebelowcorner", null).equals("1"))
	        	shape.setCornerRadius(10);

	        // The border width comes straight from the preference, and its color follows the same
	        // opaque-hex rule as the background.
	        shape.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16)+0xFF000000);  
	        // Alignment 0 is left, 1 is center and 2 is right; any other value keeps the view's
	        // existing gravity.
	        if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0)
				titlebelow.setGravity(Gravity.LEFT);
	        if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1)
	        	titlebelow.setGravity(Gravity.CENTER);
	        if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2)
	        	titlebelow.setGravity(Gravity.RIGHT);
	        // Each side margin is 10 dp plus submenumarginleftright dp, converted to pixels. For
	        // example, a setting of 5 gives 15 dp; the top and bottom margins are a fixed 20 dp.
	        int leftborder = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 + settings.getInt("submenumarginleftright", 0)));
	        int rightborder = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 + settings.getInt("submenumarginleftright", 0)));        
			int topborder = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(leftborder, topborder, rightborder, topborder);		
			titlebelow.setLayoutParams(params);	
			UserFunctions.setBg(titlebelow, shape);
			titlebelow.setText(title);   
			// Visibility is checked again so that a view hidden above stays hidden after styling,
			// while a positive size makes it visible.
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0) titlebelow.setVisibility(View.VISIBLE);
	     }
	     else
	    	 titlebelow.setVisibility(View.GONE);
	}
	
	/**
	 * Loads settings and styles the action bar. With the header shown, UserFunctions colors the
	 * bar. Without it, the bar overlays the content and is painted with the headerback color, and
	 * setBackground later pads the content down to clear it.
	 */
	public void setGeneral()
	{
		settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);
		if(showHeader)
		{
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		
		}
		else
		{
			getTheme().applyStyle(R.style.ConOver, true);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(new ColorDrawable(UserFunctions.getColor(settings.getString("headerback", null))));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(UserFunctions.getColor(settings.getString("headerback", null))));
		}
		
		// Enabling home-as-up makes taps on the bar's home icon arrive in onOptionsItemSelected as
		// android.R.id.home.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		db = new DatabaseHandler(getApplicationContext());
		UserFunctions.ShowBanner(getApplicationContext(), RightsActivity.this);
		
		//Set Header & Back Button
		View v1 = findViewById(android.R.id.content).getRootView();
		UserFunctions.setHeader(getApplicationContext(), v1);
		UserFunctions.setBackButton(getApplicationContext(), v1);
	}
	
	public void setBackground()
	{
		scroll = (LinearLayout) findViewById(R.id.vi);
		scroll.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		
		if(!showHeader)
		{
			Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point size = new Point();
			
			display.getSize(size);
			// The overlay padding is the display height divided by heightheader; for example, 1920
			// px / 12 gives 160 px. heightheader must be nonzero, because integer division by zero
			// throws ArithmeticException.
			h = size.y / settings.getInt("heightheader", 0);
			scroll.setPadding(0, h, 0, 0);
		}
			
		list = (ListView) findViewById(R.id.listView);
		list.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		// With a background image set, the list and its container become transparent
		// (R.color.trans) so the image loaded by LoadBackground shows through. listbackgroundimage
		// must not be null here.
		if(!settings.getString("listbackgroundimage", null).equals(""))
		{
			list.setBackgroundColor(getResources().getColor(R.color.trans));
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));
			new LoadBackground(settings.getString("listbackgroundimage", null), "").execute();
		}
		showHeaderLogo();
	}
	
	/**
	 * Pads the action bar's home icon and adds a logo image, fetched by ImageLoader, to the
	 * R.id.list container.
	 */
	public void showHeaderLogo()
	{		
			
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
			
		display.getSize(size);
			
		// Each header padding is a percentage of the display width, including top and bottom; for
		// example, a width of 1080 px and headerpaddingleft 5 give 54 px.
		int leftpadding = size.x * settings.getInt("headerpaddingleft", 0) / 100;
		int toppadding = size.x * settings.getInt("headerpaddingtop", 0) / 100;
		int rightpadding = size.x * settings.getInt("headerpaddingright", 0) / 100;
		int bottompadding = size.x * settings.getInt("headerpaddingbottom", 0) / 100;
				
		ImageView view =  (ImageView)findViewById(android.R.id.home);
		view.setPadding(leftpadding, toppadding, rightpadding, bottompadding);
		
		_root = (ViewGroup) findViewById(R.id.list);	
		ImageView logoview = new ImageView(RightsActivity.this);
		
		String logo = settings.getString("logoheader", null);
		
		width = size.x;
		height = size.y;
		
		RelativeLayout.LayoutParams logoparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);    
		logoparams.leftMargin = 0;
		// The logo's top margin uses the raw headerpaddingtop value minus 14 pixels, not a
		// percentage like the padding above.
		logoparams.topMargin = settings.getInt("headerpaddingtop", 0) - 14;
		logoview.setAdjustViewBounds(true);
		logoview.setScaleType(ScaleType.CENTER_CROP);
		logoview.setBackgroundColor(UserFunctions.getColor(null));
		ImageLoader imgLoader = new ImageLoader(getApplicationContext());
		imgLoader.DisplayImage(logo, logoview);
		logoview.setLayoutParams(logoparams);	
		_root.addView(logoview);
	}
	
	/**
	 * pos must be a valid index into itemsList as the adapter shows it, and the boolean is sent as
	 * "true" or "false".
	 */
	@Override
	public void changeValue(final Boolean value, final int pos)
	{
		getChange(itemsList.get(pos).get("Id").toString(), value+"");
	}
	
	/**
	 * Posting through myHandler lets this be called from any thread while the adapter is still
	 * notified on the UI thread.
	 */
	public void refreshItems()
	{
		myHandler.post(myRunnable);
	}

	final Runnable myRunnable = new Runnable() {
		 
        public void run() {
        adapter.notifyDataSetChanged();
        }
    };
	
    public void getChange(String id, String val)
	{
		optionid = id;
		value = val;
			
		new AttemptChangeActive().execute();
	}
         
	/**
	 * Downloads an image from a URL on a background thread and sets it as the container's
	 * background; imageName serves only as the source name given to Drawable.createFromStream.
	 */
	private class LoadBackground extends AsyncTask<String, Void, Drawable> {
		private String imageUrl, imageName;
		
		public LoadBackground(String url, String file_name) {
		    this.imageUrl = url;
		    this.imageName = file_name;
		    
		}

		@Override
		protected void onPreExecute() {
		    super.onPreExecute();
		
		}

		@Override
		protected Drawable doInBackground(String... args) {
		    try {
		    	// The content of an image URL is expected to come back from URL.getContent as an
		    	// InputStream, which is then decoded.
		    	InputStream is = (InputStream)fetch(imageUrl);
		    	try {
		    		Drawable d = Drawable.createFromStream(is, imageName);
		    		return d;
		    	} finally {
		    		// The finally block closes the stream whether decoding succeeds or throws.
		    		if (is != null)
		    			is.close();
		    	}
		    } catch (MalformedURLException e) {
		    	e.printStackTrace();
		    } catch (IOException e) {
		    	e.printStackTrace();
		    }
		    // On a malformed URL or an I/O failure the task returns null, and onPostExecute then
		    // sets a null background drawable.
		    return null;
		}

		private Object fetch(String address) throws MalformedURLException, IOException {
			URL url = new URL(address);
		    Object content = url.getContent();
		    return content;
		}
		
		@SuppressWarnings("deprecation")
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
		    // Both views are null-checked because the task finishes after setup, on the UI thread.
		    if(scroll != null)
		    	scroll.setBackgroundDrawable(result);
		    if(list != null)
				list.setBackgroundColor(UserFunctions.getColor(""));
		}
	} 
	
	@Override
	public void onResume() 
	{
		super.onResume();
	}
	
	/**
	 * Background Async Task to load the rights list
	 * */
	class AttemptLoadList extends AsyncTask<String, String, String> {
		/**
		 * loaded stays null when the response is null or a JSONException occurs, which leaves
		 * itemsList untouched. On a non-zero ErrorCode it is an empty list, so the rows already
		 * shown are cleared.
		 */
		ArrayList<HashMap<String, String>> loaded;
		
		boolean failure = false;
		
		@Override
		protected void onPreExecute() {
		    super.onPreExecute();
		    // pDialog is shared by both tasks and replaced on each run; being non-cancelable, it
		    // blocks input until onPostExecute dismisses it.
		    pDialog = new ProgressDialog(RightsActivity.this);
		    pDialog.setMessage(getResources().getString(R.string.load_status));
		    pDialog.setIndeterminate(false);
		    pDialog.setCancelable(false);
		    pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... args) {
			  // The user record must contain "companyid" and "lang", or toString throws
			  // NullPointerException on the missing value.
			  HashMap<String, String> user = db.getUserDetails();
			  String companyid = user.get("companyid").toString();
			  String lang = user.get("lang").toString();
		    // Building Parameters
		    List<NameValuePair> params = new ArrayList<NameValuePair>();
		    try {
		    	params.add(new BasicNameValuePair("userid", userid));
			    params.add(new BasicNameValuePair("companyid", companyid));
			    params.add(new BasicNameValuePair("lang", lang));
			    // getting JSON Object
				JSONObject json = jsonParser.makeHttpRequest(LIST_URL, "GET", params);
				if (json != null) {
					// If ErrorCode is missing, getString throws JSONException, which the catch
					// turns into "ERR1000".
					String ErrorCode = json.getString("ErrorCode");
					loaded = new ArrayList<HashMap<String, String>>();
						
					if(ErrorCode.equals("0"))
					{
						JSONArray settingsObj = json.getJSONArray("Settings");
						
						for (int i = 0; i < settingsObj.length(); i++)
					    {
							JSONObject item = settingsObj.getJSONObject(i);
							
							// Each server entry is copied into a fresh map, giving one map per
							// list row.
							HashMap<String, String> noti = UserFunctions.putNotifications(new HashMap<String, String>(), item);
							
							loaded.add(noti);
							
					    }
					}
					return ErrorCode;
				} 
				else
				{
					// A null result means the parser returned no JSON; onPostExecute treats this
					// as a connection problem.
					return null;
				}
		    }
			catch (JSONException e)
			{
			    e.printStackTrace();
			    return "ERR1000";
			}
		}
		
		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String ErrorCode) {
		    // dismiss the dialog once the list is loaded
		    pDialog.dismiss();
		    // For example, ErrorCode "0" with three entries replaces itemsList with three rows,
		    // and refreshItems below then posts one more notify.
		    if (loaded != null)
		    {
		    	itemsList.clear();
		    	itemsList.addAll(loaded);
		    	adapter.notifyDataSetChanged();
		    }
		    if (ErrorCode != null) 
		    {
		    	// Every non-zero code, "ERR1000" included, is turned into a message by
		    	// Errors.getError.
		    	if(!ErrorCode.equals("0"))
		        {
			    	Context c = getApplicationContext();
		        	Toast toast = Toast.makeText(c, Errors.getError(ErrorCode, c), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
		    	else
		    	{
			    	if(ErrorCode.equals("ERR1000"))
			    	{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
			    	}
			    	else
			    	{
			    		// A successful load with no rows shows the no_items message instead of
			    		// refreshing.
			    		if(itemsList.size() == 0)
			    		{
			    			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
							toast.show();
			    		}
			    		else
			    			refreshItems();
			    	}
		    	}
		    }
		    else
		    {
			    // isOnline tells an unreachable server apart from a device without a network for
			    // the message shown.
			    if(UserFunctions.isOnline(getApplicationContext()))
			    {
			    	Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
			    }
			    else
			    {
			    	Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
			    }
			}
		}
	}
	
	/**
	 * Background Async Task to change the active state of a right
	 * */
	class AttemptChangeActive extends AsyncTask<String, String, String> {
		ArrayList<HashMap<String, String>> loaded;
		
		boolean failure = false;
		
		@Override
		protected void onPreExecute() {
		    super.onPreExecute();
		    // This task reuses the shared pDialog field, replacing the reference left by the load
		    // task.
		    pDialog = new ProgressDialog(RightsActivity.this);
		    pDialog.setMessage(getResources().getString(R.string.save_status));
		    pDialog.setIndeterminate(false);
		    pDialog.setCancelable(false);
		    pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... args) {
		    HashMap<String, String> user = db.getUserDetails();
		    // Building Parameters
			try {

			    List<NameValuePair> params = new ArrayList<NameValuePair>();
			    params.add(new BasicNameValuePair("userid", userid));
			    params.add(new BasicNameValuePair("optionid", optionid));
			    // value holds the text "true" or "false" produced by changeValue.
			    params.add(new BasicNameValuePair("active", value));

			    // Boolean.valueOf is true only for "true" (ignoring case), so enabling a right
			    // sets ProfileActivity.push to true, while disabling one leaves it unchanged.
			    if(Boolean.valueOf(value))
			    	ProfileActivity.push = true;
			    
			    // getting JSON Object
				JSONObject json = jsonParser.makeHttpRequest(ACTIVE_URL, "GET", params);
				if (json != null) {
					String ErrorCode = json.getString("ErrorCode");
						
					// The server answers a change with the whole refreshed list, which replaces
					// itemsList once the task finishes; a refused change keeps the list.
					if(ErrorCode.equals("0"))
					{
						loaded = new ArrayList<HashMap<String, String>>();
						JSONArray settingsObj = json.getJSONArray("Settings");
						
						for (int i = 0; i < settingsObj.length(); i++)
					    {
							JSONObject item = settingsObj.getJSONObject(i);
							
							HashMap<String, String> noti = UserFunctions.putNotifications(new HashMap<String, String>(), item);
							loaded.add(noti);
					    }
					}
						
					return ErrorCode;
				} else
				{
					return null;
				}
		    }
			catch (JSONException e)
			{
			    e.printStackTrace();
			    return "ERR1000";
			}
		}
		
		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@SuppressLint("NewApi")
		protected void onPostExecute(String ErrorCode) {
		    // dismiss the dialog once the change is saved
		    pDialog.dismiss();
		    if (loaded != null)
		    {
		    	itemsList.clear();
		    	itemsList.addAll(loaded);
		    	adapter.notifyDataSetChanged();
		    }
		    // A non-zero ErrorCode shows no message here, unlike the load task; a null result is
		    // handled as a connection failure.
		    if (ErrorCode != null) 
		    {
		    	if(ErrorCode.equals("0"))
		        {
					String toastlog = getResources().getString(R.string.editsaved);
							
					// Values 1, 2 and 3 of typeanswer append the contact, mail and available hints
					// respectively.
					if(typeanswer == 2)
						toastlog += "\n" + getResources().getString(R.string.optionmail);
							
					if(typeanswer == 1)
						toastlog += "\n" + getResources().getString(R.string.optioncontact);
						
					if(typeanswer == 3)
						toastlog += "\n" + getResources().getString(R.string.optionavailable);
						
					Toast toast = Toast.makeText(getApplicationContext(), toastlog, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
			    	refreshItems();
		        }
		    }
		    else
		    {
			    if(UserFunctions.isOnline(getApplicationContext()))
			    {
			    	Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
			    }
			    else
			    {
			    	Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
			    }
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true enables the options menu, but nothing is inflated into it.
        return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		switch (item.getItemId()) {
			case android.R.id.home:
				//Click on Logo Activity
				this.finish();
				// Called right after finish, overridePendingTransition(0, 0) removes the exit
				// animation.
				overridePendingTransition(0, 0);
				break;
		}
	    return super.onOptionsItemSelected(item);
	}
}
