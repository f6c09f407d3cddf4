/*
 * Shows a form for editing a menu entry's start and end time and sends the times to a webservice.
 * onCreate calls setupView, which runs setGeneral for the window, preferences, action bar and
 * database. It then sets the content view, styles the screen from the "SETTINGS" preferences, and
 * wires the two time fields and the send button. Touching a time field opens a time-picker dialog
 * fragment that writes the chosen time into the static EditText fields. The send button runs
 * AttemptSend, which reads those fields, adds the user's details from the local database, and
 * sends a GET request. When the service answers "0", it flags the list to reload and closes the
 * screen.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.AttemptButtonBackground;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EditMenuActivity extends Activity {
	
	ProgressDialog pDialog;
	String catid = "";  
	/**
	 * Resolved once, when the activity instance is created, from the "GetEditMenu" service name.
	 */
	String MODIFY_URL = UserFunctions.getWebserviceUrl("GetEditMenu");
	/**
	 * Set in showHeaderLogo to the display width and height in pixels.
	 */
	int width;
	int height;
	ViewGroup _root;
	ImageView _view;
	/**
	 * Opened in setGeneral, so setGeneral must run before setBackground and showTitleBelow, which
	 * read it.
	 */
	SharedPreferences settings;
	/**
	 * These are static so the static TimePickerFragment classes can write the picked time into
	 * them. They hold the views of the most recently set up instance of this screen until it is destroyed.
	 */
	static EditText starttime;
	static EditText endtime;
	
	/**
	 * Created in setGeneral; AttemptSend reads the username and company id from it.
	 */
	DatabaseHandler db;
	String title;
	Boolean showHeader = true;
	Boolean showTitleBelow = true;
	/**
	 * Starts as "0" and is replaced by the "resid" extra; sent to the service as "resid".
	 */
	String actionid="0";
	HashMap<String, String> item = new HashMap<String, String>();
	/**
	 * Target view for the background image that AttemptBackground loads.
	 */
	LinearLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setupView();  	

	
    }    
    
    
    
    public void setupView(){
 
    	
		// setGeneral must come before setContentView, because requestFeature for the overlay
		// action bar only works before content is set.
		setGeneral();
		setContentView(R.layout.activity_editmenu);

		setBackground(); 
		
		showTitleBelow = settings.getBoolean("showgeneraltitlebelow",false);	
		
		//Titlebar
		  title = getResources().getString(R.string.menu);
			  // When the title is drawn below the action bar by showTitleBelow, the action bar
			  // title is blanked so the title does not appear twice.
			  if(!showTitleBelow)
				  setTitle(title);
			  else
				  setTitle("");

      		
		item = (HashMap<String, String>) getIntent().getSerializableExtra("item");
	
		// Assigning the static fields here makes the picker fragments write into this instance's
		// views.
		starttime=(EditText) findViewById(R.id.editText2a);
		endtime=(EditText) findViewById(R.id.editText2b);
		
		TextView tl1 = (TextView) findViewById(R.id.textView1a);
		TextView tl2 = (TextView) findViewById(R.id.textView1b);
		tl1.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		tl2.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
	
		// Only ACTION_DOWN opens a picker, so one gesture opens one dialog; returning false lets
		// the EditText still handle the touch itself.
		starttime.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            new TimePickerFragment1().show(getFragmentManager(), "timepicker");
				}
				return false;
	        }
	    });
		
		endtime.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            new TimePickerFragment2().show(getFragmentManager(), "timepicker");
				}
				return false;
	        }
	    });
	
		// Defaults cover the whole day and are overwritten below whenever the intent carries
		// extras.
		starttime.setText("00:00");
		endtime.setText("23:59");
		
		Button RegisterButton = (Button) findViewById(R.id.send); 
		
		  Bundle extras = getIntent().getExtras();
			if (extras != null)
			{
				// Bundle.getString gives null for an absent key, so any extras without "resid"
				// leave actionid null.
				actionid = extras.getString("resid");
				starttime.setText(extras.getString("startmenu"));
				endtime.setText(extras.getString("endmenu"));
			}
	
			RegisterButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
				   // checkFields returns true in every case, so each click starts a new
				   // AttemptSend.
				   if(checkFields())
				   {
					   new AttemptSend().execute();
				   }
				}
			});
			
			
			UserFunctions.styleButton(RegisterButton,getApplicationContext());  
			
			// Loads the button background asynchronously after the button has been styled.
			AttemptButtonBackground back = new AttemptButtonBackground(RegisterButton, getApplicationContext());
			back.execute();

		  
		  // Runs last because it uses the title string assigned above.
		  showTitleBelow();
    }
    
    
	public void setGeneral(){

		// Keeps the keyboard hidden on open; the time fields are filled through the pickers
		// instead.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    settings = getSharedPreferences("SETTINGS",0);
	    showHeader = settings.getBoolean("showheader",false);

     
        // With the header shown, header colours are applied. Otherwise the ConOver style is
        // applied, and the action bar is made an overlay with fully transparent backgrounds so the
        // content shows beneath it.
        if(showHeader)
        {
    	    UserFunctions.setHeaderColors(getApplicationContext(),getActionBar());
        }
        else{
        	getTheme().applyStyle(R.style.ConOver, true);

        	getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	        getActionBar().setBackgroundDrawable( new ColorDrawable(Color.parseColor("#00000000")));
	        getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000"))); 
        }
        //set back arrow on action bar
        getActionBar().setDisplayHomeAsUpEnabled(true);
    	db = new DatabaseHandler(getApplicationContext());
    	  // The window's root view is passed to the helpers that style the header and the back
    	  // button.
    	  View v = findViewById(android.R.id.content).getRootView();
       	 UserFunctions.setHeader(getApplicationContext(),v);
       	 UserFunctions.setBackButton(getApplicationContext(),v);
	}

	 public void setBackground()
	 {
		 ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
		 scroll.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
		 back = (LinearLayout) findViewById(R.id.back);
		 
		 // A non-empty background image setting makes the scroll view transparent so the image on
		 // back shows through; loading runs on the thread pool, off the main thread.
		 if(!settings.getString("generalbackgroundimage",null).equals(""))
		 {
	    	 scroll.setBackgroundColor(getResources().getColor(R.color.trans));
			AttemptBackground bck = new AttemptBackground();
			bck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	 
		 }
		 
	        if(!showHeader)
	        {
	    		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	     	   Display display = wm.getDefaultDisplay();
	     	   Point size = new Point();
	     	   display.getSize(size);
	     	
	     	   // With the overlay action bar, top padding moves the content below it: the screen
	     	   // height divided by "heightheader", e.g. 1920 px / 10 = 192 px.
	     	   scroll.setPadding(0, size.y/settings.getInt("heightheader", 0), 0, 0);
	        }
	        
	        showHeaderLogo();
	}
	
	 public void showTitleBelow()
	 {
		 TextView titleb = (TextView) findViewById(R.id.titlebelow);
		// Every style value below comes from "SETTINGS" strings that are parsed as integers or hex
		// colours.
		if(showTitleBelow)
		{
	        //font
	        if(!settings.getString("showtitlebelowfont",null).equals(""))
	        {
	     	   File font = new File("/sdcard/Fonts/"+settings.getString("showtitlebelowfont",null));
	     	   // The custom font is loaded from /sdcard/Fonts only when the file exists, its name
	     	   // is longer than four characters, and readFilePermission returns true.
	     	   if (font.exists() &&  settings.getString("showtitlebelowfont",null).length() > 4) 
	     	   {
						  if(UserFunctions.readFilePermission(getApplicationContext()))
						  {

				     		  Typeface typeFace=Typeface.createFromFile(font);
				     		  titleb.setTypeface(typeFace);
						  }
	     	   }
	        }
	    	
	    	//size
	    	if(Integer.parseInt(settings.getString("showtitlebelowfontsize",null)) > 0)
	    	  titleb.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize",null)));
	    	else
	    		titleb.setVisibility(View.GONE);
	    	//text color
	    	titleb.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor",null)));
    		//background color
    		int start = Integer.parseInt(settings.getString("showtitlebelowback",null),16)-16777216;
    		int down = Integer.parseInt(settings.getString("showtitlebelowback1",null),16)-16777216;
    		GradientDrawable.Orientation angle;
    		// "1" gives a horizontal gradient; any other value gives a vertical one.
    		if(settings.getString("showtitlebelowgradient",null).equals("1"))
    			angle = GradientDrawable.Orientation.LEFT_RIGHT;
    		else
    			angle =GradientDrawable.Orientation.TOP_BOTTOM;
    		GradientDrawable gd = new GradientDrawable(angle,new int[] {start,down});
    	    // The value "00000000" replaces both gradient colours with fully transparent ones
    	    // instead of the opaque result of the subtraction.
    	    if(settings.getString("showtitlebelowback",null) != null && settings.getString("showtitlebelowback",null).equals("00000000"))
    	    	gd = new GradientDrawable(angle,new int[] {0,0});   
    		if(settings.getString("showtitlebelowcorner",null).equals("1"))
    		    gd.setCornerRadius(10);
    		// Stroke width is a pixel count; the stroke colour uses the same hex-to-opaque
    		// conversion as the background.
    		gd.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder",null)),Integer.parseInt(settings.getString("showtitlebelowbordercolor",null),16) - 16777216);
    		//alignment
    		if(Integer.parseInt(settings.getString("showtitlebelowalignment",null)) == 0)	
    			titleb.setGravity(Gravity.LEFT);
    		if(Integer.parseInt(settings.getString("showtitlebelowalignment",null)) == 1)	
    			titleb.setGravity(Gravity.CENTER);
    		if(Integer.parseInt(settings.getString("showtitlebelowalignment",null)) == 2)	
    			titleb.setGravity(Gravity.RIGHT);
    		//margins
    		int mleftright =  Math.round(UserFunctions.dipToPixels(getApplicationContext(),10+settings.getInt("submenumarginleftright",0)));	 			
    		int mtopdown =  Math.round(UserFunctions.dipToPixels(getApplicationContext(),20));	
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    		params.setMargins(mleftright, mtopdown, mleftright, mtopdown);
    		 titleb.setLayoutParams(params);
    		UserFunctions.setBg(titleb,gd);
    		
    		
    		titleb.setText(title);
    		// Made visible only for a positive size, matching the earlier branch that hides it for
    		// a size of 0 or less.
    		if(Integer.parseInt(settings.getString("showtitlebelowfontsize",null)) > 0)
    			titleb.setVisibility(View.VISIBLE);
		}
		else
		  titleb.setVisibility(View.GONE);
		 
	 }
	 
		public void showHeaderLogo(){

		     WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		     Display display = wm.getDefaultDisplay();
		     Point size = new Point();
		     display.getSize(size);
	     	   
		     // All four paddings are percentages of the screen width, top and bottom included;
		     // e.g. headerpaddingtop 5 on a 1080 px wide screen gives 54 px.
		     int padleft=size.x*settings.getInt("headerpaddingleft",0)/100;
		     int padtop=size.x*settings.getInt("headerpaddingtop",0)/100;
		     int padright=size.x*settings.getInt("headerpaddingright",0)/100;
		     int padbottom=size.x*settings.getInt("headerpaddingbottom",0)/100;
		     ImageView homeIcon = (ImageView) findViewById(android.R.id.home);
		     homeIcon.setPadding(padleft,padtop,padright,padbottom);
			  
		        _root = (ViewGroup) findViewById(R.id.root);
		        // Each call creates a new ImageView and adds it to the root.
		        _view = new ImageView(this);

		        String logopath = settings.getString("logoheader",null);
		       
		         width = size.x;
		         height = size.y;
		        
		      // ImageView layout
	            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	            relativeParams.leftMargin = 0;
	            // Unlike the icon padding, this uses the raw setting in pixels minus 14, e.g. 20
	            // gives a top margin of 6 px.
	            relativeParams.topMargin = settings.getInt("headerpaddingtop",0)-14;

	            _view.setAdjustViewBounds(true);
	            // CENTER_CROP with MATCH_PARENT width fills the full width and crops any overflow.
	            _view.setScaleType(ScaleType.CENTER_CROP);
	   		 _view.setBackgroundColor(UserFunctions.getColor(null));
		        ImageLoader imgLoader = new ImageLoader(getApplicationContext());
		 		imgLoader.DisplayImage(logopath, _view);
	            
	            _view.setLayoutParams(relativeParams);	            
	            _root.addView(_view);  
        
		}
	 
    @Override
    protected void onResume() {
        super.onResume();      
    }

    @Override
    protected void onDestroy() {
        // Clears the static fields only if they belong to this instance, so destroying an older
        // instance does not clear the views of a newer one.
        if (starttime != null && starttime.getContext() == this) {
            starttime = null;
            endtime = null;
        }
        super.onDestroy();
    }
	
    
    /**
     * Opens a 24-hour picker preset to the next full hour; e.g. at 22:40 it shows 23:00, and at
     * 23:15 the calendar rolls over and it shows 0:00.
     */
    public static class TimePickerFragment1 extends DialogFragment
    implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Default to the next full hour from now
            final Calendar c = Calendar.getInstance();
            c.add(Calendar.HOUR_OF_DAY, 1);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            
            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, 00,
                true);
        }

        /**
         * Only the minute gets a leading zero: hour 9 and minute 5 give "9:05", while 14 and 30
         * give "14:30".
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        	String time;
        	if(minute < 10)
        	    time = hourOfDay + ":0" + minute;
        	else
        		time = hourOfDay + ":" + minute;
        	
        // Writes through the static field, so an instance of this screen must have run setupView
        // first.
        EditMenuActivity.starttime.setText(time);	
        
        String openTime = EditMenuActivity.starttime.getText().toString();
        String closeTime = EditMenuActivity.endtime.getText().toString();

        String[] open = openTime.split(":");
        String[] close = closeTime.split(":");
        	
        }
    }
    
    /**
     * Same as TimePickerFragment1, but preset two full hours ahead and writing into endtime.
     */
    public static class TimePickerFragment2 extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

                @Override
                public Dialog onCreateDialog(Bundle savedInstanceState) {
                    // Default to the full hour two hours from now
                    final Calendar c = Calendar.getInstance();
                    c.add(Calendar.HOUR_OF_DAY, 2);
                    int hour = c.get(Calendar.HOUR_OF_DAY);
                    
                    // Create a new instance of TimePickerDialog and return it
                    return new TimePickerDialog(getActivity(), this, hour, 00,
                        true);
                }

                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                	String time;
                	if(minute < 10)
                	    time = hourOfDay + ":0" + minute;
                	else
                		time = hourOfDay + ":" + minute;
                	
                EditMenuActivity.endtime.setText(time);        	
                }
            }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu be created, though no items are added to it.
        return true;
    }
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    // The action bar home/up closes this screen
    switch (item.getItemId()) {
    	// The home/up button closes the screen with no transition animation.
    	case android.R.id.home:
	    		finish();
	    		overridePendingTransition(0, 0);
		        return true;
    }

    return super.onOptionsItemSelected(item);
    }
    
    
	/**
	 * Saves the times in the background while showing a progress dialog, then reports the result
	 * through toasts.
	 */
	class AttemptSend extends AsyncTask<String, String, String> {
		
		 /**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		 @Override
		 protected void onPreExecute() {
		 super.onPreExecute();
		 pDialog = new ProgressDialog(EditMenuActivity.this);
		 pDialog.setMessage(getResources().getString(R.string.save_status));
		 pDialog.setIndeterminate(false);
		 pDialog.setCancelable(true);
		 pDialog.show();
		 }
		
		 
		 /**
		 * Sends the menu times to the webservice and returns its error code
		 * */
		 protected String doInBackground(String... args) {    

		  JSONObject json = null;
		  String status = null;
		  try {
   	  
			  // Reads the static EditText fields from the worker thread.
			  String startTime=starttime.getText().toString();
			  String endTime=endtime.getText().toString();
			  // Non-empty times get a fixed date prefix so the service receives a full date-time;
			  // empty strings are sent unchanged.
			  String datePrefix = "1-1-2020 ";
			  if(!startTime.equals(""))
				  startTime = datePrefix + startTime;			
			  if(!endTime.equals(""))
				  endTime = datePrefix + endTime;

				
				// The username and company id come from the locally stored user record.
				HashMap<String, String> user = db.getUserDetails();
			    List<NameValuePair> params = new ArrayList<NameValuePair>();
			    params.add(new BasicNameValuePair("username", user.get("username").toString()));
			    params.add(new BasicNameValuePair("companyid", user.get("companyid").toString()));
			    params.add(new BasicNameValuePair("resid", actionid));
			    params.add(new BasicNameValuePair("start", startTime));
			    params.add(new BasicNameValuePair("end", endTime));
			    params.add(new BasicNameValuePair("order", "1"));

			    JSONParser jsonParser = new JSONParser();
			    // All parameters, including the times, travel in a GET request.
			    json = jsonParser.makeHttpRequest(MODIFY_URL, "GET", params);
				if (json != null) {
					
					// The webservice's "ErrorCode" is returned as is. Null results when there is
					// no response; a JSON without such field gives ERR1000.
					status = json.getString("ErrorCode");
				return status;				
				}

		  } catch (JSONException e) {
		  e.printStackTrace();
		  // ERR1000 matches none of the branches in onPostExecute, so it closes the dialog without
		  // a message.
		  return "ERR1000";
		  }
		 // Reached when no JSON comes back; onPostExecute treats null as no internet connection.
		 return null;

		 
		 }
		 
		 /**
		 * After completing background task Dismiss the progress dialog
		 * **/
		 protected void onPostExecute(String status) {
		 // Dismissed first so that every outcome, including finish(), leaves no dialog open.
		 pDialog.dismiss();
		
		 
		if(status != null){
		// "0" means saved: the list is flagged to reload, a toast is shown, and the screen closes.
		if(status.equals("0")){
			
			//flag the list to reload
			ListActivity.add = true;
			

				 	String message = getResources().getString(R.string.editsaved);
				 	Toast toast = Toast.makeText(getApplicationContext(),message,
			                Toast.LENGTH_LONG);
			                 // Toasts are shown at the top center, 150 px down.
			                 toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
		                toast.show();
				    finish();
				    overridePendingTransition(0, 0);
				    
				
				 	}
				 else if(status.equals("ERR101"))  
				 { 
					 	String message = getResources().getString(R.string.ERR101);
					 	Toast toast = Toast.makeText(getApplicationContext(),message,
				                Toast.LENGTH_LONG);
				                 toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
			                toast.show();
				 } 
				 
				 else if(status.equals("ERRAPP105"))  
				 { 
					 	String message = getResources().getString(R.string.ERRAPP105);
					 	Toast toast = Toast.makeText(getApplicationContext(),message,
				                Toast.LENGTH_LONG);
				                 toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
			                toast.show();
				 } 
		}       
		else{
			// A null status means the request returned no JSON.
			Toast toast = Toast.makeText(getApplicationContext(),"Geen internetverbinding",Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 100);
			toast.show();               
		}
		 }
		 }
	
	/**
	 * Gate checked before each send; it has no conditions, so every press passes.
	 */
	public boolean checkFields(){

     return true;
	}

	
	/**
	 * Loads the general background image off the main thread and sets it on back.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
		 boolean failure = false;
		
		 @Override
		 protected void onPreExecute() {

		 }
		
		 @Override
		 protected Drawable doInBackground(String... args) {

			// Reads the path again from the preferences; an IOException leaves d null.
			String  path= getSharedPreferences("SETTINGS", 0).getString("generalbackgroundimage", null);
			  Drawable d = null;
			  try {
				  d = UserFunctions.drawableFromUrl(path);
			} catch (IOException e) {
				
			}
			  return d;
		 }
		 
		 /**
		 * Apply the loaded background image
		 * **/
		 protected void onPostExecute(Drawable d) {
			 // setBackground exists only from JELLY_BEAN on, so older versions use
			 // setBackgroundDrawable; a null d clears the background.
			 if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)	
			    back.setBackgroundDrawable(d);
			 else
				back.setBackground(d);

		 }
		 }

}
