/*
 * Turns a list of submenu rows, each a map from string keys to values, into views for a list or
 * grid, styling every row from the "SETTINGS" shared preferences. getView reads those settings and
 * picks an icon file by icon type. It builds gradient backgrounds that can cycle through up to
 * five color sets by row position, then uses a split row, a plain row, a square grid cell or an
 * alternating block layout. Last, it sets the localized title, greys out empty or inactive rows,
 * loads icons through ImageLoaderColor and appends counters that differ for admin users. isEnabled
 * reads the same row keys to decide which rows accept taps.
 */
package nl.daldeto.dinerapp.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.R;

/**
 * Adapter whose rows are the caller's maps. It reads the key names file, file1, file2, file4, en,
 * nl, du, parent, id, number, subcatnum, children and pos, so each row map must supply the ones
 * its path reaches.
 */
public class CustomGridSub extends BaseAdapter {
	private Context mContext;
	/**
	 * Row data shared with the caller by reference. getCount reads its size on each call, so later
	 * changes show once the widget asks again.
	 */
	private final ArrayList<HashMap<String, Object>> list;
	/**
	 * Public so callers can reach the same loader; getView hands it every icon and row-image URL.
	 */
	public ImageLoaderColor imageLoader;
	/**
	 * Reassigned from the user's "lang" detail on each getView call and used to choose the title
	 * key.
	 */
	private String lang;
	/**
	 * Created anew on each getView call and used for user details and the company record lookup.
	 */
	DatabaseHandler db;

	/**
	 * Keeps the given context for inflating views and reading preferences. The image loader gets
	 * the application context instead.
	 */
	public CustomGridSub(Context c, ArrayList<HashMap<String, Object>> list) {
		mContext = c;
		this.list = list;
		imageLoader = new ImageLoaderColor(c.getApplicationContext());
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * Always returns null, so callers cannot get row data through the adapter and must use the
	 * list they passed in.
	 */
	public Object getItem(int position) {
		return null;
	}

	/**
	 * The row position doubles as its id, so ids are not stable if the list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returning false makes the list widget ask isEnabled for each row, which lets some rows
	 * refuse taps.
	 */
	@Override public boolean areAllItemsEnabled() {
        return false;
    } 

    @Override public boolean isEnabled(int position) {
    	HashMap<String, Object> item = list.get(position);
        // Enabled when the row has subcategories, a nonzero number or children, or has id "169".
        // For example, subcatnum "0", number "0", children "false" and id "12" give false. A
        // missing key makes get return null and the equals call throw.
        return (!item.get("subcatnum").equals("0") || !item.get("number").equals("0") || item.get("children").equals("true") || item.get("id").equals("169"));
    }

	/**
	 * Builds a fresh view on every call without reusing convertView, so each row's styling depends
	 * only on its position, its map and the current preferences. Settings strings are read with a
	 * null default. Any key that is later parsed with parseInt or compared with equals must be
	 * set, or the call throws.
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	@SuppressLint("NewApi") public View getView(int position, View convertView, ViewGroup parent) {
		View grid;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		grid = new View(mContext);
		
		// Mode 0 is private mode. Every value below is read again on each call, so a changed
		// setting shows on the next redraw.
		SharedPreferences sp = mContext.getSharedPreferences("SETTINGS", 0);
		String color = sp.getString("submenutitle", null);
		String background = sp.getString("submenuback", null);
		String background1 = sp.getString("submenuback1", null);
		String colors = sp.getString("submenuicon", null);
		String tintcolor = sp.getString("tintcolor", null);
		String typeicon = sp.getString("typeiconsubmenu", null);
		String type = sp.getString("typesubmenu", null);
		String rowimage = sp.getString("submenubackgroundimagerow", null);
		// Upper bound on how many alternating color sets take part in the position cycle below. A
		// value of 0 or less turns the cycle off.
		int number = Integer.parseInt(sp.getString("submenunumbercolors", null));
		int tables = sp.getInt("table", 0);
		// Counters for the badge suffixes appended near the end. A value of 0 adds no suffix.
		int locations = sp.getInt("orderslocation", 0);
		int picks = sp.getInt("orderspick", 0);
		int delivers = sp.getInt("ordersdeliver", 0);
		int others = sp.getInt("ordersother", 0);
		int saldo = sp.getInt("saldo", 0);
		int saldos = sp.getInt("saldosilver", 0);
		int revenue = sp.getInt("revenue", 0);
		int reservations = sp.getInt("reservations", 0);
		int reminder = sp.getInt("reminder", 0);
		int invopen = sp.getInt("invoiceopen", 0);
		int invpay = sp.getInt("invoicepaid", 0);
		int invnotpay = sp.getInt("invoicenotpaid", 0);
		// Any string other than "true", ignoring case, gives false, including a missing key.
		Boolean showimage = Boolean.valueOf(sp.getString("submenushowimagebackground", null));
		int imageheight = Math.round(UserFunctions.dipToPixels(mContext, Integer.parseInt(sp.getString("submenuimageheight", null))));
		// Inner spacing is a quarter of the icon size. For example, 80 px gives a margin of 20 px
		// and a plain row height of 80 + 2*20 = 120 px.
		int margin = imageheight / 4;
		
		db = new DatabaseHandler(mContext);
		HashMap<String, String> user = db.getUserDetails();
		// Throws if the stored user details lack "lang"; the value later picks the en, nl or du
		// title.
		lang = user.get("lang").toString();
				
		HashMap<String, Object> current = list.get(position);
		
		// Icon type chooses the row's image key: "0" clears it, "1" uses file1, "2" and "3" both
		// use file2, "4" uses file4, and any other value keeps file.
		String file = current.get("file").toString();
		if (typeicon.equals("0")) {
			file = "";
		}
		if (typeicon.equals("1")) {
			file = current.get("file1").toString();
		}
		if (typeicon.equals("2")) {
			file = current.get("file2").toString();
		}
		if (typeicon.equals("3")) {
			file = current.get("file2").toString();
		}
		if (typeicon.equals("4")) {
			file = current.get("file4").toString();
		}
		
		// Setting value "1" turns the gradients sideways; anything else keeps them vertical. The
		// split gradient has its own flag.
		GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
		if (sp.getString("submenugradient", null).equals("1")) {
			orientation = GradientDrawable.Orientation.LEFT_RIGHT;
		}
		GradientDrawable.Orientation orientation2 = GradientDrawable.Orientation.TOP_BOTTOM;
		if (sp.getString("submenusplitgradient", null).equals("1")) {
			orientation2 = GradientDrawable.Orientation.LEFT_RIGHT;
		}
		// Value 1 selects the two-pane split layout inside the type "1" row style.
		int split = Integer.parseInt(sp.getString("submenusplit", null));
		GradientDrawable gd = null;
		int border;
			// Type "1" is the horizontal row style; every other type falls to the grid cell branch
			// further down.
			if (type.equals("1")) {
			    int color1 = 0;
				gd = new GradientDrawable(
						orientation,
						new int[] { Integer.parseInt(background, 16)-16777216, Integer.parseInt(background1, 16)-16777216 });
				// "00000000" would parse to 0 and become opaque black after the subtraction, so it
				// is treated as fully transparent instead.
				if (background != null && background.equals("00000000")) {
					gd = new GradientDrawable(
							orientation,
							new int[] { 0, 0});
				}
				// The last non-empty listbackcolorN sets the cycle length N, capped by number. For
				// example, sets 1 to 3 filled with number 5 give 3, and with number 2 give 2.
				if (!sp.getString("listbackcolor1", null).equals("")) {
					color1 = 1;
					color1 = Math.min(color1, number);
				}
				if (!sp.getString("listbackcolor2", null).equals("")) {
					color1 = 2;
					color1 = Math.min(color1, number);
				}
				if (!sp.getString("listbackcolor3", null).equals("")) {
					color1 = 3;
					color1 = Math.min(color1, number);
				}
				if (!sp.getString("listbackcolor4", null).equals("")) {
					color1 = 4;
					color1 = Math.min(color1, number);
				}
				if (!sp.getString("listbackcolor5", null).equals("")) {
					color1 = 5;
					color1 = Math.min(color1, number);
				}
				
				// Position modulo the cycle length picks the color set and its matching text
				// color. With a length of 3, position 7 gives 1 and uses listbackcolor2 and
				// listtextcolor2. When the cycle is off, the gradient from submenuback and
				// submenuback1 stays.
				if (color1 > 0 && position % color1 == 0) {
					gd = new GradientDrawable(
							orientation,
							new int[] { UserFunctions.getColor(sp.getString("listbackcolor1", null)), UserFunctions.getColor(sp.getString("listbackcolor1", null)) });
					color = sp.getString("listtextcolor1", null);
				}
				if (color1 > 0 && position % color1 == 1) {
					gd = new GradientDrawable(
							orientation,
							new int[] { UserFunctions.getColor(sp.getString("listbackcolor2", null)), UserFunctions.getColor(sp.getString("listbackcolor2", null)) });
					color = sp.getString("listtextcolor2", null);
				}
				if (color1 > 0 && position % color1 == 2) {
					gd = new GradientDrawable(
							orientation,
							new int[] { UserFunctions.getColor(sp.getString("listbackcolor3", null)), UserFunctions.getColor(sp.getString("listbackcolor3", null)) });
					color = sp.getString("listtextcolor3", null);
				}
				if (color1 > 0 && position % color1 == 3) {
					gd = new GradientDrawable(
							orientation,
							new int[] { UserFunctions.getColor(sp.getString("listbackcolor4", null)), UserFunctions.getColor(sp.getString("listbackcolor4", null)) });
					color = sp.getString("listtextcolor4", null);
				}
				if (color1 > 0 && position % color1 == 4) {
					gd = new GradientDrawable(
							orientation,
							new int[] { UserFunctions.getColor(sp.getString("listbackcolor5", null)), UserFunctions.getColor(sp.getString("listbackcolor5", null)) });
					color = sp.getString("listtextcolor5", null);
				}
				
				// Rounds the corners only when the setting equals "1". This call and the later
				// setStroke change the shared gd object used by whichever pane or row it backs.
				if (sp.getString("submenucorner", null).equals("1")) {
					gd.setCornerRadius(10);
				}
				
				if (split == 1) {
					// Split row: the left pane gets its own gradient (gd1) and the right pane gets
					// gd.
					grid = inflater.inflate(R.layout.grid_single_horizontal_split, null);
					String color2 = sp.getString("submenusplitcolor", null);
					String color3 = sp.getString("submenusplitcolor1", null);
					
					// A margin other than "0" sets the width in pixels of the spacer between the
					// two panes.
					if (!sp.getString("listsplitmargin", null).equals("0")) {
						int margint = Integer.parseInt(sp.getString("listsplitmargin", null));
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(margint, ViewGroup.LayoutParams.MATCH_PARENT);
				    	LinearLayout between = (LinearLayout) grid.findViewById(R.id.between);
				    	between.setLayoutParams(param);
				    }
					
					boolean overlay = false;
					if (typeicon.equals("3")) {
						overlay = true;
					}
					// Base colors of the left pane come from the split color pair, with the same
					// hex-to-opaque subtraction as above.
					GradientDrawable gd1 = new GradientDrawable(
							orientation2,
							new int[] { Integer.parseInt(color2, 16)-16777216, Integer.parseInt(color3, 16)-16777216 });
					// Same cycle rule as for the main background, using listsplitbackcolor1 to 5.
					// These entries change only the pane color, not the title color, and they use
					// the main orientation rather than the split one.
					int color4 = 0;
					if (!sp.getString("listsplitbackcolor1", null).equals("")) {
						color4 = 1;
						color4 = Math.min(color4, number);
					}
					if (!sp.getString("listsplitbackcolor2", null).equals("")) {
						color4 = 2;
						color4 = Math.min(color4, number);
					}
					if (!sp.getString("listsplitbackcolor3", null).equals("")) {
						color4 = 3;
						color4 = Math.min(color4, number);
					}
					if (!sp.getString("listsplitbackcolor4", null).equals("")) {
						color4 = 4;
						color4 = Math.min(color4, number);
					}
					if (!sp.getString("listsplitbackcolor5", null).equals("")) {
						color4 = 5;
						color4 = Math.min(color4, number);
					}
					
					if (color4 > 0 && position % color4 == 0) {
						gd1 = new GradientDrawable(
								orientation,
								new int[] { UserFunctions.getColor(sp.getString("listsplitbackcolor1", null)), UserFunctions.getColor(sp.getString("listsplitbackcolor1", null)) });
					}
					if (color4 > 0 && position % color4 == 1) {
						gd1 = new GradientDrawable(
								orientation,
								new int[] { UserFunctions.getColor(sp.getString("listsplitbackcolor2", null)), UserFunctions.getColor(sp.getString("listsplitbackcolor2", null)) });
					}
					if (color4 > 0 && position % color4 == 2) {
						gd1 = new GradientDrawable(
								orientation,
								new int[] { UserFunctions.getColor(sp.getString("listsplitbackcolor3", null)), UserFunctions.getColor(sp.getString("listsplitbackcolor3", null)) });
					}
					if (color4 > 0 && position % color4 == 3) {
						gd1 = new GradientDrawable(
								orientation,
								new int[] { UserFunctions.getColor(sp.getString("listsplitbackcolor4", null)), UserFunctions.getColor(sp.getString("listsplitbackcolor4", null)) });
					}
					if (color4 > 0 && position % color4 == 4) {
						gd1 = new GradientDrawable(
								orientation,
								new int[] { UserFunctions.getColor(sp.getString("listsplitbackcolor5", null)), UserFunctions.getColor(sp.getString("listsplitbackcolor5", null)) });
					}
					
					// Checked after the cycle, so a transparent split color overrides any cycled
					// left-pane color.
					if (color2 != null && color2.equals("00000000")) {
						gd1 = new GradientDrawable(
								orientation,
								new int[] { 0, 0});
					}
					if (sp.getString("submenucorner", null).equals("1")) {
						gd1.setCornerRadius(10);
					}		
					
					LinearLayout left = (LinearLayout) grid.findViewById(R.id.left);
					// Border width in pixels and hex border color for the left pane. The right
					// pane uses submenuborder and submenubordercolor below.
					gd1.setStroke(Integer.parseInt(sp.getString("submenusplitborder", null)), Integer.parseInt(sp.getString("submenusplitbordercolor", null), 16)-16777216); 
					UserFunctions.setBg(left, gd1);			
					RelativeLayout right =  (RelativeLayout) grid.findViewById(R.id.right);
					border = Integer.parseInt(sp.getString("submenuborder", null)); 
					gd.setStroke(border, Integer.parseInt(sp.getString("submenubordercolor", null), 16)-16777216);
					UserFunctions.setBg(right, gd);
					LinearLayout Fav  = (LinearLayout) grid.findViewById(R.id.fav);
					Fav.setBackgroundColor(Integer.parseInt(sp.getString("submenubackgroundcolor", null), 16)-16777216);
					
				} else {

					// Plain row: a transparent main color makes gd clear. Otherwise gd keeps any
					// cycled color chosen above.
					if (background != null && background.equals("00000000")) {
						gd = new GradientDrawable(
								orientation,
								new int[] { 0, 0});
					}
					// A two-color gradient is rebuilt only when the two colors differ and fewer
					// than two cycle sets are allowed. This overrides both the transparent check
					// and any single cycled color.
					if (!background.equals(background1) && number < 2) {
						gd = new GradientDrawable(
								orientation,
								new int[] { Integer.parseInt(background, 16)-16777216, Integer.parseInt(background1, 16)-16777216 });
						if (sp.getString("submenucorner", null).equals("1")) {
							gd.setCornerRadius(10);
						}				
					}
					grid = inflater.inflate(R.layout.grid_single_horizontal, null);
					border = Integer.parseInt(sp.getString("submenuborder", null)); 
					gd.setStroke(border, Integer.parseInt(sp.getString("submenubordercolor", null), 16)-16777216);
					// With a background image enabled, the row itself gets no gradient. The image
					// view is later sized to fill it instead.
					if (!showimage) {
						UserFunctions.setBg(grid, gd);
					}
				}
			} else {
				// Grid cell style: the gradient fills the whole cell and uses the same color cycle
				// as the row style.
				grid = inflater.inflate(R.layout.grid_single, null);
				
				gd = new GradientDrawable(
				        orientation,
				        new int[] {Integer.parseInt(background, 16)-16777216, Integer.parseInt(background1, 16)-16777216});
					
				int color1 = 0;
				if (!sp.getString("listbackcolor1", null).equals("")) {
					color1 = 1;
					color1 = Math.min(color1, number);
				}
				if (!sp.getString("listbackcolor2", null).equals("")) {
					color1 = 2;
					color1 = Math.min(color1, number);
				}
				if (!sp.getString("listbackcolor3", null).equals("")) {
					color1 = 3;
					color1 = Math.min(color1, number);
				}
				if (!sp.getString("listbackcolor4", null).equals("")) {
					color1 = 4;
					color1 = Math.min(color1, number);
				}
				if (!sp.getString("listbackcolor5", null).equals("")) {
					color1 = 5;
					color1 = Math.min(color1, number);
				}
				
				if (color1 > 0 && position % color1 == 0) {
					gd = new GradientDrawable(
							orientation,
							new int[] { UserFunctions.getColor(sp.getString("listbackcolor1", null)), UserFunctions.getColor(sp.getString("listbackcolor1", null)) });
					color = sp.getString("listtextcolor1", null);
				}
				if (color1 > 0 && position % color1 == 1) {
					gd = new GradientDrawable(
							orientation,
							new int[] { UserFunctions.getColor(sp.getString("listbackcolor2", null)), UserFunctions.getColor(sp.getString("listbackcolor2", null)) });
					color = sp.getString("listtextcolor2", null);
				}
				if (color1 > 0 && position % color1 == 2) {
					gd = new GradientDrawable(
							orientation,
							new int[] { UserFunctions.getColor(sp.getString("listbackcolor3", null)), UserFunctions.getColor(sp.getString("listbackcolor3", null)) });
					color = sp.getString("listtextcolor3", null);
				}
				if (color1 > 0 && position % color1 == 3) {
					gd = new GradientDrawable(
							orientation,
							new int[] { UserFunctions.getColor(sp.getString("listbackcolor4", null)), UserFunctions.getColor(sp.getString("listbackcolor4", null)) });
					color = sp.getString("listtextcolor4", null);
				}
				if (color1 > 0 && position % color1 == 4) {
					gd = new GradientDrawable(
							orientation,
							new int[] { UserFunctions.getColor(sp.getString("listbackcolor5", null)), UserFunctions.getColor(sp.getString("listbackcolor5", null)) });
					color = sp.getString("listtextcolor5", null);
				}
				
				// Here the transparent check runs after the cycle, so "00000000" wins over any
				// cycled color, unlike the type "1" branch, where it runs first.
				if (background != null && background.equals("00000000")) {
					gd = new GradientDrawable(
							orientation,
							new int[] { 0, 0});
				}
				
				border = Integer.parseInt(sp.getString("submenuborder", null)); 
				gd.setStroke(border, Integer.parseInt(sp.getString("submenubordercolor", null), 16)-16777216);
				UserFunctions.setBg(grid, gd);
			}
		
		//block
		TextView titlePreviousView = (TextView) grid.findViewById(R.id.grid_text);
		Boolean block = sp.getBoolean("submenublock", false);
		if (block) {
			 // Even and odd positions alternate between two block layouts.
			 if (position%2==0) {
	            grid = inflater.inflate(R.layout.layout_item_block, null);
	       	 } else {
			    grid = inflater.inflate(R.layout.layout_item_block2, null);
	          }
			 titlePreviousView = (TextView) grid.findViewById(R.id.title);
		}

		// An empty color string keeps the layout's text color. The color may come from a cycled
		// listtextcolorN set above.
		if (!color.equals("")) {
			titlePreviousView.setTextColor(Integer.parseInt(color, 16)-16777216);
		}
		
		final TextView titleView = titlePreviousView;
		final ImageView img = (ImageView) grid.findViewById(R.id.imgrow);
		
		// A custom font is loaded only if the named file exists under /sdcard/Fonts, the name is
		// longer than four characters, and read permission is granted.
		if (!sp.getString("submenutitlesfont", null).equals("")) {
			File fontFile = new File("/sdcard/Fonts/" + sp.getString("submenutitlesfont", null));
			if (fontFile.exists() && sp.getString("submenutitlesfont", null).length() > 4 && UserFunctions.readFilePermission(mContext)) {
				Typeface myNewFont = Typeface.createFromFile(fontFile);
				titleView.setTypeface(myNewFont);
			}
		}
		
		// A size of 0 or less keeps the layout's text size. The value passes straight to
		// setTextSize, whose default unit is scaled pixels.
		if (Integer.parseInt(sp.getString("submenutitlesfontsize", null)) > 0) {
			titleView.setTextSize(Integer.parseInt(sp.getString("submenutitlesfontsize", null)));
		}
		
		ImageView imageView = (ImageView) grid.findViewById(R.id.grid_image);
		if (!block) {
			// Sizing for the row style. Title and row-image views share one params object whose
			// height is icon plus both margins.
			if (type.equals("1")) {
				ViewGroup.LayoutParams param;
		        LinearLayout.LayoutParams param1;
		        
		        param = titleView.getLayoutParams();
		        param.height = imageheight + margin*2;
		        titleView.setPadding(margin , 0, margin, 0);
		        titleView.setLayoutParams(param);
		        img.setLayoutParams(param);
		        
				// The split layout gives the icon a square of imageheight with margin on all
				// sides, or with a background image a square of imageheight + 2*margin inset by
				// the border.
				if (split == 1) {
					param1 = new LinearLayout.LayoutParams(imageheight, imageheight);
					param1.setMargins(margin, margin, margin, margin);
					imageView.setLayoutParams(param1);
					boolean overlay = false;
					if (typeicon.equals("4")) {
						overlay = true;
					}
					if (showimage) {
						param1 = new LinearLayout.LayoutParams(imageheight + margin*2, imageheight + margin*2);
						param1.setMargins(border, border, border, border);
						imageView.setLayoutParams(param1);
					}
					
					RelativeLayout.LayoutParams param3 = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
				    param3.setMargins(15, 0, 0, 0);
				    titleView.setLayoutParams(param3);
				    img.setLayoutParams(param3);
				} else {
					RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(imageheight, imageheight);
					param2.setMargins(margin, margin, margin, margin);
					imageView.setLayoutParams(param2);
					
					// The background image spans the row width, and its height is the row height
					// minus the border on both edges. For example, 80 + 40 - 2*2 = 116 px.
					if (showimage) {
						RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageheight + margin*2 - border*2);
						param3.setMargins(border, border, border, border);
						imageView.setLayoutParams(param3);
					} else {
						if (typeicon.equals("4")) {
							RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(imageheight + margin*2, imageheight + margin*2);
							param3.setMargins(0, 0, 20, 0);
							imageView.setLayoutParams(param3);
						}
					}
					
					RelativeLayout.LayoutParams param3 = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
					// Leaves room for the icon left of the title: imageheight + 2*margin + 10 px.
					// For example, 80 + 40 + 10 = 130 px. Image position 0 keeps only the margin.
					if (typeicon.equals("4") && !showimage) {
						param3.setMargins(imageheight + margin*2 + 10, 0, 0, 0);
					} else {
						if (Integer.parseInt(sp.getString("submenuimageposition", null)) == 0) {
							param3.setMargins(margin, 0, 0, 0);
						}
						if (Integer.parseInt(sp.getString("submenuimageposition", null)) == 1) {
							param3.setMargins(imageheight + margin*2 + 10 , 0, 0, 0);
						}
					}
				    titleView.setLayoutParams(param3);
				    img.setLayoutParams(param3);
				}
			} else {
				// Grid cell sizing starts from the full display width in pixels.
				Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int width = size.x;
				
				int margin_left = Math.round(UserFunctions.dipToPixels(mContext.getApplicationContext(), 10));
				int margin_right = Math.round(UserFunctions.dipToPixels(mContext.getApplicationContext(), 10));
				int padding = Math.round(UserFunctions.dipToPixels(mContext.getApplicationContext(), 3));
				// Usable width drops 10 dp on each side plus 3 dp of padding twice. Cells are then
				// that width divided by the per-row count subnumberrow.
				width = width - margin_left - margin_right - padding*2; 
				int rowlist = sp.getInt("subnumberrow", 0);
				if (Integer.parseInt(sp.getString("submenutitlesfontsize", null)) > 0) {
					titleView.setTextSize(Integer.parseInt(sp.getString("submenutitlesfontsize", null)));
					ViewGroup.LayoutParams param = imageView.getLayoutParams();
			        // With a title shown, the icon is a square of width/(rowlist*1.5). For
			        // example, 1000 px and 3 per row give a 222 px icon in a 333 px cell.
			        param.width = (int)(width / (rowlist * 1.5));
			        param.height = param.width;
			        imageView.setLayoutParams(param);
				} else {
			        // With no title size set, the title and row image are hidden and the icon
			        // takes a third of the usable width.
			        titleView.setVisibility(View.GONE);
					img.setVisibility(View.GONE);
					imageView.setLayoutParams(new RelativeLayout.LayoutParams((width / 3), (width / 3)));
					imageView.setPadding(5, 5, 5, 5);
				}
				
				RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
				// The title sits 15 px below the border for position 0, centered vertically for 1,
				// or 15 px above the bottom for 2. For example, a 333 px cell and a 40 px title
				// give a top margin of 166 - 20 = 146.
				if (Integer.parseInt(sp.getString("start6imageposition", null)) == 0) {
				    param2.setMargins(0, border + 15, 0, 0);
				}														
				// measure(0, 0) asks for the title's unconstrained size so its height is known
				// before the view is laid out.
				titleView.measure(0, 0);
				int titelHeight = titleView.getMeasuredHeight();
				if (Integer.parseInt(sp.getString("start6imageposition", null)) == 1) {
				    param2.setMargins(0, ((width / rowlist) / 2) - (titelHeight / 2), 0, 0);
				}
				if (Integer.parseInt(sp.getString("start6imageposition", null)) == 2) {
				    param2.setMargins(0, ((width / rowlist) - 15 - titelHeight - border), 0, 0);
				}
				titleView.setLayoutParams(param2);
				img.setLayoutParams(param2);
				if (showimage) {
					RelativeLayout.LayoutParams param3 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
					// The background image fills the cell less the border on both sides. With icon
					// type "4" it is inset by the border; otherwise it is inset by a fifth of the
					// cell, so 333 px gives 66 px.
					param3.width = (width / rowlist) - border*2;
					param3.height = param3.width;
					if (typeicon.equals("4")) {
						param3.setMargins(border, border, border, border);
					} else {
						int shadowwidth = (width / rowlist) / 5;
						param3.setMargins(shadowwidth, shadowwidth, shadowwidth, shadowwidth);
					}
					imageView.setLayoutParams(param3);
				}
				// Forces a square cell of width/rowlist so the grid rows stay even.
				grid.setLayoutParams(new AbsListView.LayoutParams(width / rowlist, width / rowlist));
			}
		}
		
		// Both branches choose the title by language: "nl" uses key nl, "de" uses key du, and
		// anything else keeps en.
		if (current.get("parent").equals("0")) {
			titleView.setText(current.get("en").toString());
			if (lang.equals("nl")){
				titleView.setText(current.get("nl").toString());
			}
			if (lang.equals("de")){
				titleView.setText(current.get("du").toString());
			}
		} else {
			titleView.setText(current.get("en").toString());
			if (lang.equals("nl")){
				titleView.setText(current.get("nl").toString());
			}
			if (lang.equals("de")){
				titleView.setText(current.get("du").toString());
			}
			
			// Child rows show their count when number is above 1, is not -1 and the row has no
			// children. For example, number "4" makes "Soup" read "Soup (4)".
			if (!current.get("number").equals("-1") && !current.get("children").equals("true") && Integer.parseInt(current.get("number").toString()) > 1) {
				titleView.setText(titleView.getText() + " (" + current.get("number").toString() + ")");
			}
		}
		
		if (!block) {
			
			// Rows with no subcategories and a zero number get a greyscale icon, except under
			// parents "57" and "194".
			if (!current.get("parent").equals("57") && !current.get("parent").equals("194")) {
				if (current.get("subcatnum").equals("0") && current.get("number").equals("0")) {
					ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);

                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    imageView.setColorFilter(filter);
				}
			}
			// Number "-1" marks a row inactive: the icon turns grey and the localized inactive
			// label is appended.
			if (current.get("number").equals("-1")) {
				ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
				titleView.setText(titleView.getText() + " (" + mContext.getResources().getString(R.string.inactive)+")");
				ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
				imageView.setColorFilter(filter);
			}
			
			// Row "91" turns grey when the user's company record has an empty map value.
			if (current.get("id").equals("91")) {
				HashMap<String, String> parc = db.getParcWithId(user.get("companyid"));
				String mapid = parc.get("map").toString();
				if (mapid.equals("")) {
					ColorMatrix matrix = new ColorMatrix();
	                matrix.setSaturation(0);
					ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
					imageView.setColorFilter(filter);
				}
			}
			
	        String url = UserFunctions.getUrl(file);
			
			// Icon type "3" tints the loaded image with the submenuicon color. The other types
			// load it untinted.
			boolean overlay = false;
			if (typeicon.equals("3")) {
				overlay = true;
			}
			
			if (typeicon.equals("3")) {
				if (url != null) {
					if (type.equals("1") && colors.equals("")) {
						// With no tint set in the row style, the title's current text color
						// becomes the tint. For example, 0xFF336699 masked to 24 bits formats as
						// "336699".
						colors = String.format("%06X", 0xFFFFFF & titleView.getCurrentTextColor());
					}
					imageLoader.DisplayImage(url, imageView, colors);
				}
			} else if (typeicon.equals("20"))  {
				// Type "20" hides the icon and edits the title's existing margin params in place
				// so the text starts 10 px in.
				imageView.setVisibility(View.GONE);
				ViewGroup.MarginLayoutParams param2 = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
				param2.setMargins(10, 0, 0, 0);
			} else {
				if (url != null) {
					imageLoader.DisplayImage(url, imageView, null);
				}
			}
			
			// When a whole-menu background image is set, the fav container becomes transparent so
			// that image shows through.
			if (!sp.getString("submenubackgroundimage", null).equals("")) {
				LinearLayout background_grid = (LinearLayout) grid.findViewById(R.id.fav);
				if (background_grid != null) {
					int colore = mContext.getResources().getColor(R.color.trans);
					background_grid.setBackgroundColor(colore);
				}
			}
			
			// Both an empty value and the literal string "null" mean no per-row image.
			if (!rowimage.equals("") && !rowimage.equals("null")) {
		        url = UserFunctions.getUrl(rowimage);
				imageLoader.DisplayImage(url, img, null);
			}
		}
		
		// These two panes exist only in the block layouts; the lookups return null in the other
		// layouts.
		LinearLayout rightBlock = (LinearLayout) grid.findViewById(R.id.rightblock);
		LinearLayout leftBlock = (LinearLayout) grid.findViewById(R.id.leftblock);
		
		// Block rows clear the layout's extra text fields and drop the view's own background, so
		// only the two panes carry color.
		if (block) {
			((TextView) grid.findViewById(R.id.subtitle)).setText("");
			((TextView) grid.findViewById(R.id.km)).setText("");
			((TextView) grid.findViewById(R.id.price)).setText("");
			grid.setBackgroundColor(Color.TRANSPARENT);
			
			// Even rows paint the left pane with listbackcolor1 and the right pane with
			// listtextcolor1. Odd rows use the pair from set 2 with the panes swapped. Nothing is
			// painted when that set's back color is empty.
			if (position%2==0) {
				 if (!sp.getString("listbackcolor1", null).equals("")) {
					 GradientDrawable gd2 = new GradientDrawable(
								orientation,
								new int[] { UserFunctions.getColor(sp.getString("listbackcolor1", null)), UserFunctions.getColor(sp.getString("listbackcolor1", null)) });
					 GradientDrawable gd3 = new GradientDrawable(
								orientation,
								new int[] { UserFunctions.getColor(sp.getString("listtextcolor1", null)), UserFunctions.getColor(sp.getString("listtextcolor1", null)) });
					 titleView.setTextColor(Integer.parseInt(sp.getString("listtextcolor1", null), 16)-16777216);
					 if (sp.getString("submenucorner", null).equals("1")) {
							gd2.setCornerRadius(10);
							gd3.setCornerRadius(10);
					  }
					 border = Integer.parseInt(sp.getString("submenuborder", null)); 
					 gd2.setStroke(border, Integer.parseInt(sp.getString("submenubordercolor", null), 16)-16777216);
					 gd3.setStroke(border, Integer.parseInt(sp.getString("submenubordercolor", null), 16)-16777216);
						
					 UserFunctions.setBg(leftBlock, gd2);
					 UserFunctions.setBg(rightBlock, gd3);
				}
			} else {
				if (!sp.getString("listbackcolor2", null).equals("")) {
					GradientDrawable gd2 = new GradientDrawable(
							orientation,
							new int[] { UserFunctions.getColor(sp.getString("listtextcolor2", null)), UserFunctions.getColor(sp.getString("listtextcolor2", null)) });
					GradientDrawable gd3 = new GradientDrawable(
							orientation,
							new int[] { UserFunctions.getColor(sp.getString("listbackcolor2", null)), UserFunctions.getColor(sp.getString("listbackcolor2", null)) });
					titleView.setTextColor(Integer.parseInt(sp.getString("listbackcolor2", null), 16)-16777216);
					if (sp.getString("submenucorner", null).equals("1")) {
						gd2.setCornerRadius(10);
						gd3.setCornerRadius(10);
					}
					border = Integer.parseInt(sp.getString("submenuborder", null)); 
					gd2.setStroke(border, Integer.parseInt(sp.getString("submenubordercolor", null), 16)-16777216);
					gd3.setStroke(border, Integer.parseInt(sp.getString("submenubordercolor", null), 16)-16777216);
					
					UserFunctions.setBg(leftBlock, gd3);
					UserFunctions.setBg(rightBlock, gd2);
				}
			}
		}

		// Admins and other users see counters on different item ids. Each counter is appended only
		// when it is above zero, for example "Tables (3)".
		if (user.get("isadmin").equals("true")) {
			if (current.get("id").equals("6396")) {
				if (tables > 0) {
					titleView.setText(titleView.getText() + " (" + tables + ")");
				}
			}
			if (current.get("id").equals("6401")) {
				if (saldo > 0) {
					titleView.setText(titleView.getText() + " (" + saldo + ")");
				}
			}
			if (current.get("id").equals("6402")) {
				if (saldos > 0) {
					titleView.setText(titleView.getText() + " (" + saldos + ")");
				}
			}
			if (current.get("id").equals("6392")) {
				if (delivers > 0) {
					titleView.setText(titleView.getText() + " (" + delivers + ")");
				}
			}
			if (current.get("id").equals("6390")) {
				if (locations > 0) {
					titleView.setText(titleView.getText() + " (" + locations + ")");
				}
			}
			if (current.get("id").equals("6391")) {
				if (picks > 0) {
					titleView.setText(titleView.getText() + " (" + picks + ")");
				}
			}
			if (current.get("id").equals("7421")) {
				if (others > 0) {
					titleView.setText(titleView.getText() + " (" + others + ")");
				}
			}
			if (current.get("id").equals("6406")) {
				if (revenue > 0) {
					titleView.setText(titleView.getText() + " (" + revenue + ")");
				}
			}
			if (current.get("id").equals("7418")) {
				if (reservations > 0) {
					titleView.setText(titleView.getText() + " (" + reservations + ")");
				}
			}
			
			// The first child (pos "1") under some counter items repeats its parent's count.
			if (current.get("parent").equals("6390") && current.get("pos").equals("1")) {
				if (locations > 0) {
					titleView.setText(titleView.getText() + " (" + locations + ")");
				}
			}
			if (current.get("parent").equals("6391") && current.get("pos").equals("1")) {
				if (picks > 0) {
					titleView.setText(titleView.getText() + " (" + picks + ")");
				}
			}
			if (current.get("parent").equals("6392") && current.get("pos").equals("1")) {
				if (delivers > 0) {
					titleView.setText(titleView.getText() + " (" + delivers + ")");
				}
			}
			if (current.get("parent").equals("7418") && current.get("pos").equals("1")) {
				if (reservations > 0) {
					titleView.setText(titleView.getText() + " (" + reservations + ")");
				}
			}
			if (current.get("parent").equals("7421") && current.get("pos").equals("1")) {
				if (others > 0) {
					titleView.setText(titleView.getText() + " (" + others + ")");
				}
			}
			
			if (current.get("id").equals("7428")) {
				if (invopen > 0) {
					titleView.setText(titleView.getText() + " (" + invopen + ")");
				}
			}
			if (current.get("id").equals("7429")) {
				if (reminder > 0) {
					titleView.setText(titleView.getText() + " (" + reminder + ")");
				}
			}
			if (current.get("id").equals("7430")) {
				if (invnotpay > 0) {
					titleView.setText(titleView.getText() + " (" + invnotpay + ")");
				}
			}
			if (current.get("id").equals("7431")) {
				if (invpay > 0) {
					titleView.setText(titleView.getText() + " (" + invpay + ")");
				}
			}
		} else {
			// Non-admin users get the table, balance, location, other and reservation counters on
			// their own item ids.
			if (current.get("id").equals("6403")) {
				if (tables > 0) {
					titleView.setText(titleView.getText() + " (" + tables + ")");
				}
			}
			if (current.get("id").equals("6395")) {
				if (saldo > 0) {
					titleView.setText(titleView.getText() + " (" + saldo + ")");
				}
			}
			if (current.get("id").equals("6394")) {
				if (saldos > 0) {
					titleView.setText(titleView.getText() + " (" + saldos + ")");
				}
			}
			if (current.get("id").equals("6400")) {
				if (locations > 0) {
					titleView.setText(titleView.getText() + " (" + locations + ")");
				}
			}
			if (current.get("id").equals("7422")) {
				if (others > 0) {
					titleView.setText(titleView.getText() + " (" + others + ")");
				}
			}
			if (current.get("id").equals("7419")) {
				if (reservations > 0) {
					titleView.setText(titleView.getText() + " (" + reservations + ")");
				}
			}
		}
		
		// The returned view is the last one inflated. In block mode that is the block layout,
		// which replaced the styled row built earlier.
		return grid;
	}
}
