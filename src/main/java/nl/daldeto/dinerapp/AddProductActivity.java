/*
 * Shows a form for creating a new product or editing an existing one, then saves it to a web
 * service. onCreate calls setupView, which styles the window, reads the intent extras to prefill
 * the fields in edit mode and starts AttemptCategories; that task fills categories and cats, and
 * setCategories then binds the spinner. The send button runs checkFields and then AttemptSend,
 * which sends every field as query parameters and stores the returned ItemId. When a new picture
 * was chosen (changephoto), sendMes starts SaveImage, which posts the image field as a multipart
 * upload for that item and then closes the screen. The two network tasks share pDialog, and the
 * picture flow shares mMakePhotoUri, image and changephoto between the click handler,
 * onActivityResult and the upload.
 */
package nl.daldeto.dinerapp;

import android.annotation.SuppressLint;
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
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import java.util.Map;

import nl.daldeto.dinerapp.library.AttemptButtonBackground;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MultipartEntity;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AddProductActivity extends Activity {
	/**
	 * Each network task creates a new dialog here in onPreExecute and dismisses it first thing in
	 * onPostExecute.
	 */
	ProgressDialog pDialog;
	DatabaseHandler db;
	/**
	 * Holds the add endpoint by default; setupView swaps it for the edit endpoint when the screen
	 * opens in edit mode.
	 */
	String MODIFY_URL = UserFunctions.getWebserviceUrl("GetAddProduct");
	String CATEGORY_URL = UserFunctions.getWebserviceUrl("GetProductCategory");
	/**
	 * Target of the multipart image upload made by SaveImage.
	 */
	String IMAGE_URL = UserFunctions.getWebserviceUrl("PostProduct");
	TextView texttitle;
	TextView onlyaction;
	EditText desc;
	EditText titlename;
	EditText price;
	EditText priceof;
	EditText tax;
	EditText num;
	EditText artnr;
	/**
	 * Set only when the extras carry edit equal to "true". It selects the endpoint, adds the
	 * itemid and photo parameters and picks the success text.
	 */
	boolean edit;
	String resid;
	String itemid;
	String title;
	String photo;
	/**
	 * Starts as "true" in setupView and becomes "false" when the picture is deleted. It is sent to
	 * the server only in edit mode.
	 */
	String photostring;
	Switch onlyactionswitch;
	/**
	 * Mirrors the switch through its listener and is sent as the onlyaction parameter using
	 * toString, so as "true" or "false".
	 */
	Boolean switchvalue = false;
	Boolean showHeader = true;
	int width;
	int height;
	ImageView _view;
	ViewGroup _root;
	ImageView pic;
	TextView textnoimage;
	/**
	 * True only after a picked image has been decoded, and reset to false by the delete button.
	 * After a successful save it decides whether SaveImage runs.
	 */
	boolean changephoto;
	SharedPreferences settings;
	Boolean showTitleBelow = true;
	LinearLayout back;
	/**
	 * File URI handed to the camera as its output. onActivityResult falls back to it when the
	 * result intent carries no data.
	 */
	Uri mMakePhotoUri;
	/**
	 * Last bitmap decoded by decodeUri; sendMes uploads this field, not what the ImageView shows.
	 */
	Bitmap image;
	/**
	 * Empty for a new product, so setCategories normally keeps the first spinner entry selected.
	 */
	String catid = "";
	public ImageLoader imageLoader;
	ArrayAdapter<String> spinnerArrayAdapter;
	/**
	 * Each entry is a one-key map from category title to category id, in the same order as cats.
	 * AttemptCategories appends to it and never clears it.
	 */
	ArrayList<HashMap<String, String>> categories = new ArrayList<HashMap<String, String>>();
	/**
	 * Spinner titles, index-aligned with categories.
	 */
	ArrayList<String> cats;
	Spinner spinner;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
    }
    
    @SuppressLint("InlinedApi") 
    public void setupView(){
		// Must run before setContentView: it calls requestFeature, which Android only accepts
		// before content is set. It also loads settings, which the following lines read.
		setGeneral();
		setContentView(R.layout.activity_addproduct);
		setBackground();
		
		showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);
		title = getResources().getString(R.string.addeventtitle);
		if(!showTitleBelow){
			setTitle(title);
		} else {
			setTitle("");
		}
		
		spinner = (Spinner) findViewById(R.id.spinner1);
		cats = new ArrayList<String>();
		
		desc = (EditText)findViewById(R.id.desc);
		artnr = (EditText)findViewById(R.id.artnr);
		price = (EditText)findViewById(R.id.price);
		titlename = (EditText)findViewById(R.id.title);
		priceof = (EditText)findViewById(R.id.priceof);
		num = (EditText)findViewById(R.id.num);
		tax = (EditText)findViewById(R.id.tax);
		
		texttitle = (TextView)findViewById(R.id.textaddevent);
		onlyaction = (TextView)findViewById(R.id.onlyaction);
		onlyactionswitch = (Switch) findViewById(R.id.onlyactionswitch);
		// The switch text style and thumb tint come from the app's shared styling helpers. The
		// thumb tint is applied only on API 16 and later.
		onlyactionswitch.setSwitchTextAppearance(this, UserFunctions.getButtonSlideStyle(getApplicationContext()));
		
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			onlyactionswitch.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(getApplicationContext()), PorterDuff.Mode.MULTIPLY);
		}
		
		onlyactionswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchvalue = isChecked;
            }

        });
		
		desc.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		artnr.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		price.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		titlename.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		priceof.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		num.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		tax.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		texttitle.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		onlyaction.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		
    	// The custom font is applied only when the stored name is non-empty and longer than 4
    	// characters, the file exists under /sdcard/Fonts, and read permission is granted.
    	if(settings.contains("textfont")){
    		if(settings.getString("textfont", null).equals("")){ } else {
    			File file = new File("/sdcard/Fonts/"+settings.getString("textfont", null));
        		if(file.exists() && settings.getString("textfont", null).length() > 4){
        			if(UserFunctions.readFilePermission(getApplicationContext())) {
	        			Typeface typeface = Typeface.createFromFile(file);
	        			desc.setTypeface(typeface);
	        			artnr.setTypeface(typeface);
	        			price.setTypeface(typeface);
	        			titlename.setTypeface(typeface);
	        			priceof.setTypeface(typeface);
	        			num.setTypeface(typeface);
	        			tax.setTypeface(typeface);
	        			texttitle.setTypeface(typeface);
	        			onlyaction.setTypeface(typeface);
	        		}
        		}
    		}
    	}
    	
		// When any extras are present, resid must be among them. In edit mode every key read below
		// must be present too, because each value is converted with toString.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			resid = extras.get("resid").toString();
			if(extras.get("edit").equals("true")){
				// Boolean.valueOf yields true only for the text "true", ignoring case; any other
				// value leaves the switch off.
				switchvalue = Boolean.valueOf(extras.get("onlyaction").toString());
				onlyactionswitch.setChecked(switchvalue);
				edit = true;
				catid = extras.get("catid").toString();
				itemid = extras.get("itemid").toString();
				artnr.setText(extras.get("artnr").toString());
				titlename.setText(extras.get("title").toString());
				num.setText(extras.get("num").toString());
				price.setText(extras.get("price").toString());
				priceof.setText(extras.get("priceof").toString());
				titlename.setText(extras.get("title").toString());
				desc.setText(extras.get("desc").toString());
				tax.setText(extras.get("tax").toString());
				photo = extras.get("photo").toString();
			}
		}
		// Edit mode sends the save to a different endpoint. The extra itemid parameter identifies
		// the product there.
		if(edit){
			MODIFY_URL = UserFunctions.getWebserviceUrl("GetEditProduct");
		}
		
		// Runs in the background; the spinner stays empty until the response arrives and
		// setCategories runs.
		new AttemptCategories().execute();
		
		texttitle.setText(getResources().getString(R.string.addeventtext));
		
		Button btnDone = (Button) findViewById(R.id.send);
		btnDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The title is the only required field; the other fields are sent as typed, even
				// when empty.
				if(checkFields()){
					new AttemptSend().execute();
				}
			}
		});
		UserFunctions.styleButton(btnDone,getApplicationContext());
		new AttemptButtonBackground(btnDone,getApplicationContext()).execute();
		
		
		pic = (ImageView)findViewById(R.id.pic);
		textnoimage = (TextView)findViewById(R.id.textnoimage);
		// Default flag telling the server, in edit mode, to keep the existing photo.
		photostring = "true";
		
		Button btnPic = (Button) findViewById(R.id.editpic);
		btnPic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent gallery = new Intent();
			    gallery.setType("image/*");
			    gallery.setAction(Intent.ACTION_GET_CONTENT);
			    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			    
			    // A fresh camera output file is created on every click, so mMakePhotoUri always
			    // points at the latest one.
			    File f = UserFunctions.createImageFile();
			    
			    mMakePhotoUri = Uri.fromFile(f);
			    camera.putExtra(MediaStore.EXTRA_OUTPUT, mMakePhotoUri);
		        
			    // Offer the camera alongside the gallery picker
			    Intent chooser = Intent.createChooser(gallery, getResources().getString(R.string.selectpic));
				Intent[] extraIntents = {camera};
				chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
				// Request code 1 is the only case onActivityResult handles.
				startActivityForResult(chooser, 1);
			}
		});
		UserFunctions.styleButton(btnPic,getApplicationContext());
		new AttemptButtonBackground(btnPic,getApplicationContext()).execute();
		
		Button btnDel = (Button) findViewById(R.id.delpic);
		btnDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deleting only clears the preview and flags. With changephoto false no upload
				// follows, and photostring "false" reaches the server only when editing.
				pic.setImageDrawable(null);
				textnoimage.setVisibility(View.VISIBLE);
				photostring = "false";
				changephoto = false;
			}
		});
		UserFunctions.styleButton(btnDel,getApplicationContext());
		new AttemptButtonBackground(btnDel,getApplicationContext()).execute();
		// In edit mode the existing photo is loaded from its URL. An empty value, or one ending in
		// "null", counts as no photo.
		if(edit){
			imageLoader=new ImageLoader(getApplicationContext());
			if(photo.equals("") || photo.endsWith("null")){
				textnoimage.setVisibility(View.VISIBLE);
			} else {
				imageLoader.DisplayImage(photo, pic);
				textnoimage.setVisibility(View.GONE);
			}
		}
		
		showTitleBelow();
    }
    
    public void setGeneral(){
    	// Keeps the soft keyboard hidden when the screen opens.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		showHeader = settings.getBoolean("showheader", false);
    	// With the header shown, the action bar gets the configured colours. Otherwise the bar
    	// overlays the content with fully transparent backgrounds.
    	if(showHeader){
    		UserFunctions.setHeaderColors(getApplicationContext(),getActionBar());
    	} else {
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
    
    public void setBackground(){
		ScrollView scroll = (ScrollView)findViewById(R.id.scroll);
		scroll.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
	    
    	back = (LinearLayout)findViewById(R.id.back);
    	
    	// A non-empty image setting makes the scroll view transparent. AttemptBackground then
    	// loads the image into the back layout on the thread pool.
    	String backImage = settings.getString("generalbackgroundimage", null);
    	if(backImage.equals("")){ } else {
    		scroll.setBackgroundColor(getResources().getColor(R.color.trans));
    		new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
    	
    	if(!showHeader){
    		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
    		Display display = wm.getDefaultDisplay();
    		Point size = new Point();
    		display.getSize(size);
			// Offsets the content below the overlaid header by screen height divided by
			// heightheader. For example, a height of 1920 and a setting of 8 give 240 px.
			scroll.setPadding(0, size.y / settings.getInt("heightheader", 0), 0, 0);
    	}
    	
    	showHeaderLogo();
    }
    
    @SuppressWarnings("deprecation")
	public void showTitleBelow() {
    	TextView titlebelow = (TextView)findViewById(R.id.titlebelow);
    	if(showTitleBelow){
    		if(settings.getString("showtitlebelowfont", null).equals("")){ } else {
    			File file = new File("/sdcard/Fonts/"+settings.getString("showtitlebelowfont", null));
        		if(file.exists() && settings.getString("showtitlebelowfont", null).length() > 4){
        			if(UserFunctions.readFilePermission(getApplicationContext())) {
	        			Typeface typeface = Typeface.createFromFile(file);
	        			titlebelow.setTypeface(typeface);
        			}
        		}
    		}
    		// A positive font size sets the text size in sp. Zero or less hides the title, and the
    		// final check keeps it hidden.
    		if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0){
    			titlebelow.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
    		} else {
    			titlebelow.setVisibility(View.GONE);
    		}
    		titlebelow.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
    		Orientation orientation;
    		if(settings.getString("showtitlebelowgradient", null).equals("1")) {
    			orientation = Orientation.LEFT_RIGHT;
    		} else {
    			orientation = Orientation.TOP_BOTTOM;
    		}
    		// Stored colours are hex RGB strings; adding 0xFF000000 makes them opaque
    		GradientDrawable drawable = new GradientDrawable(orientation, new int[] {Integer.parseInt(settings.getString("showtitlebelowback", null), 16)+0xFF000000,Integer.parseInt(settings.getString("showtitlebelowback1", null), 16)+0xFF000000});
    		// The value "00000000" replaces the gradient with two fully transparent colours.
    		if(settings.getString("showtitlebelowback", null) != null && settings.getString("showtitlebelowback", null).equals("00000000")) {
    			drawable = new GradientDrawable(orientation, new int[] {0,0});
    		}
    		if(settings.getString("showtitlebelowcorner", null).equals("1")) {
    			drawable.setCornerRadius(10);
    		}
    		// Border width comes from showtitlebelowborder in pixels, and its colour from the same
    		// hex-plus-alpha scheme.
    		drawable.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16)+0xFF000000);
    		// Alignment 0, 1 and 2 map to left, centre and right; any other value keeps the
    		// layout's gravity.
    		if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0){
    			titlebelow.setGravity(Gravity.LEFT);
    		}
    		if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1){
    			titlebelow.setGravity(Gravity.CENTER);
    		}
    		if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2){
    			titlebelow.setGravity(Gravity.RIGHT);
    		}
    		// Side margins are 10 dp plus submenumarginleftright, and top and bottom margins are
    		// 20 dp, all converted to pixels.
    		int leftmargin = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 + settings.getInt("submenumarginleftright", 0)));
    		int rightmargin = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 + settings.getInt("submenumarginleftright", 0)));
    		int topmargin = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));
    		LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		parm.setMargins(leftmargin, topmargin, rightmargin, topmargin);
    		titlebelow.setLayoutParams(parm);
    		UserFunctions.setBg(titlebelow, drawable);
    		titlebelow.setText(title);
    		if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0) titlebelow.setVisibility(TextView.VISIBLE);
    	} else {
    		titlebelow.setVisibility(TextView.GONE);
    	}
    }
    
    public void showHeaderLogo() {
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		// All four header paddings are percentages of the screen width, including top and bottom.
		// For example, a width of 1080 and a setting of 5 give 54 px.
		int paddingleft = size.x * settings.getInt("headerpaddingleft", 0) / 100;
		int paddingtop = size.x * settings.getInt("headerpaddingtop", 0) / 100;
		int paddingright = size.x * settings.getInt("headerpaddingright", 0) / 100;
		int paddingbottom = size.x * settings.getInt("headerpaddingbottom", 0) / 100;
		
		ImageView logoview = (ImageView)findViewById(android.R.id.home);
		logoview.setPadding(paddingleft,paddingtop,paddingright,paddingbottom);
		
		// Adds a new logo ImageView to the root on every call, filled asynchronously from the
		// logoheader URL.
		_root = (ViewGroup) this.findViewById(R.id.root);
		_view = new ImageView(this);
		String url = settings.getString("logoheader", null);
		width = size.x;
		height = size.y;
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = 0;
		// Uses the raw headerpaddingtop setting, not the percentage computed above.
		layoutParams.topMargin = settings.getInt("headerpaddingtop", 0) - 14;
		
		_view.setAdjustViewBounds(true);
		_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		_view.setBackgroundColor(UserFunctions.getColor(null));
		
		ImageLoader imageLoader=new ImageLoader(getApplicationContext());
		imageLoader.DisplayImage(url, _view);
		
		_view.setLayoutParams(layoutParams);
		_root.addView(_view);
    }
    
    /**
     * Handles only request code 1, from the picture chooser. A cancelled chooser or a decoding
     * failure leaves the current preview and changephoto untouched.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) { 
        super.onActivityResult(requestCode, resultCode, returnIntent);
        switch (requestCode) { 
	    	case 1:
		        if (resultCode == RESULT_OK) {
		        	// Camera results come without data; the photo is then at mMakePhotoUri
		        	Uri selectedImage = returnIntent != null && returnIntent.getData() != null ? returnIntent.getData() : mMakePhotoUri;
	            	if(selectedImage!=null){
		        		try {
		        			// The local Bitmap named photo hides the String field photo inside
		        			// this block. decodeUri also stores the bitmap in the image field.
		        			Bitmap photo = decodeUri(selectedImage);
		        			// Set only after decoding succeeds, so a FileNotFoundException leaves
		        			// no pending upload.
		        			changephoto = true;
		        			pic.setImageBitmap(photo);
		        			textnoimage.setVisibility(View.GONE);
		        		} catch (FileNotFoundException e) {
		        			e.printStackTrace();
		        		}
		        	}
	        	}
        }
    }
    /**
     * Decodes in two passes: first only the bounds, then pixels at a power-of-two sample size. It
     * stores the result in the image field as well as returning it.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
	    BitmapFactory.Options o = new BitmapFactory.Options();
	    // A bounds-only decode fills outWidth and outHeight without allocating pixels. That stream
	    // is closed before the second one is opened.
	    o.inJustDecodeBounds = true;
	    InputStream in = getContentResolver().openInputStream(selectedImage);
	    try {
	    	BitmapFactory.decodeStream(in, null, o);
	    } finally {
	    	UserFunctions.closeStream(in);
	    }
	    // Example: a 1600x1200 image halves to 800x600, then 400x300, then 200x150, giving scale
	    // 8. The next halving would give a height of 75, below 100, so the loop stops there.
	    final int REQUIRED_SIZE = 100;
	    int width_tmp = o.outWidth, height_tmp = o.outHeight;
	    int scale = 1;
	    
	    // Double the sample size while both sides stay at least REQUIRED_SIZE
	    while (true) {
	        if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
	            break;
	        }
	        width_tmp /= 2;
	        height_tmp /= 2;
	        scale *= 2;
	    }
	    
	    BitmapFactory.Options o2 = new BitmapFactory.Options();
	    // The decoder treats inSampleSize as a power of two, so the scale computed above is used
	    // as is.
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
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button closes the screen with no transition animation.
		switch (item.getItemId()) {
        case android.R.id.home:
        	this.finish();
        	this.overridePendingTransition(0, 0);
		    return true;
        default:
		    return super.onOptionsItemSelected(item);
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated, so the menu stays empty.
        return true;
    }
	
    @SuppressWarnings("deprecation")
	public boolean checkFields() {
    	if (titlename.getText().toString().equals("")) {
 		   Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG);		
 		   toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
 		   toast.show();
 		   return false;
 		} else {
 			return true;
 		}
	}
    
    /**
     * Reloads the background image URL from settings off the UI thread. An IOException yields
     * null, which then clears the background of back.
     */
    class AttemptBackground extends AsyncTask<String, String, Drawable> {
    	boolean failure = false;

    	@Override
    	protected void onPreExecute() {

    	}

    	@Override
    	protected Drawable doInBackground(String... args) {
    		String backImage = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getString("generalbackgroundimage", null);
    		try {
    			return UserFunctions.drawableFromUrl(backImage);
    		} catch(IOException e) {
    			return null;
    		}
    	}

    	protected void onPostExecute(Drawable drawback) {
    		// setBackground exists only from API 16, so older devices use the deprecated setter.
    		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
    			back.setBackgroundDrawable(drawback);	
    		} else {
    			back.setBackground(drawback);
    		}
    	}
    }
    
    /**
     * Builds the spinner adapter over cats, styling both the closed view and the dropdown rows
     * with the configured font and size. It then preselects the row whose category id equals
     * catid.
     */
    private void setCategories() {
    	spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner, cats){
	    	public View getView(int position, View convertView, ViewGroup parent) {
    			View v = super.getView(position, convertView, parent);
	    		// Settings are re-read for every row that is built.
	    		SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		    	if(settings.contains("textfont")){
		    		if(settings.getString("textfont", null).equals("")){ } else {
		    			File file = new File("/sdcard/Fonts/"+settings.getString("textfont", null));
		        		if(file.exists() && settings.getString("textfont", null).length() > 4){
		        			if(UserFunctions.readFilePermission(getApplicationContext())) {
			        			Typeface typeface = Typeface.createFromFile(file);
			        			((TextView) v).setTypeface(typeface);
			        			((TextView) v).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		        			}
		        		}
		    		}
		    	}
		    	// The font size is stored as a string; only positive values are applied.
		    	if(settings.contains("textfontsize")){
		    		if(Integer.parseInt(settings.getString("textfontsize", null)) > 0){
		    			((TextView) v).setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
		    		}
		    	}
		    	((TextView) v).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		    	return v;
		    }
    		public View getDropDownView(int position, View convertView, ViewGroup parent) {
    			View v = super.getDropDownView(position, convertView, parent);
	    		SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		    	if(settings.contains("textfont")){
		    		if(settings.getString("textfont", null).equals("")){ } else {
		    			File file = new File("/sdcard/Fonts/"+settings.getString("textfont", null));
		        		if(file.exists() && settings.getString("textfont", null).length() > 4){
		        			if(UserFunctions.readFilePermission(getApplicationContext())) {
			        			Typeface typeface = Typeface.createFromFile(file);
			        			((TextView) v).setTypeface(typeface);
		        			}
		        		}
		    		}
		    	}
		    	if(settings.contains("textfontsize")){
		    		if(Integer.parseInt(settings.getString("textfontsize", null)) > 0){
		    			((TextView) v).setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
		    		}
		    	}
		    	return v;
    		}
    	};
    	spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
	    spinner.setAdapter(spinnerArrayAdapter);
	    // Preselect the category of the product being edited
	    int pos = 0;
	    // Compares every map value, a category id, with catid. For example, [{Soup:3},{Main:7}]
	    // with catid "7" gives pos 1. With no match, pos stays 0.
	    for(int i=0; i < categories.size(); i++){
	    	for (Map.Entry<String, String> entry : categories.get(i).entrySet()) {
				if (entry.getValue().equals(catid)) {
					pos = i;
					break;
				}
			}
	    }
	    spinner.setSelection(pos);
    }
    
    /**
     * Loads the categories for resid in the user's language, using the language from the local
     * user record, into categories and cats. It reports the ErrorCode back to the UI thread.
     */
    class AttemptCategories extends AsyncTask<String, String, String> {
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		pDialog = new ProgressDialog(AddProductActivity.this);
    		pDialog.setMessage(getResources().getString(R.string.load_status));
    		pDialog.setIndeterminate(false);
    		pDialog.setCancelable(true);
    		pDialog.show();
    	}

    	@Override
    	protected String doInBackground(String... args) {

    		// Stays null when the response is null or parsing throws, and onPostExecute then shows
    		// the no-connection text.
    		String errorcode = null;
    		JSONParser jParser;
    		JSONObject json;
			try {
				HashMap<String, String> user = db.getUserDetails(); 
        		jParser = new JSONParser();
        		List<NameValuePair> params = new ArrayList<NameValuePair>();
        		params.add(new BasicNameValuePair("catid",resid));
        		params.add(new BasicNameValuePair("lang",user.get("lang").toString()));
        		json = jParser.makeHttpRequest(CATEGORY_URL, "GET", params);
        		if(json != null){
        			JSONArray cats = new JSONArray(json.getString("Cats"));
        			// The old list is cleared and replaced by a new one. setCategories runs only
        			// afterwards, on the UI thread, and binds the adapter to the new list.
        			AddProductActivity.this.cats.clear();
        			AddProductActivity.this.cats = new ArrayList<String>();
        			for (int i = 0; i < cats.length(); i++) {
        				HashMap<String, String> map = new HashMap<String, String>();
        				JSONObject c = cats.getJSONObject(i);
        				map.put(c.getString("Title"), c.getString("Catid"));
        				categories.add(map);
        				AddProductActivity.this.cats.add(c.get("Title").toString());
        			}
        			// Read after the Cats array, so a response without Cats ends in the catch and
        			// returns null, even when it has an ErrorCode.
        			errorcode = json.getString("ErrorCode");
        		}
        		return errorcode;
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		return null;
    	}

    	protected void onPostExecute(String errorcode) {
    		// Code "0" fills the spinner and "ERR101" shows its message. Any other non-null code
    		// is ignored, leaving the spinner empty.
    		pDialog.dismiss();
            if (errorcode != null){
                if (errorcode.equals("0")) {
                	setCategories();
                } else if(errorcode.equals("ERR101")){
                 	Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR101), Toast.LENGTH_LONG);
        			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                }
            } else{
            	Toast toast = Toast.makeText(getApplicationContext(), "Geen internetverbinding" , Toast.LENGTH_SHORT);		 		   
		 		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
		 		toast.show();
            }
    	}
    }
    
    class AttemptSend extends AsyncTask<String, String, String> {
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		pDialog = new ProgressDialog(AddProductActivity.this);
    		pDialog.setMessage(getResources().getString(R.string.save_status));
    		pDialog.setIndeterminate(false);
    		pDialog.setCancelable(true);
    		pDialog.show();
    	}

    	@Override
    	protected String doInBackground(String... args) {

    		String errorcode = null;
    		JSONParser jParser;
    		JSONObject json;
			try {
				HashMap<String, String> user = db.getUserDetails(); 
				// Stays "0" when no map has the selected title as a key. If several maps share
				// that title, the last one found wins.
				String catselid = "0";
				Object selectedItem = spinner.getSelectedItem();
				String spinnerSelect = selectedItem != null ? selectedItem.toString() : "";
				for(int i=0; i < categories.size(); i++){
					String value = categories.get(i).get(spinnerSelect);
					if(value != null) { catselid = value; }
				}
        		jParser = new JSONParser();
        		List<NameValuePair> params = new ArrayList<NameValuePair>();
        		params.add(new BasicNameValuePair("username",user.get("username").toString()));
        		params.add(new BasicNameValuePair("catid",catselid));
	        	// Only an edit sends itemid; for a new product the id comes back in the response.
	        	if(edit) {
	        		params.add(new BasicNameValuePair("itemid",itemid));
	        	}
        		params.add(new BasicNameValuePair("title",titlename.getText().toString()));
        		params.add(new BasicNameValuePair("desc",desc.getText().toString()));
        		params.add(new BasicNameValuePair("price",price.getText().toString()));
        		params.add(new BasicNameValuePair("priceof",priceof.getText().toString()));
        		params.add(new BasicNameValuePair("artnr",artnr.getText().toString()));
        		params.add(new BasicNameValuePair("num",num.getText().toString()));
        		params.add(new BasicNameValuePair("tax",tax.getText().toString()));
        		// The photo keep-or-remove flag is sent only in edit mode.
        		if(edit) {
	        		params.add(new BasicNameValuePair("photo",photostring));
	        	}
        		params.add(new BasicNameValuePair("onlyaction",switchvalue.toString()));
        		// All fields travel as parameters of a GET request built by JSONParser.
        		json = jParser.makeHttpRequest(MODIFY_URL, "GET", params);
        		if(json != null){
        			errorcode = json.getString("ErrorCode");
        			// Stored so SaveImage can attach the upload to the product just saved.
        			itemid = json.getString("ItemId");
    			}
        		return errorcode;
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		return null;
    	}

    	/**
    	 * After code "0", a pending new picture hands off to sendMes and the success path.
    	 * Otherwise the success toast shows and the screen closes. ERR101 keeps the form open, and
    	 * other codes show nothing.
    	 */
    	protected void onPostExecute(String errorcode) {
    		pDialog.dismiss();
            if (errorcode != null){
                if (errorcode.equals("0")) {
                	if(changephoto){
                		sendMes();
                	} else {
                		
                		String success = getResources().getString(R.string.addeventsucces);
                		if(edit){
                			success = getResources().getString(R.string.editsavedproduct);
                		}
						
				 		Toast toast = Toast.makeText(getApplicationContext(), success, Toast.LENGTH_LONG);
		 		   		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
				 		toast.show();
				 		finish();
				 		overridePendingTransition(0, 0);
                	}
                } else if(errorcode.equals("ERR101")){
                 	Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR101), Toast.LENGTH_LONG);
        			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                }
            } else{
            	Toast toast = Toast.makeText(getApplicationContext(), "Geen internetverbinding" , Toast.LENGTH_SHORT);		 		   
		 		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
		 		toast.show();
            }
    	}
    }
    
    /**
     * Posts one bitmap as a multipart form with itemid and a file part named image.png. It records
     * in failed whether the server did not answer with HTTP 200.
     */
    private class SaveImage extends AsyncTask<Bitmap,Void,Bitmap> {
        boolean failed = false;
        
        @Override
        protected void onPreExecute() {
        	super.onPreExecute();
        }
        
		@SuppressWarnings("deprecation")
		protected Bitmap doInBackground(Bitmap... param) {
           
			// A null bitmap skips the upload with failed still false, so the success message is
			// shown.
			if(param[0]==null)
            		return null;
            
            Bitmap myImg=param[0];
                        
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality value of 50.
            myImg.compress(Bitmap.CompressFormat.PNG, 50, bytes);
            ByteArrayInputStream in = new ByteArrayInputStream(bytes.toByteArray());

            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpPost request=new HttpPost(IMAGE_URL);
           
            MultipartEntity reqEntity = new MultipartEntity();
            // Uses the itemid set by AttemptSend, which links the file to the saved product.
            reqEntity.addPart("itemid", itemid);
            reqEntity.addPart("file", "image.png", in);
            request.setEntity(reqEntity);
            HttpResponse response = null;
            Log.i("DEBUG","request " + request.getRequestLine());
            try {
            	// Either exception leaves response null, which the check below records as a
            	// failure.
            	response = httpclient.execute(request);
            } catch (ClientProtocolException e) {
            	e.printStackTrace();
            } catch (IOException e) {
            	e.printStackTrace();
            }
            if (response != null) {
            	Log.i("DEBUG","response " + response.getStatusLine().toString());
            	// Any status other than 200 counts as a failure.
            	if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
            		failed = true;
            } else {
            	failed = true;
            }
            // A new client is created per upload, and its connections are released here.
            httpclient.getConnectionManager().shutdown();
            try {
            	in.close();
            } catch (IOException e1) {
            	e1.printStackTrace();
            }
            try {
            	bytes.close();
            } catch (IOException e) {
            	e.printStackTrace();
            }
            // The result is always null. The upload outcome is kept in the failed field.
            return null;
        }
        
        @SuppressWarnings("deprecation")
		@Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Shows the "added" message, or the edit-saved message when editing.
            String success = getResources().getString(R.string.addeventsucces);
            if(failed){
            	success = "Geen internetverbinding";
            } else if(edit){
            	success = getResources().getString(R.string.editsavedproduct);
            }
            Toast toast = Toast.makeText(getApplicationContext(), success , Toast.LENGTH_LONG);		 		   
	 		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
	 		toast.show();
	 		finish();
	 		overridePendingTransition(0, 0);
        }
    }
    
    /**
     * Uploads the image field; the guard keeps a call without a newly chosen picture from doing
     * anything.
     */
    public void sendMes() {
    	if(changephoto){    	
	    	SaveImage task = new SaveImage();
	        task.execute(new Bitmap[] { image});
    	}
    }
}
