/*
 * Shows either the options list (typenr 0) or the zip list (typenr 1), styled from the "SETTINGS"
 * preferences and filled from a web service. setupView builds the screen in a fixed order: window
 * features and preferences first, then the layout, background, header logo, adapter, click
 * handling and the optional title below the header. Each onResume starts AttemptLoadList, which
 * fetches the rows off the main thread and swaps them into itemsList, the same list the adapter
 * holds. When an adapter reports a toggle through showAlert, a dialog either reverts the row or
 * sends the new state with AttemptChangeActive, whose reply replaces the list. For the zip list a
 * draggable floating button is added, and a tap on it opens EditOptionActivity.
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
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.ImageLoaderColor;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.ListOptionsAdapter;
import nl.daldeto.dinerapp.library.ListZipAdapter;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback interfaces of both list adapters, so either one can call showAlert, and
 * the touch listener that drags the floating button.
 */
public class OptionsActivity extends Activity implements ListOptionsAdapter.ListOptionsAdapterCallback, ListZipAdapter.ListOptionsAdapterCallback, View.OnTouchListener  {

	/**
	 * Shared by both network tasks for their progress dialog; onDestroy dismisses whatever dialog
	 * it last held.
	 */
	private ProgressDialog pDialog;

	/**
	 * Static, and reassigned in setupView to the endpoint for typenr before AttemptLoadList reads
	 * it.
	 */
	private static String LIST_URL = UserFunctions.getWebserviceUrl("GetOptions");
	private static String ACTIVE_URL = UserFunctions.getWebserviceUrl("GetOptionsChange");
	
	JSONParser jsonParser = new JSONParser();
	HashMap<String, String> user;
	/**
	 * The same list instance is handed to whichever adapter is created, so it is changed in place
	 * with clear, add and set and then followed by a notify.
	 */
	ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
	ListOptionsAdapter adapter;
	ListZipAdapter zipAdapter;
	/**
	 * Created with the activity on the main thread, so runnables posted to it run on the UI
	 * thread, where adapter notifications belong.
	 */
	final Handler myHandler = new Handler();;
	/**
	 * Picks the extra line in the success toast: 0 when switching off, 3 when switching on, 1 when
	 * the option needs contact, and 2 when the server reports a mail.
	 */
	int typeanswer = 0;
	String optionid;
	String value;

	DatabaseHandler db;
	RelativeLayout back;
	HashMap<String, String> item = new HashMap<String, String>();

	Boolean showHeader = true;
	Boolean showTitleBelow = true;

	ListView list;
	SharedPreferences settings;
	String title;
	/**
	 * Top padding in pixels under an overlaid action bar; onTouch also subtracts it from the
	 * floating button's lowest position.
	 */
	int headerOffset;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}

	public void setupView() {
		
		// Must come before setContentView, because the overlay action bar feature can only be
		// requested before content is set; it also fills settings and db, which everything after
		// uses.
		setGeneral();		
		setContentView(R.layout.activity_list);
		setBackground();
		showTitleBelow = settings.getBoolean("showlisttitlebelow", false);
		
		// The launching intent must carry an int typenr extra; only 0 and 1 select a title, URL,
		// adapter and click action.
		typenr = getIntent().getExtras().getInt("typenr");
		
		if(typenr==0) {
			title = getResources().getString(R.string.options);
			LIST_URL = UserFunctions.getWebserviceUrl("GetOptions");
		}
		
		if(typenr==1) {
			title = getResources().getString(R.string.zipmenu);
			LIST_URL = UserFunctions.getWebserviceUrl("GetZip");
		}
		
		// With the title shown below the header, the action bar title is left empty and
		// showTitleBelow draws title instead.
		if(!showTitleBelow) 
		setTitle(title);
		else setTitle("");

		list = (ListView) findViewById(R.id.listView);

		if(typenr==0) {
			adapter = new ListOptionsAdapter(this, itemsList, getApplicationContext());
			adapter.setCallback(this);
			list.setAdapter(adapter);
		}

		if(typenr==1) {
			zipAdapter = new ListZipAdapter(this, itemsList, getApplicationContext());
			zipAdapter.setCallback(this);
			list.setAdapter(zipAdapter);		
			// Runs after setBackground's showHeaderLogo, so for the zip list _view ends up holding
			// the button.
			showButton();
		}

		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				// position indexes itemsList directly, which holds because the adapter was built
				// on that same list.
				HashMap<?, ?> item = itemsList.get(position);

				if(typenr==0) {
					Intent i = new Intent(getApplicationContext(), TextActivity.class);
					// Every row must have Title and Desc, or toString throws.
					i.putExtra("title", item.get("Title").toString());
					i.putExtra("text", item.get("Desc").toString());
					startActivity(i);
					overridePendingTransition(0, 0);	
				}

				if(typenr==1) {
					Intent i = new Intent(getApplicationContext(), EditOptionActivity.class);
					// The whole row map is passed; HashMap is Serializable, so it travels as a
					// Serializable extra.
					i.putExtra("item",item);
					startActivity(i);
					overridePendingTransition(0, 0);	
				}
			}
		});

		user = db.getUserDetails();
		showTitleBelow();

	}
		
	public void setGeneral() {
		settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);
		
		if(showHeader) {
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		}

		else {
			// Applying ConOver and requesting the overlay feature put the content under the action
			// bar, whose backgrounds are then made fully transparent; setBackground pads the
			// layout by headerOffset for this.
			getTheme().applyStyle(R.style.ConOver, true);
			this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);

		db = new DatabaseHandler(getApplicationContext());
		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}

	public void setBackground() {

		LinearLayout layout = (LinearLayout) findViewById(R.id.vi);
		layout.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));

		back = (RelativeLayout) findViewById(R.id.list);
		list = (ListView) findViewById(R.id.listView);
		
		// An empty generalbackgroundimage means no image; otherwise the list and layout turn
		// transparent so the image AttemptBackground loads into back shows through. The key must
		// exist, since a missing one returns null here.
		if(!settings.getString("generalbackgroundimage",null).equals("")) {
			list.setBackgroundColor(getResources().getColor(R.color.trans));
			layout.setBackgroundColor(getResources().getColor(R.color.trans));
			 new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		if(!showHeader) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// Header height is stored as a divisor of screen height: a 1920-pixel display with
			// heightheader 10 gives a 192-pixel top padding. The key must be non-zero.
			headerOffset = size.y / (settings.getInt("heightheader", 0));
			layout.setPadding(0, headerOffset, 0, 0);
		}

		showHeaderLogo();
	}

	/**
	 * Styles the title TextView below the header entirely from string preferences. Every key read
	 * here must be present, and numeric wherever it is parsed, since null values and bad numbers
	 * throw.
	 */
	public void showTitleBelow() {

		TextView title_below_tv = (TextView) findViewById(R.id.titlebelow);

		if (showTitleBelow) {

			if(!settings.getString("showtitlebelowfont",null).equals("")) {
				// Fonts are looked up by file name in /sdcard/Fonts and used only when the file
				// exists, the name is longer than 4 characters and read permission is granted.
				File fontFile = new File("/sdcard/Fonts/"+settings.getString("showtitlebelowfont",null));
				if (fontFile.exists()) {
					if(settings.getString("showtitlebelowfont",null).length()>4) {
						if(UserFunctions.readFilePermission(getApplicationContext())) {
							Typeface tf = Typeface.createFromFile(fontFile);
							title_below_tv.setTypeface(tf);
						}
					}
				}
			}

			// A size of 0 or less hides the title; the setVisibility(VISIBLE) at the end of this
			// branch is then skipped, so it stays hidden.
			if(Integer.parseInt(settings.getString("showtitlebelowfontsize",null))>0)
				title_below_tv.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize",null)));
			else
				title_below_tv.setVisibility(View.GONE);

			title_below_tv.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor",null)));

			GradientDrawable gradient;

			Orientation orientation;
			if(settings.getString("showtitlebelowgradient",null).equals("1"))
				orientation = Orientation.LEFT_RIGHT;
			else
				orientation = Orientation.TOP_BOTTOM;
			// Colors are stored as hex strings; subtracting 16777216 (0x1000000) from a 6-digit
			// value sets the alpha byte to FF, so "FF0000" gives 16711680 - 16777216 = -65536,
			// which is 0xFFFF0000, opaque red.
			gradient = new GradientDrawable(orientation,
					new int[] {
					Integer.parseInt(settings.getString("showtitlebelowback",null),16)-16777216,
					Integer.parseInt(settings.getString("showtitlebelowback1",null),16)-16777216});

			// Runs after the gradient is built, because "00000000" would otherwise become 0 -
			// 16777216, opaque black, so it is swapped for a fully transparent gradient.
			if(settings.getString("showtitlebelowback",null)!=null)
				if(settings.getString("showtitlebelowback",null).equals("00000000"))
				gradient = new GradientDrawable(orientation, new int[] {0,0});

			if(settings.getString("showtitlebelowcorner",null).equals("1"))
				gradient.setCornerRadius(10);

			// The border width is used in pixels as parsed, and its color follows the same
			// hex-minus-0x1000000 rule.
			gradient.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder",null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor",null),16)-16777216);

			// Alignment 0, 1 and 2 map to left, center and right; any other value keeps the view's
			// current gravity.
			if(Integer.parseInt(settings.getString("showtitlebelowalignment",null))==0)
				title_below_tv.setGravity(Gravity.LEFT);
			if(Integer.parseInt(settings.getString("showtitlebelowalignment",null))==1)
				title_below_tv.setGravity(Gravity.CENTER);
			if(Integer.parseInt(settings.getString("showtitlebelowalignment",null))==2)
				title_below_tv.setGravity(Gravity.RIGHT);

			// Side margins are 10 dp plus submenumarginleftright, so a setting of 5 gives 15 dp on
			// each side; top and bottom margins are a fixed 20 dp.
			int margin_it_lr= Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright",0)));
			int margin_it_lr1= Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright",0)));
			int margin_it_tb = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));
			LinearLayout.LayoutParams textParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textParams1.setMargins(margin_it_lr, margin_it_tb, margin_it_lr1, margin_it_tb);	
			title_below_tv.setLayoutParams(textParams1);

			UserFunctions.setBg(title_below_tv, gradient);
			title_below_tv.setText(title);
			if(Integer.parseInt(settings.getString("showtitlebelowfontsize",null))>0)
				title_below_tv.setVisibility(View.VISIBLE);
		}
		else title_below_tv.setVisibility(View.GONE);

	}

	/**
	 * Pads the action bar's home icon by percentages of the screen width and overlays a full-width
	 * logo from logoheader on the list container. All four paddings scale with size.x, so on a
	 * 1080-pixel-wide screen headerpaddingleft 5 gives 54 pixels.
	 */
	public void showHeaderLogo() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		int paddingleft = (size.x * settings.getInt("headerpaddingleft",0))/100;
		int paddingtop = (size.x * settings.getInt("headerpaddingtop",0))/100;
		int paddingright = (size.x * settings.getInt("headerpaddingright",0))/100;
		int paddingbottom = (size.x * settings.getInt("headerpaddingbottom",0))/100;

		ImageView img = (ImageView) findViewById(android.R.id.home);
		img.setPadding(paddingleft, paddingtop, paddingright, paddingbottom);

		_root = (ViewGroup) findViewById(R.id.list);
		_view = new ImageView(this);

		String logo_url = settings.getString("logoheader",null);
		// width and height are also read by onTouch for the floating button's bounds.
		width=size.x;
		height=size.y;

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		layoutParams.leftMargin = 0;
		// The logo's top margin reuses headerpaddingtop as raw pixels, minus 14.
		layoutParams.topMargin = settings.getInt("headerpaddingtop",0)-14; 
		_view.setAdjustViewBounds(true);
		_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		_view.setBackgroundColor(UserFunctions.getColor(null));
		new ImageLoader(getApplicationContext()).DisplayImage(logo_url, _view);
		_view.setLayoutParams(layoutParams);
		_root.addView(_view);
	}

	/**
	 * Adds the floating add button to the list container: an image from flybuttonimageplus tinted
	 * by flybuttoncoloricon, or, when that key is empty, a drawn rounded shape with the ic_add
	 * icon. Both keys must be present.
	 */
	public void showButton() {
		_root = (ViewGroup) findViewById(R.id.list);
		_view = new ImageView(this);

		SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
		String image_url = settings.getString("flybuttonimageplus",null);
		boolean button_image = false;
		if(!image_url.equals("")) button_image = true;
		// Screen size
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width=size.x;
		height=size.y;

		// The button is a square one fifth of the screen width; on a 1080-pixel screen it is 216
		// pixels, and leftMargin 1080 - 216 - 15 = 849 puts it 15 pixels from the right edge.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((width/5), (width/5));

		_view.setPadding(15,15,15,15);

		layoutParams.leftMargin = width-(width/5)-15;
		// The vertical start is a percentage of screen height taken from getFlyButtonHeight.
		layoutParams.topMargin = (size.y*UserFunctions.getFlyButtonHeight(getApplicationContext()))/100; 
		// Negative right and bottom margins let the view keep its full size as its left and top
		// margins grow, instead of being squeezed against the RelativeLayout's edges.
		layoutParams.bottomMargin = -250;
		layoutParams.rightMargin = -width/5;

		if(button_image) {
			_view.setBackgroundColor(UserFunctions.getColor(null));
			String url = UserFunctions.getUrl(image_url);
			ImageLoaderColor imageLoader = new ImageLoaderColor(getApplicationContext());
			// A blank flybuttoncoloricon passes null, so the image is drawn without a tint color.
			if(!settings.getString("flybuttoncoloricon",null).equals("")) {
				imageLoader.DisplayImage(url, _view, settings.getString("flybuttoncoloricon",null));
			}
			else imageLoader.DisplayImage(url, _view, null);
		}
		else {
			GradientDrawable gradient = new GradientDrawable();
			gradient.setCornerRadius(Integer.parseInt(settings.getString("flybuttoncorner",null)));
			gradient.setColor(UserFunctions.getColor(settings.getString("flybuttoncolor",null)));
			gradient.setStroke(Integer.parseInt(settings.getString("flybuttonborder",null)), UserFunctions.getColor(settings.getString("flybuttonbordercolor",null)));
			UserFunctions.setBg(_view, gradient);
			Drawable myIcon = getResources().getDrawable( R.drawable.ic_add );
			// SRC_ATOP recolors only the icon's opaque pixels with the icon color.
			myIcon.setColorFilter(UserFunctions.getColor(settings.getString("flybuttoncoloricon",null)), PorterDuff.Mode.SRC_ATOP);
			_view.setImageDrawable(myIcon);	
		}

		_view.setLayoutParams(layoutParams);

		_view.setOnTouchListener(this);
		_root.addView(_view);

	}

	/**
	 * The container of the draggable view, read by onTouch for clamping and redrawing.
	 */
	ViewGroup _root;
	ImageView _view;
	/**
	 * _xDelta and _yDelta hold the offset from the finger to the view's margins at touch-down, so
	 * the view does not jump when dragging starts; _xOld and _yOld hold the touch-down point for
	 * tap detection.
	 */
	private int _xDelta;
	private int _yDelta;
	private int _xOld;
	private int _yOld;
	int width;
	int height;

	/**
	 * Drags the floating button by rewriting its RelativeLayout margins and treats a release close
	 * to the press point as a tap. Returning true consumes every event, so the view keeps
	 * receiving the MOVE and UP events of the gesture.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		// Masking the action strips the pointer index, so the multi-touch variants still match
		// these cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			_xDelta = X - lParams.leftMargin;
			_yDelta = Y - lParams.topMargin;
			_xOld = X;
			_yOld = Y;
			break;

		case MotionEvent.ACTION_UP:
			// A release counts as a tap when both axes moved strictly less than width/80, which is
			// 13 pixels on a 1080-pixel screen. The editor then starts without extras, unlike a
			// click on a list row.
			if ((_xOld - X) < width/80 && (_yOld - Y) < width/80 && (_xOld - X) > -(width/80) && (_yOld - Y) > -(width/80)) {
				Intent i = new Intent(getApplicationContext(), EditOptionActivity.class);
				startActivity(i);
				overridePendingTransition(0, 0);	
			} 
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE:

			// The cast requires the list container's own parent to use FrameLayout parameters; the
			// container's margins shift the allowed range so the button stays on screen.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) _root.getLayoutParams();
			RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) view.getLayoutParams();

			int x_cord = X - _xDelta;
			int y_cord = Y - _yDelta;

			// Dont allow buttons to go offscreen horizontally
			if(x_cord < -layoutParams.leftMargin) x_cord = -layoutParams.leftMargin;
			// The right limit keeps the whole button, width/5 wide, on screen.
			if(x_cord > (width - (width /5))-layoutParams.leftMargin) x_cord = (width - (width /5))-layoutParams.leftMargin;

			// Dont allow buttons to go offscreen vertically
			if(y_cord < -layoutParams.topMargin) y_cord = -layoutParams.topMargin;
			// The bottom limit also subtracts the container's bottom margin twice, the header
			// offset and another 40 pixels.
			if(y_cord > ((height - (width /5))-layoutParams.bottomMargin*2)-headerOffset-40) y_cord = ((height - (width /5))-layoutParams.bottomMargin*2)-headerOffset-40;

			layoutParams1.leftMargin = x_cord;
			layoutParams1.topMargin = y_cord;
			// Right and bottom margins are reset to -250 on each move, so the view is not shrunk
			// against the container's edges.
			layoutParams1.rightMargin = -250;
			layoutParams1.bottomMargin = -250;

			view.setLayoutParams(layoutParams1);
			break;
		}
		_root.invalidate();
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made in the screens opened from here show on return;
		// each run replaces itemsList.
		new AttemptLoadList().execute();
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog before destruction avoids the window leak Android reports for
		// dialogs still showing.
		if(pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
		super.onDestroy();
	}
	
	/**
	 * Called by either adapter when a row's switch is toggled; value is the requested new state
	 * and pos is the row. The message and typeanswer depend on the row's Try, Contact and Amount
	 * fields, which must be present.
	 */
	@Override
	public void showAlert(final Boolean value, final int pos) {
		typeanswer = 0;
		AlertDialog.Builder alert_box = new AlertDialog.Builder(OptionsActivity.this);

		alert_box.setTitle(getResources().getString(R.string.options));
		if(value) {
			typeanswer = 3;
			final HashMap<?, ?> item = itemsList.get(pos);
			// Try takes precedence over Contact, and Contact over the amount check; only Contact
			// sets typeanswer to 1, and the other switch-on cases keep 3.
			if(item.get("Try").equals("true")) {
				alert_box.setMessage(getResources().getString(R.string.optiontry));
			}
			else if(item.get("Contact").equals("true")) {
				typeanswer = 1;
				// Amount is compared as formatted text, so only the exact string "0,00" counts as
				// free.
				if(item.get("Amount").equals("0,00")) alert_box.setMessage(getResources().getString(R.string.optiononzerocontact));
				else alert_box.setMessage(getResources().getString(R.string.optiononcontact));
			}
			else if(item.get("Amount").equals("0,00")) alert_box.setMessage(getResources().getString(R.string.optiononzero));
			else alert_box.setMessage(getResources().getString(R.string.optionon));
		}
		else alert_box.setMessage(getResources().getString(R.string.optionoff));

		alert_box.setNegativeButton(getResources().getString(R.string.no), new
				DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				// Declining writes the opposite of the requested state back into Active, which
				// restores the switch the user just flipped, and then redraws the list.
				HashMap<String, String> f = itemsList.get(pos);
				f.put("Active", !value+"");
				itemsList.set(pos, f);
				refreshItems();
			}
		});

		alert_box.setPositiveButton(getResources().getString(R.string.edit), new 
				DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				HashMap<String, String> f = itemsList.get(pos);
				// Confirming sends the row's Id and the new state as "true" or "false".
				getChange(f.get("Id").toString(), value+"");
			}
		});
		alert_box.show();

	}

	/**
	 * Posts instead of notifying directly, so it can be called from any thread.
	 */
	public void refreshItems() {
		myHandler.post(myRunnable);
	}

	final Runnable myRunnable = new Runnable() {	
		@Override
		public void run() {	
			// Notifies whichever adapter setupView created for this typenr.
			if(typenr==0) {
				adapter.notifyDataSetChanged();
			}
			if(typenr==1) {
				zipAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Stores the arguments in fields for AttemptChangeActive to read in the background, since the
	 * task is started without arguments.
	 */
	public void getChange(String id, String value) {
		optionid = id;
		this.value = value;
		new AttemptChangeActive().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated; returning true keeps the options menu enabled.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// The up arrow enabled in setGeneral finishes the activity with the transition animation
		// turned off.
		case android.R.id.home:    
			finish();
			overridePendingTransition(0, 0);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 0 shows the options list and 1 the zip list; read from the intent in setupView and used by
	 * the click listener, myRunnable and the choice of adapter.
	 */
	int typenr;
	
	/**
	 * Sends a new active state for optionid to ACTIVE_URL and, on success, replaces the list with
	 * the updated settings from the reply.
	 */
	class AttemptChangeActive extends AsyncTask<String, String, String> {
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the user cannot act on the list while the request runs.
			pDialog = new ProgressDialog(OptionsActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		@Override
		protected String doInBackground(String... args) {

			String result = null;

			try {
				HashMap<String, String> f = db.getUserDetails();

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The username comes from the local user record, which must exist.
				params.add(new BasicNameValuePair("username",f.get("username").toString()));
				params.add(new BasicNameValuePair("optionid",optionid));
				params.add(new BasicNameValuePair("active",value));

				// A null reply leaves result null, which onPostExecute reports as no server or no
				// internet.
				JSONObject json = jsonParser.makeHttpRequest(ACTIVE_URL, "GET", params);

				if (json != null) {
					String errorcode = json.getString("ErrorCode");
					result = errorcode;
					String mail = json.getString("Mail");
					// A Mail value of true overrides the typeanswer chosen in showAlert.
					if(mail.equals("true")) typeanswer = 2;

					// The list is cleared for any parsed reply, so after a non-zero code it stays
					// empty until the next load; the adapter is notified later on the UI thread
					// through refreshItems.
					itemsList.clear();
					if (errorcode.equals("0")) {
						JSONArray items = json.getJSONArray("Settings");
						for (int i = 0; i < items.length(); i++) {
							JSONObject c = items.getJSONObject(i);
							// putOptions copies the JSON fields into the row map, in the same form
							// AttemptLoadList produces.
							HashMap<String, String> pl = UserFunctions.putOptions(new HashMap<String, String>(), c);
							itemsList.add(pl);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				result = "ERR1000";
			}
			return result;
		}

		@Override
		protected void onPostExecute(final String errorCode) {
			pDialog.dismiss();
			if (errorCode != null) {
				// Any non-zero code, ERR1000 included, shows its mapped error text; success shows
				// the saved toast.
				if (errorCode.equals("0")) {
					String message = getResources().getString(R.string.editsaved);
					// Only one extra line is added, picked by typeanswer; 0 adds none.
					if(typeanswer==2) message = message+"\n"+getResources().getString(R.string.optionmail);
					if(typeanswer==1) message = message+"\n"+getResources().getString(R.string.optioncontact);
					if(typeanswer==3) message = message+"\n"+getResources().getString(R.string.optionavailable);
					Toast toast = Toast.makeText(getApplicationContext(),message, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
					refreshItems();
				}
				else {
					Context context = getApplicationContext();
					Toast toast = Toast.makeText(context, Errors.getError(errorCode,context), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
					refreshItems();
				}
			} else {
				// No code at all means the request failed; isOnline separates a server problem
				// from a missing connection.
				if(UserFunctions.isOnline(getApplicationContext())) {
					Toast toast = Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
				else {
					Toast toast = Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
			}

		}

	}

	/**
	 * Fetches the list from LIST_URL with the user's name, company and language, building the rows
	 * in a private list that is swapped into itemsList only on the UI thread.
	 */
	class AttemptLoadList extends AsyncTask<String, String, String> {
		boolean failure = false;
		ProgressDialog dialog;
		ArrayList<HashMap<String, String>> loaded;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(OptionsActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			// Kept per task, so dismissing it still works if a later task has put a new dialog in
			// pDialog.
			dialog = pDialog;
		}

		@Override
		protected String doInBackground(String... args) {
			
			// Reads the user record on the background thread; username, companyid and lang must be
			// set.
			HashMap<String, String> user = db.getUserDetails();
			db.getParcWithId(user.get("companyid"));

			String result = null;

			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username",user.get("username").toString()));
				params.add(new BasicNameValuePair("companyid",user.get("companyid").toString()));
				params.add(new BasicNameValuePair("lang",user.get("lang").toString()));
				JSONObject json = jsonParser.makeHttpRequest(LIST_URL, "GET", params);

				if (json != null) {
					String errorcode = json.getString("ErrorCode");
					result = errorcode;
					// loaded stays null when no reply arrives or ErrorCode is missing, so the
					// shown list is kept; a non-zero code yields an empty loaded list, which
					// clears it.
					loaded = new ArrayList<HashMap<String, String>>();
					if (errorcode.equals("0")) {
						JSONArray items = json.getJSONArray("Settings");
						for (int i = 0; i < items.length(); i++) {
							JSONObject c = items.getJSONObject(i);
							HashMap<String, String> pl = UserFunctions.putOptions(new HashMap<String, String>(),c);
							loaded.add(pl);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = "ERR1000";
			}
			return result;
		}

		@Override
		protected void onPostExecute(final String errorCode) {
			dialog.dismiss();
			// Swapped in place because the adapter holds itemsList; the runnable is called
			// directly since this already runs on the UI thread.
			if (loaded != null) {
				itemsList.clear();
				itemsList.addAll(loaded);
				myRunnable.run();
			}
			if (errorCode != null) {
				if (!errorCode.equals("0")) {
					Context context = getApplicationContext();
					Toast toast = Toast.makeText(context, Errors.getError(errorCode,context), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				} else {					
					if(errorCode.equals("ERR1000")) 
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
					else {
						// An empty successful list shows a notice; the adapter was notified above.
						if (itemsList.size() == 0) {
							Toast toast = Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
							toast.show();
						}
						else {
							refreshItems();
						}
					}
				}
			} else {
				if(UserFunctions.isOnline(getApplicationContext())) {
					Toast toast = Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
				else {
					Toast toast = Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
			}
		}

	}
	
	/**
	 * Downloads the generalbackgroundimage drawable off the main thread and sets it on the back
	 * container.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {

		boolean failure = false;

		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Drawable doInBackground(String... args) {
			
			SharedPreferences settings = getSharedPreferences("SETTINGS", 0);

			String image_url = settings.getString("generalbackgroundimage",null);
			try {
				return UserFunctions.drawableFromUrl(image_url);
			} catch (IOException e) {
				// A failed download returns null, which clears back's background.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Drawable result) {
			// setBackground exists only from API 16, so older devices use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				back.setBackgroundDrawable(result);
			} else {
				back.setBackground(result);
			}
		}
	}


}
