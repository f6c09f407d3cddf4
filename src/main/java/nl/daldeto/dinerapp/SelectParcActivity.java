/*
 * Shows a selectable list of parcs whose content and styling come from a JSON string stored under
 * "parcs" in the "Selectparc" preferences, and switches the app to the parc the user taps. The
 * "Type" value picks the widget: "3" fills a ListView through a SectionSelectParcAdapter grouped
 * by discount, while "0", "1", "2", "4" and "5" fill a GridView through a ListSelectAdapter.
 * Parsed entries live in three lists that share the same maps: origitemsList keeps the startup
 * set, itemsList is the base the filters start from, and tempitemsList is what is displayed. Every
 * filter rebuilds tempitemsList and ends in setupList, which posts myRunnable to rebind the
 * adapter. AttemptLoad replaces the base list with parcs near the stored location, and a tap runs
 * AttemptUpdate, which stores the chosen parc's data in the database and preferences before
 * opening MainActivity.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.ListSelectAdapter;
import nl.daldeto.dinerapp.library.SectionSelectParcAdapter;
import nl.daldeto.dinerapp.library.TransactionObject;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectParcActivity extends Activity {
	JSONParser jsonParser = new JSONParser();
	
    /**
     * Shared by AttemptLoad and AttemptUpdate: each onPreExecute assigns a new dialog here and the
     * matching onPostExecute dismisses whatever this field holds.
     */
    private ProgressDialog pDialog;
	
	ListView listView;
	GridView list;
	
	String catid;
	String headcatid;
	String title;
	
	/**
	 * Base list for the filters. It starts with the same maps as origitemsList, is refilled from
	 * origitemsList whenever filter gets text shorter than four characters, and is replaced as a
	 * whole by a successful AttemptLoad.
	 */
	ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
	/**
	 * Entries parsed from the stored JSON at startup; once setupView has filled it, the rest of
	 * the class only reads it, so it is the fallback that filter restores from.
	 */
	ArrayList<HashMap<String, String>> origitemsList = new ArrayList<HashMap<String, String>>();
	
	Spinner spinner;
	
	Spinner filterkitchen;
	ArrayAdapter<String> spinnerArrayAdapter;
	
	Spinner filterzip;
	ArrayAdapter<String> spinnerArrayAdapterZip;
	
	/**
	 * Distinct non-empty comma-separated pieces of every entry's Filter value, sorted as strings,
	 * with "Alles" inserted at index 0 for the zip spinner.
	 */
	ArrayList<String> ziplist;
	/**
	 * Built only for type "4": "Alles" first, then the TypeKitchen strings in JSON order.
	 */
	ArrayList<String> kitchenlist;

	private SectionSelectParcAdapter mAdapter;
	ListSelectAdapter adapter;
	SharedPreferences settings;
	DatabaseHandler db;
	String visualtype;
	
	/**
	 * Gate for the zip TextWatcher; AttemptLoad sets it false while writing the returned zip into
	 * the field, so that programmatic change does not run filter over the list it just loaded.
	 */
	Boolean editZip;
	
	ImageButton but;
	ImageButton butperc;
	ImageButton butfilter;

	EditText zip;
	
	/**
	 * Zip string from the GetParcsNearby response, written in AttemptLoad's background step and
	 * read in its onPostExecute.
	 */
	String zipparcs;
	
	/**
	 * Set by AttemptUpdate when the chosen parc differs from the stored companyid and the user's
	 * admin is "true" while isadmin is "false"; both tasks' onPostExecute then show the noadmin
	 * toast. No code here sets it back to false.
	 */
	boolean showmessage;

	/**
	 * Created with the activity on the main thread, so myRunnable posted to it rebinds adapters on
	 * that thread.
	 */
	final Handler myHandler=new Handler();
	
	/**
	 * Overwritten in setupView from the "Location" preferences, where a missing key yields null
	 * rather than these empty defaults.
	 */
	String longitude="";
	String latitude="";
	String accuracy="";
	/**
	 * The displayed list. Each ListSelectAdapter is handed this same object, so the filters clear
	 * and refill it in place instead of assigning a new list.
	 */
	ArrayList<HashMap<String, String>> tempitemsList;
	/**
	 * Read from the "filterparczip" intent extra, false when absent: true selects the free-text
	 * zip field with its location button, false selects the zip spinner.
	 */
	Boolean filter;
	/**
	 * A spinner reports a selection once when its adapter is attached; these flags swallow that
	 * first callback so only later selections run filterKitchen or filterZip.
	 */
	boolean startup=true;
	boolean startupzip=true;
	
	/**
	 * Company id of the last tapped entry, sent as "company" by AttemptUpdate.
	 */
	String parcid;
	
	/**
	 * Stays true unless the intent carries "choice" equal to "0"; passed to every
	 * ListSelectAdapter this activity creates.
	 */
	Boolean choice=true;
	
	HashMap<String, String> user;
	
	String filterstring;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		setupView();
		
	}

    public void setupView() {
        // Must run first: settings and db are assigned only in setGeneral and are used further
        // down this method and in the click handlers.
        setGeneral();
        setContentView(R.layout.activity_selectparc);
        setBackground();

        // Coordinates stored under Lati, Longi and Accu; each value is null if it was never
        // stored.
        SharedPreferences prefs = getSharedPreferences("Location", 0);
        latitude = prefs.getString("Lati", null);
        longitude = prefs.getString("Longi", null);
        accuracy = prefs.getString("Accu", null);

        TextView lblText = (TextView) findViewById(R.id.textView);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);

        prefs = getSharedPreferences("Selectparc", 0);
        // Expected to be a JSON object holding Type, colors, fonts, header settings and the Parcs
        // and TypeKitchen arrays; a missing key or unparsable value raises JSONException and skips
        // the rest of the block.
        String selectparcs = prefs.getString("parcs", "0");
        org.json.JSONObject json = new org.json.JSONObject();

        tempitemsList = new ArrayList<HashMap<String, String>>();

        zip = (EditText) findViewById(R.id.zip);

        but = (ImageButton) findViewById(R.id.but);

        butperc = (ImageButton) findViewById(R.id.butperc);
        butfilter = (ImageButton) findViewById(R.id.butfilter);

        filterkitchen = (Spinner) findViewById(R.id.filterkitchen);

        filterzip = (Spinner) findViewById(R.id.filterzip);

        ziplist = new ArrayList<String>();
        kitchenlist = new ArrayList<String>();

        if (selectparcs != null) {
            try {
                json = new org.json.JSONObject(selectparcs);

                // Type chooses the widget: "3" uses the ListView, and "0", "1", "2", "4" and "5"
                // use the GridView; later checks throughout the class branch on the same string.
                visualtype = json.getString("Type").toString();

                if (visualtype.equals("0") || visualtype.equals("1") || visualtype.equals("2") || visualtype.equals("4") || visualtype.equals("5")) {
                    list = (GridView) findViewById(R.id.gridView);

                    list.setNumColumns(json.getInt("NumberColumns"));

                    // Colors are stored as hex without alpha, and adding 0xFF000000 makes them
                    // opaque. Example: "FF0000" parses to 0x00FF0000 and becomes 0xFFFF0000. A
                    // value above 7FFFFFFF throws NumberFormatException, which the JSONException
                    // catch below does not handle.
                    list.setBackgroundColor(Integer.parseInt(json.getString("BackParc").toString(), 16) + 0xFF000000);
                }

                if (visualtype.equals("3")) {
                    listView = (ListView) findViewById(R.id.listView);
                    listView.setBackgroundColor(Integer.parseInt(json.getString("BackParc").toString(), 16) + 0xFF000000);
                }

                RelativeLayout rel = (RelativeLayout) findViewById(R.id.rel);
                rel.setBackgroundColor(Integer.parseInt(json.getString("BackParc").toString(), 16) + 0xFF000000);

                LinearLayout title = (LinearLayout) findViewById(R.id.title);
                title.setBackgroundColor(Integer.parseInt(json.getString("BackParc").toString(), 16) + 0xFF000000);

                RelativeLayout filterheader = (RelativeLayout) findViewById(R.id.filterheader);
                filterheader.setBackgroundColor(Integer.parseInt(json.getString("BackParc").toString(), 16) + 0xFF000000);

                // The zip field uses the header text color for both its text and its hint.
                zip.setTextColor(Integer.parseInt(json.getString("HeaderColor").toString(), 16) + 0xFF000000);
                zip.setHintTextColor(Integer.parseInt(json.getString("HeaderColor").toString(), 16) + 0xFF000000);
                zip.setTextSize(16);

                GradientDrawable.Orientation orientation;

                // Header background: a two-color gradient from HeaderBack to HeaderBack1, left to
                // right when HeaderGradient is "1" and top to bottom otherwise, with 10-pixel
                // corners when HeaderCorner is "1" and a border HeaderBorder pixels wide.
                if (json.getString("HeaderGradient").toString().equals("1")) {
                    orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                } else {
                    orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                }
                int[] colors = {Integer.parseInt(json.getString("HeaderBack").toString(), 16) + 0xFF000000, Integer.parseInt(json.getString("HeaderBack1").toString(), 16) + 0xFF000000};
                GradientDrawable gd = new GradientDrawable(orientation, colors);
                if (json.getString("HeaderCorner").toString().equals("1")) {
                    gd.setCornerRadius(10f);
                }
                gd.setStroke(Integer.parseInt(json.getString("HeaderBorder").toString()), Integer.parseInt(json.getString("HeaderBorderColor").toString(), 16) + 0xFF000000);

                // An empty Image selects a text header styled from the Header keys; otherwise the
                // image is loaded from its URL and the text view is hidden.
                if (json.getString("Image").toString().equals("")) {
                    imageView.setVisibility(View.GONE);

                    lblText.setText(json.getString("Text").toString());
                    lblText.setTextColor(Integer.parseInt(json.getString("HeaderColor").toString(), 16) + 0xFF000000);

                    if (!json.getString("HeaderFont").toString().equals("")) {
                        // The header font is read from /sdcard/Fonts/ and applied only when that
                        // file exists and the name is longer than four characters.
                        File file = new File("/sdcard/Fonts/" + json.getString("HeaderFont").toString());
                        if (file.exists() && json.getString("HeaderFont").toString().length() > 4) {
                            Typeface myTypeface;
                            myTypeface = Typeface.createFromFile(file);
                            lblText.setTypeface(myTypeface);
                        }
                    }

                    // A size of zero or less keeps the layout's text size.
                    if (Integer.parseInt(json.getString("HeaderFontSize").toString()) > 0) {
                        lblText.setTextSize(Integer.parseInt(json.getString("HeaderFontSize").toString()));
                    }

                    lblText.setPadding(20, 10, 20, 10);

                    // 0 aligns left, 1 centers and 2 aligns right; any other value keeps the
                    // current gravity.
                    int alignment = Integer.parseInt(json.getString("HeaderAlignment").toString());
                    if (alignment == 0) {
                        lblText.setGravity(Gravity.LEFT);
                    }
                    if (alignment == 1) {
                        lblText.setGravity(Gravity.CENTER);
                    }
                    if (alignment == 2) {
                        lblText.setGravity(Gravity.RIGHT);
                    }

                    setBg(lblText, gd);
                } else {
                    lblText.setVisibility(View.GONE);

                    String url = json.getString("Image").toString();

                    Context context = getApplicationContext();
                    ImageLoader imgLoader = new ImageLoader(context);
                    imgLoader.DisplayImage(url, imageView);

                    // Both gradient stops use Back, so the image gets a flat background.
                    int[] colors1 = {Integer.parseInt(json.getString("Back").toString(), 16) + 0xFF000000, Integer.parseInt(json.getString("Back").toString(), 16) + 0xFF000000};
                    setBg(imageView, new GradientDrawable(orientation, colors1));
                }

                // Type "1" hides the filter header and shows the text header even when an image
                // header was set up above, repeating the same text styling.
                if (visualtype.equals("1")) {
                    filterheader.setVisibility(View.GONE);
                    lblText.setVisibility(View.VISIBLE);

                    lblText.setText(json.getString("Text").toString());
                    lblText.setTextColor(Integer.parseInt(json.getString("HeaderColor").toString(), 16) + 0xFF000000);

                    if (!json.getString("HeaderFont").toString().equals("")) {
                        File file = new File("/sdcard/Fonts/" + json.getString("HeaderFont").toString());
                        if (file.exists() && json.getString("HeaderFont").toString().length() > 4) {
                            Typeface myTypeface;
                            myTypeface = Typeface.createFromFile(file);
                            lblText.setTypeface(myTypeface);
                        }
                    }

                    if (Integer.parseInt(json.getString("HeaderFontSize").toString()) > 0) {
                        lblText.setTextSize(Integer.parseInt(json.getString("HeaderFontSize").toString()));
                    }

                    lblText.setPadding(20, 10, 20, 10);

                    int alignment = Integer.parseInt(json.getString("HeaderAlignment").toString());
                    if (alignment == 0) {
                        lblText.setGravity(Gravity.LEFT);
                    }
                    if (alignment == 1) {
                        lblText.setGravity(Gravity.CENTER);
                    }
                    if (alignment == 2) {
                        lblText.setGravity(Gravity.RIGHT);
                    }

                    setBg(lblText, gd);

                }
                // Each Parcs element becomes one map through UserFunctions.putSelectParc, and that
                // map object is put into all three lists, so a change to a map shows in each of
                // them.
                if (!json.isNull("Parcs")) {
                    if (json.getJSONArray("Parcs").length() > 0) {
                        JSONArray selectparclist = json.getJSONArray("Parcs");

                        for (int i = 0; i < selectparclist.length(); i++) {

                            JSONObject c = selectparclist.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<String, String>();

                            map = UserFunctions.putSelectParc(map, c);

                            origitemsList.add(map);
                            itemsList.add(map);

                            tempitemsList.add(map);
                        }

                        String[] zipar;

                        // Collects the zip spinner values. Example: Filter values "5678,1234" and
                        // "1234,,9" yield the pieces 5678, 1234, 1234, empty and 9; the duplicate
                        // and the empty piece are skipped, sorting gives ["1234", "5678", "9"],
                        // then "Alles" is inserted at index 0. The local zip inside this loop
                        // hides the EditText field of the same name.
                        for (int i = 0; i < itemsList.size(); i++) {
                            zipar = itemsList.get(i).get("Filter").split(",");
                            for (int j = 0; j < zipar.length; j++) {
                                String zip = zipar[j].toString();
                                if (!ziplist.contains(zip) && zip.length() > 0) {

                                    ziplist.add(zip);

                                }
                            }
                        }

                        Collections.sort(ziplist);

                        // Index 0 is the catch-all entry: filterZip turns position 0 into an empty
                        // search string, which every Filter value contains.
                        ziplist.add(0, "Alles");

                    }
                }

                if (visualtype.equals("4")) {
                    if (!json.isNull("TypeKitchen")) {
                        if (json.getJSONArray("TypeKitchen").length() > 0) {
                            // Added only when TypeKitchen is non-empty, so the kitchen spinner
                            // stays hidden when there is nothing to pick.
                            kitchenlist.add("Alles");

                            JSONArray keukenlist = json.getJSONArray("TypeKitchen");

                            for (int i = 0; i < keukenlist.length(); i++) {

                                kitchenlist.add(keukenlist.getString(i));

                            }
                        }
                    }
                }

            } catch (JSONException e) {
                // Errors are only logged; whatever was styled or parsed before the failing key
                // stays as it is.
                e.printStackTrace();
            }

        }

        // Both spinners start hidden; the kitchen one is shown for type "4" when it has values,
        // the zip one when filter is false.
        filterkitchen.setVisibility(View.GONE);
        filterzip.setVisibility(View.GONE);

        if (visualtype.equals("3")) {

            listView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                    // Only positions whose view type is 0 select a parc; taps on other rows do
                    // nothing.
                    if (mAdapter.getItemViewType(position) == 0) {

                        parcid = mAdapter.getItem(position).getCompId();

                        String filter = mAdapter.getItem(position).getFilter();

                        // The tapped entry's Filter and the current zip text are committed to
                        // SETTINGS before AttemptUpdate starts, so they are stored even if the
                        // update fails.
                        Editor editor = settings.edit();

                        String filterz = zip.getText().toString();

                        editor.putString("filtercomp", filter);
                        editor.putString("filterzip", filterz);
                        editor.commit();

                        new AttemptUpdate().execute();

                    }

                }
            });

        }

        if (visualtype.equals("0") || visualtype.equals("1") || visualtype.equals("2") || visualtype.equals("4") || visualtype.equals("5")) {
            list.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                    // The position indexes tempitemsList directly because the grid's adapter is
                    // built on that list.
                    HashMap<String, String> map = tempitemsList.get(position);
                    parcid = map.get("Companyid").toString();

                    Editor editor = settings.edit();

                    String filterz = zip.getText().toString();

                    editor.putString("filtercomp", map.get("Filter").toString());
                    editor.putString("filterzip", filterz);
                    editor.commit();

                    new AttemptUpdate().execute();

                }
            });

        }

        if (visualtype.equals("4")) {
            if (kitchenlist != null) {
                if (kitchenlist.size() > 0) {
                    filterkitchen.setVisibility(View.VISIBLE);

                    Context context = getApplicationContext();
                    // Both spinner adapters style rows from the SETTINGS preferences on every
                    // bind: textfont is loaded from /sdcard/Fonts/ only when
                    // UserFunctions.readFilePermission allows it, and textfontsize must parse as
                    // an integer or the bind throws NumberFormatException.
                    spinnerArrayAdapter = new ArrayAdapter<String>(context, R.layout.spinner, kitchenlist) {
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);

                            SharedPreferences pref = getSharedPreferences("SETTINGS", 0);

                            if (pref.contains("textfont")) {
                                if (!pref.getString("textfont", null).equals("")) {
                                    File fontFile = new File("/sdcard/Fonts/" + pref.getString("textfont", null));

                                    if (fontFile.exists() && pref.getString("textfont", null).length() > 4) {

                                        if (UserFunctions.readFilePermission(getApplicationContext())) {
                                            Typeface myTypeface2;
                                            myTypeface2 = Typeface.createFromFile(fontFile);
                                            ((TextView) view).setTypeface(myTypeface2);

                                            ((TextView) view).setTextColor(Color.parseColor("#00000000"));
                                        }
                                    }
                                }
                            }

                            if (pref.contains("textfontsize")) {
                                if (Integer.parseInt(pref.getString("textfontsize", null)) > 0) {
                                    ((TextView) view).setTextSize(0f);
                                }
                            }

                            ((TextView) view).setTextColor(Color.parseColor("#00000000"));

                            return view;
                        }


                        // Styles the items of the opened drop-down list
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View view = super.getDropDownView(position, convertView, parent);

                            SharedPreferences pref = getSharedPreferences("SETTINGS", 0);

                            if (pref.contains("textfont")) {
                                if (!pref.getString("textfont", null).equals("")) {
                                    File fontFile = new File("/sdcard/Fonts/" + pref.getString("textfont", null));

                                    if (fontFile.exists() && pref.getString("textfont", null).length() > 4) {
                                        if (UserFunctions.readFilePermission(getApplicationContext())) {
                                            Typeface myTypeface2;
                                            myTypeface2 = Typeface.createFromFile(fontFile);
                                            ((TextView) view).setTypeface(myTypeface2);
                                        }
                                    }

                                }
                            }

                            // In the open list, a positive textfontsize becomes the row's text
                            // size.
                            if (pref.contains("textfontsize")) {
                                if (Integer.parseInt(pref.getString("textfontsize", null)) > 0) {
                                    ((TextView) view).setTextSize(Integer.parseInt(pref.getString("textfontsize", null)));
                                }
                            }

                            return view;
                        }

                    };
                    spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);

                    filterkitchen.setAdapter(spinnerArrayAdapter);

                    filterkitchen.setOnItemSelectedListener(new OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The first call comes from attaching the adapter and is skipped;
                            // later calls filter by the chosen kitchen.
                            if (startup == false) {
                                filterKitchen(kitchenlist.get(position), position);
                            }
                            startup = false;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });
                }
            }
        }

        if (visualtype.equals("5")) {

            try {
                // Type "5" replaces the filter header with a search field whose icon runs
                // filterParcs on the typed text.
                ImageButton filtericon = (ImageButton) findViewById(R.id.filtericon);
                EditText filterstr = (EditText) findViewById(R.id.filtersearch);

                filterstr.setTextColor(Integer.parseInt(json.getString("HeaderColor").toString(), 16) + 0xFF000000);
                filterstr.setHintTextColor(Integer.parseInt(json.getString("HeaderColor").toString(), 16) + 0xFF000000);
                filterstr.setTextSize(16);

                filtericon.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        filterParcs(filterstr.getText().toString());
                    }
                });

                ((RelativeLayout) findViewById(R.id.filterheader)).setVisibility(View.GONE);

                filtericon.setColorFilter(Integer.parseInt(json.getString("FilterButtons").toString(), 16) + 0xFF000000, PorterDuff.Mode.SRC_ATOP);
            } catch (JSONException e) {
            }
        } else {
            // Every other type hides the search block.
            RelativeLayout filterparcs = (RelativeLayout) findViewById(R.id.filterparcs);
            filterparcs.setVisibility(View.GONE);

        }

        // The activity must be started with extras, since getExtras returns null when there are
        // none.
        Bundle extras = getIntent().getExtras();

        filter = extras.getBoolean("filterparczip");

        if (extras.containsKey("choice")) {
            if (extras.getString("choice").equals("0")) {
                choice = false;
            }
        }

        if (visualtype.equals("0") || visualtype.equals("1") || visualtype.equals("2") || visualtype.equals("4") || visualtype.equals("5")) {

            // For grid types the display list starts empty; with filter true, setting the saved
            // zip text below fills it through the watcher.
            tempitemsList.clear();

            adapter = new ListSelectAdapter(SelectParcActivity.this, tempitemsList, choice);

            list.setAdapter(adapter);
        }

        try {
            // FilterButtons tints all three buttons; SRC_ATOP keeps each icon's shape and replaces
            // its color.
            butfilter.setColorFilter(Integer.parseInt(json.getString("FilterButtons").toString(), 16) + 0xFF000000, PorterDuff.Mode.SRC_ATOP);
            butperc.setColorFilter(Integer.parseInt(json.getString("FilterButtons").toString(), 16) + 0xFF000000, PorterDuff.Mode.SRC_ATOP);
            but.setColorFilter(Integer.parseInt(json.getString("FilterButtons").toString(), 16) + 0xFF000000, PorterDuff.Mode.SRC_ATOP);
        } catch (JSONException ex) {
        }


        butperc.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                filterPerc();

            }
        });

        user = db.getUserDetails();

        // The watcher is registered before the saved zip text is set below, so restoring that text
        // runs filter once and fills the list.
        editZip = true;

        zip.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editZip) {

                    filter(s);

                }

            }
        });

        // Free-text mode: the field shows the last saved zip and the location button runs
        // AttemptLoad.
        if (filter) {
            zip.setVisibility(View.VISIBLE);

            zip.setText(settings.getString("filterzip", null));

            but.setVisibility(View.VISIBLE);

            but.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    new AttemptLoad().execute();
                }
            });

            // The location button is hidden when the stored latitude is "0" or the text "null".
            if (latitude.equals("0") || latitude.equals("null")) {
                but.setVisibility(View.GONE);
            }
        } else {
            // Spinner mode: zip choices come from ziplist, and the text field is hidden after the
            // list has been drawn once.
            but.setVisibility(View.VISIBLE);
            filterzip.setVisibility(View.VISIBLE);

            Context context = getApplicationContext();
            spinnerArrayAdapterZip = new ArrayAdapter<String>(context, R.layout.spinner, ziplist) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    SharedPreferences pref = getSharedPreferences("SETTINGS", 0);

                    if (pref.contains("textfont")) {
                        if (!pref.getString("textfont", null).equals("")) {
                            File fontFile = new File("/sdcard/Fonts/" + pref.getString("textfont", null));

                            if (fontFile.exists() && pref.getString("textfont", null).length() > 4) {
                                if (UserFunctions.readFilePermission(getApplicationContext())) {
                                    Typeface myTypeface2;
                                    myTypeface2 = Typeface.createFromFile(fontFile);
                                    ((TextView) view).setTypeface(myTypeface2);

                                    ((TextView) view).setTextColor(Color.parseColor("#00000000"));
                                }
                            }
                        }
                    }

                    if (pref.contains("textfontsize")) {
                        if (Integer.parseInt(pref.getString("textfontsize", null)) > 0) {
                            ((TextView) view).setTextSize(0f);
                        }
                    }

                    ((TextView) view).setTextColor(Color.parseColor("#00000000"));

                    return view;
                }


                // Styles the items of the opened drop-down list
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);

                    SharedPreferences pref = getSharedPreferences("SETTINGS", 0);

                    if (pref.contains("textfont")) {
                        if (!pref.getString("textfont", null).equals("")) {
                            File fontFile = new File("/sdcard/Fonts/" + pref.getString("textfont", null));

                            if (fontFile.exists() && pref.getString("textfont", null).length() > 4) {
                                if (UserFunctions.readFilePermission(getApplicationContext())) {
                                    Typeface myTypeface2;
                                    myTypeface2 = Typeface.createFromFile(fontFile);
                                    ((TextView) view).setTypeface(myTypeface2);
                                }
                            }
                        }
                    }

                    if (pref.contains("textfontsize")) {
                        if (Integer.parseInt(pref.getString("textfontsize", null)) > 0) {
                            ((TextView) view).setTextSize(Integer.parseInt(pref.getString("textfontsize", null)));
                        }
                    }

                    return view;
                }

            };
            spinnerArrayAdapterZip.setDropDownViewResource(R.layout.spinner_dropdown);

            filterzip.setAdapter(spinnerArrayAdapterZip);

            filterzip.setOnItemSelectedListener(new OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (startupzip == false) {
                        // Skips the selection made when the adapter is attached, as the kitchen
                        // spinner does.
                        filterZip(ziplist.get(position), position);
                    }

                    startupzip = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            setupList();

            zip.setVisibility(View.GONE);

        }

    }

	public void setBackground() {
		
		
	}

	/**
	 * Assigns settings to the "SETTINGS" preferences and opens db; setupView calls it before
	 * anything else.
	 */
	public void setGeneral() {
		
		settings = getSharedPreferences("SETTINGS", 0);
		
		db = new DatabaseHandler(getApplicationContext());
		
	}
	
	/**
	 * Sets a view's background with setBackgroundDrawable below API 16 (Jelly Bean), where
	 * setBackground does not exist, and with setBackground from then on.
	 */
	@SuppressWarnings("deprecation")
    private static void setBg(View layout, GradientDrawable gd) {
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {
			layout.setBackgroundDrawable(gd);
		} else {
			layout.setBackground(gd);
		}

	}


	/**
	 * Zip text filter used by the text watcher, and by filterKitchen and filterZip in free-text
	 * mode. Text shorter than four characters first resets itemsList to origitemsList, undoing an
	 * AttemptLoad result. Empty text shows every original entry; otherwise only entries whose
	 * whole Filter value equals the text are shown. Example: typing "12" after a load restores the
	 * startup list and shows only entries whose Filter is exactly "12"; a Filter of "1234,5678"
	 * never matches "1234".
	 */
	public void filter(CharSequence s) {

		
		tempitemsList.clear();
		
		if(s.length()<4){
			itemsList.clear();
			
			for(int i=0;i<origitemsList.size();i++){
				itemsList.add(origitemsList.get(i));
			}
		}
		 
		if (s.length() == 0) {
			for(int i=0;i<origitemsList.size();i++){
				tempitemsList.add(origitemsList.get(i));
			}
		} 
		else {
	    	for(int i=0;i<itemsList.size();i++){
	    		if(itemsList.get(i).get("Filter").toString().equals(s.toString())){
	    			tempitemsList.add(itemsList.get(i));
	    		}
	    	}
	    }

		setupList();
	}
	
	/**
	 * Orders the displayed list by Discount, highest first, and within equal discounts puts
	 * Customer "true" before "false". The loop finds the first neighboring pair out of ascending
	 * order, swaps it and rescans from the start until a pass makes no swap; the reverse then
	 * flips the order. Example: discounts [10, 20, 5] become [10, 5, 20], then [5, 10, 20], then
	 * [20, 10, 5]. Every Discount must parse as an integer.
	 */
	public void filterPerc() {
		
		boolean restart=true;
		while(restart){
			restart=false;
			for(int i=0;i<tempitemsList.size();i++){
				// The last index has no right neighbor, so it is compared only as the second
				// element of a pair.
				if(i<tempitemsList.size() - 1){

				int perc = Integer.parseInt(tempitemsList.get(i).get("Discount"));
				
				int perc1 = Integer.parseInt(tempitemsList.get(i+1).get("Discount"));
				
				if(perc>perc1){
					Collections.swap(tempitemsList, i, i+1);
					restart=true;
					break;
				} else if(perc==perc1){
					if(tempitemsList.get(i).get("Customer").toLowerCase().equals("true") && tempitemsList.get(i+1).get("Customer").toLowerCase().equals("false")){
						Collections.swap(tempitemsList, i, i+1);
						restart=true;
						break;
					}
				}
			}
			}
		}
		
		Collections.reverse(tempitemsList);
		
		setupList();

	}

	/**
	 * Position 0 ("Alles") becomes an empty string, which every Kitchen value contains. The
	 * display list is first rebuilt from the zip text in free-text mode, or from itemsList
	 * otherwise, so a kitchen choice narrows the current zip result rather than the previous
	 * kitchen result. Matching is a case-insensitive substring test: "pizza" keeps an entry whose
	 * Kitchen is "Pasta, Pizza".
	 */
	public void filterKitchen(String name, int id) {
		if (id == 0) {
			name = "";
		}

		if (filter) {
			// filter calls setupList itself, so in this mode the list is redrawn twice.
			filter(zip.getText());
		} else {
			tempitemsList.clear();
			for (int i = 0; i < itemsList.size(); i++) {
				tempitemsList.add(itemsList.get(i));
			}
		}

		// Matches are gathered in a separate list and copied back because tempitemsList is being
		// read by the loop and is the adapter's own list.
		List<HashMap<String, String>> kitchen = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < tempitemsList.size(); i++) {
			if (tempitemsList.get(i).get("Kitchen").toString().toLowerCase().contains(name.toString().toLowerCase())) {
				kitchen.add(tempitemsList.get(i));
			}
		}

		tempitemsList.clear();

		for (int i = 0; i < kitchen.size(); i++) {
			tempitemsList.add(kitchen.get(i));
		}
		setupList();
	}
	
	/**
	 * Same steps as filterKitchen, but matched against Filter: position 0 keeps every entry, and
	 * "12" keeps an entry with Filter "1234,5678" because the test is a substring match. The local
	 * list named zip hides the EditText field inside this method.
	 */
	public void filterZip(String name, int id) {
		if(id==0){
			name="";
		}
		
		if(filter){
			filter(zip.getText());
		} else {
			tempitemsList.clear();
			for(int i=0;i<itemsList.size();i++){
				tempitemsList.add(itemsList.get(i));
			}
		}
		
		List<HashMap<String, String>> zip = new  ArrayList<HashMap<String, String>>();
		
		for(int i=0;i<tempitemsList.size();i++){
			if(tempitemsList.get(i).get("Filter").toString().toLowerCase().contains(name.toString().toLowerCase())){
				zip.add(tempitemsList.get(i));
			} 
		}
		
		tempitemsList.clear();
		
		for(int i=0;i<zip.size();i++){
			tempitemsList.add(zip.get(i));
		}
		setupList();
	}

	/**
	 * Search for type "5": starts from the full itemsList, ignoring earlier filters, and keeps
	 * entries whose Filter contains the text regardless of case. For type "5" an empty search
	 * shows nothing rather than everything, and any empty result shows the no_items toast.
	 */
	public void filterParcs(String name) {
		tempitemsList.clear();
		for (int i = 0; i < itemsList.size(); i++) {
			tempitemsList.add(itemsList.get(i));
		}

		List<HashMap<String, String>> zip = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < tempitemsList.size(); i++) {
			if (tempitemsList.get(i).get("Filter").toString().toLowerCase().contains(name.toString().toLowerCase())) {
				zip.add(tempitemsList.get(i));
			}
		}

        if(visualtype.equals("5")){
            if(name.length()==0){
                zip.clear();
            }
        }

		if (zip.size() == 0) {
			Toast toastimg = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
			toastimg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
			toastimg.show();
		}

		tempitemsList.clear();

		for (int i = 0; i < zip.size(); i++) {
			tempitemsList.add(zip.get(i));
		}

		// Closes the soft keyboard using the window token of the view that currently has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		setupList();
	}

	/**
	 * Grid types only need their existing adapter told of the change. Type "3" gets a new
	 * sectioned adapter with a header before the first entry and before each entry whose Discount
	 * differs from the previous one, labeled "N%" or the nodiscount string for "0". Example:
	 * discounts 20, 20, 10, 0 give headers "20%", "10%" and nodiscount with the entries under
	 * them; an order such as 20, 10, 20 gives two "20%" headers. Both paths end in refreshItems.
	 */
	public void setupList(){
		
		if (visualtype.equals("0") || visualtype.equals("1") || visualtype.equals("2") || visualtype.equals("4") || visualtype.equals("5")) {
		adapter.notifyDataSetChanged();
		}
		
		if (visualtype.equals("3")) {
		mAdapter = new SectionSelectParcAdapter(this);

		mAdapter.notifyDataSetChanged();

			String perc="";
		for (int i = 0; i < tempitemsList.size(); i++) {

				HashMap<String, String> map = tempitemsList.get(i);

				if(i==0){
					perc = map.get("Discount").toString();
					String percresult = perc+"%";
					if(perc.equals("0")){
						percresult=getResources().getString(R.string.nodiscount);
					}
					
					mAdapter.addSectionHeaderItem(new TransactionObject(percresult, "", map.get("Type").toString(), map.get("Companyid").toString(), map.get("Filter").toString()));
				}
				
				if (!perc.equals(map.get("Discount").toString())) {
					perc = map.get("Discount").toString();
					String percresult = perc+"%";
					if(perc.equals("0")){
						percresult=getResources().getString(R.string.nodiscount);
					}
					
					mAdapter.addSectionHeaderItem(new TransactionObject(percresult, "", map.get("Type").toString(), map.get("Companyid").toString(), map.get("Filter").toString()));
				}

				// Entries without Text get no row, though they can still start a section; the row
				// shows Distance with "km" appended.
				if (map.containsKey("Text")) {
					mAdapter.addItem(new TransactionObject(map.get("Text").toString(), map.get("Distance").toString()+"km", map.get("Type").toString(), map.get("Companyid").toString(), map.get("Filter").toString()));
				}
			

			}

		
		}

		refreshItems();
	}

	/**
	 * Replaces the base list with parcs near the stored location. The request runs off the UI
	 * thread and fills only the task's own loaded list; onPostExecute copies it into the shared
	 * lists on the UI thread and redraws.
	 */
	class AttemptLoad extends AsyncTask<String, String, String> {
		boolean failure = false;
		ArrayList<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SelectParcActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));

			pDialog.setIndeterminate(false);
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}
	
		
		@Override
		protected String doInBackground(String... args) {
			// GET to GetParcsNearby with username, lang and the stored coordinates; the result is
			// ErrorCode, or null when no JSON came back or a key was missing.
			String webserviceUrl = UserFunctions.getWebserviceUrl("GetParcsNearby");
			String errorcode = null;
			try {
				HashMap<String, String> user = db.getUserDetails();
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("username", user.get("username").toString()));
				params.add(new BasicNameValuePair("lang", user.get("lang").toString()));

				SharedPreferences prefs = getSharedPreferences("Location", 0);
				params.add(new BasicNameValuePair("longi", prefs.getString("Longi", null)));
				params.add(new BasicNameValuePair("lati", prefs.getString("Lati", null)));
				
				JSONParser jsonParser = new JSONParser();
				
				org.json.JSONObject json = jsonParser.makeHttpRequest(webserviceUrl, "GET", params);

				if (json != null) {
					
					errorcode = json.getString("ErrorCode");
					
					if (errorcode.equals("0")) {
	

						org.json.JSONObject selectparclist = json.getJSONObject("SelectParcs");
						zipparcs = selectparclist.getString("Zip");
						
						JSONArray parcslist = selectparclist.getJSONArray("Parcs");

						// These lists are shown by adapters on the UI thread, so the results are
						// collected here and copied into them in onPostExecute.
						
						for (int i = 0; i < parcslist.length(); i++) {

							JSONObject c = parcslist.getJSONObject(i);

							HashMap<String, String> map = new HashMap<String, String>();
							
							map = UserFunctions.putSelectParc(map, c);
							loaded.add(map);

						}
						
					}
					
				}
				
				// The ErrorCode is returned whatever its value, so onPostExecute can choose a
				// message.
				return errorcode;

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;

		}

		protected void onPostExecute(String errorcode) {
			// Dismissed first, so the dialog closes on every outcome.
			pDialog.dismiss();

			// A null result shows the no_internet toast when UserFunctions.isOnline reports
			// offline, and the no_server toast otherwise.
			if (errorcode != null) {
				if (errorcode.equals("0")) {
					
					// origitemsList is left alone, so shortening the zip text below four
					// characters brings back the startup entries.
					tempitemsList.clear();
					itemsList.clear();
					tempitemsList.addAll(loaded);
					itemsList.addAll(loaded);
					
					editZip = false;
					zip.setText(zipparcs);
					editZip = true;
					
					setupList();
					
				} else {
				
					// Each known code shows its matching string resource near the top of the
					// screen; a code not listed here shows nothing.
					if (errorcode.equals("ERR103")) {
						Toast toastimg = Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.ERR103), Toast.LENGTH_LONG);
						toastimg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
						toastimg.show();
					}
	
					if (errorcode.equals("ERRAPP100")) {
						Toast toastimg = Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.ERRAPP100), Toast.LENGTH_LONG);
						toastimg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
						toastimg.show();
					}
					
					if (errorcode.equals("ERRAPP101")) {
						Toast toastimg = Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.ERRAPP101), Toast.LENGTH_LONG);
						toastimg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
						toastimg.show();
					}
					if (errorcode.equals("ERRAPP102")) {
						Toast toastimg = Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.ERRAPP102), Toast.LENGTH_LONG);
						toastimg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
						toastimg.show();
					}
					
					if (errorcode.equals("ERR101")) {
						Toast toastimg = Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.ERR101), Toast.LENGTH_LONG);
						toastimg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
						toastimg.show();
					}
					
					if (errorcode.equals("ERR106")) {
						Toast toastimg = Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.ERR106), Toast.LENGTH_LONG);
						toastimg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
						toastimg.show();
					}
				}

			} else if (UserFunctions.isOnline(SelectParcActivity.this) == false) {
				Toast.makeText(getApplicationContext(), getResources()
						.getString(R.string.no_internet),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources()
						.getString(R.string.no_server),
						Toast.LENGTH_LONG).show();

			}
			
			// Shows noadmin whenever an earlier AttemptUpdate in this activity set showmessage,
			// since this task never sets it.
			if(showmessage==true){
				
				Toast toastimg = Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.noadmin), Toast.LENGTH_LONG);
				toastimg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
				toastimg.show();
				
			}

		}
	}
	
	/**
	 * Switches the user to the tapped parc. It sends the user's details, parcid, app version,
	 * device id, push token and location to GetUpdate, and on ErrorCode "0" rewrites the stored
	 * user, categories, subcategories, parc and preference values in the background before
	 * onPostExecute opens MainActivity.
	 */
	class AttemptUpdate extends AsyncTask<String, String, String> {
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SelectParcActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));

			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			String webserviceUrl = UserFunctions.getWebserviceUrl("GetUpdate");
	        FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
	        String refreshedToken = instanceID.getToken();
			try {
				
				// versionName of this package; NameNotFoundException is caught below and ends the
				// task with null.
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				String version = pInfo.versionName;
				
				HashMap<String, String> user = db.getUserDetails();

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("username", user.get("username").toString()));
				params.add(new BasicNameValuePair("email", user.get("email").toString()));
				params.add(new BasicNameValuePair("gender", user.get("gender")));
				params.add(new BasicNameValuePair("name", user.get("name").toString()));
				params.add(new BasicNameValuePair("lang", user.get("lang").toString()));

				params.add(new BasicNameValuePair("company", parcid));
				params.add(new BasicNameValuePair("os", "Android"));	
				
				params.add(new BasicNameValuePair("appversion", version));

				String emeiNumber = UserFunctions.getIMEINumber(getApplicationContext(), SelectParcActivity.this); 			
				params.add(new BasicNameValuePair("deviceid", emeiNumber));
				params.add(new BasicNameValuePair("pushid", refreshedToken));

				params.add(new BasicNameValuePair("datestart", user.get("arrive").toString()));
				params.add(new BasicNameValuePair("dateend", user.get("leave").toString()));

				params.add(new BasicNameValuePair("admin", user.get("admin").toString()));

				params.add(new BasicNameValuePair("type", "1"));
				
				SharedPreferences prefs = getSharedPreferences("Location", 0);
				params.add(new BasicNameValuePair("longi", prefs.getString("Longi", null)));
				params.add(new BasicNameValuePair("lati", prefs.getString("Lati", null)));
				
				JSONParser jsonParser = new JSONParser();
				org.json.JSONObject json = jsonParser.makeHttpRequest(webserviceUrl, "GET", params);

				if (json != null) {
					
					String errorcode;
					
					errorcode = json.getString("ErrorCode");
					
					if (errorcode.equals("0")) {
						
						org.json.JSONObject jParc = json.getJSONObject("Parc");

						// The user row keeps its own fields but takes the new parc id and the
						// SendMessage, IsAdmin, AdminActief and Abroad values from the response;
						// the remaining slots are written as empty strings.
						db.updateUser(user.get("id"), user.get("username").toString(), user.get("email").toString(), user.get("name").toString(), user.get("gender").toString(),
									jParc.getString("Id"), user.get("lang").toString(), json.getString("SendMessage"), json.getString("IsAdmin"), json.getString("AdminActief"), user.get("arrive").toString(), user.get("leave").toString(), "","","","","","","","","", json.getString("Abroad"), "", "");
						// Categories are reset before the new set is read, so a JSON error partway
						// through leaves only the categories added up to that point.
						db.resetTablesCategories();
						
						org.json.JSONArray categories = json.getJSONArray("Categories");
						
						for (int i = 0; i < categories.length(); i++) {
					        org.json.JSONObject c = categories.getJSONObject(i);
					        
					        db.addCategory(c.getString("Id"), c.getString("Nl"),
							c.getString("En"), c.getString("Du"),
							c.getString("Fr"), c.getString("Sp"),
							c.getString("SubNl"), c.getString("SubEn"),
							c.getString("SubDu"), c.getString("SubFr"),
							c.getString("SubSp"), c.getString("Parent"),
							c.getString("Number"), Integer.parseInt(c.getString("Pos")),
							c.getString("File"), c.getString("File1"),
							c.getString("File2"), c.getString("File3"),
							c.getString("File4"), c.getString("SubCatNum"),
							c.getString("Reserve"), c.getString("Type"),
							c.getString("FileTop"), c.getString("FileLeft"),
							c.getString("FileWidth"), c.getString("FileScale"),
							c.getString("ListType"));
						}
						
						org.json.JSONArray subcategories = json.getJSONArray("SubCategories");
						
						for (int i = 0; i < subcategories.length(); i++) {
					        org.json.JSONObject c = subcategories.getJSONObject(i);


							String file1 = c.getString("File1");
							String file2 = c.getString("File2");
							String file3 = c.getString("File3");
							String file4 = c.getString("File4");

							// For the subcategory with Id "163", every "_a" is removed from its
							// four extra file names when UserFunctions.getNewMessages returns 0;
							// other subcategories keep their names.
							if(c.getString("Id").equals("163")) {
								if (UserFunctions.getNewMessages(getApplicationContext(), 1) == 0) {
									file1 = file1.replace("_a", "");
									file2 = file2.replace("_a", "");
									file3 = file3.replace("_a", "");
									file4 = file4.replace("_a", "");
								}
							}
							
					        db.addSubCategory(c.getString("Id"), c.getString("Nl"),
							c.getString("En"), c.getString("Du"),
							c.getString("Fr"), c.getString("Sp"),
							c.getString("SubNl"), c.getString("SubEn"),
							c.getString("SubDu"), c.getString("SubFr"),
							c.getString("SubSp"), c.getString("Parent"),
							c.getString("Number"), Integer.parseInt(c.getString("Pos")),
							c.getString("File"), file1,
							file2, file3,
							file4, c.getString("Children"),
							c.getString("First"), c.getString("SubCatNum"),
							c.getString("Reserve"), c.getString("Type"),
							c.getString("FileTop"), c.getString("FileLeft"),
							c.getString("FileWidth"), c.getString("FileScale"),
							c.getString("ListType"));
						}
						
						// The parc table is reset and then given the chosen parc.
						db.resetTableParc();
						
						String companyname = jParc.getString("NameCompany");

						db.addParc(jParc.getString("Id"), companyname, jParc.getString("AreaId"),
								jParc.getString("CityCompany"), jParc.getString("Info"),
								jParc.getString("OpenInfo"), jParc.getString("Note"),
								jParc.getString("Prices"), jParc.getString("Photos"),
								jParc.getString("Map"), jParc.getString("BannerText"),
								jParc.getString("Photo"));
						
						// user was read before updateUser, so companyid here is the parc the user
						// had before this change.
						if(user.get("companyid").equals(jParc.getString("Id"))==false){
							
							if(user.get("isadmin").equals("false") && user.get("admin").equals("true")){
								showmessage=true;
							}
						}
						
						// commit writes synchronously, so these values are stored before
						// onPostExecute starts MainActivity.
						Editor editor = getSharedPreferences("SETTINGS",0).edit();

						editor.putString("splash", json.getString("Splash").toString());
						editor.putInt("splashtime", json.getInt("SplashTime"));
						editor.putString("startfotoslider", json.getString("StartFotoSlider").toString());
						editor.putString("submenufotoslider", json.getString("SubMenuFotoSlider").toString());
						editor.putString("bannerlist", json.getString("BannerList").toString());
						editor.putInt("numberclicks", json.getInt("NumberClicks"));
						editor.putString("tablenrs", json.getString("TableNrs").toString());
						editor.putString("messageiconurl", json.getString("MessageIconUrl").toString());
						editor.putInt("start6imageheightperc", json.getInt("Start6ImageHeightPerc"));
						editor.putInt("start6marginleftright", json.getInt("Start6MarginLeftRight"));
						editor.putInt("start6paddingleftright", json.getInt("Start6PaddingLeftRight"));
						editor.putString("fonts", json.getString("Fonts"));
						editor.putString("parcid", jParc.getString("Id"));
						editor.commit();

						SharedPreferences.Editor editorlogin = getSharedPreferences("Login",
								Context.MODE_PRIVATE).edit();
						editorlogin.putString("SearchCode", json.getString("SearchCode"));
						editorlogin.commit();

						UserFunctions.setColors(getApplicationContext(), json);

					}
					
					// Returned whatever its value; the writes above happen only for "0".
					return errorcode;	
					
				} else {
				return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String errorcode) {
			pDialog.dismiss();
			
			if (errorcode != null) {
				if (errorcode.equals("0")) {
					
					// The image cache is cleared so images cached under the previous parc are not
					// reused.
					new ImageLoader(getApplicationContext()).clearCache();
					
					// CLEAR_TOP brings an existing MainActivity forward and closes the activities
					// above it; overridePendingTransition(0,0) turns off the switch animation.
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

					overridePendingTransition(0,0);
					
				} else {
					
					// Only four codes have messages here; ERRAPP101 and ERRAPP102, which
					// AttemptLoad reports, produce no toast in this task.
					if (errorcode.equals("ERR103")) {
						Toast toastimg = Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.ERR103), Toast.LENGTH_LONG);
						toastimg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
						toastimg.show();
					}
	
					if (errorcode.equals("ERRAPP100")) {
						Toast toastimg = Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.ERRAPP100), Toast.LENGTH_LONG);
						toastimg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
						toastimg.show();
					}

					if (errorcode.equals("ERR101")) {
						Toast toastimg = Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.ERR101), Toast.LENGTH_LONG);
						toastimg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
						toastimg.show();
					}
					
					if (errorcode.equals("ERR106")) {
						Toast toastimg = Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.ERR106), Toast.LENGTH_LONG);
						toastimg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
						toastimg.show();
					}
				}

			} else if (UserFunctions.isOnline(SelectParcActivity.this) == false) {
				Toast.makeText(getApplicationContext(), getResources()
						.getString(R.string.no_internet),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources()
								.getString(R.string.no_server),
						Toast.LENGTH_LONG).show();

			}
			
			if(showmessage==true){
				
				Toast toastimg = Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.noadmin), Toast.LENGTH_LONG);
				toastimg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
				toastimg.show();
				
			}
		}

	}
	
	/**
	 * Attaches the current adapter to its view and notifies it; it runs on the main thread through
	 * myHandler.
	 */
	final Runnable myRunnable = new Runnable() {
		public void run() {
			
			if (visualtype.equals("3")) {
			
			listView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			}
			if (visualtype.equals("0") || visualtype.equals("1") || visualtype.equals("2") || visualtype.equals("4") || visualtype.equals("5")) {
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Builds a new ListSelectAdapter over the same tempitemsList for every type, then posts
	 * myRunnable so the grid or list is rebound after the current event finishes.
	 */
	public void refreshItems() {

		adapter = new ListSelectAdapter(SelectParcActivity.this, tempitemsList, choice);
		
		myHandler.post(myRunnable);
	}

	protected boolean isAlwaysExpanded() {
		return false;
	}
	
	public void onResume(){
		super.onResume();
	}

}
