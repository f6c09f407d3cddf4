/*
 * Shows the price description passed in the launching Intent under "pricedescription" in one
 * TextView, styled like the other screens. When "showheader" is false, the header is overlaid and
 * transparent, and the text is padded down by the screen height divided by the stored
 * "heightheader". The home arrow closes the screen without an animation.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import nl.daldeto.dinerapp.library.UserFunctions;

public class PriceActivity extends Activity {

	Boolean showHeader = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences settings = this.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		// The default false applies when nothing is stored, which selects the overlay setup below.
		showHeader = settings.getBoolean("showheader", false);
		if(showHeader) {
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		}
		else {
			this.getTheme().applyStyle(R.style.ConOver, true);
			// The overlay feature has to be requested before setContentView.
			this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			this.getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			this.getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}
		setContentView(R.layout.activity_pricedesc);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		ImageView backbutton = (ImageView) findViewById(android.R.id.home);
		backbutton.setPadding(10,0,0,0);
		Bundle extras = getIntent().getExtras();
		TextView desc = (TextView) findViewById(R.id.textView);
		// The launching Intent has to carry the "pricedescription" extra, since its text is read
		// here without a check.
		desc.setText(extras.get("pricedescription").toString());
		if(!showHeader) {
			// Push the text below the overlaid header
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int height = size.y;
			// For example, a height of 1600 px with 10 stored gives 160 px of top padding; the
			// other sides stay 14 px.
			desc.setPadding(14, height/settings.getInt("heightheader", 0), 14, 14);
		}
		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(0, 0);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		// Returns true after handling home, so the event counts as consumed.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
