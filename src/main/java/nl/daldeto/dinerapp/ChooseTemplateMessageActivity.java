/*
 * Lists the user's saved template messages, read as a JSON array from the "notificationowntype"
 * entry of the "SETTINGS" preferences, showing each message's text, repeat interval and next send
 * time. onCreate runs setupView, which calls setGeneral before setContentView because a window
 * feature can only be requested before content is set, then setBackground, then attaches the
 * adapter and click handler. Each onResume rebuilds the list through refreshItems and then tells
 * the adapter to redraw. Tapping a row opens TemplateMessageActivity with that row's JSON object,
 * while the action_message menu item opens it with no template.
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
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.SimpleAdapter;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseTemplateMessageActivity extends Activity {
 
	private ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	ListView list;
	SimpleAdapter adapter;
	/**
	 * Each map has the keys "Text" and "Path"; refreshItems clears and refills this same list, and
	 * the adapter is built over it.
	 */
	ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
	RelativeLayout scroll;
	final Handler myHandler = new Handler();
	/**
	 * first is true only until the first onResume, after which onresume becomes true, so an empty
	 * list gets a dialog on the first showing and a toast on later returns.
	 */
	boolean first = true;
	SharedPreferences settings;
	DatabaseHandler db;
	Boolean onresume = false;
	HashMap<String, String> user;
	Boolean showHeader = true;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}
 
	public void setupView() {
		setGeneral();
		setContentView(R.layout.activity_list);
		setBackground();
		setTitle(getResources().getString(R.string.templatemessages));
		adapter = new SimpleAdapter(this, this.itemsList, getApplicationContext());
		
		list = (ListView) findViewById(R.id.listView);
		list.setAdapter(adapter);
		list.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		

		// When a list background image is configured, a download starts here and replaces the list
		// background once it finishes.
		if(!settings.getString("listbackgroundimage", null).equals("")){	
			new LoadBackground(settings.getString("listbackgroundimage", null), "").execute();
		}
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The stored array is parsed again and indexed by the tapped position, which
				// matches because refreshItems adds one map per array element, in array order.
				SharedPreferences settings = getSharedPreferences("SETTINGS", 0);				
				try {
					JSONArray notificationarray = new JSONArray(settings.getString("notificationowntype", null));
					Intent i = new Intent(getApplicationContext(), TemplateMessageActivity.class);
					i.putExtra("template", notificationarray.get(position).toString());
					startActivityForResult(i, 1);
					overridePendingTransition(0, 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});		
	} 
 
	/**
	 * With the header hidden, the overlay theme and transparent action bar let the content draw
	 * under the bar, and setBackground then pads the content down to make room.
	 */
	public void setGeneral() {
		settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);
		if (showHeader) {
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		} else {
			ChooseTemplateMessageActivity.this.getTheme().applyStyle(R.style.ConOver, true);
			ChooseTemplateMessageActivity.this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));		
		}
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		db = new DatabaseHandler(getApplicationContext());
		UserFunctions.ShowBanner(getApplicationContext(), ChooseTemplateMessageActivity.this);
		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}
 
	public void setBackground() {
		LinearLayout background = (LinearLayout)findViewById(R.id.vi);
		
		scroll = (RelativeLayout) findViewById(R.id.list);
		scroll.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		
		background.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
		if(showHeader == false){
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();    
	    	Point size = new Point();
	    	display.getSize(size);
	    	// Top padding is the screen height divided by the stored header ratio, e.g. 1920 px /
	    	// 10 = 192 px.
	    	background.setPadding(0, size.y/settings.getInt("heightheader", 0), 0, 0);
	    }
	}
 
	/**
	 * Path is the "next message" label plus StartDate and StartTime, or "-" for non-repeating
	 * messages, and Text is the message text followed by its repeat label; a Repeat value outside
	 * 0 to 4 leaves Text empty.
	 */
	public void refreshItems() {
		SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
		
		try {
			JSONArray notificationarray = new JSONArray(settings.getString("notificationowntype", null));
			itemsList.clear();
			for (int i = 0; i < notificationarray.length(); i++) {
				JSONObject c = notificationarray.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				String path = "";
				path = getApplicationContext().getResources().getString(R.string.nextmessage) + c.getString("StartDate") + " " + getApplicationContext().getResources().getString(R.string.at) + " " + c.getString("StartTime");
				String text = "";

				if (c.getInt("Repeat") == 0) {
					text = c.getString("Text") + " - " + getApplicationContext().getResources().getString(R.string.rep) + 
					" " + getApplicationContext().getResources().getString(R.string.never).toLowerCase();		
					path = "-";
				}
				if (c.getInt("Repeat") == 1) {
					text =c.getString("Text") + " - " + getApplicationContext().getResources().getString(R.string.rep) + 
					" " + getApplicationContext().getResources().getString(R.string.daily).toLowerCase();			
				}
				if (c.getInt("Repeat") == 2) {
					text =c.getString("Text") + " - " + getApplicationContext().getResources().getString(R.string.rep) + 
					" " + getApplicationContext().getResources().getString(R.string.weekly).toLowerCase();		
				}
				if (c.getInt("Repeat") == 3) {
					text =c.getString("Text") + " - " + getApplicationContext().getResources().getString(R.string.rep) + 
					" " + getApplicationContext().getResources().getString(R.string.monthly).toLowerCase();		
				}
				if (c.getInt("Repeat") == 4) {
					text =c.getString("Text") + " - " + getApplicationContext().getResources().getString(R.string.rep) + 
					" " + getApplicationContext().getResources().getString(R.string.yearly).toLowerCase();		
				}
				
				map.put("Text",text);	
				map.put("Path", path);
				itemsList.add(map);
			}
			
			// A later resume with no items only shows a short toast, while the first showing uses
			// the dialog below.
			if(itemsList.size() == 0 && onresume == true){
				Toast toast1 = Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);  
	  			toast1.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);  
	  			toast1.show();
			}
			
			if(itemsList.size() == 0 && onresume == false){
				AlertDialog.Builder alert = new AlertDialog.Builder(ChooseTemplateMessageActivity.this);
				alert.setTitle(getResources().getString(R.string.info));
				alert.setMessage(getResources().getString(R.string.no_items_add));
				alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { }
				});
				alert.setIcon(android.R.drawable.ic_dialog_alert); 
				alert.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The redraw is posted even when parsing fails: if the array itself cannot be parsed, the
		// old items stay, and if one element fails, only the entries before it are kept.
		myHandler.post(myRunnable);
	}
 
	final Runnable myRunnable = new Runnable() {
		public void run() {
			adapter.notifyDataSetChanged();
		}
	};
 
	@Override
	public void onResume() {
		super.onResume();
		if (first) {
			first = false;
		}
		else {
			onresume = true;
		}
		refreshItems();
 
	}
	
	/**
	 * Downloads an image from the address built by UserFunctions.getUrl, decodes it off the main
	 * thread and installs it on the list container; any URL or IO error gives a null result.
	 */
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
		protected Drawable doInBackground(String... params) {
			try {
				InputStream is = (InputStream) this.fetch(UserFunctions.getUrl(imageUrl));
				try {
					return Drawable.createFromStream(is, this.imageName);
				} finally {
					// Closing in finally releases the stream whether decoding succeeds or throws.
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		private Object fetch(String address) throws MalformedURLException,
				IOException {
			URL url = new URL(address);
			return url.getContent();
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);

			// When the download failed the result is null, and the configured colors are kept.
			if(scroll != null && result != null)
				scroll.setBackgroundDrawable(result);
			
			if(list != null && result != null)
				list.setBackgroundColor(UserFunctions.getColor(""));
		}
	}
 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.messages, menu);
		// Tints the inflated menu icons with the configured header icon color.
		MenuColorizer.colorMenu(this,menu, UserFunctions.getHeaderIconColor(getApplicationContext()),204);
		return true;
	}

	/**
	 * Both cases switch screens with no transition animation; home simply closes this screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		
		switch (id) {
			case android.R.id.home:
				finish();
				overridePendingTransition(0, 0);
				break;
			case R.id.action_message:
				Intent i2 = new Intent(getApplicationContext(), TemplateMessageActivity.class);
				startActivity(i2);
				overridePendingTransition(0, 0);
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
