/*
 * Lets a signed-in user view and edit a week of opening times, one start field and one end field
 * per day, for one of four kinds of opening chosen with the buttons (typeopen 0 to 3). onCreate
 * runs setupView, which applies header and background styling from the "SETTINGS" preferences,
 * ties each of the fourteen time fields to its own time-picker dialog fragment, and starts
 * AttemptUpdate to fetch the hours from the GetOpen web service. AttemptUpdate fills the fields
 * and shows the location, pickup and delivery buttons only when the server's flags allow them, and
 * pressing any of the four type buttons changes typeopen and loads again. The save button runs
 * AttemptSaveUpdate, which sends all fourteen field texts with the user details to GetChangeOpen
 * and shows a toast for the returned error code. The time fields are static so the static picker
 * fragments can write into them, and onDestroy clears them again.
 */
package nl.daldeto.dinerapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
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
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class OpenActivity extends Activity{
	
	/**
	 * Created in setGeneral. Both web tasks read the logged-in user's username, company id and
	 * language from it on their background threads, so it must exist before the first task starts.
	 */
	DatabaseHandler db;
	/**
	 * Shared by AttemptUpdate and AttemptSaveUpdate: each task creates a new non-cancelable dialog
	 * in onPreExecute and dismisses the one stored here in onPostExecute.
	 */
	ProgressDialog pDialog;
	/**
	 * These endpoint URLs are resolved when the activity object is constructed, before onCreate.
	 * STATE_URL is read by AttemptUpdate and SAVE_URL by AttemptSaveUpdate.
	 */
	String STATE_URL = UserFunctions.getWebserviceUrl("GetOpen");
	String SAVE_URL = UserFunctions.getWebserviceUrl("GetChangeOpen");
	/**
	 * Static so the static TimePickerFragment classes, which hold no reference to this activity,
	 * can write the picked time into them. Suffix a is a day's start field and b its end field;
	 * the digit runs from 0 for Sunday to 6 for Saturday, matching the layout ids.
	 */
	static EditText etext0a, etext0b, etext1a, etext1b, etext2a, etext2b, etext3a, etext3b, etext4a, etext4b;
	static EditText etext5a, etext5b, etext6a, etext6b;
	TextView text0, text1, text2, text3, text4, text5, text6;
	/**
	 * Written on AttemptUpdate's background thread from the "Open" JSON object and copied into the
	 * fields in onPostExecute. When no answer arrives they keep their previous values, which are
	 * null on the first load.
	 */
	String sun1, sun2, mon1, mon2, tue1, tue2, wed1, wed2, thu1, thu2, fri1, fri2, sat1, sat2;
	/**
	 * Server flags for delivery, table and pickup hours. After each load, each flag decides
	 * whether its button is visible; the table flag controls butlocation.
	 */
	boolean deliveryesno, tableyesno, pickupyesno;
	Button butdeliver, butpickup, butlocation;
	LinearLayout scroll;
	RelativeLayout back;
	/**
	 * The "SETTINGS" preferences, loaded in setGeneral. Every styling method below reads from
	 * them, so setGeneral has to run before any of those methods.
	 */
	SharedPreferences settings;
	/**
	 * Overwritten from the "showheader" preference in setGeneral before anything reads it, so the
	 * initial true has no effect.
	 */
	Boolean showHeader = true;
	Boolean showTitleBelow = true;
	String title;
	/**
	 * The kind of opening hours sent as the "typ" parameter: 0 restaurant, 1 location, 2 pickup, 3
	 * delivery. It is set by the matching button and starts at 0.
	 */
	int typeopen=0;
	
	/**
	 * The whole screen is built in setupView. Nothing is restored from savedInstanceState, so a
	 * recreated activity loads the hours from the server again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}

	/**
	 * Order matters here. setGeneral comes before setContentView because it may apply a theme
	 * overlay and request a window feature, and Android only allows requestFeature before content
	 * is set. setBackground and the findViewById calls need the inflated layout. showTitleBelow
	 * runs last, after title has been set.
	 */
	public void setupView(){
		
		setGeneral();
		
		//SET CONTENT
		setContentView(R.layout.activity_open);
		
		//SET BACKGROUND ACCORDING SETTINGS
		setBackground();		

		//SHOW TITLE BELOW
		showTitleBelow = settings.getBoolean("showlisttitlebelow", false);
		
		Intent i = getIntent();
		Bundle b = i.getExtras();

		title = getResources().getString(R.string.open);
		
		// When the title is drawn below the header, the action bar title is blanked so the same
		// text is not shown twice.
		if(!showTitleBelow) setTitle(title); else setTitle("");
				
		text0 = (TextView) findViewById(R.id.sun);
		text1 = (TextView) findViewById(R.id.mon);
		text2 = (TextView) findViewById(R.id.tue);
		text3 = (TextView) findViewById(R.id.wed);
		text4 = (TextView) findViewById(R.id.thu);
		text5 = (TextView) findViewById(R.id.fri);
		text6 = (TextView) findViewById(R.id.sat);
		TextView text7 = (TextView) findViewById(R.id.to1);
		TextView text8 = (TextView) findViewById(R.id.to2);
		TextView text9 = (TextView) findViewById(R.id.to3);
		TextView text10 = (TextView) findViewById(R.id.to4);
		TextView text11 = (TextView) findViewById(R.id.to5);
		TextView text12 = (TextView) findViewById(R.id.to6);
		TextView text13 = (TextView) findViewById(R.id.to7);
		
		etext0a = (EditText) findViewById(R.id.sunstart);
		etext0b = (EditText) findViewById(R.id.sunend);
		etext1a = (EditText) findViewById(R.id.monstart);
		etext1b = (EditText) findViewById(R.id.monend);
		etext2a = (EditText) findViewById(R.id.tuestart);
		etext2b = (EditText) findViewById(R.id.tueend);
		etext3a = (EditText) findViewById(R.id.wedstart);
		etext3b = (EditText) findViewById(R.id.wedend);
		etext4a = (EditText) findViewById(R.id.thustart);
		etext4b = (EditText) findViewById(R.id.thuend);
		etext5a = (EditText) findViewById(R.id.fristart);
		etext5b = (EditText) findViewById(R.id.friend);
		etext6a = (EditText) findViewById(R.id.satstart);
		etext6b = (EditText) findViewById(R.id.satend);
		
		// Every day label and every "to" separator gets the same tint color from UserFunctions.
		text0.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		text1.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		text2.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		text3.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		text4.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		text5.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		text6.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		text7.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		text8.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		text9.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		text10.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		text11.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		text12.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		text13.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		
		// On ACTION_DOWN each field opens its own picker fragment. Returning false lets the
		// EditText still handle the touch itself. The fragment class, not the listener, decides
		// which static field gets the time, so each field and its fragment class must stay paired.
		etext0a.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN: {
	        			DialogFragment newFragment = new TimePickerFragment0a();
	        			newFragment.show(getFragmentManager(), "timepicker");
	                    break;
	                }
	            }    
	            return false;
	        }
	    });
		// Same pattern as the Sunday start field; only the fragment class, and so the target
		// field, changes. The remaining twelve listeners below follow it too.
		etext0b.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN: {
	        			DialogFragment newFragment = new TimePickerFragment0b();
	        			newFragment.show(getFragmentManager(), "timepicker");
	                    break;
	                }
	            }    
	            return false;
	        }
	    });
		etext1a.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN: {
	        			DialogFragment newFragment = new TimePickerFragment1a();
	        			newFragment.show(getFragmentManager(), "timepicker");
	                    break;
	                }
	            }    
	            return false;
	        }
	    });
		etext1b.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN: {
	        			DialogFragment newFragment = new TimePickerFragment1b();
	        			newFragment.show(getFragmentManager(), "timepicker");
	                    break;
	                }
	            }    
	            return false;
	        }
	    });
		etext2a.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN: {
	        			DialogFragment newFragment = new TimePickerFragment2a();
	        			newFragment.show(getFragmentManager(), "timepicker");
	                    break;
	                }
	            }    
	            return false;
	        }
	    });
		etext2b.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN: {
	        			DialogFragment newFragment = new TimePickerFragment2b();
	        			newFragment.show(getFragmentManager(), "timepicker");
	                    break;
	                }
	            }    
	            return false;
	        }
	    });
		etext3a.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN: {
	        			DialogFragment newFragment = new TimePickerFragment3a();
	        			newFragment.show(getFragmentManager(), "timepicker");
	                    break;
	                }
	            }    
	            return false;
	        }
	    });
		etext3b.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN: {
	        			DialogFragment newFragment = new TimePickerFragment3b();
	        			newFragment.show(getFragmentManager(), "timepicker");
	                    break;
	                }
	            }    
	            return false;
	        }
	    });
		etext4a.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN: {
	        			DialogFragment newFragment = new TimePickerFragment4a();
	        			newFragment.show(getFragmentManager(), "timepicker");
	                    break;
	                }
	            }    
	            return false;
	        }
	    });
		etext4b.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN: {
	        			DialogFragment newFragment = new TimePickerFragment4b();
	        			newFragment.show(getFragmentManager(), "timepicker");
	                    break;
	                }
	            }    
	            return false;
	        }
	    });
		etext5a.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN: {
	        			DialogFragment newFragment = new TimePickerFragment5a();
	        			newFragment.show(getFragmentManager(), "timepicker");
	                    break;
	                }
	            }    
	            return false;
	        }
	    });
		etext5b.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN: {
	        			DialogFragment newFragment = new TimePickerFragment5b();
	        			newFragment.show(getFragmentManager(), "timepicker");
	                    break;
	                }
	            }    
	            return false;
	        }
	    });
		etext6a.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN: {
	        			DialogFragment newFragment = new TimePickerFragment6a();
	        			newFragment.show(getFragmentManager(), "timepicker");
	                    break;
	                }
	            }    
	            return false;
	        }
	    });
		etext6b.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN: {
	        			DialogFragment newFragment = new TimePickerFragment6b();
	        			newFragment.show(getFragmentManager(), "timepicker");
	                    break;
	                }
	            }    
	            return false;
	        }
	    });
		
		// The four type buttons act as one single-choice group. Each click styles the pressed
		// button active and the other three inactive, sets typeopen, and reloads the hours for
		// that type, which replaces whatever is in the fields at that moment.
		final Button butrestaurant = (Button)findViewById(R.id.butrestaurant);
		butlocation = (Button)findViewById(R.id.butlocation);
		butpickup = (Button)findViewById(R.id.butpickup);
		butdeliver = (Button)findViewById(R.id.butdeliver);
		
		butrestaurant.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				typeopen=0;
				UserFunctions.styleButton(butrestaurant, getApplicationContext());
				UserFunctions.styleButtonInactive(butlocation, getApplicationContext());
				UserFunctions.styleButtonInactive(butpickup, getApplicationContext());
				UserFunctions.styleButtonInactive(butdeliver, getApplicationContext());
				new AttemptUpdate().execute();
			}
		});
		// Restaurant starts styled active, matching typeopen's initial value of 0; the other three
		// start inactive.
		UserFunctions.styleButton(butrestaurant, getApplicationContext());
		
		butlocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				typeopen=1;
				UserFunctions.styleButtonInactive(butrestaurant, getApplicationContext());
				UserFunctions.styleButton(butlocation, getApplicationContext());
				UserFunctions.styleButtonInactive(butpickup, getApplicationContext());
				UserFunctions.styleButtonInactive(butdeliver, getApplicationContext());
				new AttemptUpdate().execute();
			}
		});
		UserFunctions.styleButtonInactive(butlocation, getApplicationContext());
		
		butpickup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				typeopen=2;
				UserFunctions.styleButtonInactive(butrestaurant, getApplicationContext());
				UserFunctions.styleButtonInactive(butlocation, getApplicationContext());
				UserFunctions.styleButton(butpickup, getApplicationContext());
				UserFunctions.styleButtonInactive(butdeliver, getApplicationContext());
				new AttemptUpdate().execute();
			}
		});
		UserFunctions.styleButtonInactive(butpickup, getApplicationContext());
		
		butdeliver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				typeopen=3;
				UserFunctions.styleButtonInactive(butrestaurant, getApplicationContext());
				UserFunctions.styleButtonInactive(butlocation, getApplicationContext());
				UserFunctions.styleButtonInactive(butpickup, getApplicationContext());
				UserFunctions.styleButton(butdeliver, getApplicationContext());
				new AttemptUpdate().execute();
			}
		});
		UserFunctions.styleButtonInactive(butdeliver, getApplicationContext());
		
		// The three optional buttons start hidden. AttemptUpdate.onPostExecute shows each one only
		// when its server flag is true.
		butdeliver.setVisibility(View.GONE);
		butpickup.setVisibility(View.GONE);
		butlocation.setVisibility(View.GONE);
		
		// The layout's register button is reused as the save button by changing its label.
		Button updatel = (Button)findViewById(R.id.register);
		updatel.setText(getString(R.string.save));
		
		updatel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AttemptSaveUpdate().execute();
			}
		});
		
		UserFunctions.styleButton(updatel, getApplicationContext());
		// AttemptButtonBackground gets the save button and the application context and runs
		// through the plain execute(). AttemptUpdate, started at the end of this method, also uses
		// execute(), so on the default serial executor it runs after this task.
		new AttemptButtonBackground(updatel, getApplicationContext()).execute();
		
		LinearLayout subscreen = (LinearLayout)findViewById(R.id.subscreen);
		// Both margins are stored as integer strings. A missing key gives null, and
		// Integer.parseInt(null) throws NumberFormatException, so the keys must be present.
		int listmargin = Integer.parseInt(settings.getString("listmargin", null));
		int listmarginleftright = Integer.parseInt(settings.getString("listmarginleftright", null));
		
		// The left and right margins use listmarginleftright and the top uses listmargin, each
		// converted from dp to pixels by UserFunctions.dipToPixels. The bottom margin stays 0.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(subscreen.getLayoutParams()); 
		layoutParams.setMargins(
				(int)UserFunctions.dipToPixels(getApplicationContext(), (float)(listmarginleftright)), //left
				(int)UserFunctions.dipToPixels(getApplicationContext(), (float)(listmargin)), //top
				(int)UserFunctions.dipToPixels(getApplicationContext(), (float)(listmarginleftright)), //right
				0); // bottom
		subscreen.setLayoutParams(layoutParams);
		
		// First load, for typeopen 0, the restaurant hours.
		new AttemptUpdate().execute();
		
		//SHOW TITLE BELOW
		showTitleBelow();
	}
	
	/**
	 * With "showheader" on, UserFunctions colors the action bar. Otherwise the ConOver style and
	 * FEATURE_ACTION_BAR_OVERLAY make the action bar float over the content with the "headerback"
	 * color, and setBackground later pads the content down to clear it. The database handler is
	 * also created here, so it exists before setupView starts any task.
	 */
	public void setGeneral(){
		
		//SET HEADER ON VISIBLE
		settings = getSharedPreferences("SETTINGS", 0);
	    showHeader = settings.getBoolean("showheader", false);
		
		if(showHeader){
		        //SET COLOR HEADER
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
			
		}else{
			//SET OVERLAY THEME
		    getTheme().applyStyle(R.style.ConOver, true);
			//ENABLE ACTIONBAR OVERLAY
	        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	        //SET ACTIONBAR BACKGROUND
			getActionBar().setBackgroundDrawable(new ColorDrawable(UserFunctions.getColor(settings.getString("headerback", null))));
			// The stacked bar under the action bar gets the same "headerback" color as the action
			// bar itself.
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(UserFunctions.getColor(settings.getString("headerback", null))));
		}
		
		//ENABLE BACKKEY
	    getActionBar().setDisplayHomeAsUpEnabled(true);
		
		//START DB HANDLER
		db = new DatabaseHandler(getApplicationContext());
		
		//SHOW BANNER
		UserFunctions.ShowBanner(getApplicationContext(), this);
		
		//SET HEADERBAR
		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());

		//SET BACKKEY
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}
	
	/**
	 * The root LinearLayout takes the configured background color. When a background image is set,
	 * that layout turns transparent and AttemptBackground loads the image into the RelativeLayout
	 * "back" behind it.
	 */
	public void setBackground(){
		
		//SET BACKGROUND
		scroll = (LinearLayout)findViewById(R.id.vi);
		scroll.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));

		if(!showHeader){
			//RECALC SCREEN ACCORDING PERCENTAGE
			Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		    Point size = new Point();
		    int height;
		        display.getSize(size);
		        // In overlay mode the top padding is the screen height divided by "heightheader".
		        // Example: a screen 1920 px tall with heightheader 10 gives 192 px of padding, so
		        // the content starts below the floating header.
		        height = size.y/settings.getInt("heightheader", 0);
		        scroll.setPadding(0, height, 0, 0);
		}
		
		// The "generalbackgroundimage" and "textbackgroundcolor" keys must be stored, because
		// equals is called on the value returned. An empty string leaves that option off.
		back = (RelativeLayout) findViewById(R.id.back);
		//SHOW BACKGROUNDIMAGE
		if(!settings.getString("generalbackgroundimage", null).equals("")){
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));
			// executeOnExecutor with THREAD_POOL_EXECUTOR runs the image download in parallel
			// instead of queuing it behind the other tasks on the serial default executor.
			new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		//SHOW BACKGROUNDCOLOR TEXT
		if(!settings.getString("textbackgroundcolor", null).equals("")){
			LinearLayout subscreen = (LinearLayout)findViewById(R.id.subscreen);
			// Only the inner subscreen gets the text background color; the outer background stays
			// as set above.
			subscreen.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
		}
		
		//SHOW HEADERLOGO
		showHeaderLogo();
		
	}
	
	/**
	 * Styles the optional title shown below the header entirely from "showtitlebelow…"
	 * preferences, or hides the view when the feature is off. Every string key it reads must be
	 * present, because the values are parsed or compared without null checks except for
	 * showtitlebelowback.
	 */
	public void showTitleBelow(){
		
		TextView titletext = (TextView)findViewById(R.id.titlebelow);
		
		if(showTitleBelow){
			//SHOW FONT?
			if(!settings.getString("showtitlebelowfont", null).equals("")){
			    // The font is looked up by its stored name under /sdcard/Fonts.
			    File fontFile = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));

			    // The font is used only if the file exists, the name is longer than four
			    // characters, and UserFunctions reports read permission; in any other case the
			    // default typeface stays.
			    if ( fontFile.exists() && settings.getString("showtitlebelowfont", null).length()>4)
			    	if(UserFunctions.readFilePermission(getApplicationContext()))
			    		titletext.setTypeface(Typeface.createFromFile(fontFile));
			}
					
			//SHOW FONTSIZE?
			if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0) titletext.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
			else titletext.setVisibility(TextView.GONE);
						
			//SHOW FONTCOLOR?
			titletext.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			
			//SHOW BACKCOLOR?
			GradientDrawable g = new GradientDrawable(
					settings.getString("showtitlebelowgradient", null).equals("1") ? Orientation.LEFT_RIGHT:Orientation.TOP_BOTTOM,
					new int[] {Integer.parseInt(settings.getString("showtitlebelowback", null),16)-16777216 ,Integer.parseInt(settings.getString("showtitlebelowback1", null),16)-16777216});
			// The gradient just built uses two hex colors, left to right when
			// "showtitlebelowgradient" is "1" and top to bottom otherwise. Subtracting 16777216
			// (0x1000000) from a six-digit hex value fills the top byte with FF in two's
			// complement, so "336699" parses to 0x336699 and becomes 0xFF336699, a fully opaque
			// color. A stored "00000000" instead rebuilds the gradient with both colors 0, which
			// is fully transparent.
			if(settings.getString("showtitlebelowback", null)!=null && settings.getString("showtitlebelowback", null).equals("00000000"))
				g = new GradientDrawable(
					settings.getString("showtitlebelowgradient", null).equals("1") ? Orientation.LEFT_RIGHT:Orientation.TOP_BOTTOM,
					new int[] {0,0});
			// Corner "1" rounds by a radius of 10. The stroke that follows takes its width from
			// showtitlebelowborder and its color from the same hex arithmetic as the fill.
			if(settings.getString("showtitlebelowcorner", null).equals("1")) g.setCornerRadius(10f);
			
			//SHOW BORDER
			g.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)),Integer.parseInt(settings.getString("showtitlebelowbordercolor", null),16)-16777216);

			//SHOW ALIGNMENT?
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==0) titletext.setGravity(Gravity.LEFT);
			// Alignment 0 is left, set just above, 1 is centered and 2 is right. Any other value
			// keeps the gravity from the layout.
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==1) titletext.setGravity(Gravity.CENTER);
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==2) titletext.setGravity(Gravity.RIGHT);
					
			//SHOW MARGIN
			int pixelleftright = Math.round(UserFunctions.dipToPixels(getApplicationContext(), settings.getInt("submenumarginleftright", 0)+10));
			// Left and right margins both come from the int preference submenumarginleftright plus
			// 10 dp; top and bottom both use 20 dp.
			int pixelrightright = Math.round(UserFunctions.dipToPixels(getApplicationContext(), settings.getInt("submenumarginleftright", 0)+10));
			int pixeltop = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	        layoutParams.setMargins(pixelleftright, pixeltop, pixelrightright, pixeltop);
			titletext.setLayoutParams(layoutParams);
					
			//SHOW SETTINGS
			UserFunctions.setBg(titletext, g);				
			// UserFunctions.setBg applies the gradient as the title's background.
			titletext.setText(title);
			// A size of 0 or less made the title GONE further up, so it becomes visible again only
			// for a positive size.
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0) titletext.setVisibility(TextView.VISIBLE);
				
		}else{
			titletext.setVisibility(TextView.GONE);
		}
	}
	
	/**
	 * All four header paddings are percentages of the screen width (size.x), the top and bottom
	 * ones included. Example: a screen 1080 px wide with headerpaddingleft 5 gives 54 px of left
	 * padding. A logo image loaded from the "logoheader" URL is then added on top of the "back"
	 * layout.
	 */
	public void showHeaderLogo(){
		//RECALC SCREEN ACCORDING PERCENTAGE
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		Point size = new Point();
		    
		display.getSize(size);
		int newwidthleft = size.x*settings.getInt("headerpaddingleft",0)/100;
		int newwidthtop = size.x*settings.getInt("headerpaddingtop",0)/100;
		int newwidthright = size.x*settings.getInt("headerpaddingright",0)/100;
		int newwidthbottom = size.x*settings.getInt("headerpaddingbottom",0)/100;
		 
		// The padding goes on the action bar's home icon view, found by android.R.id.home.
		ImageView view = (ImageView) findViewById(android.R.id.home);
		view.setPadding(newwidthleft, newwidthtop, newwidthright, newwidthbottom);
		
		  //SHOW HEADERLOGO
		    _root = (ViewGroup) findViewById(R.id.back);
			// A new ImageView is added to "back" on every call; setupView calls this method once,
			// through setBackground.
			_view = new ImageView(OpenActivity.this);
		  
		    String _url = settings.getString("logoheader", null);
			width = size.x;
			height = size.y;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = 0;
			// The top margin is headerpaddingtop minus 14, used as raw pixels and not as a
			// percentage, so values under 14 give a negative margin that moves the logo up.
			layoutParams.topMargin = settings.getInt("headerpaddingtop",0)-14;
				
			_view.setAdjustViewBounds(true);
			_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			_view.setBackgroundColor(UserFunctions.getColor(null));
						
			//Image Loader on web
			ImageLoader imgLoader = new ImageLoader(getApplicationContext());
			// ImageLoader is handed the URL and the target view; the view is then given its layout
			// params and attached to the root.
			imgLoader.DisplayImage(_url, _view);
			_view.setLayoutParams(layoutParams);
			_root.addView(_view);
				
			
        }

	/**
	 * Screen width and height, recorded by showHeaderLogo.
	 */
	int width, height;
	ViewGroup _root;
	ImageView _view;
	
    @Override
    protected void onDestroy() {
        // The fields are cleared only while they still belong to this instance. If another
        // OpenActivity has since assigned its own views to them, those are left alone. Clearing
        // also stops the static fields from holding on to this destroyed activity's views.
        if (etext0a != null && etext0a.getContext() == this) {
            etext0a = etext0b = etext1a = etext1b = etext2a = etext2b = etext3a = etext3b = etext4a = etext4b = etext5a = etext5b = etext6a = etext6b = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
         
    }
    
	//ENABLE BACKKEY
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// The home/up button finishes the screen, and the transition animation is turned off.
		switch(item.getItemId()){
			case android.R.id.home:
			finish();
			overridePendingTransition(0, 0);
			return true;
			}
		return super.onOptionsItemSelected(item);
	}
	
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	      // Returns true without adding items, so no menu entries come from this screen.
	      return true;
	      
	   }
	 
	 /**
	  * Downloads the "generalbackgroundimage" URL on a background thread and sets the result as
	  * the background of "back".
	  */
	 class AttemptBackground extends AsyncTask<String, String, Drawable>{
			boolean failure = false;

			@Override
			protected Drawable doInBackground(String... args) {
				Drawable result = null;
				
				// The preference is read again here rather than passed in, because the task is
				// started with no arguments.
				String _url = getSharedPreferences("SETTINGS", 0).getString("generalbackgroundimage", null);
				
				try{
				 // An IOException is swallowed, leaving result null, which is then passed to
				 // onPostExecute as is.
				 result = UserFunctions.drawableFromUrl(_url);
				}
				catch(IOException e){}
				return result;
			 }
			
			@Override
			protected void onPreExecute(){
			}

			 @Override
	            protected void onPostExecute(Drawable result) {
	            	// View.setBackground was added in API 16 (JELLY_BEAN), so older versions use
	            	// the deprecated setBackgroundDrawable for the same effect.
	            	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { 
		                back.setBackgroundDrawable(result);
		            }
		            else {
		            	back.setBackground(result);
		            }
	            }
		 }
		
		/**
		 * Loads the hours for the current typeopen. The background thread only stores values in
		 * fields; onPostExecute then copies them into the views on the UI thread.
		 */
		class AttemptUpdate extends AsyncTask<String, String, String> {
			boolean failure = false;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is not cancelable, so the screen stays blocked until onPostExecute
				// dismisses it.
				pDialog = new ProgressDialog(OpenActivity.this);
				pDialog.setMessage(getResources().getString(R.string.load_status));
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			}

			@Override
			protected String doInBackground(String... args) {
				try {
					//GET USER DETAILS
					HashMap<String,String> user = new HashMap<String, String>();
			    	// The user row gives the username, company id and language sent with each
			    	// request.
			    	user = db.getUserDetails();
			    	
			    	List<NameValuePair> params = new ArrayList<NameValuePair>();

			    	//REQUEST PARAMETERS
					params.add(new BasicNameValuePair("username", user.get("username").toString()));
					params.add(new BasicNameValuePair("parcid", user.get("companyid").toString()));
					params.add(new BasicNameValuePair("language", user.get("lang").toString()));
					// The type is sent as a decimal string, for example "2" for pickup.
					params.add(new BasicNameValuePair("typ", typeopen+""));
					
					JSONObject json;
					JSONParser jsonParser = new JSONParser();
					
					//GET OPENING HOURS AS JSON
					json = jsonParser.makeHttpRequest(STATE_URL, "GET", params);
					
					// With no answer (null json) nothing is updated, and onPostExecute shows the
					// values from the previous load again.
					if (json != null) {
						// All fourteen time values are taken with toString, so a numeric or null
						// JSON value still becomes text.
						JSONObject item = (JSONObject) json.get("Open");
						   sun1 = item.get("SundayStart").toString();
						   sun2 = item.get("SundayEnd").toString();
						   mon1 = item.get("MondayStart").toString();
						   mon2 = item.get("MondayEnd").toString();
						   tue1 = item.get("TuesdayStart").toString();
						   tue2 = item.get("TuesdayEnd").toString();
						   wed1 = item.get("WednesdayStart").toString();
						   wed2 = item.get("WednesdayEnd").toString();
						   thu1 = item.get("ThursdayStart").toString();
						   thu2 = item.get("ThursdayEnd").toString();
						   fri1 = item.get("FridayStart").toString();
						   fri2 = item.get("FridayEnd").toString();
						   sat1 = item.get("SaturdayStart").toString();
						   sat2 = item.get("SaturdayEnd").toString();
						   // getBoolean throws JSONException if a flag is missing or not
						   // convertible to a boolean. The time strings read before it keep their
						   // new values.
						   deliveryesno = item.getBoolean("DeliverYesNo");
						   pickupyesno = item.getBoolean("PickupYesNo");
						   tableyesno = item.getBoolean("TableYesNo");
						   
					}
				} catch (JSONException e) {
					// The exception is only printed, and the task still returns normally, so
					// onPostExecute runs with whatever was stored.
					e.printStackTrace();
		        }
				// The return value is not used; onPostExecute reads the shared fields instead.
				return null;
			}
			

			/**
			 * Dismisses the dialog, writes the start and end times into the fourteen fields, and
			 * shows or hides the three optional buttons from the server flags.
			 */
			protected void onPostExecute(String result) {
				pDialog.dismiss();
				etext0a.setText(sun1);
				etext0b.setText(sun2);
				etext1a.setText(mon1);
				etext1b.setText(mon2);
				etext2a.setText(tue1);
				etext2b.setText(tue2);
				etext3a.setText(wed1);
				etext3b.setText(wed2);
				etext4a.setText(thu1);
				etext4b.setText(thu2);
				etext5a.setText(fri1);
				etext5b.setText(fri2);
				etext6a.setText(sat1);
				etext6b.setText(sat2);
				// Each optional button is set explicitly both ways, so switching type can hide a
				// button that an earlier load showed.
				if(deliveryesno) butdeliver.setVisibility(View.VISIBLE);else butdeliver.setVisibility(View.GONE);
				if(pickupyesno) butpickup.setVisibility(View.VISIBLE);else butpickup.setVisibility(View.GONE);
				if(tableyesno) butlocation.setVisibility(View.VISIBLE);else butlocation.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Sends the currently shown hours for the current typeopen to SAVE_URL and returns the
		 * server's "ErrorCode" string, or null when there is no answer.
		 */
		class AttemptSaveUpdate extends AsyncTask<String, String, String> {
			boolean failure = false;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(OpenActivity.this);
				pDialog.setMessage(getResources().getString(R.string.save_status));
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			}

			@Override
			protected String doInBackground(String... args) {
				String error=null;
				try {
					//GET USER DETAILS
					HashMap<String,String> user = new HashMap<String, String>();
			    	user = db.getUserDetails();
			    	
			    	List<NameValuePair> params = new ArrayList<NameValuePair>();

			    	//REQUEST PARAMETERS
					params.add(new BasicNameValuePair("username", user.get("username").toString()));
					params.add(new BasicNameValuePair("parcid", user.get("companyid").toString()));
					params.add(new BasicNameValuePair("language", user.get("lang").toString()));
					// typeopen chooses which set of hours the server overwrites, so it must match
					// the type whose hours are on screen.
					params.add(new BasicNameValuePair("typ", typeopen+""));
					// Field texts are sent as they are. A time set through a picker has the form
					// hours:minutes, such as "9:05"; a field never touched still holds the text
					// from the last load.
					params.add(new BasicNameValuePair("sunstart", etext0a.getText().toString()));
					params.add(new BasicNameValuePair("sunend", etext0b.getText().toString()));
					params.add(new BasicNameValuePair("monstart", etext1a.getText().toString()));
					params.add(new BasicNameValuePair("monend", etext1b.getText().toString()));
					params.add(new BasicNameValuePair("tuestart", etext2a.getText().toString()));
					params.add(new BasicNameValuePair("tueend", etext2b.getText().toString()));
					params.add(new BasicNameValuePair("wedstart", etext3a.getText().toString()));
					params.add(new BasicNameValuePair("wedend", etext3b.getText().toString()));
					params.add(new BasicNameValuePair("thustart", etext4a.getText().toString()));
					params.add(new BasicNameValuePair("thuend", etext4b.getText().toString()));
					params.add(new BasicNameValuePair("fristart", etext5a.getText().toString()));
					params.add(new BasicNameValuePair("friend", etext5b.getText().toString()));
					params.add(new BasicNameValuePair("satstart", etext6a.getText().toString()));
					params.add(new BasicNameValuePair("satend", etext6b.getText().toString()));
					
					JSONObject json;
					JSONParser jsonParser = new JSONParser();
					
					//SAVE OPENING HOURS
					json = jsonParser.makeHttpRequest(SAVE_URL, "GET", params);
					// null json (no answer) leaves error null
					if (json != null)
						error = json.getString("ErrorCode");
					
				} catch (JSONException e) {
					// A JSONException, for example a missing "ErrorCode", is printed and error
					// stays null, the same as no answer.
					e.printStackTrace();
		        }
				
				// Only "0" counts as saved in onPostExecute; any other value, null included, goes
				// to Errors.getError.
				return error;
			}
			

			/**
			 * The saved message is shown only for ErrorCode "0"; otherwise the code's own text, or
			 * the no-server text when there was no answer.
			 */
			protected void onPostExecute(String errorCode) {
				pDialog.dismiss();
				
				String text = "0".equals(errorCode) ? getResources().getString(R.string.editsaved)
						: Errors.getError(errorCode, getApplicationContext());
				Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
				// The toast is placed at the top, centered, 150 px down from the top edge.
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
				toast.show();
			}
		}
		
		/**
		 * Static nested DialogFragment, so the framework can recreate it without a reference to
		 * the activity. It writes the chosen time into the static field etext0a, the Sunday start.
		 */
		public static class TimePickerFragment0a extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		    @Override
		    public Dialog onCreateDialog(Bundle savedInstanceState) {
		        // Use the next full hour as the default value for the picker
		        final Calendar c = Calendar.getInstance();
		        // Adding one hour rolls over at midnight: at 23:40 the hour becomes 0, so the
		        // picker opens at 0:00. The last argument true selects 24-hour mode.
		        c.add(Calendar.HOUR_OF_DAY, 1);
		        int hour = c.get(Calendar.HOUR_OF_DAY);

		        // Create a new instance of TimePickerDialog and return it
		        return new TimePickerDialog(getActivity(), this, hour, 0, true);
		    }

		    /**
		     * The hour is not padded but the minute is padded to two digits: hour 9 and minute 5
		     * give "9:05", and 14 and 30 give "14:30".
		     */
		    public void onTimeSet(TimePicker view, int hour, int minute) {
		        String m = minute<10 ? hour+":"+"0"+minute : hour+":"+minute;
		        etext0a.setText(m);
		    }
		}
		
		/**
		 * Same picker as TimePickerFragment0a, but the time goes into etext0b, the Sunday end.
		 */
		public static class TimePickerFragment0b extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		    @Override
		    public Dialog onCreateDialog(Bundle savedInstanceState) {
		        // Use the next full hour as the default value for the picker
		        final Calendar c = Calendar.getInstance();
		        c.add(Calendar.HOUR_OF_DAY, 1);
		        int hour = c.get(Calendar.HOUR_OF_DAY);

		        // Create a new instance of TimePickerDialog and return it
		        return new TimePickerDialog(getActivity(), this, hour, 0, true);
		    }

		    public void onTimeSet(TimePicker view, int hour, int minute) {
		        String m = minute<10 ? hour+":"+"0"+minute : hour+":"+minute;
		        etext0b.setText(m);
		    }
		}
		
		/**
		 * Same picker, writing into etext1a, the Monday start.
		 */
		public static class TimePickerFragment1a extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		    @Override
		    public Dialog onCreateDialog(Bundle savedInstanceState) {
		        // Use the next full hour as the default value for the picker
		        final Calendar c = Calendar.getInstance();
		        c.add(Calendar.HOUR_OF_DAY, 1);
		        int hour = c.get(Calendar.HOUR_OF_DAY);

		        // Create a new instance of TimePickerDialog and return it
		        return new TimePickerDialog(getActivity(), this, hour, 0, true);
		    }

		    public void onTimeSet(TimePicker view, int hour, int minute) {
		        String m = minute<10 ? hour+":"+"0"+minute : hour+":"+minute;
		        etext1a.setText(m);
		    }
		}
		
		/**
		 * Same picker, writing into etext1b, the Monday end.
		 */
		public static class TimePickerFragment1b extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		    @Override
		    public Dialog onCreateDialog(Bundle savedInstanceState) {
		        // Use the next full hour as the default value for the picker
		        final Calendar c = Calendar.getInstance();
		        c.add(Calendar.HOUR_OF_DAY, 1);
		        int hour = c.get(Calendar.HOUR_OF_DAY);

		        // Create a new instance of TimePickerDialog and return it
		        return new TimePickerDialog(getActivity(), this, hour, 0, true);
		    }

		    public void onTimeSet(TimePicker view, int hour, int minute) {
		        String m = minute<10 ? hour+":"+"0"+minute : hour+":"+minute;
		        etext1b.setText(m);
		    }
		}
		
		/**
		 * Same picker, writing into etext2a, the Tuesday start.
		 */
		public static class TimePickerFragment2a extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		    @Override
		    public Dialog onCreateDialog(Bundle savedInstanceState) {
		        // Use the next full hour as the default value for the picker
		        final Calendar c = Calendar.getInstance();
		        c.add(Calendar.HOUR_OF_DAY, 1);
		        int hour = c.get(Calendar.HOUR_OF_DAY);

		        // Create a new instance of TimePickerDialog and return it
		        return new TimePickerDialog(getActivity(), this, hour, 0, true);
		    }

		    public void onTimeSet(TimePicker view, int hour, int minute) {
		        String m = minute<10 ? hour+":"+"0"+minute : hour+":"+minute;
		        etext2a.setText(m);
		    }
		}
		
		/**
		 * Same picker, writing into etext2b, the Tuesday end.
		 */
		public static class TimePickerFragment2b extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		    @Override
		    public Dialog onCreateDialog(Bundle savedInstanceState) {
		        // Use the next full hour as the default value for the picker
		        final Calendar c = Calendar.getInstance();
		        c.add(Calendar.HOUR_OF_DAY, 1);
		        int hour = c.get(Calendar.HOUR_OF_DAY);

		        // Create a new instance of TimePickerDialog and return it
		        return new TimePickerDialog(getActivity(), this, hour, 0, true);
		    }

		    public void onTimeSet(TimePicker view, int hour, int minute) {
		        String m = minute<10 ? hour+":"+"0"+minute : hour+":"+minute;
		        etext2b.setText(m);
		    }
		}
		
		/**
		 * Same picker, writing into etext3a, the Wednesday start.
		 */
		public static class TimePickerFragment3a extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		    @Override
		    public Dialog onCreateDialog(Bundle savedInstanceState) {
		        // Use the next full hour as the default value for the picker
		        final Calendar c = Calendar.getInstance();
		        c.add(Calendar.HOUR_OF_DAY, 1);
		        int hour = c.get(Calendar.HOUR_OF_DAY);

		        // Create a new instance of TimePickerDialog and return it
		        return new TimePickerDialog(getActivity(), this, hour, 0, true);
		    }

		    public void onTimeSet(TimePicker view, int hour, int minute) {
		        String m = minute<10 ? hour+":"+"0"+minute : hour+":"+minute;
		        etext3a.setText(m);
		    }
		}
		
		/**
		 * Same picker, writing into etext3b, the Wednesday end.
		 */
		public static class TimePickerFragment3b extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		    @Override
		    public Dialog onCreateDialog(Bundle savedInstanceState) {
		        // Use the next full hour as the default value for the picker
		        final Calendar c = Calendar.getInstance();
		        c.add(Calendar.HOUR_OF_DAY, 1);
		        int hour = c.get(Calendar.HOUR_OF_DAY);

		        // Create a new instance of TimePickerDialog and return it
		        return new TimePickerDialog(getActivity(), this, hour, 0, true);
		    }

		    public void onTimeSet(TimePicker view, int hour, int minute) {
		        String m = minute<10 ? hour+":"+"0"+minute : hour+":"+minute;
		        etext3b.setText(m);
		    }
		}
		
		/**
		 * Same picker, writing into etext4a, the Thursday start.
		 */
		public static class TimePickerFragment4a extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		    @Override
		    public Dialog onCreateDialog(Bundle savedInstanceState) {
		        // Use the next full hour as the default value for the picker
		        final Calendar c = Calendar.getInstance();
		        c.add(Calendar.HOUR_OF_DAY, 1);
		        int hour = c.get(Calendar.HOUR_OF_DAY);

		        // Create a new instance of TimePickerDialog and return it
		        return new TimePickerDialog(getActivity(), this, hour, 0, true);
		    }

		    public void onTimeSet(TimePicker view, int hour, int minute) {
		        String m = minute<10 ? hour+":"+"0"+minute : hour+":"+minute;
		        etext4a.setText(m);
		    }
		}
		
		/**
		 * Same picker, writing into etext4b, the Thursday end.
		 */
		public static class TimePickerFragment4b extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		    @Override
		    public Dialog onCreateDialog(Bundle savedInstanceState) {
		        // Use the next full hour as the default value for the picker
		        final Calendar c = Calendar.getInstance();
		        c.add(Calendar.HOUR_OF_DAY, 1);
		        int hour = c.get(Calendar.HOUR_OF_DAY);

		        // Create a new instance of TimePickerDialog and return it
		        return new TimePickerDialog(getActivity(), this, hour, 0, true);
		    }

		    public void onTimeSet(TimePicker view, int hour, int minute) {
		        String m = minute<10 ? hour+":"+"0"+minute : hour+":"+minute;
		        etext4b.setText(m);
		    }
		}
		
		/**
		 * Same picker, writing into etext5a, the Friday start.
		 */
		public static class TimePickerFragment5a extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		    @Override
		    public Dialog onCreateDialog(Bundle savedInstanceState) {
		        // Use the next full hour as the default value for the picker
		        final Calendar c = Calendar.getInstance();
		        c.add(Calendar.HOUR_OF_DAY, 1);
		        int hour = c.get(Calendar.HOUR_OF_DAY);

		        // Create a new instance of TimePickerDialog and return it
		        return new TimePickerDialog(getActivity(), this, hour, 0, true);
		    }

		    public void onTimeSet(TimePicker view, int hour, int minute) {
		        String m = minute<10 ? hour+":"+"0"+minute : hour+":"+minute;
		        etext5a.setText(m);
		    }
		}
		
		/**
		 * Same picker, writing into etext5b, the Friday end.
		 */
		public static class TimePickerFragment5b extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		    @Override
		    public Dialog onCreateDialog(Bundle savedInstanceState) {
		        // Use the next full hour as the default value for the picker
		        final Calendar c = Calendar.getInstance();
		        c.add(Calendar.HOUR_OF_DAY, 1);
		        int hour = c.get(Calendar.HOUR_OF_DAY);

		        // Create a new instance of TimePickerDialog and return it
		        return new TimePickerDialog(getActivity(), this, hour, 0, true);
		    }

		    public void onTimeSet(TimePicker view, int hour, int minute) {
		        String m = minute<10 ? hour+":"+"0"+minute : hour+":"+minute;
		        etext5b.setText(m);
		    }
		}
		
		/**
		 * Same picker, writing into etext6a, the Saturday start.
		 */
		public static class TimePickerFragment6a extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		    @Override
		    public Dialog onCreateDialog(Bundle savedInstanceState) {
		        // Use the next full hour as the default value for the picker
		        final Calendar c = Calendar.getInstance();
		        c.add(Calendar.HOUR_OF_DAY, 1);
		        int hour = c.get(Calendar.HOUR_OF_DAY);

		        // Create a new instance of TimePickerDialog and return it
		        return new TimePickerDialog(getActivity(), this, hour, 0, true);
		    }

		    public void onTimeSet(TimePicker view, int hour, int minute) {
		        String m = minute<10 ? hour+":"+"0"+minute : hour+":"+minute;
		        etext6a.setText(m);
		    }
		}
		
		/**
		 * Same picker, writing into etext6b, the Saturday end, the last of the fourteen fields.
		 */
		public static class TimePickerFragment6b extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		    @Override
		    public Dialog onCreateDialog(Bundle savedInstanceState) {
		        // Use the next full hour as the default value for the picker
		        final Calendar c = Calendar.getInstance();
		        c.add(Calendar.HOUR_OF_DAY, 1);
		        int hour = c.get(Calendar.HOUR_OF_DAY);

		        // Create a new instance of TimePickerDialog and return it
		        return new TimePickerDialog(getActivity(), this, hour, 0, true);
		    }

		    public void onTimeSet(TimePicker view, int hour, int minute) {
		        String m = minute<10 ? hour+":"+"0"+minute : hour+":"+minute;
		        etext6b.setText(m);
		    }
		}
}
