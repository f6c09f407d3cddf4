/*
 * Shows a single company. onCreate reads the launching intent's extras (company id, title,
 * position, date, info and favourite flags, head category), clears any order state left from an
 * earlier visit and reads the device location saved in preferences. It then starts
 * AttemptLoadCompany to fetch the company data. The slider runnable later rotates the company
 * pictures in imageCompany; it reads picas, imageLoaderGet and the backgrounds pair, and it shares
 * the setHeight, sli and init flags with onCreate, which must reset them first.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import nl.daldeto.dinerapp.library.AttemptButtonBackground;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.HttpConnection;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.ImageLoaderColor;
import nl.daldeto.dinerapp.library.ImageLoaderGet;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.PathJSONParser;
import nl.daldeto.dinerapp.library.UserFunctions;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyActivity  extends Activity implements View.OnTouchListener, OnMapReadyCallback {

	/**
	 * Static, with the same reset rule as collapsed but driven by the Collapsible entry: true
	 * unless the record says exactly "false".
	 */
	public static boolean collapsible;
	/**
	 * Static, so one value is shared by every instance and outlives the activity. setupView resets
	 * it to true on each native-layout run and clears it only when the Collapsed entry is the
	 * literal text "false".
	 *
	 * Static flags shared beyond this instance: collapsed and collapsible end up true unless the
	 * company sends "false", and order ends up true when either Order or Payment is "true".
	 */
	public static boolean collapsed;
	/**
	 * Static flag rewritten by every native-layout setupView: false by default, and true when
	 * either the Order or the Payment entry is the text "true".
	 */
	public static boolean order;
	/**
	 * Both collections are static, so every instance shares them and they outlive the activity;
	 * onCreate empties orderList on each start so items from a previous company are not carried
	 * over.
	 *
	 * Raw map holding the company record, static and so shared by all instances. Entries are read
	 * with toString and treated as absent when they are "" or "null". Calling get on a missing key
	 * and then toString throws a NullPointerException, so every key that setupView reads without a
	 * containsKey check must exist.
	 *
	 * Static, so every instance reads the same company map in clickAction and onTouch.
	 *
	 * Raw, static map shared by every instance of this activity. Values are read with toString(),
	 * so each key used below must be present and non-null when its reader runs.
	 *
     * Replaced by the result of putCompanyExt on each successful load and kept across activity
     * instances because it is static; unsubscribe reads its "Id", so a load must have succeeded
     * first.
	 */
	static HashMap companyHash=new HashMap<>();
	static ArrayList<HashMap<String, Object>> orderList = ListMenuSubItemsActivity.orderList;
    /**
     * Target of the polyline drawn by ParserTask; it must be non-null by the time a route finishes
     * parsing.
     */
	private GoogleMap googleMap;
	
    // JSON parser class
	JSONParser jsonParser = new JSONParser();

	/**
	 * Own position, used as the route start in the navigation intent. The listener reads it at
	 * click time, so values set after setupView are used.
	 *
	 * Passed to the load request exactly as stored; empty strings are sent when no position has
	 * been set.
	 */
	String longiown="";
	String latiown="";
	/**
	 * Static own-position marker; it is also tested for null in the camera listener to decide
	 * between fitting both points and centering on PLACE.
	 */
	static LatLng PLACEOWN;
	String longi="";
	String lati="";
	String accuracy = "";
	static LatLng PLACE;

	/**
	 * Company id passed to the history list, "0" until set.
	 *
     * Company id and position parameter, both "0" unless they are set before a load.
	 */
	String compid="0";
	String pos="0";
    /**
     * Sent only with the unsubscribe request.
     */
	String code;
	/**
	 * Head category id. The title and subtitle block appears only when it equals "57"; a null
	 * value hides the block.
	 */
	String headcatid;
	String flybuttonopenitem;
	
	/**
	 * Which content sections have text. The section title listeners read these flags when tapped
	 * to decide which arrow images to show, so values set later in setupView still count.
	 */
	boolean descVis=false;
	boolean openVis=false;
	boolean pricVis=false;
	boolean extrVis=false;
	boolean interVis=false;
	boolean rentVis=false;
	
	int width;
	int height;
    /**
     * Top padding in pixels for the header, set in setBackground and subtracted from the lower
     * drag limit in onTouch.
     */
	int h;

	Bundle extras;
	/**
	 * When true, admins also get the public layout and the admin button at the end of setupView is
	 * not shown.
	 */
	Boolean info;
	/**
	 * Chooses between the favourite-remove menu (true) and the favourite-add menu (false) when the
	 * record is a favourite item.
	 */
	Boolean isfav;
	/**
	 * Active state of the company. It is seeded from the record's Active entry and overwritten by
	 * the toggle before AttemptChangeActive is started.
	 */
	Boolean active;
	/**
	 * Selects the delete menu instead of the edit menu, but only when the change-active row is
	 * shown.
	 *
     * Filled from the load response on the worker thread, together with the menu style and picture
     * flags below.
	 */
	Boolean allowedit;
	
	int slidernum;
	
	/**
	 * Options menu that setupView inflates into. In native mode it must already exist before
	 * setupView runs, because inflate and colorMenu are both given this reference.
	 */
	private Menu menu;
	
	/**
	 * App-wide styling preferences. setupView reads many string keys with a null default and calls
	 * equals, length or parseInt on the result, so those keys must be present before the screen is
	 * built.
	 */
	SharedPreferences settings;

	int menustyle;
	
	/**
	 * Shared by every task: each onPreExecute creates a new dialog here and the matching
	 * onPostExecute dismisses it.
	 */
	ProgressDialog pDialog;
	
	LinearLayout slidernav;
	LinearLayout back;
	TextView numpic;
	
	/**
	 * Guards the photo slider. It is set to true the first time the slider is started, so later
	 * setupView calls don't post the slider runnable a second time.
	 *
	 * Null until the slider is configured; onResume does nothing while it is null, and onPause
	 * sets it to false so the next resume restarts the slideshow.
	 */
	Boolean sliding;
	Boolean sli;

	/**
	 * Handler bound to the thread that creates the activity. It posts the slider runnable 100 ms
	 * after the slider is started.
	 */
	Handler timerHandler=new Handler();

	/**
	 * Holds the outgoing and incoming picture for the cross-fade, because TransitionDrawable fades
	 * from layer 0 to layer 1.
	 */
	final Drawable[] backgrounds = new Drawable[2];
	Boolean init;
	Boolean setHeight;
	
	/**
	 * When true, setupView skips showButtonAction for non-admins even if the interaction button
	 * has a title.
	 */
	boolean onlypicture;
	/**
	 * When true, the company photo is stretched to fill its view with FIT_XY instead of the
	 * layout's scale type.
	 */
	boolean stretchpicture;
	
	/**
	 * Replaced with a new ImageLoader for each banner image and photo that setupView loads, so it
	 * always holds the most recently created loader.
	 */
	public ImageLoader imageLoader;
	public ImageLoaderGet imageLoaderGet;
	/**
	 * Raw Text values of at most the first five photos. The list is built only when the record has
	 * more than one photo.
	 *
	 * Image URLs for the slider; slidernum is the zero-based index into this list.
	 */
	ArrayList<String> picas;
	/**
	 * URL of the first photo, after UserFunctions.getUrl, shown in imageCompany.
	 */
	String pic;
	
	final Handler handler = new Handler();
	/**
	 * Static copy of the record's Buttontitle. It is written only when the record has an
	 * Intertitle key; otherwise the value from an earlier record stays.
	 */
	static String actionButtonTitle="";
	/**
	 * When false, the options icon row and its divider11 are hidden.
	 */
	Boolean showOptions=true;

	// variables for images
	/**
	 * Company photo view. It is looked up again on each setupView because setContentView replaces
	 * the whole view hierarchy.
	 */
	ImageView imageCompany;

	/**
	 * Source of the logged-in user's details. setupView reads the isadmin entry from it twice,
	 * once to pick the layout and once for the admin-only buttons, so getUserDetails must return a
	 * map that has that key.
	 */
	DatabaseHandler db;

	boolean landscape;

	/**
	 * These service URLs are resolved when the instance is built; onCreate can still replace
	 * COMPANY_URL before the load starts.
	 *
         * Endpoint URLs for the load, delete, favourite-delete and unsubscribe requests; each is
         * read inside doInBackground, so it must be assigned before its task starts.
	 */
	String COMPANY_URL=UserFunctions.getWebserviceUrl("GetCompany");
	String DELETECOMPANY_URL=UserFunctions.getWebserviceUrl("GetDeleteCompany");
	String DELETEFAVCOMPANY_URL=UserFunctions.getWebserviceUrl("GetDeleteFavCompany");
	String FAVCOMPANY_URL=UserFunctions.getWebserviceUrl("GetFavCompany");
    String UNSUBSCRIBE_URL=UserFunctions.getWebserviceUrl("GetUnsubscribe");
    String ACTIVE_URL=UserFunctions.getWebserviceUrl("GetChangeActive");

    Boolean showHeader=true;
    Boolean showTitleBelow=true;
    String title="";

    /**
     * Sent only with the favourite-delete request.
     */
    String date;


	/**
	 * Map container. It is hidden whenever photos are shown in its place, and in WebView mode.
	 */
    FrameLayout frame;
    View divider1;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        extras = getIntent().getExtras();

        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            landscape=true;

        }else{

            // A tablet in portrait that was asked for landscape is switched over and returns
            // without any further setup, so the rest of onCreate only runs once the activity is
            // created in landscape.
            if(UserFunctions.getTabletType(getApplicationContext(),CompanyActivity.this) &&

            		extras.containsKey("landscape") ){

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                UserFunctions.setLanguage(getBaseContext());
                landscape=true;

                return;

            }

        }



    	setGeneral();

    	// Both options default to false when the stored settings lack them.
    	showOptions=settings.getBoolean("showoptionscompany", false);
		showTitleBelow=settings.getBoolean("showgeneraltitlebelow", false);




        orderList.clear();

				            // Fresh slider state: init and sli make the first two loaded pictures
				            // fill both cross-fade slots, and setHeight=false lets the first
				            // measured height be applied.
				            sliding=false;
			                sli=false;
			                init=true;
			                setHeight=false;

		                	info=false;
		                	isfav=false;
		                	allowedit=false;

		                	pic="";

							// Resets the stored order totals to a cost of "0.00" and a count of 0,
							// matching the cleared orderList.
							SharedPreferences prefso = getSharedPreferences("order",0);
							SharedPreferences.Editor preforder = prefso.edit();
							preforder.putString("cost","0.00");
							preforder.putInt("num",0);
							preforder.commit();


		                    if(extras.containsKey("favitems")){
			                    String favitems = extras.getString("favitems");

			                    // Any value other than a case-insensitive "true" leaves isfav
			                    // false.
			                    isfav = Boolean.parseBoolean(favitems);

		                    }


							// companyid has no fallback, so launching without it throws here.
							compid = extras.get("companyid").toString();




				            // An empty title extra makes the company name be looked up by id in
				            // the local database instead.
				            if(extras.getString("title").equals("")){
				            	String titl = db.getParcWithId(compid).get("name").toString();
				                if(titl!=null) this.title=titl;
				            }else{
					            this.title=extras.getString("title");
					        }
				            // With showTitleBelow the window title is blanked, since the title is
				            // then shown elsewhere.
				            if(!showTitleBelow)setTitle(this.title); else setTitle("");

							if(extras.containsKey("pos")){
								pos=extras.get("pos").toString();
							}else{
								pos="0";
							}

							if(extras.containsKey("date")){
								date=extras.get("date").toString();
							}else{
								date="";
							}

				            if(extras.containsKey("info")){
				            	info=true;
				            }

				            headcatid = extras.getString("headcatid");

				            // For head category "57" the company is loaded from the GetMyRent
				            // service instead.
				            if(headcatid!=null && headcatid.equals("57")){
				            	COMPANY_URL=UserFunctions.getWebserviceUrl("GetMyRent");
				            }


				            SharedPreferences pref = getSharedPreferences("Location",0);
							// Each value is empty if no location has been stored.
							latiown = pref.getString("Lati", "");
							longiown = pref.getString("Longi", "");
							accuracy = pref.getString("Accu", "");

							new AttemptLoadCompany().execute();
                

    }
    
    
    
    // Cycles through the company pictures with a cross-fade between them.
    private Runnable slider = new Runnable() {
    	
    	// j indexes picas and wraps to 0 after the last picture; i is not used in run.
    	int i=0;
    	int j=0;
    	
        public void run() {
        	
        	int h=imageCompany.getHeight();
        	int w=imageCompany.getWidth();
        	
        	Drawable picture = null;
        	
        	if(imageCompany.getDrawable()!=null){
	        	// Height the current picture needs at the view's width: for w=1080 and an 800x600
	        	// picture it is 1080/800*600=810, so a 500-pixel view grows to 810 and setHeight
	        	// is cleared to apply it.
	        	int heightprev = (int) (((float)(w) / (float) imageCompany.getDrawable().getIntrinsicWidth()) * imageCompany.getDrawable().getIntrinsicHeight());
	        	
	        	if(heightprev>h){
	        		setHeight=false;
	        		h=heightprev;
	        	}
        	}
        	
        	if(stretchpicture){
        		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        		Point sizee = new Point();
           	    display.getSize(sizee);
             	
             	w = sizee.x;
        	
        	}
        	
	    	if(h>0){
				// The layout is resized only once per cleared setHeight, not on every tick.
				if(!setHeight){
					setHeight=true;
					ViewGroup.LayoutParams layoutParams = imageCompany.getLayoutParams();
					layoutParams.width=w;
					layoutParams.height=h;
					imageCompany.setLayoutParams(layoutParams);
				}
			}
			
			
			Boolean fromcach=false;
			
			// Pictures are taken from the shared MainActivity.images cache first, and newly loaded
			// ones are added to it, so later rounds skip the loader.
			if(MainActivity.images.containsKey(picas.get(j))){
				picture=MainActivity.images.get(picas.get(j));
				fromcach=true;
			}else{
					
				
				Bitmap bitmap = imageLoaderGet.GetImage(picas.get(j), imageCompany);
		          if (bitmap!=null) {
		            picture = new BitmapDrawable(getResources(), bitmap );
		            
		           }
			}
	          
	          if(picture!=null){
	        	  
	        	  if(!fromcach)MainActivity.images.put(picas.get(j), picture);
	          
		
			// The first picture only fills slot 0, so slot 1 is still null and the next picture is
			// fetched at once; from the second picture on, the slots shift so the old incoming
			// picture becomes the outgoing one.
			if(init){
				if(!sli){
						sli=true;
						backgrounds[0]=picture;
				}else{
        				backgrounds[1]=picture;
        				init=false;
			    }
			}else{
				backgrounds[0]=backgrounds[1];
	        	backgrounds[1]=picture;
			}
				
        	
			
				if(backgrounds[1]!=null){
						TransitionDrawable crossfader = new TransitionDrawable(backgrounds);
						imageCompany.setImageDrawable(crossfader);

						// The fade takes 3000 ms and the next one is scheduled 7000 ms after it
						// starts, so each picture stays fully shown for about 4 seconds.
						crossfader.startTransition(3000);
			        
						j++;
						if(j==picas.size()){
							j=0;
						}
 	            
						handler.postDelayed(this, 7000);
	          }else{
	        	  // Without a full pair there is nothing to fade yet, so the next picture is tried
	        	  // immediately.
	        	  j++;
					if(j==picas.size()){
						j=0;
					}
	        	  handler.post(this);
	          }
	            
	          }else{
	        	  // A picture that could not be loaded is skipped and the next one is tried
	        	  // immediately.
	        	  j++;
					if(j==picas.size()){
						j=0;
					}
	        	  handler.post(this);
	          }
	         
        	
        	
         }
    };

    
    
    
    
	/**
	 * Offset between the finger and the button's margins, recorded on press so dragging keeps the
	 * grab point.
	 */
    private int _xDelta;
    private int _yDelta;  
	/**
	 * Raw screen position at press, compared on release to tell a tap from a drag.
	 */
    private int _xOld;
    private int _yOld;
    ViewGroup _root;
    ImageView _view;


/*
 * Builds the company detail screen from the static companyHash record and the styling values in
 * SharedPreferences. setupView picks the admin or public layout. It then either shows the record's
 * HTMLPage in a WebView and hides every native block, or it fills, styles and wires each native
 * block in turn: contact icons, address lines, the description, opening, price and remark
 * sections, the optional pre, head and post blocks, and the action, PDF and history buttons. The
 * section title listeners share the descVis, openVis, pricVis, extrVis and rentVis flags, so one
 * section body is open at a time. At the end it shows either a photo slider or a map, and for
 * admins the admin button. The fields db, settings, menu, info, isfav, allowedit, sliding and
 * showOptions must be set before setupView runs.
 */
/*
 * Activity that also serves as a touch listener and a map-ready callback. setupView reaches
 * initializeMap only when the showimagemap setting is on, the page is native and the record has no
 * Photos key.
 */

	/**
	 * Builds the whole screen. setContentView comes first, so each call rebuilds the view tree and
	 * every view reference and listener is bound again.
	 */
	public void setupView() {
		HashMap<String, String> user = db.getUserDetails();
		// Admins get the admin layout unless info mode is on; everyone else gets the public
		// layout.
		if (user.get("isadmin").toString().equals("true") && !info) {
			setContentView(R.layout.activity_companyadmin);
		} else {
			setContentView(R.layout.activity_company);
		}

		// Runs after setContentView so the background lands on the newly inflated layout.
		setBackground();

		// A record whose HTMLPage has text other than "null" switches the screen to WebView mode.
		Boolean htmlpage = false;
		if (!companyHash.get("HTMLPage").toString().equals("")
				&& !companyHash.get("HTMLPage").toString().equals("null")) {
			htmlpage = true;
		}
		// One gradient is shared by all section titles. A titlesgradient value of "1" runs it left
		// to right; any other value runs it top to bottom. It is built once and handed to several
		// views.
		GradientDrawable.Orientation ori = settings.getString("titlesgradient", null).equals("1") ? GradientDrawable.Orientation.LEFT_RIGHT
				: GradientDrawable.Orientation.TOP_BOTTOM;
		GradientDrawable gradient = new GradientDrawable(ori, new int[] { UserFunctions.getTitlesBackColor(getApplicationContext()),
			UserFunctions.getTitlesBackColor1(getApplicationContext()) });
		// Only the value "1" rounds the corners, with a 10-pixel radius.
		if (settings.getString("titlescorner", null).equals("1")) {
			gradient.setCornerRadius(10f);
		}
		// The border color is parsed as hex RGB, and subtracting 16777216 (0x1000000) gives an
		// opaque ARGB int. For example "FF0000" is 16711680 and becomes 0xFFFF0000. The border
		// width is titlesborder in pixels.
		gradient.setStroke(Integer.parseInt(settings.getString("titlesborder", null)), 
				Integer.parseInt(settings.getString("titlesbordercolor", null), 16) - 16777216);
		
		// Custom font files: file styles titles and file1 styles body text. Each use also requires
		// the file to exist, a font name longer than four characters, and readFilePermission to
		// return true.
		File file = new File("/sdcard/Fonts/" + settings.getString("titlesfont", null));
		File file1 = new File("/sdcard/Fonts/" + settings.getString("textfont", null));

		// The rent views are found before the branch because the fullRentText step after it uses
		// them in both modes.
		TextView txtmorerent = (TextView) findViewById(R.id.morerent);
		TextView txtdescrentlong = (TextView) findViewById(R.id.descrentlong);
		// stays true when no other content block is shown; the rent description is then shown in full
		boolean fullRentText;
		// WebView mode: the HTML becomes the only content, so every native view is looked up only
		// to be hidden.
		if (htmlpage) {
			TextView txttitle = (TextView) findViewById(R.id.title);
			TextView txtsub = (TextView) findViewById(R.id.subtitle);
			TextView txtdescrent = (TextView) findViewById(R.id.descrent);
			LinearLayout changeactive = (LinearLayout) findViewById(R.id.changeactive);
			imageCompany = ((ImageView) findViewById(R.id.imageCompany));
			numpic = (TextView) findViewById(R.id.numpic);
			slidernav = (LinearLayout) findViewById(R.id.slidernav);
			if (stretchpicture) {
				imageCompany.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			LinearLayout options = (LinearLayout) findViewById(R.id.options);
			TextView company = (TextView) findViewById(R.id.company);
			TextView pricedesc = (TextView) findViewById(R.id.pricedesc);
			TextView openingdesc = (TextView) findViewById(R.id.openingdesc);
			TextView extradesc = (TextView) findViewById(R.id.extradesc);
			TextView txtmore = (TextView) findViewById(R.id.more);
			TextView desc = (TextView) findViewById(R.id.desc);
			TextView desclong = (TextView) findViewById(R.id.desclong);
			TextView price = (TextView) findViewById(R.id.price);
			TextView extra = (TextView) findViewById(R.id.extra);
			TextView opening = (TextView) findViewById(R.id.opening);
			TextView fax = (TextView) findViewById(R.id.fax);
			TextView zip = (TextView) findViewById(R.id.zip);
			TextView address = (TextView) findViewById(R.id.address);
			TextView email = (TextView) findViewById(R.id.emailaddress);
			TextView contact = (TextView) findViewById(R.id.contact);
			frame = (FrameLayout) findViewById(R.id.frame);
			divider1 = findViewById(R.id.divider1);
			View divider2 = findViewById(R.id.divider2);
			View divider4 = findViewById(R.id.divider4);
			View divider5 = findViewById(R.id.divider5);
			View divider6 = findViewById(R.id.divider6);
			View divider7 = findViewById(R.id.divider7);
			View divider9 = findViewById(R.id.divider9);
			View divider10 = findViewById(R.id.divider10);
			View divider11 = findViewById(R.id.divider11);
			View divider3 = findViewById(R.id.divider3);
			ImageView image1 = (ImageView) findViewById(R.id.image1);
			ImageView image2 = (ImageView) findViewById(R.id.image2);
			ImageView image3 = (ImageView) findViewById(R.id.image3);
			ImageView image4 = (ImageView) findViewById(R.id.image4);
			RelativeLayout actionLin = (RelativeLayout) findViewById(R.id.actionLin);
			RelativeLayout preblock = (RelativeLayout) findViewById(R.id.preblock);
			RelativeLayout headblock = (RelativeLayout) findViewById(R.id.headblock);
			RelativeLayout postblock = (RelativeLayout) findViewById(R.id.postblock);
			ImageView imagerow1 = (ImageView) findViewById(R.id.imgrowtitle);
			ImageView imagerow2 = (ImageView) findViewById(R.id.imgrowtitle2);

			// Hides all the native blocks that both layouts share, leaving only the WebView on
			// screen.
			txttitle.setVisibility(View.GONE);
			txtsub.setVisibility(View.GONE);
			txtdescrent.setVisibility(View.GONE);
			txtdescrentlong.setVisibility(View.GONE);
			txtmorerent.setVisibility(View.GONE);
			divider11.setVisibility(View.GONE);
			imageCompany.setVisibility(View.GONE);
			company.setVisibility(View.GONE);
			options.setVisibility(View.GONE);
			pricedesc.setVisibility(View.GONE);
			extradesc.setVisibility(View.GONE);
			openingdesc.setVisibility(View.GONE);
			txtmore.setVisibility(View.GONE);
			desc.setVisibility(View.GONE);
			desclong.setVisibility(View.GONE);
			price.setVisibility(View.GONE);
			frame.setVisibility(View.GONE);
			divider1.setVisibility(View.GONE);
			divider2.setVisibility(View.GONE);
			divider3.setVisibility(View.GONE);
			divider4.setVisibility(View.GONE);
			divider5.setVisibility(View.GONE);
			divider6.setVisibility(View.GONE);
			divider7.setVisibility(View.GONE);
			divider9.setVisibility(View.GONE);
			divider10.setVisibility(View.GONE);
			divider11.setVisibility(View.GONE);
			actionLin.setVisibility(View.GONE);
			preblock.setVisibility(View.GONE);
			headblock.setVisibility(View.GONE);
			postblock.setVisibility(View.GONE);
			extra.setVisibility(View.GONE);
			fax.setVisibility(View.GONE);
			zip.setVisibility(View.GONE);
			contact.setVisibility(View.GONE);
			address.setVisibility(View.GONE);
			email.setVisibility(View.GONE);
			opening.setVisibility(View.GONE);
			image1.setVisibility(View.GONE);
			image2.setVisibility(View.GONE);
			image3.setVisibility(View.GONE);
			image4.setVisibility(View.GONE);
			imagerow1.setVisibility(View.GONE);
			imagerow2.setVisibility(View.GONE);

			WebView webview = (WebView) findViewById(R.id.webview);
			// The HTML string from the record is loaded as text/html in utf-8 with no base URL.
			webview.loadDataWithBaseURL(null, companyHash.get("HTMLPage").toString(), "text/html", "utf-8", null);
			webview.setVisibility(View.VISIBLE);
			webview.setVerticalScrollBarEnabled(false);
			webview.setHorizontalScrollBarEnabled(false);
			fullRentText = true;
		} else {
			// Divider thickness in pixels. Every divider below uses it as its height.
			int linesize = Integer.parseInt(settings.getString("linesize", null));
			View divider11 = findViewById(R.id.divider11);
			divider11.setBackgroundColor(UserFunctions.getColor(settings.getString("linecolor", null)));
			LinearLayout.LayoutParams params11 = (LinearLayout.LayoutParams) divider11.getLayoutParams();
			params11.height = linesize;
			// Each divider gets the same 10-dip top and bottom margin, so the line sits between
			// blocks with equal space around it.
			params11.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, Math.round(UserFunctions
					.dipToPixels(getApplicationContext(), 10)));
			divider11.setLayoutParams(params11);
			// The change-active row exists only for records that have a Changeactive key.
			if (companyHash.containsKey("Changeactive")) {
				LinearLayout changeactive = (LinearLayout) findViewById(R.id.changeactive);
				// The row is shown only when the record allows changes, isn't sponsored, and the
				// showinactivesettings preference is on. The menu then offers delete or edit,
				// depending on allowedit.
				if (companyHash.get("Changeactive").toString().equals("true") && companyHash.get("Sponsored").equals("false")
						&& settings.getBoolean("showinactivesettings", false)) {
					changeactive.setVisibility(View.VISIBLE);
					Switch toggle = (Switch) findViewById(R.id.toggleactive);
					// The switch may be absent from the inflated layout, so it is null-checked
					// before it is styled and wired.
					if (toggle != null) {
						toggle.setSwitchTextAppearance(this, UserFunctions.getButtonSlideStyle(getApplicationContext()));
						active = Boolean.valueOf(companyHash.get("Active").toString());
						toggle.setChecked(active);
						// The listener first stores the new state in active and then starts
						// AttemptChangeActive, so the task starts after active holds the new
						// value.
						toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
								active = arg1;
								new AttemptChangeActive().execute();
							}
						});
						// getThumbDrawable needs API 16, so older devices keep the default thumb
						// color.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							toggle.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(getApplicationContext()), PorterDuff.Mode.MULTIPLY);
						}
					}
					if (allowedit) {
						getMenuInflater().inflate(R.menu.delete, menu);
					} else {
						getMenuInflater().inflate(R.menu.edit, menu);
					}
				} else {
					// When the row is not shown, the favourite menus are offered instead, but only
					// when the record is a Favitem.
					changeactive.setVisibility(View.GONE);
					if (companyHash.get("Favitem").toString().equals("true")) {
						if (isfav) {
							getMenuInflater().inflate(R.menu.companyfavdeloptions, menu);
						} else {
							getMenuInflater().inflate(R.menu.companyfavoptions, menu);
						}
					}
				}
			} else {
				// Records without a Changeactive key also get the add or remove favourite menu
				// when Favitem is "true".
				if (companyHash.get("Favitem").toString().equals("true")) {
					if (isfav) {
						getMenuInflater().inflate(R.menu.companyfavdeloptions, menu);
					} else {
						getMenuInflater().inflate(R.menu.companyfavoptions, menu);
					}
				}
				if (isfav && !companyHash.get("Favitem").toString().equals("true")) {
					getMenuInflater().inflate(R.menu.companyfavdeloptions, menu);
				}
			}
			// Tints every inflated menu item with the header icon color. It runs after all the
			// inflate calls so that it covers them.
			int color = UserFunctions.getHeaderIconColor(getApplicationContext());
			MenuColorizer.colorMenu(this, menu, color, 204);

			// order is static, so it is reset on every run before Order and Payment are read;
			// either one being "true" is enough to set it.
			order = false;
			if (companyHash.containsKey("Order")) {
				if (companyHash.get("Order").toString().equals("true")) {
					order = true;
				}
			}
			if (companyHash.containsKey("Payment")) {
				if (companyHash.get("Payment").toString().equals("true")) {
					order = true;
				}
			}

			// Default true; only an explicit "false" clears it.
			collapsed = true;
			if (companyHash.containsKey("Collapsed")) {
				if (companyHash.get("Collapsed").toString().equals("false")) {
					collapsed = false;
				}
			}
			collapsible = true;
			if (companyHash.containsKey("Collapsible")) {
				if (companyHash.get("Collapsible").toString().equals("false")) {
					collapsible = false;
				}
			}
			// The four contact icons are tinted with the active color first. Each is then replaced
			// by an inactive-tinted copy when its data is missing, and an inactive icon gets no
			// click listener.
			ImageView imagePhone = (ImageView) findViewById(R.id.phone);
			ImageView imagePhoto = (ImageView) findViewById(R.id.photo);
			imageCompany = ((ImageView) findViewById(R.id.imageCompany));
			numpic = (TextView) findViewById(R.id.numpic);
			slidernav = (LinearLayout) findViewById(R.id.slidernav);
			if (stretchpicture) {
				imageCompany.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			ImageView imageWebsite = (ImageView) findViewById(R.id.web);

			ImageView imageNav = (ImageView) findViewById(R.id.nav);
			Drawable iconPhoto = getResources().getDrawable(R.drawable.photo1);
			Drawable iconPhone = getResources().getDrawable(R.drawable.phone1);
			Drawable iconWeb = getResources().getDrawable(R.drawable.website1);
			Drawable iconNav = getResources().getDrawable(R.drawable.nav1);
			iconPhoto.setColorFilter(UserFunctions.getTintColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
			iconPhone.setColorFilter(UserFunctions.getTintColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
			iconWeb.setColorFilter(UserFunctions.getTintColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
			iconNav.setColorFilter(UserFunctions.getTintColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
			imagePhoto.setImageDrawable(iconPhoto);
			imageWebsite.setImageDrawable(iconWeb);
			imagePhone.setImageDrawable(iconPhone);
			imageNav.setImageDrawable(iconNav);

			// divider1 is a field because the image/map step at the end hides it together with the
			// map frame.
			divider1 = findViewById(R.id.divider1);
			divider1.setBackgroundColor(UserFunctions.getColor(settings.getString("linecolor", null)));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) divider1.getLayoutParams();
			params.height = linesize;
			params.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, Math.round(UserFunctions
					.dipToPixels(getApplicationContext(), 10)));
			divider1.setLayoutParams(params);

			// The map frame is a field for the same reason: the image/map step decides its
			// visibility.
			frame = (FrameLayout) findViewById(R.id.frame);

			// When there is no website, the icon is greyed and no listener is set, so tapping does
			// nothing.
			if (companyHash.get("Website").toString().trim().equals("") || companyHash.get("Website").equals("null")) {
				Drawable inactiveIcon = getResources().getDrawable(R.drawable.website1);
				inactiveIcon.setColorFilter(UserFunctions.getTintColorInactive(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
				imageWebsite.setImageDrawable(inactiveIcon);
			} else {
				imageWebsite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent;
						if (companyHash.get("Website").toString().contains("http")) {
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(companyHash.get("Website").toString()));
						} else {
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + companyHash.get("Website").toString()));
						}
						startActivity(intent);
					}
				});
			}

			// With no Phone value the icon dials Mobile instead, and it is greyed only when Mobile
			// is missing too.
			if (companyHash.get("Phone").toString().trim().equals("") || companyHash.get("Phone").toString().equals("null")) {
				if (companyHash.get("Mobile").toString().trim().equals("") || companyHash.get("Mobile").toString().equals("null")) {
					Drawable inactiveIcon = getResources().getDrawable(R.drawable.phone1);
					inactiveIcon.setColorFilter(UserFunctions.getTintColorInactive(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
					imagePhone.setImageDrawable(inactiveIcon);
				} else {
					imagePhone.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Intent intent = new Intent(android.content.Intent.ACTION_DIAL);
							intent.setData(Uri.parse("tel:" + companyHash.get("Mobile").toString().trim()));
							startActivity(intent);
						}
					});
				}
			} else {
				// When Phone is present, the icon dials it alone, or as "Phone;Mobile" when a
				// mobile number exists too. ACTION_DIAL opens the dialer without placing the call.
				imagePhone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent;
						intent = new Intent(android.content.Intent.ACTION_DIAL);
						if (companyHash.get("Mobile").toString().equals("") || companyHash.get("Mobile").toString().equals("null")) {
							intent.setData(Uri.parse("tel:" + companyHash.get("Phone").toString().trim()));
						} else {
							intent.setData(Uri.parse("tel:" + companyHash.get("Phone").toString().trim() + ";"
									+ companyHash.get("Mobile").toString().trim()));
						}
						startActivity(intent);
					}
				});
			}

			// Navigation needs both Lat and Longi; if either one is empty or "null", the icon is
			// greyed.
			if (companyHash.get("Longi").toString().equals("") || companyHash.get("Longi").toString().equals("null")
					|| companyHash.get("Lat").toString().equals("") || companyHash.get("Lat").toString().equals("null")) {
				Drawable inactiveIcon = getResources().getDrawable(R.drawable.nav1);
				inactiveIcon.setColorFilter(UserFunctions.getTintColorInactive(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
				imageNav.setImageDrawable(inactiveIcon);
			} else {
				imageNav.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Builds a maps route from the own-position fields to the company
						// coordinates. The values are read when the icon is tapped.
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://maps.google.com/maps?saddr="
								+ latiown + "," + longiown + "&daddr=" + companyHash.get("Lat").toString() + ","
								+ companyHash.get("Longi").toString()));
						startActivity(intent);
					}
				});
			}

			// Only the presence of the Photos key is checked here. Its text form is handed to the
			// full-screen viewer.
			if (companyHash.containsKey("Photos")) {
				imagePhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), FullScreenViewActivity.class);
						intent.putExtra("photos", companyHash.get("Photos").toString());
						startActivity(intent);
						// Zero animation resources switch to the viewer with no transition.
						overridePendingTransition(0, 0);
					}
				});
			} else {
				Drawable inactiveIcon = getResources().getDrawable(R.drawable.photo1);
				inactiveIcon.setColorFilter(UserFunctions.getTintColorInactive(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
				imagePhoto.setImageDrawable(inactiveIcon);
			}
			LinearLayout options = (LinearLayout) findViewById(R.id.options);
			// With showOptions false, the icon row and its divider11 disappear together.
			if (!showOptions) {
				options.setVisibility(View.GONE);
				divider11.setVisibility(View.GONE);
			}
			TextView t6 = (TextView) findViewById(R.id.actionDesc);
			t6.setTextColor(UserFunctions.getColor(settings.getString("linecolor", null)));

			// The action description uses the body font under the usual three conditions.
			if (((file1.exists()) && (settings.getString("textfont", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface tf6 = Typeface.createFromFile(file1);
				t6.setTypeface(tf6);
			}

			// divider7 separates the action block and is hidden with it when the record has no
			// Actiontitle key.
			View divider7 = findViewById(R.id.divider7);
			divider7.setBackgroundColor(UserFunctions.getColor(settings.getString("linecolor", null)));
			params = (LinearLayout.LayoutParams) divider7.getLayoutParams();
			params.height = linesize;
			params.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, Math.round(UserFunctions
					.dipToPixels(getApplicationContext(), 10)));
			divider7.setLayoutParams(params);

			// The action button is styled and its background task started before its visibility is
			// decided.
			Button btnAction4 = (Button) findViewById(R.id.buttonAction);
			UserFunctions.styleButton(btnAction4, getApplicationContext());
			new AttemptButtonBackground(btnAction4, getApplicationContext()).execute();
			// An Actiontitle key means an Actiondesc entry must exist too. Without the key, the
			// description, its divider and the button are all hidden.
			if (companyHash.containsKey("Actiontitle")) {
				if (!companyHash.get("Actiondesc").toString().equals("") && !companyHash.get("Actiondesc").toString().equals("null")) {
					t6.setText(companyHash.get("Actiondesc").toString());
				} else {
					t6.setVisibility(View.GONE);
				}
				// The button is wired to showAction only when the title has text.
				if (!companyHash.get("Actiontitle").toString().equals("") && !companyHash.get("Actiontitle").toString().equals("null")) {
					btnAction4.setText(companyHash.get("Actiontitle").toString());
					btnAction4.setFocusable(false);
					btnAction4.isFocusableInTouchMode();
					btnAction4.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showAction();
						}
					});
				}
			} else {
				t6.setVisibility(View.GONE);
				divider7.setVisibility(View.GONE);
				btnAction4.setVisibility(View.GONE);
			}

			// The company name gets the title font, 10-dip padding on every side, the shared
			// gradient and the titles color.
			TextView company = (TextView) findViewById(R.id.company);
			if (((file.exists()) && (settings.getString("titlesfont", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface tf = Typeface.createFromFile(file);
				company.setTypeface(tf);
			}
			company.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
					.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
					Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
			UserFunctions.setBg(company, gradient);
			company.setTextColor(UserFunctions.getTitlesColor(getApplicationContext()));

			// Address, fax, email, zip and contact all use the body font file1 under the same
			// three conditions.
			TextView address = (TextView) findViewById(R.id.address);
			if (((file1.exists()) && (settings.getString("textfont", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface tf2 = Typeface.createFromFile(file1);
				address.setTypeface(tf2);
			}
			TextView fax = (TextView) findViewById(R.id.fax);
			if (((file1.exists()) && (settings.getString("textfont", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface tf2 = Typeface.createFromFile(file1);
				fax.setTypeface(tf2);
			}
			TextView email = (TextView) findViewById(R.id.emailaddress);
			if (((file1.exists()) && (settings.getString("textfont", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface tf2 = Typeface.createFromFile(file1);
				email.setTypeface(tf2);
			}
			TextView zip = (TextView) findViewById(R.id.zip);
			if (((file1.exists()) && (settings.getString("textfont", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface tf2 = Typeface.createFromFile(file1);
				zip.setTypeface(tf2);
			}
			TextView contact = (TextView) findViewById(R.id.contact);
			if (((file1.exists()) && (settings.getString("textfont", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface tf2 = Typeface.createFromFile(file1);
				contact.setTypeface(tf2);
			}
			// Set by each contact line that shows text. When none does, divider2 is hidden as
			// well.
			Boolean show = false;
			ImageView imagerow1 = (ImageView) findViewById(R.id.imgrow);
			// Banner image reused behind the company name and several section titles. It must be
			// present in settings, because it is compared with equals.
			String pic2 = settings.getString("comptitlebackgroundimage", null);
			if (companyHash.get("Companyname").toString().trim().equals("")
					|| companyHash.get("Companyname").toString().equals("null")) {
				company.setVisibility(View.GONE);
				imagerow1.setVisibility(View.GONE);
			} else {
				company.setText(companyHash.get("Companyname").toString());
				show = true;
				if (!pic2.equals("") && !pic2.equals("null")) {
					String picUrl = UserFunctions.getUrl(pic2);
					imageLoader = new ImageLoader(getApplicationContext());
					// The banner view is sized to the text view's measured height plus the rounded
					// dipToPixels(10) value times the display density. For example, if getHeight
					// gives 60, dipToPixels gives 20 and the density is 2, the view is 60 + 40 =
					// 100 pixels high.
					int h = UserFunctions.getHeight(company);
					ViewGroup.LayoutParams params2 = imagerow1.getLayoutParams();
					params2.height = h
							+ Math.round(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)) * getResources().getDisplayMetrics().density);
					imagerow1.setLayoutParams(params2);
					imageLoader.DisplayImage(picUrl, imagerow1);
				}
			}

			// Address and City combine. Both give "Address, City", either one alone gives that
			// one, and neither hides the line. City is tested only for blank text.
			if (companyHash.get("Address").toString().trim().equals("") || companyHash.get("Address").toString().equals("null")) {
				if (companyHash.get("City").toString().trim().equals("")) {
					address.setVisibility(View.GONE);
				} else {
					address.setText(companyHash.get("City").toString());
					show = true;
				}
			} else {
				if (companyHash.get("City").toString().trim().equals("")) {
					address.setText(companyHash.get("Address").toString());
				} else {
					address.setText(companyHash.get("Address").toString() + ", " + companyHash.get("City").toString());
				}
				show = true;
			}
			address.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			address.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, 0, 0);
			// A blank or "null" Zip hides its line; any text counts toward show.
			if (companyHash.get("Zip").toString().trim().equals("") || companyHash.get("Zip").toString().equals("null")) {
				zip.setVisibility(View.GONE);
			} else {
				zip.setText(companyHash.get("Zip").toString());
				show = true;
			}
			zip.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			zip.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, 0, 0);

			// Fax and Contact get a label prefix. All contact lines share the text color and a
			// 10-dip left padding.
			if (companyHash.get("Fax").toString().trim().equals("") || companyHash.get("Fax").toString().equals("null")) {
				fax.setVisibility(View.GONE);
			} else {
				fax.setText("Fax: " + companyHash.get("Fax").toString());
				show = true;
			}
			fax.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			fax.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, 0, 0);

			if (companyHash.get("Contact").toString().trim().equals("") || companyHash.get("Contact").toString().equals("null")) {
				contact.setVisibility(View.GONE);
			} else {
				contact.setText("Contact: " + companyHash.get("Contact").toString());
				show = true;
			}
			contact.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			contact.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, 0, 0);

			if (companyHash.get("Email").toString().trim().equals("") || companyHash.get("Email").toString().equals("null")) {
				email.setVisibility(View.GONE);
			} else {
				email.setText(companyHash.get("Email").toString());
				show = true;
			}
			email.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			email.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, 0, 0);

			// divider2 closes the contact block and disappears when no contact line is shown.
			View divider2 = findViewById(R.id.divider2);
			divider2.setBackgroundColor(UserFunctions.getColor(settings.getString("linecolor", null)));
			params = (LinearLayout.LayoutParams) divider2.getLayoutParams();
			params.height = linesize;
			params.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, Math.round(UserFunctions
					.dipToPixels(getApplicationContext(), 10)));
			divider2.setLayoutParams(params);

			if (!show) {
				divider2.setVisibility(View.GONE);
			}

			TextView title = (TextView) findViewById(R.id.title);
			if (((file.exists()) && (settings.getString("titlesfont", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface tf = Typeface.createFromFile(file);
				title.setTypeface(tf);
			}
			title.setTextColor(UserFunctions.getTitlesColor(getApplicationContext()));
			title.setTextSize(Integer.parseInt(settings.getString("titlesfontsize", null)));
			// A color string longer than four characters, together with readFilePermission, gives
			// the title a plain background and a 10-dip top margin. Otherwise the title gets the
			// shared gradient.
			if (((settings.getString("infobacktitle", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				title.setBackgroundColor(UserFunctions.getColor(settings.getString("infobacktitle", null)));
				title.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
						.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
						Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
				RelativeLayout.LayoutParams theight = (RelativeLayout.LayoutParams) title.getLayoutParams();
				theight.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, 0);
				title.setLayoutParams(theight);
			} else {

				UserFunctions.setBg(title, gradient);
				title.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
						.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
						Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
			}

			TextView subtitle = (TextView) findViewById(R.id.subtitle);
			if (((file1.exists()) && (settings.getString("subtitlesfont", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface tf3 = Typeface.createFromFile(file1);
				subtitle.setTypeface(tf3);
			}

			// With an infoback value the subtitle gets full 10-dip padding; otherwise it gets only
			// side padding.
			if (((settings.getString("infoback", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				subtitle.setBackgroundColor(UserFunctions.getColor(settings.getString("infoback", null)));
				subtitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
						.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
						Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
			} else {
				subtitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, Math.round(UserFunctions
						.dipToPixels(getApplicationContext(), 10)), 0);
			}
			subtitle.setTextColor(UserFunctions.getColor(settings.getString("subtitlescolor", null)));
			subtitle.setTextSize(Integer.parseInt(settings.getString("subtitlesfontsize", null)));

			// divider10 belongs to the title block and is hidden with it outside category "57".
			View divider10 = findViewById(R.id.divider10);
			divider10.setBackgroundColor(UserFunctions.getColor(settings.getString("linecolor", null)));
			params = (LinearLayout.LayoutParams) divider10.getLayoutParams();
			params.height = linesize;
			params.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, Math.round(UserFunctions
					.dipToPixels(getApplicationContext(), 10)));
			divider10.setLayoutParams(params);
			imagerow1 = (ImageView) findViewById(R.id.imgrowtitle);
			// Title and subtitle appear only under head category "57"; everywhere else they and
			// divider10 are hidden.
			if (headcatid != null && headcatid.equals("57")) {
				if (companyHash.get("Title").toString().trim().equals("")
						|| companyHash.get("Title").toString().equals("null")) {
					title.setVisibility(View.GONE);
					imagerow1.setVisibility(View.GONE);
				} else {
					title.setText(companyHash.get("Title").toString());
					// With a banner image, the title gets it behind the text; without one, the
					// banner view is hidden.
					if (!pic2.equals("") && !pic2.equals("null")) {
						String picUrl = UserFunctions.getUrl(pic2);
						imageLoader = new ImageLoader(getApplicationContext());
						int h = UserFunctions.getHeight(title);
						ViewGroup.LayoutParams params2 = imagerow1.getLayoutParams();
						params2.height = h + Math.round(Math.round(UserFunctions
								.dipToPixels(getApplicationContext(), 10))
								* getResources().getDisplayMetrics().density);
						imagerow1.setLayoutParams(params2);
						imageLoader.DisplayImage(picUrl, imagerow1);
					} else {
						imagerow1.setVisibility(View.GONE);
					}
				}

				ImageView imagerow5 = (ImageView) findViewById(R.id.imgrowsubtitle);
				if (companyHash.get("Subtitle").toString().trim().equals("")
						|| companyHash.get("Subtitle").toString().equals("null")) {
					subtitle.setVisibility(View.GONE);
					imagerow5.setVisibility(View.GONE);
				} else {
					subtitle.setText(companyHash.get("Subtitle").toString());
					if (!pic2.equals("") && !pic2.equals("null")) {
						imagerow5.setVisibility(View.GONE);
					} else {
						imagerow5.setVisibility(View.GONE);
					}
				}
			} else {
				divider10.setVisibility(View.GONE);
				title.setVisibility(View.GONE);
				subtitle.setVisibility(View.GONE);
			}

			// This runs after the infoback styling, so a non-empty textbackgroundcolor replaces
			// that background and sets 15-dip padding.
			if (!settings.getString("textbackgroundcolor", null).equals("")) {
				subtitle.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
				subtitle.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15),
						(int) UserFunctions.dipToPixels(getApplicationContext(), 15), (int) UserFunctions.dipToPixels(
								getApplicationContext(), 15), (int) UserFunctions.dipToPixels(getApplicationContext(), 15));
			}

			// Description title: title font and size, 10-dip padding, and then either the
			// descbacktitle color with a bottom margin or the shared gradient.
			TextView desc = (TextView) findViewById(R.id.desc);
			if (((file.exists()) && (settings.getString("titlesfont", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface tf23 = Typeface.createFromFile(file);
				desc.setTypeface(tf23);
			}
			desc.setTextSize(Integer.parseInt(settings.getString("titlesfontsize", null)));
			desc.setTextColor(UserFunctions.getTitlesColor(getApplicationContext()));

			desc.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
					.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
					Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
			if (((settings.getString("descbacktitle", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				RelativeLayout.LayoutParams dheight = (RelativeLayout.LayoutParams) desc.getLayoutParams();
				dheight.setMargins(0, 0, 0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
				desc.setLayoutParams(dheight);
				desc.setBackgroundColor(UserFunctions.getColor(settings.getString("descbacktitle", null)));

			} else {

				UserFunctions.setBg(desc, gradient);
			}

			TextView desclong = (TextView) findViewById(R.id.desclong);
			if (((file1.exists()) && (settings.getString("textfont", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface tf29 = Typeface.createFromFile(file1);
				desclong.setTypeface(tf29);
			}
			desclong.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			if (((settings.getString("descback", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				desclong.setBackgroundColor(UserFunctions.getColor(settings.getString("descback", null)));
				desclong.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
						.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
						Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
			}
			// textbackgroundcolor is applied after descback, so it wins when both are set.
			if (!settings.getString("textbackgroundcolor", null).equals("")) {
				desclong.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
				desclong.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15),
						(int) UserFunctions.dipToPixels(getApplicationContext(), 15), (int) UserFunctions.dipToPixels(
								getApplicationContext(), 15), (int) UserFunctions.dipToPixels(getApplicationContext(), 15));
			}

			// The more link uses the tint color so that it stands out from the body text.
			TextView txtmore = (TextView) findViewById(R.id.more);
			if (((file1.exists()) && (settings.getString("textfont", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface tf4 = Typeface.createFromFile(file1);
				txtmore.setTypeface(tf4);
			}
			txtmore.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
			LinearLayout.LayoutParams paramsmore = (LinearLayout.LayoutParams) txtmore.getLayoutParams();
			paramsmore.setMargins(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
					.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
					Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
			txtmore.setLayoutParams(paramsmore);

			TextView openingdesc = (TextView) findViewById(R.id.openingdesc);
			if (((file1.exists()) && (settings.getString("textfont", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface tf4 = Typeface.createFromFile(file1);
				openingdesc.setTypeface(tf4);
			}
			openingdesc.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			// Here textbackgroundcolor comes first and openback second, so openback wins when both
			// are set.
			if (!settings.getString("textbackgroundcolor", null).equals("")) {
				openingdesc.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
				openingdesc.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15),
						(int) UserFunctions.dipToPixels(getApplicationContext(), 15), (int) UserFunctions.dipToPixels(
								getApplicationContext(), 15), (int) UserFunctions.dipToPixels(getApplicationContext(), 15));
			}
			if (((settings.getString("openback", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				openingdesc.setBackgroundColor(UserFunctions.getColor(settings.getString("openback", null)));
				openingdesc.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
						.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
						Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
			}
			TextView pricedesc = (TextView) findViewById(R.id.pricedesc);
			if (((file1.exists()) && (settings.getString("textfont", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface tf4 = Typeface.createFromFile(file1);
				pricedesc.setTypeface(tf4);
			}

			pricedesc.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

			// The price, remark and more texts use margins rather than padding for their 10-dip
			// inset.
			LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) pricedesc.getLayoutParams();
			params3.setMargins(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
					.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
					Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
			pricedesc.setLayoutParams(params3);
			if (!settings.getString("textbackgroundcolor", null).equals("")) {
				pricedesc.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
				pricedesc.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15),
						(int) UserFunctions.dipToPixels(getApplicationContext(), 15), (int) UserFunctions.dipToPixels(
								getApplicationContext(), 15), (int) UserFunctions.dipToPixels(getApplicationContext(), 15));
			}
			TextView extradesc = (TextView) findViewById(R.id.extradesc);
			if (((file1.exists()) && (settings.getString("textfont", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface tf4 = Typeface.createFromFile(file1);
				extradesc.setTypeface(tf4);
			}

			extradesc.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

			LinearLayout.LayoutParams paramsextradesc = (LinearLayout.LayoutParams) extradesc.getLayoutParams();
			paramsextradesc.setMargins(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
					.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
					Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
			extradesc.setLayoutParams(paramsextradesc);
			if (!settings.getString("textbackgroundcolor", null).equals("")) {
				extradesc.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
				extradesc.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15),
						(int) UserFunctions.dipToPixels(getApplicationContext(), 15), (int) UserFunctions.dipToPixels(
								getApplicationContext(), 15), (int) UserFunctions.dipToPixels(getApplicationContext(), 15));
			}

			// The rent title is styled like the description title: title font and size, padding,
			// and the descbacktitle color or the gradient.
			TextView txtdescrent = (TextView) findViewById(R.id.descrent);
			if (((file.exists()) && (settings.getString("titlesfont", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface tf2 = Typeface.createFromFile(file);
				txtdescrent.setTypeface(tf2);
			}
			txtdescrent.setTextSize(Integer.parseInt(settings.getString("titlesfontsize", null)));
			txtdescrent.setTextColor(UserFunctions.getTitlesColor(getApplicationContext()));

			txtdescrent.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
					Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(
							getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
			if (((settings.getString("descbacktitle", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				txtdescrent.setBackgroundColor(UserFunctions.getColor(settings.getString("descbacktitle", null)));
			} else {
				UserFunctions.setBg(txtdescrent, gradient);
			}

			if (((file1.exists()) && (settings.getString("textfont", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface tf29 = Typeface.createFromFile(file1);
				txtdescrentlong.setTypeface(tf29);
			}
			if (((settings.getString("descback", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				txtdescrentlong.setBackgroundColor(UserFunctions.getColor(settings.getString("descback", null)));
				txtdescrentlong.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
						.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
						Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
			} else {
				// Without descback, margins keep the rent text off the edges instead of padding.
				LinearLayout.LayoutParams paramsdescrentlong = (LinearLayout.LayoutParams) txtdescrentlong.getLayoutParams();
				paramsdescrentlong.setMargins(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
						.dipToPixels(getApplicationContext(), 10)), Math
						.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(
						getApplicationContext(), 10)));
				txtdescrentlong.setLayoutParams(paramsdescrentlong);
			}
			if (!settings.getString("textbackgroundcolor", null).equals("")) {
				txtdescrentlong.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
				txtdescrentlong.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15),
						(int) UserFunctions.dipToPixels(getApplicationContext(), 15), (int) UserFunctions.dipToPixels(
								getApplicationContext(), 15), (int) UserFunctions.dipToPixels(getApplicationContext(), 15));
			}
			txtdescrentlong.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

			if (((file1.exists()) && (settings.getString("textfont", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface tf4 = Typeface.createFromFile(file1);
				txtmorerent.setTypeface(tf4);
			}
			LinearLayout.LayoutParams paramsmorerent = (LinearLayout.LayoutParams) txtmorerent.getLayoutParams();
			paramsmorerent.setMargins(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
					.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
					Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
			txtmorerent.setLayoutParams(paramsmorerent);
			txtmorerent.setTextColor(UserFunctions.getTintColor(getApplicationContext()));

			if (!settings.getString("textbackgroundcolor", null).equals("")) {
				txtmorerent.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
				txtmorerent.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15),
						(int) UserFunctions.dipToPixels(getApplicationContext(), 15), (int) UserFunctions.dipToPixels(
								getApplicationContext(), 15), (int) UserFunctions.dipToPixels(getApplicationContext(), 15));
			}

			// divider3 belongs to the description section and is hidden when there is no
			// description.
			View divider3 = findViewById(R.id.divider3);
			divider3.setBackgroundColor(UserFunctions.getColor(settings.getString("linecolor", null)));
			params3 = (LinearLayout.LayoutParams) divider3.getLayoutParams();
			params3.height = linesize;
			params3.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, Math.round(UserFunctions
					.dipToPixels(getApplicationContext(), 10)));
			divider3.setLayoutParams(params3);

			// Arrow images for the description, opening, price, remark and rent titles. Each
			// starts with a 10-dip top padding.
			final ImageView image1 = (ImageView) findViewById(R.id.image1);
			final ImageView image2 = (ImageView) findViewById(R.id.image2);
			final ImageView image3 = (ImageView) findViewById(R.id.image3);
			final ImageView image4 = (ImageView) findViewById(R.id.image4);
			final ImageView image9 = (ImageView) findViewById(R.id.image9);

			image1.setPadding(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, 0);
			image2.setPadding(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, 0);
			image3.setPadding(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, 0);
			image4.setPadding(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, 0);
			image9.setPadding(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, 0);

			// Rent title tap: shows the full rent text and hides the other bodies. An arrow is
			// shown for every other section with content, and the rent arrow is hidden because its
			// own section is open. The other title listeners follow the same pattern for their own
			// section.
			View.OnClickListener rentTitleClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					txtdescrentlong.setText(companyHash.get("Descriptionrent").toString());
					openingdesc.setVisibility(View.GONE);
					pricedesc.setVisibility(View.GONE);
					txtdescrentlong.setVisibility(View.VISIBLE);
					txtmorerent.setVisibility(View.GONE);
					extradesc.setVisibility(View.GONE);
					desclong.setVisibility(View.GONE);
					if (descVis) {
						image1.setVisibility(View.VISIBLE);
					}

					if (openVis) {
						image2.setVisibility(View.VISIBLE);
					}
					if (pricVis) {
						image3.setVisibility(View.VISIBLE);
					}
					if (extrVis) {
						image4.setVisibility(View.VISIBLE);
					}
					if (rentVis) {
						image9.setVisibility(View.GONE);
					}

				}
			};
			txtdescrent.setOnClickListener(rentTitleClick);
			// divider9 belongs to the rent section and is hidden with it.
			View divider9 = findViewById(R.id.divider9);

			divider9.setBackgroundColor(UserFunctions.getColor(settings.getString("linecolor", null)));
			params3 = (LinearLayout.LayoutParams) divider9.getLayoutParams();
			params3.height = linesize;
			params3.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, Math.round(UserFunctions
					.dipToPixels(getApplicationContext(), 10)));
			divider9.setLayoutParams(params3);
			ImageView imagerow2 = (ImageView) findViewById(R.id.imgrowtitle2);
			// With no rent text the whole rent section is hidden and rentVis stays false.
			if (companyHash.get("Descriptionrent").toString().equals("")
					|| companyHash.get("Descriptionrent").toString().equals("null")) {
				image9.setVisibility(View.GONE);
				divider9.setVisibility(View.GONE);
				txtdescrent.setVisibility(View.GONE);
				txtdescrentlong.setVisibility(View.GONE);
				txtmorerent.setVisibility(View.GONE);
			} else {
				rentVis = true;
				// Text over 180 characters shows the first 180 plus ".." and the more link. For
				// example, 250 characters show as 180 + "..", while exactly 180 show in full.
				if (companyHash.get("Descriptionrent").toString().length() > 180) {
					String pretxt = companyHash.get("Descriptionrent").toString().substring(0, 180) + "..";
					txtdescrentlong.setText(pretxt);
					txtmorerent.setVisibility(View.VISIBLE);
				} else {
					txtdescrentlong.setText(companyHash.get("Descriptionrent").toString());
					txtmorerent.setVisibility(View.GONE);
				}
				// The rent title gets the banner image behind it, sized from the rent title's own
				// height.
				if (!pic2.equals("") && !pic2.equals("null")) {
					String picUrl = UserFunctions.getUrl(pic2);
					imageLoader = new ImageLoader(getApplicationContext());
					int h = UserFunctions.getHeight(txtdescrent);
					ViewGroup.LayoutParams params2 = imagerow2.getLayoutParams();
					params2.height = h
							+ Math.round(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)) * getResources().getDisplayMetrics().density);
					imagerow2.setLayoutParams(params2);
					imageLoader.DisplayImage(picUrl, imagerow2);
				} else {
					imagerow2.setVisibility(View.GONE);
				}
			}

			// The more link swaps in the full rent text and hides itself.
			txtmorerent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					txtdescrentlong.setText(companyHash.get("Descriptionrent").toString());
					txtmorerent.setVisibility(View.GONE);
				}
			});
			// Description title tap: opens the company description in full, closes the other
			// bodies, and shows arrows for the other sections that have content.
			View.OnClickListener descriptionTitleClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					desclong.setText(companyHash.get("Descriptioncompany").toString());
					pricedesc.setVisibility(View.GONE);
					openingdesc.setVisibility(View.GONE);
					desclong.setVisibility(View.VISIBLE);
					txtmore.setVisibility(View.GONE);
					extradesc.setVisibility(View.GONE);
					txtdescrentlong.setVisibility(View.GONE);
					txtmorerent.setVisibility(View.GONE);
					if (descVis) {
						image1.setVisibility(View.GONE);
					}

					if (openVis) {
						image2.setVisibility(View.VISIBLE);
					}
					if (pricVis) {
						image3.setVisibility(View.VISIBLE);
					}
					if (extrVis) {
						image4.setVisibility(View.VISIBLE);
					}
					if (rentVis) {
						image9.setVisibility(View.VISIBLE);
					}

				}
			};

			desc.setOnClickListener(descriptionTitleClick);
			// The company description opens first only when there is no rent text; otherwise rent
			// stays the open section. descVis is set in both cases, so the title's arrow logic
			// counts it.
			if (!companyHash.get("Descriptioncompany").toString().equals("")) {
				if (rentVis == false) {
					// Same 180-character cut with ".." and a more link as the rent text.
					if (companyHash.get("Descriptioncompany").toString().length() > 180) {
						String pretxt = companyHash.get("Descriptioncompany").toString().substring(0, 180) + "..";
						desclong.setText(pretxt);
						txtmore.setVisibility(View.VISIBLE);
					} else {
						desclong.setText(companyHash.get("Descriptioncompany").toString());
						txtmore.setVisibility(View.GONE);
					}
					desclong.setVisibility(View.VISIBLE);
					image1.setVisibility(View.GONE);
					txtdescrent.setVisibility(View.GONE);
					txtdescrentlong.setVisibility(View.GONE);
					image9.setVisibility(View.GONE);
				}
				descVis = true;
			} else {
				// An empty description hides its title, body, more link, divider and arrow.
				desclong.setVisibility(View.GONE);
				desc.setVisibility(View.GONE);
				divider3.setVisibility(View.GONE);
				txtmore.setVisibility(View.GONE);
				image1.setVisibility(View.GONE);
			}

			// The more link restores the full company description and hides itself.
			txtmore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					desclong.setText(companyHash.get("Descriptioncompany").toString());
					txtmore.setVisibility(View.GONE);
				}
			});
			TextView openingtitle = (TextView) findViewById(R.id.opening);
			if (((file.exists()) && (settings.getString("titlesfont", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface tf5 = Typeface.createFromFile(file);
				openingtitle.setTypeface(tf5);
			}
			openingtitle.setTextSize(Integer.parseInt(settings.getString("titlesfontsize", null)));
			openingtitle.setTextColor(UserFunctions.getTitlesColor(getApplicationContext()));
			openingtitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
					.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
					Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));

			// The opening title uses the openbacktitle color when one is set, and the shared
			// gradient otherwise.
			if (((settings.getString("openbacktitle", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				openingtitle.setBackgroundColor(UserFunctions.getColor(settings.getString("openbacktitle", null)));

			} else {

				UserFunctions.setBg(openingtitle, gradient);
			}

			// Opening title tap: shows the opening body, closes the others, and hides only the
			// opening arrow.
			View.OnClickListener openingen = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openingdesc.setVisibility(View.VISIBLE);
					pricedesc.setVisibility(View.GONE);
					desclong.setVisibility(View.GONE);
					txtmore.setVisibility(View.GONE);
					extradesc.setVisibility(View.GONE);
					txtdescrentlong.setVisibility(View.GONE);
					txtmorerent.setVisibility(View.GONE);
					if (descVis) {
						image1.setVisibility(View.VISIBLE);
					}

					if (openVis) {
						image2.setVisibility(View.GONE);
					}
					if (pricVis) {
						image3.setVisibility(View.VISIBLE);
					}
					if (extrVis) {
						image4.setVisibility(View.VISIBLE);
					}
					if (rentVis) {
						image9.setVisibility(View.VISIBLE);
					}

				}
			};
			openingtitle.setOnClickListener(openingen);

			// divider4 belongs to the opening section and is hidden when there is no opening text.
			View divider4 = findViewById(R.id.divider4);

			divider4.setBackgroundColor(UserFunctions.getColor(settings.getString("linecolor", null)));
			params3 = (LinearLayout.LayoutParams) divider4.getLayoutParams();
			params3.height = linesize;
			params3.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, Math.round(UserFunctions
					.dipToPixels(getApplicationContext(), 10)));
			divider4.setLayoutParams(params3);

			imagerow1 = (ImageView) findViewById(R.id.imgrowopen);
			// This test is the first assignment of fullRentText in native mode: no opening text
			// leaves it true, and opening text sets it false. Both arms must assign it for the
			// later reads to compile.
			if (companyHash.get("Openingdescription").toString().equals("")) {
				openingtitle.setVisibility(View.GONE);
				divider4.setVisibility(View.GONE);
				image2.setVisibility(View.GONE);
				imagerow1.setVisibility(View.GONE);
				fullRentText = true;
			} else {
				openVis = true;
				String txtopeningdesc = companyHash.get("Openingdescription").toString();
				openingdesc.setText(txtopeningdesc);
				// The opening body starts open when either description is under 300 characters.
				// For example, rent at 400 and company at 120 opens it; both at 300 or more keeps
				// it closed until its title is tapped.
				if (companyHash.get("Descriptionrent").toString().length() < 300
						|| companyHash.get("Descriptioncompany").toString().length() < 300) {
					openingdesc.setVisibility(View.VISIBLE);
					if (openVis) {
						image2.setVisibility(View.GONE);

					}
				}

				String pic3 = pic2;
				if (!pic3.equals("") && !pic3.equals("null")) {
					pic3 = UserFunctions.getUrl(pic3);
					imageLoader = new ImageLoader(getApplicationContext());
					int h = UserFunctions.getHeight(openingtitle);
					ViewGroup.LayoutParams params2 = imagerow1.getLayoutParams();
					params2.height = h
							+ Math.round(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)) * getResources().getDisplayMetrics().density);
					imagerow1.setLayoutParams(params2);
					imageLoader.DisplayImage(pic3, imagerow1);
				}
				fullRentText = false;
			}

			// The price title gets the shared gradient unconditionally, with no preference-driven
			// color.
			TextView pricetitle = (TextView) findViewById(R.id.price);
			if (((file.exists()) && (settings.getString("titlesfont", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface tf6 = Typeface.createFromFile(file);
				pricetitle.setTypeface(tf6);
			}
			pricetitle.setTextSize(Integer.parseInt(settings.getString("titlesfontsize", null)));
			pricetitle.setTextColor(UserFunctions.getTitlesColor(getApplicationContext()));
			pricetitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
					.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
					Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
			UserFunctions.setBg(pricetitle, gradient);

			// Price title tap: shows the price body, closes the others, and hides only the price
			// arrow.
			pricetitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openingdesc.setVisibility(View.GONE);
					pricedesc.setVisibility(View.VISIBLE);
					desclong.setVisibility(View.GONE);
					txtmore.setVisibility(View.GONE);
					extradesc.setVisibility(View.GONE);
					txtdescrentlong.setVisibility(View.GONE);
					txtmorerent.setVisibility(View.GONE);
					if (descVis) {
						image1.setVisibility(View.VISIBLE);
					}
					if (openVis) {
						image2.setVisibility(View.VISIBLE);
					}
					if (pricVis) {
						image3.setVisibility(View.GONE);
					}
					if (extrVis) {
						image4.setVisibility(View.VISIBLE);
					}
					if (rentVis) {
						image9.setVisibility(View.VISIBLE);
					}

				}
			});

			View divider5 = findViewById(R.id.divider5);
			divider5.setBackgroundColor(UserFunctions.getColor(settings.getString("linecolor", null)));
			// Fresh layout params replace the inflated ones, so this divider is linesize high and
			// has no margins.
			divider5.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, linesize));
			// Empty price text hides its title, divider and arrow. Otherwise pricVis is set and
			// the rent text is no longer shown in full.
			if (companyHash.get("Pricedescription").toString().equals("")) {
				pricetitle.setVisibility(View.GONE);
				divider5.setVisibility(View.GONE);
				image3.setVisibility(View.GONE);
			} else {
				String txtpricedesc = companyHash.get("Pricedescription").toString();
				pricedesc.setText(txtpricedesc);
				// Same rule as the opening body: it starts open when either description is under
				// 300 characters.
				if (companyHash.get("Descriptionrent").toString().length() < 300
						|| companyHash.get("Descriptioncompany").toString().length() < 300) {
					pricedesc.setVisibility(View.VISIBLE);
					if (openVis) {
						image3.setVisibility(View.GONE);
					}
				}
				pricVis = true;
				fullRentText = false;
			}

			TextView extratitle = (TextView) findViewById(R.id.extra);
			if (((file.exists()) && (settings.getString("titlesfont", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface tf6 = Typeface.createFromFile(file);
				extratitle.setTypeface(tf6);
			}
			extratitle.setTextSize(Integer.parseInt(settings.getString("titlesfontsize", null)));
			extratitle.setTextColor(UserFunctions.getTitlesColor(getApplicationContext()));
			extratitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
					.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
					Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));

			UserFunctions.setBg(extratitle, gradient);

			// Remark title tap: shows the remark body, closes the others, and hides only the
			// remark arrow.
			extratitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openingdesc.setVisibility(View.GONE);
					pricedesc.setVisibility(View.GONE);
					desclong.setVisibility(View.GONE);
					txtmore.setVisibility(View.GONE);
					extradesc.setVisibility(View.VISIBLE);
					txtdescrentlong.setVisibility(View.GONE);
					txtmorerent.setVisibility(View.GONE);
					if (descVis) {
						image1.setVisibility(View.VISIBLE);
					}
					if (openVis) {
						image2.setVisibility(View.VISIBLE);
					}
					if (pricVis) {
						image3.setVisibility(View.VISIBLE);
					}
					if (extrVis) {
						image4.setVisibility(View.GONE);
					}
					if (rentVis) {
						image9.setVisibility(View.VISIBLE);
					}

				}
			});

			// divider6 also gets fresh params, so it has no margins.
			View divider6 = findViewById(R.id.divider6);
			divider6.setBackgroundColor(UserFunctions.getColor(settings.getString("linecolor", null)));
			divider6.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, linesize));
			// An empty Remark hides its title, divider and arrow. Unlike price, a remark leaves
			// fullRentText unchanged.
			if (companyHash.get("Remark").toString().equals("")) {
				extratitle.setVisibility(View.GONE);
				divider6.setVisibility(View.GONE);
				image4.setVisibility(View.GONE);
			} else {
				String txtremark = companyHash.get("Remark").toString();
				extradesc.setText(txtremark);
				if (companyHash.get("Descriptionrent").toString().length() < 300
						|| companyHash.get("Descriptioncompany").toString().length() < 300) {
					extradesc.setVisibility(View.VISIBLE);
					if (openVis) {
						image4.setVisibility(View.GONE);
					}
				}
				extrVis = true;
			}
			RelativeLayout preblock = (RelativeLayout) findViewById(R.id.preblock);
			final ImageView imgpre = (ImageView) findViewById(R.id.imgrowpre);
			// The pre block needs PreTitle text and the app's type string resource equal to "3".
			// It then shows PreTitle over the Pre text.
			if (companyHash.get("PreTitle").toString().equals("") || companyHash.get("PreTitle").toString().equals("null")
					|| !getResources().getString(R.string.type).equals("3")) {
				preblock.setVisibility(View.GONE);
				imgpre.setVisibility(View.GONE);
			} else {

				TextView pretitle = (TextView) findViewById(R.id.pretitle);
				TextView pre = (TextView) findViewById(R.id.pre);
				pretitle.setText(companyHash.get("PreTitle").toString());
				pre.setText(companyHash.get("Pre").toString());

				if (((file.exists()) && (settings.getString("titlesfont", null).length() > 4))
						&& UserFunctions.readFilePermission(getApplicationContext())) {
					Typeface tf6 = Typeface.createFromFile(file);
					pretitle.setTypeface(tf6);
				}
				// textbackgroundcolor is applied before preback, so preback wins on the pre text
				// when both are set.
				if (!settings.getString("textbackgroundcolor", null).equals("")) {
					pre.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
					pre.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15),
							(int) UserFunctions.dipToPixels(getApplicationContext(), 15), (int) UserFunctions.dipToPixels(
									getApplicationContext(), 15), (int) UserFunctions.dipToPixels(getApplicationContext(), 15));
				}
				pretitle.setTextSize(Integer.parseInt(settings.getString("titlesfontsize", null)));
				pretitle.setTextColor(UserFunctions.getTitlesColor(getApplicationContext()));
				// With prebacktitle, the title gets a plain color, full padding and a top margin.
				// Otherwise it gets a 5-dip bottom padding and the shared gradient.
				if (((settings.getString("prebacktitle", null).length() > 4))
						&& UserFunctions.readFilePermission(getApplicationContext())) {
					pretitle.setBackgroundColor(UserFunctions.getColor(settings.getString("prebacktitle", null)));
					pretitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
							.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),
							10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
					RelativeLayout.LayoutParams rheight = (RelativeLayout.LayoutParams) pretitle.getLayoutParams();
					rheight.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, 0);
					pretitle.setLayoutParams(rheight);
				} else {

					pretitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
							.dipToPixels(getApplicationContext(), 10)),
							Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
							Math.round(UserFunctions.dipToPixels(getApplicationContext(), 5)));
					UserFunctions.setBg(pretitle, gradient);
				}
				if (((settings.getString("preback", null).length() > 4))
						&& UserFunctions.readFilePermission(getApplicationContext())) {
					pre.setBackgroundColor(UserFunctions.getColor(settings.getString("preback", null)));
					pre.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
							.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),
							10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
				}
				if (((file1.exists()) && (settings.getString("textfont", null).length() > 4))
						&& UserFunctions.readFilePermission(getApplicationContext())) {
					Typeface tf29 = Typeface.createFromFile(file1);
					pre.setTypeface(tf29);
				}

				pre.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
				// The pre title gets the banner image, sized from its own height.
				String pic3 = pic2;
				if (!pic3.equals("") && !pic3.equals("null")) {
					pic3 = UserFunctions.getUrl(pic3);
					imageLoader = new ImageLoader(getApplicationContext());
					int h = UserFunctions.getHeight(pretitle);
					ViewGroup.LayoutParams params2 = imgpre.getLayoutParams();
					params2.height = h
							+ Math.round(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)) * getResources().getDisplayMetrics().density);
					imgpre.setLayoutParams(params2);
					imageLoader.DisplayImage(pic3, imgpre);
				}
				fullRentText = false;
			}

			RelativeLayout headblock = (RelativeLayout) findViewById(R.id.headblock);
			final ImageView imghead = (ImageView) findViewById(R.id.imgrowhead);
			// The head block follows the same rules as the pre block, using HeadTitle, Head and
			// the head-prefixed preferences.
			if (companyHash.get("HeadTitle").toString().equals("") || companyHash.get("HeadTitle").toString().equals("null")
					|| !getResources().getString(R.string.type).equals("3")) {
				headblock.setVisibility(View.GONE);
				imghead.setVisibility(View.GONE);
			} else {

				TextView headtitle = (TextView) findViewById(R.id.headtitle);
				TextView head = (TextView) findViewById(R.id.head);
				headtitle.setText(companyHash.get("HeadTitle").toString());

				head.setText(companyHash.get("Head").toString());
				if (((file.exists()) && (settings.getString("titlesfont", null).length() > 4))
						&& UserFunctions.readFilePermission(getApplicationContext())) {
					Typeface tf6 = Typeface.createFromFile(file);
					headtitle.setTypeface(tf6);
				}
				if (!settings.getString("textbackgroundcolor", null).equals("")) {
					head.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
					head.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15),
							(int) UserFunctions.dipToPixels(getApplicationContext(), 15), (int) UserFunctions.dipToPixels(
									getApplicationContext(), 15), (int) UserFunctions.dipToPixels(getApplicationContext(), 15));
				}
				headtitle.setTextSize(Integer.parseInt(settings.getString("titlesfontsize", null)));
				headtitle.setTextColor(UserFunctions.getTitlesColor(getApplicationContext()));
				headtitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
						.dipToPixels(getApplicationContext(), 10)),
						Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
						Math.round(UserFunctions.dipToPixels(getApplicationContext(), 5)));
				// With headbacktitle, the title gets a plain color, full padding and a top margin.
				// Otherwise it gets the gradient with a 5-dip bottom padding.
				if (((settings.getString("headbacktitle", null).length() > 4))
						&& UserFunctions.readFilePermission(getApplicationContext())) {

					headtitle.setBackgroundColor(UserFunctions.getColor(settings.getString("headbacktitle", null)));
					headtitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
							.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),
							10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
					RelativeLayout.LayoutParams rheight = (RelativeLayout.LayoutParams) headtitle.getLayoutParams();
					rheight.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, 0);
					headtitle.setLayoutParams(rheight);
				} else {

					headtitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
							.dipToPixels(getApplicationContext(), 10)),
							Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
							Math.round(UserFunctions.dipToPixels(getApplicationContext(), 5)));
					UserFunctions.setBg(headtitle, gradient);
				}
				if (((settings.getString("headback", null).length() > 4))
						&& UserFunctions.readFilePermission(getApplicationContext())) {
					head.setBackgroundColor(UserFunctions.getColor(settings.getString("headback", null)));
					head.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
							.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
							Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
				}

				if (((file1.exists()) && (settings.getString("textfont", null).length() > 4))
						&& UserFunctions.readFilePermission(getApplicationContext())) {
					Typeface tf29 = Typeface.createFromFile(file1);
					head.setTypeface(tf29);
				}

				head.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
				String pic3 = pic2;
				if (!pic3.equals("") && !pic3.equals("null")) {
					pic3 = UserFunctions.getUrl(pic3);
					imageLoader = new ImageLoader(getApplicationContext());
					int h = UserFunctions.getHeight(headtitle);
					ViewGroup.LayoutParams params2 = imghead.getLayoutParams();
					params2.height = h
							+ Math.round(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)) * getResources().getDisplayMetrics().density);
					imghead.setLayoutParams(params2);
					imageLoader.DisplayImage(pic3, imghead);
				}
				fullRentText = false;
			}

			RelativeLayout postblock = (RelativeLayout) findViewById(R.id.postblock);
			final ImageView imgpost = (ImageView) findViewById(R.id.imgrowpost);
			// The post block follows the same rules again, using PostTitle, Post and the
			// post-prefixed preferences.
			if (companyHash.get("PostTitle").toString().equals("") || companyHash.get("PostTitle").toString().equals("null")
					|| !getResources().getString(R.string.type).equals("3")) {
				postblock.setVisibility(View.GONE);
				imgpost.setVisibility(View.GONE);
			} else {

				TextView posttitle = (TextView) findViewById(R.id.posttitle);
				TextView post = (TextView) findViewById(R.id.post);
				posttitle.setText(companyHash.get("PostTitle").toString());
				if (((file.exists()) && (settings.getString("titlesfont", null).length() > 4))
						&& UserFunctions.readFilePermission(getApplicationContext())) {
					Typeface tf6 = Typeface.createFromFile(file);
					posttitle.setTypeface(tf6);
				}

				if (!settings.getString("textbackgroundcolor", null).equals("")) {
					post.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
					post.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15),
							(int) UserFunctions.dipToPixels(getApplicationContext(), 15), (int) UserFunctions.dipToPixels(
									getApplicationContext(), 15), (int) UserFunctions.dipToPixels(getApplicationContext(), 15));
				}
				posttitle.setTextSize(Integer.parseInt(settings.getString("titlesfontsize", null)));
				posttitle.setTextColor(UserFunctions.getTitlesColor(getApplicationContext()));
				posttitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
						.dipToPixels(getApplicationContext(), 10)),
						Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
						Math.round(UserFunctions.dipToPixels(getApplicationContext(), 5)));

				post.setText(companyHash.get("Post").toString());
				if (((settings.getString("postbacktitle", null).length() > 4))
						&& UserFunctions.readFilePermission(getApplicationContext())) {

					posttitle.setBackgroundColor(UserFunctions.getColor(settings.getString("postbacktitle", null)));
					posttitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
							.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),
							10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
					RelativeLayout.LayoutParams rheight = (RelativeLayout.LayoutParams) posttitle.getLayoutParams();
					rheight.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, 0);
					posttitle.setLayoutParams(rheight);
				} else {

					posttitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
							.dipToPixels(getApplicationContext(), 10)),
							Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
							Math.round(UserFunctions.dipToPixels(getApplicationContext(), 5)));
					UserFunctions.setBg(posttitle, gradient);
				}
				if (((settings.getString("postback", null).length() > 4))
						&& UserFunctions.readFilePermission(getApplicationContext())) {
					post.setBackgroundColor(UserFunctions.getColor(settings.getString("postback", null)));
					post.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
							.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
							Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
				}
				if (((file1.exists()) && (settings.getString("textfont", null).length() > 4))
						&& UserFunctions.readFilePermission(getApplicationContext())) {
					Typeface tf29 = Typeface.createFromFile(file1);
					post.setTypeface(tf29);
				}

				post.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
				String pic3 = pic2;
				if (!pic3.equals("") && !pic3.equals("null")) {
					pic3 = UserFunctions.getUrl(pic3);
					imageLoader = new ImageLoader(getApplicationContext());
					int h = UserFunctions.getHeight(posttitle);
					ViewGroup.LayoutParams params2 = imgpost.getLayoutParams();
					params2.height = h
							+ Math.round(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)) * getResources().getDisplayMetrics().density);
					imgpost.setLayoutParams(params2);
					imageLoader.DisplayImage(pic3, imgpost);
				}
				// Any shown pre, head or post block stops the rent text from being shown in full.
				fullRentText = false;
			}
		}
		// These three buttons exist in both modes and are styled before their visibility is
		// decided; AttemptButtonBackground runs for each one.
		final Button btninter = (Button) findViewById(R.id.buttonInterAction);
		UserFunctions.styleButton(btninter, getApplicationContext());
		new AttemptButtonBackground(btninter, getApplicationContext()).execute();
		final Button btnpdf = (Button) findViewById(R.id.buttonpdf);
		UserFunctions.styleButton(btnpdf, getApplicationContext());
		new AttemptButtonBackground(btnpdf, getApplicationContext()).execute();
		final Button btnhistory = (Button) findViewById(R.id.buttonhistory);
		UserFunctions.styleButton(btnhistory, getApplicationContext());
		new AttemptButtonBackground(btnhistory, getApplicationContext()).execute();

		// PDF button: shown with LinkPDFTitle as its caption when LinkPDF has text. The link goes
		// through getUrl before the view intent is sent.
		if (!companyHash.get("LinkPDF").toString().equals("") && !companyHash.get("LinkPDF").toString().equals("null")) {
			btnpdf.setText(companyHash.get("LinkPDFTitle").toString());
			btnpdf.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(UserFunctions.getUrl(companyHash.get("LinkPDF")
							.toString())));
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			});
			fullRentText = false;
		} else {
			btnpdf.setVisibility(View.GONE);
		}
		// History button: its caption is the History text itself. The list opens with that
		// caption, catid "4", headcatid "57" and compid.
		if (!companyHash.get("History").toString().equals("") && !companyHash.get("History").toString().equals("null")) {
			btnhistory.setText(companyHash.get("History").toString());
			btnhistory.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), ListActivity.class);
					intent.putExtra("title", companyHash.get("History").toString());
					intent.putExtra("catid", "4");
					intent.putExtra("companyid", compid);
					intent.putExtra("headcatid", "57");
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			});
			fullRentText = false;
		} else {
			btnhistory.setVisibility(View.GONE);
		}
		// An Intertitle key enables the interaction block. It then also needs Buttontitle,
		// Interdesc, Buttonactiontitle, LinkPDF and History entries.
		if (companyHash.containsKey("Intertitle")) {

			actionButtonTitle = companyHash.get("Buttontitle").toString();
			TextView intertitle = (TextView) findViewById(R.id.interTitle);
			TextView interdesc = (TextView) findViewById(R.id.interDesc);
			if (((file.exists()) && (settings.getString("titlesfont", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface tf2 = Typeface.createFromFile(file);
				intertitle.setTypeface(tf2);
			}
			if (((file1.exists()) && (settings.getString("textfont", null).length() > 4))
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface tf3 = Typeface.createFromFile(file1);
				interdesc.setTypeface(tf3);
			}
			intertitle.setTextSize(Integer.parseInt(settings.getString("titlesfontsize", null)));
			intertitle.setTextColor(UserFunctions.getTitlesColor(getApplicationContext()));
			intertitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions
					.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
					Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
			UserFunctions.setBg(intertitle, gradient);
			// An empty or "null" Intertitle hides the title and leaves interVis false.
			if (!companyHash.get("Intertitle").toString().equals("") && !companyHash.get("Intertitle").toString().equals("null")) {
				intertitle.setText(companyHash.get("Intertitle").toString());

				interVis = true;
			} else {
				intertitle.setVisibility(View.GONE);
			}
			if (!companyHash.get("Interdesc").toString().equals("") && !companyHash.get("Interdesc").toString().equals("null")) {
				interdesc.setText(companyHash.get("Interdesc").toString());
			} else {
				interdesc.setVisibility(View.GONE);
			}
			// The PDF and history buttons are bound again here with the same rules as above.
			if (!companyHash.get("LinkPDF").toString().equals("") && !companyHash.get("LinkPDF").toString().equals("null")) {
				btnpdf.setText(companyHash.get("LinkPDFTitle").toString());
				btnpdf.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(UserFunctions.getUrl(companyHash.get("LinkPDF")
								.toString())));
						startActivity(intent);
						overridePendingTransition(0, 0);
					}
				});
			} else {
				btnpdf.setVisibility(View.GONE);
			}
			if (!companyHash.get("History").toString().equals("") && !companyHash.get("History").toString().equals("null")) {
				btnhistory.setText(companyHash.get("History").toString());
				btnhistory.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), ListActivity.class);
						intent.putExtra("title", companyHash.get("History").toString());
						intent.putExtra("catid", "4");
						intent.putExtra("companyid", compid);
						intent.putExtra("headcatid", "57");
						startActivity(intent);
						overridePendingTransition(0, 0);
					}
				});
			} else {
				btnhistory.setVisibility(View.GONE);
			}
			// Interaction button: tapping it calls clickAction. It is hidden for admins; for
			// others, showButtonAction runs unless onlypicture is set.
			if (!companyHash.get("Buttonactiontitle").toString().equals("")
					&& !companyHash.get("Buttonactiontitle").toString().equals("null")) {
				btninter.setText(companyHash.get("Buttonactiontitle").toString());
				btninter.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						clickAction();
					}
				});
				if (user.get("isadmin").toString().equals("true")) {
					btninter.setVisibility(View.GONE);
				} else {
					if (!onlypicture) {
						showButtonAction();
					}
				}
			} else {
				btninter.setVisibility(View.GONE);
			}
			// An interaction block stops the rent text from being shown in full, even when its
			// title is empty.
			fullRentText = false;

		} else {
			btninter.setVisibility(View.GONE);
		}
		// When no other block was shown, the rent text is set whole and its more link hidden,
		// which undoes the 180-character cut.
		if (fullRentText) {
			txtdescrentlong.setText(companyHash.get("Descriptionrent").toString());
			txtmorerent.setVisibility(View.GONE);
		}
		// Any exception in the image and map step, such as a JSON error or a Photos value that
		// isn't a JSONArray, is printed, and the admin button step still runs.
		try {
			// The image and map area is used only in native mode with showimagemap on. A Photos
			// key picks photos over the map, no Photos key shows the map, and with the setting off
			// both are hidden.
			if (settings.getBoolean("showimagemap", false) && htmlpage == false) {
				if (companyHash.containsKey("Photos")) {
					frame.setVisibility(View.GONE);
					divider1.setVisibility(View.GONE);
					if (!companyHash.get("Photos").toString().equals("") && !companyHash.get("Photos").toString().equals("null")) {
						// Photos is cast to a JSONArray, and the first entry's Text, passed
						// through getUrl, becomes the main picture.
						JSONArray photos = (JSONArray) companyHash.get("Photos");
						imageLoader = new ImageLoader(getApplicationContext());
						imageLoaderGet = new ImageLoaderGet(getApplicationContext());
						pic = photos.getJSONObject(0).getString("Text");

						pic = UserFunctions.getUrl(pic);
						// With more than one photo, picas is built from at most the first five
						// entries; eight photos, for example, give indices 0 to 4. picas keeps the
						// raw Text values.
						if (photos.length() > 1) {
							picas = new ArrayList<String>();
							for (int u = 0; u < photos.length(); u++) {
								if (u == 5) {
									break;
								}
								String pi = photos.getJSONObject(u).getString("Text");
								picas.add(pi);
							}
							// The slider starts only once: the first picture is shown now and the
							// slider runnable is posted 100 ms later. The sliding flag stops later
							// calls from starting a second chain.
							if (!sliding) {
								sliding = true;
								imageLoader.DisplayImage(pic, imageCompany);
								timerHandler.postDelayed(slider, 100);
							}
						}

						else {
							// A single photo is shown directly, with no slider.
							imageLoader.DisplayImage(pic, imageCompany);
						}
						imageLoader = new ImageLoader(getApplicationContext());
						// Tapping the photo calls showPhoto.
						imageCompany.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showPhoto();
							}
						});
					}
				} else {
					// With no Photos key, the photo and slider navigation are hidden and
					// initializeMap sets up the map.
					imageCompany.setVisibility(View.GONE);
					slidernav.setVisibility(View.GONE);
					initializeMap();
				}
			} else {
				imageCompany.setVisibility(View.GONE);
				slidernav.setVisibility(View.GONE);
				frame.setVisibility(View.GONE);
				divider1.setVisibility(View.GONE);
			}
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		// Admins outside info mode get the admin button, matching the layout choice at the top.
		if (user.get("isadmin").toString().equals("true") && !info) {
			showButton();
		}

	}

/*
 * Shows a company screen whose look comes from values in the "SETTINGS" preferences and whose
 * floating button opens a link, an interaction screen or a sub-item list. setGeneral configures
 * the action bar and window, setBackground sizes the scroll view, loads the optional background
 * image off the UI thread and shows the title and header logo. showButton or showButtonAction adds
 * a draggable button to the same container, and onTouch moves it or treats a short press as a tap.
 * The fields width, height, h, _root and _view are shared between these methods and the touch
 * handler, so the show methods must run before touches arrive.
 */
/*
 * Touch handling is implemented here and registered only on the views the show methods add.
 */

	/**
	 * Downloads the background image off the UI thread; it relies on the back field, which
	 * setBackground assigns before starting the task.
	 *
	 * Loads the general background image whose URL is stored under generalbackgroundimage in the
	 * SETTINGS preferences and applies it to the back layout.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
		boolean failure = false;

		/**
		 * The URL is read again from preferences here; an IOException yields null, so the
		 * background ends up cleared and nothing is thrown.
		 */
		@Override
		protected Drawable doInBackground(String... args) {

			SharedPreferences settings = getSharedPreferences("SETTINGS",
					getApplicationContext().MODE_PRIVATE);

			String  backgroundurl = settings.getString("generalbackgroundimage",
					null);
		
			
			Drawable background=null;
				// An IOException yields null, and that null is still applied in onPostExecute.
			try {
				background = UserFunctions.drawableFromUrl(backgroundurl);
			} catch (IOException e) {
				background = null;
			}
			return background;
		}

		@Override
		protected void onPreExecute() {

		}

		

		/**
		 * Runs on the UI thread, so it may touch the view; setBackground exists from Jelly Bean
		 * (API 16) on, and older devices use the earlier setBackgroundDrawable.
		 */
		@Override
		protected void onPostExecute(Drawable background) {
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                back.setBackgroundDrawable(background);
              else
                back.setBackground(background);
		

		}
	}
	
	/**
	 * Requests a window feature, which Android allows only before content is set, so this must be
	 * called before setContentView.
	 */
	public void setGeneral() {
		
		settings = getSharedPreferences("SETTINGS", MODE_PRIVATE);
		showHeader = settings.getBoolean("showheader", false);
		if (showHeader)
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		else
		{
			// Without the header the action bar overlays the content, and setBackground later pads
			// the scroll view down by h to make room.
			getTheme().applyStyle(R.style.ConOver, true);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

			getActionBar().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#00000000")));
		}
		
		// Landscape always gets a solid action bar, overriding either branch above.
		if (landscape)
		{
			getActionBar().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#000000")));
			getActionBar().setStackedBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#000000")));
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);

		db = new DatabaseHandler(getApplicationContext());

		UserFunctions.ShowBanner(getApplicationContext(), this);
		UserFunctions.setHeader(getApplicationContext(), this
				.findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), this
				.findViewById(android.R.id.content).getRootView());

	}

	/**
	 * The stored heightheader is the divisor of the screen height, so it must be non-zero; for a
	 * 1920 px screen and a value of 8 the content is padded down by 240 px.
	 */
	public void setBackground() {
		ScrollView sv = (ScrollView) findViewById(R.id.scroll);
		sv.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));

		SharedPreferences settings = getSharedPreferences("SETTINGS",
				MODE_PRIVATE);

		// without the action bar header, keep the content below the overlaid header
		if (!showHeader) {
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			h = size.y / settings.getInt("heightheader", 0);
			sv.setPadding(0, h, 0, 0);
		}

		// Assigned before the task starts because onPostExecute paints into this layout.
		back = (LinearLayout) findViewById(R.id.back);

		// The key must be stored, since its value is compared directly; a non-empty URL makes the
		// scroll view use the trans color so the downloaded image behind it can show.
		if (!settings.getString("generalbackgroundimage", null).equals("")) {
			sv.setBackgroundColor(getResources().getColor(R.color.trans));
			new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		}

		// Title and logo are only shown in portrait.
		if (!landscape) {
			showTitleBelow();
			showHeaderLogo();
		}
	}


	/**
	 * A positive "num" in the "order" preferences means an order is in progress, so leaving asks
	 * for confirmation first.
	 */
	@Override
	public void onBackPressed() {
		SharedPreferences settingsOrder = getSharedPreferences("order",
				MODE_PRIVATE);
		int num = settingsOrder.getInt("num", 0);
		if (num > 0) {
			String text = getResources().getString(R.string.order_delete);
			showAlert(text);
		} else {
			finish();
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Cancel only dismisses the dialog; the delete button closes the screen without an exit
	 * animation.
	 */
	public void showAlert(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(CompanyActivity.this);

		builder.setTitle(getResources().getString(R.string.orderview));
		builder.setMessage(text);

		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}

				});
		builder.setPositiveButton(getResources().getString(R.string.delete),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						finish();
						overridePendingTransition(0, 0);

					}

				});
		builder.show();
	}
	/**
	 * Builds a square button one fifth of the screen width; on a 1080 px screen it is 216 px wide
	 * with leftMargin 1080 - 216 - 15 = 849, and topMargin is a percentage of the height, so 50 on
	 * a 1920 px screen gives 960.
	 */
	public void showButton()
	{
		_root = (ViewGroup) findViewById(R.id.list);
		_view = new ImageView(this);
		String imagepen;
		boolean isImage=false;
		
		SharedPreferences settings = getSharedPreferences("SETTINGS",
				MODE_PRIVATE);
		
		// The stored value must be present; a non-empty value selects a loaded image, otherwise a
		// shape is drawn.
		imagepen=settings.getString("flybuttonimagepen", null);
		
		if (!imagepen.equals(""))
			isImage=true;
		
		
		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
	    
	     // These sizes are kept in the fields because onTouch bounds drags and derives its tap
	     // tolerance from them.
	     width = size.x;
	     height = size.y;

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				width / 5, width / 5);
		
		_view.setPadding(15, 15, 15, 15);
		
		layoutParams.leftMargin = width - width / 5 - 15;
		
		layoutParams.topMargin = height * UserFunctions.getFlyButtonHeight(getApplicationContext()) / 100;
		
		// Negative right and bottom margins keep the layout from shrinking the button when it sits
		// near the right or bottom edge.
		layoutParams.bottomMargin = -250;
		layoutParams.rightMargin = -width / 5;

		if (isImage) {
			_view.setBackgroundColor(UserFunctions.getColor(null));

			String url1 = UserFunctions.getUrl(imagepen);

			ImageLoaderColor imgLoader1 = new ImageLoaderColor(
					getApplicationContext());
			
			// A non-empty icon color is passed to the loader, otherwise null is passed.
			if (!settings.getString("flybuttoncoloricon", null).equals(""))
				imgLoader1.DisplayImage(url1, _view, settings.getString("flybuttoncoloricon", null));
			else
				imgLoader1.DisplayImage(url1, _view, null);

		} else {
			// Corner radius and border width are parsed with Integer.parseInt, so those settings
			// must be decimal integers or a NumberFormatException is thrown.
			GradientDrawable icon = new GradientDrawable();

			icon.setCornerRadius(Integer.parseInt(settings.getString("flybuttoncorner",
					null)));

			icon.setColor(UserFunctions.getColor(settings.getString("flybuttoncolor",
					null)));

			icon.setStroke(Integer.parseInt(settings.getString("flybuttonborder",
					null)), UserFunctions.getColor(settings.getString("flybuttonbordercolor",
							null)));
			UserFunctions.setBg(_view, icon);

          // The stock edit icon is tinted with the icon color; SRC_ATOP keeps its shape and
          // replaces its colors.
          Drawable drawable= getResources().getDrawable(R.drawable.ic_edit);

            drawable.setColorFilter(UserFunctions.getColor(settings.getString("flybuttoncoloricon",
					null)), PorterDuff.Mode.SRC_ATOP);
            _view.setImageDrawable(drawable);

		}

		_view.setLayoutParams(layoutParams);
		// Registering the activity as listener routes every drag and tap on this button to
		// onTouch.
		_view.setOnTouchListener(this);
		_root.addView(_view);
	}

	/**
	 * Same layout as showButton but with the mail image or icon; a non-empty flybuttonopenitem
	 * overrides the mail image and also forces image mode, and that field must be assigned before
	 * this call.
	 */
	public void showButtonAction()
	{
		_root = (ViewGroup) findViewById(R.id.list);
		_view = new ImageView(this);
		boolean isImage = false;
		String imagemail;
		
		
		SharedPreferences settings = getSharedPreferences("SETTINGS",
				MODE_PRIVATE);
		
		imagemail=settings.getString("flybuttonimagemail", null);
		
		if (!imagemail.equals("") || !flybuttonopenitem.equals(""))
			isImage=true;
		
		if (!flybuttonopenitem.equals("")) 
			imagemail=flybuttonopenitem;
			
		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
	    
	     width = size.x;
	     height = size.y;

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				width / 5, width / 5);
		
		_view.setPadding(15, 15, 15, 15);
		layoutParams.leftMargin = width - width / 5 - 15;
		layoutParams.topMargin =height* UserFunctions.getFlyButtonHeight(getApplicationContext()) / 100;
		layoutParams.bottomMargin = -250;
		layoutParams.rightMargin = -width / 5;

		// Image mode loads the chosen URL and tints it when an icon color is set, as in
		// showButton.
		if (isImage) {
			_view.setBackgroundColor(UserFunctions.getColor(null));

			String url1 = UserFunctions.getUrl(imagemail);

			ImageLoaderColor imgLoader1 = new ImageLoaderColor(
					getApplicationContext());
			if (!settings.getString("flybuttoncoloricon", null).equals(""))
				imgLoader1.DisplayImage(url1, _view, settings.getString("flybuttoncoloricon", null));
			else
			imgLoader1.DisplayImage(url1, _view, null);

		} else {
			// Without an image the button is drawn as a bordered shape carrying the mail icon.
			GradientDrawable icon = new GradientDrawable();

			icon.setCornerRadius(Integer.parseInt(settings.getString("flybuttoncorner",
					null)));

			icon.setColor(UserFunctions.getColor(settings.getString("flybuttoncolor",
					null)));

			icon.setStroke(Integer.parseInt(settings.getString("flybuttonborder",
					null)), UserFunctions.getColor(settings.getString("flybuttonbordercolor",
							null)));
			UserFunctions.setBg(_view, icon);
			 Drawable drawable= getResources().getDrawable(R.drawable.ic_mail);

	            drawable.setColorFilter(UserFunctions.getColor(settings.getString("flybuttoncoloricon",
						null)), PorterDuff.Mode.SRC_ATOP);
	            _view.setImageDrawable(drawable);

		}

		_view.setLayoutParams(layoutParams);
		_view.setOnTouchListener(this);
		_root.addView(_view);
	}

	/**
	 * Hidden unless the title is wanted and the screen is not picture-only; every setting read
	 * here must be stored, since each is used without a null check.
	 */
	public void showTitleBelow() {
		TextView tv = (TextView)this.findViewById(R.id.titlebelow);

		if (showTitleBelow && !onlypicture) {

			if (!settings.getString("showtitlebelowfont", null).equals("")) {
				// A custom font is used only when the file exists under /sdcard/Fonts, its name is
				// longer than four characters and read permission is granted.
				File fontFile = new File("/sdcard/Fonts/"
						+ settings.getString("showtitlebelowfont", null));
				if (fontFile.exists()
						&& settings.getString("showtitlebelowfont", null).length() > 4) {

					if (UserFunctions
							.readFilePermission(getApplicationContext()))
						tv.setTypeface(Typeface.createFromFile(fontFile));
				}
			}

			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0)
				tv.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize",
						null)));
			else {
				tv.setVisibility(View.GONE);
			}

			tv.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));

			GradientDrawable.Orientation orientationGd;
			if (settings.getString("showtitlebelowgradient", null).equals("1"))
				orientationGd = GradientDrawable.Orientation.LEFT_RIGHT;
			else
				orientationGd = GradientDrawable.Orientation.TOP_BOTTOM;

			int colors[] = new int[2];
			// Colors are stored as hex without alpha; adding 0xFF000000 makes them opaque, so
			// "336699" becomes 0xFF336699.
			colors[0] = Integer.parseInt(settings.getString("showtitlebelowback", null), 16) + 0XFF000000;
			colors[1] = Integer.parseInt(settings.getString("showtitlebelowback1",
					null), 16) + 0XFF000000;

			GradientDrawable gd = new GradientDrawable(orientationGd, colors);
			if (settings.getString("showtitlebelowback", null) != null) {
				// This exact value selects two colors of 0, whose alpha of 0 leaves the title
				// without a visible background.
				if (settings.getString("showtitlebelowback", null).equals("00000000")) {
					int colors1[] = new int[2];
					colors1[0] = 00000000;
					colors1[1] = 00000000;

					gd = new GradientDrawable(orientationGd, colors1);
				}
			}

			if (settings.getString("showtitlebelowcorner", null).equals("1"))
				gd.setCornerRadius(10);

			gd.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder",
					null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor",
							null), 16) + 0XFF000000);

			// Alignment 0, 1 and 2 map to left, center and right; any other value keeps the
			// current gravity.
			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0)
				tv.setGravity(Gravity.LEFT);
			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1)
				tv.setGravity(Gravity.CENTER);
			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2)
				tv.setGravity(Gravity.RIGHT);

			// Side margins are 10 dp plus submenumarginleftright, so a setting of 5 gives 15 dp;
			// top and bottom margins are a fixed 20 dp.
			int valuePaddingLeftRight = Math
					.round(UserFunctions.dipToPixels(
							getApplicationContext(),
							10 + settings.getInt("submenumarginleftright", 0)));
			int valuePaddingRight = Math
					.round(UserFunctions.dipToPixels(
							getApplicationContext(),
							10 + settings.getInt("submenumarginleftright", 0)));
			int valuePaddingTopBottom = Math.round(UserFunctions
					.dipToPixels(getApplicationContext(), 20));

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(valuePaddingLeftRight, valuePaddingTopBottom,
					valuePaddingRight, valuePaddingTopBottom);
			tv.setLayoutParams(layoutParams);
			UserFunctions.setBg(tv, gd);
			tv.setText(title);

			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0)
				tv.setVisibility(View.VISIBLE);

		}

		else {
			tv.setVisibility(View.GONE);

		}
	}
	
	
	/**
	 * All four padding values are percentages of the screen width, even top and bottom, so
	 * headerpaddingtop 5 on a 1080 px screen gives 54 px.
	 */
	public void showHeaderLogo() {

		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		
		int valuePaddingLeft = size.x * settings.getInt(
				"headerpaddingleft", 0) / 100;
		int valuePaddingTop = size.x * settings.getInt("headerpaddingtop",
				0) / 100;
		int valuePaddingRight = size.x * settings.getInt(
				"headerpaddingright", 0) / 100;
		int valuePaddingBottom = size.x * settings.getInt(
				"headerpaddingbottom", 0) / 100;

		ImageView logoHeader = (android.widget.ImageView) this.findViewById(android.R.id.home);

		logoHeader.setPadding(valuePaddingLeft, valuePaddingTop,
				valuePaddingRight, valuePaddingBottom);
		
		 // Overwrites the shared _root and _view fields with the logo image, which is added to the
		 // same container as the floating button.
		 _root=(ViewGroup)findViewById(R.id.list);
		 _view=new ImageView(this);
		 String imageUrl=settings.getString("logoheader",
					null);
		
		
		
	     width=size.x;
	     height=size.y;

		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
				.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.leftMargin = 0;

		// Here the raw headerpaddingtop value is used in pixels, not as a percentage, offset by
		// 14.
		layoutParams.topMargin = settings.getInt("headerpaddingtop", 0)-14;
		
		

		_view.setAdjustViewBounds(true);
		_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		_view.setBackgroundColor(UserFunctions.getColor(null));

		ImageLoader imgLoader = new ImageLoader(getApplicationContext());
		imgLoader.DisplayImage(imageUrl, _view);

		_view.setLayoutParams(layoutParams);
		
		_root.addView(_view);
	}
	
	public void clickAction() {
		
			if (!companyHash.get("Linkrent").toString().equals("") && !companyHash.get("Linkrent").toString().equals("null")) {

				Intent browserIntent;
				// Give an Intent to browser and launch it.
				if (companyHash.get("Linkrent").toString()
						.contains("http"))
					browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(companyHash.get("Linkrent").toString()));
				else
					browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+companyHash.get("Linkrent").toString()));

					startActivity(browserIntent);
			} else {


                // Without sub-items, or with an empty list, the interaction screen opens with id
                // "0" and an empty unit.
                if (!companyHash.containsKey("Subitem")) {

                    Intent ia = new Intent(getApplicationContext(), InteractionActivity.class);

                    ia.putExtra("unit", "");
                    ia.putExtra("id", "0");
                    ia.putExtra("title", extras.getString("title"));
                    ia.putExtra("openorderonly", false);

                    startActivity(ia);
                    overridePendingTransition(0, 0);

                } else {

                    JSONArray jsonarray = (JSONArray) companyHash.get("Subitem");

                    if (jsonarray.length() == 0)
                    {
                        Intent ia = new Intent(getApplicationContext(), InteractionActivity.class);

                        ia.putExtra("unit", "");
                        ia.putExtra("id", "0");
                        ia.putExtra("title", extras.getString("title"));
                        ia.putExtra("openorderonly", false);

                        startActivity(ia);
                        overridePendingTransition(0, 0);
                    }

                    else if (jsonarray.length() == 1) {
                        try {
                            JSONObject jsonobject = jsonarray.getJSONObject(0);
                            if (jsonobject.getString("Menu").equals("true")) {
                                Intent i = new Intent(getApplicationContext(), ListMenuSubItemsActivity.class);
                                i.putExtra("menustyle", menustyle);
                                i.putExtra("first", "true");
                                if (extras.containsKey("landscape"))
                                    i.putExtra("landscape", "true");
                                startActivity(i);
                                overridePendingTransition(0, 0);
                            } else {
                                Intent ia = new Intent(getApplicationContext(), InteractionActivity.class);

                                ia.putExtra("unit", jsonobject.getString("Unit"));
                                ia.putExtra("id", jsonobject.getString("Id"));
                                ia.putExtra("title", extras.getString("title"));
                                ia.putExtra("openorderonly", false);

                                startActivity(ia);
                                overridePendingTransition(0, 0);
                            }


                        } catch (JSONException e) {
                        }
                    }

                    else if (jsonarray.length() > 1) {
                        try {
                            JSONObject jsonobject = jsonarray.getJSONObject(0);
                            if (jsonobject.getString("Menu").equals("true")) {
                                Intent i = new Intent(getApplicationContext(), ListMenuSubItemsActivity.class);
                                i.putExtra("menustyle", menustyle);
                                i.putExtra("first", "true");
                                if (extras.containsKey("landscape"))
                                    i.putExtra("landscape", "true");
                                startActivity(i);
                                overridePendingTransition(0, 0);

                            } else {
                                Intent i = new Intent(getApplicationContext(), ListSubItemsActivity.class);

                                startActivity(i);
                                overridePendingTransition(0, 0);
                            }

                        } catch (JSONException e) {
                        }

                    }
                }

			}
	}
	

	/**
	 * Returning true consumes every event, which is needed so this view keeps receiving the move
	 * and up events of a gesture.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Tap tolerance scales with screen width, 13 px on a 1080 px screen; it is 0 before width
		// is set, and then no release counts as a tap.
		final int TOLERANCE=width/80;

		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			// Stores the finger-to-margin offset so that moves shift the button without jumping to
			// the finger.
			_xDelta = X - lParams.leftMargin;
			_yDelta = Y - lParams.topMargin;
			_xOld = X;
			_yOld = Y;
			break;
		case MotionEvent.ACTION_UP:
			int xDiff=_xOld-X;
			int yDiff=_yOld-Y;
			
			// Released within the tolerance in both axes, the gesture is treated as a tap rather
			// than a drag.
			if (xDiff<TOLERANCE && yDiff<TOLERANCE && xDiff>-TOLERANCE && yDiff>-TOLERANCE ) 
			{

                // Admins get AllowEdit only when Changeactive is "true" and Sponsored is "false",
                // otherwise ActionCompany; other users go through clickAction.
                if (db.getUserDetails().get("isadmin")
                        .toString().equals("true"))
                {
                    if (companyHash.containsKey("Changeactive")) {
                        if (companyHash.get("Changeactive").toString().equals("true")
                                && companyHash.get("Sponsored").equals("false"))
                            AllowEdit();
                        else {
                            ActionCompany();
                        }
                    } else
                    {
                        ActionCompany();
                    }

                } else
                    clickAction();



            }
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE:

			// the bounds come from the container, the new margins go to the button
			LinearLayout.LayoutParams rootParams = (LinearLayout.LayoutParams) _root
					.getLayoutParams();
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();

			int valueX = X - _xDelta;
			// X is kept between the container's negative left margin and the point where the
			// button's right edge meets the screen; with width 1080 and no margin the range is 0
			// to 864.
			if (valueX < -rootParams.leftMargin)
				valueX = -rootParams.leftMargin;

			if (valueX > width - width/5 - rootParams.leftMargin)
				valueX = width - width/5  - rootParams.leftMargin;
			 
			int valueY = Y - _yDelta;
			if (valueY < -rootParams.topMargin)
				valueY = -rootParams.topMargin;

			// The lower limit removes the button size, twice the container's bottom margin, the
			// header padding h and 40 px; 1920 - 216 - 0 - 240 - 40 gives 1424.
			if (valueY > height - width/5 - rootParams.bottomMargin*2-h-40)
				valueY = height - width/5 - rootParams.bottomMargin*2-h-40;

			layoutParams.leftMargin = valueX;
			layoutParams.topMargin = valueY;
			// Negative right and bottom margins again keep the button from being squeezed while it
			// is dragged to an edge.
			layoutParams.rightMargin = -250;
			layoutParams.bottomMargin = -250;
			view.setLayoutParams(layoutParams);
			break;
		}
		// Requests a redraw of the container after any event so a moved button is drawn in its new
		// place.
		_root.invalidate();
		return true;
	}

/*
 * Shows one company's detail screen: a photo slider, a map with the company and the user's own
 * position, and menu actions that send requests to server endpoints. Company data lives in the
 * static companyHash, which the map code, the photo viewer and the edit screen read by string key.
 * The map is requested by initializeMap, and onMapReady places the markers. When both positions
 * are known, onMapReady builds a Directions URL for ReadTask, which downloads it and hands the
 * text to ParserTask. The menu actions run AsyncTasks that share the single pDialog field and
 * report the server's ErrorCode through toasts.
 */

	/**
	 * Downloads the Directions response off the UI thread. On any exception it logs the error and
	 * returns the empty starting value, and that value is still passed on to ParserTask.
	 *
     * Downloads the text at urls[0]; any failure is logged and the empty string is passed on.
	 */
	private class ReadTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... url) {
			String data = "";
			try {
				HttpConnection http = new HttpConnection();
				data = http.readUrl(url[0]);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Parsing is chained as a second task so the JSON work also stays off the UI thread.
			new ParserTask().execute(result);
		}
	}

	/**
	 * Steps back one picture, clamped at index 0; from index 0 with 3 pictures the label stays "1
	 * - 3". Both handlers drop the slider runnable, so manual browsing stops the automatic
	 * slideshow.
	 */
	public void prevPic(View view) {
		int sliderNum = slidernum;
		if (sliderNum > 0)
			sliderNum = sliderNum - 1;
		slidernum = sliderNum;
		TextView numPic = (TextView) findViewById(R.id.numpic);
		String text = "" + (sliderNum + 1) + " - " + picas.size();
		numPic.setText(text);
		handler.removeCallbacks(slider);
		timerHandler.removeCallbacks(slider);
		imageLoader.DisplayImage(picas.get(sliderNum), imageCompany);
	}

	/**
	 * Steps forward one picture, clamped at the last index; with 3 pictures, index 2 stays 2 and
	 * the label reads "3 - 3".
	 */
	public void nextPic(View view) {
		int sliderNum = slidernum;
		if (sliderNum < picas.size() - 1)
			sliderNum = slidernum + 1;
		slidernum = sliderNum;
		TextView numPic = (TextView) findViewById(R.id.numpic);
		String text = "" + (sliderNum + 1) + " - " + picas.size();
		numPic.setText(text);
		handler.removeCallbacks(slider);
		timerHandler.removeCallbacks(slider);
		imageLoader.DisplayImage(picas.get(sliderNum), imageCompany);
	}

	/**
	 * Both branches give the button the configured button color, so the result is the same on
	 * every API level.
	 */
	public static void setNewBackground(Button b, Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			b.setBackgroundColor(UserFunctions.getButtonColor(context));
		} else {
			BitmapFactory.decodeResource(context.getResources(),
					R.drawable.gradient);
			b.setBackgroundColor(UserFunctions.getButtonColor(context));
		}
	}

	public void showPhoto() {
		Intent intent = new Intent(getApplicationContext(),
				FullScreenViewActivity.class);
		// add photos
		// Passes the whole Photos value as one string to the full-screen viewer; the key must
		// exist or toString() throws.
		intent.putExtra("photos", companyHash.get("Photos").toString());
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	/**
	 * Requests the map asynchronously if it has not been loaded yet.
	 * */
	private void initializeMap() {
		// Runs the request only while no map is held; the map arrives later through onMapReady, so
		// nothing here may use googleMap directly.
		if (googleMap == null) {
			MapFragment mapfragment = ((MapFragment) getFragmentManager()
					.findFragmentById(R.id.google));
			mapfragment.getMapAsync(this);		
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		lati = companyHash.get("Lat").toString();
		longi = companyHash.get("Longi").toString();
		// An empty latitude or longitude means there is no company location, so the map frame and
		// its divider are hidden and no markers are added.
		if (longi.equals("") || lati.equals("")) {
			frame.setVisibility(View.GONE);
			divider1.setVisibility(View.GONE);
		} else {
			PLACE = new LatLng(Double.parseDouble(lati),
					Double.parseDouble(longi));
			String title = companyHash.get("Companynamemap").toString();
			String myplace = getResources().getString(R.string.myplace);
			// The user's own coordinates come from latiown and longiown; an empty value counts as
			// 0.
			double lato = latiown.equals("") ? 0 : Double.parseDouble(latiown);
			double longo = longiown.equals("") ? 0 : Double.parseDouble(longiown);

			ArrayList<LatLng> markerPoints = new ArrayList<LatLng>();

			// One MarkerOptions object is reused for both markers; it is moved to PLACEOWN and
			// retitled before the second addMarker call.
			MarkerOptions options = new MarkerOptions();
			options.position(PLACE);

			googleMap.addMarker(options.title(title));

			markerPoints.add(PLACE);

			// Fallback: if either own coordinate is 0 and the stored company coordinates are not
			// the text "null", those coordinates are used instead, and the marker title becomes
			// the name of the parc matching the user's companyid.
			if ((lato == 0 || longo == 0)
					&& !companyHash.get("LatCompany").toString()
							.equals("null")
					&& !companyHash.get("LongiCompany").toString()
							.equals("null")) {
				lato = Double.parseDouble(companyHash.get("LatCompany")
						.toString());
				longo = Double.parseDouble(companyHash.get("LongiCompany")
						.toString());
				HashMap<String, String> userDetails = db.getUserDetails();
				HashMap company = db.getParcWithId(userDetails.get("companyid")
						.toString());
				myplace = company.get("name").toString();
			}

			// Only with both own coordinates non-zero is the second marker added and the route
			// download started; otherwise PLACE is the only point added here.
			if (lato != 0 && longo != 0) {
				// Setting the position for the marker
				PLACEOWN = new LatLng(lato, longo);
				options.position(PLACEOWN);
				// Setting the title for the marker.
				// This will be displayed on taping the marker
				googleMap.addMarker(options.title(myplace));
				markerPoints.add(PLACEOWN);
				// Getting URL to the Google Directions API
				String url = getMapsApiDirectionsUrl();
				ReadTask downloadTask = new ReadTask();
				// Start downloading json data from Google Directions API
				downloadTask.execute(url);
			}

			googleMap.getUiSettings().setZoomControlsEnabled(false);
			// On the first camera change the view either fits both points with 50 px padding or
			// centers on PLACE at zoom 12, then caps zoom at 15. For example, two points a street
			// apart would fit at a zoom above 15, so the camera is re-centered on PLACE at 15.
			googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition arg0) {
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					builder.include(PLACE);
					if (PLACEOWN != null) {
						builder.include(PLACEOWN);
						LatLngBounds bounds = builder.build();
						int padding = 50; // offset from edges of the map in
											// pixels
						CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
								bounds, padding);
						googleMap.moveCamera(cu);
					} else {
						CameraUpdate center = CameraUpdateFactory
								.newLatLngZoom(PLACE, 12);
						googleMap.moveCamera(center);
					}

					if (googleMap.getCameraPosition().zoom > 15)
						googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
								PLACE, 15));

					// Remove listener to prevent position reset on camera move.
					googleMap.setOnCameraChangeListener(null);
				}
			});

			// Returning true consumes the click, so the map does not run its default marker
			// behaviour and only the info window opens.
			googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {

					marker.showInfoWindow();
					return true;
				}
			});

		}
	}

	/**
	 * Requires PLACE and PLACEOWN to be set. For origin 52.1,5.1 and destination 52.3,4.9 the
	 * query becomes origin=52.1,5.1&destination=52.3,4.9&sensor=false, with json as the output
	 * format.
	 */
	private String getMapsApiDirectionsUrl() {
		String waypoints = "origin=" + PLACEOWN.latitude + ","
				+ PLACEOWN.longitude + "&destination=" + PLACE.latitude + ","
				+ PLACE.longitude;

		String parameters = waypoints + "&sensor=false";

		String output = "json";

		String url = getResources().getString(R.string.directionsurl)
				+ output + "?" + parameters;

		return url;
	}

	/**
	 * Asks for a numeric code in a masked field. The positive button is labelled with the
	 * company's Actiontitle value.
	 */
	private void showAction() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.password));
		final EditText input = new EditText(this);

		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setTransformationMethod(PasswordTransformationMethod
				.getInstance());

		alert.setView(input);
		alert.setPositiveButton(companyHash.get("Actiontitle").toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Editable value = input.getText();
						// The entered text is stored in the code field before AttemptUnsubscribe
						// starts, so the task starts after the field is set.
						code = value.toString();
						// start action
						new AttemptUnsubscribe().execute();
					}
				});

		alert.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});
		AlertDialog alertDialog = alert.show();
		// Forces the soft keyboard open so the number field can be typed into at once.
		alertDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (sliding == null)
			return;
		// Every resume restarts at the first picture. The slideshow only starts when it is not
		// already running and there is more than one picture, with the first step posted after 100
		// ms.
		slidernum = 0;
		if (!sliding && picas != null && picas.size() > 1) {
			sliding = true;
			imageLoader.DisplayImage(picas.get(0), imageCompany);
			timerHandler.postDelayed(slider, 100);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Keeps a reference to the menu, then tints its icons with the header icon color at alpha
		// 0xcc.
		this.menu = menu;
		MenuColorizer.colorMenu(this, menu, UserFunctions
				.getHeaderIconColor(getApplicationContext()), 0xcc);
		return true;
	}

	@Override
	protected void onPause() {
		// Both handlers drop the slider runnable before pausing, so no slide step runs while the
		// screen is hidden.
		handler.removeCallbacks(slider);
		timerHandler.removeCallbacks(slider);
		super.onPause();
		sliding = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_favcompany:
			new AttemptFavCompany().execute();
			break;
		// Deletion needs a confirmation dialog; AttemptDeleteCompany starts only from its positive
		// button.
		case R.id.delete:
			AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(this);
			alertDialog1.setTitle(getResources().getString(R.string.info));
			alertDialog1.setMessage(getResources().getString(R.string.suredelete));
			alertDialog1.setPositiveButton(R.string.delete,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							 new AttemptDeleteCompany().execute();
						}
					});
			alertDialog1.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog1.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alertDialog1.show();
			break;
		case R.id.deletefav:
			new AttemptDeleteFavCompany().execute();
			break;
		// action_company and edit behave the same: allowedit chooses the full edit form
		// (AllowEdit) or the modification screen (ActionCompany).
		case R.id.action_company:
			if (allowedit)
				AllowEdit();
			else
				ActionCompany();
			break;
		case R.id.edit:
			if (allowedit)
				AllowEdit();
			else
				ActionCompany();

			break;
		case android.R.id.home:
			// app icon in action bar clicked; go home
			// check if order is filled
			SharedPreferences pref = getSharedPreferences("order", 0);
			// A count above 0 under "num" in the "order" preferences means an order has been
			// started, so leaving shows the order_delete alert instead of finishing.
			int num = pref.getInt("num", 0);
			if (num > 0)
				showAlert(getResources().getString(R.string.order_delete));
			else {
				finish();
				overridePendingTransition(0, 0);
			}
			break;
		default:
			break;
		}

		// Every branch, including handled ones, still ends in the superclass call, and its result
		// is what gets returned.
		return super.onOptionsItemSelected(item);
	}

	public void ActionCompany() {
		Intent intent = new Intent(getApplicationContext(),
				ModificationActivity.class);
		intent.putExtra("compid", compid);
		// A headcatid of "57" sends type "2"; any other value, or null, sends type "1".
		if (headcatid != null && headcatid.equals("57"))
			intent.putExtra("type", "2");
		else
			intent.putExtra("type", "1");

		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	/**
	 * Copies the editable company fields from companyHash into extras for EditItem. Every listed
	 * key must be present, or toString() throws before the activity starts. The photo comes from
	 * the pic field rather than the map.
	 */
	public void AllowEdit() {
		Intent intent = new Intent(getApplicationContext(), EditItem.class);
		intent.putExtra("compid", compid);
		intent.putExtra("title", companyHash.get("Title").toString());
		intent.putExtra("subtitle", companyHash.get("Subtitle").toString());
		intent.putExtra("desc", companyHash.get("Descriptionrent").toString());
		intent.putExtra("open", companyHash.get("Openingdescription").toString());
		intent.putExtra("price", companyHash.get("Pricedescription").toString());
		intent.putExtra("pr", companyHash.get("Price").toString());
		intent.putExtra("phone", companyHash.get("Phoneedit").toString());
		intent.putExtra("mobile", companyHash.get("Mobileedit").toString());
		intent.putExtra("website", companyHash.get("Websiteedit").toString());
		intent.putExtra("email", companyHash.get("Emailedit").toString());
		intent.putExtra("street", companyHash.get("Addressedit").toString());
		intent.putExtra("city", companyHash.get("Cityedit").toString());
		intent.putExtra("zip", companyHash.get("Zipedit").toString());
		intent.putExtra("head", companyHash.get("Head").toString());
		intent.putExtra("headtitle", companyHash.get("HeadTitle").toString());
		intent.putExtra("pre", companyHash.get("Pre").toString());
		intent.putExtra("pretitle", companyHash.get("PreTitle").toString());
		intent.putExtra("post", companyHash.get("Post").toString());
		intent.putExtra("posttitle", companyHash.get("PostTitle").toString());
		intent.putExtra("photo", pic);
		intent.putExtra("changeaddress", companyHash.get("Changeaddress")
				.toString());
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	/**
	 * Marks this company as a favourite for the logged-in user via FAVCOMPANY_URL.
	 */
	class AttemptFavCompany extends AsyncTask<String, String, String> {
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Writes the shared pDialog field and shows it as non-cancelable, so the same field
			// must still hold this dialog when onPostExecute dismisses it.
			pDialog = new ProgressDialog(CompanyActivity.this);
			pDialog.setMessage(getResources().getString(
					R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... args) {
			try {
				HashMap<String, String> userDetails = db.getUserDetails();
				// Building Parameters
				String url = FAVCOMPANY_URL;
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// Sends the company id, the username from the local user record and the date field
				// as GET parameters.
				params.add(new BasicNameValuePair("id", compid));
				params.add(new BasicNameValuePair("username", userDetails.get(
						"username").toString()));
				params.add(new BasicNameValuePair("date", date));
				// getting product details by making HTTP request
				JSONObject json = null;

				json = jsonParser.makeHttpRequest(url, "GET", params);
				// Returns the server's ErrorCode, null when no JSON came back, or "ERR1000" when
				// ErrorCode could not be read.
				if (json != null)
					return json.getString("ErrorCode");
				else
					return null;
			} catch (JSONException e) {
				e.printStackTrace();
				return "ERR1000";
			}
		}

		protected void onPostExecute(final String errorCode) {
			// dismiss the dialog
			pDialog.dismiss();
			// Only "0" gives feedback (the favitem toast); any other non-null code, including
			// "ERR1000", shows nothing. Null means no response, reported as a server problem when
			// online and as a missing connection otherwise.
			if (errorCode != null) {
				if (errorCode.equals("0")) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.favitem),
							Toast.LENGTH_LONG);
					// Toasts are shown at the top, centered, 150 px down.
					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
					toast.show();
				}
			} else if (UserFunctions.isOnline(getApplicationContext())) {
				Toast toast = Toast
						.makeText(getApplicationContext(),
								getResources().getString(R.string.no_server),
								Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
				toast.show();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.no_internet),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
				toast.show();
			}
		}
	}

	/**
	 * Sends the company's active state to ACTIVE_URL and reports the outcome with the same toast
	 * rules as the favourite task.
	 */
	class AttemptChangeActive extends AsyncTask<String, String, String> {
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CompanyActivity.this);
			pDialog.setMessage(getResources().getString(
					R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... args) {
			try {
				HashMap<String, String> userDetails = db.getUserDetails();
				// Building Parameters
				String url = ACTIVE_URL;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", userDetails.get(
						"username").toString()));
				params.add(new BasicNameValuePair("compid", compid));
				// Boolean.toString() sends the literal text "true" or "false"; active must not be
				// null here.
				params.add(new BasicNameValuePair("active", active.toString()));

				// getting product details by making HTTP request
				JSONObject json = null;

				json = jsonParser.makeHttpRequest(url, "GET", params);
				// Same result rules as the favourite request: ErrorCode, null for no response,
				// "ERR1000" for an unreadable reply.
				if (json != null)
					return json.getString("ErrorCode");
				else
					return null;
			} catch (JSONException e) {
				e.printStackTrace();
				return "ERR1000";
			}
		}

		protected void onPostExecute(final String errorCode) {
			// dismiss the dialog
			pDialog.dismiss();
			if (errorCode != null) {
				// A "0" result shows the editsaved toast; null shows no_server or no_internet
				// depending on connectivity.
				if (errorCode.equals("0")) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.editsaved),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
					toast.show();
				}
			} else if (UserFunctions.isOnline(getApplicationContext())) {
				Toast toast = Toast
						.makeText(getApplicationContext(),
								getResources().getString(R.string.no_server),
								Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
				toast.show();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.no_internet),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
				toast.show();
			}
		}
	}

/*
 * Loads one company's details from the server on a background task, then routes the user: to an
 * in-app web page, to an external link, to a menu list, to an interaction screen, or to this
 * activity's own view via setupView. Every task reads shared fields (compid, pos, the position
 * strings, db, extras and the URL strings) from its worker thread, so these must be set before any
 * task is executed. The last loaded company sits in the static companyHash, which the routing
 * logic and the unsubscribe task both read. Separate tasks delete the company, delete a favourite
 * entry or unsubscribe, and each one shows and dismisses the shared pDialog. ReadTask fetches
 * route JSON from a URL and hands it to ParserTask, which draws it on googleMap.
 */
/*
 * Besides loading and routing, the activity can draw a route polyline on a Google map once the map
 * is available.
 */

    /**
     * The result string is the server's ErrorCode ("0" means success), null when no JSON came
     * back, or "ERR1000" when the response could not be read as expected.
     */
    class AttemptLoadCompany extends AsyncTask<String, String, String> {
		boolean failure = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CompanyActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		@Override
		protected String doInBackground(String... args) {
			try {
				// Building Parameters
				HashMap user = db.getUserDetails();
			    List params = new ArrayList();
			    params.add(new BasicNameValuePair("id", compid));
			    params.add(new BasicNameValuePair("lang", user.get("lang").toString()));
			    params.add(new BasicNameValuePair("longi", longiown));
			    params.add(new BasicNameValuePair("lati", latiown));
			    params.add(new BasicNameValuePair("accu", accuracy));
			    params.add(new BasicNameValuePair("username", user.get("username").toString()));
			    params.add(new BasicNameValuePair("pos", pos));
			    // getting JSON Object
				JSONObject json = jsonParser.makeHttpRequest(COMPANY_URL, "GET", params);
				
				if (json != null) {		
					// A response without ErrorCode throws JSONException here, which ends up as
					// "ERR1000".
					String companyerror = json.getString("ErrorCode");
					if ((companyerror.equals("0"))) {		
						JSONObject ajsonObject = json.getJSONObject("Company");										

				        HashMap map = new HashMap();
						//get menu colors
						UserFunctions.setMenuColors(getApplicationContext(), json);							
						// map starts empty, and putCompanyExt fills it from the "Company" object.
						companyHash = UserFunctions.putCompanyExt(map, ajsonObject);	
						
						// Each of these getters throws when its key is absent, and a throw turns
						// the whole load into "ERR1000" even though companyHash was already
						// replaced.
						allowedit = json.getBoolean("AllowEdit");
						menustyle = json.getInt("MenuStyle");
						flybuttonopenitem = json.getString("FlyButtonImageOpenItem");
						onlypicture = json.getBoolean("OnlyPicture");
						stretchpicture = json.getBoolean("StretchPicture");

					}		
					// A non-zero code is returned as is; companyHash and the fields above then
					// keep their earlier values.
					return companyerror;
				} else {
					return null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return "ERR1000";
			}			
		}
		/**
		 * The error code from doInBackground picks one of the routing or error branches below.
		 */
		protected void onPostExecute(String errorCode) {
			// dismiss the dialog once done
			pDialog.dismiss();
			Toast toast;
			if (errorCode != null) {
				if (errorCode.equals("0")) {		
				    // May be null when the company has no Subitem entry; the menu branch checks
				    // for that.
				    JSONArray submenu = (JSONArray)companyHash.get("Subitem");
					//send user to link
					if (companyHash.get("Linkuse").toString().equals("true")) {
						if (!companyHash.get("Linkpage").toString().trim().equals("") && !companyHash.get("Linkpage").toString().equals("null")) {
							Intent i = new Intent(getApplicationContext(), WebActivity.class);
							i.putExtra("title", title);	
							i.putExtra("link", companyHash.get("Linkpage").toString().trim());
							i.putExtra("linkpagewifi", companyHash.get("Linkpagewifi").toString().trim());
							i.putExtra("wifissid", companyHash.get("Wifissid").toString().trim());
		        	    	startActivity(i);	
		        	    	overridePendingTransition( 0, 0);	
		        	    	// finish followed by return stops all later routing, so none of the
		        	    	// flags below are set on this path.
		        	    	finish();
		        	    	return;
						} 
						else if (!companyHash.get("Linkrent").toString().equals("") && !companyHash.get("Linkrent").toString().equals("null")) {
							Intent i;
							if (companyHash.get("Linkrent").toString().contains("http")) i = new Intent(Intent.ACTION_VIEW, Uri.parse(companyHash.get("Linkrent").toString()));
							else i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + companyHash.get("Linkrent").toString()));
							startActivity(i);	
							overridePendingTransition( 0, 0);	
							finish();
							return;
						}						
					}
					//check if order button has to be shown
					if (companyHash.containsKey("Order") && companyHash.get("Order").toString().equals("true")) {
						CompanyActivity.order = true;
					}
					else if (companyHash.containsKey("Payment") && companyHash.get("Payment").toString().equals("true")) {
						CompanyActivity.order = true;
					}
					else CompanyActivity.order = false; 
				    
            	    // Both flags default to true, and only the exact text "false" turns them off.
            	    collapsed = true;
            	    if (companyHash.containsKey("Collapsed")) { 		
            	    	if (companyHash.get("Collapsed").toString().equals("false")) collapsed = false; 
            	    }
				    collapsible = true;
			        if (companyHash.containsKey("Collapsible")) { 		
			        	if (companyHash.get("Collapsible").toString().equals("false")) collapsible = false; 
			        }

				    // Menu routing runs when the caller passed reserve "true" or the company has
				    // Showmenu "true"; otherwise the item view is built. extras must be non-null
				    // here.
				    if ((extras.containsKey("reserve") && extras.getString("reserve").equals("true")) || (companyHash.containsKey("Showmenu") && companyHash.get("Showmenu").toString().equals("true"))) {
            	    						
					    //show the submenu or subinteraction
					    try {
					        if (submenu != null && submenu.length() > 0) {
					        	// Only the first subitem decides the route; an empty array shows
					        	// the item view instead.
					        	JSONObject submenuitem = submenu.getJSONObject(0);		
					        	// Menu "true" opens the menu list. Any other value opens the
					        	// interaction screen, but only when Interdesc is present.
					        	if (submenuitem.getString("Menu").equals("true")) {							
									Intent j  = new Intent(getApplicationContext(), ListMenuSubItemsActivity.class);	
									j.putExtra("menustyle", menustyle);
									if (extras.containsKey("landscape")) j.putExtra("landscape", "true");	
									if (extras.containsKey("objectmenid")) {
										j.putExtra("objectmenid", extras.getString("objectmenid"));
										j.putExtra("item", getIntent().getSerializableExtra("item"));
										j.putExtra("companyid", extras.getString("companyid"));
									}		
									// i starts as the same object as j. When LinkMenu holds a
									// value, i is replaced by a view intent for that link, and the
									// extras put on j are not used.
									Intent i = j;
									if (companyHash.get("LinkMenu").toString().equals("") || companyHash.get("LinkMenu").toString().equals("null")) {
									    i.putExtra("first", "true");	
									    i.putExtra("showchange", "true");
									    i.putExtra("title", extras.getString("title"));
									    i.putExtra("catid", extras.getString("catid"));
										if (extras.containsKey("tablenr")) i.putExtra("tablenr", extras.getString("tablenr"));	
									} else i = new Intent(Intent.ACTION_VIEW, Uri.parse(UserFunctions.getUrl(companyHash.get("LinkMenu").toString())));
									// The activity finishes before the next screen starts, so back
									// navigation skips this screen.
									finish();
									startActivity(i);
					        		overridePendingTransition( 0, 0);
					        	}
					        	else {
					        		// Without Interdesc, no screen is opened and setupView is not
					        		// called either.
					        		if (companyHash.containsKey("Interdesc") ) {
										//show interaction
										Intent i  = new Intent(getApplicationContext(), InteractionActivity.class);	
										i.putExtra("unit", submenuitem.getString("Unit"));
									    i.putExtra("id", submenuitem.getString("Id"));
										i.putExtra("title", extras.getString("title"));
										i.putExtra("desc", companyHash.get("Interdesc").toString());
										i.putExtra("subcat", extras.getString("catid"));
										i.putExtra("openorderonly", false);
									    if (extras.containsKey("tabletime")) {
									        i.putExtra("tabletime", extras.getString("tabletime"));	
									        i.putExtra("tableid", extras.getString("tableid"));	
									    }
									    i.putExtra("reserve", "true");	
						        	    //show image container
						        	    i.putExtra("showchange", "true");
										finish();
										startActivity(i); 
							        	overridePendingTransition(0, 0);	
					        		}
					        	}
					        }
					        else {
					        	//show item
					        	setupView();
					        }
					    }
					    catch(JSONException e){}
            	    }
            	    else {
            	    	//show item
            	    	setupView();   	
            	    }
			    } 
				else if (errorCode.equals("ERR1000")) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
				}
				else {
					Context context = getApplicationContext();
					// Any other server code is turned into a message by Errors.getError and shown
					// near the top of the screen, 150 pixels down.
					toast = Toast.makeText(context, Errors.getError(errorCode, context), Toast.LENGTH_LONG);
				    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();  
				}
			}
			else {
				// A null result means no response arrived; the connectivity check picks between a
				// server message and a no-internet message.
				if (UserFunctions.isOnline(getApplicationContext())) {
					toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
	        	    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
	        	    toast.show();		
	    	    }
			    else {
			    	toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
				    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
				    toast.show();		
			    }
			}
		}
		
	}

	/**
	 * Asks the server to delete the company; on "0" it returns to MainActivity, clearing the
	 * screens above it. Any other code shows nothing.
	 */
	class AttemptDeleteCompany extends AsyncTask<String, String, String> {
		boolean failure = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CompanyActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		@Override
		protected String doInBackground(String... args) {
			try {
				// Building Parameters
				HashMap user = db.getUserDetails();
			    List params = new ArrayList();
			    params.add(new BasicNameValuePair("id", compid));
			    params.add(new BasicNameValuePair("username", user.get("username").toString()));
			    // getting JSON Object
				JSONObject json = jsonParser.makeHttpRequest(DELETECOMPANY_URL, "GET", params);
				
				if (json != null) {		
					return json.getString("ErrorCode");
				} else {
					return null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return "ERR1000";
			}			
		}
		protected void onPostExecute(String errorCode) {
			// dismiss the dialog once done
			pDialog.dismiss();
			Toast toast;
			if (errorCode != null) {
				if (errorCode.equals("0")) 	
				{
					toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.deleteditem), Toast.LENGTH_LONG);
	        	    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
	        	    toast.show();		
					Intent i = new Intent(getApplicationContext(), MainActivity.class);
					// CLEAR_TOP removes the activities above MainActivity, this one included, when
					// MainActivity is already in the stack.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					overridePendingTransition(0, 0);
				}

			} 
			else {
				if (UserFunctions.isOnline(getApplicationContext())) {
					toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
	        	    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
	        	    toast.show();		
	    	    }
			    else {
			    	toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
				    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
				    toast.show();		
			    }
			}
		}
		
	}

	/**
	 * Deletes the favourite entry for compid on the given date. On success it only finishes, so
	 * the user goes back one screen.
	 */
	class AttemptDeleteFavCompany extends AsyncTask<String, String, String> {
		boolean failure = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CompanyActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		@Override
		protected String doInBackground(String... args) {
			try {
				// Building Parameters
				HashMap user = db.getUserDetails();
			    List params = new ArrayList();
			    params.add(new BasicNameValuePair("id", compid));
			    params.add(new BasicNameValuePair("username", user.get("username").toString()));
			    params.add(new BasicNameValuePair("date", date));
			    // getting JSON Object
				JSONObject json = jsonParser.makeHttpRequest(DELETEFAVCOMPANY_URL, "GET", params);
				
				if (json != null) {		
					return json.getString("ErrorCode");
				} else {
					return null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return "ERR1000";
			}			
		}
		protected void onPostExecute(String errorCode) {
			// dismiss the dialog once done
			pDialog.dismiss();
			Toast toast;
			if (errorCode != null) {
				// Only the success code gets a response; other error codes close the dialog and
				// nothing more.
				if (errorCode.equals("0")) 	
				{
					toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.deleteditem), Toast.LENGTH_LONG);
	        	    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
	        	    toast.show();		
	        	    finish();
	        		overridePendingTransition( 0, 0);	
				}

			} 
			else {
				if (UserFunctions.isOnline(getApplicationContext())) {
					toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
	        	    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
	        	    toast.show();		
	    	    }
			    else {
			    	toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
				    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
				    toast.show();		
			    }
			}
		}
		
	}

	/**
	 * Unsubscribes the user from the loaded company using code. Unlike the other tasks, its dialog
	 * can be cancelled, and a JSON error returns null, so it shows the same message as a missing
	 * connection.
	 */
	class AttemptUnsubscribe extends AsyncTask<String, String, String> {

		
		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CompanyActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		
		protected String doInBackground(String... args) {
			// Building Parameters
			try {
				HashMap user = db.getUserDetails();
		    	
			    List params = new ArrayList();
				params.add(new BasicNameValuePair("username", user.get("username").toString()));
				// Depends on companyHash from a successful load; if "Id" is missing, toString on
				// null throws.
				params.add(new BasicNameValuePair("company", companyHash.get("Id").toString()));			
				params.add(new BasicNameValuePair("code", code));
				
			    // getting JSON Object
				JSONObject json = new JSONParser().makeHttpRequest(UNSUBSCRIBE_URL, "GET", params);
				    
				if (json != null) {				
				    return json.getString("ErrorCode");
				} else {
					return null;
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
				return null;
	    	}
	
		}

		
		protected void onPostExecute(String errorCode) {
			// dismiss the dialog once done
			pDialog.dismiss();
			Toast toast;
			if (errorCode != null) {
				// successfully unsubscribed
				if (errorCode.equals("0")) {
					//show a message
					toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.unsubscribesuccess), Toast.LENGTH_LONG);
	        	    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
	        	    toast.show();	
	        	    //navigate back to previous screen
	        	    finish();
	        	    overridePendingTransition( 0, 0);		
				}
				//invalid company code
				else if (errorCode.equals("ERR104")) {
					toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR104), Toast.LENGTH_LONG);
	        	    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
	        	    toast.show();	
				}
			}
			else {
				// A fixed string is used here instead of a resource, with a shorter duration and a
				// 100-pixel offset.
				toast = Toast.makeText(getApplicationContext(), "Geen internetverbinding", Toast.LENGTH_SHORT);
	    	    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
	    	    toast.show();
			} 
		}
	}

    /**
     * Turns route JSON into paths using PathJSONParser; each path is a list of maps holding "lat"
     * and "lng" as strings.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>>{

    	@Override
		protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
    		
    		JSONObject jObject;
    		List<List<HashMap<String, String>>> routes = null;
    		
    		try{
    			// jsonData[0] is the body read by ReadTask; an empty body fails here, and routes
    			// stays null.
    			jObject = new JSONObject(jsonData[0]);
    			PathJSONParser parser = new PathJSONParser();
    			
    			routes = parser.parse(jObject);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    		// null signals that parsing failed; onPostExecute then draws nothing.
    		return routes;
    	}
    	
		@Override
		protected void onPostExecute(List<List<HashMap<String, String>>> result) {
			// parsing failed, nothing to draw
			if (result == null) return;
			ArrayList<LatLng> points = null;
			PolylineOptions lineOptions = null;
			
			// lineOptions is rebuilt for every path, and only the options of the last path are
			// added to the map once the loop ends.
			for(int i =0; i< result.size(); i++){
				points = new ArrayList<LatLng>();
				lineOptions = new PolylineOptions();
				List<HashMap<String, String>> path = result.get(i);
				
				for(int j=0; j< path.size(); j++){
					HashMap<String, String> point = path.get(j);
					// Each point must hold numeric "lat" and "lng" strings; parseDouble throws
					// otherwise, and this runs on the UI thread with no catch.
					double lat = Double.parseDouble(point.get("lat"));
					double lng = Double.parseDouble(point.get("lng"));
					LatLng position = new LatLng(lat,lng);
					 points.add(position);
				}
				lineOptions.addAll(points);
				// The line is 5 pixels wide and takes its colour from the app's red colour
				// resource.
				lineOptions.width(5);
				lineOptions.color(getResources().getColor(R.color.red));
				
			}
			// lineOptions stays null when the route list is empty, so nothing is drawn.
			if (lineOptions != null) googleMap.addPolyline(lineOptions);
		}
		
    }
}
