/*
 * Shows the signed-in user's admin accounts from the "GetAdmins" web service in a searchable list,
 * styled from the "SETTINGS" shared preferences. onCreate builds the screen through setupView, and
 * every onResume starts AttemptLoadList, whose rows are copied on the main thread into itemsList
 * (the full set) and searchList (what the adapter shows). Search text filters searchList from
 * itemsList. Tapping a row opens RightsActivity, and deleteAdmin confirms before
 * AttemptDeleteAdmin posts the unsubscribe, whose reply replaces the lists. A draggable floating
 * button, added when the options menu is created, opens AdminSubscribeActivity on a tap.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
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
import nl.daldeto.dinerapp.library.ListCustomAdminsAdapter;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAdminsActivity extends Activity implements SearchView.OnQueryTextListener, View.OnTouchListener {

	/**
	 * Loaded in setGeneral, which must run before any other method reads a preference.
	 */
	SharedPreferences settings;

	JSONParser jsonParser = new JSONParser();
	private static String LIST_URL = UserFunctions.getWebserviceUrl("GetAdmins");
	private static String LIST_URLDELETE = UserFunctions.getWebserviceUrl("GetUnsubscribeAdmin");
	/**
	 * Full set of rows from the last successful reply, kept so search can rebuild searchList from
	 * it.
	 */
	ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
	/**
	 * The list the adapter is bound to, so it must be changed in place and never reassigned.
	 */
	ArrayList<HashMap<String, String>> searchList = new ArrayList<HashMap<String, String>>();
	ListView list;
	
	LinearLayout scroll;
	DatabaseHandler db;
	
	/**
	 * Row picked by deleteAdmin, read later by AttemptDeleteAdmin on its background thread.
	 */
	HashMap<String,String> userdelete;
	HashMap<String,String> user;
	
	/**
	 * Shared by both tasks; each onPostExecute dismisses whatever dialog this field holds at that
	 * moment.
	 */
	private ProgressDialog pDialog;
	ListCustomAdminsAdapter adapter;

	private SearchView mSearchView;
	
	final Handler myHandler = new Handler();
	/**
	 * Set from the second resume on, so an empty result shows a toast rather than a dialog.
	 */
	Boolean onresume = false;
	
	/**
	 * True only until the first onResume, which runs right after onCreate.
	 */
	Boolean first = true;
	Boolean showHeader = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}

	/**
	 * setGeneral must come before setContentView because it may call requestFeature, which Android
	 * only accepts before content is set. setBackground must follow setContentView because it
	 * looks up the views and assigns list, which the adapter step below needs.
	 */
	public void setupView() {
		setGeneral();
		setContentView(R.layout.activity_list);
		setBackground();
		// When true, the title is drawn in the titlebelow view by showTitleBelow instead of the
		// action bar.
		showTitleBelow = settings.getBoolean("showlisttitlebelow", false);
		title = getResources().getString(R.string.admins);
		if (!showTitleBelow){
			setTitle(title);
		}
		else {
			setTitle("");
		}
		// Bound to searchList, so filtering and reloads show up through notifyDataSetChanged
		// alone.
		adapter = new ListCustomAdminsAdapter(this, searchList, this.getApplicationContext(), 1);
		list.setAdapter(adapter);
		
		// These preferences are stored as strings and parsed here. listMargin serves raw as the
		// divider height in pixels and, converted from dp, as the top margin.
		int listMargin = Integer.parseInt(settings.getString("listmargin", null));
		int listMarginLeftRight = Integer.parseInt(settings.getString("listmarginleftright", null));
		list.setDivider(new ColorDrawable(UserFunctions.getListBackgroundColor(this.getApplicationContext())));
		list.setDividerHeight(listMargin);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(list.getLayoutParams());
	    params.setMargins((int)UserFunctions.dipToPixels(this.getApplicationContext(), listMarginLeftRight), (int)UserFunctions.dipToPixels(this.getApplicationContext(), listMargin), (int)UserFunctions.dipToPixels(this.getApplicationContext(), listMarginLeftRight), 0);
	    list.setLayoutParams(params);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
				Intent i = new Intent(getApplicationContext(), RightsActivity.class);
	            // Reads from searchList, so the position matches the filtered rows actually on
	            // screen.
	            i.putExtra("userid", searchList.get(position).get("Id").toString());
				startActivity(i);
				overridePendingTransition(0, 0);
			}
		});
		
		userdelete = new HashMap<String, String>();
		// Used later by the tasks, which each read the user details again for the request
		// "userid".
		user = db.getUserDetails();
		
		showTitleBelow();
	}
	
	Boolean showTitleBelow = true;
	String title;

	/**
	 * Styles the titlebelow view from the "showtitlebelow…" preferences when showTitleBelow is
	 * true, otherwise hides it.
	 */
	public void showTitleBelow() {
		TextView txtview = (TextView) findViewById(R.id.titlebelow);	
		if (showTitleBelow){
			// An empty font name keeps the default typeface; otherwise the file is looked up under
			// /sdcard/Fonts.
			if (!settings.getString("showtitlebelowfont", null).equals("")) 
			{
				File fontFile = new  File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));
				if (fontFile.exists()) 
				{
					// The font is loaded only for a name of at least five characters and only when
					// read permission is granted.
					if (settings.getString("showtitlebelowfont", null).length() > 4) 
					{
						if (UserFunctions.readFilePermission(this.getApplicationContext())) 
						{
							Typeface tf = Typeface.createFromFile(fontFile);
							txtview.setTypeface(tf);
						}
					}
				}
			}
			// A font size of zero or less hides the title. The visibility call at the end of this
			// branch only shows it for a positive size.
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0){
				txtview.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
			}
			else {
				txtview.setVisibility(View.GONE);
			}
			txtview.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
	        GradientDrawable gd;
	        GradientDrawable.Orientation orient;
	        if (settings.getString("showtitlebelowgradient", null).equals("1")) orient = GradientDrawable.Orientation.LEFT_RIGHT; else orient = GradientDrawable.Orientation.TOP_BOTTOM; 
	        // Each colour is an RRGGBB hex string; subtracting 2^24 yields an opaque ARGB int,
	        // e.g. "FF0000" is 16711680, minus 16777216 gives -65536, which is 0xFFFF0000, opaque
	        // red.
	        int colors[]= new int[] {Integer.parseInt(settings.getString("showtitlebelowback", null),16) - 16777216 , Integer.parseInt(settings.getString("showtitlebelowback1", null),16) - 16777216};
	        gd = new GradientDrawable(orient,colors);	
	        // "00000000" would parse to 0 and become opaque black by the step above, so it is
	        // replaced here by a fully transparent gradient.
	        if (settings.getString("showtitlebelowback", null)!= null && settings.getString("showtitlebelowback", null).equals("00000000")){
	       	 	gd = new GradientDrawable(orient,new int[] {0, 0});
	        }
	        if (settings.getString("showtitlebelowcorner", null).equals("1")){
	       	 	gd.setCornerRadius(10f);
	        }
	        // The border width is parsed as an int and its colour goes through the same
	        // RRGGBB-to-opaque conversion as the fill.
	        gd.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null),16) - 16777216);
	        // Alignment 0, 1 and 2 map to left, centre and right; any other value leaves the
	        // gravity unchanged.
	        if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0) txtview.setGravity(Gravity.LEFT);
	        if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1) txtview.setGravity(Gravity.CENTER);
	        if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2) txtview.setGravity(Gravity.RIGHT);
			// Base margins in dp before the submenu side margin is added, e.g. a preference of 5
			// gives 15 dp left and right and 20 dp top and bottom.
			int yourmargin = 10;
			int yourmarginright = 10;
			int yourmargintopbottom = 20;
			yourmargin += settings.getInt("submenumarginleftright", 0);
			yourmarginright += settings.getInt("submenumarginleftright", 0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(Math.round(UserFunctions.dipToPixels(this.getApplicationContext(),
					yourmargin)),
					Math.round(UserFunctions.dipToPixels(this.getApplicationContext(),
							yourmargintopbottom)),
							Math.round(UserFunctions.dipToPixels(this.getApplicationContext(),
									yourmarginright)),
									Math.round(UserFunctions.dipToPixels(this.getApplicationContext(),
											yourmargintopbottom)));
			txtview.setLayoutParams(params);
	        UserFunctions.setBg(txtview, gd);
			txtview.setText(title);
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) txtview.setVisibility(View.VISIBLE);
		}
		else {
			txtview.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads the preferences, styles the action bar and opens the database handler used by
	 * setupView and both tasks.
	 */
	public void setGeneral() {
		settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);
		if (showHeader){
			UserFunctions.setHeaderColors(getApplicationContext(), this.getActionBar());
		}
		else {
			// With the header off, the action bar overlays the content and is made transparent,
			// and setBackground pads the list down by headerHeight to make room.
			getTheme().applyStyle(R.style.ConOver, true);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			this.getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			this.getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		db = new DatabaseHandler(this.getApplicationContext());
		UserFunctions
				.setHeader(
						getApplicationContext(),
						(findViewById(android.R.id.content)
								.getRootView()));
		UserFunctions
				.setBackButton(
						getApplicationContext(),
						(findViewById(android.R.id.content)
								.getRootView()));
	}

	int headerHeight;
	
	/**
	 * Must run after setContentView, since it finds the vi and listView views and assigns scroll
	 * and list.
	 */
	public void setBackground() {
		scroll = ((LinearLayout) findViewById(R.id.vi));
		scroll.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		if (!showHeader){
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// The header height is a fraction of the screen height, e.g. 1920 px tall with
			// "heightheader" 10 gives 192 px of top padding. onTouch also uses this value to limit
			// dragging.
			headerHeight = size.y / settings.getInt("heightheader", 0);
			scroll.setPadding(0, headerHeight, 0, 0);
		}
		list = (ListView) findViewById(R.id.listView);
		list.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		
		// With a background image set, both views go transparent first so the image LoadBackground
		// puts on scroll shows through the list.
		if (!settings.getString("listbackgroundimage", null).equals("")) {
			list.setBackgroundColor(getResources().getColor(R.color.trans));
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));
			new LoadBackground(settings.getString("listbackgroundimage", null), "").execute();
			
		}
		showHeaderLogo();
	}
	
	/**
	 * Pads the home icon and adds the "logoheader" image into the list root view.
	 */
	public void showHeaderLogo() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Each padding is a percentage of the screen width, e.g. 1080 px wide and a value of 5
		// gives 54 px. The top and bottom paddings also use the width.
		int headerpaddingleft = (size.x * settings.getInt("headerpaddingleft", 0) / 100);
		int headerpaddingtop = (size.x * settings.getInt("headerpaddingtop", 0) / 100);
		int headerpaddingright = (size.x * settings.getInt("headerpaddingright", 0) / 100);
		int headerpaddingbottom = (size.x * settings.getInt("headerpaddingbottom", 0) / 100);	
		ImageView view = (ImageView)findViewById(android.R.id.home);
		view.setPadding(headerpaddingleft, headerpaddingtop, headerpaddingright, headerpaddingbottom);

		// Sets _root and _view; showButton later reassigns both fields to its own button.
		_root = (ViewGroup) findViewById(R.id.list);
		_view = new ImageView(ListAdminsActivity.this);
		String url = settings.getString("logoheader", null);

		width = size.x;
		height = size.y;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		lp.leftMargin = 0;
		// Uses the raw "headerpaddingtop" value here, not the percentage computed above.
		lp.topMargin = settings.getInt("headerpaddingtop", 0) - 14;
		_view.setAdjustViewBounds(true);
        _view.setScaleType(ImageView.ScaleType.CENTER_CROP);    
        _view.setBackgroundColor(UserFunctions.getColor(null));  
    	ImageLoader imgLoader = new ImageLoader(getApplicationContext());
        imgLoader.DisplayImage(url, _view);
		_view.setLayoutParams(lp);
		_root.addView(_view);
	}

	/**
	 * Posts the adapter refresh to myHandler so it runs on the main thread after the current
	 * message.
	 */
	public void refreshItems() {
		myHandler.post(myRunnable);
	}

	final Runnable myRunnable = new Runnable() {
		public void run() {
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Reloads on every resume, so changes made in RightsActivity or AdminSubscribeActivity appear
	 * on return.
	 */
	public void onResume() {
		super.onResume();
		if (first)
			first = false;
		else
			onresume = true;
		new AttemptLoadList().execute();
	}

	/**
	 * Downloads the list background image off the main thread and sets it on scroll.
	 */
	private class LoadBackground extends AsyncTask<String, Void, Drawable> {
		String img = "";
		String filename = "";
		public LoadBackground(String img, String filename){
			this.img = img;
			this.filename = filename;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Drawable doInBackground(String... args) {
			InputStream is = null;
			try {
				is = (InputStream) this.fetch(img);
				return Drawable.createFromStream(is, filename);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				UserFunctions.closeStream(is);
			}
			return null;
		}

		/**
		 * Relies on URL.getContent returning an InputStream for the address, which doInBackground
		 * casts.
		 */
		private Object fetch(String address) throws MalformedURLException,
				IOException {
			URL url = new URL(address);

			return url.getContent();
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			// Null checks guard against the views not being set when the task finishes.
			if (scroll!=null) scroll.setBackgroundDrawable(result);
			if (list!=null) list.setBackgroundColor(UserFunctions.getColor(""));
		}
	}

	ViewGroup _root;
	ImageView _view;
	private int _xDelta;
	private int _yDelta;
	private int _xOld;
	private int _yOld;
	int width;
	int height;


  /**
   * Builds the floating button as a square one fifth of the screen width, placed near the right
   * edge, and makes the activity its touch listener.
   */
  public void showButton() {
	_root = (ViewGroup) findViewById(R.id.list);
	_view = new ImageView(ListAdminsActivity.this);
	Boolean image = false;
	// A local copy that shadows the field, read from the same "SETTINGS" file.
	SharedPreferences settings = getSharedPreferences("SETTINGS", 0);

	String pic = settings.getString("flybuttonimageplus", null);
	// A non-empty "flybuttonimageplus" selects an image button; otherwise a drawn shape with the
	// ic_add icon is used.
	if (!pic.equals("")) {
		image = true;
	}

	Display display = getWindowManager().getDefaultDisplay();
	Point size = new Point();
	display.getSize(size);
	width = size.x;
	height = size.y;
	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
			width / 5, width / 5);
	_view.setPadding(15, 15, 15, 15);
	 lp.leftMargin = width - width / 5 - 15;
	 // The top position is a percentage of the screen height given by getFlyButtonHeight.
	 lp.topMargin = size.y * UserFunctions.getFlyButtonHeight(this.getApplicationContext()) / 100;
	lp.bottomMargin = -250;
	lp.rightMargin = -width / 5;
	// The image button is tinted only when "flybuttoncoloricon" is non-empty.
	if (image) {
		 _view.setBackgroundColor(UserFunctions.getColor(null));	
		 String url = UserFunctions.getUrl(pic);
		 ImageLoaderColor imgLoader=new ImageLoaderColor(getApplicationContext());
		 if (!settings.getString("flybuttoncoloricon", null).equals("")) {
				imgLoader.DisplayImage(url, _view, settings.getString("flybuttoncoloricon", null));
		 }
		 else {
				imgLoader.DisplayImage(url, _view, null);
		 }
	} else {
		// Corner radius and border width come from string preferences parsed as ints, and the icon
		// is tinted with SRC_ATOP.
		GradientDrawable drw = new GradientDrawable();
		drw.setCornerRadius(Integer.parseInt(settings.getString("flybuttoncorner", null)));
		drw.setColor(UserFunctions.getColor(settings.getString("flybuttoncolor", null)));
		drw.setStroke(Integer.parseInt(settings.getString("flybuttonborder", null)), UserFunctions.getColor(settings.getString("flybuttonbordercolor", null)));
		UserFunctions.setBg(_view,drw);
		Drawable myFabSrc = getResources().getDrawable(R.drawable.ic_add);
		myFabSrc.setColorFilter(UserFunctions.getColor(settings.getString("flybuttoncoloricon", null)), PorterDuff.Mode.SRC_ATOP);
		_view.setImageDrawable(myFabSrc);
	}
	_view.setLayoutParams(lp);
	_view.setOnTouchListener(this);
	_root.addView(_view);
  }

	/**
	 * Drags the floating button by changing its margins and treats a release close to the press
	 * point as a tap.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			// Stores the offset between finger and button margin so the button keeps its grip
			// point while dragged.
			_xDelta = X - lParams.leftMargin;
			_yDelta = Y - lParams.topMargin;
			_xOld = X;
			_yOld = Y;
			break;
		case MotionEvent.ACTION_UP:
			// Movement from press to release; with a 1080 px wide screen the tap limit is 1080 /
			// 80 = 13 px in each direction.
			int moveX = _xOld - X;
			int moveY = _yOld - Y;
			// A release with hardly any movement counts as a tap
			if (moveX < width / 80 && moveY < width / 80 && moveX > -(width / 80) && moveY > -(width / 80)) {

				Intent i = new Intent(this.getApplicationContext(), AdminSubscribeActivity.class);
				startActivity(i);
				overridePendingTransition(0, 0);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		// Moves the button to the finger and clamps it so it stays within the root view's margins.
		case MotionEvent.ACTION_MOVE:
			FrameLayout.LayoutParams root = (FrameLayout.LayoutParams) _root
					.getLayoutParams();
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			int x = X - _xDelta;
			int y = Y - _yDelta;
			if (x < -root.leftMargin) {
				x = -root.leftMargin;
			}
			if (x > (width - width / 5) - root.leftMargin) {
				x = (width - width / 5) - root.leftMargin;
			}
			if (y < -root.topMargin) {
				y = -root.topMargin;
			}
			// The lower bound also subtracts headerHeight and 40 px, keeping the button above the
			// bottom edge.
			if (y > ((height - width / 5) - 2 * root.bottomMargin) - headerHeight - 40) {
				y = ((height - width / 5) - 2 * root.bottomMargin) - headerHeight - 40;
			}
			layoutParams.leftMargin = x;
			layoutParams.topMargin = y;
			layoutParams.rightMargin = -250;
			layoutParams.bottomMargin = -250;
			view.setLayoutParams(layoutParams);
			break;
		}
		_root.invalidate();
		// Consuming every event is needed for the view to keep receiving the move and up events
		// that follow a down.
		return true;
	}

	protected boolean isAlwaysExpanded() {
		return false;
	}

	/**
	 * No menu is inflated here; the method colours the menu passed in and calls showButton, so the
	 * floating button is added when the options menu is first created.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.findItem(R.id.search);
		MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);
		showButton();
		return true;
	}

	/**
	 * Home closes the screen without animation; the add item opens the same subscribe screen as
	 * tapping the floating button.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.add:
			Intent i = new Intent(this.getApplicationContext(), AdminSubscribeActivity.class);
			startActivity(i);
			overridePendingTransition(0, 0);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Expects mSearchView to be assigned before it is called; with isAlwaysExpanded false the item
	 * collapses into the action bar.
	 */
	private void setupSearchView(MenuItem searchItem) {

		if (isAlwaysExpanded()) {
			mSearchView.setIconifiedByDefault(false);
		} else {
			searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		mSearchView.setOnQueryTextListener(this);

		getActionBar().setIcon(new ColorDrawable(this.getResources().getColor(
						android.R.color.transparent)));
	}

	
	@Override
	public boolean onQueryTextChange(String newText) {
		searchList.clear();
		if (newText.length() >  1 )
		{	
			for (int i = 0; i < itemsList.size(); i++) {
				String email = itemsList.get(i).get("Email").toLowerCase();
				String companyname = itemsList.get(i).get("Companyname").toLowerCase();
				if (email.contains(newText.toLowerCase()) || companyname.contains(newText.toLowerCase())) {
					searchList.add(itemsList.get(i));
				}
			}
		} 
		else {
			for (int i = 0; i < itemsList.size(); i++) {
				searchList.add(itemsList.get(i));
			}
		}
		adapter.notifyDataSetChanged();
		// Returning false lets the SearchView keep its default handling of the change.
		return false;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		adapter.notifyDataSetChanged();
		return true;
	}
		
	/**
	 * Finds the row from the position of the clicked view's parent RelativeLayout, so the view
	 * must sit directly inside the row layout.
	 */
	public void deleteAdmin(View v){
		int position = list.getPositionForView((RelativeLayout) v.getParent());
		userdelete = searchList.get(position);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getResources().getString(R.string.info));
		alertDialogBuilder.setMessage(getResources().getString(R.string.sureunsubscribe));
		alertDialogBuilder.setPositiveButton(R.string.unsubscribe,new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			// Only the positive button starts the request; cancel leaves userdelete set but sends
			// nothing.
			new AttemptDeleteAdmin().execute();
		}
		});
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialogBuilder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
		}
		});
		alertDialogBuilder.show();
	}
	
	/**
	 * Fetches the admin list for the signed-in user; doInBackground builds rows off the main
	 * thread and onPostExecute swaps them into both lists.
	 */
	class AttemptLoadList extends AsyncTask<String, String, String> {
		boolean failure = false;
		ArrayList<HashMap<String, String>> loaded = null;
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ListAdminsActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
	
		@Override
		protected String doInBackground(String... args) {
			// The user's "id" must be present, as the request parameter is built from it.
			HashMap<String, String> user = db.getUserDetails();
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", user.get("id").toString()));
				JSONObject json = jsonParser.makeHttpRequest(LIST_URL, "GET", params);				
				
				if (json != null) {
					String errorcode = json.getString("ErrorCode");
	
					// Both lists are replaced for any JSON reply, even an error reply, and the
					// rows are filled only when ErrorCode is "0". The swap happens on the main thread.
					loaded = new ArrayList<HashMap<String, String>>();
	
					if (errorcode.equals("0")) {				
					
						JSONArray admins = json.getJSONArray("Admins");
						
						for (int i = 0; i < admins.length(); i++) {
							JSONObject c = admins.getJSONObject(i);
															
							HashMap<String, String> map = new HashMap<String, String>();					
							map = UserFunctions.putAdmin(map, c);
							loaded.add(map);
						}
	
					}
					// A JSON reply returns its ErrorCode; a null reply falls through and returns
					// null, which onPostExecute reports as no server or no internet.
					return errorcode;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return "ERR1000";
			}
			return null;
		}
	
		@Override
		protected void onPostExecute(String errorcode) {
			pDialog.dismiss();
			if (loaded != null) {
				itemsList.clear();
				itemsList.addAll(loaded);
				searchList.clear();
				searchList.addAll(loaded);
				adapter.notifyDataSetChanged();
			}
	
			if (errorcode != null) {
				if (!errorcode.equals("0")) {
					Context cont = getApplicationContext();
					Toast error = Toast.makeText(cont, Errors.getError(  errorcode, cont), Toast.LENGTH_LONG);
			  		error.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			  		error.show();
				} else {
					if (errorcode.equals("ERR1000")) {
						Toast error = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG);
				  		error.show();
					} else {
						// The first load after onCreate shows a dialog for an empty list; later
						// resumes show a toast instead.
						if (itemsList.size() == 0 && onresume) {
							Toast error = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items_admin), Toast.LENGTH_LONG);
					  		error.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
				      		error.show();
						}
						if (itemsList.size() == 0 && !onresume) {
							new AlertDialog.Builder(ListAdminsActivity.this).setTitle(getResources().getString(R.string.info)).setMessage(getResources().getString(R.string.no_items_admin)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).setIcon(android.R.drawable.ic_dialog_alert).show();
						}
						refreshItems();
					}
				}
			} else {
				// A null result is reported as a server problem when the device is online and as
				// missing internet when it is not.
				if (UserFunctions.isOnline(getApplicationContext())) {
					Toast error = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					error.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			  		error.show();
				} else {
					Toast error = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
			  		error.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			  		error.show();
				}
	
			}
		}
	
	}
	
	/**
	 * Sends the unsubscribe for the row in userdelete and takes the returned admin list as the new
	 * contents.
	 */
	class AttemptDeleteAdmin extends AsyncTask<String, String, String> {
		boolean failure = false;
		ArrayList<HashMap<String, String>> loaded = null;
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ListAdminsActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
	
		@Override
		protected String doInBackground(String... args) {
			HashMap<String, String> user = db.getUserDetails();
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", user.get("id").toString()));
				// The picked row must hold "Id" and "Company" values, as both go into the request.
				params.add(new BasicNameValuePair("adminid", userdelete.get("Id").toString()));
				params.add(new BasicNameValuePair("admincompany", userdelete.get("Company").toString()));
				JSONObject json = jsonParser.makeHttpRequest(LIST_URLDELETE, "GET", params);				
				
				if (json != null) {
					String errorcode = json.getString("ErrorCode");
	
					// Only a zero ErrorCode reads "Admins", so an error reply skips building rows.
					if (errorcode.equals("0")) {				
					
						JSONArray admins = json.getJSONArray("Admins");
						
						// Unlike loading, the lists are replaced only on success, so a failed
						// delete keeps the current rows. The swap happens on the main thread.
						loaded = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < admins.length(); i++) {
							JSONObject c = admins.getJSONObject(i);
															
							HashMap<String, String> map = new HashMap<String, String>();					
							map = UserFunctions.putAdmin(map, c);
							loaded.add(map);
						}
	
					}
					return errorcode;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return "ERR1000";
			}
			return null;
		}
	
		/**
		 * Same reporting as the load task, except that an empty list always shows a toast.
		 */
		@Override
		protected void onPostExecute(String errorcode) {
			pDialog.dismiss();
			if (loaded != null) {
				itemsList.clear();
				itemsList.addAll(loaded);
				searchList.clear();
				searchList.addAll(loaded);
				adapter.notifyDataSetChanged();
			}
	
			if (errorcode != null) {
				if (!errorcode.equals("0")) {
					Context cont = getApplicationContext();
					Toast error = Toast.makeText(cont, Errors.getError(  errorcode, cont), Toast.LENGTH_LONG);
			  		error.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			  		error.show();
				} else {
					if (errorcode.equals("ERR1000")) {
						Toast error = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG);
				  		error.show();
					} else {
						if (itemsList.size() == 0) {
							Toast error = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
					  		error.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
				      		error.show();
						}
						refreshItems();
					}
				}
			} else {
				if (UserFunctions.isOnline(getApplicationContext())) {
					Toast error = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					error.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			  		error.show();
				} else {
					Toast error = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
			  		error.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			  		error.show();
				}
	
			}
		}
	
	}

}
