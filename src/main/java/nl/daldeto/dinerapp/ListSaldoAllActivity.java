/*
 * Shows a list of balance rows fetched from a web service, with almost every colour, font, margin
 * and header detail read from the "SETTINGS" shared preferences. onCreate calls setupView, which
 * runs setGeneral (window features, action bar, database), inflates the layout, then runs
 * setBackground before wiring the adapter, header row and margins. That order matters because
 * setBackground is what binds the list field. Each onResume clears itemsList and starts
 * AttemptLoadList; its background step fetches rows plus the total, percentage and password
 * values, and onPostExecute swaps the rows into itemsList and reports errors through toasts or a
 * dialog. Tapping a row opens a detail screen, and a draggable floating button is moved and
 * clicked through onTouch.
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
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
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
import nl.daldeto.dinerapp.library.ImageLoaderColor;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.ListSaldoAllAdapter;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListSaldoAllActivity extends Activity implements View.OnTouchListener {
	    // Progress Dialog
	        private ProgressDialog pDialog;
	        /**
	         * Created in setGeneral. It is read for the user details in setupView and for the
	         * company lookup in AttemptLoadList.
	         */
	        DatabaseHandler db;
	        // Creating JSON Parser object
	        JSONParser jsonParser = new JSONParser();
	        /**
	         * Local user record loaded in setupView. AttemptLoadList reads its "id", "lang" and
	         * "companyid" entries, so it must be set before the first load starts.
	         */
	        HashMap<String, String> user;
	        /**
	         * Backing list shared with the adapter. It is changed only on the main thread, in
	         * onResume and in AttemptLoadList.onPostExecute, and is followed each time by a notify
	         * so the ListView never sees a stale count.
	         */
	        ArrayList<HashMap<String, String>> itemsList = new ArrayList<>();
	    
	        // url to load the saldo list
	        private static String LIST_URL = UserFunctions.getWebserviceUrl("GetSaldo");
	     	 
	        SharedPreferences settings;
	     	ListSaldoAllAdapter adapter;  
	    	ListView list;  
	    	LinearLayout scroll;
	    	/**
	    	 * Filled by a successful AttemptLoadList and passed as extras by the menu and the
	    	 * floating button. They stay null until the first load returns code "0".
	    	 */
	    	String perc, pass;
	    	
	    	//moving button
	    	
	            private int xDelta;
	            /**
	             * Offset between the finger and the button's top-left margin at ACTION_DOWN, kept
	             * so dragging moves the button without a jump.
	             */
	            private int yDelta;
	            /**
	             * Set to the RelativeLayout R.id.list by both showHeaderLogo and showButton;
	             * onTouch reads its layout params to clamp drags.
	             */
	            ViewGroup rootLayout;
	            ImageView imageView;
	            /**
	             * Screen size in pixels, refreshed by showHeaderLogo and showButton. onTouch uses
	             * it for the button size and the click tolerance.
	             */
	            int width;
	            int height;
            	/**
            	 * Top padding used when the action bar overlays the content. It is computed in
            	 * setBackground and subtracted from the lower drag limit in onTouch, so it stays 0
            	 * when the header is shown.
            	 */
            	int headerHeight;
	    		/**
	    		 * Raw press position from ACTION_DOWN, compared on ACTION_UP to tell a tap from a
	    		 * drag.
	    		 */
	    		private int xOld, yOld;
	    		
	    	/**
	    	 * True only until the first onResume. That call clears it and leaves onresume false,
	    	 * so the first load can be told apart from later ones.
	    	 */
	    	boolean first = true;
	    	/**
	    	 * onresume is false during the first load and true afterwards; onPostExecute uses it
	    	 * to choose between a dialog and a toast for an empty list.
	    	 */
	    	Boolean
	    	onresume = Boolean.valueOf(false),
	    	showHeader = Boolean.valueOf(true),
	    	showTitleBelow = Boolean.valueOf(true),
	    	buttonshown = Boolean.valueOf(false);
	    	/**
	    	 * total comes from the last successful load and is forwarded to the detail screen;
	    	 * title is the overview string set in setupView.
	    	 */
	    	String total, title;
	    	TextView titleBelowView;
	    	
	        /**
	         * Only re-notifies the adapter; it never reloads data.
	         */
	        final Runnable myRunnable = new Runnable() {
	            public void run() {
	            	adapter.notifyDataSetChanged();
	            }
	        };
                        	    
	        /**
	         * Created while the activity is constructed on the main thread, so posted runnables
	         * run on the UI thread.
	         */
	        final Handler myHandler = new Handler();
	            
	        @Override
	        protected void onCreate(Bundle savedInstanceState) {
	            super.onCreate(savedInstanceState);
	            setupView();
	        }
	     	    
		public void setupView() {
			// setGeneral must run before setContentView because it calls requestFeature, which
			// Android only accepts before content is added.
			setGeneral();   
			setContentView(R.layout.activity_list_saldo);
			   // Binds the list field, so the adapter and margin code below depend on this call
			   // coming first.
			   setBackground();
			 
	        	// Defaults to false. On the first setupView titleBelowView is still null, so only
	        	// the window title is cleared here; showTitleBelow at the end sets the text.
	        	showTitleBelow = settings.getBoolean("showlisttitlebelow", false);
	      	    title = getResources().getString(R.string.overview);
				if (showTitleBelow == false) {
	        		setTitle(title);		
				} else {
					if (titleBelowView != null) {
						titleBelowView.setText(title);		
					}
					setTitle("");
				}
	        
	       
	        // The adapter holds itemsList itself, so later in-place changes only need
	        // notifyDataSetChanged.
	        adapter = new ListSaldoAllAdapter(this, itemsList, getApplicationContext(), "");
	        list.setAdapter(adapter);
	      
		         // on click event listener
	        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	     
	            	// Each row map must contain "title", "amount" and "list", because toString on
	            	// a missing key throws.
	            	HashMap<String, String> m = itemsList.get(position);
	     
	                Intent nextActivity = new Intent(getApplicationContext(), ListSaldoActivity.class);
	                 	                
	                nextActivity.putExtra("title", m.get("title").toString());
	                nextActivity.putExtra("amount", m.get("amount").toString());
	                nextActivity.putExtra("list", m.get("list").toString());
	                nextActivity.putExtra("total", total);
	                
	                // Request code 1 is not checked in onActivityResult; any RESULT_OK just
	                // re-notifies the adapter.
	                startActivityForResult(nextActivity, 1);		                
	        		overridePendingTransition(0, 0);

               }
	        });
	        
	        TextView nameHeader, amount, perctext, confirm;
	        // Also read later by AttemptLoadList, which runs after this from onResume.
	        user = db.getUserDetails();	
	        
            	  nameHeader = (TextView) findViewById(R.id.date);
		  nameHeader.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		  nameHeader.setText(R.string.namestr);
		  amount = (TextView) findViewById(R.id.amount);
		  amount.setText("");
		  perctext = (TextView) findViewById(R.id.perc);
		  perctext.setText("");
		  confirm = (TextView) findViewById(R.id.confirm);
		  confirm.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		  confirm.setText(R.string.amount);
		  LinearLayout head = (LinearLayout) findViewById(R.id.head);
		  // The header row stays hidden, but it is still coloured and sized below.
		  head.setVisibility(View.GONE);
            	  
        	// A custom font is applied only when the preference is non-empty, the file exists, the
        	// name is longer than four characters and file read permission is granted. Otherwise
        	// the default typeface stays.
        	if (settings.contains("textfont")) {
        		if (!settings.getString("textfont", null).equals("")) {
					File font = new File("/sdcard/Fonts/" + settings.getString("textfont", null));					
	        		if (font.exists()) {
			        	Typeface type = null;
						if ((settings.getString("textfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) {
			        		type = Typeface.createFromFile(font);
		        			nameHeader.setTypeface(type);	
			        		amount.setTypeface(type);
						}
					}
        		}
        	}
        
        
        	if (settings.contains("textfontsize")) {
        		// The size is stored as a string, so a non-numeric value throws here. A value of 0
        		// or less keeps the layout's size.
        		if (Integer.parseInt(settings.getString("textfontsize", null)) > 0) {
        			nameHeader.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
        			amount.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
        		}
        	}
        	
        	if (showTitleBelow) {
        		head.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
      		  	nameHeader.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
        		amount.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
        	}
	        
        	// Both margins must be numeric strings; a missing key gives parseInt(null) and throws.
        	// The divider height uses top as raw pixels, while the margins convert it from dp. For
        	// example, top 8 gives an 8 px divider and dipToPixels(8) of top margin.
        	int top = Integer.parseInt(settings.getString("listmargin", null));
	        int leftright = Integer.parseInt(settings.getString("listmarginleftright", null));
	        list.setDivider(new ColorDrawable(UserFunctions.getListBackgroundColor(getApplicationContext())));
	        list.setDividerHeight(top);
	
	        // Copies the inflated params so width and height are kept while only the margins
	        // change. The bottom margin is fixed at 0.
	        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(list.getLayoutParams());
	        llp.setMargins((int) UserFunctions.dipToPixels(getApplicationContext(), leftright), (int) UserFunctions.dipToPixels(getApplicationContext(), top), (int) UserFunctions.dipToPixels(getApplicationContext(), leftright), 0);	    
	        list.setLayoutParams(llp);  
	        
     	    showTitleBelow();
	
    	}
    
	    public void setGeneral () {
            // Mode 0 is private; the same file name is reopened in AttemptLoadList and showButton.
            settings = getSharedPreferences("SETTINGS", 0);
            showHeader = settings.getBoolean("showheader", false);
           if (showHeader) {
        	   UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
	          		
	        } else {
	        	// Without a header the theme overlays the action bar on the content and makes it
	        	// transparent. setBackground then pads the content down by headerHeight to
	        	// compensate.
	        	getTheme().applyStyle(R.style.ConOver , true);
	            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	            getActionBar().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.parseColor("#00000000")));
	            getActionBar().setStackedBackgroundDrawable(new ColorDrawable(android.graphics.Color.parseColor("#00000000")));
	        }

	    	// Enables the Up arrow that onOptionsItemSelected handles as android.R.id.home.
	    	getActionBar().setDisplayHomeAsUpEnabled(true);	

	        db = new DatabaseHandler(getApplicationContext());
	
			UserFunctions.ShowBanner(getApplicationContext(), this);		      
	
			UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
			
			UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());


	    }
		
		public void setBackground() {
    		scroll = (LinearLayout) findViewById(R.id.vi);
    		scroll.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
    		
    		if (showHeader == false) {
    	      	    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	      	    Point screen = new Point();
    	      	    display.getSize(screen);
    	      	    // Divides the screen height by the stored divisor. For example, 1920 / 8 gives
    	      	    // 240 px of padding. A divisor of 0, the default, would throw
    	      	    // ArithmeticException, so this path needs "heightheader" set.
    	      	    headerHeight = (screen.y / settings.getInt("heightheader", 0));
    	      	    
    	      	    scroll.setPadding(0, headerHeight, 0, 0);
    		}
	        // This local shadows the list field, which is why the ListView is assigned through
	        // this.list.
	        RelativeLayout list = (RelativeLayout) findViewById(R.id.list);
	        list.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
	        this.list = (ListView) findViewById(R.id.listView);
    		this.list.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
	        
	        // The preference must be non-null. A non-empty value makes all three layers
	        // transparent so that the image loaded by LoadBackground shows through.
	        if (!settings.getString("listbackgroundimage", null).equals("")) {
	        	this.list.setBackgroundColor(getResources().getColor(R.color.trans));
        		list.setBackgroundColor(getResources().getColor(R.color.trans));
        		scroll.setBackgroundColor(getResources().getColor(R.color.trans));
        		new LoadBackground(settings.getString("listbackgroundimage", null), "").execute();
	        }
    		showHeaderLogo();

		}
	    
        public void showTitleBelow() {
			// Rebound on each call so onPostExecute can later update its text.
			titleBelowView = (TextView) findViewById(R.id.titlebelow);
        	if (showTitleBelow) {
        		
	        	if (!settings.getString("showtitlebelowfont", null).equals("")) {
					File font = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));					
	        		if (font.exists()) {
			        	Typeface type = null;
						if ((settings.getString("showtitlebelowfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) {
			        		type = Typeface.createFromFile(font);
		        			titleBelowView.setTypeface(type);	
						}
					}
        		}
	        	
    			// A size of 0 or less hides the title view entirely; the same test at the end
    			// decides whether it becomes visible again.
    			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
    				titleBelowView.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
    			} else {
    				titleBelowView.setVisibility(View.GONE);
    			}
    			
    			titleBelowView.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));

				GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
    			// "1" gives a left-to-right gradient; any other value keeps top-to-bottom.
    			if (settings.getString("showtitlebelowgradient", null).equals("1")) {
    				orientation = GradientDrawable.Orientation.LEFT_RIGHT;
    			}
    			  			
    			// Both colour preferences are parsed as base-16 integers and shifted by the same
    			// constant. The exact string "00000000" instead gives two zero colours, which are
    			// fully transparent.
    			GradientDrawable gd = new GradientDrawable(orientation, new int[] {(Integer.parseInt(settings.getString("showtitlebelowback", null), 16) - 16777216),(Integer.parseInt(settings.getString("showtitlebelowback1", null), 16) - 16777216)}); 
        		if (settings.getString("showtitlebelowback", null) != null && settings.getString("showtitlebelowback", null).equals("00000000")) {
				  	gd = new GradientDrawable(orientation, new int[] {0,0}); 
        		}
    		    // A value of "1" rounds the corners by 10 px; anything else leaves them square.
    		    if (settings.getString("showtitlebelowcorner", null).equals("1")) {
        			gd.setCornerRadius(10f);
    		    }
   			    // Border width is raw pixels; the border colour is parsed and shifted the same way
   			    // as the gradient colours.
   			    gd.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), (Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16) - 16777216));
    			
   			    // Text left, center or right
    			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0) {
    				titleBelowView.setGravity(Gravity.LEFT);
    			} 
    			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1) {
    				titleBelowView.setGravity(Gravity.CENTER);
    			} 
    			// Alignment values other than 0, 1 or 2 leave the gravity unchanged.
    			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2) {
    				titleBelowView.setGravity(Gravity.RIGHT);
    			} 
    			 
		        // Both sides add 10 dp to the user margin. For example, a preference of 5 gives
		        // dipToPixels(15) on left and right.
		        int margin_left_right = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright", 0)));
		        int margin_left_right1 = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright", 0)));

		        
		        int margin_top_bottom = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));

    			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    			llp.setMargins(margin_left_right, margin_top_bottom, margin_left_right1, margin_top_bottom);
    			titleBelowView.setLayoutParams(llp);
    			
        		UserFunctions.setBg(titleBelowView, gd);

        		titleBelowView.setText(title);
    			// Mirrors the hide at the size check, so a positive size always ends with the view
    			// visible.
    			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
    				titleBelowView.setVisibility(View.VISIBLE);
    			}
        	} else {
        		titleBelowView.setVisibility(View.GONE);    		
        	}

       }
        
        public void showHeaderLogo() {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point screen = new Point();
			display.getSize(screen);
			
			// All four paddings are percentages of the screen width, top and bottom included. For
			// example, a 1080 px width and a value of 5 give 54 px.
			int paddingLeft = (screen.x * settings.getInt("headerpaddingleft", 0) / 100);
			int paddingTop = (screen.x * settings.getInt("headerpaddingtop", 0) / 100);
			int paddingRight = (screen.x * settings.getInt("headerpaddingright", 0) / 100);
			int paddingBottom = (screen.x * settings.getInt("headerpaddingbottom", 0) / 100);
			        
			// The home icon is the action bar's up/logo image, so this padding shifts the logo
			// inside the header.
			ImageView view = (ImageView) findViewById(android.R.id.home); 
			view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

			rootLayout = (ViewGroup) findViewById(R.id.list);
			imageView = new ImageView(this);
        			            	    
			String url = settings.getString("logoheader", null);
			
	        width = screen.x;
	        height = screen.y;
			
		    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
			lp.leftMargin = 0;
			// Unlike the paddings, this margin is raw pixels: the top-padding preference minus 14.
			lp.topMargin = settings.getInt("headerpaddingtop", 0)-14;
	        imageView.setAdjustViewBounds(true);
	        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        imageView.setBackgroundColor(UserFunctions.getColor(null));
	        ImageLoader imgLoader = new ImageLoader(getApplicationContext());
				   // The image arrives asynchronously into the view that is attached just below.
				   imgLoader.DisplayImage(url, imageView);

			imageView.setLayoutParams(lp);
			rootLayout.addView(imageView);    	
	        
        }
        
        @Override
            protected void onActivityResult(int requestCode, int resultCode,
                    Intent data) {
            	// Only an OK result re-notifies; onResume will reload the data anyway when this
            	// screen returns to the front.
            	if (Activity.RESULT_OK == resultCode) {
	                  refreshItems();
        	}
        }
        
        public void refreshItems() {
    		// Posting defers the notify to the UI thread's queue rather than running it inline.
    		myHandler.post(myRunnable);
		}




	    @Override
	   public void onResume() {

			 // The first resume only clears first, so onresume becomes true from the second resume
			 // onward.
			 if (first) {
				first = false;
			 } else {
				 onresume = true;
			 }
	          super.onResume();
	    	  // Clearing and notifying before the load empties the list while the request runs;
	    	  // onPostExecute fills it again.
	    	  itemsList.clear();
	          refreshItems();
	          new AttemptLoadList().execute();
    }
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);
	    return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
        case android.R.id.home:
        	// Closes without a transition animation, matching how the other screens are opened.
        	finish();
    		overridePendingTransition(0, 0);
            break;
        // Both actions forward perc and pass, which are null until a load has succeeded.
        case R.id.action_silver:
        	{
                Intent nextActivity = new Intent(getApplicationContext(), ListSaldoSilverActivity.class);
                nextActivity.putExtra("perc", perc);
                nextActivity.putExtra("pass", pass);
                startActivity(nextActivity);
        		overridePendingTransition(0, 0);
        	}
			break;
        case R.id.action_message:
        	{
                Intent nextActivity = new Intent(getApplicationContext(), AddSaldoActivity.class);
                nextActivity.putExtra("perc", perc);
                nextActivity.putExtra("pass", pass);
                startActivity(nextActivity);
        		overridePendingTransition(0, 0);
        	}
			break;        
        }
        return super.onOptionsItemSelected(item);
    }	
	
    
    
	/**
	 * Loads the balance list off the main thread. It returns the server error code, "ERR1000" for
	 * JSON errors, or null when no response arrives, and onPostExecute branches on that value.
	 */
	class AttemptLoadList extends AsyncTask<String, String, String> {
		
		boolean failure = false;
		/**
		 * Null unless a response arrived; filled on the background thread and copied into
		 * itemsList only in onPostExecute.
		 */
		ArrayList<HashMap<String, String>> loaded;
		private ProgressDialog dialog;
		
         @Override
         protected void onPreExecute() {
             super.onPreExecute();
             // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
             // dismisses it.
             pDialog = new ProgressDialog(ListSaldoAllActivity.this);
             pDialog.setMessage(getResources().getString(R.string.load_status));
             pDialog.setIndeterminate(false);
             pDialog.setCancelable(false);
             pDialog.show();
             // Keeps this task's own reference, so dismiss closes this dialog even if a later task
             // has replaced pDialog.
             dialog = pDialog;
         }

         @Override
         protected String doInBackground(String... args) {

        	 
     		// Looks up the parc record by the user's company id; it must contain "id" for the
     		// request below.
     		HashMap<String, String> parc = db.getParcWithId(user.get("companyid"));
     	     	 
     	     	
             try {
     	   		    		  
            	// Building Parameters
                 List<NameValuePair> params = new ArrayList<NameValuePair>();
                 params.add(new BasicNameValuePair("userid", user.get("id").toString()));
                 params.add(new BasicNameValuePair("parcid", parc.get("id").toString()));
                 params.add(new BasicNameValuePair("language", user.get("lang").toString()));
                 Log.d("TEST", "7");
                 // loading the list through a GET request
                 JSONObject json = jsonParser.makeHttpRequest(LIST_URL,
                         "GET", params);
              	// A null response skips parsing and returns null, which onPostExecute reports as a
              	// server or connectivity problem.
              	if (json != null) {
              	// error code of the response
                 String errorcode = json.getString("ErrorCode");
              	// Rows are collected on the background thread only after a response arrives; they
              	// replace itemsList and the adapter is told on the main thread in onPostExecute.
              	loaded = new ArrayList<HashMap<String, String>>();

              	// Only "0" fills rows and the summary values; other codes leave loaded empty, so
              	// the list is cleared.
              	if (errorcode.equals("0")) {
                 	JSONArray products = json
                             .getJSONArray("SaldoListOther");
                     for (int i = 0; i < products.length(); i++) {
                         JSONObject c = products.getJSONObject(i);
         
                         HashMap<String, String> map = new HashMap<String, String>();
         
                         // adding each child node to HashMap key => value	
              			map = UserFunctions.putSaldosAll(map, c);
                      	// If a later get throws, loaded keeps the rows gathered so far and
                      	// onPostExecute still applies them with code "ERR1000".
                      	loaded.add(map);
                     }
             		// These fields are written on the background thread and read later on the main
             		// thread, after onPostExecute.
             		total = json.getString("SaldoTotal").toString();		    	    		 
                 	perc = json.getString("SaldoPerc").toString(); 		  
                 	pass = json.getString("SaldoPassword").toString(); 
                 	SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
                 	// Stores the password under "pass" in the same preferences file, using apply
                 	// so the write does not block this thread.
                 	settings.edit().putString("pass", pass).apply();
              	}
            	return errorcode;
               	} else {
     	            	return null;
     	           }
    
    	   } catch (JSONException e) {
                 e.printStackTrace();
     	   		  // Any missing or mistyped field ends up here.
     	   		  return "ERR1000";
             }
         }
         
         @Override
         protected void onPostExecute(String errorcode) {
             // dismiss the dialog once the list is loaded
             dialog.dismiss();
             // Swapping inside onPostExecute keeps every change to itemsList on the main thread.
             if (loaded != null) {
                 itemsList.clear();
                 itemsList.addAll(loaded);
                 adapter.notifyDataSetChanged();
             }
             if (errorcode != null) {
                 // Every code other than "0" is turned into a message through Errors.getError and
                 // shown near the top of the screen.
                 if (!errorcode.equals("0")) {

                	 
                	 Context context = getApplicationContext();
        	   		  Toast toast = Toast.makeText(context, Errors.getError(errorcode, context), Toast.LENGTH_LONG);
        	   		  toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
        	   		  toast.show();
       				return;
        	   		  
                 } else if (errorcode.equals("ERR1000")) {
                 		Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
                 		return;
                 } else {
                	 	// Notifies again after the swap; this is harmless because the adapter
                	 	// already holds the new rows.
                	 	refreshItems();
                 		if (itemsList.size() == 0) {
                 			// After a later resume an empty list only shows a toast; the first
                 			// load uses the dialog below instead.
                 			if (onresume) {
	                             Context context = getApplicationContext();
	                             Toast toast = Toast.makeText(context, getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
	                             toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
	                             toast.show();
                 				 }
                 		}
                 		
                        // Reapplies the title placement, since showTitleBelow has now bound
                        // titleBelowView.
                        if (showTitleBelow == false) {
      	        		setTitle(title);		
      				} else {
      					if (titleBelowView != null) {
      						titleBelowView.setText(title);		
      					}
      					setTitle("");
      				}
	
                        if (!total.replace(',', '.').equals("0.00")) {
							
	                        if (buttonshown) {
	                        }
        				
	
						}
                        
                        // Only the first load with no rows shows this dialog; its OK button just
                        // closes it.
                        if (itemsList.size() == 0 && onresume == false) {
			  	  			new AlertDialog.Builder(ListSaldoAllActivity.this).setTitle(getResources().getString(R.string.info)).setMessage(getResources().getString(R.string.no_saldoitems)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					  		
				  	  			    public void onClick(DialogInterface dialog, int whichButton) {
				  	  			    }
				  	  			})
				  	  			
				  	  			.setIcon(android.R.drawable.ic_dialog_alert).show();
                        }
                 }
             } else {
                 // no response from the server
 				if (UserFunctions.isOnline(getApplicationContext())) {
	                	   // isOnline tells a reachable network with no server answer apart from
	                	   // having no connection at all.
	                	   Context context = getApplicationContext();
	       	   		  Toast toast = Toast.makeText(context, getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
	       	   		  toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
	       	   		  toast.show();
       			} else {
                	   Context context = getApplicationContext();
       	   		  Toast toast = Toast.makeText(context, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
       	   		  toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
       	   		  toast.show();
       			}
             }

         }

     }
	/**
	 * Downloads an image from a URL off the main thread and sets it as the background of the
	 * content container. It returns null on failure.
	 */
	private class LoadBackground extends AsyncTask<String, Void, Drawable> {
		private String imageUrl , imageName;

		public LoadBackground(String url, String name) {
		    this.imageUrl =  url;
		    this.imageName =  name;

		}

		@Override
		protected void onPreExecute() {
		    super.onPreExecute();
		}

		@Override
		protected Drawable doInBackground(String... arg0) {
		    try {
		        // The result of getContent is cast straight to InputStream; only malformed-URL and
		        // IO errors are caught.
		        InputStream is = (InputStream) this.fetch(this.imageUrl); 
		        try {
		            Drawable d = Drawable.createFromStream(is, this.imageName);
		            return d;
		        } finally {
		            // Runs even when decoding throws, so the stream is closed on every path.
		            UserFunctions.closeStream(is);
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
		    Object content = url.getContent();
		    return content;
		}

		@Override
		protected void onPostExecute(Drawable result) {
		    super.onPostExecute(result);
		    // Set the result
		    if (scroll != null) {
		    	// A null result clears the container background, so a failed download leaves no
		    	// image.
		    	scroll.setBackgroundDrawable(result);
		    }
			if (list != null) {
				// Keeps the list itself see-through over the new background.
				list.setBackgroundColor(UserFunctions.getColor(""));
			}
		}

	}
	/**
	 * Adds a square floating button, one fifth of the screen width, near the right edge. For
	 * example, a 1080 px width gives a 216 px button with a 849 px left margin. Its top margin is
	 * the fly-button height percentage of the screen height plus 216 + 15. Tag "1" makes a tap
	 * open ListSaldoSilverActivity.
	 */
	public void showButton() {
    	buttonshown = true;

        rootLayout = (ViewGroup) findViewById(R.id.list);
        imageView = new ImageView(this);

        SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
        String url2 = settings.getString("flybuttonimageeuro", null);
        Boolean onlyColor = true;
        // The preference must be non-null. An empty value draws a coloured rounded shape with a
        // tinted euro icon; otherwise the image is loaded from the URL.
        if (!url2.equals("")) {
        	onlyColor = false;        	
        }
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
    	display.getSize(size);
        width = size.x;
        height = size.y;
        
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(width/5, width/5);

		imageView.setPadding(15, 15, 15, 15);
		
		rlParams.leftMargin = width-(width/5)-15;
		rlParams.topMargin = ((size.y*UserFunctions.getFlyButtonHeight(getApplicationContext())/100)+width/5)+15;
		
		// The negative right and bottom margins let the RelativeLayout keep the full button size
		// near the parent's edges; onTouch reapplies them on every move.
		rlParams.bottomMargin = -250;
        rlParams.rightMargin = -width/5;
        
        if (!onlyColor) {
        	imageView.setBackgroundColor(UserFunctions.getColor(null));
        	String newUrl = UserFunctions.getUrl(url2);
        	ImageLoaderColor imgLoader = new ImageLoaderColor(getApplicationContext());
        	if (!settings.getString("flybuttoncoloricon", null).equals("")) {
        		imgLoader.DisplayImage(newUrl, imageView, settings.getString("flybuttoncoloricon", null));
        	} else {
        		imgLoader.DisplayImage(newUrl, imageView, null);
        	}
        } else {
    		GradientDrawable gd = new GradientDrawable();
    		gd.setCornerRadius(Integer.parseInt(settings.getString("flybuttoncorner", null)));
    		gd.setColor(UserFunctions.getColor(settings.getString("flybuttoncolor", null)));
		    gd.setStroke(Integer.parseInt(settings.getString("flybuttonborder", null)), UserFunctions.getColor(settings.getString("flybuttonbordercolor", null)));
		    UserFunctions.setBg(imageView,gd);
    		
			Drawable d = getResources().getDrawable(R.drawable.ic_euro);
			d.setColorFilter(UserFunctions.getColor(settings.getString("flybuttoncoloricon", null)), PorterDuff.Mode.SRC_ATOP);
            imageView.setImageDrawable(d);

        }
        imageView.setTag("1");
        imageView.setLayoutParams(rlParams);
        // The activity itself handles the touches, so onTouch sees this button as its view.
        imageView.setOnTouchListener(this);
       
        rootLayout.addView(imageView);    	
        
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		// Raw coordinates are screen-based, so they stay stable while the view itself moves.
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
        	
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    xDelta = X - lParams.leftMargin;
                    yDelta = Y - lParams.topMargin;
                    xOld = X;
                    yOld = Y;

                    break;
            case MotionEvent.ACTION_UP:
            	
            	// A release within width/80 pixels of the press on both axes counts as a tap. For
            	// example, on a 1080 px screen that is 13 px.
            	float xDrag = xOld - X;
            	float yDrag = yOld - Y;
   
            	// a release close to the press point counts as a click
            	if (xDrag < width/80 && yDrag < width/80 && xDrag > -(width/80) && yDrag > -(width/80)) {
            		// The tag chooses the target screen: "1" opens the silver list, "2" opens the
            		// add screen.
            		if (view.getTag().toString().equals("1")) {
                        Intent nextActivity = new Intent(getApplicationContext(), ListSaldoSilverActivity.class);
                        nextActivity.putExtra("perc", perc);
                        nextActivity.putExtra("pass", pass);
                        startActivity(nextActivity);
                		overridePendingTransition(0, 0);
            		}
            		if (view.getTag().toString().equals("2")) {
                        Intent nextActivity = new Intent(getApplicationContext(), AddSaldoActivity.class);
                        nextActivity.putExtra("perc", perc);
                        nextActivity.putExtra("pass", pass);
                        startActivity(nextActivity);
                		overridePendingTransition(0, 0);
            		}
            	} 
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            	
            	break;
            case MotionEvent.ACTION_POINTER_UP:
            	
            	break;
            case MotionEvent.ACTION_MOVE:
            	// The parent of rootLayout must use FrameLayout params, or this cast throws.
            	FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) view.getLayoutParams();
        		// Subtracting the press offset keeps the point under the finger fixed relative to
        		// the button.
        		int x_cord = X - xDelta;
        		int y_cord = Y - yDelta;
        		
        		// Clamps horizontally so the button stays on screen, from the root's left edge to
        		// the width minus one button width.
        		if (x_cord < -layoutParams.leftMargin) {
        			x_cord = -layoutParams.leftMargin;
        		}

        		if (x_cord > (width-width/5)-layoutParams.leftMargin) {
           			x_cord = (width-width/5)-layoutParams.leftMargin;
            	}
        		
           		if (y_cord < -layoutParams.topMargin) {
           			y_cord = -layoutParams.topMargin;
            	}
           		// The lower limit also subtracts twice the root's bottom margin, the header
           		// padding and 40 px, so the button stays above the bottom of the visible list.
           		if (y_cord > (height-(width/5)-layoutParams.bottomMargin*2)-headerHeight-40) {
           			y_cord = ((height-(width/5)-layoutParams.bottomMargin*2)-headerHeight-40);
           		}
           		
   				layoutParams2.leftMargin = x_cord;
   				layoutParams2.topMargin = y_cord;
   				layoutParams2.rightMargin = -250;
   				layoutParams2.bottomMargin = -250;
           			
           		    view.setLayoutParams(layoutParams2);
				break;
        }
        // Returning true consumes every event, which keeps the following MOVE and UP events coming
        // to this button.
        rootLayout.invalidate();
		return true;
	}	
}
