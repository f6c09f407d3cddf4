/*
 * Shows the admins that a web service returns for the logged-in user, lets the list be filtered
 * from a search box and lets an admin be unsubscribed. onCreate builds the window and views. Every
 * onResume then starts AttemptLoadList, which fetches on a worker thread and swaps the results
 * into itemsList (all admins) and searchList (what the adapter shows) on the UI thread.
 * onQueryTextChange rebuilds searchList from itemsList, deleteAdmin stores the tapped row in
 * userdelete, and AttemptDeleteAdmin sends that row and replaces both lists with the server's
 * reply. Both tasks share pDialog and the two lists, and setGeneral has to run before
 * setContentView.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.ListCustomAdminsAdapter;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the SearchView text listener in setupSearchView, so typing in the search box
 * drives onQueryTextChange.
 */
public class AdminsActivity extends Activity implements SearchView.OnQueryTextListener {
	
	// Progress Dialog
    private ProgressDialog pDialog;
 
    // Creating JSON Parser object
    JSONParser jsonParser = new JSONParser();
    
    /**
     * Bound to searchList through the adapter, so positions reported by this view index
     * searchList, not itemsList.
     */
    ListView list;
    ListCustomAdminsAdapter adapter;
    RelativeLayout back;
            
    /**
     * Filled from the local database in setupView; each background task reads its own copy of the
     * user details for the "id" it sends.
     */
    HashMap<String, String> user;
    DatabaseHandler db;
    
    ViewGroup _root;
    
    SharedPreferences settings;
 
    // url to get admins list
    private static String LIST_URL = UserFunctions.getWebserviceUrl("GetAdmins");
    private static String LIST_URLDELETE = UserFunctions.getWebserviceUrl("GetUnsubscribeAdmin");
    
    // All admins and the filtered search results
    ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> searchList = new ArrayList<HashMap<String, String>>();
    
    /**
     * Admin entry chosen in deleteAdmin and read by AttemptDeleteAdmin for its adminid and
     * admincompany parameters, so it has to be set before that task runs.
     */
    HashMap<String, String> userdelete;
 
    // Posts list refreshes to the UI thread
    final Handler myHandler = new Handler();
    
    /**
     * False on the first resume and true on every later one; AttemptLoadList uses it to pick a
     * toast rather than a dialog when the list comes back empty.
     */
    Boolean onresume = false;
    
    /**
     * Marks the first onResume after creation, so onresume stays false for the initial load.
     */
    Boolean first = true;
    
    /**
     * Read from the "showheader" preference; false means the action bar overlays the content
     * transparently and setBackground pads the layout down.
     */
    Boolean showHeader = true;
    
    // Height and width from device
    int width, height;
    
    String title;
    
    /**
     * Action view of the search menu item, assigned in onCreateOptionsMenu and null until the menu
     * has been created.
     */
    private SearchView mSearchView;
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }
    
    /**
     * The order matters: setGeneral applies a theme style and requests a window feature, which
     * Android accepts only before setContentView, and it also creates db, which the last step of
     * this method reads.
     */
    public void setupView() {
    	setGeneral();
    	setContentView(R.layout.activity_list);
    	setBackground();
    	
    	title = getResources().getString(R.string.admins);
    	setTitle(title);
     	// The adapter wraps searchList itself, so every filter, load and delete updates the screen
     	// by changing that list's contents and calling notifyDataSetChanged.
     	adapter = new ListCustomAdminsAdapter(this, searchList, getApplicationContext(), 1);
 		list = (ListView) findViewById(R.id.listView);
 		list.setAdapter(adapter);
 		list.setOnItemClickListener(new OnItemClickListener() {
 			@Override
 			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
 				// Reads searchList because positions come from the adapter; with a filter active,
 				// position 0 is the first match, not the first admin.
 				Intent in = new Intent(getApplicationContext(), RightsActivity.class);
 				in.putExtra("userid", searchList.get(position).get("Id").toString());
 				startActivity(in);
 				overridePendingTransition(0, 0);
 			}
 		});
 			
 		// Starts as an empty map, so the field is not null before a row is chosen for deletion.
 		userdelete = new HashMap<String, String>();
 			
 		// Get user data
 		user = db.getUserDetails();
    }
    
    public void setGeneral() {
    	// Settings app
    	settings = getSharedPreferences("SETTINGS", 0);
    	// A missing key defaults to false, which selects the overlay layout without a header.
    	showHeader = settings.getBoolean("showheader", false);
    	if (showHeader) UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
    	else {
    		// Lets the action bar float over the content, with both of its backgrounds set to a
    		// fully transparent color.
    		getTheme().applyStyle(R.style.ConOver, true);  
    		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);  
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    	}
    	// Shows the up arrow; pressing it arrives as android.R.id.home in onOptionsItemSelected,
    	// which finishes the activity.
    	getActionBar().setDisplayHomeAsUpEnabled(true);
 
        // Set db
        db = new DatabaseHandler(getApplicationContext());
        
        // Root of the window's view tree, handed to the header and back-button helpers.
        View contentview1 = findViewById(android.R.id.content).getRootView();
        UserFunctions.setHeader(getApplicationContext(), contentview1);
        UserFunctions.setBackButton(getApplicationContext(), contentview1);
    }
    
    public void setBackground() {
    	// Layouts
    	RelativeLayout layout = (RelativeLayout) findViewById(R.id.list);
    	layout.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
    	// Same view as layout; AttemptBackground later sets the downloaded image on it.
    	back = (RelativeLayout) findViewById(R.id.list);
    	// A non-empty "generalbackgroundimage" preference makes the list and layout transparent
    	// and loads the image in AttemptBackground; the thread-pool executor lets that download
    	// run alongside AttemptLoadList instead of queuing behind it on the serial executor.
    	if (!settings.getString("generalbackgroundimage", null).equals("")) {
    		list = (ListView) findViewById(R.id.listView);
    		list.setBackgroundColor(getResources().getColor(R.color.trans));
    		layout.setBackgroundColor(getResources().getColor(R.color.trans));
    		// Set background image
            AttemptBackground disp = new AttemptBackground();
            disp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
    	// If no header, pad the layout below the header area
    	if (!showHeader) {
    		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
    		Display dis = wm.getDefaultDisplay();
    		Point size1 = new Point();
    		dis.getSize(size1);
    		// The top padding is the screen height divided by the "heightheader" preference; for
    		// example, a 1920-pixel-tall display with heightheader 8 gets 240 pixels.
    		layout.setPadding(0, size1.y / settings.getInt("heightheader", 0), 0, 0);
    	}
    	showHeaderLogo();
    }
    
    // Display header image
    public void showHeaderLogo() {
    	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		Display dis = wm.getDefaultDisplay();
		Point size = new Point();
		dis.getSize(size);
		
		// Padding values as percentage of screen width
		int left = size.x * settings.getInt("headerpaddingleft", 0) / 100;
		// Every side, top and bottom included, is a percentage of the screen width; for example,
		// width 1080 with headerpaddingtop 5 gives 54 pixels.
		int top = size.x * settings.getInt("headerpaddingtop", 0) / 100;
		int right = size.x * settings.getInt("headerpaddingright", 0) / 100;
		int bottom = size.x * settings.getInt("headerpaddingbottom", 0) / 100;
		
    	// Set padding icon
		ImageView v = (ImageView) findViewById(android.R.id.home);
		v.setPadding(left, top, right, bottom);
		
		 // Show header logo
	     _root = (ViewGroup) findViewById(R.id.list);
	     // A new logo view is added on top of the list layout each time this method runs.
	     ImageView v2 = new ImageView(this);
	     String logoUrl = settings.getString("logoheader", null);
	     width = size.x;
	     height = size.y;
	     RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	     rlp.leftMargin = 0;
	     // Uses the raw preference number minus 14 rather than the width percentage above; a value
	     // of 20 gives a top margin of 6 pixels.
	     rlp.topMargin = settings.getInt("headerpaddingtop", 0)-14;
	     v2.setAdjustViewBounds(true);
	     // With adjustViewBounds, CENTER_CROP fills the full width and crops whatever overflows.
	     v2.setScaleType(ScaleType.CENTER_CROP);  
	     v2.setBackgroundColor(UserFunctions.getColor(null));
	     // Load image
	     ImageLoader loader = new ImageLoader(getApplicationContext());
		 // The logo is fetched from the URL stored under "logoheader".
		 loader.DisplayImage(logoUrl, v2);
	     v2.setLayoutParams(rlp);
	     _root.addView(v2);
    }
    
    /**
     * Background Async Task to Load all admins by making HTTP Request
     * */
    class AttemptLoadList extends AsyncTask<String, String, String> {
 
        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
    	boolean failure = false;
    	
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in the activity field pDialog, which onPostExecute dismisses; it
            // cannot be cancelled, so it blocks the screen until the request ends.
            pDialog = new ProgressDialog(AdminsActivity.this);
            pDialog.setMessage(getResources().getString(R.string.load_status));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
 
        // Parsed admins, applied to the lists on the UI thread in onPostExecute
        ArrayList<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();
        /**
         * Set once the server answered with JSON, even when ErrorCode is not "0"; onPostExecute
         * then replaces the lists with loaded, which stays empty in that case.
         */
        boolean cleared = false;
 
        /**
         * get json data from url
         * */
        protected String doInBackground(String... args) {
        	// Stays null when no JSON came back, which onPostExecute reports as a network problem.
        	String ErrorCode = null;
        	HashMap<String, String> user = db.getUserDetails();
        	
        	try {
                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("userid", user.get("id").toString()));
                // Getting JSON from URL
                JSONObject json = jsonParser.makeHttpRequest(LIST_URL, "GET", params);
                if (json != null) {
	                // getString throws JSONException when the key is missing; the catch below
	                // turns that into "ERR1000".
	                ErrorCode = json.getString("ErrorCode");
	                cleared = true;
	                if (ErrorCode.equals("0")) {
	                	// Admins found
		                JSONArray list = json.getJSONArray("Admins");
		                // looping through All Items
		                for (int i = 0; i < list.length(); i++) {
		                	// Array
		                    JSONObject c = list.getJSONObject(i);
		                    // Put data
		                    HashMap<String, String> map = UserFunctions.putAdmin(new HashMap<String, String>(), c);
		                    // Adding value HashMap key => value
		                    loaded.add(map);
		                }
		                // This runs on the worker thread, so the redraw is posted through
		                // myHandler to run on the UI thread; it is skipped when itemsList holds
		                // exactly one entry.
		                if (itemsList.size() != 1) refreshItems();
               		}
		      	}
                return ErrorCode;
            } catch (JSONException e) {
            	e.printStackTrace();
            	return "ERR1000";
        	}
        }
 
        /**
         * After completing background task
         * Dismiss the progress dialog **/
        protected void onPostExecute(String ErrorCode) {
        	// dismiss the dialog once done
        	pDialog.dismiss();
        	// The lists change here on the UI thread, after the worker finished, and both get the
        	// full result, so any search filter that was active is reset.
        	if (cleared) {
        		itemsList.clear();
        		searchList.clear();
        		itemsList.addAll(loaded);
        		searchList.addAll(loaded);
        		adapter.notifyDataSetChanged();
        	}
        	// No JSON at all: the online check decides between a server-unreachable message and a
        	// no-internet message.
        	if (ErrorCode == null) {
        		if (UserFunctions.isOnline(getApplicationContext())) {
        			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG); 
        			toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
        			toast.show();
        		}
        		else {
        			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG); 
        			toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
        			toast.show();
        		}
        	}
     		else if (!ErrorCode.equals("0")) {
     			Context context = getApplicationContext();
     			Toast toast = Toast.makeText(context, Errors.getError(ErrorCode, context), Toast.LENGTH_LONG); 
	  			toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
	  			toast.show();
     		} 
        	else {
        		if (ErrorCode.equals("ERR1000")) Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
        		else {
        			// An empty result after returning to the screen gets a brief toast, while an
        			// empty first load gets an OK dialog.
        			if ((itemsList.size() == 0) && onresume) {
        				Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items_admin), Toast.LENGTH_LONG); 
        				toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
            			toast.show();
        			}
        			if ((itemsList.size() == 0) && (!onresume)) {
        				AlertDialog.Builder alert = new AlertDialog.Builder(AdminsActivity.this);
            	        alert.setTitle(getResources().getString(R.string.info));
            	        alert.setMessage(getResources().getString(R.string.no_items_admin));
            	        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            	            @Override
            	            public void onClick(DialogInterface dialog, int which) {
            	            }
            	        });
            	        alert.setIcon(android.R.drawable.ic_dialog_alert);
            	        alert.show();
        			}
        			adapter.notifyDataSetChanged();
         		}
         	}
        }
    }
	
	// Refresh handler response
	final Runnable myRunnable = new Runnable() {
        // Runs on the main thread because myHandler was created there when the activity was
        // constructed.
        public void run() {
        	// Refresh list
        	adapter.notifyDataSetChanged();
        }
    };
    
    /**
     * Callable from a worker thread; the refresh itself runs on myHandler's thread.
     */
    public void refreshItems() {  
        myHandler.post(myRunnable);      
    }	
    
    /**
     * Runs after onCreate and again on each return, for example from RightsActivity or
     * AdminSubscribeActivity, so the list is reloaded every time the screen shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (first) {
			first = false;
		}
		else {
			// Returning to the activity
			onresume = true;
		}
        // Load list
        AttemptLoadList disp = new AttemptLoadList();
        disp.execute();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.searchlist, menu);
    	// Locate search MenuItem
        MenuItem search = menu.findItem(R.id.search);
        
        mSearchView = (SearchView) search.getActionView();
        setupSearchView(search);
	    
        // Tints the menu icons with the configured header icon color.
        MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(0, 0);
			break;
		// Opens the subscribe screen; a newly added admin appears when onResume reloads the list
		// on return.
		case R.id.add:
			startActivity(new Intent(getApplicationContext(), AdminSubscribeActivity.class));
			overridePendingTransition(0, 0);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
    }
    
    private void setupSearchView(MenuItem searchItem) {

        // isAlwaysExpanded returns false here, so the search item collapses to an icon and expands
        // when tapped; a subclass can override it to keep the box open.
        if (isAlwaysExpanded()) {
            mSearchView.setIconifiedByDefault(false);
        } else {
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        mSearchView.setOnQueryTextListener(this);
        // Replaces the action bar icon with a transparent drawable.
        getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));       
    }

    protected boolean isAlwaysExpanded() {
        return false;
    }
    
	/**
	 * Queries of zero or one character restore the full list; longer ones keep the admins whose
	 * Email or Companyname contains the text, ignoring case. For example, "ja" keeps an entry
	 * whose Companyname is "Kaja Diner".
	 */
	public boolean onQueryTextChange(String newText) {
    	searchList.clear();
    	if (newText.length() > 1) {
    		for (int i = 0; i < itemsList.size(); i++) {
    			String m = itemsList.get(i).get("Email").toLowerCase();
    			String c = itemsList.get(i).get("Companyname").toLowerCase();
    			if (m.contains(newText.toLowerCase()) || c.contains(newText.toLowerCase())) searchList.add(itemsList.get(i));
    		}
    	}
    	else {
    		for (int i = 0; i < itemsList.size(); i++) searchList.add(itemsList.get(i));
    	}
    	adapter.notifyDataSetChanged();
    	// Returning false leaves the SearchView's default handling in place.
    	return false;
    }

	/**
	 * Filtering has already happened while typing, so submitting only redraws; returning true
	 * marks the submit as handled.
	 */
	public boolean onQueryTextSubmit(String query) {
    	adapter.notifyDataSetChanged();
        return true;
    }
	
	/**
	 * Expects v to sit directly inside the row's RelativeLayout; getPositionForView maps that row
	 * to a position in searchList, so the chosen entry matches what is shown even under a filter.
	 */
	public void deleteAdmin(View v) {
		RelativeLayout vv = (RelativeLayout) v.getParent();
		int position = list.getPositionForView(vv);
		userdelete = searchList.get(position);
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    alert.setTitle(getResources().getString(R.string.info));
        alert.setMessage(getResources().getString(R.string.sureunsubscribe));
        // Only the unsubscribe button starts the task; cancel just closes the dialog.
        alert.setPositiveButton(R.string.unsubscribe, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// Unsubscribe the selected admin
    	        AttemptDeleteAdmin disp = new AttemptDeleteAdmin();
    	        disp.execute();
            }
        });
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
	}
	
	/**
     * Background Async Task to unsubscribe an admin
     * */
    class AttemptDeleteAdmin extends AsyncTask<String, String, String> {

      /**
       * Before starting background thread
       * Show Progress Dialog
       * */
      boolean failure = false;
      
      // The remaining admins, applied to the lists on the UI thread in onPostExecute
      ArrayList<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();
      
   	  @Override
         protected void onPreExecute() {
             super.onPreExecute();
             // Same blocking dialog as the load task, kept in the shared pDialog field, with the
             // save message.
             pDialog = new ProgressDialog(AdminsActivity.this);
             pDialog.setMessage(getResources().getString(R.string.save_status));
             pDialog.setIndeterminate(false);
             pDialog.setCancelable(false);
             pDialog.show();
         }

         /**
          * Deleting item
          * */
         protected String doInBackground(String... args) {
        	// Stays null when no JSON came back, which onPostExecute reports as a network problem.
        	String ErrorCode = null;
       		HashMap<String, String> user = db.getUserDetails();
        	try {
                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("userid", user.get("id").toString()));
                // Reads userdelete, set by deleteAdmin; its Id and Company tell the server which
                // admin to unsubscribe.
                params.add(new BasicNameValuePair("adminid", userdelete.get("Id").toString()));
                params.add(new BasicNameValuePair("admincompany", userdelete.get("Company").toString()));
                
                // getting JSON Object with sending the call and the parameters
                JSONObject json = jsonParser.makeHttpRequest(LIST_URLDELETE, "GET", params);
                if (json != null) {
                	ErrorCode = json.getString("ErrorCode");
	                if (ErrorCode.equals("0")) {
		                // Admins found
		                JSONArray list = json.getJSONArray("Admins");
		                // looping through All Items
		                for (int i = 0; i < list.length(); i++) {
		                	// Array
		                    JSONObject c = list.getJSONObject(i);
		                    // Put data
		                    HashMap<String, String> map = UserFunctions.putAdmin(new HashMap<String, String>(), c);
		                    // Adding value HashMap key => value
		                    loaded.add(map);
	                    }
	                }
                }
            	return ErrorCode;
            } catch (JSONException e) {
            	e.printStackTrace();
            	// Parse errors, including a missing key, are reported as "ERR1000".
            	return "ERR1000";
        	}
         }
         
         /**
          * After completing background task
          * Dismiss the progress dialog
          * **/
         protected void onPostExecute(String ErrorCode) {
         	// dismiss the dialog once done
        	pDialog.dismiss();
        	if (ErrorCode == null) {
        		if (UserFunctions.isOnline(getApplicationContext())) {
        			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG); 
        			toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
        			toast.show();
        		}
        		else {
        			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG); 
        			toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
        			toast.show();
        		}
        	}
     		else if (!ErrorCode.equals("0")) {
     			Context context = getApplicationContext();
     			Toast toast = Toast.makeText(context, Errors.getError(ErrorCode, context), Toast.LENGTH_LONG); 
	  			toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
	  			toast.show();
     		} 
        	else {
        		if (ErrorCode.equals("ERR1000")) Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
        		else {
        			// Both lists are replaced with the server's remaining admins, so an active
        			// search filter is dropped and every admin is shown.
        			itemsList.clear();
        			searchList.clear();
        			itemsList.addAll(loaded);
        			searchList.addAll(loaded);
        			adapter.notifyDataSetChanged();
        			// Unlike the load task, an empty result here always gets the no_items toast
        			// and never the dialog.
        			if (itemsList.size() == 0) {
        				Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG); 
        				toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
        				toast.show();
        			}
         		}
         	}
         }
    }
    
    // Set background image
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
    	boolean failure = false; 
    	@Override
        protected void onPreExecute() {
        }

		@Override
        protected Drawable doInBackground(String... args) {
        	SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
        	// Reads the image URL from the preferences again on the worker thread.
        	String background = settings.getString("generalbackgroundimage", null);
            try {
            	// A download IOException yields null, and onPostExecute then sets a null
            	// background.
            	return UserFunctions.drawableFromUrl(background);
            } catch (IOException e) {
            	return null;
            }
        }
        
		@SuppressWarnings("deprecation")
		@Override
        protected void onPostExecute(Drawable background) {
        	// setBackground exists only from Jelly Bean (API 16) on, so older versions use the
        	// deprecated setBackgroundDrawable, which is why the deprecation warning is
        	// suppressed.
        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) back.setBackgroundDrawable(background);
        	else back.setBackground(background);
        }
	}
}
