/*
 * Shows the companies licensed for the user's current parc and, when one is tapped, switches the
 * user to that company and rebuilds the local data for it. On creation the screen styles itself
 * from the "SETTINGS" preferences, then AttemptSearch fetches the companies into itemsList, which
 * backs the list adapter. A tap stores the row's id and name in fields and starts AttemptUpdate.
 * AttemptUpdate sends the stored user details with the new company id and, on success, rewrites
 * the user row, the category and subcategory tables and the parc row in the local database. It
 * then refreshes MainActivity's static category list and closes the screen. An optional list
 * background image is downloaded by LoadBackground.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.ListLicenseCompanyAdapter;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeActivity extends Activity {

	ListView list;
	
	JSONParser jsonParser = new JSONParser();
	
	 int pos;
	/**
	 * Rows shown by the list; the adapter holds this same list, so it is changed only on the UI
	 * thread and followed by notifyDataSetChanged, as AttemptSearch.onPostExecute does.
	 */
	ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
	/**
	 * Staging list that AttemptSearch fills on the background thread; onPostExecute copies it into
	 * itemsList and sets it back to null.
	 */
	ArrayList<HashMap<String, String>> searchResults;
	private static final String COMPANIES_URL = UserFunctions.getWebserviceUrl("GetLicensedCompanies");
	
	/**
	 * Shared by both tasks: each creates and shows its own dialog before starting and dismisses
	 * the one held here when it ends.
	 */
	private ProgressDialog pDialog;
	ListLicenseCompanyAdapter adapter;
	
	DatabaseHandler db;
	/**
	 * Set by AttemptUpdate's background work when the stored user is flagged both isadmin and
	 * admin, and read in its onPostExecute to show the noadmin notice.
	 */
	boolean showmessage;
	
	/**
	 * Created when the activity object is constructed on the main thread, so runnables posted to
	 * it run on the UI thread.
	 */
	final Handler myHandler = new Handler();
	Boolean showHeader = true;
	
	RelativeLayout scroll;
	String parcid;
	String companyname;
	SharedPreferences settings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setupView();
	}
	
	/**
	 * Order matters: setGeneral applies a theme style and requests a window feature, which must
	 * happen before setContentView, while setBackground looks up views and so must come after it.
	 */
	public void setupView(){
		setGeneral();
		setContentView(R.layout.activity_list);
		setBackground();
		
		// The launching intent must carry extras with a "title" string, which becomes the screen
		// title.
		Bundle extras = getIntent().getExtras();
		setTitle(extras.getString("title"));
		
		// attach the adapter to this list
        adapter = new ListLicenseCompanyAdapter(this, itemsList, getApplicationContext());
        
        
        list = (ListView) findViewById(R.id.listView);
        list.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));

		// A non-empty "listimage" preference makes the list and its container transparent and
		// loads the image as their background; otherwise they keep the list colour set above.
		if (!settings.getString("listimage",null).equals("")){
			list.setBackgroundColor(getResources().getColor(R.color.trans));
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));
			new LoadBackground(settings.getString("listimage", null),"").execute();
		}

        list.setAdapter(adapter);
        // The clicked position indexes itemsList directly, so the "Id" and "Name" read here belong
        // to the row the adapter displays.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        		HashMap<String, String> step = itemsList.get(position);
        		// parcid is sent as "company" by AttemptUpdate and written to the user row after a
        		// successful update.
        		parcid = step.get("Id").toString();
        		companyname = step.get("Name").toString();
        		new AttemptUpdate().execute();
        	}
        });

		// Runs once per creation; the list stays empty until its onPostExecute copies the results
		// in.
		new AttemptSearch().execute();
	}
	
	public void setGeneral(){

		// Also initialises the settings field that setupView and setBackground read later.
		settings = getSharedPreferences("SETTINGS",0);
		
		showHeader = settings.getBoolean("showheader", false);
		// With the header shown, the action bar colours come from UserFunctions; otherwise the
		// overlay style and fully transparent bar backgrounds let the content sit under the bar,
		// and setBackground adds top padding to make room.
		if (showHeader){
			UserFunctions.setHeaderColors(getApplicationContext(),getActionBar());
		}else{
			getTheme().applyStyle(R.style.ConOver, true);
			requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// The database handler is created here, so setGeneral must run before either task starts.
		db = new DatabaseHandler(getApplicationContext());
		
		UserFunctions.setHeader(getApplicationContext(),findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(),findViewById(android.R.id.content).getRootView());
		
	}
	
	/**
	 * Must run after setContentView, since it looks up the list container and the outer layout by
	 * id.
	 */
	public void setBackground(){
		scroll = (RelativeLayout) findViewById(R.id.list);
		scroll.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		LinearLayout vi = (LinearLayout) findViewById(R.id.vi);
		vi.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));

		if (!showHeader){
	        WindowManager manager=(WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
	        Display display=manager.getDefaultDisplay();
		    Point size = new Point();
		    display.getSize(size);
		    // The top padding is the screen height divided by the "heightheader" setting: a
		    // 1920-pixel-tall screen with heightheader 12 gets 160 pixels. Integer division drops
		    // any remainder.
		    vi.setPadding(0, size.y / settings.getInt("heightheader", 0), 0, 0);
		}
	}
	
	/**
	 * Posts a list refresh to myHandler so the adapter is notified on the UI thread even when
	 * called from a background task.
	 */
	public void refreshItems() {
        // can be called from a non-UI thread
        myHandler.post(myRunnable);
    }
	
	final Runnable myRunnable = new Runnable() {
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };
    
    @Override
    public void onResume(){
    	super.onResume();

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // The up arrow enabled in setGeneral closes the screen without a transition animation.
	    case android.R.id.home:
	    	finish();
	    	overridePendingTransition(0, 0);
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}

	   /**
	    * Returns true without inflating anything, so the options menu exists but holds no items.
	    */
	   @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        return true;
	    }
	   
		/**
		 * Switches the user to the company in parcid and fetches everything that depends on it in
		 * one request; started from the list click.
		 */
		class AttemptUpdate extends AsyncTask<String, String, String> {
			
			
		boolean failure = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ChangeActivity.this);
			pDialog.setMessage(ChangeActivity.this.getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		@Override
		protected String doInBackground(String... args) {
	          
	          String err = "";
	          String url = UserFunctions.getWebserviceUrl("GetUpdate");
	          
	          // Every profile key read from the user row below must be present, because toString
	          // is called on each value.
	          String pushToken = FirebaseInstanceId.getInstance().getToken();
	          PackageManager manager;
	          try {
	        	  manager = getPackageManager();
	        	  // The package's versionName is sent as "appversion"; a NameNotFoundException is
	        	  // caught below and yields null, which onPostExecute reports as a connection
	        	  // problem.
	        	  PackageInfo info = manager.getPackageInfo(
	        	                      getPackageName(), 0);
	        	  	String versionName = info.versionName;
                	HashMap<String, String> user = db.getUserDetails();
                	String IMEI = UserFunctions.getIMEINumber(getApplicationContext(),ChangeActivity.this);

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The username and the email are sent as stored.
					params.add(new BasicNameValuePair("username", user.get("username").toString()));
					params.add(new BasicNameValuePair("email", user.get("email").toString()));
                	params.add(new BasicNameValuePair("gender", user.get("gender").toString()));
                	params.add(new BasicNameValuePair("name", user.get("name").toString()));
                	params.add(new BasicNameValuePair("lang", user.get("lang").toString()));
                	params.add(new BasicNameValuePair("company", parcid));
					params.add(new BasicNameValuePair("os","Android"));
                	params.add(new BasicNameValuePair("appversion", versionName));
                	params.add(new BasicNameValuePair("deviceid", IMEI));
                	params.add(new BasicNameValuePair("pushid", pushToken));
                	params.add(new BasicNameValuePair("datestart", user.get("arrive").toString()));
                	params.add(new BasicNameValuePair("dateend", user.get("leave").toString()));
					params.add(new BasicNameValuePair("admin", user.get("admin").toString()));
					params.add(new BasicNameValuePair("type", "1"));

					// Location comes from a separate "Location" preferences file; this local
					// variable hides the activity's settings field.
					SharedPreferences settings = getSharedPreferences("Location",0);
					params.add(new BasicNameValuePair("longi", settings.getString("Longi", null)));
					params.add(new BasicNameValuePair("lati", settings.getString("Lati", null)));

					// making HTTP request
					JSONParser jsonParser = new JSONParser();
					// A null response is returned as null, which onPostExecute reports as either a
					// server or an internet problem.
					JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);

					if (json != null){
						err = json.getString("ErrorCode");
						if (err.equals("0")){

							// The check uses the user details read before the update below, not
							// the flags returned by the server.
							if (user.get("isadmin").equals("true") && user.get("admin").equals("true")){
								showmessage = true;
							}
							
							// Stores the new company id, together with the response's SendMessage,
							// IsAdmin, AdminActief, Leave and Abroad values, in the user row
							// identified by its stored id.
							db.updateUser(user.get("id").toString(), "","","","",parcid,"",json.getString("SendMessage"),
									json.getString("IsAdmin"),json.getString("AdminActief"),"",json.getString("Leave"),"","","","","","","","","",json.getString("Abroad"),"","");
							
							// Runs before the categories and subcategories below are added, so the
							// reset cannot remove the rows written for the new company.
							db.resetTablesCategories();
							
							//add category
							JSONArray cat = json.getJSONArray("Categories");
							// Each entry's "Pos" is parsed as an integer; a non-numeric value
							// throws NumberFormatException, which none of the catch blocks here
							// handles.
							for (int i = 0; i < cat.length(); i++) {
								JSONObject row = cat.getJSONObject(i);
								
								db.addCategory(row.getString("Id"),row.getString("Nl"),
										row.getString("En"),
										row.getString("Du"),row.getString("Fr"),
										row.getString("Sp"),row.getString("SubNl"),
										row.getString("SubEn"),row.getString("SubDu"),
										row.getString("SubFr"),row.getString("SubSp"),
										row.getString("Parent"),row.getString("Number"),
										Integer.parseInt(row.getString("Pos")),
										row.getString("File"),row.getString("File1"),
										row.getString("File2"),row.getString("File3"),
										row.getString("File4"),row.getString("SubCatNum"),
										row.getString("Reserve"),row.getString("Type"),
										row.getString("FileTop"),row.getString("FileLeft"),
										row.getString("FileWidth"),row.getString("FileScale"),
										row.getString("ListType")
										);
							}
							
							JSONArray subcat = json.getJSONArray("SubCategories");
							for (int i = 0; i < subcat.length(); i++) {
								JSONObject row = subcat.getJSONObject(i);
								
								String file1 = row.getString("File1");
								String file2 = row.getString("File2");
								String file3 = row.getString("File3");
								String file4 = row.getString("File4");
								
								// For subcategory "163", when getNewMessages reports zero, "_a" is
								// removed from its four file names, so "icon_a.png" would become
								// "icon.png"; otherwise the names stay as sent.
								if (row.getString("Id").equals("163")){
									if (UserFunctions.getNewMessages(getApplicationContext(),1)==0){
										file1 = file1.replace("_a", "");
										file2 = file2.replace("_a", "");
										file3 = file3.replace("_a", "");
										file4 = file4.replace("_a", "");
									}
								}

									db.addSubCategory(row.getString("Id"),row.getString("Nl"),
										row.getString("En"),
										row.getString("Du"),row.getString("Fr"),
										row.getString("Sp"),row.getString("SubNl"),
										row.getString("SubEn"),row.getString("SubDu"),
										row.getString("SubFr"),row.getString("SubSp"),
										row.getString("Parent"),row.getString("Number"),
										Integer.parseInt(row.getString("Pos")),
										row.getString("File"),file1,
										file2,file3,
										file4,row.getString("Children"),row.getString("First"),row.getString("SubCatNum"),
										row.getString("Reserve"),row.getString("Type"),
										row.getString("FileTop"),row.getString("FileLeft"),
										row.getString("FileWidth"),row.getString("FileScale"),
										row.getString("ListType")
										);
								
							}
							
							// The parc table is reset and refilled from the single "Parc" object
							// only after all categories have been written without an exception.
							db.resetTableParc();
							JSONObject parc = json.getJSONObject("Parc");

							String name = parc.getString("NameCompany");

							db.addParc(parc.getString("Id"), name,
									parc.getString("AreaId"), parc.getString("CityCompany"),
									parc.getString("Info"), parc.getString("OpenInfo"),
									parc.getString("Note"),
									parc.getString("Prices"),
									parc.getString("Photos"), parc.getString("Map"),
									parc.getString("BannerText"), parc.getString("Photo")
							);

							// Both branches return the server's code, but only "0" has written
							// anything to the database.
							return err;
						}else{
							return err;
						}

					}else{
						return null;
					}
	          
       

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		    
		// Reached only after a JSON or package-lookup exception; rows written before the exception
		// stay in the database.
		return null;
	}

		
		@Override
		protected void onPostExecute(String errorCode) {
			pDialog.dismiss();
			
			if (errorCode != null) {
            	
	            if (errorCode.equals("0")){
	            	
	            	// Refills MainActivity's static category list from the database just rewritten
	            	// and notifies its static adapter, so the main screen shows the new company's
	            	// entries once this one closes.
	            	MainActivity.catNames.clear();
	            	MainActivity.catNames.addAll(db.getSubCategories("57"));
	            	MainActivity.adapter.notifyDataSetChanged();
	            	
	            	finish();
					overridePendingTransition(0, 0);
	            }else{
	            	if (errorCode.equals("ERR103")){
	          			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR103),Toast.LENGTH_LONG);
	            		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
	            		toast.show();
	            	}
	            	if (errorCode.equals("ERRAPP100")){
	          			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERRAPP100),Toast.LENGTH_LONG);
	            		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
	            		toast.show();
	            	}
	            	if (errorCode.equals("ERR101")){
	          			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR101),Toast.LENGTH_LONG);
	            		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
	            		toast.show();
	            	}
	            	if (errorCode.equals("ERR106")){
	          			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR106),Toast.LENGTH_LONG);
	            		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
	            		toast.show();
	            	}
	            }
				
			} else {

				// Distinguishes a server failure from a missing connection by checking whether the
				// device is online at this moment.
				if (UserFunctions.isOnline(ChangeActivity.this)){
            		Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG).show();
            	}else{
            		Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            	}
				
			}
			
			// Checked after every outcome, including errors, once the background work has set
			// showmessage.
			if (showmessage){
      			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.noadmin),Toast.LENGTH_LONG);
        		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
        		toast.show();
			}

		}
	}

		/**
		 * Downloads the image at the given address and uses it as the background of both the list
		 * and its container.
		 */
		private class LoadBackground extends AsyncTask<String, Void, Drawable> {
		    
		    private String urls;
		    private String imageName;

		    public LoadBackground(String urls, String imageName) {
		        this.urls = urls;
		        this.imageName = imageName;
		    }

		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();        
		    }

		    @Override
		    protected Drawable doInBackground(String... params) {
		         try {
						// The cast relies on URL.getContent returning an InputStream for this
						// address; any other content type throws ClassCastException, which is not
						// caught here.
						InputStream stream = (InputStream)this.fetch(UserFunctions.getUrl(this.urls));
						try {
							return Drawable.createFromStream(stream, this.imageName);
						} finally {
							// The stream is closed whether or not decoding succeeds.
							stream.close();
						}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
		         // A malformed URL or an I/O failure ends here with a null result.
		         return null;
		    }
		    
		    private Object fetch(String address) throws MalformedURLException,IOException {
		        URL url = new URL(address);          
		                return url.getContent();
		        }               

		   
		    @Override
		    protected void onPostExecute(Drawable result) {
		        super.onPostExecute(result);
				// A null result is applied as well, which leaves both views with no background.
				if (list != null){
					list.setBackgroundDrawable(result);
				}
			    if (scroll != null){
			    	scroll.setBackgroundDrawable(result);
			    }
		    }
		}
		
	   /**
	    * Runs once from setupView; the parc id it sends is looked up through the user's stored
	    * companyid.
	    */
	   class AttemptSearch extends AsyncTask<String, String, String> {
	    	
	 		
			/**
			 * Loads the licensed companies for the current parc
			 * */
			 
			boolean failure = false;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(ChangeActivity.this);
				pDialog.setMessage(ChangeActivity.this.getResources().getString(R.string.load_status));
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			}
			@Override
			protected String doInBackground(String... args) {
		          
		          String err = "";

		          // The user's companyid selects the local parc row whose id is sent; that row
		          // must exist, since toString is called on its id.
		          HashMap<String, String> user = db.getUserDetails();
			      HashMap<String, String> parc = db.getParcWithId(user.get("companyid"));
		          
		          try {
		        	  List<NameValuePair> params = new ArrayList<NameValuePair>();
		        	  // making HTTP request
					  params.add(new BasicNameValuePair("parcid", parc.get("id").toString()));
		        	  JSONObject json = jsonParser.makeHttpRequest(COMPANIES_URL, "GET", params);

		        	  if (json != null){
	            		  err = json.getString("ErrorCode");
						  // A fresh staging list is created for every parsed reply, even an error
						  // reply, so onPostExecute replaces itemsList with an empty list when the
						  // code is not "0".
						  searchResults = new ArrayList<HashMap<String, String>>();

						  if (err.equals("0")){
		            		  JSONArray companies = json.getJSONArray("Parcs");

		                      // looping through companies
		                      for (int i = 0; i < companies.length(); i++) {
		                              JSONObject c = companies.getJSONObject(i);
									  HashMap<String,String> map = new HashMap<String,String>();
									  // putLicenseCompanies builds the row map from the JSON
									  // object; the click handler later reads its "Id" and "Name"
									  // keys.
									  map = UserFunctions.putLicenseCompanies(map,c);
									  // Rows are collected on the background thread and copied
									  // into itemsList on the UI thread in onPostExecute.
									  searchResults.add(map);

	
		                      }
		                      
		                      refreshItems();

						  } return err;
	            	  } else {
	                      return null;
		        	  }

		          }catch (JSONException e) {
      			    e.printStackTrace();
                        // A malformed reply becomes "ERR1000"; because it is not "0",
                        // onPostExecute passes it to Errors.getError like any server code.
                        return "ERR1000";
                  }
			}
			
			/**
			 * After completing background task Dismiss the progress dialog
			 * **/
			@Override
			protected void onPostExecute(String errorCode) {
				pDialog.dismiss();
				
				if (errorCode != null) {
					
					// The copy happens here on the UI thread, which is the point at which the
					// adapter sees the new rows.
					if (searchResults != null){
						itemsList.clear();
						itemsList.addAll(searchResults);
						searchResults = null;
						adapter.notifyDataSetChanged();
					}
					// Every code other than "0" is turned into text by Errors.getError and shown
					// near the top of the screen.
					if (!errorCode.equals("0")){
						Context context = getApplicationContext();
						Toast toast = Toast.makeText(context, Errors.getError(errorCode,context),Toast.LENGTH_LONG);
			      		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			      		toast.show();
					}else{
						
					if (errorCode.equals("ERR1000")){
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
						return;
					}
					// A successful reply with zero companies shows the no_items notice instead of
					// an empty list alone.
					if (itemsList.size()==0){
              			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items),Toast.LENGTH_LONG);
                		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                		toast.show();
					}
					}
					
				} else {

					// A null code means no reply at all; the current network state chooses between
					// the no_server and no_internet messages.
					if (UserFunctions.isOnline(getApplicationContext())){
	              		Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server),Toast.LENGTH_LONG);
	              		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
	              		toast.show();
					}else{
	              		Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet),Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();
					}
					
				}
			}
		}
}
