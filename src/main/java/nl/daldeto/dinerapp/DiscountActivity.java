/*
 * Shows the details of one discount, which arrive as a string map in the "item" intent extra, and
 * styles every view from the "SETTINGS" shared preferences. onCreate calls setupView, which runs
 * setGeneral before setContentView, then setBackground, then fills the texts and the action
 * button, and finishes with showTitleBelow. Admins (isadmin "true" in the local database user) get
 * a delete menu that confirms and then calls the GetDiscountDelete web service in
 * AttemptDeleteDiscount. Other users get a button that opens AddSaldoActivity, shown only on the
 * discount's weekday. The static item map is read later by the click listeners and by onTouch,
 * which drags the floating view built by showButton and treats a short release as a tap.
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
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.AttemptButtonBackground;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.ImageLoaderColor;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountActivity extends Activity implements View.OnTouchListener {
	/**
	 * Only AttemptDeleteDiscount uses this parser, for its single GET request.
	 */
	JSONParser jsonParser = new JSONParser();
	public ImageLoader imageLoader;
	DatabaseHandler db;
	SharedPreferences settings;
	LinearLayout back;
	/**
	 * Static, so one map is shared by every instance; setupView replaces it with the current
	 * intent's extra, and the listeners and onTouch read it when they fire.
	 */
	static HashMap<String, String> item = new HashMap<>();
	/**
	 * Filled from ErrorMessage in the background task and shown by onPostExecute when the error
	 * code is neither "0" nor "ERR1000".
	 */
	String strerror;
	String discountId="";
	/**
	 * Resolved once, when the class is first loaded, and reused for every delete request.
	 */
	private static String LIST_URLDELETE = UserFunctions
			.getWebserviceUrl("GetDiscountDelete");
	ProgressDialog pDialog;
	String title="";
	Boolean showHeader=true;
	ViewGroup _root;
	/**
	 * Starts as a copy of showHeader's initial true; setupView overwrites it with the
	 * "showgeneraltitlebelow" preference before any use.
	 */
	Boolean showTitleBelow=showHeader;
	/**
	 * _xDelta and _yDelta hold the gap between the finger and the view's left/top margins at
	 * ACTION_DOWN, so ACTION_MOVE keeps the same grab point on the view.
	 */
	private int _xDelta;
	private int _yDelta;
	ImageView _view;
	/**
	 * Screen size in pixels, stored by showHeaderLogo and again by showButton; onTouch uses it for
	 * drag limits and for the tap threshold.
	 */
	int width;
	int height;
	/**
	 * _yOld and _xOld hold the raw press point; ACTION_UP compares the release against it.
	 */
	private int _yOld;
	private int _xOld;
	/**
	 * Set only in setBackground when the header is hidden, otherwise it stays 0; onTouch subtracts
	 * it from the lowest drag position.
	 */
	int headerHeight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
		 

	}
	
	/**
	 * The order matters: setGeneral requests FEATURE_ACTION_BAR_OVERLAY, which Android accepts
	 * only before setContentView, and setBackground looks up views that exist only after the
	 * layout is set. Preferences are read with a null default and then dereferenced or parsed, so
	 * the keys used here must exist in SETTINGS.
	 */
	public void setupView(){
		setGeneral();
		setContentView(R.layout.activity_discount);
		setBackground();
		// The map must hold Title, Id, Perc, Subtitle, Description, Time, Price, Date and Photo;
		// HashMap.get returns null for a missing key, and the toString calls then throw
		// NullPointerException.
		item=(HashMap<String, String>) getIntent().getSerializableExtra("item");
		 
		  
		  // When the title is drawn in the titlebelow view, the action bar title is cleared so it
		  // is not shown twice.
		  showTitleBelow=settings.getBoolean("showgeneraltitlebelow", false);
		  title=item.get("Title").toString();
		  if(!showTitleBelow)setTitle(title);
		  else setTitle("");
		  discountId = item.get("Id").toString();
		
		HashMap<String, String> user = new HashMap<String, String>();

		user = db.getUserDetails();
		
		View div1=findViewById(R.id.div1);
		View div2=findViewById(R.id.div2);
		View div3=findViewById(R.id.div3);
		View div100=findViewById(R.id.div100);
		div1.setBackgroundColor(UserFunctions.getColor(settings.getString("linecolor", null)));
		div2.setBackgroundColor(UserFunctions.getColor(settings.getString("linecolor", null)));
		div100.setBackgroundColor(UserFunctions.getColor(settings.getString("linecolor", null)));
		div3.setBackgroundColor(UserFunctions.getColor(settings.getString("linecolor", null)));
		
		// Parsed as a plain pixel height for all four dividers; a value that is not a number makes
		// parseInt throw NumberFormatException.
		int size=Integer.parseInt(settings.getString("linesize", null));
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) div1
				.getLayoutParams();
		params1.height = size;
		// Each divider gets 10dp above and below, converted to pixels and rounded, the same for
		// all four.
		params1.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
		div1.setLayoutParams(params1);
		
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) div2
				.getLayoutParams();
		params2.height = size;
		params2.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
		div2.setLayoutParams(params2);
		
		LinearLayout.LayoutParams params100 = (LinearLayout.LayoutParams) div100
				.getLayoutParams();
		params100.height =	size;
		params100.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
		div100.setLayoutParams(params100);
		
		
		LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) div3
				.getLayoutParams();
		params3.height = size;
		params3.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
		div3.setLayoutParams(params3);
		
		
		TextView titleView = (TextView) findViewById(R.id.sub);
		titleView.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		// The literal text "null" counts as no value here and in the checks below. Example: Title
		// "Lunch" with Perc "15" shows "Lunch (15%)"; with Perc "" or "null" it shows just
		// "Lunch".
		if(!item.get("Title").toString().equals("null")){
		titleView.setText(item.get("Title").toString());
		
		if(!item.get("Perc").toString().equals("") && !item.get("Perc").toString().equals("null")){
		titleView.setText(item.get("Title").toString()+" ("+item.get("Perc")+"%)");
		
		}
		}else{
			titleView.setText("");
		}
		
		TextView sub = (TextView) findViewById(R.id.subtitle);
		sub.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		// An empty or "null" subtitle removes the view from the layout instead of leaving a blank
		// line.
		if(item.get("Subtitle").toString().equals("null")||item.get("Subtitle").toString().equals("")){
			 
				sub.setVisibility(View.GONE);
			 
		}else
		sub.setText(item.get("Subtitle").toString());
		
		TextView desc1 = (TextView) findViewById(R.id.desc);
		desc1.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		if(item.get("Description").toString().equals("null")||item.get("Description").toString().equals("")){
		 
			 desc1.setVisibility(View.GONE);
		 
	}else{
		 desc1.setText(item.get("Description").toString());
	}
		
	
		
		TextView desc3 = (TextView) findViewById(R.id.open);
		desc3.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		// Without a time, the text view and the divider div1 are both removed; otherwise the
		// opendesc label, a blank line and the time are shown.
		if(item.get("Time").toString().equals("null")||item.get("Time").toString().equals("")){
			desc3.setVisibility(View.GONE);
			View dv=findViewById(R.id.div1);
			dv.setVisibility(View.GONE);
		}else{
		desc3.setText(getResources().getString(R.string.opendesc)+"\n"+"\n"+item.get("Time").toString()); 
		}
		
		TextView desc4 = (TextView) findViewById(R.id.price);
		desc4.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		// The same rule holds for the price: an empty or "null" value hides it together with div2.
		if(item.get("Price").toString().equals("null")||item.get("Price").toString().equals("")){
			desc4.setVisibility(View.GONE);
			View dv2=findViewById(R.id.div2);
			dv2.setVisibility(View.GONE);
		}else
		desc4.setText(getResources().getString(R.string.pricedesc)+"\n"+"\n"+item.get("Price").toString());
		
		Button actionButton =  (Button) findViewById(R.id.button);
		UserFunctions.styleButton(actionButton, getApplicationContext());
		 // The task is started with execute(), so it runs off the UI thread and gets the button it
		 // styles.
		 final AttemptButtonBackground buttonBackgroundTask = new AttemptButtonBackground(actionButton, getApplicationContext());
		 buttonBackgroundTask.execute();
		// For admins the button is given the send-message text and listener but set to GONE; its
		// listener sends "Title (Perc%)" and the description to MessageSendActivity.
		if (user.get("isadmin").toString()
				.equals("true")) {
			actionButton.setVisibility(View.GONE);
			actionButton.setText(getResources().getString(R.string.sendmes));
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getApplicationContext(),
							MessageSendActivity.class);
					intent.putExtra("subject", item.get("Title").toString()+" ("+item.get("Perc")+"%)");
					intent.putExtra("message", item.get("Description").toString());
					intent.putExtra("pos", 0);
					intent.putExtra("type", 0);
					// finish() comes before startActivity, so this screen is closed instead of
					// left on the back stack; overridePendingTransition(0, 0) turns off the switch
					// animation.
					finish();
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			});
		}else{
			actionButton.setText(getResources().getString(R.string.input));
			
			// "10" in Date marks a discount valid on any day; other values are day codes (Sunday 0,
			// as AddDiscountActivity sends them), compared with Calendar.DAY_OF_WEEK less one.
			if(!item.get("Date").toString().equals("10")){
				 Date date = new Date();
				    Calendar cal = Calendar.getInstance();
				    cal.setTime(date);
				    // Example: on a Tuesday DAY_OF_WEEK is 3, so the string "2" is compared; on a
				    // Sunday it is 1, giving "0". When Date is "10" this block is skipped and the
				    // button keeps the visibility it has in the layout.
				    int day = cal.get(Calendar.DAY_OF_WEEK);
				    
				if(!((day-1)+"").equals(item.get("Date").toString())){
					actionButton.setVisibility(View.GONE);
				}else{
					//is geldige dag van de week
					actionButton.setVisibility(View.VISIBLE);
				}
				
			}
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getApplicationContext(),
							AddSaldoActivity.class);
					// The percentage is passed on as a string, exactly as it sits in the map.
					intent.putExtra("perc", item.get("Perc").toString());
				 
					intent.putExtra("pass", getSharedPreferences("SETTINGS", MODE_PRIVATE).getString("pass", null));
					finish();
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			});
		}
		
			
		
		
		// The font is read from /sdcard/Fonts/ by file name; it is used only if the name is longer
		// than 4 characters (for example "a.ttf"), the file exists and
		// UserFunctions.readFilePermission allows reading. It then applies to all five text views.
		if(settings.contains("textfont")&&!settings.getString("textfont", null).equals("")){
			File f = new File("/sdcard/Fonts/"+settings.getString("textfont", null));
			if(f.exists()&&settings.getString("textfont", null).length()>4&&UserFunctions.readFilePermission(getApplicationContext())){
				Typeface tfx = Typeface.createFromFile(f);
				titleView.setTypeface( tfx );
				sub.setTypeface( tfx );
				desc1.setTypeface( tfx );
				desc3.setTypeface( tfx );
				desc4.setTypeface( tfx );
			}
			
		}
		// Sizes above 0 are applied in sp, the default unit of setTextSize(float); 0 or less
		// leaves each view's size from the layout.
		if(settings.contains("textfontsize")&&Integer.parseInt(settings.getString("textfontsize", null))>0){
			titleView.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			sub.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			desc1.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			desc3.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			desc4.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
		}
		
			
			// The photo is loaded through UserFunctions.getUrl, but the full-screen intent gets
			// the raw stored path.
			if (!item.get("Photo").toString()
					.equals("") && !item.get("Photo").toString()
					.equals("null")) {
			ImageView list_image = (ImageView) findViewById(R.id.image);
			imageLoader = new ImageLoader(getApplicationContext());
			imageLoader.DisplayImage(UserFunctions.getUrl(item.get("Photo").toString()),
					list_image);
			list_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getApplicationContext(),
							FullScreenViewActivity.class);
		 
					// The extra is a one-element JSON array in text form with every slash escaped.
					// Example: "img/a.jpg" becomes ["img\/a.jpg"].
					intent.putExtra("photos", "[\""+item.get("Photo").toString().replace("/", "\\/")+"\"]");
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			});}else{
				// Without a photo, the image and its divider div100 are both hidden.
				ImageView list_image = (ImageView) findViewById(R.id.image);
				list_image.setVisibility(View.GONE);
				div100.setVisibility(View.GONE);
			}
			
			// This matches the colored subscreen panel set in setBackground: every text gets a
			// 15dp horizontal inset, and only the title also gets a 15dp top inset.
			if(!settings.getString("textbackgroundcolor", null).equals("")){
				
				titleView.setPadding((int)UserFunctions.dipToPixels(getApplicationContext(), 15),(int)UserFunctions.dipToPixels(getApplicationContext(), 15),(int)UserFunctions.dipToPixels(getApplicationContext(), 15), 0);
				desc1.setPadding((int)UserFunctions.dipToPixels(getApplicationContext(), 15),0,(int)UserFunctions.dipToPixels(getApplicationContext(), 15), 0);
				sub.setPadding((int)UserFunctions.dipToPixels(getApplicationContext(), 15),0,(int)UserFunctions.dipToPixels(getApplicationContext(), 15), 0);
				desc3.setPadding((int)UserFunctions.dipToPixels(getApplicationContext(), 15),0,(int)UserFunctions.dipToPixels(getApplicationContext(), 15), 0);
				desc4.setPadding((int)UserFunctions.dipToPixels(getApplicationContext(), 15),0,(int)UserFunctions.dipToPixels(getApplicationContext(), 15), 0);
				 
			}
			
			showTitleBelow();
	}
	
	/**
	 * Loads the preferences, the header mode and the database handler that setupView and
	 * onCreateOptionsMenu rely on, so it must run first.
	 */
	public void setGeneral(){
		settings = getSharedPreferences("SETTINGS", MODE_PRIVATE);
		showHeader=settings.getBoolean("showheader", false);
		if(showHeader)UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		else{
			// Without a header, the ConOver style and the overlay feature let the content run
			// under the action bar, and both drawables are set to #00000000, which is fully
			// transparent.
			this.getTheme().applyStyle(R.style.ConOver, true);
			this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			
			}
		 getActionBar().setDisplayHomeAsUpEnabled(true);
		 db = new DatabaseHandler(getApplicationContext());
		 UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		 UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}
	
	/**
	 * Paints the scroll background, reserves room for the overlaid header, starts the optional
	 * background image download and adds the header logo.
	 */
	public void setBackground(){
		ScrollView scroll=(ScrollView) findViewById(R.id.scroll);
		
		scroll.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
		
		if(!showHeader){
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			 Point size = new Point();
			 display.getSize(size);
			 // Example: a 1920-pixel-high screen with heightheader 8 gives 240 pixels of top
			 // padding, which is kept in headerHeight for onTouch.
			 headerHeight=size.y/settings.getInt("heightheader", 0);
			 scroll.setPadding(0, headerHeight, 0, 0);
		}
		
		back=(LinearLayout) findViewById(R.id.back);
		// The scroll view is made transparent so the image that AttemptBackground later sets on
		// the back layout shows through.
		if(!settings.getString("generalbackgroundimage", null).equals("")){
			scroll.setBackgroundColor(getResources()
					.getColor(R.color.trans)); //loadbackground
			
				AttemptBackground backgroundTask = new AttemptBackground();
				// The thread-pool executor lets this download run alongside
				// AttemptButtonBackground instead of waiting behind it on the serial executor.
				backgroundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
			
			 
		 
		}
		
		if(!settings.getString("textbackgroundcolor", null).equals("")){
			LinearLayout sub=(LinearLayout) findViewById(R.id.subscreen);
			 
			sub.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
		}
		showHeaderLogo();
	}
	
	
	
	/**
	 * Styles the titlebelow view from the showtitlebelow* preferences and fills it with the field
	 * title; when the setting is off, the view is removed.
	 */
	public void showTitleBelow(){
		
		TextView title1 = (TextView) findViewById(R.id.titlebelow);
		if(showTitleBelow){
		// The same font rules as for the body text apply: the file must exist, the name must be
		// longer than 4 characters and read permission is needed.
		if(!settings.getString("showtitlebelowfont", null).equals("")){
			File f = new File("/sdcard/Fonts/"+settings.getString("showtitlebelowfont", null));
			if(f.exists()&&settings.getString("showtitlebelowfont", null).length()>4&&UserFunctions.readFilePermission(getApplicationContext())){
				Typeface tfx = Typeface.createFromFile(f);
				title1.setTypeface( tfx );
			}
			
		}
		
		// A font size of 0 or less hides the title here, and the later setVisibility(VISIBLE) in
		// this branch is then skipped.
		if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0){
			title1.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
		}else{
			title1.setVisibility(View.GONE);
		}
		
		title1.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
		
		Orientation or=GradientDrawable.Orientation.TOP_BOTTOM;
		
		// Gradient "1" runs the two colors left to right; any other value runs them top to bottom.
		if(settings.getString("showtitlebelowgradient", null).equals("1")){
			or=GradientDrawable.Orientation.LEFT_RIGHT;
		}
		// Both gradient stops come from hexadecimal preference strings, so each must be valid
		// base-16 text or parseInt throws.
		GradientDrawable gd = new GradientDrawable(
				or,
				new int[] {Integer.parseInt(settings.getString("showtitlebelowback", null),16)-16777216,
						Integer.parseInt(settings.getString("showtitlebelowback1", null),16)-16777216});
		
		// A first color of "00000000" replaces the gradient with two zero stops, so the title has
		// no visible background.
		if(settings.getString("showtitlebelowback", null)!=null&&settings.getString("showtitlebelowback", null).equals("00000000")) gd = new GradientDrawable(
				or,
				new int[] {0,0});
		
		// Corner "1" rounds the corners by 10 pixels; the border width is in pixels and its color
		// is parsed as hex like the gradient stops.
		if(settings.getString("showtitlebelowcorner", null).equals("1")) gd.setCornerRadius(10);
		gd.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)),  Integer.parseInt(settings.getString("showtitlebelowbordercolor", null),16)-16777216);
		
		// Alignment 0, 1 and 2 give left, center and right; any other number keeps the layout's
		// gravity.
		if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==0) title1.setGravity(Gravity.LEFT);
		
		if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==1) title1.setGravity(Gravity.CENTER);
		
		if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==2) title1.setGravity(Gravity.RIGHT);
		 
		// Side margins are 10dp plus submenumarginleftright; for example a value of 5 gives 15dp
		// on each side, with 20dp above and below.
		int h1 = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+(settings.getInt("submenumarginleftright", 0))));
		int h2 = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+(settings.getInt("submenumarginleftright", 0))));
		int hpad = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));
		 
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		 
		layoutParams.setMargins(h1, 
				hpad, 
				h2, 
				hpad);		 
		title1.setLayoutParams(layoutParams);
		 
		
		UserFunctions.setBg(title1, gd);
		

		title1.setText(title);
		
		if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0) title1.setVisibility(View.VISIBLE);
		}else{
			title1.setVisibility(View.GONE);
		}
		
		
	}
	
	/**
	 * Pads the action bar home icon by percentages of the screen width and lays a full-width logo
	 * image from "logoheader" over the root layout.
	 */
	public void showHeaderLogo(){

		 Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		 Point size = new Point();
		 display.getSize(size);

		 
		 // All four paddings are percentages of the screen width, including top and bottom.
		 // Example: width 1080 with headerpaddingleft 5 gives 54 pixels.
		 int padleft=(size.x*settings.getInt("headerpaddingleft", 0))/100;
		 int padtop=(size.x*settings.getInt("headerpaddingtop", 0))/100;
		 int padright=(size.x*settings.getInt("headerpaddingright", 0))/100;
		 int padbottom=(size.x*settings.getInt("headerpaddingbottom", 0))/100;
		 
		 ImageView home=(ImageView) findViewById(android.R.id.home);
		 home.setPadding(padleft, padtop, padright, padbottom);
		 
		_root = (ViewGroup) findViewById(R.id.root);
		_view = new ImageView(this);

		
		String url=settings.getString("logoheader", null);
		
		
		
		width=size.x;
		height=size.y;

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = 0;
		// The top margin is the raw headerpaddingtop value minus 14 pixels, not a percentage as
		// above.
		layoutParams.topMargin = settings.getInt("headerpaddingtop", 0)-14;
		
		 _view.setAdjustViewBounds(true);
		 _view.setScaleType(ScaleType.CENTER_CROP);
		
		    _view.setBackgroundColor(UserFunctions.getColor(null));
		ImageLoader imageloader=new ImageLoader(getApplicationContext());
		// The logo URL is passed unchanged, without UserFunctions.getUrl, unlike the discount
		// photo.
		imageloader.DisplayImage(url, _view);
		 
		_view.setLayoutParams(layoutParams);
		_root.addView(_view);
		
	}
	
	/**
	 * Asks for confirmation first; only the positive button starts the delete task, and the
	 * negative button just lets the dialog close.
	 */
	public void deleteDiscount() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(getResources().getString(R.string.info));
		ad.setMessage(getResources().getString(R.string.suredelete));
		ad.setPositiveButton(R.string.delete,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						final AttemptDeleteDiscount deleteTask = new AttemptDeleteDiscount();
						deleteTask.execute();
						
					}
				});
		ad.setIcon(android.R.drawable.ic_dialog_alert);
		ad.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				});

		ad.show();
	}

	/**
	 * Deletes the current discount on the server and closes the screen when the reply's ErrorCode
	 * is "0".
	 */
	class AttemptDeleteDiscount extends AsyncTask<String, String, String> {
		boolean failure = false;

		/**
		 * The progress dialog cannot be cancelled and stays up until onPostExecute dismisses it.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DiscountActivity.this);
			pDialog.setMessage(getResources()
					.getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Sends the user id, the id of the parc that matches the user's companyid, discountId and
		 * the user's language. It returns ErrorCode when JSON comes back, null when there is no
		 * reply, and "ERR1000" when ErrorCode or ErrorMessage cannot be read.
		 */
		@Override
		protected String doInBackground(String... args) {

			HashMap<String, String> user = new HashMap<String, String>();

			user = db.getUserDetails();
			HashMap<String, String> parc = new HashMap<String, String>();
			// A user with no matching parc yields a map that the id lookup below then
			// dereferences.
			parc = db.getParcWithId(user.get("companyid"));
		
			try {

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid",
						user.get("id").toString()));
				params.add(new BasicNameValuePair("parcid", parc
						.get("id").toString()));
				params.add(new BasicNameValuePair("discid",
						discountId));
				params.add(new BasicNameValuePair("language", user
						.get("lang").toString()));

				 
				
				JSONObject json = jsonParser.makeHttpRequest(LIST_URLDELETE,
						"GET", params);

				if (json != null) {

					String jsonstuk = json.getString("ErrorCode");
					strerror = json.getString("ErrorMessage");
					
					if (jsonstuk.equals("0")) {
						
					}

					return jsonstuk;
				} else {
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Reached only when a JSONException was caught above.
			return "ERR1000";
		}

		/**
		 * Runs on the UI thread; each result value gets its own message.
		 */
		protected void onPostExecute(String result) {

			pDialog.dismiss();
			if (result != null) {
				// Success sets ListActivity.add and finishes without animation.
				if (result.equals("0")) {
					ListActivity.add = true;
						finish();
						overridePendingTransition(0, 0);
					 
						
						
						
				} else {
					// ERR1000 shows a fixed localized message; any other code shows the server's
					// own ErrorMessage at the top of the screen, 150 pixels down.
					if (result.equals("ERR1000")) {
						
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.ERR1000),
								Toast.LENGTH_LONG).show();
					} else {
						Toast toast=Toast.makeText(getApplicationContext(), strerror,
								Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150); 
							
							toast.show();
					}
					
				}
			}else{
				// A null result is reported as a server problem when the device is online, and as
				// a missing connection otherwise.
				if (UserFunctions.isOnline(getApplicationContext())) {
					 Toast toast=Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150); 
						
						toast.show();
				} else {
					Toast toast=Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_internet),
							Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
						
						toast.show();
			
				}
			}
		}
	}


	/**
	 * Downloads the "generalbackgroundimage" drawable off the UI thread and sets it on the back
	 * layout.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
		boolean failure = false;

		@SuppressWarnings("deprecation")
		@Override
		protected Drawable doInBackground(String... args) {
			SharedPreferences settings = getSharedPreferences("SETTINGS",
					MODE_PRIVATE);
			String backgroundUrl = settings.getString("generalbackgroundimage", null);

			
			// An IOException returns null, and a null drawable then clears the back layout's
			// background.
			try{
			return UserFunctions.drawableFromUrl(backgroundUrl);
			}catch(IOException e){
				return null;
			}
		 
		}

		protected void onPostExecute(Drawable w) {
			
			// setBackground exists only from API 16 (JELLY_BEAN), so older devices use the
			// deprecated setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				 
				 back.setBackgroundDrawable(w);
			} else {
				 back.setBackground(w);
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
	 * Only admins get the delete menu; the colorizer then tints whichever items the menu holds,
	 * and returning true lets the menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		HashMap<String, String> user = new HashMap<String, String>();
		user = db.getUserDetails();

		if (user.get("isadmin").toString()
				.equals("true")) {
			getMenuInflater().inflate(R.menu.delete, menu);
			
		}
		
		MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);

		return true;
	}

	/**
	 * Delete opens the confirmation dialog; home returns RESULT_OK and closes without animation;
	 * edit opens AddDiscountActivity with edit=true and leaves this screen open.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.delete:
			deleteDiscount();
			return true;
		case android.R.id.home:
			
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(0, 0);
		    return true;
		case R.id.edit:
			Intent ij = new Intent(getApplicationContext(), AddDiscountActivity.class);
			ij.putExtra("edit", true);
			 
			startActivity(ij);
 
			 overridePendingTransition(0, 0);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Builds a square floating mail button one fifth of the screen width on each side, near the
	 * right edge, and makes this activity its touch listener.
	 */
	public void showButton(int visibility){
		 
		 
		_root = (ViewGroup) findViewById(R.id.root);
		_view = new ImageView(this);

		SharedPreferences settings = getSharedPreferences("SETTINGS", MODE_PRIVATE);
		String url=settings.getString("flybuttonimagemail", null);
		Boolean b=true;
		// The preference must exist, because equals is called on it; an empty URL selects the
		// drawn button instead of a downloaded image.
		if(url.equals("")){
			b=false;
		}
		
		 Display display = getWindowManager().getDefaultDisplay();
		 Point size = new Point();
		 display.getSize(size);

		 width=size.x;
		 height=size.y;

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				width/5, width/5);

	 

		_view.setPadding(15, 15, 15, 15);
		// Example: width 1080 gives a 216-pixel square with leftMargin 1080-216-15 = 849, a
		// 15-pixel gap from the right edge.
		layoutParams.leftMargin = width-width/5-15; 
		// The top position is a percentage of the screen height; for example a height of 1920 at
		// 70 gives 1344 pixels.
		layoutParams.topMargin = (size.y*UserFunctions.getFlyButtonHeight(getApplicationContext()))/100;
		layoutParams.bottomMargin = -250;
		layoutParams.rightMargin = -width/5;
		
		// The image path tints the icon with "flybuttoncoloricon" when that preference is set, or
		// passes null to leave it untinted.
		if(b){
			
		    _view.setBackgroundColor(UserFunctions.getColor(null));
			String url1=UserFunctions.getUrl(url);
			ImageLoaderColor il=new ImageLoaderColor(getApplicationContext());
			if(!settings.getString("flybuttoncoloricon", null).equals("")) il.DisplayImage(url1, _view, settings.getString("flybuttoncoloricon", null));
			else il.DisplayImage(url1, _view, null);
		}else{
			// The drawn button uses corner radius and border width in pixels from the preferences,
			// and an ic_mail icon tinted with SRC_ATOP.
			GradientDrawable g=new GradientDrawable();
			g.setCornerRadius(Integer.parseInt(settings.getString("flybuttoncorner", null)));

			g.setColor(UserFunctions.getColor(settings.getString("flybuttoncolor", null)));

			g.setStroke(Integer.parseInt(settings.getString("flybuttonborder", null)), UserFunctions.getColor(settings.getString("flybuttonbordercolor", null)));
			UserFunctions.setBg(_view, g);
			
			Drawable mIcon1=getResources().getDrawable(R.drawable.ic_mail);
			mIcon1.setColorFilter(UserFunctions.getColor(settings.getString("flybuttoncoloricon", null)), PorterDuff.Mode.SRC_ATOP);
			_view.setImageDrawable(mIcon1);
		}
		_view.setLayoutParams(layoutParams);

		_view.setOnTouchListener(this);

		_root.addView(_view);
	}

	/**
	 * Raw screen coordinates are used so that moving the view does not shift the reference frame
	 * during a drag.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			_xDelta = X - lParams.leftMargin;
			_yDelta = Y - lParams.topMargin;
			_xOld = X;
			_yOld = Y;

			break;
		case MotionEvent.ACTION_UP:
			
			// diffX and diffY are press minus release; the threshold is width/80, so on a
			// 1080-pixel-wide screen a 12-pixel move is still a tap but 13 is not.
			int diffX = _xOld - X;
			int diffY = _yOld - Y;
			// a release close to the press point counts as a tap
			if (diffX < (width / 80) && diffY < (width / 80) && diffX > (-(width / 80)) && diffY > (-(width / 80))) {
				Intent intent;
					intent = new Intent(getApplicationContext(),
							MessageSendActivity.class);
					// Unlike the admin button, the subject here is the title alone, without the
					// percentage.
					intent.putExtra("subject", item.get("Title").toString());
					intent.putExtra("message", item.get("Description").toString());
					intent.putExtra("pos", 0);
					intent.putExtra("type", 0);
					finish();
					startActivity(intent);
					overridePendingTransition(0, 0);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		// The cast requires the root's own layout params to be LinearLayout.LayoutParams, so its
		// parent must be a LinearLayout.
		case MotionEvent.ACTION_MOVE:
			LinearLayout.LayoutParams o = (LinearLayout.LayoutParams) _root
					.getLayoutParams();
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			// Left is clamped between -o.leftMargin and width minus the button size minus
			// o.leftMargin, keeping the button on screen horizontally.
			int left = X - _xDelta;
			int min = -o.leftMargin;

			if (left < min)
				left = -o.leftMargin;

			if (left > width - width / 5 - o.leftMargin)
				left = width - width / 5 - o.leftMargin;
			int top = Y - _yDelta;
			int miny = -o.topMargin;
			if (top < miny)
				top = -o.topMargin;

			// Example: height 1920, width 1080, a bottom margin of 0 and headerHeight 240 give a
			// lowest top of 1920-216-0-240-40 = 1424.
			if (top > height - width / 5 - (o.bottomMargin * 2) - headerHeight-40)
				top = height - width / 5 - (o.bottomMargin * 2) - headerHeight-40;

			layoutParams.leftMargin = left;
			layoutParams.topMargin = top;

			layoutParams.rightMargin = -250;
			layoutParams.bottomMargin = -250;
			view.setLayoutParams(layoutParams);
			break;
		}
		_root.invalidate();
		// Returning true consumes ACTION_DOWN, so the later MOVE and UP events of the gesture are
		// delivered to this listener.
		return true;
	}

}
