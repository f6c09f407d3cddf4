/*
 * Shows a list of invoices for a chosen date period, loaded from a web service, and lets the user
 * edit, resend, remind about or close a tapped invoice. setupView builds the screen and wires
 * period buttons and date pickers that fill the static datefrom and dateto fields, then calls
 * loadItems, which empties the shared static itemsList and starts AttemptLoadList. Tapping a row
 * stores it in item and opens a chain of dialogs; their buttons set the string fields again, paid,
 * send and email and start AttemptEdit, AttemptClose or AttemptInvoiceAgain. Each task sends the
 * user name, period and type as GET parameters, turns the reply's Invoices array into rows, stores
 * counters in the SETTINGS preferences and, back on the main thread, swaps the rows into itemsList
 * and shows a toast for the result code.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.InvoicesAdapter;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The starting intent must carry a "title" string and an int "type": type 0 adds the close action
 * to the row dialog, type 1 hides the reminder action and type 3 loads from the reminders service.
 */
public class InvoicesActivity extends Activity {
	
	static HashMap obj;
	/**
	 * Static, so it is shared by every instance of the activity; the adapter wraps this same list
	 * object, and tasks replace its contents in place, so the view only changes after
	 * notifyDataSetChanged.
	 */
	static ArrayList<HashMap<String, Object>> itemsList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Service addresses resolved once, when the class loads: LIST_URL loads the list, LIST_URL1 is
	 * used by AttemptClose, LIST_URL2 by AttemptInvoiceAgain and LIST_URL4 by AttemptEdit.
	 */
	private static String LIST_URL = UserFunctions.getWebserviceUrl("GetInvoices");
	private static String LIST_URL1 = UserFunctions.getWebserviceUrl("GetStatusInvoices");
	private static String LIST_URL2 = UserFunctions.getWebserviceUrl("GetSendInvoiceAgain");
	private static String LIST_URL4 = UserFunctions.getWebserviceUrl("GetEditInvoices");
	
	JSONParser jsonParser = new JSONParser();
	/**
	 * One field shared by all tasks: each onPreExecute replaces it with a new non-cancelable
	 * dialog and each onPostExecute dismisses whatever dialog the field holds at that moment.
	 */
	private ProgressDialog pDialog;
	static ArrayList<HashMap<String, Object>> openordersList = new ArrayList<HashMap<String, Object>>();
	
	InvoicesAdapter adapter;
	ListView list;
	int height;
	int width;
	/**
	 * settings is the SETTINGS preference file opened in setGeneral and read throughout setup;
	 * shared is the PRINT file opened in setupView.
	 */
	SharedPreferences settings;
	SharedPreferences shared;

	HashMap<String, String> user;
	HashMap<String, String> parcdetails;
	RelativeLayout scroll;
	/**
	 * Static so the static date picker fragments can write them; onDestroy clears them when they
	 * belong to the instance being destroyed.
	 */
	static EditText datefrom;
	static EditText dateto;

	ViewGroup _root;
	ImageView _view;

	/**
	 * Created while the activity is constructed, so it posts to the main thread's looper;
	 * refreshItems sends myRunnable through it.
	 */
	final Handler myHandler = new Handler();
	int choice = 0;
	/**
	 * Payment method code sent as "paymethod" by AttemptClose: 1, 2 or 3 from the buttons of
	 * showAlertPay; it keeps its last value between closes and starts at 0.
	 */
	int paychoice = 0;
	
	DatabaseHandler db;
	/**
	 * The row last tapped in the list; the dialogs read its "reminders" entry and every task reads
	 * its "id" entry, so a row must have been tapped before any of them runs.
	 */
	HashMap<String, Object> item = new HashMap<String, Object>();
	LinearLayout back;

	Boolean showHeader = true;
	
	/**
	 * Text flags "true" or "false" sent as request parameters; each is set by a dialog button just
	 * before the matching task starts.
	 */
	String again; 
	String paid;
	String send;
	
	int type = 0;
	
	ArrayList<String> arrPackage;
	String title;
	
	TextView v;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All screen setup lives in setupView.
		setupView();
	}
	
	Boolean showTitleBelow = false;
	public void setupView() {
		// Must come before setContentView: it requests the action bar overlay feature, which
		// Android only accepts before content is set, and it creates settings and db, which the
		// rest of this method uses.
		setGeneral();
		setContentView(R.layout.activity_list_invoices);
		// Runs after setContentView because it looks views up; it also assigns list, which the
		// adapter code below needs.
		setBackground();
		
		shared = getSharedPreferences("PRINT", getApplicationContext().MODE_PRIVATE);
		arrPackage = new ArrayList<String>();
		
		// Extras must be present or the next line throws NullPointerException; getInt gives 0 when
		// "type" is absent.
		Bundle extras = getIntent().getExtras();
		
		title = extras.getString("title");
		type = extras.getInt("type");
		
		if(!showTitleBelow )
			setTitle(title);
		else setTitle("");
		
		// The adapter is handed the static list itself, not a copy, so clearing or refilling
		// itemsList is what changes the rows shown.
		adapter = new InvoicesAdapter(this, itemsList);
		list.setAdapter(adapter);
		
		// The "listmargin" setting must exist and hold integer text; a missing value reaches
		// parseInt as null and throws NumberFormatException.
		int listmargin = Integer.parseInt(settings.getString("listmargin", null));
		list.setDivider(new ColorDrawable(UserFunctions.getListBackgroundColor(getApplicationContext())));
		list.setDividerHeight(listmargin);
		// Built from the list's current params through the ViewGroup.LayoutParams constructor, so
		// only width and height are carried over.
		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(list.getLayoutParams());

		list.setLayoutParams(rlp);
		
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View vie, int position, long id) {
				// Stored in the field before the dialog opens, because the dialogs and tasks read
				// the selection from item rather than from a parameter.
				item = itemsList.get(position);
							
				 showAlert1();
			}
		});
		
		
		// The stored user map must hold "companyid" and "username"; every task reads "username"
		// from it.
		user = db.getUserDetails();
		parcdetails = db.getParcWithId(user.get("companyid"));
		TextView nmbr = (TextView) findViewById(R.id.nmbr);
		TextView send = (TextView) findViewById(R.id.send);
		TextView delay = (TextView) findViewById(R.id.delay);
		TextView deliver = (TextView) findViewById(R.id.deliver);
		TextView days = (TextView) findViewById(R.id.days);
		TextView reminders = (TextView) findViewById(R.id.reminders);
		TextView amount = (TextView) findViewById(R.id.amount);
		TextView company = (TextView) findViewById(R.id.company);
		TextView city = (TextView) findViewById(R.id.city);
		TextView email = (TextView) findViewById(R.id.email);
		
		nmbr.setTextColor(UserFunctions.getColor("000000"));
		send.setTextColor(UserFunctions.getColor("000000"));
		delay.setTextColor(UserFunctions.getColor("000000"));
		deliver.setTextColor(UserFunctions.getColor("000000"));
		days.setTextColor(UserFunctions.getColor("000000"));
		reminders.setTextColor(UserFunctions.getColor("000000"));
		amount.setTextColor(UserFunctions.getColor("000000"));
		company.setTextColor(UserFunctions.getColor("000000"));
		city.setTextColor(UserFunctions.getColor("000000"));
		email.setTextColor(UserFunctions.getColor("000000"));
		
		datefrom = (EditText) findViewById(R.id.datefrom);
		dateto = (EditText) findViewById(R.id.dateto);

		// A custom font is used only when a name is set, is longer than four characters, the file
		// exists under /sdcard/Fonts and UserFunctions reports read permission; otherwise the
		// headers keep their default typeface.
		if (settings.contains("textfont") && !settings.getString("textfont", null).equals("")) {
			File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
			if(fontFile.exists() && settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface myTypeface = Typeface.createFromFile(fontFile);
				nmbr.setTypeface(myTypeface);
				send.setTypeface(myTypeface);
				delay.setTypeface(myTypeface);
				deliver.setTypeface(myTypeface);
				days.setTypeface(myTypeface);
				reminders.setTypeface(myTypeface);
				amount.setTypeface(myTypeface);
				company.setTypeface(myTypeface);
				city.setTypeface(myTypeface);
				email.setTypeface(myTypeface);
			}
		}

		// The size is parsed again for each view and passed to setTextSize(float), which reads it
		// as scaled pixels; a value of 0 or less leaves the sizes alone.
		if (settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null)) > 0) {
			nmbr.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			send.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			delay.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			deliver.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			days.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			reminders.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			amount.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			company.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			city.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			email.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
		}
		
		// With showTitleBelow set, the first six headers take the title text colour and the last
		// four take the title background colour instead of the black set above.
		if(showTitleBelow) {
			LinearLayout header = (LinearLayout) findViewById(R.id.header);

			nmbr.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			send.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			delay.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			deliver.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			days.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			reminders.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
		
			amount.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
			company.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
			city.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
			email.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
			
		}

		// Reloads with whatever dates the two fields hold right now.
		Button buttonclick = (Button) findViewById(R.id.buttonclick);
		buttonclick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				loadItems();
			}
		});
		UserFunctions.styleButton(buttonclick, getApplicationContext());
	
		Button yesterdayclick = (Button) findViewById(R.id.yesterdayclick);
		yesterdayclick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SimpleDateFormat sf = new SimpleDateFormat("dd-MM-yyyy");
				Calendar aCalendar = Calendar.getInstance();

				// Adding to DAY_OF_WEEK moves by whole days and rolls over week, month and year
				// boundaries, so both fields get yesterday's date.
				aCalendar.add(Calendar.DAY_OF_WEEK, -1);

				datefrom.setText(sf.format(aCalendar.getTime()));
				dateto.setText(sf.format(aCalendar.getTime()));
				
				loadItems();
			}
		});
		UserFunctions.styleButton(yesterdayclick, getApplicationContext());
		
		Button dayclick = (Button) findViewById(R.id.dayclick);
		dayclick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SimpleDateFormat sf = new SimpleDateFormat("dd-MM-yyyy");
				Calendar aCalendar = Calendar.getInstance();
				
				// Both ends of the period are today.
				datefrom.setText(sf.format(aCalendar.getTime()));
				dateto.setText(sf.format(aCalendar.getTime()));
				
				loadItems();
			}
		});
		UserFunctions.styleButton(dayclick, getApplicationContext());
		
		Button weekclickthis = (Button) findViewById(R.id.weekclickthis);
		weekclickthis.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SimpleDateFormat sf = new SimpleDateFormat("dd-MM-yyyy");
			    Calendar aCalendar = Calendar.getInstance();
		           
				// With Sunday as first day, getActualMaximum(DAY_OF_WEEK) is 7, Saturday, so set
				// moves to the Saturday of the current week; going back six days gives its Sunday.
				// On a Wednesday, dateto becomes the coming Saturday and datefrom the Sunday just
				// before.
				aCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
				aCalendar.set(Calendar.DAY_OF_WEEK, aCalendar.getActualMaximum(Calendar.DAY_OF_WEEK));
		        dateto.setText(sf.format(aCalendar.getTime()));
				aCalendar.add(Calendar.DAY_OF_WEEK, -6);
				datefrom.setText(sf.format(aCalendar.getTime()));
				
				loadItems();
			}
		});
		UserFunctions.styleButton(weekclickthis, getApplicationContext());
		
		Button weekclick = (Button) findViewById(R.id.weekclick);
		weekclick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		        SimpleDateFormat sf = new SimpleDateFormat("dd-MM-yyyy");
			    Calendar aCalendar = Calendar.getInstance();
		    
		        // Stepping back one week before the Sunday-to-Saturday calculation yields the
		        // whole previous week.
		        aCalendar.add(Calendar.WEEK_OF_YEAR, -1);

		        aCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
		        aCalendar.set(Calendar.DAY_OF_WEEK, aCalendar.getActualMaximum(Calendar.DAY_OF_WEEK));
		        dateto.setText(sf.format(aCalendar.getTime()));
				aCalendar.add(Calendar.DAY_OF_WEEK, -6);
				datefrom.setText(sf.format(aCalendar.getTime()));
		       
				loadItems();
			}
		});
		UserFunctions.styleButton(weekclick, getApplicationContext());
		
		Button monthclickthis = (Button) findViewById(R.id.monthclickthis);
		monthclickthis.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		        SimpleDateFormat sf = new SimpleDateFormat("dd-MM-yyyy");
			    Calendar aCalendar = Calendar.getInstance();
				// The last day of the month comes from getActualMaximum, so February gives 28 or
				// 29 and a 31-day month gives 31; datefrom is then set to day 1 of the same month.
				aCalendar.set(Calendar.DATE, aCalendar.getActualMaximum(Calendar.DATE));
				dateto.setText(sf.format(aCalendar.getTime()));
		        aCalendar.set(Calendar.DATE, aCalendar.getActualMinimum(Calendar.DATE));
		        datefrom.setText(sf.format(aCalendar.getTime()));
		        
		        loadItems();
			}
		});
		UserFunctions.styleButton(monthclickthis, getApplicationContext());
		
		Button monthclick = (Button) findViewById(R.id.monthclick);
		monthclick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		        SimpleDateFormat sf = new SimpleDateFormat("dd-MM-yyyy");
			    Calendar aCalendar = Calendar.getInstance();
		        // Calendar.add clamps the day when the previous month is shorter, so day 31
		        // becomes that month's last day; the range is then its first to last day.
		        aCalendar.add(Calendar.MONTH, -1);
		        aCalendar.set(Calendar.DATE, aCalendar.getActualMaximum(Calendar.DATE));
		        dateto.setText(sf.format(aCalendar.getTime()));
		        aCalendar.set(Calendar.DATE, aCalendar.getActualMinimum(Calendar.DATE));
		        datefrom.setText(sf.format(aCalendar.getTime()));
		       
		        loadItems();
			}
		});
		UserFunctions.styleButton(monthclick, getApplicationContext());
		
		// Divider colour and height come from the static linecolor and line values of
		// ListMenuSubItemsActivity.
		View v = findViewById(R.id.divider1);
		v.setBackgroundColor(UserFunctions.getColor(ListMenuSubItemsActivity.linecolor));
		int line = ListMenuSubItemsActivity.line;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
		params.height = line;
		v.setLayoutParams(params);
		
		// The picker opens only on ACTION_DOWN, so one touch opens one dialog; returning false
		// lets the EditText still handle the touch.
		datefrom.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
            		DialogFragment newFragment = new DatePickerFragment1();
                    newFragment.show(getFragmentManager(), "datePicker");
                }
                return false;
            }
        });
		
		dateto.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
            		DialogFragment newFragment = new DatePickerFragment2();
                    newFragment.show(getFragmentManager(), "datePicker");
                }
                return false;
            }
        });
		
		// Opening the screen shows today's invoices.
		SimpleDateFormat sf = new SimpleDateFormat("dd-MM-yyyy");
	    Calendar aCalendar = Calendar.getInstance();

		 
		datefrom.setText(sf.format(aCalendar.getTime()));
		dateto.setText(sf.format(aCalendar.getTime()));
		 
		loadItems();
	}
	
	/**
	 * A static nested class so the framework can recreate the fragment without an activity
	 * instance; it reaches the fields only through the static datefrom and dateto.
	 */
	public static class DatePickerFragment1 extends DialogFragment implements OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The dialog always opens at today's date, not at the date already in the field.
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// DatePicker months count from 0, hence the +1. No zero padding is added: day 5 of
			// month index 2 gives "5-3-" plus the year, and SimpleDateFormat with dd-MM-yyyy still
			// parses it because the parts are separated by dashes.
			String date_selected = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
			datefrom.setText(date_selected);
			
		    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			try {
		    	Date EndDate = sdf.parse(dateto.getText().toString());
		        // If either field cannot be parsed, for example when empty, the ParseException is
		        // printed and both fields are left as they are.
		        Date StartDate = sdf.parse(datefrom.getText().toString());
		         
		        // keep the end date from lying before the start date
		        if (StartDate.compareTo(EndDate)>=0) {
		        	Calendar aCalendar = Calendar.getInstance();
		        	// When the dates are equal this still runs and rewrites dateto in zero-padded
		        	// form; when the start is later, dateto is moved up to the start date.
		        	aCalendar.setTime(StartDate);
		        	
		        	dateto.setText(sdf.format(aCalendar.getTime()));
		        }
			} 
			catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sets only the end date; unlike DatePickerFragment1 it does not compare it with the start
	 * date.
	 */
	public static class DatePickerFragment2 extends DialogFragment implements OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, year, month, day);
			dpd.getDatePicker();
			
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			try {
		    	 sdf.parse(datefrom.getText().toString());
			} 
			catch (ParseException e) {
				e.printStackTrace();
			}
         
			return dpd;
		}

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			String date_selected = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
			// Same unpadded day-month-year text as DatePickerFragment1 builds.
			dateto.setText(date_selected);
		}
	}
	
	/**
	 * Entry dialog for the tapped row: edit leads to showAlert2, close (type 0 only) to showAlert3
	 * and send to showAlert4.
	 */
	public void showAlert1() {
		AlertDialog.Builder alertDialog = new Builder(this);

		// Setting Dialog Title
		alertDialog.setTitle(getResources().getString(R.string.info));

		// Setting Dialog Message
		alertDialog.setMessage(getResources().getString(R.string.invoiceaction));
		
		alertDialog.setNegativeButton(getResources().getString(R.string.edit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				showAlert2();
			}
		});
		
		if(type == 0)
			alertDialog.setNeutralButton(getResources().getString(R.string.revenueclose), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showAlert3();
				}
			});
		
		alertDialog.setPositiveButton(getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
				showAlert4();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}
	
	String email;
	String reason;
	
	/**
	 * Asks for a new e-mail address for the tapped invoice. Save and send both validate it with
	 * checkemail and then run AttemptEdit, with "send" set to "false" or "true"; cancel does
	 * nothing.
	 */
	public void showAlert2() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle(getResources().getString(R.string.edit));
		alertDialog.setMessage(getResources().getString(R.string.newmail));
		// The input view is final so both button listeners can read its text when clicked.
		final EditText input = new EditText(this);
		
		input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		alertDialog.setView(input);
		
		alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		
		alertDialog.setNeutralButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Editable value = input.getText();
				email = value.toString();
				
				if(checkemail()) {
					send = "false";
					new AttemptEdit().execute();
				}
			}
		});
		
		alertDialog.setPositiveButton(getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Editable value = input.getText();
				email = value.toString();
				
				if(checkemail()) {
					send = "true";
					new AttemptEdit().execute();
				}	
			}
		});
		
		Dialog alert = alertDialog.show();
		
		// The window is shown before this call so getWindow is available; the keyboard is forced
		// open because setGeneral hides it for the activity.
		alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	
	/**
	 * Empty text passes and is sent as is. Otherwise the text must split on "@" into exactly two
	 * parts and the right part must split on dots into at least two parts: a name, an @ and a host
	 * with a dot pass; text with no @, two @ signs or no dot after the @ fails with a toast.
	 * String.split drops trailing empty parts, so a trailing @ or a trailing dot also fails.
	 */
	public boolean checkemail() {
		if(!email.equals("")) { 
			String[] obj = email.split("@");
			if(obj.length != 2) { 
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_validmail), Toast.LENGTH_LONG);
	    		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150); toast.show();
	    		
	    		return false;
			}
			else {
				String[] obj1 = obj[1].split("\\.");
				if(obj1.length < 2) { 
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_validmail), Toast.LENGTH_LONG);
		    		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150); toast.show();
		    		
		    		return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Send dialog: "send again" runs AttemptInvoiceAgain with again "true", the reminder button
	 * runs it with again "false".
	 */
	public void showAlert4() {
		AlertDialog.Builder alertDialog = new Builder(this);

		// Setting Dialog Title
		alertDialog.setTitle(getResources().getString(R.string.send));

		// Setting Dialog Message
		alertDialog.setMessage(getResources().getString(R.string.invoiceaction));
		
		alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		
		alertDialog.setNeutralButton(getResources().getString(R.string.sendagain), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				again = "true";
				new AttemptInvoiceAgain().execute();
			}
		});
		
		if(type != 1) {
			// The tapped row must hold "reminders", or toString on a missing entry throws
			// NullPointerException; its value is shown in brackets on the button label.
			alertDialog.setPositiveButton(getResources().getString(R.string.newreminder) + " ("+ item.get("reminders").toString() +")", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					again = "false";
					new AttemptInvoiceAgain().execute();
				}
			});
		}
		
		// Showing Alert Message
		alertDialog.show();
	}
	
	/**
	 * Close dialog: paid leads to showAlertPay to choose a method, not paid closes at once with
	 * paid "false" and whatever paychoice last held.
	 */
	public void showAlert3() {
		AlertDialog.Builder alertDialog = new Builder(this);

		// Setting Dialog Title
		alertDialog.setTitle(getResources().getString(R.string.revenueclose));

		// Setting Dialog Message
		alertDialog.setMessage(getResources().getString(R.string.invoiceaction));
		
		alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		
		alertDialog.setNeutralButton(getResources().getString(R.string.paid), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showAlertPay();
			}
		});
		
		alertDialog.setPositiveButton(getResources().getString(R.string.notpaid), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				paid = "false";
				closeItems();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}
	
	/**
	 * Each button marks the invoice paid, sets its payment method code (1, 2 or 3) and starts the
	 * close request.
	 */
	public void showAlertPay() {
		AlertDialog.Builder alertDialog = new Builder(this);

		// Setting Dialog Title
		alertDialog.setTitle(getResources().getString(R.string.revenueclose));

		// Setting Dialog Message
		alertDialog.setMessage(getResources().getString(R.string.paytypeques));
		
		alertDialog.setNegativeButton(getResources().getString(R.string.contant), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				paid = "true";
				paychoice = 1;
				closeItems();
			}
		});
		
		alertDialog.setNeutralButton(getResources().getString(R.string.ideal), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				paid = "true";
				paychoice = 2;
				closeItems();
			}
		});
		
		alertDialog.setPositiveButton(getResources().getString(R.string.pin), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				paid = "true";
				paychoice = 3;
				closeItems();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}
	
	/**
	 * Window and action bar setup that must run before setContentView; it also loads the SETTINGS
	 * preferences and opens the database used by the rest of the activity.
	 */
	public void setGeneral() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);

		showHeader = settings.getBoolean("showheader", false);
		// With showheader false the theme style and overlay feature are applied and the action bar
		// gets a solid fill; with it true UserFunctions colours the header.
		if (showHeader) {
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		}
		else {
			getTheme().applyStyle(R.style.ConOver, true);

			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.parseColor("#000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(android.graphics.Color.parseColor("#000000")));
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);

		db = new DatabaseHandler(getApplicationContext());
		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}
	
	/**
	 * Gives the list, its container and the outer layout a fixed fill and pushes content down by
	 * 50 pixels of top padding.
	 */
	public void setBackground() {
		back = (LinearLayout) findViewById(R.id.back);
		list = (ListView) findViewById(R.id.listView);
		list.setBackgroundColor(UserFunctions.getColor("ffffff"));
		back.setBackgroundColor(UserFunctions.getColor("ffffff"));
		ViewGroup r = (ViewGroup) findViewById(R.id.list);
		r.setBackgroundColor(UserFunctions.getColor("ffffff"));

		back.setPadding(0, 50, 0, 0);
	}
	
	/**
	 * Styles the title text view from the showtitlebelow settings, or hides it when showTitleBelow
	 * is false. Every setting read here must exist: a missing string makes equals throw
	 * NullPointerException and parseInt throw NumberFormatException.
	 */
	public void showTitleBelow() {
		v = (TextView) findViewById(R.id.titlebelow);
		if(showTitleBelow) {
			
			if (!settings.getString("showtitlebelowfont", null).equals("")) {
				File fontFile = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));
				if(fontFile.exists() && settings.getString("showtitlebelowfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
					Typeface myTypeface = Typeface.createFromFile(fontFile);
					v.setTypeface(myTypeface);
				}
			}
			
			// A size of 0 or less hides the title; a positive size is applied and the view is made
			// visible again near the end.
			if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
				v.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
			}
			else v.setVisibility(View.GONE);
			
			v.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			
			GradientDrawable.Orientation orientation;
			
			// Gradient direction: "1" runs left to right, any other value top to bottom.
			if(settings.getString("showtitlebelowgradient", null).equals("1")) {		
				orientation = GradientDrawable.Orientation.LEFT_RIGHT;
			}		
			else {
				orientation = GradientDrawable.Orientation.TOP_BOTTOM;
			}
			
			// Both gradient colours are parsed from hex text and reduced by the same fixed offset
			// before use.
			int color1 = Integer.parseInt(settings.getString("showtitlebelowback", null), 16) - 16777216;
			int color2 = Integer.parseInt(settings.getString("showtitlebelowback1", null), 16) - 16777216;
			
			GradientDrawable gd;
			gd = new GradientDrawable(orientation, new int[]{color1, color2});
		
			// The value "00000000" replaces the gradient with a fully transparent one.
			if((settings.getString("showtitlebelowback", null) != null) && (settings.getString("showtitlebelowback", null).equals("00000000"))) {
				gd = new GradientDrawable(orientation, new int[]{Color.TRANSPARENT, Color.TRANSPARENT});
			}
			
			// A corner value of "1" rounds the corners with radius 10.
			if(settings.getString("showtitlebelowcorner", null).equals("1"))
				gd.setCornerRadius(10);
			        
	        // Border width is parsed as a decimal number, border colour as hex with the same
	        // offset as the gradient colours.
	        gd.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16) - 16777216);
			
			// Alignment 0 is left, 1 centre, 2 right; any other value keeps the current gravity.
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0) {
				v.setGravity(Gravity.LEFT);
  			}
			
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1) {
				v.setGravity(Gravity.CENTER);
			}
			
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2) {
				v.setGravity(Gravity.RIGHT);
			}
	        
	        // Side margins are 10 dp plus the submenumarginleftright setting, top and bottom 20
	        // dp, converted to pixels and rounded; a setting of 5 gives 15 dp on each side.
	        int left = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 + settings.getInt("submenumarginleftright", 0)));
	        int right = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 + settings.getInt("submenumarginleftright", 0)));
	        int top = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));
	        
	        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        
	        layoutParams.setMargins(left, top, right, top);
	        v.setLayoutParams(layoutParams);
	        	        
			UserFunctions.setBg(v,gd);
			v.setText(title);
			if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0)
				v.setVisibility(View.VISIBLE);
		}
		else v.setVisibility(View.GONE);
	}
	
	/**
	 * Pads the home icon and adds a header logo image at the end of the list container.
	 */
	public void showHeaderLogo() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		
		// Every padding, including top and bottom, is a percentage of the screen width: with a
		// 1080-pixel-wide screen a setting of 5 gives 54 pixels.
		int paddingLeft = size.x * settings.getInt("headerpaddingleft", 0) / 100;
    	int paddingTop = size.x * settings.getInt("headerpaddingtop", 0) / 100;
    	int paddingRight = size.x * settings.getInt("headerpaddingright", 0) / 100;
    	int paddingBottom = size.x * settings.getInt("headerpaddingbottom", 0) / 100;
		
		ImageView icon = (ImageView) findViewById(android.R.id.home);
    	icon.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    	
		_root = (ViewGroup) findViewById(R.id.list);
		_view = new ImageView(this);
		
    	String url = settings.getString("logoheader", null);
    
    	width = size.x;
    	height = size.y;
    		
    	RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.leftMargin = 0;
		
		// Unlike the icon padding, the logo's top margin uses the raw setting in pixels minus 14.
		rlp.topMargin = settings.getInt("headerpaddingtop", 0) - 14;
		_view.setAdjustViewBounds(true);
		_view.setScaleType(ScaleType.CENTER_CROP);
		
		_view.setBackgroundColor(UserFunctions.getColor(null));
		
		ImageLoader imageLoader = new ImageLoader(getApplicationContext());
		// ImageLoader fetches the "logoheader" image into the view.
		imageLoader.DisplayImage(url, _view);
		
		_view.setLayoutParams(rlp);
		
		_root.addView(_view);
	}
	
	@Override
	protected void onDestroy() {
		// The static fields may already point to a newer instance's views; they are cleared only
		// when they belong to the activity being destroyed.
		if (datefrom != null && datefrom.getContext() == this) {
			datefrom = dateto = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-posts notifyDataSetChanged so the list shows the current contents of the shared
		// itemsList.
		refreshItems();
	}
	
	@Override
	   protected void onStop()
	   {
	      super.onStop();

	   }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	  // Only a RESULT_OK result refreshes the list; other results are ignored.
	  if (resultCode == RESULT_OK) {
	      refreshItems();

	  }                                     
	  
	}

	/**
	 * Empties the shared list and posts a redraw so old rows disappear while the request runs;
	 * AttemptLoadList refills the list when it finishes.
	 */
	public void loadItems() {
		itemsList.clear();
		refreshItems();

		loadItemsList();
	}
	
	public void loadItemsList() {
		new AttemptLoadList().execute();	
	}
	
	/**
	 * Same pattern as loadItems, but the request changes the tapped invoice's status and returns
	 * the new list.
	 */
	public void closeItems() {
		itemsList.clear();
		refreshItems();

		new AttemptClose().execute();
	}
	
	/**
	 * Posted through myHandler so the adapter is always notified on the main thread.
	 */
	final Runnable myRunnable = new Runnable() {
		public void run() {
			adapter.notifyDataSetChanged();
		}
	};
	
	public void refreshItems() {
		myHandler.post(myRunnable);
	}
	
	/**
	 * A null rows list, meaning no reply or an exception before rows was created, leaves itemsList
	 * as it is; otherwise its contents are replaced and the adapter notified at once.
	 */
	private void showRows(ArrayList<HashMap<String, Object>> rows) {
		if (rows != null) {
			itemsList.clear();
			itemsList.addAll(rows);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int menucolor = UserFunctions.getHeaderIconColor(getApplicationContext());	
		MenuColorizer.colorMenu(this, menu, menucolor, 204);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The home button closes the screen with no transition animation.
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	finish();
	        	overridePendingTransition(0, 0);
	            break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Sends the period, type, tapped invoice id, paid flag and payment method to the status
	 * service and shows the list it returns.
	 */
	class AttemptClose extends AsyncTask<String, String, String> {
		ArrayList<HashMap<String, Object>> rows;
		boolean failure = false;
		
		/**
		 * Before starting background thread
		 * Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(InvoicesActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		/**
		 * Changes the status of the selected invoice
		 * */
		@Override
		protected String doInBackground(String... args) {
			db.getParcWithId(user.get("companyid"));
			
			JSONObject json;
			try {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// user is the field set in setupView, so setupView must have run first.
				params.add(new BasicNameValuePair("username", user.get("username").toString()));
				params.add(new BasicNameValuePair("datefrom", datefrom.getText().toString()));
				params.add(new BasicNameValuePair("dateto", dateto.getText().toString()));
				params.add(new BasicNameValuePair("type", type + ""));
				params.add(new BasicNameValuePair("invoiceid", item.get("id").toString()));
				params.add(new BasicNameValuePair("paid", paid));
				params.add(new BasicNameValuePair("paymethod", paychoice + ""));	
				
				Log.d("TEST", "7");
				// A null reply makes the method return null, which onPostExecute reports as a
				// server or connection problem.
				json = jsonParser.makeHttpRequest(LIST_URL1, "GET", params);
				
				if(json != null) {
					// A missing ErrorCode throws JSONException, which becomes "ERR1000".
					String flag = json.getString("ErrorCode");
					// Created before the code is checked, so a non-zero code yields an empty rows
					// list and showRows empties the screen.
					rows = new ArrayList<HashMap<String, Object>>();
			
					if (flag.equals("0")) {
						JSONArray invoices;
	
						invoices = json.getJSONArray("Invoices");
						for (int i = 0; i < invoices.length(); i++) {
							JSONObject invoice = invoices.getJSONObject(i);
							
							HashMap<String, Object> map = UserFunctions.putInvoices(new HashMap<String, Object>(), invoice);
							rows.add(map);
						}
						
						// If "Revenue" is missing, getInt throws, the task returns "ERR1000" and
						// the rows already built are still shown.
						Editor editor = getApplicationContext().getSharedPreferences("SETTINGS", 0).edit();
						editor.putInt("revenue", json.getInt("Revenue"));

						editor.apply();
					}
					
					return flag;
				}
			} 
			catch (JSONException e1) {
				e1.printStackTrace();
				return "ERR1000";
			}
			
			return null;
		}
		
		/**
		 * After completing background task
		 * **/
		protected void onPostExecute(String result) {
			// Result mapping: null gives a no-server or no-internet toast depending on
			// UserFunctions.isOnline; "ERR1000" gives the no-items text; other non-zero codes give
			// the text from Errors.getError; "0" with an empty list gives the no-items text.
			pDialog.dismiss();
			refreshItems();

			showRows(rows);
			if(result != null) {
				if(!result.equals("0")) {
					if (result.equals("ERR1000")) {
						Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();
					}
					else {
						Context context = getApplicationContext();
						Toast toast = Toast.makeText(context, Errors.getError(result, context), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();
					}
				}
				else {
					if (result.equals("ERR1000")) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
					} 
					else {
						if(itemsList.size() == 0) {
							Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150); 
							toast.show();
						}	
						
					}
				}
			}
			else {
				if (UserFunctions.isOnline(getApplicationContext())) {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150); 
					toast.show();
				} 
				else {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150); 
					toast.show();
				}
			}
		}
	}
	
	/**
	 * Sends the new e-mail address and the send flag for the tapped invoice to the edit service
	 * and shows the list it returns; reply handling matches AttemptClose.
	 */
	class AttemptEdit extends AsyncTask<String, String, String> {
		ArrayList<HashMap<String, Object>> rows;
		boolean failure = false;
		
		/**
		 * Before starting background thread
		 * Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(InvoicesActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		/**
		 * Changes the e-mail address of the selected invoice
		 * */
		@Override
		protected String doInBackground(String... args) {
			db.getParcWithId(user.get("companyid"));
			
			JSONObject json;
			try {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", user.get("username").toString()));
				params.add(new BasicNameValuePair("datefrom", datefrom.getText().toString()));
				params.add(new BasicNameValuePair("dateto", dateto.getText().toString()));
				params.add(new BasicNameValuePair("type", type + ""));
				params.add(new BasicNameValuePair("invoiceid", item.get("id").toString()));
				params.add(new BasicNameValuePair("email", email));
				params.add(new BasicNameValuePair("send", send));
				
				Log.d("TEST", "7");
				// A null reply returns null, reported in onPostExecute as a server or connection
				// problem.
				json = jsonParser.makeHttpRequest(LIST_URL4, "GET", params);
				
				if(json != null) {
					String flag = json.getString("ErrorCode");
					// Created before the code is checked, so a non-zero code clears the list on
					// screen.
					rows = new ArrayList<HashMap<String, Object>>();
			
					if (flag.equals("0")) {
						JSONArray invoices;
	
						invoices = json.getJSONArray("Invoices");
						for (int i = 0; i < invoices.length(); i++) {
							JSONObject invoice = invoices.getJSONObject(i);
							
							HashMap<String, Object> map = UserFunctions.putInvoices(new HashMap<String, Object>(), invoice);
							rows.add(map);
						}
						
						// Stores the returned revenue in SETTINGS; a missing value becomes
						// "ERR1000" while any rows already built are still shown.
						Editor editor = getApplicationContext().getSharedPreferences("SETTINGS", 0).edit();
						editor.putInt("revenue", json.getInt("Revenue"));

						editor.apply();
					}
					
					return flag;
				}
			} 
			catch (JSONException e1) {
				e1.printStackTrace();
				return "ERR1000";
			}
			
			return null;
		}
		
		/**
		 * After completing background task
		 * **/
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			refreshItems();
			showRows(rows);

			if(result != null) {
				if(!result.equals("0")) {
					if (result.equals("ERR1000")) {
						Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();
					}
					else {
						Context context = getApplicationContext();
						Toast toast = Toast.makeText(context, Errors.getError(result, context), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();
					}
				}
				else {
					if (result.equals("ERR1000")) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
					} 
					else {
						if(itemsList.size() == 0) {
							Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150); 
							toast.show();
						}	
						
					}
				}
			}
			else {
				if (UserFunctions.isOnline(getApplicationContext())) {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150); 
					toast.show();
				} 
				else {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150); 
					toast.show();
				}
			}
		}
	}
	
	/**
	 * Asks the server to resend the tapped invoice (again "true") or send a reminder (again
	 * "false"), then shows the list it returns.
	 */
	class AttemptInvoiceAgain extends AsyncTask<String, String, String> {
		ArrayList<HashMap<String, Object>> rows;
	    boolean failure = false;

		/**
		 * Before starting background thread
		 * Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(InvoicesActivity.this);
			pDialog.setMessage(getResources().getString(R.string.send));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		/**
		 * Sends the selected invoice again or as a reminder
		 * */
		@Override
		protected String doInBackground(String... args) {
			// Reads the user fresh from the database into a local that hides the user field.
			HashMap<String, String> user = db.getUserDetails();
			
			JSONObject json;
			try {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", user.get("username").toString()));
				params.add(new BasicNameValuePair("datefrom", datefrom.getText().toString()));
				params.add(new BasicNameValuePair("dateto", dateto.getText().toString()));
				params.add(new BasicNameValuePair("type", type + ""));
				params.add(new BasicNameValuePair("again", again));
				params.add(new BasicNameValuePair("invoiceid", item.get("id").toString()));

				json = jsonParser.makeHttpRequest(LIST_URL2, "GET", params);
				
				if(json != null) {
					String flag = json.getString("ErrorCode");
					
					if (flag.equals("0")) {
						// The list is refilled with the answer in onPostExecute, which also
						// shows the result.
						rows = new ArrayList<HashMap<String, Object>>();
						JSONArray invoices = json.getJSONArray("Invoices");
						for (int i = 0; i < invoices.length(); i++) {
							JSONObject invoice = invoices.getJSONObject(i);
							HashMap<String, Object> map = UserFunctions.putInvoices(new HashMap<String, Object>(), invoice);
							rows.add(map);
						}
						
						Editor editor = getApplicationContext().getSharedPreferences("SETTINGS", 0).edit();
						editor.putInt("revenue", json.getInt("Revenue"));

						editor.apply();
					}
					
					return flag;
				}	
			}  
			catch (JSONException e1) {
				e1.printStackTrace();
				return "ERR1000";
			}
			
			// Reached only when the reply is null.
			return null;
		}
		
		/**
		 * After completing background task
		 * **/
		protected void onPostExecute(String result) {
			// Unlike the other tasks, rows stays null on a non-zero code, so the list keeps its
			// rows; "ERR1000" shows the ERR1000 text here, not the no-items text, and success
			// shows no toast.
			pDialog.dismiss();
			showRows(rows);
			Context context = getApplicationContext();
			if (result == null) {
				Toast.makeText(context, getResources().getString(UserFunctions.isOnline(context) ? R.string.no_server : R.string.no_internet), Toast.LENGTH_LONG).show();
			}
			else if (result.equals("ERR1000")) {
				Toast.makeText(context, getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
			}
			else if (!result.equals("0")) {
				Toast.makeText(context, Errors.getError(result, context), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Loads the invoices for the chosen period and type and updates the invoice counters stored in
	 * SETTINGS.
	 */
	class AttemptLoadList extends AsyncTask<String, String, String> {
		ArrayList<HashMap<String, Object>> rows;

	    boolean failure = false;

		/**
		 * Before starting background thread
		 * Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(InvoicesActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			
		}
		
		/**
		 * Loads the invoices for the selected period
		 * */
		@Override
		protected String doInBackground(String... args) {
			db.getParcWithId(user.get("companyid"));
			
			// Type 3 sends the request to the GetReminders service, the other types to LIST_URL.
			String url = LIST_URL;
			if(type == 3)
				url = UserFunctions.getWebserviceUrl("GetReminders");
			
			JSONObject json;
			try {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", user.get("username").toString()));
				params.add(new BasicNameValuePair("datefrom", datefrom.getText().toString()));
				params.add(new BasicNameValuePair("dateto", dateto.getText().toString()));
				params.add(new BasicNameValuePair("type", type + ""));
				Log.d("TEST", "7");
				// A null reply returns null, reported in onPostExecute as a server or connection
				// problem.
				json = jsonParser.makeHttpRequest(url, "GET", params);
				
				if(json != null) {
					String flag = json.getString("ErrorCode");
					// Created before the code is checked, so a non-zero code leaves the list empty
					// on screen.
					rows = new ArrayList<HashMap<String, Object>>();
					if (flag.equals("0")) {
						JSONArray invoices;
	
						invoices = json.getJSONArray("Invoices");
						for (int i = 0; i < invoices.length(); i++) {
							JSONObject invoice = invoices.getJSONObject(i);
							
							HashMap<String, Object> map = UserFunctions.putInvoices(new HashMap<String, Object>(), invoice);
							rows.add(map);
						}
						
						Editor editor = getApplicationContext().getSharedPreferences("SETTINGS", 0).edit();
						// All four counters must be in the reply; if one is missing getInt throws,
						// the task returns "ERR1000" and the rows already built are still shown.
						editor.putInt("invoiceopen", json.getInt("InvoiceOpen"));
						editor.putInt("invoicenotpaid", json.getInt("InvoiceNotPaid"));
						editor.putInt("invoicepaid", json.getInt("InvoicePaid"));
						editor.putInt("reminder", json.getInt("Reminder"));
						editor.apply();
					}
					
					return flag;
				}
			} 
			catch (JSONException e1) {
				e1.printStackTrace();
				return "ERR1000";
			}
			
			return null;
		}
		
		/**
		 * After completing background task
		 * **/
		protected void onPostExecute(String result) {
			// Same result mapping as AttemptClose: null by connection state, "ERR1000" as no
			// items, other non-zero codes through Errors.getError, and "0" with no rows as no
			// items.
			pDialog.dismiss();						
			refreshItems();
			showRows(rows);

			if(result != null) {
				if(!result.equals("0")) {
					if (result.equals("ERR1000")) {
						Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();
					}
					else {
						Context context = getApplicationContext();
						Toast toast = Toast.makeText(context, Errors.getError(result, context), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();
					}
				}
				else {
					if (result.equals("ERR1000")) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
					} 
					else {
						if(itemsList.size() == 0) {
							Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150); 
							toast.show();
						}	
						
					}
				}
			}
			else {
				if (UserFunctions.isOnline(getApplicationContext())) {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150); 
					toast.show();
				} 
				else {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150); 
					toast.show();
				}
			}
		}
	}
	
	
	/**
	 * Loads the image named by the "generalbackgroundimage" setting and sets it as the outer
	 * layout's background.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
	    boolean failure = false;

		@Override
		protected void onPreExecute() {
		}
		
		/**
		 * Loads the general background image
		 * */
		@Override
		protected Drawable doInBackground(String... args) {
			String bgurl = getSharedPreferences("SETTINGS", 0).getString("generalbackgroundimage", null);
			try {
				// An IOException yields null, and a null result removes the background.
				return UserFunctions.drawableFromUrl(bgurl);
			}
			catch (IOException e) {
				return null;
			}
		}
		
		/**
		 * After completing background task
		 * **/
		protected void onPostExecute(Drawable result) {
			// setBackground exists only from Jelly Bean on, so older releases use
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				back.setBackgroundDrawable(result);
			} 
			else {
				back.setBackground(result);
			}
		}
	}
	
	/**
	 * Downloads an image from imageUrl and sets it as the background of scroll.
	 */
	private class LoadBackground extends AsyncTask<String, Void, Drawable>
	{
		String imageUrl;
		String imageName;

		/**
		 * imageName is passed to Drawable.createFromStream as the source name.
		 */
		public LoadBackground(String imageUrl, String imageName)
		{
			this.imageUrl = imageUrl;
			this.imageName = imageName;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Drawable doInBackground(String... arg0)
		{
			try
			{
				// The URL's content is read as a stream and decoded; a malformed address or an I/O
				// error is printed and gives null.
				InputStream is = (InputStream) this.fetch(this.imageUrl);
				return Drawable.createFromStream(is, this.imageName);
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return null;

		}

		private Object fetch(String address) throws MalformedURLException,IOException
		{
			URL url = new URL(address);
			return url.getContent();
		}

		@Override
		protected void onPostExecute(Drawable result)
		{
			super.onPostExecute(result);
			
			// Each view is changed only when it exists; scroll and list may still be null.
			if(scroll != null)
				scroll.setBackgroundDrawable(result);
			if(list != null)
				list.setBackgroundColor(UserFunctions.getColor(""));
		}
	}

	
}
