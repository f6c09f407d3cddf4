/*
 * Lets a user pick the customer for a new order from users that a web service returns, or enter a
 * new customer by e-mail, and then opens SubMainActivity with fixed order-table extras. On create,
 * the window, theme and database are set up before the layout is inflated, and the list adapter is
 * bound to tempList. On resume an AsyncTask downloads all users into the static itemsList. The
 * search button copies itemsList into tempList through four case-insensitive text filters, and the
 * adapter displays tempList. A draggable floating button opens the new-customer dialog when it is
 * tapped without being dragged. Either path stores the chosen row in the static customer map
 * before starting SubMainActivity.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.ImageLoaderColor;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.NewOrderAdapter;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewOrderActivity extends Activity implements OnTouchListener {
	
	/**
	 * Every user from the last successful download, one map per user. It is static, so it is
	 * shared by all instances of this activity and survives a new instance.
	 */
	static ArrayList<HashMap<String, Object>> itemsList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Resolved once, when the class is loaded, to the GetUsers endpoint; every list load sends a
	 * GET request to it.
	 */
	private static String LIST_URL = UserFunctions.getWebserviceUrl("GetUsers");
	static ArrayList<HashMap<String, Object>> openordersList = new ArrayList<HashMap<String, Object>>();
	private ProgressDialog pDialog;
	ListView list;
	NewOrderAdapter adapter;
	DatabaseHandler db;
	JSONParser jsonParser = new JSONParser();
	/**
	 * The rows the adapter actually shows. It is filled only by searchItems and emptied whenever a
	 * new load starts.
	 */
	ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Created during construction on the main thread, so it posts to the main looper; refreshItems
	 * relies on this to update the adapter from any thread.
	 */
	final Handler myHandler = new Handler();
	int choice = 0;
	String emailnew;
	HashMap<String, Object> item = new HashMap<String, Object>();
	SharedPreferences settings;
	Boolean showHeader = true;
	LinearLayout back;
	String send;
	ArrayList<String> arrPackage;
	HashMap<String, String> parcdetails;
	int type = 0;
	Boolean showTitleBelow = false;
	TextView titleBelowView;
	SharedPreferences shared;
	String title;
	/**
	 * The selected or newly entered customer, kept static so it can be read through the class
	 * after SubMainActivity starts. Its keys match those of the list rows: name, email, id, city,
	 * company, zip, phone, address.
	 */
	static HashMap customer;
	/**
	 * Picks the floating button size in showButton and onTouch: one tenth of the screen width when
	 * true, one fifth otherwise.
	 */
	boolean landscape = true;
	static Boolean close;
	EditText zip;
	EditText phone;
	EditText email;
	EditText name;
	HashMap<String, String> user;
	RelativeLayout scroll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}
	
	public void setupView(){
		// Must run before setContentView, because setGeneral calls requestFeature, and Android
		// only accepts window features before content is added.
		setGeneral();
		
		setContentView(R.layout.activity_neworder);
		// Assigns list, so it must come before the adapter is attached below.
		setBackground();
		
		shared = getSharedPreferences("PRINT", 0);
		arrPackage = new ArrayList<String>();
		Bundle extras = getIntent().getExtras();
		title = getResources().getString(R.string.selectcustomer);
		// getExtras must be non-null and hold "type"; the value is later sent as the "type"
		// request parameter.
		this.type = extras.getInt("type");
		if(!showTitleBelow) setTitle(title);
		else setTitle("");
		adapter = new NewOrderAdapter(this,tempList);
		list.setAdapter(adapter);
		// The setting must hold an integer string; a missing key yields null, and parseInt throws
		// NumberFormatException.
		int listmargin = Integer.parseInt(settings.getString("listmargin", null));
		list.setDivider(new ColorDrawable(UserFunctions.getListBackgroundColor(getApplicationContext())));
		list.setDividerHeight(listmargin);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(list.getLayoutParams());
		list.setLayoutParams(layoutParams);
		
		OnItemClickListener listener = new OnItemClickListener() {

			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions index tempList, because the adapter is bound to it, so the clicked row
				// is the filtered search result.
				item = tempList.get(position);
				Intent newScreen = new Intent(getApplicationContext(), SubMainActivity.class);
				newScreen.putExtra("pos", "6373");	
				newScreen.putExtra("mainid", "57");
				newScreen.putExtra("headcatid", "6373");
				newScreen.putExtra("landscape", "true");
				newScreen.putExtra("title", getResources().getString(R.string.ordertable));
				customer = item;
				startActivity(newScreen); 
				overridePendingTransition(0, 0);
			  }
        };
        
        
		list.setOnItemClickListener(listener); 
		
		user = db.getUserDetails();
		// Loaded once here; user also supplies the "username" parameter for the background list
		// request, so this must happen before onResume starts it.
		parcdetails = db.getParcWithId(user.get("companyid"));
		
		TextView nameview = (TextView) findViewById(R.id.name);
		TextView company = (TextView) findViewById(R.id.company);
		TextView city = (TextView) findViewById(R.id.city);
		TextView zip = (TextView) findViewById(R.id.zip);
		TextView phone = (TextView) findViewById(R.id.phone);
		TextView email = (TextView) findViewById(R.id.email);
		
		nameview.setTextColor(UserFunctions.getColor("000000"));
		company.setTextColor(UserFunctions.getColor("000000"));
		city.setTextColor(UserFunctions.getColor("000000"));
		zip.setTextColor(UserFunctions.getColor("000000"));
		phone.setTextColor(UserFunctions.getColor("000000"));
		email.setTextColor(UserFunctions.getColor("000000"));
	
		this.zip = (EditText) findViewById(R.id.zipsearch);
		this.phone = (EditText) findViewById(R.id.phonesearch);
		this.email = (EditText) findViewById(R.id.emailsearch);
		this.name = (EditText) findViewById(R.id.namesearch);
		
		// Looks for the font file under /sdcard/Fonts. A name of four characters or fewer is
		// skipped, so "a.ttf" (5) is accepted but "ttf" is not.
		if(settings.contains("textfont") && !settings.getString("textfont", null).equals("")) {
			File file = new File("/sdcard/Fonts/"+ settings.getString("textfont", null));
			if(file.exists() && settings.getString("textfont", null).length()>4 && UserFunctions.readFilePermission(getApplicationContext())){
				Typeface font = Typeface.createFromFile(file);
				nameview.setTypeface(font);
				company.setTypeface(font);
				city.setTypeface(font);
				zip.setTypeface(font);
				phone.setTypeface(font);
				email.setTypeface(font);
			}
		}
		
		// The size string must parse as an integer once the key exists; a value of 0 or less
		// leaves the default size.
		if(settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null))>0) {
			nameview.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			company.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			city.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			zip.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			phone.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			email.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
		}
		
		// With the title shown below, five labels take the configured text colour, while the email
		// label gets the configured background colour.
		if(showTitleBelow){
			LinearLayout header = (LinearLayout) findViewById(R.id.header);
			nameview.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			company.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			city.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			zip.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			phone.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			email.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
		}
		
		Button search = (Button) findViewById(R.id.buttonclick);
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchItems();
			}
		});
		UserFunctions.styleButton(search,getApplicationContext());
		
		View divider1 = findViewById(R.id.divider1);
		// The colour and height come from static fields of ListMenuSubItemsActivity, so these must
		// be set before this screen opens.
		divider1.setBackgroundColor(UserFunctions.getColor(ListMenuSubItemsActivity.linecolor));
		
		LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) divider1.getLayoutParams();
	    params5.height = ListMenuSubItemsActivity.line;
		divider1.setLayoutParams(params5);
		
		// Adds the floating button last, on top of the list container's other children.
		showButton();
	}
	
	public boolean checkemail(String email){
		if(!email.equals("")){
    		// check if the e-mail address has a valid form
    		String[] e = email.split("@");
    		if(e.length==2){
    			String[] b = e[1].split("\\.");
    			if(b.length<2){
    				Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_validmail), Toast.LENGTH_LONG);
        			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
        			toast.show();
        			return false;
    			}
    		} else {
    			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_validmail), Toast.LENGTH_LONG);
    			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
    			toast.show();
    			return false;
    		}
    	}
		return true;
	}
	
	public void setGeneral(){
		// Keeps the soft keyboard closed when the screen opens, even though search fields are
		// present.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		settings = getSharedPreferences("SETTINGS", 0);
		// Defaults to false, which selects the overlay action bar branch with a solid black
		// background.
		showHeader = settings.getBoolean("showheader", false);
		if(showHeader){
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		} else {
			getTheme().applyStyle(R.style.ConOver, true);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
	
   		// The database handler is created here, so setupView can only read user details after
   		// setGeneral.
   		db = new DatabaseHandler(getApplicationContext());
   		
   		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
 		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}
	
	
	public void setBackground(){
		back = (LinearLayout) findViewById(R.id.back);
		list = (ListView)findViewById(R.id.listView);
		list.setBackgroundColor(UserFunctions.getColor("ffffff"));
		back.setBackgroundColor(UserFunctions.getColor("ffffff"));
		ViewGroup llback = (ViewGroup) findViewById(R.id.list);
		llback.setBackgroundColor(UserFunctions.getColor("ffffff"));
		// 50 pixels of top padding, given in raw pixels rather than dip.
		back.setPadding(0, 50, 0, 0);
	}
	
	public void showTitleBelow(){
		titleBelowView = (TextView) findViewById(R.id.titlebelow);
		if(showTitleBelow){
			if(!settings.getString("showtitlebelowfont", null).equals("")) {
				File file = new File("/sdcard/Fonts/"+ settings.getString("showtitlebelowfont", null));
				if(file.exists() && settings.getString("showtitlebelowfont", null).length()>4 && UserFunctions.readFilePermission(getApplicationContext())){
					Typeface font = Typeface.createFromFile(file);
					titleBelowView.setTypeface(font);
				}
			}
			if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0) {
				titleBelowView.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
			} else titleBelowView.setVisibility(View.GONE);
			titleBelowView.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			Orientation orientation;
			if(settings.getString("showtitlebelowgradient", null).equals("1")) orientation = Orientation.LEFT_RIGHT;
			else orientation = Orientation.TOP_BOTTOM;
			// A six-digit RRGGBB string becomes opaque ARGB by subtracting 2^24. For example,
			// "ffffff" gives 16777215 - 16777216 = -1 = 0xFFFFFFFF, and "ff0000" gives -65536 =
			// 0xFFFF0000.
			GradientDrawable gradient = new GradientDrawable(orientation, new int[]{Integer.parseInt(settings.getString("showtitlebelowback", null),16)-(256*256*256),
					Integer.parseInt(settings.getString("showtitlebelowback1", null),16)-(256*256*256)});
			// "00000000" would parse to 0 and become opaque black through the subtraction above,
			// so this case is replaced with a fully transparent gradient.
			if(settings.getString("showtitlebelowback", null)!=null && settings.getString("showtitlebelowback", null).equals("00000000")){
				gradient = new GradientDrawable(orientation, new int[]{0x00000000,0x00000000});
			}
			if(settings.getString("showtitlebelowcorner", null).equals("1")) gradient.setCornerRadius(10);
			gradient.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null),16)-(256*256*256));
			// Alignment 0, 1 and 2 map to left, centre and right; any other value leaves the
			// view's existing gravity.
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==0) titleBelowView.setGravity(android.view.Gravity.LEFT);
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==1) titleBelowView.setGravity(android.view.Gravity.CENTER);
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==2) titleBelowView.setGravity(android.view.Gravity.RIGHT);
			// Each side margin is the submenu margin plus 10 dip, converted to pixels; top and
			// bottom use a fixed 20 dip.
			int margin_left = Math.round(UserFunctions.dipToPixels(getApplicationContext(), (settings.getInt("submenumarginleftright", 0))+10));
			int margin_right = Math.round(UserFunctions.dipToPixels(getApplicationContext(), (settings.getInt("submenumarginleftright", 0))+10));
			int margin = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT);
			para.setMargins(margin_left,margin,margin_right,margin);
			titleBelowView.setLayoutParams(para);
			UserFunctions.setBg(titleBelowView, gradient);
			titleBelowView.setText(title);
			// Makes the title visible again when the font size is positive, since
			// setVisibility(GONE) above applies only when the size is 0 or less.
			if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0) titleBelowView.setVisibility(View.VISIBLE);
		} else titleBelowView.setVisibility(View.GONE);
	}
	
	public void showHeaderLogo(){
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		        Display display = wm.getDefaultDisplay();
		

			Point size = new Point();
		        display.getSize(size);
		        
			// All four paddings are percentages of the screen width, including top and bottom.
			// With a width of 1200 and a value of 5, the padding is 60 pixels.
			int paddingleft = size.x*settings.getInt("headerpaddingleft", 0)/100;
			int paddingtop = size.x*settings.getInt("headerpaddingtop", 0)/100;
			int paddingright = size.x*settings.getInt("headerpaddingright", 0)/100;
			int paddingbottom = size.x*settings.getInt("headerpaddingbottom", 0)/100;
			
			ImageView header = (ImageView) findViewById(android.R.id.home);
			header.setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
		
		// Replaces the shared _root and _view fields, the same ones showButton and onTouch use for
		// the floating button.
		_root = (ViewGroup) findViewById(R.id.list);
 	    _view = new ImageView(this);
 		
 	    String url = settings.getString("logoheader", null);
	
	   
	        width = size.x;
	        height = size.y;

 	    
 	    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
 	    		LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
     
		layoutParams.leftMargin = 0;
 	    // The top margin is the raw header top setting minus 14 pixels, without any percentage
 	    // conversion.
 	    layoutParams.topMargin = settings.getInt("headerpaddingtop", 0)-14;
 	    _view.setAdjustViewBounds(true);
 	 	_view.setScaleType(ScaleType.CENTER_CROP);
  	   
 	    _view.setBackgroundColor(UserFunctions.getColor(null));
 	    
 	    ImageLoader imageLoader = new ImageLoader(getApplicationContext());
		imageLoader.DisplayImage(url, _view);
		_view.setLayoutParams(layoutParams);
	 			
 		_root.addView(_view);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if(close!=null && close==true) {
			close = false; 
		}
		// Sets the static position on SubMainActivity each time this screen returns to the
		// foreground.
		SubMainActivity.pos = "7406";
		// Runs on every resume, so the users are downloaded again after returning from
		// SubMainActivity.
		loadItems();
	}
	
	public void searchItems(){
		InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE); 
 
// getCurrentFocus must return a view here; with no focused view, getWindowToken is called on null.
inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
        InputMethodManager.HIDE_NOT_ALWAYS);
		// Rebuilds tempList from the full download, so each search starts over and does not narrow
		// the previous result.
		tempList.clear();
		for(int i=0;i<itemsList.size();i++){
			tempList.add(itemsList.get(i));
		}
		// Each non-empty field removes the rows whose value lacks the text, ignoring case. The
		// filters combine, so email "mail" with zip "10" keeps only rows matching both. The i--
		// after each remove re-checks the element that shifted into index i. Every row map must
		// hold a non-null value for each filtered key, because toString is called on it.
		if(!email.getText().toString().equals("")){
			for(int i=0;i<tempList.size();i++){
				if(!tempList.get(i).get("email").toString().toLowerCase().contains(email.getText().toString().toLowerCase())){
					tempList.remove(i);
					i--;
				}
			}
		}
		if(!zip.getText().toString().equals("")){
			for(int i=0;i<tempList.size();i++){
				if(!tempList.get(i).get("zip").toString().toLowerCase().contains(zip.getText().toString().toLowerCase())){
					tempList.remove(i);
					i--;
				}
			}
		}
		if(!phone.getText().toString().equals("")){
			for(int i=0;i<tempList.size();i++){
				if(!tempList.get(i).get("phone").toString().toLowerCase().contains(phone.getText().toString().toLowerCase())){
					tempList.remove(i);
					i--;
				}
			}
		}
		if(!name.getText().toString().equals("")){
			for(int i=0;i<tempList.size();i++){
				if(!tempList.get(i).get("name").toString().toLowerCase().contains(name.getText().toString().toLowerCase())){
					tempList.remove(i);
					i--;
				}
			}
		}
		// When nothing matches, the adapter is notified at once, so the list shows no rows
		// while the toast is shown.
		if(tempList.size()==0){
			adapter.notifyDataSetChanged();
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
		}
		else refreshItems();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if(pDialog!=null && pDialog.isShowing()) pDialog.dismiss();
		super.onDestroy();
	}
	
	private int _xDelta;
	private int _yDelta;
	private int _xOld;
	private int _yOld;
	int width;
	int height;
	int bottomOffset;
	ViewGroup _root;
	ImageView _view;
	
	/**
	 * The button is an ImageView added to the R.id.list container with RelativeLayout params, so
	 * that container must be a RelativeLayout.
	 */
	public void showButton(){
		_root = (ViewGroup) findViewById(R.id.list);
 	    _view = new ImageView(this);
 		
 	    SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
 	   
 	    String url = settings.getString("flybuttonimageplus", null);
 	    
 	    Boolean icon = false;
 	    // getString returns null if the key is missing, and equals would then throw, so the
 	    // setting must exist; an empty string selects the drawn shape with the plus icon.
 	    if(!url.equals("")) icon = true;
 	   
		        Display display = getWindowManager().getDefaultDisplay();
		        Point size = new Point();
		        display.getSize(size);
 	    
 	        width = size.x;
 	        height = size.y;
 	    
 	    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
 	    		size.x/((landscape)?10:5), size.x/((landscape)?10:5));
 	   _view.setPadding(15, 15, 15, 15);
 	    // Places the button 15 pixels from the right edge: 1280 - 128 - 15 = 1137 for the example
 	    // above.
 	    layoutParams.leftMargin = size.x-(size.x/((landscape)?10:5))-15;
 	    // The vertical position is a percentage of the screen height, taken from
 	    // UserFunctions.getFlyButtonHeight.
 	    layoutParams.topMargin = size.y*UserFunctions.getFlyButtonHeight(getApplicationContext())/100;
 	    layoutParams.bottomMargin = -250;
 	    layoutParams.rightMargin = -size.x/((landscape)?10:5);
 	   
 	    if(icon){
 	    	_view.setBackgroundColor(UserFunctions.getColor(null));
 	    	url = UserFunctions.getUrl(url);
 	    	ImageLoaderColor imageLoader = new ImageLoaderColor(getApplicationContext());
 	 		if(!settings.getString("flybuttoncoloricon", null).equals("")) imageLoader.DisplayImage(url, _view, settings.getString("flybuttoncoloricon", null));
 			else imageLoader.DisplayImage(url, _view, null);
 	    } else {
 	    	GradientDrawable shape = new GradientDrawable();
   	        shape.setCornerRadius(Integer.parseInt(settings.getString("flybuttoncorner", null)));
  	        shape.setColor(UserFunctions.getColor(settings.getString("flybuttoncolor", null)));
  	        shape.setStroke(Integer.parseInt(settings.getString("flybuttonborder", null)), UserFunctions.getColor(settings.getString("flybuttonbordercolor", null)));
  	        UserFunctions.setBg(_view, shape);
  	        
  	        Drawable plus = getResources().getDrawable(R.drawable.ic_add);
    	     /* Set the theme color */
    	    plus.setColorFilter(UserFunctions.getColor(settings.getString("flybuttoncoloricon", null)), PorterDuff.Mode.SRC_ATOP);
    	    _view.setImageDrawable(plus);
  	    }
 		_view.setLayoutParams(layoutParams);
		// Touch events go to onTouch, which handles both dragging and tapping; there is no
		// separate click listener.
		_view.setOnTouchListener(this);
 			
 		_root.addView(_view);
	}
	
	/**
	 * Uses raw screen coordinates, so the offsets stay correct while the view itself moves. It
	 * returns true so that this view receives the rest of the gesture.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				// Stores the distance between the finger and the view's margins, so dragging keeps
				// the same grip point, and records where the touch began.
				_xDelta = X - lParams.leftMargin;
				_yDelta = Y - lParams.topMargin;
				_xOld = X;
				_yOld = Y;
				break;
			case MotionEvent.ACTION_UP:
				int a = _xOld-X;
				int b = _yOld-Y;
				// Counts as a tap only if the finger moved less than width/80 on both axes. For a
				// width of 1280 that is 16 pixels, so a 15-pixel move still opens the dialog and a
				// 16-pixel move does not.
				if(a < width/80 && b < width/80 && a > -(width/80) && b > -(width/80)){
					showNewEmail();
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				// The container's parent must use FrameLayout params; the container's own margins
				// are subtracted so the button stays within the screen.
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) _root.getLayoutParams();
				RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) view.getLayoutParams();
				int x = X - _xDelta;
				if(x < -layoutParams.leftMargin) x = -layoutParams.leftMargin;
				// Clamps x so the button's right edge stays at the screen width: 1280 - 128 -
				// container left margin.
				if(x > width-(width/((landscape)?10:5))-layoutParams.leftMargin) x = width-(width/((landscape)?10:5))-layoutParams.leftMargin;
				int y = Y - _yDelta;
				if(y <  -layoutParams.topMargin) y =  -layoutParams.topMargin;
				// Clamps y so the button stays above the bottom, after allowing for its size,
				// twice the container's bottom margin, bottomOffset and 40 more pixels.
				if(y > (height-(width/((landscape)?10:5))-layoutParams.bottomMargin*2-bottomOffset-40)) y = height-(width/((landscape)?10:5))-layoutParams.bottomMargin*2-bottomOffset-40;
				layoutParams2.leftMargin = x;
				layoutParams2.topMargin = y;
	 		    // The negative bottom and right margins match the values set when the button is
	 		    // created in showButton.
	 		    layoutParams2.bottomMargin = -250;
	 		    layoutParams2.rightMargin = -250;
				view.setLayoutParams(layoutParams2);
				break;
		}
		_root.invalidate();
		return true;
	}
	
	public void showNewEmail(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.newcustomer));
		alert.setMessage(getResources().getString(R.string.newmail));
		
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		alert.setView(input);
		
		alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	
	        }
	        
	    });
		
		// The dialog closes on this button whether or not the address is valid; an invalid address
		// only shows the toast from checkemail.
		alert.setPositiveButton(getResources().getString(R.string.next), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	emailnew = input.getText().toString();
				if(checkemail(emailnew)){
					Intent newScreen = new Intent(getApplicationContext(), SubMainActivity.class);
					newScreen.putExtra("pos", "6373");	
					newScreen.putExtra("mainid", "57");
					newScreen.putExtra("headcatid", "6373");
					newScreen.putExtra("landscape", "true");
					newScreen.putExtra("title", getResources().getString(R.string.ordertable));
					// Builds a row with the same keys as a downloaded user, all empty except
					// email, so the next screen can read it the same way as a selected row.
					HashMap customer = new HashMap<String, Object>();
					customer.put("name", "");
					customer.put("email", emailnew);
					customer.put("id", "");
					customer.put("city", "");
					customer.put("company", "");
					customer.put("zip", "");
					customer.put("phone", "");
					customer.put("address", "");
					NewOrderActivity.customer = customer;
					startActivity(newScreen); 
					overridePendingTransition(0, 0);
				}
	        	
	        }
	    });
		
		AlertDialog dialog = alert.show();
		// Opens the keyboard with the dialog, reversing the always-hidden mode set for the
		// activity window.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
		if (resultCode == RESULT_OK) {
			// Only redraws the current tempList; it does not download again.
			refreshItems();
		}
	}
	
	public void loadItems(){
		// Clearing first and notifying the adapter means the old data is gone before the
		// background request starts.
		itemsList.clear();
		refreshItems();
    	loadItemsList(); 
	}
    	
    public void loadItemsList() {
		new AttemptLoadList().execute();
	}
    
    public void refreshItems(){
    	// Posting puts notifyDataSetChanged on the main thread, after any work already queued
    	// there.
    	myHandler.post(myRunnable);
    }
    
    final Runnable myRunnable = new Runnable() {
        public void run() {
        	adapter.notifyDataSetChanged();
        }
    };
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()),204);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	 switch (item.getItemId()) {
	         case android.R.id.home:
	       // The up button finishes the activity with no exit animation; the call then falls
	       // through to the superclass.
	       finish();
	     
	       overridePendingTransition(0, 0);
	         }
		return super.onOptionsItemSelected(item);
    }
    
    class AttemptBackground extends AsyncTask<String, String, Drawable> {

    	boolean failure = false;

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Drawable doInBackground(String... args) {
			SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
			String url = settings.getString("generalbackgroundimage", null);
    		try {
    			// An IOException gives null, and onPostExecute then clears the background of back.
    			return UserFunctions.drawableFromUrl(url);
    		} catch(IOException e){
    			return null;
    		}
    	
       }
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Drawable draw) {
			// setBackground exists from API 16, Jelly Bean, so older devices use the deprecated
			// setter.
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) back.setBackgroundDrawable(draw);
			else back.setBackground(draw);
		}

	}
    
    private class LoadBackground extends AsyncTask <String, Void, Drawable> {
    	String file_name;
    	String url;
    	
    	public LoadBackground(String url, String file_name){
    		this.file_name = file_name;
    		this.url = url;
    	}
    	
    	@Override
    	protected void onPreExecute() {
    	 super.onPreExecute();
    	}

    	protected Drawable doInBackground(String... args) {
    		try { 
    			
    		  Object o = fetch(url);
    		  // URL.getContent's result is cast to InputStream; either exception is printed and
    		  // null is returned.
    		  return Drawable.createFromStream((InputStream)o, file_name);
    		} catch (MalformedURLException e) {
    		  e.printStackTrace();
    		} catch (IOException e) {
    		  e.printStackTrace();
    		}
    		return null;
    	}
    		
    	private Object fetch(String address) throws MalformedURLException,IOException {
    		URL url = new URL(address);
    		return url.getContent();
    	}

    	protected void onPostExecute(Drawable result) {
    		super.onPostExecute(result);
    		if(scroll!=null)scroll.setBackgroundDrawable(result);
    		if(list!=null)list.setBackgroundColor(UserFunctions.getColor(""));
    	}
    }
     
    class AttemptLoadList extends AsyncTask<String, String, String> {

    	
    	boolean failure = false;
    	ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
				// Empties the displayed rows and shows a progress dialog that cannot be cancelled
				// for the duration of the load. The dialog is kept in pDialog so that onDestroy
				// can dismiss it if the activity goes away first.
				tempList.clear();
				adapter.notifyDataSetChanged();
				pDialog = new ProgressDialog(NewOrderActivity.this);
				pDialog.setMessage(getResources().getString(R.string.load_status));
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
				dialog = pDialog;
		}
		
		@Override
		protected String doInBackground(String... args) {      
			
			try {
				
			    List<NameValuePair> params = new ArrayList<NameValuePair>();
			    params.add(new BasicNameValuePair("username", user.get("username").toString()));
			    params.add(new BasicNameValuePair("type", ""+type));
			    
			  
				Log.d("TEST", "7");
			    // A null result means no JSON came back, and onPostExecute then chooses between
			    // the no-server and no-internet messages.
			    JSONObject json = jsonParser.makeHttpRequest(LIST_URL, "GET", params);
			 
			    if (json != null) {
			    	String errorcode = json.getString("ErrorCode");
			    	
					
					// itemsList is cleared even when ErrorCode is not "0", so an error leaves
					// the screen empty. Results go only into itemsList; tempList is filled later
					// by a search.
					itemsList.clear();

			    	if (errorcode.equals("0")) {
			    		 
			    		
						JSONArray users = json.getJSONArray("Users");
						
						for (int j = 0; j < users.length(); j++) {
							JSONObject c = users.getJSONObject(j);
							// UserFunctions.putUsers fills a fresh map from each JSON user; the
							// order of the server array is kept.
							HashMap item = UserFunctions.putUsers(new HashMap<String, Object>(), c);
							itemsList.add(item);
						}
					}
					
					return errorcode;		
			    } else return null;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached only after a JSONException, such as a missing ErrorCode or Users field, and
			// reported as no items.
			return "ERR1000";
		}

		protected void onPostExecute(String errorCode) {
			dialog.dismiss();
			refreshItems();
			// A null code means no response and leads to the online check. "ERR1000" shows the
			// no-items toast. Any other code except "0" shows the text from Errors.getError, and
			// "0" shows nothing.
			if (errorCode!=null) {
			if (!errorCode.equals("0")) {
				if(errorCode.equals("ERR1000")) {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
	    			toast.show();
				}
				else {
					Toast toast = Toast.makeText(getApplicationContext(), Errors.getError(errorCode, getApplicationContext()), Toast.LENGTH_LONG);
    				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
    				toast.show();
				}
			} else {
				if(errorCode.equals("ERR1000")){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000) , Toast.LENGTH_LONG).show();
					return;	
				}
			}
			} else {
		    	// Tells apart a reachable network whose server did not answer from a device that
		    	// has no connection.
		    	if (UserFunctions.isOnline(getApplicationContext())) {
		    		Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
	    			toast.show();
		    	} else {
		    		Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
	    			toast.show();
		    	}
			}
       }
	}
}
