/*
 * Shows a form that creates a new timed action or edits an existing one, with a title, a price, a
 * date and time range, weekday and repeat options, counts and a set of products, and sends it to a
 * web service. setupView builds the screen. It then fills the form from the "item" map in the
 * intent in edit mode, or from "prodid" and "price" extras. The date and time dialog fragments are
 * static and write straight into the static EditText fields. The product ids sit in the static
 * selectproducts list, which the select button's ListProductsActivity round trip and onResume use
 * to refresh the count. Pressing send runs checkFields and then AttemptSend. The delete button
 * appears only in edit mode and runs AttemptDelete after a confirmation dialog. setGeneral must
 * run before setContentView, because it requests a window feature and assigns the settings that
 * the rest of setup reads.
 */
package nl.daldeto.dinerapp;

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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
 * Holds the form state for one action; actionid stays "0" for a new action and takes the item's
 * ActionId when editing, and both web calls send it.
 */
public class AddActionActivity extends Activity {

	LinearLayout back;

	Button select;

	CheckBox sunday;
	CheckBox monday;
	CheckBox tuesday;
	CheckBox wednesday;
	CheckBox thursday;
	CheckBox friday;
	CheckBox saturday;

	/**
	 * Static so the static picker fragments below can read and write them without an activity
	 * reference; onDestroy nulls them only when they still belong to this instance.
	 */
	static EditText start;
	static EditText end;
	static EditText starttime;
	static EditText endtime;
	EditText price;
	Spinner spinner;
	EditText num;
	EditText max;
	EditText acttitle;
	ArrayAdapter spinnerArrayAdapter;

	/**
	 * Product ids for the action, shared across instances because it is static; setupView clears
	 * it, edit mode and the prodid extra fill it, onResume shows its size, and AttemptSend sends
	 * each entry.
	 */
	static ArrayList<String> selectproducts = new ArrayList<String>();
	ProgressDialog pDialog;
	
	DatabaseHandler db;

	int width;
	int height;

	ViewGroup _root;

	ImageView _view;
    SharedPreferences settings;

	/**
	 * Both service URLs are resolved through UserFunctions when the activity object is
	 * constructed, before onCreate runs.
	 */
	String MODIFY_URL = UserFunctions.getWebserviceUrl("GetAddAction");
	String DELETE_URL = UserFunctions.getWebserviceUrl("GetDeleteAction");
	Boolean showHeader;
	/**
	 * The chained assignment starts both flags as true; setGeneral and setupView overwrite them
	 * from settings before they are read.
	 */
	Boolean showTitleBelow = showHeader = true;
	String title;
	String catid = "";

	/**
	 * Weekday flags hold 0 or 1; AttemptSend.onPreExecute sets them from the checkboxes and
	 * doInBackground sends them as strings.
	 */
	int sun = 0;
	int mon = 0;
	int tue = 0;
	int wed = 0;
	int thu = 0;
	int fri = 0;
	int sat = 0;
	
	String actionid= "0";

	/**
	 * Replaced in setupView by the intent's "item" extra, which is null when the screen opens to
	 * create a new action.
	 */
	HashMap<String, String> item = new HashMap<String, String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}

	public void setupView() {
		// Has to come before setContentView, since requestFeature in the no-header branch is only
		// allowed before content is set; it also assigns settings, which every later step reads.
		setGeneral();
		setContentView(R.layout.activity_addaction);
		setBackground();
        showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);
        title = getResources().getString(R.string.setaction);
		if(!showTitleBelow)
		setTitle(title);
		else
		setTitle("");
		// getSerializableExtra returns null when the extra is absent, which is what selects create
		// mode further down.
		item = (HashMap<String, String>)getIntent().getSerializableExtra("item");
		
		TextView productprice = (TextView) findViewById(R.id.actionprice);
		price = (EditText) findViewById(R.id.price);
		start = (EditText) findViewById(R.id.editText1a);
		starttime = (EditText) findViewById(R.id.editText2a);

		end = (EditText) findViewById(R.id.editText1b);
		endtime = (EditText) findViewById(R.id.editText2b);
		spinner = (Spinner) findViewById(R.id.repeatspin);

		num = (EditText) findViewById(R.id.num);
		max = (EditText) findViewById(R.id.max);

		TextView starttext = (TextView) findViewById(R.id.textView1a);
		TextView endtext = (TextView) findViewById(R.id.textView1b);
		TextView prods = (TextView) findViewById(R.id.prods);
		TextView repeat = (TextView) findViewById(R.id.repeat);
		TextView validfor = (TextView) findViewById(R.id.validfor);
		TextView title = (TextView) findViewById(R.id.texttitle);
		TextView numtop = (TextView) findViewById(R.id.numtext);
		TextView maxtop = (TextView) findViewById(R.id.maxtext);

		sunday = (CheckBox) findViewById(R.id.sun);
		monday = (CheckBox) findViewById(R.id.mon);
		tuesday = (CheckBox) findViewById(R.id.tue);
		wednesday = (CheckBox) findViewById(R.id.wed);
		thursday = (CheckBox) findViewById(R.id.thu);
		friday = (CheckBox) findViewById(R.id.fri);
		saturday = (CheckBox) findViewById(R.id.sat);

		select = (Button) findViewById(R.id.select);

		acttitle = (EditText) findViewById(R.id.actiontitle);

		// The text colour for all labels comes from one UserFunctions lookup; the same colour is
		// fetched again for each label.
		UserFunctions.styleButton(select, getApplicationContext());

		productprice.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		starttext.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		endtext.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		prods.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		repeat.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		validfor.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		title.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		numtop.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		maxtop.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

		// Returning false lets the EditText still handle the touch itself; each ACTION_DOWN opens
		// a new start-date picker.
		start.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					DialogFragment newFragment = new DatePickerFragment1();
					newFragment.show(getFragmentManager(), "datePicker");
				}
				return false;
			}

		});
		
		end.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					DialogFragment newFragment = new DatePickerFragment2();
					newFragment.show(getFragmentManager(), "datePicker");
				}
				return false;
			}

		});
		
		// Both dates default to today in dd-MM-yyyy, the pattern that the picker fragments and the
		// send task later parse.
		DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		Calendar cal = Calendar.getInstance();

		start.setText(df.format(cal.getTime()));
		end.setText(df.format(cal.getTime()));
		
		starttime.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					DialogFragment newFragment = new TimePickerFragment1();
					newFragment.show(getFragmentManager(), "timepicker");
				}
				return false;
			}
		});
		
		endtime.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					DialogFragment newFragment = new TimePickerFragment2();
					newFragment.show(getFragmentManager(), "timepicker");
				}
				return false;
			}
		});
		
		DateFormat timeformat = new SimpleDateFormat("00:00");
		Calendar timecal = Calendar.getInstance();
		
		// The default time range covers the whole day, from midnight to the last minute.
		starttime.setText("00:00");
		endtime.setText("23:59");

		
		// A custom font is loaded from /sdcard/Fonts only when the stored name is longer than four
		// characters, the file exists and read permission is granted; otherwise the default
		// typeface stays.
		if (settings.contains("textfont")
				&& !settings.getString("textfont", null).equals("")) {
			File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
			if (file.exists()
					&& settings.getString("textfont", null).length() > 4
					&& UserFunctions
							.readFilePermission(getApplicationContext())
					&& UserFunctions
							.readFilePermission(getApplicationContext())) {
				productprice.setTypeface(Typeface
						.createFromFile(file));
			}
		}

		// Both overrides restyle each repeat row from SETTINGS, with font and size, as it is
		// drawn; only getView also applies the text colour.
		spinnerArrayAdapter = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.spinner,
				getResources().getStringArray(R.array.repeat)) {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				SharedPreferences settings = getSharedPreferences(
						"SETTINGS", 0);
				if (settings.contains("textfont")
						&& !settings.getString("textfont", null)
								.equals("")) {
					File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					if (file.exists()
							&& settings.getString("textfont", null)
									.length() > 4
							&& UserFunctions
									.readFilePermission(getApplicationContext())) {
						Typeface myfont = Typeface.createFromFile(file);
						((TextView) v).setTypeface(myfont);
					}
				}
				// The size is applied only when the key exists and its integer value is above
				// zero; the stored string must parse as an int.
				if (settings.contains("textfontsize")
						&& Integer.parseInt(settings.getString(
								"textfontsize", null)) > 0)
					((TextView) v).setTextSize(Integer.parseInt(settings
							.getString("textfontsize", null)));
				((TextView) v).setTextColor(UserFunctions
						.getTextColor(getApplicationContext()));
				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				SharedPreferences settings = getSharedPreferences("SETTINGS",
						0);
				if (settings.contains("textfont") && !settings.getString("textfont", null).equals("")) {
					File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					if (file.exists() && settings.getString("textfont", null).length() > 4
							&& UserFunctions
									.readFilePermission(getApplicationContext())) {
						Typeface myfont = Typeface.createFromFile(file);
						((TextView) v).setTypeface(myfont);
					}
				}
				if (settings.contains("textfontsize")
						&& Integer.parseInt(settings.getString(
								"textfontsize", null)) > 0)
					((TextView) v).setTextSize(Integer.parseInt(settings
							.getString("textfontsize", null)));
				return v;
			}
		};

		spinnerArrayAdapter
				.setDropDownViewResource(R.layout.spinner_dropdown);
		spinner.setAdapter(spinnerArrayAdapter);

		// Reapplies the theme text colour to the chosen row view each time the selection changes.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				((TextView) v).setTextColor(UserFunctions
						.getTextColor(getApplicationContext()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		Bundle extras = getIntent().getExtras();

		Button send = (Button) findViewById(R.id.send);
		Button delete = (Button) findViewById(R.id.delete);
		
		delete.setVisibility(View.GONE);
		
		// Must clear first: the list is static, so ids from an earlier opening of this screen
		// would otherwise be sent again.
		selectproducts.clear();
		// Edit mode: shows the edit label, fills the product list and all fields from the map, and
		// reveals the delete button.
		if(item!=null) { 
			actionid = item.get("ActionId"); 
			send.setText(R.string.edit); 
			
			try {
				// SelectProducts is a JSON array string of ids; on a JSONException any ids added
				// before the failure stay, and the button label is not updated.
				JSONArray jArray = new JSONArray(item.get("SelectProducts").toString());
				String[] SelectsRes = new String[jArray.length()];
				int length = jArray.length();
				for(int i = 0; i < jArray.length(); i++){
				    SelectsRes[i] = jArray.getString(i);
					selectproducts.add(SelectsRes[i]);
				}
				select.setText(getResources().getString(R.string.products) + " (" + length + ")");
			} catch (JSONException e) {
			}
			
			
			// Marks each matching entry in ListActivity.productsList as Selected "True" by
			// comparing every selected id with every product's "Id".
			for (int a = 0; a < selectproducts.size(); a++) {
				for (int i = 0; i < ListActivity.productsList.size(); i++) {

					if (selectproducts.get(a).equals(ListActivity.productsList.get(i).get("Id"))) {
						ListActivity.productsList.get(i).put("Selected", "True");
					}
				}
			}
			
			delete.setVisibility(View.VISIBLE);
			UserFunctions.styleButton(delete,
					getApplicationContext());
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delete();
				}
			});
			
			// The map must hold the Sun to Sat keys; only the exact string "true" checks a box,
			// and a missing key makes get return null so equals would throw.
			sunday.setChecked(item.get("Sun").equals("true") ? true : false);
			monday.setChecked(item.get("Mon").equals("true") ? true : false);
			tuesday.setChecked(item.get("Tue").equals("true") ? true : false);
			wednesday.setChecked(item.get("Wed").equals("true") ? true : false);
			thursday.setChecked(item.get("Thu").equals("true") ? true : false);
			friday.setChecked(item.get("Fri").equals("true") ? true : false);
			saturday.setChecked(item.get("Sat").equals("true") ? true : false);
			// Repeat holds the spinner position as a decimal string, the same form that
			// AttemptSend sends back as "repeat".
			spinner.setSelection(Integer.parseInt(item.get("Repeat")));
					
			price.setText(item.get("Price"));
			start.setText(item.get("Start"));
			starttime.setText(item.get("StartTime"));
			end.setText(item.get("End"));
			endtime.setText(item.get("EndTime"));
			acttitle.setText(item.get("Title"));
			num.setText(item.get("Num"));
			max.setText(item.get("Max"));
	
		} 
		// From ProductActivity's menu: that product, at its price.
		if (extras != null && extras.containsKey("prodid")) {
			// Runs after edit mode, so the product id is appended to any ids already loaded, and
			// the extra price replaces the item's price.
			selectproducts.add(extras.getString("prodid"));
			price.setText(extras.getString("price"));
		}

		// Opens the product picker; the count on this button is refreshed in onResume when the
		// user comes back.
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						getApplicationContext(),
						ListProductsActivity.class);
				startActivity(intent);
			}
		});

		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent unless every check in checkFields passes.
				if (checkFields()) {
					new AttemptSend().execute();
				}
			}
		});
		
		UserFunctions.styleButton(send,
				getApplicationContext());
		
		AttemptButtonBackground attempt_image = new AttemptButtonBackground(send, getApplicationContext());
		attempt_image.execute();
		
		showTitleBelow();
	}

	/**
	 * Asks for confirmation first; only the positive button starts AttemptDelete, while the
	 * negative listener is empty and so just closes the dialog.
	 */
	public void delete() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle(getResources().getString(R.string.info));

		alertDialog.setMessage(getResources().getString(R.string.suredelete));

		alertDialog.setPositiveButton(R.string.delete,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new AttemptDelete().execute();
					}
				});

		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

		alertDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		alertDialog.show();
	}

	/**
	 * Hides the soft keyboard, loads SETTINGS and configures the action bar; the header helpers
	 * need the window's root view, which is reachable before any content is set.
	 */
	public void setGeneral() {
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);

		if (showHeader) {
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		} else {
			// Without a header, the style overlay and the overlay feature let content sit under a
			// fully transparent action bar.
			getTheme().applyStyle(R.style.ConOver, true);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

			getActionBar().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#00000000")));
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);

		db = new DatabaseHandler(getApplicationContext());
		UserFunctions.setHeader(getApplicationContext(), findViewById(
				android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(
				android.R.id.content).getRootView());
	}

	public void setBackground() {
		ScrollView sv = (ScrollView) findViewById(R.id.scroll);
		sv.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
		back = (LinearLayout) findViewById(R.id.back);

		// The key must exist, since its null default would fail on equals; a non-empty URL makes
		// the scroll view transparent and loads the image on the thread pool executor rather than
		// the serial default.
		if (!settings.getString("generalbackgroundimage", null).equals("")) {
			sv.setBackgroundColor(getResources().getColor(R.color.trans));
			AttemptBackground attempt_image = new AttemptBackground();
			attempt_image.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		if (!showHeader) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			// Top padding is the screen height divided by heightheader, so 1920 px with a value of
			// 8 gives 240 px; the setting must be non-zero whenever the header is hidden.
			sv.setPadding(0, size.y / settings.getInt("heightheader", 0), 0, 0);
		}
		showHeaderLogo();
	}

    /**
     * Styles the title label shown under the header from the showtitlebelow* settings, or hides
     * it; every key read here must be present, because each has a null default.
     */
    public void showTitleBelow()
    {
    	TextView titlebelow = (TextView)findViewById(R.id.titlebelow);
    	if(showTitleBelow)
    	{
    		if(!settings.getString("showtitlebelowfont", null).equals("")) { 
				File file = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));
				if (file.exists() && settings.getString("showtitlebelowfont", null).length()>4 && UserFunctions.readFilePermission(getApplicationContext())) { 
					Typeface myFont = Typeface.createFromFile(file);
			    	titlebelow.setTypeface(myFont);
				} 
			}
			
    		// A size of zero or less hides the label; the check at the end makes it visible again
    		// only for a positive size.
    		if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0)
    		titlebelow.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
    		else
    			titlebelow.setVisibility(View.GONE);
    		
    		titlebelow.setTextColor(UserFunctions.getColor(settings.getString(
					"showtitlebelowcolor", null)));
    		

			GradientDrawable.Orientation gradientOrientation;

			// A value of "1" gives a left-to-right gradient, and anything else gives
			// top-to-bottom.
			if(settings.getString("showtitlebelowgradient", null).equals("1"))
			gradientOrientation = GradientDrawable.Orientation.LEFT_RIGHT; else
			gradientOrientation = GradientDrawable.Orientation.TOP_BOTTOM;
			
			int gradientColors[] = new int[2];
			
			// stored colors are RGB hex; subtracting 0x1000000 adds full alpha
			gradientColors[0] = Integer.parseInt(settings.getString(
					"showtitlebelowback", null),16) - 16777216;
			gradientColors[1] = Integer.parseInt(settings.getString(
					"showtitlebelowback1", null),16) - 16777216;		
			
			GradientDrawable gradientDrawable = new GradientDrawable(
					gradientOrientation, gradientColors);
					
			// The stored value "00000000" swaps in a gradient of two zero colours, which is fully
			// transparent.
			if(settings.getString("showtitlebelowback", null) != null && settings.getString("showtitlebelowback", null).equals("00000000")) 
				gradientDrawable = new GradientDrawable(gradientOrientation, new int[]{0,0});
			
			if(settings.getString("showtitlebelowcorner", null).equals("1")) 
				gradientDrawable.setCornerRadius(10f);
			// The border width is the stored integer in pixels, and the border colour is parsed as
			// hex with full alpha added, in the same way as the background colours.
			gradientDrawable.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null),16) - 16777216);

			// Alignment 0, 1 and 2 map to left, centre and right; any other value keeps the
			// gravity from the layout.
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0)
				titlebelow.setGravity(Gravity.LEFT);
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1)
				titlebelow.setGravity(Gravity.CENTER);
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2)
				titlebelow.setGravity(Gravity.RIGHT);

			// Left and right margins are 10 dp plus submenumarginleftright, and top and bottom are
			// 20 dp; at a density of 2 with a setting of 5, that gives 30 px sides and 40 px top
			// and bottom.
			int left = Math.round(UserFunctions.dipToPixels(getApplicationContext(),
					10+settings.getInt("submenumarginleftright", 0))), top = Math.round(UserFunctions
					.dipToPixels(getApplicationContext(), 20)), right = Math.round(UserFunctions
					.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright", 0))), bottom = Math.round(UserFunctions
					.dipToPixels(getApplicationContext(), 20));
					
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(left, top, right, bottom);
			titlebelow.setLayoutParams(lp);

			UserFunctions.setBg(titlebelow, gradientDrawable);
			
			titlebelow.setText(title);
			if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0)
			titlebelow.setVisibility(View.VISIBLE);
    	}
    	else
    	titlebelow.setVisibility(View.GONE);

    	

    }
	
	/**
	 * Pads the home icon and adds the logo image on top of the root layout.
	 */
	public void showHeaderLogo()
	{
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
				
		// All four paddings are percentages of the screen width, top and bottom included, with
		// integer division; a 1080 px width at 5 gives 54 px.
		int left = size.x * settings.getInt("headerpaddingleft", 0)/100;
		int top = size.x * settings.getInt("headerpaddingtop", 0)/100;
		int right = size.x * settings.getInt("headerpaddingright", 0)/100;
		int bottom = size.x * settings.getInt("headerpaddingbottom", 0)/100;
		ImageView home = (ImageView) findViewById(android.R.id.home);
		home.setPadding(left, top, right, bottom);

		
		_root = (ViewGroup) findViewById(R.id.root);
		_view = new ImageView(this);
		String imageUrl = settings.getString("logoheader", null);
			
		width = size.x;
		height = size.y;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
				
		params.leftMargin = 0;
		// Unlike the home padding, the logo's top margin uses the raw headerpaddingtop value minus
		// 14 as pixels.
		params.topMargin = settings.getInt("headerpaddingtop", 0)-14;

		_view.setAdjustViewBounds(true);
		_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		_view.setBackgroundColor(UserFunctions.getColor(null));
					
		// ImageLoader fills the view from the logoheader URL, and the view is appended last to the
		// root, so it draws above the earlier children.
		ImageLoader imgLoader = new ImageLoader(getApplicationContext());
		imgLoader.DisplayImage(imageUrl, _view);

		_view.setLayoutParams(params);
		_root.addView(_view);
	}
	
	/**
	 * Fetches the general background image off the UI thread and puts it on the back layout.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
		boolean failure = false;
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Drawable doInBackground(String... args) {
			
			SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
			String imageUrl = settings.getString("generalbackgroundimage", null);
			try {
				// An IOException yields null, and onPostExecute then sets a null background on the
				// layout.
				return UserFunctions.drawableFromUrl(imageUrl);
			} catch (IOException e) {
				return null;
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Drawable draw) {	
			// setBackground exists only from API 16, so older devices use the deprecated setter.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {  
				back.setBackgroundDrawable(draw);  
		    } else {  
		    	back.setBackground(draw);  
		    }
		}
	}

	/**
	 * End-date picker: it opens on today and does not allow dates before the date in the start
	 * field.
	 */
	public static class DatePickerFragment2 extends DialogFragment
	implements DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		DatePickerDialog dp = new DatePickerDialog(getActivity(), this,
				year, month, day);
		
		DatePicker dpicker = dp.getDatePicker();
		
		DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		
		try {
			// If the start text does not parse, no minimum is set and only the stack trace is
			// printed.
			c.setTime(df.parse(start.getText().toString()));
			Long startD= c.getTimeInMillis();
			dpicker.setMinDate(startD);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		

		return dp;
		}
		
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Day and month are not zero-padded, so day 5 with month index 2 gives "5-3-" plus the
			// year; SimpleDateFormat still parses this with dd-MM-yyyy.
			String date = day + "-" + (month + 1) + "-" + year;
			end.setText(date);
		}
	}

	/**
	 * Start-date picker: its minimum is the current moment, so past days cannot be chosen.
	 */
	public static class DatePickerFragment1 extends DialogFragment
			implements DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dp = new DatePickerDialog(getActivity(), this,
				year, month, day);
		DatePicker dpicker = dp.getDatePicker();

			dpicker.setMinDate(c.getTimeInMillis());

		return dp;
		}
		
		public void onDateSet(DatePicker view, int year, int month, int day) {
			DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
			
			String date = day + "-" + (month + 1) + "-" + year;
			start.setText(date);
			
			DateFormat tm = new SimpleDateFormat("dd-MM-yyyy");
			String startday;
			
			try {
				Date enddate = tm.parse(end.getText().toString());
				Date startdate = tm.parse(start.getText().toString());
				
				// When the new start is on or after the end date, the end date is moved to the
				// start date, written zero-padded through df.
				if(startdate.compareTo(enddate) >= 0){
					Calendar c = Calendar.getInstance();
					c.setTime(startdate);
					startday = df.format(c.getTime());
					end.setText(startday);
				}

			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	
	/**
	 * End-time picker: it opens at the current hour plus two, with minute 0, and then keeps start
	 * and end in order by hour only.
	 */
	public static class TimePickerFragment2 extends DialogFragment
	          implements TimePickerDialog.OnTimeSetListener {
	
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {

			final Calendar c = Calendar.getInstance();
			c.add(Calendar.HOUR_OF_DAY, 2);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			
	        // Create a new instance of TimePickerDialog and return it
			
	        return new TimePickerDialog(getActivity(), this, hour, 0,
	                true);
	    }
	
	    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	    	
	    	String mytime;
	        
	    	// Only minutes are padded, so 9 h 5 min becomes "9:05".
	    	if(minute <10)
				mytime = hourOfDay + ":0" + minute;
	    	else
	    		mytime = hourOfDay + ":" + minute;
	    	
	    	endtime.setText(mytime);
	    	
	    	String t1 = starttime.getText().toString();
	    	String t2 = endtime.getText().toString();
	    	
	    	String[] splitt1 = t1.split(":");
	    	String[] splitt2 = t2.split(":");
	    	
	    	// Only the hour parts are compared, and the minutes are ignored.
	    	Integer e1 = Integer.parseInt(splitt1[0]);
	    	Integer e2 = Integer.parseInt(splitt2[0]);
	    	
	    	if(e1 >= e2) {
	    		// An end hour of 0 is read as midnight the next day, so the end date moves forward
	    		// one day; for example, start 22:00 and end 0:30.
	    		if(e2 == 0) {
	    			DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
	    			try {
	    			Date end1 = df.parse(end.getText().toString());
	    			Calendar c = Calendar.getInstance();
	    			c.setTime(end1);
	    			c.add(Calendar.DAY_OF_YEAR, 1);
	    			end.setText(df.format(c.getTime()));
	    			
	    			} catch (ParseException e) {
	    			e.printStackTrace();
	    			}
	    		} else {
	    			// Otherwise the start is pulled back to the whole hour before the end hour;
	    			// with start 14:10 and end 14:50, the start becomes 13:00.
	    			starttime.setText(Integer.toString(e2-1) + ":00");
	    		}
	    	}
	
	    }
	}
	
	
	/**
	 * Start-time picker: it opens at the current hour plus one, with minute 0, and writes the
	 * start field in the same H:mm style.
	 */
	public static class TimePickerFragment1 extends DialogFragment
	          implements TimePickerDialog.OnTimeSetListener {
	
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {

			final Calendar c = Calendar.getInstance();
			c.add(Calendar.HOUR_OF_DAY, 1);
			int hour = c.get(Calendar.HOUR_OF_DAY);

	        // Create a new instance of TimePickerDialog and return it
	        
			return new TimePickerDialog(getActivity(), this, hour, 0,
	                true);
	    }
	
	    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	    	String mytime;
	        
	    	if(minute <10)
				mytime = hourOfDay + ":0" + minute;
	    	else
	    		mytime = hourOfDay + ":" + minute;
	    	
	    	starttime.setText(mytime);
	    	
	    	String t1 = starttime.getText().toString();
	    	String t2 = endtime.getText().toString();
	    	
	    	String[] splitt1 = t1.split(":");
	    	String[] splitt2 = t2.split(":");
	
	    }
	}

	/**
	 * Saves the action: it reads the form on the UI thread, sends it as GET parameters, and
	 * reports the ErrorCode from the JSON response.
	 */
	class AttemptSend extends AsyncTask<String, String, String> {
		/**
		 * Snapshot of the form, taken in onPreExecute, so doInBackground touches no views.
		 */
		String datestarttime, dateendtime, numstring, maxstring, titleText, priceText;
		int repeat;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AddActionActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
			// The form is read here on the UI thread; doInBackground only sends it.
			String datestart = start.getText().toString();
			datestarttime = starttime.getText().toString();
			
			// An empty time field falls back to " 00:00" after the date, so the value is always
			// "date time".
			if(datestarttime.equals(""))
			{
				datestarttime = datestart+" 00:00";
			}
			else
			datestarttime = datestart+" "+starttime.getText().toString();
			
			String dateend = end.getText().toString();
			dateendtime = endtime.getText().toString();
			
			if(dateendtime.equals(""))
			{
				dateendtime = dateend+" 00:00";
			}
			else
			dateendtime = dateend+" "+endtime.getText().toString();

			// Reset first so that a box unchecked since an earlier attempt sends 0.
			sun = mon = tue = wed = thu = fri = sat = 0;
			if (sunday.isChecked())
	    		sun = 1;
			if (monday.isChecked())
	    		mon = 1;
			if (tuesday.isChecked())
	    		tue = 1;
			if (wednesday.isChecked())
	    		wed = 1;
			if (thursday.isChecked())
	    		thu = 1;
			if (friday.isChecked())
	    		fri = 1;
			if (saturday.isChecked())
	    		sat = 1;
			// Empty num or max are sent as "0"; checkFields has already refused an empty or zero
			// num.
			numstring = num.getText().toString().length() > 0 ? num.getText().toString() : "0";
			maxstring = max.getText().toString().length() > 0 ? max.getText().toString() : "0";
			titleText = acttitle.getText().toString();
			priceText = price.getText().toString();
			repeat = spinner.getSelectedItemPosition();
		}

		@Override
		protected String doInBackground(String... args) {
			JSONObject json = null;
			HashMap<String, String> user = new HashMap<String, String>();
			
			// The stored user must have companyid and lang; a missing key would make toString
			// throw on null.
			user = db.getUserDetails();
			
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("companyid", user.get("companyid").toString()));
			params.add(new BasicNameValuePair("lang", user.get("lang").toString()));
			params.add(new BasicNameValuePair("actionid", actionid));
			params.add(new BasicNameValuePair("title", titleText));
			params.add(new BasicNameValuePair("start", datestarttime));
			params.add(new BasicNameValuePair("end", dateendtime)); 
			params.add(new BasicNameValuePair("price", priceText));
			params.add(new BasicNameValuePair("repeat", repeat + ""));
			params.add(new BasicNameValuePair("sun", sun + ""));
			params.add(new BasicNameValuePair("mon", mon + ""));
			params.add(new BasicNameValuePair("tue", tue + ""));
			params.add(new BasicNameValuePair("wed", wed + ""));
			params.add(new BasicNameValuePair("thu", thu + ""));
			params.add(new BasicNameValuePair("fri", fri + ""));
			params.add(new BasicNameValuePair("sat", sat + ""));
			params.add(new BasicNameValuePair("num", numstring));
			params.add(new BasicNameValuePair("max",  maxstring));
			
			// Products go out as indexed parameters, products[0], products[1] and so on, in list
			// order.
			for(int i = 0; i < selectproducts.size(); i++)
			{
				params.add(new BasicNameValuePair("products["+i+"]", selectproducts.get(i)));
			}

			// Returns the ErrorCode string, or null when there is no JSON response or the key is
			// missing.
			json = new JSONParser().makeHttpRequest(MODIFY_URL, "GET", params);

			if (json != null) {
				try {
					return json.getString("ErrorCode");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				return null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String errorCode) {
			pDialog.dismiss();
			if (errorCode != null) {
				if (errorCode.equals("0")) {
					ListActivity.add = true;
					String resulttext = getResources().getString(
							R.string.editsaved);
					Toast toast = Toast.makeText(getApplicationContext(), resulttext, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
					finish();
					overridePendingTransition(0, 0);
				} else {
					if (errorCode.equals("ERR101")){
						Toast toast = Toast.makeText(getApplicationContext(), getResources()
								.getString(R.string.ERR101), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();
					}
					if (errorCode.equals("ERRAPP105")){
						Toast toast = Toast.makeText(getApplicationContext(), getResources()
								.getString(R.string.ERRAPP105), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();
					}
				}
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						"Geen internetverbinding", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
				toast.show();
			}
		}
	}
	
	/**
	 * Deletes the action by sending actionid and the stored username; it uses the same progress
	 * dialog, and its success path matches AttemptSend.
	 */
	class AttemptDelete extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AddActionActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			JSONObject json = null;

			HashMap<String, String> user = new HashMap<String, String>();
			
			user = db.getUserDetails();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("actionid", actionid));
			// The stored user must include username, or toString is called on null.
			params.add(new BasicNameValuePair("username", user.get("username").toString()));

			json = new JSONParser().makeHttpRequest(DELETE_URL, "GET", params);
			if (json != null) {
				try {
					return json.getString("ErrorCode");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				return null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String errorCode) {
			pDialog.dismiss();
			// Same handling as AttemptSend, except that ERR101 is the only error code given its
			// own message.
			if (errorCode != null) {
				if (errorCode.equals("0")) {
					ListActivity.add = true;
					String resulttext = getResources().getString(
							R.string.editsaved);
					Toast toast = Toast.makeText(getApplicationContext(), resulttext, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
					finish();
					overridePendingTransition(0, 0);
				} else {
					if (errorCode.equals("ERR101")){
						Toast toast = Toast.makeText(getApplicationContext(), getResources()
								.getString(R.string.ERR101), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();
					}
				}
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						"Geen internetverbinding", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
				toast.show();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The static fields are cleared only if they still hold this instance's views, so a newer
		// instance that has already replaced them keeps its own.
		if (start != null && start.getContext() == this) {
			start = end = starttime = endtime = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refreshes the count after returning from the product picker, which may have changed the
		// shared static list.
		if(select!=null && selectproducts!=null) {
			select.setText(getResources().getString(R.string.products) + " (" + selectproducts.size() + ")");
		}
	}


	/**
	 * Adds no items; returning true still shows the menu, and the home button is handled below.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation just closes the screen without a transition animation.
			finish();
			overridePendingTransition(0, 0);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	

	/**
	 * Checks, in order, that there is a title, a price, a num that is non-empty and not zero, and
	 * at least one product; the first failure shows a toast and returns false.
	 */
	public boolean checkFields() {

		if (acttitle.getText().toString().equals("")) {
			Toast toast = Toast.makeText(getApplicationContext(), getResources()
					.getString(R.string.empty_title), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
			return false;
		}

		if (price.getText().toString().equals("")) {
			Toast toast = Toast.makeText(getApplicationContext(), getResources()
					.getString(R.string.empty_price), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
			return false;
		}

		// num must parse as an int once it is non-empty, or parseInt throws NumberFormatException.
		if (num.getText().toString().equals("") || Integer.parseInt(num.getText().toString()) == 0) {
			Toast toast = Toast.makeText(getApplicationContext(), getResources()
					.getString(R.string.empty_number), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
			return false;
		}

		if (selectproducts.size() == 0) {
			Toast toast = Toast.makeText(getApplicationContext(), getResources()
					.getString(R.string.empty_selects), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
			return false;
		}	

		return true;		
	}
}
