/*
 * Lets the signed-in user view and edit their profile. setGeneral prepares the window and loads
 * the SETTINGS preferences. setupView then fills the form from the local database's user map,
 * styles every view from those preferences and wires the save button. On save, the name and email
 * are checked and AttemptUpdate sends the form to the GetUpdateProfile web service; on success it
 * updates preferences, the local user row and the language, then returns to MainActivity.
 * Listeners write langid, pushkmid and newsletter, which the background task reads, and both tasks
 * share pDialog.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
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

public class ProfileActivity extends Activity {
	/**
	 * Progress dialog shared by AttemptParcs and AttemptUpdate; each task creates it in
	 * onPreExecute and dismisses it in onPostExecute, so the field only tracks the most recently
	 * started task's dialog.
	 */
	ProgressDialog pDialog;
	RelativeLayout back;
	/**
	 * Read from the "showheader" preference in setGeneral; when false the action bar overlays the
	 * content and setupView pads the scroll view down to clear it.
	 */
	Boolean showHeader = true;
	Boolean showTitleBelow = true;
	/**
	 * The "SETTINGS" preferences, assigned in setGeneral; every later method reads it, so
	 * setGeneral must run before anything else.
	 */
	SharedPreferences settings;
	String title;
	EditText username;
	/**
	 * Sent as the "newsletter" parameter and stored as its text; restored from the stored flag in
	 * setupView, then changed only by the switch listener.
	 */
	boolean newsletter;
	EditText name;
	EditText companyname;
	EditText function;
	EditText address;
	EditText zip;
	EditText city;
	EditText phone;
	EditText discountcode;
	EditText age;
	String number;
	RadioButton men;
	RadioButton wom;
	String countrycode;
	String countryid;
	ArrayAdapter<String> spinnerArrayAdapter;
	ArrayAdapter<String> adapter;
	ArrayAdapter<String> adapter2;
	DatabaseHandler db;
	Spinner spinner;
	int width;
	int height;
	/**
	 * Sent as the "push" parameter and stored in the user row as the text "true" or "false".
	 */
	static boolean push;
	private Locale myLocale;
	/**
	 * Position chosen in the language spinner, written by its listener and mapped back to a
	 * language code in AttemptUpdate.
	 */
	int langid;
	String parcid;
	ViewGroup _root;
	ImageView _view;
	/**
	 * Position chosen in the distance spinner, 0 to 6, mapped to a distance string when saving.
	 */
	int pushkmid;
	/**
	 * Distance string sent and stored on save; assigned only in AttemptUpdate, because setupView
	 * uses a local variable of the same name.
	 */
	String pushkm;
	boolean startup;
	boolean showmessage;
	Spinner spinpushkm;
	
	/**
	 * The whole screen is built in setupView and nothing is read from savedInstanceState, so a
	 * recreated activity reloads everything from the database and preferences.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		 
		setupView();
	}
	
	public void setupView(){
		// setGeneral must come before setContentView: it calls requestFeature, which Android only
		// accepts before content is added, and it assigns settings, which setBackground reads
		// next.
		setGeneral();
		setContentView(R.layout.activity_profile);
		setBackground();		
		showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);
		startup = true;
		title = getResources().getString(R.string.profile);
		// When the title is shown in the in-layout banner (see showTitleBelow), the action bar
		// title is blanked so the title does not appear twice.
		if (showTitleBelow==false){
			setTitle(title);		
		} else {
			setTitle("");
		}
		// Country code kept under the "CountryCode" preferences; it is used only as AttemptParcs'
		// "country" parameter.
		SharedPreferences prefs = getSharedPreferences("CountryCode", MODE_PRIVATE);
		countrycode = prefs.getString("Code", null);
		spinner = (Spinner) findViewById(R.id.spinner1);
		// Language list adapter whose views take the user's font and size from preferences. A
		// custom font applies only when "textfont" is non-empty, names a file longer than 4
		// characters under /sdcard/Fonts, that file exists and read permission is granted. The
		// closed spinner's text always gets the configured text colour, with or without a custom
		// font.
		spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner,getResources().getStringArray(R.array.languages)){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
				if (settings.contains("textfont") && !settings.getString("textfont", null).equals("")){
					File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					if (fontFile.exists() && settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
						Typeface myTypeface = Typeface.createFromFile(fontFile);
						 ((TextView) view).setTypeface(myTypeface);
						((TextView) view).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
					}
				}
				// textfontsize is stored as a string and parsed on every call; a zero or negative
				// value leaves the layout's size.
				if (settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null))>0){
					((TextView) view).setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
				}
				((TextView) view).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
				return view;
			}
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				// Dropdown rows get the font and size but keep the dropdown layout's own text
				// colour.
				View view = super.getDropDownView(position, convertView, parent);
				SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
				if (settings.contains("textfont") && !settings.getString("textfont", null).equals("")){
					File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					if (fontFile.exists() && settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
						Typeface myTypeface = Typeface.createFromFile(fontFile);
						 ((TextView) view).setTypeface(myTypeface);
					}
				}
				if (settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null))>0){
					((TextView) view).setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
				}
				return view;
			}
		};
		spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
		spinner.setAdapter(spinnerArrayAdapter);
		
		// Only records the position; nothing is sent until the save button is pressed.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				langid = position;
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		db = new DatabaseHandler(getApplicationContext());
		// Stored user as a map of strings; the lang, pushkm, news, gender, companyid and form keys
		// read below all come from it.
		HashMap<String, String> userdetails = db.getUserDetails();
		db.getParcWithId(userdetails.get("companyid"));				
		// Language codes map to positions in R.array.languages: nl 0, en 1, fr 2, de 3, es 4. Any
		// other code leaves the spinner on its default first item. AttemptUpdate applies the
		// reverse mapping.
		if (userdetails.get("lang").toString().equals("nl")){
			spinner.setSelection(0);
		}
		
		if (userdetails.get("lang").toString().equals("en")){
			spinner.setSelection(1);			
		}
		
		if (userdetails.get("lang").toString().equals("fr")){
			spinner.setSelection(2);	
		}
		
		if (userdetails.get("lang").toString().equals("de")){
			spinner.setSelection(3);	
		}
		
		if (userdetails.get("lang").toString().equals("es")){
			spinner.setSelection(4);	
		}
		
		ScrollView sv = (ScrollView) findViewById(R.id.scroll);
		// With the header overlaying the content, the top padding is the screen height divided by
		// "heightheader": a 1920 px tall screen with heightheader 8 gets 240 px.
		if (showHeader==false){
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			sv.setPadding(0, size.y/settings.getInt("heightheader", 0), 0, 0);
		}
		sv.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
		
		// Newsletter switch; it is styled and restored here but hidden further down together with
		// its label.
		Switch swt = (Switch) sv.findViewById(R.id.toggleactive2);	
		swt.setSwitchTextAppearance(getApplicationContext(), UserFunctions.getButtonSlideStyle(getApplicationContext()));
		// getThumbDrawable exists only from API 16, so older devices keep the default thumb
		// colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			swt.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(getApplicationContext()), PorterDuff.Mode.MULTIPLY);
		}

		//Push + KM
		TextView askpushkm = (TextView) findViewById(R.id.askpushkm);
		spinpushkm = (Spinner) findViewById(R.id.spinner);
		// Same styled adapter, now built on R.array.distances. It reuses the spinnerArrayAdapter
		// field, so from here on that field refers to this adapter.
		spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner,getResources().getStringArray(R.array.distances)){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
				if (settings.contains("textfont") && !settings.getString("textfont", null).equals("")){
					File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					if (fontFile.exists() && settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
						Typeface myTypeface = Typeface.createFromFile(fontFile);
						 ((TextView) view).setTypeface(myTypeface);
						((TextView) view).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
					}
				}
				if (settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null))>0){
					((TextView) view).setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
				}
				((TextView) view).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
				return view;
			}
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
				if (settings.contains("textfont") && !settings.getString("textfont", null).equals("")){
					File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					if (fontFile.exists() && settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
						Typeface myTypeface = Typeface.createFromFile(fontFile);
						 ((TextView) view).setTypeface(myTypeface);
					}
				}
				if (settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null))>0){
					((TextView) view).setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
				}
				return view;
			}
		};
		spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
		spinpushkm.setAdapter(spinnerArrayAdapter);
		
		spinpushkm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				pushkmid = position;
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
			
		// Maps the stored distance to a spinner position: "1" 0, "3" 1, "5" 2, "10" 3, "50" 4,
		// "100" 5, anything else 6. AttemptUpdate turns position 6 into "30000", so for example
		// "10" becomes 3 and is saved again as "10".
		int newpushkmid = 6;
		// Local that shadows the pushkm field.
		String pushkm = userdetails.get("pushkm").toString();
		if (pushkm.equals("1")) newpushkmid = 0;
		
		if (pushkm.equals("3")) newpushkmid = 1;
		
		if (pushkm.equals("5")) newpushkmid = 2;
		
		if (pushkm.equals("10")) newpushkmid = 3;

		if (pushkm.equals("50")) newpushkmid = 4;
		
		if (pushkm.equals("100")) newpushkmid = 5;
		
		spinpushkm.setSelection(newpushkmid);
		
		// The spinner and its label are made visible here, but their enclosing pushkm row is
		// hidden at the end of setupView.
		spinpushkm.setVisibility(View.VISIBLE);
		askpushkm.setVisibility(View.VISIBLE);
		
		//Nieuwsbrief ja,nee
		if (userdetails.get("news").toString().equals("true")){
			// The stored flag must be exactly the text "true"; any other value leaves the switch
			// off.
			swt.setChecked(true);
			newsletter = true;
		}
		// push is sent again as stored; NotificationsActivity and RightsActivity may turn it on
		if (userdetails.get("push").equals("true"))
			push = true;
		
		// Attached after the restore above, so that setChecked call does not run it; from here on
		// every user toggle updates newsletter.
		swt.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	
		        if (isChecked) {
		        	newsletter = true;
		        }
		        else {
		        	newsletter = false;
		        }
		    }
		});
					
		Button btnRegister = (Button) findViewById(R.id.register);
		username = (EditText) findViewById(R.id.email);
		name = (EditText) findViewById(R.id.name);
		address = (EditText) findViewById(R.id.address);
		zip = (EditText) findViewById(R.id.zip);
		city = (EditText) findViewById(R.id.city);
		companyname = (EditText) findViewById(R.id.company);
		function = (EditText) findViewById(R.id.function);
		age = (EditText) findViewById(R.id.age);
		phone = (EditText) findViewById(R.id.phone);
		discountcode = (EditText) findViewById(R.id.discountcode);
		wom = (RadioButton) findViewById(R.id.wom);
		men = (RadioButton) findViewById(R.id.men);

		// Form fields come from the user map, except the discount code, which lives in the
		// SETTINGS preferences and is written there only on a successful save.
		username.setText(userdetails.get("email"));
		name.setText(userdetails.get("name"));
		phone.setText(userdetails.get("phone"));
		discountcode.setText(settings.getString("discountcode", null));
		address.setText(userdetails.get("address"));
		zip.setText(userdetails.get("zip"));
		city.setText(userdetails.get("city"));
		companyname.setText(userdetails.get("companyname"));
		function.setText(userdetails.get("function"));
		age.setText(userdetails.get("age"));	
					
		// Only the exact value "male" checks the men button; any other gender, including an empty
		// one, checks the women button.
		if (userdetails.get("gender").equals("male")){
			men.setChecked(true);
		} else {
			wom.setChecked(true);
		}	
		
		// discountcode_enable is a string resource; only the exact text "1" shows the field.
		if (getResources().getString(R.string.discountcode_enable).equals("1")){
			discountcode.setVisibility(View.VISIBLE);
		} else {
			discountcode.setVisibility(View.GONE);
		}

		btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				// Email and name must both be non-empty and the email must pass isEmail before
				// anything is sent.
				if ( !username.getText().toString().equals("") && !name.getText().toString().equals("") ) {

					if (isEmail(username.getText().toString())){								
						InputMethodManager inputManager = (InputMethodManager)getSystemService(
			                    Context.INPUT_METHOD_SERVICE);
			                    // The focused view's window token is what hideSoftInputFromWindow
			                    // needs to close the keyboard.
			                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
			                    InputMethodManager.HIDE_NOT_ALWAYS);
			                    
					    // Returning here skips the error toast below on the success path.
					    new AttemptUpdate().execute();
					    return;
					}
		        }
		        // Reached when a required field is empty or the email check failed; in the second
		        // case isEmail has already shown its own message.
		        Toast msg = Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG);
				msg.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
				msg.show();	
			}
		});		
		
		// styleButton applies the button's look directly; AttemptButtonBackground then sets its
		// background as a separate AsyncTask.
		UserFunctions.styleButton(btnRegister,getApplicationContext());		
		AttemptButtonBackground att = new AttemptButtonBackground(btnRegister, getApplicationContext());
		att.execute();
		settings.getString("background", null);					
			// Input text uses one fixed hex colour rather than a colour from the settings.
			username.setTextColor(UserFunctions.getColor("181717"));
			name.setTextColor(UserFunctions.getColor("181717"));
			address.setTextColor(UserFunctions.getColor("181717"));
			zip.setTextColor(UserFunctions.getColor("181717"));
			city.setTextColor(UserFunctions.getColor("181717"));
			phone.setTextColor(UserFunctions.getColor("181717"));
			age.setTextColor(UserFunctions.getColor("181717"));
			companyname.setTextColor(UserFunctions.getColor("181717"));
			discountcode.setTextColor(UserFunctions.getColor("181717"));
			function.setTextColor(UserFunctions.getColor("181717"));
		
		startup = false;
		
		TextView intro = (TextView) findViewById(R.id.intro);
		// Labels and radio buttons use the tint colour, while the inputs keep the fixed colour set
		// above.
		intro.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		
		TextView language = (TextView) findViewById(R.id.language);
		language.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		
		TextView askpush = (TextView) findViewById(R.id.askpush);
		askpush.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		
		TextView asknews = (TextView) findViewById(R.id.asknews);
		asknews.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		
		askpushkm.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		
		wom.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		men.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		
		asknews.setVisibility(View.GONE);
		swt.setVisibility(View.GONE);
		
		// Opens NotificationsActivity without a transition animation; this activity stays on the
		// back stack beneath it.
		Button notifisbtn = (Button) findViewById(R.id.notifi);
		notifisbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent notificationsIntent = new Intent(getApplicationContext(), NotificationsActivity.class);
	        	startActivity(notificationsIntent);
		        overridePendingTransition(0, 0);
			}
		});
		UserFunctions.styleButton(notifisbtn,getApplicationContext());		
		AttemptButtonBackground att2 = new AttemptButtonBackground(notifisbtn, getApplicationContext());
		att2.execute();		
		
		// Same font conditions as in the spinner adapters, applied here to all labels and inputs
		// at once.
		if (settings.contains("textfont") && !settings.getString("textfont", null).equals("")){
			File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
			if (fontFile.exists() && settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface myTypeface = Typeface.createFromFile(fontFile);
				intro.setTypeface(myTypeface);
				language.setTypeface(myTypeface);
				askpush.setTypeface(myTypeface);
				askpushkm.setTypeface(myTypeface);
				asknews.setTypeface(myTypeface);
				wom.setTypeface(myTypeface);
				men.setTypeface(myTypeface);

				username.setTypeface(myTypeface);
				discountcode.setTypeface(myTypeface);
				name.setTypeface(myTypeface);
				address.setTypeface(myTypeface);
				zip.setTypeface(myTypeface);
				city.setTypeface(myTypeface);
				phone.setTypeface(myTypeface);
				age.setTypeface(myTypeface);
				companyname.setTypeface(myTypeface);
				function.setTypeface(myTypeface);
			}
		}
		// The size string is parsed again for every view, and all views receive the same value.
		if (settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null))>0){
			intro.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			language.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));	
			askpush.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			askpushkm.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			asknews.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));	
			wom.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			men.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));		
						
			username.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			name.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));	
			address.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			zip.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));	
			city.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));	
			phone.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));	
			discountcode.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));	
			age.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));	
			companyname.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));	
			function.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));	
		}
		
		// Needs settings and title, both assigned earlier in setupView.
		showTitleBelow();
		
		// The push toggle row and the distance row are hidden after setup, so the user cannot
		// change them here; the values restored above are still sent on save.
		RelativeLayout r1 = (RelativeLayout) findViewById(R.id.pushenabled);
		r1.setVisibility(View.GONE);
		
		RelativeLayout r2 = (RelativeLayout) findViewById(R.id.pushkm);
		r2.setVisibility(View.GONE);
	}
		
	/**
	 * Loads SETTINGS and prepares the window before any content is set. With showheader false it
	 * applies the ConOver style, requests an overlaying action bar and makes both of its
	 * backgrounds fully transparent; otherwise UserFunctions sets the header colours. It also
	 * enables the up arrow handled in onOptionsItemSelected, opens the DatabaseHandler and keeps
	 * the soft keyboard hidden when the screen opens.
	 */
	public void setGeneral(){
		settings = getSharedPreferences("SETTINGS", 0);		
		showHeader = settings.getBoolean("showheader", false);
		if (showHeader==false){
			// applyStyle and requestFeature both only take effect before setContentView, which is
			// why setupView calls this method first.
			getTheme().applyStyle(R.style.ConOver, true);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		} else {
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		}
				
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		db = new DatabaseHandler(getApplicationContext());
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}
	
	/**
	 * Applies the background image and the content panel colour from preferences, then adds the
	 * header logo. An empty "generalbackgroundimage" skips the image; otherwise the scroll view is
	 * made transparent so the image that AttemptBackground later sets on back shows through.
	 */
	public void setBackground(){
		back = (RelativeLayout) findViewById(R.id.back);		
		if (!settings.getString("generalbackgroundimage", null).equals("")){
			ScrollView sc = (ScrollView) findViewById(R.id.scroll);
			sc.setBackgroundColor(getResources().getColor(R.color.trans));
			AttemptBackground att = new AttemptBackground();
			// Runs on the thread pool, so this download is not queued behind AsyncTasks started
			// with execute(), such as the button background tasks.
			att.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		// An empty "textbackgroundcolor" keeps the layout's own panel background.
		if (!settings.getString("textbackgroundcolor", null).equals("")){
			LinearLayout l = (LinearLayout) findViewById(R.id.subscreen);
			l.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
		}
		showHeaderLogo();
	}
	
	/**
	 * Downloads the general background image off the UI thread and sets it on back. An IOException
	 * yields null, which onPostExecute sets as the background, leaving back with none.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Drawable doInBackground(String... args) {
			SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
			String generalbackgroundimage = settings.getString("generalbackgroundimage", null);
		try {
			return UserFunctions.drawableFromUrl(generalbackgroundimage);
		} catch (IOException e) {
			return null;
		}
		}
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Drawable draw) {
			// setBackground exists only from API 16; older versions use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
		        back.setBackgroundDrawable(draw);
		    } else {
			    back.setBackground(draw);
			}					
		}
	}
	
	public boolean isEmail(String email){
		String[] first = email.split("@");
		if (first.length != 2) {			
			Toast msg = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_validmail), Toast.LENGTH_LONG);
			msg.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
			msg.show();
			return false;
		}		
		String[] second = first[1].split("\\.");
		if (second.length < 2) {
			Toast msg = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_validmail), Toast.LENGTH_LONG);
			msg.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
			msg.show();
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Requests GetParcs with the stored country code and the user's language behind a
	 * non-cancelable dialog, and returns the response's ErrorCode. A null response yields null,
	 * and a JSONException, for example from a missing ErrorCode, Parcs or Countries key, is logged
	 * and also yields null.
	 */
	class AttemptParcs extends AsyncTask<String, String, String> {
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ProfileActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... args) {
			String url_parcs = UserFunctions.getWebserviceUrl("GetParcs");
			
			try {
				String responseErrorCode = null;
				HashMap<String, String> userdetails = db.getUserDetails();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("country", countrycode));
				params.add(new BasicNameValuePair("lang", userdetails.get("lang").toString()));
				
				JSONParser jsonParser = new JSONParser();
				JSONObject json = jsonParser.makeHttpRequest(url_parcs, "GET", params);
				if (json != null){
					responseErrorCode = json.getString("ErrorCode");
					JSONArray parcs = json.getJSONArray("Parcs");
					JSONArray countries = json.getJSONArray("Countries");
					for (int i = 0; i < parcs.length(); i++){
						JSONObject parc = parcs.getJSONObject(i);
						if (!parc.getString("SearchCode").equals("null")){
							parc.getString("SearchCode").equals("");
						}
					}
					for (int i = 0; i < countries.length(); i++){
						countries.getJSONObject(i);
					}
				}
				return responseErrorCode;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * A null result means either no response or unreadable JSON; isOnline decides whether the
		 * message blames the server or the connection.
		 */
		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			if (result != null){
				result.equals("0");
			} else {
				if (UserFunctions.isOnline(ProfileActivity.this)){
					Toast msg = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					msg.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
					msg.show();
				} else {
					Toast msg = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					msg.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
					msg.show();
				}
			}
		}
	}
	
	/**
	 * Saves the form. It gathers the widget values, the Firebase push token and the app version
	 * and sends them to GetUpdateProfile. When the ErrorCode is "0" it writes the discount code to
	 * preferences, updates the local user row and reapplies the language; onPostExecute then
	 * navigates or shows the error.
	 */
	class AttemptUpdate extends AsyncTask<String, String, String> {
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ProfileActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... args) {
			
			String url_update_profile = UserFunctions.getWebserviceUrl("GetUpdateProfile");
			String pushid = FirebaseInstanceId.getInstance().getToken();
			
			try {
				// A NameNotFoundException from this lookup is caught below and returns null, which
				// leads to the server or connection message.
				String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
								
				HashMap<String, String> userdetails = db.getUserDetails();
				String gender = "";
				// setupView always checks one of the two buttons; if neither were checked, gender
				// would be sent empty.
				if (wom.isChecked()) gender="female";
				if (men.isChecked()) gender="male";				
				String lang = "";				
				// Reverse of the language mapping in setupView; a langid outside 0 to 4 sends an
				// empty lang.
				if (langid==0) lang="nl";
				if (langid==1) lang="en";
				if (langid==2) lang="fr";
				if (langid==3) lang="de";
				if (langid==4) lang="es";
				
				// Reverse of the distance restore in setupView, with position 6 becoming "30000";
				// any other position leaves the field's previous value.
				if (pushkmid==0) pushkm="1";
				if (pushkmid==1) pushkm="3";
				if (pushkmid==2) pushkm="5";
				if (pushkmid==3) pushkm="10";
				if (pushkmid==4) pushkm="50";	
				if (pushkmid==5) pushkm="100";	
				if (pushkmid==6) pushkm="30000";
								
				parcid = userdetails.get("companyid").toString();			
		
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The account username comes from the stored row, while the email comes from the
				// edited field.
				params.add(new BasicNameValuePair("username", userdetails.get("username").toString()));
				params.add(new BasicNameValuePair("email", username.getText().toString()));
				params.add(new BasicNameValuePair("gender", gender));
				params.add(new BasicNameValuePair("name", name.getText().toString()));
				params.add(new BasicNameValuePair("lang", lang));
				params.add(new BasicNameValuePair("companyname", companyname.getText().toString()));
				params.add(new BasicNameValuePair("os", "Android"));
				params.add(new BasicNameValuePair("appversion", versionName));
				params.add(new BasicNameValuePair("deviceid", UserFunctions.getIMEINumber(getApplicationContext(), ProfileActivity.this)));
				params.add(new BasicNameValuePair("pushid", pushid));
				params.add(new BasicNameValuePair("function", function.getText().toString()));
				params.add(new BasicNameValuePair("address", address.getText().toString()));
				params.add(new BasicNameValuePair("zip", zip.getText().toString()));
				params.add(new BasicNameValuePair("city", city.getText().toString()));
				params.add(new BasicNameValuePair("phone", phone.getText().toString()));
				params.add(new BasicNameValuePair("age", age.getText().toString()));
				params.add(new BasicNameValuePair("push", push + ""));
				params.add(new BasicNameValuePair("newsletter", newsletter+ ""));
				params.add(new BasicNameValuePair("pushkm", pushkm));		
				params.add(new BasicNameValuePair("discountcode", discountcode.getText().toString()));
				
				JSONParser jsonParser = new JSONParser();
				// All fields travel as parameters of a single GET request.
				JSONObject json = jsonParser.makeHttpRequest(url_update_profile, "GET", params);
				if (json != null){
					String responseErrorCode = json.getString("ErrorCode");
					// Local state changes only when the server reports success, so a failed save
					// leaves the preferences and the database untouched.
					if (responseErrorCode.equals("0")){
						SharedPreferences sharedPreferences = getSharedPreferences("SETTINGS", MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("discountcode", discountcode.getText().toString());
						// commit writes synchronously, which happens here on the background thread
						// rather than the UI thread.
						editor.commit();
						
						// The edited email is passed for both of the first two text arguments;
						// push and newsletter are stored as their text values.
						db.updateUser(userdetails.get("id"), username.getText().toString(), username.getText().toString(), name.getText().toString(), gender, "", lang, "", "", "", "", "", address.getText().toString(), zip.getText().toString(), city.getText().toString(), phone.getText().toString(), companyname.getText().toString(), function.getText().toString(), age.getText().toString(), "" + push, newsletter+"", "", pushkm, "");
						// Runs only after the database write, as the last step of a successful
						// save.
						UserFunctions.setLanguage(getBaseContext());
					}
					return responseErrorCode;
				} else {
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * On "0", returns to MainActivity; FLAG_ACTIVITY_CLEAR_TOP finishes the activities above
		 * an existing MainActivity instance, including this one. The five known error codes each
		 * show the string resource of the same name, and any other code shows nothing.
		 */
		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			if (result != null){
				if (result.equals("0")){
					Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        	startActivity(mainIntent);
			        overridePendingTransition(0, 0);
				} else {
					if (result.equals("ERR103")){
						Toast msg = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR103), Toast.LENGTH_LONG);
						msg.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
						msg.show();
					}
					if (result.equals("ERRAPP100")){
						Toast msg = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERRAPP100), Toast.LENGTH_LONG);
						msg.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
						msg.show();
					}
					if (result.equals("ERRAPP103")){
						Toast msg = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERRAPP103), Toast.LENGTH_LONG);
						msg.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
						msg.show();
					}
					if (result.equals("ERR101")){
						Toast msg = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR101), Toast.LENGTH_LONG);
						msg.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
						msg.show();
					}
					if (result.equals("ERR106")){
						Toast msg = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR106), Toast.LENGTH_LONG);
						msg.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
						msg.show();
					}
					if (result.equals("ERRAPP107")){
						Toast msg = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERRAPP107), Toast.LENGTH_LONG);
						msg.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
						msg.show();
					}
				}
			} else {
				// Here the toast keeps its default position, unlike the error toasts above.
				if (UserFunctions.isOnline(ProfileActivity.this)){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Pads the action bar home icon by percentages of the screen width and adds a full-width logo,
	 * loaded by ImageLoader from the "logoheader" setting, to the back layout. All four paddings
	 * use the width: on a 1080 px wide screen with headerpaddingleft 5, m1 = 1080*5/100 = 54 px.
	 * Multiplying before dividing keeps the fraction that integer division would otherwise lose.
	 */
	public void showHeaderLogo(){
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point p = new Point();
		display.getSize(p);
		int m1 = p.x*settings.getInt("headerpaddingleft", 0)/100;
		int m2 = p.x*settings.getInt("headerpaddingtop", 0)/100;
		int m3 = p.x*settings.getInt("headerpaddingright", 0)/100;
		int m4 = p.x*settings.getInt("headerpaddingbottom", 0)/100;
		
		ImageView img = (ImageView) findViewById (android.R.id.home);
		img.setPadding(m1,m2,m3,m4);
		
		_root = (ViewGroup) findViewById(R.id.back);
		_view = new ImageView(this);
		String logoheader = settings.getString("logoheader", null);
		// The screen size is kept in the width and height fields.
		width = p.x;
		height = p.y;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin=0;
		// The top margin adds headerpaddingtop as raw pixels to a fixed offset, unlike the
		// percentage paddings above.
		lp.topMargin=-14+settings.getInt("headerpaddingtop", 0);
		_view.setAdjustViewBounds(true);
		_view.setScaleType(ScaleType.CENTER_CROP);
		_view.setBackgroundColor(UserFunctions.getColor(null));
		ImageLoader imageLoader = new ImageLoader(getApplicationContext());
		imageLoader.DisplayImage(logoheader, _view);			
		_view.setLayoutParams(lp);
		// Added as the last child of back, so RelativeLayout draws it above the earlier children.
		_root.addView(_view);
	}
	
	/**
	 * When showgeneraltitlebelow is set, shows the title in an in-layout banner styled from the
	 * showtitlebelow* preferences; otherwise hides the banner. Those preferences are stored as
	 * strings and parsed here, so each of them must hold a value.
	 */
	public void showTitleBelow(){
		TextView tv = (TextView) findViewById(R.id.titlebelow);
		if (showTitleBelow==true){
			if (!settings.getString("showtitlebelowfont", null).equals("")){
				File fontFile = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));
				if (fontFile.exists() && settings.getString("showtitlebelowfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
					Typeface myTypeface = Typeface.createFromFile(fontFile);
					tv.setTypeface(myTypeface);
				}
			}

			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0){
				tv.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
			} else {
				tv.setVisibility(View.GONE);
			}
			tv.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			
			// Colours are six-digit hex strings; subtracting 16777216 (0x1000000) from the parsed
			// value sets the top byte to FF, which makes the colour opaque. For example, "ff0000"
			// parses to 16711680, and minus 16777216 gives -65536, which is 0xFFFF0000. A gradient
			// setting of "1" runs left to right; anything else runs top to bottom.
			GradientDrawable gd = new GradientDrawable(settings.getString("showtitlebelowgradient", null).equals("1") ? Orientation.LEFT_RIGHT : Orientation.TOP_BOTTOM, new int[] {Integer.parseInt(settings.getString("showtitlebelowback", null),16)-16777216,Integer.parseInt(settings.getString("showtitlebelowback1", null),16)-16777216});				
		    // "00000000" would parse to 0 and become opaque black after the subtraction, so it is
		    // replaced with a fully transparent gradient.
		    if (settings.getString("showtitlebelowback", null)!=null && settings.getString("showtitlebelowback", null).equals("00000000")){
		    	gd = new GradientDrawable(settings.getString("showtitlebelowgradient", null).equals("1") ? Orientation.LEFT_RIGHT : Orientation.TOP_BOTTOM,new int[] { 0, 0 });
		    }
		    if (settings.getString("showtitlebelowcorner", null).equals("1")){
		    	// GradientDrawable takes this radius in pixels.
		    	gd.setCornerRadius(10);
		    }
		    // The border width is in pixels, and its colour is made opaque the same way as the
		    // gradient colours.
		    gd.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null),16)-16777216);
		    
			// Alignment 0 is left, 1 is centre and 2 is right; any other value keeps the layout's
			// gravity.
			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null))==0){
				tv.setGravity(Gravity.LEFT);
			}
			
			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null))==1){
				tv.setGravity(Gravity.CENTER);
			}
			
			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null))==2){
				tv.setGravity(Gravity.RIGHT);
			}
			
			// Side margins are 10 dp plus "submenumarginleftright", and the top and bottom margins
			// are 20 dp, each rounded to whole pixels.
			int px0 = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright", 0)));
			int px2 = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright", 0)));
			int px = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));
		
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			lp1.setMargins(px0, px, px2, px);
			tv.setLayoutParams(lp1);
			// The gradient built above becomes the banner's background through the UserFunctions
			// helper.
			UserFunctions.setBg(tv, gd);
			tv.setText(title);
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0) tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Inflates the register menu and tints its icons with the header icon colour.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.register, menu);
		MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The up arrow enabled in setGeneral closes this screen without a transition animation.
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
		        overridePendingTransition(0, 0);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
}
