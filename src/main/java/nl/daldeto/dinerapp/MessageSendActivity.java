/*
 * Lets the user write and send a message, either as a plain text page or as one of several image
 * cards, optionally with interaction fields, starting blank or from a saved template picked in a
 * spinner. onCreate runs setupView once, and its order matters. setGeneral runs before
 * setContentView, and setBackground runs before any use of interact. In template mode
 * setTemplateFields runs before setCategories and navigate, and start is cleared at the end.
 * Layout, colors, fonts, categories and card images all come from the SETTINGS shared preferences.
 * AttemptSend sends the form with a GET request; when that succeeds and a new picture was decoded,
 * SaveImage uploads the bitmap under the returned message id before the activity finishes.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.AttemptButtonBackground;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.ImageLoaderColor;
import nl.daldeto.dinerapp.library.JSONParser;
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

public class MessageSendActivity extends Activity implements View.OnTouchListener{
	
	/**
	 * Opened in setGeneral from the SETTINGS preferences; the style and layout reads in the other
	 * setup methods depend on it, so setGeneral has to run first.
	 */
	SharedPreferences settings;
	/**
	 * Assigned by setTemplateFields and navigate when they load a template or card image;
	 * showHeaderLogo uses its own local loader instead.
	 */
	public ImageLoader imageLoader;
	
    TextView subject;
    TextView message;
    EditText title;
    ImageView pic;
    RadioButton small;
    RadioButton middle;
    RadioButton large;
    EditText buttontitle;
    EditText reactiontitle;
    EditText discount;
    EditText pos1;
    EditText pos2;
    EditText pos3;
    EditText neg1;
    EditText neg2;
    EditText neg3;
    Switch company;
    Switch name;
    Switch gender;
    Switch address;
    Switch number;
    Switch sta;
    Switch stay;
    Switch birth;
    Switch email;
    Switch phone;
    Switch reactionmail;
    Spinner spinner;
	/**
	 * Offset between the finger and the button's top-left margins, taken on ACTION_DOWN so that
	 * ACTION_MOVE keeps the same offset while dragging.
	 */
	private int _xDelta;
	private int _yDelta;
	/**
	 * Raw finger position at ACTION_DOWN; ACTION_UP compares against it to tell a tap from a drag.
	 */
	private int _xOld;
	private int _yOld;
	/**
	 * Screen size in pixels, set by showHeaderLogo and showButton; onTouch uses both for the drag
	 * limits and the tap threshold.
	 */
	int height;
	int width;
    /**
     * Launch mode from the "type" extra: 0 starts on the card page given by "pos", 1 loads a saved
     * template, 2 takes notid from the extras.
     */
    int typemes;
    /**
     * MessageType of the loaded template; navigate uses it instead of the per-card type when a
     * "template" extra is present.
     */
    int templatetype;
    /**
     * Page shown: 0 is the plain text page, and 1 and up are image cards that index the settings
     * arrays at imageid - 1. It is also sent as the imageid parameter.
     */
    int imageid;
    /**
     * Pixels of top padding added when the header overlays the content; it stays 0 while the
     * header is shown. onTouch subtracts it from the drag range.
     */
    int headerPadding;
    boolean inter;
    ImageView _view;
    ViewGroup _root;
    LinearLayout interact;
    LinearLayout back;
    Bitmap image;
    String img;
    /**
     * Static, so it is shared across instances and replaced in each setupView; the spinner
     * listener and navigate read it later to detect template mode.
     */
    static Bundle extras;
    TextView nav;
    ProgressDialog pDialog;
    /**
     * File Uri handed to the camera as EXTRA_OUTPUT; onActivityResult falls back to it when the
     * result Intent carries no data.
     */
    Uri mMakePhotoUri;
    /**
     * True only while a picked picture has been decoded; it decides whether AttemptSend sends
     * image "new" and whether SaveImage uploads afterwards.
     */
    boolean changephoto;
    DatabaseHandler db;
    /**
     * MessageId returned by AttemptSend; SaveImage sends it as the itemid part of the upload.
     */
    String itemid;
    /**
     * Id of the loaded template, "0" when none is loaded; the spinner listener resets it outside
     * template mode.
     */
    String mesid = "0";
    /**
     * Template JSON set by setTemplateFields; navigate reads its Message* keys in template mode,
     * so it has to be set before navigate runs there.
     */
    JSONObject obj;
    ArrayList<String> cats;
    String photostring;
    EditText infoView;
    /**
     * Sent as the notid request parameter; navigate also uses it to decide whether the subject
     * field shows on the text page.
     */
    String notid;
    /**
     * True only during setupView; navigate writes default card texts only while it is true, so
     * later page changes keep what was typed.
     */
    Boolean start = true;
    /**
     * Whether the interaction section is in use; checkFields requires a button title only when it
     * is true.
     */
    Boolean interaction = false;
    String ti;
    /**
     * Read from "showheader" in setGeneral; false makes the action bar a transparent overlay, and
     * setBackground then pads the content down.
     */
    Boolean showHeader = true;
    Boolean showTitleBelow = true;
    
	/**
	 * Resolved when the instance is created; MODIFY_URL receives the form fields and IMAGE_URL the
	 * picture upload.
	 */
	String MODIFY_URL = UserFunctions.getWebserviceUrl("GetSendMessage");
	String IMAGE_URL = UserFunctions.getWebserviceUrl("PostMessage");
    
    ArrayAdapter<String> spinnerArrayAdapter;
    /**
     * One single-entry map per spinner entry, Text to Id, in spinner order; AttemptSend looks up
     * the selected text here to get typeid.
     */
    ArrayList<HashMap<String, String>> categories = new ArrayList<HashMap<String, String>>();
    TextView textnoimage;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // All view setup lives in setupView; onCreate adds nothing else.
        setupView();
	}
	
	public void setupView()
	{	
	    // setGeneral calls requestFeature, which Android accepts only before content is set, so it
	    // has to precede setContentView.
	    setGeneral();
	    setContentView(R.layout.activity_sendmessage);
	    // setBackground also assigns interact, which is used further down, and computes
	    // headerPadding.
	    setBackground();
	    // When the title is drawn inside the content by showTitleBelow, the action bar title is
	    // blanked so the title does not appear twice.
	    showTitleBelow = settings.getBoolean("showlisttitlebelow", false);
	    ti = getResources().getString(R.string.mes);
	    if (!showTitleBelow)
	    {
	    	setTitle(ti);
	    }
	    else
	    {
	    	setTitle("");
	    }
	    subject = (TextView) findViewById(R.id.subject);
	    message = (TextView) findViewById(R.id.message);
        spinner = (Spinner) findViewById(R.id.spinner1);
        small = (RadioButton) findViewById(R.id.small);
        middle = (RadioButton) findViewById(R.id.middle);
        large = (RadioButton) findViewById(R.id.large);
        title = (EditText) findViewById(R.id.title);
        buttontitle = (EditText) findViewById(R.id.titlebutton);
        reactiontitle = (EditText) findViewById(R.id.titlereaction);
        discount = (EditText) findViewById(R.id.discount);
        pos1 = (EditText) findViewById(R.id.pos1);
        pos2 = (EditText) findViewById(R.id.pos2);
        pos3 = (EditText) findViewById(R.id.pos3);
        neg1 = (EditText) findViewById(R.id.neg1);
        neg2 = (EditText) findViewById(R.id.neg2);
        neg3 = (EditText) findViewById(R.id.neg3);
        company = (Switch) findViewById(R.id.compsw);
        name = (Switch) findViewById(R.id.namesw);
        gender = (Switch) findViewById(R.id.gendersw);
        address = (Switch) findViewById(R.id.addresssw);
        number = (Switch) findViewById(R.id.numbersw);
        stay = (Switch) findViewById(R.id.staysw);
        sta = (Switch) findViewById(R.id.startsw);
        birth = (Switch) findViewById(R.id.birthsw);
        email = (Switch) findViewById(R.id.emailsw);
        phone = (Switch) findViewById(R.id.phonesw);
        reactionmail = (Switch) findViewById(R.id.reactionsw);
        
        // getThumbDrawable exists from API 16, so older devices keep the default thumb color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            company.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(this), Mode.MULTIPLY);
            name.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(this), Mode.MULTIPLY);
            gender.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(this), Mode.MULTIPLY);
            address.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(this), Mode.MULTIPLY);
            number.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(this), Mode.MULTIPLY);
            stay.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(this), Mode.MULTIPLY);
            sta.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(this), Mode.MULTIPLY);
            birth.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(this), Mode.MULTIPLY);
            email.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(this), Mode.MULTIPLY);
            phone.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(this), Mode.MULTIPLY);
            reactionmail.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(this), Mode.MULTIPLY);
        }
        
        subject.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        message.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        // A custom font is used only if the file exists, the stored name is longer than 4
        // characters (for example "x.ttf") and read permission holds; otherwise the default
        // typeface stays.
        if (settings.contains("textfont") && !settings.getString("textfont", null).equals("")) 
        {
    		File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
    		if (fontFile.exists() && settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext()))
    		{
    			Typeface font = Typeface.createFromFile(fontFile);
    			subject.setTypeface(font);
    			message.setTypeface(font);
    		}
        }
        // The size is stored as a string; 0 or less keeps the layout's size, and a non-numeric
        // value makes parseInt throw.
        if (settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null)) > 0)
        {
        	subject.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
        	message.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
        }
        
        // The interaction section starts hidden; setTemplateFields may show it again a few lines
        // below.
        interact.setVisibility(View.GONE);
        imageid = 0;
        pic = (ImageView) findViewById(R.id.pic);
        textnoimage = (TextView) findViewById(R.id.textnoimage);
        photostring = "true";
        
        // Each mode reads its own extra, so a caller must supply "pos" for type 0, "template" for
        // type 1 and "notid" for type 2. The "type" extra is required whenever any extras exist.
        extras = getIntent().getExtras();
        if (extras != null)
        {
        	typemes = Integer.parseInt(extras.get("type").toString());
        	if (typemes == 0)
        		imageid = extras.getInt("pos");
        	if (typemes == 1)
        		setTemplateFields(extras.getInt("template"));
        	if (typemes == 2)
        		notid = extras.get("notid").toString();
        	
        	// A subject or message passed in replaces template text; the spinner listener sets
        	// them again on each selection.
        	if (extras.containsKey("subject"))
        		subject.setText(extras.getString("subject"));
        	if (extras.containsKey("message"))
        		message.setText(extras.getString("message"));
        }
        Button editbt = (Button) findViewById(R.id.editpic);
        editbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
             	
             	// A single chooser offers both sources: the gallery pick is the main intent and
             	// the camera is an extra initial intent. Request code 1 is the case handled in
             	// onActivityResult.
             	Intent photoPickerIntent = new Intent();
		        photoPickerIntent.setType("image/*");
		        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
		        
		        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        
		        // A new target file is created on every click, so mMakePhotoUri always points at
		        // the latest camera output.
		        File dp = UserFunctions.createImageFile();
		    	mMakePhotoUri = Uri.fromFile(dp);
		    	takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mMakePhotoUri);
		    
		        Intent chooserIntent = Intent.createChooser(photoPickerIntent, getResources().getString(R.string.selectpic));
		        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});
		        
		        startActivityForResult(chooserIntent, 1);

            }
        });
        
        UserFunctions.styleButton(editbt, getApplicationContext());
        new AttemptButtonBackground(editbt, getApplicationContext()).execute();
        
        Button delbt = (Button) findViewById(R.id.delpic);
        delbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// Deleting clears the decoded-picture flag and the template image name, so
            	// AttemptSend sends an empty image value and no upload follows.
            	pic.setImageDrawable(null);
            	textnoimage.setVisibility(View.VISIBLE);
            	photostring = "false";
            	changephoto = false;
            	img = "";
            }
        });
        
        UserFunctions.styleButton(delbt, getApplicationContext());
        new AttemptButtonBackground(delbt, getApplicationContext()).execute();
        
        Button regbt = (Button) findViewById(R.id.send);
        UserFunctions.styleButton(regbt, getApplicationContext());
        new AttemptButtonBackground(regbt, getApplicationContext()).execute();
        
        regbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// checkFields shows its own toast and blocks the send when a required field is
            	// empty.
            	if (checkFields())
            	{
            		new AttemptSend().execute();
            	}
            }
        });
         
        // Categories depend on typemes and, in template mode, on the template index; navigate then
        // lays out the page chosen by imageid.
        setCategories();
        navigate();
        
        // From here on navigate keeps the card texts instead of writing defaults.
        start = false;

        // Runs last, so the title text ti is already set.
        showTitleBelow();
	}
	
	public void setGeneral()
	{
		// Mode 0 is MODE_PRIVATE.
		settings = getSharedPreferences("SETTINGS", 0); 
		showHeader = settings.getBoolean("showheader", false);
		// With the header hidden, the theme style and the overlay feature let content run under a
		// fully transparent action bar (#00000000 has alpha 0).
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
	 	// Header and back button styling is applied to the window's root view.
	 	UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	 	UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}
	
	public void setBackground()
	{
		ViewGroup mainLayout = (ViewGroup) findViewById(R.id.scroll);
		mainLayout.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		if (!showHeader)
		{
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	        Display display = wm.getDefaultDisplay();
	        Point size = new Point();
	        display.getSize(size);
			// Header height is stored as a divisor of screen height: a 1920 px screen with
			// heightheader 12 gives 160 px of top padding. The setting has to be nonzero whenever
			// the header is hidden.
			headerPadding = size.y / settings.getInt("heightheader", 0);
			mainLayout.setPadding(0,headerPadding,0, 0);
		}
		
		back = (LinearLayout)findViewById(R.id.back);
		
		// The background image key has to be stored. An empty name skips the download; otherwise
		// AttemptBackground fetches the image on the thread pool so it does not wait behind the
		// serial AsyncTasks.
		if (!settings.getString("generalbackgroundimage", null).equals(""))
		{
			new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		showHeaderLogo();
		
		// The subscreen and the interaction section share the text background color when one is
		// set.
		interact = (LinearLayout) findViewById(R.id.interaction);
		if (!settings.getString("textbackgroundcolor", null).equals(""))
		{
			LinearLayout sub = (LinearLayout) findViewById(R.id.subscreen);
			sub.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
			
			interact.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
		}
	}
	
	/**
	 * Builds the title bar shown inside the content: font, size, color, gradient, border,
	 * alignment and margins all come from showtitlebelow* settings, which have to be stored when
	 * the option is on.
	 */
	public void showTitleBelow()
	{
		TextView titlebelow = (TextView) findViewById(R.id.titlebelow);
        if (showTitleBelow)
        {
        	if (!settings.getString("showtitlebelowfont", null).equals(""))
	        {
	    		File fontFile = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));
	    		if (fontFile.exists() && settings.getString("showtitlebelowfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext()))
	    		{
	    			Typeface font = Typeface.createFromFile(fontFile);
	    			titlebelow.setTypeface(font);
	    		}
	        }
	        // A font size of 0 or less hides the title; the matching check at the end makes it
	        // visible again only for a positive size.
	        if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0)
	        {
	        	titlebelow.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
	        }
	        else
	        {
	        	titlebelow.setVisibility(View.GONE);
	        }
	        titlebelow.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
        	
	        // Gradient direction: "1" runs left to right, and any other value runs top to bottom.
	        Orientation o = Orientation.TOP_BOTTOM;
	        if(settings.getString("showtitlebelowgradient", null).equals("1"))
	        	o = Orientation.LEFT_RIGHT;
	        
	        // Colors are stored as six hex digits; subtracting 16777216 (0x1000000) turns the RGB
	        // value into an opaque ARGB int. Example: "FF0000" parses to 16711680, and minus
	        // 16777216 gives -65536, which is 0xFFFF0000, opaque red.
	        GradientDrawable gcat = new GradientDrawable(o,
	        new int[] {Integer.parseInt(settings.getString("showtitlebelowback", null),16)-16777216, Integer.parseInt(settings.getString("showtitlebelowback1", null),16)-16777216}); 
	        // "00000000" would parse to 0 and become opaque black through the subtraction above,
	        // so that value is replaced by a fully transparent gradient.
	        if (settings.getString("showtitlebelowback", null) != null)
			{
				if(settings.getString("showtitlebelowback", null).equals("00000000"))
					gcat = new GradientDrawable(o,new int[] {0, 0}); 
			}
			// "1" rounds the corners by 10 px.
			if(settings.getString("showtitlebelowcorner", null).equals("1"))
				gcat.setCornerRadius(10.0f);
			// Border width is an integer string, and the border color uses the same six-digit
			// conversion as the fill.
			gcat.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null),16)-16777216); 
	        
	        // Alignment 0, 1 and 2 map to left, center and right; other values keep the layout's
	        // gravity.
	        if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0)
            {
	    		titlebelow.setGravity(Gravity.LEFT);
            }
            if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1)
            {
            	titlebelow.setGravity(Gravity.CENTER);
            }
            if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2)
            {
            	titlebelow.setGravity(Gravity.RIGHT);
            }

          //MARGINS
			int leftmargin = Math.round(UserFunctions.dipToPixels(getApplicationContext(),10 + settings.getInt("submenumarginleftright", 0)));
			// Each side margin adds 10 to submenumarginleftright before conversion, so a setting
			// of 5 gives 15 per side; top and bottom use a fixed 20.
			int rightmargin = Math.round(UserFunctions.dipToPixels(getApplicationContext(),10 + settings.getInt("submenumarginleftright", 0)));
			int topbottommargin = Math.round(UserFunctions.dipToPixels(getApplicationContext(),20));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(leftmargin, topbottommargin, rightmargin, topbottommargin);

			// These params require the title view's parent to be a LinearLayout.
			titlebelow.setLayoutParams(params);
			
	        UserFunctions.setBg(titlebelow, gcat);
	        
	        titlebelow.setText(ti);
	        if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0)
	        {
	        	titlebelow.setVisibility(View.VISIBLE);
	        }
        }
        else
        {
        	titlebelow.setVisibility(View.GONE);
        }
        
	}
	
	/**
	 * Pads the action bar home icon, appends the header logo image to R.id.list and records the
	 * screen size in width and height.
	 */
	@SuppressWarnings("deprecation")
	public void showHeaderLogo()
	{
		WindowManager wmh = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display displayh = wmh.getDefaultDisplay();
        Point sizeh = new Point();
        displayh.getSize(sizeh);
		//HEADER SETTINGS PADDINGS
		int pl = (sizeh.x * settings.getInt("headerpaddingleft", 0)) / 100;
		// All four paddings are percentages of screen width, top and bottom included: on a 1080 px
		// wide screen, headerpaddingtop 5 gives 54 px.
		int pt = (sizeh.x * settings.getInt("headerpaddingtop", 0)) / 100;
		int pr = (sizeh.x * settings.getInt("headerpaddingright", 0)) / 100;
		int pb = (sizeh.x * settings.getInt("headerpaddingbottom", 0)) / 100;
		// The home icon is found by the platform id android.R.id.home.
		ImageView homeIcon = (ImageView) findViewById(android.R.id.home);
        homeIcon.setPadding(pl, pt, pr, pb);
		// The logo is appended as the last child of R.id.list on each call.
		_root = (ViewGroup) findViewById(R.id.list);
		ImageView logoView = new ImageView(this);
		
		String logo0 = settings.getString("logoheader", null);

		width = sizeh.x;
		height = sizeh.y;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = 0;
        // Here headerpaddingtop is taken as raw pixels less 14, not as a percentage, so a setting
        // of 5 gives a top margin of -9.
        layoutParams.topMargin = settings.getInt("headerpaddingtop", 0) - 14;
        logoView.setAdjustViewBounds(true);
        logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        logoView.setBackgroundColor(UserFunctions.getColor(null));
        ImageLoader imageLoader = new ImageLoader(getApplicationContext());
        // logo0 is null when the key is missing, since getString falls back to its null default.
        imageLoader.DisplayImage(logo0, logoView);
        logoView.setLayoutParams(layoutParams);
        _root.addView(logoView);
	}
	
	/**
	 * Shows a toast for the first problem found and returns false: an empty subject, or an empty
	 * button title while interaction is on.
	 */
	public boolean checkFields()
	{
		if (subject.getText().toString().equals("")) 
        {
        	Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_subject), Toast.LENGTH_LONG);
   			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
   			toast.show();
   			return false;
        }
		else if (buttontitle.getText().toString().equals("") && interaction){
    		Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_button), Toast.LENGTH_LONG);
   			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
   			toast.show();
            return false;
    	}
		return true;
	}

	/**
	 * Keeps the interaction flag and the visibility of R.id.interaction, the same view as
	 * interact, in step; callers should change both through here.
	 */
	public void setInteraction(boolean sett) 
	{
		int in = View.GONE;
		if (sett)
			in = View.VISIBLE;
		interaction = sett;
		LinearLayout inte = (LinearLayout) findViewById(R.id.interaction);
		inte.setVisibility(in);
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
        // Only request code 1, from the picture chooser, is handled; a cancelled pick or any other
        // code changes nothing.
        switch(requestCode) 
        {
             case 1:
                  if(resultCode == RESULT_OK){                     
                      Uri selectedImage = null;
                   
                      // A gallery pick returns its Uri in the Intent. The camera returns a null
                      // Intent, or one without data, because it wrote to the EXTRA_OUTPUT file.
                      if(imageReturnedIntent != null && imageReturnedIntent.getData() != null) //from gallery
                      {
                          selectedImage = imageReturnedIntent.getData();
                      } 
                      else //from camera
                      {  
                          selectedImage = mMakePhotoUri;
                      }
                   
                      if(selectedImage != null)
                      {
                          try {
                          	// Set after decoding, so a file that cannot be opened leaves
                          	// changephoto as it was, and one that cannot be decoded clears it.
                              Bitmap bitmap = decodeUri(selectedImage);
                          	changephoto = bitmap != null;
                              // A null bitmap is also passed on, which leaves the ImageView empty.
                              pic.setImageBitmap(bitmap);
                              textnoimage.setVisibility(View.GONE);

                          } catch (FileNotFoundException e) {
                              // An unreadable Uri is only logged, and the picture on screen stays
                              // as it was.
                              e.printStackTrace();
                          }
                      }
                  }
                  break;
        }
    }
    
	/**
	 * Fills the spinner from two JSON arrays: the general notification types first (left out in
	 * template mode, where a position is an index into the own ones), then the user's own. Each map
	 * holds exactly one Text to Id pair. cats keeps the same order, so spinner position i matches
	 * categories index i.
	 */
	private void setCategories()
	{
		// This local copy shadows the field; both read the same SETTINGS file.
		SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
		cats = new ArrayList<String>();
		
		try
		{
			JSONArray jNotType = new JSONArray(settings.getString("notificationtype", null));
			// The typemes check sits in the loop condition, so template mode adds no general types
			// and spinner positions line up with the own-type array that setTemplateFields
			// indexes.
			for (int i = 0; typemes != 1 && i < jNotType.length(); i++) 
			{
				HashMap<String, String> mapping = new HashMap<String, String>();
				JSONObject obj = jNotType.getJSONObject(i);
				// The Id is stored under its display text, so when two types share a Text,
				// AttemptSend ends up using the later one.
				mapping.put(obj.getString("Text"), obj.getString("Id"));
				categories.add(mapping);
				cats.add(obj.get("Text").toString());
			}
			JSONArray jNotTypeOwn = new JSONArray(settings.getString("notificationowntype", null));
			for (int i = 0; i < jNotTypeOwn.length(); i++) 
			{
				HashMap<String, String> mapping = new HashMap<String, String>();
				JSONObject obj = jNotTypeOwn.getJSONObject(i);
				mapping.put(obj.getString("Text"), obj.getString("Id"));
				categories.add(mapping);
				cats.add(obj.get("Text").toString());
			}
		} catch (JSONException e1) {
			// A malformed or missing array stops the filling at that point; the spinner is still
			// built from whatever entries were added.
			e1.printStackTrace();
		}
		spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), 
				R.layout.spinner, cats) {
				    // Both overrides restyle the row on every call with the stored text font and
				    // size, because rows are recycled through convertView.
				    public View getView(int position, View convertView, ViewGroup parent) {
				        View v = super.getView(position, convertView, parent);
				        SharedPreferences settings = getSharedPreferences("SETTINGS", 0); 
				        if (settings.contains("textfont") && !settings.getString("textfont", null).equals("")) 
				        {
				    		File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
				    		if (fontFile.exists() && settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext()))
				    		{
				    			Typeface font = Typeface.createFromFile(fontFile);
				    			TextView tv = (TextView) v;
					            tv.setTypeface(font);
					            tv.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
				    		}
				        }
				        if (settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null)) > 0) 
				        {
				        	TextView tv = (TextView) v;
				        	tv.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
				        }
				        ((TextView) v).setTextColor(UserFunctions.getTextColor(MessageSendActivity.this.getApplicationContext()));
				        return v;
				    }
				    public View getDropDownView(int position, View convertView, ViewGroup parent) {
				        View v = super.getDropDownView(position, convertView, parent);
			
				        SharedPreferences settings = getSharedPreferences("SETTINGS", 0); 
				        if (settings.contains("textfont") && !settings.getString("textfont", null).equals("")) 
				        {
				    		File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
				    		if (fontFile.exists() && settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext()))
				    		{
				    			Typeface font = Typeface.createFromFile(fontFile);
				    			TextView tv = (TextView) v;
					            tv.setTypeface(font);
				    		}
				        }
				        if (settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null)) > 0) 
				        {
				        	TextView tv = (TextView) v;
				        	tv.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
				        }
				        return v;
				    }
				};
		spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
		spinner.setAdapter(spinnerArrayAdapter);
		// at the chosen template, which the spinner's first selection then fills again
		if (typemes == 1)
			spinner.setSelection(extras.getInt("template"));
        // Android reports the spinner's initial selection on its first layout pass, after
        // setupView returns, as well as each user change. Both reach this listener.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int which, long id) {
				// Template mode reloads every field from the template at this position.
				if (typemes == 1)
				{
					setTemplateFields(which);
				}
				else
				{
					// In other modes a category change starts a fresh message and clears the
					// texts, the picture, the switches and the reaction size.
					mesid = "0";
		        	subject.setText("");
		        	message.setText("");
		        	pic.setImageDrawable(null);
		        	textnoimage.setVisibility(View.VISIBLE);
		        	photostring = "false";
		        	changephoto = false;
		        	buttontitle.setText("");
		        	reactiontitle.setText("");
		        	pos1.setText("");
		        	pos2.setText("");
		        	pos3.setText("");
		        	neg1.setText("");
		        	neg2.setText("");
		        	neg3.setText("");
		        	inter = false;
		        	small.setChecked(false);
		        	middle.setChecked(false);
		        	large.setChecked(false);
		        	reactionmail.setChecked(false);
		        	birth.setChecked(false);
		        	email.setChecked(false);
		        	phone.setChecked(false);
		        	name.setChecked(false);
		        	stay.setChecked(false);
		        	number.setChecked(false);
		        	address.setChecked(false);
		        	gender.setChecked(false);
		        	company.setChecked(false);
		        	interact.setVisibility(View.GONE);
		        }
				
				// Subject and message passed by the caller are written back after the reset above;
				// a caller passing "subject" must also pass "message".
				if (extras != null)
		        {
		        	if (extras.containsKey("subject"))
		        	{
		        		subject.setText(extras.get("subject").toString());
		        		message.setText(extras.get("message").toString());
		        	}
		        }
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        });

        
        // messageimages has to be stored. The page count is the number of comma-separated parts
        // plus one for the text page: a value with two commas gives three parts and "1 <ofthe> 4".
        String images = settings.getString("messageimages", null);
        String[] imagesArr = images.split(",");
        ArrayList<String> imageslist = new ArrayList<String>();
		imageslist.add("1 " + getResources().getString(R.string.ofthe) + " " + (imagesArr.length + 1));
        for (int i = 1; i <= imagesArr.length; i++)
        {
        	imageslist.add((i+1)+ " " + getResources().getString(R.string.ofthe) + " " + (imagesArr.length + 1));
        }
        nav = (TextView) findViewById(R.id.nav);
        nav.setText("1 " + getResources().getString(R.string.ofthe) + " " + (imagesArr.length + 1));
        
        TextView lnav = (TextView) findViewById(R.id.left);
        TextView rnav = (TextView) findViewById(R.id.right);
        
        // The arrows step imageid and clamp it to 0 to imagesArr.length, the last card, before
        // redrawing.
        lnav.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageid--;
				if (imageid < 0)
					imageid = 0;
				navigate();
			}
		});
        
        rnav.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageid++;
				if (imageid > imagesArr.length)
					imageid = imagesArr.length;
				navigate();
			}
		});

		// The font rule from setupView is applied again here, this time to the page counter.
		if (settings.contains("textfont") && !settings.getString("textfont", null).equals("")) 
        {
    		File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
    		if (fontFile.exists() && settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext()))
    		{
    			Typeface font = Typeface.createFromFile(fontFile);
		        nav.setTypeface(font);
		        nav.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
    		}
        }
		if (settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null)) > 0) 
		{
			nav.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
		}
	}
	
	/**
	 * Loads own type number which (an index into notificationowntype only) into every form field,
	 * shows the interaction section and hides each switch whose flag is not "true". A
	 * JSONException, from a bad index or a missing key, is only logged and leaves the remaining
	 * fields unchanged.
	 */
	@SuppressWarnings("deprecation")
	public void setTemplateFields(int which)
	{
		try {
 			SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
 			
 			JSONArray jNotType = new JSONArray(settings.getString("notificationtype", null));
 			JSONArray jNotTypeOwn = new JSONArray(settings.getString("notificationowntype", null));
 			
 			inter = true;
 			interact.setVisibility(View.VISIBLE);
 			// The spinner keeps which in range in template mode, because only own types are listed
 			// there.
 			obj = new JSONObject(jNotTypeOwn.get(which).toString());

 			// The template supplies mesid and notid, and its notid replaces any value from the
 			// launch extras.
 			mesid = obj.getString("Id");
 			notid = obj.getString("NOT_ID_FK");
 			subject.setText(obj.getString("Subject"));
			message.setText(obj.getString("Message"));
			photostring = obj.getString("Image");

			buttontitle.setText(obj.getString("ButtonTitle"));
			reactiontitle.setText(obj.getString("ReactionTitle"));
			pos1.setText(obj.getString("Pos1"));
			pos2.setText(obj.getString("Pos2"));
			pos3.setText(obj.getString("Pos3"));
			neg1.setText(obj.getString("Neg1"));
			neg2.setText(obj.getString("Neg2"));
			neg3.setText(obj.getString("Neg3"));
			discount.setText(obj.getString("Discount"));
			// A non-empty discount turns interaction on; an empty one hides the discount row.
			if (!obj.getString("Discount").equals(""))
			{
				interaction = true;
			}
			else
			{
				LinearLayout disctext = (LinearLayout)findViewById(R.id.disctext);
				disctext.setVisibility(View.GONE);
			}
			// An empty Image leaves the picture and img unchanged.
			if (!obj.getString("Image").equals(""))
			{
				
				imageLoader = new ImageLoader(getApplicationContext());
				img = obj.getString("Image");
				imageLoader.DisplayImage(obj.getString("Image"), pic);
				textnoimage.setVisibility(View.GONE);
			}
			// Without a reaction title, the size radio buttons and their label are hidden as well.
			if (!obj.getString("ReactionTitle").equals(""))
			{
				interaction = true;
			}
			else
			{
				reactiontitle.setVisibility(View.GONE);
				small.setVisibility(View.GONE);
				middle.setVisibility(View.GONE);
				large.setVisibility(View.GONE);
				TextView reactiontitletext = (TextView) findViewById(R.id.tsizereaction);
				reactiontitletext.setVisibility(View.GONE);
			}
			// Every flag below follows the same rule: "true" checks the switch and turns
			// interaction on, and anything else hides the switch and its label.
			if (obj.getString("Company").equals("true"))
			{
				company.setChecked(true);
				interaction = true;
			}
			else
			{
				company.setVisibility(View.GONE);
				TextView ct = (TextView) findViewById(R.id.companytext);
				ct.setVisibility(View.GONE);
			}
			if (obj.getString("Gender").equals("true"))
			{
				gender.setChecked(true);
				interaction = true;
			}
			else
			{
				gender.setVisibility(View.GONE);
				TextView ct = (TextView) findViewById(R.id.gendertext);
				ct.setVisibility(View.GONE);
			}
			if (obj.getString("Adress").equals("true"))
			{
				address.setChecked(true);
				interaction = true;
			}
			else
			{
				address.setVisibility(View.GONE);
				TextView ct = (TextView) findViewById(R.id.addresstext);
				ct.setVisibility(View.GONE);
			}
			if (obj.getString("Number").equals("true"))
			{
				number.setChecked(true);
				interaction = true;
			}
			else
			{
				number.setVisibility(View.GONE);
				TextView ct = (TextView) findViewById(R.id.numbertext);
				ct.setVisibility(View.GONE);
			}
			if (obj.getString("Stay").equals("true"))
			{
				stay.setChecked(true);
				interaction = true;
			}
			else
			{
				stay.setVisibility(View.GONE);
				TextView ct = (TextView) findViewById(R.id.staytext);
				ct.setVisibility(View.GONE);
			}
			if (obj.getString("Start").equals("true"))
			{
				sta.setChecked(true);
				interaction = true;
			}
			else
			{
				sta.setVisibility(View.GONE);
				TextView ct = (TextView) findViewById(R.id.starttext);
				ct.setVisibility(View.GONE);
			}
			if (obj.getString("Name").equals("true"))
			{
				name.setChecked(true);
				interaction = true;
			}
			else
			{
				name.setVisibility(View.GONE);
				TextView ct = (TextView) findViewById(R.id.nametext);
				ct.setVisibility(View.GONE);
			}
			if (obj.getString("Phone").equals("true"))
			{
				phone.setChecked(true);
				interaction = true;
			}
			else
			{
				phone.setVisibility(View.GONE);
				TextView ct = (TextView) findViewById(R.id.phonetext);
				ct.setVisibility(View.GONE);
			}
			if (obj.getString("Email").equals("true"))
			{
				email.setChecked(true);
				interaction = true;
			}
			else
			{
				email.setVisibility(View.GONE);
				TextView ct = (TextView) findViewById(R.id.emailtext);
				ct.setVisibility(View.GONE);
			}
			if (obj.getString("Birth").equals("true"))
			{
				birth.setChecked(true);
				interaction = true;
			}
			else
			{
				birth.setVisibility(View.GONE);
				TextView ct = (TextView) findViewById(R.id.birthtext);
				ct.setVisibility(View.GONE);
			}
			if (obj.getString("ReactionMail").equals("true"))
			{
				reactionmail.setChecked(true);
				interaction = true;
			}
			else
			{
				reactionmail.setVisibility(View.GONE);
				TextView ct = (TextView) findViewById(R.id.reactiontext);
				ct.setVisibility(View.GONE);
			}
			// ReactionSize "0", "1" or "2" checks small, middle or large; other values check none,
			// and AttemptSend then sends "0".
			if (obj.getString("ReactionSize").equals("0"))
			{
				small.setChecked(true);
			}
			if (obj.getString("ReactionSize").equals("1"))
			{
				middle.setChecked(true);
			}
			if (obj.getString("ReactionSize").equals("2"))
			{
				large.setChecked(true);
			}
			
			// A non-empty button title also counts as interaction.
			if (!buttontitle.getText().toString().equals(""))
			{
				interaction = true;
			}
			
			// setInteraction shows or hides the section to match the flag collected above.
			if (interaction)
			{
				this.setInteraction(true);
			}
			else
			{
				this.setInteraction(false);
			}
			
			// The template decides the card type and image page. The image page overrides the
			// value taken from the launch extras.
			templatetype = Integer.parseInt(obj.get("MessageType").toString());
			imageid = Integer.parseInt(obj.get("ImageId").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the page chosen by imageid. Page 0 is the plain subject and message form with the
	 * photo section. Later pages show a square card image with two overlaid text fields whose
	 * edits flow back into subject and message. It also hides the navigation bar and the category
	 * spinner.
	 */
	@SuppressWarnings("deprecation")
	public void navigate()
	{
		RelativeLayout post = (RelativeLayout) findViewById(R.id.post);
		RelativeLayout phot = (RelativeLayout) findViewById(R.id.phot);
		
		SharedPreferences settings = getSharedPreferences("SETTINGS", 0); 
		EditText ii0 = (EditText) findViewById(R.id.imgtext);
		EditText ii1 = (EditText) findViewById(R.id.imgtext2);
		
		String images = settings.getString("messageimages", null);
        String[] imagesArr = images.split(",");
		// Pages are numbered from 1: imageid 2 with three images shows "3 <ofthe> 4".
		nav.setText((imageid + 1) + " " + getResources().getString(R.string.ofthe) + " " + (imagesArr.length + 1));
		
		subject.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		RelativeLayout nav_layout = (RelativeLayout) findViewById(R.id.navigate);
        // The arrows and the spinner are hidden on every call.
        nav_layout.setVisibility(View.GONE);
        spinner.setVisibility(View.GONE);
		if (imageid == 0)
		{
			post.setVisibility(View.GONE);
			// Notification ids "50" and "56" hide the subject; calling equals on the literal also
			// copes with a null notid.
			if ("50".equals(notid) || "56".equals(notid))
			{
				subject.setVisibility(View.GONE);
			}
			else
			{
				subject.setVisibility(View.VISIBLE);
			}
			message.setVisibility(View.VISIBLE);
			phot.setVisibility(View.VISIBLE);
			message.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					
				}
				
			});
		}
		
		if (imageid >= 1)
		{
			phot.setVisibility(View.GONE);
			subject.setVisibility(View.GONE);
			// Seven parallel arrays in settings describe the cards, and entry i of each belongs to
			// card i + 1.
			ArrayList<String> imagesList = new ArrayList<String>(); 
			ArrayList<String> fontsList = new ArrayList<String>(); 
			ArrayList<String> fontSizesList = new ArrayList<String>(); 
			ArrayList<String> fontColorsList = new ArrayList<String>(); 
			ArrayList<String> subFontSizesList = new ArrayList<String>(); 
			ArrayList<String> typesList = new ArrayList<String>(); 
			ArrayList<String> subFontColorsList = new ArrayList<String>(); 
			
			try 
	        {
	        	JSONArray jImages = new JSONArray(settings.getString("messageimages", null));
	        	JSONArray jImages1 = new JSONArray(settings.getString("messageimagesfont", null));
	        	JSONArray jImages2 = new JSONArray(settings.getString("messageimagesfontsize", null));
	        	JSONArray jImages3 = new JSONArray(settings.getString("messageimagesfontcolor", null));
	        	JSONArray jImages4 = new JSONArray(settings.getString("messagesubtextimagesfontsize", null));
	        	JSONArray jImages5 = new JSONArray(settings.getString("messageimagestype", null));
	        	JSONArray jImages6 = new JSONArray(settings.getString("messagesubtextimagesfontcolor", null));
	        	for (int i = 0; i < jImages.length(); i++) 
	        	{
	        		try
					{
						// getJSONObject throws for an entry that is not an object, which sends
						// plain-string entries to the catch branch; both branches add index i from
						// all seven arrays, so the lists stay aligned.
						JSONObject jobject = jImages.getJSONObject(i);
						if (jobject != null)
						{
		        			imagesList.add(jImages.get(i).toString());
		        			fontsList.add(jImages1.get(i).toString());
		        			fontSizesList.add(jImages2.get(i).toString());
		        			fontColorsList.add(jImages3.get(i).toString());
		        			subFontSizesList.add(jImages4.get(i).toString());
		        			typesList.add(jImages5.get(i).toString());
		        			subFontColorsList.add(jImages6.get(i).toString());
						}
					}
					catch(JSONException e)
					{
						// entries that are plain strings instead of objects
						imagesList.add(jImages.getString(i));
	        			fontsList.add(jImages1.getString(i));
	        			fontSizesList.add(jImages2.getString(i));
	        			fontColorsList.add(jImages3.getString(i));
	        			subFontSizesList.add(jImages4.getString(i));
	        			typesList.add(jImages5.getString(i));
	        			subFontColorsList.add(jImages6.getString(i));
					}
				}
	        } 
	        catch (Exception e) 
	        {
				// A missing or malformed array is only logged here; the get(imageid - 1) calls
				// below need every list to reach index imageid - 1.
				e.printStackTrace();
			}
			
			post.setVisibility(View.VISIBLE);
			message.setVisibility(View.GONE);
			ii0.setTextColor(UserFunctions.getColor(fontColorsList.get(imageid-1)));
			ii1.setTextColor(UserFunctions.getColor(subFontColorsList.get(imageid-1)));
	        ii0.setTextSize(Integer.parseInt(fontSizesList.get(imageid-1)));
	        ii1.setTextSize(Integer.parseInt(subFontSizesList.get(imageid-1)));
			String imageurl = imagesList.get(imageid-1);
			File fontFile = new File("/sdcard/Fonts/" + fontsList.get(imageid-1));
			// The same font rule applies here: the file has to exist and the name has to be longer
			// than 4 characters. The heading is set in bold.
			if (fontFile.exists() && fontsList.get(imageid-1).toString().length() > 4)
			{
				Typeface font = Typeface.createFromFile(fontFile);
				ii0.setTypeface(font, Typeface.BOLD);
				ii1.setTypeface(font);
			}
			int type;
			// With a "template" extra, the template's own type, colors, sizes, font and image
			// replace the per-card values read above.
			if (extras != null && extras.containsKey("template"))
	        {
	        	type = templatetype;
	    		try {
	    			ii0.setTextColor(UserFunctions.getColor(obj.get("MessageFontColor").toString()));
	 		        ii1.setTextColor(UserFunctions.getColor(obj.get("MessageSubTextFontColor").toString()));
					ii0.setTextSize(Integer.parseInt(obj.get("MessageFontSize").toString()));
			        ii1.setTextSize(Integer.parseInt(obj.get("MessageSubTextFontSize").toString()));
		        	imageurl = obj.get("MessageImage").toString();
			        File fontFile0 = new File("/sdcard/Fonts/" + obj.get("MessageFont").toString());
			        if (fontFile0.exists() && obj.get("MessageFont").toString().length() > 4)
			        {
			    		Typeface font = Typeface.createFromFile(fontFile0);
				        ii0.setTypeface(font, Typeface.BOLD);
				        ii1.setTypeface(font);
			        }
	    		} catch (JSONException e) {
	    			e.printStackTrace();
	    		}
	        }
			else
			{
				// Otherwise the card type comes from messageimagestype at the same index.
				type = Integer.parseInt(typesList.get(imageid-1));
			}
			
			Display display = (((WindowManager)this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()); 
			Point size = new Point();
			display.getSize(size);
			
			ImageView p = (ImageView) findViewById(R.id.postit);
			ViewGroup.LayoutParams layoutParams = p.getLayoutParams();
			// The card is a square 90% of screen width, 972 px on a 1080 px screen.
			layoutParams.width = (int) (size.x * 0.90);
			layoutParams.height = (int) (size.x * 0.90);
	        p.setLayoutParams(layoutParams);
	        imageLoader = new ImageLoader(getApplicationContext());
	        imageLoader.DisplayImage(imageurl, p);
			
			layoutParams = ii0.getLayoutParams();
			// The text blocks are 65% of screen width; the heading sits 25% of the width down (270
			// px at 1080), or 35% (378 px) for type 2.
			layoutParams.width = (int) (size.x * 0.65);

			int top = (int) (size.x * 0.25);
			if (type == 2)
			{
				top = (int) (size.x * 0.35);
			}
			// Type 3 has no heading on the card, so the regular subject field is shown for it
			// instead.
			if (type == 3)
			{
				subject.setVisibility(View.VISIBLE);
			}
			ii0.setPadding(0, top, 0, 0);
			ii0.setLayoutParams(layoutParams);
			
			layoutParams = ii1.getLayoutParams();
			layoutParams.width = (int) (size.x * 0.65);
			// The sub-text sits 40% of the width down by default and for type 2, 10% for type 1
			// and 75% for type 3; at 1080 px that is 432, 108 or 810 px.
			top = (int) (size.x * 0.40);
			if (type == 1)
			{
				top = (int) (size.x * 0.10);
			}
			if (type == 2)
			{
				top = (int) (size.x * 0.40);
			}

			if (type == 3)
			{
				top = (int) (size.x * 0.75);
			}
			ii1.setPadding(0, top, 0, 0);
			ii1.setLayoutParams(layoutParams);
			
			// Copied to a final local so the watchers below can read it.
			final int typ = type;
			// Heading edits are copied into subject for types 1 and 2, since type 3 uses the
			// subject field directly. The imageid check stops copying while the text page is
			// shown.
			ii0.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					if (imageid > 0)
					{
						if (typ == 1)
							subject.setText(s);
						if (typ == 2)
							subject.setText(s);
					}
				}
			});
			// Sub-text edits are copied into message for types 1, 2 and 3.
			ii1.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					if (imageid > 0)
					{
						if (typ == 1)
							message.setText(s);
						if (typ == 2)
							message.setText(s);
						if (typ == 3)
							message.setText(s);
					}
				}
			});
			
			// Defaults are written only during setupView in type-0 mode. The watchers are already
			// attached, so setText here also reaches subject and message, and the explicit copy
			// below covers the types they skip.
			if (start && typemes == 0)
			{
				if (type == 1)
				{
					ii0.setText(getResources().getString(R.string.message));
					ii1.setText(getResources().getString(R.string.textmessage1));
				}
				if (type == 2)
				{
					ii0.setText(getResources().getString(R.string.textmessage2));
					ii1.setText(getResources().getString(R.string.textmessage1));
				}
				if (type == 3)
				{
					ii0.setVisibility(View.GONE);
					ii1.setText(getResources().getString(R.string.textmessage1));
				}
				
				subject.setText(ii0.getText());
				message.setText(ii1.getText());
				
			}
			else
			{
				// Otherwise the card shows the template's texts, with type 2 using its discount as
				// the heading, or, outside template mode, the text already in message.
				if (extras != null && extras.containsKey("template"))
		        {
		        	try {
		        		ii1.setText(obj.get("Message").toString());
						if (type == 1)
						{
							ii0.setText(obj.get("Subject").toString());
						}
						if (type == 2)
						{
							ii0.setText(obj.get("Discount").toString());
						}

						if (type == 3)
						{
							ii0.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
		        }
		        else
		        {
					ii1.setText(message.getText());
		        }
			}
		}
	}
	
	/**
	 * Adds a draggable square send button, one fifth of the screen width, to R.id.list. It is
	 * drawn either from a stored image address or as a colored shape with a mail icon.
	 */
	public void showButton(int num)
	{
		_root = (ViewGroup) findViewById(R.id.list);
        _view = new ImageView(this);
        
        SharedPreferences settings = getSharedPreferences("SETTINGS", 0); 
        String imageMailUrl = settings.getString("flybuttonimagemail", null);
        // flybuttonimagemail has to be stored; a non-empty value swaps the drawn button for an
        // image loaded from that address.
        boolean imageMail = !imageMailUrl.equals("");
        
        Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
		
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width / 5, width / 5);
        _view.setPadding(15,15,15,15);
        // On a 1080 px screen the button is 216 px and starts at leftMargin 1080 - 216 - 30 = 834;
        // topMargin is getFlyButtonHeight percent of screen height.
        layoutParams.leftMargin = width - width/5 - 30;
        layoutParams.topMargin = size.y * UserFunctions.getFlyButtonHeight(getApplicationContext())/100;
        // Negative bottom and right margins keep RelativeLayout from shrinking the button when it
        // sits near those edges.
        layoutParams.bottomMargin = -250;
        layoutParams.rightMargin = -width/5;
        if (imageMail)
		{
			_view.setBackgroundColor(UserFunctions.getColor(null));
			String imageb = UserFunctions.getUrl(imageMailUrl);
	        ImageLoaderColor imageLoader = new ImageLoaderColor(getApplicationContext());
	        // An empty flybuttoncoloricon passes null, so the image loads without a tint.
	        if (!settings.getString("flybuttoncoloricon", null).equals(""))
	        {
	        	imageLoader.DisplayImage(imageb, _view, settings.getString("flybuttoncoloricon", null));
	        }
	        else
	        {
	        	imageLoader.DisplayImage(imageb, _view, null);
	        }
		}
		else
		{
			// Corner radius and border width are stored as integer strings in pixels.
			GradientDrawable imageBack = new GradientDrawable();
	        imageBack.setCornerRadius(Integer.parseInt(settings.getString("flybuttoncorner", null)));
	        imageBack.setColor(UserFunctions.getColor(settings.getString("flybuttoncolor", null)));
	        imageBack.setStroke(Integer.parseInt(settings.getString("flybuttonborder", null)), UserFunctions.getColor(settings.getString("flybuttonbordercolor", null)));
			UserFunctions.setBg(_view, imageBack);
			Drawable myFabSrc = getResources().getDrawable(R.drawable.ic_mail);
			// SRC_ATOP tints only the mail icon's drawn pixels with the icon color.
			myFabSrc.setColorFilter(UserFunctions.getColor(settings.getString("flybuttoncoloricon", null)), PorterDuff.Mode.SRC_ATOP);
		    _view.setImageDrawable(myFabSrc);
		}
        
        _view.setLayoutParams(layoutParams);
        // The activity itself handles drag and tap, in onTouch.
        _view.setOnTouchListener(this);
        _root.addView(_view);
	}
	
	/**
	 * Moves the send button with the finger and treats a short press as a send. Returning true for
	 * every event keeps the rest of the gesture coming to this view.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
             RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
             // Storing finger position minus margin lets ACTION_MOVE keep the button at the same
             // offset under the finger.
             _xDelta = X - lParams.leftMargin;
             _yDelta = Y - lParams.topMargin;
             _xOld = X;
             _yOld = Y;
             break;
        case MotionEvent.ACTION_UP:
        	 int sensex = _xOld - X;
        	 int sensey = _yOld - Y;
        	 // A release less than width/80 from the press point on both axes counts as a tap:
        	 // width/80 is 13 px on a 1080 px screen, so up to 12 px of movement. Anything larger
        	 // was a drag and sends nothing.
        	 if (sensex < width/80 && sensey < width/80 && sensex > -(width/80) && sensey > -(width/80)) {
	        	 if (checkFields())
	         	 {
	        		new AttemptSend().execute();
	         	 }
             }
        	break;
        case MotionEvent.ACTION_POINTER_DOWN:
             break;
        case MotionEvent.ACTION_POINTER_UP:
            break;
        case MotionEvent.ACTION_MOVE:

        	// _root's layout params have to be LinearLayout params; its margins widen the allowed
        	// range so the button can reach the screen edges.
        	LinearLayout.LayoutParams root = (LinearLayout.LayoutParams) _root.getLayoutParams();

             RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		  	 int x_cord = (X - _xDelta);
		     int y_cord = (Y - _yDelta);

		     // x is held between the root's negative left margin and the screen width minus the
		     // button. y is held below the screen height minus the button, twice the root's bottom
		     // margin, headerPadding and 40 px: height 1920, width 1080, bottom margin 0 and
		     // headerPadding 160 give 1920 - 216 - 0 - 160 - 40 = 1504.
		     if (x_cord < -root.leftMargin)
		     {
		    	 x_cord = -root.leftMargin;
		     }
		     if (x_cord > width - width/5 - root.leftMargin)
		     {
		       	x_cord = width - width/5 - root.leftMargin;
		     }
		     if (y_cord < -root.topMargin)
		     {
		       	y_cord = -root.topMargin;
		     }
		     if (y_cord > height - (width/5) - root.bottomMargin * 2 - headerPadding - 40)
		     {
		       	y_cord = height - (width/5) - root.bottomMargin * 2 - headerPadding - 40;
		     }
             layoutParams.leftMargin = x_cord;
             layoutParams.topMargin = y_cord;
             layoutParams.rightMargin = -250;
             layoutParams.bottomMargin = -250;
             view.setLayoutParams(layoutParams);
             break;
        }
        // Redraws the container after each event so the moved button shows at once.
        _root.invalidate();
        return true;
	}
	
	/**
	 * Reads the image twice through the content resolver. The first pass takes only the bounds;
	 * the second decodes the pixels with a power-of-two sample size chosen so neither side drops
	 * below about 100 px. The result is also kept in image, which sendMes uploads. Throws
	 * FileNotFoundException when the Uri cannot be opened, and returns null when the data does not
	 * decode.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
		// Decode image size
		  BitmapFactory.Options o = new BitmapFactory.Options();
		  o.inJustDecodeBounds = true;
		  InputStream in = getContentResolver().openInputStream(selectedImage);
		  try {
		      BitmapFactory.decodeStream(in, null, o);
		  } finally {
		      UserFunctions.closeStream(in);
		  }
	
		  // The new size we want to scale to
		  final int REQUIRED_SIZE = 100;
	
		  // Find the correct scale value. It should be the power of 2.
		  int width_tmp = o.outWidth, height_tmp = o.outHeight;
		  // Halving continues while both halves stay at least 100: 1600 x 1200 goes to 800 x 600,
		  // 400 x 300 and 200 x 150, then stops because 150 / 2 is 75. That gives scale 8 and a
		  // bitmap of about 200 x 150. Unknown bounds (-1) stop at once with scale 1.
		  int scale = 1;
		  while (true) {
		      if (width_tmp / 2 < REQUIRED_SIZE
		         || height_tmp / 2 < REQUIRED_SIZE) {
		          break;
		      }
		      width_tmp /= 2;
		      height_tmp /= 2;
		      scale *= 2;
		  }
	
		  // Decode with inSampleSize
		  BitmapFactory.Options o2 = new BitmapFactory.Options();
		  o2.inSampleSize = scale;
		  InputStream in2 = getContentResolver().openInputStream(selectedImage);
		  try {
		      image = BitmapFactory.decodeStream(in2, null, o2);
		  } finally {
		      UserFunctions.closeStream(in2);
		  }
		  return image;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * The floating send button appears only when sendnotificationowntype is "true", and that key
	 * has to be stored. It is added when the options menu is created.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SharedPreferences settings = getSharedPreferences("SETTINGS", 0); 
		if (settings.getString("sendnotificationowntype", null).equals("true"))
        {
			showButton(0);
			MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);
        }
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up finishes without the closing animation.
		case android.R.id.home:
			finish();
			overridePendingTransition(0, 0);
			return true;
		// Opens the template chooser, then falls through to the super call, whose result is
		// returned.
		case R.id.edit:
			Intent manage = new Intent(getApplicationContext(),MessageChooseTemplateActivity.class);
			startActivity(manage);
			overridePendingTransition(0, 0);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Starts the picture upload only when a new picture was decoded; the upload's completion
	 * closes the activity.
	 */
	public void sendMes()
	{
    	if(changephoto)
    	{
    		new SaveImage().execute(image);
    	}
	}
	
	/**
	 * Sends all form values to MODIFY_URL on a background thread behind a cancelable progress
	 * dialog. onPostExecute then closes the activity, starts the picture upload, or shows the
	 * server's error.
	 */
	class AttemptSend extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MessageSendActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			try{
				HashMap<String, String> user = db.getUserDetails();
				
				// typeid falls back to "10" when no category map contains the selected text.
				String typeid = "10";
				String category = spinner.getSelectedItem().toString();
				// Each map holds a single Text key, so this finds the Id for the spinner text;
				// with duplicate texts the last one wins.
				for (int j = 0; j < categories.size(); j++)
				{
					String val = categories.get(j).get(category);
					if (val != null)
					{
						typeid = val;
					}
				}

				// Reaction size defaults to "0" when no radio button is checked.
				String reactionsize = "0";
				if (small.isChecked())
				{
					reactionsize = "0";
				}
				if (middle.isChecked())
				{
					reactionsize = "1";
				}
				if (large.isChecked())
				{
					reactionsize = "2";
				}
				
				// Each switch is sent as "1" when checked and "0" otherwise.
				String scompany = "0";
				if (company.isChecked())
				{
					scompany = "1";
				}
				String sgender = "0";
				if (gender.isChecked())
				{
					sgender = "1";
				}
				String sname = "0";
				if (name.isChecked())
				{
					sname = "1";
				}
				String saddress = "0";
				if (address.isChecked())
				{
					saddress = "1";
				}
				String sphone = "0";
				if (phone.isChecked())
				{
					sphone = "1";
				}
				String semail = "0";
				if (email.isChecked())
				{
					semail = "1";
				}
				String sbirth = "0";
				if (birth.isChecked())
				{
					sbirth = "1";
				}
				String sstay = "0";
				if (stay.isChecked())
				{
					sstay = "1";
				}
				String ssta = "0";
				if (sta.isChecked())
				{
					ssta = "1";
				}
				String snumber = "0";
				if (number.isChecked())
				{
					snumber = "1";
				}
				String sreactionmail = "0";
				if (reactionmail.isChecked())
				{
					sreactionmail = "1";
				}
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", user.get("id").toString()));
				params.add(new BasicNameValuePair("typeid", typeid));
				// Only the NL subject and message carry text; EN and DU are sent empty.
				params.add(new BasicNameValuePair("subNL", subject.getText().toString()));
				params.add(new BasicNameValuePair("subEN", ""));
				params.add(new BasicNameValuePair("subDU", ""));

				params.add(new BasicNameValuePair("messageNL", message.getText().toString()));
				params.add(new BasicNameValuePair("messageEN", ""));
				params.add(new BasicNameValuePair("messageDU", ""));

				params.add(new BasicNameValuePair("reactiontitle", reactiontitle.getText().toString()));
				params.add(new BasicNameValuePair("reactionsize", reactionsize));
				params.add(new BasicNameValuePair("buttontitle", buttontitle.getText().toString()));
				
				params.add(new BasicNameValuePair("company", scompany));
				params.add(new BasicNameValuePair("gender", sgender));
				params.add(new BasicNameValuePair("name", sname));
				params.add(new BasicNameValuePair("address", saddress));
				params.add(new BasicNameValuePair("phone", sphone));
				params.add(new BasicNameValuePair("email", semail));
				params.add(new BasicNameValuePair("birth", sbirth));
				params.add(new BasicNameValuePair("stay", sstay));
				params.add(new BasicNameValuePair("start", ssta));
				params.add(new BasicNameValuePair("number", snumber));
				params.add(new BasicNameValuePair("reactionmail", sreactionmail));

				params.add(new BasicNameValuePair("pos1", pos1.getText().toString()));
				params.add(new BasicNameValuePair("pos2", pos2.getText().toString()));
				params.add(new BasicNameValuePair("pos3", pos3.getText().toString()));
				params.add(new BasicNameValuePair("neg1", neg1.getText().toString()));
				params.add(new BasicNameValuePair("neg2", neg2.getText().toString()));
				params.add(new BasicNameValuePair("neg3", neg3.getText().toString()));
				// img becomes "new" for a freshly decoded picture. Otherwise it keeps the template
				// image name, "" after delete, or null if neither was set.
				if (changephoto)
				{
					img = "new";
				}
				params.add(new BasicNameValuePair("image", img));
				params.add(new BasicNameValuePair("imageid", imageid+""));
				if (discount.getText()!= null)
				{
					params.add(new BasicNameValuePair("discount", discount.getText().toString()));
				}
				else
				{
					params.add(new BasicNameValuePair("discount", "0"));
				}
				params.add(new BasicNameValuePair("notid", notid));
				
				// getting JSON Object
				JSONParser jsonParser = new JSONParser();
				String errorCode = null;
				// The values are sent with the GET method.
				JSONObject json = jsonParser.makeHttpRequest(MODIFY_URL, "GET", params);
	
				// A null response leaves errorCode null, and onPostExecute shows the no-connection
				// toast.
				if (json != null)
				{					
					errorCode = json.getString("ErrorCode");
					// itemid has to be set here before SaveImage runs, because the upload sends it
					// along with the picture.
					itemid = json.getString("MessageId");	
				}
				return errorCode;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String errorCode) {
			pDialog.dismiss();
			if (errorCode != null)
			{
				// "0" means success. With a new picture the activity stays open until SaveImage
				// finishes; otherwise it confirms and closes.
				if (errorCode.equals("0"))
				{
					if (changephoto)
					{
						sendMes();
					}
					else
					{
						Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.sendmessage), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();	
						finish();
						overridePendingTransition(0, 0);
					}
				}
				else
				{
					// Only ERR200, ERR201 and ERR202 have messages; other codes show nothing, and
					// the activity stays open.
					if (errorCode.equals("ERR200"))
					{
						Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR200), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();	
					}
					if (errorCode.equals("ERR201"))
					{
						Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR201), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();	
					}
					if (errorCode.equals("ERR202"))
					{
						Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR202), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();	
					}
				}
			}
			else
			{
				// A null code, from no response or an unreadable one, shows a fixed Dutch
				// no-connection text.
				Toast toastw = Toast.makeText(getApplicationContext(), "Geen internetverbinding", Toast.LENGTH_SHORT);
				toastw.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
				toastw.show();
			}
		}
	}
	
	/**
	 * Uploads the picked bitmap as a multipart "file" part named image.png, together with itemid.
	 * It finishes the activity afterward when the request got a response.
	 */
	private class SaveImage extends AsyncTask<Bitmap, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
        	
        	// A null bitmap returns null at once, so onPostExecute shows the no-connection text.
        	if (params[0] == null) {
                return null;
            }
        	Bitmap photo = params[0];
        	ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        	// PNG is lossless, so the quality value 50 does not change the output.
        	photo.compress(Bitmap.CompressFormat.PNG, 50, bytearrayoutputstream);
        	ByteArrayInputStream bs = new ByteArrayInputStream(bytearrayoutputstream.toByteArray());

        	DefaultHttpClient httpclient = new DefaultHttpClient(); 
        	HttpPost httppost = new HttpPost(IMAGE_URL); 
        	// The request carries two parts: itemid as a text field and the picture bytes as the
        	// file image.png.
        	MultipartEntity reqEntity = new MultipartEntity();
        	reqEntity.addPart("itemid", itemid);
        	reqEntity.addPart("file", "image.png", bs);
        	httppost.setEntity(reqEntity);
        	Log.i("DEBUG", "request " + httppost.getRequestLine()); 
        	HttpResponse response = null; 
        	try { 
	        	response = httpclient.execute(httppost); 
        	} catch (ClientProtocolException e) { 
        		e.printStackTrace(); 
        	} catch (IOException e) { 
        		e.printStackTrace(); 
        	} 
        	// A failed request leaves response null. It is logged, and the upload is reported
        	// as failed.
        	if (response != null) 
        		Log.i("DEBUG", "response " + response.getStatusLine().toString()); 
        	try { 
        		bs.close();
        	} catch (IOException e) { 
        		e.printStackTrace(); 
        	} 
        	
        	try {
				bytearrayoutputstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
        	
        	// The bitmap is returned only as a sign that some response came back; the status code
        	// is not checked.
        	return response != null ? photo : null;
        }
        
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            Toast toast = Toast.makeText(getApplicationContext(), result == null ? "Geen internetverbinding" : getResources().getString(R.string.sendmessage), Toast.LENGTH_LONG);
			toast.setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();	
			// The activity closes whatever the result.
			finish();
			overridePendingTransition(0, 0);
        }
    }
	
	/**
	 * Downloads the general background image off the UI thread and sets it on back.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {

		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
	    protected Drawable doInBackground(String... args) {
			SharedPreferences settings = getSharedPreferences("SETTINGS", 0); 
			String img = settings.getString("generalbackgroundimage", null);
	        try {
	            // A failed download returns null, which clears back's background.
	            return UserFunctions.drawableFromUrl(img);
	        } catch (IOException e) {
	            return null;
	        }
	    }

	    @Override
	    protected void onPostExecute(Drawable draw) {
	    	// setBackground exists from API 16; older devices use setBackgroundDrawable.
	    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	    		back.setBackgroundDrawable(draw);
	    	}else{
	    		back.setBackground(draw);
	    	}
	    }
	}
	
}
