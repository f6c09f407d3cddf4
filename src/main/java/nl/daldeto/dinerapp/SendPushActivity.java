/*
 * Shows a form for sending a push message: it loads groups, buttons and subs from a web service,
 * lets the user pick them in three spinners, takes a title, message, date and hour, and sends
 * these back. onCreate styles the window, sets the layout and background, then starts AttemptGet.
 * Only when that load returns code "0" does setupView build the spinners and form, so arr1..arr3
 * and arrjson1..arrjson3 are filled before any adapter reads them. Choosing a button in the second
 * spinner refilters the third. The send button runs checkFields and then AttemptSend, which maps
 * the chosen names back to ids and reports the server's answer; styling throughout comes from the
 * SETTINGS preferences.
 */
package nl.daldeto.dinerapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the form state that the UI thread and the three AsyncTask inner classes share; the tasks
 * read and write its fields directly.
 */
public class SendPushActivity extends Activity {
	
	/**
	 * Shared by AttemptGet and AttemptSend: each task creates a new dialog in onPreExecute and
	 * dismisses the current one in onPostExecute.
	 */
	ProgressDialog pDialog;
	String catid="";
	/**
	 * Endpoint that returns the groups, buttons and subs for the form.
	 */
	String GET_URL = UserFunctions.getWebserviceUrl("GetSendPushAppInfo");
	/**
	 * Endpoint that receives the filled form.
	 */
	String ADD_URL = UserFunctions.getWebserviceUrl("GetSendPushApp");	
	DatabaseHandler db;
	/**
	 * These fields are static. They point to the views of the last activity that ran setupView
	 * until that activity is destroyed; the picker fragments write into their own activity's views.
	 */
	static EditText from;
	static EditText to;
	EditText titlename, subtitle;
	Spinner spinner1, spinner2, spinner3;
	ArrayAdapter<String> spinnerArrayAdapter1, spinnerArrayAdapter2, spinnerArrayAdapter3;
	/**
	 * arr1 and arr2 hold display names in the same order as the JSON objects in arrjson1 and
	 * arrjson2; arr3 holds only the titles of subs under the chosen button, while arrjson3 keeps
	 * every sub.
	 */
	ArrayList<String> arr1 = new ArrayList<String>();
	ArrayList<String> arr2 = new ArrayList<String>();
	ArrayList<String> arr3 = new ArrayList<String>();
    ArrayList<JSONObject> arrjson1 = new ArrayList<JSONObject>();
    ArrayList<JSONObject> arrjson2 = new ArrayList<JSONObject>();
    ArrayList<JSONObject> arrjson3 = new ArrayList<JSONObject>();
	SharedPreferences settings;
    /**
     * Last ErrorMessage from a server response; it is written on a background thread and read
     * later in onPostExecute.
     */
    String strerror;
    int height,width;
    ViewGroup rootView;
    ImageView logoView; 
    LinearLayout back;
	boolean sendmesdiscount = false;
	/**
	 * Read in setGeneral; false means a transparent action bar overlaid on the content, plus extra
	 * top padding in setBackground.
	 */
	Boolean showHeader = true;
	String title;
	/**
	 * When true, the page title is drawn in the titlebelow view instead of the action bar.
	 */
	Boolean showTitleBelow = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// setGeneral must run before setContentView because it calls requestFeature, which Android
		// accepts only before content is added.
		setGeneral();
		setContentView(R.layout.activity_sendpush);	
		setBackground();
		// The form stays unwired until this load succeeds; see AttemptGet.onPostExecute.
		new AttemptGet().execute();
	}

	/**
	 * Builds the form after a successful load: three styled spinners over arr1..arr3, the date and
	 * hour fields with their pickers, and the send button. It then applies font, size and colour
	 * from the settings to every label and field.
	 */
	public void setupView() {
		showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);
    	title = getResources().getString(R.string.sendmes);
    	if(!showTitleBelow) 
    		setTitle(title);    	
    	
    	else
    		setTitle("");   
		getIntent().getExtras();
		

		spinner1 = (Spinner) findViewById(R.id.spinner1);
		// Each adapter restyles its rows on every getView. The font file named by textfont under
		// /sdcard/Fonts is applied only if the name is longer than four characters, the file
		// exists and read permission is granted. textfontsize must parse as a decimal integer and
		// is used only when it is above zero.
		spinnerArrayAdapter1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner, arr1) {

			public View getView(int position, View convertView, ViewGroup parent) {

				View v = super.getView(position, convertView, parent);
				SharedPreferences sett = getSharedPreferences(
						"SETTINGS", Context.MODE_PRIVATE);
				// Set Font
				if (sett.contains("textfont")
						&& !sett.getString("textfont", null).equals("")) {
					File file = new File("/sdcard/Fonts/"
							+ sett.getString("textfont", null));
					if (file.exists()) {
						if (sett.getString("textfont", null).length() > 4) {
							if (UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface myTypeface = Typeface.createFromFile(file);
								((TextView) v).setTypeface(myTypeface);
							}
						}
					}
				}
				// Set Font Size
				if (sett.contains("textfontsize")
						&& (Integer.parseInt(sett.getString("textfontsize", null)) > 0)) {

					((TextView) v).setTextSize(Integer.parseInt(sett.getString(
							"textfontsize", null)));

				}
				((TextView) v).setTextColor(UserFunctions.getTextColor(getApplicationContext()));

				return v;
			}

			// Dropdown rows get the font and size but not the text colour, so they keep the colour
			// set in R.layout.spinner_dropdown.
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				SharedPreferences sett = getSharedPreferences(
						"SETTINGS", Context.MODE_PRIVATE);
				// Set Font
				if (sett.contains("textfont")
						&& !sett.getString("textfont", null).equals("")) {
					File file = new File("/sdcard/Fonts/"
							+ sett.getString("textfont", null));
					if (file.exists()) {
						if (sett.getString("textfont", null).length() > 4) {
							if (UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface myTypeface = Typeface.createFromFile(file);
								((TextView) v).setTypeface(myTypeface);
							}
						}
					}
				}
				// Set Font Size
				if (sett.contains("textfontsize")
						&& (Integer.parseInt(sett.getString("textfontsize", null)) > 0)) {

					((TextView) v).setTextSize(Integer.parseInt(sett.getString(
							"textfontsize", null)));

				}

				return v;
			}
		};
		spinnerArrayAdapter1.setDropDownViewResource(R.layout.spinner_dropdown);
		spinner1.setAdapter(spinnerArrayAdapter1);
		// Recolours the collapsed view, child 0, each time a selection is made.
		spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> arg0, View arg1,
	                int position, long id) {
	        	((TextView) arg0.getChildAt(0)).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
	            String text = arr1.get(position);
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) {
	        	
	        }
	    });
		
		spinner2 = (Spinner) findViewById(R.id.spinner2);
		spinnerArrayAdapter2 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner, arr2) {

			public View getView(int position, View convertView, ViewGroup parent) {

				View v = super.getView(position, convertView, parent);
				SharedPreferences sett = getSharedPreferences(
						"SETTINGS", Context.MODE_PRIVATE);
				// Set Font
				if (sett.contains("textfont")
						&& !sett.getString("textfont", null).equals("")) {
					File file = new File("/sdcard/Fonts/"
							+ sett.getString("textfont", null));
					if (file.exists()) {
						if (sett.getString("textfont", null).length() > 4) {
							if (UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface myTypeface = Typeface.createFromFile(file);
								((TextView) v).setTypeface(myTypeface);
							}
						}
					}
				}
				// Set Font Size
				if (sett.contains("textfontsize")
						&& (Integer.parseInt(sett.getString("textfontsize", null)) > 0)) {

					((TextView) v).setTextSize(Integer.parseInt(sett.getString(
							"textfontsize", null)));

				}
				((TextView) v).setTextColor(UserFunctions.getTextColor(getApplicationContext()));

				return v;
			}

			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				SharedPreferences sett = getSharedPreferences(
						"SETTINGS", Context.MODE_PRIVATE);
				// Set Font
				if (sett.contains("textfont")
						&& !sett.getString("textfont", null).equals("")) {
					File file = new File("/sdcard/Fonts/"
							+ sett.getString("textfont", null));
					if (file.exists()) {
						if (sett.getString("textfont", null).length() > 4) {
							if (UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface myTypeface = Typeface.createFromFile(file);
								((TextView) v).setTypeface(myTypeface);
							}
						}
					}
				}
				// Set Font Size
				if (sett.contains("textfontsize")
						&& (Integer.parseInt(sett.getString("textfontsize", null)) > 0)) {

					((TextView) v).setTextSize(Integer.parseInt(sett.getString(
							"textfontsize", null)));

				}

				return v;
			}
		};
		spinnerArrayAdapter2.setDropDownViewResource(R.layout.spinner_dropdown);
		spinner2.setAdapter(spinnerArrayAdapter2);
		// Selecting a button refills the third spinner. Spinner also reports the first item on its
		// initial layout, so arr3 is filled without any user action.
		spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> arg0, View arg1,
	                int position, long id) {
	        	((TextView) arg0.getChildAt(0)).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
	        	try { 
			        //buttons
			        final String sn = arr2.get(position);
			        // The id comes from the last object whose Name matches; if none matches, ids
			        // stays 0 and only subs with Parent 0 are listed. For example, a button with
			        // Id 7 lists every sub whose Parent is 7.
			        arr3.clear();
			        int ids = 0;
			        for (int i = 0; i < arrjson2.size(); i++) {
			        			if(arr2.get(position).equals(arrjson2.get(i).getString("Name")))
			        				ids = arrjson2.get(i).getInt("Id");
					}	
			        // On a JSONException this loop stops, and arr3 keeps only the titles added so
			        // far, with no notifyDataSetChanged call.
			        for (int i = 0; i < arrjson3.size(); i++) {
		        			if(ids == arrjson3.get(i).getInt("Parent"))
		        				arr3.add(arrjson3.get(i).getString("Title"));

				}
			        // arr3 is the adapter's own backing list
				    spinnerArrayAdapter3.notifyDataSetChanged();			
	        	} catch (JSONException e) {
	        	}
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) {
	        	
	        }
	    });
		
		spinner3 = (Spinner) findViewById(R.id.spinner3);
		spinnerArrayAdapter3 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner, arr3) {

			public View getView(int position, View convertView, ViewGroup parent) {

				View v = super.getView(position, convertView, parent);
				SharedPreferences sett = getSharedPreferences(
						"SETTINGS", Context.MODE_PRIVATE);
				// Set Font
				if (sett.contains("textfont")
						&& !sett.getString("textfont", null).equals("")) {
					File file = new File("/sdcard/Fonts/"
							+ sett.getString("textfont", null));
					if (file.exists()) {
						if (sett.getString("textfont", null).length() > 4) {
							if (UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface myTypeface = Typeface.createFromFile(file);
								((TextView) v).setTypeface(myTypeface);
							}
						}
					}
				}
				// Set Font Size
				if (sett.contains("textfontsize")
						&& (Integer.parseInt(sett.getString("textfontsize", null)) > 0)) {

					((TextView) v).setTextSize(Integer.parseInt(sett.getString(
							"textfontsize", null)));

				}
				((TextView) v).setTextColor(UserFunctions.getTextColor(getApplicationContext()));

				return v;
			}

			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				SharedPreferences sett = getSharedPreferences(
						"SETTINGS", Context.MODE_PRIVATE);
				// Set Font
				if (sett.contains("textfont")
						&& !sett.getString("textfont", null).equals("")) {
					File file = new File("/sdcard/Fonts/"
							+ sett.getString("textfont", null));
					if (file.exists()) {
						if (sett.getString("textfont", null).length() > 4) {
							if (UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface myTypeface = Typeface.createFromFile(file);
								((TextView) v).setTypeface(myTypeface);
							}
						}
					}
				}
				// Set Font Size
				if (sett.contains("textfontsize")
						&& (Integer.parseInt(sett.getString("textfontsize", null)) > 0)) {

					((TextView) v).setTextSize(Integer.parseInt(sett.getString(
							"textfontsize", null)));

				}

				return v;
			}
		};
		spinnerArrayAdapter3.setDropDownViewResource(R.layout.spinner_dropdown);
		spinner3.setAdapter(spinnerArrayAdapter3);
		spinner3.setOnItemSelectedListener(new OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> arg0, View arg1,
	                int position, long id) {
	        	((TextView) arg0.getChildAt(0)).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
	            String text = arr3.get(position);
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) {
	        	
	        }
	    });
        
		from = (EditText) findViewById(R.id.from);
		to = (EditText) findViewById(R.id.to);
		titlename = (EditText) findViewById(R.id.title);
		subtitle = (EditText) findViewById(R.id.subtitle);
		TextView tit = (TextView) findViewById(R.id.tit);
		tit.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		TextView sub = (TextView) findViewById(R.id.sub);
		sub.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		TextView frm = (TextView) findViewById(R.id.fromvalid);
		frm.setTextColor(UserFunctions.getTextColor(getApplicationContext()));	
		TextView too = (TextView) findViewById(R.id.tovalid);
		too.setTextColor(UserFunctions.getTextColor(getApplicationContext()));	
		TextView group = (TextView) findViewById(R.id.group);
		TextView button = (TextView) findViewById(R.id.button);
		TextView subs = (TextView) findViewById(R.id.subs);
		// Returning false lets the EditText handle the touch too; the picker opens only on
		// ACTION_DOWN, so one tap shows one dialog.
		from.setOnTouchListener(new OnTouchListener() {
	        @Override
	        public boolean onTouch(View arg0, MotionEvent arg1) {
	        	if(arg1.getAction() == MotionEvent.ACTION_DOWN)
	            	new DatePickerFragment1().show(getFragmentManager(), "datePicker");
	            return false;
	        }
	    });
		// This field holds the hour, so it opens the time picker rather than a date picker.
		to.setOnTouchListener(new OnTouchListener() {
	        @Override
	        public boolean onTouch(View arg0, MotionEvent arg1) {
	        	if(arg1.getAction() == MotionEvent.ACTION_DOWN)
	        		new TimePickerFragment1().show(getFragmentManager(), "timepicker");
	            return false;
	        }
	    });
		
		// Both fields start at the current day and the current hour with minutes zeroed, so 14:37
		// becomes 14:00.
		DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		Calendar cal = Calendar.getInstance();
		from.setText(df.format(cal.getTime()));
		
		DateFormat df1 = new SimpleDateFormat("HH:00");
		Calendar cal1 = Calendar.getInstance();
		to.setText(df1.format(cal1.getTime()));
		
		Button send = (Button) findViewById(R.id.send);
		// The send task starts only when both title and message are non-empty.
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkFields())
					new AttemptSend().execute();
			}
		});
        UserFunctions.styleButton(send, getApplicationContext());
        new AttemptButtonBackground(send, getApplicationContext()).execute();
        
        from.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        to.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        titlename.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        subtitle.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

        group.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		button.setTextColor(UserFunctions.getTextColor(getApplicationContext()));		
		subs.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        
        // Applies the same font rule as the spinner rows, once, to every field and label.
        if (settings.contains("textfont") && !settings.getString("textfont", null).equals("")) {           	
         	File file = new File("/sdcard/Fonts/"+settings.getString("textfont", null));
         	if(file.exists()) {
         		if(settings.getString("textfont", null).length()>4) {	
                 	if(UserFunctions.readFilePermission(getApplicationContext())) {
	         			Typeface myTypeface = Typeface.createFromFile(file);
	         			from.setTypeface(myTypeface);
	         			to.setTypeface(myTypeface);
	         			titlename.setTypeface(myTypeface);
	         			subtitle.setTypeface(myTypeface);
	                    tit.setTypeface(myTypeface);
	                    sub.setTypeface(myTypeface);
	                    frm.setTypeface(myTypeface);   
	                    too.setTypeface(myTypeface);
	                    group.setTypeface(myTypeface);
	                    button.setTypeface(myTypeface);
	                    subs.setTypeface(myTypeface);
	         		}
	        	}
        	}
        }
        
        // When the key exists, textfontsize must be a decimal integer string; it is parsed again
        // for each view.
        if (settings.contains("textfontsize") && (Integer.parseInt(settings.getString("textfontsize", null)) > 0)) {
        	from.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
        	to.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
        	titlename.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
        	subtitle.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            tit.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            sub.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            frm.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            too.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            group.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            button.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            subs.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
         }
                
       // Runs last because it writes the title chosen at the top of this method into the title
       // view.
       showTitleBelow();
        
	}

	/**
	 * Sets the window's input mode and loads SETTINGS into settings, which setBackground and
	 * setupView rely on. It also styles the action bar: coloured when showheader is true,
	 * otherwise transparent and overlaid. Finally it creates the DatabaseHandler that both web
	 * tasks use.
	 */
	public void setGeneral() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        settings = getSharedPreferences(
                "SETTINGS", MODE_PRIVATE);
        showHeader = settings.getBoolean("showheader",false);
        if(showHeader)
        	UserFunctions.setHeaderColors(getApplicationContext(), this.getActionBar());
        else {
        	// The theme and the overlay feature must be set before the window's content is
        	// installed.
        	this.getTheme().applyStyle(R.style.ConOver, true);
        	getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        	this.getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(("#00000000"))));
    		this.getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor(("#00000000"))));
    	}
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		db = new DatabaseHandler(getApplicationContext());  
		UserFunctions.setHeader(getApplicationContext(),findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(),findViewById(android.R.id.content).getRootView());
	}

	public void setBackground() {
		ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
		scroll.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
	    back = (LinearLayout) findViewById(R.id.back);

		   // generalbackgroundimage must exist in the preferences. A non-empty value makes the
		   // scroll view transparent, so the image that AttemptBackground loads into back shows
		   // through.
		   if(!settings.getString("generalbackgroundimage", null).equals("")) {
	   	    	scroll.setBackgroundColor(getResources().getColor(R.color.trans));
		   		// THREAD_POOL_EXECUTOR lets this run alongside AttemptGet instead of queueing
		   		// behind it on the default serial executor.
		   		new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	   	    }
		   // With the overlaid header, the content is pushed down by the screen height divided by
		   // heightheader; a 1920 px screen and heightheader 8 give 240 px. heightheader must be
		   // non-zero here.
		   if(!showHeader) {
	        	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	        	Point size = new Point();
	        	display.getSize(size);
	        	scroll.setPadding(0, (size.y/settings.getInt("heightheader",0)), 0, 0);
	        }
		   
		   // textbackgroundcolor must exist; when it is non-empty it colours the subscreen panel.
		   if(!settings.getString("textbackgroundcolor", null).equals("")) {
			   LinearLayout layout = (LinearLayout)findViewById(R.id.subscreen);
			   layout.setBackgroundColor(UserFunctions.getColor(settings.getString(
	            			"textbackgroundcolor", null)));		            
		    }
		   
		   showHeaderLogo();
	}
	
	/**
	 * Styles and shows the titlebelow view when showTitleBelow is set, otherwise hides it. Every
	 * showtitlebelow key it reads must be present, and the numeric ones must parse.
	 */
	public void showTitleBelow() {
		TextView titleview = (TextView) findViewById(R.id.titlebelow);
		if(showTitleBelow) {
        	if (!settings.getString("showtitlebelowfont", null).equals("")) {           	
            	File file = new File("/sdcard/Fonts/"+settings.getString("showtitlebelowfont", null));
            	if(file.exists()) {
            		if(settings.getString("showtitlebelowfont", null).length()>4) {	
            			if(UserFunctions.readFilePermission(getApplicationContext())) {
    	        			Typeface myTypeface = Typeface.createFromFile(file);
    	        			titleview.setTypeface(myTypeface);
            			}
            		}
           		}
           	}
        	// A title font size of 0 or less hides the title.
        	if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
        		titleview.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
        	}
        	else
        		titleview.setVisibility(View.GONE);
        
        	titleview.setTextColor(UserFunctions.getColor(settings.getString(
                    "showtitlebelowcolor", null)));
            // Colours are six-digit hex strings made opaque by subtracting 0x1000000. For example,
            // "FF0000" parses to 16711680, and minus 16777216 gives -65536, which is 0xFFFF0000,
            // opaque red. A gradient value of "1" runs left to right; any other value runs top to
            // bottom.
            GradientDrawable gd = new GradientDrawable(settings.getString(
                    "showtitlebelowgradient", null).equals("1")?GradientDrawable.Orientation.LEFT_RIGHT:GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] { Integer.parseInt(settings.getString("showtitlebelowback", null),16) - 16777216, 
                    Integer.parseInt(settings.getString("showtitlebelowback1", null),16) - 16777216});
            // "00000000" would become opaque black under the rule above, so it is replaced by a
            // fully transparent gradient.
            if (settings.getString("showtitlebelowback", null) != null && settings.getString("showtitlebelowback", null).equals("00000000")) {
            	gd = new GradientDrawable(settings.getString(
                        "showtitlebelowgradient", null).equals("1")?GradientDrawable.Orientation.LEFT_RIGHT:GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0,0});
            }
            // A corner value of "1" rounds the background by 10 px. The stroke below is applied
            // either way, with width showtitlebelowborder and a colour made opaque the same way.
            if(settings.getString(
                    "showtitlebelowcorner", null).equals("1"))
            	gd.setCornerRadius(10);
              	gd.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null),16) - 16777216);
            
              	// Alignment 0, 1 and 2 map to left, centre and right; any other value keeps the
              	// layout's gravity.
              	if(Integer.parseInt(settings.getString(
                        "showtitlebelowalignment", null)) == 0)
                titleview.setGravity(Gravity.LEFT);

        		if(Integer.parseInt(settings.getString(
                        "showtitlebelowalignment", null)) == 1)
            	titleview.setGravity(Gravity.CENTER);

            	if(Integer.parseInt(settings.getString(
                        "showtitlebelowalignment", null)) == 2)
            	titleview.setGravity(Gravity.RIGHT);
              	
              	// Side margins are 10 dp plus submenumarginleftright, so a setting of 5 gives 15
              	// dp, converted to pixels and rounded. Top and bottom margins are 20 dp.
              	int marginleft = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright", 0)));
              	int marginright = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright", 0)));
              	int marginstrip = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));
              				   	              	
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		                LinearLayout.LayoutParams.MATCH_PARENT,
		                LinearLayout.LayoutParams.WRAP_CONTENT
		        ); 
                params.setMargins(marginleft, marginstrip, marginright, marginstrip);
                titleview.setLayoutParams(params);

                UserFunctions.setBg(titleview, gd);
            titleview.setText(title);
            // Shown again only when the size is positive, matching the earlier check that hides
            // the view.
            if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0) titleview.setVisibility(View.VISIBLE);
	    } else
	    	titleview.setVisibility(View.GONE);
	}
	
	/**
	 * Pads the home icon on all four sides by percentages of the screen width; headerpaddingleft 5
	 * on a 1080 px screen gives 54 px. It then lays a full-width logo, loaded from logoheader,
	 * into the root layout.
	 */
	public void showHeaderLogo() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        
        int paddingleft = (size.x*settings.getInt("headerpaddingleft", 0)/100);
        int paddingtop = (size.x*settings.getInt("headerpaddingtop", 0)/100);
       	int paddingright = (size.x*settings.getInt("headerpaddingright", 0)/100);
  	    int paddingbottom = (size.x*settings.getInt("headerpaddingbottom", 0)/100);
  	    
  	    ImageView view = (ImageView) findViewById(android.R.id.home);
  	    view.setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
  	    
  	    rootView = (ViewGroup)findViewById(R.id.root);
  	  	logoView = new ImageView(this);      
  	
  	    String url = settings.getString("logoheader",null);
  	    width = size.x;
  	    height = size.y;
        // Here headerpaddingtop is used as a raw pixel margin, minus 14, not as a percentage.
        ViewGroup.LayoutParams imageParams = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT,
        		RelativeLayout.LayoutParams.WRAP_CONTENT
        		);
        ((RelativeLayout.LayoutParams) imageParams).leftMargin = 0;
        ((RelativeLayout.LayoutParams) imageParams).topMargin  = settings.getInt("headerpaddingtop", 0)-14;
        logoView.setAdjustViewBounds(true);
        logoView.setScaleType(ScaleType.CENTER_CROP);
        logoView.setBackgroundColor(UserFunctions.getColor(null));
        ImageLoader imgLoader = new ImageLoader(getApplicationContext());
        imgLoader.DisplayImage(url, logoView);
        logoView.setLayoutParams(imageParams);
		
        // Added last, so RelativeLayout draws it above the earlier children.
        rootView.addView(logoView);
	}
		
	@Override 
    protected void onResume() {
        super.onResume();
    }

	@Override
	protected void onDestroy() {
		// The static fields are cleared only while they still point at this instance's view; if a
		// newer instance has already run setupView, its fields are left alone.
		if (from == findViewById(R.id.from)) {
			from = null;
			to = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    switch (item.getItemId()) {
	    // Up closes the screen with no exit animation.
	    case android.R.id.home:
	       finish();
	       overridePendingTransition( 0, 0);
	       return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}

	/**
	 * No items are inflated, but returning true still lets the options menu be created.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * Only title and message are checked, and the date and hour are not. Either empty field shows
	 * the same toast near the top and stops the send.
	 */
	public boolean checkFields() {
		if (titlename.getText().toString().equals("")) {
        	Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG);
        	toast.setGravity(Gravity.TOP | Gravity.CENTER , 0, 150);
        	toast.show();
        	return false;
        }
		if (subtitle.getText().toString().equals("")) {
        	Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG);
        	toast.setGravity(Gravity.TOP | Gravity.CENTER , 0, 150);
        	toast.show();
        	return false;
        }
		return true;
	}
		
	/**
	 * Time dialog for the to field, in 24-hour mode, starting at the next whole hour. Adding one
	 * hour to any time in hour 23 rolls the default over to 0.
	 */
	@SuppressLint("NewApi")
	public static class TimePickerFragment1 extends DialogFragment
			implements TimePickerDialog.OnTimeSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the next full hour as the default value for the picker
			final Calendar c = Calendar.getInstance();
			c.add(Calendar.HOUR_OF_DAY, 1);
			int hour = c.get(Calendar.HOUR_OF_DAY);

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour,0,true);
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Minutes are zero-padded but hours are not: hour 9 and minute 5 give "9:05", while
			// setupView writes "09:00" for that hour.
			String time;
			if(minute < 10)
				time = hourOfDay+":0"+minute;
			else
				time = hourOfDay+":"+minute;
			// Looks the field up in the host activity rather than using the static to, so it
			// writes into the activity that showed the dialog.
			EditText to = (EditText) getActivity().findViewById(R.id.to);
			to.setText(time);
			to.getText().toString().split(":");
			to.getText().toString().split(":");
		}
	}
	
	/**
	 * Date dialog for the from field; setMinDate with the current time blocks every day before
	 * today.
	 */
	public static class DatePickerFragment1 extends DialogFragment
	implements DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			
			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, year, month, day);
			dpd.getDatePicker().setMinDate(c.getTimeInMillis());
			return dpd;
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Do something with the date chosen by the user
			String date = day+"-"+(month+1)+"-"+year;
			EditText from = (EditText) getActivity().findViewById(R.id.from);
			from.setText(date);
		}
	}
	
	/**
	 * Sends the form. On a background thread it resolves names to ids and calls ADD_URL; on the UI
	 * thread it reports the outcome.
	 */
	class AttemptSend extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SendPushActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				String responseValue = null;				
				// User and company come from the local database; the companyid sent is the id of
				// the record found for the user's companyid.
				HashMap<String, String> user = db.getUserDetails();		
				HashMap<String, String> parc = db.getParcWithId(user.get("companyid")); 
				// getSelectedItem returns null when a spinner has no items; with an empty third
				// spinner no sub matches and "0" is sent as its id.
				String groupname = spinner1.getSelectedItem().toString(); 
				// The second spinner's choice is not sent; it decides which subs fill the third
				// spinner and which of them the sub id is taken from.
				String buttonname = spinner2.getSelectedItem().toString();
     			Object subitem = spinner3.getSelectedItem();
     			String subname = subitem != null ? subitem.toString() : null;
     			String subid = "0";
     			String groupid = "0";
     	        // Names are mapped back to ids by a linear scan. If several entries share a name,
     	        // the last one wins; if none matches, the id stays "0".
     	        for (int i = 0; i < arrjson1.size(); i++) {
     	        			if(arrjson1.get(i).getString("Name").equals(groupname))
     	        				groupid = arrjson1.get(i).getInt("Id")+"";
     			}
     	        int buttonid = 0;
     	        for (int i = 0; i < arrjson2.size(); i++) {
     	        			if(arrjson2.get(i).getString("Name").equals(buttonname))
     	        				buttonid = arrjson2.get(i).getInt("Id");
     			}
     	        // Matching on Parent as well means a sub with the same title under a different
     	        // button is not chosen.
     	        for (int i = 0; i < arrjson3.size(); i++) {
     	        			if(arrjson3.get(i).getString("Title").equals(subname) && arrjson3.get(i).getInt("Parent") == buttonid)
     	        				subid = arrjson3.get(i).getInt("Id")+"";
     			}

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username",
						user.get("username").toString()));
				params.add(new BasicNameValuePair("companyid",
						parc.get("id").toString()));	
				params.add(new BasicNameValuePair("groupid", groupid));
     			params.add(new BasicNameValuePair("rentid", subid));						
				params.add(new BasicNameValuePair("name",
						titlename.getText().toString()));
				params.add(new BasicNameValuePair("dates",
						from.getText().toString()));
				params.add(new BasicNameValuePair("times",
						to.getText().toString()));
				params.add(new BasicNameValuePair("message",
						subtitle.getText().toString()));
										
				JSONParser jParser = new JSONParser();
				JSONObject json = jParser.makeHttpRequest(ADD_URL,
						"GET", params);
				// A null reply leaves responseValue null, which shows the no-connection toast.
				// getString throws if ErrorMessage or SendMessageDiscount is missing; the
				// exception is caught and null is returned, giving the same toast.
				if (json != null) {
					responseValue = json.getString("ErrorCode");					
					strerror = json.getString("ErrorMessage");
					sendmesdiscount = json.getBoolean("SendMessageDiscount");
				} 
				return responseValue;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		protected void onPostExecute(String response) {
			pDialog.dismiss();
			
			// "0" means success and returns to MainActivity, where FLAG_ACTIVITY_CLEAR_TOP removes
			// any screens above an existing MainActivity. ERR101 shows a localised text, ERRAPP1
			// shows the server message in a dialog, and any other code shows that message as a
			// toast.
			if (response != null) {
				if (response.equals("0")){
					
						Toast toast = Toast.makeText(getApplicationContext(),
	                            getResources().getString(R.string.sendmessage)
	, Toast.LENGTH_LONG);
	                toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
	                toast.show();
						Intent in = new Intent(getApplicationContext(),
								MainActivity.class);
						in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
						overridePendingTransition( 0, 0);					
					
				} 	
				else if (response.equals("ERR101"))	{
	                	Toast toast = Toast.makeText(getApplicationContext(),
	                            getResources().getString(R.string.ERR101), Toast.LENGTH_LONG);
	                toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
	                toast.show();
	             } 
                else if (response.equals("ERRAPP1"))	{				    	
				    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                SendPushActivity.this);
	                
	                // set title
	                alertDialogBuilder.setTitle(getResources().getString(R.string.info));
	
	                // set dialog message
	                alertDialogBuilder
	                    .setMessage(strerror)
	                    .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
	                        // OK resets the date and hour to now, in the same format setupView
	                        // uses; cancel keeps the entered values.
	                        public void onClick(DialogInterface dialog,int id) {
		                    		DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		                    		Calendar cal = Calendar.getInstance();
		                    		from.setText(df.format(cal.getTime()));
		                    		to.setText(new SimpleDateFormat("HH:00").format(cal.getTime()));
	                        	
	                        }
	                      })
	                  .setIcon(android.R.drawable.ic_dialog_alert)
	                    .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
	                    	public void onClick(DialogInterface dialog,int id) {
	                    		
	                    }});
	                alertDialogBuilder.show();          
	             }
				
				else {
                	Toast toast = Toast.makeText(getApplicationContext(), strerror , Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
                    toast.show();
				}
			} else {
            	// Reached when no JSON came back or when parsing failed.
            	Toast toast = Toast.makeText(getApplicationContext(), "Geen internetverbinding" , Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 100);
                toast.show();
			}
		}
	}

	// AsyncTask class to get json by making HTTP call
	class AttemptGet extends AsyncTask<String, String, String> {

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SendPushActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				String responseValue = null;         	
				HashMap<String, String> user = db.getUserDetails();
				HashMap<String, String> parc = db.getParcWithId(user.get("companyid")); 

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username",
						user.get("username").toString()));
				params.add(new BasicNameValuePair("companyid",
						parc.get("id").toString()));				
				params.add(new BasicNameValuePair("lang",
						user.get("lang").toString()));
									
				
				JSONParser jParser = new JSONParser();
				JSONObject json = jParser.makeHttpRequest(GET_URL,
						"GET", params);

				// ErrorMessage is read with optString, so a missing message gives an empty string
				// instead of an exception. PushInfo and its three arrays are required, and if any
				// is missing the catch returns null.
				if (json != null) {
					responseValue = json.getString("ErrorCode");			
					strerror = json.optString("ErrorMessage");
					JSONObject pushinfo = json.getJSONObject("PushInfo");
					JSONArray groups = pushinfo.getJSONArray("Groups");
			        JSONArray buttons = pushinfo.getJSONArray("Buttons");
			        JSONArray subs = pushinfo.getJSONArray("SubsAll");
			        
     		        // The lists are appended to, not cleared; they are filled once, by the single
     		        // load each onCreate starts.
     		        for (int i = 0; i < groups.length(); i++) {
     		        	  JSONObject object = groups.getJSONObject(i);
     		        	  arr1.add(object.getString("Name"));
							arrjson1.add(object);
					}
     		        
     		        for (int i = 0; i < buttons.length(); i++) {
		        	  JSONObject object = buttons.getJSONObject(i);
		        	  arr2.add(object.getString("Name"));
						arrjson2.add(object);
     		        }
     		        
     		       // Subs get no display list here; spinner2's listener fills arr3 for each chosen
     		       // button.
     		       for (int i = 0; i < subs.length(); i++) {
     		        	  JSONObject object = subs.getJSONObject(i);
							arrjson3.add(object);
     		        }
     		       
				} 			
				return responseValue;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String response) {
			pDialog.dismiss();
			if (response != null) {
				// Views are wired only on "0"; any other reply leaves the form without adapters or
				// a send listener.
				if (response.equals("0")	) {
					setupView();
				} 								
				else if (response.equals("ERR101")	) {
	                	Toast toast = Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.ERR101), Toast.LENGTH_LONG);
	                toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
	                toast.show();
	             }			
				
				else {
	                	// strerror holds the ErrorMessage of the load response on this path.
	                	Toast toast = Toast.makeText(getApplicationContext(), strerror, Toast.LENGTH_LONG);
	                    toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
	                    toast.show();
				}
			} else {
            	Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet) , Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 100);
                toast.show();
			}
		}
	}
	
    /**
     * Downloads the generalbackgroundimage drawable and sets it on back. An IOException yields
     * null, which clears back's background.
     */
    @SuppressLint({ "NewApi", "NewApi" })
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
   	 
    	boolean failure = false;
    	@Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
         
        @Override
        protected Drawable doInBackground(String... args) {
           	SharedPreferences settings = getSharedPreferences(
                    "SETTINGS", MODE_PRIVATE);
       	    String url = settings.getString("generalbackgroundimage",null);
       	    Drawable bitmap = null;
			try {
				bitmap = UserFunctions.drawableFromUrl(url);
			} catch (IOException e) {
			}
           return bitmap;
        }
        
        @SuppressWarnings("deprecation")
		@Override
        protected void onPostExecute(Drawable draw) {
        	
        	// setBackground exists from API 16 (JELLY_BEAN) onward; older versions use the
        	// deprecated setBackgroundDrawable.
        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        		back.setBackgroundDrawable(draw);
			} else {
				back.setBackground(draw);
			}
        	
        }
 
    }
    
}
