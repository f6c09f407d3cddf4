/*
 * Shows a complaint form with a free-text remark from the layout, plus place, name, email and
 * phone fields and two spinners built in code; name, email and phone are prefilled from the
 * locally stored user details. setupView builds the screen once in onCreate. Every onResume runs
 * AttemptGetComplaint, which fetches a category list and a detail list from a web service and, on
 * success, calls setAdapter so that choosing a category refilters the detail spinner. The send
 * button runs AttemptSend, which submits the form and closes the screen on success. Admins may
 * also get a switch whose changes AttemptChangeActive pushes to the server. The tasks share the
 * activity's fields (lists, selected texts, user map, progress dialog), and fonts, sizes and
 * colours come from the "SETTINGS" preferences.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.AttemptButtonBackground;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled in stages: views and settings in setupView, the lists and the two flags in
 * AttemptGetComplaint, and the selected texts in setAdapter and the spinner listeners.
 */
public class AddComplaintActivity extends Activity {
	
	EditText infoView;
	EditText email;
	EditText phone;
	EditText name;
	EditText place;
	Spinner what;
	Spinner whatdetail;
	/**
	 * Locally stored user details keyed by strings such as "username", "companyid" and "isadmin".
	 * They are loaded in setupView and onCreateOptionsMenu, and AttemptChangeActive reads this
	 * field directly.
	 */
	HashMap<String, String> user;
	LinearLayout back;
	ArrayAdapter<String> spinnerArrayAdapter;
	ArrayAdapter<String> spinnerArrayAdapter1;
	/**
	 * whatlist holds category texts in the same order as whatlistjson, so one spinner position
	 * indexes both; whatdetaillist holds only the detail texts shown for the current category.
	 */
	ArrayList<String> whatlist;
	ArrayList<JSONObject> whatlistjson;
	ArrayList<String> whatdetaillist;
	/**
	 * Shared by all tasks: each onPreExecute replaces it with a new dialog, and each onPostExecute
	 * dismisses whichever dialog it then refers to.
	 */
	ProgressDialog pDialog;
	DatabaseHandler db;
	SharedPreferences settings;
	String info ="";
	/**
	 * Every detail object from the last load, unfiltered. Because it is static, it is shared by
	 * all instances of the activity rather than held per screen.
	 */
	static ArrayList<JSONObject> whatdetailjson;
	/**
	 * Switch value reported by the server; the switch listener overwrites it just before
	 * AttemptChangeActive sends it.
	 */
	Boolean active;
	Switch changetoggle;
	LinearLayout change;
	/**
	 * Texts of the selected category and detail, sent by AttemptSend as "what" and "whatdetail";
	 * both stay null until setAdapter or a selection callback sets them.
	 */
	String whattext;
	String whatdetailtext;
	
	
	/**
	 * Endpoint URLs resolved once when the activity object is constructed: submit a complaint,
	 * change the switch value, and load the lists.
	 */
	String MODIFY_URL = UserFunctions.getWebserviceUrl("GetAddComplaint");
	String ACTIVE_URL = UserFunctions.getWebserviceUrl("GetChangeComplaint");
	String COMPLAINT_URL = UserFunctions.getWebserviceUrl("GetComplaint");
	
	Boolean showHeader = true;
	 /**
	  * Server's "Change" flag; when it is true after a successful load, the switch row is shown.
	  */
	 Boolean show;
	
@Override
protected void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);

	
	setupView();
}

public void setupView()
{
	// setGeneral must run before setContentView because it may call requestFeature, which the
	// platform accepts only before content is set. It also creates db, which the user lookup below
	// needs.
	setGeneral();
	
	setContentView(R.layout.activity_modification);
	// Needs the inflated layout, because it looks up the scroll and back views by id.
	setBackground();
	  
	  Intent i = getIntent();
	  Bundle b = i.getExtras();
	  // Expects a "title" extra; getExtras returns null when the intent carries no extras, and the
	  // lookup would then fail.
	  setTitle(b.getString("title"));
	  
	  
	  TextView tv = (TextView) findViewById(R.id.title);
	  tv.setText(R.string.complainttext);
	
	 
	  infoView = (EditText) findViewById(R.id.info);
	 
	
	  final Button btnSend = (Button) findViewById(R.id.send);
	  
	    btnSend.setOnClickListener(new View.OnClickListener() 
	    {
				public void onClick(View view) 
				{
					// A new task instance is made per click because an AsyncTask can be executed
					// only once.
					new AttemptSend().execute();
				}
	    });
	    
	    UserFunctions.styleButton(btnSend, getApplicationContext());
		
		AttemptButtonBackground at = new AttemptButtonBackground(btnSend, getApplicationContext());
		at.execute();
	  
		// Both flags start false, so the switch row stays hidden until AttemptGetComplaint reports
		// otherwise.
		active = false;
		show=false;
	  
	  user = db.getUserDetails();
	  
	  // setup fields
	  
	  email = new EditText(this);
	  phone = new EditText(this);
	  name = new EditText(this);
	  place = new EditText(this);
	  what = new Spinner(this); 
	  whatdetail = new Spinner(this); 
	
	 /* COLORING VIEW AND TEXT */
	  
	  
	  email.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
	  phone.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
	  name.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
	  place.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
	

	  email.setHint(R.string.your_mail);
	  phone.setHint(R.string.your_mobile);
	  name.setHint(R.string.your_name);
	  place.setHint(R.string.your_place);
	  

	  
	  
	  // A custom font is applied only when the preference names a file under /sdcard/Fonts/ that
	  // exists, the name is longer than four characters, and read permission is granted;
	  // Typeface.createFromFile then loads it from disk.
	  if(settings.contains("textfont") && !settings.getString("textfont", null).equals(""))
		{	  
			final File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
		  if(fontFile.exists()==true && settings.getString("textfont", null).length()>4 && UserFunctions.readFilePermission(getApplicationContext()))
		  {
		  		Typeface face=Typeface.createFromFile(fontFile);
		  		
		  		  email.setTypeface(face);
				  phone.setTypeface(face);
				  name.setTypeface(face);
				  place.setTypeface(face);
		  }
		}
	  
	  // The size is stored as a string and parsed at each use, so a non-numeric value throws
	  // NumberFormatException; zero or a negative value keeps the default size.
	  if(settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null))>0)
	  {
		  email.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
		  phone.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
		  name.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
		  place.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
	  }
	

	  LinearLayout lin = (LinearLayout) findViewById(R.id.lin);
	
	  // One params object is shared by all six views added below.
	  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	  // Converts a 10 dp bottom margin to pixels, rounding to nearest: at density 2.0, 10 * 2.0 +
	  // 0.5 = 20.5, which the cast truncates to 20 px.
	  params.setMargins(0, 0, 0, (int) (10 * getResources().getDisplayMetrics().density + 0.5f));
	

	  // The addView calls fix the on-screen order: place, name, email, phone, then the category
	  // and detail spinners.
	  place.setLayoutParams(params);
	  place.setInputType(InputType.TYPE_CLASS_PHONE);
	  lin.addView(place);
	  
	  name.setLayoutParams(params);
	  lin.addView(name);
	
	  email.setLayoutParams(params);
	  lin.addView(email);
	  
	  phone.setLayoutParams(params);
	  phone.setInputType(InputType.TYPE_CLASS_PHONE);
	  lin.addView(phone);
	 
	  what.setLayoutParams(params);
	  lin.addView(what);
	
	  whatdetail.setLayoutParams(params);
	  lin.addView(whatdetail);
	  
		// Only name, email and phone are prefilled; place starts empty.
		email.setText(user.get("email"));
		phone.setText(user.get("phone"));
		name.setText(user.get("name"));
	  
	  
	  // The switch row starts hidden; AttemptGetComplaint reveals it only when the server's
	  // "Change" flag is true.
	  change = (LinearLayout) findViewById(R.id.changeactive);
		change.setVisibility(View.GONE);
		
		// isadmin is stored as the string "true". Only for admins is changetoggle looked up and
		// styled, so the field stays null for other users.
		if(user.get("isadmin").equals("true") )
		{
			changetoggle = (Switch) findViewById(R.id.toggleactive);
			changetoggle.setSwitchTextAppearance(this, UserFunctions.getButtonSlideStyle(getApplicationContext()));
			// getThumbDrawable exists only from API 16 (Jelly Bean), hence the version check;
			// MULTIPLY tints the thumb with the configured colour.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				changetoggle.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(getApplicationContext()), PorterDuff.Mode.MULTIPLY);
		}
		
		TextView changetext = (TextView) findViewById(R.id.changetext);
		
		
		tv.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		infoView.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		changetext.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		
		  
		  
		  // Same font and size rules as above, applied here to the views from the XML layout
		  // rather than the ones created in code.
		  if(settings.contains("textfont") && !settings.getString("textfont", null).equals(""))
			{	  
				final File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
			  if(fontFile.exists()==true && settings.getString("textfont", null).length()>4 && UserFunctions.readFilePermission(getApplicationContext()))
			  {
			  		Typeface face=Typeface.createFromFile(fontFile);
		  		
				  tv.setTypeface(face);
				  infoView.setTypeface(face);
				  changetext.setTypeface(face);
			  }
			}
		  
		  if(settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null))>0)
		  {
			  tv.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			  infoView.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			  changetext.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
		  }
		
		
		 
}

public void setGeneral()
{
	// Mode 0 is MODE_PRIVATE.
	settings = getSharedPreferences("SETTINGS", 0);
	showHeader =  settings.getBoolean("showheader", false);
	

	  // With the header shown, the action bar gets the configured colours. Otherwise an overlay
	  // style and the action-bar overlay feature make the bar float over the content with fully
	  // transparent backgrounds, and setBackground pads the content down instead.
	  if(showHeader)
		  UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
	  else
	  {
		  getTheme().applyStyle(R.style.ConOver, true);
		  getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		  getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		  getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
	  }
	  
	// The up arrow is handled by the android.R.id.home case in onOptionsItemSelected.
	getActionBar().setDisplayHomeAsUpEnabled(true);

	
	db = new DatabaseHandler(getApplicationContext());
	
	UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());

}

public void setBackground()
{
	ScrollView sv = (ScrollView) findViewById(R.id.scroll);
	sv.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
	back = (LinearLayout) findViewById(R.id.back);
	
	// When a background image URL is set, the scroll view is made transparent so the image loaded
	// onto the back layout shows through.
	if(!settings.getString("generalbackgroundimage", null).equals(""))
	{
		
		sv.setBackgroundColor(getResources().getColor(R.color.trans));
		
		AttemptBackground at = new AttemptBackground();
		// executeOnExecutor with the thread pool lets the image download run alongside tasks
		// started with execute(), which from API 11 on share one serial executor.
		at.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	if(!showHeader)
	{
		// heightheader is used as a divisor of the screen height, not as pixels: on a 1920 px tall
		// screen with heightheader 8, the top padding is 1920 / 8 = 240 px.
		int headerheight =  settings.getInt("heightheader", 0);
		
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
 	   	Point size = new Point();
 	   	display.getSize(size);
 	   	int height = size.y;
		
		
		sv.setPadding(0, height/headerheight, 0, 0);
	}
}

/**
 * Called only after a successful load in AttemptGetComplaint, when whatlist, whatlistjson,
 * whatdetaillist and whatdetailjson have all been set.
 */
public void setAdapter()
{
	// Each row view re-reads SETTINGS and applies the same font, size and colour rules as the form
	// fields, so spinner text matches them.
	spinnerArrayAdapter1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner,whatlist) {
		public View getView(int position, View convertView, ViewGroup parent) {
		    View v =super.getView(position, convertView, parent);
		    SharedPreferences settings = getSharedPreferences("SETTINGS", 0);

				if(settings.contains("textfont") && !settings.getString("textfont", null).equals(""))
				{	  
					final File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
				  if(fontFile.exists()==true && settings.getString("textfont", null).length()>4 && UserFunctions.readFilePermission(getApplicationContext()))
				  {
				  		Typeface face=Typeface.createFromFile(fontFile);
				  		((TextView) v).setTypeface(face);
				  }
				}
				
				if(settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null))>0)
					((TextView) v).setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
				
	    	((TextView) v).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		    
		    return v;
		}
		
		// Drop-down rows get the font and size but not the text colour, so they keep the colour
		// from the spinner_dropdown layout.
		public View getDropDownView(int position, View convertView,ViewGroup parent) {
		    View v =super.getDropDownView(position, convertView,parent);
		    
		    SharedPreferences settings = getSharedPreferences("SETTINGS", 0);

			if(settings.contains("textfont") && !settings.getString("textfont", null).equals(""))
			{	  
				final File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
			  if(fontFile.exists()==true && settings.getString("textfont", null).length()>4 && UserFunctions.readFilePermission(getApplicationContext()))
			  {
			  		Typeface face=Typeface.createFromFile(fontFile);
					((TextView) v).setTypeface(face);
			  }
			}
			
			if(settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null))>0)
				((TextView) v).setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));

		    return v;
		}
	};
	
	spinnerArrayAdapter1.setDropDownViewResource(R.layout.spinner_dropdown);
	what.setAdapter(spinnerArrayAdapter1);
	
	
	// Presets the first category so whattext has a value even before any selection callback; an
	// empty list leaves whattext unchanged.
	if(whatlist.size()>0)
		whattext = whatlist.get(0);

	  
	  // This adapter is bound to the same whatdetaillist object that the category listener clears
	  // and refills, so notifyDataSetChanged is enough to refresh it; assigning a new list there
	  // would leave the adapter showing the old one.
	  spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner,whatdetaillist) {
		  public View getView(int position, View convertView, ViewGroup parent) {
			    View v =super.getView(position, convertView, parent);
			    
			    SharedPreferences settings = getSharedPreferences("SETTINGS", 0);

				if(settings.contains("textfont") && !settings.getString("textfont", null).equals(""))
				{	  
					final File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
				  if(fontFile.exists()==true && settings.getString("textfont", null).length()>4 && UserFunctions.readFilePermission(getApplicationContext()))
				  {
				  		Typeface face=Typeface.createFromFile(fontFile);
						((TextView) v).setTypeface(face);
				  }
				}
				

				if(settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null))>0)
					((TextView) v).setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					
			   
				((TextView) v).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			    
			    return v;
			}
		  
		  public View getDropDownView(int position, View convertView,ViewGroup parent) {
			  View v =super.getDropDownView(position, convertView,parent);
			    
			  SharedPreferences settings = getSharedPreferences("SETTINGS", 0);

				if(settings.contains("textfont") && !settings.getString("textfont", null).equals(""))
				{	  
					final File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
				  if(fontFile.exists()==true && settings.getString("textfont", null).length()>4 && UserFunctions.readFilePermission(getApplicationContext()))
				  {
				  		Typeface face=Typeface.createFromFile(fontFile);
						((TextView) v).setTypeface(face);
				  }
				}
				
				if(settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null))>0)
					((TextView) v).setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));


			    
			    return v;
		  }
			
		};
		
		spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
		whatdetail.setAdapter(spinnerArrayAdapter);

		what.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Positions in whatlist and whatlistjson line up because both were filled in the
				// same loop.
				whattext = whatlist.get(position);
				
				((TextView)parent.getChildAt(0)).setTextColor(UserFunctions.getTextColor(getApplicationContext()));

	        

	        // fill the adapter from second array depending on item selected in first spinner
	        try {
	        	
	        	whatdetaillist.clear();
	        	
	        	 JSONObject category = whatlistjson.get(position);
				
				 // Keeps details whose "Num" equals the chosen category's "Id" and whose "Deleted"
				 // is the string "false". For category Id "3", a detail with Num "3" and Deleted
				 // "false" is listed, while one with Num "3" and Deleted "true", or with Num "4",
				 // is not.
				 for(int i=0;i<whatdetailjson.size();i++)
				 {
					 JSONObject detail = whatdetailjson.get(i);
					 
					 if(detail.getString("Num").equals(category.getString("Id")) && detail.getString("Deleted").equals("false"))
						 whatdetaillist.add(detail.getString("Text"));
				 }
				 
				 spinnerArrayAdapter.notifyDataSetChanged();
				 // Resets the detail spinner to its first entry for the new category.
				 whatdetail.setSelection(0);
				 
				 // With no matching details, whatdetailtext is cleared so no earlier detail is sent
				 // with the next complaint.
				 if(whatdetaillist.size()>0)
						whatdetailtext = whatdetaillist.get(0);
				 else
						whatdetailtext = "";

			} catch (JSONException e) {
				e.printStackTrace();
			}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		whatdetail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
					// position indexes the filtered whatdetaillist, not whatdetailjson.
					whatdetailtext = whatdetaillist.get(position);
				
					((TextView)parent.getChildAt(0)).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
	  
		
}

@Override
protected void onResume() {
	super.onResume();

	
	// Runs on every resume, including a return from ComplaintActivity, so the spinners are rebuilt
	// from the server each time the screen comes back.
	new AttemptGetComplaint().execute();
}

/**
 * Returns the server's ErrorCode, null when no JSON came back, or "ERR1000" when the reply lacks
 * an expected key or holds a value of the wrong type.
 */
class AttemptGetComplaint extends AsyncTask<String, String, String> {
	 boolean failure = false;
  
  @Override
  protected void onPreExecute() {
   super.onPreExecute();
   pDialog = new ProgressDialog(AddComplaintActivity.this);
   pDialog.setMessage(getResources().getString(R.string.load_status));
   pDialog.setIndeterminate(false);
   pDialog.setCancelable(false);
   pDialog.show();
  }
  
  @Override
  protected String doInBackground(String... args) {
	   
	  // User details are read again here, on the background thread, instead of using the field.
	  HashMap<String, String> user = new HashMap<String, String>();
	  user = db.getUserDetails();
	  
	   try {
	    // Building Parameters
	    List<NameValuePair> params = new ArrayList<NameValuePair>();
	    
	    
	    params.add(new BasicNameValuePair("username", user.get("username").toString()));
	 	params.add(new BasicNameValuePair("compid", user.get("companyid").toString()));
	 	params.add(new BasicNameValuePair("lang", user.get("lang").toString()));
	    
	    JSONParser jsonParser = new JSONParser();
	    
	    JSONObject json = jsonParser.makeHttpRequest(COMPLAINT_URL, "GET", params);
	    
	    if(json!=null)
	    {
		    String returnCode = json.getString("ErrorCode");
			// getBoolean throws when "Change" or "Value" is absent, which ends the load as
			// "ERR1000".
			show = json.getBoolean("Change");
			active = json.getBoolean("Value");
	        JSONArray whatListjson = json.getJSONArray("WhatList");
	        // New lists are made on each load; setAdapter then builds new adapters bound to them.
	        whatlist = new ArrayList<String>();
	        whatdetaillist = new ArrayList<String>();
	        whatdetailjson = new ArrayList<JSONObject>();
	        whatlistjson = new ArrayList<JSONObject>();
	        
	        for(int i=0;i<whatListjson.length();i++)
	        {
	        	JSONObject category = whatListjson.getJSONObject(i);
	        	whatlist.add(category.getString("Text"));
	        	whatlistjson.add(category);
	        }
	        
	        JSONArray whatDetailListjson = json.getJSONArray("WhatDetailList");
	        // The detail list is prefiltered for the first category, matching what the category
	        // spinner shows first. An empty WhatList makes getJSONObject(0) throw, and the load
	        // ends as "ERR1000".
	        String firstnum = whatListjson.getJSONObject(0).getString("Id");
	        for(int i=0;i<whatDetailListjson.length();i++)
	        {
	        	JSONObject detail = whatDetailListjson.getJSONObject(i);
	        	
	        	if(detail.getString("Num").equals(firstnum) && detail.getString("Deleted").equals("false"))
	        		whatdetaillist.add(detail.getString("Text"));
	        	
	        	// Every detail is stored, including deleted ones and those of other categories, so
	        	// the category listener can refilter later.
	        	whatdetailjson.add(detail);

	        }
        	
	        return returnCode;
	    }
	    else
	    	return null;
	    
	   } catch(JSONException e) {
	    
	    e.printStackTrace();
	    // A local code that is not "0", so onPostExecute shows the no-server message.
	    return "ERR1000";
	   }
  }

  
  protected void onPostExecute(String errorCode) {
	  
	  	pDialog.dismiss();
	  	
	   // null means no JSON came back; only then does connectivity decide between the no-server
	   // and no-internet messages.
	   if (errorCode!=null) {

		   // Any code other than "0" leaves the spinners without adapters and shows the no-server message.
		   if(errorCode.equals("0"))
		   {
			    setAdapter();
			    
			    if(show)
				  {
					  AddComplaintActivity.this.change.setVisibility(View.VISIBLE);
					  // setChecked runs before the listener is attached, so showing the loaded
					  // value on the first load does not itself send a change.
					  changetoggle.setChecked(active);
					  
					  changetoggle.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
						     @Override
						     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						            
						    	 // The field is set first because AttemptChangeActive reads
						    	 // active, not the switch.
						    	 active = isChecked;
						    	 new AttemptChangeActive().execute();
						     }
						
					});
				  }
		   }
		   else
		   {
			    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
			    toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			    toast.show();
		   }
		   
	   
	   }
	   
	   else
	   {
		   
		   	if(UserFunctions.isOnline(getApplicationContext()))
		   	{

			    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
			    toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			    toast.show();
		   	}
			else
			{
			    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
			    toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			    toast.show();
			}
	   }

  }
  
}

/**
 * Sends the username, the company id and the switch value. On "0" it shows a saved message; other
 * codes produce no message; null gives the online or offline message.
 */
class AttemptChangeActive extends AsyncTask<String, String, String> {
	 boolean failure = false;
 
 @Override
 protected void onPreExecute() {
  super.onPreExecute();
  pDialog = new ProgressDialog(AddComplaintActivity.this);
  pDialog.setMessage(getResources().getString(R.string.save_status));
  pDialog.setIndeterminate(false);
  pDialog.setCancelable(false);
  pDialog.show();
 }
 
 @Override
 protected String doInBackground(String... args) {
	  
  try {
   // Building Parameters
   List<NameValuePair> params = new ArrayList<NameValuePair>();
   
   // Uses the user field loaded in setupView rather than reloading it.
   params.add(new BasicNameValuePair("username", user.get("username").toString()));
 	params.add(new BasicNameValuePair("compid", user.get("companyid").toString()));
 	// Boolean.toString sends "true" or "false".
 	params.add(new BasicNameValuePair("active", active.toString()));
   
   
   JSONParser jsonParser = new JSONParser();
   
   JSONObject json = jsonParser.makeHttpRequest(ACTIVE_URL, "GET", params);
   
   if(json!=null)
   {
	   return json.getString("ErrorCode");
   }
   else
	   return null;
   
  } catch(JSONException e) {
   
   e.printStackTrace();
   return "ERR1000";
  }
 }

 
 protected void onPostExecute(String errorCode) {
  
	  	pDialog.dismiss();
  
  if (errorCode!=null) {

   if(errorCode.equals("0"))
   {
	   Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.editsaved), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
		toast.show();
   }
   
  
  }
  
  else
  {
	  
	  	if(UserFunctions.isOnline(getApplicationContext()))
	   	{

		    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
		    toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
		    toast.show();
	   	}
		else
		{
		    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
		    toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
		    toast.show();
		}
  }

 }
 
}


class AttemptSend extends AsyncTask<String, String, String> {
	 /**
	  * Form texts copied on the UI thread so doInBackground does not touch the views.
	  */
	 String placeText, phoneText, emailText, nameText;
	 
	 
	 
	  @Override
	  protected void onPreExecute() {
	   super.onPreExecute();
	   pDialog = new ProgressDialog(AddComplaintActivity.this);
	   pDialog.setMessage(getResources().getString(R.string.save_status));
	   pDialog.setIndeterminate(false);
	   pDialog.setCancelable(true);
	   pDialog.show();
	   // The remark goes into the activity field info, the other texts into this task's fields.
	   info = infoView.getText().toString();
	   placeText = place.getText().toString();
	   phoneText = phone.getText().toString();
	   emailText = email.getText().toString();
	   nameText = name.getText().toString();
	  }
	  
	  @Override
	  protected String doInBackground(String... args) {
		  
		   try {
			   
			   HashMap<String, String> user = new HashMap<String, String>();
			   user = db.getUserDetails();
  
			   
			   getIntent().getExtras();
			   // The form text was read on the UI thread in onPreExecute.

			  
		    // Building Parameters
		    List<NameValuePair> params = new ArrayList<NameValuePair>();
		    
		    params.add(new BasicNameValuePair("username", user.get("username").toString()));
		 	params.add(new BasicNameValuePair("companyid", user.get("companyid").toString()));
		 	params.add(new BasicNameValuePair("placenumber", placeText));
		 	params.add(new BasicNameValuePair("phone", phoneText));
		 	params.add(new BasicNameValuePair("email", emailText));
		 	params.add(new BasicNameValuePair("name", nameText));
		 	params.add(new BasicNameValuePair("remark", info));
		 	// The selected spinner texts; they stay null if no list was ever bound or selected.
		 	params.add(new BasicNameValuePair("what", whattext));
		 	params.add(new BasicNameValuePair("whatdetail", whatdetailtext));


		    
		    JSONParser jsonParser = new JSONParser();
		    
		    JSONObject json = jsonParser.makeHttpRequest(MODIFY_URL, "GET", params);
		    
		    if(json!=null)
		    {
		    	return json.getString("ErrorCode");
		    }
		    else
		    	return null;
		    
		   } catch(JSONException e) {
		    
		    e.printStackTrace();
		   }
	 
	  // A JSONException also reaches this return, so a malformed reply shows the same no-internet
	  // message as a missing one.
	  return null;
	  	
	  }
	 
	  protected void onPostExecute(String errorCode) {
		  
		  	pDialog.dismiss();
		   // Only "0" and "ERR104" give feedback; any other code leaves the form open with no
		   // message.
		   if (errorCode!=null) {

			   if(errorCode.equals("0"))
			   {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.modificationsuccess), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
					// On success the screen closes with no transition animation.
					finish();
					overridePendingTransition(0, 0);
			   }
			   
			   else if(errorCode.equals("ERR104"))
			   {
				   	Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR104), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
			   }
		   }
		   else
		   {
			    // Unlike the other tasks, a null result here always shows no_internet without
			    // checking connectivity, as a short toast placed higher.
			    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT);
			    toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
			    toast.show();
		   }

	  }
	  
}

/**
 * Downloads the image whose URL is stored in the generalbackgroundimage preference and sets it on
 * the back layout.
 */
class AttemptBackground extends AsyncTask<String, String, Drawable> {
	 boolean failure = false;
	
	 protected void onPreExecute() { }

	  @Override
	  protected Drawable doInBackground(String... args) 
	  {
			SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
			
		   String url = settings.getString("generalbackgroundimage", null);

		
		   try {
			   
			  return UserFunctions.drawableFromUrl(url);
			   
			  
		   }
		    catch (IOException e) {
			      // On IOException the result is null, which clears the back layout's background.
			      return null;
		    }
			
	  }
	  
	  protected void onPostExecute(Drawable dra) { 
		  
		  // setBackground exists only from API 16; older versions use the deprecated
		  // setBackgroundDrawable.
		  if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			  back.setBackgroundDrawable(dra);
		  else
			  back.setBackground(dra);	  

	  }
}

@Override
public boolean onOptionsItemSelected(MenuItem item) 
{
    // Home closes the screen with no transition animation.
    switch (item.getItemId()) 
    {
        case android.R.id.home:

            finish();
            overridePendingTransition(0, 0);

            return true;
            
        case R.id.edit:
        	
        	Intent i = new Intent(getApplicationContext(), ComplaintActivity.class);
            startActivity(i);
 			overridePendingTransition(0, 0);
        	
        		default:
            return super.onOptionsItemSelected(item);
    }
}
@Override
public boolean onCreateOptionsMenu(Menu menu) 
{
    // User details are reloaded so the edit item is inflated only when isadmin is the string
    // "true".
    user = db.getUserDetails();
	
	if(user.get("isadmin").equals("true"))
		getMenuInflater().inflate(R.menu.edit, menu);
    
    MenuColorizer.colorMenu(AddComplaintActivity.this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);

    return true;
}

}
