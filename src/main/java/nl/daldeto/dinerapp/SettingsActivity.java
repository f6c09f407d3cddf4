/*
 * Lets the user enter a four-character code (or a zip, on builds whose filterzip string is "yes")
 * plus arrival and departure dates, and sends them with the stored user details to the GetUpdate
 * web service. setupView picks the path. When the collective resource is "true", or when the
 * end-date resource is set and either the code resource is set or the stored parcid is empty, it
 * starts AttemptUpdate at once without a form. Otherwise it inflates the form, prefills it from
 * preferences and the local database, and styles it from the SETTINGS preferences. A response with
 * ErrorCode "0" rewrites the user row, the category and parc tables and several preference files,
 * then opens MainActivity or SelectParcActivity. The date fields are static so the static picker
 * fragments can reach them.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import nl.daldeto.dinerapp.library.AttemptButtonBackground;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends Activity {
	/**
	 * One progress dialog field, created in onPreExecute and dismissed in onPostExecute of the
	 * background task that is running.
	 */
	ProgressDialog pDialog; 
	/**
	 * startup blocks the focus jumps while setupView prefills the code boxes. The other three
	 * flags are set in AttemptUpdate.doInBackground and read in its onPostExecute.
	 */
	boolean startup, selectparc, filterparczip, showmessage;
	/**
	 * Cleared when the end-date resource is non-empty, which hides both date fields and their
	 * labels.
	 */
	boolean showDates=true;
	SharedPreferences settings;
	DatabaseHandler db;
	private Locale myLocale;	
	String parcid;				
	/**
	 * Static so that DatePickerFragment1 and DatePickerFragment2, which are static nested classes,
	 * can read and write them; onDestroy releases them.
	 */
	static EditText datestart, dateend;
	EditText num1, num2, num3, num4;
	Boolean showHeader = true, showTitleBelow = true;
    /**
     * title is the screen title shown either in the action bar or in the title-below label; number
     * holds the four boxes joined once all of them have text.
     */
    String title, number;
    ArrayAdapter<String> adapter, adapter2;
    int langid, width, height;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// All setup lives in setupView; onCreate only forwards to it.
		setupView();		
	}
	
	public void setupView() {		
		// Must come first: setGeneral may request a window feature, which Android only allows
		// before any content view is set, and it creates the settings and db fields used below.
		setGeneral();
		
		// Same "SETTINGS" file as the settings field, read here only for the saved "collid" code.
		SharedPreferences prefs = getSharedPreferences("SETTINGS", 0);		
		String collid = settings.getString("parcid", null);	
	
		// Shows the form when a code was stored earlier and the build has no fixed code, or when
		// the build has no fixed end date. For example, with both resources empty the form is
		// shown with dates. With both resources set, the else branch registers at once using the
		// code resource.
		if((!collid.equals("") && getResources().getString(R.string.code).equals("")) || getResources().getString(R.string.enddate).equals("")) {
			// Collective builds skip the form even on this branch and register straight away with
			// the build's code.
			if(getResources().getString(R.string.collective).equals("true")){
	    		parcid = getResources().getString(R.string.code);
				new AttemptUpdate().execute();
				return;
	    	}
			
			setContentView(R.layout.activity_settings);				
			setBackground();	
			
			// Kept true while the boxes are filled from preferences so the watchers' focus jumps
			// do not run; it is set back to false further down, after setup.
			startup = true;
			
			showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);
			title = getResources().getString(R.string.stay);
	        
			// With the label below the content enabled, the action bar title is blanked so the
			// title does not appear twice.
			if(!showTitleBelow)
				setTitle(title);
			else
				setTitle("");
				
			final SharedPreferences sp2 = getSharedPreferences("CountryCode", 0);			
			// Kept in the countrycode field, which is declared further down.
			countrycode = sp2.getString("Code", null);
						
	    	// Row of stored user details; its "arrive" and "leave" values prefill the date fields
	    	// below.
	    	HashMap<String, String> user = db.getUserDetails();
			db.getParcWithId(user.get("companyid"));
	    	
			// A build-time end date means the user never picks dates, so the date widgets are
			// hidden further down.
			if(!getResources().getString(R.string.enddate).equals(""))
				showDates = false;
			
			Button btnReg = (Button) findViewById(R.id.register);
			
			num1 = (EditText) findViewById(R.id.numbers1);
			num2 = (EditText) findViewById(R.id.numbers2);
			num3 = (EditText) findViewById(R.id.numbers3);
			num4 = (EditText) findViewById(R.id.numbers4);
			
			String nbs = prefs.getString("collid", null);
			
			// On zip-filter builds the stored zip replaces the saved code. Both values are cut
			// into at most four single characters, and a shorter stored value leaves the
			// remaining fields empty.
			if(getString(R.string.filterzip).equals("yes")){
				nbs = settings.getString("filterzip", null);
			}
					
			// Each box gets one character. For example, a stored "12" gives "1" and "2" in the
			// first two boxes and leaves the last two empty; characters beyond the fourth are
			// dropped.
			if(nbs != null){
				num1.setText(nbs.length() > 0 ? nbs.substring(0,1) : "");
				num2.setText(nbs.length() > 1 ? nbs.substring(1,2) : "");
				num3.setText(nbs.length() > 2 ? nbs.substring(2,3) : "");
				num4.setText(nbs.length() > 3 ? nbs.substring(3,4) : "");
			}
						
			// This watcher and the next two do the same for their box: once all four boxes hold
			// text they store the joined value in number, and after a character is typed they move
			// focus to the next box and select its text, so typing there overwrites the one
			// character.
			num1.addTextChangedListener(new TextWatcher() {
			     public void afterTextChanged(Editable s) {			    	
			    	 if(!num1.getText().toString().equals("") && !num2.getText().toString().equals("") && !num3.getText().toString().equals("") && !num4.getText().toString().equals("")){
							number = num1.getText().toString()+num2.getText().toString()+num3.getText().toString()+num4.getText().toString();
						}
			    	 
			    	 if (!num1.getText().toString().equals("") && !startup){
			    		 num2.requestFocus();
			    		 num2.selectAll();
			    	 }
			     }
			     public void  beforeTextChanged(CharSequence s, int start, int count, int after){
			    	   
			     }
			    public void  onTextChanged(CharSequence s, int start, int before, int count){
			    	   
			     }
			});
			num2.addTextChangedListener(new TextWatcher() {
			     public void afterTextChanged(Editable s) {
			    	 if(!num1.getText().toString().equals("") && !num2.getText().toString().equals("") && !num3.getText().toString().equals("") && !num4.getText().toString().equals("")){
							number = num1.getText().toString()+num2.getText().toString()+num3.getText().toString()+num4.getText().toString();
						}
			    	 
			    	 if (!num2.getText().toString().equals("") && !startup){
			    		 num3.requestFocus();
			    		 num3.selectAll();
			    	 }
			     }
			     public void  beforeTextChanged(CharSequence s, int start, int count, int after){
			    	   
			     }
			    public void  onTextChanged(CharSequence s, int start,int before, int count){
			    	   
			     }
			});			
			num3.addTextChangedListener(new TextWatcher() {
			     public void afterTextChanged(Editable s) {
			    	 if(!num1.getText().toString().equals("") && !num2.getText().toString().equals("") && !num3.getText().toString().equals("") && !num4.getText().toString().equals("")){
							number = num1.getText().toString()+num2.getText().toString()+num3.getText().toString()+num4.getText().toString();
						}
			    	 
			    	 if (!num3.getText().toString().equals("") && !startup){
			    		 num4.requestFocus();
			    		 num4.selectAll();
			    	 }
			     }
			     public void  beforeTextChanged(CharSequence s, int start, int count, int after){
			    	   
			     }
			    public void  onTextChanged(CharSequence s, int start,int before, int count){
			    	   
			     }
			});		
			// The last box has nowhere to move focus to; once all four are filled it joins them
			// into number and hides the soft keyboard instead.
			num4.addTextChangedListener(new TextWatcher() {
			     public void afterTextChanged(Editable s) {
			    	 if(!num1.getText().toString().equals("") && !num2.getText().toString().equals("") && !num3.getText().toString().equals("") && !num4.getText().toString().equals("")){
							number = num1.getText().toString()+num2.getText().toString()+num3.getText().toString()+num4.getText().toString();
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
			     }
			     public void  beforeTextChanged(CharSequence s, int start, int count, int after){
			    	   
			     }
			    public void  onTextChanged(CharSequence s, int start,int before, int count){
			    	   
			     }
			});		
	
			datestart = (EditText) this.findViewById(R.id.editText1a);
			dateend = (EditText) this.findViewById(R.id.editText1b);
			
			// Opens the start-date picker on ACTION_DOWN only, so one tap opens one dialog rather
			// than one for each move or up event. Returning false lets the EditText still handle
			// the touch itself.
			datestart.setOnTouchListener(new View.OnTouchListener(){
				@Override
	            public boolean onTouch(View v, MotionEvent event) {
	               if( event.getAction() == MotionEvent.ACTION_DOWN ){
	            	   DialogFragment newFragment = new DatePickerFragment1(); 
	            	   newFragment.show(getFragmentManager(), "datePicker");  
	               }
	               return false;
	            }
		    });
			
			
			// Same as the start field, but opens DatePickerFragment2, whose minimum date is the
			// day after the current start date.
			dateend.setOnTouchListener(new View.OnTouchListener(){            
				@Override
	            public boolean onTouch(View v, MotionEvent event) {
	               if( event.getAction() == MotionEvent.ACTION_DOWN ){
	            	   DialogFragment newFragment = new DatePickerFragment2();
	            	   newFragment.show(getFragmentManager(), "datePicker");  
	               }
	               return false;
	            }
		    });
			
			// The stored arrival date is shown as it is, without any check.
			datestart.setText(user.get("arrive"));		
			
			Date d = new Date();
	        
			String enddate = user.get("leave");
			
			// Stored dates use day-month-year with dashes, the same pattern the picker fragments
			// parse.
			DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");			
			
			try {
	            Date date = formatter.parse(enddate);
	            
	            // A departure date already in the past is replaced by today plus seven days; a
	            // date today or later is kept. If the stored text cannot be parsed, the field
	            // stays empty.
	            if(d.after(date)){
	            	DateFormat format = new SimpleDateFormat("dd-MM-yyyy");
					Calendar c = Calendar.getInstance();
					c.add(Calendar.DATE, 7);
	            	dateend.setText(format.format(c.getTime()));
	            }else{
	            	dateend.setText(user.get("leave"));	
	            }
	        }catch (ParseException e) {
	            e.printStackTrace();
	        }		
			
			// Hides both inputs and both labels when the build fixes the end date.
			if(showDates == false){
				datestart.setVisibility(View.GONE);
				dateend.setVisibility(View.GONE);
				
				TextView stay = (TextView)this.findViewById(R.id.textView1a);
				TextView text = (TextView)this.findViewById(R.id.textView1b);
				
				stay.setVisibility(View.GONE);
				text.setVisibility(View.GONE);
			}
			
			// Register: hides the keyboard, saves the four boxes and starts the update.
			btnReg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
					// The joined boxes become the company code sent to the server. On zip-filter
					// builds AttemptUpdate clears parcid again and sends this value as the filter
					// instead.
					parcid = num1.getText().toString()+num2.getText().toString()+num3.getText().toString()+num4.getText().toString();

					SharedPreferences.Editor editor = settings.edit();
					// Saved under "filterzip" on every build; setupView reads it back to prefill
					// the boxes only on zip-filter builds.
					editor.putString("filterzip", num1.getText().toString()+num2.getText().toString()+num3.getText().toString()+num4.getText().toString());
					editor.commit();

					new AttemptUpdate().execute();
				}
			});
			
			UserFunctions.styleButton(btnReg, getApplicationContext());
			// Loads the button background in a separate async task.
			new AttemptButtonBackground(btnReg, getApplicationContext()).execute();
			
			String backgroundcolor = settings.getString("background", null);
			
			// On a white or empty background the date fields get a light grey fill so they stand
			// out; on any other background they are white.
			if(backgroundcolor != null && ((backgroundcolor.toLowerCase()).equals("ffffff") || backgroundcolor.equals(""))){
				datestart.setBackgroundColor(UserFunctions.getColor("e8e8e8"));
				dateend.setBackgroundColor(UserFunctions.getColor("e8e8e8"));
			}
			else{
				datestart.setBackgroundColor(UserFunctions.getColor("ffffff"));
				dateend.setBackgroundColor(UserFunctions.getColor("ffffff"));
			}	
			
			// Setup is done, so from here on typing in the code boxes moves focus again.
			startup = false;
			
			TextView stay = (TextView)this.findViewById(R.id.textView1a);
			stay.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
			TextView textd = (TextView)this.findViewById(R.id.textView1b);
			textd.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
			
			TextView note = (TextView)this.findViewById(R.id.textView1c);
			note.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
			
			// The code boxes and their note are hidden when no code was stored earlier or when the
			// build fixes the code; then only the date fields, if shown, are left to fill in.
			if(settings.getString("parcid", null).equals("") || !getResources().getString(R.string.code).equals("")){
				num1.setVisibility(View.GONE);
				num2.setVisibility(View.GONE);
				num3.setVisibility(View.GONE);
				num4.setVisibility(View.GONE);
				
				note.setVisibility(View.GONE);
			}
			 
			// A custom font is used only if the named file exists under /sdcard/Fonts, the name
			// has more than four characters and the read-file permission check passes; otherwise
			// the default typeface stays.
			if(settings.contains("textfont") && !settings.getString("textfont", null).equals("")){
		    	File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
	        	if (fontFile.exists() && settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext()))
	        	{
	        		Typeface tf = Typeface.createFromFile(fontFile);    
	        		stay.setTypeface(tf);
	        		textd.setTypeface(tf);
	        		note.setTypeface(tf);
	        		
	        	}
	        }
	        // The size is stored as a string and given to setTextSize(float), which takes
	        // scaled-pixel units, so "16" means 16sp. It is applied only when it is above zero.
	        if(settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null)) > 0){
				stay.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));	
				textd.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
				note.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			}
			
			showTitleBelow();
			
			// The same note view is fetched again; on zip-filter builds its text is switched to
			// ask for the zip.
			note = (TextView)this.findViewById(R.id.textView1c);
			
			if(getString(R.string.filterzip).equals("yes")){
				note.setText(getString(R.string.your_zip));
			}
		}
		else{
			// Form-less path: register at once with the build's code and with whatever dates the
			// static fields hold.
			parcid = getResources().getString(R.string.code);
			new AttemptUpdate().execute();		
		}
	}
		
	/**
	 * Reads the SETTINGS preferences into settings and sets up the action bar. When the header is
	 * hidden, the bar floats transparently over the content, and setBackground then pads the
	 * scroll view down by the header height.
	 */
	public void setGeneral() {
		settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);		
		
		if (showHeader) 			
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		else {
			// requestFeature must run before setContentView, otherwise Android throws. That is why
			// setupView calls this method before inflating the layout.
			this.getTheme().applyStyle(R.style.ConOver, true);
			
			this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			// Alpha 00 makes the action bar and its stacked bar fully transparent, so the header
			// logo added in showHeaderLogo shows through.
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}
		
		// Created here and used by setupView and by AttemptUpdate on its background thread.
		db = new DatabaseHandler(getApplicationContext());
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Both helpers receive the decor root view of the window.
		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}
	
	/**
	 * Applies the background colour, an optional top padding, an optional remote background image
	 * and the text-panel colour, then adds the header logo. It needs the layout inflated first.
	 */
	public void setBackground() {	
		ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
		scroll.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
		
		if(!showHeader){
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
				
			// The padding is the screen height divided by the stored "heightheader" value. For
			// example, a screen 1920 px high with a value of 8 gets 240 px of top padding.
			int heightheader = size.y / settings.getInt("heightheader", 0);
			
			scroll.setPadding(0, heightheader, 0, 0);
		}
		
		back = (RelativeLayout) findViewById(R.id.back);
		
		// With a background image set, the scroll view is made transparent so the image, which
		// AttemptBackground places on the back layout, can show through.
		if(!settings.getString("generalbackgroundimage", null).equals("")){
			ScrollView sc = (ScrollView) findViewById(R.id.scroll);
			sc.setBackgroundColor(getResources().getColor(R.color.trans));
			
			// Uses the thread pool so the image download runs alongside other AsyncTasks, such as
			// the button background, instead of waiting in the serial queue.
			new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		// An optional panel colour for the text area, set as a hex string that
		// UserFunctions.getColor converts.
		if(!settings.getString("textbackgroundcolor", null).equals("")){
			LinearLayout subscreen = (LinearLayout) findViewById(R.id.subscreen);
			subscreen.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
		}
		
		showHeaderLogo();
	}
	
	/**
	 * Root RelativeLayout of the form; AttemptBackground sets its background and showHeaderLogo
	 * adds the logo to it.
	 */
	RelativeLayout back;	
	
    /**
     * Downloads the image named by "generalbackgroundimage" off the main thread and sets it on the
     * back layout.
     */
    class AttemptBackground extends AsyncTask<String, String, Drawable> {
		boolean failure = false;
        
        protected void onPreExecute() {
        	
        }
 
        protected Drawable doInBackground(String... args) {
			Drawable picture = null;        	
        	
        	SharedPreferences sp = SettingsActivity.this.getSharedPreferences("SETTINGS", 0);
			String backgroundimage = sp.getString("generalbackgroundimage", null);
			
			try{
				picture = UserFunctions.drawableFromUrl(backgroundimage);
			} catch (IOException e) { 
				// A failed download returns null, so onPostExecute sets a null background on the
				// back layout.
				return null;
			}
			
			return picture;
		}
        
        protected void onPostExecute(Drawable draw) {
        	// setBackground(Drawable) only exists from API 16 (Jelly Bean) on; older devices use
        	// the older setBackgroundDrawable.
        	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				back.setBackgroundDrawable(draw);
			else
				back.setBackground(draw);    	
        }
    }
	
	/**
	 * Styles the label that shows title below the header when showTitleBelow is on, and hides it
	 * otherwise. All values come from "showtitlebelow…" keys in the SETTINGS preferences, most
	 * stored as strings.
	 */
	public void showTitleBelow(){		
		TextView titlebelow = (TextView) findViewById(R.id.titlebelow);		
		
		if(showTitleBelow){
			if(!settings.getString("showtitlebelowfont", null).equals("")){
		    	// The same font rules apply as for the form labels: the file exists in
		    	// /sdcard/Fonts, the name has more than four characters, and the permission check
		    	// passes.
		    	File fontFile = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));
	        	if (fontFile.exists() && settings.getString("showtitlebelowfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext()))
	        	{
	        		Typeface tf = Typeface.createFromFile(fontFile);    
	        		titlebelow.setTypeface(tf);	        		
	        	}
	        }
			
			// A font size of 0 or less hides the label.
			if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0)
				titlebelow.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
			else
				titlebelow.setVisibility(View.GONE);	
			
			// The text colour string is converted by UserFunctions.getColor.
			titlebelow.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			
			int corners = 0;
			
			GradientDrawable.Orientation direction;
			
			// A value of "1" makes the gradient run left to right; any other value runs it top to
			// bottom.
			if(settings.getString("showtitlebelowgradient", null).equals("1"))
				direction = GradientDrawable.Orientation.LEFT_RIGHT;
			else
				direction = GradientDrawable.Orientation.TOP_BOTTOM;
			
			// Six-digit RGB hex strings become opaque ARGB colours. For example, "ff0000" parses
			// to 0xFF0000; subtracting 0x1000000 gives the two's-complement value 0xFFFF0000,
			// which is opaque red. The two colours are the start and end of the gradient.
			int[] colors = {(Integer.parseInt(settings.getString("showtitlebelowback", null), 16)-0x1000000),(Integer.parseInt(settings.getString("showtitlebelowback1", null), 16)-0x1000000)};
			GradientDrawable gd = new GradientDrawable(direction, colors);
			
			// "00000000" would parse to 0 and, after the subtraction, come out as opaque black, so
			// this value is treated as fully transparent instead.
			if(settings.getString("showtitlebelowback", null) != null && settings.getString("showtitlebelowback", null).equals("00000000")){
				gd = new GradientDrawable(direction, new int[]{0, 0});
			}
			
			// "1" rounds the label's corners with a fixed 10 px radius; any other value keeps them
			// square.
			if(settings.getString("showtitlebelowcorner", null).equals("1")){
				corners = 10;
				
				gd.setCornerRadius(corners);
			}
			
			// Border width in pixels; its colour uses the same opaque conversion as the fill.
			int border = Integer.parseInt(settings.getString("showtitlebelowborder", null));	

			int bordercolor = Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16);
						
			gd.setStroke(border, bordercolor-0x1000000);			
			
			// Alignment 0, 1 and 2 map to left, centre and right; any other value keeps the view's
			// own gravity.
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0)
				titlebelow.setGravity(Gravity.LEFT);
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1)
				titlebelow.setGravity(Gravity.CENTER);
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2)
				titlebelow.setGravity(Gravity.RIGHT);
			
			// The side margins are 10 dp plus the stored submenu margin, converted to pixels; top
			// and bottom use a fixed 20 dp. For example, a stored margin of 5 gives 15 dp on each
			// side.
			int left = Math.round(UserFunctions.dipToPixels(getApplicationContext(), (float) (10 + settings.getInt("submenumarginleftright", 0))));
			int right = Math.round(UserFunctions.dipToPixels(getApplicationContext(), (float) (10 + settings.getInt("submenumarginleftright", 0))));
			int margin = Math.round(UserFunctions.dipToPixels(getApplicationContext(), (float) (20)));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(left, margin, right, margin);
			
			titlebelow.setLayoutParams(lp);			
				
			UserFunctions.setBg(titlebelow, gd);
			
			titlebelow.setText(title);
			
			// Makes the label visible again when the size is positive, since this method only
			// hides it in other cases.
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0) titlebelow.setVisibility(View.VISIBLE);
		}
		else
			titlebelow.setVisibility(View.GONE);
	}
	
	/**
	 * The header logo view and the layout it is added to; both are set in showHeaderLogo.
	 */
	ViewGroup _root;
	ImageView _view;
	
	/**
	 * Pads the action bar home icon and adds a full-width ImageView at the top of the back layout,
	 * loading the "logoheader" image into it.
	 */
	public void showHeaderLogo(){		   			
		WindowManager windowManager = (WindowManager) SettingsActivity.this.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		// All four paddings are percentages of the screen width, even top and bottom. For example,
		// on a 1080 px wide screen a value of 5 gives 54 px.
		int left = size.x * settings.getInt("headerpaddingleft", 0) / 100;
		int top = size.x * settings.getInt("headerpaddingtop", 0) / 100;
		int right = size.x * settings.getInt("headerpaddingright", 0) / 100;
		int bottom = size.x * settings.getInt("headerpaddingbottom", 0) / 100;
		
		((ImageView) findViewById(android.R.id.home)).setPadding(left, top, right, bottom);
		
		// Same view as the back field.
		_root = (ViewGroup)findViewById(R.id.back);		
		_view = new ImageView(SettingsActivity.this);
		String url = settings.getString("logoheader", null);
			
		// Screen size is kept in the width and height fields.
		width = size.x;
		height = size.y;
			
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = 0;
		// The top margin is the raw stored top padding minus 14, in pixels, not scaled by screen
		// size like the icon padding above.
		layoutParams.topMargin = settings.getInt("headerpaddingtop", 0) - 14;
		_view.setAdjustViewBounds(true);
		_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		_view.setBackgroundColor(UserFunctions.getColor(null));
					
		ImageLoader il = new ImageLoader(getApplicationContext());
		// ImageLoader fills the view with the image at url.
		il.DisplayImage(url, _view);
			
		_view.setLayoutParams(layoutParams);					
		// Added after the layout's other children, so RelativeLayout draws it above them.
		_root.addView(_view);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.register, menu);
		// Tints the menu icons with the header icon colour.
		MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);
		
		return true;
	}
	
	@Override
	protected void onDestroy() {
		// Drops the static references only if they still point at this activity's views, so
		// another instance that has since set them keeps its own, and this activity is no longer
		// held by a static field.
		if (datestart != null && datestart.getContext() == this) {
			datestart = dateend = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // The action bar up/home button closes the screen with no exit animation.
	            finish();
	            overridePendingTransition(0, 0);
	            return true;
	                        
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * countrycode is read from the "CountryCode" preferences in setupView.
	 */
	String countrycode, countryid;
	
	/**
	 * Sends the user details, code and dates to GetUpdate. On ErrorCode "0" it rewrites local data
	 * and preferences in doInBackground; onPostExecute then shows the result or navigates on.
	 */
	class AttemptUpdate extends AsyncTask<String, String, String> {
		boolean failure = false;
        
        @Override
        protected void onPreExecute() {
        	super.onPreExecute();
        	
         	// A non-cancellable dialog stays up until onPostExecute dismisses it, which blocks
         	// input while the request runs.
         	pDialog = new ProgressDialog(SettingsActivity.this);
    		pDialog.setMessage(getResources().getString(R.string.save_status));
    		pDialog.setIndeterminate(false);
    		pDialog.setCancelable(false);
    		pDialog.show();
        }
 
        @Override
        protected String doInBackground(String... arg0) {     
        	String url = UserFunctions.getWebserviceUrl("GetUpdate");
        
        	String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        	        	
        	try {       		
        		// The app's own version name is sent as "appversion"; a NameNotFoundException is
        		// caught and the task returns null.
        		String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        		
        		// Read before updateUser runs, so the companyid compared further down is the value
        		// from before this update.
        		HashMap<String, String> user = db.getUserDetails();
        		
        		String filter = "";
        		
        		// On zip-filter builds the four boxes go out as "filter" and "company" is sent
        		// empty; parcid also stays empty, so onPostExecute stores an empty "collid".
        		if(getString(R.string.filterzip).equals("yes")){
        			filter = num1.getText().toString()+num2.getText().toString()+num3.getText().toString()+num4.getText().toString();
        			
        			parcid = "";
        		}
        		
        		String arrive = "";
        		String leave = "";
        		
        		// The null checks cover a form-less run where the static date fields were never
        		// assigned or were cleared in onDestroy; empty strings are sent then.
        		if(datestart != null)
        			arrive = datestart.getText().toString();
        		
        		if(dateend != null)
        			leave = dateend.getText().toString();
        		
        		// Building Parameters
    			List<NameValuePair> params = new ArrayList<NameValuePair>();
    			params.add(new BasicNameValuePair("username", user.get("username").toString()));
    			params.add(new BasicNameValuePair("email", user.get("email").toString()));
    			params.add(new BasicNameValuePair("gender", user.get("gender")));
    			params.add(new BasicNameValuePair("name", user.get("name").toString()));
    			params.add(new BasicNameValuePair("lang", user.get("lang").toString()));
    			params.add(new BasicNameValuePair("company", parcid));
    			params.add(new BasicNameValuePair("os", "Android"));
    			params.add(new BasicNameValuePair("appversion", versionName));
    			params.add(new BasicNameValuePair("deviceid", UserFunctions.getIMEINumber(getApplicationContext(), SettingsActivity.this)));
    			params.add(new BasicNameValuePair("pushid", refreshedToken));
    			params.add(new BasicNameValuePair("datestart", arrive));
    			params.add(new BasicNameValuePair("dateend", leave));
    			params.add(new BasicNameValuePair("admin", user.get("admin").toString()));
    			params.add(new BasicNameValuePair("type", "1"));    			
    			
    			// The last known coordinates come from the "Location" preferences and are sent as
    			// stored.
    			SharedPreferences sp = SettingsActivity.this.getSharedPreferences("Location", 0);
    			String longi = sp.getString("Longi", null);
    			String lati = sp.getString("Lati", null);				
    			
    			params.add(new BasicNameValuePair("longi", longi));
    			params.add(new BasicNameValuePair("lati", lati));
    			
    			params.add(new BasicNameValuePair("filter", filter));
    			
    			// The parameters go out as a GET request; a null result skips to the final return
    			// and the task yields null.
    			JSONObject json = new JSONParser().makeHttpRequest(url, "GET", params);
    			if (json != null) {
    				String code = json.getString("ErrorCode");
    				
    				// Only "0" counts as success; any other code is returned as it is for
    				// onPostExecute to map to a message.
    				if (code.equals("0")) {
    					JSONObject parc = json.getJSONObject("Parc");    					
    					
    					// The user row keeps its own identity fields but takes the company id,
    					// message, admin and abroad values from the response, together with the
    					// dates that were sent.
    					db.updateUser(user.get("id"), user.get("username").toString(),
    							user.get("email").toString(), 
    							user.get("name").toString(),
    							user.get("gender").toString(),
    							parc.getString("Id"), 
    							user.get("lang").toString(),
    							json.getString("SendMessage"),
    							json.getString("IsAdmin"),
    							json.getString("AdminActief"),
    							arrive, leave,
    							"","","","","", "", "", "", "", json.getString("Abroad"), "", "");
    					
    					// The reset runs before both loops, so the stored categories are rebuilt
    					// from this response.
    					db.resetTablesCategories();
    					
    					JSONArray categories = json.getJSONArray("Categories");
    					
    					for (int i = 0; i < categories.length(); i++) {
    	                    JSONObject category = categories.getJSONObject(i);

    	                    // Each category row is copied field by field; "Pos" arrives as a
    	                    // string and is stored as an int.
    	                    db.addCategory(category.getString("Id"), category.getString("Nl"), category.getString("En"), category.getString("Du"), category.getString("Fr"), category.getString("Sp"), category.getString("SubNl"), category.getString("SubEn"), category.getString("SubDu"), category.getString("SubFr"), category.getString("SubSp"), category.getString("Parent"), category.getString("Number"), Integer.parseInt(category.getString("Pos")), category.getString("File"), category.getString("File1"), category.getString("File2"), category.getString("File3"), category.getString("File4"), category.getString("SubCatNum"), category.getString("Reserve"), category.getString("Type"), category.getString("FileTop"), category.getString("FileLeft"), category.getString("FileWidth"), category.getString("FileScale"), category.getString("ListType"));
    					}
    					
    					JSONArray subcategories = json.getJSONArray("SubCategories");
    					
    					for (int i = 0; i < subcategories.length(); i++) {
    	                    JSONObject category = subcategories.getJSONObject(i);
    	                    
    	                    String f1 = category.getString("File1");
							String f2 = category.getString("File2");
							String f3 = category.getString("File3");
							String f4 = category.getString("File4");
    	                    
    	                    // For the subcategory with Id "163", when UserFunctions.getNewMessages
    	                    // returns 0, "_a" is removed from its four file names. For example,
    	                    // "icon_a.png" becomes "icon.png".
    	                    if(category.getString("Id").equals("163")){
    	                    	int nbm = UserFunctions.getNewMessages(getApplicationContext(), 1);
    	    					
    	    					if(nbm == 0){
    	    						f1 = f1.replace("_a", "");
    	    						f2 = f2.replace("_a", "");
    	    						f3 = f3.replace("_a", "");
    	    						f4 = f4.replace("_a", "");
    	    					}
    	                    }
    	    					
    	                    db.addSubCategory(category.getString("Id"), category.getString("Nl"), category.getString("En"), category.getString("Du"), category.getString("Fr"), category.getString("Sp"), category.getString("SubNl"), category.getString("SubEn"), category.getString("SubDu"), category.getString("SubFr"), category.getString("SubSp"), category.getString("Parent"), category.getString("Number"), Integer.parseInt(category.getString("Pos")), category.getString("File"), f1, f2, f3, f4, category.getString("Children"), category.getString("First"), category.getString("SubCatNum"), category.getString("Reserve"), category.getString("Type"), category.getString("FileTop"), category.getString("FileLeft"), category.getString("FileWidth"), category.getString("FileScale"), category.getString("ListType"));
    					}
    					
    					// The parc table is emptied and then filled with the single Parc object
    					// from the response.
    					db.resetTableParc();
    					
    					String name = parc.getString("NameCompany");
    					
    					db.addParc(parc.getString("Id"), name, parc.getString("AreaId"), parc.getString("CityCompany"), parc.getString("Info"), parc.getString("OpenInfo"), parc.getString("Note"), parc.getString("Prices"), parc.getString("Photos"), parc.getString("Map"), parc.getString("BannerText"), parc.getString("Photo"));
    				
    					// Flags a notice when the company id from the response differs from the
    					// one stored before this update and the stored isadmin and admin values
    					// are both "true".
    					if(!user.get("companyid").equals(parc.getString("Id")) && user.get("isadmin").equals("true") && user.get("admin").equals("true")){
    						showmessage = true;
    					}
    					
    					// The logo and both filter flags go into SETTINGS; onPostExecute reads
    					// "filter" back to pass it to SelectParcActivity.
    					SharedPreferences.Editor editor = SettingsActivity.this.getSharedPreferences("SETTINGS", 0).edit();    					
    					editor.putString("logoparc", parc.getString("Logo"));   					
    					editor.putBoolean("filter", json.getBoolean("Filter"));
    					editor.putBoolean("filterparczip", json.getBoolean("FilterParcZip"));
    					editor.commit();
    					
    					SharedPreferences.Editor e = SettingsActivity.this.getSharedPreferences("Selectparc", 0).edit();    					
    					
    					// A "SelectParc" value of "true" stores the returned parc list and sends
    					// the user to SelectParcActivity afterwards.
    					if(!json.isNull("SelectParc") && json.getString("SelectParc").equals("true")){
    						e.putString("select", json.getString("SelectParc"));
    						e.putString("parcs", json.getString("SelectParcs"));
    				
    						selectparc = true;
    						
    						filterparczip = json.getBoolean("FilterParcZip");
    					} else {
    						// putString with a null value removes the key, so a previous selection
    						// list does not remain.
    						e.putString("select", null);
    						e.putString("parcs", null);
        				
    						selectparc = false; 
    						filterparczip = json.getBoolean("FilterParcZip");
    					}
    					e.commit();
    					
						// The response JSON is also handed to UserFunctions.setColors.
						UserFunctions.setColors(getApplicationContext(), json);
    				}
    				else {
    					return code;
    				}  
            	   
    				return code;
    			}
        		
        	} catch (JSONException e) {
				e.printStackTrace();
        	} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
        	} 
        	
        	// Reached when the request returned null or a JSON or package lookup error was caught;
        	// onPostExecute then checks connectivity to pick the message.
        	return null;    		    	
        }
        
        /**
         * Runs on the main thread after doInBackground; it dismisses the dialog first so it closes
         * on every outcome.
         */
        protected void onPostExecute(String errorCode) {
			pDialog.dismiss();
			if (errorCode != null){
				if (errorCode.equals("0")) {
					// The current time in milliseconds is stored as "Update" in the "Time"
					// preferences.
					SharedPreferences fsp = SettingsActivity.this.getSharedPreferences("Time", 0);
					SharedPreferences.Editor timed = fsp.edit();
					Date date = new Date();
					timed.putLong("Update", date.getTime());
					timed.commit();
					
					SharedPreferences sp = SettingsActivity.this.getApplicationContext().getSharedPreferences("SETTINGS", 0);
					SharedPreferences.Editor editor = sp.edit();
					
					// "first" is stored as the string "true", not a boolean; "collid" is the code
					// that setupView prefills into the boxes next time.
					editor.putString("first", "true");
					editor.putString("collid", parcid);
					editor.commit();
					
					// MainActivity is the default target; SelectParcActivity replaces it when the
					// server asked for a parc selection, and receives both filter flags as extras.
					Intent i = new Intent(getApplicationContext(), MainActivity.class);
					
					if(selectparc){
						i = new Intent(getApplicationContext(), SelectParcActivity.class);
						i.putExtra("filter", sp.getBoolean("filter", false));
						i.putExtra("filterparczip", filterparczip);
					}
					
					// CLEAR_TOP means that if the target activity is already in the back stack,
					// the activities above it are closed instead of a second copy being stacked.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					overridePendingTransition(0, 0);
				}

				// Each known error code shows the string resource of the same name near the top of
				// the screen, 150 px down; any other non-zero code shows nothing.
				if(errorCode.equals("ERR103")){
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR103), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
				if(errorCode.equals("ERRAPP100")){
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERRAPP100), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
				if(errorCode.equals("ERRAPP101")){
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERRAPP101), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
				if(errorCode.equals("ERR101")){
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR101), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
				if(errorCode.equals("ERR106")){					
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR106), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
				if(errorCode.equals("ERRAPP106")){
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERRAPP106), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
			}
			else {
				// With no result at all, the message depends on connectivity: "no server" when
				// online, "no internet" when offline.
				if(UserFunctions.isOnline(SettingsActivity.this)){
					CharSequence text = getResources().getString(R.string.no_server);
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(getApplicationContext(), text, duration);
					toast.show(); 
				}
				else{
					CharSequence text = getResources().getString(R.string.no_internet);
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(getApplicationContext(), text, duration);
					toast.show();
				}
			}
			
            // Shown after the result handling above when doInBackground found that the company
            // changed for an admin user.
            if(showmessage){
            	CharSequence text = getResources().getString(R.string.noadmin);
    			int duration = Toast.LENGTH_LONG;
    			Toast toast = Toast.makeText(getApplicationContext(), text, duration);
    		    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
    		    toast.show();
            }
		}
    }
	
	class AttemptParcs extends AsyncTask<String, String, String> {
		boolean failure = false;
        
        @Override
        protected void onPreExecute() {
        	super.onPreExecute();
        	
         	pDialog = new ProgressDialog(SettingsActivity.this);
    		pDialog.setMessage(getResources().getString(R.string.load_status));
    		pDialog.setIndeterminate(false);
    		pDialog.setCancelable(false);
    		pDialog.show();
        }
 
        @Override
        protected String doInBackground(String... arg0) {     
        	String url = UserFunctions.getWebserviceUrl("GetParcs");
        	
        	try {       		
        		HashMap<String, String> user = db.getUserDetails();
        		
        		// Building Parameters
    			List<NameValuePair> params = new ArrayList<NameValuePair>();
    			params.add(new BasicNameValuePair("country", countrycode));
    			params.add(new BasicNameValuePair("lang", user.get("lang").toString()));
    			
    			JSONObject json = new JSONParser().makeHttpRequest(url, "GET", params);
    			if (json != null) {
    				String code = json.getString("ErrorCode");
    				
    				JSONArray parcs = json.getJSONArray("Parcs");
    				JSONArray countries = json.getJSONArray("Countries");
    				
    				for (int i = 0; i < parcs.length(); i++) {
    	                JSONObject parc = parcs.getJSONObject(i);

    	                if(!parc.getString("SearchCode").equals("null") && !parc.getString("SearchCode").equals("")){
    	                }
    				}
    				
    				for (int i = 0; i < countries.length(); i++) {
    	                countries.getJSONObject(i);
    				}
            	   
    				return code;
    			}
        		
        	} catch (JSONException e) {
				e.printStackTrace();
        	} 
        	return null;    		    	
        }
        
        protected void onPostExecute(String errorCode) {
			pDialog.dismiss();
			if (errorCode != null){
				if (errorCode.equals("0")) {
				}
			}
			else {
				if(UserFunctions.isOnline(SettingsActivity.this)){
					CharSequence text = getResources().getString(R.string.no_server);
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(getApplicationContext(), text, duration);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show(); 
				}
				else{
					CharSequence text = getResources().getString(R.string.no_internet);
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(getApplicationContext(), text, duration);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
			}
		}
    }
	
	/**
	 * Start-date picker. It cannot go before today, writes into datestart, and pushes dateend
	 * forward when the new start is not before it.
	 */
	public static class DatePickerFragment1 extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dp = new DatePickerDialog(getActivity(), this, year, month, day);
            // The minimum is the current moment, so past days cannot be picked.
            dp.getDatePicker().setMinDate(c.getTimeInMillis());
            return dp;
        }

		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {
			// Month is zero-based in the callback, hence +1. Day and month are not zero-padded, so
			// a pick of day 5 in March gives "5-3-" followed by the year; parsing with
			// "dd-MM-yyyy" still accepts the single digits.
			String date_selected = dayOfMonth+"-"+(month+1)+"-"+year;		    
			datestart.setText(date_selected);
		    		
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		
		    try {
		    	// If the end field is empty or not a date, parse throws, the message is printed
		    	// and the end date is left as it is.
		    	Date d2 = sdf.parse(dateend.getText().toString());
			    Date d1 = sdf.parse(datestart.getText().toString());
			    
			    int compare = d1.compareTo(d2);
		    	
		    	// Keep the end date at least one day after the start date
		    	if(compare >= 0){
			    	Calendar c = Calendar.getInstance();
					c.setTime(d1); 
					c.add(Calendar.DATE, 1);
					dateend.setText(sdf.format(c.getTime()));
		    	}				
		    	
		    } catch (ParseException e) {
		    	e.printStackTrace();
		    }
		}
    }
	
	/**
	 * End-date picker. It opens on tomorrow, cannot go before the day after the current start
	 * date, and writes its pick into dateend.
	 */
	public static class DatePickerFragment2 extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Default to tomorrow
            final Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, 1);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dp = new DatePickerDialog(getActivity(), this, year, month, day);
            DatePicker dpp = dp.getDatePicker();
            
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");   
     		 
    	    try {
    	    	// If datestart cannot be parsed, the exception is printed and no minimum is set
    	    	// beyond the picker's default.
    	    	Date d1 = sdf.parse(datestart.getText().toString());
    	    	Calendar c1 = Calendar.getInstance();
    			c1.setTime(d1);
    			c1.add(Calendar.DATE, 1);
    	    	// The minimum is the parsed start date (midnight) plus one day.
    	    	dpp.setMinDate(c1.getTimeInMillis());
    	    	
    	    } catch (ParseException e) {
    	    	e.printStackTrace();
    	    }
            
            return dp;
        }

		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {
			// Written unpadded, in the same form as DatePickerFragment1; no check against the
			// start is needed here because the picker's minimum already enforces it.
			String date_selected = dayOfMonth+"-"+(month+1)+"-"+year;
		    dateend.setText(date_selected);
		}
    }
}
