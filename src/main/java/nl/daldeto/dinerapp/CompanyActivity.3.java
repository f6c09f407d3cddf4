/*
 * Shows a company screen whose look comes from values in the "SETTINGS" preferences and whose
 * floating button opens a link, an interaction screen or a sub-item list. setGeneral configures
 * the action bar and window, setBackground sizes the scroll view, loads the optional background
 * image off the UI thread and shows the title and header logo. showButton or showButtonAction adds
 * a draggable button to the same container, and onTouch moves it or treats a short press as a tap.
 * The fields width, height, h, _root and _view are shared between these methods and the touch
 * handler, so the show methods must run before touches arrive.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.ImageLoaderColor;
import nl.daldeto.dinerapp.library.UserFunctions;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Touch handling is implemented here and registered only on the views the show methods add.
 */
public class CompanyActivity extends Activity implements View.OnTouchListener, OnMapReadyCallback {
	int width;
	int height;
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
	boolean landscape;
	LinearLayout back;
	/**
	 * Static, so every instance reads the same company map in clickAction and onTouch.
	 */
	static HashMap companyHash = new HashMap();
	SharedPreferences settings;
	ViewGroup _root;
	ImageView _view;
	String flybuttonopenitem;
    /**
     * Top padding in pixels for the header, set in setBackground and subtracted from the lower
     * drag limit in onTouch.
     */
    int h;
	DatabaseHandler db;
	boolean onlypicture;
	int menustyle;
    Bundle extras;
    String title;
	Boolean showTitleBelow, showHeader;
	
	/**
	 * Downloads the background image off the UI thread; it relies on the back field, which
	 * setBackground assigns before starting the task.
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
		
			
			Drawable icon=null;
			try {
				icon = UserFunctions.drawableFromUrl(backgroundurl);
			} catch (IOException e) {
				icon = null;
			}
			return icon;
		}

		@Override
		protected void onPreExecute() {

		}

		

		/**
		 * Runs on the UI thread, so it may touch the view; setBackground exists from Jelly Bean
		 * (API 16) on, and older devices use the earlier setBackgroundDrawable.
		 */
		@Override
		protected void onPostExecute(Drawable icon) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                back.setBackgroundDrawable(icon);
              else
                back.setBackground(icon);
		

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

				Intent i1_DA;
				// Give an Intent to browser and launch it.
				if (companyHash.get("Linkrent").toString()
						.contains("http"))
					i1_DA = new Intent(Intent.ACTION_VIEW, Uri.parse(companyHash.get("Linkrent").toString()));
				else
					i1_DA = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+companyHash.get("Linkrent").toString()));

					startActivity(i1_DA);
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
		final int _xDelta1;
		final int _yDelta1;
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
			_xDelta1 = X - lParams.leftMargin;
			_yDelta1 = Y - lParams.topMargin;
			_xDelta = _xDelta1;
			_yDelta = _yDelta1;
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
}
