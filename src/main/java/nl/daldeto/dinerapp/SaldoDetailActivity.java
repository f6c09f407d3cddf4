/*
 * Shows one balance entry handed over by the list screen, with its photo, owner, receipt, date,
 * standard amount and history lines whose amounts are summed into totals, then lets the user
 * confirm or reject it on the server. onCreate calls setupView, which runs setGeneral for
 * preferences and window features, sets the layout, applies backgrounds and the header logo, fills
 * the labels from the shared map and styles the title strip last. The confirm button opens
 * showAlert and possibly showAlert2. Each choice button sets choice and starts AttemptConfirm,
 * which sends it with saldoid and closes the screen on error code 0.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.AttemptButtonBackground;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class SaldoDetailActivity extends Activity {
	TextView price;
	/**
	 * Progress dialog used by AttemptConfirm: it is created and shown in onPreExecute and
	 * dismissed in onPostExecute, both on the main thread.
	 */
	ProgressDialog pDialog;
	/**
	 * Parser reused for the confirm request that AttemptConfirm issues from its background thread.
	 */
	JSONParser jsonParser = new JSONParser();
	/**
	 * Local database handle opened in setGeneral; AttemptConfirm reads the logged-in user and
	 * their company row from it.
	 */
	DatabaseHandler db;
	/**
	 * Id of the shown entry, copied from the map at the end of setupView and sent as the saldoid
	 * parameter.
	 */
	String saldoid;
	/**
	 * Root layout that showHeaderLogo appends its logo image view to; that image view is held in
	 * the next field.
	 */
	ViewGroup _root;
	ImageView _view;
	Bundle extras;
	/**
	 * Entry being shown, taken from the list screen's static obj field. setupView calls toString
	 * on the values for foto, name, user, bon, date, time, amount, perc, history and id, so each
	 * of these keys must be present.
	 */
	HashMap map;

	/**
	 * Loader for the entry photo; it is created only when the photo value is neither empty nor the
	 * literal text null.
	 */
	public ImageLoader imageLoader;
	
	/**
	 * Web service address for the confirm call, resolved once per activity instance from the named
	 * operation.
	 */
	String LIST_URL2 = UserFunctions
			.getWebserviceUrl("GetSaldoConfirmSure");
	/**
	 * Container that receives the downloaded general background image in
	 * AttemptBackground.onPostExecute; setBackground assigns it before that task starts.
	 */
	LinearLayout back;
	
	/**
	 * SETTINGS preferences loaded in setGeneral. Every later styling step reads them, so
	 * setGeneral must run first.
	 */
	SharedPreferences settings;

	/**
	 * Answer sent to the server: 1 for confirm, and 2, 3 or 4 for the reasons offered in
	 * showAlert2. It is set just before AttemptConfirm starts and read on that task's background
	 * thread.
	 */
	int choice = 0;

	/**
	 * Screen size in pixels, recorded by showHeaderLogo.
	 */
	int width, height;
	/**
	 * showHeader chooses between a transparent action bar overlaid on the content and a coloured
	 * header. showTitleBelow decides whether the title goes in the action bar or in the styled
	 * text view below it.
	 */
	Boolean showHeader = true, showTitleBelow = true;
	/**
	 * Screen title text, set in setupView and written into the title strip by showTitleBelow.
	 */
	String title = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupView();
	}
	
	/**
	 * Builds the whole screen in a fixed order. setGeneral comes before setContentView because it
	 * requests a window feature, which Android allows only before content is set. setBackground
	 * needs the inflated views, and showTitleBelow runs last because it uses the title chosen
	 * here.
	 */
	public void setupView()
	{
		setGeneral();

		setContentView(R.layout.activity_detailsaldo);
		
		setBackground();
		
		showTitleBelow = settings.getBoolean("showlisttitlebelow", false);
		title = getResources().getString(R.string.saldo_detail);

		// When the title is shown below, the action bar title is emptied so the text does not
		// appear in both places.
		if (!showTitleBelow)
			setTitle(title);
		else
			setTitle("");
		
		extras = getIntent().getExtras();

		// The entry comes from the list screen's static field rather than the intent extras; if
		// that field is null, the first map.get fails.
		map = ListSaldoConfirmActivity.obj;

		final String pic = map.get("foto").toString();
		ImageView img = (ImageView) findViewById(R.id.image);

		// Tapping the photo opens the full-screen viewer with a one-element JSON array string.
		// Each slash is escaped, so a path a/b.jpg becomes ["a\/b.jpg"].
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent m = new Intent(getApplicationContext(),
						FullScreenViewActivity.class);
				m.putExtra("photos",
						"[\"" + pic.replace("/", "\\/") + "\"]");
				startActivity(m);
				overridePendingTransition(0, 0);
			}
		});

		TextView text = (TextView) findViewById(R.id.hist);
		text.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		text.setText(R.string.hist);
		
		// Custom font rule, repeated for every label below. The file named by textfont must exist
		// under /sdcard/Fonts, its name must be longer than four characters, and file read
		// permission must be granted; otherwise the default typeface stays.
		if (settings.contains("textfont")
				&& !settings.getString("textfont", null).equals("")) {
			File checkFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
			if (checkFile.exists()
					&& settings.getString("textfont", null).length() > 4 
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface myTypeface = Typeface
						.createFromFile(checkFile);
				text.setTypeface(myTypeface);
			}
		}
		// The font size is applied only when the stored string parses to a positive number. A
		// non-numeric value throws NumberFormatException here, and the same holds for each
		// repeated check below.
		if (settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null))>0)
			text.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));

		
		TextView name = (TextView) findViewById(R.id.name);
		name.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

		if (settings.contains("textfont")
				&& !settings.getString("textfont", null).equals("")) {
			File checkFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
			if (checkFile.exists()
					&& settings.getString("textfont", null).length() > 4 
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface myTypeface = Typeface
						.createFromFile(checkFile);
				name.setTypeface(myTypeface);
			}
		}
		if (settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null))>0)
			name.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
		
		TextView bon = (TextView) findViewById(R.id.bon);
		bon.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

		if (settings.contains("textfont")
				&& !settings.getString("textfont", null).equals("")) {
			File checkFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
			if (checkFile.exists()
					&& settings.getString("textfont", null).length() > 4 
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface myTypeface = Typeface
						.createFromFile(checkFile);
				bon.setTypeface(myTypeface);
			}
		}
		if (settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null))>0)
			bon.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));

		TextView date = (TextView) findViewById(R.id.date);
		date.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

		if (settings.contains("textfont")
				&& !settings.getString("textfont", null).equals("")) {
			File checkFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
			if (checkFile.exists()
					&& settings.getString("textfont", null).length() > 4 
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface myTypeface = Typeface
						.createFromFile(checkFile);
				date.setTypeface(myTypeface);
			}
		}
		if (settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null))>0)
			date.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));

		TextView amount = (TextView) findViewById(R.id.amount);
		amount.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

		if (settings.contains("textfont")
				&& !settings.getString("textfont", null).equals("")) {
			File checkFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
			if (checkFile.exists()
					&& settings.getString("textfont", null).length() > 4 
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface myTypeface = Typeface
						.createFromFile(checkFile);
				amount.setTypeface(myTypeface);
			}
		}
		if (settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null))>0)
			amount.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));

		TextView open = (TextView) findViewById(R.id.opentotal);
		open.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

		if (settings.contains("textfont")
				&& !settings.getString("textfont", null).equals("")) {
			File checkFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
			if (checkFile.exists()
					&& settings.getString("textfont", null).length() > 4 
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface myTypeface = Typeface
						.createFromFile(checkFile);
				open.setTypeface(myTypeface);
			}
		}
		if (settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null))>0)
			open.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));

		
		TextView silver = (TextView) findViewById(R.id.silver);
		silver.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

		if (settings.contains("textfont")
				&& !settings.getString("textfont", null).equals("")) {
			File checkFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
			if (checkFile.exists()
					&& settings.getString("textfont", null).length() > 4 
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface myTypeface = Typeface
						.createFromFile(checkFile);
				silver.setTypeface(myTypeface);
			}
		}
		if (settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null))>0)
			silver.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));

		
		TextView total = (TextView) findViewById(R.id.total);
		total.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

		if (settings.contains("textfont")
				&& !settings.getString("textfont", null).equals("")) {
			File checkFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
			if (checkFile.exists()
					&& settings.getString("textfont", null).length() > 4 
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface myTypeface = Typeface
						.createFromFile(checkFile);
				total.setTypeface(myTypeface);
			}
		}
		if (settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null))>0)
			total.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));

		// The button is styled by the shared helper and then handed to AttemptButtonBackground for
		// its background; a click opens the confirm dialog.
		Button action = (Button) findViewById(R.id.actionbutton);
		UserFunctions.styleButton(action, getApplicationContext());
		AttemptButtonBackground b = new AttemptButtonBackground(action,
				getApplicationContext());
		b.execute();

		action.setText(getResources().getString(R.string.confirm_saldo));
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlert();
			}
		});

		View div1 = findViewById(R.id.divider1);
		View div2 = findViewById(R.id.divider2);
		div1.setBackgroundColor(UserFunctions
				.getTextColor(getApplicationContext()));
		div2.setBackgroundColor(UserFunctions
				.getTextColor(getApplicationContext()));
		name.setText(map.get("name").toString() + " ("
				+ map.get("user").toString() + ")");
		// A missing receipt arrives as the text null and shows as an empty value after the label.
		if (map.get("bon").toString().equals("null"))
			bon.setText(getResources().getString(R.string.bon) + ": ");
		else
			bon.setText(getResources().getString(R.string.bon) + ": "
					+ map.get("bon").toString());
		date.setText(map.get("date").toString() + " "
				+ getResources().getString(R.string.at) + " "
				+ map.get("time").toString());

		// The standard share is amount times percentage divided by 100, with commas turned into
		// dots for parsing. Amount 12,50 and perc 80 give 12.5 * 80 / 100 = 10.00, shown as 10,00.
		// If either value fails to parse, ex stays empty and the line ends with only the currency
		// prefix.
		String ex = "";
		try {
			ex = String.format("%.2f", ((Double.parseDouble(map.get("amount")
					.toString().replace(',', '.')) * Double.parseDouble(map
					.get("perc").toString().replace(',', '.'))) / 100));
		} catch (NumberFormatException e) {
		}

		amount.setText(getResources().getString(R.string.amount) + ": "
				+ settings.getString("valuta", "") + " "
				+ map.get("amount").toString() + " x " + map.get("perc").toString()
				+ "% = " + settings.getString("valuta", "") + " "
				+ ex.replace('.', ',') + " ("
				+ getResources().getString(R.string.standard) + ")");

		// Running totals over the history lines: to sums the amounts of counted lines whose sixth
		// field is False, and si sums those whose sixth field is anything else.
		double to = 0;
		double si = 0;

		LinearLayout lin = (LinearLayout) findViewById(R.id.history);
		try {
			// history holds a JSON array of strings whose fields are separated by '#': a leading
			// text, a percentage, two amounts, then two True/False flags. A value that is not a
			// JSON array is logged, the list stays empty and both totals stay at zero.
			JSONArray hist = new JSONArray(map.get("history").toString());
			for (int i = 0; i < hist.length(); i++) {
				// Each history line becomes its own TextView with a 15 px top margin and the same
				// font rules as the fixed labels.
				TextView temp = new TextView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 15, 0, 0);
				temp.setLayoutParams(params);
				temp.setTextColor(UserFunctions
						.getTextColor(getApplicationContext()));
				if (settings.contains("textfont")
						&& !settings.getString("textfont", null).equals("")) {
					File checkFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					if (checkFile.exists()
							&& settings.getString("textfont", null).length() > 4 
							&& UserFunctions.readFilePermission(getApplicationContext())) {
						Typeface myTypeface = Typeface
								.createFromFile(checkFile);
						temp.setTypeface(myTypeface);
					}
				}
				if (settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null))>0)
					temp.setTextSize(Integer.parseInt(settings.getString(
							"textfontsize", null)));

				String s = hist.get(i).toString();

				String[] hist2 = s.split("#");

				String history = "";

				// Each field is padded with spaces according to its length before it is appended
				// to the line.
				for (int g = 0; g < hist2.length; g++) {

					if (g == 0) {
						history += hist2[g] + "       ";
					}
					// The percentage is right-aligned to three characters: 5 gets four spaces in
					// front, 50 gets two and 100 gets none. A percentage of any other length is
					// left out of the line.
					if (g == 1) {
						if (hist2[g].length() == 1) {
							history += "    " + hist2[g] + "%        ";
						}
						if (hist2[g].length() == 2) {
							history += "  " + hist2[g] + "%        ";
						}
						if (hist2[g].length() == 3) {
							history += hist2[g] + "%        ";
						}
					}
					// Amounts of 4, 5 or 6 characters get 5, 3 or 1 spaces after the currency
					// prefix; an amount of any other length is left out of the line.
					if (g == 2) {
						if (hist2[g].length() == 4) {
							history += settings.getString("valuta", "") + "     "
									+ hist2[g] + "        ";
						}
						if (hist2[g].length() == 5) {
							history += settings.getString("valuta", "") + "   "
									+ hist2[g] + "        ";
						}
						if (hist2[g].length() == 6) {
							history += settings.getString("valuta", "") + " "
									+ hist2[g] + "        ";
						}
					}

					if (g == 3) {
						if (hist2[g].length() == 4) {
							history += settings.getString("valuta", "") + "     "
									+ hist2[g];
						}
						if (hist2[g].length() == 5) {
							history += settings.getString("valuta", "") + "   "
									+ hist2[g];
						}
						if (hist2[g].length() == 6) {
							history += settings.getString("valuta", "") + " "
									+ hist2[g];
						}
						// Only lines whose fifth field is True count toward the totals. The fourth
						// field's amount goes to to when the sixth field is False and to si
						// otherwise, so 2,50#50#5,00#2,50#True#False adds 2.5 to to. An amount
						// that fails to parse is skipped. Entries are expected to carry at least
						// six fields here.
						try {
							if (hist2[4].equals("True")) {
								if (hist2[5].equals("False")) {
									to += Double.parseDouble(hist2[g].replace(
											',', '.'));
								} else {
									si += Double.parseDouble(hist2[g].replace(
											',', '.'));
								}
							}
						} catch (NumberFormatException e) {

						}
					}

					// A fifth field of False shows the line in red with a strike-through.
					if (g == 4 && hist2[g].equals("False")) {
						temp.setTextColor(Color.parseColor("#FF0000"));
						temp.setPaintFlags(temp.getPaintFlags()
								| Paint.STRIKE_THRU_TEXT_FLAG);
					}
					// A sixth field of True strikes the line through in the normal text colour.
					// Because it is checked after field 4, it replaces a red colour set there.
					if (g == 5 && hist2[g].equals("True")) {
						temp.setTextColor(UserFunctions
								.getTextColor(getApplicationContext()));
						temp.setPaintFlags(temp.getPaintFlags()
								| Paint.STRIKE_THRU_TEXT_FLAG);
					}

				}

				temp.setText(history);

				lin.addView(temp);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Totals are formatted to two decimals with a comma separator: to 7.5 and si 2 give 7,50
		// and 2,00, and a total of 9,50.
		open.setText(getResources().getString(R.string.opentotal) + ": "
				+ settings.getString("valuta", "") + " "
				+ String.format("%.2f", to).replace('.', ','));
		silver.setText(getResources().getString(R.string.silver) + ": "
				+ settings.getString("valuta", "") + " "
				+ String.format("%.2f", si).replace('.', ','));
		total.setText(getResources().getString(R.string.total) + ": "
				+ settings.getString("valuta", "") + " "
				+ String.format("%.2f", (to + si)).replace('.', ','));

		// When a text background colour is set, setBackground paints the subscreen panel with it.
		// In that case each label gets 15 dip of side padding, and the history list also gets 15
		// dip at the bottom.
		if (!settings.getString("textbackgroundcolor", null).equals("")) {

			text.setPadding((int) UserFunctions.dipToPixels(
					getApplicationContext(), 15), 0, (int) UserFunctions
					.dipToPixels(getApplicationContext(), 15), 0);

			name.setPadding((int) UserFunctions.dipToPixels(
					getApplicationContext(), 15), 0, (int) UserFunctions
					.dipToPixels(getApplicationContext(), 15), 0);
			bon.setPadding((int) UserFunctions.dipToPixels(
					getApplicationContext(), 15), 0, (int) UserFunctions
					.dipToPixels(getApplicationContext(), 15), 0);
			date.setPadding((int) UserFunctions.dipToPixels(
					getApplicationContext(), 15), 0, (int) UserFunctions
					.dipToPixels(getApplicationContext(), 15), 0);
			amount.setPadding((int) UserFunctions.dipToPixels(
					getApplicationContext(), 15), 0, (int) UserFunctions
					.dipToPixels(getApplicationContext(), 15), 0);
			total.setPadding((int) UserFunctions.dipToPixels(
					getApplicationContext(), 15), 0, (int) UserFunctions
					.dipToPixels(getApplicationContext(), 15), 0);
			silver.setPadding((int) UserFunctions.dipToPixels(
					getApplicationContext(), 15), 0, (int) UserFunctions
					.dipToPixels(getApplicationContext(), 15), 0);
			open.setPadding((int) UserFunctions.dipToPixels(
					getApplicationContext(), 15), 0, (int) UserFunctions
					.dipToPixels(getApplicationContext(), 15), 0);
			lin.setPadding(
					(int) UserFunctions.dipToPixels(getApplicationContext(), 15),
					0,
					(int) UserFunctions.dipToPixels(getApplicationContext(), 15),
					(int) UserFunctions.dipToPixels(getApplicationContext(), 15));
		}

		// The photo is loaded only for a real path; an empty value or the text null hides the
		// image view.
		if (!pic.equals("") && !pic.equals("null")) {
			imageLoader = new ImageLoader(getApplicationContext());
			imageLoader.DisplayImage(pic, img);
		} else {
			img.setVisibility(View.GONE);
		}

		// Kept for AttemptConfirm, which sends it with the chosen answer.
		saldoid = map.get("id").toString();
		
		showTitleBelow();
	}
	
	/**
	 * Loads preferences and configures the action bar before any content view exists. Without a
	 * header, the ConOver style is applied and the bar overlays the content with transparent
	 * backgrounds; otherwise the header colours come from UserFunctions. It also opens the
	 * database that AttemptConfirm reads later.
	 */
	public void setGeneral()
	{
		settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		
		showHeader = settings.getBoolean("showheader", false);
		
		if (showHeader==false)
		{
			getTheme().applyStyle(R.style.ConOver, true);
			// requestFeature must come before setContentView, which is why setupView calls this
			// method first.
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}
		else
		{
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);

		db = new DatabaseHandler(getApplicationContext());
		
		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		
	}
	
	/**
	 * Colours the scroll view, offsets it below an overlaid action bar, starts the background
	 * image download when an image is configured, and tints the text panel.
	 */
	public void setBackground()
	{
		ScrollView mainScreen = (ScrollView)findViewById(R.id.scroll);
		mainScreen.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
		
		if (showHeader==false)
		{
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            
            // Top padding is the screen height divided by the stored heightheader, e.g. 1920 / 10
            // = 192 px. The stored value must be non-zero, because integer division by zero throws
            // ArithmeticException.
            int newpaddingtop = size.y / settings.getInt("heightheader", 0);
            mainScreen.setPadding(0,newpaddingtop,0,0);
		}
		
		back = (LinearLayout) findViewById(R.id.lin);
		// With a background image, the scroll view is made transparent so the image set on the
		// inner container shows through. The task runs on the thread pool executor, so it can run
		// alongside other AsyncTasks instead of waiting behind them on the default serial
		// executor.
		if (!settings.getString("generalbackgroundimage", null).equals("")) {
			mainScreen.setBackgroundColor(getResources().getColor(R.color.trans));
			new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		if (!settings.getString("textbackgroundcolor", null).equals("")) {
			LinearLayout subScreen = (LinearLayout)findViewById(R.id.subscreen);
			subScreen.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
		}

		showHeaderLogo();
	}
	
	/**
	 * Pads the action bar home icon and adds a full-width logo image to the root layout.
	 */
	public void showHeaderLogo()
	{
		
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        
        // All four paddings are percentages of the screen width, top and bottom included: with a
        // width of 1080 px and headerpaddingtop 5, the top padding is 1080 * 5 / 100 = 54 px.
        int paddingleft = (size.x*settings.getInt("headerpaddingleft", 0))/ 100;
        int paddingtop = (size.x*settings.getInt("headerpaddingtop", 0)) / 100;
        int paddingright = (size.x*settings.getInt("headerpaddingright", 0)) / 100;
        int paddingbottom = (size.x*settings.getInt("headerpaddingbottom", 0)) / 100;

        ((ImageView)findViewById(android.R.id.home)).setPadding(paddingleft,paddingtop,paddingright,paddingbottom);
		
		_root = (ViewGroup) findViewById(R.id.root);
		_view = new ImageView(this);
		String logo = settings.getString("logoheader", null);

		width = size.x;
		height = size.y;

		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		relativeParams.leftMargin = 0;
		// The logo's top margin uses the raw headerpaddingtop value minus 14 px, not the
		// percentage computed above.
		relativeParams.topMargin = settings.getInt(
				"headerpaddingtop", 0) - 14;

		_view.setAdjustViewBounds(true);
		_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		_view.setBackgroundColor(UserFunctions.getColor(null));

		ImageLoader imageLoader = new ImageLoader(getApplicationContext());
		// The logo address stored under logoheader is loaded by ImageLoader into the new view.
		imageLoader.DisplayImage(logo, _view);
		_view.setLayoutParams(relativeParams);

		// This adds the view to the layout
		_root.addView(_view);
	}
	
	/**
	 * Styles the title text below the header from the showtitlebelow settings, or hides it when
	 * that option is off.
	 */
	public void showTitleBelow()
	{
		TextView mainText = (TextView)findViewById(R.id.titlebelow);
		if (showTitleBelow)
		{
		    	if (!settings.getString("showtitlebelowfont", null).equals("")) {
					File checkFile = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));
					if (checkFile.exists()
							&& settings.getString("showtitlebelowfont", null).length() > 4 
							&& UserFunctions.readFilePermission(getApplicationContext())) {
						Typeface myTypeface = Typeface
								.createFromFile(checkFile);
						mainText.setTypeface(myTypeface);
					}
				}
		    	// A font size of zero or less hides the title. The check at the end of this block
		    	// makes it visible again only for a positive size.
		    	if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0)
		    		mainText.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
		    	else
		    		mainText.setVisibility(View.GONE);
		    	
		    	mainText.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));

		    	 Orientation or;

				// The gradient runs left to right when the setting is 1 and top to bottom
				// otherwise.
				if (settings.getString("showtitlebelowgradient", null).equals("1")) {
					or = Orientation.LEFT_RIGHT;
				} else
					or = Orientation.TOP_BOTTOM;

				// Colours are stored as hex strings, and subtracting 16777216 from a six-digit
				// value sets the alpha bits. For example, ff0000 parses to 16711680 and becomes
				// -65536, the int 0xFFFF0000, which is opaque red.
				GradientDrawable gd = new GradientDrawable(or, new int[] {
						(Integer.parseInt(settings.getString(
								"showtitlebelowback", null), 16) - 16777216),
						(Integer.parseInt(settings.getString(
								"showtitlebelowback1", null), 16) - 16777216) });

				// After the subtraction, 00000000 would become -16777216, which is opaque black,
				// so that value is replaced with a fully transparent gradient.
				if (settings.getString(
						"showtitlebelowback", null)!=null && settings.getString(
								"showtitlebelowback", null).equals("00000000")) {
					gd = new GradientDrawable(or, new int[] { 0,0 });
				}

				// A 10 px corner radius is added only when showtitlebelowcorner is 1.
				if (settings.getString("showtitlebelowcorner", null).equals("1")) {
					gd.setCornerRadius(10.0f);
				}

				// The border width is taken directly from showtitlebelowborder in pixels, and its
				// colour follows the same hex rule as the fill.
				gd.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)),
						Integer.parseInt(settings.getString("showtitlebelowbordercolor", null),
								16) - 16777216);


				// Alignment 0, 1 or 2 maps to left, centre or right; any other value keeps the
				// view's default gravity.
				if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0)
					mainText.setGravity(Gravity.LEFT);
				if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1)
					mainText.setGravity(Gravity.CENTER);
				if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2)
					mainText.setGravity(Gravity.RIGHT);

		    		// Each side margin is submenumarginleftright plus 10 dip, so a setting of 5
		    		// gives 15 dip. The top and bottom margins are 20 dip each.
		    		int left = Math.round(UserFunctions.dipToPixels(getApplicationContext(), (settings
				.getInt("submenumarginleftright", 0))+10));
		    		int right = Math.round(UserFunctions.dipToPixels(getApplicationContext(), (settings
							.getInt("submenumarginleftright", 0))+10));
		    		int top = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));
		    		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					lp1.setMargins(left, top, right, top);
		    		mainText.setLayoutParams(lp1);
		    		
				UserFunctions.setBg(mainText, gd);
				mainText.setText(title);
				
				if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0) mainText.setVisibility(View.VISIBLE);

		}
		else
		{
			mainText.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	protected void onResume() {

		super.onResume();
	}
	
	/**
	 * No items are added; the menu is only coloured with the header icon colour, and returning
	 * true lets it show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuColorizer.colorMenu(this, menu, UserFunctions.getMenuHeaderIconColor(getApplicationContext()), 204);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		// The up button returns RESULT_OK to the caller and closes without a transition animation,
		// the same as onBackPressed.
		case android.R.id.home:
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(0, 0);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * First dialog: cancel does nothing, the neutral button opens showAlert2 to ask for a reason,
	 * and the positive button sends choice 1 straight away.
	 */
	public void showAlert()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				SaldoDetailActivity.this);
		alertDialog.setTitle(getResources().getString(R.string.saldo));
		alertDialog
				.setMessage(getResources().getString(R.string.confirm_saldo_sure));

		alertDialog.setNegativeButton(
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {

					}
				});

		alertDialog.setNeutralButton(getResources().getString(R.string.saldo_no_confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						showAlert2();
						
					}
				});

		alertDialog.setPositiveButton(
				getResources().getString(R.string.saldo_yes_confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						choice = 1;
						new AttemptConfirm().execute();
					}
				});

		alertDialog.show();
	}
	
	/**
	 * Reason dialog: each button sets choice before starting AttemptConfirm. reason1 sends 2,
	 * reason3 sends 3 and reason2 sends 4, so the numbers sent differ from the numbers in the
	 * label names.
	 */
	public void showAlert2()
	{
		AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(
				SaldoDetailActivity.this);
		alertDialog2.setTitle(getResources().getString(R.string.saldo));
		alertDialog2.setMessage(getResources().getString(R.string.confirm_reason));

		alertDialog2.setNegativeButton(getResources().getString(R.string.saldo_reason1),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						choice = 2;
						new AttemptConfirm().execute();
					}
				});

		alertDialog2.setNeutralButton(getResources().getString(R.string.saldo_reason3),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						choice = 3;
						new AttemptConfirm().execute();
					}
				});

		alertDialog2.setPositiveButton(
				getResources().getString(R.string.saldo_reason2),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						choice = 4;
						new AttemptConfirm().execute();
					}
				});

		alertDialog2.show();
	}
	
	/**
	 * Sends the chosen answer for this entry to the server and reports the result. Each send
	 * creates a new instance, because an AsyncTask can be executed only once.
	 */
	class AttemptConfirm extends AsyncTask<String, String, String> {
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SaldoDetailActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... args) {

			// The user and company rows are read on the background thread. The user row needs id,
			// companyid and lang, and the company row needs id.
			HashMap user = db.getUserDetails();
			HashMap company = db.getParcWithId((String) user.get("companyid"));

			JSONObject json;
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", user.get("id")
						.toString()));
				params.add(new BasicNameValuePair("parcid", company.get(
						"id").toString()));
				params.add(new BasicNameValuePair("saldoid", saldoid));
				params.add(new BasicNameValuePair("choice", ""+choice));
				params.add(new BasicNameValuePair("language", user.get(
						"lang").toString()));
				
				Log.d("TEST", "7");
				
				// A null reply is returned as null, so onPostExecute can tell a missing response
				// from an error code. A reply without ErrorCode throws JSONException and is
				// reported as ERR1000.
				json = jsonParser.makeHttpRequest(LIST_URL2, "GET", params);
				if (json == null) {
					return null;
				} else {
					return json.getString("ErrorCode");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return "ERR1000";
			}
		}

		@Override
		protected void onPostExecute(String ErrorCode) {
			pDialog.dismiss();
			// Null means there was no usable reply. The toast says the server is unreachable when
			// the device is online, and that there is no internet connection otherwise.
			if (ErrorCode != null) {
				// Any code other than 0, including ERR1000 from a parse failure, is turned into a
				// message by Errors.getError and shown as a toast near the top of the screen.
				if (!ErrorCode.equals("0")) {
					Context context = getApplicationContext();
					Toast toast = Toast.makeText(context,
							Errors.getError(ErrorCode, context),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
							150);
					toast.show();
				} else {
					if (ErrorCode.equals("ERR1000")) {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.ERR1000),
								Toast.LENGTH_LONG).show();
					} else {

						// Code 0 means the server accepted the choice. The screen then closes
						// without calling setResult, unlike the back and up paths.
						finish();
						overridePendingTransition(0, 0);
					}
				}
			} else {

				if (UserFunctions.isOnline(getApplicationContext())) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_server),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
							150);
					toast.show();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_internet),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
							150);
					toast.show();
				}
			}

		}

	}
	
	/**
	 * Back returns RESULT_OK to the caller and closes without a transition animation.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Downloads the general background image off the main thread and sets it on the back
	 * container.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
		boolean failure = false;
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Drawable doInBackground(String... args) {

			// Preferences are read again here instead of through the activity field; the address
			// is the same generalbackgroundimage value that setBackground checked.
			SharedPreferences settings = getSharedPreferences("SETTINGS",
					Context.MODE_PRIVATE);
			String url = settings.getString("generalbackgroundimage",
					null);

			// An IOException yields null, which removes the container's background in
			// onPostExecute.
			try {
				return UserFunctions.drawableFromUrl(url);
			} catch (IOException e) {
				return null;
			}

		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Drawable draw) {
			// setBackground exists only from API 16 (Jelly Bean), so older devices use the
			// deprecated setBackgroundDrawable.
			if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)
				back.setBackgroundDrawable(draw);
			else
				back.setBackground(draw);

		}

	}
}
