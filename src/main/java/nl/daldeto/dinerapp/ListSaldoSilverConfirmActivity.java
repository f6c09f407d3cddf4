/*
 * Shows the signed-in user's open balance entries that need confirming, and sends each answer to a
 * web service that returns the updated list. On start the screen is styled from the "SETTINGS"
 * preferences, then AttemptLoadList fills the shared itemsList from the first endpoint. When a row
 * is tapped, the adapter calls showAlert, and the chosen answer is stored in the saldoid and
 * choice fields. AttemptConfirm then posts those fields to the second endpoint and rebuilds
 * itemsList from the reply. Both tasks refresh the adapter by posting myRunnable to the main
 * thread through myHandler, and both report errors with toasts.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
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
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import nl.daldeto.dinerapp.library.ListSilverConfirmAdapter;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the adapter's callback so that a tapped row opens showAlert with that row's
 * position in itemsList.
 */
public class ListSaldoSilverConfirmActivity extends Activity implements ListSilverConfirmAdapter.ListSaldoConfirmAdapterCallback {

	JSONParser jsonParser = new JSONParser();
	ListView list;
	private ProgressDialog pDialog;

	/**
	 * Backing list shared by the adapter and both network tasks. The tasks build their rows on a
	 * background thread and copy them into this list on the main thread, notifying the adapter.
	 */
	ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
	/**
	 * The first endpoint lists the pending entries; LIST_URL2 receives one answer and replies with
	 * the refreshed list.
	 */
	private static String LIST_URL=UserFunctions.getWebserviceUrl("GetSaldoSilverConfirm");
	private static String LIST_URL2=UserFunctions.getWebserviceUrl("GetSaldoSilverConfirmSure");
	SharedPreferences settings;
	ListSilverConfirmAdapter adapter;
	DatabaseHandler db;
	LinearLayout scroll;
	HashMap<String, String> user;
	static HashMap obj;
	ViewGroup root;
	ImageView logoView;
	/**
	 * Created on the main thread when the activity is built, so work posted to it runs on the UI
	 * thread even when a background task calls refreshItems.
	 */
	final Handler myHandler = new Handler();
	String title;
	/**
	 * Request fields read by AttemptConfirm. They must be set before that task starts, because
	 * doInBackground reads them when it runs.
	 */
	String saldoid;
	int choice=0;
	int width;
	int height;
	Boolean showHeader=true;
	/**
	 * Copies showHeader's initializer (true) only when the object is built; setupView overwrites
	 * it from preferences before it is used.
	 */
	Boolean showTitleBelow=showHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Called once per creation; it builds the whole screen and starts the first load.
		setupView();
	}

	/**
	 * The order of steps matters. setGeneral loads settings and requests window features before
	 * setContentView, and setBackground assigns the list field that the adapter setup below
	 * depends on.
	 */
	public void setupView() 
	{
		setGeneral();
		setContentView(R.layout.activity_list_silverconfirm);	
		setBackground();
		title=getResources().getString(R.string.confirm_saldo);
		// With the title shown below, the action bar title is left empty and the same text goes
		// into the titlebelow view in showTitleBelow.
		showTitleBelow=settings.getBoolean("showlisttitlebelow",false);
		if(!showTitleBelow)
		{
			setTitle(title);
		}
		else
		{
			setTitle("");
		}		
		// The adapter holds the same itemsList instance, so later clear/add calls on that list
		// change what it shows once notified.
		adapter =  new ListSilverConfirmAdapter(this, itemsList);
		adapter.setCallback(this);
		list.setAdapter(adapter);
		// Both preferences must hold decimal integer strings. listmargin is used raw as the
		// divider height in pixels and converted from dip for the top margin.
		int listmargin=Integer.parseInt(settings.getString("listmargin", null));
		int listmarginleftright=Integer.parseInt(settings.getString("listmarginleftright", null));
		list.setDivider(new ColorDrawable(UserFunctions.getListBackgroundColor(getApplicationContext())));
		list.setDividerHeight(listmargin);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(list.getLayoutParams());
		// Only left, top and right margins are set; the bottom margin is 0.
		params.setMargins((int) UserFunctions.dipToPixels(getApplicationContext(), listmarginleftright), 
				(int) UserFunctions.dipToPixels(getApplicationContext(), listmargin),
				(int) UserFunctions.dipToPixels(getApplicationContext(), listmarginleftright),
				0);
		list.setLayoutParams(params);
		user=db.getUserDetails();
		TextView date=(TextView) findViewById(R.id.date);
		date.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		TextView usert=(TextView) findViewById(R.id.user);
		usert.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		TextView amount=(TextView) findViewById(R.id.amount);
		amount.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		TextView confirm=(TextView) findViewById(R.id.confirm);
		confirm.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		// A custom font is loaded from /sdcard/Fonts/<name> only if the name is non-empty and
		// longer than four characters, the file exists, and readFilePermission allows it.
		// Otherwise the default typeface stays.
		if(settings.contains("textfont") && !settings.getString("textfont", null).equals(""))
		{
			String fontpath = "/sdcard/Fonts/"+settings.getString("textfont", null);
			File file = new File(fontpath);
			if(file.exists() && settings.getString("textfont", null).length()>4){
				if(UserFunctions.readFilePermission(getApplicationContext()))
				{
					Typeface myTypeface = Typeface.createFromFile(file);
					date.setTypeface(myTypeface);
					usert.setTypeface(myTypeface);
					amount.setTypeface(myTypeface);
					confirm.setTypeface(myTypeface);
				}
			}
		}
		// A size of 0 or less keeps the layout's own text size for the four column headers.
		if(settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null))>0)
		{
			date.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			usert.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			amount.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			confirm.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
		}
		// In title-below mode the header colors from the preferences replace the tint color
		// applied just above.
		if(showTitleBelow)
		{
			LinearLayout header=(LinearLayout) findViewById(R.id.header);
			date.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			usert.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			amount.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			confirm.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			header.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
			
		}
		final View div1 = findViewById(R.id.divider1);
		final View div2 = findViewById(R.id.divider2);
		div1.setBackgroundColor(UserFunctions.getColor(ListMenuSubItemsActivity.linecolor));
		div2.setBackgroundColor(UserFunctions.getColor(ListMenuSubItemsActivity.linecolor));
		// This local height shadows the field of the same name. Both dividers take the line
		// thickness from ListMenuSubItemsActivity, with colors from its linecolor.
		int height=ListMenuSubItemsActivity.line;
		LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams)div1.getLayoutParams();
		layoutParams1.height = height; 
		div1.setLayoutParams(layoutParams1);
		LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams)div2.getLayoutParams();
		layoutParams2.height = height; 
		div2.setLayoutParams(layoutParams2);
		// The load runs in the background while showTitleBelow finishes styling; the list stays
		// empty until onPostExecute posts the refresh.
		new AttemptLoadList().execute();
		showTitleBelow();
	}
	
	/**
	 * Loads the "SETTINGS" preferences into the settings field, picks a header style and opens the
	 * database. Everything later in setupView relies on settings and db being set here.
	 */
	public void setGeneral() {
		settings = getSharedPreferences("SETTINGS",0);
		showHeader=settings.getBoolean("showheader", false);
		if(showHeader)
		{
			UserFunctions.setHeaderColors(getApplicationContext(),getActionBar());
		}
		else
		{
			// Window features must be requested before setContentView, which is why setGeneral
			// runs first. The overlay action bar is given fully transparent backgrounds here.
			getTheme().applyStyle(R.style.ConOver, true);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}	
		getActionBar().setDisplayHomeAsUpEnabled(true);
		db=new DatabaseHandler(getApplicationContext());
		UserFunctions.ShowBanner(getApplicationContext(), this);
		UserFunctions.setHeader(getApplicationContext(),findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(),findViewById(android.R.id.content).getRootView());
	}
	
	/**
	 * Colors the outer layout, the list and its container, and assigns the scroll and list fields.
	 */
	public void setBackground()
	{
		scroll=(LinearLayout) findViewById(R.id.li);      
		scroll.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		if(!showHeader)
		{
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// Without the header, the content is pushed down by the screen height divided by the
			// heightheader setting. For example, 1920 / 8 gives 240 px of top padding.
			int padding=size.y/settings.getInt("heightheader", 0);
			scroll.setPadding(0,padding,0,0);
		}
		list = (ListView) findViewById(R.id.listView);
		list.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		RelativeLayout listlayout=(RelativeLayout) findViewById(R.id.list);  
		listlayout.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		// When a background image is configured, the three layers are made transparent so the
		// image loaded into scroll by LoadBackground shows through.
		if(!settings.getString("listbackgroundimage", null).equals(""))
		{
			list.setBackgroundColor(this.getResources().getColor(R.color.trans));
			listlayout.setBackgroundColor(this.getResources().getColor(R.color.trans));
			scroll.setBackgroundColor(this.getResources().getColor(R.color.trans));
			new LoadBackground(settings.getString("listbackgroundimage", null),"").execute();
		}
		showHeaderLogo();
	}
	
	/**
	 * Styles the titlebelow view from preferences, or hides it when title-below mode is off.
	 */
	public void showTitleBelow()
	{
		TextView t=(TextView) findViewById(R.id.titlebelow);
		if(showTitleBelow)
		{
			if(!settings.getString("showtitlebelowfont", null).equals(""))
			{
				String fontpath = "/sdcard/Fonts/"+settings.getString("showtitlebelowfont", null);
				File file = new File(fontpath);
				if(file.exists() && settings.getString("showtitlebelowfont", null).length()>4){
					if(UserFunctions.readFilePermission(getApplicationContext()))
					{
						Typeface myTypeface = Typeface.createFromFile(file);
						t.setTypeface(myTypeface);
					}
				}
			}
			// A font size of 0 or less hides the view here.
			if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0)
			{
				t.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
			}
			else
			{
				t.setVisibility(View.GONE);
			}
			t.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			Orientation orientation;
			if(settings.getString("showtitlebelowgradient", null).equals("1"))
				orientation=GradientDrawable.Orientation.LEFT_RIGHT;
			else
				orientation=GradientDrawable.Orientation.TOP_BOTTOM;
			// Each color is a hex string parsed base 16, minus 0x1000000. For a six-digit string
			// this sets the top byte to 0xFF: "ffffff" gives 0xFFFFFF - 0x1000000 = -1, which is
			// 0xFFFFFFFF.
			GradientDrawable gradient = new GradientDrawable(
					orientation,
					new int[]{Integer.parseInt(settings.getString("showtitlebelowback", null),16)-0x1000000,
							  Integer.parseInt(settings.getString("showtitlebelowback1", null),16)-0x1000000});
			// The exact string "00000000" replaces the gradient with one whose two colors are both
			// 0.
			if(settings.getString("showtitlebelowback", null)!=null && settings.getString("showtitlebelowback", null).equals("00000000"))
			{
				gradient = new GradientDrawable(orientation,
						new int[]{0,0});
			}
			// Only "1" rounds the corners, with radius 10. The stroke width comes from
			// showtitlebelowborder, and its color is parsed the same way as the fill.
			if(settings.getString("showtitlebelowcorner", null).equals("1"))
				gradient.setCornerRadius(10);
			gradient.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)),Integer.parseInt(settings.getString("showtitlebelowbordercolor", null),16)-0x1000000);
			// 0, 1 and 2 select left, center and right. Any other value leaves the gravity
			// unchanged.
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==0)
				t.setGravity(Gravity.LEFT);
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==1)
				t.setGravity(Gravity.CENTER);
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==2)
				t.setGravity(Gravity.RIGHT);
			// Side margins are 10 dip plus the submenumarginleftright setting, so a setting of 5
			// gives 15 dip before dipToPixels. Top and bottom margins are a fixed 20 dip.
			int left=Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright",0)));
			int right=Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright",0)));
			int topBottom=Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(left,topBottom,right,topBottom);
			t.setLayoutParams(params);
			UserFunctions.setBg(t, gradient);
			t.setText(title);
			if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0)
				t.setVisibility(View.VISIBLE);
		}
		else
			t.setVisibility(View.GONE);
	}
	
	/**
	 * Pads the action bar home icon and adds a full-width logo image on top of the list container.
	 * It also stores the screen size in the width and height fields.
	 */
	@SuppressWarnings("deprecation")
	public void showHeaderLogo()
	{

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// All four paddings are percentages of the screen width, including top and bottom. For
		// example, a width of 1080 and a setting of 5 gives 1080 * 5 / 100 = 54 px.
		int paddingleft=size.x*settings.getInt("headerpaddingleft", 0)/100;
		int paddingtop=size.x*settings.getInt("headerpaddingtop",0)/100;
		int paddingright=size.x*settings.getInt("headerpaddingright", 0)/100;
		int paddingbottom=size.x*settings.getInt("headerpaddingbottom", 0)/100;
		ImageView imgView = (ImageView)findViewById(android.R.id.home);
	    imgView.setPadding(paddingleft,paddingtop,paddingright,paddingbottom);
		RelativeLayout list = (RelativeLayout)findViewById(R.id.list);
		root = list;
		
		logoView = new ImageView(this);
		String mUrl=settings.getString("logoheader", null);
		width=size.x;
		height=size.y;

	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    params.leftMargin = 0;
	    // Unlike the paddings, this uses the raw headerpaddingtop value minus 14, so a setting of
	    // 20 gives a top margin of 6.
	    params.topMargin = settings.getInt("headerpaddingtop", 0)-14;
	    logoView.setAdjustViewBounds(true);
	    logoView.setScaleType(ScaleType.CENTER_CROP);
	    logoView.setBackgroundColor(UserFunctions.getColor(null));
	    ImageLoader imageLoader=new ImageLoader(getApplicationContext());
	    // ImageLoader fills logoView from the logoheader URL. The view is added to the
	    // RelativeLayout list container last, so it is drawn above earlier children.
	    imageLoader.DisplayImage(mUrl, logoView);
	    logoView.setLayoutParams(params);
	    root.addView(logoView);
	}
	
	/**
	 * Only RESULT_OK triggers a refresh. It just re-notifies the adapter and does not reload from
	 * the server.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
	        final Intent data) {
	    if (resultCode == Activity.RESULT_OK) {
	        refreshItems();
	    }
	}
	
	/**
	 * Posting through myHandler makes this callable from any thread; notifyDataSetChanged then
	 * runs on the main thread.
	 */
	public void refreshItems() {
	    myHandler.post(myRunnable);
	}

	final Runnable myRunnable = new Runnable() {
	    public void run() {
	        adapter.notifyDataSetChanged();
	    }
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuColorizer.colorMenu(this, menu,UserFunctions.getHeaderIconColor(getApplicationContext()),204);
		return true;
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home/up button closes the screen with no transition animation.
		if(item.getItemId()==android.R.id.home)
		{
			finish();
			overridePendingTransition(0, 0);
		}	
		return super.onOptionsItemSelected(item);
	}
		
	/**
	 * Three choices: cancel does nothing, the neutral button opens the reason dialog, and the
	 * positive button confirms the entry at pos with choice 1.
	 */
	@Override
	public void showAlert(final int pos) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.saldo));
		alert.setMessage(getResources().getString(R.string.confirm_silver_sure));
		alert.setNegativeButton(getResources().getString(R.string.cancel),new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
			});
		alert.setNeutralButton(getResources().getString(R.string.saldo_no_confirm),new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				saldoid=itemsList.get(pos).get("id").toString();
				showAlert2();
			}
			});
		alert.setPositiveButton(getResources().getString(R.string.saldo_yes_confirm),new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			// The entry's "id" becomes saldoid, which AttemptConfirm sends along with choice.
			HashMap map = itemsList.get(pos);
			saldoid=map.get("id").toString();
			choice=1;
			new AttemptConfirm().execute();
			}
			});
		alert.show();		
	}
	
	/**
	 * Sends a rejection with a reason code. The buttons labelled saldo_reason1, saldo_reason3 and
	 * saldo_reason2 send choice 2, 3 and 4 respectively.
	 */
	public void showAlert2()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.saldo));
		alert.setMessage(getResources().getString(R.string.confirm_reason));
		alert.setNegativeButton(getResources().getString(R.string.saldo_reason1),new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				choice=2;
				new AttemptConfirm().execute();
			}
			});
		alert.setNeutralButton(getResources().getString(R.string.saldo_reason3),new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				choice=3;
				new AttemptConfirm().execute();
			}
			});
		alert.setPositiveButton(getResources().getString(R.string.saldo_reason2),new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				choice=4;
				new AttemptConfirm().execute();
			}
			});
		alert.show();		
	}
	
    /**
     * Downloads the configured list background image off the main thread and sets it as the
     * background of the scroll layout.
     */
    private class LoadBackground extends AsyncTask<String, Void, Drawable> {
        
        private String imageUrl , imageName;
        
        public LoadBackground(String url , String file_name){
            this.imageUrl = url;
            this.imageName  = file_name;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
    	@Override
    	protected Drawable doInBackground(String... params) {
    			try {
    				// URL.getContent is cast to InputStream. A malformed URL or an I/O failure
    				// logs the stack trace and yields null.
    				InputStream is = (InputStream) this.fetch(this.imageUrl);
    				try {
    					return Drawable.createFromStream(is, this.imageName);
    				} finally {
    					if (is != null)
    						is.close();
    				}
    				} catch (MalformedURLException e) 
    				{
    					e.printStackTrace();
    					return null;
    				} catch (IOException e) 
    				{
    					e.printStackTrace();
    					return null;
    				}
    			}
            private Object fetch(String address) throws MalformedURLException,IOException {
                    URL url = new URL(address);
                    return url.getContent();
            }	    			 
        @Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);
			// The result is applied even when it is null. Each view is touched only if its field
			// has been assigned.
			if (scroll != null) 
			{
				scroll.setBackgroundDrawable(result);
			}
			if (list != null) 
			{
				list.setBackgroundColor(UserFunctions.getColor(""));
			}
        }
    }
	
	/**
	 * Sends the current saldoid and choice to the second endpoint, then replaces itemsList with
	 * the SaldoList it returns.
	 */
	class AttemptConfirm extends AsyncTask<String, String, String> {

		boolean failure = false;
		ArrayList<HashMap<String, String>> newItems = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces the shared pDialog field; the same field is dismissed in onPostExecute. The
			// dialog is not cancelable, so the user waits for the reply.
			pDialog = new ProgressDialog(ListSaldoSilverConfirmActivity.this);
			pDialog.setMessage(ListSaldoSilverConfirmActivity.this.getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// The parc is looked up by the user's companyid, and its id is sent as parcid together
			// with the user id and language.
			HashMap parc=db.getParcWithId(user.get("companyid"));
			try {
				List<NameValuePair> data = new ArrayList<NameValuePair>();
				data.add(new BasicNameValuePair("userid", user.get("id").toString()));
				data.add(new BasicNameValuePair("parcid", parc.get("id").toString()));
				data.add(new BasicNameValuePair("saldoid", saldoid));
				// choice is sent as a decimal string: 1 to confirm, or 2 to 4 for a rejection
				// reason.
				data.add(new BasicNameValuePair("choice", choice+""));
				data.add(new BasicNameValuePair("language", user.get("lang").toString()));
				Log.d("TEST","7");
				// A null reply returns null, which onPostExecute treats as a connection problem.
				JSONObject json = jsonParser.makeHttpRequest(LIST_URL2, "GET", data);
				if(json!=null)
				{
						String error=json.getString("ErrorCode");
						// The list is cleared for any parsed reply, so a non-zero ErrorCode leaves
						// it empty. It is refilled only when ErrorCode is "0".
						newItems = new ArrayList<HashMap<String, String>>();
						if (error.equals("0"))
						{
							JSONArray saldoList = json.getJSONArray("SaldoList");
						    for(int i = 0; i < saldoList.length(); i++) 
						    {
						        JSONObject saldoJson = saldoList.getJSONObject(i);
						        HashMap<String, String> map = new HashMap<String, String>();
						        map=UserFunctions.putSaldos(map,saldoJson);
						        newItems.add(map);
						    }						
						}
						// Returns the service's ErrorCode string; "0" means success.
						return error;
				}
				else
			{			return null;}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				// A missing ErrorCode or SaldoList key, or malformed JSON, ends up here. "ERR1000"
				// then follows the non-zero path in onPostExecute.
				return "ERR1000";
			}
		}

		/**
		 * The parameter holds the ErrorCode returned by doInBackground.
		 */
		protected void onPostExecute(String errorCode) {
			pDialog.dismiss();
			if(newItems!=null)
			{
				itemsList.clear();
				itemsList.addAll(newItems);
				adapter.notifyDataSetChanged();
			}
			// Null means no JSON reply. isOnline then chooses between a no-server toast and a
			// no-internet toast.
			if(errorCode!=null)
			{
				// Any code other than "0", including "ERR1000", is turned into a message by
				// Errors.getError and shown at the top of the screen.
				if(!errorCode.equals("0"))
				{
					Context context = getApplicationContext();
					String msg=Errors.getError(errorCode,context);
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(context, msg, duration);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show(); 		
				}
				else
				{
					if(errorCode.equals("ERR1000"))
					{
						Toast toast = Toast.makeText(getApplicationContext(), ListSaldoSilverConfirmActivity.this.getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG);
						toast.show(); 
					}
					else
					{
						// An empty list after a successful confirm shows the no_items toast, and
						// the adapter is refreshed either way.
						if(itemsList.size()==0)
						{
							Context context = getApplicationContext();
							int duration = Toast.LENGTH_LONG;
							CharSequence msg = ListSaldoSilverConfirmActivity.this.getResources().getString(R.string.no_items);
							Toast toast = Toast.makeText(context, msg, duration);
							toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
							toast.show(); 						}
						refreshItems();
					}
			}
			}
			else
			{
				if(UserFunctions.isOnline(getApplicationContext()))
				{
					Context context = getApplicationContext();
					int duration = Toast.LENGTH_LONG;
					CharSequence msg = ListSaldoSilverConfirmActivity.this.getResources().getString(R.string.no_server);
					Toast toast = Toast.makeText(context, msg, duration);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show(); 				
				}
				else
				{
					Context context = getApplicationContext();
					int duration = Toast.LENGTH_LONG;
					CharSequence msg = ListSaldoSilverConfirmActivity.this.getResources().getString(R.string.no_internet);
					Toast toast = Toast.makeText(context, msg, duration);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show(); 					}
			}
		}
	}

	/**
	 * Fetches the pending entries for the user and parc from the first endpoint into itemsList. It
	 * parses exactly like AttemptConfirm but sends no saldoid or choice.
	 */
	class AttemptLoadList extends AsyncTask<String, String, String> {

		boolean failure = false;
		ArrayList<HashMap<String, String>> newItems = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ListSaldoSilverConfirmActivity.this);
			pDialog.setMessage(ListSaldoSilverConfirmActivity.this.getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// Relies on setupView having set user before this task started.
			HashMap parc=db.getParcWithId(user.get("companyid"));
			try {
				List<NameValuePair> data = new ArrayList<NameValuePair>();
				data.add(new BasicNameValuePair("userid", user.get("id").toString()));
				data.add(new BasicNameValuePair("parcid", parc.get("id").toString()));
				data.add(new BasicNameValuePair("language", user.get("lang").toString()));
				Log.d("TEST","7");
				// The same contract as the confirm call: a null reply means no connection, and
				// ErrorCode "0" means SaldoList holds the rows.
				JSONObject json = jsonParser.makeHttpRequest(LIST_URL, "GET", data);
				if(json!=null)
				{
						String error=json.getString("ErrorCode");
						newItems = new ArrayList<HashMap<String, String>>();
						if (error.equals("0"))
						{
							JSONArray saldoList = json.getJSONArray("SaldoList");
						    for(int i = 0; i < saldoList.length(); i++) 
						    {
						        JSONObject saldoJson = saldoList.getJSONObject(i);
						        HashMap<String, String> map = new HashMap<String, String>();
						        map=UserFunctions.putSaldos(map,saldoJson);
						        newItems.add(map);
						    }						
						}
						return error;
				}
				else
			{			return null;}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				return "ERR1000";
			}
		}

		/**
		 * Handles results the same way as AttemptConfirm, except the refresh is posted before the
		 * empty-list toast.
		 */
		protected void onPostExecute(String errorCode) {
			pDialog.dismiss();
			if(newItems!=null)
			{
				itemsList.clear();
				itemsList.addAll(newItems);
				adapter.notifyDataSetChanged();
			}
			if(errorCode!=null)
			{
				if(!errorCode.equals("0"))
				{
					Context context = getApplicationContext();
					String msg=Errors.getError(errorCode,context);
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(context, msg, duration);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show(); 		
				}
				else
				{
					if(errorCode.equals("ERR1000"))
					{
						Toast toast = Toast.makeText(getApplicationContext(), ListSaldoSilverConfirmActivity.this.getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG);
						toast.show(); 
					}
					else
					{
						// Posting the refresh lets the adapter pick up the newly filled itemsList
						// on the main thread.
						refreshItems();
						if(itemsList.size()==0)
						{
							Context context = getApplicationContext();
							int duration = Toast.LENGTH_LONG;
							CharSequence msg = ListSaldoSilverConfirmActivity.this.getResources().getString(R.string.no_items);
							Toast toast = Toast.makeText(context, msg, duration);
							toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
							toast.show(); 						}
					}
			}
			}
			else
			{
				if(UserFunctions.isOnline(getApplicationContext()))
				{
					Context context = getApplicationContext();
					int duration = Toast.LENGTH_LONG;
					CharSequence msg = ListSaldoSilverConfirmActivity.this.getResources().getString(R.string.no_server);
					Toast toast = Toast.makeText(context, msg, duration);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show(); 				
				}
				else
				{
					Context context = getApplicationContext();
					int duration = Toast.LENGTH_LONG;
					CharSequence msg = ListSaldoSilverConfirmActivity.this.getResources().getString(R.string.no_internet);
					Toast toast = Toast.makeText(context, msg, duration);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show(); 					}
			}
		}
	}
}
