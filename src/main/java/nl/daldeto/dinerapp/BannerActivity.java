/*
 * Shows one banner picked at random from the JSON list stored under "bannerlist" in the SETTINGS
 * preferences. The banner's fields set the image, text colour, font, size, alignment and text. A
 * parse failure leaves the remaining banner steps undone, but the close button is still wired, and
 * it is the only way the screen finishes.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Random;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerActivity extends Activity {

	Boolean delay = false, load = false;

	ProgressDialog pDialog;

	DatabaseHandler db;
	SharedPreferences settings;
	Boolean showHeader = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}

	public void setupView() {
		// Setup general things
		setGeneral();

		// Import the layout
		setContentView(R.layout.activity_banner);

		String banners = settings.getString("bannerlist", null);
		try {
			// A null or invalid list throws and is caught below. An empty list makes nextInt(0)
			// throw, which is caught the same way.
			JSONArray bannerList = new JSONArray(banners);
			Random r = new Random();
			JSONObject b = bannerList.getJSONObject(r.nextInt(bannerList.length()));

			try {
				// Add banner
				ImageView banner1 = (ImageView) findViewById(R.id.imageView);
				String location = b.getString("Location");
				new ImageLoader(getApplicationContext()).DisplayImage(location, banner1);

				// Add text to banner
				TextView message = (TextView) findViewById(R.id.welcome);
				// The six-digit hex colour is made opaque; for example "FF0000" gives 16711680 -
				// 16777216 = -65536, which is 0xFFFF0000.
				message.setTextColor(Integer.parseInt(b.getString("Color"), 16) - 0x1000000);

				// Try to display custom font
				if (!b.getString("Font").equals("")) {
					File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					// The font name comes from the "textfont" setting, not from the banner. The
					// banner's Font field only decides whether to try loading it.
					if (file.exists() && settings.getString("textfont", null).length() > 4
							&& UserFunctions.readFilePermission(getApplicationContext())) {
						message.setTypeface(Typeface.createFromFile(file));
					}
				}

				// Check custom fontsize
				if (Integer.parseInt(b.getString("FontSize")) > 0)
					message.setTextSize(Integer.parseInt(b.getString("FontSize")));

				// Check text position
				if (b.getInt("Alignment") == 0) {
					// Alignment values other than 0, 1 and 2 keep the gravity from the layout.
					message.setGravity(Gravity.BOTTOM | Gravity.LEFT);
				} else if (b.getInt("Alignment") == 1) {
					message.setGravity(Gravity.CENTER | Gravity.BOTTOM);
				} else if (b.getInt("Alignment") == 2) {
					message.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
				}

				// Set text
				message.setText(b.getString("Text"));

				((RelativeLayout) findViewById(R.id.banner)).setBackgroundColor(UserFunctions
						.getBackgroundColor(getApplicationContext()));
			} catch (NumberFormatException nfe) {
				// A bad number skips everything after the failing step in this block.
				System.out.println("Could not parse " + nfe);
			}
		} catch (Throwable tx) {
			// Catch error when no banners were set
		}

		Button btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BannerActivity.this.finish();
			}
		});
	}

	public void setGeneral() {
		settings = getSharedPreferences("SETTINGS", 0);
		// If "showheader" is missing, the header is hidden and the action bar becomes a
		// transparent overlay.
		showHeader = settings.getBoolean("showheader", false);
		if (showHeader)
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		else {
			getTheme().applyStyle(R.style.ConOver, true);
			// requestFeature must run before setContentView, which is why setGeneral is called
			// first in setupView.
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			if (getActionBar() != null) {
				getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
				getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

}
