/*
 * Shows revenue orders for a chosen date range, with sums for total, btwhigh and btwlow, and lets
 * the user request an export of that range. setupView wires the range buttons and two date-picker
 * dialogs to the static datefrom and dateto fields. Each range change calls loadItems, which runs
 * AttemptLoadList to fetch rows into the static itemsList shown by the RevenueOrdersAdapter. While
 * the screen is started, a Handler repeats every 10 seconds: it puts the printer status in the
 * title and runs AttemptLoadOpenOrderList, which fills openordersList with today's open orders
 * and, on success, runs AttemptPrint on them.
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
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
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
import nl.daldeto.dinerapp.library.RevenueOrdersAdapter;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RevenueOrdersActivity extends Activity {

    LinearLayout back;
    TextView v, btwhighmax, btwlowmax, totalmax;
    int width;
    int height;
    ListView list;
    ViewGroup _root;
    ImageView _view;
    RevenueOrdersAdapter adapter;
    SharedPreferences settings;
    /**
     * Static so the static DatePickerFragment classes can read and write them. They point at the
     * views of the latest setupView call and are cleared in onDestroy only while they still belong
     * to this instance.
     */
    static EditText datefrom, dateto;
    private ProgressDialog pDialog, pDialog2;
    JSONParser jsonParser = new JSONParser();
    final Handler myHandler = new Handler();
    DatabaseHandler db;
    RelativeLayout scroll;
    String title;
    int type;
    int choice = 0;
    int paychoice = 0;
    HashMap<String, String> user;
    static HashMap obj;
    String reason, saldoid, neg1, neg2, neg3;
    /**
     * Static rows shown by the adapter. loadItems empties it and AttemptLoadList replaces its
     * contents on the UI thread, always in place, so the adapter made in setupView keeps seeing
     * the same list object.
     */
    static ArrayList<HashMap<String,String>> itemsList = new ArrayList<HashMap<String,String>>();
    HashMap<String, String> item = new HashMap<String, String>();
    Boolean showHeader = true;
    /**
     * Sums of total, btwhigh and btwlow over the loaded rows. AttemptLoadList resets and adds them
     * on its background thread and reads them in its onPostExecute.
     */
    double btwlowmaxdouble, btwhighmaxdouble, totalmaxdouble;

    /**
     * Both URLs are resolved once, when the class is loaded. LIST_URL1 serves the row list and
     * LIST_URL2 the export request.
     */
    private static String LIST_URL1 = UserFunctions.getWebserviceUrl("GetRevenueOrders");
    private static String LIST_URL2 = UserFunctions.getWebserviceUrl("GetRevenueExport");

    /**
     * Today's open orders. Each AttemptLoadOpenOrderList run replaces them, and AttemptPrint reads
     * them.
     */
    static ArrayList<HashMap<String, Object>> openordersList = new ArrayList<HashMap<String, Object>>();

    /**
     * This class only sets it here, to false, so setupView puts the title in the action bar and
     * updateTitle writes the status there too.
     */
    Boolean showTitleBelow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }

    public void setupView() {
        // setGeneral has to come first because it calls requestFeature, which Android accepts only
        // before setContentView adds content.
        setGeneral();
        setContentView(R.layout.activity_list_revenueorders);
        // setBackground looks up back and list, so it needs the layout inflated just above; list
        // is bound to the adapter a few lines later.
        setBackground();

        // The starting intent must carry extras with a "title" string and a "type" int. getExtras
        // returns null when there are none, and the next line would then throw.
        Bundle extras = getIntent().getExtras();
        title = extras.getString("title");
        type = extras.getInt("type");

        if(showTitleBelow == false) {
            setTitle(title);
        }
        else {
            setTitle("");
        }

        // The adapter holds the shared itemsList object itself. Later clear and addAll calls
        // followed by notifyDataSetChanged update the view without binding a new adapter.
        adapter = new RevenueOrdersAdapter(this, itemsList);
        list.setAdapter(adapter);

        // The listmargin setting must hold an integer string, because parseInt throws on null or
        // on other text. The value becomes the divider height in pixels, so 0 leaves no gap
        // between rows.
        int listmargin = Integer.parseInt(settings.getString("listmargin", null));
        list.setDivider(new ColorDrawable(UserFunctions.getListBackgroundColor(getApplicationContext())));
        list.setDividerHeight(listmargin);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(list.getLayoutParams());
        list.setLayoutParams(params);

        // user holds the stored login details. The tasks read its id, lang and companyid entries,
        // and the export dialog reads username.
        user = db.getUserDetails();
        TextView date = (TextView) findViewById(R.id.date);
        TextView time1 = (TextView) findViewById(R.id.time1);
        TextView time2 = (TextView) findViewById(R.id.time2);
        TextView hours = (TextView) findViewById(R.id.hours);
        // This local TextView named type hides the int field type inside setupView.
        // AttemptLoadList still sends the int field.
        TextView type = (TextView) findViewById(R.id.type);
        TextView who = (TextView) findViewById(R.id.who);
        TextView orders = (TextView) findViewById(R.id.orders);

        TextView products = (TextView) findViewById(R.id.products);
        TextView total = (TextView) findViewById(R.id.total);
        TextView btwlow = (TextView) findViewById(R.id.btwlow);
        TextView btwhigh = (TextView) findViewById(R.id.btwhigh);
        TextView paid = (TextView) findViewById(R.id.paid);

        TextView datefromtext = (TextView) findViewById(R.id.datefromtext);
        TextView datetotext = (TextView) findViewById(R.id.datetotext);
        btwhighmax = (TextView) findViewById(R.id.btwhighmax);
        btwlowmax = (TextView) findViewById(R.id.btwlowmax);
        totalmax = (TextView) findViewById(R.id.totalmax);

        // Every header and total label starts black. The textfont, textfontsize and title-below
        // blocks further down may then override this.
        date.setTextColor(UserFunctions.getColor("000000"));
        time1.setTextColor(UserFunctions.getColor("000000"));
        time2.setTextColor(UserFunctions.getColor("000000"));
        hours.setTextColor(UserFunctions.getColor("000000"));
        type.setTextColor(UserFunctions.getColor("000000"));
        who.setTextColor(UserFunctions.getColor("000000"));
        orders.setTextColor(UserFunctions.getColor("000000"));
        products.setTextColor(UserFunctions.getColor("000000"));
        total.setTextColor(UserFunctions.getColor("000000"));
        btwlow.setTextColor(UserFunctions.getColor("000000"));
        btwhigh.setTextColor(UserFunctions.getColor("000000"));
        paid.setTextColor(UserFunctions.getColor("000000"));
        datefromtext.setTextColor(UserFunctions.getColor("000000"));
        datetotext.setTextColor(UserFunctions.getColor("000000"));
        btwhighmax.setTextColor(UserFunctions.getColor("000000"));
        btwlowmax.setTextColor(UserFunctions.getColor("000000"));
        totalmax.setTextColor(UserFunctions.getColor("000000"));

        datefrom = (EditText) findViewById(R.id.datefrom);
        dateto = (EditText) findViewById(R.id.dateto);

        // Loads whatever range is in the two date fields, whether typed, picked or set by another
        // button.
        Button click = (Button) findViewById(R.id.buttonclick);
        click.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadItems();
            }
        });

        UserFunctions.styleButton(click, getApplicationContext());

        Button yesterdayclick = (Button) findViewById(R.id.yesterdayclick);
        yesterdayclick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each range button writes both fields in this zero-padded day-month-year form.
                // The server receives that same text as datefrom and dateto.
                DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                Calendar calendar = Calendar.getInstance();
                // Adding to DAY_OF_WEEK moves the date by whole days and rolls over months and
                // years. On the first of a month this gives the last day of the month before.
                calendar.add(Calendar.DAY_OF_WEEK, -1);
                datefrom.setText(df.format(calendar.getTime()));
                dateto.setText(df.format(calendar.getTime()));

                loadItems();
            }
        });

        UserFunctions.styleButton(yesterdayclick, getApplicationContext());

        Button dayclick = (Button) findViewById(R.id.dayclick);
        dayclick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                Calendar calendar = Calendar.getInstance();
                // Today for both ends gives a one-day range.
                datefrom.setText(df.format(calendar.getTime()));
                dateto.setText(df.format(calendar.getTime()));

                loadItems();
            }
        });

        UserFunctions.styleButton(dayclick, getApplicationContext());

        Button weekclickthis = (Button) findViewById(R.id.weekclickthis);
        weekclickthis.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                Calendar calendar = Calendar.getInstance();
                // First this moves to the first day of the current week, as the default locale's
                // Calendar defines it, then 6 days on to the week's last day. For a Monday-start
                // week, any day from Monday to Sunday gives that same Monday-to-Sunday span.
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                calendar.add(Calendar.DAY_OF_WEEK, 6);
                dateto.setText(df.format(calendar.getTime()));
                // Going back the 6 days gives datefrom the week's first day. dateto was written
                // before this step, so the order of these lines matters.
                calendar.add(Calendar.DAY_OF_WEEK, -6); // first day of week

                datefrom.setText(df.format(calendar.getTime()));

                loadItems();
            }
        });

        UserFunctions.styleButton(weekclickthis, getApplicationContext());

        Button weekclick = (Button) findViewById(R.id.weekclick);
        weekclick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                Calendar calendar = Calendar.getInstance();
                // Steps one week back first. It then takes that week's first and last days the
                // same way as for the current week.
                calendar.add(Calendar.WEEK_OF_YEAR, -1);
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                calendar.add(Calendar.DAY_OF_WEEK, 6);
                dateto.setText(df.format(calendar.getTime()));
                calendar.add(Calendar.DAY_OF_WEEK, -6); // first day of week

                datefrom.setText(df.format(calendar.getTime()));

                loadItems();
            }
        });

        UserFunctions.styleButton(weekclick, getApplicationContext());

        Button monthclickthis = (Button) findViewById(R.id.monthclickthis);
        monthclickthis.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                Calendar calendar = Calendar.getInstance();
                // getActualMaximum respects month length and leap years, for example 30 for April
                // or 29 for a leap February. dateto is written before the day is reset to the
                // first.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                dateto.setText(df.format(calendar.getTime()));
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                datefrom.setText(df.format(calendar.getTime()));

                loadItems();
            }
        });

        UserFunctions.styleButton(monthclickthis, getApplicationContext());

        Button monthclick = (Button) findViewById(R.id.monthclick);
        monthclick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                Calendar calendar = Calendar.getInstance();
                // Going one month back clamps the day when the earlier month is shorter, so the
                // 31st of March becomes the last day of February. Only then are the first and last
                // days taken.
                calendar.add(Calendar.MONTH, -1);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                dateto.setText(df.format(calendar.getTime()));
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                datefrom.setText(df.format(calendar.getTime()));

                loadItems();
            }
        });

        UserFunctions.styleButton(monthclick, getApplicationContext());

        View divider1 = findViewById(R.id.divider1);
        // Colour and height come from the static linecolor and line values of
        // ListMenuSubItemsActivity.
        divider1.setBackgroundColor(UserFunctions.getColor(ListMenuSubItemsActivity.linecolor));
        int height1 = ListMenuSubItemsActivity.line;
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) divider1.getLayoutParams();
        params1.height = height1;
        divider1.setLayoutParams(params1);

        // A custom font is used only when three conditions hold: textfont names a file in
        // /sdcard/Fonts, the name is longer than four characters, and file read permission is
        // granted. Otherwise the labels keep the layout's font.
        if(settings.contains("textfont") && !settings.getString("textfont",null).equals("")) {
            File fontFile1 = new File("/sdcard/Fonts/"+settings.getString("textfont",null));
            if (fontFile1.exists() && settings.getString("textfont",null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
                Typeface typFace1 = Typeface.createFromFile(fontFile1);

                date.setTypeface(typFace1);
                time1.setTypeface(typFace1);
                who.setTypeface(typFace1);
                time2.setTypeface(typFace1);
                type.setTypeface(typFace1);
                hours.setTypeface(typFace1);
                products.setTypeface(typFace1);
                btwlow.setTypeface(typFace1);
                total.setTypeface(typFace1);
                paid.setTypeface(typFace1);
                btwhigh.setTypeface(typFace1);
                orders.setTypeface(typFace1);
                datefromtext.setTypeface(typFace1);
                datetotext.setTypeface(typFace1);
                btwhighmax.setTypeface(typFace1);
                btwlowmax.setTypeface(typFace1);
                totalmax.setTypeface(typFace1);
            }
        }
        // When the key exists, textfontsize must be an integer string. A value of zero or less
        // leaves the layout's sizes, and a positive value is applied to every label in scaled
        // pixels.
        if(settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize",null)) > 0) {
            date.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            time1.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            who.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            time2.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            hours.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            type.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            products.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            orders.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            total.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            paid.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            btwhigh.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            btwlow.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            datefromtext.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            datetotext.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            btwhighmax.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            btwlowmax.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            totalmax.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
        }

        // Only when the title is shown below the action bar do the column labels take the
        // below-title text colour, and the other labels the below-title background.
        if(showTitleBelow == true) {
            LinearLayout l = (LinearLayout) findViewById(R.id.header);

            date.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
            time1.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
            who.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
            time2.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
            hours.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
            orders.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));

            products.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
            type.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
            total.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
            paid.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
            btwhigh.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
            btwlow.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
            datefromtext.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
            datetotext.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
            btwhighmax.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
            btwlowmax.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
            totalmax.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
        }

        // The picker opens on ACTION_DOWN. Returning false lets the EditText still handle the
        // touch itself.
        datefrom.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    DialogFragment newFragment1 = new DatePickerFragment1();
                    newFragment1.show(getFragmentManager(), "datePicker");
                }
                return false;
            }
        });

        dateto.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    DialogFragment newFragment2 = new DatePickerFragment2();
                    newFragment2.show(getFragmentManager(), "datePicker");
                }
                return false;
            }
        });

        // The screen opens with today's date at both ends, so the first load covers today only.
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();
        datefrom.setText(df.format(calendar.getTime()));
        dateto.setText(df.format(calendar.getTime()));

        // Puts the printer status in the title once before the first load; updateTask repeats this
        // every 10 seconds while the screen is started.
        updateTitleBT();

        loadItems();
    }

    /**
     * Picks the start date. The dialog opens on the current date, and its result goes straight
     * into the static datefrom field.
     */
    public static class DatePickerFragment1 extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);

        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The picker counts months from 0, hence the +1. The text is not zero-padded, so day 5
            // of the third month gives "5-3-" and then the year, which the dd-MM-yyyy parser below
            // still reads.
            String dateString = day + "-" + (month+1) + "-" + year;
            datefrom.setText(dateString);

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            try {
                Date dateto1 = sdf.parse(dateto.getText().toString());
                Date datefrom1 = sdf.parse(datefrom.getText().toString());
                // Move the end date along when the start date is not before it
                if(datefrom1.compareTo(dateto1) >= 0){
                    // Formatting through sdf writes the start date into dateto zero-padded, so
                    // "5-3-" comes back as "05-03-" with the year. The result is a one-day range.
                    final Calendar c2 = Calendar.getInstance();
                    c2.setTime(datefrom1);
                    dateto.setText(sdf.format(c2.getTime()));
                }
            } catch (ParseException e) {
                // On unparsable text the exception is only logged, and dateto keeps its value.
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the end date. It writes only dateto, so an end date chosen before the start is kept as
     * it is.
     */
    public static class DatePickerFragment2 extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog pickerdialog2 = new DatePickerDialog(getActivity(), this, year, month, day);
            pickerdialog2.getDatePicker();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            try {
                sdf.parse(datefrom.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return pickerdialog2;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Uses the same unpadded day-month-year text as the start picker, with the 0-based
            // month raised by one.
            String dateString = day + "-" + (month+1) + "-" + year;
            dateto.setText(dateString);
        }
    }

    /**
     * Asks for confirmation before an export, with the logged-in username added to the message.
     * Only the OK button starts AttemptExport; Cancel just closes the dialog.
     */
    public void showAlert1(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.info));
        builder.setMessage(getResources().getString(R.string.exportrevenuetext)+" "+user.get("username"));
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new AttemptExport().execute();
            }
        });
        builder.show();
    }

    /**
     * Loads the SETTINGS preferences into settings, creates db and styles the action bar.
     * setupView and every task later rely on the settings and db set here.
     */
    public void setGeneral() {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);

        showHeader = settings.getBoolean("showheader", false);

        // With showheader on, the header colours come from UserFunctions. Otherwise the ConOver
        // style and the overlay feature draw a black action bar over the content.
        if(showHeader) {
            UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
        }
        else {
            getTheme().applyStyle(R.style.ConOver, true);
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
            getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);

        db = new DatabaseHandler(getApplicationContext());

        UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
        UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
    }

    /**
     * Gives back, the list and the list group a white background and pads back by 50 pixels at the
     * top. It also stores back and list for the rest of the class.
     */
    public void setBackground() {
        back = (LinearLayout) findViewById(R.id.back);
        list = (ListView) findViewById(R.id.listView);

        list.setBackgroundColor(UserFunctions.getColor("ffffff"));

        back.setBackgroundColor(UserFunctions.getColor("ffffff"));
        ViewGroup vg = (ViewGroup) findViewById(R.id.list);
        vg.setBackgroundColor(UserFunctions.getColor("ffffff"));

        back.setPadding(0, 50, 0, 0);
    }

    /**
     * Styles the titlebelow view from the showtitlebelow settings. Every setting read here with a
     * null default must be present, because the code calls equals or parseInt on it directly.
     */
    public void showTitleBelow() {
        v = (TextView) findViewById(R.id.titlebelow);

        if(showTitleBelow) {
            if(!settings.getString("showtitlebelowfont",null).equals("")) {
                File fontFile = new File("/sdcard/Fonts/"+settings.getString("showtitlebelowfont", null));
                if (fontFile.exists() && settings.getString("showtitlebelowfont",null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
                    Typeface typFace = Typeface.createFromFile(fontFile);
                    v.setTypeface(typFace);
                }
            }
            // A font size of zero or less hides the title below the action bar.
            if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
                v.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize",null)));
            }
            else {
                v.setVisibility(View.GONE);
            }
            v.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));

            GradientDrawable.Orientation bggradient;

            // A value of "1" selects a left-to-right gradient; any other value gives
            // top-to-bottom.
            if(settings.getString("showtitlebelowgradient", null).equals("1")) {
                bggradient = GradientDrawable.Orientation.LEFT_RIGHT;
            }
            else {
                bggradient = GradientDrawable.Orientation.TOP_BOTTOM;
            }

            // Each colour setting is six hex digits of RGB, and subtracting 0x1000000 gives the
            // same colour with full alpha. For example, "ffffff" parses to 0xFFFFFF, which becomes
            // -1, that is 0xFFFFFFFF.
            int[] colors = {
                    Integer.parseInt(settings.getString("showtitlebelowback", null), 16) - 0x1000000,
                    Integer.parseInt(settings.getString("showtitlebelowback1", null), 16) - 0x1000000
            };

            GradientDrawable bg = new GradientDrawable(bggradient, colors);

            // The value "00000000" counts as no background and replaces the gradient with a fully
            // transparent one.
            if(settings.getString("showtitlebelowback", null) != null && settings.getString("showtitlebelowback", null).equals("00000000")) {
                bg = new GradientDrawable(bggradient, new int[] {0x00000000, 0x00000000});
            }

            if(settings.getString("showtitlebelowcorner", null).equals("1")) {
                bg.setCornerRadius(10);
            }

            // The border width is taken in pixels from showtitlebelowborder. Its colour gets the
            // same full-alpha conversion as the background colours.
            bg.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder",null)),
                    Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16) - 0x1000000);

            // 0 aligns left, 1 centres and 2 aligns right. Any other value keeps the view's
            // current gravity.
            if(Integer.parseInt(settings.getString("showtitlebelowalignment",null)) == 0) {
                v.setGravity(Gravity.LEFT);
            }

            if(Integer.parseInt(settings.getString("showtitlebelowalignment",null)) == 1) {
                v.setGravity(Gravity.CENTER);
            }

            if(Integer.parseInt(settings.getString("showtitlebelowalignment",null)) == 2) {
                v.setGravity(Gravity.RIGHT);
            }

            // The side margins are 10 dp plus submenumarginleftright dp, converted to pixels and
            // rounded. Top and bottom get 20 dp each.
            int marginleft = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright",0)));
            int marginright = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright",0)));
            int marginbottom = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(marginleft, marginbottom, marginright, marginbottom);
            v.setLayoutParams(params);
            UserFunctions.setBg(v, bg);

            v.setText(title);
            // The view is made visible again only for a positive size, so a size of zero or less
            // keeps the GONE set earlier.
            if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
                v.setVisibility(View.VISIBLE);
            }
        }
        else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Pads the home icon by percentages of the screen width. It then adds the logoheader image,
     * loaded by ImageLoader, to the list group.
     */
    public void showHeaderLogo(){
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Each padding setting is a percentage of the screen width, top and bottom included. With
        // integer division, a 1080 px wide screen and a value of 5 give 54 px.
        int paddingleft = ((size.x * settings.getInt("headerpaddingleft", 0)) / 100);
        int paddingtop = ((size.x * settings.getInt("headerpaddingtop", 0)) / 100);
        int paddingright = ((size.x * settings.getInt("headerpaddingright", 0)) / 100);
        int paddingbottom = ((size.x * settings.getInt("headerpaddingbottom", 0)) / 100);
        ImageView padding = (ImageView) findViewById(android.R.id.home);
        padding.setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
        _root = (ViewGroup) findViewById(R.id.list);
        _view = new ImageView(this);
        String url = settings.getString("logoheader", null);
        width = size.x;
        height = size.y;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 0;
        // The top margin uses the raw headerpaddingtop setting minus 14, in pixels, not the
        // percentage used for the icon padding above.
        params.topMargin = settings.getInt("headerpaddingtop", 0) - 14;
        _view.setAdjustViewBounds(true);
        _view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        _view.setBackgroundColor(UserFunctions.getColor(null));
        ImageLoader imgLoader = new ImageLoader(getApplicationContext());
        imgLoader.DisplayImage(url, _view);
        _view.setLayoutParams(params);
        _root.addView(_view);
    }

    /**
     * Each return to the foreground redraws the list and restarts polling; onStop ends the
     * polling.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshItems();
        checkOpenOrders();
    }

    private Handler mHandler = new Handler();
    /**
     * Runs one open-order load at once and schedules updateTask for 10 seconds later. Removing
     * pending callbacks first keeps a single polling chain even when onResume runs repeatedly.
     */
    public void checkOpenOrders() {
        new AttemptLoadOpenOrderList().execute();
        mHandler.removeCallbacks(updateTask);
        mHandler.postDelayed(updateTask, 10000);
    }

    // Polls the printer status and open orders every 10 seconds
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            // The task posts itself again after each run, so it keeps going until onStop or
            // checkOpenOrders removes it.
            updateTitleBT();
            new AttemptLoadOpenOrderList().execute();
            mHandler.postDelayed(updateTask,  10000);
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Without this, the handler would keep loading open orders and printing while the screen
        // is not visible.
        mHandler.removeCallbacks(updateTask);
    }

    @Override
    protected void onDestroy() {
        // The static date fields are cleared only if they belong to this instance, so a newer
        // instance that has already set them keeps its references.
        if (datefrom != null && datefrom.getContext() == this) {
            datefrom = dateto = null;
        }
        // Dismisses the load dialog if a load is still running. A dialog left showing when its
        // activity is destroyed leaks that activity's window.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        // Redraws the list after a child screen returns RESULT_OK. It does not reload anything
        // from the server.
        if(resultCode==Activity.RESULT_OK){
            refreshItems();
        }
    }

    /**
     * Empties the shared list and redraws it, so the old rows vanish at once. It then starts
     * AttemptLoadList for the range currently in the date fields.
     */
    public void loadItems() {
        itemsList.clear();
        refreshItems();
        new AttemptLoadList().execute();
    }

    /**
     * Posted through myHandler, which was made on the main thread, so notifyDataSetChanged runs
     * there whichever thread calls refreshItems.
     */
    final Runnable myRunnable = new Runnable() {
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };

    public void refreshItems() {
        myHandler.post(myRunnable);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.export, menu);

        // Tints the export menu icons with the header icon colour taken from the settings.
        MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home closes the screen with no transition animation. Both branches still fall through to
        // the superclass call.
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(0, 0);
        }
        if (id == R.id.export) {
            showAlert1();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes the status text from getStatusBTPrinter and shows it after the title.
     */
    public void updateTitleBT() {
        updateTitle(UserFunctions.getStatusBTPrinter(getApplicationContext()));
    }

    public void updateTitle(String statustext) {
        // With the title below the action bar and its view found, the status goes into that view;
        // otherwise into the activity title. Either way the text is the title, then " - ", then
        // the status.
        if(showTitleBelow && v != null) {
            v.setText(title + " - " + statustext);
        }
        else {
            setTitle(title + " - " + statustext);
        }
    }

    // AsyncTask to Print
    class AttemptPrint extends AsyncTask<String, String, String> {

        boolean failure = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Builds print commands for openordersList from the PRINT preferences. The
            // MainActivity.Zjiang flag picks which of the two print paths runs.
            ArrayList<String> printcommands = new ArrayList<String>();

            // On the Zjiang path, printing goes through MainActivity's mService1 and mService2 and
            // an empty string comes back. The other path returns the status text from getStarCode.
            if(MainActivity.Zjiang) {
                UserFunctions.printZjiang(printcommands, getSharedPreferences("PRINT", Context.MODE_PRIVATE), false, openordersList, MainActivity.mService1, MainActivity.mService2);
                return "";
            }
            else {
                return UserFunctions.getStarCode(UserFunctions.printitems(printcommands, getSharedPreferences("PRINT", Context.MODE_PRIVATE), openordersList, false, db.getParcWithId(user.get("companyid"))), getApplicationContext());
            }
        }

        protected void onPostExecute(String status) {
            // Only the non-Zjiang path reports a status, which is added to the title followed by "
            // (STAR)".
            if(MainActivity.Zjiang == false)
                updateTitle(status+" (STAR)");
        }
    }

    // AsyncTask to Load the open orders and print them
    class AttemptLoadOpenOrderList extends AsyncTask<String, String, String> {

        boolean failure = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {

            // Every poll covers today only, read fresh each time, and asks for type 1 whatever
            // type this screen was opened with.
            HashMap<String, String> parc = db.getParcWithId(user.get("companyid"));
            DateFormat datefromformat = new SimpleDateFormat("dd-MM-yyyy");
            Calendar datefcalendar = Calendar.getInstance();
            try {
                // Building Parameters
                List<NameValuePair> params6 = new ArrayList<NameValuePair>();
                params6.add(new BasicNameValuePair("userid", user.get("id").toString()));
                params6.add(new BasicNameValuePair("parcid", parc.get("id").toString()));
                params6.add(new BasicNameValuePair("language", user.get("lang").toString()));
                params6.add(new BasicNameValuePair("datefrom", datefromformat.format(datefcalendar.getTime())));
                params6.add(new BasicNameValuePair("dateto", datefromformat.format(datefcalendar.getTime())));
                params6.add(new BasicNameValuePair("type", "1"));

                Log.d("TEST", "7");

                String urlopenorders = UserFunctions.getWebserviceUrl("GetOpenOrders");

                JSONObject json3 = jsonParser.makeHttpRequest(urlopenorders, "GET", params6);
                String success;

                if (json3 != null) {
                    success = json3.getString("ErrorCode");
                    // The old list is cleared on any parsed reply. A non-zero ErrorCode therefore
                    // leaves it empty and starts no printing.
                    openordersList.clear();
                    if (success.equals("0")) {
                        JSONArray ordersArray = json3.getJSONArray("OpenOrders");
                        for (int i = 0; i < ordersArray
                                .length(); i++) {
                            JSONObject order = ordersArray.getJSONObject(i);

                            HashMap<String, Object> hash = new HashMap<String, Object>();
                            hash = UserFunctions.putOpenOrders(hash, order);
                            openordersList.add(hash);
                        }
                    }
                    return success;
                }
                else {
                    return null;
                }
            } catch (JSONException e) {
                // A malformed reply gives ERR1000 and a missing reply gives null. Neither one
                // starts printing.
                e.printStackTrace();
                return "ERR1000";
            }
        }

        protected void onPostExecute(String errorCode) {
            // Printing follows every ErrorCode of "0", even when the list of open orders is empty.
            if(errorCode != null && errorCode.equals("0")) {
                new AttemptPrint().execute();
            }
        }
    }

    // AsyncTask to Load List
    class AttemptLoadList extends AsyncTask<String, String, String> {

        boolean failure = false;
        /**
         * Stays null when no reply arrives. onPostExecute then leaves the rows on screen as they
         * are.
         */
        ArrayList<HashMap<String,String>> loadedList = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each run stores a new non-cancelable dialog in pDialog. onPostExecute and onDestroy
            // dismiss the dialog stored here.
            pDialog = new ProgressDialog(RevenueOrdersActivity.this);
            pDialog.setMessage(getResources().getString(R.string.load_status));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            HashMap<String, String> parc = db.getParcWithId(user.get("companyid"));
            // The totals are reset on the background thread before summing. They are read only
            // after this method returns, in onPostExecute.
            btwlowmaxdouble = 0;
            btwhighmaxdouble = 0;
            totalmaxdouble = 0;

            try {
                // Building Parameters
                List<NameValuePair> params6 = new ArrayList<NameValuePair>();
                params6.add(new BasicNameValuePair("userid", user.get("id").toString()));
                params6.add(new BasicNameValuePair("parcid", parc.get("id").toString()));
                params6.add(new BasicNameValuePair("language", user.get("lang").toString()));
                // Reads the EditText fields off the main thread and sends the dates exactly as the
                // fields show them.
                params6.add(new BasicNameValuePair("datefrom", datefrom.getText().toString()));
                params6.add(new BasicNameValuePair("dateto", dateto.getText().toString()));
                params6.add(new BasicNameValuePair("type", type+""));

                Log.d("TEST", "7");

                JSONObject json3 = jsonParser.makeHttpRequest(LIST_URL1, "GET", params6);
                String success;

                if (json3 != null) {
                    success = json3.getString("ErrorCode");
                    // A fresh list is built here and swapped into itemsList only in onPostExecute,
                    // so the adapter's list is never changed from this thread.
                    loadedList = new ArrayList<HashMap<String,String>>();
                    if (success.equals("0")) {
                        JSONArray ordersArray = json3.getJSONArray("RevenueOrders");
                        for (int i = 0; i < ordersArray
                                .length(); i++) {
                            JSONObject order = ordersArray.getJSONObject(i);

                            HashMap<String, String> hash = new HashMap<String, String>();
                            hash = UserFunctions.putRevenueOrders(hash, order);
                            loadedList.add(hash);
                            // An amount may use a comma as its decimal separator, so the comma is
                            // swapped for a dot before parsing; "12,50" adds 12.5. Each row must
                            // carry total, btwhigh and btwlow as numbers, or parsing throws.
                            totalmaxdouble = totalmaxdouble + Double.parseDouble(hash.get("total").toString().replace(",","."));
                            btwhighmaxdouble = btwhighmaxdouble + Double.parseDouble(hash.get("btwhigh").toString().replace(",","."));
                            btwlowmaxdouble = btwlowmaxdouble + Double.parseDouble(hash.get("btwlow").toString().replace(",","."));
                        }
                    }
                    return success;
                }
                else {
                    return null;
                }
            } catch (JSONException e) {
                // If parsing fails part way, the rows added so far stay in loadedList and are
                // still shown, with the ERR1000 code.
                e.printStackTrace();
                return "ERR1000";
            }
        }

        protected void onPostExecute(String errorCode) {
            // The progress dialog is dismissed before any message is shown. It was made
            // non-cancelable, so only this or the screen's destruction closes it.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (loadedList != null) {
                // clear and addAll keep the same list object the adapter was given.
                itemsList.clear();
                itemsList.addAll(loadedList);
            }
            refreshItems();
            if(errorCode != null) {
                if (errorCode.equals("0")) {
                    if (errorCode.equals("ERR1000")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // With ErrorCode "0" and no rows, a no_items toast shows at the top, 150 px
                    // down.
                    if (itemsList.size() == 0) {
                        Toast temp = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
                        temp.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                        temp.show();
                    }

                    // Forces a comma separator whatever the device locale, so 1234.5 becomes
                    // "1234,50" and 0 becomes "0,00". The valuta setting is placed in front.
                    DecimalFormat df = new DecimalFormat("0.00");
                    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                    otherSymbols.setDecimalSeparator(',');
                    df.setDecimalFormatSymbols(otherSymbols);

                    // The three total labels change only on a "0" reply; any other result leaves
                    // their previous values.
                    totalmax.setText(getResources().getString(R.string.total)+": "+settings.getString("valuta", "")+" "+df.format(totalmaxdouble).replace('.', ','));
                    btwhighmax.setText(getResources().getString(R.string.btwhigh)+": "+settings.getString("valuta", "")+" "+df.format(btwhighmaxdouble).replace('.', ','));
                    btwlowmax.setText(getResources().getString(R.string.btwlow)+": "+settings.getString("valuta", "")+" "+df.format(btwlowmaxdouble).replace('.', ','));
                }
                else {
                    // A malformed reply shows the no_items message here. Any other code is turned
                    // into text by Errors.getError.
                    if (errorCode.equals("ERR1000")) {
                        Toast temp = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
                        temp.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                        temp.show();
                    }
                    else {
                        Context context = getApplicationContext();
                        Toast temp = Toast.makeText(context, Errors.getError(errorCode, context), Toast.LENGTH_LONG);
                        temp.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                        temp.show();
                    }
                }
            }
            else {
                // A null result means no reply could be parsed. isOnline decides between the
                // no_server and the no_internet message.
                if (UserFunctions.isOnline(getApplicationContext())) {
                    Toast temp = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
                    temp.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                    temp.show();
                }
                else {
                    Toast temp = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
                    temp.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                    temp.show();
                }
            }
        }
    }

    // AsyncTask to Export
    class AttemptExport extends AsyncTask<String, String, String> {

        boolean failure = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog2 = new ProgressDialog(RevenueOrdersActivity.this);
            pDialog2.setMessage(getResources().getString(R.string.load_status));
            pDialog2.setIndeterminate(false);
            pDialog2.setCancelable(false);
            pDialog2.show();
        }

        @Override
        protected String doInBackground(String... args) {

            // Sends the same user, parc, language and date range as the list load, but no type, to
            // the export service. Only ErrorCode is read from the reply.
            HashMap<String, String> parc = db.getParcWithId(user.get("companyid"));

            try {
                // Building Parameters
                List<NameValuePair> params5 = new ArrayList<NameValuePair>();
                params5.add(new BasicNameValuePair("userid", user.get("id").toString()));
                params5.add(new BasicNameValuePair("parcid", parc.get("id").toString()));
                params5.add(new BasicNameValuePair("language", user.get("lang").toString()));
                params5.add(new BasicNameValuePair("datefrom", datefrom.getText().toString()));
                params5.add(new BasicNameValuePair("dateto", dateto.getText().toString()));

                Log.d("TEST", "7");

                JSONObject json2 = jsonParser.makeHttpRequest(LIST_URL2, "GET", params5);
                String success;

                if (json2 != null) {
                    success = json2.getString("ErrorCode");
                    return success;
                }
                else {
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "ERR1000";
            }
        }

        protected void onPostExecute(String errorCode) {
            // Dismissed without a check, since it is the dialog this task showed in its own
            // onPreExecute.
            pDialog2.dismiss();
            refreshItems();
            if(errorCode != null) {
                if (errorCode.equals("0")) {
                    if (errorCode.equals("ERR1000")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // This check looks at the rows already on screen, not at anything the export
                    // returned.
                    if (itemsList.size() == 0) {
                        Toast temp = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
                        temp.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                        temp.show();
                    }

                    // A "0" code confirms the export request with the exportrevenuesend message.
                    if(errorCode.equals("0")) {
                        Toast temp = Toast.makeText(getApplicationContext(), getResources().getString(R.string.exportrevenuesend), Toast.LENGTH_LONG);
                        temp.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                        temp.show();
                    }
                }
                else {
                    if (errorCode.equals("ERR1000")) {
                        Toast temp = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
                        temp.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                        temp.show();
                    }
                    else {
                        Context context = getApplicationContext();
                        Toast temp = Toast.makeText(context, Errors.getError(errorCode, context), Toast.LENGTH_LONG);
                        temp.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                        temp.show();
                    }
                }
            }
            else {
                if (UserFunctions.isOnline(getApplicationContext())) {
                    Toast temp = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
                    temp.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                    temp.show();
                }
                else {
                    Toast temp = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
                    temp.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                    temp.show();
                }
            }
        }
    }

    // AsyncTask to Background Image
    class AttemptBackground extends AsyncTask<String, String, Drawable> {

        boolean failure = false;

        @Override
        protected Drawable doInBackground(String... args) {
            // Reads generalbackgroundimage fresh from SETTINGS. An IOException during the fetch
            // gives null, which then clears back's background.
            String url = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getString("generalbackgroundimage", null);

            try {
                return UserFunctions.drawableFromUrl(url);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
        }

        protected void onPostExecute(Drawable image) {
            // setBackground exists only from Jelly Bean (API 16), so older versions use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                back.setBackgroundDrawable(image);
            } else {
                back.setBackground(image);
            }
        }
    }

    private class LoadBackground extends AsyncTask<String, Void, Drawable> {
        private String imageUrl, imageName;

        public LoadBackground(String url, String file_name) {
            this.imageUrl = url;
            this.imageName = file_name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Drawable doInBackground(String... args) {

            try {
                // The result of getContent is cast to an InputStream and decoded into a Drawable
                // named imageName. A malformed URL or a failed read is logged and gives null.
                return Drawable.createFromStream((InputStream)this.fetch(this.imageUrl), this.imageName);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        private Object fetch(String address) throws MalformedURLException,IOException {
            return new URL(address).getContent();
        }

        @Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);
            // scroll receives the image only when that field has been set.
            if(scroll != null) {
                scroll.setBackgroundDrawable (result);
            }
            if(list != null) {
                list.setBackgroundColor(UserFunctions.getColor(""));
            }
        }
    }
}
