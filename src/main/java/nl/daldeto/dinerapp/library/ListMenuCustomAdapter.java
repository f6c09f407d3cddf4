/*
 * Turns each menu row, a map of string keys, into a styled list item, and exposes only the row
 * index as item and id. getView reads a JSON style list from the "SETTINGS" preferences on every
 * call. The entry whose Type equals the row's Catniveau styles the title, Type 99 styles the price
 * and Type 100 styles the subtitle. Some of these values are copied into static fields of
 * ListMenuSubItemsActivity. The layout depends on the row flags, the "menubuttonsbelow" preference
 * and the static order and collapsed flags of CompanyActivity. The adapter then sets gradients,
 * borders, fonts from /sdcard/Fonts, the divider, the thumbnail through ImageLoader and the order
 * buttons.
 */
package nl.daldeto.dinerapp.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.CompanyActivity;
import nl.daldeto.dinerapp.ListMenuSubItemsActivity;
import nl.daldeto.dinerapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row map must hold the keys that getView reads, such as Subtitle, Catniveau, Clickable,
 * Toorder, Price, Buttons, Ordered, Priceof and OptionList, or the unguarded get(...).equals calls
 * throw.
 */
public class ListMenuCustomAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * The caller's list is kept by reference, so getCount and getView reflect any later changes
     * the caller makes to it.
     */
    private ArrayList<HashMap<String, Object>> data;
    /**
     * Inflater of this adapter's own activity.
     */
    private LayoutInflater inflater=null;
    /**
     * Built once from the application context and used in getView to fill each row's thumbnail
     * from a URL.
     */
    public ImageLoader imageLoader; 


    public ListMenuCustomAdapter(Activity a, ArrayList<HashMap<String, Object>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    /**
     * Row count is the size of the shared list; position in the other methods indexes this same
     * list.
     */
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself rather than the row map, so callers needing row data must read
     * the list directly.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Disables a row only when its Clickable value equals the String "false"; a Boolean false
     * would not be equal and the row would stay enabled.
     */
    public boolean isEnabled(int position) {
    	if (data.get(position).get("Clickable").equals("false")) return false;
        else return true;
    }
    
    /**
     * Inflates a fresh view on each call without reusing convertView, then styles it in a fixed
     * order: title, price, subtitle, divider, thumbnail, buttons-below extras and button states.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi;
    	
    	HashMap<String, Object> row = data.get(position);
                
        String subtitle = row.get("Subtitle").toString();
        // Catniveau selects the title style entry; a value that is not an integer throws
        // NumberFormatException.
        int catniveau = Integer.parseInt(row.get("Catniveau").toString());

        // These defaults stay in effect when no style entry matches: zero sizes, no border and
        // empty colours and fonts.
        String rowimage = "";
    	String rfont = "";
    	int rsize = 0;
    	String rcolor = "";
    	
    	int rcorner = 0;
    	int rgradient = 0;
    	int rdist = 0;
    	int rbordersize = 0;
    	int ralignment = 0;
    	int rline = 0;
    	String rlinecolor = "";
    	String rbordercolor = "";
    	String rbackcolor = "";
    	String rbackcolor1 = "";
    	String rrowbackcolor = "";
    	String rrowbackcolor1 = "";
    	int rrowgradient = 0;

    	String buttonColor = "";
    	String buttonTextColor = "";
    	
    	int pcorner = 0;
    	int pgradient = 0;
    	int pdist = 0;
    	int pbordersize = 0;
    	String pbordercolor = "";
    	String pbackcolor = "";
    	String pbackcolor1 = "";
		String pcolor = "";
		
    	String pfont = "";
    	int psize = 0;
    	
    	int scorner = 0;
    	int sgradient = 0;
    	int sbordersize = 0;
    	String sbordercolor = "";
    	String sbackcolor = "";
    	String sbackcolor1 = "";
    	String scolor = "";
    	String sfont = "";
    	int ssize = 0;
    	
    	
    	// Preferences are reread on every bind, so style changes show on the next redraw without
    	// rebuilding the adapter.
    	SharedPreferences settings = activity.getSharedPreferences("SETTINGS", 0);
    	String menuColors = settings.getString("menucolors", null);
    	boolean menuButtonsBelow = settings.getBoolean("menubuttonsbelow", false);
    	
    	JSONArray jarray;
    	
    	try{
			jarray = new JSONArray(menuColors);
			// Entries are scanned in order and nothing breaks out of the loop, so when several
			// entries share a Type the last one wins.
			for (int i = 0; i < jarray.length(); i++) {
	    		JSONObject jo = jarray.getJSONObject(i);
	    		
	    		if(jo.getInt("Type") == catniveau) {
	    			rcorner = jo.getInt("Corner");
		    		rgradient = jo.getInt("Gradient");
		    		// Dist is halved after rounding because it is used as both the top and bottom
		    		// spacing; for example, a 21 px result from dipToPixels gives 21 / 2 = 10 px
		    		// per side.
		    		rdist = Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), jo.getInt("Dist")))/2;
		    		rbordersize = Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), jo.getInt("BorderSize")));
		    		rsize = jo.getInt("FontSize");
		    		ralignment = jo.getInt("Alignment");
		    		rline = Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), jo.getInt("LineSize")));
		    		rlinecolor = jo.getString("Line");
		    		rbordercolor = jo.getString("Border");
		    		rbackcolor = jo.getString("BackColor");
		    		rbackcolor1 = jo.getString("BackColor1");
		    		rcolor = jo.getString("FontColor");
		    		rfont = jo.getString("Font");
		    		rrowbackcolor = jo.getString("RowBackColor");
		    		rrowbackcolor1 = jo.getString("RowBackColor1");
		    		rrowgradient = jo.getInt("RowGradient");
			    			
		    		// An empty string or the text "null" is turned into a real null, and the null
		    		// checks before the row background depend on that.
		    		if (rlinecolor.equals("") || rlinecolor.equals("null")) rlinecolor = null;
		    		if (rbordercolor.equals("") || rbordercolor.equals("null")) rbordercolor = null;
		    		if (rbackcolor.equals("") || rbackcolor.equals("null")) rbackcolor = null;
		    		if (rbackcolor1.equals("") || rbackcolor1.equals("null")) rbackcolor1 = null;
		    		if (rcolor.equals("") || rcolor.equals("null")) rcolor = null;
		    		// "default" or "null" becomes an empty font name, which later means the
		    		// typeface stays as it is.
		    		if (rfont.equals("default") || rfont.equals("null")) rfont = "";
		    		if (rrowbackcolor.equals("") || rrowbackcolor.equals("null")) rrowbackcolor = null;
		    		if (rrowbackcolor1.equals("") || rrowbackcolor1.equals("null")) rrowbackcolor1 = null;
		    		
		    		if(catniveau == 0) {
		    			// Top level title style is shared with the sub items screen
		    			ListMenuSubItemsActivity.tcolor = rcolor;
			    		ListMenuSubItemsActivity.tfont = rfont;
			    		ListMenuSubItemsActivity.tsize = rsize;
			    		ListMenuSubItemsActivity.line = rline;
		    			ListMenuSubItemsActivity.linecolor = rlinecolor;
		    			
		    		}
		    		// The row image is only read from the entry for this row's level, so each
		    		// Catniveau can have its own thumbnail.
		    		rowimage = jo.getString("RowImage");
	    		}
	    		
	    		// The price distance is converted but not halved, unlike the title distance.
	    		if(jo.getInt("Type") == 99) {
	    			// Price style
		    		pcorner = jo.getInt("Corner");
		    		pgradient = jo.getInt("Gradient");
		    		pdist = Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), jo.getInt("Dist")));
		    		pbordersize = Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), jo.getInt("BorderSize")));
		    		psize = jo.getInt("FontSize");
		    		jo.getInt("Alignment");
		    		pbordercolor = jo.getString("Border");
		    		pbackcolor = jo.getString("BackColor");
		    		pbackcolor1 = jo.getString("BackColor1");
		    		pcolor = jo.getString("FontColor");
		    		pfont = jo.getString("Font");
		    		
		    		if (pbordercolor.equals("") || pbordercolor.equals("null")) pbordercolor = null;
		    		if (pbackcolor.equals("") || pbackcolor.equals("null")) pbackcolor = null;
		    		if (pbackcolor1.equals("") || pbackcolor1.equals("null")) pbackcolor1 = null;
		    		if (pcolor.equals("") || pcolor.equals("null")) pcolor = null;
		    		if (pfont.equals("default") || pfont.equals("null")) pfont = "";
		    		
		    		// These statics are overwritten on every bind, so the last rendered row
		    		// decides what the sub items screen reads.
		    		ListMenuSubItemsActivity.pcolor = pcolor;
		    		ListMenuSubItemsActivity.pfont = pfont;
		    		ListMenuSubItemsActivity.psize = psize;
	    		}
	    		if(jo.getInt("Type") == 100) {
	    			// Subtitle style
		    		scorner = jo.getInt("Corner");
		    		sgradient = jo.getInt("Gradient");
		    		jo.getInt("Dist");
		    		sbordersize = Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), jo.getInt("BorderSize")));
		    		ssize = jo.getInt("FontSize");
		    		jo.getInt("Alignment");
		    		sbordercolor = jo.getString("Border");
		    		sbackcolor = jo.getString("BackColor");
		    		sbackcolor1 = jo.getString("BackColor1");
		    		scolor = jo.getString("FontColor");
		    		sfont = jo.getString("Font");
		    		
		    		if (sbordercolor.equals("") || sbordercolor.equals("null")) sbordercolor = null;
		    		if (sbackcolor.equals("") || sbackcolor.equals("null")) sbackcolor = null;
		    		if (sbackcolor1.equals("") || sbackcolor1.equals("null")) sbackcolor1 = null;
		    		if (scolor.equals("") || scolor.equals("null")) scolor = null;
		    		if (sfont.equals("default") || sfont.equals("null")) sfont = "";
		    		
		    		ListMenuSubItemsActivity.scolor = scolor;
		    		ListMenuSubItemsActivity.sfont = sfont;
		    		ListMenuSubItemsActivity.ssize = ssize;

		    		// Button colours come only from the Type 100 entry; without one they stay as
		    		// empty strings when passed to getColor.
		    		buttonColor = jo.getString("MenuButtonColor");
		    		buttonTextColor = jo.getString("MenuButtonTextColor");
		    		
		    		ListMenuSubItemsActivity.butback = buttonColor;
		    		ListMenuSubItemsActivity.buttext = buttonTextColor;
	    		}
	    	}
    	}
    	catch (JSONException e) {  
    		// Keep the style values read so far
        } 
        
        boolean noSubtitle  = true;
        // noSubtitle stays true only when the subtitle is empty or the text "null", so a true
        // value means there is no subtitle text to show.
        if (!subtitle.equals("null") && !subtitle.equals("")) noSubtitle = false;
        
	    // Ordering rows without subtitle text get a compact layout; non-clickable rows use the
	    // plain title layout unless buttons are shown below.
	    if(noSubtitle && row.get("Toorder").equals("true")) {
	    	if(menuButtonsBelow)
	    		vi = inflater.inflate(R.layout.rowmenubuttonsbelowlayout, null);
	    	else if (row.get("Clickable").equals("false")) vi = inflater.inflate(R.layout.rowtitle, null);
	    	else vi = inflater.inflate(R.layout.rownosubmenulayout, null); 
    	} else { 
    		if (row.get("Clickable").equals("false")) vi = inflater.inflate(R.layout.rowtitle, null);
    		else if(menuButtonsBelow)
    			vi = inflater.inflate(R.layout.rowmenubuttonsbelowlayout, null);
        	else vi = inflater.inflate(R.layout.rowmenulayout, null); 
    	}
    	
    	// For sub levels each true condition inflates again and replaces vi, so the last match
    	// wins; for example, a clickable row with price "4,50" and subtitle text while not
    	// collapsed ends with rowonlysub. The text "null" counts as subtitle text here because
    	// only "" is excluded.
    	if (catniveau != 0) {
        	if (row.get("Clickable").equals("true")) vi = inflater.inflate(R.layout.rowtitle, null);
        	if(!row.get("Price").equals("") && !row.get("Price").equals("null")) vi = inflater.inflate(R.layout.rownosubmenulayout, null); 
        	if (!subtitle.equals("")) {
        		if (!CompanyActivity.collapsed)
        			vi = inflater.inflate(R.layout.rowonlysub, null);
            }
    	}	
    	// In order mode the top level always uses a button layout, overriding every choice made
    	// above.
    	if(catniveau == 0) {
    		if (CompanyActivity.order) {
    	    	if(menuButtonsBelow)
    	    		vi = inflater.inflate(R.layout.rowmenubuttonsbelowlayout, null);
    	    	else vi = inflater.inflate(R.layout.rowmenulayout, null); 
    		}
    	}
        
    	
        // Views missing from the chosen layout come back null; price and subtitle are checked for
        // null later but the title is not, so every layout must contain it.
        TextView tittle = (TextView)vi.findViewById(R.id.title); // title
        TextView price = (TextView)vi.findViewById(R.id.price); // price
        TextView subtittle = (TextView)vi.findViewById(R.id.subtitle); // subtitle
 
        boolean priceInSubtitle = false;
        if(catniveau == 0) {
	       	 // In order mode without buttons below, the price view is emptied and set to null so
	       	 // all later price styling is skipped, and the price moves into the subtitle text. For
	       	 // example, Ordered 2, valuta "EUR" and Price "4,50" give "2 x EUR 4,50".
	       	 if (CompanyActivity.order && !menuButtonsBelow) {
				if (price != null) {
					price.setText("");
		    		price = null;
				}
	   			int ordered = Integer.parseInt(row.get("Ordered").toString());
	   			if (ordered > 0) subtitle = ordered + " x " + settings.getString("valuta", "") + " " + row.get("Price").toString();
	   			else subtitle = settings.getString("valuta", "") + " " + row.get("Price").toString();
	   			priceInSubtitle = true;
	   		}
        }
        
        // A subtitle equal to the text "null" leaves the layout's own text in place.
        if (subtittle != null) {
        	if (!subtitle.equals("null"))  {
	   			subtittle.setText("");
	       		subtittle.setText(subtitle); 
       		}
       	}
        
        Button button = (Button) vi.findViewById(R.id.button);
        Button button1 = (Button) vi.findViewById(R.id.button2);
        
        if (button != null) {
        	button.setBackgroundColor(UserFunctions.getColor(buttonColor));
        	button.setTextColor(UserFunctions.getColor(buttonTextColor));
        	button1.setBackgroundColor(UserFunctions.getColor(buttonColor));
        	button1.setTextColor(UserFunctions.getColor(buttonTextColor));
	        // Both buttons are shown only when Toorder and Buttons are both the string "true";
	        // otherwise both are hidden.
	        if (row.get("Toorder").equals("true") && row.get("Buttons").equals("true")) {
	        	button.setVisibility(View.VISIBLE); 
	            button1.setVisibility(View.VISIBLE);
	        } else {
	        	if (button != null && button1 != null) {
	        		button.setVisibility(View.GONE); 
	                button1.setVisibility(View.GONE);
	        	}
	        }
        }
        
        if (row.containsKey("Title")) tittle.setText(row.get("Title").toString());
        if (price != null) {
	        if(row.get("Price").equals("") || row.get("Price").equals("null")) price.setText("");
		    else {
		    	// A price holding "%" is shown unchanged in the price colour; any other price gets
		    	// the currency prefix and, when ordered, the count.
		    	if (row.get("Price").toString().contains("%")) {
		    		price.setText(row.get("Price").toString());
		    		price.setTextColor(UserFunctions.getColor(pcolor));
		    	} else {
			    	int ordered = Integer.parseInt(row.get("Ordered").toString());
			    	if (ordered > 0) price.setText(ordered + " x " + settings.getString("valuta", "") + " " + row.get("Price").toString());
			    	else price.setText(settings.getString("valuta", "") + " " + row.get("Price").toString());
		    	}
		    }
        }
	    
		// Gradient value 1 gives a left to right gradient; every other value keeps top to bottom.
		GradientDrawable.Orientation dir = GradientDrawable.Orientation.TOP_BOTTOM;
		if (rrowgradient == 1) {
			dir = GradientDrawable.Orientation.LEFT_RIGHT;
		}
		GradientDrawable gd = new GradientDrawable(dir,
		        new int[] {UserFunctions.getColor(rrowbackcolor),UserFunctions.getColor(rrowbackcolor1)});
		    
		// If either row colour is missing, the gradient built above is dropped and the app's menu
		// background colour is used.
		if (rrowbackcolor == null || rrowbackcolor1 == null) 
			vi.setBackgroundColor(UserFunctions.getMenuBackgroundColor(activity.getApplicationContext()));
		else setBg(vi, gd);
		
		tittle.setTextColor(UserFunctions.getColor(rcolor));
		
		dir = GradientDrawable.Orientation.TOP_BOTTOM;
		if (rgradient == 1) {
			dir = GradientDrawable.Orientation.LEFT_RIGHT;
		}
		gd = new GradientDrawable(dir,
		        new int[] {UserFunctions.getColor(rbackcolor),UserFunctions.getColor(rbackcolor1)});
		    
	    if (rcorner == 1) {
	    	// GradientDrawable takes the radius in pixels, so corners are 10 px whatever the
	    	// screen density.
	    	gd.setCornerRadius(10);
	    }
    	    
	    gd.setStroke(rbordersize, UserFunctions.getColor(rbordercolor));
	    
	    setBg(tittle, gd);
			
		// Alignment 0, 1 and 2 map to left, center and right; any other value keeps the layout's
		// gravity.
		if (ralignment == 0) tittle.setGravity(Gravity.LEFT);
		if (ralignment == 1) tittle.setGravity(Gravity.CENTER);
		if (ralignment == 2) tittle.setGravity(Gravity.RIGHT);
		
		// The font is loaded from a file on every bind, and only when the name is longer than four
		// characters and the file exists.
		if(!rfont.equals("")) {
			File f = new File("/sdcard/Fonts/" + rfont);
			if (f.exists() && rfont.length() > 4) {
				Typeface tf = Typeface.createFromFile(f);
				tittle.setTypeface(tf);
			}
		}
		
		// The one-argument setTextSize takes scaled pixels, so FontSize is read as sp.
		if (rsize > 0) tittle.setTextSize(rsize); 
		
		if (catniveau != 0) {
			// Since && binds tighter than ||, a title gets its own box with 20 dp side margins
			// when its background is set and differs from the row's, or when it has a border.
			if ((rbackcolor != null && !rbackcolor.equals(rrowbackcolor) || rbordersize != 0)) {	
		    	RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams) tittle.getLayoutParams();
	    	    margin.setMargins(Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), 20)), rdist, Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), 20)), rdist);
	    	    tittle.setLayoutParams(margin);
			}
			if (price != null)
				price.setPadding(0, pdist, Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), 20)), pdist);
		} else {
			// An unboxed top level title gets padding instead of margins, so its text does not
			// reach the right edge.
			if ((rbackcolor == null || rbackcolor.equals(rrowbackcolor)) && rbordersize == 0) {
				tittle.setPadding(0, rdist, Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), 20)), rdist);
				if (price != null)
					price.setPadding(0, pdist, Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), 20)), pdist);
			}
		}
		// Outside order mode, a title beside a price and subtitle gets a 120 dp right margin to
		// leave room for the price.
		if (CompanyActivity.order == false && subtittle != null) {
			if(!subtitle.equals("") && price != null) {
		    	RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams) tittle.getLayoutParams();
	    	    margin.setMargins(Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), 20)), rdist, Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), 120)), rdist);
	    	    tittle.setLayoutParams(margin);
			}
		}
		if (price != null) {
			dir = GradientDrawable.Orientation.TOP_BOTTOM;
			if (pgradient == 1) {
				dir = GradientDrawable.Orientation.LEFT_RIGHT;
			}
			gd = new GradientDrawable(dir,
			        new int[] {UserFunctions.getColor(pbackcolor),UserFunctions.getColor(pbackcolor1)});
			    
		    if (pcorner == 1) {
		    	gd.setCornerRadius(10);
		    }
		    
		    gd.setStroke(pbordersize, UserFunctions.getColor(pbordercolor));
		    
			setBg(price, gd);
			
			// The price follows the title's alignment, since the alignment of the Type 99 entry is
			// not kept.
			if (ralignment == 0) price.setGravity(Gravity.LEFT);
			if (ralignment == 1) price.setGravity(Gravity.CENTER);
			if (ralignment == 2) price.setGravity(Gravity.RIGHT);
			
			if(!pfont.equals("")) {
				File f = new File("/sdcard/Fonts/" + pfont);
				if (f.exists() && pfont.length() > 4) {
					Typeface tf = Typeface.createFromFile(f);
					price.setTypeface(tf);
				}
			}
			
			if (psize > 0) price.setTextSize(psize);  
			price.setTextColor(UserFunctions.getColor(pcolor));
		}
		// Price font and size are saved here because the subtitle step below may overwrite the p
		// values, and the buttons-below counter and discount still need them.
		String priceFont = pfont;
		int priceSize = psize;
		if (subtittle != null) {
			// Without the order price the subtitle uses its own style
			if (!priceInSubtitle)  {
				pcorner = scorner;
				pgradient = sgradient;
				pbordersize = sbordersize;
				pbackcolor = sbackcolor;
				pbackcolor1 = sbackcolor1;
				pbordercolor = sbordercolor;
				pfont = sfont;
				pcolor = scolor;
				psize = ssize;
			}
			dir = GradientDrawable.Orientation.TOP_BOTTOM;
			if (pgradient == 1) {
				dir = GradientDrawable.Orientation.LEFT_RIGHT;
			}
			gd = new GradientDrawable(dir,
			        new int[] {UserFunctions.getColor(pbackcolor),UserFunctions.getColor(pbackcolor1)});
			    
		    if (pcorner == 1) {
		    	gd.setCornerRadius(10);
		    }
		    
		    gd.setStroke(pbordersize, UserFunctions.getColor(pbordercolor));
		    
			setBg(subtittle, gd);
			
			if (ralignment == 0) subtittle.setGravity(Gravity.LEFT);
			if (ralignment == 1) subtittle.setGravity(Gravity.CENTER);
			if (ralignment == 2) subtittle.setGravity(Gravity.RIGHT);
			
			if(!pfont.equals("")) {
				File f = new File("/sdcard/Fonts/" + pfont);
				if (f.exists() && pfont.length() > 4) {
					Typeface tf = Typeface.createFromFile(f);
					subtittle.setTypeface(tf);
				}
			}
			
			if (psize > 0) subtittle.setTextSize(psize);  
			subtittle.setTextColor(UserFunctions.getColor(pcolor));
		}
		
		// The divider's height is the title entry's LineSize in pixels; a height of zero hides it.
		View textviewLine = vi.findViewById(R.id.div);
		textviewLine.setBackgroundColor(UserFunctions.getColor(rlinecolor));   
    	RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) textviewLine.getLayoutParams();
        // The chained assignment sets the layout height and keeps the same value in h for the
        // visibility check.
        int h = parms.height = rline;
        textviewLine.setLayoutParams(parms);
        if (h == 0) textviewLine.setVisibility(View.GONE);
        
        ImageView thumb_image=(ImageView)vi.findViewById(R.id.imgrow); // thumb image
        // The thumbnail is sized to span the text. For example, title 40, subtitle 30 plus 16 and
        // margin 16 give 40 + 46 + 48 = 134, with heights taken from UserFunctions.getHeight and 8
        // dp read as 16 px.
        if (!rowimage.equals("") && !rowimage.equals("null")) {
	        String url = UserFunctions.getUrl(rowimage);
		    ViewGroup.LayoutParams params =  thumb_image.getLayoutParams();
		    int margin = Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), 8));
		    int tittleheight = UserFunctions.getHeight(tittle);
		    int subtittleheight = 0;
		    if (subtittle != null) {
			    if (subtittle.getText().length() != 0)
			    	subtittleheight = UserFunctions.getHeight(subtittle) + Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), 8));
			    else margin = Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), 8));
		    }
		    params.height = tittleheight + subtittleheight + (3 * margin);
		    thumb_image.setLayoutParams(params);
		    
		    imageLoader.DisplayImage(url, thumb_image);
        } else thumb_image.setVisibility(View.GONE);
        
        // With buttons below, the title area takes the title background, or white when none is
        // set.
        if (menuButtonsBelow) {
        	RelativeLayout tit = (RelativeLayout) vi.findViewById(R.id.tit);
        	if(tit != null) {
        		if (rbackcolor != null) tit.setBackgroundColor(UserFunctions.getColor(rbackcolor));
        		else tit.setBackgroundColor(Color.WHITE);
        	}

	        RelativeLayout buttons = (RelativeLayout)vi.findViewById(R.id.buttonsbelow);
	        TextView back = (TextView)vi.findViewById(R.id.backgroundbuttonsbelow);
	        TextView num = (TextView)vi.findViewById(R.id.num);
	        
	        // The counter, price and discount are filled only when both the button strip and the
	        // counter exist in the layout.
	        if(buttons != null) {
		        if(num != null) {
			        if(back != null) {
			        	back.setBackgroundColor(UserFunctions.getColor(rrowbackcolor));
			        }
			        buttons.setBackgroundColor(UserFunctions.getColor(rrowbackcolor));
			        subtittle.setVisibility(View.VISIBLE); 
			        subtittle.setText(subtitle);
			        num.setTextColor(price.getCurrentTextColor());
			        // Parsing Ordered before printing it removes leading zeros and throws on text
			        // that is not a number.
			        num.setText("" + Integer.parseInt(row.get("Ordered").toString()));
			    	if (priceSize > 0) num.setTextSize(priceSize);
			        price.setText(settings.getString("valuta", "") + " " + row.get("Price").toString());
			        TextView disc = (TextView)vi.findViewById(R.id.disc);
			        // The discount is the percent change from Priceof to Price with separators
			        // removed. For example, "4,50" and "6,00" become 450 and 600, giving (450 -
			        // 600) / 600 * 100 = -25 and the text "-25%". Both prices need the same number
			        // of decimals for this ratio to hold.
			        String desc = row.get("Priceof").toString();
		    		if(!desc.equals("")) {
		    			String price1 = row.get("Price").toString();
		    			desc = desc.replace(",", "").replace(".", "");
		    			price1 = price1.replace(",", "").replace(".", "");
						double pric = Double.parseDouble(price1);
						double pricof = Double.parseDouble(desc);
						
						Double proc = ((pric-pricof)/ pricof)*100;
						desc = String.format("%.0f", proc) + "%";
						desc = desc.replace(".", ",");
		    		} else desc = "";
		    		
		    		disc.setText(desc);
			        disc.setTextColor(price.getCurrentTextColor());
			        if (priceSize > 0) disc.setTextSize(priceSize);
			        if(!priceFont.equals("")) {
						File f = new File("/sdcard/Fonts/" + priceFont);
						if (f.exists() && priceFont.length() > 4) {
							Typeface tf = Typeface.createFromFile(f);
							disc.setTypeface(tf);
						}
					}
			        
			    }
	        }
		    
		    // The counter shows under the same Toorder and Buttons rule as the two buttons.
		    if (num != null) {
		        if (row.get("Toorder").equals("true") && row.get("Buttons").equals("true")) 
		        	num.setVisibility(View.VISIBLE); 
			    else num.setVisibility(View.GONE);
		    }
        }
	    // Runs after all text is set, so an empty subtitle never takes space in the row.
	    if (subtittle != null) {
			if(subtittle.getText().length() == 0) subtittle.setVisibility(View.GONE);
	    }

	    // OptionList must be a JSONArray. With options, the second button is blank and disabled;
	    // without options, it shows "-" and stays enabled.
	    JSONArray jOptions = (JSONArray) row.get("OptionList");
	    if (button != null) {
	    	if(jOptions.length() > 0) {
		    	button.setEnabled(true);
		    	button1.setText("");
		    	button1.setEnabled(false);
		    } else {
		    	button.setEnabled(true);
		    	button1.setText("-");
		    	button1.setEnabled(true);
		    }
	    }
	    
        return vi;
    }
    
    /**
     * Before Jelly Bean only setBackgroundDrawable exists; from that API level on, setBackground
     * is used.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
	private static void setBg(View view, GradientDrawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        	view.setBackgroundDrawable(drawable);
        }
        else {
            view.setBackground(drawable);
        }
    }
}
