/*
 * Shows a zoomable map image whose title and URL come from the launching intent's extras, and lets
 * the user switch maps by typing a number or a keyword. setupView runs setGeneral first, which
 * reads the "SETTINGS" preferences and styles the action bar, then inflates the layout. The
 * "maplist" preference holds a JSON array of entries with Min, Max, Search and Location fields,
 * which search matches to pick a new image for the shared ImageLoader. With no stored list, the
 * search controls are hidden and the map fills the screen.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.TouchImageView;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapActivity extends Activity{
	
	
	public  ImageLoader imageLoader;
	
	/**
	 * Static, so it is shared by every instance: set to 700 in setupView and reset to 0 whenever
	 * the screen is left by Up or Back.
	 */
	public static int imagesize;
	String url = "";
	
	Boolean showHeader = true;
	DatabaseHandler db;
	TouchImageView mapImage;
	EditText searchText;
	
	String mapList;
	SharedPreferences settings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}
	public void setupView(){
		setGeneral();
		setContentView(R.layout.activity_map);
		setBackground();
		Bundle extras = getIntent().getExtras();
		 setTitle(extras.getString("title"));
		 imagesize = 700;
		 // The "map" extra must be present; a missing value would make toString fail on null.
		 url =  extras.get("map").toString();
		 
		 // Empty when the key was never stored; the literal "null" string is also treated as no
		 // list.
		 mapList = settings.getString("maplist", "");
		
		searchText = (EditText) findViewById(R.id.editText);
		
		mapImage =  (TouchImageView) findViewById(R.id.imageView);
	    
	    if (!url.equals("")) {
			imageLoader = new ImageLoader(getApplicationContext());
		    imageLoader.DisplayImage(url, mapImage);
	    } else {
			// The loader is still created without a map URL so that a later search can display an
			// image.
			imageLoader = new ImageLoader(getApplicationContext());
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_map) , Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
	    }
	    
	    if (mapList.equals("null") || mapList.equals("")) {
	    	searchText.setVisibility(View.GONE);
	    	Button button = (Button) findViewById(R.id.button);
	    	button.setVisibility(View.GONE);
	    	// Without the search row, the image takes the full parent size with no margins.
	    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT); 
	    	layoutParams.setMargins(0, 0, 0, 0); 
	    	mapImage.setLayoutParams(layoutParams);
	    } else {
	    	searchText.setHint(R.string.search_map);
	    }
	}
	
	public void setBackground () {
		
	}
	
	
	public void setGeneral () {
		// Must run before setContentView, because requestFeature for the overlay action bar is
		// only allowed before content is set.
		settings = getSharedPreferences("SETTINGS", 0);
		//Read whether the header is shown
		showHeader = settings.getBoolean("showheader", false);
		if (showHeader) {
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		} else {
			getTheme().applyStyle(R.style.ConOver, true);
			this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			// A colour with zero alpha makes the overlaid action bar fully transparent over the
			// map.
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		db = new DatabaseHandler(this.getApplicationContext());
		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}
	
	public void search(View view) {
		Boolean found = false;
		
		if (searchText.getText().length() > 0) {
			// nr stays 0 for non-numeric input, and the nr != 0 check below means such input can
			// only match by keyword.
			int nr = 0;
			try {
				nr = Integer.parseInt(searchText.getText().toString());
	        } catch (NumberFormatException e) {
	            System.out.println("Could not parse " + e);
	        }
			String searchlocation = url;
			
	        try {
				JSONArray jsonData = new JSONArray(mapList);
				int l = 0;
				for (l = 0; l < jsonData.length(); ++l) {
	                JSONObject jsonEvent = jsonData.getJSONObject(l);
	                try {
	                	int intMin = Integer.parseInt(jsonEvent.getString("Min"));
	                	int intMax = Integer.parseInt(jsonEvent.getString("Max"));
					
						// Later matching entries overwrite earlier ones, so the last range wins;
						// for input "12", an entry with Min "10" and Max "20" selects its
						// Location.
						if (nr >= intMin && nr <= intMax && nr != 0) {
		                	searchlocation = jsonEvent.getString("Location");
		                	found = true;
		                }
	                } catch (Exception e) {
	    	            System.out.println("Could not parse " + e);
	    	        }
	                
				}
				
				// Keywords are checked after ranges, so a keyword match replaces a range match.
				// Only the list word is trimmed; both sides are lowercased, so "bar" matches the "
				// Bar" in "Kitchen, Bar".
				for (l = 0; l < jsonData.length(); ++l) {
	                JSONObject jsonEvent = jsonData.getJSONObject(l);
	                try {
	                	String[] searchList = jsonEvent.getString("Search").split(",");
						for (int s = 0; s < searchList.length; s++) {
							if (searchList[s].trim().toLowerCase().equals(searchText.getText().toString().toLowerCase())) {
			                    searchlocation = jsonEvent.getString("Location");
								found = true;
			                }
						}
						
	                } catch (NumberFormatException e) {
	    	            System.out.println("Could not parse " + e);
	    	        }
	                
				}
				
				// With no match, searchlocation is still the starting URL, so the original map is
				// redisplayed before the message appears.
				imageLoader.DisplayImage(searchlocation, mapImage);
				
			} catch (Throwable e) {
	           // A malformed map list keeps the current map and is reported as no match
	           found = false;
	        }
		} else {
			// An empty query restores the starting map and counts as success, which hides the
			// keyboard.
			imageLoader.DisplayImage(url, mapImage);
			found = true;
		}
		
		if (!found) {
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_mapnr) , Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
		} else {
			// On success the keyboard is hidden and the field cleared; on failure the text is kept
			// for correction.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			searchText.setText("");
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // Respond to the action bar's Up/Home button
	        case android.R.id.home:
	            MapActivity.imagesize = 0;
	        	this.finish();
	        	// Passing 0, 0 closes the screen with no exit animation; onBackPressed does the
	        	// same.
	        	this.overridePendingTransition(0, 0);
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		MapActivity.imagesize = 0;
    	this.finish();
    	this.overridePendingTransition(0, 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true shows the options menu, although nothing is added to it here.
		return true;
	}

}
