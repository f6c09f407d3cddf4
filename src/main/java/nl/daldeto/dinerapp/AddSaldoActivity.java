/*
 * Collects a saldo (day-discount) entry and sends it to a web service. The inputs are an amount
 * and a receipt text, with the date defaulting to today and the percentage coming from the
 * launching intent. The activity is started with the "perc" and optional "pass" extras. setupView
 * builds and styles the form from the "SETTINGS" preferences, then hides the date, percentage and
 * picture controls. The send button, a tap on the draggable floating button, or the password-gated
 * confirm button runs AttemptSend. Its success path either opens the confirm dialogs (which set
 * choice and run AttemptConfirm), uploads a picked picture through SaveImage, or finishes. itemid
 * from the send response is shared by the upload and confirm requests.
 */
package nl.daldeto.dinerapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.AttemptButtonBackground;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.ImageLoaderColor;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.MultipartEntity;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener itself so the floating button built in showButton can use the
 * activity as its touch listener for both dragging and tapping.
 */
public class AddSaldoActivity extends Activity implements View.OnTouchListener{
	LinearLayout back;
	EditText amount, bon;
	/**
	 * Static so the static DatePickerFragment1 can update it; AttemptSend sends this value as
	 * "date" instead of reading the date field.
	 */
	static String datestr;
	EditText date;
	EditText perc;
	/**
	 * Taken from the "perc" extra and sent unchanged as the "perc" parameter; stays null when the
	 * extra is missing, empty or the text "null".
	 */
	String percstr;
	ImageView pic;
	TextView textnoimage;
	String photostring;
	/**
	 * Last bitmap produced by decodeUri; SaveImage uploads it only while changephoto is true.
	 */
	Bitmap image;
	/**
	 * Set after a picture is loaded in onActivityResult and cleared by the delete button; decides
	 * whether a successful send also uploads the image.
	 */
	boolean changephoto;
	public ImageLoader imageLoader;
	ProgressDialog pDialog;
	DatabaseHandler db;
	Bundle extras;
	JSONObject obj;
	/**
	 * Send endpoint called by AttemptSend; the next URL receives the multipart image upload in
	 * SaveImage.
	 */
	String MODIFY_URL = UserFunctions.getWebserviceUrl("GetSendSaldo"); 
	String IMAGE_URL = UserFunctions.getWebserviceUrl("PostSaldo"); 
	/**
	 * File Uri handed to the camera as EXTRA_OUTPUT; onActivityResult falls back to it when the
	 * result intent carries no data Uri.
	 */
	Uri mMakePhotoUri;
	String title;
	/**
	 * True only when a non-empty "pass" extra arrived; it shows the confirm button and lets it
	 * open the password dialog.
	 */
	Boolean password = false;
	String pass;
	/**
	 * "MessageId" from the send response; ties the later image upload and the confirmation to the
	 * created record.
	 */
	String itemid;
	/**
	 * Screen width and height in pixels, set in showHeaderLogo and again in showButton; onTouch
	 * uses them for the tap threshold and drag limits.
	 */
	int height;
	int width;
	/**
	 * Confirmation endpoint used by AttemptConfirm.
	 */
	String LIST_URL2 = UserFunctions.getWebserviceUrl("GetSaldoConfirmSure");
	JSONParser jsonParser = new JSONParser();
	/**
	 * Becomes true only after the right password is entered; once set, a successful send opens
	 * showAlert instead of finishing.
	 */
	Boolean accord = false;
	/**
	 * Reason code sent as "choice": 1 from the first confirm dialog, 2 to 4 from the reasons in
	 * showAlert2.
	 */
	int choice;
	SharedPreferences settings;
	Boolean showTitleBelow = true;
	Boolean showHeader = true;
	/**
	 * Top padding applied when the header is hidden, and also subtracted from the lowest drag
	 * position of the floating button; stays 0 when the header is shown.
	 */
	int headerPadding;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// All view setup lives in setupView so onCreate only chains to it.
		setupView();
	}

	/**
	 * Builds and styles the form and wires its buttons. setGeneral must run before setContentView
	 * because it may call requestFeature, which Android rejects once content is set. The settings
	 * field it loads is read throughout the rest of this method.
	 */
	public void setupView() {

		setGeneral();
		setContentView(R.layout.activity_sendsaldo);
		setBackground();

		// Defaults to false, so the title goes to the action bar unless the setting is stored as
		// true.
		showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);

		// The intent must carry extras; the "perc" and "pass" checks below call getString on this
		// bundle directly.
		extras = getIntent().getExtras();

		title = getResources().getString(R.string.daydiscount);

		amount = (EditText) findViewById(R.id.amount);
		date = (EditText) findViewById(R.id.date);
		bon = (EditText) findViewById(R.id.bon);
		perc = (EditText) findViewById(R.id.perc);

		TextView datetext = (TextView)findViewById(R.id.datetext);
		TextView amounttext = (TextView)findViewById(R.id.amounttext);
		TextView eurotext = (TextView)findViewById(R.id.eurotext);
		TextView perctext = (TextView)findViewById(R.id.perctext);
		TextView disctext = (TextView)findViewById(R.id.disctext);
		TextView bontext = (TextView)findViewById(R.id.bontext);

		// Accepts the percentage only when it is present, not the literal text "null" and not
		// empty; it is then shown in the read-only perc field.
		if (extras.getString("perc") != null && !extras.get("perc").toString().equals("null") && !extras.get("perc").toString().equals("")) {
			percstr = extras.get("perc").toString();
			perc.setText(percstr);
		}
		// Same three checks for the password; a usable value turns on the password flow used by
		// the confirm button.
		if (extras.getString("pass") != null && !extras.get("pass").toString().equals("null") && !extras.get("pass").toString().equals("")) {
			password = true;
			pass = extras.get("pass").toString();
		}

		// Either the action bar shows the full title, or the action bar title is blanked and the
		// composed text is kept in title for showTitleBelow to display.
		if(!showTitleBelow){
			setTitle(title+" "+percstr+getResources().getString(R.string.discount));
		}
		else{
			title = title+" "+percstr+getResources().getString(R.string.discount);
			setTitle("");
		}

		// Not focusable, so the percentage received from the intent cannot be edited here.
		perc.setFocusable(false);

		/*
		 * 
		 * TEXT COLOR
		 * 
		 */

		amount.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		date.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		bon.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		perc.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

		datetext.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		amounttext.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		eurotext.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		perctext.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		disctext.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		bontext.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

		
		/*
		 * 
		 * STYLE
		 * 
		 */
		 
		if(settings.contains("textfont") && !settings.getString("textfont", null).equals("")){
			// The font is applied only when the file exists, the stored name is longer than 4
			// characters and read permission is granted; otherwise the default typeface stays.
			File tf=new File("/sdcard/Fonts/"+ settings.getString("textfont", null));
			if (tf.exists() && settings.getString("textfont", null).length()>4)
				if (UserFunctions.readFilePermission(getApplicationContext())){
					Typeface typeFace=Typeface.createFromFile(tf);
					amount.setTypeface(typeFace);
					date.setTypeface(typeFace);
					perc.setTypeface(typeFace);
					bon.setTypeface(typeFace);
					datetext.setTypeface(typeFace);
					amounttext.setTypeface(typeFace);
					eurotext.setTypeface(typeFace);
					perctext.setTypeface(typeFace);
					disctext.setTypeface(typeFace);
					bontext.setTypeface(typeFace);
				}
		}

		// The stored size must be an integer string; a value of 0 or less leaves every view at its
		// layout size.
		if (settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null)) > 0){
			amount.setTextSize((float) Integer.parseInt(settings.getString("textfontsize", null)));
			date.setTextSize((float) Integer.parseInt(settings.getString("textfontsize", null)));
			perc.setTextSize((float) Integer.parseInt(settings.getString("textfontsize", null)));
			bon.setTextSize((float) Integer.parseInt(settings.getString("textfontsize", null)));
			datetext.setTextSize((float) Integer.parseInt(settings.getString("textfontsize", null)));
			amounttext.setTextSize((float) Integer.parseInt(settings.getString("textfontsize", null)));
			eurotext.setTextSize((float) Integer.parseInt(settings.getString("textfontsize", null)));
			perctext.setTextSize((float) Integer.parseInt(settings.getString("textfontsize", null)));
			disctext.setTextSize((float) Integer.parseInt(settings.getString("textfontsize", null)));
			bontext.setTextSize((float) Integer.parseInt(settings.getString("textfontsize", null)));
		}

		/*
		 * 
		 * PICTURE BUTTONS
		 * 
		 */
		
		pic = (ImageView) findViewById(R.id.pic);
		textnoimage = (TextView)findViewById(R.id.textnoimage);
		photostring = "true";

		Button editpicButton = (Button)findViewById(R.id.editpic);
		editpicButton.setOnClickListener(new View.OnClickListener(){
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v){
				// The chooser offers the gallery picker as its main intent and the camera as an
				// extra initial intent; request code 1 is what onActivityResult matches.
				Intent gallery = new Intent();
				gallery.setType("image/*");
				gallery.setAction(Intent.ACTION_GET_CONTENT);

				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its full-size photo to this file because its result intent may
				// have no data Uri; the Uri is kept for that fallback.
				File file = UserFunctions.createImageFile();
				mMakePhotoUri = Uri.fromFile(file);
				camera.putExtra(MediaStore.EXTRA_OUTPUT, mMakePhotoUri);

				Intent chooserIntent = Intent.createChooser(gallery, getResources().getString(R.string.selectpic));
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { camera });
				startActivityForResult(chooserIntent, 1);
			}
		});
		UserFunctions.styleButton(editpicButton, getApplicationContext());
		new AttemptButtonBackground(editpicButton, getApplicationContext()).execute();

		Button delpicButton = (Button)findViewById(R.id.delpic);
		delpicButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){						 
				// Clears the preview and changephoto so a later send skips the upload; the image
				// field still holds the old bitmap but is no longer sent.
				pic.setImageDrawable(null);
				textnoimage.setVisibility(View.VISIBLE);
				photostring = "false";
				changephoto = false;
			}
		});
		UserFunctions.styleButton(delpicButton, getApplicationContext());
		new AttemptButtonBackground(delpicButton, getApplicationContext()).execute();

		/*
		 * 
		 * SEND,CONFIRM BUTTONS
		 * 
		 */

		Button customButton = (Button)findViewById(R.id.send);
		UserFunctions.styleButton(customButton, getApplicationContext());
		new AttemptButtonBackground(customButton, getApplicationContext()).execute();

		customButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){

				// Sends only when date and amount are non-empty; checkFields shows the toast
				// otherwise.
				if (checkFields()){
					new AttemptSend().execute();
				}
			}
		});

		Button confirmButton = (Button)findViewById(R.id.confirm);
		UserFunctions.styleButton(confirmButton, getApplicationContext());
		new AttemptButtonBackground(confirmButton, getApplicationContext()).execute();

		confirmButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){

				if (checkFields()){
					// Runs only when a password was supplied; without one the button is hidden
					// further down anyway.
					if (password){
						showAction();
					}
				}
			}
		});
		
		if(!password){
			confirmButton.setVisibility(View.GONE);
		}
		
		// Every finger-down opens the date picker; returning false lets the EditText still handle
		// the touch itself.
		date.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					DialogFragment newFragment = new DatePickerFragment1();
					newFragment.show(getFragmentManager(), "datePicker");
				}
				return false;
			}
		});

		// The initial date is today with zero-padded day and month (dd-MM-yyyy); datestr is seeded
		// from it so a send works without using the picker.
		DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		Calendar cal = Calendar.getInstance();
		date.setText(dateFormat.format(cal.getTime()));
		datestr = date.getText().toString();

		// Text background colour set means labels get 15 dp side padding, and the receipt label
		// also 15 dp below; the key must exist, as getString defaults to null here.
		if (!settings.getString("textbackgroundcolor", null).equals("")){
			datetext.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0, (int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0);
			amounttext.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0, (int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0);
			perctext.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0, (int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0);
			bontext.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0, (int) UserFunctions.dipToPixels(getApplicationContext(), 15), (int) UserFunctions.dipToPixels(getApplicationContext(), 15));
		}
		// Hides the picture, date and percentage controls; the date and percentage values prepared
		// above are still sent by AttemptSend.
		editpicButton.setVisibility(View.GONE);
		delpicButton.setVisibility(View.GONE);
		pic.setVisibility(View.GONE);
		textnoimage.setVisibility(View.GONE);
		datetext.setVisibility(View.GONE);
		date.setVisibility(View.GONE);
		perctext.setVisibility(View.GONE);
		disctext.setVisibility(View.GONE);
		perc.setVisibility(View.GONE);
		// The floating button is added after the content view exists, and the title-below view
		// uses the title composed earlier.
		showButton();
		showTitleBelow();
	}

	/**
	 * Loads "SETTINGS" and styles the action bar. With the header hidden it applies an overlay
	 * style and transparent bar backgrounds so the content can sit beneath the bar. It also
	 * creates db, which both network tasks read the user from.
	 */
	public void setGeneral() {

		settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);

		if(showHeader){
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		}
		else{
			getTheme().applyStyle(R.style.ConOver, true);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			// "#00000000" parses to alpha 0, so the action bar and its stacked bar become fully
			// transparent.
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);

		db = new DatabaseHandler(getApplicationContext()); 
		
		UserFunctions.setHeader(getApplicationContext(),findViewById(android.R.id.content).getRootView()); 
		
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}

	/**
	 * Sets the page background colour, the optional remote background image, the top padding when
	 * the header is hidden and the optional text-area colour, then adds the header logo. It needs
	 * the layout set, since it looks up R.id.back, scroll and subscreen.
	 */
	public void setBackground(){

		back = (LinearLayout)findViewById(R.id.back);

		// A non-empty image setting starts AttemptBackground, which later sets the downloaded
		// drawable on back; the key must exist, as getString defaults to null.
		if(!settings.getString("generalbackgroundimage", null).equals("")){
			((ScrollView)findViewById(R.id.scroll)).setBackgroundColor(getResources().getColor(R.color.trans));
			new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		ViewGroup idScreen = (ViewGroup)findViewById(R.id.scroll);
		idScreen.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
		
		if(!showHeader){
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// Padding is the screen height divided by "heightheader", e.g. 1920 / 8 = 240 px; the
			// stored value must be non-zero.
			headerPadding = size.y/settings.getInt("heightheader", 0);
			idScreen.setPadding(0, headerPadding, 0, 0);
		}
		
		if(!settings.getString("textbackgroundcolor", null).equals("")){
			LinearLayout idTextBackground = (LinearLayout)findViewById(R.id.subscreen);
			idTextBackground.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
		}
		
		// Runs last so the logo view is added to R.id.root after the layout is in place.
		showHeaderLogo();
	}

	 /**
	  * When showTitleBelow is on, the titlebelow view is styled from the showtitlebelow* settings
	  * and filled with title. In that case every one of those keys must exist, since each is read
	  * with a null default and parsed or compared directly. Otherwise the view is hidden.
	  */
	 public void showTitleBelow(){

		TextView titlebelowTextView = (TextView)findViewById(R.id.titlebelow);

		if(showTitleBelow){

			if (!settings.getString("showtitlebelowfont", null).equals("")){
				File tf=new File("/sdcard/Fonts/"+ settings.getString("showtitlebelowfont", null));
				if (tf.exists() && settings.getString("showtitlebelowfont", null).length()>4)
					if (UserFunctions.readFilePermission(getApplicationContext()))
						titlebelowTextView.setTypeface(Typeface.createFromFile(tf));
			}

			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0)
				titlebelowTextView.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
			else
				titlebelowTextView.setVisibility(View.GONE);

			titlebelowTextView.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));  	

			GradientDrawable.Orientation gradientorientation;
			if(settings.getString("showtitlebelowgradient", null).equals("1"))
				gradientorientation = GradientDrawable.Orientation.LEFT_RIGHT;
			else
				gradientorientation = GradientDrawable.Orientation.TOP_BOTTOM;

			// Each colour is 6 hex digits; subtracting 16777216 turns the 24-bit value into an
			// opaque ARGB int, e.g. "FF0000" is 16711680 and minus 16777216 gives -65536, which is
			// 0xFFFF0000.
			GradientDrawable gradient = new GradientDrawable(gradientorientation,
					new int[] { Integer.parseInt(settings.getString("showtitlebelowback", null),16)-16777216,
					Integer.parseInt(settings.getString("showtitlebelowback1", null),16)-16777216 });
			// A stored "00000000" replaces the parsed colours with two fully transparent stops,
			// giving the title no background fill.
			if(settings.getString("showtitlebelowback", null) != null)
				if(settings.getString("showtitlebelowback", null).equals("00000000"))
					gradient = new GradientDrawable(gradientorientation,
							new int[] { 0, 0 });

			// "1" rounds the corners with a fixed 10 px radius; any other value keeps square
			// corners.
			if(settings.getString("showtitlebelowcorner", null).equals("1"))
				gradient.setCornerRadius(10f);

			gradient.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), 
					Integer.parseInt(settings.getString("showtitlebelowbordercolor", null),16)-16777216);

			// Alignment 0, 1 and 2 map to left, centre and right; any other number keeps the
			// view's existing gravity.
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0)
				titlebelowTextView.setGravity(Gravity.LEFT);
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1)
				titlebelowTextView.setGravity(Gravity.CENTER);	
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2)
				titlebelowTextView.setGravity(Gravity.RIGHT);

			// Side margin is the submenu margin setting plus 10 dp and vertical margin is 20 dp,
			// e.g. a setting of 5 gives 15 dp at each side.
			int paddingleftright  = Math.round(UserFunctions.dipToPixels(getApplicationContext(), (settings.getInt("submenumarginleftright", 0)+10)));
			int paddingtopbottom  = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));

			LinearLayout.LayoutParams titlebelow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			titlebelow.setMargins(paddingleftright, paddingtopbottom, paddingleftright, paddingtopbottom);

			titlebelowTextView.setLayoutParams(titlebelow);
			UserFunctions.setBg(titlebelowTextView, gradient);       						 
			titlebelowTextView.setText(title);
			titlebelowTextView.setVisibility(View.VISIBLE);  
		}
		else
			titlebelowTextView.setVisibility(View.GONE);
	}

	/**
	 * Pads the action bar home icon and lays a full-width logo image over R.id.root. All four icon
	 * paddings are percentages of the screen width, e.g. width 1080 and a setting of 5 give 54 px.
	 */
	public void showHeaderLogo(){

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		int headerpaddingleft = (size.x*settings.getInt("headerpaddingleft", 0)/100);
		int headerpaddingtop = (size.x*settings.getInt("headerpaddingtop", 0)/100);
		int headerpaddingright = (size.x*settings.getInt("headerpaddingright", 0)/100);
		int headerpaddingbottom = (size.x*settings.getInt("headerpaddingbottom", 0)/100);

		ImageView iconView = (ImageView)findViewById(android.R.id.home);
		iconView.setPadding(headerpaddingleft, headerpaddingtop, headerpaddingright, headerpaddingbottom);

		// _root and _view are shared with showButton, which later reassigns both.
		_root = (ViewGroup) findViewById(R.id.root);

		_view = new ImageView(this);
		String urlheaderlogo = settings.getString("logoheader", null);

		width = size.x;
		height = size.y;

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = 0;
		// The logo's top margin is the raw "headerpaddingtop" setting minus 14, in pixels and not
		// scaled by screen size.
		layoutParams.topMargin = settings.getInt("headerpaddingtop", 0)-14;
		_view .setAdjustViewBounds(true);
		_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		_view.setBackgroundColor(UserFunctions.getColor(null));
		ImageLoader loader = new ImageLoader(getApplicationContext());
		// The "logoheader" value is passed to ImageLoader as the image address for this view.
		loader.DisplayImage(urlheaderlogo, _view);
		_view .setLayoutParams(layoutParams);
		_root.addView(_view);
	}

	/**
	 * Adds the floating action button to R.id.root as a square of one fifth of the screen width at
	 * the right edge. It shows the "flybuttonimagemail" image when set, or else a styled shape
	 * with a tinted mail icon. Its touches go to onTouch.
	 */
	public void showButton(){

		_root = (ViewGroup) findViewById(R.id.root);
		_view = new ImageView(this);

		// A local copy of the same "SETTINGS" preferences; it shadows the field within this
		// method.
		SharedPreferences settings = AddSaldoActivity.this.getSharedPreferences("SETTINGS", 0);
		String image = settings.getString("flybuttonimagemail", null);

		boolean imagebool = true;
		// An empty image setting switches to the drawn shape; the key must exist, since equals is
		// called on the stored value.
		if(image.equals(""))
			imagebool = false;

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		width = size.x;
		height = size.y;

		// Size and position follow the screen width, e.g. width 1080 gives a 216 px square whose
		// left margin is 1080 - 216 - 15 = 849.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width/5, width/5);
		_view .setPadding(15, 15, 15, 15);

		layoutParams.leftMargin = width-width/5-15;
		// The vertical position is a percentage of the screen height from getFlyButtonHeight, e.g.
		// 80 on a 1920 px screen gives 1536.
		layoutParams.topMargin = size.y*UserFunctions.getFlyButtonHeight(getApplicationContext())/100;
		layoutParams.bottomMargin = -250;
		layoutParams.rightMargin = -width/5;

		if(imagebool){

			_view.setBackgroundColor(UserFunctions.getColor(null));
			String imageUrl = UserFunctions.getUrl(image);
			ImageLoaderColor loader = new ImageLoaderColor(getApplicationContext());

			// A non-empty icon colour is passed on as a tint for the image; otherwise null is
			// passed.
			if(!settings.getString("flybuttoncoloricon", null).equals("")){
				loader.DisplayImage(imageUrl, _view, settings.getString("flybuttoncoloricon", null));
			}
			else{
				loader.DisplayImage(imageUrl, _view, null);
			}
		}
		else{
			// Without an image the button is a rounded rectangle whose corner, fill, border width
			// and border colour all come from settings, each required to be present and parseable.
			GradientDrawable gd = new GradientDrawable();
			gd.setCornerRadius(Integer.parseInt(settings.getString("flybuttoncorner", null)));
			gd.setColor(UserFunctions.getColor(settings.getString("flybuttoncolor", null)));
			gd.setStroke(Integer.parseInt(settings.getString("flybuttonborder", null)), UserFunctions.getColor(settings.getString("flybuttonbordercolor", null)));
			UserFunctions.setBg(_view, gd);  

			// set default icon
			Drawable d = getResources().getDrawable(R.drawable.ic_mail);
			// SRC_ATOP recolours the mail icon with the configured icon colour while keeping its
			// shape.
			d.setColorFilter(UserFunctions.getColor(settings.getString("flybuttoncoloricon", null)), PorterDuff.Mode.SRC_ATOP);
			_view.setImageDrawable(d);
		}
		_view.setLayoutParams(layoutParams);
		// The activity, as OnTouchListener, handles both drag and tap for this view.
		_view.setOnTouchListener(this);
		_root.addView(_view);
	}

	/**
	 * On finger-down it stores the offset between finger and button and the start point. Moves
	 * reposition the button within the screen. On lift, a movement under width/80 in both axes
	 * counts as a tap and sends like the send button. Returning true keeps the rest of the gesture
	 * coming to this listener.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			// The offset keeps the button's corner at the same distance from the finger while
			// dragging, instead of jumping to the touch point.
			_xDelta = X - lParams.leftMargin;
			_yDelta = Y - lParams.topMargin;
			// The start point is compared at lift time to tell a tap from a drag.
			_xOld = X;
			_yOld = Y;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_UP:
			int xdif = _xOld-X;
			int ydif = _yOld-Y;
			// check if not moved
			if(xdif < width/80 && ydif < width/80 && xdif > -width/80 && ydif > -width/80){
				// check if fields are not empty
				if(checkFields()){
					// send data to server
					new AttemptSend().execute();
				}
			}
			break;           
		case MotionEvent.ACTION_MOVE:
			// The root's params are cast to LinearLayout params, so R.id.root must sit in a
			// LinearLayout; its margins bound the drag.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _root.getLayoutParams();
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			int xx = X - _xDelta;
			int yy = Y - _yDelta;
			// check if out of screen range x
			if(xx < -params.leftMargin){
				xx = -params.leftMargin;
			}
			if(xx > width-width/5-params.leftMargin){
				xx = width-width/5-params.leftMargin;
			}
			// check if out of screen range y
			if(yy < -params.topMargin){
				yy = -params.topMargin;
			}
			// The lowest position subtracts the button size, twice the root bottom margin, the
			// header padding and 40 px, e.g. 1920 - 216 - 0 - 240 - 40 = 1424.
			if(yy > height-width/5-(params.bottomMargin*2)-headerPadding-40){
				yy = height-width/5-(params.bottomMargin*2)-headerPadding-40;
			}
			layoutParams.leftMargin = xx;
			layoutParams.topMargin = yy;
			// Right and bottom margins are reset to -250 on every move, the same negative bottom
			// value showButton set initially.
			layoutParams.rightMargin = -250;
			layoutParams.bottomMargin = -250;
			view.setLayoutParams(layoutParams);
			break;
		}
		// Redraws the root after any event so the moved button appears at once.
		_root.invalidate();
		return true;
	}
	private int _xDelta;
	private int _yDelta;
	ImageView _view;
	ViewGroup _root;
	private int _xOld;
	private int _yOld;

	/**
	 * Requires a non-empty date and then a non-empty amount; either failure shows the same
	 * empty-fields toast near the top and returns false. The receipt text is optional.
	 */
	public boolean checkFields(){
		if (date.getText().toString().equals("")){
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
			return false;
		}
		else if (amount.getText().toString().equals("")){
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
			return false;
		}
		return true;
	}

	/**
	 * Handles the picker result for request code 1 only. A gallery pick supplies a data Uri; a
	 * camera shot may not, so the stored camera file Uri is used instead. A failed decode is only
	 * logged and leaves changephoto unchanged.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			Uri selectedImageUri;
			if(imageReturnedIntent != null && imageReturnedIntent.getData() != null) {
				selectedImageUri = imageReturnedIntent.getData();
			} 
			else {
				selectedImageUri = mMakePhotoUri;
			}

			if(selectedImageUri != null){
				try {
					// The picture is downsampled by decodeUri before display, and changephoto is
					// set only after the bitmap is set.
					pic.setImageBitmap(decodeUri(selectedImageUri));	
					changephoto = true;
					textnoimage.setVisibility(View.GONE);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Asks for the password in a dialog and compares it exactly with the "pass" extra. A match
	 * sets accord and runs AttemptSend; a mismatch shows the ERR104 message. Cancel does nothing.
	 */
	private void showAction() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getResources().getString(R.string.password));

		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		// Masks the typed characters as a password field.
		input.setTransformationMethod(PasswordTransformationMethod.getInstance());
		alert.setView(input);

		alert.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				Editable value = input.getText();
				if (pass.equals(value.toString())){
					accord = true;
					new AttemptSend().execute();
				}
				else{
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR104), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
			}
		});

		alert.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {

				// Canceled.
			}
		});

		AlertDialog dialog = alert.show();
		// Opens the soft keyboard with the dialog so the password can be typed at once.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * Asks whether to confirm the saldo after a successful send with accord set. The positive
	 * answer sends choice 1; the neutral answer moves on to showAlert2. Not cancelable, so the
	 * user must pick one.
	 */
	public void showAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.saldo));
		builder.setMessage(getResources().getString(R.string.confirm_saldo_sure))   
		.setCancelable(false)  
		.setNeutralButton(getResources().getString(R.string.saldo_no_confirm), new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int id) {  
				showAlert2();
			}  
		}) 
		.setPositiveButton(getResources().getString(R.string.saldo_yes_confirm), new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {		    		
				choice = 1;
				new AttemptConfirm().execute();
			}  
		});  
		builder.show();  
	}

	/**
	 * Offers three reasons, each of which starts AttemptConfirm: neutral sends choice 3, negative
	 * sends 2 and positive sends 4. Not cancelable, like showAlert.
	 */
	public void showAlert2(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.saldo));
		builder.setMessage(getResources().getString(R.string.confirm_reason))   
		.setCancelable(false)  
		.setNeutralButton(getResources().getString(R.string.saldo_reason3), new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int id) {  
				choice = 3;
				new AttemptConfirm().execute();	
			}  
		}) 
		.setNegativeButton(getResources().getString(R.string.saldo_reason1), new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {		    		
				choice = 2;
				new AttemptConfirm().execute();
			}  
		})
		.setPositiveButton(getResources().getString(R.string.saldo_reason2), new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {		    		
				choice = 4;
				new AttemptConfirm().execute();
			}  
		});
		builder.show();  
	}

	/**
	 * Downloads the "generalbackgroundimage" drawable off the UI thread and sets it as the
	 * background of back. An IOException gives null, which clears that background.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Drawable doInBackground(String... args) {

			SharedPreferences prefs = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
			String url = prefs.getString("generalbackgroundimage", null);
			try {
				return UserFunctions.drawableFromUrl(url);
			} catch (IOException e) {
				return null;
			}
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		protected void onPostExecute(Drawable draw) {
			// set background image
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				back.setBackgroundDrawable(draw);
			}
			else {
				back.setBackground(draw);
			}
		}
	}

	/**
	 * Decodes in two passes. The first reads only the bounds; the second decodes with a
	 * power-of-two inSampleSize. The scale doubles while both halved sides stay at least 100, e.g.
	 * 1600x1200 steps to 800x600, 400x300 and 200x150, then 100x75 stops, so scale is 8. The
	 * stream is opened twice because the first pass consumes it. The result is also kept in image
	 * for the upload.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(selectedImage);
		BitmapFactory.decodeStream(in, null, o);
		UserFunctions.closeStream(in);
		final int REQUIRED_SIZE = 100;
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		InputStream in2 = getContentResolver().openInputStream(selectedImage);
		image = BitmapFactory.decodeStream(in2, null, o2);
		UserFunctions.closeStream(in2);
		return image;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Tints the action bar icons with the configured header icon colour; returning true keeps the
	 * menu shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Color the action bar icons.
		MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);
		return true;
	}

	/**
	 * Home closes the screen without a transition. The message action opens
	 * MessageChooseTemplateActivity and then also reaches super, as that case has no return.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			overridePendingTransition(0, 0);
			return true;

		case R.id.action_message:
			Intent i = new Intent(getApplicationContext(), MessageChooseTemplateActivity.class);
			startActivity(i);
			overridePendingTransition(0, 0); 
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Static fragment, so it reaches the form through getActivity and a cast; it must be shown by
	 * an AddSaldoActivity.
	 */
	public static class DatePickerFragment1 extends DialogFragment
	implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog datepicker = new DatePickerDialog(getActivity(), this, year, month, day);
			// The minimum date is the current moment, so days before today cannot be picked.
			datepicker.getDatePicker().setMinDate(c.getTimeInMillis());
			return datepicker;
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			// DatePicker months are 0-based, hence +1; day and month are written without zero
			// padding, e.g. day 5 of month index 2 gives "5-3-" plus the year.
			String date_selected = day + "-" +  (month+1) + "-" + year;
			AddSaldoActivity activity = (AddSaldoActivity) getActivity();
			activity.date.setText(date_selected);
			// Updates the static datestr that AttemptSend sends.
			datestr = activity.date.getText().toString();
		}
	}

	/**
	 * Uploads only when a picture was chosen; SaveImage then shows the result and finishes the
	 * activity.
	 */
	public void sendMes(){
		if (changephoto){
			new SaveImage().execute(image);
		}
	}

	/**
	 * Compresses the bitmap to PNG and posts it with itemid as a multipart request. failed is true
	 * when no response arrived or the status is not 200. Either way it shows a toast and finishes
	 * the activity.
	 */
	private class SaveImage extends AsyncTask<Bitmap, Void, Bitmap> {
		boolean failed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Bitmap... args) {
			if(args[0]==null)
				return null;

			Bitmap bitmap = args[0];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 50 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 50, bos);
			InputStream in = new ByteArrayInputStream(bos.toByteArray());

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(IMAGE_URL);

			MultipartEntity multipartEntity = new MultipartEntity();

			// itemid comes from the earlier send response, so this upload must follow a successful
			// AttemptSend.
			multipartEntity.addPart("itemid",itemid);
			multipartEntity.addPart("file", "image.png", in);

			httpPost.setEntity(multipartEntity);
			Log.i("DEBUG", "request " + httpPost.getRequestLine());

			HttpResponse response = null;
			try {
				response = httpClient.execute(httpPost);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(response != null)
				Log.i("DEBUG", "response " + response.getStatusLine().toString());
			failed = response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK;
			// Shuts down the client's connection manager so its connections are released once the
			// single request is done.
			httpClient.getConnectionManager().shutdown();

			try {in.close();} 
			catch(IOException e){e.printStackTrace();}
			try {bos.close();} 
			catch(IOException e){e.printStackTrace();}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap sourceBitmap) {

			super.onPostExecute(sourceBitmap);

			Toast toast = Toast.makeText(getApplicationContext(), failed ? "Geen internetverbinding" : getResources().getString(R.string.sendmessage), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();

			finish();
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Shows a cancelable progress dialog and sends userid, amount, date, perc and bon as a GET
	 * request. It returns the response's "ErrorCode" and stores "MessageId" in itemid. null means
	 * no JSON came back or a key was missing.
	 */
	class AttemptSend extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AddSaldoActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			try {
				HashMap<String,String> user = db.getUserDetails();

				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", user.get("id").toString()));
				params.add(new BasicNameValuePair("amount", amount.getText().toString()));
				// Uses datestr, which the date picker keeps in step with the hidden date field.
				params.add(new BasicNameValuePair("date", datestr));
				params.add(new BasicNameValuePair("perc", percstr));
				params.add(new BasicNameValuePair("bon", bon.getText().toString()));


				// getting JSON string from URL
				JSONParser jParser = new JSONParser();
				JSONObject JSON = jParser.makeHttpRequest(MODIFY_URL, "GET", params);
				String ERR = null;
				if(JSON != null){
					// getString throws JSONException when a key is absent; the catch below then
					// returns null, which the post step treats as no connection.
					ERR = JSON.getString("ErrorCode");
					itemid = JSON.getString("MessageId");	
				}
				return ERR;

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String ERR) {
			pDialog.dismiss();

			// ErrorCode "0" leads to the confirm dialogs when accord is set, otherwise to the
			// image upload or a success toast and finish. ERR200 to ERR202 show their own messages
			// and other codes show nothing. A null result shows the no-connection toast.
			if(ERR != null){
				if (ERR.equals("0")){
					if (accord){
						showAlert();
					}
					else{
						if (changephoto){
							sendMes();
						}
						else{
							Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.sendmessage), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
							toast.show();
							finish();
							overridePendingTransition(0, 0);
						}
					}
				}
				else{

					if (ERR.equals("ERR200")){
						Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR200), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();
					}
					if (ERR.equals("ERR201")){
						Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR201), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();
					}
					if (ERR.equals("ERR202")){
						Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR202), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();
					}
				}
			}
			else{
				Toast toast = Toast.makeText(getApplicationContext(), "Geen internetverbinding", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
				toast.show();
			}
		}
	}

	/**
	 * Sends the chosen reason for the record from AttemptSend behind a non-cancelable progress
	 * dialog. The request carries userid, the parc id, saldoid, choice and language, and returns
	 * the response's "ErrorCode", or "ERR1000" when the JSON cannot be read.
	 */
	class AttemptConfirm extends AsyncTask<String, String, String> {
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AddSaldoActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {				
			// get the user and parc from the sqlite database
			HashMap<String,String> user = db.getUserDetails();
			// The parc is looked up by the logged-in user's companyid from the local database.
			HashMap<String,String> parc = db.getParcWithId(user.get("companyid")); 
			try {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", user.get("id").toString()));
				params.add(new BasicNameValuePair("parcid", parc.get("id").toString()));
				params.add(new BasicNameValuePair("saldoid", itemid));
				params.add(new BasicNameValuePair("choice", choice+""));
				params.add(new BasicNameValuePair("language", user.get("lang").toString()));

				Log.d("TEST","7");
				JSONObject json = jsonParser.makeHttpRequest(LIST_URL2, "GET", params);

				String message = null;
				if(json != null)
					message = json.getString("ErrorCode");
				return message;

			} catch (JSONException e) {
				e.printStackTrace();
				return "ERR1000";
			}
		}

		protected void onPostExecute(String message) {
			pDialog.dismiss();
			// Any code other than "0", including "ERR1000" from a parse failure, is shown through
			// Errors.getError; "0" finishes the activity. With no response, isOnline picks the
			// no-server or the no-internet message.
			if(message != null){
				if (!message.equals("0")) {
					Context context = getApplicationContext();
					Toast toast = Toast.makeText(context,
							Errors.getError(message, context),
							Toast.LENGTH_LONG);
					toast.setGravity(
							Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
							150);
					toast.show();
				}
				else {
					if (message.equals("ERR1000")){
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
					}
					else {
						finish();
						overridePendingTransition(0, 0);
					}	
				}
			}
			else
			{
				if (UserFunctions.isOnline(getApplicationContext())){
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
				else{
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
			}
		}
	}
}
