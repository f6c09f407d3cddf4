/*
 * Lets a signed-in user edit an item's text fields and picture, and sends the changes to a web
 * service. onCreate runs setupView. setupView first applies header and theme settings from the
 * "SETTINGS" preferences, then inflates the layout, styles the inputs, fills them from the
 * launching Intent's extras and wires three buttons. The picture button opens a gallery-or-camera
 * chooser, and onActivityResult decodes the chosen image into the shared image field and sets
 * changephoto. The send button validates the inputs and starts AttemptSend to send the text
 * fields; when changephoto is set it also starts SaveImage to upload the picture. An error code of
 * "0" returns the user to MainActivity.
 */
package nl.daldeto.dinerapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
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
import android.widget.Button;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.AttemptButtonBackground;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MultipartEntity;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class EditItem extends Activity{

	
	/**
	 * Created in setGeneral; AttemptSend reads the stored user's username from it on its
	 * background thread.
	 */
	DatabaseHandler db;
	/**
	 * Bound in setupView; AttemptSend sends their current text, not the extras they were filled
	 * from.
	 */
	EditText t,s,d,o,p,ph,m,e,pri,w,ci,st,zi,infoView;
	/**
	 * Copied from the Intent extras. After the inputs are filled, only compid (the item id in both
	 * requests) and photo (the picture URL passed to ImageLoader) are read again.
	 */
	String compid, tit, subtitle,desc,open,price,pr,phone,mobile,email,website,street,city,zip,photo;
	/**
	 * The text fields go to MODIFY_URL; the multipart picture upload goes to IMAGE_URL.
	 */
	String MODIFY_URL = UserFunctions.getWebserviceUrl("GetEditEventNew");
	String IMAGE_URL = UserFunctions.getWebserviceUrl("PostEdit");
	/**
	 * Sent as the photo parameter, either "true" or "false": the delete button sets "false" and a
	 * successful pick sets it back to "true".
	 */
	String photostring;
	HashMap<String, String> user;
	Bundle extras;
	ProgressDialog pDialog;
	public ImageLoader imageLoader; 
	ImageView pic;
	String title = "";
	/**
	 * showTitleBelow decides whether title appears in the action bar or in the titlebelow view;
	 * showHeader, read in setGeneral, decides whether the action bar is an overlay.
	 */
	Boolean showTitleBelow =  true;
	Boolean showHeader =  true;
	TextView textnoimage;
	/**
	 * Set to a fresh camera target file each time the chooser opens; onActivityResult falls back
	 * to it when the result has no data Uri.
	 */
	Uri mMakePhotoUri;
	SharedPreferences settings;
	/**
	 * Holds the last bitmap decoded by decodeUri; the send button uploads it through SaveImage.
	 */
	Bitmap image;
	ViewGroup _root;
    ImageView _view;
	int width;
	int height;
	/**
	 * True only after a picked image is handled in onActivityResult, and cleared by the delete
	 * button; it decides whether Send starts SaveImage.
	 */
	boolean changephoto;
	/**
	 * Layout that receives the downloaded general background image.
	 */
	LinearLayout back;
	
	@SuppressLint("SdCardPath")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setupView();
		
		
	}
	
	public void setupView(){
		
		// Must come before setContentView because it calls requestFeature, which Android rejects
		// once content is set; it also loads settings and showHeader, which everything below
		// reads.
		setGeneral();
		
		setContentView(R.layout.activity_edititem);
		
		setBackground();
		
		this.setTitle(getResources().getString(R.string.edit));
		
		// Defaults to false when the key is missing.
		showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);
	    title =   this.getResources().getString(R.string.edit);

	   
		// When the title is drawn below, the action bar title is blanked so the text is not shown
		// twice.
		if(showTitleBelow==false){
            setTitle(this.title );
        }else{       	
        	setTitle("");  
        }
		
		// Null when the Activity is started without extras; the inputs then stay empty.
		extras = getIntent().getExtras();
	     
	     t = (EditText) findViewById(R.id.tit);
		s = (EditText) findViewById(R.id.subtitle);
		d = (EditText) findViewById(R.id.desc);
		o = (EditText) findViewById(R.id.open);
		p = (EditText) findViewById(R.id.price);
		ph = (EditText) findViewById(R.id.phone);
		m = (EditText) findViewById(R.id.mobile);
		e = (EditText) findViewById(R.id.email);
		w = (EditText) findViewById(R.id.website);
		pri = (EditText) findViewById(R.id.pr);
		st =(EditText) findViewById(R.id.street);
		ci = (EditText) findViewById(R.id.city);
		zi = (EditText) findViewById(R.id.zip);
		pic=(ImageView) findViewById(R.id.pic);
		
		// The same text colour is applied to each of the thirteen inputs.
		t.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
    	s.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
    	d.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
    	o.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
    	p.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
    	ph.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
    	m.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
    	e.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
    	w.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
    	pri.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
    	st.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
    	ci.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
    	zi.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		
    	Typeface tf = null;
		
		// The custom font is used only when the key is present and non-empty, the file exists
		// under /sdcard/Fonts, the name is longer than four characters and readFilePermission
		// returns true; otherwise the default typeface stays.
		if (settings.contains("textfont")){
			if(!settings.getString("textfont", null).equals("")){
	    		
				File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
				
				if (fontFile.exists() == true && settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
		    	    	tf = Typeface.createFromFile(fontFile);
		    	  
		    	  	
		    	  	t.setTypeface(tf);
		        	s.setTypeface(tf);
		        	d.setTypeface(tf);
		        	o.setTypeface(tf);
		        	p.setTypeface(tf);
		        	ph.setTypeface(tf);
		        	m.setTypeface(tf);
		        	e.setTypeface(tf);
		        	w.setTypeface(tf);
		        	pri.setTypeface(tf);
		        	st.setTypeface(tf);
		        	ci.setTypeface(tf);
		        	zi.setTypeface(tf);
		    	 }
	    		
	    	}
		}	
		
		textnoimage = (TextView)findViewById(R.id.textnoimage);
		
		// Starts as "true", so an item whose picture is left alone sends photo=true.
		photostring = "true";
		
		Button editpic = (Button) findViewById(R.id.editpic);
		editpic.setOnClickListener(new View.OnClickListener() {

	
			@Override
			public void onClick(View v) {
			    
			    // The gallery GET_CONTENT intent is the chooser's main target and the camera
			    // capture is added as an initial intent, so request code 1 covers both sources.
			    Intent galleryintent = new Intent();
			    galleryintent.setType("image/*");
				galleryintent.setAction(Intent.ACTION_GET_CONTENT);



				Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// A new target file is created on every click, so mMakePhotoUri always names the
				// latest camera target.
				File photoFile = UserFunctions.createImageFile();
				mMakePhotoUri = Uri.fromFile(photoFile);
				cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, mMakePhotoUri);
	                
	                
	                Intent chooserIntent = Intent.createChooser(galleryintent, getResources().getString(R.string.selectpic));
	                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { cameraintent });

	                

	                startActivityForResult(chooserIntent, 1);

	                
		
				
			}
		});
		
		UserFunctions.styleButton(editpic, getApplicationContext());
		AttemptButtonBackground b = new AttemptButtonBackground(editpic, getApplicationContext());
		b.execute();
		
		Button delpic = (Button) findViewById(R.id.delpic);
		delpic.setOnClickListener(new View.OnClickListener() {

		
			@Override
			public void onClick(View v) {
			
				// Deleting only clears the view and the flags; nothing is sent until Send, where
				// photo=false goes with the text fields.
				pic.setImageDrawable(null);
				textnoimage.setVisibility(View.VISIBLE);
				photostring = "false";
				// Clearing changephoto keeps a picture picked earlier from being uploaded.
				changephoto = false;
				
			}
		});
	
		UserFunctions.styleButton(delpic, getApplicationContext());
		AttemptButtonBackground b1 = new AttemptButtonBackground(delpic, getApplicationContext());
		b1.execute();
		
		
		
		if (extras != null) {
            // Each key is read and turned into a String with toString(), so every listed key must
            // be present in the extras.
            compid = extras.get("compid").toString();
            tit = extras.get("title").toString();
            subtitle = extras.get("subtitle").toString();
            desc = extras.get("desc").toString();
            open = extras.get("open").toString();
            price = extras.get("price").toString();
            pr = extras.get("pr").toString();  
            mobile = extras.get("mobile").toString();
            website = extras.get("website").toString();
            email = extras.get("email").toString();  
            phone = extras.get("phone").toString();
            street = extras.get("street").toString();
            city = extras.get("city").toString();  
            zip = extras.get("zip").toString();
            photo = extras.get("photo").toString();
          
            
            t.setText(tit);
            s.setText(subtitle);
            d.setText(desc);
            o.setText(open);
            p.setText(price);
            pri.setText(pr);
            ph.setText(phone);
            m.setText(mobile);
            e.setText(email);
            w.setText(website);
            st.setText(street);
            ci.setText(city);
            zi.setText(zip);
            
            // Unless the changeaddress extra equals "True", street, city and zip lose their key
            // listener, so they still show their values but cannot be typed into.
            if (!extras.get("changeaddress").equals("True")){
    			st.setKeyListener(null);
    			ci.setKeyListener(null);
    			zi.setKeyListener(null);
    		}
          
            
            
		}
		
		Button button= (Button) findViewById(R.id.send);
        button.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // checkFields shows a toast and returns false when the first or second required
                // input is empty; nothing is sent in that case.
                if(checkFields()){
                    // The text request and the picture upload are started together with no
                    // ordering between them, and only AttemptSend reports its result to the user.
                    new AttemptSend().execute();
                    if(changephoto == true)   new SaveImage().execute(image);
                } 
          
        
				
			}

			
     });

        
        UserFunctions.styleButton(button, getApplicationContext());
		AttemptButtonBackground bb = new AttemptButtonBackground(button, getApplicationContext());
		bb.execute();
		
		 imageLoader = new ImageLoader(getApplicationContext());
		 // photo is the current picture URL; an empty value shows the no-image text instead.
		 if(photo.equals("")==false){
              imageLoader.DisplayImage(photo, pic);
		    textnoimage.setVisibility(View.GONE);
		 }else{
		    textnoimage.setVisibility(View.VISIBLE);
		} 
		
		
		 // Runs last because it needs the inflated titlebelow view and the title set above.
		 showTitleBelow();
		
	}
	
public void setGeneral(){
      
		// Mode 0 is Context.MODE_PRIVATE.
		settings = getSharedPreferences("SETTINGS", 0);
    	showHeader = settings.getBoolean("showheader", false);
    	
    	// With the header shown, colours come from UserFunctions; otherwise the action bar
    	// overlays the content, and its backgrounds are set to #00000000, which has alpha 0 and is
    	// fully transparent.
    	if(showHeader){
    		
    		UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
    		
    	}else{
    		// applyStyle and requestFeature both run before the layout is inflated in setupView.
    		this.getTheme().applyStyle(R.style.ConOver, true);
    		
	       	getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	       	getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
	       	getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    	}
    	
    	// Enables the Up arrow, which arrives in onOptionsItemSelected as android.R.id.home.
    	getActionBar().setDisplayHomeAsUpEnabled(true);
    	
        db = new DatabaseHandler(getApplicationContext());
        
        UserFunctions.setHeader(getApplicationContext(), this.findViewById(android.R.id.content).getRootView());
        UserFunctions.setBackButton(getApplicationContext(), this.findViewById(android.R.id.content).getRootView());
        
    }
	
	public void setBackground(){
		
		ScrollView sv= (ScrollView)findViewById(R.id.scroll);
        sv.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
        
        
        // With the overlay bar, the content is pushed down by the screen height divided by
        // heightheader; for example, 1920 px with heightheader 8 gives 240 px.
        if(showHeader==false){
        	
        	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            
        	sv.setPadding(0, size.y/settings.getInt("heightheader", 0), 0, 0);
        }
        
        back = (LinearLayout)findViewById(R.id.back);
        // When a background image URL is set, the scroll view gets R.color.trans so the back
        // layout shows through. The download runs on the thread pool instead of the serial queue
        // that execute() uses.
        if(!settings.getString("generalbackgroundimage", null).equals("")){
             sv.setBackgroundColor(this.getResources().getColor(R.color.trans));
 		    new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
 		}
        
        showHeaderLogo();
        
	}
	
	/**
	 * Downloads the configured background image off the main thread and applies it to the back
	 * layout in onPostExecute; a null result clears that background.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
		boolean failure = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			
		}
		/**
		 * Loads the general background image
		 * */
		protected Drawable doInBackground(String... args) {
			        
					String link = settings.getString("generalbackgroundimage", null);
				  
				  	Drawable back = null;
				  	
					try {
						back = UserFunctions.drawableFromUrl(link);
					} catch (IOException e1) {
						// no background when the image can't be loaded
					}
				  
		    
		
		    
			return back;
		   
			
		}
		/**
		 * Once the background is received
		 * **/
		protected void onPostExecute(Drawable back) {
			
			 // setBackground exists only from Jelly Bean (API 16) on, so older devices use
			 // setBackgroundDrawable.
			 if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
					 {

						EditItem.this.back.setBackgroundDrawable(back);
						
					} 
				 else {   
					 EditItem.this.back.setBackground(back);
				 }
		}
	}
	
	/**
	 * Styles the titlebelow view from the showtitlebelow* settings, or hides it when
	 * showTitleBelow is false.
	 */
	public void showTitleBelow(){
	    
	    TextView title= (TextView) findViewById(R.id.titlebelow);
	   
	   
	    if(showTitleBelow==true){
		
	
	      	Typeface tf = null;
		
	    	// Uses the same font checks as the textfont setting in setupView.
	    	if(settings.getString("showtitlebelowfont", null).equals("")==false){
	    		
	    		
		
				File fontFile = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));
				
				if (fontFile.exists() == true && settings.getString("showtitlebelowfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
		    	    tf = Typeface.createFromFile(fontFile);
		    	 }
	    		
	    	}
		
		if(tf!=null){
	       title.setTypeface(tf);  
	    }
	    
	    
	    // A size above 0 is applied; 0 or less hides the view, and the view is shown again near
	    // the end only when the size is above 0.
	    if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0){
	      title.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null))); 
	    }else{
	      title.setVisibility(View.GONE);
	    }
	   
	   
	    title.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
	    
	    
	    //background
        GradientDrawable gd = new GradientDrawable();
        	
    	GradientDrawable.Orientation ori = Orientation.TOP_BOTTOM;
    	
    	// "1" gives a left-to-right gradient; any other value keeps top-to-bottom.
    	if(settings.getString("showtitlebelowgradient", null).equals("1")){
    		
    		    ori = Orientation.LEFT_RIGHT;
    		
    	}
	
    
	
    	// Each colour is parsed as hex, then 16777216 (0x1000000) is subtracted, which makes a
    	// six-digit value opaque: "FF0000" gives 16711680 - 16777216 = -65536, that is 0xFFFF0000,
    	// opaque red.
    	gd =new GradientDrawable(ori,
                new int[] {Integer.parseInt(settings.getString("showtitlebelowback", null),16)-16777216,Integer.parseInt(settings.getString("showtitlebelowback1", null),16)-16777216});
	
    	// Exactly "00000000" replaces the gradient with two fully transparent stops; otherwise the
    	// subtraction would turn 0 into opaque black.
    	if(settings.getString("showtitlebelowback", null)!=null){
    		if(settings.getString("showtitlebelowback", null).equals("00000000")) 
    		{
    		
    			gd =new GradientDrawable(ori,
		                new int[] {0,0});
    		}
	    }

	      
	     if(settings.getString("showtitlebelowcorner", null).equals("1"))
	    	 gd.setCornerRadius(10f);
	        
	        
	      // The border width is the showtitlebelowborder integer, and its colour uses the same
	      // opaque hex conversion as the gradient.
	      gd.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)),Integer.parseInt(settings.getString("showtitlebelowbordercolor", null),16)-16777216);
	        
	        
	    //Text Gravity
	     if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==0){
	    	 
	    	 // Alignment 0 is left, 1 is centre and 2 is right; any other value keeps the layout's
	    	 // gravity.
	    	 title.setGravity(Gravity.LEFT);
	    	
	     } if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==1){
	    	
	    	 title.setGravity(Gravity.CENTER);
	    	
	     } if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==2){
	    	
	    	 title.setGravity(Gravity.RIGHT);
	     }	
	        
	      
	      // The side margins pass 10 plus submenumarginleftright to dipToPixels and round the
	      // result, so a setting of 5 passes 15; top and bottom pass a fixed 20.
	      int left = Math.round(UserFunctions.dipToPixels(this.getApplicationContext(), (10+settings.getInt("submenumarginleftright", 0))));
         int right = Math.round(UserFunctions.dipToPixels(this.getApplicationContext(), (10+settings.getInt("submenumarginleftright", 0))));
         int top_bottom = Math.round(UserFunctions.dipToPixels(this.getApplicationContext(), 20));
	    	
	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(                                               
                LinearLayout.LayoutParams.MATCH_PARENT,                                                                     
                LinearLayout.LayoutParams.WRAP_CONTENT);

	    layoutParams.setMargins(left, top_bottom, right, top_bottom);

	    title.setLayoutParams(layoutParams);
	    
	    UserFunctions.setBg(title, gd);
	    
	 
	    	
	        // The text is the edit string set in setupView.
	        title.setText(this.title);
	        if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0)
	          title.setVisibility(View.VISIBLE);
	        
	       
        }else{
        	
        	title.setVisibility(View.GONE);
        	
        }
       
       
        
        
	    
	   
	}
	
	/**
	 * Pads the home icon by percentages of the screen width, then adds a new ImageView showing the
	 * logoheader image to the root layout.
	 */
	public void showHeaderLogo(){
       
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
    
        
        // All four paddings, top and bottom included, are percentages of the width size.x; for
        // example, width 1080 with headerpaddingleft 5 gives 54 px.
        int left = size.x*settings.getInt("headerpaddingleft", 0)/100;
        int top = size.x*settings.getInt("headerpaddingtop", 0)/100;
        int right = size.x*settings.getInt("headerpaddingright", 0)/100;
        int bottom = size.x*settings.getInt("headerpaddingbottom", 0)/100;
        
        ImageView view = (ImageView)findViewById(android.R.id.home);
        
        view.setPadding(left, top, right, bottom);
        
          
        	// A new ImageView is added each time this runs; setupView calls it once, through
        	// setBackground.
        	_root = (ViewGroup) findViewById(R.id.root);
    	    _view = new ImageView(this);
    	    

    	    String src = settings.getString("logoheader",null);
    	     
    	    
    	    // Stores the screen size in the width and height fields.
    	    width = size.x;
    	    height = size.y;
        	
    	      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
    	     
    	      
    	       
    	    lp.leftMargin = 0;
    	    // The top margin is the raw setting minus 14, with no scaling: 20 gives 6, and 0 gives
    	    // -14.
    	    lp.topMargin = (settings.getInt("headerpaddingtop", 0)-14);

    	    _view.setAdjustViewBounds(true);
    	    _view.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	    _view.setBackgroundColor(UserFunctions.getColor(null));
    	    
    	    
    	    // A separate loader, used only for the logo.
    	    ImageLoader logoLoader = new ImageLoader(getApplicationContext());
    	    logoLoader.DisplayImage(src, _view);
    	    
    	    _view.setLayoutParams(lp);
    	    
    	    _root.addView(_view);
    }
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	     super.onActivityResult(requestCode, resultCode, data);

	       
	            // Cancelled picks leave the current picture and changephoto untouched.
	            if(requestCode==1 && resultCode == RESULT_OK){
	
	               // The URI comes from the result Intent when there is one, otherwise from the
	               // camera target.
	               Uri _uri = null;
	             
	               if (data != null) {                        
	                     //an image was picked from the gallery
	                     _uri = data.getData();
	                     // A returned Intent without a data Uri is treated as a camera result as
	                     // well.
	                     if (_uri == null) _uri = mMakePhotoUri;
	               } else {                       
	                	//a photo was taken with the camera
	                	_uri = mMakePhotoUri;

	               }

	               if (_uri != null) {
	                    try {
	                    	   // A successful decode shows the bitmap, hides the no-image text and
	                    	   // sets photostring back to "true", undoing an earlier delete.
	                    	   changephoto= true;  
	                           pic.setImageBitmap(decodeUri(_uri));
	                           textnoimage.setVisibility(View.GONE);
	                           photostring = "true";

	                    } catch (FileNotFoundException e) {
	                                    e.printStackTrace();
	                    }
	               }

	            }
	      }
	 
	
	
	

	/**
	 * Decodes in two passes, reading only the bounds first and then a subsampled bitmap, and keeps
	 * the result in image for SaveImage.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

	    // Decode image size
	    BitmapFactory.Options o = new BitmapFactory.Options();
	    // A bounds-only decode fills outWidth and outHeight without allocating pixels; it uses up
	    // the stream, so a second stream is opened below.
	    o.inJustDecodeBounds = true;
	    InputStream in1 = getContentResolver().openInputStream(selectedImage);
	    BitmapFactory.decodeStream(in1, null, o);
	    UserFunctions.closeStream(in1);

	    // The new size we want to scale to
	    final int REQUIRED_SIZE = 100;

	    // Find the correct scale value. It should be the power of 2.
	    int width_tmp = o.outWidth, height_tmp = o.outHeight;
	    // For 1600x1200 the loop halves to 800x600, 400x300 and 200x150, giving scale 8; the next
	    // halving would make the height 75, below 100, so it stops there. An image under 200 px on
	    // either side keeps scale 1.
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
	    // The decoder shrinks each side by this factor, so 1600x1200 comes out as about 200x150.
	    o2.inSampleSize = scale;


	    InputStream in2 = getContentResolver().openInputStream(selectedImage);
	    // The bitmap is stored in the image field as well as returned.
	    image = BitmapFactory.decodeStream(in2, null, o2);
	    UserFunctions.closeStream(in2);
	    return  image;

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		
		
		
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		// The Up arrow closes this screen with no transition animation.
		case android.R.id.home:
			this.finish();
			this.overridePendingTransition(0, 0);				
	        return true;
	        
	
		default:
			return super.onOptionsItemSelected(item);
		}

	}
	
	
	/**
	 * Only the first two inputs are required; the first empty one shows the empty_fields toast and
	 * stops the check.
	 */
	public boolean checkFields(){
        if (t.getText().toString().equals("")) {
            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG);
        	toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,0,150);
        	toast.show();
            return false;
        } else if (s.getText().toString().equals("")) {
            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG);
        	toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,0,150);
        	toast.show();
            return false;
        }
        
        return true;
        
    }
	
	
	
	/**
	 * Compresses the picked bitmap to PNG and posts it as multipart data with the item id; the
	 * response is only logged, and the task returns null.
	 */
	private class SaveImage extends AsyncTask<Bitmap, Void, Bitmap>
	{
	    protected void onPreExecute()
	    {
	        super.onPreExecute();
	    }

	    protected Bitmap doInBackground(Bitmap... bitmaps)
	    {
	        // A null bitmap skips the upload.
	        if (bitmaps[0] == null)
	            return null;

	        Bitmap bitmap = bitmaps[0];
	        ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
	        
	        // PNG is lossless, so the quality value 50 is ignored; the whole encoded image is held
	        // in memory.
	        bitmap.compress(CompressFormat.PNG, 50, stream); 

	        InputStream in = new ByteArrayInputStream(stream.toByteArray());
	        
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(IMAGE_URL);
	        
	        HttpResponse response = null;
	        
	        MultipartEntity reqEntity = new MultipartEntity(); 
	        
	        // compid ties the upload to the same item that AttemptSend updates.
	        reqEntity.addPart("itemid", compid);
	        
	        reqEntity.addPart("file", "image.png", in);
	        httppost.setEntity(reqEntity);
	    
	        Log.i("DEBUG","request " + httppost.getRequestLine());
	       
	        
	        try {
				// Network errors are printed; response then stays null, and no status line is
				// logged.
				response = httpclient.execute(httppost);
			
	        
	        } catch (ClientProtocolException e) {
				e.printStackTrace();
			
			} catch (IOException e) {
				e.printStackTrace();
			
			} 
	        
	        if (response != null) Log.i("DEBUG", "response " + response.getStatusLine().toString());
	        
	        // Both in-memory streams are closed after the request, whatever its outcome.
	        try {
				in.close();
			
	        } catch (IOException e) {
				e.printStackTrace();
			
			}
	        
	        try {
				stream.close();
			
	        } catch (IOException e) {
				e.printStackTrace();
			
			}
	        
	        return null;
	}

	    protected void onPostExecute(Bitmap bitmap)
	    {
	        super.onPostExecute(bitmap);
	    }
	}
	
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu has no items; the Up arrow still
		// works.
		return true;
	}
	
	
	/**
	 * Shows a progress dialog, sends every input plus photostring in the background, and returns
	 * the server's ErrorCode to onPostExecute.
	 */
	class AttemptSend extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(EditItem.this);
			pDialog.setMessage( getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			// A cancelable dialog can be dismissed with Back, but the task keeps running.
			pDialog.setCancelable(true);
			pDialog.show();
		}
		/**
		 * Sends the edited item
		 * */
		protected String doInBackground(String... args) {
			try {
			
	            // The stored user details must contain a username key.
	            user = db.getUserDetails();
	          
	            String usernam = user.get("username").toString();
	            
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", usernam));
				params.add(new BasicNameValuePair("itemid", compid));
				params.add(new BasicNameValuePair("title", t.getText().toString()));
				params.add(new BasicNameValuePair("subtitle", s.getText().toString()));
				params.add(new BasicNameValuePair("desc", d.getText().toString()));
				params.add(new BasicNameValuePair("open", o.getText().toString()));
				params.add(new BasicNameValuePair("pricedesc", p.getText().toString()));
				params.add(new BasicNameValuePair("price", pri.getText().toString()));
				params.add(new BasicNameValuePair("mobile", m.getText().toString()));
				params.add(new BasicNameValuePair("phone", ph.getText().toString()));
				params.add(new BasicNameValuePair("website", w.getText().toString()));
				params.add(new BasicNameValuePair("email", e.getText().toString()));
				params.add(new BasicNameValuePair("street", st.getText().toString()));
				params.add(new BasicNameValuePair("city", ci.getText().toString()));
				params.add(new BasicNameValuePair("zip", zi.getText().toString()));
				// Carries "false" after a delete, so the server learns about the removal in the
				// same request as the text.
				params.add(new BasicNameValuePair("photo", photostring));
				
				JSONObject json ;
				JSONParser jsonParser = new JSONParser();
				// Makes the request to MODIFY_URL with the method "GET" and the parameter list.
				json = jsonParser.makeHttpRequest(MODIFY_URL, "GET", params);
				if(json != null){
					// onPostExecute treats the ErrorCode "0" as success.
					return json.getString("ErrorCode");
				}
			
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON error returns ERR1000, which matches none of the branches in onPostExecute,
			// so no toast is shown for it.
			return "ERR1000";
		}

			// Reached when the parser returns null, which leads to the no-connection toast.
			return null;
		}
		/**
		 * Once the edit message is complete
		 * **/
		protected void onPostExecute(String errorCode) {
			// dismiss the dialog
			pDialog.dismiss();
			// Codes other than "0", ERR200, ERR201 and ERR202 show no message.
			if (errorCode != null) {
				
				if (errorCode.equals("0")) {
					
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.editsaved), Toast.LENGTH_LONG);
		        	toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,0,150);
		        	toast.show();
		        	
		        	// CLEAR_TOP brings back MainActivity and closes the activities above it in the
		        	// task, this one included.
		        	Intent i = new Intent(getApplicationContext(), MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        startActivity(i);
			        overridePendingTransition(0, 0);
							
					
				} else {
					if (errorCode.equals("ERR200")) {
						Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR200), Toast.LENGTH_LONG);
			        	toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,0,150);
			        	toast.show();
					}
					if (errorCode.equals("ERR201")) {
						Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR201), Toast.LENGTH_LONG);
			        	toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,0,150);
			        	toast.show();
			        }
					if (errorCode.equals("ERR202")) {
						Toast toast = Toast.makeText(getApplicationContext(),  getResources().getString(R.string.ERR202), Toast.LENGTH_LONG);
			        	toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,0,150);
			        	toast.show();
					}
				}
			} else {
				// A null code, meaning no response, is reported as having no internet connection.
				Toast toast = Toast.makeText(getApplicationContext(), "Geen internetverbinding", Toast.LENGTH_SHORT);
	        	// This toast uses a shorter duration and a smaller vertical offset (100) than the
	        	// other toasts.
	        	toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,0,100);
	        	toast.show();	
			}	
		
		}
	}

}
