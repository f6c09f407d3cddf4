/*
 * Turns a list of menu-item maps into grid cells for an AbsListView. For each cell, getView first
 * reads the user's language from DatabaseHandler. It then scans a JSON style list stored in the
 * "SETTINGS" preferences: the entry whose Type equals the item's "Catniveau" styles this cell,
 * while the level-0, Type 99 and Type 100 entries are also copied into static fields of
 * ListMenuSubItemsActivity. Cell size is the display width, minus both side margins, divided by
 * the stored column count; FontSize then picks either a titled layout arranged by TitleLocation or
 * an image-only layout. Pictures come from a bundled drawable named by "Headphoto", or else from a
 * URL through ImageLoaderColor.
 */
package nl.daldeto.dinerapp.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.ListMenuSubItemsActivity;
import nl.daldeto.dinerapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomGridMenu extends BaseAdapter {

	 private Context mContext;
	 private String lang;

	 /**
	  * Rows of the grid, indexed directly by position; toString is called on their values, so each
	  * map must hold Subtitle, Catniveau, Toorder, Title and Headphoto, plus Ordered and Price
	  * when Toorder is "true".
	  */
	 private final ArrayList<HashMap<String, Object>> list;
	 double scale = 0;
     /**
      * Shared by every cell; getView hands it the URL, the target ImageView and the matched
      * style's IconColor.
      */
     public ImageLoaderColor imageLoader;
 	
 	/**
 	 * Reassigned with a new handler on every getView call.
 	 */
 	DatabaseHandler db;

	 
    public CustomGridMenu(Context c, ArrayList<HashMap<String, Object>> res) {
        mContext = c;
        list = res;
        imageLoader = new ImageLoaderColor(c.getApplicationContext());
    }

    /**
     * The count equals the list size, and getItemId returns the position itself, so ids are just
     * list indexes.
     */
    public int getCount() {
        return list.size();    
       }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }
    
    

    // builds the grid cell for the menu item at this position
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	
  	  Boolean connectionError=false;

    	
      	 db = new DatabaseHandler(mContext);
      	 HashMap<String,String> users = db.getUserDetails();
          // The user details must contain "lang", since toString is called on the value without a
          // check.
          lang = (users.get("lang")).toString();
    	
        View gridRow;
        int ProcLevel = 0;
        LayoutInflater inflater = (LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Placeholder only; both branches at the Toorder check overwrite gridRow with an inflated
        // layout.
        gridRow = new View(mContext);
    	
		HashMap<String, Object> map = list.get(position);  
		
		String Subtitle = map.get("Subtitle").toString();
		
		// Catniveau must parse as an int; it chooses the style entry, e.g. Catniveau "2" matches
		// the entry with Type 2.
		ProcLevel = Integer.parseInt(map.get("Catniveau").toString());
		
		
		// Fallbacks when no style entry matches: zero sizes and corner, empty colors, "0x00" row
		// colors; a FontSize of 0 later selects the image-only layout.
		Integer Corner = 0;
		String Gradient = "0";
		Integer BorderSize = 0;
		Integer FontSize = 0;
		Integer Alignment = 0;
		Integer LineSize = 0;
		Integer TitleType = 0;
		Integer TitleLocation = 0;

		String IconColor = "";
		String BackColor = "";
		String BackColor1 = "";
		String Border = "";
		String Line = "";
		String FontColor = "";
		String Font = "";
		String RowBackColor = "0x00";
		String RowBackColor1 = "0x00";
		String ImageBackground = "";
		String PriceFontColor = "";

		Integer Ordered = 0;


	    // Mode 0 is Context.MODE_PRIVATE.
	    SharedPreferences settings = mContext.getSharedPreferences("SETTINGS", 0);
		// Defaults to 0 when unset; the width is divided by this count below, so a positive value
		// must be stored before cells are built.
		Integer menunumbercolumns = settings.getInt("menunumbercolumns", 0);
		Integer menumarginleftright = settings.getInt("menumarginleftright", 0);

		
		
		String menucolors = settings.getString("menucolors","[]");
		JSONArray menuarray;
		
		

		// A missing "menucolors" setting yields an empty style list, and any entry
		// lacking one of the keys read below aborts the whole loop; either way the cell is drawn
		// with whatever style values were assigned up to that point.
		try {
			menuarray = new JSONArray(menucolors);
			
			for (int i = 0; i < menuarray.length(); i++){
			
		 	JSONObject menuobject = menuarray.getJSONObject(i);
		 	
		 	// Only an entry whose Type equals this item's level sets the local style; if several
		 	// entries match, the last one read wins.
		 	if (menuobject.getInt("Type")==ProcLevel){
		 	
		 	Corner = menuobject.getInt("Corner");
		 	// The result is discarded, but getInt still throws JSONException when the key is
		 	// missing or not numeric, which ends the loop.
		 	menuobject.getInt("Gradient");
		 	menuobject.getInt("Dist");
		 	BorderSize = menuobject.getInt("BorderSize");
		 	FontSize = menuobject.getInt("FontSize");
		 	Alignment = menuobject.getInt("Alignment");
		 	LineSize = menuobject.getInt("LineSize");
		 	Line = menuobject.getString("Line");
		 	Border = menuobject.getString("Border");
		 	IconColor = menuobject.getString("IconColor");
		 	BackColor = menuobject.getString("BackColor");
		 	BackColor1 = menuobject.getString("BackColor1");
		 	Gradient = menuobject.getString("Gradient");
		 	FontColor = menuobject.getString("FontColor");
		 	Font = menuobject.getString("Font");
		 	RowBackColor = menuobject.getString("RowBackColor");
		 	RowBackColor1 = menuobject.getString("RowBackColor1");
		 	TitleType = menuobject.getInt("TitleType");
		 	ImageBackground = menuobject.getString("ImageBackground");
		 	menuobject.getInt("RowGradient");
		 	TitleLocation = menuobject.getInt("TitleLocation");

        	
        	
        	// The empty string and the literal "null" both become Java null, which is what the
        	// later getColor calls receive for an unset color.
        	if (Line.equals("") || Line.equals("null")){
        		Line = null;		        		
        	}
        	if (Border.equals("") || Border.equals("null")){
        		Border = null;		        		
        	}
        	if (BackColor.equals("") || BackColor.equals("null")){
        		BackColor = null;		        		
        	}
        	if (BackColor1.equals("") || BackColor1.equals("null")){
        		BackColor1 = null;		        		
        	}
        	if (FontColor.equals("") || FontColor.equals("null")){
        		FontColor = null;		        		
        	}
        	// Font uses "" rather than null for "default", so the later equals("") test can run
        	// without a null check.
        	if (Font.equals("default") || Font.equals("null")){
        		Font = "";
        	}

        	// Row colors fall back to "0x00" instead of null.
        	if (RowBackColor.equals("") || RowBackColor.equals("null")){
        		RowBackColor = "0x00";		        		
        	}
        	if (RowBackColor1.equals("") || RowBackColor1.equals("null")){
        		RowBackColor1 = "0x00";		        		
        	}
        	
        	// The level-0 style is also published to static fields, which keep their values after
        	// this adapter and are rewritten by every getView call that reaches this entry.
        	if (ProcLevel==0){
        		
        		ListMenuSubItemsActivity.tcolor = FontColor;
        		ListMenuSubItemsActivity.tfont = Font;
        		ListMenuSubItemsActivity.line = LineSize;
        		ListMenuSubItemsActivity.linecolor = Line;
        		ListMenuSubItemsActivity.tsize = FontSize;
        		
        	}
        	
		 	}
		 	
		 	
		 	// Checked for every entry whatever the item's level; Type 99 supplies PriceFontColor
		 	// for the amount text below and the p* statics.
		 	if  (menuobject.getInt("Type")==99){

			 	menuobject.getInt("Corner");
			 	menuobject.getInt("Gradient");
			 	menuobject.getInt("Dist");
			 	menuobject.getInt("BorderSize");
			 	Integer ItemFontSize = menuobject.getInt("FontSize");
			 	menuobject.getInt("Alignment");
		 	
			 	String ItemBorder = menuobject.getString("Border");
			 	String ItemBackColor = menuobject.getString("BackColor");
			 	String ItemBackColor1 = menuobject.getString("BackColor1");

			 	PriceFontColor = menuobject.getString("FontColor");
			 	String ItemFont = menuobject.getString("Font");
		 	
			 	if (ItemBorder.equals("") || ItemBorder.equals("null")){
			 		ItemBorder = null;		        		
			 	}
			 	if (ItemBackColor.equals("") || ItemBackColor.equals("null")){
			 		ItemBackColor = null;		        		
			 	}
			 	if (ItemBackColor1.equals("") || ItemBackColor1.equals("null")){
			 		ItemBackColor1 = null;		        		
			 	}
			 	if (PriceFontColor.equals("") || PriceFontColor.equals("null")){
			 		PriceFontColor = null;		        		
			 	}
			 	if (ItemFont.equals("default") || ItemFont.equals("null")){
			 		ItemFont = "";
			 	}
		 	
			 	ListMenuSubItemsActivity.pcolor = PriceFontColor;
			 	ListMenuSubItemsActivity.pfont = ItemFont;
			 	ListMenuSubItemsActivity.psize = ItemFontSize;

			 	
		 	}

		 	// Type 100 fills the s* statics; its MenuButtonColor and MenuButtonTextColor keys must
		 	// also exist, or getString throws and the scan stops.
		 	if  (menuobject.getInt("Type")==100){

			 	menuobject.getInt("Corner");
			 	menuobject.getInt("Gradient");
			 	menuobject.getInt("Dist");
			 	menuobject.getInt("BorderSize");
			 	Integer ItemFontSize = menuobject.getInt("FontSize");
			 	menuobject.getInt("Alignment");
		 	
			 	String ItemBorder = menuobject.getString("Border");
			 	String ItemBackColor = menuobject.getString("BackColor");
			 	String ItemBackColor1 = menuobject.getString("BackColor1");

			 	String ItemFontColor = menuobject.getString("FontColor");
			 	String ItemFont = menuobject.getString("Font");
		 	
			 	if (ItemBorder.equals("") || ItemBorder.equals("null")){
			 		ItemBorder = null;		        		
			 	}
			 	if (ItemBackColor.equals("") || ItemBackColor.equals("null")){
			 		ItemBackColor = null;		        		
			 	}
			 	if (ItemBackColor1.equals("") || ItemBackColor1.equals("null")){
			 		ItemBackColor1 = null;		        		
			 	}
			 	if (ItemFontColor.equals("") || ItemFontColor.equals("null")){
			 		ItemFontColor = null;		        		
			 	}
			 	if (ItemFont.equals("default") || ItemFont.equals("null")){
			 		ItemFont = "";
			 	}
		 	
			 	ListMenuSubItemsActivity.scolor = ItemFontColor;
			 	ListMenuSubItemsActivity.sfont = ItemFont;
			 	ListMenuSubItemsActivity.ssize = ItemFontSize;

			 	menuobject.getString("MenuButtonColor");		 	
			 	menuobject.getString("MenuButtonTextColor");		 	
			 	
		 	}

		 	
			}		
		
		} catch (JSONException e1) {
			// keep the style values read so far
		}

        
     	
        
        // Toorder "true" selects the smaller layout, which also shows the amount and price text.
        if (map.get("Toorder").toString().equals("true")){
       		gridRow = inflater.inflate(R.layout.grid_single_small, null);
        	} else {
       		gridRow = inflater.inflate(R.layout.grid_single, null);
        	}
		        
      	int fullWidth =0;
      	
      	WindowManager w = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
      	Display d = w.getDefaultDisplay();
      	Point size = new Point();
      	d.getSize(size);
      	// Width of the default display in pixels.
      	fullWidth = size.x;
  		
  		float margin_left_right = UserFunctions.dipToPixels(mContext, menumarginleftright);

  		// Example: a width of 1080 and a margin converted to 24 gives 1080 - 48 = 1032.
  		fullWidth = fullWidth-(int)margin_left_right*2;

        // Example: 1032 over 3 columns gives 344; with BorderSize 2 and the 10-unit inset
        // converted to 30, imgWidth = 344 - 3*2*2 - 60 = 272. The border term grows with the
        // column count.
        int columnwidth = fullWidth / menunumbercolumns;
        int imgWidth = columnwidth -  menunumbercolumns*2*BorderSize -  (int)UserFunctions.dipToPixels(mContext, 10)*2;
        

       	// The cell starts square, imgWidth by imgWidth; the titled branches may later change its
       	// height.
       	AbsListView.LayoutParams params = new AbsListView.LayoutParams( imgWidth, imgWidth);
        
        gridRow.setLayoutParams(params);

        
        
        TextView gridText = (TextView) gridRow
                    .findViewById(R.id.grid_text);
        TextView gridText2 = (TextView) gridRow
                .findViewById(R.id.amount);
        
        
        RelativeLayout rl = (RelativeLayout) gridRow.findViewById(R.id.gridlayout);
        ImageView img = (ImageView) gridRow.findViewById(R.id.grid_image);
        
        
        
        
        GradientDrawable.Orientation eOrientation = GradientDrawable.Orientation.LEFT_RIGHT;

        // Any value other than "1", including the default "0", keeps left-to-right.
        if (Gradient.equals("1"))
        	{ // 0= LTR, 1= TTB
        	eOrientation = GradientDrawable.Orientation.TOP_BOTTOM;
        	} 
        GradientDrawable gd = new GradientDrawable(eOrientation, new int[] {UserFunctions.getColor(BackColor),UserFunctions.getColor(BackColor1)});
          
        // Only the exact string "00000000" replaces both gradient colors with 0, whatever
        // BackColor1 holds.
        if (BackColor!=null && BackColor.equals("00000000")){
        	gd = new GradientDrawable(eOrientation, new int[] {0x00,0x00});        	 
        }
        
        // The stroke width in pixels is BorderSize, so a BorderSize of 0 draws no border.
        gd.setStroke(BorderSize, UserFunctions.getColor(Border));
        
        // Corner 1 rounds with a 10-pixel radius; any other value leaves square corners.
        if (Corner==1){        
            gd.setCornerRadius(10f);
            }
        if (rl !=null) {
        	setBg(rl,gd);
        }
        
            
        gridText.setText(map.get("Title").toString());	// Title    

        gridText.setTextColor(UserFunctions.getColor(FontColor));
        
        // Font is "" when unset or "default"; any other name is looked up in the Fonts folder on
        // external storage and applied only if that file exists and the name is longer than 4
        // characters.
        if (!Font.equals("")){
        	
        	File fontFile = new File("/sdcard/Fonts/" + Font);

            if (fontFile.exists() && Font.length() > 4){
            	gridText.setTypeface(Typeface.createFromFile(fontFile)); 
            } 
        }
              
           	// Headphoto serves both as a drawable name and as the input to getUrl.
           	String imgsource = map.get("Headphoto").toString();
        
            int imgResource = 0;
            
            
            if (map.get("Toorder").toString().equals("true")){

                gridText2.setTextColor(UserFunctions.getColor(PriceFontColor)); // amount uses the price font color
            	
            	
            	// Example: Ordered 2, valuta "EUR" and Price "4.50" show "2 x EUR 4.50"; Ordered 0
            	// shows "EUR 4.50".
            	Ordered = Integer.parseInt(map.get("Ordered").toString());

            	if (Ordered>0){
            		gridText2.setText(Ordered.toString() + " x " +settings.getString("valuta", "") + " "  +  map.get("Price").toString()); // Price
            	} else {
            		
            		gridText2.setText(settings.getString("valuta", "") + " "  +  map.get("Price").toString()); // Price
            		}
            }

            // Names of 4 characters or fewer skip the drawable lookup and go straight to the URL
            // path.
            if (imgsource.length() > 4) {
            		// lookup image locally
             	 imgResource = mContext.getResources().getIdentifier(imgsource, "drawable",mContext.getPackageName());
                } 
                
             Boolean thereIsPicture = false;
             
                // getIdentifier returns 0 when no drawable has that name.
                if (imgResource != 0){
                // load into an image view
                	img.setImageDrawable(mContext.getResources().getDrawable(imgResource));
                	thereIsPicture=true;
                  } else {
                	  // no local image available, use url
                	  
                  	String imageURL = UserFunctions.getUrl(map.get("Headphoto").toString());

                  	// With a null URL thereIsPicture stays false, and the titled layouts then hide
                  	// or shrink the image area.
                  	if (imageURL != null){
                  		thereIsPicture=true;
                   		imageLoader.DisplayImage(imageURL, img, IconColor);
                       }
                }
                
 
                // A positive FontSize selects the titled layout.
                if (FontSize > 0){
                    gridText.setTextSize(FontSize);

                    RelativeLayout.LayoutParams imgparams = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    
                	// Example: 1032 / (3 * 1.5) gives a square image of 229 pixels.
                	double imageSide = fullWidth / (menunumbercolumns * 1.5);
                	
                    imgparams.height = (int) imageSide;  
                    imgparams.width = (int) imageSide;
                    
                    
                    // Only TitleType 1 rearranges title and image; other types keep the inflated
                    // layout with the resized square image.
                    if (TitleType == 1){ // Type 1
    	
                        RelativeLayout.LayoutParams textparams = (RelativeLayout.LayoutParams) gridText.getLayoutParams();

                        // The image is a column-wide square placed 50 units below a 50-unit title
                        // band; with no picture it is hidden.
                        if (TitleLocation==0) { // Top title, bottom picture

                        	imgparams.width = columnwidth;
                        	imgparams.height = columnwidth;
                        	imgparams.setMargins(0, (int) UserFunctions.dipToPixels(mContext,50),0, 0);
                        	img.setPadding(0, 0, 0, 0);
                        	img.setBackgroundColor(UserFunctions.getColor(ImageBackground));
    	    	     
                        	img.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	    	    
                        	if (!thereIsPicture){
                        		img.setVisibility(View.GONE);
                        		}

                        	// title
                        	textparams.height = (int) UserFunctions.dipToPixels(mContext,50);
                        	textparams.setMargins(0, 0, 0, 0);
                        	gridText.setPadding(0, 0, 0, 0);
    	    	     
                        	if (Alignment==0){gridText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);} // Left
                        	if (Alignment==1){gridText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);} // Center
                        	if (Alignment==2){gridText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);} // Right
    	    	    
                            // rl's layout params must be AbsListView.LayoutParams, or this cast
                            // throws; wrapping the height lets the cell grow to fit title and
                            // image instead of staying square.
                            AbsListView.LayoutParams rlparams = (android.widget.AbsListView.LayoutParams) rl.getLayoutParams();
                            rlparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            rl.setLayoutParams(rlparams);
                            rl.setBackgroundColor(0);
                        	setBg(gridText,gd);
                	     
                        }
                	 

                        // Row style: a small image one fifth of the column wide and 60 units high,
                        // with a title five times that width padded past the image. Example:
                        // columnwidth 344 gives an image 68 wide and a title 340 wide.
                        if (TitleLocation==1){
                        	
                            // New params replace the inflated ones, so any margins or positioning
                            // rules from the XML are dropped.
                            imgparams = new RelativeLayout.LayoutParams(columnwidth/5, (int) UserFunctions.dipToPixels(mContext,60)); // Width

                            imgparams.setMargins(0, 0, 0, 0);
                            img.setPadding(0, 0, 0, 0);
                            img.setBackgroundColor(UserFunctions.getColor(ImageBackground));
    	     
                            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	    
                            textparams.setMargins(0, 0, 0, 0);
    	     
                            if (!thereIsPicture){
                        		imgparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        		}

                        	textparams.height = imgparams.height;

                        	textparams.width = imgparams.width * 5;
                        	gridText.setPadding(imgparams.width+(int) UserFunctions.dipToPixels(mContext,10),0, (int) UserFunctions.dipToPixels(mContext,10),0);
                        	
                        	if (!thereIsPicture){
                            	gridText.setPadding((int) UserFunctions.dipToPixels(mContext,10), 0, (int) UserFunctions.dipToPixels(mContext,10),0);
                        	}

                        	setBg(gridText,gd);

                 	     
                        	if (Alignment==0){gridText.setGravity(Gravity.LEFT);}// Left
                        	if (Alignment==1){gridText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);}// Center
                        	if (Alignment==2){gridText.setGravity(Gravity.RIGHT);}// Right
                	
                            

                            // The cell height follows the image height; with no picture that is
                            // WRAP_CONTENT, set just above.
                            params.height = imgparams.height; // Reset gridcontainer height
                           
                            gridRow.setLayoutParams(params);

                        }
 	    
                        // The title's top margin equals imgparams.height, which places it under
                        // the column-wide image.
                        if (TitleLocation==2){	 // Bottom title/Top picture

                        	imgparams.width = columnwidth;
                        	imgparams.height = columnwidth;
                        	imgparams.setMargins(0, 0, 0, 0);
                        	img.setPadding(0, 0, 0, 0);
                        	img.setBackgroundColor(UserFunctions.getColor(ImageBackground));
    	     
                        	img.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	    
                        	if (!thereIsPicture){
                        		imgparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        		}

                        	// title
                        	textparams.height = (int) UserFunctions.dipToPixels(mContext,50);
                        	textparams.setMargins(0, imgparams.height, 0, 0);
                        	gridText.setPadding(0, 0, 0, 0);
    	    	     
                        	gridText.setGravity(Gravity.CENTER);
    	    	    
                            AbsListView.LayoutParams rlparams = (android.widget.AbsListView.LayoutParams) rl.getLayoutParams();
                            rlparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            rl.setLayoutParams(rlparams);
                            rl.setBackgroundColor(0);
                        	setBg(gridText,gd);
                	     
                        }
                
                
                
                        // Like location 1, but with no picture the height becomes 40 units instead
                        // of wrapping.
                        if (TitleLocation==3){	 // Title middle right, picture left
                        
                            imgparams = new RelativeLayout.LayoutParams(columnwidth/5, (int) UserFunctions.dipToPixels(mContext,60)); // Width

                            // Integer division happens first: columnwidth 344 gives 344/5 = 68,
                            // then 68*2 = 136 pixels of left margin.
                            imgparams.setMargins(columnwidth/5*2, 0, 0, 0);
                            img.setPadding(0, 0, 0, 0);
                            img.setBackgroundColor(UserFunctions.getColor(ImageBackground));
    	     
                            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	    
                            textparams.setMargins(0, 0, 0, 0);
    	     
                            if (!thereIsPicture){
                        		imgparams.height = (int) UserFunctions.dipToPixels(mContext,40);          	    
                        		}

                        	textparams.height = imgparams.height;

                        	textparams.width = imgparams.width * 5;
                        	gridText.setPadding((int) UserFunctions.dipToPixels(mContext,20),0, 0,0);
                        	
                        	if (!thereIsPicture){
                            	gridText.setPadding((int) UserFunctions.dipToPixels(mContext,10), 0, (int) UserFunctions.dipToPixels(mContext,10),0);
                        	}

                        	setBg(gridText,gd);

                        	if (Alignment==0){gridText.setGravity(Gravity.LEFT);} // Left
                        	if (Alignment==1){gridText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);} // Center
                        	if (Alignment==2){gridText.setGravity(Gravity.RIGHT);} // Right
                	
                        	setBg(gridText,gd);

                            params.height = imgparams.height; // Reset gridcontainer height
                           
                            gridRow.setLayoutParams(params);

                        }		 	    
                	    
                        // Applied after whichever location branch ran; any other TitleLocation
                        // leaves the params as inflated.
                        gridText.setLayoutParams(textparams);

                    }
                
                // Runs for every positive FontSize, so the resized image params apply even when
                // TitleType is not 1.
                img.setLayoutParams(imgparams);
            }
                
                // FontSize 0 gives the image-only layout: both texts are hidden, and image and
                // container are fullWidth / (columns * 1.2) wide, e.g. 1032 / 3.6 = 286, with
                // wrapped height.
                if (FontSize == 0){

                    AbsListView.LayoutParams rlparams = (AbsListView.LayoutParams) rl.getLayoutParams();

                    RelativeLayout.LayoutParams imgparams = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    
                    
                	double imageWidth = fullWidth / (menunumbercolumns * 1.2);
              
                	imgparams.width = (int) imageWidth;  
                	imgparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                	
                	rlparams.height = imgparams.height;
                	rlparams.width =  (int) imageWidth;  

                	imgparams.setMargins(5, 5, 5, 5);
                	img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                	img.setLayoutParams(imgparams);
                	rl.setLayoutParams(rlparams);

                    // This looks up the view with id grid_text2, not the amount view found
                    // earlier; if the layout lacks that id, findViewById returns null and
                    // setVisibility throws.
                    gridText2 = (TextView) gridRow.findViewById(R.id.grid_text2);
                    gridText2.setVisibility(View.GONE);

                	gridText.setVisibility(View.GONE);
                	}
          
        return gridRow;
    }


	/**
	 * setBackground only exists from API 16 (Jelly Bean), so older devices use
	 * setBackgroundDrawable.
	 */
	private static void setBg(View view,  GradientDrawable gd) {

	    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
	    {
			view.setBackgroundDrawable(gd);	        	
	    }
	    else
	    {
	    	view.setBackground(gd);
	    }
	}
	
	/**
	 * areAllItemsEnabled returns false while isEnabled returns true for each position, so every
	 * cell stays clickable.
	 */
	public boolean areAllItemsEnabled() {
	    return false;
	}

	public boolean isEnabled(int position) {
	    return true;
	}

}
