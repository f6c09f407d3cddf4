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
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.library.AttemptButtonBackground;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.ImageLoaderGet;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;
import org.json.JSONArray;

/**
 * Activity that also serves as a touch listener and a map-ready callback. setupView reaches
 * initializeMap only when the showimagemap setting is on, the page is native and the record has no
 * Photos key.
 */
public class CompanyActivity extends Activity implements View.OnTouchListener, OnMapReadyCallback {

	/**
	 * Source of the logged-in user's details. setupView reads the isadmin entry from it twice,
	 * once to pick the layout and once for the admin-only buttons, so getUserDetails must return a
	 * map that has that key.
	 */
	DatabaseHandler db;

	/**
	 * Static, so one value is shared by every instance and outlives the activity. setupView resets
	 * it to true on each native-layout run and clears it only when the Collapsed entry is the
	 * literal text "false".
	 */
	public static boolean collapsed;
	/**
	 * Static, with the same reset rule as collapsed but driven by the Collapsible entry: true
	 * unless the record says exactly "false".
	 */
	public static boolean collapsible;
	/**
	 * When true, setupView skips showButtonAction for non-admins even if the interaction button
	 * has a title.
	 */
	boolean onlypicture;
	View divider1;

	/**
	 * Static flag rewritten by every native-layout setupView: false by default, and true when
	 * either the Order or the Payment entry is the text "true".
	 */
	public static boolean order;

	/**
	 * Static copy of the record's Buttontitle. It is written only when the record has an
	 * Intertitle key; otherwise the value from an earlier record stays.
	 */
	static String actionButtonTitle = "";

	/**
	 * Replaced with a new ImageLoader for each banner image and photo that setupView loads, so it
	 * always holds the most recently created loader.
	 */
	public ImageLoader imageLoader;
	public ImageLoaderGet imageLoaderGet;

	/**
	 * Active state of the company. It is seeded from the record's Active entry and overwritten by
	 * the toggle before AttemptChangeActive is started.
	 */
	Boolean active;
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
	 * Guards the photo slider. It is set to true the first time the slider is started, so later
	 * setupView calls don't post the slider runnable a second time.
	 */
	Boolean sliding;
	/**
	 * Selects the delete menu instead of the edit menu, but only when the change-active row is
	 * shown.
	 */
	Boolean allowedit;
	/**
	 * Options menu that setupView inflates into. In native mode it must already exist before
	 * setupView runs, because inflate and colorMenu are both given this reference.
	 */
	private Menu menu;
	/**
	 * Map container. It is hidden whenever photos are shown in its place, and in WebView mode.
	 */
	FrameLayout frame;

	int height;

	/**
	 * App-wide styling preferences. setupView reads many string keys with a null default and calls
	 * equals, length or parseInt on the result, so those keys must be present before the screen is
	 * built.
	 */
	SharedPreferences settings;

	/**
	 * Company photo view. It is looked up again on each setupView because setContentView replaces
	 * the whole view hierarchy.
	 */
	ImageView imageCompany;
	LinearLayout slidernav;

	TextView numpic;
	/**
	 * URL of the first photo, after UserFunctions.getUrl, shown in imageCompany.
	 */
	String pic;
	/**
	 * Raw Text values of at most the first five photos. The list is built only when the record has
	 * more than one photo.
	 */
	ArrayList<String> picas;

	/**
	 * When true, the company photo is stretched to fill its view with FIT_XY instead of the
	 * layout's scale type.
	 */
	boolean stretchpicture;

	/**
	 * Head category id. The title and subtitle block appears only when it equals "57"; a null
	 * value hides the block.
	 */
	String headcatid;

	/**
	 * Own position, used as the route start in the navigation intent. The listener reads it at
	 * click time, so values set after setupView are used.
	 */
	String longiown = "";
	String latiown = "";
	/**
	 * Raw map holding the company record, static and so shared by all instances. Entries are read
	 * with toString and treated as absent when they are "" or "null". Calling get on a missing key
	 * and then toString throws a NullPointerException, so every key that setupView reads without a
	 * containsKey check must exist.
	 */
	static HashMap companyHash = new HashMap<>();
	/**
	 * Company id passed to the history list, "0" until set.
	 */
	String compid = "0";

	/**
	 * Which content sections have text. The section title listeners read these flags when tapped
	 * to decide which arrow images to show, so values set later in setupView still count.
	 */
	boolean descVis = false, openVis = false, pricVis = false, extrVis = false, interVis = false, rentVis = false;

	/**
	 * Handler bound to the thread that creates the activity. It posts the slider runnable 100 ms
	 * after the slider is started.
	 */
	Handler timerHandler = new Handler();
	private Runnable slider;

	String title;
	/**
	 * When false, the options icon row and its divider11 are hidden.
	 */
	Boolean showOptions;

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
			divider1 = (View) findViewById(R.id.divider1);
			View divider2 = (View) findViewById(R.id.divider2);
			View divider4 = (View) findViewById(R.id.divider4);
			View divider5 = (View) findViewById(R.id.divider5);
			View divider6 = (View) findViewById(R.id.divider6);
			View divider7 = (View) findViewById(R.id.divider7);
			View divider9 = (View) findViewById(R.id.divider9);
			View divider10 = (View) findViewById(R.id.divider10);
			View divider11 = (View) findViewById(R.id.divider11);
			View divider3 = (View) findViewById(R.id.divider3);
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
			View divider11 = (View) findViewById(R.id.divider11);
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
						if (Build.VERSION.SDK_INT >= 16) {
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
				if (isfav) {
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
				Drawable iconzoom = getResources().getDrawable(R.drawable.website1);
				iconzoom.setColorFilter(UserFunctions.getTintColorInactive(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
				imageWebsite.setImageDrawable(iconzoom);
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
					Drawable iconzoom = getResources().getDrawable(R.drawable.phone1);
					iconzoom.setColorFilter(UserFunctions.getTintColorInactive(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
					imagePhone.setImageDrawable(iconzoom);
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
				Drawable iconzoom = getResources().getDrawable(R.drawable.nav1);
				iconzoom.setColorFilter(UserFunctions.getTintColorInactive(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
				imageNav.setImageDrawable(iconzoom);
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
				Drawable iconzoom = getResources().getDrawable(R.drawable.photo1);
				iconzoom.setColorFilter(UserFunctions.getTintColorInactive(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
				imagePhoto.setImageDrawable(iconzoom);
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
			View divider7 = (View) findViewById(R.id.divider7);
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
				subtitle.setBackgroundColor(UserFunctions.getColor(settings.getString("infobacktitle", null)));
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
			View divider10 = (View) findViewById(R.id.divider10);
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
			View divider3 = (View) findViewById(R.id.divider3);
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
			View.OnClickListener desclongen = new View.OnClickListener() {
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
			txtdescrent.setOnClickListener(desclongen);
			// divider9 belongs to the rent section and is hidden with it.
			View divider9 = (View) findViewById(R.id.divider9);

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
			View.OnClickListener cener = new View.OnClickListener() {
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

			desc.setOnClickListener(cener);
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
			View divider4 = (View) findViewById(R.id.divider4);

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
					int h = UserFunctions.getHeight(title);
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

			final ImageView image1f = image1;
			final ImageView image2f = image2;
			final ImageView image3f = image3;
			final ImageView image4f = image4;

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
						image1f.setVisibility(View.VISIBLE);
					}
					if (openVis) {
						image2f.setVisibility(View.VISIBLE);
					}
					if (pricVis) {
						image3f.setVisibility(View.GONE);
					}
					if (extrVis) {
						image4f.setVisibility(View.VISIBLE);
					}
					if (rentVis) {
						image9.setVisibility(View.VISIBLE);
					}

				}
			});

			View divider5 = (View) findViewById(R.id.divider5);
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
						image1f.setVisibility(View.VISIBLE);
					}
					if (openVis) {
						image2f.setVisibility(View.VISIBLE);
					}
					if (pricVis) {
						image3f.setVisibility(View.VISIBLE);
					}
					if (extrVis) {
						image4f.setVisibility(View.GONE);
					}
					if (rentVis) {
						image9.setVisibility(View.VISIBLE);
					}

				}
			});

			// divider6 also gets fresh params, so it has no margins.
			View divider6 = (View) findViewById(R.id.divider6);
			divider6.setBackgroundColor(UserFunctions.getColor(settings.getString("linecolor", null)));
			divider6.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, linesize));
			// An empty Remark hides its title, divider and arrow. Unlike price, a remark leaves
			// fullRentText unchanged.
			if (companyHash.get("Remark").toString().equals("")) {
				extratitle.setVisibility(View.GONE);
				divider6.setVisibility(View.GONE);
				image4.setVisibility(View.GONE);
			} else {
				String txtpricedesc = companyHash.get("Remark").toString();
				extradesc.setText(txtpricedesc);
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

}
