/*
 * Shows the sub-items of the company currently held in a static hash on CompanyActivity or
 * CompanySmallActivity as a list, and opens InteractionActivity for the tapped item. onCreate
 * reads the SETTINGS preferences to pick between a normal header and a transparent overlaid one.
 * It copies the company's "Subitem" JSON array into itemsList, which both the adapter and the
 * click listener read. When a general background image is configured, AttemptBackground downloads
 * it off the UI thread and sets it on the list container.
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
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.ListCustomAdapter;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListSubItemsActivity extends Activity{
	
	ListCustomAdapter adapter;	
	ListView list;	
	RelativeLayout back;
	JSONParser jsonParser = new JSONParser();
    /**
     * One string map per sub-item. Row position in the ListView equals the index here, so the
     * click handler can look items up by position.
     */
    ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();	
	final Handler myHandler = new Handler();
	HashMap companyHash = new HashMap();
	Boolean showHeader=true;
		   
	DatabaseHandler db;
	String catid;
	String headcatid;
	JSONArray jsonArray;
	private ProgressDialog pDialog;	
		  @Override
		  protected void onCreate(Bundle savedInstanceState) 
		  {
		    super.onCreate(savedInstanceState);
			SharedPreferences PREFS = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		    showHeader=PREFS.getBoolean("showheader",false);		    		    
	    	SharedPreferences.Editor editor = PREFS.edit();
	    	// Cleared on every creation of this screen, before any other setup.
	    	editor.putBoolean("showlistblock", false);
	    	editor.apply();										
			if(showHeader)
			{
				UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
			}
			else
			{
				   // These window and theme changes must happen before setContentView; Android
				   // rejects requestFeature once content has been set.
				   getTheme().applyStyle(R.style.ConOver, true);
		           getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		           getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
				   getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
				   
			}
			UserFunctions.ShowBanner(getApplicationContext(), this);
	    	setContentView(R.layout.activity_list); 
	    	db = new DatabaseHandler(getApplicationContext());
			ImageView home=(ImageView) findViewById(android.R.id.home);
	        home.setPadding(10, 0, 0, 0);
	        setTitle(getResources().getString(R.string.selectitem));        
           		    
		    // Prefers the hash from CompanyActivity and falls back to CompanySmallActivity's only
		    // when the first is null.
		    if(CompanyActivity.companyHash!=null){companyHash=CompanyActivity.companyHash;}
		    else{companyHash=CompanySmallActivity.companyHash;}
 	        try 
 	        {
	 		    JSONArray arr=(JSONArray) companyHash.get("Subitem");
	 		    
				// Each JSON object becomes a map with the keys the adapter expects: Desc is stored
				// as Title and PriceDesc as Subtitle. Km is always empty and Hasinfo is always
				// "false". A JSONException on one entry leaves the loop, so the entries before it
				// stay in the list and the rest are dropped.
				for(int i=0; i<arr.length(); i++)
		        {		 
					JSONObject c = arr.getJSONObject(i);
		        	HashMap<String, String> item = new HashMap<String, String>();
					item.put("Id", c.getString("Id"));
		        	item.put("Title", c.getString("Desc"));
                    item.put("Subtitle", c.getString("PriceDesc"));
		        	item.put("Km", "");	        	
		        	item.put("Hasinfo", "false");
                    item.put("Unit", c.getString("Unit"));
		        	item.put("Price", c.getString("Price"));
                    item.put("Number", c.getString("Number"));
		        	item.put("Priceof", c.getString("PriceOf"));
		        	item.put("Toorder", c.getString("ToOrder"));
		        	item.put("Tax", c.getString("Tax"));
					itemsList.add(item);
		        }		
	 		   
 	        } catch (JSONException e) {
	 			e.printStackTrace();
	 		}
           		   
	        getActionBar().setDisplayHomeAsUpEnabled(true);
	        RelativeLayout theView=(RelativeLayout)findViewById(R.id.list);
	        theView.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
	        // With the overlay header the content starts at the top of the screen, so padding is
	        // added instead.
	        if(!showHeader)
	        {
	            // Push the content down below the overlaid header
	            WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
			    Display d = wm.getDefaultDisplay();
			    Point size = new Point();
			    d.getSize(size);
			    int correctedheight=PREFS.getInt("heightheader",0);
			    // The stored value is a divisor of the screen height, not a pixel height. For
			    // example, a 1920 px display with heightheader 12 gives 160 px of top padding.
			    int realHeight=size.y/correctedheight;
			    theView.setPadding(0, realHeight, 0, 0);
	        }
           
			adapter = new ListCustomAdapter(this, itemsList, getApplicationContext(),"");
			list = (ListView) findViewById(R.id.listView);			
			list.setAdapter(adapter);			
			list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,View view, int position,
						long id)
				{ 
		    		// Passes the row's Id and Unit, with openorderonly false, to the next screen.
		    		Intent i = new Intent(getApplicationContext(), InteractionActivity.class);
		    		String selectedItem = itemsList.get(position).get("Id");
		    		i.putExtra("id", selectedItem);
                    String selectedUnit = itemsList.get(position).get("Unit");
                    i.putExtra("unit", selectedUnit);
					i.putExtra("openorderonly", false);
	                startActivity(i); 
	                // Zero resources turn off the enter and exit animation.
	                overridePendingTransition( 0, 0);
				}
	            
			});
							
			UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
			UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());				
			// Same container view as theView; AttemptBackground later draws the downloaded image
			// on it.
			back=(RelativeLayout)findViewById(R.id.list);
			// A non-empty image setting makes the list and container transparent, so the image set
			// later shows through.
			if(!PREFS.getString("generalbackgroundimage", null).equals("")){				
				list.setBackgroundColor(getResources().getColor(R.color.trans));
				theView.setBackgroundColor(getResources().getColor(R.color.trans));
				new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}		
			
			
			
		  }
		  
		  @Override
		public void onResume() {
			  super.onResume();			  
		}
		  
			@Override
			public boolean onOptionsItemSelected(MenuItem item) {					
					switch (item.getItemId()) {			
					
						// The action bar's up arrow simply closes this screen without animation.
						case android.R.id.home:							
							finish();
							overridePendingTransition(0, 0);						
							return true;
						default:
							return super.onOptionsItemSelected(item);
					}		
			}
		       
			
			/**
			 * Runs the image download on the thread pool and applies the result on the UI thread
			 * in onPostExecute.
			 */
			class AttemptBackground extends AsyncTask<String, String, Drawable> {
				
	            boolean failure = false;
	 
	            @Override
	            protected void onPreExecute() {	               
	                
	            }
	 
	            @Override
	            protected Drawable doInBackground(String... args) {
	            	// Reads the same preference key that onCreate checked before starting this
	            	// task.
	            	String imageurl=getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getString("generalbackgroundimage", null);
	               	Drawable d;
					try {
						d = UserFunctions.drawableFromUrl(imageurl);
					} catch (IOException e) {
						// A failed download yields null, which leaves the container with no
						// background, since its colour was already made transparent.
						d=null;
					}  
	               	
	               	return (d);
	            }
	 
	            protected void onPostExecute(Drawable d) {
	            	int version = android.os.Build.VERSION.SDK_INT;
	                // setBackground exists only from API 16, so older devices use the deprecated
	                // setBackgroundDrawable.
	                if (version < android.os.Build.VERSION_CODES.JELLY_BEAN) {	                   
	                    back.setBackgroundDrawable(d);
	                	
	                } else {	                    
	                	back.setBackground(d);
	                }	
	            	              
	            }
	            
	       }
			
			
			
			@Override
			public boolean onCreateOptionsMenu(Menu menu) {			
				// Returning true without inflating anything displays an empty options menu.
				return true;
			}




}
