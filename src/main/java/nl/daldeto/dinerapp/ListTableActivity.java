/*
 * Loads table reservations from a webservice, shows them one day at a time, lets seat counts mark
 * tables free or taken, and posts the edited list back. onCreate builds a view themed from the
 * "SETTINGS" preferences. Every onResume starts AttemptLoadList, which fills itemsListAll and
 * datelistAll off the UI thread; its onPostExecute builds datelist and calls changeday to filter
 * itemsList for the date shown in dateField. prev and next move butindex through datelist, and
 * adapter callbacks rewrite "Free" flags in itemsListAll before refiltering. AttemptSaveList sends
 * all of itemsListAll to the server.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import java.util.List;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.ListTableAdapter;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.MultipartEntity;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's customButtonListener, so row buttons report seat changes back through
 * onButtonClickListner.
 */
public class ListTableActivity extends Activity implements ListTableAdapter.customButtonListener
{
	/**
	 * Both endpoints are resolved once, when the class initialises: GetTable serves the load task
	 * and PostTable serves the save task.
	 */
	private static String LIST_URL = UserFunctions.getWebserviceUrl("GetTable");
	private static String SAVE_URL = UserFunctions.getWebserviceUrl("PostTable");
	private ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	/**
	 * itemsList backs the adapter and holds only the current day's rows; changeday clears and
	 * refills it in place, so the adapter keeps the same reference. itemsListAll holds every row
	 * from the server and is what gets saved.
	 */
	ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> itemsListAll = new ArrayList<HashMap<String, String>>();
	/**
	 * datelistAll holds one date per loaded row, in server order; datelist holds the dates the
	 * user steps through, and butindex indexes it.
	 */
	ArrayList<String> datelistAll = new ArrayList<String>();
	ArrayList<String> datelist = new ArrayList<String>();
	ListTableAdapter adapter;
	ListView list;
	HashMap<String, String> user;
	DatabaseHandler db;
	LinearLayout back;
	/**
	 * Created when the activity is constructed on the UI thread, so runnables posted to it run
	 * there.
	 */
	final Handler myHandler = new Handler(); 
	/**
	 * first is cleared by the first onResume, and every later resume sets onresume.
	 */
	boolean first = true; 
	Boolean onresume = false;
	int butindex = 0;
	String title;
	Boolean showHeader = true;
	Boolean showTitleBelow = true;
	SharedPreferences settings;
	int width;
	int height;
	ImageView _view;
	ViewGroup _root;
	String pass;
	RelativeLayout scroll;
    String total;
    String perc;
	TextView dateField;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setupView();		
	}
    
	/**
	 * The call order matters: setGeneral requests a window feature, which must happen before
	 * setContentView, and it also loads settings and db. setBackground assigns list, which is used
	 * further down.
	 */
	public void setupView() 
	{
		setGeneral();
		setContentView(R.layout.activity_list_table);
		setBackground();
		
		title = getResources().getString(R.string.overview);
		// When the title is drawn below the action bar, the bar's own title is blanked so it does
		// not show twice.
		showTitleBelow = settings.getBoolean("showlisttitlebelow", false);
		if (!showTitleBelow)
		{
			setTitle(title);
		} 
		else 
		{
			setTitle("");
		}
				
		Button prev = (Button) findViewById(R.id.prev);
		Button next = (Button) findViewById(R.id.next);
		Button save = (Button) findViewById(R.id.save);
		UserFunctions.styleButton(prev, getApplicationContext());
		UserFunctions.styleButton(next, getApplicationContext());
		UserFunctions.styleButton(save, getApplicationContext());
		
		dateField = (TextView)findViewById(R.id.date);
		dateField.setTextColor(UserFunctions.getColor(settings.getString("tabletextcolor", null)));
		// These preference keys are expected to be present, since they are read with a null
		// default; an empty string means no custom font.
		if (!settings.getString("listrestfont", null).equals(""))
		{
			File dir = new File("/sdcard/Fonts/" + settings.getString("listrestfont", null));
			// The font is loaded from /sdcard/Fonts only when the file exists, the name is longer
			// than 4 characters and read permission is granted; for example "a.ttf" (5 characters)
			// passes the length check.
			if ((dir.exists()) && (settings.getString("listrestfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext())))
			{
				Typeface myCustomFont = Typeface.createFromFile(dir);
				dateField.setTypeface(myCustomFont);
			}			
		}
		// The size is stored as a string; a value of 0 or less keeps the layout's default text
		// size.
		if (Integer.parseInt(settings.getString("listrestfontsize", null))>0)
		{
			dateField.setTextSize(Integer.parseInt(settings.getString("listrestfontsize", null)));
		}
				
		adapter = new ListTableAdapter(this, itemsList);
		adapter.setCustomButtonListner(ListTableActivity.this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
	        @Override
	        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
	        {	        	
	        	// A row opens the persons screen only when its listpersons string is longer than 4
	        	// characters; shorter or null values show the "no persons" toast. The new screen's
	        	// title is the row's date and time joined by a space.
	        	if ((itemsList.get(position).get("listpersons")!= null) && (itemsList.get(position).get("listpersons").length()>4))
				{
	        		Intent myIntent;
	        		myIntent = new Intent(getApplicationContext(), ListTablePersonsActivity.class);
	        		myIntent.putExtra("list", itemsList.get(position).get("listpersons"));
	        		myIntent.putExtra("title", itemsList.get(position).get("date") + " " + itemsList.get(position).get("time"));
	        		startActivity(myIntent);
	        		overridePendingTransition(0, 0);
				} 
	        	else 
	        	{
					Toast toast = Toast.makeText(getApplicationContext(),getResources().getString(R.string.nopersons), Toast.LENGTH_LONG); 
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();	
				}
	        	
	        }


	    });

		// Both AsyncTasks read id, companyid and lang from this map, so it must be set before
		// onResume starts loading.
		user = db.getUserDetails();
		showTitleBelow();
	}
	
	/**
	 * With the header hidden, the action bar overlays the content on a transparent background;
	 * setBackground then pads the content down to compensate.
	 */
	public void setGeneral()
	{
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		settings = getSharedPreferences("SETTINGS", 0); 
		showHeader = settings.getBoolean("showheader", false);		
		if (showHeader)
		{
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());	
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
		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());			
	}
		
	/**
	 * Two images may load at once: the general background goes onto back through the thread-pool
	 * executor, and the list image goes onto scroll through the default executor.
	 */
	public void setBackground()
	{
		back = (LinearLayout)findViewById(R.id.back);
		if (!settings.getString("generalbackgroundimage", null).equals("")) 
		{
			new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} 
        list = (ListView) findViewById(R.id.listView);
        back.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
        list.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
        scroll = (RelativeLayout) findViewById(R.id.list);
        if (!settings.getString("listbackgroundimage", null).equals(""))
        {
        	new LoadBackground(settings.getString("listbackgroundimage", null), "").execute();
        }
        // With an overlaid header, the content is pushed down by the screen height divided by
        // heightheader; for example, 1920 / 12 gives 160 px of top padding.
        if (!showHeader)
		{
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int screenHeight = size.y;
			int height = screenHeight / settings.getInt("heightheader", 0);
			back.setPadding(0, height, 0, 0);
		}
        showHeaderLogo();
	}
	
	/**
	 * All four icon paddings are percentages of the screen width, the vertical ones included; with
	 * a 1080 px width and headerpaddingleft 5, the left padding is 1080 * 5 / 100 = 54 px.
	 */
	public void showHeaderLogo()
	{
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int paddingleft = size.x * settings.getInt("headerpaddingleft", 0) / 100;
		int paddingtop = size.x * settings.getInt("headerpaddingtop", 0) / 100;
		int paddingright = size.x * settings.getInt("headerpaddingright", 0) / 100;
		int paddingbottom = size.x * settings.getInt("headerpaddingbottom", 0) / 100;
		ImageView icon = (ImageView) findViewById(android.R.id.home);
		icon.setPadding(paddingleft, paddingtop, paddingright, paddingbottom);				

		// The logo is added as an extra child of the R.id.list layout at full width. Its top
		// margin is the raw headerpaddingtop value minus 14, not a percentage.
		_root  = (ViewGroup) findViewById(R.id.list);
		_view = new ImageView(this);
		
		String image = settings.getString("logoheader", null);
		
		width = size.x;
		height = size.y;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		params.topMargin = settings.getInt("headerpaddingtop", 0) - 14;
		params.leftMargin = 0;
		_view.setAdjustViewBounds(true);
		_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		_view.setBackgroundColor(UserFunctions.getColor(null));
		ImageLoader imgLoader = new ImageLoader(getApplicationContext());
		// ImageLoader fills _view itself, so the logo may appear after the layout is shown.
		imgLoader.DisplayImage(image, _view);
		_view.setLayoutParams(params); 
        _root.addView(_view);			
	}
	
	/**
	 * Applies the below-title preferences (font, size, color, gradient background, border,
	 * alignment, margins) when showTitleBelow is set; otherwise the title view is hidden.
	 */
	public void showTitleBelow()
	{
		TextView textview = (TextView) findViewById(R.id.titlebelow);
		if (showTitleBelow) 
		{
			if (!settings.getString("showtitlebelowfont", null).equals("")) 
			{
				File dir = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));
				if ((dir.exists()) && (settings.getString("showtitlebelowfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext())))
				{
					Typeface myCustomFont = Typeface.createFromFile(dir);
					textview.setTypeface(myCustomFont);
				}
			}
			// A font size of 0 or less hides the title.
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0)
			{
				textview.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
			} else {
				textview.setVisibility(View.GONE);
			}				
			textview.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));			

			Orientation orient = Orientation.TOP_BOTTOM;
			if (settings.getString("showtitlebelowgradient", null).equals("1"))
			{
				orient = Orientation.LEFT_RIGHT;
			} 
			
			// Colors are stored as 6-digit hex strings without alpha, and adding 0xff000000 makes
			// them opaque; for example "336699" gives 0x336699 + 0xff000000 = 0xff336699. The
			// value "00000000" is then swapped for a fully transparent gradient.
			GradientDrawable back = new GradientDrawable(orient,new int[]{Integer.parseInt(settings.getString("showtitlebelowback", null), 16)+0xff000000,Integer.parseInt(settings.getString("showtitlebelowback1", null), 16)+0xff000000});
			if ((settings.getString("showtitlebelowback", null) != null) && (settings.getString("showtitlebelowback", null).equals("00000000")))
			{
				back = new GradientDrawable(orient,new int[]{0x00000000,0x00000000});
			}
			if (settings.getString("showtitlebelowcorner", null).equals("1"))
			{
				back.setCornerRadius(10);
			}
			// The border width comes from showtitlebelowborder, and the border color is parsed as
			// opaque hex in the same way as the background.
			back.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)),Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16)+0xff000000);
			// Alignment 0 is left, 1 is center and 2 is right; any other value keeps the view's
			// existing gravity.
			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0)
			{
				textview.setGravity(Gravity.LEFT);
			}
			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1)
			{
				textview.setGravity(Gravity.CENTER);
			}
			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2)
			{
				textview.setGravity(Gravity.RIGHT);
			}					
			
			// The side margins are the submenu margin plus 10 dp, and the top and bottom margins
			// are a fixed 20 dp, all converted to pixels.
			int left = Math.round(UserFunctions.dipToPixels(getApplicationContext(), settings.getInt("submenumarginleftright", 0) + 10));
			int right = Math.round(UserFunctions.dipToPixels(getApplicationContext(), settings.getInt("submenumarginleftright", 0) + 10));
			int bottom = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			params.setMargins(left, bottom, right, bottom);
			textview.setLayoutParams(params);					
			UserFunctions.setBg(textview, back);
			textview.setText(title);
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0)
			{
				textview.setVisibility(View.VISIBLE);
			}
		} 
		else 
		{
			textview.setVisibility(View.GONE);
		}
	}
	
	/**
	 * id picks the row and value is the new seat count as text. Every row in itemsListAll with
	 * that id has its "list" JSON array rewritten: an entry is free only when the seat count is
	 * nonzero and at least its "Num". With value "4", Num 2 becomes "True" and Num 6 becomes
	 * "False"; with "0", every entry becomes "False".
	 */
	@Override
	public void onButtonClickListner(String id, String value) 
	{
		int posnew;
		JSONObject row;
		JSONArray rowlist;
	    try 
	    {
	    	String sident = "";
	    	for (int i = 0; i < itemsListAll.size(); ++i)
	    	{
	    		sident = itemsListAll.get(i).get("id");
	    		if (sident.equals(id))
	    		{
	    			rowlist = new JSONArray(itemsListAll.get(i).get("list").toString());
	    			for(int j=0; j<rowlist.length(); j++)
	    			{
	    				row = rowlist.getJSONObject(j);	
		    			try 
		    			{
			    		    int top = Integer.parseInt(row.getString("Num"));
			    		    int seats = Integer.parseInt(value);
			    		    if (seats<top)
			    		    {
			    		    	row.put("Free", "False");
			    		    } 
			    		    else 
			    		    {
			    		    	row.put("Free", "True");
			    		    }
			    		    if (seats==0)
			    		    {
			    		    	row.put("Free", "False");
			    		    }
		    			} 
		    			catch (NumberFormatException nfe) 
		    			{
		    			    System.out.println("Could not parse " + nfe);
		    			}	    		    	    		    
		    			rowlist.put(j, row);
	    			}
	    			// The maps hold only strings, so the edited array is stored back as JSON text.
	    			itemsListAll.get(i).put("list", rowlist.toString());
	    		}
	    	}
	    } 
	    catch (JSONException e) 
	    {
	    }
	    // Refiltering copies the updated "list" strings into itemsList so the adapter shows them.
	    changeday();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only RESULT_OK triggers a redraw, and it redraws the current data without reloading it.
		if (resultCode == RESULT_OK) 
		{
			refreshItems();
		}
	}
	
	/**
	 * Posting defers notifyDataSetChanged to the UI thread's queue, even when called from the UI
	 * thread.
	 */
	public void refreshItems()
	{
		myHandler.post(myRunnable);	
	}
	
	final Runnable myRunnable = new Runnable()
	{
	    public void run() 
	    {
	    	adapter.notifyDataSetChanged();
	    }
	};
	
	/**
	 * The list is reloaded from the server on every resume, the first one included, so edits not
	 * yet saved are replaced by the server's data after returning from another screen.
	 */
	public void onResume()   
	{
		if (first) 
		{
			first = false;
		} 
		else 
		{
			onresume = true;
		}
		super.onResume();
		new AttemptLoadList().execute();
	}
	
    /**
     * Rebuilds itemsList from the rows whose date matches dateField's text. Only the six keys
     * below are copied into fresh maps, so edits must go through itemsListAll by id, as
     * onButtonClickListner does.
     */
    public void changeday()
    {
		HashMap<String, String> map;
		itemsList.clear();
		for (int i = 0; i < itemsListAll.size(); ++i)
		{
			map = new HashMap<String, String>();
			if (itemsListAll.get(i).get("date").equals(dateField.getText()))
			{    
			    map.put("id", itemsListAll.get(i).get("id"));
				map.put("date", itemsListAll.get(i).get("date"));
				map.put("time", itemsListAll.get(i).get("time"));
				map.put("list", itemsListAll.get(i).get("list"));
				map.put("name", itemsListAll.get(i).get("name"));
				map.put("listpersons", itemsListAll.get(i).get("listpersons"));
				itemsList.add(map);
			}
		}
		refreshItems();
    }
	
	/**
	 * Sends every loaded day, not only the day on screen.
	 */
	public void save(View view) 
	{
		new AttemptSaveList().execute();		
    }
	
    /**
     * Clamps at the first date; from index 0 it goes to -1 and back to 0, so the same day is shown
     * again. The size check keeps an empty load from indexing datelist.
     */
    public void prev(View view) 
    {
    	if (itemsListAll.size()>0)
    	{
    		--butindex;
	    	if ((butindex)<0)
	        {
	        	butindex = 0;
	        }
	        dateField.setText(datelist.get(butindex).toString());
	    	changeday();
	    }    	
    }

	/**
	 * Clamps at the last date; with 3 dates, index 2 becomes 3 and is set back to 2.
	 */
	public void next(View view) 
	{
		if (itemsListAll.size()>0)
    	{
			++butindex;
	    	if ((butindex)>=datelist.size())
	        {
	        	butindex = datelist.size()-1;
	        }
	        dateField.setText(datelist.get(butindex).toString());
	    	changeday();
	    }
 	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);
		return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // Home closes the screen with no animation, and action_check opens the confirm screen; the
        // superclass result is returned in every case.
        int id = item.getItemId();
        switch (id) 
        {
	        case android.R.id.home:
	    		finish();
				overridePendingTransition(0, 0);
	        	break;
	        case R.id.action_check:
	    		Intent etIntent = new Intent(getApplicationContext(), ListTableConfirmActivity.class);
	    		startActivity(etIntent);
				overridePendingTransition(0, 0);
	            break;
        }
        return super.onOptionsItemSelected(item);
    }   
    
	/**
	 * Re-reads the image preference in the background. An IOException yields a null drawable,
	 * which clears back's background; versions before Jelly Bean need the older setter.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> 
	{
		boolean failure = false;
		protected void onPreExecute() 
		{
		}
		protected Drawable doInBackground(String... args) 
		{
			SharedPreferences settings = getSharedPreferences("SETTINGS", 0); 
			String image = settings.getString("generalbackgroundimage", null);
			try 
			{
				return UserFunctions.drawableFromUrl(image);
			} 
			catch (IOException e1) 
			{
				return null;
			}
		}
		protected void onPostExecute(Drawable result) 
		{ 
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			{
				back.setBackgroundDrawable(result);
			} 
			else 
			{
				back.setBackground(result);
			}
		}
	}
	
	/**
	 * Fetches the list background image from a URL and decodes the stream into a Drawable, closing
	 * the stream in every case. The null checks in onPostExecute guard views that are not yet
	 * bound.
	 */
	private class LoadBackground extends AsyncTask<String, Void, Drawable> 
	{
		private String imageUrl, imageName;
		public LoadBackground(String url, String file_name) 
		{
			this.imageUrl = url;
			this.imageName = file_name;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}

		@Override
		protected Drawable doInBackground(String... params) 
		{
			try 
			{
				InputStream is = (InputStream) this.fetch(this.imageUrl);
				try
				{
					Drawable d = Drawable.createFromStream(is, this.imageName);
					return d;
				}
				finally
				{
					is.close();
				}
			} 
			catch (MalformedURLException e) 
			{
				e.printStackTrace();
				return null;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				return null;
			}
		}

		private Object fetch(String address) throws MalformedURLException, IOException 
		{
			URL url = new URL(address);
			Object content = url.getContent();
			return content;
		}

		@Override
		protected void onPostExecute(Drawable result) 
		{
			super.onPostExecute(result);
			if (scroll!=null)
			{
				scroll.setBackgroundDrawable(result);
			}
			if (list!=null)
			{
				list.setBackgroundColor(UserFunctions.getColor(""));
			}
		}
	}
    
	/**
	 * The non-cancelable dialog blocks input until the post finishes. The result is "0" on a 2xx
	 * response and null otherwise; null is then split into the no-server and no-internet messages
	 * by checking connectivity.
	 */
	class AttemptSaveList extends AsyncTask<String, String, String> 
	{
		boolean failure = false;
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(ListTableActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) 
		{
			// The parc is looked up by the user's company id, and its id is sent as parcid
			// alongside userid.
			HashMap<String, String> parc = db.getParcWithId(user.get("companyid"));			
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// JSONArray wraps each row map as a JSON object, so the whole unfiltered list is sent
			// as one form field.
			String itemsJSON = new JSONArray(itemsListAll).toString();
			
			HttpPost httpPost = new HttpPost(SAVE_URL);
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("userid", user.get("id").toString());
			entity.addPart("parcid", parc.get("id").toString());
			entity.addPart("list", itemsJSON);		
			httpPost.setEntity(entity);   
			Log.i("DEBUG", "request " + httpPost.getRequestLine());
			HttpResponse response = null;
			try 
			{
				response = httpClient.execute(httpPost);
			} 
			catch (ClientProtocolException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			// The connection manager is shut down whether or not the request succeeded.
			httpClient.getConnectionManager().shutdown();
			if (response != null)
			{
				Log.i("DEBUG", "response " + response.getStatusLine().toString());
			}
			// The result is "0" only when a response with a 2xx status arrived. Otherwise it is
			// null, which reports the server or connection as unavailable.
			if ((response == null) || (response.getStatusLine().getStatusCode() / 100 != 2))
			{
				return null;
			}
			return "0";			
		}
			
		protected void onPostExecute(String errorCode) 
		{
			pDialog.dismiss();
	 	   	if (errorCode != null)
	   	   	{
	 		   	if (errorCode.equals("0"))
	 		   	{
	 		   		if (errorCode.equals("ERR1000"))
	 		   		{
	 		   			Toast toast2 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG);
	 		   			toast2.show();	    		
	 		   		} 
	 		   		else 
	 		   		{
		   	   			// On success, an empty itemsListAll shows no_items instead of the saved
		   	   			// message.
		   	   			if (itemsListAll.size()==0)
	   					{
	  		   				Toast toast2 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
	  		   				toast2.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
	  		   				toast2.show();
	   					} else {
	   						Toast toast2 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.editsaved), Toast.LENGTH_LONG);
	   						toast2.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
	   						toast2.show();    					   					
	   					}
	 		   		}
	 		   	} 
	 		   	else 
	 		   	{	 		   			
		 		   	Context context = getApplicationContext();
		 		   	CharSequence text = Errors.getError(errorCode, context);
	 		   		int duration = Toast.LENGTH_LONG;
		 		   	Toast toast = Toast.makeText(context, text, duration);
		 			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
		 		   	toast.show();
	 		   	}
	   	   	} 
	   	   	else 
	   	   	{
	   	   		if (UserFunctions.isOnline(getApplicationContext()))
	   	   		{
	   				Toast toast2 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
	   				toast2.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
	   				toast2.show();
	   	   		} 
	   	   		else 
	   	   		{
	   				Toast toast2 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
	   				toast2.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
	   				toast2.show();	   	   			
	   	   		}
	   	   	}
	    }
	}
	
	/**
	 * Keeps its own reference to the dialog it shows, because pDialog is shared with the save task
	 * and may be replaced before this task finishes.
	 */
	class AttemptLoadList extends AsyncTask<String, String, String> 
	{
		boolean failure = false;
		private ProgressDialog dialog;
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(ListTableActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			dialog = pDialog;
		}

		protected String doInBackground(String... args) 
		{
			HashMap parc = db.getParcWithId(user.get("companyid"));			
			JSONObject json;
			JSONObject row;
			JSONArray tables;			
			try 
			{
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", user.get("id").toString()));
				params.add(new BasicNameValuePair("parcid", parc.get("id").toString()));
				params.add(new BasicNameValuePair("language", user.get("lang").toString()));
				Log.d("TEST", "7");
				// A null reply is returned as null, which onPostExecute reports as either no
				// server or no internet.
				json = jsonParser.makeHttpRequest(LIST_URL, "GET", params);
				if (json!=null)
				{
					String res = json.getString("ErrorCode");
					// Both lists are cleared before ErrorCode is checked, so any nonzero code
					// leaves no rows loaded.
					itemsListAll.clear();
					datelistAll.clear();
					if (res.equals("0"))
					{						
						tables = json.getJSONArray("TableList");
						for (int i = 0; i < tables.length(); ++i) 
						{
						    row = tables.getJSONObject(i);
						    HashMap<String, String> map = new HashMap<String, String>();
						    // UserFunctions.putTable converts one server row into the string map;
						    // its "date" feeds datelistAll in the same order as itemsListAll.
						    map = UserFunctions.putTable(map, row);
						    datelistAll.add(map.get("date").toString());
							itemsListAll.add(map);
						}
					}
					return (res);
				}
				else 
				{
					return null;
				}
			} 
			catch (JSONException e) 		
			{
				e.printStackTrace();
				// A malformed reply becomes ERR1000, which reaches the Errors.getError branch
				// below.
				return "ERR1000";
			}
		}
			
		protected void onPostExecute(String errorCode) 
		{
			dialog.dismiss();
	 	   	if (errorCode != null)
	   	   	{
	 		   	if (errorCode.equals("0"))
	 		   	{
	 		   		if (errorCode.equals("ERR1000"))
	 		   		{
	 		   			Toast toast2 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG);
	 		   			toast2.show();
	 		   		} else {
	      		   		if (itemsListAll.size()==0)
	   					{
	   		   				Toast toast2 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
	   		   				toast2.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
	   		   				toast2.show();
	   					} else {
	   						// Only adjacent duplicates are dropped, so dates A, A, B, A become A,
	   						// B, A; grouping relies on the server returning rows sorted by date.
	   						datelist.clear();
	   						butindex = 0;
	   						for (int i=0; i<datelistAll.size(); ++i)
	   						{
	   							if (i>0)
	   							{
		   							if (!datelistAll.get(i).toString().equals(datelistAll.get(i-1).toString()))
		   							{
		   								datelist.add(datelistAll.get(i));
		   							}
	   							} else {
	   								datelist.add(datelistAll.get(i));
	   							}
	   						}
	   						// Each successful load resets the view to the first date, since
	   						// butindex is set back to 0.
	   						dateField.setText(datelist.get(0).toString());
	   				    	changeday();
	   					}
	 		   		}
	 		   	} 
	 		   	else 
	 		   	{
		 		   	// Any code other than "0" is turned into a message by Errors.getError.
		 		   	Context context = getApplicationContext();
		 		   	CharSequence text = Errors.getError(errorCode, context);
		 		   	int duration = Toast.LENGTH_LONG;
		 		   	Toast toast = Toast.makeText(context, text, duration);
	 		   		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
		 		   	toast.show();
	 		   	}
	   	   	} 
	   	   	else 
	   	   	{
	   	   		if (UserFunctions.isOnline(getApplicationContext()))
	   	   		{
	   				Toast toast2 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
	   				toast2.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
	   				toast2.show();
	   	   		} 
	   	   		else 
	   	   		{
	   				Toast toast2 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
	   				toast2.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
	   				toast2.show();	   	   			
	   	   		}
	   	   	}
	    }
	}
}
