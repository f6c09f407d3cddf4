/*
 * Displays one interaction record, passed in the launching Intent, as a scrolling list of labelled
 * rows styled from the "SETTINGS" shared preferences. onCreate reads the record and calls
 * setupView. setupView runs setGeneral for the window, action bar, preferences and database, then
 * inflates the layout and runs setBackground, showTitleBelow and showData in that order. The
 * settings field that setGeneral assigns is read by every later step, so setGeneral has to run
 * first. The optional background image is fetched on a pool thread by AttemptBackground and
 * applied to the back layout when the fetch finishes.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that builds its detail rows in code rather than in XML. The fields below are shared
 * between the setup methods and are filled in the order setupView calls them.
 */
public class InteractionDetailActivity extends Activity {
	Bundle extras;
	/**
	 * Created in setGeneral and queried once in setupView for the current user's details.
	 */
	DatabaseHandler db;
	/**
	 * Screen size in pixels, stored by showHeaderLogo from the default display.
	 */
	int height, width;
	/**
	 * The "SETTINGS" preferences, assigned in setGeneral. setBackground, showTitleBelow and
	 * showData all dereference it, so they would throw if they ran before setGeneral.
	 */
	SharedPreferences settings;
	/**
	 * Container with id list that receives the header logo image view.
	 */
	ViewGroup _root;
	/**
	 * The subscreen layout. It is looked up only when a text background color is configured.
	 */
	LinearLayout sub;
	/**
	 * Layout that AttemptBackground paints with the downloaded image. setBackground assigns it
	 * before starting the task, so onPostExecute finds it set.
	 */
	LinearLayout back;
	/**
	 * Top padding in pixels given to the scroll view when the header is hidden. It stays 0 when
	 * the header is shown.
	 */
	int headerHeight;
	/**
	 * Screen title text. It is shown either as the activity title or in the titlebelow view,
	 * depending on showTitleBelow.
	 */
	String title;
	
	/**
	 * Overwritten by setGeneral from the "showheader" preference, which defaults to false.
	 */
	Boolean showHeader = true;
	/**
	 * Overwritten in setupView from "showgeneraltitlebelow" before showTitleBelow() reads it.
	 */
	Boolean showTitleBelow = true;
	
	/**
	 * The record to display. showData reads its "Subtitle" entry as plain text and its
	 * "Interaction" entry as a JSON object string.
	 */
	HashMap<String, String> item;
	HashMap<String, String> user;
	
	/**
	 * When true, setGeneral paints the action bar black and setBackground skips the header logo.
	 */
	boolean landscape;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extras = getIntent().getExtras();
		
		// The caller must put a HashMap<String, String> under "Item". The cast is unchecked, so a
		// map with other value types fails only when showData reads from it.
		item = (HashMap<String, String>) getIntent().getSerializableExtra("Item");
		
		// The whole screen is built synchronously here, apart from the background image, which
		// arrives later.
		setupView();
	}
	
	/**
	 * Drives screen construction in a fixed order: window and preferences, then layout, then
	 * background, then title, then data rows.
	 */
	public void setupView() {
		// This must precede setContentView. setGeneral may call getWindow().requestFeature, which
		// Android accepts only before content is set, and it assigns settings and db, which are
		// used just below.
		setGeneral();
		// Inflating here makes the ids used by setBackground, showTitleBelow and showData
		// resolvable; calling those methods earlier would make findViewById return null.
		setContentView(R.layout.activity_interactiondetail);
		setBackground();
		
		// The returned map is kept in the user field.
		user = db.getUserDetails();
		
		// The title is loaded before showTitleBelow() is called, because that method copies this
		// field into its view.
		title = getResources().getString(R.string.senddata);
		 // With the default of false, the title goes on the action bar and the titlebelow view is
		 // hidden.
		 showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);
		 if(!showTitleBelow) {
			 // The title appears on the action bar only when it is not drawn below.
			 setTitle(title);
		 }
		 else {
			 // An empty action-bar title keeps the text from showing twice when the below-title
			 // view shows it.
			 setTitle("");
		 }
		 
		 // Styles or hides the titlebelow view according to the flag just read.
		 showTitleBelow();
		
		// Data rows come last, after the layout and preference-driven styling are in place.
		showData();
	}
	/**
	 * Parses the "Interaction" JSON and appends one row per non-empty field to interactionLin. The
	 * fixed rows come first, in the order date, name, company, gender, age, birth, mobile, phone,
	 * email, address, zip, and are followed by up to ten extra question rows. Each row is a
	 * LinearLayout holding a label in the tint color and a value in the text color. A
	 * JSONException ends the method, and the rows already added stay. For example, a missing
	 * "InterExtra3Q" key keeps the fixed rows and extras 1 and 2 but drops extras 3 to 10.
	 */
	public void showData() {
		try {
			// An existing layout view. It receives the font family and size below but no color
			// from this method.
			TextView changeText = (TextView)findViewById(R.id.changetext);
			// Every row built below is appended here, so rows appear in the order the blocks run.
			LinearLayout itemL = (LinearLayout)findViewById(R.id.interactionLin);
			
			// The subtitle comes from the Intent map, not from the JSON, and is shown under the
			// date label.
			TextView subtitle = new TextView(this);
			subtitle.setText(item.get("Subtitle"));
			
			
			// Invalid JSON throws here, before any view has been added, leaving the container
			// empty.
			JSONObject jObj = new JSONObject(item.get("Interaction"));
			
			// All ten value views are created up front so that color, font and size can be applied
			// to them together, whether or not their rows are later shown.
			TextView company = new TextView(this);
			TextView name = new TextView(this);
			TextView age = new TextView(this);
			TextView zip = new TextView(this);
			TextView address = new TextView(this);
			TextView phone = new TextView(this);
			TextView mobile = new TextView(this);
			TextView email = new TextView(this);
			TextView gender = new TextView(this);
			TextView birth = new TextView(this);
		
			// get throws JSONException for an absent key, so all ten fixed keys must exist for any
			// row to appear. A JSON null comes back as JSONObject.NULL, whose toString is "null",
			// and the emptiness checks below test for that text.
			company.setText(jObj.get("InterCompany").toString());
			name.setText(jObj.get("InterName").toString());
			age.setText(jObj.get("InterAge").toString());
			zip.setText(jObj.get("InterZip").toString());
			address.setText(jObj.get("InterAddress").toString());
			phone.setText(jObj.get("InterPhone").toString());
			mobile.setText(jObj.get("InterMobile").toString());
			email.setText(jObj.get("InterEmail").toString());
			gender.setText(jObj.get("InterGender").toString());
			birth.setText(jObj.get("InterBirth").toString());
			
			// Values use the configured text color, while labels further down use the tint color,
			// which keeps labels and values visually apart.
			subtitle.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			company.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			name.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			age.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			zip.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			address.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			phone.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			mobile.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			email.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			gender.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			birth.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			
			//Font family
			if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
				 // The font is looked up by name in a fixed Fonts folder on external storage. The
				 // typeface below is applied only when the name is non-empty, the file exists, the
				 // name is longer than four characters and read permission is granted. Otherwise
				 // the default typeface stays.
				 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
				 if(file.exists()) {
					//Specific file
					 if(settings.getString("textfont", null).length() > 4) {
						 // Without read permission the font step is skipped silently, and the
						 // views keep the system typeface.
						 if(UserFunctions.readFilePermission(getApplicationContext())) {
							// Typeface is loaded once here and shared by the eleven views in this
							// block. The per-row blocks below load it again for their own labels.
							Typeface tf = Typeface.createFromFile(file);
							changeText.setTypeface(tf);
							 subtitle.setTypeface(tf);
							 company.setTypeface(tf);
							 name.setTypeface(tf);
							 age.setTypeface(tf);
							 zip.setTypeface(tf);
							 address.setTypeface(tf);
							 phone.setTypeface(tf);
							 mobile.setTypeface(tf);
							 email.setTypeface(tf);
							 gender.setTypeface(tf);
							 birth.setTypeface(tf);
						}
					 }
				}
			}
			
			//Font size
			 if(settings.contains("textfontsize")) {
				 // The size is stored as a string and parsed on each use. For example, "16" gives
				 // 16 sp on every view, while "0" or a negative number leaves sizes unchanged. A
				 // non-numeric value throws NumberFormatException, which the JSONException handler
				 // does not catch.
				 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
					 changeText.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					 subtitle.setTextSize(Integer.parseInt(settings.getString("textfontsize",null)));
					 company.setTextSize(Integer.parseInt(settings.getString("textfontsize",null)));
					 name.setTextSize(Integer.parseInt(settings.getString("textfontsize",null)));
					 age.setTextSize(Integer.parseInt(settings.getString("textfontsize",null)));
					 zip.setTextSize(Integer.parseInt(settings.getString("textfontsize",null)));
					 address.setTextSize(Integer.parseInt(settings.getString("textfontsize",null)));
					 phone.setTextSize(Integer.parseInt(settings.getString("textfontsize",null)));
					 mobile.setTextSize(Integer.parseInt(settings.getString("textfontsize",null)));
					 email.setTextSize(Integer.parseInt(settings.getString("textfontsize",null)));
					 gender.setTextSize(Integer.parseInt(settings.getString("textfontsize",null)));
					 birth.setTextSize(Integer.parseInt(settings.getString("textfontsize",null)));
				}
			 }

			// A row appears only when the value is neither empty nor the text "null". A missing
			// "Subtitle" entry therefore produces no date row.
			if(!subtitle.getText().equals("null") && !subtitle.getText().equals("")) {
				// Each row is its own horizontal LinearLayout, so a label and its value sit side
				// by side.
				LinearLayout subLin = new LinearLayout(this);
				// Padding is given in raw pixels (20 left and right, 10 top and bottom), not in
				// dp, so rows look tighter on dense screens.
				subLin.setPadding(20, 10, 20, 10);
				
				TextView titleTxt = new TextView(this);
				// Row labels use the tint color to stand apart from the values.
				titleTxt.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 // This repeats the font lookup for the new label. It is re-evaluated per
					 // label because each label view is created inside its own row block.
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								titleTxt.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 // The label uses the same preference size as the values, so label and value
					 // text match.
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 titleTxt.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				
				// The label text is the localized string followed by ": ".
				titleTxt.setText(getResources().getString(R.string.date) + ": ");
				subLin.setOrientation(LinearLayout.HORIZONTAL);
				subLin.addView(titleTxt);
				subLin.addView(subtitle);
				// The row is appended immediately, so the date row precedes every other row.
				itemL.addView(subLin);
			}
			
			// The name row is second. The same empty and "null" test applies.
			if(!name.getText().equals("null") && !name.getText().equals("")) {
				LinearLayout subLin = new LinearLayout(this);
				subLin.setPadding(20, 10, 20, 10);
				
				TextView titleTxt = new TextView(this);
				titleTxt.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								titleTxt.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 titleTxt.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				
				// The name row's label comes from the name string resource.
				titleTxt.setText(getResources().getString(R.string.name) + ": ");
				subLin.setOrientation(LinearLayout.HORIZONTAL);
				subLin.addView(titleTxt);
				subLin.addView(name);
				itemL.addView(subLin);
			}
			
			// The company row follows the name row.
			if(!company.getText().equals("null") && !company.getText().equals("")) {
				LinearLayout subLin = new LinearLayout(this);
				subLin.setPadding(20, 10, 20, 10);
				
				TextView titleTxt = new TextView(this);
				titleTxt.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								titleTxt.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 titleTxt.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				
				// Company label, from its string resource.
				titleTxt.setText(getResources().getString(R.string.company) + ": ");
				subLin.setOrientation(LinearLayout.HORIZONTAL);
				subLin.addView(titleTxt);
				subLin.addView(company);
				itemL.addView(subLin);
			}
			
			// The gender value is checked before it is translated into a localized word.
			if(!gender.getText().equals("null") && !gender.getText().equals("")) {
				// Only the exact value "male" maps to R.string.man. Any other non-empty,
				// non-"null" value, such as "female" or "x", shows R.string.woman.
				if(gender.getText().equals("male")) {gender.setText(R.string.man);} else {gender.setText(R.string.woman);}
				LinearLayout subLin = new LinearLayout(this);
				subLin.setPadding(20, 10, 20, 10);
				
				TextView titleTxt = new TextView(this);
				titleTxt.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								titleTxt.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 titleTxt.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				
				// Gender label. The value view now holds the localized word rather than the raw
				// JSON text.
				titleTxt.setText(getResources().getString(R.string.gender) + ": ");
				subLin.setOrientation(LinearLayout.HORIZONTAL);
				subLin.addView(titleTxt);
				subLin.addView(gender);
				itemL.addView(subLin);
			}
			
			// The age row comes after gender. The value is shown exactly as the JSON text.
			if(!age.getText().equals("null") && !age.getText().equals("")) {
				LinearLayout subLin = new LinearLayout(this);
				subLin.setPadding(20, 10, 20, 10);
				
				TextView titleTxt = new TextView(this);
				titleTxt.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								titleTxt.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 titleTxt.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				
				// Age label.
				titleTxt.setText(getResources().getString(R.string.age) + ": ");
				subLin.setOrientation(LinearLayout.HORIZONTAL);
				subLin.addView(titleTxt);
				subLin.addView(age);
				itemL.addView(subLin);
			}
			
			// Birth row, shown only when "InterBirth" has text.
			if(!birth.getText().equals("null") && !birth.getText().equals("")) {
				LinearLayout subLin = new LinearLayout(this);
				subLin.setPadding(20, 10, 20, 10);
				
				TextView titleTxt = new TextView(this);
				titleTxt.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								titleTxt.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 titleTxt.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				
				// Birth label.
				titleTxt.setText(getResources().getString(R.string.birth) + ": ");
				subLin.setOrientation(LinearLayout.HORIZONTAL);
				subLin.addView(titleTxt);
				subLin.addView(birth);
				itemL.addView(subLin);
			}
			
			// The mobile row precedes the phone row.
			if(!mobile.getText().equals("null") && !mobile.getText().equals("")) {
				LinearLayout subLin = new LinearLayout(this);
				subLin.setPadding(20, 10, 20, 10);
				
				TextView titleTxt = new TextView(this);
				titleTxt.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								titleTxt.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 titleTxt.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				
				// Mobile label.
				titleTxt.setText(getResources().getString(R.string.mobile) + ": ");
				subLin.setOrientation(LinearLayout.HORIZONTAL);
				subLin.addView(titleTxt);
				subLin.addView(mobile);
				itemL.addView(subLin);
			}
			
			// The phone row comes from "InterPhone".
			if(!phone.getText().equals("null") && !phone.getText().equals("")) {
				LinearLayout subLin = new LinearLayout(this);
				subLin.setPadding(20, 10, 20, 10);
				
				TextView titleTxt = new TextView(this);
				titleTxt.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								titleTxt.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 titleTxt.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				
				// Phone label.
				titleTxt.setText(getResources().getString(R.string.phone) + ": ");
				subLin.setOrientation(LinearLayout.HORIZONTAL);
				subLin.addView(titleTxt);
				subLin.addView(phone);
				itemL.addView(subLin);
			}
			
			// The email row, labelled with the bymail string.
			if(!email.getText().equals("null") && !email.getText().equals("")) {
				LinearLayout subLin = new LinearLayout(this);
				subLin.setPadding(20, 10, 20, 10);
				
				TextView titleTxt = new TextView(this);
				titleTxt.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								titleTxt.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 titleTxt.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				
				// Email label, from the bymail resource.
				titleTxt.setText(getResources().getString(R.string.bymail) + ": ");
				subLin.setOrientation(LinearLayout.HORIZONTAL);
				subLin.addView(titleTxt);
				subLin.addView(email);
				itemL.addView(subLin);
			}
			
			// Address row.
			if(!address.getText().equals("null") && !address.getText().equals("")) {
				LinearLayout subLin = new LinearLayout(this);
				subLin.setPadding(20, 10, 20, 10);
				
				TextView titleTxt = new TextView(this);
				titleTxt.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								titleTxt.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 titleTxt.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				
				// Address label.
				titleTxt.setText(getResources().getString(R.string.address) + ": ");
				subLin.setOrientation(LinearLayout.HORIZONTAL);
				subLin.addView(titleTxt);
				subLin.addView(address);
				itemL.addView(subLin);
			}
			
			// The zip row is the last fixed row.
			if(!zip.getText().equals("null") && !zip.getText().equals("")) {
				LinearLayout subLin = new LinearLayout(this);
				subLin.setPadding(20, 10, 20, 10);
				
				TextView titleTxt = new TextView(this);
				titleTxt.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								titleTxt.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 titleTxt.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				
				// Zip label.
				titleTxt.setText(getResources().getString(R.string.zip) + ": ");
				subLin.setOrientation(LinearLayout.HORIZONTAL);
				subLin.addView(titleTxt);
				subLin.addView(zip);
				itemL.addView(subLin);
			}
			
			// Extra question 1. Its label text comes from the data itself rather than from
			// resources. getString throws for a missing key, which ends the method before any
			// later extra.
			String internq = jObj.getString("InterExtra1Q");
			
			// The question row is built only when the question text is present. The answer key is
			// read only inside this branch.
			if(!internq.equals("null") && !internq.equals("")) {
				LinearLayout subLin = new LinearLayout(this);
				subLin.setPadding(20, 10, 20, 10);
				
				TextView titleTxt = new TextView(this);
				titleTxt.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								titleTxt.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 titleTxt.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				
				// The label is the question text followed by ": ". For example, "Allergies"
				// becomes "Allergies: ".
				titleTxt.setText(internq + ": ");
				// Horizontal is the default; the next check may switch it.
				subLin.setOrientation(LinearLayout.HORIZONTAL);
				
				// The row stacks its label above its value when Inter1Grootte is greater than 1 or
				// Inter1Type is 0 or 4. For example, Grootte 1 with Type 2 stays horizontal, while
				// Grootte 3 or Type 4 goes vertical. A missing or non-integer key throws before
				// the row is attached.
				if(jObj.getInt("Inter1Grootte") > 1 || jObj.getInt("Inter1Type") == 0 || jObj.getInt("Inter1Type") == 4) {
					subLin.setOrientation(LinearLayout.VERTICAL);
				}
				
				// The label is added before the value, so it sits left of the value in a
				// horizontal row and above it in a vertical one.
				subLin.addView(titleTxt);
				
				// The answer view gets the value color, unlike its tint-colored label.
				TextView subLinValue = new TextView(this);
				subLinValue.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								subLinValue.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 subLinValue.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				 
				// The answer reads "InterExtra1". An empty or "null" answer is still shown,
				// because only the question text was checked.
				subLinValue.setText(jObj.getString("InterExtra1"));
				subLin.addView(subLinValue);

				// The finished question row goes after the fixed rows and any earlier extras.
				itemL.addView(subLin);
			}
			
			// Extra question 2 follows the same pattern as extra 1, using keys with the index 2.
			String internq2 = jObj.getString("InterExtra2Q");
			
			if(!internq2.equals("null") && !internq2.equals("")) {
				LinearLayout subLin = new LinearLayout(this);
				subLin.setPadding(20, 10, 20, 10);
				
				TextView titleTxt = new TextView(this);
				titleTxt.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								titleTxt.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 titleTxt.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				
				titleTxt.setText(internq2 + ": ");
				subLin.setOrientation(LinearLayout.HORIZONTAL);
				
				// This is the orientation rule with index 2. For example, Inter2Type 0 stacks the
				// row vertically whatever Inter2Grootte is.
				if(jObj.getInt("Inter2Grootte") > 1 || jObj.getInt("Inter2Type") == 0 || jObj.getInt("Inter2Type") == 4) {
					subLin.setOrientation(LinearLayout.VERTICAL);
				}
				
				subLin.addView(titleTxt);
				
				TextView subLinValue = new TextView(this);
				subLinValue.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								subLinValue.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 subLinValue.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				 
				// The answer comes from "InterExtra2". If the key is missing, a JSONException ends
				// the method and the partly built row is not attached.
				subLinValue.setText(jObj.getString("InterExtra2"));
				subLin.addView(subLinValue);

				// Extra 2's row is appended after extra 1's row.
				itemL.addView(subLin);
			}
			
			// Extra question 3. If this key is absent, the rows for extras 1 and 2 remain on
			// screen.
			String internq3 = jObj.getString("InterExtra3Q");
			
			if(!internq3.equals("null") && !internq3.equals("")) {
				LinearLayout subLin = new LinearLayout(this);
				subLin.setPadding(20, 10, 20, 10);
				
				TextView titleTxt = new TextView(this);
				titleTxt.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								titleTxt.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 titleTxt.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				
				titleTxt.setText(internq3 + ": ");
				subLin.setOrientation(LinearLayout.HORIZONTAL);
				
				// This is the orientation rule with index 3. For example, Inter3Grootte 2 with
				// Inter3Type 1 gives a vertical row, because 2 > 1.
				if(jObj.getInt("Inter3Grootte") > 1 || jObj.getInt("Inter3Type") == 0 || jObj.getInt("Inter3Type") == 4) {
					subLin.setOrientation(LinearLayout.VERTICAL);
				}
				
				subLin.addView(titleTxt);
				
				TextView subLinValue = new TextView(this);
				subLinValue.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								subLinValue.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 subLinValue.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				 
				// The answer comes from "InterExtra3".
				subLinValue.setText(jObj.getString("InterExtra3"));
				subLin.addView(subLinValue);

				itemL.addView(subLin);
			}
			
			// Extra question 4, read as a string so that a JSON null becomes "null" and is
			// skipped.
			String internq4 = jObj.getString("InterExtra4Q");
			
			if(!internq4.equals("null") && !internq4.equals("")) {
				LinearLayout subLin = new LinearLayout(this);
				subLin.setPadding(20, 10, 20, 10);
				
				TextView titleTxt = new TextView(this);
				titleTxt.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								titleTxt.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 titleTxt.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				
				titleTxt.setText(internq4 + ": ");
				subLin.setOrientation(LinearLayout.HORIZONTAL);
				
				// The orientation rule with index 4 uses the Inter4Grootte and Inter4Type keys.
				if(jObj.getInt("Inter4Grootte") > 1 || jObj.getInt("Inter4Type") == 0 || jObj.getInt("Inter4Type") == 4) {
					subLin.setOrientation(LinearLayout.VERTICAL);
				}
				
				subLin.addView(titleTxt);
				
				TextView subLinValue = new TextView(this);
				subLinValue.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								subLinValue.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 subLinValue.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				 
				// The answer comes from "InterExtra4".
				subLinValue.setText(jObj.getString("InterExtra4"));
				subLin.addView(subLinValue);

				itemL.addView(subLin);
			}
			
			// Extra question 5.
			String internq5 = jObj.getString("InterExtra5Q");
			
			if(!internq5.equals("null") && !internq5.equals("")) {
				LinearLayout subLin = new LinearLayout(this);
				subLin.setPadding(20, 10, 20, 10);
				
				TextView titleTxt = new TextView(this);
				titleTxt.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								titleTxt.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 titleTxt.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				
				titleTxt.setText(internq5 + ": ");
				subLin.setOrientation(LinearLayout.HORIZONTAL);
				
				// The orientation rule with index 5. With Inter5Grootte 1 and Inter5Type 3, none
				// of the conditions hold, so the row stays horizontal.
				if(jObj.getInt("Inter5Grootte") > 1 || jObj.getInt("Inter5Type") == 0 || jObj.getInt("Inter5Type") == 4) {
					subLin.setOrientation(LinearLayout.VERTICAL);
				}
				
				subLin.addView(titleTxt);
				
				TextView subLinValue = new TextView(this);
				subLinValue.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								subLinValue.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 subLinValue.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				 
				// The answer comes from "InterExtra5".
				subLinValue.setText(jObj.getString("InterExtra5"));
				subLin.addView(subLinValue);

				itemL.addView(subLin);
			}
			
			// Extra question 6.
			String internq6 = jObj.getString("InterExtra6Q");
			
			if(!internq6.equals("null") && !internq6.equals("")) {
				LinearLayout subLin = new LinearLayout(this);
				subLin.setPadding(20, 10, 20, 10);
				
				TextView titleTxt = new TextView(this);
				titleTxt.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								titleTxt.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 titleTxt.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				
				titleTxt.setText(internq6 + ": ");
				subLin.setOrientation(LinearLayout.HORIZONTAL);
				
				// The orientation rule with index 6.
				if(jObj.getInt("Inter6Grootte") > 1 || jObj.getInt("Inter6Type") == 0 || jObj.getInt("Inter6Type") == 4) {
					subLin.setOrientation(LinearLayout.VERTICAL);
				}
				
				subLin.addView(titleTxt);
				
				TextView subLinValue = new TextView(this);
				subLinValue.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								subLinValue.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 subLinValue.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				 
				// The answer comes from "InterExtra6".
				subLinValue.setText(jObj.getString("InterExtra6"));
				subLin.addView(subLinValue);

				itemL.addView(subLin);
			}
			
			// Extra question 7.
			String internq7 = jObj.getString("InterExtra7Q");
			
			if(!internq7.equals("null") && !internq7.equals("")) {
				LinearLayout subLin = new LinearLayout(this);
				subLin.setPadding(20, 10, 20, 10);
				
				TextView titleTxt = new TextView(this);
				titleTxt.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								titleTxt.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 titleTxt.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				
				titleTxt.setText(internq7 + ": ");
				subLin.setOrientation(LinearLayout.HORIZONTAL);
				
				// The orientation rule with index 7.
				if(jObj.getInt("Inter7Grootte") > 1 || jObj.getInt("Inter7Type") == 0 || jObj.getInt("Inter7Type") == 4) {
					subLin.setOrientation(LinearLayout.VERTICAL);
				}
				
				subLin.addView(titleTxt);
				
				TextView subLinValue = new TextView(this);
				subLinValue.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								subLinValue.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 subLinValue.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				 
				// The answer comes from "InterExtra7".
				subLinValue.setText(jObj.getString("InterExtra7"));
				subLin.addView(subLinValue);

				itemL.addView(subLin);
			}
			
			// Extra question 8.
			String internq8 = jObj.getString("InterExtra8Q");
			
			if(!internq8.equals("null") && !internq8.equals("")) {
				LinearLayout subLin = new LinearLayout(this);
				subLin.setPadding(20, 10, 20, 10);
				
				TextView titleTxt = new TextView(this);
				titleTxt.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								titleTxt.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 titleTxt.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				
				titleTxt.setText(internq8 + ": ");
				subLin.setOrientation(LinearLayout.HORIZONTAL);
				
				// The orientation rule with index 8.
				if(jObj.getInt("Inter8Grootte") > 1 || jObj.getInt("Inter8Type") == 0 || jObj.getInt("Inter8Type") == 4) {
					subLin.setOrientation(LinearLayout.VERTICAL);
				}
				
				subLin.addView(titleTxt);
				
				TextView subLinValue = new TextView(this);
				subLinValue.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								subLinValue.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 subLinValue.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				 
				// The answer comes from "InterExtra8".
				subLinValue.setText(jObj.getString("InterExtra8"));
				subLin.addView(subLinValue);

				itemL.addView(subLin);
			}
			
			// Extra question 9.
			String internq9 = jObj.getString("InterExtra9Q");
			
			if(!internq9.equals("null") && !internq9.equals("")) {
				LinearLayout subLin = new LinearLayout(this);
				subLin.setPadding(20, 10, 20, 10);
				
				TextView titleTxt = new TextView(this);
				titleTxt.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								titleTxt.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 titleTxt.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				
				titleTxt.setText(internq9 + ": ");
				subLin.setOrientation(LinearLayout.HORIZONTAL);
				
				// The orientation rule with index 9.
				if(jObj.getInt("Inter9Grootte") > 1 || jObj.getInt("Inter9Type") == 0 || jObj.getInt("Inter9Type") == 4) {
					subLin.setOrientation(LinearLayout.VERTICAL);
				}
				
				subLin.addView(titleTxt);
				
				TextView subLinValue = new TextView(this);
				subLinValue.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								subLinValue.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 subLinValue.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				 
				// The answer comes from "InterExtra9".
				subLinValue.setText(jObj.getString("InterExtra9"));
				subLin.addView(subLinValue);

				itemL.addView(subLin);
			}
			
			// Extra question 10 is the last one read. No higher index is looked up.
			String internq10 = jObj.getString("InterExtra10Q");
			
			if(!internq10.equals("null") && !internq10.equals("")) {
				LinearLayout subLin = new LinearLayout(this);
				subLin.setPadding(20, 10, 20, 10);
				
				TextView titleTxt = new TextView(this);
				titleTxt.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								titleTxt.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 titleTxt.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				
				titleTxt.setText(internq10 + ": ");
				subLin.setOrientation(LinearLayout.HORIZONTAL);
				
				// The orientation rule with index 10.
				if(jObj.getInt("Inter10Grootte") > 1 || jObj.getInt("Inter10Type") == 0 || jObj.getInt("Inter10Type") == 4) {
					subLin.setOrientation(LinearLayout.VERTICAL);
				}
				
				subLin.addView(titleTxt);
				
				TextView subLinValue = new TextView(this);
				subLinValue.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
				
				//Font family
				if ((settings.contains("textfont")) && !settings.getString("textfont", null).equals("")) {
					 File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					 if(file.exists()) {
						//Specific file
						 if(settings.getString("textfont", null).length() > 4) {
							 if(UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(file);
								subLinValue.setTypeface(tf);
							}
						 }
					}
				}
				
				//Font size
				 if(settings.contains("textfontsize")) {
					 if(Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
						 subLinValue.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
					}
				 }
				 
				// The answer comes from "InterExtra10".
				subLinValue.setText(jObj.getString("InterExtra10"));
				subLin.addView(subLinValue);

				// This is the final row. After it, the method returns normally with every present
				// field shown.
				itemL.addView(subLin);
			}
		} catch (JSONException e) {
			// Incomplete interaction data: stop adding rows
		}
	}
	
	/**
	 * Prepares the window and action bar before any content is set, and assigns the settings and
	 * db fields that later steps rely on.
	 */
	public void setGeneral() {
		// Mode 0 is Context.MODE_PRIVATE. The same "SETTINGS" file is read again by
		// AttemptBackground.
		settings = getSharedPreferences("SETTINGS", 0);
		 // The default of false selects the overlay branch below when the key was never saved.
		 showHeader = settings.getBoolean("showheader", false);
		 if(showHeader) {
			 // With the header shown, the action bar takes its colors from the stored
			 // configuration.
			 UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		 } else {
			// With the header hidden, the ConOver style is applied and the action bar overlays the
			// content. The overlay feature must be requested before setContentView, which
			// setupView ensures by calling this method first.
			getTheme().applyStyle(R.style.ConOver, true);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			
			// Fully transparent action-bar backgrounds, so the overlaid content shows through.
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		 }
		 
		 // Landscape overrides both branches above with an opaque black action bar.
		 if(landscape) {
			 getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
			 getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
		 }

		// The up arrow is handled by onOptionsItemSelected as android.R.id.home.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The application context is used for the database handler.
		db = new DatabaseHandler(getApplicationContext());
		// The soft keyboard is kept hidden when the screen opens.
		getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		//Header logo
		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		// The back button is set up on the same root view as the header logo.
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}
	
	/**
	 * Applies the background color or image, the top padding for the overlaid header, the text
	 * background color and, in portrait, the header logo. It needs the inflated layout and the
	 * settings field.
	 */
	public void setBackground() {
		back = (LinearLayout)findViewById(R.id.back);
		ScrollView scr = (ScrollView)findViewById(R.id.scroll);
		// Starts from the configured background color. It is replaced below when an image is
		// configured.
		scr.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
		//Background
		if (!settings.getString("generalbackgroundimage",null).equals("")) {
			// The scroll view becomes transparent so that the image painted on the back layout
			// underneath it is visible. getString with a null default means
			// "generalbackgroundimage" must be saved for the check above to work.
			scr.setBackgroundColor(getResources().getColor(R.color.trans));
			// The thread-pool executor lets this download run alongside other AsyncTasks instead
			// of queuing behind them on the serial executor.
			new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		if(!showHeader) {
			// The screen size is used to compute how far the content must move down to clear the
			// overlaid header.
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			
			
			// The padding is the screen height divided by "heightheader". For example, 1920 / 8 =
			// 240 px. Integer division truncates, and a stored 0 (also the default) throws
			// ArithmeticException, so the key must be positive whenever the header is hidden.
			int padheight = size.y / settings.getInt("heightheader", 0);
			scr.setPadding(0, padheight, 0, 0);
			// The same value is kept in headerHeight.
			headerHeight = padheight;
		}
	
		// Like the image check, this compares the stored string directly, so "textbackgroundcolor"
		// must exist in the preferences.
		if(!settings.getString("textbackgroundcolor",null).equals("")) {
			 sub = (LinearLayout) findViewById(R.id.subscreen);
			 // The color string is converted by UserFunctions.getColor and applied to the
			 // subscreen container.
			 sub.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
		 }
		
		if(!landscape) {
			// In portrait, the logo is added to the list container.
			showHeaderLogo();
		}
	}
	
	/**
	 * Styles the titlebelow view from "showtitlebelow…" preferences when showTitleBelow is set, or
	 * hides it otherwise. Every key read here is parsed without a null check, so all of them must
	 * be stored when the feature is enabled.
	 */
	public void showTitleBelow() {
		// This view is in the inflated layout, so this method must run after setContentView.
		TextView tit = (TextView)findViewById(R.id.titlebelow);
		if(showTitleBelow) {
			if (!settings.getString("showtitlebelowfont",null).equals("")) {
				 // This follows the same font rules as the data rows but uses the
				 // "showtitlebelowfont" key: the file must exist, the name must be longer than
				 // four characters, and read permission must be granted.
				 File file = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));
				 if(file.exists()) {
					//Specific file
					 if(settings.getString("showtitlebelowfont", null).length() > 4) {
						 if(UserFunctions.readFilePermission(getApplicationContext())) {
							Typeface tf = Typeface.createFromFile(file);
							tit.setTypeface(tf);
						}
					 }
				}
			}
			
			// A size of 0 or less hides the title. The setVisibility(VISIBLE) further down
			// applies only when the size is positive.
			if(Integer.parseInt(settings.getString("showtitlebelowfontsize",null)) > 0) {
				// The size is in sp. For example, "18" gives 18 sp text.
				tit.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
			} else {
				tit.setVisibility(View.GONE);
			}
			
			// The text color comes from the stored color string via UserFunctions.getColor.
			tit.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			
			// The gradient runs top to bottom unless "showtitlebelowgradient" is "1".
			GradientDrawable.Orientation etOri = Orientation.TOP_BOTTOM;
			
			if(settings.getString("showtitlebelowgradient", null).equals("1")) {
				// A value of "1" makes the gradient run left to right.
				etOri = Orientation.LEFT_RIGHT;
			}
			
			// Each hex string is parsed and 0xFF000000 is added to make it opaque. For example,
			// "FF0000" becomes 0xFF0000 + 0xFF000000 = 0xFFFF0000, opaque red. An eight-digit
			// "00000000" parses to 0 and would become opaque black.
			GradientDrawable et = new GradientDrawable(
		            etOri, new int[] {
		            		Integer.parseInt(settings.getString("showtitlebelowback",null), 16)+0xFF000000,
		            		Integer.parseInt(settings.getString("showtitlebelowback1",null), 16)+0xFF000000,
		            });
			
			if(settings.getString("showtitlebelowback", null) != null) {
			 // The string "00000000" is special-cased: instead of the opaque black the formula
			 // would produce, both gradient stops become 0, which is fully transparent.
			 if(settings.getString("showtitlebelowback", null).equals("00000000")) {
				 et = new GradientDrawable(
						 etOri, new int[] {
								 0,
								 0
						 });
				 }
			}
			
			if(settings.getString("showtitlebelowcorner", null).equals("1")) {
				// The corner radius is 10 px when "showtitlebelowcorner" is "1"; any other value
				// keeps square corners.
				et.setCornerRadius(10);
			}

			// The border width is in pixels from "showtitlebelowborder". Its color follows the
			// same hex-plus-opaque-alpha rule as the gradient stops.
			et.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor",null), 16)+0xFF000000);
			
			
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0) {
				// Alignment 0 is left, 1 is center and 2 is right. Any other number leaves the
				// view's existing gravity.
				tit.setGravity(Gravity.LEFT);
			}
			
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1) {
				tit.setGravity(Gravity.CENTER);
			}
			
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2) {
				tit.setGravity(Gravity.RIGHT);
			}
			
			// The left and right margins are 10 dp plus "submenumarginleftright". For example, a
			// setting of 5 gives 15 dp, converted to pixels. The top and bottom margins are fixed
			// at 20 dp.
			int marginLeft = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright", 0)));
	        int marginRight = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright", 0)));
	        int marginTop = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));
	        int marginBottom = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));
			
			// The title spans the full width, and the margins above inset it from the screen
			// edges.
			LinearLayout.LayoutParams toppar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			toppar.setMargins(marginLeft, marginTop, marginRight, marginBottom);
	        tit.setLayoutParams(toppar);
	        
	        // The gradient, border and corner settings take effect when the drawable is installed
	        // as the title's background.
	        UserFunctions.setBg(tit, et);
	        
	        // Shows the same title text that setupView chose for the action bar or cleared from
	        // it.
	        tit.setText(title);
	        if(Integer.parseInt(settings.getString("showtitlebelowfontsize",null)) > 0) {
	        	tit.setVisibility(View.VISIBLE);
	        }
		} else {
			// When the feature is off, the view takes no space in the layout.
			tit.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Pads the action bar home icon and adds a full-width logo image, loaded through ImageLoader,
	 * to the list container.
	 */
	public void showHeaderLogo() {
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		// Each padding is a percentage of the screen width, top and bottom included. For example,
		// a width of 1080 with "headerpaddingleft" 5 gives 1080 * 5 / 100 = 54 px.
		int hpl = size.x * settings.getInt("headerpaddingleft", 0) / 100;
		int hpt = size.x * settings.getInt("headerpaddingtop", 0) / 100;
		int hpr = size.x * settings.getInt("headerpaddingright", 0) / 100;
		int hpb = size.x * settings.getInt("headerpaddingbottom", 0) / 100;
		
		// The padding goes on the action bar home icon, found by the framework id
		// android.R.id.home.
		ImageView image = (ImageView) this.findViewById(android.R.id.home);
		image.setPadding(hpl, hpt, hpr, hpb);
		
		_root  = (ViewGroup) findViewById(R.id.list);
		ImageView icon = new ImageView(this);
		
		// The "logoheader" value is passed unchanged to ImageLoader below.
		String logo = settings.getString("logoheader", null);
		
		// The screen size is recorded in the width and height fields.
		width = size.x;
		height = size.y;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 0;
		// The top margin is the raw "headerpaddingtop" value minus 14, not a percentage. For
		// example, 20 gives 6 px, and the default 0 gives -14 px.
		lp.topMargin = settings.getInt("headerpaddingtop", 0)-14;
		icon.setAdjustViewBounds(true);
		// CENTER_CROP with adjusted bounds fills the full width and crops any overflow.
		icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		icon.setBackgroundColor(UserFunctions.getColor(null));
		
		ImageLoader mi = new ImageLoader(getApplicationContext());
	    // ImageLoader receives the stored logo value together with the target view.
	    mi.DisplayImage(logo, icon);
		
		icon.setLayoutParams(lp);
		// The logo is added as the last child of the list container.
		_root.addView(icon);
	}
	
	/**
	 * Downloads the "generalbackgroundimage" drawable off the UI thread and sets it as the back
	 * layout's background. setBackground starts it, and only when that preference is non-empty.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
	    boolean failure = false;
	    
	    @Override
	    protected Drawable doInBackground(String... args) {
	    	// The URL is re-read from preferences rather than passed as a task argument, so
	    	// execute needs no parameters.
	    	String url = getSharedPreferences("SETTINGS", 0).getString("generalbackgroundimage", null);
			
			try {
				// An IOException during the download is swallowed, and the task falls through to
				// return null.
				return UserFunctions.drawableFromUrl(url);
			} catch (IOException e) {
				
			}

	        
	        // A null result reaches onPostExecute, which then clears the back layout's background.
	        return null;
	    }
	    
	    @Override
	    @SuppressWarnings("deprecation")
		protected void onPostExecute(Drawable result) {
	    	// setBackground exists only from API 16 (Jelly Bean), so older devices use the
	    	// deprecated setBackgroundDrawable.
	    	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
	    		back.setBackgroundDrawable(result);
				} else {
				back.setBackground(result);
			}
	    }

	    @Override
	    protected void onPreExecute() {
	        
	    }
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	}
	
	/**
	 * Static helper that sets a button's background to the configured button color, using the
	 * given Context rather than this activity.
	 */
	public static void setNewBackground(final Button b, final Context c) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			// On API 16 and above, only the button color is applied.
			b.setBackgroundColor(UserFunctions.getButtonColor(c));
		} else {
			BitmapFactory.decodeResource(c.getResources(),R.drawable.gradient);
			b.setBackgroundColor(UserFunctions.getButtonColor(c));
		}
	}
	
	 /**
	  * Handles the action-bar up arrow that setGeneral enabled and passes every other item to the
	  * superclass.
	  */
	 @Override
	   public boolean onOptionsItemSelected(MenuItem item) {
	      // Respond to the action bar's Up/Home button
	      switch (item.getItemId()) {
	         case android.R.id.home:
		    	  // Up closes this screen instead of navigating to a parent activity.
		    	  finish();
					// Passing 0 for both animations removes the exit transition.
					overridePendingTransition(0,0);
				return true;
	      }
	      return super.onOptionsItemSelected(item);
	   }
	 
	@Override
	    protected void onActivityResult(int requestCode, int resultCode,
	            Intent imageRet) {
	        
	    }
	  
	    /**
	     * Returning true lets the options menu show, but no items are inflated into it.
	     */
	    @Override
		public boolean onCreateOptionsMenu(Menu menu) {
			return true;
		}

}
