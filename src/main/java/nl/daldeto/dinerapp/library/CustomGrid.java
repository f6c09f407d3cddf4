/*
 * Turns a list of string-keyed maps into grid tiles. Each tile is a grid_single view whose
 * colours, fonts, sizes and positions come from the "SETTINGS" shared preferences, and the JSON
 * array stored under "customcolors" can override them per item. getView reads these settings again
 * on every call and derives the tile width and height from the display width, column count,
 * margins and gaps. It then fills in the title in the user's language, the gradient background,
 * the icon and, when configured, a badge image and balance text. The user row from DatabaseHandler
 * supplies the language and the admin flag, and isEnabled with areAllItemsEnabled decides which
 * tiles accept taps.
 */
package nl.daldeto.dinerapp.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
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

import nl.daldeto.dinerapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomGrid extends BaseAdapter {

	/**
	 * The activity passed in; every preference, system service, resource and database lookup in
	 * getView goes through it.
	 */
	private Activity mContext;
	private final ArrayList<HashMap<String, Object>> list;
	/**
	 * Built once from the application context and shared by all tiles; it loads icons and tints
	 * them when given a colour string.
	 */
	public ImageLoaderColor imageLoader;
	Activity activity;
	/**
	 * Replaced by a new handler on each getView call and reused later in that same call for the
	 * parc lookup.
	 */
	DatabaseHandler db;
	/**
	 * Set to "nl" in getView and overwritten by the user's "lang" entry when one exists.
	 */
	private String lang;

	public CustomGrid(Activity c, ArrayList<HashMap<String, Object>> list) {
		this.mContext = c;
		this.list = list;
		imageLoader = new ImageLoaderColor(c.getApplicationContext());

	}

	@Override
	public int getCount() {

		return this.list.size();
	}

	/**
	 * An item is disabled only when all four hold: subcatnum is "0", number is "0", children is
	 * not "true" and id is not "169". Every map must carry these keys as strings for the
	 * comparisons to run. Example: subcatnum "0", number "0", children "false" and id "12" give
	 * false.
	 */
	public boolean isEnabled(int position) {

		HashMap<String, Object> map = this.list.get(position);

		if (map.get("subcatnum").equals("0") && map.get("number").equals("0")
				&& !map.get("children").equals("true")&& !map.get("id").equals("169")) {
			return false;
		}
		return true;

	}

	@Override
	public Object getItem(int arg0) {

		// getView reads items straight from the list by position, so no item object is handed out
		// here.
		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return arg0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the grid ask isEnabled for each position instead of treating every
		// tile as clickable.
		return false;
	}

	// builds the tile view for the category at this position
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// All appearance settings are read again on every call, so a preference change shows on
		// the next redraw without rebuilding the adapter.
		SharedPreferences prefs = mContext.getSharedPreferences("SETTINGS",
				Context.MODE_PRIVATE);

		String color = prefs.getString("start6title", null);
		String gradient = prefs.getString("start6back", null);
		String gradient1 = prefs.getString("start6back1", null);
		String iconcolor = prefs.getString("start6icon", null);
		String typeicon = prefs.getString("typeiconstart6", null);
		int halign = prefs.getInt("start6titlealignment", 0);
		int top = 0;
		int valign = prefs.getInt("start6titleverticalalignment", 0);
		// Vertical alignment 0, 1 and 2 become top offsets of 7 dp, 0 and -7 dp, and any other
		// value leaves 0. The offset is only used when the title sits at the top (image position
		// 0).
		if (valign == 0) {
			top = (int) UserFunctions.dipToPixels(mContext, 7);
		}
		if (valign == 1) {
			top = (int) UserFunctions.dipToPixels(mContext, 0);
		}
		if (valign == 2) {
			top = (int) UserFunctions.dipToPixels(mContext, -7);
		}
		int imageperc = prefs.getInt("start6imageheightperc", 0);
		// The image height as a fraction of the column width; a setting of 80 gives 0.8.
		double factor = imageperc / 100d;

		// Boolean.valueOf returns false for null or any text other than "true", so a missing
		// setting leaves the full-size image block skipped.
		Boolean showimage = Boolean.valueOf(prefs.getString("start6showimage",
				null));

		db = new DatabaseHandler(mContext);
		HashMap<String, String> user = db.getUserDetails();

		// Dutch is the fallback language; a missing user row or a row without "lang" keeps it.
		lang = "nl";

		if (user != null) {
			if (user.containsKey("lang")) {
				lang = user.get("lang").toString();
			}
		}

		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View gridView;

		gridView = new View(mContext);

		// Every call inflates its own grid_single view and convertView is not reused, so the
		// styling below always starts from the layout defaults.
		gridView = layoutInflater.inflate(R.layout.grid_single, null);

		WindowManager w = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width;

		Point size = new Point();
		// The full display width in pixels is the base for every tile dimension below.
		d.getSize(size);
		width = size.x;

		int gridmargin = prefs.getInt("start6marginleftright", 0);
		int gridpadding = prefs.getInt("start6paddingleftright", 0);

		gridpadding = Math.round(UserFunctions.dipToPixels(
				mContext.getApplicationContext(), gridpadding));

		int pl = Math.round(UserFunctions.dipToPixels(
				mContext.getApplicationContext(), gridmargin));
		int pr = Math.round(UserFunctions.dipToPixels(
				mContext.getApplicationContext(), gridmargin));

		// The gap between columns is stored as a numeric string in dp and converted to pixels.
		int dist = Integer.valueOf(prefs.getString("start6dist", null));
		int distdip = Math.round(UserFunctions.dipToPixels(
				mContext.getApplicationContext(), dist));

		int columns = prefs.getInt("startnumberrow", 0);

		if (columns == 1) {
			distdip = 0;
		}

		// Zero columns is treated as one, which keeps the divisions by columns below from dividing
		// by zero.
		if (columns == 0) {
			columns = 1;
		}

		// The usable width is the screen minus the outer margin on both sides, one gap between
		// each pair of columns and the inner padding on both sides. Example: 1080 px wide, 30 px
		// margins, 24 px gaps, 15 px padding and 3 columns give 1080 - 30 - 30 - 48 - 15 - 15 =
		// 942.
		int gridWidth = width - pl - pr
				- (columns - 1) * distdip
				- gridpadding - gridpadding;

		int gridHeight;

		int colwidth = gridWidth / columns;

		// Continuing the example, colwidth is 942 / 3 = 314, and an 80 percent setting makes the
		// tile 251 px high.
		gridHeight = (int) (colwidth * factor);

		int messages = prefs.getInt("chatmessages", 0);

		String fontname = prefs.getString("start6titlesfont", null);
		int fontsize = Integer.valueOf(prefs.getString("start6titlesfontsize",
				null));

		String corner = prefs.getString("start6corner", null);
		String bordercolor = prefs.getString("start6bordercolor", null);
		int border = Integer.valueOf(prefs.getString("start6border", null));

		HashMap<String, Object> map = this.list.get(position);

		try {

			// Each entry whose CatId equals this item's id replaces the style values read above,
			// and when several match the last one wins. A JSONException from a missing or mistyped
			// field ends the loop, keeping whatever was already replaced before it.
			String cl = prefs.getString("customcolors", null);

			if (cl != null) {

				JSONArray oids = new JSONArray(cl);

				for (int i = 0; i < oids.length(); i++) {

					JSONObject oid = (JSONObject) oids.get(i);

					if (map.get("id").equals(oid.getString("CatId"))) {

						gradient = oid.getString("Back");
						gradient1 = oid.getString("Back1");
						color = oid.getString("Title");
						fontname = oid.getString("TitleFont");
						fontsize = oid.getInt("TitleFontSize");
						corner = oid.getString("Corner");
						border = oid.getInt("Border");
						bordercolor = oid.getString("BorderColor");
						iconcolor = oid.getString("IconColor");

					}

				}

			}
		} catch (JSONException e) {

		}

		TextView text = (TextView) gridView.findViewById(R.id.grid_text);

		// Colours are stored as six hex digits without alpha, and subtracting 0x1000000 sets the
		// top byte to FF. Example: "FF0000" parses to 0x00FF0000, and subtracting 0x01000000 gives
		// 0xFFFF0000, opaque red.
		text.setTextColor(Integer.parseInt(color, 16) - 0x1000000);

		ImageView img = (ImageView) gridView.findViewById(R.id.grid_image);

		// A custom font is taken from /sdcard/Fonts only when the file exists, its name is longer
		// than four characters and read permission is granted. Any failure while loading it keeps
		// the layout's typeface.
		if (!fontname.equals("")) {

			File font = new File("/sdcard/Fonts/" + fontname);
			if (font.exists()) {
				if (fontname.length() > 4) {

					if (UserFunctions.readFilePermission(mContext)) {
						Typeface myfont;
						try {
							myfont = Typeface.createFromFile(font);

							text.setTypeface(myfont);
						} catch (Exception e) {

						}

					}
				}
			}

		}

		int factor1 = 1;

		// On a tablet with icon type "6", the title text size is multiplied by four.
		if (UserFunctions.getTabletType(mContext.getApplicationContext(),
				mContext)) {
			if (typeicon.equals("6")) {
				factor1 = 4;
			}
		}

		// A positive font size also makes the icon a square with sides of gridWidth / (columns *
		// 1.5), which is 209 px for the 942 px, 3-column example. A size of zero or less hides the
		// title instead.
		if (fontsize > 0) {
			text.setTextSize(fontsize * factor1);
			ViewGroup.LayoutParams params = img.getLayoutParams();

			params.height = (int) (gridWidth / (columns * 1.5));
			params.width = params.height;
			img.setLayoutParams(params);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			text.setVisibility(View.GONE);
		}

		// The title comes from the "en" entry unless the language is "nl" or "de", which use the
		// "nl" and "du" entries instead.
		if (map.get("parent").equals("0")) {
			text.setText(map.get("en").toString());
			if (lang.equals("nl")) {
				text.setText(map.get("nl").toString());
			}
			if (lang.equals("de")) {
				text.setText(map.get("du").toString());
			}

		} else {

			text.setText(map.get("en").toString());
			if (lang.equals("nl")) {
				text.setText(map.get("nl").toString());
			}
			if (lang.equals("de")) {
				text.setText(map.get("du").toString());
			}

			// Child items with a count above one get it appended, so "Name" with number "3"
			// becomes "Name (3)". Number "-1", items with children and counts of 0 or 1 show no
			// count.
			if (!map.get("number").equals("-1")
					&& !map.get("children").equals("true")
					&& Integer.parseInt(map.get("number").toString()) > 1) {
				text.setText(text.getText() + " ("
						+ map.get("number").toString() + ")");
			}

		}

		// Item 7410 loses its title while the "chatmessages" counter is positive.
		if (map.get("id").equals("7410") && messages > 0
				&& !text.getText().equals("")) {
			text.setText("");
		}

		if (halign == 0) {
			text.setGravity(Gravity.LEFT);
		}
		if (halign == 1) {
			text.setGravity(Gravity.CENTER);
		}
		if (halign == 2) {
			text.setGravity(Gravity.RIGHT);
		}

		// A saturation of zero renders the icon in greys. Items with no subcategories and a zero
		// count are greyed unless their parent is 57 or 194.
		if (!map.get("parent").equals("57")
				&& !map.get("parent").equals("194")
				&& map.get("subcatnum").equals("0") && map.get("number").equals("0")
			) {

			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0);
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
			img.setColorFilter(filter);

		}
		
		// Number "-1" greys the icon and appends the localized inactive label in brackets to the
		// title.
		if(map.get("number").equals("-1")) {
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0);
			text.setText(text.getText()+" ("+mContext.getResources().getString(R.string.inactive)+")");
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
			img.setColorFilter(filter);
		}
		
		// Item 91 looks up the parc for the user's company id and is greyed when that parc's map
		// name is empty; this step reads from the user row.
		if(map.get("id").equals("91")) {
		   HashMap<String,String> parc = db.getParcWithId(user.get("companyid"));
		   String mapname = parc.get("map");
		   if(mapname.toString().equals("")) {
			   ColorMatrix cm = new ColorMatrix();
				cm.setSaturation(0);
				ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
				img.setColorFilter(filter);
		   }
		}

		// The icon type picks the image key: "1" uses file1, "2" and "3" use file2, "4" uses file4
		// and anything else uses file. Type "6" switches to file1 further down.
		String imageurl = map.get("file").toString();

		if (typeicon.equals("1")) {
			imageurl = map.get("file1").toString();
		}

		if (typeicon.equals("2")) {
			imageurl = map.get("file2").toString();
		}

		if (typeicon.equals("3")) {
			imageurl = map.get("file2").toString();
		}

		if (typeicon.equals("4")) {
			imageurl = map.get("file4").toString();
		}

		GradientDrawable gd;
		Orientation go;
		String gradientvalue = prefs.getString("start6gradient", null);

		// Gradient setting "1" runs the two background colours left to right; any other value runs
		// them top to bottom.
		if (gradientvalue.equals("1")) {
			go = Orientation.LEFT_RIGHT;
		} else {
			go = Orientation.TOP_BOTTOM;
		}

		gd = new GradientDrawable(go, new int[] {
				Integer.parseInt(gradient, 16) - 0x1000000,
				Integer.parseInt(gradient1, 16) - 0x1000000 });

		// The alpha arithmetic would turn a stored background of "00000000" into opaque black, so
		// that value gets a fully transparent gradient instead.
		if (gradient != null && gradient.equals("00000000")) {
			gd = new GradientDrawable(go, new int[] { Color.TRANSPARENT,
					Color.TRANSPARENT });
		}

		if (corner.equals("1")) {
			gd.setCornerRadius(10.0f);
		}

		// The border setting is the stroke width in pixels, and it is also used below to offset
		// the title and inset the image.
		gd.setStroke(border,
				Integer.parseInt(bordercolor, 16) - 0x1000000);

		UserFunctions.setBg(gridView, gd);

		String file = UserFunctions.getUrl(imageurl);

		if (!typeicon.equals("6")) {

			if (file != null) {
				if (typeicon.equals("3")) {
					// Only icon type "3" tints the loaded image with the icon colour.
					imageLoader.DisplayImage(file, img, iconcolor);
				} else {
					imageLoader.DisplayImage(file, img, null);
				}
			}

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) text
					.getLayoutParams();

			// Image position 0 puts the title at the top, 1 centers it vertically in the tile, and
			// 2 puts it at the bottom. Positions 1 and 2 need the measured text height.
			if (Integer.parseInt(prefs
					.getString("start6imageposition", null)) == 0) {
				lp.setMargins(0, top + border, 0, 0);
			}

			// Measuring with zero specs, which means unspecified, yields the title's natural
			// height before layout; positions 1 and 2 need that height.
			text.measure(0, 0);

			int textHeight = text.getMeasuredHeight();

			if (Integer.parseInt(prefs
					.getString("start6imageposition", null)) == 1) {
				// Example: a 251 px tile and a 50 px title give a top margin of 125 - 25 = 100 px.
				lp.setMargins(0, (gridHeight / 2) - (textHeight / 2), 0, 0);
			}

			if (Integer.parseInt(prefs
					.getString("start6imageposition", null)) == 2) {
				// Position 2 places the title 15 px plus the border above the bottom of the
				// gridHeight-high tile.
				lp.setMargins(0, gridHeight - 15 - textHeight - border, 0, 0);
			}

			text.setLayoutParams(lp);

		} else {

			String file1 = map.get("file1").toString();

			file = UserFunctions.getUrl(file1);

			imageLoader.DisplayImage(file, img, iconcolor);

			// Type "6" places the icon and the title by percentages of the whole grid width and
			// the tile height, truncated by integer division. Example: 10 percent of a 942 px grid
			// width is 94 px.
			int left = (gridWidth * prefs.getInt("start6iconpercleft", 0)) / 100;
			int top1 = (gridHeight * prefs.getInt("start6iconperctop", 0)) / 100;
			int width1 = (gridWidth * prefs.getInt("start6iconpercwidth", 0)) / 100;

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.width = width1;
			lp.setMargins(left, top1, 0, 0);
			img.setLayoutParams(lp);

			left = (gridWidth * prefs.getInt("start6titlepercleft", 0)) / 100;
			int right = (gridWidth * prefs.getInt("start6titlepercmargeright", 0)) / 100;
			top1 = (gridHeight * prefs.getInt("start6titleperctop", 0)) / 100;

			lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(left, top1, right, 0);

			text.setLayoutParams(lp);

		}

		// The full-size image fills the column minus the border on each side. Icon type "4" is
		// inset by the border, and all other types by a fifth of the column width, which is 62 px
		// in the 314 px example.
		if (showimage) {

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img
					.getLayoutParams();

			lp.width = ((gridWidth / columns) - border * 2);

			lp.height = (int) (colwidth * factor - (border * 2));

			if (typeicon.equals("4")) {
				lp.setMargins(border, border, border, border);
			} else {
				lp.setMargins((gridWidth / columns) / 5,
						(gridWidth / columns) / 5, (gridWidth / columns) / 5,
						(gridWidth / columns) / 5);
			}

			img.setLayoutParams(lp);

			// The current file is loaded again here with the icon colour, whatever the icon type.
			imageLoader.DisplayImage(file, img, iconcolor);

		}

		// Each tile is one column wide and gridHeight high; the title and image margins above are
		// computed against this box.
		gridView.setLayoutParams(new AbsListView.LayoutParams(gridWidth / columns,
				gridHeight / 1));

		String messagesimage = prefs.getString("start6messagesimage", null);

		// The badge block runs only when a badge image is set; both the empty string and the
		// literal text "null" count as unset.
		if (!messagesimage.equals("") && !messagesimage.equals("null")) {

			ImageView imgmes = (ImageView) gridView.findViewById(R.id.mesicon);
			TextView txtsaldo = (TextView) gridView.findViewById(R.id.saldotext);

			int mescount = UserFunctions.getNewMessages(mContext, 1);

			int table = prefs.getInt("table", 0);
			int orderslocation = prefs.getInt("orderslocation", 0);
			int orderspick = prefs.getInt("orderspick", 0);
			int ordersdeliver = prefs.getInt("ordersdeliver", 0);
			int ordersother = prefs.getInt("ordersother", 0);

			int reservations = prefs.getInt("reservations", 0);
			int money = prefs.getInt("saldo", 0);
			int silver = prefs.getInt("saldosilver", 0);
			int reviews = prefs.getInt("reviews", 0);

			// Badge and balance positions are percentages of the grid width and the tile height,
			// truncated by integer division.
			int messlp = (gridWidth * prefs.getInt("start6messagespercleft", 0)) / 100;
			int messtp = (gridHeight * prefs.getInt("start6messagesperctop", 0)) / 100;
			int messwp = (gridWidth * prefs.getInt("start6messagespercwidth", 0)) / 100;

			int saldolp = (gridWidth * prefs.getInt("start6saldopercleft", 0)) / 100;
			int saldotp = (gridHeight * prefs.getInt("start6saldoperctop", 0)) / 100;
			imgmes
					.setColorFilter(
							UserFunctions
									.getColor(prefs.getString(
											"start6messagesimagecolor", null)),
							PorterDuff.Mode.SRC_ATOP);

			// Admins see the badge on specific item ids whenever the matching counter from
			// preferences, or the unread message count for item 163, is positive. In all other
			// cases no badge image is loaded.
			if (user.get("isadmin").equals("true")) {

				ImageLoader imgmesloader = new ImageLoader(mContext);

				RelativeLayout.LayoutParams messlp1 = (RelativeLayout.LayoutParams) imgmes
						.getLayoutParams();

				messlp1.width = messwp;

				messlp1.setMargins(messlp, messtp, 0, 0);

				imgmes.setLayoutParams(messlp1);

				if (map.get("id").equals("1305")) {
					if (table > 0) {
						String url = UserFunctions.getUrl(messagesimage);
						imgmesloader.DisplayImage(url, imgmes);
					}
				}

				if (map.get("id").equals("4359")) {
					if (money > 0 || silver > 0) {
						String url = UserFunctions.getUrl(messagesimage);
						imgmesloader.DisplayImage(url, imgmes);
					}
				}

				if (map.get("id").equals("6373")) {
					if (orderslocation > 0 || ordersdeliver > 0 || orderspick > 0 || ordersother > 0) {
						String url = UserFunctions.getUrl(messagesimage);
						imgmesloader.DisplayImage(url, imgmes);
					}
				}

				if (map.get("id").equals("1328")) {
					if (reservations > 0) {
						String url = UserFunctions.getUrl(messagesimage);
						imgmesloader.DisplayImage(url, imgmes);
					}
				}

				if (map.get("id").equals("5362")) {
					if (reviews > 0) {
						String url = UserFunctions.getUrl(messagesimage);
						imgmesloader.DisplayImage(url, imgmes);
					}
				}

				if (map.get("id").equals("163")) {
					if (mescount > 0) {
						String url = UserFunctions.getUrl(messagesimage);
						imgmesloader.DisplayImage(url, imgmes);
					}
				}

				if (map.get("id").equals("7410")) {
					if (messages > 0) {
						String url = UserFunctions.getUrl(messagesimage);
						imgmesloader.DisplayImage(url, imgmes);
					}
				}

			} else {

				// Non-admins get the balance text styled from the saldo settings instead, and they
				// see the badge only on item 163 when there are unread messages.
				RelativeLayout.LayoutParams saldolp1 = (RelativeLayout.LayoutParams) txtsaldo
						.getLayoutParams();

				saldolp1.setMargins(saldolp, saldotp,
						0, 0);

				txtsaldo.setLayoutParams(saldolp1);

				if (!prefs.getString("start6saldofont", null).equals("")) {
					File font = new File("/sdcard/Fonts/"
							+ prefs.getString("start6saldofont", null));
					if (font.exists()) {
						if (prefs.getString("start6saldofont", null).length() > 4) {
							if (UserFunctions.readFilePermission(mContext)) {
								Typeface myfont;
								try {
									myfont = Typeface.createFromFile(font);
									txtsaldo.setTypeface(myfont);
								} catch (Exception e) {

								}
							}
						}
					}
				}

				// Together with the check below, any size of zero or more is applied, and a
				// negative size leaves the layout's text size.
				if (Integer.parseInt(prefs.getString("start6saldofontsize",
						null)) > 0) {
					txtsaldo.setTextSize(Integer.parseInt(prefs.getString(
							"start6saldofontsize", null)));
				}

				if (Integer.parseInt(prefs.getString("start6saldofontsize",
						null)) == 0) {
					txtsaldo.setTextSize(Integer.parseInt(prefs.getString(
							"start6saldofontsize", null)));
				}

				// The balance text is cleared first and filled only for item 4359, with the
				// "valuta" value, a space and then "saldototal".
				txtsaldo.setText("");
				if (map.get("id").equals("4359")) {
					String s = prefs.getString("valuta", "");
					s += " " + prefs.getString("saldototal", null);
					txtsaldo.setText(s);
				}

				if (!prefs.getString("start6saldofontcolor", null).equals("")) {
					txtsaldo.setTextColor(Integer.parseInt(
							prefs.getString("start6saldofontcolor", null), 16)
							- 0x1000000);
				}

				ImageLoader imgmesloader = new ImageLoader(mContext);

				RelativeLayout.LayoutParams messlp1 = (RelativeLayout.LayoutParams) imgmes
						.getLayoutParams();

				messlp1.width = messwp;

				messlp1.setMargins(messlp, messtp, 0, 0);

				imgmes.setLayoutParams(messlp1);

				if (map.get("id").equals("163")) {
					if (mescount > 0) {
						String url = UserFunctions.getUrl(messagesimage);
						imgmesloader.DisplayImage(url, imgmes);
					}
				}

			}

		}

		// For a non-admin with a non-empty "lastbonnr", item 6391 shows that value in a centered
		// bold box one third down the tile. The box has a white fill and a 5 px frame in the
		// balance font colour.
		if (prefs.getString("lastbonnr", null) != null
				&& user.get("isadmin").equals("false")
				&& !prefs.getString("lastbonnr", null).equals("")
				&& map.get("id").equals("6391")) {

			TextView txtsaldo = (TextView) gridView.findViewById(R.id.saldotext);
			txtsaldo.setGravity(Gravity.CENTER);
			
			RelativeLayout.LayoutParams saldolp1 = new RelativeLayout.LayoutParams(
				gridWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		

			saldolp1.setMargins(15, gridHeight/3, 20, 0);
			txtsaldo.setPadding(20, 20, 20, 20);

			txtsaldo.setLayoutParams(saldolp1);

			gd = new GradientDrawable(go, new int[] { Color.WHITE,
					Color.WHITE });

			gd.setStroke(5, Integer.parseInt(
					prefs.getString("start6saldofontcolor", null), 16)
					- 0x1000000);

			UserFunctions.setBg(txtsaldo, gd);

			if (!prefs.getString("start6saldofont", null).equals("")) {
				File font = new File("/sdcard/Fonts/"
						+ prefs.getString("start6saldofont", null));
				if (font.exists()) {
					if (fontname.length() > 4) {
						if (UserFunctions.readFilePermission(mContext)) {
							Typeface myfont;
							try {
								myfont = Typeface.createFromFile(font);
								txtsaldo.setTypeface(myfont);
							} catch (Exception e) {

							}
						}
					}
				}
			}

			txtsaldo.setTypeface(null, Typeface.BOLD);

			if (Integer.parseInt(prefs.getString("start6saldofontsize", null)) > 0) {
				txtsaldo.setTextSize(Integer.parseInt(prefs.getString(
						"start6saldofontsize", null)));
			}

			if (!prefs.getString("start6saldofontcolor", null).equals("")) {
				txtsaldo.setTextColor(Integer.parseInt(
						prefs.getString("start6saldofontcolor", null), 16)
						- 0x1000000);
			}

			txtsaldo.setText(prefs.getString("lastbonnr", null));

		}

		return gridView;
	}

}
