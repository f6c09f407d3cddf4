/*
 * Shows a grid of message images and passes the tapped position on to the next screen. onCreate
 * runs setupView. That method calls setGeneral to load the "SETTINGS" preferences and style the
 * action bar before the layout is set, then setBackground to find the grid, colour it and start
 * the background-image download. It then fills the list of image URLs from one fixed entry plus
 * the "messageimages" preference. On each tap, the "type" extra from the launching intent decides
 * whether MessageSendActivity or MessageTemplateActivity is started with the tapped index.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.ArrayList;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MessageSliderAdapter;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.askerov.dynamicgrid.DynamicGridView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageChooseTypeActivity extends Activity{
	JSONParser jsonParser = new JSONParser();
	SharedPreferences settings;
	Bundle extras;
	/**
	 * Image URLs in grid order. The adapter and the click listener share this list, so a tapped
	 * position is also an index into it.
	 */
	ArrayList<String> list;
	ArrayList<JSONObject> deleted;
	DatabaseHandler db;
	MessageSliderAdapter gridViewAdpter;
	private DynamicGridView gridView;
	private Menu menu;
	RelativeLayout back;
	int width;
	int height;
	/**
	 * Stays empty when the intent has no extras, and then a tap starts nothing.
	 */
	String typemes = "";
	ProgressDialog pDialog;
	JSONArray arr;
	/**
	 * Set from preferences in setGeneral and read again in setBackground, so setGeneral must run
	 * first.
	 */
	Boolean showHeader = true;
	private static final String TAG = "MessageChooseTypeActivity";
	ViewGroup _root;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setupView();
	 }
	 
	public void setupView() {
		// Runs before setContentView because window features such as the action bar overlay can
		// only be requested before content is added.
		setGeneral();
        setContentView(R.layout.activity_slider);
        // Must come before the adapter is attached below, because this is where gridView is looked
        // up.
        setBackground();
        list = new ArrayList<String>();
        deleted = new ArrayList<JSONObject>();
        setTitle(getResources().getString(R.string.messagetype));
		
		//add first static
        list.add(getApplicationContext().getString(R.string.url) + "/objects/post1.png");
       
        //Get messageimages from prefs
        try {
	      	JSONArray imageslider = new JSONArray(settings.getString("messageimages", null));
	        for (int i = 0; i < imageslider.length(); i++) {
	        	// Elements that are JSON objects are added as their JSON text. Any other element
	        	// makes getJSONObject throw and is added through getString instead.
	        	try {
	        		if (imageslider.getJSONObject(i) != null) {
	        			list.add(imageslider.get(i).toString());
	        		}
	        	} catch(JSONException e) {
	        		list.add(imageslider.getString(i));
	        	}
	        }
        } catch(Exception e) {
        	e.printStackTrace();
        }
        
        extras = getIntent().getExtras();
        if (extras != null) {
        	typemes = extras.get("type").toString();
        }
        
        gridViewAdpter = new MessageSliderAdapter(this, list, 2);
        gridView.setAdapter(gridViewAdpter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           	@Override
           	public void onItemClick(AdapterView<?> a, final View v, final int position, long id) {
           		String img = list.get(position);
	
           		Intent myIntent = new Intent(getApplicationContext(), MessageSendActivity.class);
    			
    			// Type "0": MessageSendActivity gets both the position and the type, and this
    			// screen stays on the back stack.
    			if (typemes.equals("0")) {
    				myIntent.putExtra("pos", position);
    				myIntent.putExtra("type", typemes);
    				startActivity(myIntent);
    				overridePendingTransition(0,0);
    			}
    			
    			// Type "1": MessageTemplateActivity gets only the position, and this screen
    			// finishes. Any other type value does nothing on tap.
    			if (typemes.equals("1")) {
    				Intent myIntent2 = new Intent(getApplicationContext(), MessageTemplateActivity.class);
    				myIntent2.putExtra("pos", position);
    				startActivity(myIntent2);
    				overridePendingTransition(0,0);
    				finish();
    			}
           	}
        });
	}
	
	public void setGeneral() {
		// Load settings and apply the header preference
		settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);
		
		// With a header, the shared header colours are used. Without one, the ConOver style and
		// the overlay feature let content draw under a fully transparent action bar.
		if (showHeader) {
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		} else {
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
	
	public void setBackground() {
		gridView = (DynamicGridView) findViewById(R.id.dynamic_grid);
		gridView.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
		
		if (!showHeader) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
	          .getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int screenheight = size.y;
			int headerheight = settings.getInt("heightheader", 0);
			// Without a visible header, the grid is pushed down by screen height divided by
			// "heightheader". For example, 1920 / 10 gives 192 px, and a stored 0 gives no padding
			// instead of a division by zero.
			int paddingpx = headerheight > 0 ? screenheight / headerheight : 0;
			gridView.setPadding(5, paddingpx, 5, 0);
		}
		
		RelativeLayout list = (RelativeLayout) findViewById(R.id.list);
		list.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		// Replaces the colour set just above. The static drawable held by ListMenuSubItemsActivity
		// wins when it is present; otherwise the menu background colour is used.
		if (ListMenuSubItemsActivity.backgroundimagedraw != null) gridView.setBackgroundDrawable(ListMenuSubItemsActivity.backgroundimagedraw);
		else gridView.setBackgroundColor(UserFunctions.getMenuBackgroundColor(getApplicationContext()));
		
		back = (RelativeLayout) findViewById(R.id.list);
		// Only a non-empty "generalbackgroundimage" URL starts the download. It runs on the thread
		// pool, so it does not queue behind other AsyncTasks.
		if(!settings.getString("generalbackgroundimage", "").equals("")) {
			AttemptBackground task = new AttemptBackground();
	        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		showHeaderLogo();
	}
	
	public void showHeaderLogo() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
	          .getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Each padding is a percentage of screen width, even for top and bottom. A width of 1080
		// with a stored value of 5 gives 54 px.
		int headerleft = size.x * settings.getInt("headerpaddingleft", 0) / 100;
		int headertop = size.x * settings.getInt("headerpaddingtop", 0) / 100;
		int headerright = size.x * settings.getInt("headerpaddingright", 0) / 100;
		int headerbottom = size.x * settings.getInt("headerpaddingbottom", 0) / 100;
		ImageView img = (ImageView) findViewById(android.R.id.home);
		img.setPadding(headerleft, headertop, headerright, headerbottom);
		
		_root = (ViewGroup) findViewById(R.id.list);
		ImageView _view = new ImageView(this);
		String logoheader = settings.getString("logoheader", null);
		width = size.x;
		height = size.y;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 0;
		// Uses the raw "headerpaddingtop" value minus 14, not the width-scaled padding computed
		// above.
		lp.topMargin = settings.getInt("headerpaddingtop", 0) - 14;
		_view.setAdjustViewBounds(true);
		_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		_view.setBackgroundColor(UserFunctions.getColor(null));
		ImageLoader il = new ImageLoader(getApplicationContext());
		il.DisplayImage(logoheader, _view);
		_view.setLayoutParams(lp);
		// The logo view is added last, so it is drawn above the earlier children of the list
		// layout.
		_root.addView(_view);
	}
	
	 protected void onResume() {
	        super.onResume();
	    }
	 
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 // Save the menu reference
	        this.menu = menu;
	        // Returning true shows the menu even though nothing is inflated into it.
	        return true;
	  }

	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	        switch(item.getItemId()) { 
	        // The action bar's home/up item closes this screen without a transition animation.
	        case android.R.id.home:
	        	finish();
	        	overridePendingTransition(0,0);
	        	return true;
	        }
	        
	        return super.onOptionsItemSelected(item);
	  }
	  
	  /**
	   * This override is empty, so the back key does nothing and the home item is the only way to
	   * leave this screen.
	   */
	  @Override
	  public void onBackPressed() {
	  }
	  
	  class AttemptBackground extends AsyncTask<String, String, Drawable> {

	    	boolean failure = false;
	 
	        @Override
	        protected void onPreExecute() {
	        }
	        
	        @Override
	        protected Drawable doInBackground(String... args) {
	        	// Reads the URL again on the worker thread instead of receiving it as a parameter.
	        	SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
	        	String linkdata = settings.getString("generalbackgroundimage", null);
	            Drawable drawable = null;
				try {
					drawable = UserFunctions.drawableFromUrl(linkdata);
				} catch (IOException e) {
					// leave drawable null on failure
				}
	            return drawable;
	        }
	 
	        /**
	         * After completing background task
	         * **/
	        @Override
	        protected void onPostExecute(Drawable background) {
	        	// setBackground only exists from API 16 on, so older devices use
	        	// setBackgroundDrawable. A null result from a failed download clears the
	        	// background.
	        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		        	back.setBackgroundDrawable(background);
		        } else {
		        	back.setBackground(background);
		        }
	        }
	    }
}
