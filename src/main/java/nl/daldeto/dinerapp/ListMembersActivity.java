/*
 * Lets the user build the party for a reservation. The signed-in user is added first, then members
 * or guests, until there are exactly "maxmembers" entries; the reservation then goes on to
 * InteractionActivity with the member ids and a computed price. Entries live in two static lists:
 * itemsList holds everything and searchList holds what the adapter shows. Every add or delete
 * changes both lists, then refreshItems posts an adapter refresh and a list resize to the main
 * thread. A draggable floating button, styled from the "SETTINGS" preferences, either opens
 * MemberSubscribeActivity or, once the party is full, continues the reservation.
 */
package nl.daldeto.dinerapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.ImageLoaderColor;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.ListCustomMembersAdapter;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

public class ListMembersActivity extends Activity implements OnQueryTextListener, OnTouchListener {
	private ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	ListView list;																// Main list
	ListCustomMembersAdapter adapter;												// Main adapter
	/**
	 * Static, so the list outlives this activity instance; setupView clears it, and every add or
	 * remove must change searchList the same way.
	 */
	static ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>(); // Array holding all items
	/**
	 * Backs the adapter; it holds the same entries, in the same order, as itemsList unless
	 * onQueryTextChange has filtered it.
	 */
	static ArrayList<HashMap<String, String>> searchList = new ArrayList<HashMap<String, String>>(); // Array holding a snapshot of all items corrected against the searchfilter
	private SearchView mSearchView;										// The searchview
	HashMap<String, String> item;										// Map for the current item
	SharedPreferences settings;
	ImageView _view;
	LinearLayout scroll;
	RelativeLayout back;
	ViewGroup _root;
	/**
	 * 0 while the party still has room and 1 once it is full. showButton picks the plus or ok
	 * image from it, and a tap on the floating button either adds a member or continues.
	 */
	int typ;
	private boolean buttonShown = false;
	HashMap<String, String> userdelete;
	HashMap<String, String> user;
	/**
	 * Created during construction on the main thread, so runnables posted through refreshItems
	 * touch the adapter on the UI thread.
	 */
	final Handler myHandler = new Handler();
	Boolean onresume = false;
	Bundle extras;
	int height;
	int width;
	String title;
	Boolean first = true;
	Boolean showHeader = true;
	Boolean showTitleBelow = true;
	/**
	 * Exact party size needed before the reservation can continue; read from the intent extras.
	 */
	int maxmembers;

	// Database
	DatabaseHandler db;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupView();
	}

	/**
	 * Builds the whole screen in a fixed order. setGeneral must run before setContentView because
	 * the requestFeature call in it is only accepted before content is set. setBackground must run
	 * before the adapter is attached, because it looks up the list view.
	 */
	public void setupView()
	{
		setGeneral();

		// Set view
		setContentView(R.layout.activity_memberlist);
		setBackground();

		extras = getIntent().getExtras();
		// The reservation slot: Desc, Date, From and To are shown at the top, and Price, DescLong
		// and SubId are used by showInteraction.
		item = (HashMap<String, String>) getIntent().getSerializableExtra("item");
		maxmembers = extras.getInt("maxmembers");

		// The title goes either in the action bar or in the styled TextView that showTitleBelow
		// sets up.
		showTitleBelow = settings.getBoolean("showlisttitlebelow", false);
		title = getResources().getString(R.string.players);
		
        if (!showTitleBelow) 
        {
        	setTitle(title);
        }
        else
        {
        	setTitle("");
        }

		// Initialize list
		adapter = new ListCustomMembersAdapter(ListMembersActivity.this, searchList, getApplicationContext(), 2);
		// Clearing the static lists drops entries left over from an earlier visit before the
		// current user is added again.
		itemsList.clear();
		searchList.clear();
		list.setAdapter(adapter);

		// Setup list
		setupList();

		// Clicking an item does nothing
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
		});

		userdelete = new HashMap<String, String>();
		// db was opened in setGeneral; the user's companyid selects the parc that fills the
		// Company field of the first entry.
		user = db.getUserDetails();
		HashMap<String, String> parc = db.getParcWithId(user.get("companyid"));

		// Initial add of the current user
		HashMap<String, String> member = new HashMap<String, String>();
		// The signed-in user is always the first entry. Its name goes in Email and its username in
		// Companyname, the two fields the search filter matches.
		member.put("Email", user.get("name").toString());
		member.put("Company", parc.get("id").toString());
		member.put("Companyname", user.get("username").toString());
		member.put("Id", user.get("id").toString());
		itemsList.add(member);
		searchList.add(member);
		refreshItems();
		Button btn = (Button)findViewById(R.id.reservebtn);
		btn.setText(getResources().getString(R.string.next)); 	
		UserFunctions.styleButton(btn, getApplicationContext());
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)

			{
				// Continuing needs exactly maxmembers entries; with fewer, a toast asks for more
				// members.
				if (itemsList.size() == maxmembers)
				{
					showInteraction();
				}
				else
				{
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.addmember), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
			}
		});
		
		Drawable drawable = getApplication().getResources().getDrawable(R.drawable.ic_add);
		// The add icon is tinted with the list title color; the same Drawable instance is then set
		// on both add buttons.
		drawable.setColorFilter(UserFunctions.getListTitlesColor(getApplication().getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
		
		((ImageView)findViewById(R.id.addmember)).setImageDrawable(drawable);
		((ImageView)findViewById(R.id.addguest)).setImageDrawable(drawable);
		
		
		TextView v1 = (TextView)findViewById(R.id.addmembertext);
		TextView v2 = (TextView)findViewById(R.id.addguesttext);
		TextView v3 = (TextView)findViewById(R.id.desc);
		TextView v4 = (TextView)findViewById(R.id.date);
		TextView v5 = (TextView)findViewById(R.id.from);
		TextView v6 = (TextView)findViewById(R.id.to);
		
		v5.setText(UserFunctions.uppercaseFirst(getResources().getString(R.string.from)));
		v6.setText(UserFunctions.uppercaseFirst(getResources().getString(R.string.to)));
		
		
		TextView y = (TextView)findViewById(R.id.descvalue);
		TextView z = (TextView)findViewById(R.id.datevalue);
		TextView a = (TextView)findViewById(R.id.fromvalue);
		TextView b = (TextView)findViewById(R.id.tovalue);
		y.setText(item.get("Desc").toString());
		z.setText(item.get("Date").toString());
		a.setText(item.get("From").toString());
		b.setText(item.get("To").toString());
		// Appends currency and guest price to the guest label, e.g. valuta "EUR" and guestprice
		// "7,50" add " (EUR 7,50)".
		v2.setText(v2.getText() + " (" + settings.getString("valuta", "") + " " + extras.getString("guestprice") + ")");


		showTitleBelow();

	}

    /**
     * Styles the title TextView below the header from the showtitlebelow* preferences when that
     * option is on, and hides it otherwise.
     */
    public void showTitleBelow()
    {
        TextView title_below = (TextView)findViewById(R.id.titlebelow);
        if (showTitleBelow)
        {
            // A font is loaded from /sdcard/Fonts only when the name is set and longer than four
            // characters, the file exists and read permission is granted; otherwise the default
            // typeface stays.
            if ( !settings.getString("showtitlebelowfont", null).equals(""))
            {
                File fontpath = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));

                if (fontpath.exists() && settings.getString("showtitlebelowfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext()))
                    title_below.setTypeface(Typeface.createFromFile(fontpath));
            }

            // The size is stored as a string, parsed, and applied in scaled pixels.
            if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0)
                title_below.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
            else
                title_below.setVisibility(View.GONE);

            title_below.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
            GradientDrawable bg;
            Orientation set = Orientation.TOP_BOTTOM;

            if (settings.getString("showtitlebelowgradient", null).equals("1"))
                set = Orientation.LEFT_RIGHT;

            // Colors are stored as six-digit hex RGB strings; subtracting 16777216 (0x1000000)
            // fills in an FF alpha byte. For example, "FFFFFF" parses to 16777215 and becomes -1,
            // which is opaque white. The gradient runs top to bottom, or left to right when
            // showtitlebelowgradient is "1".
            bg = new GradientDrawable(set, new int[]{Integer.parseInt(settings.getString("showtitlebelowback", null), 16) - 16777216, Integer.parseInt(settings.getString("showtitlebelowback1", null), 16) - 16777216});

            // "00000000" replaces the gradient with two fully transparent colors.
            if (settings.getString("showtitlebelowback", null) != null && settings.getString("showtitlebelowback", null).equals("00000000"))
            {
                bg = new GradientDrawable(set, new int[]{0, 0});
            }


            if (settings.getString("showtitlebelowcorner", null).equals("1"))
                bg.setCornerRadius(10);

            // Border width is in pixels; its color goes through the same hex-plus-alpha
            // conversion.
            bg.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16) - 16777216);

            // Alignment 0, 1 and 2 map to left, center and right; any other value keeps the
            // layout's gravity.
            if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0)
                title_below.setGravity(Gravity.LEFT);
            if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1)
                title_below.setGravity(Gravity.CENTER);
            if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2)
                title_below.setGravity(Gravity.RIGHT);

            // Side margins are 10 dp plus submenumarginleftright dp (e.g. 5 gives 15 dp); top and
            // bottom are 20 dp.
            int left = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10  + settings.getInt("submenumarginleftright", 0)));
            int right = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10  + settings.getInt("submenumarginleftright", 0)));
            int topbottom = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));

            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.setMargins(left, topbottom, right, topbottom);

            title_below.setLayoutParams(layout);
            UserFunctions.setBg(title_below, bg);

            title_below.setText(title);
            if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0)
                title_below.setVisibility(View.VISIBLE);
        }
        else
            title_below.setVisibility(View.GONE);
    }

	// Used to set the required general variables
	public void setGeneral()
	{
		// Every look-and-behaviour value is read from the "SETTINGS" preferences; the other
		// methods reuse this field.
		settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);

		// Set header colors
		if (showHeader)
		{
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		}
		else
		{
			// Without a header, the action bar overlays the content with transparent backgrounds,
			// and setBackground then pads the content down to clear it.
			getTheme().applyStyle(R.style.ConOver, true);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		    getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		    getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}
		
		getActionBar().setDisplayHomeAsUpEnabled(true);

		db = new DatabaseHandler(getApplicationContext());
		
		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}


	// Used to set the background
	public void setBackground()
	{
		scroll = (LinearLayout)findViewById(R.id.vi);
		scroll.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		if (!showHeader)
        {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The content is pushed down by screen height divided by heightheader, e.g. 1920 / 8 =
            // 240 px. headerHeight also limits how far down onTouch lets the button be dragged.
            headerHeight = size.y / settings.getInt("heightheader", 0);
            scroll.setPadding(0, headerHeight, 0, 0);
        }

		list = (ListView) findViewById(R.id.listView);
		list.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		// When a background image URL is set, the list and its container go transparent and
		// LoadBackground fetches the image off the main thread.
		if (!settings.getString("listbackgroundimage", null).equals(""))
		{
			list.setBackgroundColor(getResources().getColor(R.color.trans));
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));
			new LoadBackground(settings.getString("listbackgroundimage", null), "").execute();
		}

		showHeaderLogo();

	}
	
	/**
	 * Pads the action bar home icon and overlays the header logo on the R.id.list container.
	 */
	public void showHeaderLogo()
	{
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// All four paddings are percentages of the screen width, e.g. 1080 px wide with a value of
		// 5 gives 54 px.
		int left = size.x * settings.getInt("headerpaddingleft", 0) / 100;
		int top = size.x * settings.getInt("headerpaddingtop", 0) / 100;
		int right = size.x * settings.getInt("headerpaddingright", 0) / 100;
		int bottom = size.x * settings.getInt("headerpaddingbottom", 0) / 100;                                            

		ImageView view = (ImageView) findViewById(android.R.id.home);
        view.setPadding(left, top, right, bottom);

		_root = (ViewGroup) findViewById(R.id.list);
	    _view = new ImageView(this);
	    	    
		String image = settings.getString("logoheader", null);

	    this.width = size.x;
	    height = size.y;

	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
	    params.leftMargin = 0;
	    // The logo's top margin is headerpaddingtop minus 14, used as raw pixels rather than a
	    // percentage.
	    params.topMargin = settings.getInt("headerpaddingtop", 0)- 14;
	    
	    _view.setAdjustViewBounds(true);
	    _view.setScaleType(ScaleType.CENTER_CROP);
	    _view.setBackgroundColor(UserFunctions.getColor(null));
		new ImageLoader(getApplicationContext()).DisplayImage(image, _view);
	    _view.setLayoutParams(params);
	    // _view now refers to the logo. onResume, deleteAdmin and addGuest remove whatever _view
	    // holds before showButton adds a new view.
	    _root.addView(_view);
	}


	// Used for correct sizing of the list
	public void setupList()
	{
		int marginTB = Integer.parseInt(settings.getString("listmargin", null));
		int marginLR = Integer.parseInt(settings.getString("listmarginleftright", null));
		
		list.setDivider(new ColorDrawable(UserFunctions.getListBackgroundColor(getApplicationContext())));
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) UserFunctions.dipToPixels(getApplicationContext(), 48 * itemsList.size()));
        layout.setMargins((int)UserFunctions.dipToPixels(getApplicationContext(), marginLR), (int)UserFunctions.dipToPixels(getApplicationContext(), 0), (int)UserFunctions.dipToPixels(getApplicationContext(), marginLR), 0);

		list.setLayoutParams(layout);

	}

	// Method to repost the items list
	public void refreshItems()
	{
		// Posting defers the refresh until the current call returns, and runs it on the main
		// thread.
		myHandler.post(myRunnable);
	}

	// Runnable thread for notifying the adapter
	final Runnable myRunnable = new Runnable()
	{
		public void run()
		{

			adapter.notifyDataSetChanged();


			// The resize runs after the notify, so the new height matches the current entry count.
			setupList();
		}
	};


	@Override
	public void onResume()
	{
		super.onResume();

		// The lists are static and outlive pauses, so the count is checked again on every return;
		// a full party swaps the floating button to its ok form.
		if (itemsList.size() == maxmembers)
		{
			typ = 1;
			_root.removeView(_view);
			showButton(typ);
		}
		refreshItems();

	}
	
	/**
	 * Adds a new floating button over R.id.list: the plus image for type 0, the ok image for type
	 * 1. With no image configured, it draws a shape with the tinted add icon instead. Callers
	 * remove the previous _view first so only one button is on screen.
	 */
	public void showButton(int type)
	{

		_root = (ViewGroup) findViewById(R.id.list);
		   // create the image view

		    _view = new ImageView(this);

		    SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
			String image = settings.getString("flybuttonimageplus", null);
			if (type == 1)
				image = settings.getString("flybuttonimageok", null);
		    boolean flybutton = !image.equals("");

		    Display display = getWindowManager().getDefaultDisplay();
		    Point size = new Point();
		    display.getSize(size);
		    this.width = size.x;
		    height = size.y;

		    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		    // The button is a square one fifth of the screen width, placed 15 px from the right.
		    // For width 1080 that is 216 px with leftMargin 1080 - 216 - 15 = 849. Its top is
		    // getFlyButtonHeight percent of the screen height.
		    params.width = width/5;
		    params.height = width/5;
		    _view.setPadding(15,15,15,15);
		    params.leftMargin = width - (width/5) - 15;
		    params.topMargin = (size.y * UserFunctions.getFlyButtonHeight(getApplicationContext())/100);
		    // Negative bottom and right margins let the fixed-size square sit near the container
		    // edges without being squeezed.
		    params.bottomMargin = -250;
		    params.rightMargin = -width/5;
		    
		   

		    
		    if (flybutton)
		    {
		    	
				_view.setBackgroundColor(UserFunctions.getColor(null));
				String image_path = UserFunctions.getUrl(image);
						
				ImageLoaderColor imgColor = new ImageLoaderColor(getApplicationContext());

				// An empty icon color passes null to ImageLoaderColor; otherwise the color string
				// is passed.
				if (!settings.getString("flybuttoncoloricon", null).equals(""))
				{
					imgColor.DisplayImage(image_path, _view, settings.getString("flybuttoncoloricon", null));
				}
				else
				{
					imgColor.DisplayImage(image_path, _view, null);
				}
		    }
		    else
		    {
				// Corner radius, fill, border width and border color all come from the flybutton*
				// preferences.
				GradientDrawable shape = new GradientDrawable();
				shape.setCornerRadius(Integer.parseInt(settings.getString("flybuttoncorner", null)));
				shape.setColor(UserFunctions.getColor(settings.getString("flybuttoncolor", null)));
				shape.setStroke(Integer.parseInt(settings.getString("flybuttonborder", null)), UserFunctions.getColor(settings.getString("flybuttonbordercolor", null)));

				UserFunctions.setBg(_view, shape);
				Drawable drawable = getResources().getDrawable(R.drawable.ic_add);
				drawable.setColorFilter(UserFunctions.getColor(settings.getString("flybuttoncoloricon", null)), PorterDuff.Mode.SRC_ATOP);
				_view.setImageDrawable(drawable);
		    }

		    _view.setLayoutParams(params);
		    // This activity receives the button's touches, so drags and taps both go through
		    // onTouch.
		    _view.setOnTouchListener(this);
		    _root.addView(_view);
		    buttonShown = true;
	}
	
	/**
	 * _xDelta and _yDelta are finger-to-margin offsets taken at ACTION_DOWN; _xOld and _yOld are
	 * the press point, used to tell a tap from a drag.
	 */
	private int _xDelta;
    private int _yDelta;
    private int _xOld;
    private int _yOld;
    /**
     * Set only in setBackground when the header is hidden; otherwise it stays 0.
     */
    int headerHeight;
    
    /**
     * Moves the floating button with the finger and treats a nearly motionless press-and-release
     * as a tap. The ACTION_DOWN offsets must be recorded before any move or up event can be
     * handled correctly.
     */
    @Override
	public boolean onTouch(View view, MotionEvent event) {
		final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        
        case MotionEvent.ACTION_DOWN:
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
                                .getLayoutParams();
                // Keeping the offset between finger and margins stops the button from jumping so
                // its corner sits under the finger.
                _xDelta = X - lParams.leftMargin;
                _yDelta = Y - lParams.topMargin;
                
                _xOld = X;
                _yOld = Y;
                
                break;
        case MotionEvent.ACTION_UP:

                
            int moveX = _xOld - X;
            int moveY = _yOld - Y;

            // A tap means the finger moved less than width/80 in both directions, e.g. under 13 px
            // on a 1080 px screen; anything further counts as a drag and does nothing on release.
            if (moveX < width/80 && moveY < width/80 && moveX > -(width/80) && moveY > -(width/80))
            {
				// A full party continues the reservation; otherwise the tap opens member
				// selection.
				if (typ == 1)
				{
					showInteraction();
				}
				else 
				{
					Intent intent = new Intent(getApplicationContext(), MemberSubscribeActivity.class);
    				startActivity(intent);
        			overridePendingTransition(0, 0);	
				}
            }
            
        break;
        case MotionEvent.ACTION_POINTER_DOWN:
        break;
        case MotionEvent.ACTION_POINTER_UP:
                break;
        case MotionEvent.ACTION_MOVE:
           // The container's params are cast to FrameLayout.LayoutParams, so R.id.list has to sit
           // directly in a FrameLayout.
           FrameLayout.LayoutParams layoutParamsBase = (FrameLayout.LayoutParams) _root.getLayoutParams();
           RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
          
           // Bounds are in the button's margin space, offset by the container's own margins. For
           // width 1080, height 1920, no container margins and headerHeight 240, maxleft = 864 and
           // maxtop = 1920 - 216 - 0 - 240 - 40 = 1424.
           int minleft = -layoutParamsBase.leftMargin;
           int maxleft = width - (width/5) - layoutParamsBase.leftMargin;
           
           int mintop = -layoutParamsBase.topMargin;
           int maxtop =  height - (width/5) - (layoutParamsBase.bottomMargin*2) - headerHeight - 40;
            
            int newX = X - _xDelta;
            if (newX < minleft)
            {
            	newX = minleft;
            }
            
            if (newX > maxleft)
            {
            	newX = maxleft;
            }
            
            int newY = Y - _yDelta;  
            if (newY < mintop)
            {
            	newY = mintop;
            }
            
            if (newY > maxtop)
            {
            	newY = maxtop;
            }

           layoutParams.leftMargin = newX;
           layoutParams.topMargin = newY;
           layoutParams.rightMargin = -250;
           layoutParams.bottomMargin = -250;
           view.setLayoutParams(layoutParams);
           break;
        }
        
        _root.invalidate();
        // Consuming every event keeps the move and up events of the same gesture coming to this
        // listener.
        return true;
	}
    
    /**
     * Starts InteractionActivity with the member ids, the price and a description that lists every
     * entry.
     */
    public void showInteraction()
	{	
		Intent intent = new Intent(getApplicationContext(), InteractionActivity.class);
		intent.putExtra("unit", "");
		intent.putExtra("id", extras.get("id").toString());
		intent.putExtra("title", "");
		intent.putExtra("reserve","true");				
		intent.putExtra("raster",true);	

		// Price + Members
		double price = Double.parseDouble(item.get("Price").toString().replace(',','.'));
		double priceintro = Double.parseDouble(item.get("Price").toString().replace(',','.'));
		String desc = "\n";
		String members = "";
		for (int a = 1; a <= itemsList.size(); a++)
		{
			desc += a + ". " + itemsList.get(a - 1).get("Email").toString() + "\n";
			if (itemsList.get(a-1).get("Id").equals("0"))
			{
				priceintro += Double.parseDouble(extras.getString("guestprice").replace(',','.'));
			}
			members += "," + itemsList.get(a - 1).get("Id");
		}
		// Price is written back in dot form, e.g. "12.5", and travels with PriceIntro inside the
		// item extra.
		item.put("Price", "" + price);
		item.put("PriceIntro", "" + priceintro);

		intent.putExtra("members", 	members);			

		intent.putExtra("item",item);	
		
    	// RasterActivity.endtime selects the "from ... to ..." wording; otherwise only the start
    	// time is named.
    	if (RasterActivity.endtime)
    	{
    		intent.putExtra("desc",getResources().getString(R.string.youwant) + " " + item.get("DescLong").toString().toLowerCase() + " " + getResources().getString(R.string.of).toLowerCase() + " " + item.get("From").toString() + " " + getResources().getString(R.string.to) + " " + item.get("To").toString() + " " + getResources().getString(R.string.reserve)  + desc);
    	}
    	else
    	{
    		intent.putExtra("desc",getResources().getString(R.string.youwant) + " " + item.get("DescLong").toString().toLowerCase() + " " + getResources().getString(R.string.from) + " " + item.get("From").toString() + " " + getResources().getString(R.string.reserve_without)  + desc);
    	}
		intent.putExtra("subid", item.get("SubId").toString());
		intent.putExtra("openorderonly",false);	
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	protected boolean isAlwaysExpanded() {
		return false;
	}

	// Loads the list background image from a URL
	private class LoadBackground extends AsyncTask<String, Void, Drawable> {

		private String imageUrl, imageName;

		public LoadBackground(String url, String file_name) {
			imageUrl = url;
			imageName = file_name;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Drawable doInBackground(String... args) {

			try {
				InputStream is = (InputStream) this.fetch(this.imageUrl);
				try {
					// imageName is only the source name handed to the decoder; this screen always
					// passes an empty one.
					return Drawable.createFromStream(is, this.imageName);
				} finally {
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		private Object fetch(String address) throws MalformedURLException,
				IOException {
			URL url = new URL(address);
			return url.getContent();
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);


			// The decoded drawable, or null after a failure, becomes the container background.
			if (scroll != null)
			{
					scroll.setBackgroundDrawable(result);
			}
			if(list != null)
			{
					list.setBackgroundColor(UserFunctions.getColor(""));
					
			}
			

		}

	}

	// Colors the menu and shows the floating button
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// No menu is inflated here; the floating button is first added at this point using the
		// current typ.
		menu.findItem(R.id.search);
		
		MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);
		if (buttonShown)
			_root.removeView(_view);
		showButton(typ);
		return true;
	}

	// Used to control the options when clicked
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen without an animation; the add item opens AdminSubscribeActivity.
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.add:
			Intent in = new Intent(getApplicationContext(),
					AdminSubscribeActivity.class);
			startActivity(in);
			overridePendingTransition(0, 0);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	// Method for the control of the search function
	@SuppressLint("NewApi")

	@SuppressWarnings("unused")
	private void setupSearchView(MenuItem searchItem) {

		// isAlwaysExpanded returns false, so the search item is shown when there is room and
		// collapses into an action view.
		if (isAlwaysExpanded()) {
			mSearchView.setIconifiedByDefault(false);
		} else {
			searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM
					| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		}

		mSearchView.setOnQueryTextListener(this);
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
	}

	// Method for searching
	@Override
	public boolean onQueryTextChange(String newText) {
		// Filtering starts at two characters; shorter queries show every item again. Matching is
		// case-insensitive on Email and Companyname, e.g. "an" keeps any entry where either field
		// contains it.
		searchList.clear();

		if (newText.length() > 1) {

			for (int a = 0; a < itemsList.size(); a++)
			{
				String email = itemsList.get(a).get("Email").toLowerCase();
				String companyName = itemsList.get(a).get("Companyname").toLowerCase();
				if ((email.contains(newText.toLowerCase())) || (companyName.contains(newText.toLowerCase())))
				{
					searchList.add(itemsList.get(a));				

				}
			}
		} else {
			// Load all items
			for (int a = 0; a < itemsList.size(); a++)
				searchList.add(itemsList.get(a));
		}

		adapter.notifyDataSetChanged();
		// Returning false leaves the SearchView's own handling of the change in place.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		adapter.notifyDataSetChanged();
		// Submitting only refreshes; the filter was already applied on each change.
		return true;
	}
	
	/**
	 * Deletes the row whose delete control was tapped.
	 */
	public void deleteAdmin(View v)
	{
		// The index comes from the visible rows but is used on both lists, so it only names the
		// same entry while searchList matches itemsList in content and order, as it does with no
		// filter active.
		int child = list.getPositionForView((RelativeLayout) v
				.getParent());
		searchList.remove(child);
		itemsList.remove(child);
		refreshItems();
		
		// typ and the floating button are rebuilt to match the new count.
		if (itemsList.size() == maxmembers)
		{
			typ = 1;
			_root.removeView(_view);
			showButton(typ);
		}
		else 
		{
			typ = 0;
			_root.removeView(_view);
			showButton(typ);			
		}
	}
	
	/**
	 * Opens member selection only while the party has room; when full, a toast asks to remove
	 * someone first.
	 */
	public void addMember(View v)
	{
		if (itemsList.size() == maxmembers)
		{
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.deletemember), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
		}
		else
		{
			Intent intent = new Intent(getApplicationContext(), MemberSubscribeActivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
	}
	
	public void addGuest(View v)
	{
		if (itemsList.size() == maxmembers)
		{
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.deletemember), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
		}
		else
		{
			HashMap<String, String> member = new HashMap<String, String>();

			// Id "0" marks a guest: showInteraction adds guestprice for each such entry and passes
			// "0" in the members string.
			member.put("Id", "0");
			member.put("Email", getResources().getString(R.string.guest));
			member.put("Company", "");
			member.put("CompanyName", "");
			itemsList.add(member);
			searchList.add(member);
			refreshItems();
			// The floating button switches to its ok form as soon as this guest fills the party.
			if (itemsList.size() == maxmembers)
			{
				typ = 1;
				_root.removeView(_view);
				showButton(typ);
			}
			else 
			{
				typ = 0;
				_root.removeView(_view);
				showButton(typ);			
			}
		}
	
	}
}
