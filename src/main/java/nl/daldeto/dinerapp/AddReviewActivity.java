/*
 * Collects a review (title, description, four numeric scores and an optional photo) and submits it
 * to the web service, then returns to the main screen. Every look-and-feel choice is read from the
 * "SETTINGS" shared preferences during setup: header mode, fonts, colors, a title bar under the
 * action bar, a header logo and a draggable floating send button. Submission runs through
 * checkFields, then AttemptSend, which sends the text fields with a GET request. When a photo was
 * chosen, AttemptSend chains SaveImage, which uploads the bitmap kept in the image field under the
 * MessageId returned by the first request. The shared state that links these steps is changephoto,
 * image and itemid, and they must be set in that order.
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
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.AttemptButtonBackground;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.ImageLoaderColor;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MultipartEntity;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener so that the floating send button built in showButton sends its drag
 * and tap events to onTouch in this activity.
 */
public class AddReviewActivity extends Activity implements OnTouchListener  {
	ProgressDialog pDialog;
	public ImageLoader imageLoader;
    String catid = "", catname="";
    DatabaseHandler db;
    String title;
    EditText titlename, editcat1, editcat2, editcat3, editcat4, desc;
    TextView cat1,cat2,cat3,cat4;
    LinearLayout back;
    /**
     * Written by AttemptSend from the response's MessageId and read by SaveImage as the "itemid"
     * multipart field. It is always set before the upload, because SaveImage is only started from
     * AttemptSend's success path.
     */
    String itemid;
    String photo;
    /**
     * True only after a picture was picked in onActivityResult. The delete button resets it. It
     * decides whether a successful send goes on to the image upload.
     */
    boolean changephoto;
    String photostring;
    /**
     * Resolved once, when the activity instance is constructed, and used by AttemptSend for the
     * review request.
     */
    String MODIFY_URL = UserFunctions.getWebserviceUrl("GetReviewAdd");
    //url also used in SaveImage class
    String IMAGE_URL = UserFunctions.getWebserviceUrl("PostReview");
    ImageView pic;
    TextView textnoimage;
    SharedPreferences settings;
    Boolean showHeader = true;
	/**
	 * Starts as a copy of showHeader, but setupView overwrites it from the "showgeneraltitlebelow"
	 * setting before anything reads it.
	 */
	Boolean showTitleBelow = showHeader;
	
	//flybutton vars
	private int _xDelta;
	private int _yDelta;
	/**
	 * Raw position at ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
	 */
	private int _xOld;
	private int _yOld;
	/**
	 * Stays 0 when the header is shown, because only the no-header branch of setBackground assigns
	 * it. onTouch subtracts it when it limits the drag area.
	 */
	int headerHeight;
  	/**
  	 * Screen size in pixels, refreshed by showHeaderLogo and showButton and then used by onTouch
  	 * for the tap threshold and the drag limits.
  	 */
  	int width, height;
  	ViewGroup _root;
  	/**
  	 * Reassigned by both showHeaderLogo and showButton. After setup it refers to the floating send
  	 * button.
  	 */
  	ImageView _view;
  	
    /**
     * All view building is done by setupView. Nothing is restored from savedInstanceState, so
     * field contents do not survive a recreation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }
    /**
     * The order is required. setGeneral runs before setContentView because requesting the overlay
     * window feature must happen before content is set. setBackground needs both settings and the
     * inflated layout. showButton runs after showHeaderLogo, so the floating button is added last
     * and drawn above the logo.
     */
    public void setupView(){
        setGeneral();
        setContentView(R.layout.activity_addreview);
        setBackground();
        showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);
        title = getResources().getString(R.string.addreview);
		// The title appears either in the action bar or in the styled TextView filled by
		// showTitleBelow, never in both.
		if(!showTitleBelow){
			setTitle(title);
		}else{
			setTitle("");
		}
        desc = (EditText) findViewById(R.id.desc);
        editcat1 = (EditText) findViewById(R.id.editcat1);
        editcat2 = (EditText) findViewById(R.id.editcat2);
        editcat3 = (EditText) findViewById(R.id.editcat3);
        editcat4 = (EditText) findViewById(R.id.editcat4);
        cat1 = (TextView) findViewById(R.id.cat1);
        cat2 = (TextView) findViewById(R.id.cat2);
        cat3 = (TextView) findViewById(R.id.cat3);
        cat4 = (TextView) findViewById(R.id.cat4);
	    titlename = (EditText) findViewById(R.id.name);
	    //send button
	    Button send = (Button) findViewById(R.id.send);
    	send.setOnClickListener(new Button.OnClickListener() {
			@Override
        	public void onClick(View v) {
				 // Validation runs first, so a request is only sent when every field holds text
				 // and every score is in range.
				 if (checkFields()){
					 new AttemptSend().execute();
				 }
            }
        });
     // style button
        UserFunctions.styleButton(send, getApplicationContext());
        // The background job is started for each styled button (send, edit picture, delete
        // picture) right after styleButton.
        new AttemptButtonBackground(send, getApplicationContext()).execute();
        
        pic = (ImageView) findViewById(R.id.pic);
        textnoimage = (TextView) findViewById(R.id.textnoimage);
        // Starts as "true" and becomes "false" when the picture is deleted.
        photostring= "true";
        Button editpic = (Button) findViewById(R.id.editpic);
        editpic.setOnClickListener(new Button.OnClickListener() {
			@Override
        	public void onClick(View v) {
		        Intent attachIntent = new Intent();
		        attachIntent.setType("image/*");
		        attachIntent.setAction(Intent.ACTION_GET_CONTENT);
		        // The camera intent is offered next to the gallery picker through
		        // EXTRA_INITIAL_INTENTS, so one chooser shows both sources.
		        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        File f = UserFunctions.createImageFile();
		        // The capture target is stored in mMakePhotoUri so that onActivityResult can fall
		        // back to it when the camera returns no data intent.
		        mMakePhotoUri = Uri.fromFile(f);
		        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mMakePhotoUri);
		        Intent chooserIntent = Intent.createChooser(attachIntent, getResources().getString(R.string.selectpic));
		        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { captureIntent });
		        // Request code 1 is the only code onActivityResult handles.
		        startActivityForResult(chooserIntent, 1);
            }
        });
        Button delpic = (Button) findViewById(R.id.delpic);
        // style button
        UserFunctions.styleButton(editpic, getApplicationContext());
        new AttemptButtonBackground(editpic, getApplicationContext()).execute();
        delpic.setOnClickListener(new Button.OnClickListener() {
			@Override
        	public void onClick(View v) {
				// Clears the preview, shows the no-image text and clears
				// changephoto, so a later send skips the image upload.
				pic.setImageDrawable(null);
	            textnoimage.setVisibility(View.VISIBLE);
				photostring = "false";
				changephoto = false;
            }
        });
      // style button
        UserFunctions.styleButton(delpic, getApplicationContext());
        new AttemptButtonBackground(delpic, getApplicationContext()).execute();
        //set colors
        desc.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        cat1.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        cat2.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        cat3.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        cat4.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        editcat1.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        editcat2.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        editcat3.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        editcat4.setTextColor(UserFunctions.getTextColor(getApplicationContext()));        
        titlename.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        //set fonts
       if (settings.contains("textfont") && !settings.getString("textfont", null).equals("")) {
          File fontFile = new File( "/sdcard/Fonts/"+settings.getString("textfont", null) );
          if(fontFile.exists() && settings.getString("textfont", null).length() > 4){
              if(UserFunctions.readFilePermission(getApplicationContext())){
			    	// load the custom font from file
	                Typeface tf = Typeface.createFromFile(fontFile);
			    	desc.setTypeface(tf);
					cat1.setTypeface(tf);
					cat2.setTypeface(tf);
					cat3.setTypeface(tf);
					cat4.setTypeface(tf);
					titlename.setTypeface(tf);
					editcat1.setTypeface(tf);
					editcat2.setTypeface(tf);
					editcat3.setTypeface(tf);
					editcat4.setTypeface(tf);
              }
          }
        }
       //set text size
       if (settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null))>0) {
    	   desc.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
    	   cat1.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
    	   cat2.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
    	   cat3.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
    	   cat4.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
    	   editcat1.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
    	   editcat2.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
    	   titlename.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
    	   editcat3.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
    	   editcat4.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
       }
       // With a colored text panel, a 15dp inset keeps the fields away from the panel edges. The
       // title gets padding on all sides, and the last score label gets bottom padding to close
       // the panel.
       if(!settings.getString("textbackgroundcolor", null).equals("")){
    	   titlename.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15), (int) UserFunctions.dipToPixels(getApplicationContext(), 15), (int) UserFunctions.dipToPixels(getApplicationContext(), 15), (int) UserFunctions.dipToPixels(getApplicationContext(), 15));
    	   desc.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0, (int) UserFunctions.dipToPixels(getApplicationContext(), 15), (int) UserFunctions.dipToPixels(getApplicationContext(), 15));
    	   cat1.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0, (int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0);
    	   cat2.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0, (int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0);
    	   cat3.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0, (int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0);
    	   cat4.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0, (int) UserFunctions.dipToPixels(getApplicationContext(), 15), (int) UserFunctions.dipToPixels(getApplicationContext(), 15));
       }
       showButton();
       showTitleBelow();
    }
	
    public void setGeneral(){
        // Keeps the soft keyboard hidden when the screen opens, even though the first field is an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		settings = getSharedPreferences(
                "SETTINGS", 0);
		// Without a header, the ConOver style and FEATURE_ACTION_BAR_OVERLAY let content run under
		// a transparent action bar. setBackground then pads the scroll view by headerHeight to
		// compensate.
		showHeader = settings.getBoolean("showheader", false);
		if(showHeader){
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
	    }else{
		    getTheme().applyStyle(R.style.ConOver, true);
		    getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
	    }
	    // The up arrow sends android.R.id.home, which onOptionsItemSelected handles by finishing
	    // the activity.
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    // The handler is opened here so that AttemptSend can read the stored user and company
	    // rows.
	    db = new DatabaseHandler(getApplicationContext());
        // Set header
        UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
        UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}

	public void setBackground(){
  	    ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
		scroll.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
        back = (LinearLayout) findViewById(R.id.back);
		// When a background image is configured, the scroll view is made transparent so that the
		// drawable AttemptBackground later sets on the back layout shows through.
		if(!settings.getString("generalbackgroundimage", null).equals("")){
  	    		scroll.setBackgroundColor(getResources().getColor(R.color.trans));
 		// Runs on the thread-pool executor instead of the default serial one, so the image fetch
 		// does not wait behind the AttemptButtonBackground tasks started in setupView.
 		new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		  }
		if(!showHeader){
			Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int height = size.y;
			// The header height is the screen height divided by the "heightheader" setting. For
			// example, a 1920-pixel screen with setting 8 gives 240 pixels of top padding.
			headerHeight = height/settings.getInt("heightheader", 0);
			scroll.setPadding(0,headerHeight, 0, 0);
	    }			
		if(!settings.getString("textbackgroundcolor", null).equals("")){
			LinearLayout layout = (LinearLayout) findViewById(R.id.subscreen);
			layout.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
		}
		// Also sets width and height for the first time.
		showHeaderLogo();
	}

    public void showTitleBelow(){
		TextView text = (TextView) findViewById(R.id.titlebelow);
		// Every title-bar style value is read from settings as a string and parsed here.
		if(showTitleBelow){
			if(!settings.getString("showtitlebelowfont", null).equals("")){
	          File fontFile = new File( "/sdcard/Fonts/"+settings.getString("showtitlebelowfont", null) );
	          if(fontFile.exists() && settings.getString("showtitlebelowfont", null).length() > 4){
	              if(UserFunctions.readFilePermission(getApplicationContext())){
			    	// load the custom font from file
	                Typeface tf = Typeface.createFromFile(fontFile);
					text.setTypeface(tf);
	              }
	          }
	        } 
			//set text size
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0) {
				text.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
			}else {
				text.setVisibility(View.GONE);
			}
			text.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			Orientation orientation = Orientation.TOP_BOTTOM ;
			// Setting "1" turns the two-color gradient horizontal. Any other value keeps it
			// vertical.
			if(settings.getString("showtitlebelowgradient", null).equals("1")){
				orientation = Orientation.LEFT_RIGHT;
			}
			// Colors are stored as six hex digits and made opaque by adding alpha. For example,
			// "FF0000" parses to 0xFF0000, and adding 0xFF000000 gives 0xFFFF0000, an opaque red.
			GradientDrawable drawable = new GradientDrawable(orientation, new int[] {Integer.parseInt(settings.getString("showtitlebelowback", null), 16) + 0xFF000000, Integer.parseInt(settings.getString("showtitlebelowback1", null), 16) + 0xFF000000}); 
			// The eight-zero value selects a fully transparent background in place of the computed
			// gradient.
			if(settings.getString("showtitlebelowback", null)!=null && settings.getString("showtitlebelowback", null).equals("00000000")){
				drawable = new GradientDrawable(orientation, new int[] {0,0}); 
			}
			if(settings.getString("showtitlebelowcorner", null).equals("1")){
				drawable.setCornerRadius(10);
			}
			drawable.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16) + 0xFF000000);
			// Alignment codes: 0 is left, 1 is center, 2 is right. Any other value keeps the
			// TextView's current gravity.
			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null))==0) {
				text.setGravity(Gravity.LEFT);
			}if (Integer.parseInt(settings.getString("showtitlebelowalignment", null))==1) {
				text.setGravity(Gravity.CENTER);
			}if (Integer.parseInt(settings.getString("showtitlebelowalignment", null))==2) {
				text.setGravity(Gravity.RIGHT);
			}
			// Side margins are 10dp plus the submenu margin setting. For example, a setting of 5
			// gives 15dp on each side. Top and bottom margins are fixed at 20dp.
			int marginleft = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright", 0)));
			int marginright =  Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright", 0)));
			int margintopbottom =  Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		params.setMargins(marginleft, margintopbottom, marginright, margintopbottom);
    		text.setLayoutParams(params);
			UserFunctions.setBg(text, drawable);
			text.setText(title);
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0) text.setVisibility(View.VISIBLE);
		}else{
			text.setVisibility(View.GONE);
		}
    }
    
    public void showHeaderLogo(){
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
		// All four logo paddings are percentages of the screen width, the vertical ones included.
		// For example, width 1080 with headerpaddingleft 5 gives 54 pixels.
		int paddingleft = width*settings.getInt("headerpaddingleft", 0)/100;
		int paddingtop = width*settings.getInt("headerpaddingtop", 0)/100;
		int paddingright = width*settings.getInt("headerpaddingright", 0)/100;
		int paddingbottom = width*settings.getInt("headerpaddingbottom", 0)/100;
        ImageView logo = (ImageView) findViewById(android.R.id.home);
        logo.setPadding(paddingleft,paddingtop,paddingright,paddingbottom);  
        //overlay logo
        _root = (ViewGroup) findViewById( R.id.root );
        _view  = new ImageView(this);
        String url = settings.getString("logoheader", null);
 		
  		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                );

        lp.leftMargin = 0;
        // Unlike the logo paddings, this offset uses the raw setting value in pixels, minus 14.
        lp.topMargin = settings.getInt("headerpaddingtop", 0)-14;

		_view.setAdjustViewBounds(true);
		_view.setScaleType(ScaleType.CENTER_CROP );	        
		_view.setBackgroundColor(UserFunctions.getColor(null));
		//load the image
		ImageLoader mImageLoader = new ImageLoader(getApplicationContext());
		// The logo image is loaded from the "logoheader" URL into the overlay view.
		mImageLoader.DisplayImage(url, _view);
		_view.setLayoutParams(lp);
		// The overlay logo is added on top of the root layout, apart from the action bar icon
		// padded above.
		_root.addView(_view);
    }
    
    public void showButton(){
    	//overlay sendbutton
        _root = (ViewGroup) findViewById( R.id.root );
        _view  = new ImageView(this);
        String url;
        SharedPreferences pref = getSharedPreferences(
                "SETTINGS", 0);
		String pic = pref.getString("flybuttonimagemail", null);
		// A configured image gives an image button tinted by ImageLoaderColor. An empty setting
		// gives a drawn rounded rectangle with the built-in mail icon.
		boolean hasAImg = !pic.equals("");
        if(hasAImg){
        	url = UserFunctions.getUrl(pic);
       		_view.setBackgroundColor(UserFunctions.getColor(null));
       		ImageLoaderColor imageLoader = new ImageLoaderColor(getApplicationContext());
       		if(!pref.getString("flybuttoncoloricon", null).equals("")){
           		imageLoader.DisplayImage(url, _view, pref.getString("flybuttoncoloricon", null));
       		}else{
           		imageLoader.DisplayImage(url, _view, null);       		}
        }else{
        	GradientDrawable drawable = new GradientDrawable();
        	// Corner radius and border width are parsed from string settings, and colors go
        	// through UserFunctions.getColor.
        	drawable.setCornerRadius(Integer.parseInt(pref.getString("flybuttoncorner", null)));
        	drawable.setColor(UserFunctions.getColor(pref.getString("flybuttoncolor", null)));
    		drawable.setStroke(Integer.parseInt(pref.getString("flybuttonborder", null)), UserFunctions.getColor(pref.getString("flybuttonbordercolor", null)));
        	UserFunctions.setBg(_view,drawable);
        	Drawable mailIcon = getResources().getDrawable(R.drawable.ic_mail);
		   // SRC_ATOP tints only the icon's opaque pixels with the configured icon color.
		   mailIcon.setColorFilter(UserFunctions.getColor(pref.getString("flybuttoncoloricon", null)), PorterDuff.Mode.SRC_ATOP);
		   _view.setImageDrawable(mailIcon);	
        }

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
  		// The button is a square one fifth of the screen width. On a 1080-pixel screen it is 216
  		// pixels, placed with left margin 1080-216-15 = 849, so 15 pixels from the right edge.
  		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                width/5, width/5
                );
  		_view.setPadding(15, 15, 15, 15);
        lp.leftMargin = width-width/5-15;
        // The vertical start position is a percentage of the screen height, taken from
        // getFlyButtonHeight.
        lp.topMargin = height*UserFunctions.getFlyButtonHeight(getApplicationContext())/100;
        // Negative right and bottom margins let the view keep its full size when its left and top
        // margins push it toward the far edges of the RelativeLayout.
        lp.bottomMargin = -250;
        lp.rightMargin = -width/5;

		_view.setLayoutParams(lp);
		// Touches go to onTouch, which handles both dragging and tapping, so the button needs no
		// click listener.
		_view.setOnTouchListener( this );
		_root.addView(_view);
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw coordinates are screen-relative, so they stay stable while the view under the finger
        // is being moved.
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            _xDelta = X - lParams.leftMargin;
            _yDelta = Y - lParams.topMargin;
            _xOld = X;
            _yOld = Y;
            break;
        case MotionEvent.ACTION_UP:
        	int deltaX = _xOld - X;
        	int deltaY = _yOld - Y;
        	// a touch that barely moved counts as a tap on the send button
        	if(deltaX < width/80 && deltaY < width/80 && deltaX > -(width/80) && deltaY > -(width/80)){
		    	if(checkFields()){
					 new AttemptSend().execute();
		 		}
        	}
            break;
        case MotionEvent.ACTION_MOVE:
            // This cast requires the root's own layout params to be LinearLayout params. Its
            // margins limit how far the button may go.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _root.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            int left = X - _xDelta;
            // The left margin is limited to the screen. For example, with width 1080 and no root
            // margin, x stays between 0 and 864, so the 216-pixel button never leaves the right
            // edge.
            if(left < -params.leftMargin){
            	left = -params.leftMargin;
            }else if(left  > width-width/5-params.leftMargin){
            	left = width-width/5-params.leftMargin;
            }
            int top = Y - _yDelta;
            if(top < -params.topMargin){
            	top = -params.topMargin;
            }
            // The bottom limit subtracts the button size, twice the root bottom margin,
            // headerHeight and a 40-pixel allowance from the screen height.
            if(top  > height-width/5-params.bottomMargin*2-headerHeight-40){
             	top = height-width/5-params.bottomMargin*2-headerHeight-40;
            }
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            // Negative far-side margins, as in showButton, stop the RelativeLayout from shrinking
            // the button near the edges.
            layoutParams.rightMargin = -250;
            layoutParams.bottomMargin = -250;
            view.setLayoutParams(layoutParams);
            break;
        }
        this._root.invalidate();
        // Returning true consumes ACTION_DOWN, which is what makes the later MOVE and UP events
        // arrive here.
        return true;
    }

    /**
     * Set on every picker launch. It is used as the result when the returned intent is null, which
     * is the camera path, because the camera writes to this URI.
     */
    Uri mMakePhotoUri;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Uri selectedImage;
                if (data != null && data.getData() != null) {
                    selectedImage = data.getData();
                } else {
                	selectedImage = mMakePhotoUri;
                }
                if (selectedImage != null) {
                    try {
                        // Set after decoding, so a failed decode leaves it false.
                        pic.setImageBitmap(decodeUri(selectedImage));
                        changephoto = image != null;
                        // Hides the no-image text once a preview is shown.
                        textnoimage.setVisibility(View.GONE);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    Bitmap image;
    /**
     * Decodes in two passes and opens the stream twice, because the bounds-only pass consumes the
     * first stream. The sample size doubles while both halved dimensions stay at least 100. For
     * example, 800x600 halves to 400x300 and then 200x150, and the next halving would give a
     * height of 75, so the scale is 4 and the result is about 200x150.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
 
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(selectedImage);
        try {
            BitmapFactory.decodeStream(in, null, o);
        } finally {
            UserFunctions.closeStream(in);
        }
 
        final int REQUIRED_SIZE = 100;
 
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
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
 
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        // The decoded bitmap is also kept in image, which sendMes later uploads.
        in = getContentResolver().openInputStream(selectedImage);
        try {
            return image = BitmapFactory.decodeStream(in, null, o2);
        } finally {
            UserFunctions.closeStream(in);
        }
    }
    
     @Override
    protected void onResume() {
        super.onResume();
    }
     
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	      switch (item.getItemId()) {
	      case android.R.id.home:
	    	  // Finishing with no transition animation returns to the previous screen instantly.
	    	  finish();
	    	  overridePendingTransition(0, 0);
	    	  return true;
	      default:
	         return super.onOptionsItemSelected(item);
	      }
	} 

    /**
     * Fetches the configured background image off the UI thread. A download IOException yields a
     * null drawable, which leaves the back layout without a background.
     */
    class AttemptBackground extends AsyncTask<String, String, Drawable> {

        boolean failure = false;
  
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Drawable doInBackground(String... args) {
            String url = "" ;
            Drawable d = null;
    	    SharedPreferences pref = getSharedPreferences(
    	                "SETTINGS", 0);
    		url = pref.getString("generalbackgroundimage", null);
    		try {
    			d = UserFunctions.drawableFromUrl(url);
    		} catch (IOException e) {
    			d = null;
    		}
			return d;  		
        }

        protected void onPostExecute(Drawable result) {
        	// setBackground only exists from API 16 (Jelly Bean), so older devices use the
        	// deprecated setter.
        	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        	    // no api call e.g. for API 15
        		back.setBackgroundDrawable(result);
        	} else {
        	    back.setBackground(result);
        	}
        }
    }
    
    /**
     * Validates fillin in the edittexts
     */
    public boolean checkFields(){
        // Checks that all six fields hold text before parsing any score, so the range checks below
        // never see an empty string. Each failure shows one toast at the top of the screen and
        // stops at the first problem found.
        if(titlename.getText().toString().equals("")){
            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 150);
            toast.show();
        	return false;
       	}
        if(desc.getText().toString().equals("")){
	        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG);
	        toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 150);
	        toast.show();
	    	return false;
		 }
        if(editcat1.getText().toString().equals("")){
	        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG);
	        toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 150);
	        toast.show();
	    	return false;
		 }
        if(editcat2.getText().toString().equals("")){
	        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG);
	        toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 150);
	        toast.show();
	    	return false;
		 }
        if(editcat3.getText().toString().equals("")){
	        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG);
	        toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 150);
	        toast.show();
	    	return false;
		 }
        if(editcat4.getText().toString().equals("")){
	        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG);
	        toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 150);
	        toast.show();
	    	return false;
		 }
        // Each score must be between 1 and 10 inclusive, and decimals are allowed. For example,
        // "10" and "7.5" pass, while "0.5" and "10.5" fail. Text that is no number, such as ".",
        // gets the same message.
        try {
        Float cat1 = Float.parseFloat(editcat1.getText().toString());
        if(cat1 > 10 || cat1 < 1){
        	Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.valuereview), Toast.LENGTH_LONG);
	        toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 150);
	        toast.show();
	    	return false;
        }
        Float cat2 = Float.parseFloat(editcat2.getText().toString());
        if(cat2 > 10 || cat2 < 1){
        	Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.valuereview), Toast.LENGTH_LONG);
	        toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 150);
	        toast.show();
	    	return false;
        }
        Float cat3 = Float.parseFloat(editcat3.getText().toString());
        if(cat3 > 10 || cat3 < 1){
        	Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.valuereview), Toast.LENGTH_LONG);
	        toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 150);
	        toast.show();
	    	return false;
        }
        Float cat4 = Float.parseFloat(editcat4.getText().toString());
        if(cat4 > 10 || cat4 < 1){
        	Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.valuereview), Toast.LENGTH_LONG);
	        toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 150);
	        toast.show();
	    	return false;
        }
        } catch (NumberFormatException e) {
        	Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.valuereview), Toast.LENGTH_LONG);
	        toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 150);
	        toast.show();
	    	return false;
        }
    	return true;
    }
    
    /**
     * Starts the upload only when a picture was chosen. It is called after the review request
     * succeeded, so itemid is already set.
     */
    public void sendMes(){
		if(changephoto){
	        new SaveImage().execute(image);
		}
    }

	/**
	 * Background Async Task to send the review
	 * */
	class AttemptSend extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread
		 * Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in a field so that onPostExecute can dismiss it. It is cancelable, but
			// cancelling does not stop the request.
			pDialog = new ProgressDialog(AddReviewActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Sending the review
		 * */
		protected String doInBackground(String... args) {
			String succes = null;
			try {
				// The logged-in user row supplies the user id and language. Its companyid selects
				// the company row, whose id is sent as parcid.
				HashMap<String, String> user = db.getUserDetails();
				HashMap<String, String> company = db.getParcWithId(user.get("companyid"));
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("userid", user.get("id").toString()));
				params.add(new BasicNameValuePair("parcid", company.get("id").toString()));
				params.add(new BasicNameValuePair("language", user.get("lang").toString()));
				params.add(new BasicNameValuePair("alias", titlename.getText().toString()));
				params.add(new BasicNameValuePair("desc", desc.getText().toString()));
				params.add(new BasicNameValuePair("cat1", editcat1.getText().toString()));
				params.add(new BasicNameValuePair("cat2", editcat2.getText().toString()));
				params.add(new BasicNameValuePair("cat3", editcat3.getText().toString()));
				params.add(new BasicNameValuePair("cat4", editcat4.getText().toString()));
				// The service takes six categories, and the last two are always sent empty.
				params.add(new BasicNameValuePair("cat5", ""));
				params.add(new BasicNameValuePair("cat6", ""));

				// sending the review data through http request
				JSONParser jsonParser = new JSONParser();
				// All review fields go as parameters of a GET request to MODIFY_URL.
				JSONObject json = jsonParser.makeHttpRequest(MODIFY_URL, "GET", params);
				
				if(json != null) {
					// ErrorCode drives onPostExecute. MessageId is stored for the image upload,
					// which refers to the newly created review.
					succes = json.getString("ErrorCode");
					itemid = json.getString("MessageId");
				}
				return succes;

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Reached only after a JSONException. The null result is treated the same as a missing
			// response.
			return null;
		}

		/**
		 * After completing background task
		 * **/
		protected void onPostExecute(String result) {
			// dismiss the dialog once the review is sent
			pDialog.dismiss();
			// The dialog is dismissed first in every case. A non-null code other than "0" or
			// "ERR101" shows nothing else.
			if(result != null){
				if(result.equals("0")){
					// With a photo, the success toast and navigation are left to
					// SaveImage.onPostExecute, so the screen stays open during the upload.
					if(changephoto){
					    sendMes();
					} else {
						Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.sendreviewsuccess), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 150);
						toast.show();
						Intent i = new Intent(getApplicationContext(), MainActivity.class);
						// CLEAR_TOP brings back an existing MainActivity and removes this screen
						// and any activities above it from the back stack.
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						overridePendingTransition(0, 0);
					}
				}else if(result.equals("ERR101")){
					// ERR101 has its own message resource, and the form stays open so that the
					// user can retry.
					Toast toast = Toast.makeText(getApplicationContext(), 
						getResources().getString(R.string.ERR101), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 150);
					toast.show();						
				}
			}else{
				// A null result means there was no usable JSON response, either because the
				// request failed or because parsing threw.
				Toast toast = Toast.makeText(getApplicationContext(), 
						"Geen internetverbinding", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 100);
					toast.show();
			}
		}
	}
	
	/**
	 * Uploads the chosen bitmap as a multipart POST to IMAGE_URL, linked to the review through
	 * itemid.
	 */
	private class SaveImage extends AsyncTask<Bitmap, Void, Bitmap> {
		boolean failed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Bitmap... bm) {
			// With no decoded bitmap, nothing is uploaded, but onPostExecute still runs.
			if (bm[0] == null) {
				return null;
			}
			Bitmap original = bm[0];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The bitmap is re-encoded as PNG in memory, and the byte stream becomes the file
			// part.
			original.compress(Bitmap.CompressFormat.PNG, 50, bos);
			InputStream in = new ByteArrayInputStream(bos.toByteArray());

			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(IMAGE_URL);
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("itemid", itemid);
			// The file part is always named "image.png", whatever the source format was.
			reqEntity.addPart("file", "image.png", in);
			httppost.setEntity(reqEntity);
			Log.i("DEBUG", "request " + httppost.getRequestLine());
			HttpResponse response = null;
			try {
				// Protocol and IO failures are printed and reported in onPostExecute. The
				// response, when there is one, is only logged.
				response = httpclient.execute(httppost);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				failed = true;
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			}
			if (response != null)
				Log.i("DEBUG", "response " + response.getStatusLine().toString());
			try {
				in.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The result is always null. The upload outcome is kept in the failed field.
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result){
			super.onPostExecute(result);
			// The review itself is already saved, so a failed upload is told and the screen leaves
			// as after a success.
			Toast toast = Toast.makeText(getApplicationContext(), failed ? "Geen internetverbinding" : getResources().getString(R.string.addeventsucces), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 150);
			toast.show();
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Returns true without adding items, so the action bar shows only the up arrow.
	    return true;
	}
}
