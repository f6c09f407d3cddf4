/*
 * Shows a list of message templates read from a JSON array stored in the "SETTINGS" preferences,
 * and sends a tap on a row either to MessageSendActivity or to MessageTemplateActivity, depending
 * on the "type" extra. onCreate runs setupView, which sets up the window and action bar, inflates
 * the layout and background (adding a header logo), wires the list, and for type "2" adds a
 * draggable floating add button that onTouch handles. onResume rebuilds itemsList from preferences
 * every time and posts an adapter refresh to the main-thread handler. Nearly every size, colour
 * and font comes from preference strings parsed at runtime.
 */
package nl.daldeto.dinerapp;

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
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.SimpleAdapter;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the touch listener itself so that the floating add button built in setupView can be
 * dragged and tapped.
 */
public class MessageChooseTemplateActivity extends Activity implements View.OnTouchListener {
	SharedPreferences settings;
	DatabaseHandler db;	
	
	ListView list;
	LinearLayout scroll;
	
	JSONParser jsonParser = new JSONParser();	
	HashMap<String, String> user;	
	Bundle extras;
	
	
	/**
	 * The adapter is built on this very list, so refreshItems clears and refills it in place
	 * instead of replacing it.
	 */
	ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
	SimpleAdapter adapter;
	private ProgressDialog pDialog;
	/**
	 * Created while the activity is constructed, so posted runnables run on the main thread, where
	 * adapter updates must happen.
	 */
	final Handler myHandler = new Handler();
	
	boolean first = true;
	Boolean onresume = false;

	/**
	 * Holds the "type" extra as text; click handling compares it with "1" and "2".
	 */
	String typemes = "";

	Boolean showHeader = true;
	Boolean showTitleBelow = true;
	String title = "";

	/**
	 * Screen size in pixels, written by showHeaderLogo and again in setupView; onTouch uses it to
	 * clamp the button and to size the tap threshold.
	 */
	int width;
	int height;
	
	/**
	 * Offset between the finger and the button's margins at ACTION_DOWN, so the button moves
	 * without jumping under the finger.
	 */
	private int _xDelta;
	private int _yDelta;
	

	/**
	 * Raw press position, compared at ACTION_UP to tell a tap from a drag.
	 */
	private int _xOld;
	private int _yOld;	

	/**
	 * Both are assigned first in showHeaderLogo (the logo) and then again in setupView for type
	 * "2", so after setup _view is the floating button; _root is the same R.id.list group each
	 * time.
	 */
	ImageView _view;
	ViewGroup _root;
	/**
	 * Stays 0 when the header is shown; otherwise setBackground fills it and onTouch subtracts it
	 * from the lowest allowed button position.
	 */
	int headerPadding;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();		
	}
	

	/**
	 * Order matters: setGeneral may call requestFeature, which Android only accepts before
	 * setContentView, and setBackground assigns list, which the adapter and margin code below
	 * dereference.
	 */
	public void setupView(){
		setGeneral();

		setContentView(R.layout.activity_list);
		setBackground();
		// The title goes either in the action bar or in the separate text view that showTitleBelow
		// fills; setting "" avoids showing it twice.
		showTitleBelow = settings.getBoolean("showlisttitlebelow", false);
		title  = getResources().getString(R.string.templates);
		if(!showTitleBelow){
			setTitle(title);
		}else{
			setTitle("");
		}

		adapter = new SimpleAdapter(MessageChooseTemplateActivity.this, itemsList, getApplicationContext());
		list.setAdapter(adapter);

		// message type passed in by the caller

		extras = getIntent().getExtras();
		// Without extras typemes stays "", so a tap opens MessageSendActivity with no template
		// extras.
		if (extras != null) {
			typemes = extras.get("type").toString();
		}
		
		

		// The preferences JSON is parsed again on every tap. For type "1" the row position itself
		// is the template index; for type "2" the JSON element at that position is passed as a
		// string. Because startActivityForResult is inside the try, a JSON parse failure starts
		// nothing.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferences sharedPreferences = getSharedPreferences("SETTINGS", 0);
				JSONArray ownarrayjson = null;
				try {
					ownarrayjson = new JSONArray(sharedPreferences.getString("notificationowntype", null));
				
				Intent intent = new Intent(getApplicationContext(), MessageSendActivity.class);
				if(typemes.equals("1")){
					 intent.putExtra("template", position);
					 intent.putExtra("type", 1); 
					 intent.putExtra("pos", position); 
				}
				
				if(typemes.equals("2")){
					 intent = new Intent(getApplicationContext(), MessageTemplateActivity.class);
					 intent.putExtra("template", ownarrayjson.get(position).toString() ); 
				}
				startActivityForResult(intent, 1);
				overridePendingTransition(0, 0);
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		
		
		// The divider height uses listmargin as raw pixels, while the margins convert the same
		// values from dp; for example listmargin "8" gives an 8 px divider but a top margin of
		// dipToPixels(8).
		int listMargin = Integer.parseInt(settings.getString("listmargin", null));
		int listMarginLeftRight = Integer.parseInt(settings.getString("listmarginleftright", null));
		list.setDivider(new ColorDrawable(UserFunctions.getListBackgroundColor(getApplicationContext())));
		list.setDividerHeight(listMargin);
		LinearLayout.LayoutParams rlp2 = new LinearLayout.LayoutParams(list.getLayoutParams());
		rlp2.setMargins((int)UserFunctions.dipToPixels(getApplicationContext(), listMarginLeftRight), (int)UserFunctions.dipToPixels(getApplicationContext(), listMargin), (int)UserFunctions.dipToPixels(getApplicationContext(), listMarginLeftRight), 0);  
		list.setLayoutParams(rlp2);
		
		// Type "2" adds a square floating add button one fifth of the screen width wide. For width
		// 1080 it is 216 px, with leftMargin 1080 - 216 - 15 = 849, and topMargin is the
		// flyButtonHeight percentage of screen height, e.g. 1920 * 80 / 100 = 1536.
		if(typemes.equals("2")){
			_root = (ViewGroup) findViewById(R.id.list);
			_view = new ImageView(this);
			String flyButtonImage = settings.getString("flybuttonimageplus", null);
			Boolean hasimage = false;
			// An empty flybuttonimageplus means no remote image, so the else branch draws a shape
			// with the bundled plus icon.
			if(!flyButtonImage.equals("")){
				hasimage = true;
			}
	        Display display = getWindowManager().getDefaultDisplay();
	        Point outSize = new Point();
	        display.getSize(outSize);
	        width = outSize.x;
	        height = outSize.y;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width / 5, width / 5);
			_view.setPadding(15, 15, 15, 15);
			lp.leftMargin = width - (width / 5) - 15;
			lp.topMargin = outSize.y * UserFunctions.getFlyButtonHeight(getApplicationContext()) / 100;
			lp.bottomMargin = -250;
			lp.rightMargin = -width / 5;
			
			if(hasimage){
				_view.setBackgroundColor(UserFunctions.getColor(null));
				String url = UserFunctions.getUrl(flyButtonImage);

				ImageLoaderColor imageLoader=new ImageLoaderColor(getApplicationContext());

				String tmpcolor = settings.getString("flybuttoncoloricon", null);
				// The icon tint is passed to the loader only when flybuttoncoloricon is not empty;
				// otherwise the image is shown as loaded.
				if(!tmpcolor.equals("")){
					imageLoader.DisplayImage(url, _view, settings.getString("flybuttoncoloricon", null));
				}else{
					imageLoader.DisplayImage(url, _view, null);
				}

            } else{
	            // Builds the button's background from preferences: corner radius, fill colour, and
	            // a stroke of the given width and colour.
	            GradientDrawable g = new GradientDrawable();
	    		int radius = Integer.parseInt(settings.getString("flybuttoncorner", null));

	            g.setCornerRadius(radius);
	            g.setColor(UserFunctions.getColor(settings.getString("flybuttoncolor", null)));
	            int border = Integer.parseInt(settings.getString("flybuttonborder", null));	            
	            int bordercolor = UserFunctions.getColor(settings.getString("flybuttonbordercolor", null));
	            
	            g.setStroke(border, bordercolor);        
	    		UserFunctions.setBg(_view, g);
	    		
	    		Drawable drawable;
	    		drawable = getResources().getDrawable(R.drawable.ic_add);
	    		// SRC_ATOP keeps the icon's shape and replaces its opaque pixels with the
	    		// configured icon colour.
	    		drawable.setColorFilter(UserFunctions.getColor(settings.getString("flybuttoncoloricon", null)),  PorterDuff.Mode.SRC_ATOP); 
	    		_view.setImageDrawable(drawable); 
			}

			_view.setLayoutParams(lp);

			_view.setOnTouchListener(this);

			_root.addView(_view);
		}
		showTitleBelow();
	}
	
	
	/**
	 * Without a header, the overlay style and FEATURE_ACTION_BAR_OVERLAY let content sit under a
	 * fully transparent action bar; setBackground then pads the content down to make room.
	 */
	public void setGeneral(){
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);
		if(showHeader){
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		}else{	
			getTheme().applyStyle(R.style.ConOver, true);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);		
		db = new DatabaseHandler(getApplicationContext());
		UserFunctions.ShowBanner(getApplicationContext(), MessageChooseTemplateActivity.this);
		
		// Header and back-button styling are applied to the window's root view, so they reach
		// views outside the activity layout.
		View v = this.findViewById(android.R.id.content).getRootView();
		UserFunctions.setHeader(getApplicationContext(), v);
		
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}
	
	/**
	 * Assigns scroll and list, which later code and LoadBackground rely on. headerPadding is
	 * screen height divided by heightheader; for example 1920 / 12 gives 160 px of top padding.
	 */
	public void setBackground(){
		scroll = (LinearLayout) findViewById(R.id.vi);
		
		scroll.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		if(!showHeader){
		 	WindowManager nw = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			Display newdisplay = nw.getDefaultDisplay();
			Point outSize = new Point();
			newdisplay.getSize(outSize);
			headerPadding = outSize.y / settings.getInt("heightheader", 0);
			scroll.setPadding(0, headerPadding, 0, 0);
		}
		list = (ListView) findViewById(R.id.listView);
		list.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));

		// With a background image set, both layers are made transparent first, and the image is
		// set on scroll once the background task finishes.
		if(!settings.getString("listbackgroundimage", null).equals("")){
			 list.setBackgroundColor(getResources().getColor(R.color.trans));
			 scroll.setBackgroundColor(getResources().getColor(R.color.trans));

			new LoadBackground(settings.getString("listbackgroundimage", null), "").execute();
		}	
		showHeaderLogo();
	}
	
	 /**
	  * All four logo paddings are percentages of screen width, top and bottom included; for
	  * example 1080 * 5 / 100 = 54 px. The logo is a full-width, centre-cropped image added to the
	  * same root that later holds the floating button.
	  */
	 public void showHeaderLogo(){
			WindowManager nw = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			Display newdisplay = nw.getDefaultDisplay();
			Point outSize = new Point();
			newdisplay.getSize(outSize);

			int padleft = outSize.x * settings.getInt("headerpaddingleft", 0) / 100;
			int padtop =outSize.x *  settings.getInt("headerpaddingtop", 0) / 100;
			int padright = outSize.x * settings.getInt("headerpaddingright", 0) / 100;
			int padbottom = outSize.x * settings.getInt("headerpaddingbottom", 0) / 100;
			ImageView im = (ImageView) findViewById(android.R.id.home);
			im.setPadding(padleft, padtop, padright, padbottom);
			
			
			_root = (ViewGroup) findViewById(R.id.list);
			_view = new ImageView(this);

			String logourl = settings.getString("logoheader", null);

			width = outSize.x;
			height = outSize.y;
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			lp.leftMargin = 0;
			// headerpaddingtop is used here as a raw pixel count, minus 14, not as the percentage
			// used for the padding above.
			lp.topMargin = settings.getInt("headerpaddingtop", 0) - 14;

			_view.setAdjustViewBounds(true);
			_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
			_view.setBackgroundColor(UserFunctions.getColor(null));
			ImageLoader imageLoader=new ImageLoader(getApplicationContext());
			imageLoader.DisplayImage(logourl, _view);
					
			_view.setLayoutParams(lp);
			
			_root.addView(_view);
		}
	 
	 /**
	  * Styles the title text view below the header from preferences: font, size, colour, gradient
	  * background, border, alignment and margins.
	  */
	 public void showTitleBelow(){
			TextView tx = (TextView) findViewById(R.id.titlebelow);
		
			if(showTitleBelow ){
				if(!settings.getString("showtitlebelowfont", null).equals("")){

					File file = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));
					boolean exists = file.exists();
					// A custom font is loaded only when the file exists under /sdcard/Fonts, its
					// name is longer than four characters and file read permission is granted.
					if(exists && settings.getString("showtitlebelowfont", null).length() > 4){
						if(UserFunctions.readFilePermission(getApplicationContext())){
							Typeface font1 = Typeface.createFromFile(file);
							tx.setTypeface(font1);
						}
					}
				}
				if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0 ){
					tx.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
				}else{
					tx.setVisibility(View.GONE);
				}
				tx.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
				
				GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
				if(settings.getString("showtitlebelowgradient", null).equals("1")){
					orientation = GradientDrawable.Orientation.LEFT_RIGHT;
				}
				// The base-16 value minus 2^24 gives a six-digit RGB colour with full alpha as a
				// signed int; for example "FF0000" gives 16711680 - 16777216 = -65536, which is
				// 0xFFFF0000.
				int start = (Integer.parseInt(settings.getString("showtitlebelowback", null), 16) - 16777216 );
				int stop = (Integer.parseInt(settings.getString("showtitlebelowback1", null), 16) - 16777216 );
		    	
				GradientDrawable gd = new GradientDrawable(orientation, new int[] {start,stop});
				if(settings.getString("showtitlebelowback", null) != null){
					// The literal "00000000" replaces the gradient with two fully transparent
					// stops.
					if(settings.getString("showtitlebelowback", null).equals("00000000")) {
						gd = new GradientDrawable(orientation, new int[] { 0,0 });
					}
				}
	
				if(settings.getString("showtitlebelowcorner", null).equals("1")){
					gd.setCornerRadius(10);   		
				}
			    gd.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16) - 16777216);
			      
				// Alignment 0, 1 and 2 map to left, centre and right; any other value leaves the
				// gravity unchanged.
				if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0 ){
					tx.setGravity(Gravity.LEFT);
				}  
				if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1 ){
					tx.setGravity(Gravity.CENTER);
				}
				if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2 ){
					tx.setGravity(Gravity.RIGHT);  
				}
					
				// Side margins are 10 dp plus submenumarginleftright; top and bottom are a fixed
				// 20 dp.
				int left = settings.getInt("submenumarginleftright", 0);
				int pxleft = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 + left));
				int pxright = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 + left));
				int pxtop = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));
				LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				titleParams.setMargins(pxleft, pxtop, pxright, pxtop);  
				tx.setLayoutParams(titleParams);
	    		UserFunctions.setBg(tx, gd);
	    		tx.setText(title);
	    		if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0) tx.setVisibility(View.VISIBLE);
			}else{
				tx.setVisibility(View.GONE);
			}
		}
	 
		/**
		 * Returning true consumes every event, so the button keeps receiving MOVE and UP after
		 * DOWN. Raw screen coordinates are used because the view moves while it is being dragged.
		 */
		@Override
		public boolean onTouch(View view, MotionEvent event) {
		    final int X = (int) event.getRawX();
		    final int Y = (int) event.getRawY();
		    
	    
		    switch (event.getAction() & MotionEvent.ACTION_MASK) {
		    case MotionEvent.ACTION_DOWN:
		        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		        _xDelta = X - lParams.leftMargin;
		       
		        _yDelta = Y - lParams.topMargin;
		        _xOld = X;
		        _yOld = Y;
	
		        break;
		    case MotionEvent.ACTION_UP:
		        int xDiff = _xOld - X;
		        int yDiff = _yOld - Y;
		        
		        // a release close to the press point counts as a tap
		        if (xDiff < (width / 80) && yDiff < (width / 80) && xDiff > -(width / 80) && yDiff > -(width / 80)){
		        	Intent intent = new Intent(getApplicationContext(), MessageChooseTypeActivity.class);
					intent.putExtra("type", 1); 
					startActivity(intent);
					overridePendingTransition(0,0);
		        }	
		        	
		        break;
		    case MotionEvent.ACTION_POINTER_DOWN:
		        break;
		    case MotionEvent.ACTION_POINTER_UP:
		        break;
		    case MotionEvent.ACTION_MOVE:
	
			    // The root's own margins shift the clamping range so that the button stays on
			    // screen.
			    FrameLayout.LayoutParams params =(FrameLayout.LayoutParams) _root.getLayoutParams();
		    	
		        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
		                .getLayoutParams();
		        // New margins are the finger position minus the offset from DOWN. x is clamped
		        // between -root.leftMargin and width - width/5 - root.leftMargin; y is clamped
		        // between -root.topMargin and a bottom limit that subtracts the button size, twice
		        // the root bottomMargin, headerPadding and 40 px.
		        int x = X - _xDelta;
		        int y = Y - _yDelta;
		        	
		        if(x < -params.leftMargin){
		        	 x = -params.leftMargin;
		        }
		        
		        if(x > width - (width/5) - params.leftMargin){
		        	x = width - (width/5) - params.leftMargin;
		        }
				
		        if(y < -params.topMargin){
		        	 y = -params.topMargin;
		        }
		        
		        if(y > height - (width/5) - (params.bottomMargin * 2) - headerPadding - 40){
		        	y = height - (width/5) - (params.bottomMargin * 2) - headerPadding - 40;
		        }
		        
		        layoutParams.leftMargin = x;                
		        layoutParams.topMargin =  y;             
		        layoutParams.rightMargin = -250;
		        layoutParams.bottomMargin = -250;
		        
		        view.setLayoutParams(layoutParams);
	
		        break;
		    }
	
		    _root.invalidate();
		    return true;
		}
		
	/**
	 * Each array element must have StartDate, StartTime, Text and Subject. A missing key throws
	 * JSONException, which stops the loop, keeps the rows added so far and skips the empty-list
	 * toast. Subject is stored under the "Path" key for the adapter.
	 */
	public void refreshItems(){
		JSONArray ownarrayjson = null;
		SharedPreferences sharedPreferences = getSharedPreferences("SETTINGS", 0);
		try {	
			ownarrayjson = new JSONArray(sharedPreferences.getString("notificationowntype", null));
			itemsList.clear();
			
			for(int i = 0; i < ownarrayjson.length() ; i++){
				JSONObject c = ownarrayjson.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				getApplicationContext().getResources().getString(R.string.nextmessage);
				c.getString("StartDate");
				getApplicationContext().getResources().getString(R.string.at);
				c.getString("StartTime");
				String text = c.getString("Text");
				String subject = c.getString("Subject");
				
				map.put("Text", text);
				map.put("Path", subject);
				itemsList.add(map);
			}
			// An empty array clears the list and shows a long toast near the top of the screen.
			if(itemsList.size() == 0){
				Toast toast = Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.no_items),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
				toast.show();
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
		// Posted even after a JSON failure, so the adapter always redraws whatever itemsList now
		// holds.
		myHandler.post(myRunnable);
	}

    final Runnable myRunnable = new Runnable() {
		@Override
		public void run() {		
			adapter.notifyDataSetChanged();
		}
    };
    
	/**
	 * Runs after onCreate and again whenever the user returns from a started activity, so template
	 * changes made there show up. The first call only clears first; later calls set onresume.
	 */
	@Override
	public void onResume(){
		super.onResume();
		if(first){
			first = false;
		}else{
			onresume = true;
		}
		refreshItems();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Tints every menu item with the header icon colour.
	    MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);
		return true;
	}
	
	/**
	 * Home closes the screen with no animation. action_message opens MessageTemplateActivity with
	 * no extras. Both then fall through to the superclass result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		    case android.R.id.home:
		        finish();
		        overridePendingTransition(0, 0);		
		    	break;
	    	case R.id.action_message:
	    		Intent intent = new Intent(getApplicationContext(), MessageTemplateActivity.class);
	    		startActivity(intent);
		    	overridePendingTransition(0, 0);
		        break;
		    	
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Downloads the list background image off the main thread and applies it in onPostExecute,
	 * which runs on the main thread.
	 */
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

		/**
		 * Any URL or I/O failure is printed and yields a null Drawable.
		 */
		@Override
		protected Drawable doInBackground(String... args) {
			try {
				InputStream is = (InputStream) this.fetch(this.imageUrl);
				try {
					return Drawable.createFromStream(is, this.imageName);
				} finally {
					UserFunctions.closeStream(is);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * URL.getContent returns whatever object the connection's content handler produces;
		 * doInBackground treats it as a stream.
		 */
		private Object fetch(String address) throws MalformedURLException,
				IOException {
			URL url = new URL(address);
			return url.getContent();
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			// Both fields are checked for null because the task finishes asynchronously.
			if(scroll != null){
				scroll.setBackgroundDrawable(result);
			}
			if(list != null){
				list.setBackgroundColor(UserFunctions.getColor(""));
			}

		}
	}
}
