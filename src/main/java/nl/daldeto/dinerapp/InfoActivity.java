/*
 * Builds a text page for one company and category. The page's look comes from the "SETTINGS"
 * shared preferences. Its text, ids and title come from the launching intent's extras, and its
 * photo is picked at random from the company record in DatabaseHandler. onCreate runs setupView,
 * which calls setGeneral first, then setContentView, then setBackground, then fills and styles the
 * text, and ends with showTitleBelow. setBackground also assigns infoView and adds the header
 * logo. For admin users, onCreateOptionsMenu adds a floating button. onTouch drags that button, or
 * opens EditActivity on a tap, using the screen size and offsets kept in the fields.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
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
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.ImageLoaderColor;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoActivity extends Activity implements View.OnTouchListener{
	/**
	 * Comes from the "text" extra and is passed on unchanged to EditActivity as "message".
	 */
	String info = "";
	String compid;
	String catid;
	String title;
	
	DatabaseHandler db;
	HashMap<String, String> user;
	SharedPreferences settings;
	
	/**
	 * Holds the view created most recently: first the header logo from showHeaderLogo, then, for
	 * admins, the floating button from onCreateOptionsMenu. onTouch moves whichever view it is
	 * attached to, not this field.
	 */
	ImageView _view;
	ViewGroup _root;
	/**
	 * Offset between the finger and the button's margins, taken at ACTION_DOWN, so the button
	 * moves with the finger instead of jumping to it.
	 */
	private int _xDelta;
	private int _yDelta;
	/**
	 * Raw touch position at ACTION_DOWN, used at ACTION_UP to tell a tap from a drag.
	 */
	private int _xOld;
	private int _yOld;
	/**
	 * Top padding in pixels reserved under an overlaid action bar. It stays 0 when the header is
	 * shown, and it lowers the drag limit in onTouch.
	 */
	int	h;
	/**
	 * Screen size in pixels, set by showHeaderLogo and set again by onCreateOptionsMenu.
	 */
	int width,height;
	TextView infoView;
	
	/**
	 * Both start true, but setGeneral and setupView overwrite them from settings with a default of
	 * false.
	 */
	Boolean showTitleBelow = true, showHeader = true;
	/**
	 * Container that AttemptBackground fills with the downloaded background image.
	 */
	LinearLayout back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}
	public void setupView() {
		// Runs before setContentView because it may call requestFeature, which Android accepts
		// only before content is set. It also loads settings, which every later step reads.
		setGeneral();

		setContentView(R.layout.activity_info);

		// Must come before the infoView calls below, since this is where infoView is assigned.
		setBackground();
		showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);

		//Info bundle
		Bundle extras = this.getIntent().getExtras();
		// All three extras must be present, because toString is called on them directly.
		info = extras.get("text").toString();
		compid = extras.get("compid").toString();
		catid = extras.get("catid").toString();
		title = extras.getString("title");
		
		// When the title is drawn in its own view below, the action bar title is cleared so it
		// does not appear twice.
		if(!showTitleBelow) {
			setTitle(title);
		} else {
			setTitle("");
		}
		
		infoView.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		
		// A custom font is used only when the file exists under /sdcard/Fonts, its name is longer
		// than four characters and read permission is granted.
		if(settings.contains("textfont") && !settings.getString("textfont", null).equals("")) {
			File fontFile = new  File("/sdcard/Fonts/" + settings.getString("textfont", null)); 
			if(fontFile.exists() && settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface  typeface = Typeface.createFromFile(fontFile);
				infoView.setTypeface(typeface);
			}
		}
		// The size is stored as a string; only a positive parsed value replaces the layout's text
		// size.
		if(settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null)) > 0) {				
			infoView.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
		} 
		// Removing carriage returns turns Windows line breaks into single newlines, so "a\r\nb"
		// shows as two lines, not with a stray character.
		infoView.setText(info.replace("\r",""));
		
		View divider = findViewById(R.id.divider5);
		divider.setBackgroundColor(UserFunctions.getColor(settings.getString("linecolor", null)));
		// The stored value is used directly as the divider height in pixels. The divider gets 10
		// dp of space above and below it.
		int linesize = Integer.parseInt(settings.getString("linesize", null));
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)divider.getLayoutParams();
		params1.height = linesize;
		params1.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 )), 0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 )));
		divider.setLayoutParams(params1);	 
		
		HashMap<String, String> details = db.getUserDetails();
		// Finds the company record through the logged-in user's companyid.
		HashMap<String, String> parc = db.getParcWithId(details.get("companyid"));
		
		ImageView img = (ImageView) findViewById(R.id.image);
		img.setBackgroundColor(Color.TRANSPARENT);
		
		String imgurl = "";
		try {
			// "photo" holds a JSON array whose entries are either objects with a "Text" URL or
			// plain strings. An empty array, a missing record or bad JSON throws here, and the
			// catch leaves imgurl as "".
			String photosJson = parc.get("photo").toString();
			JSONArray object = new JSONArray(photosJson);
			// Picks an index from 0 to length - 1, so each visit may show a different photo.
			int id = new Random().nextInt(object.length());
			if(object.get(id) instanceof JSONObject) {
				JSONObject photo = object.getJSONObject(id);
				imgurl = photo.getString("Text");
			} else {
				imgurl = object.get(id).toString();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		ImageLoader loader = new ImageLoader(getApplicationContext());
		loader.DisplayImage(imgurl, img);
		loader.setOnLoadedListener( new ImageLoader.OnLoadedListener() {	        	
            @Override
	        public void onLoaded(ImageView image,double factor) {
		 		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)image.getLayoutParams();
		        // Resizes the image height so the view keeps the ratio given by factor: a 1080 px
		        // wide view with factor 1.5 gets a height of 720.
		        params.height = (int)((double)image.getWidth()/factor);
		        image.setLayoutParams(params);
	        }
	    });
		
		showTitleBelow();
	}
	
	public void setGeneral() {
		// Mode 0 is Context.MODE_PRIVATE.
		settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);
		
		if(showHeader) {
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		} else {
			// Without a header, the action bar is laid over the content and made fully
			// transparent, so content draws beneath it; setBackground then pads the scroll view by
			// h.
			getTheme().applyStyle(R.style.ConOver, true);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable( new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}
		// The up arrow arrives as android.R.id.home in onOptionsItemSelected, which closes this
		// screen.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		db = new DatabaseHandler(getApplicationContext());

		UserFunctions.ShowBanner(getApplicationContext(), this);
		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}
	public void setBackground() {
		ScrollView scroll = (ScrollView)findViewById(R.id.scroll);
		// This color stays only when no background image is set; otherwise the scroll view turns
		// transparent so the image loaded into back shows through.
		scroll.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));

		back = (LinearLayout)findViewById(R.id.back);
		// getString has a null default, so this key must exist in the settings.
		if(!settings.getString("generalbackgroundimage", null).equals("")) {
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));
			// Runs on the thread pool so several AsyncTasks don't wait in one serial queue.
			new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		if(!showHeader) {
			Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay ();
			Point screenSize = new Point ();
			display.getSize (screenSize);
			// Reserves a fraction of the screen height for the overlaid bar: a 1920 px tall screen
			// with heightheader 10 gives 192 px of top padding.
			h = screenSize.y/settings.getInt("heightheader", 0);
			scroll.setPadding(0, h, 0, 0);
		}
		
		// "0" hides the vertical bar. Any other value makes info1 a 30 dp spacer and info2 a
		// colored bar that many dp wide, with 10 dp margins on every side.
		if(!settings.getString("textverticalsize", null).equals("0")) {
			TextView info1 = (TextView)findViewById(R.id.info1);
			TextView info2 = (TextView)findViewById(R.id.info2);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((int) UserFunctions.dipToPixels(getApplicationContext(), 30), LinearLayout.LayoutParams.MATCH_PARENT);
			info1.setLayoutParams(params1);
			info2.setBackgroundColor(UserFunctions.getColor(settings.getString("textverticalcolor", null)));
			int verticalsize = Integer.parseInt(settings.getString("textverticalsize", null));
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int) UserFunctions.dipToPixels(getApplicationContext(), verticalsize), LinearLayout.LayoutParams.MATCH_PARENT);
			params2.setMargins((int) UserFunctions.dipToPixels(getApplicationContext(), 10), (int) UserFunctions.dipToPixels(getApplicationContext(), 10), (int) UserFunctions.dipToPixels(getApplicationContext(), 10), (int) UserFunctions.dipToPixels(getApplicationContext(), 10));
			info2.setLayoutParams(params2);	
		} else {
			TextView info1 = (TextView)findViewById(R.id.info1);
			TextView info2 = (TextView)findViewById(R.id.info2);
			info1.setVisibility(View.GONE);
			info2.setVisibility(View.GONE);
		}
		
		infoView = (TextView)findViewById(R.id.info3);
		// A non-empty text background color tints the subscreen and adds 15 dp of padding around
		// the text.
		if(!settings.getString("textbackgroundcolor", null).equals("")) {
			LinearLayout sub = (LinearLayout)findViewById(R.id.subscreen);
			sub.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
			infoView.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15),(int) UserFunctions.dipToPixels(getApplicationContext(), 15),(int) UserFunctions.dipToPixels(getApplicationContext(), 15),(int) UserFunctions.dipToPixels(getApplicationContext(), 15));
		}
		
		showHeaderLogo();
	}

	public void showHeaderLogo() {
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay ();
		Point screenSize = new Point ();
		display.getSize (screenSize);
		// All four paddings are percentages of the screen width, including top and bottom: on a
		// 1080 px wide screen, a value of 5 gives 54 px.
		int left = screenSize.x*settings.getInt("headerpaddingleft", 0)/100;
		int top = screenSize.x*settings.getInt("headerpaddingtop", 0)/100;
		int right = screenSize.x*settings.getInt("headerpaddingright", 0)/100;
		int bottom = screenSize.x*settings.getInt("headerpaddingbottom", 0)/100;
		
		// android.R.id.home is the action bar's home icon view, padded here to position the logo.
		ImageView image = (ImageView) findViewById(android.R.id.home);
		image.setPadding(left, top, right, bottom);
		
		_root = (ViewGroup) findViewById(R.id.list);
		_view  = new ImageView(this);

		String imgurl = settings.getString("logoheader", null);
		
		width = screenSize.x;
		height = screenSize.y;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 0;
		// Unlike the padding above, this margin uses the raw stored value in pixels, minus 14.
		params.topMargin = settings.getInt("headerpaddingtop", 0)-14;

		_view.setAdjustViewBounds(true);
		_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		_view.setBackgroundColor(UserFunctions.getColor(null));
		new ImageLoader(getApplicationContext()).DisplayImage(imgurl, _view);

		_view.setLayoutParams(params);
		// The logo goes into the same container that later receives the admin floating button.
		_root.addView(_view);

	}
	
	public void showTitleBelow() {
		TextView titleText = (TextView)findViewById(R.id.titlebelow);
		
		if(showTitleBelow) {

			// Same font rule as the main text: the file must exist, its name must be longer than
			// four characters and read permission must be granted.
			if(!(settings.getString("showtitlebelowfont", null)).equals("")) {
				File fontFile = new  File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null)); 
				if(fontFile.exists() && settings.getString("showtitlebelowfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {               
					Typeface  typeface = Typeface.createFromFile(fontFile);
					titleText.setTypeface(typeface);
				}
			}
			// A size of 0 or less hides the title, although later lines still style it. The final
			// setVisibility(VISIBLE) applies only to a positive size.
			if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {				
				titleText.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
			} else {
				titleText.setVisibility(View.GONE);
			}
			
			titleText.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));					
							
			GradientDrawable.Orientation orientation;
			// "1" gives a horizontal gradient; any other value gives a vertical one.
			if(settings.getString("showtitlebelowgradient", null).equals("1")) {
				orientation = GradientDrawable.Orientation.LEFT_RIGHT;
			} else {
				orientation = GradientDrawable.Orientation.TOP_BOTTOM;
			}			
			// Turns a six-digit hex string into an opaque color by subtracting 0x1000000: "FF0000"
			// is 16711680, minus 16777216 gives -65536, which is 0xFFFF0000, opaque red.
			int back = Integer.parseInt(settings.getString("showtitlebelowback", null), 16)-16777216;
			int back1 = Integer.parseInt(settings.getString("showtitlebelowback1", null), 16)-16777216;
			GradientDrawable gradient = new GradientDrawable(orientation, new int[] {back,back1});
			// "00000000" would come out as 0xFF000000, opaque black, after the subtraction above,
			// so this case is replaced with a fully transparent gradient.
			if(settings.getString("showtitlebelowback", null)!=null && settings.getString("showtitlebelowback", null).equals("00000000")) {
				gradient = new GradientDrawable(orientation, new int[] {0x00000000,0x00000000});
			}
			
			// "1" rounds the corners by 10 px; any other value keeps square corners.
			if(settings.getString("showtitlebelowcorner", null).equals("1")) {
				gradient.setCornerRadius(10);
			}
			// The border width is in pixels, and its color uses the same hex-minus-0x1000000
			// conversion as the gradient colors.
			gradient.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16)-16777216);
			
			// 0, 1 and 2 give left, centered and right alignment; any other value keeps the
			// layout's gravity.
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0) {
				titleText.setGravity(Gravity.LEFT);
			}
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1) {
				titleText.setGravity(Gravity.CENTER);
			}
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2) {
				titleText.setGravity(Gravity.RIGHT);
			}
			
			// Side margins are the stored sub-menu margin plus 10 dp; top and bottom margins are a
			// fixed 20 dp.
			int value = Math.round(UserFunctions.dipToPixels(getApplicationContext(), settings.getInt("submenumarginleftright", 0)+10));

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 	        
			params1.setMargins(value, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20)), value, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20)));
			titleText.setLayoutParams(params1);			
			
			UserFunctions.setBg(titleText, gradient);
			titleText.setText(title);

			
			if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
				titleText.setVisibility(View.VISIBLE);
			}
		} else {
			titleText.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();	
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		user = db.getUserDetails();
		// Only admins get the floating edit button; everyone else gets just the colored menu.
		if(user.get("isadmin").equals("true")) {
			_root = (ViewGroup) findViewById(R.id.list);
			_view  = new ImageView(this);
			
			SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
			String imgurl = settings.getString("flybuttonimagepen", null);
			// A non-empty pen image URL replaces the drawn rounded button with a downloaded icon.
			boolean pen = !imgurl.equals("");
			Display display = getWindowManager().getDefaultDisplay ();
			Point screenSize = new Point ();
			display.getSize (screenSize);

			width = screenSize.x;
			height = screenSize.y;
			// The button is a square one fifth of the screen width. On a 1080 px wide screen it is
			// 216 px, and its left margin of 834 leaves a 30 px gap to the right edge.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width/5, width/5);
			_view.setPadding(15, 15, 15, 15);
			params.leftMargin = width-width/5-30;
			// The starting height is a percentage of the screen height, from
			// UserFunctions.getFlyButtonHeight.
			params.topMargin = screenSize.y*UserFunctions.getFlyButtonHeight(getApplicationContext())/100;
			params.bottomMargin = -250;
			params.rightMargin = -width/5;
			
			if(pen) {
				_view.setBackgroundColor(UserFunctions.getColor(null));

				imgurl = UserFunctions.getUrl(imgurl);
				ImageLoaderColor imgLoader = new ImageLoaderColor(getApplicationContext());
				// The icon is tinted with the stored color when one is set; otherwise null is
				// passed.
				if(!settings.getString("flybuttoncoloricon", null).equals("")) {
					imgLoader.DisplayImage(imgurl, _view, settings.getString("flybuttoncoloricon", null));
				} else {
					imgLoader.DisplayImage(imgurl, _view, null);		
				}
			} else {
				GradientDrawable gradient = new GradientDrawable();
				gradient.setCornerRadius(Integer.parseInt(settings.getString("flybuttoncorner", null)));
				gradient.setColor(UserFunctions.getColor(settings.getString("flybuttoncolor", null)));
				gradient.setStroke(Integer.parseInt(settings.getString("flybuttonborder", null)), UserFunctions.getColor(settings.getString("flybuttonbordercolor", null)));
				UserFunctions.setBg(_view, gradient);
				
				Drawable drawable = getResources().getDrawable(R.drawable.ic_edit);
				// SRC_ATOP paints the stored color over the edit icon's opaque pixels only,
				// keeping its shape.
				drawable.setColorFilter(UserFunctions.getColor(settings.getString("flybuttoncoloricon", null)), PorterDuff.Mode.SRC_ATOP);
				_view.setImageDrawable(drawable);
			}

			_view.setLayoutParams(params);	
			// This activity's onTouch handles both dragging and tapping for the button.
			_view.setOnTouchListener(this);
							
			_root.addView(_view);	
		}
		MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);
		return true;
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		// Masking the action removes the pointer index bits, so multi-touch events still match the
		// cases below.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				// Stores the finger's distance from the current margins, so ACTION_MOVE can
				// subtract it.
				_xDelta = X - lParams.leftMargin;
				_yDelta = Y - lParams.topMargin;
				_xOld = X;
				_yOld = Y;
				break;
			case MotionEvent.ACTION_UP:
				int differenceX = _xOld-X;
				int differenceY = _yOld-Y;
				// A movement of less than width/80 on both axes counts as a tap: on a 1080 px
				// screen that is under 13 px. A tap opens the same editor as the edit menu item.
				if(differenceX<width/80 && differenceY<width/80 && differenceX>-width/80 && differenceY>-width/80) {
					Intent r = new Intent(getApplicationContext(), EditActivity.class);
					r.putExtra("compid", compid);
					r.putExtra("catid", catid);
					r.putExtra("message", info);
					startActivity(r);
					overridePendingTransition(0, 0);	
				}

				break;
	
			case MotionEvent.ACTION_POINTER_DOWN:
				break;
	
			case MotionEvent.ACTION_POINTER_UP:
				break;
				
			case MotionEvent.ACTION_MOVE:		
				// The container's own margins are read so the limits below keep the button on
				// screen. This cast needs the container's parent to be a LinearLayout.
				LinearLayout.LayoutParams scroll = (LinearLayout.LayoutParams) _root.getLayoutParams();
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			
				int xpos = X - _xDelta;
				if(xpos < -scroll.leftMargin) {
					xpos = -scroll.leftMargin;
				}
				// Limits the left margin so the button's full width stays inside the screen.
				if(xpos > width-width/5-scroll.leftMargin) {
					xpos = width-width/5-scroll.leftMargin;
				}
				int ypos = Y - _yDelta;
				if(ypos < -scroll.topMargin) {
					ypos = -scroll.topMargin;
				}
				// Limits the top margin so the button stays above the bottom edge. The limit also
				// takes off the button size, twice the container's bottom margin, the header
				// padding h and 40 px.
				if(ypos > height-width/5-scroll.bottomMargin*2-h-40) {
					ypos = height-width/5-scroll.bottomMargin*2-h-40;
				}
				layoutParams.leftMargin = xpos;
				layoutParams.topMargin = ypos;
				// The right and bottom margins are set to -250 on every move.
				layoutParams.rightMargin = -250;
				layoutParams.bottomMargin = -250;
				view.setLayoutParams(layoutParams);
				break;
		}
		_root.invalidate();
		// Returning true consumes every event, so the button receives the whole gesture through
		// ACTION_UP.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.edit:
				Intent r = new Intent(getApplicationContext(), EditActivity.class);
				r.putExtra("compid", compid);
				r.putExtra("catid", catid);
				r.putExtra("message", info);
				startActivity(r);
				overridePendingTransition(0, 0);	
				// This break leads to the super call after the switch.
				break;
			case android.R.id.home:
				// Closes this screen with no exit animation.
				finish();
				overridePendingTransition(0, 0);	
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	class AttemptBackground extends AsyncTask<String, String, Drawable> {
		boolean failure = false;
		@Override
		protected Drawable doInBackground(String... args) {
			SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
			// Reads the same "generalbackgroundimage" key that setBackground checked, but on the
			// worker thread.
			String imageurl = settings.getString("generalbackgroundimage", null);
			Drawable out;
			try {
				out = UserFunctions.drawableFromUrl(imageurl);
			} catch (IOException e) {
				// A failed download returns null, and onPostExecute then sets a null background on
				// back.
				out = null;
			}
			return out;
		}
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected void onPostExecute(Drawable drawable) {
            // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
            // This method runs on the UI thread, so touching back here is allowed.
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            	back.setBackgroundDrawable(drawable);
            } else {
            	back.setBackground(drawable);
            }
		}
	}
}
