/*
 * Shows a form for adding or editing one delivery option: a title field sent as "zip" and two
 * amounts. The form is sent to the webservice, and in edit mode the entry can also be deleted.
 * onCreate calls setupView, which reads the shared "SETTINGS" preferences, applies the header,
 * background, font, title banner and header logo styling from them, and fills the form. An "item"
 * map in the intent extras switches to edit mode: its Title, Amount and AmountFrom fill the
 * fields, and its Id is sent with the request. It also makes the delete menu entry appear. Saving
 * and deleting run as AsyncTasks that share one progress dialog field, and each closes the screen
 * when the server's ErrorCode is "0".
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.AttemptButtonBackground;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EditOptionActivity extends Activity {
	
	ViewGroup _root;
	ImageView _view;
	EditText tit;
	EditText pri;
	EditText pri2;
	String title;
	ProgressDialog pDialog;
	String catid = "";
	String prodid;
	DatabaseHandler db;
	int width;
	int height;
	/**
	 * Loaded in setGeneral; every later setup step reads it, so setGeneral must run before
	 * anything else in setupView.
	 */
	SharedPreferences settings;
	LinearLayout back;
	/**
	 * The constructor sets this to true; setGeneral replaces it with the showheader preference,
	 * and setBackground reads it to decide the top padding.
	 */
	Boolean showHeader;
	Boolean showTitleBelow;
	// JSON parser class
	JSONParser jsonParser = new JSONParser();
	/**
	 * Non-null only when the launching intent passed an item map; it decides edit versus add mode
	 * and whether the delete menu appears, and it supplies the Id that both tasks send.
	 */
	HashMap<String, Object> item;
	
	// url to modify
	String MODIFY_URL = UserFunctions.getWebserviceUrl("GetZipAdd");

	// url to delete
	String DELETE_URL = UserFunctions.getWebserviceUrl("GetZipDelete");
	
	public EditOptionActivity() {
		showHeader = true;
		showTitleBelow = true;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setupView();
    }
    
    public void setupView() {
    	// setGeneral comes before setContentView because it may call requestFeature, which Android
    	// accepts only before content is set; it also loads settings, which setBackground and the
    	// lines below need.
    	setGeneral();
    	setContentView(R.layout.activity_addoption);
    	setBackground();
    	// The preference replaces the constructor's true, defaulting to false when unset.
    	showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);
    	// Default title for add mode; replaced by the item's Title when editing.
    	title = getResources().getString(R.string.addeventtitle);
    	
    	Bundle b = getIntent().getExtras();
        if (b != null) {
	    	// The extra must be a HashMap<String, Object>; any other type makes this cast throw
	    	// ClassCastException.
	    	item = (HashMap<String, Object>) b.get("item");
	    	if (item != null) {
	    		title = item.get("Title").toString();
	    	}
        }
    	// When the banner is used, the action bar title is blanked and the title text is shown in
    	// the banner by showTitleBelow instead.
    	if (!showTitleBelow) {
    		setTitle(title);
    	} else {
    		setTitle("");
    	}
    	
    	TextView titletext = (TextView) findViewById(R.id.tittext);
    	TextView pritext = (TextView) findViewById(R.id.pritext);
    	TextView pri2text = (TextView) findViewById(R.id.pri2text);
    	tit = (EditText) findViewById(R.id.tit);
    	pri = (EditText) findViewById(R.id.pri);
    	pri2 = (EditText) findViewById(R.id.pri2);
    	 
    	titletext.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
    	pritext.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
    	pri2text.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
    	
    	// A custom font is applied only to the three input fields, and only if the named file
    	// exists under /sdcard/Fonts, the name is longer than four characters and UserFunctions
    	// reports read permission.
    	if (settings.contains("textfont")) {
			if (!settings.getString("textfont", null).equals("")) {
				File font = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
				if (font.exists() && (settings.getString("textfont", null).length() > 4) && UserFunctions.readFilePermission(getApplicationContext())) {
					Typeface tf = Typeface.createFromFile(font);
					tit.setTypeface(tf);
					pri.setTypeface(tf);
					pri2.setTypeface(tf);
				}
			}
    	}
    	
    	// Defaults for add mode; the item's values overwrite them below when editing.
    	pri.setText("2,00");
    	pri2.setText("10,00");
    	// The title field's hint comes from the filtercomp preference.
    	tit.setHint(settings.getString("filtercomp", null));
    	
    	if (b != null) {
    		if (item != null) {
    	    	tit.setText(item.get("Title").toString());
    			pri.setText(item.get("Amount").toString());
    			pri2.setText(item.get("AmountFrom").toString());
    		}
    	}
    	
    	Button btnSend = (Button) findViewById(R.id.send);
    	
    	btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sending starts only when the zip field is non-empty; the progress dialog blocks a
				// second tap while a request is in flight.
				if(checkFields()) new AttemptSend().execute();
			}
		});
    	UserFunctions.styleButton(btnSend, getApplicationContext());
    	new AttemptButtonBackground(btnSend, getApplicationContext()).execute();
    	
    	// Runs last because it reads title, which was settled above.
    	showTitleBelow();
    }
    
    public void setGeneral() {
    	// Keeps the soft keyboard hidden when the screen opens.
    	this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	// Mode 0 is Context.MODE_PRIVATE.
    	settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);
		// With the header shown, UserFunctions colors the action bar; otherwise the ConOver style
		// and overlay mode let content draw under an action bar made fully transparent with alpha
		// 00 in #00000000.
		if (showHeader) {
			UserFunctions.setHeaderColors(getApplicationContext(), this.getActionBar());
		} else {
			this.getTheme().applyStyle(R.style.ConOver, true);
			this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}
    	getActionBar().setDisplayHomeAsUpEnabled(true);
        // Both tasks use this handler to read the logged-in user's username, and AttemptSend also
        // reads companyid.
        db = new DatabaseHandler(this.getApplicationContext());
        UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
        UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
    }
    
    public void setBackground() {
    	ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
		// The plain color is set first and swapped for transparency when a background image is
		// configured, so the image later set on back shows through the scroll view.
		scroll.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
		back = (LinearLayout) findViewById(R.id.back);
		if (!settings.getString("generalbackgroundimage", null).equals("")) {
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));
			AttemptBackground s = new AttemptBackground();
			// Runs on the thread pool so it does not wait behind tasks started with execute(),
			// which share one serial executor.
			s.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		// Without a header the action bar overlays content, so the scroll view is pushed down by
		// the screen height divided by heightheader; e.g. a 1920 px tall screen with heightheader
		// 8 gives 240 px.
		if (!showHeader) {
			final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			final Display display = wm.getDefaultDisplay();
			final Point size = new Point();
			display.getSize(size);
			scroll.setPadding(0, (size.y / settings.getInt("heightheader", 0)), 0, 0);
		}
		showHeaderLogo();
    }
    
    public void showTitleBelow() {
    	TextView titleBelow = (TextView) findViewById(R.id.titlebelow);
    	if (showTitleBelow) {
			// Same font rule as the input fields: the file must exist, the name must be longer
			// than four characters, and read permission must be reported.
			if (!settings.getString("showtitlebelowfont", null).equals("")) {
				File font = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));
				if (font.exists() && (settings.getString("showtitlebelowfont", null).length() > 4) && UserFunctions.readFilePermission(getApplicationContext())) {
					Typeface tf = Typeface.createFromFile(font);
					titleBelow.setTypeface(tf);
				}
			}

    		// A font size of 0 or less hides the title and skips the styling below.
    		if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
    			titleBelow.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
    		} else {
    			titleBelow.setVisibility(View.GONE);
    			return;
    		}
			titleBelow.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			
			// Gradient direction: "1" means left to right, anything else top to bottom.
			GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
			if (settings.getString("showtitlebelowgradient", null).equals("1"))
				orientation = GradientDrawable.Orientation.LEFT_RIGHT;
				
	    	// RRGGBB hex values turned into opaque colors
	    	GradientDrawable gradient = new GradientDrawable(
	    			orientation,
	    			new int[] {Integer.parseInt(settings.getString("showtitlebelowback", null), 16)-0x1000000, 
	    					Integer.parseInt(settings.getString("showtitlebelowback1", null), 16)-0x1000000});
	    	
	    	// The gradient above is replaced by a fully transparent one when the first color is
	    	// exactly "00000000"; otherwise e.g. "FF0000" becomes 16711680 - 16777216 = -65536,
	    	// which is 0xFFFF0000, opaque red.
	    	if (settings.getString("showtitlebelowback", null) != null) {
    			if (settings.getString("showtitlebelowback", null).equals("00000000"))
    				gradient = new GradientDrawable(orientation,
    		    			new int[] {0,0});
	    	}
	    	
	    	// Rounded corners of 10 px only when showtitlebelowcorner is "1".
	    	if (settings.getString("showtitlebelowcorner", null).equals("1")) gradient.setCornerRadius(10);
	    	// Border width comes straight from showtitlebelowborder; its color uses the same
	    	// RRGGBB-to-opaque conversion as the gradient.
	    	gradient.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16)-0x1000000);
	    	
	    	
	    	// Alignment 0, 1 and 2 map to left, center and right; any other value leaves the
	    	// layout's gravity in place.
	    	if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0)
	    		titleBelow.setGravity(Gravity.LEFT);
	    	if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1)
	    		titleBelow.setGravity(Gravity.CENTER);
	    	if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2)
	    		titleBelow.setGravity(Gravity.RIGHT);
	    	
	    	// Side margins are the submenumarginleftright preference plus 10 dp, converted to
	    	// pixels; e.g. a setting of 5 gives 15 dp on each side, with a fixed 20 dp above and
	    	// below.
	    	int marginLeft = Math.round(UserFunctions.dipToPixels(getApplicationContext(), settings.getInt("submenumarginleftright", 0)+10));
	    	int marginRight = Math.round(UserFunctions.dipToPixels(getApplicationContext(), settings.getInt("submenumarginleftright", 0)+10));
	    	int marginTopBottom = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));
	    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    	params.setMargins(marginLeft, marginTopBottom, marginRight, marginTopBottom);
	    	titleBelow.setLayoutParams(params);
	    	
	    	UserFunctions.setBg(titleBelow, gradient);
	    	titleBelow.setText(title);
	    	// The size was already checked positive before the early return, so at this point the
	    	// banner is always made visible.
	    	if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0) titleBelow.setVisibility(View.VISIBLE);
    	} else {
    		titleBelow.setVisibility(View.GONE);
    	}
    }
    
    public void showHeaderLogo() {
		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		final Point size = new Point();
		display.getSize(size);
		
		// Each header padding preference is a percentage of the screen width; e.g. 5 on a 1080 px
		// wide screen gives 1080*5/100 = 54 px, with integer division rounding down.
		int padding1 = ((size.x * settings.getInt("headerpaddingleft", 0) / 100));
	    int padding2 = ((size.x * settings.getInt("headerpaddingtop", 0) / 100));
	    int padding3 = ((size.x * settings.getInt("headerpaddingright", 0) / 100));
	    int padding4 = ((size.x * settings.getInt("headerpaddingbottom", 0) / 100));
	    
		// The padding goes on the action bar's home icon view.
		ImageView homeIcon = (ImageView) findViewById(android.R.id.home);
		homeIcon.setPadding(padding1, padding2, padding3, padding4);
		
		_root = (ViewGroup) findViewById(R.id.root);
		// A new logo view is created and added to the root layout on each call, at full width with
		// its top margin 14 px less than the headerpaddingtop value.
		_view = new ImageView(this);
		String logosrc = settings.getString("logoheader", null);
		width = size.x;
		height = size.y;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 0;
		lp.topMargin = settings.getInt("headerpaddingtop", 0) - 14;
		_view.setAdjustViewBounds(true);
		_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		_view.setBackgroundColor(UserFunctions.getColor(null));
		ImageLoader imgLoader = new ImageLoader(getApplicationContext());
		// The image source is the logoheader preference, handed to ImageLoader to place into the
		// view.
		imgLoader.DisplayImage(logosrc, _view);
		_view.setLayoutParams(lp);

		_root.addView(_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// The delete entry exists only in edit mode; in add mode the menu is still colorized but
		// has no entry from here.
		if (item != null) {
			MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.deleteonly, menu);
		}
		// Icons are tinted with alpha 255*80/100 = 204, roughly 80 % opacity.
		MenuColorizer.colorMenu(this, menu, UserFunctions.getMenuHeaderIconColor(getApplicationContext()), 255*80/100);
        return true;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
	    switch (item.getItemId()) {
	    	// Up navigation just closes this screen, with no transition animation.
	    	case android.R.id.home:
	        	finish();
	        	overridePendingTransition(0, 0);
	            return true;
	    	// Delete asks for confirmation first; only the positive button starts AttemptDelete,
	    	// and the negative one just dismisses the dialog.
	    	case R.id.delete:
	    		
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.info));
				builder.setMessage(getResources().getString(R.string.suredelete));
				builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int arg1) {
								new AttemptDelete().execute();
							}
						});
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {

					}
				});
				builder.show();

	    		// After showing the dialog, control reaches super.onOptionsItemSelected, whose
	    		// result is returned.
	    		break;
	    	default:
	    		
	    }
	
	    return super.onOptionsItemSelected(item);
	}

    /**
     * Background Async Task to delete the item
     * */
    class AttemptDelete extends AsyncTask<String, String, String> {

    	boolean failure = false;

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		// Each run creates a new dialog in the shared pDialog field, which onPostExecute
    		// dismisses.
    		pDialog = new ProgressDialog(EditOptionActivity.this);
    		pDialog.setMessage(getResources().getString(R.string.save_status));
    		pDialog.setIndeterminate(false);
    		pDialog.setCancelable(false);
    		pDialog.show();
    	}

    	/**
    	 * Deleting the item
    	 * */
    	protected String doInBackground(String... args) {
    		try {

    			HashMap<String, String> user = new HashMap<String, String>();
    			user = db.getUserDetails();

    			String[] nameValue = new String[2];

    			nameValue[0] = "username";
    			// The request identifies the user by username and the entry by the item's Id; this
    			// task is started only from the delete menu, which exists only when item is
    			// non-null.
    			nameValue[1] = user.get("username").toString();
    			
    			String[] nameValue1 = new String[2];

    			nameValue1[0] = "itemid";
    			nameValue1[1] = item.get("Id").toString();
    			
    			List<NameValuePair> params = new ArrayList<NameValuePair>();
    			params.add(new BasicNameValuePair(nameValue[0], nameValue[1]));
    			params.add(new BasicNameValuePair(nameValue1[0], nameValue1[1]));

    			// getting JSON Object
    			JSONObject json;
    			// A null reply means no response was parsed; otherwise the ErrorCode field is
    			// passed on as-is.
    			json = jsonParser.makeHttpRequest(DELETE_URL, "GET", params);

    			// check for the error code
    			if (json != null) {
    				return json.getString("ErrorCode");
    			} else {
    				return null;
    			}

    		} catch (JSONException e) {
    			e.printStackTrace();
    			// A malformed reply maps to "ERR1000", which is non-null but not "0", so
    			// onPostExecute reports it as a failed request.
    			return "ERR1000";
    		}

    	}

    	/**
    	 * After completing background task Dismiss the progress dialog
    	 * **/
		protected void onPostExecute(String result) {
    		pDialog.dismiss();
			// A null result means no reply; the message then depends on whether the device is
			// online, so a server problem is told apart from lost connectivity.
			if (result != null) {
				if (result.equals("0")) {
						String text = getResources().getString(R.string.deleteditem);
	    				Toast toast = Toast.makeText(getApplicationContext(), 
	    						text, Toast.LENGTH_LONG);
	    				toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
	    				toast.show();
						finish();
			        	overridePendingTransition(0, 0);
				} else {
					// Any code other than "0" is turned into text by Errors.getError, and the
					// screen stays open.
					Toast toast = Toast.makeText(getApplicationContext(), Errors.getError(result, getApplicationContext()), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
					toast.show();
				}
			} else {
				if (UserFunctions.isOnline(getApplicationContext())) {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
					toast.show();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
					toast.show();
				}
			}
    	}

    }

	public boolean checkFields() {
    	// Only the title field is required; empty amounts are sent as "0,00" by AttemptSend.
    	if (tit.getText().toString().equals("")) {
			Toast toast = Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
			toast.show();
    		return false;
    	} else {
    		return true;
    	}
	}

	/**
     * Background Async Task to save the item
     * */
    class AttemptSend extends AsyncTask<String, String, String> {

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		pDialog = new ProgressDialog(EditOptionActivity.this);
    		pDialog.setMessage(getResources().getString(R.string.save_status));
    		pDialog.setIndeterminate(false);
    		// Like delete, the save dialog cannot be cancelled, so no second request starts while
    		// one is running.
    		pDialog.setCancelable(false);
    		pDialog.show();
    	}

    	/**
    	 * Saving the item
    	 * */
    	protected String doInBackground(String... args) {
    		try {
    			
				HashMap<String, String> user = new HashMap<String, String>();
				user = db.getUserDetails();
				
				// PID "0" is sent in add mode; edit mode sends the item's Id.
				String PID = "0";
				if (item != null) {
					PID = item.get("Id").toString();
				}
    			
    			// Empty amount fields default to "0,00"; otherwise the text is sent unchanged,
    			// with whatever decimal separator was typed.
    			String pr = "0,00";
    			if (!pri.getText().toString().equals("")) {
    				pr = pri.getText().toString();
    			}
    			String pr2 = "0,00";
    			if (!pri2.getText().toString().equals("")) {
    				pr2 = pri2.getText().toString();
    			}

    			String[] nameValue = new String[2];

    			nameValue[0] = "username";
    			nameValue[1] = user.get("username").toString();
    			String[] nameValue2 = new String[2];
    			
    			nameValue2[0] = "companyid";
    			nameValue2[1] = user.get("companyid").toString();

    			String[] nameValue4 = new String[2];

    			nameValue4[0] = "itemid";
    			nameValue4[1] = PID;
    			
    			String[] nameValue5 = new String[2];

    			nameValue5[0] = "zip";
    			nameValue5[1] = tit.getText().toString();
    			
    			String[] nameValue6 = new String[2];

    			nameValue6[0] = "ordercost";
    			nameValue6[1] = pr;
    			
    			String[] nameValue7 = new String[2];

    			nameValue7[0] = "minordercost";
    			nameValue7[1] = pr2;

    			// Six GET parameters in order: username, companyid, itemid, zip from the title
    			// field, ordercost and minordercost.
    			List<NameValuePair> params = new ArrayList<NameValuePair>();
    			params.add(new BasicNameValuePair(nameValue[0], nameValue[1]));
    			params.add(new BasicNameValuePair(nameValue2[0], nameValue2[1]));
    			params.add(new BasicNameValuePair(nameValue4[0], nameValue4[1]));
    			params.add(new BasicNameValuePair(nameValue5[0], nameValue5[1]));
    			params.add(new BasicNameValuePair(nameValue6[0], nameValue6[1]));
    			params.add(new BasicNameValuePair(nameValue7[0], nameValue7[1]));

    			// getting JSON Object
    	        JSONParser jsonParser = new JSONParser();
    			JSONObject json;
    			json = jsonParser.makeHttpRequest(MODIFY_URL, "GET", params);

    			// check for the error code
    			if (json != null) {
    				return json.getString("ErrorCode");
    			} else {
    				return null;
    			}

    		} catch (JSONException e) {
    			e.printStackTrace();
    			// A JSON error returns ERR1000, which onPostExecute reports as such.
    			return "ERR1000";
    		}

    	}

    	/**
    	 * After completing background task Dismiss the progress dialog
    	 * **/
		protected void onPostExecute(final String result) {
    		pDialog.dismiss();
			if (result != null) {
				// "0" closes the screen; any other code is shown and leaves the screen open.
				if (result.equals("0")) {
						String text = getResources().getString(R.string.editsaved);
	    				Toast toast = Toast.makeText(getApplicationContext(), 
	    						text, Toast.LENGTH_LONG);
	    				toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
	    				toast.show();
						finish();
			        	overridePendingTransition(0, 0);
				} else if (result.equals("ERR101")) {
					Toast toast = Toast.makeText(getApplicationContext(), 
							getResources().getString(R.string.ERR101), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
					toast.show();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), Errors.getError(result, getApplicationContext()), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
					toast.show();
				}
			} else {
				// A null reply always shows this fixed short message, without the online check
				// AttemptDelete makes.
				Toast toast = Toast.makeText(getApplicationContext(), "Geen internetverbinding", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 100);
				toast.show();
			}
    	}

    }
    
    /**
     * Fetches the configured background image off the main thread and sets it on the back layout.
     */
    class AttemptBackground extends AsyncTask<String, String, Drawable> {

    	boolean failure = false;

    	/**
    	 * Loading the background image
    	 * */
    	protected Drawable doInBackground(String... args) {
			// Rereads the preference here instead of using the activity's settings field.
			SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
	    	String backgroundimage = settings.getString("generalbackgroundimage", null);
    		try {
				// An IOException yields null, which onPostExecute still applies, leaving back
				// without a background.
				return UserFunctions.drawableFromUrl(backgroundimage);
			} catch (IOException e) {
			}
    		return null;
    		
    	}

    	protected void onPreExecute() {
    	}
    	
    	/**
    	 * Sets the loaded image as background
    	 * **/
		protected void onPostExecute(final Drawable drawable) {
		    // setBackground exists only from API 16 (Jelly Bean), so older devices use
		    // setBackgroundDrawable.
		    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
		    	back.setBackgroundDrawable(drawable);
		    } else {
		    	back.setBackground(drawable);
		    }
    	}

    }
    
}
