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
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import java.util.HashMap;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.ImageLoaderGet;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.UserFunctions;

public class CompanyActivity  extends Activity implements View.OnTouchListener, OnMapReadyCallback {

	public static boolean collapsible;
	public static boolean collapsed;
	public static boolean order;
	/**
	 * Both collections are static, so every instance shares them and they outlive the activity;
	 * onCreate empties orderList on each start so items from a previous company are not carried
	 * over.
	 */
	static HashMap companyHash=new HashMap<>();
	static ArrayList<HashMap<String, Object>> orderList = new ArrayList<>();
	private GoogleMap googleMap;
	
	JSONParser jsonParser = new JSONParser();

	String longiown="";
	String latiown="";
	static LatLng PLACEOWN;
	String longi="";
	String lati="";
	String accuracy = "";
	static LatLng PLACE;

	String compid="0";
	String pos="0";
	String code;
	String headcatid;
	String flybuttonopenitem;
	
	boolean descVis=false;
	boolean openVis=false;
	boolean pricVis=false;
	boolean extrVis=false;
	boolean interVis=false;
	boolean rentVis=false;
	
	int width;
	int height;
	int h;

	Bundle extras;
	Boolean info;
	Boolean isfav;
	Boolean active;
	Boolean allowedit;
	
	int slidernum;
	
	private Menu menu;
	
	SharedPreferences settings;

	int menustyle;
	
	ProgressDialog pDialog;
	
	LinearLayout slidernav;
	LinearLayout back;
	TextView numpic;
	
	Boolean sliding;
	Boolean sli;

	Handler timerHandler=new Handler();

	/**
	 * Holds the outgoing and incoming picture for the cross-fade, because TransitionDrawable fades
	 * from layer 0 to layer 1.
	 */
	final Drawable[] backgrounds = new Drawable[2];
	Boolean init;
	Boolean setHeight;
	
	boolean onlypicture;
	boolean stretchpicture;
	
	public ImageLoader imageLoader;
	public ImageLoaderGet imageLoaderGet;
	ArrayList<String> picas;
	String pic;
	
	final Handler handler = new Handler();
	static String actionButtonTitle="";
	Boolean showOptions=true;

	ImageView imageCompany;

	DatabaseHandler db;

	boolean landscape;

	/**
	 * These service URLs are resolved when the instance is built; onCreate can still replace
	 * COMPANY_URL before the load starts.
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

    String date;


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
							// Each value is null if no location has been stored.
							latiown = pref.getString("Lati", null);
							longiown = pref.getString("Longi", null);
							accuracy = pref.getString("Accu", null);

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
        	
        	Drawable dash = null;
        	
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
				dash=MainActivity.images.get(picas.get(j));
				fromcach=true;
			}else{
					
				
				Bitmap bitmap = imageLoaderGet.GetImage(picas.get(j), imageCompany);
		          if (bitmap!=null) {
		            dash = new BitmapDrawable(getResources(), bitmap );
		            
		           }
			}
	          
	          if(dash!=null){
	        	  
	        	  if(!fromcach)MainActivity.images.put(picas.get(j), dash);
	          
		
			// The first picture only fills slot 0, so slot 1 is still null and the next picture is
			// fetched at once; from the second picture on, the slots shift so the old incoming
			// picture becomes the outgoing one.
			if(init){
				if(!sli){
						sli=true;
						backgrounds[0]=dash;
				}else{
        				backgrounds[1]=dash;
        				init=false;
			    }
			}else{
				backgrounds[0]=backgrounds[1];
	        	backgrounds[1]=dash;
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

    
    
    
    
    private int _xDelta;
    private int _yDelta;  
    private int _xOld;
    private int _yOld;
    ViewGroup _root;
    ImageView _view;

}
