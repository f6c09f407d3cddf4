/*
 * Shows a list of persons passed in as a JSON array in the intent's "list" extra, styled almost
 * entirely from the "SETTINGS" shared preferences. onCreate calls setupView, which runs setGeneral
 * to set window features and the action bar, inflates the layout, then runs setBackground and
 * showHeaderLogo. It then fills itemsList, binds it to the adapter and styles the title view below
 * the header. Two AsyncTasks load background images off the main thread and apply them in
 * onPostExecute. A RESULT_OK from a launched activity only re-notifies the adapter through
 * myHandler.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.ListTablePersonsAdapter;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTablePersonsActivity extends Activity {
	static HashMap obj;
	JSONParser jsonParser = new JSONParser();
	ListTablePersonsAdapter adapter;
    /**
     * Rows for the adapter, one map per JSON object; filled once in setupView and not added to
     * anywhere else in this class.
     */
    ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
	private ProgressDialog pDialog;
	String title;
	Bundle extras; 
	SharedPreferences settings;
	HashMap<String, String> user;
	ListView list;
	DatabaseHandler db;
	int width, height;
	RelativeLayout scroll;
	ImageView logoView;
	ViewGroup rootLayout;
	LinearLayout back;
	/**
	 * Both flags are overwritten from preferences (default false) before they are read, so the
	 * true initializers never decide anything.
	 */
	Boolean showHeader = true, showTitleBelow = true;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }
	
	public void setupView()
	{
		
		// setGeneral must run first: it loads settings, which every later step reads, and it
		// requests the action-bar overlay feature, which Android only accepts before
		// setContentView.
		setGeneral();
		setContentView(R.layout.activity_list_tablepersons);
		setBackground();
		// The intent must carry extras with "title" and "list"; they are read without a null
		// check.
		extras = getIntent().getExtras(); 	
		title = extras.getString("title");
		// When the title is shown below, the action bar title is blanked so the title appears only
		// once, in the view that showTitleBelow styles.
		showTitleBelow = settings.getBoolean("showlisttitlebelow", false);
		if(!showTitleBelow)
		{	
			setTitle(title);
		}
		else
		{	
			setTitle("");
		}
		// The try wraps the whole loop, so a malformed element ends parsing and keeps the rows
		// already added; an unparseable "list" leaves the list empty.
		try { 
			
			JSONArray products = new JSONArray(extras.getString("list"));
		    for (int i = 0; i < products.length(); i++) {
	        JSONObject c = products.getJSONObject(i);

	        HashMap<String, String> map = new HashMap<String, String>();
	        map = UserFunctions.putPersons(map, c);
	        itemsList.add(map);
	       }
		 } catch (JSONException e) {
			    e.printStackTrace();
		}
		adapter = new ListTablePersonsAdapter(ListTablePersonsActivity.this,itemsList);
	    // list is looked up in setBackground, which is why setBackground has to run before this
	    // point.
	    list.setAdapter(adapter);
		user = db.getUserDetails();
		showTitleBelow();
	}
	
	public void setGeneral()
	{
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Mode 0 is MODE_PRIVATE; AttemptBackground reads this same "SETTINGS" file again on its
		// own.
		settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);
		
		// Without a header, the action bar overlays the content with fully transparent
		// backgrounds, and setBackground pushes the content down with top padding to make room.
		if(showHeader)
		{
			UserFunctions.setHeaderColors(getApplicationContext(),getActionBar());
		}
		else
		{
			getTheme().applyStyle(R.style.ConOver, true);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);     
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}
	    getActionBar().setDisplayHomeAsUpEnabled(true);
		db = new DatabaseHandler(getApplicationContext());
		UserFunctions.setHeader(getApplicationContext(),findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(),findViewById(android.R.id.content).getRootView());
	}
	
	public void setBackground()
	{
		back = (LinearLayout) findViewById(R.id.vi);
		scroll = (RelativeLayout) findViewById(R.id.list);
		// A non-empty general background image makes the list container transparent. It loads the
		// image on the thread-pool executor, so it can run alongside LoadBackground instead of
		// queuing behind it on the default serial executor.
		if(!settings.getString("generalbackgroundimage", null).equals(""))
		{
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));
			AttemptBackground attem = new AttemptBackground();
			attem.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		list = (ListView)findViewById(R.id.listView);
		list.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		
		// When the list image arrives, it replaces the container's background, and
		// LoadBackground.onPostExecute resets the list's solid color.
		if(!settings.getString("listbackgroundimage", null).equals(""))
		{
			new LoadBackground(settings.getString("listbackgroundimage", null) , "").execute();
		}	
		if(!showHeader)
		{
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// heightheader acts as a divisor of the screen height: for a 1920 px tall screen and
			// heightheader 10, the top padding is 1920 / 10 = 192 px.
			int padding = size.y / settings.getInt("heightheader", 0);
			back.setPadding(0, padding, 0, 0);
		}
		showHeaderLogo();
		
	}
	
	public void showHeaderLogo()
	{
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// All four header paddings are percentages of the screen width: with width 1080 and
		// headerpaddingleft 5, left is 1080 * 5 / 100 = 54 px.
		int left = (size.x * settings.getInt("headerpaddingleft", 0)) / 100;
		int top = (size.x * settings.getInt("headerpaddingtop", 0)) / 100;
		int right = (size.x * settings.getInt("headerpaddingright", 0)) / 100;
		int bottom = (size.x * settings.getInt("headerpaddingbottom", 0)) / 100;
		((ImageView)findViewById(android.R.id.home)).setPadding(left, top, right, bottom);
		rootLayout = (ViewGroup) findViewById(R.id.list);
		logoView = new ImageView(this);
		String url = settings.getString("logoheader", null);
		width = size.x;
		height = size.y;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = 0;
		// The logo's top margin uses the raw headerpaddingtop value minus 14, in pixels, not the
		// percentage computed above.
		params.topMargin = settings.getInt("headerpaddingtop", 0) - 14;
		logoView.setAdjustViewBounds(true);
		logoView.setScaleType(ScaleType.CENTER_CROP);
		logoView.setBackgroundColor(UserFunctions.getColor(null));
		ImageLoader imageLoader=new ImageLoader(getApplicationContext());
		// ImageLoader fills logoView with the image, while the view itself is added to the list
		// container straight away.
		imageLoader.DisplayImage(url, logoView);
    	logoView.setLayoutParams(params);
		rootLayout.addView(logoView);
		
	}
	
	public void showTitleBelow()
	{
		TextView show = (TextView)findViewById(R.id.titlebelow);
		if(showTitleBelow)
		{
			// A custom font is read from /sdcard/Fonts/ only if the file exists, the name is
			// longer than 4 characters and UserFunctions.readFilePermission returns true;
			// otherwise the default typeface stays.
			if(!settings.getString("showtitlebelowfont", null).equals(""))
			{
				File font = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));
				if(font.exists() && settings.getString("showtitlebelowfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext()))
					{
						Typeface font1 = Typeface.createFromFile(font);
						show.setTypeface(font1);
					}
			}
			// A font size of zero or less hides the title here. The setVisibility(View.VISIBLE) at
			// the end of this branch still makes it visible again.
			if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0)
			{
				show.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
			}
			else
			{
				show.setVisibility(View.GONE);
			}
			show.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			  Orientation Ori ;
		      // A gradient value of "1" gives a left-to-right gradient; any other value gives
		      // top-to-bottom.
		      if(settings.getString("showtitlebelowgradient", null).equals("1"))
		      {
		    	  Ori = Orientation.LEFT_RIGHT;
		      }
		      else
		      {
		    	  Ori = Orientation.TOP_BOTTOM;
		      }

		      // Colors are stored as 6-digit hex strings, and subtracting 0x1000000 sets the alpha
		      // byte to FF. For "FF0000": 16711680 - 16777216 = -65536, which is 0xFFFF0000,
		      // opaque red.
		      GradientDrawable gd = new GradientDrawable(
		  			Ori, new int[]{Integer.parseInt(settings.getString("showtitlebelowback", null), 16)-16777216,
		  	            Integer.parseInt(settings.getString("showtitlebelowback1", null), 16)-16777216});
		      
		  	// "00000000" would turn into opaque black under the subtraction above, so it is
		  	// replaced by a fully transparent gradient.
		  	if(settings.getString("showtitlebelowback", null) != null && settings.getString("showtitlebelowback", null).equals("00000000"))
		  	{
		  		gd = new GradientDrawable(
		          		Ori, new int[]{0,
		          	            0});
		  	}
		  	// Only the value "1" rounds the corners, with a 10 px radius.
		  	if(settings.getString("showtitlebelowcorner", null).equals("1"))
		    {
				gd.setCornerRadius(10.0f);
		    }
		    // The border width comes straight from the preference, and its color is decoded the
		    // same way as the background colors.
		    gd.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16)-16777216);
		    // Alignment 0, 1 and 2 map to left, center and right; any other value keeps the view's
		    // existing gravity.
		    if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==0)
			{
				show.setGravity(Gravity.LEFT);
			}
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==1)
			{
				show.setGravity(Gravity.CENTER);
			}
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==2)
			{
				show.setGravity(Gravity.RIGHT);
			}
		    
		    // Side margins are 10 plus submenumarginleftright and top and bottom are 20, each
		    // passed through UserFunctions.dipToPixels and rounded.
		    int leftx = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 +settings.getInt("submenumarginleftright", 0)));
		    int rightx = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright", 0)));
		    int topx = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20.0f));
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		            ViewGroup.LayoutParams.MATCH_PARENT,
		            ViewGroup.LayoutParams.WRAP_CONTENT);
		            params.setMargins(leftx, topx, rightx, topx);
		    
		            show.setLayoutParams(params);
		      	UserFunctions.setBg(show, gd);
		    show.setText(title);
			show.setVisibility(View.VISIBLE);
		}
		else
		{
			show.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Any RESULT_OK triggers a refresh; the request code is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		  if (resultCode == RESULT_OK) {
				refreshItems();
		  }
	}
	/**
	 * Created while the activity is constructed on the main thread, so posting to it runs
	 * myRunnable on the UI thread.
	 */
	final Handler myHandler = new Handler();
	
	
	final Runnable myRunnable = new Runnable() 
	{
	
			
		public void run() 
		{
			adapter.notifyDataSetChanged();
		}
	
	};
	/**
	 * Only tells the adapter to redraw; itemsList itself is not reloaded.
	 */
	public void refreshItems() {
		
		myHandler.post(myRunnable);
		
	} 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuColorizer.colorMenu(ListTablePersonsActivity.this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()),204);
	    return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
	    // The up arrow closes the screen with no exit animation, and super is still called
	    // afterwards.
	    if (id == android.R.id.home) 
	    {
	    	finish();
	    	overridePendingTransition(0, 0);
	    }
	    return super.onOptionsItemSelected(item);
	}  
	
	/**
	 * Loads the general background image and sets it on the outer layout back.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {


		boolean failure = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Drawable doInBackground(String... args) {
			Drawable drawable = null;
			SharedPreferences prefs = getSharedPreferences("SETTINGS", 0);
			// The URL is read from preferences again rather than passed in; an IOException yields
			// a null drawable.
			String url =  prefs.getString("generalbackgroundimage", null);
			try {
				drawable =  UserFunctions.drawableFromUrl(url);
			} 
			catch (IOException e1) 
			{
				drawable = null;
			}
		    return drawable;

		}
		@Override
		protected void onPostExecute(Drawable background) {
			// setBackground exists only from Jelly Bean on, so older versions use
			// setBackgroundDrawable. A null drawable clears the background.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
			{
				back.setBackgroundDrawable(background);
			}
			else
			{
				back.setBackground(background);
			}
		}
	}
	/**
	 * Downloads the list background image from imageUrl and sets it on the scroll container.
	 */
	private class LoadBackground extends AsyncTask<String, Void, Drawable> {

	    private String imageUrl, imageName;

	    public LoadBackground(String url, String name) {
	        this.imageUrl = url;
	        this.imageName = name;
	    }
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }

	    protected Drawable doInBackground(String... urls) {
	        try {
	            // The content of the URL is cast to an InputStream and closed through
	            // UserFunctions.closeStream after decoding. Malformed URLs and I/O errors are
	            // logged and give null.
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

	    private Object fetch(String address) throws MalformedURLException,IOException {
	        URL url = new URL(address);
	        return url.getContent();
	    }

	    @SuppressWarnings("deprecation")
		@Override
	    protected void onPostExecute(Drawable result) {
	        super.onPostExecute(result);
	        // A null result clears the container's background.
	        if (scroll != null) {
	        	scroll.setBackgroundDrawable(result);
	           }
	        if (list != null) {
	        	list.setBackgroundColor(UserFunctions.getColor(""));
	           }
	    }
	}
	
}
