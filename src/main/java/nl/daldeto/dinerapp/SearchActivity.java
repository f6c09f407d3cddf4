/*
 * Presents a search screen where the user types a query into the action bar's search view; on
 * submit, a background task sends the query to a web service along with the user's area, username,
 * language and stored location, then fills a list of companies. onCreate reads display settings
 * and location from shared preferences and binds the adapter to searchList. If a background image
 * is configured, it also starts a second task to load it. AttemptSearch builds results off the
 * main thread and swaps them into itemsList and searchList in onPostExecute, and tapping a row
 * opens CompanyActivity. The search view only exists after onCreateOptionsMenu has run, and
 * detaching it finishes the activity.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.ListCustomAdapter;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

  public class SearchActivity extends Activity implements
    SearchView.OnQueryTextListener {

	// Progress Dialog
	private ProgressDialog pDialog;
	int pos;
	/**
	 * Holds the latest text from onQueryTextChange; AttemptSearch sends this field, not the
	 * argument passed to onQueryTextSubmit.
	 */
	String query;
  JSONParser jsonParser = new JSONParser();
  DatabaseHandler db;
  ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
  /**
   * Backing list of the adapter; itemsList receives the same entries and is only read for the
   * empty-result check.
   */
  ArrayList<HashMap<String, String>> searchList = new ArrayList<HashMap<String, String>>();
  ListCustomAdapter adapter;
  ListView list;
  private SearchView mSearchView;
  final Handler myHandler = new Handler();
  RelativeLayout back;
  /**
   * These three start empty but are overwritten in onCreate from the "Location" preferences, and
   * become null when nothing is stored there.
   */
  String longitude = "";
  String latitude = "";
  String accuracy = "";
  Boolean showHeader = true;
  private static final String SEARCH_URL = UserFunctions.getWebserviceUrl("GetSearch");
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
  	showHeader = settings.getBoolean("showheader",false);
    SharedPreferences.Editor editor = settings.edit();
    // The "showlistblock" flag is reset to false every time this screen is created.
    editor.putBoolean("showlistblock", false);
    editor.apply();
    if(showHeader){
      UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
    	}else{
  		// Without a header, the action bar overlays the content; requestFeature has to run before
  		// setContentView below, or Android throws.
  		getTheme().applyStyle(R.style.ConOver, true);
    	getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
  	}
    setContentView(R.layout.activity_list);
    db = new DatabaseHandler(getApplicationContext());
		ImageView icon = (ImageView) findViewById(android.R.id.home);
		icon.setPadding(10,0,0,0);
    setTitle(getResources().getString(R.string.search));
    getActionBar().setDisplayHomeAsUpEnabled(true);
		SharedPreferences prefs = getSharedPreferences("Location", 0);
		latitude = prefs.getString("Lati", null);
		longitude = prefs.getString("Longi", null);
		accuracy = prefs.getString("Accu", null);
    RelativeLayout listblock = (RelativeLayout) findViewById(R.id.list);
    listblock.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
    	if(!showHeader){
  			WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
  			Display display = window.getDefaultDisplay();
  			Point size = new Point();
  			display.getSize(size);
  			// The stored "heightheader" value divides the screen height, e.g. 1920 px / 10 gives
  			// 192 px of top padding so rows start below the overlaid bar; a stored 0 means no
  			// padding and avoids dividing by zero.
  			listblock.setPadding(0,settings.getInt("heightheader", 0)==0?0:size.y/settings.getInt("heightheader", 0),0,0);
  		}
	  // The adapter keeps a reference to searchList, so clearing and refilling that list and then
	  // notifying updates the rows.
	  adapter = new ListCustomAdapter(this, searchList,getApplicationContext(), "");
    list=(ListView)findViewById(R.id.listView);
    list.setAdapter(adapter);
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view,
      int position, long id) {
        // getting values from selected ListItem
          HashMap<String , String> item = searchList.get(position);
          Intent in = new Intent(getApplicationContext(), CompanyActivity.class);
          in.putExtra("companyid", item.get("Id").toString());
          // The extra is 1-based: the first row (position 0) sends "1"; catid is always "0" from
          // this screen.
          in.putExtra("pos", ((position+1))+"");
          in.putExtra("catid", 0+"");
          in.putExtra("title", item.get("Title").toString());
          startActivity(in);
          overridePendingTransition(0, 0);
         }
    });
    
    
    UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
    UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
    // back is the same view as listblock (both R.id.list); AttemptBackground sets the loaded image
    // on it.
    back = (RelativeLayout) findViewById(R.id.list);
    String backgroundurl = settings.getString("generalbackgroundimage",null);
      if (backgroundurl != null && !backgroundurl.equals("")) {
      	// Both the list and its container become transparent so the background image can show
      	// through.
      	list.setBackgroundColor(getResources().getColor(R.color.trans));
      	listblock.setBackgroundColor(getResources().getColor(R.color.trans));
        AttemptBackground attemptbackground = new AttemptBackground();
        // The thread pool executor lets the image load run alongside a search task instead of
        // waiting behind it on AsyncTask's default serial executor.
        attemptbackground.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
  }
  final Runnable myRunnable = new Runnable() {
      public void run() {
        adapter.notifyDataSetChanged();
      }
  };
  public void refreshItems() {
      // myHandler is created with the activity on the main thread, so the posted notify runs on
      // the UI thread even when called from doInBackground.
      myHandler.post(myRunnable);
  }
  @Override
  public void onResume(){
    super.onResume();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
     

    getMenuInflater().inflate(R.menu.search, menu);
    MenuItem searchItem = menu.findItem(R.id.search);

    mSearchView = (SearchView) searchItem.getActionView();
    setupSearchView(searchItem);
    // Expanding the item at once means the search field is open as soon as the menu is built.
    searchItem.expandActionView();
    ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent)); 
  	// A transparent drawable replaces the action bar icon so no icon is visible.
  	getActionBar().setIcon(colorDrawable);
  	mSearchView.setQueryHint(getResources().getString(R.string.search_hint));
  	MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);

    return true;
}
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
	  int itemId = item.getItemId();
	  switch (itemId) {
	  case android.R.id.home:
		  finish();
		  overridePendingTransition(0, 0);
		break;
	  default:
		return super.onOptionsItemSelected(item);
	  }
	  return true;
  }
  private void setupSearchView(MenuItem searchItem) {

    // isAlwaysExpanded returns false here, so the else branch runs and the item is shown as a
    // collapsible action view.
    if (isAlwaysExpanded()) {
        mSearchView.setIconifiedByDefault(false);
    } else {
        searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    } 

    mSearchView.setOnQueryTextListener(this);
    // Leaving the search view closes the screen
    mSearchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewDetachedFromWindow(View arg0) {
          finish();
          
      }
        @Override
        public void onViewAttachedToWindow(View arg0) {
          
        }
      });
  }
  
  @Override
  public boolean onQueryTextChange(String newText) {

		query = newText;

    // Returning false leaves handling to SearchView; no search is started per keystroke, only the
    // text is recorded.
    return false;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // A fresh task is created for each submit, because an AsyncTask instance can only be executed
    // once.
    AttemptSearch attempt = new AttemptSearch();
	attempt.execute();
      return true;
  }

  protected boolean isAlwaysExpanded() {
      return false;
  }
  /**
   * Background Async Task to search companies
   * */
  class AttemptSearch extends AsyncTask<String, String, String> {
      
      /**
       * Before starting background thread Show Progress Dialog
       * */
	  boolean failure = false;
	  ArrayList<HashMap<String, String>> results = null;
      @Override
      protected void onPreExecute() {
          super.onPreExecute();
          pDialog = new ProgressDialog(SearchActivity.this);
          pDialog.setMessage(getResources().getString(R.string.load_status));
          pDialog.setIndeterminate(false);
          // A non-cancelable dialog keeps the user from dismissing it; it stays until
          // onPostExecute dismisses it.
          pDialog.setCancelable(false);
          pDialog.show();
      }
      
      /**
       * Searching companies
       * */
      protected String doInBackground(String... args) {
        HashMap<String, String> user = db.getUserDetails();
        // The parc record is looked up by the user's companyid, and its areaid scopes the search.
        HashMap<String, String> parc = db.getParcWithId(user.get("companyid"));
        JSONObject json;
        try {
          // Building Parameters
          List<NameValuePair> params = new ArrayList<NameValuePair>();
          params.add(new BasicNameValuePair("areaid", parc.get("areaid").toString()));
          params.add(new BasicNameValuePair("username", user.get("username").toString()));
          params.add(new BasicNameValuePair("query", query));
          params.add(new BasicNameValuePair("lang", user.get("lang").toString()));
          params.add(new BasicNameValuePair("longi", longitude));
          params.add(new BasicNameValuePair("lati", latitude));
          params.add(new BasicNameValuePair("accu", accuracy));
          // getting JSON Object
          json = jsonParser.makeHttpRequest(SEARCH_URL,
                  "GET", params);
          // A null response makes doInBackground return null, which onPostExecute treats as a
          // connection problem.
          if(json!=null){
        	  
          
          String res =json.getString("ErrorCode");

          // The results are collected on the background thread and copied into itemsList and
          // searchList in onPostExecute, on the main thread, before the adapter is notified.
          results = new ArrayList<HashMap<String, String>>();
          
	      // Only code "0" parses CompanyList; any other code leaves results empty, so
	      // onPostExecute clears the list.
	      if(res.equals("0")){
	    	  
	          JSONArray companies = json.getJSONArray("CompanyList");
	          
	          for(int i=0; i<companies.length(); i++) {
	            JSONObject c = companies.getJSONObject(i);
	            HashMap<String , String> map = new HashMap<String , String>();
	    	    	map = UserFunctions.putCompany(map, c);
	    	          // The same map is later added to both lists; itemsList is what onPostExecute
	    	          // counts to decide whether to show the empty-result message.
	    	          results.add(map);
	          }
	          refreshItems();
	      }
          return res;
      }else{
    	  return null;
    	  }
        } catch (JSONException e) {
          e.printStackTrace();
        }
          // A JSONException ends here with "ERR1000"; results may already hold rows parsed before
          // the failure, and these are still shown.
          return "ERR1000";
  }
      /**
       * After completing background task Dismiss the progress dialog
       * **/
      protected void onPostExecute(String errorCode) {
          // dismiss the dialog once done
          pDialog.dismiss();
          // results stays null when no response arrived, and in that case the current list is kept
          // as it is.
          if(results!=null){
              itemsList.clear();
              searchList.clear();
              itemsList.addAll(results);
              searchList.addAll(results);
              adapter.notifyDataSetChanged();
          }
          if(errorCode!=null){
              // Any code other than "0", including "ERR1000" from a parse failure, is turned into
              // a message by Errors.getError.
              if(!errorCode.equals("0")){
                 Context context = getApplicationContext();
                 Toast toast = Toast.makeText(context, Errors.getError(errorCode, context), Toast.LENGTH_LONG);
                 toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                 toast.show();
              }else{
                  if(errorCode.equals("ERR1000")){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
                  }else{
                    // An empty itemsList after a successful "0" response means the query matched
                    // nothing.
                    if(itemsList.size()==0){
                      Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
                      toast.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                    }
                    adapter.notifyDataSetChanged();
                    // Focus is taken off the search field once results are shown.
                    mSearchView.clearFocus();
                  }
              }
            }else{
        	    // A null code means the request got no response: if the device is online the
        	    // server is blamed, otherwise the missing connection.
        	    if (UserFunctions.isOnline(getApplicationContext())) {
  
        	  	 	Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
      				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
      				toast.show();
                } else {

      				Toast toast = Toast
      						.makeText(
      								getApplicationContext(),
      								getResources()
      										.getString(R.string.no_internet),
      								Toast.LENGTH_LONG);
      				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
      				toast.show();
                }
        }

      }
  }
  class AttemptBackground extends AsyncTask<String, String, Drawable> {
	  boolean failure = false;
      @Override
      protected void onPreExecute() {
      }
      
      /**
       * Loading the background image
       * */
      protected Drawable doInBackground(String... args) {
    	SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
    	// The URL is read again from preferences; it is the same key onCreate checked before
    	// starting this task.
    	String backgroundurl = settings.getString("generalbackgroundimage",null);
		try{
			
			return UserFunctions.drawableFromUrl(backgroundurl);
			
		}catch (IOException e) {
			// On an IOException the task returns null, so onPostExecute sets a null background on
			// back.
			return null;
		}

      }
      /**
       * After completing background task set the background image
       * **/
      protected void onPostExecute(Drawable res) {

          // View.setBackground exists only from API 16 (Jelly Bean), so older devices use
          // setBackgroundDrawable.
          if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
            back.setBackgroundDrawable(res);
          }else{
            back.setBackground(res);
          }

      }
  }
}
