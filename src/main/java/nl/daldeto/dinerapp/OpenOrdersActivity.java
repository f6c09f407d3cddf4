/*
 * Shows orders fetched from a web service for a chosen date range and lets staff print, close with
 * a payment type, answer an accept prompt, or invoice the tapped order. Date buttons and pickers
 * fill the two static date fields. loadItems empties the shared static itemsList and starts
 * AttemptLoadList, whose reply replaces the list, repaints OpenOrdersAdapter and chains
 * AttemptPrint2 through either the Zjiang Bluetooth services or the Star path. A tap stores the
 * row's map in item, and the dialog chain sets choice, paychoice and collection before
 * AttemptAccept, AttemptClose or AttemptInvoice sends them. While resumed, a handler tick reloads
 * every 10 seconds, and when type is 2 a second tick fetches today's type 1 orders into
 * openordersList and prints them.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.OpenOrdersAdapter;
import nl.daldeto.dinerapp.library.UserFunctions;
import nl.daldeto.dinerapp.library.Zjiang.sdk.BluetoothService;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenOrdersActivity extends Activity {
	/**
	 * Static, so it outlives a single activity instance and is the same object every
	 * OpenOrdersAdapter is built on. Because the adapter holds this exact list, the code changes
	 * it in place with clear and addAll on the main thread and then calls notifyDataSetChanged,
	 * rather than assigning a new list.
	 */
	static ArrayList<HashMap<String, Object>> itemsList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Resolved once when the class loads; this GetOpenOrders address is the period query sent by
	 * AttemptLoadList.
	 */
	private static String LIST_URL = UserFunctions.getWebserviceUrl("GetOpenOrders");
    /**
     * Close endpoint, called by AttemptClose with the payment choice and collection flag.
     */
    private static String LIST_URL1 = UserFunctions.getWebserviceUrl("GetCloseOpenOrders");
	/**
	 * Accept endpoint, called by AttemptAccept with the answer code in choice.
	 */
	private static String LIST_URL2 = UserFunctions.getWebserviceUrl("GetAcceptOpenOrders");
    /**
     * Invoice endpoint, called by AttemptInvoice with the username and order id.
     */
    private static String LIST_URL3 = UserFunctions.getWebserviceUrl("GetSendInvoice");
    /**
     * Filled only by AttemptLoadOpenOrderList on its background thread and read by AttemptPrint.
     * It is not bound to the adapter, so its orders are printed but never shown in the list.
     */
    static ArrayList<HashMap<String, Object>> openordersList = new ArrayList<HashMap<String, Object>>();
	ListView list;
	/**
	 * The SETTINGS preferences, opened in setGeneral. Most look and layout values below are stored
	 * as strings and parsed where they are used.
	 */
	SharedPreferences settings;
	/**
	 * User row from the local database, set in setupView and again in onCreateOptionsMenu. The
	 * load, close and open-order tasks read its id, lang and companyid.
	 */
	HashMap<String, String> user;
    /**
     * Row returned by db.getParcWithId for the user's companyid, looked up once in setupView and
     * passed to the Star print path of every AttemptPrint2 run.
     */
    HashMap<String, String> parcdetails;

	/**
	 * Progress dialog of AttemptLoadList.
	 */
	private ProgressDialog pDialog;
	/**
	 * Progress dialog shared by the invoice, accept and close tasks. Each creates a fresh one in
	 * onPreExecute and dismisses it in onPostExecute.
	 */
	private ProgressDialog pDialog2;

	LinearLayout back;
	ImageView _view;
	ViewGroup _root;
	RelativeLayout scroll;
	TextView v;
	int height;
	int width;
	DatabaseHandler db;

	JSONParser jsonParser = new JSONParser();

	/**
	 * Created with the activity on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	final Handler myHandler = new Handler();
	OpenOrdersAdapter adapter;
	static HashMap obj;
	/**
	 * Answer code sent by AttemptAccept: 0 for the plain yes, 100 for the plain no, 1 to 3 for the
	 * pos options and 4 to 6 for the neg options. Each dialog button sets it just before calling
	 * acceptItems.
	 */
	int choice = 0;
    /**
     * Payment type sent by AttemptClose as its choice parameter. The values are 1, 2 or 3, one for
     * each button of showAlertPay.
     */
    int paychoice = 0;
	String saldoid;
    String reason;
	String neg1;
    String neg2;
    String neg3;
	/**
	 * Static so the static date picker fragments can write to it. Its text is sent to the server
	 * as the start of the range. onDestroy clears it only while it still belongs to the instance
	 * being destroyed.
	 */
	static EditText datefrom;
	static EditText dateto;
	/**
	 * Order map of the last tapped row. Every dialog reads it, and the accept, close and invoice
	 * tasks read it when their background step runs.
	 */
	HashMap<String, Object> item = new HashMap<String, Object>();
	/**
	 * Kept for the activity's lifetime and handed to every AttemptPrint2 run, whereas AttemptPrint
	 * builds a fresh list on each run.
	 */
	ArrayList<String> arrPackage;
	Boolean showHeader = true;
    /**
     * Taken from the launching intent. With 1, a tap opens showAlert1; with 2, onResume also
     * starts the loop that prints today's orders. The value is sent as the type parameter of each
     * period load.
     */
    int type = 0;
    String title;
    /**
     * PRINT preferences, passed to the print routines by AttemptPrint2.
     */
    SharedPreferences shared;
    /**
     * Whether an action covers the whole collection of the tapped order. Each print or close path
     * sets it before acting, and AttemptClose sends it as text.
     */
    boolean collection = false;
	/**
	 * Chooses between the action-bar title and the titlebelow view in setupView, updateTitle and
	 * showTitleBelow(). It starts false.
	 */
	Boolean showTitleBelow = false;
    /**
     * Gate for loadItemsList. It is false from acceptItems until AttemptAccept finishes, so timer
     * reloads do not start during an accept.
     */
    boolean load = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}

	/**
	 * Builds the screen in a fixed order. setGeneral comes first because it requests a window
	 * feature and opens settings and db. setBackground must run before the adapter code because it
	 * looks up list. The launching intent must carry extras with title and type, since getExtras
	 * returns null without them.
	 */
	public void setupView() {
		setGeneral();
		setContentView(R.layout.activity_list_openorders);
		setBackground();

		shared = getSharedPreferences("PRINT", 0);

		arrPackage = new ArrayList<String>();
		Bundle extras = getIntent().getExtras();
		title = extras.getString("title");
        type = extras.getInt("type");
		if (!showTitleBelow) {
			setTitle(title);
		}
		else {
			setTitle("");
		}

		// Binds the adapter to the static itemsList, so later clear and addAll calls appear after
		// notifyDataSetChanged.
		adapter = new OpenOrdersAdapter(this, itemsList);
		list.setAdapter(adapter);
		// listmargin must hold an integer string, because parseInt throws NumberFormatException on
		// null or non-numeric text. The value becomes the divider height in pixels, filled with
		// the list background color: 8 gives 8-pixel gaps that look like spacing.
		int listMargin = Integer.parseInt(settings
				.getString("listmargin", null));

		list.setDivider(new ColorDrawable(UserFunctions
				.getListBackgroundColor(getApplicationContext())));
		list.setDividerHeight(listMargin);

		// Rewraps the list's current width and height as LinearLayout parameters.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				list.getLayoutParams());
		list.setLayoutParams(params);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View view,
									int position, long id) {
				// position indexes itemsList directly, because the adapter is built on that list,
				// so item is the tapped row's own map.
				item = itemsList.get(position);
                // Type 1 gets the action menu. Any other type goes straight to the order text,
                // which has only an OK button.
                if (type == 1) {
					showAlert1();
				}
				else {
					showAlert2();
				}
			}
		});

		// Shows the Bluetooth printer status in the title from the start; updateTask repeats this
		// on every tick.
		if (MainActivity.Zjiang) {
			updateTitleBT();
		}

		// db was created in setGeneral. parcdetails is looked up once here and reused by every
		// AttemptPrint2.
		user = db.getUserDetails();
        parcdetails = db.getParcWithId(user.get("companyid"));

		TextView date = (TextView) findViewById(R.id.date);
		TextView time = (TextView) findViewById(R.id.time);
		TextView who = (TextView) findViewById(R.id.who);
		TextView zip = (TextView) findViewById(R.id.zip);
        TextView nr = (TextView) findViewById(R.id.nr);
		TextView phone = (TextView) findViewById(R.id.phone);
		TextView products = (TextView) findViewById(R.id.products);
		TextView amount = (TextView) findViewById(R.id.amount);
		TextView total = (TextView) findViewById(R.id.total);
		TextView paid = (TextView) findViewById(R.id.paid);
		TextView message = (TextView) findViewById(R.id.message);
		TextView timetoorder = (TextView) findViewById(R.id.timetoorder);
		TextView delivertime = (TextView) findViewById(R.id.delivertime);
		TextView status = (TextView) findViewById(R.id.status);
		TextView datefrom1 = (TextView) findViewById(R.id.datefromtext);
		TextView dateto1 = (TextView) findViewById(R.id.datetotext);

		// Every header label starts black. When showTitleBelow is on, the block further down
		// recolors the text of the first six labels and sets the background of the rest.
		date.setTextColor(UserFunctions.getColor("000000"));
		time.setTextColor(UserFunctions.getColor("000000"));
		who.setTextColor(UserFunctions.getColor("000000"));
		zip.setTextColor(UserFunctions.getColor("000000"));
		nr.setTextColor(UserFunctions.getColor("000000"));
		phone.setTextColor(UserFunctions.getColor("000000"));
		products.setTextColor(UserFunctions.getColor("000000"));
		amount.setTextColor(UserFunctions.getColor("000000"));
		total.setTextColor(UserFunctions.getColor("000000"));
		paid.setTextColor(UserFunctions.getColor("000000"));
		message.setTextColor(UserFunctions.getColor("000000"));
		timetoorder.setTextColor(UserFunctions.getColor("000000"));
		delivertime.setTextColor(UserFunctions.getColor("000000"));
		status.setTextColor(UserFunctions.getColor("000000"));
		datefrom1.setTextColor(UserFunctions.getColor("000000"));
		dateto1.setTextColor(UserFunctions.getColor("000000"));
        datefrom = (EditText) findViewById(R.id.datefrom);
        dateto = (EditText) findViewById(R.id.dateto);

		// A custom font applies only when all of these hold: textfont is non-empty, the file
		// exists under /sdcard/Fonts, the name is longer than four characters ("a.ttf" has five),
		// and readFilePermission allows it. Otherwise the layout's typeface stays.
		if (settings.contains("textfont")
				&& !settings.getString("textfont", null).equals("")) {
			File fontFile = new File("/sdcard/Fonts/"
					+ settings.getString("textfont", null));
			if (fontFile.exists()
					&& settings.getString("textfont", null).length() > 4) {
				if (UserFunctions
						.readFilePermission(getApplicationContext())) {
					Typeface typeface = Typeface
							.createFromFile(fontFile);
					date.setTypeface(typeface);
					time.setTypeface(typeface);
					who.setTypeface(typeface);
					zip.setTypeface(typeface);
					nr.setTypeface(typeface);
					phone.setTypeface(typeface);
					products.setTypeface(typeface);
					amount.setTypeface(typeface);
					total.setTypeface(typeface);
					paid.setTypeface(typeface);
					message.setTypeface(typeface);
					timetoorder.setTypeface(typeface);
					delivertime.setTypeface(typeface);
					status.setTypeface(typeface);
					datefrom1.setTypeface(typeface);
					dateto1.setTypeface(typeface);
				}
			}
		}

		// contains() short-circuits, so a missing key skips parsing, while a stored value that is
		// not an integer makes parseInt throw. setTextSize(float) takes scaled pixels, so 14 means
		// 14 sp.
		if (settings.contains("textfontsize")
				&& Integer.parseInt(settings.getString(
				"textfontsize", null)) > 0) {
			date.setTextSize(Integer.parseInt(settings
					.getString("textfontsize", null)));
			time.setTextSize(Integer.parseInt(settings
					.getString("textfontsize", null)));
			who.setTextSize(Integer.parseInt(settings
					.getString("textfontsize", null)));
			zip.setTextSize(Integer.parseInt(settings
					.getString("textfontsize", null)));
			nr.setTextSize(Integer.parseInt(settings
					.getString("textfontsize", null)));
			phone.setTextSize(Integer.parseInt(settings
					.getString("textfontsize", null)));
			products.setTextSize(Integer.parseInt(settings
					.getString("textfontsize", null)));
			amount.setTextSize(Integer.parseInt(settings
					.getString("textfontsize", null)));
			total.setTextSize(Integer.parseInt(settings
					.getString("textfontsize", null)));
			paid.setTextSize(Integer.parseInt(settings
					.getString("textfontsize", null)));
			message.setTextSize(Integer.parseInt(settings
					.getString("textfontsize", null)));
			timetoorder.setTextSize(Integer.parseInt(settings
					.getString("textfontsize", null)));
			delivertime.setTextSize(Integer.parseInt(settings
					.getString("textfontsize", null)));
			status.setTextSize(Integer.parseInt(settings
					.getString("textfontsize", null)));
			datefrom1.setTextSize(Integer.parseInt(settings
					.getString("textfontsize", null)));
			dateto1.setTextSize(Integer.parseInt(settings
					.getString("textfontsize", null)));
		}

		// Uses showtitlebelowcolor for text and showtitlebelowback for backgrounds; both must be
		// set when this mode is on.
		if (showTitleBelow) {
			LinearLayout header = (LinearLayout) findViewById(R.id.header);
			date.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			time.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			who.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			zip.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			nr.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			phone.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			products.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
			amount.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
			total.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
			paid.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
			message.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
			timetoorder.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
			delivertime.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
			status.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
			datefrom1.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
			dateto1.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
		}

        // Reloads with whatever the two date fields hold at the moment.
        Button loadbutton = (Button) findViewById(R.id.buttonclick);
		loadbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadItems();
			}
		});
		UserFunctions.styleButton(loadbutton, getApplicationContext());

        Button yesterdaybutton = (Button) findViewById(R.id.yesterdayclick);
		yesterdaybutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // Calendar.add on DAY_OF_WEEK moves by whole days and rolls the month, so on the
                // first of a month both fields get the last day of the previous month.
                SimpleDateFormat dataFormat = new SimpleDateFormat("dd-MM-yyyy");
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_WEEK, -1);
                datefrom.setText(dataFormat.format(calendar.getTime()));
                dateto.setText(dataFormat.format(calendar.getTime()));
				loadItems();
			}
		});
		UserFunctions.styleButton(yesterdaybutton, getApplicationContext());

        Button daybutton = (Button) findViewById(R.id.dayclick);
		daybutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // Today for both ends, so the query covers one day.
                SimpleDateFormat dataFormat = new SimpleDateFormat("dd-MM-yyyy");
                Calendar calendar = Calendar.getInstance();
                datefrom.setText(dataFormat.format(calendar.getTime()));
                dateto.setText(dataFormat.format(calendar.getTime()));
				loadItems();
			}
		});
		UserFunctions.styleButton(daybutton, getApplicationContext());

        Button thisweekbutton = (Button) findViewById(R.id.weekclickthis);
		thisweekbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                SimpleDateFormat dataFormat = new SimpleDateFormat("dd-MM-yyyy");
                Calendar calendar = Calendar.getInstance();
                // set(DAY_OF_WEEK, getFirstDayOfWeek()) moves to the first day of the current week
                // for the device locale, and adding 6 reaches its last day. That last day is
                // written to dateto before the same calendar steps back 6 days for datefrom. With
                // a Monday-first locale, a Wednesday gives Monday to Sunday.
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                calendar.add(Calendar.DAY_OF_MONTH, 6);
                dateto.setText(dataFormat.format(calendar.getTime()));
                calendar.add(Calendar.DAY_OF_WEEK, -6);
                datefrom.setText(dataFormat.format(calendar.getTime()));
				loadItems();
			}
		});
		UserFunctions.styleButton(thisweekbutton, getApplicationContext());

        Button lastweekbutton = (Button) findViewById(R.id.weekclick);
		lastweekbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                SimpleDateFormat dataFormat = new SimpleDateFormat("dd-MM-yyyy");
                Calendar calendar = Calendar.getInstance();
                // Same as the this-week button, after first stepping back one WEEK_OF_YEAR.
                calendar.add(Calendar.WEEK_OF_YEAR, -1);
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                calendar.add(Calendar.DAY_OF_MONTH, 6);
                dateto.setText(dataFormat.format(calendar.getTime()));
                calendar.add(Calendar.DAY_OF_WEEK, -6);
                datefrom.setText(dataFormat.format(calendar.getTime()));
				loadItems();
			}
		});
		UserFunctions.styleButton(lastweekbutton, getApplicationContext());

        Button thismonthbutton = (Button) findViewById(R.id.monthclickthis);
		thismonthbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                SimpleDateFormat dataFormat = new SimpleDateFormat("dd-MM-yyyy");
                Calendar calendar = Calendar.getInstance();
                // getActualMaximum gives the month's real length, 28 to 31, so dateto is the last
                // day. Only the day field changes, so the second set stays in the same month and
                // gives day 1 for datefrom.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                dateto.setText(dataFormat.format(calendar.getTime()));
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                datefrom.setText(dataFormat.format(calendar.getTime()));
				loadItems();
			}
		});
		UserFunctions.styleButton(thismonthbutton, getApplicationContext());

        Button lastmonthbutton = (Button) findViewById(R.id.monthclick);
		lastmonthbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                SimpleDateFormat dataFormat = new SimpleDateFormat("dd-MM-yyyy");
                Calendar calendar = Calendar.getInstance();
                // Subtracting a month clamps the day first: day 31 moved into a 30-day month
                // becomes 30. Both ends are then set, so the range is the whole previous month.
                calendar.add(Calendar.MONTH, -1);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                dateto.setText(dataFormat.format(calendar.getTime()));
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                datefrom.setText(dataFormat.format(calendar.getTime()));
				loadItems();
			}
		});
		UserFunctions.styleButton(lastmonthbutton, getApplicationContext());

        View line1 = findViewById(R.id.divider1);
		// The divider's color and height come from static fields of ListMenuSubItemsActivity. The
		// height is written in pixels into the divider's existing LinearLayout params.
		line1.setBackgroundColor(UserFunctions
				.getColor(ListMenuSubItemsActivity.linecolor));

		int line = ListMenuSubItemsActivity.line;
		LinearLayout.LayoutParams paramsline1 = (LinearLayout.LayoutParams) line1
				.getLayoutParams();
		paramsline1.height = line;
		line1.setLayoutParams(paramsline1);

        // Only ACTION_DOWN opens the picker, so one touch opens one dialog. Returning false lets
        // the EditText still handle the same touch.
        datefrom.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DialogFragment newFragment = new DatePickerFragment1();
                    newFragment.show(getFragmentManager(), "datePicker");
                }
                return false;
            }
        });
        // Same pattern for the end field, which uses DatePickerFragment2.
        dateto.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DialogFragment newFragment = new DatePickerFragment2();
                    newFragment.show(getFragmentManager(), "datePicker");
                }
                return false;
            }
        });

		// Both fields start at today in the dd-MM-yyyy form the server and the picker parsing
		// expect, and the first load runs right away.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		Calendar cal = Calendar.getInstance();
		datefrom.setText(sdf.format(cal.getTime()));
		dateto.setText(sdf.format(cal.getTime()));

		loadItems();
	}

    /**
     * Fetches today's orders now and schedules updateTaskOpen, which then repeats every 10 seconds
     * until onStop removes it. A pending updateTaskOpen must be removed first, as onResume does,
     * or two chains would run side by side.
     */
    public void checkOpenOrders() {
        new AttemptLoadOpenOrderList().execute();
        mHandlerOpen.postDelayed(updateTaskOpen, (10000));
    }

	/**
	 * Action menu for type 1. Print and close first check the order's collection value. The string
	 * "true" asks whether to act on this order or the whole collection; any other value sets
	 * collection false and acts on this order alone.
	 */
	public void showAlert1() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getResources().getString(R.string.info));
		alertDialog.setMessage(getResources().getString(R.string.revenuetext));

		alertDialog.setNegativeButton(getResources().getString(R.string.print),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The order map must carry collection, state, who and total, because
						// toString or equals on a missing key throws.
						if (item.get("collection").toString().equals("true")) {
							showAlertAllPrint();
						}
						else {
							collection = false;
							// On the Zjiang path nothing prints unless mService1 is connected; the
							// Star path calls print directly. Here printsetup gets false on the
							// Zjiang path and true on the Star path.
							if (MainActivity.Zjiang) {
								// 3: printer connected
								if (MainActivity.mService1.getState() == BluetoothService.STATE_CONNECTED) {
									UserFunctions.getTextZJ(
											item.get("who").toString(),
											UserFunctions.printsetup(item, collection,
													false),
											item.get("total").toString(), item,
											MainActivity.mService1, false);
								}
							}
							else {
								UserFunctions.print(item.get("who").toString(),
										UserFunctions.printsetup(item, collection,
												true),
										item.get("total").toString(), item);
							}
						}
					}
				});

		alertDialog.setNeutralButton(
				getResources().getString(R.string.revenueclose),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Closing always reaches showAlertPay for the payment type, going through
						// showAlertAllClose first when the order is a collection.
						if (item.get("collection").toString().equals("true")) {
							showAlertAllClose();
						}
						else {
							collection = false;
							showAlertPay();
						}
					}
				});

		// State "1" gets the invoice button, and only when the "invoiceoption" setting is exactly
		// "True" (nothing writes it: unset means no invoicing). Any other state gets the re-accept
		// button, which opens showAlert2.
		if (item.get("state").equals("1")) {
            if (settings.getString(
                    "invoiceoption", "").equals("True")) {
                alertDialog.setPositiveButton(
                        getResources().getString(R.string.invoicing),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new AttemptInvoice().execute();
                            }
                        });
            }
		}
		else {
			alertDialog.setPositiveButton(
					getResources().getString(R.string.revenuereact),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							showAlert2();
						}
					});
		}

		alertDialog.show();
	}

	/**
	 * The only-this button prints with ref and amount and collection false. The all button prints
	 * with ref and total and collection true. On the Zjiang path, all goes ahead when either
	 * Bluetooth service is connected and passes mService1 to getTextZJ.
	 */
	public void showAlertAllPrint() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getResources().getString(R.string.print));
		alertDialog.setMessage(getResources().getString(R.string.collectionprint));

		alertDialog.setNegativeButton(getResources().getString(R.string.onlythis),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						collection = false;
						if (MainActivity.Zjiang) {
							if (MainActivity.mService1.getState() == BluetoothService.STATE_CONNECTED) {
								UserFunctions.getTextZJ(
										item.get("ref").toString(),
										UserFunctions.printsetup(item, collection,
												false),
										item.get("amount").toString(), item,
										MainActivity.mService1, false);
							}
						}
						else {
							UserFunctions.print(item.get("ref").toString(),
									UserFunctions.printsetup(item, collection,
											false),
									item.get("amount").toString(), item);
						}
					}
				});

		alertDialog.setNeutralButton(getResources().getString(R.string.all),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						collection = true;
						if (MainActivity.Zjiang) {
							if (MainActivity.mService1.getState() == BluetoothService.STATE_CONNECTED
                                    || MainActivity.mService2.getState() == BluetoothService.STATE_CONNECTED) {
								UserFunctions.getTextZJ(
										item.get("ref").toString(),
										UserFunctions.printsetup(item, collection,
												false),
										item.get("total").toString(), item,
										MainActivity.mService1, false);
							}
						}
						else {
							UserFunctions.print(item.get("ref").toString(),
									UserFunctions.printsetup(item, collection,
											false),
									item.get("total").toString(), item);
						}
					}
				});

		alertDialog.show();
	}

	/**
	 * Sets collection from the answer and continues to showAlertPay; AttemptClose later sends the
	 * flag to the server.
	 */
	public void showAlertAllClose() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getResources().getString(R.string.revenueclose));
		alertDialog.setMessage(getResources().getString(R.string.collectionclose));

		alertDialog.setNegativeButton(getResources().getString(R.string.onlythis),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						collection = false;
						showAlertPay();
					}
				});

		alertDialog.setNeutralButton(getResources().getString(R.string.all),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						collection = true;
						showAlertPay();
					}
				});

		alertDialog.show();
	}

	/**
	 * Shows the order's text. For type 1 it adds the accept question and three answers; for other
	 * types only OK, which just dismisses.
	 */
	public void showAlert2() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getResources().getString(R.string.tableorder));

		String text = item.get("text").toString();
        if (type == 1) {
            text = text + "\n" + getResources().getString(R.string.orderaccept) + "\n";
        }
		alertDialog.setMessage(text);

        if (type == 1) {
            // With invoiceoption exactly "True", the negative button starts AttemptInvoice;
            // otherwise it is a cancel that does nothing.
            if (settings.getString(
                    "invoiceoption", "").equals("True")) {
                alertDialog.setNegativeButton(
                        getResources().getString(R.string.saldo_yes_confirm) + " & " + getResources().getString(R.string.invoicing),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new AttemptInvoice().execute();
                            }
                        });
            }
            else {
                alertDialog.setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }

            alertDialog.setNeutralButton(getResources().getString(R.string.saldo_no_confirm),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // An empty neg1 means the order has no neg options, so choice 100 is
                            // sent at once; otherwise showAlertNeg lists them.
                            if (item.get("neg1").toString().equals(""))
                            {
                                choice = 100;
                                acceptItems();
                            }
                            else
                            {
                                showAlertNeg();
                            }
                        }
                    });

            alertDialog.setPositiveButton(getResources().getString(R.string.saldo_yes_confirm),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // An empty pos1 sends choice 0 at once; otherwise showAlertPos lists
                            // the pos options.
                            if (item.get("pos1").toString().equals(""))
                            {
                                choice = 0;
                                acceptItems();
                            }
                            else
                            {
                                showAlertPos();
                            }
                        }
                    });
        }
        else {
            alertDialog.setNegativeButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }

		alertDialog.show();
	}

	/**
	 * Button order maps to paychoice: negative gives 1, neutral 2 and positive 3. closeItems then
	 * sends the value through AttemptClose.
	 */
	public void showAlertPay() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getResources().getString(R.string.revenueclose));
		alertDialog.setMessage(getResources().getString(R.string.paytypeques));

		alertDialog.setNegativeButton(getResources().getString(R.string.contant),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						paychoice = 1;
						closeItems();
					}
				});

		alertDialog.setNeutralButton(getResources().getString(R.string.ideal),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						paychoice = 2;
						closeItems();
					}
				});

		alertDialog.setPositiveButton(getResources().getString(R.string.pin),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						paychoice = 3;
						closeItems();
					}
				});

		alertDialog.show();
	}

	/**
	 * An AlertDialog has only three button slots. So when neg3 is set, the cancel button is
	 * dropped and neg1, neg2 and neg3 send choices 4, 5 and 6. When neg3 is empty or the text
	 * "null", cancel stays and neg1 sends 4. neg2 sends 5 only when it too is neither empty nor
	 * "null".
	 */
	public void showAlertNeg() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getResources().getString(R.string.tableorder));
		alertDialog.setMessage(item.get("titleneg").toString());

        if (item.get("neg3").toString().equals("")
                || item.get("neg3").toString().equals("null")) {
            alertDialog.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            alertDialog.setNeutralButton(item.get("neg1").toString(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            choice = 4;
                            acceptItems();
                        }
                    });

            if (!item.get("neg2").toString().equals("")
                    && !item.get("neg2").toString().equals("null")) {
                alertDialog.setPositiveButton(item.get("neg2").toString(),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                choice = 5;
                                acceptItems();
                            }
                        });
            }
        }
        else {
            alertDialog.setNegativeButton(item.get("neg1").toString(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            choice = 4;
                            acceptItems();
                        }
                    });

            alertDialog.setNeutralButton(item.get("neg2").toString(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            choice = 5;
                            acceptItems();
                        }
                    });

            alertDialog.setPositiveButton(item.get("neg3").toString(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            choice = 6;
                            acceptItems();
                        }
                    });
        }

		alertDialog.show();
	}

	/**
	 * Mirrors showAlertNeg for pos1 to pos3, which send choices 1 to 3, with the same three-slot
	 * rule and the same "null" text check.
	 */
	public void showAlertPos() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getResources().getString(R.string.tableorder));
		alertDialog.setMessage(item.get("titlepos").toString());

        if (item.get("pos3").toString().equals("")
                || item.get("pos3").toString().equals("null")) {
            alertDialog.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            alertDialog.setNeutralButton(item.get("pos1").toString(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            choice = 1;
                            acceptItems();
                        }
                    });

            if (!item.get("pos2").toString().equals("")
                    && !item.get("pos2").toString().equals("null")) {
                alertDialog.setPositiveButton(item.get("pos2").toString(),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                choice = 2;
                                acceptItems();
                            }
                        });
            }
        }
        else {
            alertDialog.setNegativeButton(item.get("pos1").toString(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            choice = 1;
                            acceptItems();
                        }
                    });

            alertDialog.setNeutralButton(item.get("pos2").toString(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            choice = 2;
                            acceptItems();
                        }
                    });

            alertDialog.setPositiveButton(item.get("pos3").toString(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            choice = 3;
                            acceptItems();
                        }
                    });
        }

		alertDialog.show();
	}

	/**
	 * Must run before setContentView, because requestFeature throws once content has been set. It
	 * opens settings and db for everything that follows. With showheader false, the ConOver style
	 * is applied and the action bar overlays the content, painted black. The up arrow is enabled
	 * either way and handled in onOptionsItemSelected.
	 */
	public void setGeneral() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		settings = getSharedPreferences("SETTINGS", 0);

		showHeader = settings.getBoolean("showheader", false);
		if (showHeader) {
			UserFunctions.setHeaderColors(getApplicationContext(),
					getActionBar());
		}
		else {
			getTheme().applyStyle(R.style.ConOver, true);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#000000")));
			getActionBar().setStackedBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#000000")));
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		db = new DatabaseHandler(getApplicationContext());

		UserFunctions.setHeader(getApplicationContext(), findViewById(
				android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(
				android.R.id.content).getRootView());
	}

	/**
	 * Looks up list and back, which setupView and AttemptBackground use, paints them and the list
	 * container white, and pads back by 50 raw pixels at the top.
	 */
	public void setBackground() {
		back = (LinearLayout) findViewById(R.id.back);
		list = (ListView) findViewById(R.id.listView);
		list.setBackgroundColor(UserFunctions.getColor("ffffff"));
		back.setBackgroundColor(UserFunctions.getColor("ffffff"));
		ViewGroup listContainer = (ViewGroup) findViewById(R.id.list);
		listContainer.setBackgroundColor(UserFunctions.getColor("ffffff"));
		back.setPadding(0, 50, 0, 0);
	}

	/**
	 * Styles the titlebelow view from the showtitlebelow settings. When the flag is on, every one
	 * of those keys must hold a value that parses, because each getString result is parsed or
	 * compared directly.
	 */
	public void showTitleBelow() {
		v = (TextView) findViewById(R.id.titlebelow);
		if (showTitleBelow) {
			if (!settings.getString("showtitlebelowfont", null).equals("")) {
				File fontFile = new File(
						"/sdcard/Fonts/"
								+ settings.getString("showtitlebelowfont",
										null));
				if (fontFile.exists()
						&& settings.getString("showtitlebelowfont", null)
								.length() > 4) {
					if (UserFunctions
							.readFilePermission(getApplicationContext())) {
						Typeface typeface = Typeface.createFromFile(fontFile);
						v.setTypeface(typeface);
					}
				}
			}

			// A size of 0 or less hides the view. The check near the end shows it again only for a
			// positive size.
			if (Integer.parseInt(settings
					.getString("showtitlebelowfontsize", null)) > 0) {
				v.setTextSize(Integer.parseInt(settings.getString(
						"showtitlebelowfontsize", null)));
			}
			else {
				v.setVisibility(View.GONE);
			}
			v.setTextColor(UserFunctions.getColor(settings.getString(
					"showtitlebelowcolor", null)));

			GradientDrawable.Orientation orientation;
			if (settings.getString("showtitlebelowgradient", null).equals("1")) {
				orientation = GradientDrawable.Orientation.LEFT_RIGHT;
			}
			else {
				orientation = GradientDrawable.Orientation.TOP_BOTTOM;
			}
			// Each color is hex text, parsed base 16 and added to 0xff000000 to make it fully
			// opaque. For example, "ffffff" gives 0x00ffffff + 0xff000000 = 0xffffffff, opaque
			// white. The gradient runs left to right when showtitlebelowgradient is "1", otherwise
			// top to bottom.
			int colors[] = {
					0xff000000
							+ Integer.parseInt(settings.getString(
									"showtitlebelowback", null), 16),
					0xff000000
							+ Integer.parseInt(settings.getString(
									"showtitlebelowback1", null), 16) };
			GradientDrawable gd = new GradientDrawable(orientation, colors);

			// The exact string "00000000" replaces the gradient with a transparent one.
			if (settings.getString("showtitlebelowback", null) != null) {
				if (settings.getString("showtitlebelowback", null).equals(
						"00000000")) {
					gd = new GradientDrawable(
							orientation, new int[] {
									Color.TRANSPARENT, Color.TRANSPARENT });
				}
			}

			// A corner value of "1" rounds the corners with a 10-pixel radius.
			if (settings.getString("showtitlebelowcorner", null).equals("1")) {
				gd.setCornerRadius(10.0f);
			}

			// Stroke width and color come from showtitlebelowborder and showtitlebelowbordercolor,
			// and the color is made opaque in the same way.
			gd.setStroke(Integer.parseInt(settings.getString(
					"showtitlebelowborder", null)), 0xff000000
					+ Integer.parseInt(settings.getString(
							"showtitlebelowbordercolor", null), 16));
			// 0 aligns left, 1 centers and 2 aligns right; any other value keeps the layout's
			// gravity.
			if (Integer.parseInt(settings.getString("showtitlebelowalignment",
					null)) == 0) {
				v.setGravity(Gravity.LEFT);
			}
			if (Integer.parseInt(settings.getString("showtitlebelowalignment",
					null)) == 1) {
				v.setGravity(Gravity.CENTER);
			}
			if (Integer.parseInt(settings.getString("showtitlebelowalignment",
					null)) == 2) {
				v.setGravity(Gravity.RIGHT);
			}

			// Side margins are 10 dp plus submenumarginleftright, so 5 gives 15 dp converted to
			// pixels. Top and bottom margins are 20 dp.
			int left = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 + settings.getInt("submenumarginleftright", 0)));
			int right = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 + settings.getInt("submenumarginleftright", 0)));
			int upper = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(left, upper, right, upper);
			v.setLayoutParams(params);

			UserFunctions.setBg(v, gd);
			v.setText(title);
			if (Integer.parseInt(settings
					.getString("showtitlebelowfontsize", null)) > 0) {
				v.setVisibility(View.VISIBLE);
			}
		}
		else {
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * The header padding settings are percentages of the screen width, used on all four sides. On
	 * a 1080-pixel-wide screen, headerpaddingleft 5 gives 54 pixels.
	 */
	public void showHeaderLogo() {
		Display display = ((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int left = (size.x * settings.getInt("headerpaddingleft", 0)) / 100;
		int right = (size.x * settings.getInt("headerpaddingright", 0)) / 100;
		int top = (size.x * settings.getInt("headerpaddingtop", 0)) / 100;
		int bottom = (size.x * settings.getInt("headerpaddingbottom", 0)) / 100;
		((ImageView) findViewById(android.R.id.home)).setPadding(left, top, right, bottom);

		_root = (ViewGroup) findViewById(R.id.list);

		_view = new ImageView(this);
		String logo = settings.getString("logoheader", null);
		width = size.x;
		height = size.y;

		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		relativeParams.leftMargin = 0;
		// topMargin is headerpaddingtop minus 14, in raw pixels, so 20 gives 6.
		relativeParams.topMargin = settings.getInt("headerpaddingtop", 0) - 14;

		_view.setAdjustViewBounds(true);
		_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int color = UserFunctions.getColor(null);
		_view.setBackgroundColor(color);
		// Hands the logoheader URL to ImageLoader for _view, which is then added to the list
		// container.
		ImageLoader imageLoader = new ImageLoader(getApplicationContext());
		imageLoader.DisplayImage(logo, _view);

		_view.setLayoutParams(relativeParams);
		_root.addView(_view);
	}

    @Override
    public void onResume() {
        super.onResume();
        // Repaints from itemsList at once, so rows changed while away show without waiting for the
        // next reload.
        refreshItems();
        // The reload tick comes 10 seconds after opening or returning (onStop removed it).
        mHandler.removeCallbacks(updateTask);
        mHandler.postDelayed(updateTask, (10000));
        if (type == 2) {
            // For type 2 the print loop is restarted cleanly: any pending tick is removed, then
            // checkOpenOrders fetches now and schedules the next one.
            mHandlerOpen.removeCallbacks(updateTaskOpen);
            checkOpenOrders();
        }
    }

	/**
	 * Both loops stop while the screen is not visible, and onResume restarts them, so neither
	 * timer outlives the screen.
	 */
	@Override
	protected void onStop() {
		super.onStop();
        mHandler.removeCallbacks(updateTask);
        mHandlerOpen.removeCallbacks(updateTaskOpen);
	}

	@Override
	protected void onDestroy() {
		// The static date fields are cleared only if they still point at this instance's views. A
		// newer instance may already have set them in its own onCreate, and clearing those would
		// break its pickers and tasks.
		if (datefrom != null && datefrom.getContext() == this) {
			datefrom = dateto = null;
		}
		// Dismissing a dialog that is still showing keeps it from outliving its activity's window.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * A RESULT_OK from any started activity only repaints the list from itemsList; no server
	 * reload is made.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (resultCode == RESULT_OK) {
			refreshItems();
		}
	}

	/**
	 * Empties the list and repaints before starting the server load, so stale rows vanish at once.
	 * If load is false, the list stays empty until AttemptAccept refills it.
	 */
	public void loadItems() {
		itemsList.clear();
        refreshItems();
        loadItemsList();
	}

	/**
	 * The timer calls this rather than loadItems, so rows stay visible during a periodic reload.
	 */
	public void loadItemsList() {
        if (load) {
            new AttemptLoadList().execute();
        }
	}

    /**
     * Same clear-and-repaint step before AttemptClose, whose reply becomes the new list.
     */
    public void closeItems() {
        itemsList.clear();
        refreshItems();
        new AttemptClose().execute();
    }

	/**
	 * Sets load false before the task starts, so timer ticks skip loading until
	 * AttemptAccept.onPostExecute sets it true again.
	 */
	public void acceptItems() {
		itemsList.clear();
        refreshItems();
        load = false;
		new AttemptAccept().execute();
	}

	/**
	 * Posts rather than runs, so notifyDataSetChanged runs on the main thread after the current
	 * callback, whatever thread calls this.
	 */
	public void refreshItems() {
		myHandler.post(myRunnable);
	}

	/**
	 * The edit menu is inflated only for a user whose isadmin is the string "true"; other users
	 * get no items. The key must exist, or equals throws. The menu icons are then colored with the
	 * header icon color.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		user = db.getUserDetails();
		if (user.get("isadmin").equals("true")) {
			getMenuInflater().inflate(R.menu.edit, menu);
		}
		MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);
		return true;
	}

	/**
	 * Home closes the screen with no exit animation. Edit opens PrinterActivity with
	 * startActivity, so onActivityResult is not called for it.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				overridePendingTransition(0, 0);
				break;
			case R.id.edit:
				Intent i = new Intent(getApplicationContext(), PrinterActivity.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				break;
		}
		return (super.onOptionsItemSelected(item));
	}

	public void updateTitleBT() {
		updateTitle(UserFunctions.getStatusBTPrinter(getApplicationContext()));
	}

	/**
	 * Appends a status to the base title: title "Orders" with status "Connected" gives "Orders -
	 * Connected". The text goes to the below-title view only when that mode is on and
	 * showTitleBelow() has already looked the view up.
	 */
	public void updateTitle(String text) {
		if (showTitleBelow) {
			if (v != null) {
				v.setText(title + " - " + text);
			}
			else {
				setTitle(title + " - " + text);
			}
		}
		else {
			setTitle(title + " - " + text);
		}
	}

    /**
     * Sends the username and the tapped order's id to the invoice service behind a progress dialog
     * that cannot be cancelled. It returns the server's ErrorCode, ERR1000 when the reply cannot
     * be parsed, or null when there is no reply.
     */
    class AttemptInvoice extends AsyncTask<String, String, String> {
        boolean failure = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog2 = new ProgressDialog(OpenOrdersActivity.this);
            pDialog2.setMessage(getResources().getString(R.string.save_status));
            pDialog2.setIndeterminate(false);
            pDialog2.setCancelable(false);
            pDialog2.show();
        }

        /**
         * Requests the invoice for the selected order in background thread
         * */
        protected String doInBackground(String... args) {
            String email_status = null;
            // Reads a fresh user row from db here instead of using the activity field.
            HashMap<String, String> user = db.getUserDetails();
            try {
                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("username", user.get("username")
                        .toString()));
                params.add(new BasicNameValuePair("orderid", item.get("id")
                        .toString()));
                JSONObject json = jsonParser.makeHttpRequest(LIST_URL3, "GET",
                        params);

                if (json != null) {
                    // json success tag
                    email_status = json.getString("ErrorCode");

                    return email_status;

                }

            } catch (JSONException e) {
                e.printStackTrace();
                return "ERR1000";
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String errorCode) {
            pDialog2.dismiss();
        }

    }


	/**
	 * Prints itemsList after each successful AttemptLoadList. The Zjiang path sends through both
	 * Bluetooth services and returns an empty status. The Star path builds the data with
	 * printitems and parcdetails, sends it with getStarCode and returns that status.
	 */
	class AttemptPrint2 extends AsyncTask<String, String, String> {
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Prints the loaded orders in background thread
		 * */
		protected String doInBackground(String... args) {
			String status = "";

			if (MainActivity.Zjiang) {
                UserFunctions.printZjiang(arrPackage, shared,
                        collection, itemsList, MainActivity.mService1, MainActivity.mService2);
			}
			else {
                status = UserFunctions.getStarCode(UserFunctions.printitems(arrPackage, shared, itemsList, collection, parcdetails), getApplicationContext());
			}
            return status;
		}

        /**
         * Only the Star path reports back, putting the status followed by " (STAR)" into the
         * title.
         */
        protected void onPostExecute(String status) {
            if (!MainActivity.Zjiang) {
                updateTitle(status + " (STAR)");
            }
        }
	}

	/**
	 * Prints openordersList, which AttemptLoadOpenOrderList fills, always with collection false
	 * and a new package list. It reopens the PRINT preferences and looks up the company row again
	 * instead of using shared and parcdetails.
	 */
	class AttemptPrint extends AsyncTask<String, String, String> {
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Prints today's open orders in background thread
		 * */
		protected String doInBackground(String... args) {
            String status = "";
			ArrayList<String> arrPackage = new ArrayList<String>();
			if (MainActivity.Zjiang) {
                UserFunctions.printZjiang(arrPackage,
						getSharedPreferences("PRINT", 0), false, openordersList, MainActivity.mService1, MainActivity.mService2);
			}
			else {
                status = UserFunctions.getStarCode(UserFunctions.printitems(arrPackage,
						getSharedPreferences("PRINT", 0), openordersList, false, db.getParcWithId(user.get("companyid"))), getApplicationContext());
			}
            return status;
		}

        protected void onPostExecute(String status) {
            if (!MainActivity.Zjiang) {
                updateTitle(status + " (STAR)");
            }
        }
	}

    /**
     * Asks GetOpenOrders for today's type 1 orders, whatever the date fields and the activity's
     * type hold, so this loop does not depend on what the screen shows.
     */
    class AttemptLoadOpenOrderList extends AsyncTask<String, String, String> {
        boolean failure = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Loads today's open orders in background thread
         * */
        protected String doInBackground(String... args) {
            String errorCode = null;
            HashMap<String, String> parc = db.getParcWithId(user.get("companyid"));
            SimpleDateFormat dataFormat = new SimpleDateFormat("dd-MM-yyyy");
            Calendar calendar = Calendar.getInstance();

            try {
                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("userid", user.get("id")
                        .toString()));
                params.add(new BasicNameValuePair("parcid", parc.get("id")
                        .toString()));
                params.add(new BasicNameValuePair("language", user.get("lang")
                        .toString()));
                // The same formatted today is sent as both ends, making a one-day range.
                params.add(new BasicNameValuePair("datefrom", dataFormat.format(calendar.getTime())));
                params.add(new BasicNameValuePair("dateto", dataFormat.format(calendar.getTime())));
                params.add(new BasicNameValuePair("type", String.valueOf(1)));
                Log.d("TEST", "7");

                JSONObject json = jsonParser.makeHttpRequest(UserFunctions.getWebserviceUrl("GetOpenOrders"), "GET",
                        params);

                if (json != null) {
                    // json success tag
                    errorCode = json.getString("ErrorCode");
                    // Cleared whenever a reply arrives, even one with an error code, so a failed
                    // fetch leaves nothing to print. It is changed here on the background thread
                    // and read by AttemptPrint, which onPostExecute starts only afterwards.
                    openordersList.clear();
                    if (errorCode.equals("0")) {
                        JSONArray openorders = json.getJSONArray("OpenOrders");

                        // looping through all orders
                        for (int i = 0; i < openorders.length(); i++) {
                            JSONObject c = openorders.getJSONObject(i);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map = UserFunctions.putOpenOrders(map, c);
                            openordersList.add(map);
                        }
                    }

                    return errorCode;

                }

            } catch (JSONException e) {
                e.printStackTrace();
                return "ERR1000";
            }
            return null;
        }

        /**
         * Printing is chained only on ErrorCode 0; errors and missing replies end here without any
         * message.
         */
        protected void onPostExecute(String errorCode) {
            if (errorCode != null) {
                if (errorCode.equals("0")) {
                    new AttemptPrint().execute();
                }
            }
        }
    }

	/**
	 * Downloads the image named by the generalbackgroundimage setting and sets it on back. An
	 * IOException yields null, which clears back's background.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
		boolean failure = false;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Drawable doInBackground(String... args) {
			SharedPreferences settings = getSharedPreferences("SETTINGS", 0);

			String a = settings.getString("generalbackgroundimage", null);

			try {
				return UserFunctions.drawableFromUrl(a);
			} catch (IOException e) {
				return null;
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Drawable result) {
			// setBackground exists from API 16 (JELLY_BEAN); older devices use the deprecated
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
	 * Both handlers are created on the main thread, so their runnables can touch views directly.
	 */
	private Handler mHandler = new Handler();
    private Handler mHandlerOpen = new Handler();

	/**
	 * Every 10 seconds it refreshes the Bluetooth status title, reloads without clearing (skipped
	 * while load is false) and reposts itself. Only removeCallbacks, in onStop or onResume, ends
	 * the chain.
	 */
	private Runnable updateTask = new Runnable() {
		public void run() {
            if (MainActivity.Zjiang) {
                updateTitleBT();
            }
            loadItemsList();
			mHandler.postDelayed(updateTask, (10000));
		}
	};

    /**
     * Starts a fetch and reposts itself every 10 seconds. Each successful fetch also prints
     * through AttemptPrint.
     */
    private Runnable updateTaskOpen = new Runnable() {
        public void run() {
            new AttemptLoadOpenOrderList().execute();
            mHandlerOpen.postDelayed(updateTaskOpen, (10000));
        }
    };
    /**
     * Fetches imageUrl with URL.getContent, casts the result to InputStream and decodes it into a
     * Drawable named imageName. A malformed URL or an IO error gives null.
     */
    private class LoadBackground extends AsyncTask<String, Void, Drawable> {
		private String imageUrl;
		private String imageName;

		public LoadBackground(String url, String file_name) {
			imageUrl = url;
			imageName = file_name;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Drawable doInBackground(String... urls) {
			try {
				return Drawable.createFromStream(
						(InputStream) this.fetch(imageUrl), imageName);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		private Object fetch(String address) throws MalformedURLException,
				IOException {
			URL url = new URL(address);
			return url.getContent();
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			// scroll and list may not be set when this runs, hence the null checks.
			if (scroll != null) {
				scroll.setBackgroundDrawable(result);
			}
			if (list != null) {
				list.setBackgroundColor(UserFunctions.getColor(""));
			}
		}
	}

	/**
	 * Sends choice and the tapped order's id together with the current date range. On ErrorCode 0,
	 * the reply's OpenOrders replace itemsList, so the list shows the server's state after the
	 * answer.
	 */
	class AttemptAccept extends AsyncTask<String, String, String> {
		boolean failure = false;
		ArrayList<HashMap<String, Object>> loadedList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog2 = new ProgressDialog(OpenOrdersActivity.this);
			pDialog2.setMessage(getResources().getString(R.string.save_status));
			pDialog2.setIndeterminate(false);
			pDialog2.setCancelable(false);
            pDialog2.show();
		}

		/**
		 * Sends the accept choice for the selected order in background thread
		 * */
		protected String doInBackground(String... args) {
			String errorCode = null;
			// The user and company rows are read again from db here rather than taken from the
			// activity fields.
			HashMap<String, String> user = db.getUserDetails();
			HashMap<String, String> parc = db.getParcWithId(user.get("companyid"));

			try {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", user.get("id")
						.toString()));
				params.add(new BasicNameValuePair("parcid", parc.get("id")
						.toString()));
				params.add(new BasicNameValuePair("language", user.get("lang")
						.toString()));
                params.add(new BasicNameValuePair("datefrom", datefrom.getText()
                        .toString()));
                params.add(new BasicNameValuePair("dateto", dateto.getText()
                        .toString()));
                params.add(new BasicNameValuePair("choice", String.valueOf(choice)));
                params.add(new BasicNameValuePair("orderid", item.get("id")
                        .toString()));

				JSONObject json = jsonParser.makeHttpRequest(LIST_URL2, "GET",
						params);

				if (json != null) {
					// json success tag
					errorCode = json.getString("ErrorCode");
					// loadedList is created as soon as an ErrorCode arrives, so onPostExecute
					// replaces the list on every reply. When the code is not 0, it replaces it
					// with an empty list.
					loadedList = new ArrayList<HashMap<String, Object>>();
					if (errorCode.equals("0")) {
						JSONArray openorders = json.getJSONArray("OpenOrders");

						// looping through all orders
						for (int i = 0; i < openorders.length(); i++) {
							JSONObject c = openorders.getJSONObject(i);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map = UserFunctions.putOpenOrders(map, c);
							loadedList.add(map);
						}
					}

					return errorCode;

				}

			} catch (JSONException e) {
				e.printStackTrace();
				return "ERR1000";
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String errorCode) {
			pDialog2.dismiss();
            // load goes back to true whatever the outcome, which lets timer reloads run again.
            load = true;
			if (loadedList != null) {
				itemsList.clear();
				itemsList.addAll(loadedList);
				myRunnable.run();
			}
			refreshItems();
			if (errorCode != null) {
				if (errorCode.equals("0")) {
				}
				else if (errorCode.equals("ERR1000")) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.ERR1000),
							Toast.LENGTH_LONG).show();
				}
			}
			else {
				// With no reply at all, isOnline decides whether the message blames the server or
				// the connection.
				if (UserFunctions.isOnline(getApplicationContext())) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_server),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
				else {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_internet),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
			}
		}
	}

    /**
     * Sends paychoice as choice, the collection flag and the order id together with the date
     * range. On success it stores the reply's Revenue integer under revenue in SETTINGS and
     * installs the returned list.
     */
    class AttemptClose extends AsyncTask<String, String, String> {
        boolean failure = false;
        ArrayList<HashMap<String, Object>> loadedList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog2 = new ProgressDialog(OpenOrdersActivity.this);
            pDialog2.setMessage(getResources().getString(R.string.load_status));
            pDialog2.setIndeterminate(false);
            pDialog2.setCancelable(false);
            pDialog2.show();
        }

        /**
         * Closes the selected order with the chosen payment type in background thread
         * */
        protected String doInBackground(String... args) {
            String errorCode = null;
            HashMap<String, String> parc = db.getParcWithId(user.get("companyid"));

            try {
                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("userid", user.get("id")
                        .toString()));
                params.add(new BasicNameValuePair("parcid", parc.get("id")
                        .toString()));
                params.add(new BasicNameValuePair("language", user.get("lang")
                        .toString()));
                params.add(new BasicNameValuePair("datefrom", datefrom.getText()
                        .toString()));
                params.add(new BasicNameValuePair("dateto", dateto.getText()
                        .toString()));
                params.add(new BasicNameValuePair("choice", String.valueOf(paychoice)));
                params.add(new BasicNameValuePair("orderid", item.get("id")
                        .toString()));
                params.add(new BasicNameValuePair("collection", String.valueOf(collection)));
                Log.d("TEST", "7");

                JSONObject json = jsonParser.makeHttpRequest(LIST_URL1, "GET",
                        params);

                if (json != null) {
                    // json success tag
                    errorCode = json.getString("ErrorCode");
                    loadedList = new ArrayList<HashMap<String, Object>>();
                    if (errorCode.equals("0")) {
                        JSONArray openorders = json.getJSONArray("OpenOrders");

                        // looping through all orders
                        for (int i = 0; i < openorders.length(); i++) {
                            JSONObject c = openorders.getJSONObject(i);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map = UserFunctions.putOpenOrders(map, c);
                            loadedList.add(map);
                        }

                        // Revenue is read after the list is built, so a reply without it still
                        // fills loadedList but returns ERR1000, which shows no_items. apply()
                        // writes the value in the background.
                        SharedPreferences.Editor edit = getApplicationContext().getSharedPreferences("SETTINGS", 0).edit();
                        edit.putInt("revenue", json.getInt("Revenue"));
                        edit.apply();
                    }

                    return errorCode;

                }

            } catch (JSONException e) {
                e.printStackTrace();
                return "ERR1000";
            }

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String errorCode) {
            pDialog2.dismiss();
            if (loadedList != null) {
                itemsList.clear();
                itemsList.addAll(loadedList);
                myRunnable.run();
            }
            refreshItems();
            if (errorCode != null) {
                if (errorCode.equals("0")) {
                    // An empty list after a successful close tells the user there are no items
                    // left in the range.
                    if (itemsList.size() == 0) {
                        Toast toast = Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.no_items),
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                        toast.show();
                    }
                }
                else if (errorCode.equals("ERR1000")) {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.no_items),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                }
                else {
                    // Any other code is turned into text by Errors.getError.
                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context,
                            Errors.getError(errorCode, context),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                }
            }
            else {
                if (UserFunctions.isOnline(getApplicationContext())) {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.no_server),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                }
                else {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.no_internet),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                }
            }
        }
    }

	/**
	 * Loads orders for the current date range and type. The date text is sent as it stands, either
	 * padded dd-MM-yyyy or the picker's unpadded form.
	 */
	class AttemptLoadList extends AsyncTask<String, String, String> {
		boolean failure = false;
		ArrayList<HashMap<String, Object>> loadedList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only created here; onPostExecute dismisses it.
			pDialog = new ProgressDialog(OpenOrdersActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
		}

		/**
		 * Loads the orders of the chosen period in background thread
		 * */
		protected String doInBackground(String... args) {
			String errorCode = null;
			HashMap<String, String> parc = db.getParcWithId(user.get("companyid"));

			try {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", user.get("id")
						.toString()));
				params.add(new BasicNameValuePair("parcid", parc.get("id")
						.toString()));
				params.add(new BasicNameValuePair("language", user.get("lang")
						.toString()));
                params.add(new BasicNameValuePair("datefrom", datefrom.getText()
                        .toString()));
                params.add(new BasicNameValuePair("dateto", dateto.getText()
                        .toString()));
				params.add(new BasicNameValuePair("type", String
						.valueOf(type)));
				Log.d("TEST", "7");

				JSONObject json = jsonParser.makeHttpRequest(
						LIST_URL, "GET", params);

				if (json != null) {
					// json success tag
					errorCode = json.getString("ErrorCode");
					// A reply that carries an ErrorCode always replaces the list, so a non-zero
					// code empties it. A missing reply, or a parse failure before this point,
					// leaves itemsList as it was, which for a timer reload means the previous
					// rows.
					loadedList = new ArrayList<HashMap<String, Object>>();
					if (errorCode.equals("0")) {
						JSONArray openorders = json.getJSONArray("OpenOrders");

						// looping through all orders
						for (int i = 0; i < openorders.length(); i++) {
							JSONObject c = openorders.getJSONObject(i);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map = UserFunctions.putOpenOrders(map, c);
                            loadedList.add(map);
						}
					}

					return errorCode;

				}

			} catch (JSONException e) {
				e.printStackTrace();
				return "ERR1000";
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String errorCode) {
			pDialog.dismiss();
			if (loadedList != null) {
				itemsList.clear();
				itemsList.addAll(loadedList);
				myRunnable.run();
			}
            refreshItems();
			if (errorCode != null) {
				if (errorCode.equals("0")) {
					if (itemsList.size() == 0) {
						Toast toast = Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.no_items),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();
					}
					// Printing follows every successful load, including each 10-second timer
					// reload and loads that return no rows.
					new AttemptPrint2().execute();
				}
				else if (errorCode.equals("ERR1000")) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_items),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
				else {
					Context context = getApplicationContext();
					Toast toast = Toast.makeText(context,
							Errors.getError(errorCode, context),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
			}
			else {
				if (UserFunctions.isOnline(getApplicationContext())) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_server),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
				else {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_internet),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
			}
		}
	}

	/**
	 * The single repaint step, posted by refreshItems and called directly after each list swap.
	 */
	final Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			adapter.notifyDataSetChanged();
		}
	};

    /**
     * Static so the framework can recreate the fragment, which it does only for static classes
     * with a no-argument constructor. It reaches the activity only through the static datefrom and
     * dateto.
     */
    public static class DatePickerFragment1 extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Opens on today's date, not on the date already in the field.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // month is zero-based, hence the +1. The text is unpadded: day 5 with month index 2
            // gives "5-3-" plus the year. SimpleDateFormat's default lenient parsing still reads
            // that as dd-MM-yyyy.
            String dateString = day + "-" + (month + 1) + "-" + year;
            datefrom.setText(dateString);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
            try {
                Date dateto1 = simpleDateFormat.parse(dateto.getText().toString());
                Date datefrom1 = simpleDateFormat.parse(datefrom.getText().toString());

                // When the new start is on or after the end, dateto is set to the start, written
                // back in padded dd-MM-yyyy form, so a start picked here never lies after the end.
                if (datefrom1.compareTo(dateto1) >= 0) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(datefrom1);

                    dateto.setText(simpleDateFormat.format(cal.getTime()));
                }
            } catch (ParseException e) {
                // If either field cannot be parsed, dateto is left as it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens on today's date and writes the chosen end into dateto, unpadded in the same form as
     * the start picker, with no comparison against datefrom.
     */
    public static class DatePickerFragment2 extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            Dialog datePicker = new DatePickerDialog(getActivity(), this, year, month, day);
            DatePicker datePicker1 = ((DatePickerDialog) datePicker).getDatePicker();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
            Date datefrom1 = null;
            try {
                datefrom1 = simpleDateFormat.parse(datefrom.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return datePicker;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            String dateString = day + "-" + (month + 1) + "-" + year;
            dateto.setText(dateString);
        }
    }
}
