/*
 * Shows photos fetched from a web service as a horizontal strip of thumbnails, with the first
 * photo and its name in a large view, and lets admins drag a floating add button and save or
 * delete the photo list. onCreate applies the header settings through setGeneral, inflates the
 * layout and reads the intent extras. onResume then starts AttemptLoad, whose background step
 * fills arr and whose UI step calls setupView to build the strip and then showTitleBelow.
 * AttemptAccept and AttemptDelete send list and deleted to the server as indexed list[k]
 * parameters and close the screen when the ErrorCode is "0". Nearly all colours, fonts and sizes
 * come from the "SETTINGS" shared preferences.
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
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.ImageLoaderColor;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.SliderAdapter2;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Slider2Activity extends Activity implements OnTouchListener {
	TextView textView;
	DatabaseHandler db;
	/**
	 * Offset between the raw touch point and the button's left and top margins, taken on
	 * ACTION_DOWN so that the button keeps its grab point while it is dragged.
	 */
	private int _xDelta;
	private int _yDelta;
	/**
	 * Raw press position, compared on ACTION_UP to tell a tap from a drag.
	 */
	private int _xOld;
	private int _yOld;
	private Menu menu;
	/**
	 * Category extra sent to the load and delete services and passed on to AddSliderActivity as
	 * "typ".
	 */
	String typpic;
	ImageView _view;
	ViewGroup _root;
	/**
	 * Screen size in pixels, set in showHeaderLogo and again in onCreateOptionsMenu, and used by
	 * onTouch for the tap threshold and the drag limits.
	 */
	int height,width;
	JSONParser jsonParser = new JSONParser();
	private static String LIST_URLDELETE = UserFunctions.getWebserviceUrl("GetPhotoDelete");
	private static String LIST_URLACCEPT = UserFunctions.getWebserviceUrl("GetPhotoReorder");
	private static String LIST_URLLOAD = UserFunctions.getWebserviceUrl("GetPhoto");
	ImageView imageView;
	SharedPreferences settings;
	SliderAdapter2 gridViewAdapter;
	/**
	 * Stays 0 when the header is shown; otherwise setBackground sets it, and onTouch subtracts it
	 * from the lowest drag position.
	 */
	int headerHeight;
	Boolean showHeader=true;
	boolean admin=false;
	HorizontalScrollView hscroll;
	Boolean showTitleBelow=true ;
	public ImageLoader imageLoader;
	/**
	 * Photo array from the last successful load; AttemptLoad writes it on a background thread and
	 * setupView reads it afterwards on the UI thread.
	 */
	JSONArray arr;
	String typ,title;
	private static final String TAG = "Slider2Activity";

	/**
	 * Photo items in strip order; AttemptAccept sends each item's index as its new position.
	 */
	ArrayList<JSONObject> list ;
	/**
	 * Items that AttemptDelete sends with position 0; setupView resets it to empty on every load.
	 */
	ArrayList<JSONObject> deleted ;
	static JSONObject item;
	
	
	/**
	 * One dialog field shared by all three tasks; each onPreExecute replaces it and each
	 * onPostExecute dismisses whatever it holds at that moment.
	 */
	ProgressDialog pDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setGeneral may call requestFeature, which must happen before setContentView, so it runs
		// first.
		setGeneral();
		setContentView(R.layout.activity_slider2);
		setBackground();

		Bundle extras = getIntent().getExtras();

		this.typpic = extras.getString("picascat");
		this.typ = extras.getString("typ");
		this.admin= extras.getBoolean("admin");




		// typ "1" takes the fixed slider title from resources; any other value takes the title
		// passed in the extras.
		if(typ.equals("1"))
		{
			title = getResources().getString(R.string.slider);
			this.setTitle(title);
		}
		else
		{
			title = extras.getString("title");
			this.setTitle(title);
		}
		showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);
		// When the title is to be shown below, the action bar title is blanked and showTitleBelow
		// later puts the title into the titlebelow view instead.
		if(!showTitleBelow)
		{
			this.setTitle(title);
		}
		else
			this.setTitle("");


	}

	/**
	 * Rebuilds the thumbnail strip from arr; it runs after every successful load, because onResume
	 * starts a new load each time.
	 */
	public void setupView()
	{
		list = new ArrayList<JSONObject>();
		deleted = new ArrayList<JSONObject>();
		imageView = (ImageView) findViewById(R.id.image);
		textView = (TextView) findViewById(R.id.text);

		// This local loader hides the imageLoader field, and it is the one the click listeners
		// capture.
		ImageLoader imageLoader = new ImageLoader(getApplicationContext());

		hscroll = (HorizontalScrollView) findViewById(R.id.dynamic_grid);
		LinearLayout lin = (LinearLayout) findViewById(R.id.lin);
		// Each load rebuilds the strip, so the thumbnails of an earlier load are removed first.
		lin.removeAllViews();
		// Any exception stops the loop, so the strip keeps only the thumbnails added before the
		// failing item; a null arr ends up here before any thumbnail is built.
		try
		{


			for (int idx = 0; idx < arr.length(); idx++) 
			{
				JSONObject item = arr.getJSONObject(idx);
				// Every item starts unselected on each load.
				item.put("Selected", false);
				
				int border = settings.getInt("SliderBorder", 0);

				ImageView img = new ImageView(this);
				// Each thumbnail is 200 dp wide with a 10 px right gap; its wrapper LinearLayout
				// uses the same params and shows SliderBorder dp of the border colour around the
				// image.
				LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams((int)UserFunctions.dipToPixels(getApplicationContext(),200),LinearLayout.LayoutParams.WRAP_CONTENT);
				parms.setMargins(0,0,10,0);
				img.setPadding((int)UserFunctions.dipToPixels(getApplicationContext(),10),(int)UserFunctions.dipToPixels(getApplicationContext(), 10),(int)UserFunctions.dipToPixels(getApplicationContext(),10),(int)UserFunctions.dipToPixels(getApplicationContext(),10));
				img.setLayoutParams(parms);

				final String imageUrl = item.get("Text").toString();
				
				// A tap on a thumbnail loads that item's "Text" image into the large view; the
				// caption is not changed.
				img.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View view) {
						imageLoader.DisplayImage(imageUrl, imageView);  
					}});
				LinearLayout bo = new LinearLayout(this);
				bo.setBackgroundColor(UserFunctions.getColor(settings.getString("SliderBorderColor", null)));
				bo.setLayoutParams(parms);
				bo.setPadding((int)UserFunctions.dipToPixels(getApplicationContext(),border),(int)UserFunctions.dipToPixels(getApplicationContext(), border),(int)UserFunctions.dipToPixels(getApplicationContext(),border),(int)UserFunctions.dipToPixels(getApplicationContext(),border));
				img.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
				// loading list image
				imageLoader.DisplayImage(imageUrl, img);
				bo.addView(img);
				lin.addView(bo);
				list.add(item);

			}
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
		textView.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

		// A custom font is used only if the setting is non-empty, the file exists in the Fonts
		// folder, the name is longer than four characters and read permission is granted.
		if(settings.contains("textfont"))
		{
			if(!settings.getString("textfont",null).equals(""))
			{
				File fontFile = new  File("/sdcard/Fonts/"+settings.getString("textfont",null));
				if(fontFile.exists())
				{
					if(settings.getString("textfont",null).length()>4)
					{
						boolean hasPerm = UserFunctions.readFilePermission(getApplicationContext());
						if(hasPerm)
						{
							Typeface tf = Typeface.createFromFile(fontFile);
							textView.setTypeface(tf);
						}
					}
				}
			}
		}
		if(settings.contains("textfontsize"))
		{
			// Values of zero or below keep the layout's default size.
			int fontsize = Integer.parseInt(settings.getString("textfontsize", null));
			if(fontsize >0)
			{
				textView.setTextSize(fontsize);
			}
		}

		// With an empty list, get(0) throws, the exception is caught here, and the large image and
		// caption stay empty.
		try
		{
			imageLoader.DisplayImage(list.get(0).get("Text").toString(), imageView);
			textView.setText(list.get(0).get("Name").toString());
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		showTitleBelow();	
	}

	public void setGeneral()
	{
		// Reads the settings and themes the action bar: it is coloured when the header is shown,
		// and otherwise it overlays the content and both of its backgrounds are made transparent.
		settings = getSharedPreferences("SETTINGS",0);
		showHeader = settings.getBoolean("showheader", false);
		if(showHeader) 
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
	 * Without a visible header, content is pushed down by screen height divided by heightheader,
	 * e.g. 1920 / 10 = 192 px.
	 */
	public void setBackground()
	{
		LinearLayout lin = (LinearLayout) findViewById(R.id.vi);
		lin.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		if(!showHeader) 
		{
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int heightheader = settings.getInt("heightheader", 0);
			headerHeight=size.y/heightheader;

			lin.setPadding(0, headerHeight, 0, 0);
		}

		showHeaderLogo();
	}

	/**
	 * Pads the home icon and adds the header logo image on top of the list root.
	 */
	public void showHeaderLogo()
	{	
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// All four paddings, top and bottom included, are percentages of screen width: with a
		// width of 1080 and headerpaddingleft 5 the result is 54 px.
		int pleft = size.x*settings.getInt("headerpaddingleft", 0)/100;
		int ptop = size.x*settings.getInt("headerpaddingtop", 0)/100;
		int pright = size.x*settings.getInt("headerpaddingright", 0)/100;
		int pbott = size.x*settings.getInt("headerpaddingbottom", 0)/100;
		
		ImageView imageView = (ImageView)findViewById(android.R.id.home);
		imageView.setPadding(pleft,ptop, pright, pbott);

		_root = (ViewGroup) findViewById(R.id.list);
		ImageView img = new ImageView(this);

		String imageUrl = settings.getString("logoheader", null);
		width = size.x;
		height = size.y;

		RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT  );
		parms.leftMargin=0;
		// The top margin uses the raw headerpaddingtop value minus 14 px, not the percentage used
		// for the padding above.
		parms.topMargin=settings.getInt("headerpaddingtop", 0)-14;
		img.setAdjustViewBounds(true);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setBackgroundColor(UserFunctions.getColor(null));
		
		ImageLoader imageLoader = new ImageLoader(getApplicationContext());
		imageLoader.DisplayImage(imageUrl, img);
		
		img.setLayoutParams(parms);
		_root.addView(img);
	}
	
	@SuppressWarnings("deprecation")
	public void showTitleBelow()
	{
		TextView textView = (TextView) findViewById(R.id.titlebelow);
		if(showTitleBelow)
		{
			if(!settings.getString("showtitlebelowfont",null).equals(""))
			{
				File fontFile = new  File("/sdcard/Fonts/"+settings.getString("showtitlebelowfont",null));
				if(fontFile.exists())
				{
					if(settings.getString("showtitlebelowfont",null).length()>4)
					{
						boolean hasPerm = UserFunctions.readFilePermission(getApplicationContext());
						if(hasPerm)
						{
							Typeface tf = Typeface.createFromFile(fontFile);
							textView.setTypeface(tf);
						}
					}
				}
			}
			// A size of zero or below hides the view.
			if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0)
				textView.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
			else
				textView.setVisibility(View.GONE);

			textView.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));

			GradientDrawable gradientDrawable;
			GradientDrawable.Orientation go;
			// Gradient value "1" draws the two background colours left to right; any other value
			// draws them top to bottom.
			if(settings.getString("showtitlebelowgradient",null).equals("1"))
			{
				go=GradientDrawable.Orientation.LEFT_RIGHT;
			}
			else
			{
				go=GradientDrawable.Orientation.TOP_BOTTOM;
			}


			gradientDrawable = new GradientDrawable(go,
					new int[] {
					Integer.parseInt(settings.getString("showtitlebelowback", null), 16)-16777216,
					Integer.parseInt(settings.getString("showtitlebelowback1", null), 16)-16777216});

			// Background value "00000000" replaces the gradient with two fully transparent stops.
			if(settings.getString("showtitlebelowback", null)!=null)
				if(settings.getString("showtitlebelowback", null).equals("00000000"))
					gradientDrawable = new GradientDrawable(go,
							new int[] {
							0,
							0});


			if(settings.getString("showtitlebelowcorner",null).equals("1"))
				gradientDrawable.setCornerRadius(10);    

			gradientDrawable.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16)-16777216);

			// Alignment 0, 1 and 2 map to left, centre and right; any other value keeps the
			// current gravity.
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==0)
				textView.setGravity(Gravity.LEFT);
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==1)
				textView.setGravity(Gravity.CENTER);
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==2)
				textView.setGravity(Gravity.RIGHT);

			// Side margins are 10 dp plus submenumarginleftright, e.g. a setting of 5 gives 15 dp
			// on each side; top and bottom are always 20 dp.
			int leftMargin =  Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright", 0)));
			int rightMargin = Math.round(UserFunctions.dipToPixels(getApplicationContext(),10+ settings.getInt("submenumarginleftright", 0)));
			int margin = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));

			LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

			params.setMargins(leftMargin, margin, rightMargin, margin);
			textView.setLayoutParams(params);

			UserFunctions.setBg(textView, gradientDrawable);
			textView.setText(title);
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0) textView.setVisibility(View.VISIBLE);
		}
		else
		{
			textView.setVisibility(View.GONE);
		}
	}

	public void onBackPressed() 
	{
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Loads on every resume rather than only in onCreate, so the strip is loaded again when
		// returning from AddSliderActivity.
		new AttemptLoad().execute();
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		_root = (ViewGroup) findViewById(R.id.list);
		_view = new ImageView(this);
		if(admin)
		{		
			SharedPreferences prefs = getSharedPreferences("SETTINGS", 0);
			String file = prefs.getString("flybuttonimageplus", null);
			
			// An empty flybuttonimageplus setting switches to the drawn rounded button with the
			// built-in add icon.
			boolean notempty=true;
			if(file.equals(""))
				notempty=false;
			
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;

			// Square button of one fifth of the screen width placed 30 px from the right edge,
			// e.g. width 1080 gives 216 px with a left margin of 834; its top is a percentage of
			// screen height.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width/5, width/5);
			_view.setPadding(15, 15, 15, 15);

			layoutParams.leftMargin = width-width/5-30;       
			layoutParams.topMargin = size.y*UserFunctions.getFlyButtonHeight(getApplicationContext())/100;
			// The negative right and bottom margins keep the RelativeLayout from shrinking the
			// button when it is placed near the edges.
			layoutParams.bottomMargin = -250;
			layoutParams.rightMargin = -width/5;
			if(notempty)
			{
				_view.setBackgroundColor(UserFunctions.getColor(null));
				String imageUrl = UserFunctions.getUrl(file);
				ImageLoaderColor imgLoader = new ImageLoaderColor(getApplicationContext());
				if(!prefs.getString("flybuttoncoloricon", null).equals(""))
					imgLoader.DisplayImage(imageUrl, _view, prefs.getString("flybuttoncoloricon", null));
				else
					imgLoader.DisplayImage(imageUrl, _view,null);
			}
			else
			{
				GradientDrawable gd = new GradientDrawable();

				gd.setCornerRadius(Integer.parseInt(prefs.getString("flybuttoncorner", null)));    

				gd.setColor(UserFunctions.getColor(prefs.getString("flybuttoncolor", null)));
				gd.setStroke(Integer.parseInt( prefs.getString("flybuttonborder", null)), UserFunctions.getColor(prefs.getString("flybuttonbordercolor", null)));

				UserFunctions.setBg(_view, gd);
				Drawable mDrawable = getResources().getDrawable(R.drawable.ic_add);
				mDrawable.setColorFilter(UserFunctions.getColor(prefs.getString("flybuttoncoloricon", null)), PorterDuff.Mode.SRC_ATOP);
				_view.setImageDrawable(mDrawable);
			}
			_view.setLayoutParams(layoutParams);
			// The activity itself handles touches, so the button is dragged and tapped through
			// onTouch.
			_view.setOnTouchListener(Slider2Activity.this);

			_root.addView(_view);
		}
		return true;
	}

	/**
	 * Drags the floating button and opens AddSliderActivity on a tap; returning true consumes
	 * every event so that the MOVE and UP events keep arriving.
	 */
	public boolean onTouch(View view, MotionEvent event) 
	{
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) 
		{
		case MotionEvent.ACTION_DOWN:
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			_xDelta = X - lParams.leftMargin;
			_yDelta = Y - lParams.topMargin;
			_xOld = X;
			_yOld = Y;
			break;
		case MotionEvent.ACTION_UP:
			int xdiff = _xOld - X;
			int ydiff = _yOld - Y;

			// a release close to the press point counts as a tap
			if(xdiff < width/80 && ydiff < width/80)
				if(xdiff > -(width/80) && ydiff > -(width/80))
				{
					Intent intent = new Intent(getApplicationContext(),AddSliderActivity.class);
					intent.putExtra("typ",typpic);
					startActivity(intent);  
					overridePendingTransition(0,0);
				}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			// The root's params are cast to FrameLayout.LayoutParams, so the list view must sit
			// inside a FrameLayout.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) _root.getLayoutParams();
			RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) view.getLayoutParams();

			int newX = X - _xDelta;
			int newY = Y - _yDelta;
			// Keeps the button's left edge between the root's left edge and one button width short
			// of the screen's right edge.
			if (newX < -layoutParams.leftMargin) 
			{
				newX = -layoutParams.leftMargin;
			} 
			if (newX > (width-width/5) - layoutParams.leftMargin) 
			{
				newX = width-width/5 - layoutParams.leftMargin; 
			}

			if (newY < -layoutParams.topMargin)
			{
				newY = -layoutParams.topMargin;
			}
			// Lowest allowed top is screen height minus button size, twice the root's bottom
			// margin, headerHeight and 40 px, e.g. 1920 - 216 - 0 - 192 - 40 = 1472.
			if (newY > (height-width/5)-layoutParams.bottomMargin*2-headerHeight-40) 
			{
				newY = height-width/5-layoutParams.bottomMargin*2-headerHeight-40;
			}
			layoutParams1.leftMargin = newX;
			layoutParams1.topMargin = newY;
			layoutParams1.rightMargin = -250;
			layoutParams1.bottomMargin = -250;
			view.setLayoutParams(layoutParams1);
			break;
		}
		// The root is redrawn after every event, including those that change nothing.
		_root.invalidate();
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every case except home also falls through to the superclass handler.
		switch (item.getItemId()) {
		case R.id.add: 
			Intent intent = new Intent(getApplicationContext(),AddSliderActivity.class);
			intent.putExtra("typ",typpic);
			startActivity(intent);  
			overridePendingTransition(0,0);
			break;
		case android.R.id.home:
			finish();
			overridePendingTransition(0, 0);
			return true;
		case R.id.save: 
			// Saves the current order through AttemptAccept; the screen closes only when the
			// server answers "0".
			new AttemptAccept().execute();
			break;
		case R.id.delete:
			deletePhoto();
			break;
		default:
			break;

		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Asks for confirmation first; only the positive button starts AttemptDelete, and cancel just
	 * closes the dialog.
	 */
	public void deletePhoto()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				Slider2Activity.this);
		alertDialogBuilder.setTitle(getResources().getString(R.string.info));

		alertDialogBuilder
		.setMessage(getResources().getString(R.string.suredelete))
		.setPositiveButton(R.string.delete,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				new AttemptDelete().execute();
			}
		  })
		  
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				

			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Sends the deleted items to the delete service and closes the screen on success.
	 */
	class AttemptDelete extends AsyncTask<String, String, String> {

		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Slider2Activity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			String val = null;
			// The user row supplies userid and language, and the parc row looked up by its
			// companyid supplies parcid.
			HashMap<String, String> map = db.getUserDetails();
			HashMap<String, String> map2 = db.getParcWithId(map.get("companyid"));

			try {
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("userid", map.get("id").toString()));
				params.add(new BasicNameValuePair("parcid", map2.get("id").toString()));
				params.add(new BasicNameValuePair("language", map.get("lang").toString()));
				params.add(new BasicNameValuePair("typ", typpic));

				int k = 0;
				// Each deleted item becomes a list[k].id and list[k].num pair, with num always
				// "0".
				for(int i=0;i < deleted.size();i++)	
				{
					JSONObject p = deleted.get(i);
					
					params.add(new BasicNameValuePair("list[" + k + "].id", p.get("Id").toString()));
					params.add(new BasicNameValuePair("list[" + k + "].num", "0"));
					k++;
				}
				JSONObject json = jsonParser.makeHttpRequest(LIST_URLDELETE,"GET", params);

				// The ErrorCode string is returned as is; a null response returns null, and a JSON
				// parsing error returns "ERR1000".
				if (json != null) {
					String result = json.getString("ErrorCode");
					if (result.equals("0")) {
					}
					val = result;
				}
				else
					val=null;
			} catch (JSONException e)
			{
				val="ERR1000";
				e.printStackTrace();
			}
			return val;
		}

		protected void onPostExecute(String result) {
			pDialog.dismiss();
			// "0" closes the screen and "ERR1000" shows its message; any other code leaves the
			// screen open with no message.
			if(result!=null)
			{
				if (result.equals("0")) {

					finish();
					overridePendingTransition(0, 0);
				}
				else {
					if(result.equals("ERR1000"))
					{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
						return;
					}
				}
			}
			else
			{
				// A null result means no usable response, so the connection state decides between
				// the no_server and no_internet messages.
				boolean isOnline = UserFunctions.isOnline(getApplicationContext());
				if(isOnline)
				{
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
				else
				{

					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}

			}
		}
	}
	
	/**
	 * Sends each photo's id with its index in list as its position, e.g. the third photo goes as
	 * list[2].num = 2.
	 */
	class AttemptAccept extends AsyncTask<String, String, String> {

		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Slider2Activity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			String val = null;
			HashMap<String, String> map = db.getUserDetails();
			HashMap<String, String> map2 = db.getParcWithId(map.get("companyid"));

			try {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("userid", map.get("id").toString()));
				params.add(new BasicNameValuePair("parcid", map2.get("id").toString()));
				params.add(new BasicNameValuePair("language", map.get("lang").toString()));

				int k = 0;

				for (int idx = 0; idx < list.size(); idx++) 
				{
					JSONObject item = list.get(idx);
					String num = "" + idx;

					params.add(new BasicNameValuePair("list[" + k + "].id", item.get("Id").toString()));
					params.add(new BasicNameValuePair("list[" + k + "].num", num));
					k++;
				}

				// send the new order of the photos
				JSONObject json = jsonParser.makeHttpRequest(LIST_URLACCEPT,"GET", params);

				if (json != null) {
					String result = json.getString("ErrorCode");
					if (result.equals("0")) {
					}
					val = result;
				}
				else
					val=null;
			} catch (JSONException e)
			{
				val="ERR1000";
				e.printStackTrace();
			}
			return val;
		}

		protected void onPostExecute(String result) {
			pDialog.dismiss();
			if(result!=null)
			{
				if (result.equals("0")) {
					// Sets the static ListActivity.add flag before finishing on success.
					ListActivity.add = true;
					finish();
					overridePendingTransition(0, 0);
				}
				else {
					if(result.equals("ERR1000"))
					{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
						return;
					}
				}
			}
			else
			{
				boolean isOnline = UserFunctions.isOnline(getApplicationContext());
				if(isOnline)
				{
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
				else
				{

					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}

			}
		}
	}
	
	/**
	 * Fetches the photo list for typpic with the user's name, email and language, then builds the
	 * view.
	 */
	class AttemptLoad extends AsyncTask<String, String, String> {

		boolean failure = false;
		boolean updaterequired = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Slider2Activity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			try {
				HashMap<String, String> map = db.getUserDetails();

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", map.get("username").toString()));
				params.add(new BasicNameValuePair("email", map.get("email").toString()));
				params.add(new BasicNameValuePair("lang", map.get("lang").toString()));
				params.add(new BasicNameValuePair("typpic", typpic));

				JSONParser jsonParser = new JSONParser();

				JSONObject json = jsonParser.makeHttpRequest(LIST_URLLOAD,"GET", params);

				if (json != null) {
					String result = json.getString("ErrorCode");
					// arr changes only on ErrorCode "0"; any other code keeps the array from the
					// previous load.
					if (result.equals("0")) 
					{
						arr = json.getJSONArray("PhotoList");
					}
					return result;
				}
				else
					return null;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		protected void onPostExecute(String result) {
			pDialog.dismiss();
			// Any non-null code, not only "0", runs setupView; a null result only closes the
			// dialog and shows nothing.
			if (result != null) {
				// An empty or missing photo list shows the no_items message, but setupView still
				// runs and builds an empty strip.
				if(arr == null || arr.length()==0)
				{
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}

				setupView();
			}
		}
	}
}
