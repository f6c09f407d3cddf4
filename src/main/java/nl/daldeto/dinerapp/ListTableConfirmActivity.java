/*
 * Shows the table reservations loaded from a web service and lets the user confirm or decline one.
 * setupView styles every view from the "SETTINGS" preferences and starts AttemptLoadList. That
 * task picks the admin or personal endpoint from the stored user's isadmin flag and refills the
 * static itemsList, which refreshItems binds to a new ListTableConfirmAdapter. The adapter calls
 * back into showAlert, and the dialog choices set the tableid, choice and reason fields that
 * AttemptConfirm sends; the server's reply then replaces itemsList. Background images load on
 * separate AsyncTasks, and tapping a row opens TableOrderActivity with that reservation.
 */
package nl.daldeto.dinerapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import nl.daldeto.dinerapp.library.ListTableConfirmAdapter;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter callback so that each row can open the confirm dialog through showAlert.
 * NewApi lint is suppressed for the whole class, so API-level checks, such as the one in
 * AttemptBackground, are made by hand.
 */
@SuppressLint("NewApi")
public class ListTableConfirmActivity extends Activity implements ListTableConfirmAdapter.ListTableConfirmAdapterCallback {
	ListTableConfirmAdapter adapter;
	/**
	 * Static, so it is shared by every instance and outlives the activity. Both tasks clear and
	 * refill this same list in place, which means the adapter built in refreshItems, holding this
	 * list, sees the new rows.
	 */
	static ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
	static HashMap obj;
	DatabaseHandler db;
	HashMap<String, String> user;
	LinearLayout back;
	RelativeLayout scroll;
	ViewGroup  headerContainer;
	ListView list;
	/**
	 * Created during construction on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	final Handler myHandler = new Handler();	
	/**
	 * Code sent to the server: 1 confirms, and 2, 3 and 4 pick the first, second or third decline
	 * reason. It must be set before AttemptConfirm starts, because doInBackground reads it.
	 */
	int choice = 0;
	/**
	 * tableid and neg1 to neg3 are copied from the chosen row in showAlert; reason holds the label
	 * of the decline button that was pressed.
	 */
	String tableid, neg1, neg2, neg3, reason;
	JSONParser jsonParser = new JSONParser();
	/**
	 * Shared by both list tasks: each creates a new dialog in onPreExecute and dismisses it in
	 * onPostExecute.
	 */
	private ProgressDialog pDialog;
	// webservice urls for the table reservations
	private static String LIST_URL =  UserFunctions.getWebserviceUrl("GetTableConfirm");
	/**
	 * AttemptConfirm posts the choice to LIST_URL2; AttemptLoadList uses LIST_URL for admins and
	 * LIST_URL3 for everyone else.
	 */
	private static String LIST_URL2 =  UserFunctions.getWebserviceUrl("GetTableConfirmSure");
	private static String LIST_URL3 =  UserFunctions.getWebserviceUrl("GetMyTable");
	SharedPreferences settings;
	String title;
	ImageView logoView;
	int height, width;
	/**
	 * Both flags are overwritten from settings in setGeneral and setupView before any code reads
	 * them.
	 */
	Boolean showHeader = true, showTitleBelow = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}
	
    public void setupView(){  
    	 // setGeneral must run before setContentView, because Window.requestFeature is only
    	 // allowed before content is added. It also assigns settings and db, which every later
    	 // step reads.
    	 setGeneral();
        setContentView(R.layout.activity_list_tableconfirm);
        // setBackground assigns list, so it has to follow setContentView and precede the list
        // calls below.
        setBackground();
        
        title = getResources().getString(R.string.overview);
        // Defaults to false. When false, the title goes in the action bar; otherwise the action
        // bar title is blanked and showTitleBelow puts the title in its own TextView.
        showTitleBelow = settings.getBoolean("showlisttitlebelow", false);
		if(!showTitleBelow){
			setTitle(title);
		} else {
			setTitle("");
		}
        // listmargin must be stored as a numeric string, because a missing key gives
        // parseInt(null) and a NumberFormatException. The divider is painted in the list
        // background colour, so a value of "8" shows as an 8 px gap between rows.
        int listmargin = Integer.parseInt(settings.getString("listmargin", null));
        list.setDivider(new ColorDrawable(UserFunctions.getListBackgroundColor(getApplicationContext())));
		list.setDividerHeight(listmargin);
        LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(list.getLayoutParams());
        list.setLayoutParams(params);
        list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position,
					final long id) {
				final Intent i = new Intent(getApplicationContext(), TableOrderActivity.class);
				// sending the selected reservation to the next activity
				i.putExtra("item", itemsList.get(position));
				i.putExtra("type", 1);
				i.putExtra("ordertype", 5);
				startActivity(i);
				overridePendingTransition(0, 0);
			}
		});
        // Loading user
        user = db.getUserDetails();
        TextView date = (TextView) findViewById(R.id.date);
        date.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
        TextView users = (TextView) findViewById(R.id.user);
        users.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
        TextView number = (TextView) findViewById(R.id.number);
        number.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
        TextView v = (TextView) findViewById(R.id.v);
        v.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
        TextView n = (TextView) findViewById(R.id.n);
        n.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
        TextView confirm = (TextView) findViewById(R.id.confirm);
		confirm.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
        // isadmin is compared as text, so non-admins see the v column header left blank.
        if(user.get("isadmin").toString().equals("false")){
        	v.setText("");
        }
        if(settings.contains("textfont")){
        	if(!settings.getString("textfont", null).equals("")){
    			// Fonts are read from /sdcard/Fonts. One is applied only when the file exists, its
    			// name is longer than four characters and read permission is granted; otherwise
    			// the layout font stays.
    			File fontFile = new  File("/sdcard/Fonts/" + settings.getString("textfont", null));
    			if(fontFile.exists() && settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())){
    				Typeface myTypeface = Typeface.createFromFile(fontFile);
    				date.setTypeface(myTypeface);
    				users.setTypeface(myTypeface);
    				number.setTypeface(myTypeface);
    				v.setTypeface(myTypeface);
    				n.setTypeface(myTypeface);
    				confirm.setTypeface(myTypeface);
    			}
    		}
        }
        if(settings.contains("textfontsize")){
        	// The size is parsed from a string and applied in sp, the unit
        	// TextView.setTextSize(float) uses. A value of 0 or less keeps the sizes from the
        	// layout.
        	if(Integer.parseInt(settings.getString("textfontsize", null))>0){
	        date.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
	        users.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
	        number.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
	        v.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
	        n.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
	        confirm.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
        	}
        }
        // This runs after the tint colours above, so showtitlebelowcolor overrides them and the
        // header strip gets its own background.
        if(showTitleBelow){
    	LinearLayout h = (LinearLayout) findViewById(R.id.header);
		date.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
        users.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
        number.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
        confirm.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
        v.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
        n.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
        h.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
        }
        View line = findViewById(R.id.divider1);
		// Divider colour and height, in pixels, come from static fields of
		// ListMenuSubItemsActivity, so the values currently held there also apply here.
		line.setBackgroundColor(UserFunctions.getColor(ListMenuSubItemsActivity.linecolor));
		int mheight = ListMenuSubItemsActivity.line;
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) line.getLayoutParams();
		layoutParams.height = mheight;
		line.setLayoutParams(layoutParams);
       // The list load starts only after every view is configured; its onPostExecute calls
       // refreshItems once rows arrive.
       new AttemptLoadList().execute();
       showTitleBelow();
    }
    
    public void setGeneral(){
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        settings = getSharedPreferences("SETTINGS", 0);
	    showHeader = settings.getBoolean("showheader", false);
		// With a header, the action bar is coloured. Without one, the overlay style and feature
		// are applied and both action bar backgrounds are made transparent ("#00000000" has alpha
		// 0), so content shows beneath the bar.
		if(showHeader){
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		} else {
		getTheme().applyStyle(R.style.ConOver, true);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}    	
        getActionBar().setDisplayHomeAsUpEnabled(true);
        db = new DatabaseHandler(getApplicationContext());
		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());    	
    }
    
	public void setBackground(){
		back = (LinearLayout) findViewById(R.id.back);
		// generalbackgroundimage must be stored, since a null value would fail on equals; an empty
		// string means no image. executeOnExecutor on the thread pool lets this download run
		// alongside the list load instead of queuing behind it, which is what plain execute()
		// would do.
		if(!settings.getString("generalbackgroundimage", null).equals("")){
			new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		list = (ListView) findViewById(R.id.listView);
		// The same colour goes on list, back and scroll, so any area the list does not cover
		// matches it.
		list.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		back.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		scroll = (RelativeLayout) findViewById(R.id.list);
		scroll.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		if(!settings.getString("listbackgroundimage", null).equals("")){
			new LoadBackground(settings.getString("listbackgroundimage", null), "").execute();
		}
		// When the action bar overlays the content, back is padded down by a fraction of the
		// screen height. heightheader must be non-zero: a 1920 px screen with heightheader 8 gives
		// 1920/8 = 240 px of padding.
		if(!showHeader){
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int h = size.y/settings.getInt("heightheader", 0);
			back.setPadding(0, h, 0, 0);
		}
		// The logo is added last, after list and scroll exist.
		showHeaderLogo();
	}

	public void showTitleBelow(){
		/** show title below **/
		TextView titleBelow = (TextView)findViewById(R.id.titlebelow); 
		if(showTitleBelow){
		
			if(!settings.getString("showtitlebelowfont", null).equals("")){
    		File fontFile = new  File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));
    			if(fontFile.exists() && settings.getString("showtitlebelowfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())){
    				Typeface myTypeface = Typeface.createFromFile(fontFile);
		    		titleBelow.setTypeface(myTypeface);
    			}
    		}
			// A font size of 0 or less hides the title.
			if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0){
				titleBelow.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
			} else {
				titleBelow.setVisibility(View.GONE);
			}
	        titleBelow.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
	         
	        String gradient = settings.getString("showtitlebelowgradient", null);
            GradientDrawable gd; 
            // "1" gives a left-to-right gradient; any other value gives top-to-bottom. Colours are
            // six-digit hex strings. For example, "336699" parses to 3368601, and subtracting
            // 16777216 (2^24) gives -13408615, which as an ARGB int is 0xFF336699, an opaque
            // colour.
            if(gradient.equals("1")){
            	gd = new GradientDrawable(Orientation.LEFT_RIGHT, new int[] {Integer.parseInt(settings.getString("showtitlebelowback", null), 16)-16777216,Integer.parseInt(settings.getString("showtitlebelowback1", null), 16)-16777216});
            } else {
            	gd = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {Integer.parseInt(settings.getString("showtitlebelowback", null), 16)-16777216,Integer.parseInt(settings.getString("showtitlebelowback1", null), 16)-16777216});
            }
            if(settings.getString("showtitlebelowback", null) != null){
		        // "00000000" parses to 0, and the subtraction would turn it into opaque black
		        // (0xFF000000). So this case is rebuilt as fully transparent while keeping the
		        // orientation.
		        if(settings.getString("showtitlebelowback", null).equals("00000000")){
	            	gd = new GradientDrawable(gd.getOrientation(), new int[] {0,0});
		    	}	
            }            
            String corners = settings.getString("showtitlebelowcorner", null);
            if(corners.equals("1")){
            	// A value of "1" rounds the corners with a 10 px radius; any other value leaves
            	// them square.
            	gd.setCornerRadius(10);
            }
            // Border width is taken in pixels, and the border colour goes through the same
            // hex-minus-2^24 conversion as the fill.
            gd.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16)-16777216);
            // 0, 1 and 2 mean left, centre and right; any other value keeps the gravity from the
            // layout.
            if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0){
	            titleBelow.setGravity(Gravity.LEFT);
	        }
	        if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1){
	        	titleBelow.setGravity(Gravity.CENTER);
	        }
	        if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2){
	        	titleBelow.setGravity(Gravity.RIGHT);
	        }
	 
            // Side margins are 10 dp plus submenumarginleftright. A stored 5 gives 15 dp, which is
            // 30 px at a density of 2. Top and bottom are a fixed 20 dp.
            int left = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 + settings.getInt("submenumarginleftright", 0)));
            int right = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 + settings.getInt("submenumarginleftright", 0)));
            int top = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));
            LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(left, top, right, top);
            titleBelow.setLayoutParams(params);
            
            UserFunctions.setBg(titleBelow, gd);
        	titleBelow.setText(title);
        	// Together with the else branch above, the title is visible exactly when its font size
        	// is above 0.
        	if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0){
        		titleBelow.setVisibility(View.VISIBLE);
        	}
		} else {
			titleBelow.setVisibility(View.GONE);
		}
		/** end show title below **/
	}
	
	public void showHeaderLogo(){
	    /** header **/
	    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Padding is a percentage of the screen width on all four sides, top and bottom included.
		// A 1080 px wide screen with headerpaddingleft 5 gives 1080*5/100 = 54 px.
		int left = size.x *  settings.getInt("headerpaddingleft", 0)/100;
		int top = size.x * settings.getInt("headerpaddingtop", 0)/100;
		int right = size.x * settings.getInt("headerpaddingright", 0)/100;
		int bottom = size.x * settings.getInt("headerpaddingbottom", 0)/100;
		// android.R.id.home is the action bar's home icon, which gets the percentage padding.
		View image = (ImageView) findViewById(android.R.id.home);
		image.setPadding(left,top,right,bottom);
		headerContainer = (ViewGroup)findViewById(R.id.list);
    	final String url = settings.getString("logoheader", null);
    	logoView = new ImageView(this);
		width = size.x;
		height = size.y;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = 0;
		// Unlike the padding above, this margin uses the raw setting in pixels minus 14, so a
		// setting of 0 gives -14 and pulls the logo up.
		params.topMargin = settings.getInt("headerpaddingtop", 0)-14;
		logoView.setAdjustViewBounds(true);
		logoView.setScaleType(ScaleType.CENTER_CROP);
		logoView.setBackgroundColor(UserFunctions.getColor(null));
		ImageLoader imgLoader = new ImageLoader(getApplicationContext());
		imgLoader.DisplayImage(url, logoView);
		logoView.setLayoutParams(params);
		// The logo is appended to the R.id.list RelativeLayout, the same view as scroll. As a
		// later child, it is drawn over the children added before it.
		headerContainer.addView(logoView);
	}
	
    @Override
    public void onResume(){
        super.onResume();
		// Also runs right after onCreate. It only rebinds the adapter to the current itemsList and
		// does not reload from the server.
		refreshItems();
    }
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
		// Only RESULT_OK rebinds the adapter; any other result leaves the list as it is.
		if(resultCode == RESULT_OK){
			refreshItems();
		}
	}
	
	public void refreshItems(){
		// A new adapter is built on each call over the shared itemsList, and the callback lets
		// rows reach showAlert. The notify is posted, so it runs after the current UI work.
		adapter = new ListTableConfirmAdapter(this, itemsList);
		adapter.setCallback(this);
		list.setAdapter(adapter);
        myHandler.post(myRunnable);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the colourised menu display.
		MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home arrow closes the screen with no transition; super is still called
			// afterwards.
			finish();
			overridePendingTransition(0 ,0);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	final Runnable myRunnable = new Runnable() {
            public void run() {
                // Reads the adapter field when it runs, so it always notifies the most recently
                // bound adapter.
                adapter.notifyDataSetChanged();
            }
        };

	@Override
	public void showAlert(final int pos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ListTableConfirmActivity.this);
		builder.setTitle(getResources().getString(R.string.tablereservation));
		builder.setMessage(getResources().getString(R.string.confirm_table_sure));

		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.setNeutralButton(getResources().getString(R.string.saldo_no_confirm), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The row must contain id, neg1, neg2 and neg3, because each one is read with
				// toString before the reason dialog is built.
				HashMap tmp = itemsList.get(pos);
				tableid =  tmp.get("id").toString();
				neg1 =  tmp.get("neg1").toString();
				neg2 =  tmp.get("neg2").toString();
				neg3 =  tmp.get("neg3").toString();
				showAlert2();
				}
		});
		builder.setPositiveButton(getResources().getString(R.string.saldo_yes_confirm), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				HashMap tmp = itemsList.get(pos);
				tableid =  tmp.get("id").toString();
				// Confirming sets choice 1 but does not touch reason, which keeps whatever value
				// it had before.
				choice = 1;
				new AttemptConfirm().execute();
				}
		});
		builder.show();
	}
	
	public void showAlert2(){
		AlertDialog.Builder builder = new AlertDialog.Builder(ListTableConfirmActivity.this);
		builder.setTitle(getResources().getString(R.string.tablereservation));
		builder.setMessage(getResources().getString(R.string.confirm_reason));
		// Each reason button appears only when its label is not the text "null". The negative,
		// neutral and positive slots map to choice 2, 3 and 4.
		if(!neg1.equals("null")){
		builder.setNegativeButton(neg1, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				choice = 2;
				reason = neg1;
				new AttemptConfirm().execute();
				}
		});
		}
		if(!neg2.equals("null")){
		builder.setNeutralButton(neg2, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				choice = 3;
				reason = neg2;
				new AttemptConfirm().execute();
				}
		});
		}
		if(!neg3.equals("null")){
		builder.setPositiveButton(neg3, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				choice = 4;
				reason = neg3;
				new AttemptConfirm().execute();
				}
		});
		}
		builder.show();
	}

    /**
     * Sends the confirm or decline choice for the reservation tableid to the server. The reply
     * carries the refreshed reservation list, which replaces itemsList.
     */
    class AttemptConfirm extends AsyncTask<String, String, String> {

		boolean failure = false;
		/**
		 * Stays null unless a reply with an ErrorCode arrived; onPostExecute then leaves itemsList
		 * untouched.
		 */
		ArrayList<HashMap<String, String>> loaded;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			pDialog = new ProgressDialog(ListTableConfirmActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			
		}

		@Override
		protected String doInBackground(String... args) {
			// The parc record is looked up by the user's companyid, and its id is sent as parcid.
			HashMap tmp = db.getParcWithId(user.get("companyid"));
			try {
				// Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("userid", user.get("id").toString()));
                params.add(new BasicNameValuePair("parcid", tmp.get("id").toString()));
                params.add(new BasicNameValuePair("tableid", tableid));
                params.add(new BasicNameValuePair("choice", choice + ""));
                // For choice 1, this sends whatever reason holds, which may be null.
                params.add(new BasicNameValuePair("reason", reason));
                params.add(new BasicNameValuePair("language", user.get("lang").toString()));

				Log.d("TEST", "7");
				// getting JSON Object
				JSONObject json = jsonParser.makeHttpRequest(LIST_URL2,
						"GET", params);
				// A null reply skips to the final return null, which onPostExecute reports as a
				// server or connection problem.
				if (json != null) {
					String msg = json.getString("ErrorCode");
					// loaded is created before the code is checked, so a non-"0" code leaves it
					// empty and onPostExecute clears itemsList.
					loaded = new ArrayList<HashMap<String, String>>();

					if (msg.equals("0")) {
							JSONArray items = json
									.getJSONArray("TableReservationList");
				
							// looping through All Items
							for (int i = 0; i < items.length(); i++) {
								JSONObject c = items.getJSONObject(i);
								// Storing each json item values in variable
								HashMap obj = new HashMap();
								obj = UserFunctions.putTableReservation(obj, c);
								// adding HashList to ArrayList
								loaded.add(obj);
							}
					}
					return msg;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// A JSON error returns "ERR1000"; loaded is null or partly filled, depending on
				// where parsing stopped.
				return "ERR1000";
			}
			return null;
	
		}

		@Override
		protected void onPostExecute(String result) {
			// dismiss the dialog
			pDialog.dismiss();
			// The list is replaced in place, so adapters holding itemsList see the new rows.
			if (loaded != null) {
				itemsList.clear();
				itemsList.addAll(loaded);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			if (result != null) {
				// Every code except "0", including "ERR1000", is turned into text by
				// Errors.getError and shown near the top of the screen, 150 px down.
				if (!result.equals("0")) {
					Context c = getApplicationContext();
					Toast toast = Toast.makeText(c,
							Errors.getError(result, c), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0,
							150);
					toast.show();
				} else {
					if(result.equals("ERR1000")){
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
					} else {
					// A successful reply with no rows shows no_items; otherwise refreshItems
					// rebinds the adapter.
					if(itemsList.size()==0){
						Toast toast = Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 150);
						toast.show();
					} else {
			        	refreshItems();
					}
					}
				}
			} else {
				// A null result means no parsed reply arrived, and isOnline decides whether to
				// blame the server or the connection.
				if (UserFunctions.isOnline(getApplicationContext())) {
				Toast toast = Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 150);
				toast.show();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 150);
					toast.show();
				}				
			}
		}
	}
    
  /**
   * The general background is applied to back. A failed download yields null, which clears back's
   * background.
   */
  class AttemptBackground extends AsyncTask<String, String, Drawable> {

		boolean failure = false;
		
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Drawable doInBackground(String... args) {
	    	// Reads its own copy of the preferences on the worker thread, not the activity field.
	    	SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
	    	String url = settings.getString("generalbackgroundimage", null);
			try {
				return UserFunctions.drawableFromUrl(url);
			} catch (IOException e) {

			}
			return null;
	
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Drawable draw) {
				// View.setBackground exists only from API 16 (Jelly Bean), so older devices use
				// the deprecated setter.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN){
					back.setBackgroundDrawable(draw);
				}
				else{
					back.setBackground(draw);
				}
		}
	}
  
  private class LoadBackground extends AsyncTask<String, Void, Drawable> {

	  private String imageUrl, imageName;
	          
	  /**
	   * url is the list background image address; name is passed to createFromStream as the source
	   * name.
	   */
	  public LoadBackground(String url, String name) {
	      this.imageUrl = url;
	      this.imageName = name;
	  }
	  
	  @Override
	  protected void onPreExecute() {
	      super.onPreExecute();
	  }
	  
	  @Override
	  protected Drawable doInBackground(String... arg0) {
	      try {
	          // The stream from URL.getContent is closed in the finally block, even when decoding
	          // throws.
	          InputStream is = (InputStream) this.fetch(this.imageUrl);
	          try {
	              return Drawable.createFromStream(is, this.imageName);
	          } finally {
	              is.close();
	          }
	      } catch (MalformedURLException e) {
	          e.printStackTrace();
	      } catch (IOException e) {
	          e.printStackTrace();
	      }
	      // A malformed URL or an IO failure is printed and ends as null, which onPostExecute
	      // passes to setBackgroundDrawable.
	      return null;
	  }

	  private Object fetch(String address) throws MalformedURLException,IOException {
	      URL url = new URL(address);
	      return url.getContent();
	  }
	  
	  @Override
	  protected void onPostExecute(Drawable result) {
	      super.onPostExecute(result);
	      // This uses the scroll field, which is assigned in setBackground.
	      if(scroll != null)
	    	  scroll.setBackgroundDrawable(result);
	      // The list's solid colour set in setBackground is replaced after the image is applied to
	      // scroll.
	      if(list != null){
	    	  list.setBackgroundColor(UserFunctions.getColor(""));
		  }
	  }
  }
  
  /**
	 * Background Async Task that loads the table reservations
	 * */
	class AttemptLoadList extends AsyncTask<String, String, String> {

		boolean failure = false;
		/**
		 * As in AttemptConfirm, null means no reply with an ErrorCode, so itemsList is left as it
		 * is.
		 */
		ArrayList<HashMap<String, String>> loaded;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ListTableConfirmActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			
		}

		@Override
		protected String doInBackground(String... args) {
	    	// The parc id, user id and language are sent without table fields, so this only reads
	    	// reservations.
	    	HashMap tmp = db.getParcWithId(user.get("companyid"));
			try {
				// Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("userid", user.get("id").toString()));
                params.add(new BasicNameValuePair("parcid", tmp.get("id").toString()));
                params.add(new BasicNameValuePair("language", user.get("lang").toString()));

				Log.d("TEST", "7");
				// getting JSON Object
				JSONObject json = null;
				// isadmin is compared as text. "true" uses LIST_URL and reads
				// TableReservationList; any other value uses LIST_URL3 and reads MyTableList.
				if(user.get("isadmin").toString().equals("true")){
					json = jsonParser.makeHttpRequest(LIST_URL,
							"GET", params);
				} else {
					json = jsonParser.makeHttpRequest(LIST_URL3,
							"GET", params);
				}
				if (json != null) {
					String msg = json.getString("ErrorCode");
					loaded = new ArrayList<HashMap<String, String>>();

					if (msg.equals("0")) {
							JSONArray items = null;
							if(user.get("isadmin").toString().equals("true")){
								items = json
								.getJSONArray("TableReservationList");
							} else {
								items = json
								.getJSONArray("MyTableList");
							}
				
							// looping through All Items
							for (int i = 0; i < items.length(); i++) {
								JSONObject c = items.getJSONObject(i);
								// Storing each json item values in variable
								HashMap obj = new HashMap();
								obj = UserFunctions.putTableReservation(obj, c);
								// adding HashList to ArrayList
								loaded.add(obj);
							}
					}
					return msg;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// A JSON error returns "ERR1000", which this task's onPostExecute reports as no
				// items.
				return "ERR1000";
			}
			return null;
	
		}

		@Override
		protected void onPostExecute(String result) {
			// dismiss the dialog
			pDialog.dismiss();
			// An empty loaded, from a non-"0" code, clears itemsList before the error toast
			// appears.
			if (loaded != null) {
				itemsList.clear();
				itemsList.addAll(loaded);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			if (result != null) {
				if (!result.equals("0")) {
					// Unlike AttemptConfirm, a JSON error shows the no_items message here; other
					// codes go through Errors.getError.
					if(result.equals("ERR1000")){
						Toast toast = Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 150);
						toast.show();
						}
						else {
					Context c = getApplicationContext();
					Toast toast = Toast.makeText(c,
							Errors.getError(result, c), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0,
							150);
					toast.show();
					}
				} else {
					if(result.equals("ERR1000")){
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
					} else {
						// A successful but empty reply shows no_items; otherwise the adapter is
						// rebound to the refilled list.
						if(itemsList.size()==0){
							Toast toast = Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 150);
							toast.show();
						} else {
				        	refreshItems();
						}			
					}
				}
			} else {
				// With no reply, isOnline decides between the no_server and no_internet messages.
				if (UserFunctions.isOnline(getApplicationContext())) {
				Toast toast = Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 150);
				toast.show();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 150);
					toast.show();
				}				
			}
			}
		}
	}
