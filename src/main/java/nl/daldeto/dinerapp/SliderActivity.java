/*
 * Shows a grid of photos fetched from a web service for the category in the "picascat" extra, and
 * lets admins reorder, edit and add photos. onCreate applies header styling and reads the launch
 * extras. Every onResume starts AttemptLoad, and setupView turns its result array arr into the
 * list that backs the grid adapter. Drag callbacks reorder that same list, AttemptAccept sends its
 * order to the reorder endpoint, and AttemptDelete sends the entries held in deleted. Admins also
 * get a draggable floating add button, built in onCreateOptionsMenu and handled by onTouch, where
 * a short press opens AddSliderActivity.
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
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.ImageLoaderColor;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.SliderAdapter;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.askerov.dynamicgrid.DynamicGridView;
import org.askerov.dynamicgrid.DynamicGridView.OnDragListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SliderActivity extends Activity implements OnTouchListener  {

	private final static String TAG = SliderActivity.class.getSimpleName();

	/**
	 * Endpoint URLs are resolved once, when the class is first loaded, from the service names
	 * passed to UserFunctions.getWebserviceUrl.
	 */
	private static String LIST_URLDELETE = UserFunctions.getWebserviceUrl("GetPhotoDelete");
	private static String LIST_URLACCEPT = UserFunctions.getWebserviceUrl("GetPhotoReorder");
	private static String LIST_URLLOAD = UserFunctions.getWebserviceUrl("GetPhoto");

	private DynamicGridView gridView;

	private Menu menu;
	/**
	 * Photos queued for AttemptDelete; setupView resets it to an empty list on every load.
	 */
	private ArrayList<JSONObject> deleted;
	/**
	 * Floating add button created in onCreateOptionsMenu; showHeaderLogo uses a local ImageView of
	 * the same name, so this field only ever holds the button.
	 */
	private ImageView _view;
	DatabaseHandler db;
	String title;
	/**
	 * Container that receives both the header logo and the floating button; showHeaderLogo and
	 * onCreateOptionsMenu each look it up again.
	 */
	ViewGroup _root;
	/**
	 * Screen size in pixels, rewritten by showHeaderLogo and onCreateOptionsMenu; onTouch uses
	 * width for the tap tolerance and both values for the drag bounds.
	 */
	int width;
	int height;
	/**
	 * Top padding added below the overlaid action bar; stays 0 when the header is shown, and
	 * onTouch subtracts it from the lower drag limit.
	 */
	int headerOffset;

	String typpic, typ;
	boolean admin;

	SharedPreferences settings;
	/**
	 * The deltas are the finger position minus the button margins at ACTION_DOWN, so ACTION_MOVE
	 * keeps the same grab point; the old values hold the press position for tap detection on
	 * ACTION_UP.
	 */
	private int _xDelta;
	private int _yDelta;
	private int _xOld;
	private int _yOld;

	/**
	 * Shared by all three tasks: each onPreExecute replaces it. AttemptAccept and AttemptDelete
	 * dismiss whichever dialog is stored at that moment; AttemptLoad dismisses the one it showed.
	 */
	private ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();

	/**
	 * Written by AttemptLoad on its background thread and read by setupView on the UI thread after
	 * the task completes.
	 */
	JSONArray arr;
	/**
	 * Working copy that backs the adapter; its order is what AttemptAccept sends to the server.
	 */
	ArrayList<JSONObject> list;

	Boolean showHeader = true;
	Boolean showTitleBelow = true;

	SliderAdapter gridViewAdapter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// setGeneral must run before setContentView, because requestFeature only works before
		// content is set. setBackground needs the inflated layout and the settings that setGeneral
		// loads.
		super.onCreate(savedInstanceState);
		admin = false;
		setGeneral();
		setContentView(R.layout.activity_slider);
		setBackground();

		Bundle extras = getIntent().getExtras();
		// Reads extras from the launching Intent. A "typ" of "1" selects the built-in slider
		// title; any other value uses the passed "title".
		typpic = extras.getString("picascat");
		typ = extras.getString("typ");
		admin = extras.getBoolean("admin");

		if(typ.equals("1")) {
			title = getResources().getString(R.string.slider);
			setTitle(title);
		}
		else {
			title = extras.getString("title");
			setTitle(title);
		}

		// When this preference is set, the action bar title is cleared; otherwise the title chosen
		// above stays.
		showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);

		if(!showTitleBelow)
			setTitle(title);
		else
			setTitle("");
	}

	/**
	 * Set just before AddSliderActivity starts in edit mode. Because it is static, it outlives
	 * this instance and stays until the next tap overwrites it.
	 */
	static JSONObject item;


	/**
	 * Rebuilds the grid from arr after every load that returns a code. Each photo gets a
	 * "Selected" flag of false, and deleted is emptied. If an element fails, copying stops there
	 * and list keeps only the earlier photos. Click and drag handling then depends on admin.
	 */
	public void setupView() {
		list = new ArrayList<JSONObject>();
		deleted = new ArrayList<JSONObject>();

		try {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject json = arr.getJSONObject(i);
				json.put("Selected", false);
				list.add(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		gridView = (DynamicGridView) findViewById(R.id.dynamic_grid);
		gridViewAdapter = new SliderAdapter(this, list, 3);
		gridView.setAdapter(gridViewAdapter);

		// A long press marks the photo for Delete (the adapter draws a border round it) or unmarks
		// it; returning true consumes the press.
		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject json = list.get(position);
				if (!deleted.remove(json))
					deleted.add(json);
				try {
					json.put("Selected", deleted.contains(json));
				} catch (JSONException e) {
				}
				gridViewAdapter.notifyDataSetChanged();
				return true;
			}
		});

		if(admin) {
			// Admins edit the tapped photo: it is stored in the static item, and AddSliderActivity
			// opens with "edit" set.
			gridView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id){
					try {
						JSONObject json = list.get(position);
												
						Intent i = new Intent(getApplicationContext(), AddSliderActivity.class);
						i.putExtra("typ",typpic);
						i.putExtra("edit", "true");
						item = json;
						startActivity(i);
						overridePendingTransition(0, 0);
						
					} catch(Exception e){
						e.printStackTrace();
					}
					
					if(deleted.size() == 0)
						menu.clear();
					else
						menu.clear();
					getMenuInflater().inflate(R.menu.slider, menu);

					gridViewAdapter.notifyDataSetChanged();

				}
			});

			// Returning false lets the grid go on handling the touch itself.
			gridView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					event.getAction();

					return false;
				}

			});

			gridView.setOnDragListener(new OnDragListener() {

				@Override
				public void onDragStarted(int position) {


				}

				// Keeps list in the same order as the dragged grid by removing the item at the old
				// index and inserting it at the new one. For example, moving index 0 to 2 in [A,
				// B, C] gives [B, C, A].
				@Override
				public void onDragPositionsChanged(int oldPosition, int newPosition) {
					try {
						JSONObject json = list.get(oldPosition);
						list.remove(oldPosition);
						list.add(newPosition, json);

					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}

			});
		}
		else {
			// Other users open the tapped photo full screen; it is wrapped as a one-element JSON
			// array string in the "photos" extra.
			gridView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					try { 

						Intent i = new Intent(getApplicationContext(), FullScreenViewActivity.class);

						i.putExtra("photos", "[" + list.get(position).toString() + "]");

						startActivity(i);
						overridePendingTransition(0, 0);

					} catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Loads the SETTINGS preferences. Without a header, the action bar turns transparent and
	 * overlays the content, and setBackground makes up for this with top padding. Also opens the
	 * database handler that the tasks later read user data from.
	 */
	public void setGeneral()
	{
		settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);

		if(showHeader)
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		else {
			getTheme().applyStyle(R.style.ConOver, true);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			// An alpha of 00 in the ARGB string makes the bar fully transparent.
			getActionBar().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#00000000")));
		}
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		db = new DatabaseHandler(getApplicationContext());

		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}

	/**
	 * Colours the list background and, when the header overlays the content, pushes the content
	 * down before adding the header logo.
	 */
	public void setBackground()
	{
		LinearLayout f1 = (LinearLayout) findViewById(R.id.vi);
		f1.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));

		if(!showHeader) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
			Point size = new Point();
			display.getSize(size);
			// The offset is the screen height divided by the "heightheader" setting; a 1920 px
			// tall screen with a setting of 10 gives 192 px of top padding.
			headerOffset = size.y / settings.getInt("heightheader", 0);
			f1.setPadding(0, headerOffset, 0, 0);
		}

		showHeaderLogo();
	}

	public void showHeaderLogo()
	{
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		Point size = new Point();
		display.getSize(size);

		// Each padding is a percentage of screen width, including top and bottom; a setting of 5
		// on a 1080 px wide screen gives 54 px.
		int paddingleft = size.x * settings.getInt("headerpaddingleft", 0) / 100;
		int paddingtop = size.x * settings.getInt("headerpaddingtop", 0) / 100;
		int paddingright  = size.x * settings.getInt("headerpaddingright", 0) / 100;
		int paddingbottom = size.x * settings.getInt("headerpaddingbottom", 0) / 100;
		// The padding is applied to the action bar home icon.
		ImageView imageView = (ImageView) findViewById(android.R.id.home);
		imageView.setPadding(paddingleft, paddingtop, paddingright, paddingbottom);

		_root = (ViewGroup) findViewById(R.id.list);
		// This local ImageView, not the _view field, holds the header logo.
		ImageView _view = new ImageView(this);        
		String logoheader = settings.getString("logoheader", null);
		width = size.x;
		height = size.y;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 0;
		// The top margin uses the raw headerpaddingtop setting, not the width-scaled value
		// computed above.
		lp.topMargin = settings.getInt("headerpaddingtop", 0) - 14;

		_view.setAdjustViewBounds(true);
		_view.setScaleType(ScaleType.CENTER_CROP);	 	 
		_view.setBackgroundColor(UserFunctions.getColor(null));

		ImageLoader imgLoaderImage = new ImageLoader(getApplicationContext());
		imgLoaderImage.DisplayImage(logoheader, _view);		

		_view.setLayoutParams(lp);

		_root.addView(_view);
	}


	/**
	 * The first back press leaves the grid's edit mode; the activity closes only when no editing
	 * is in progress.
	 */
	@Override
	public void onBackPressed() {
		if (gridView != null && gridView.isEditMode()) {
			gridView.stopEditMode();
		}else {
			super.onBackPressed();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the server on every resume, including returns from AddSliderActivity, and
		// setupView rebuilds the grid each time.
		new AttemptLoad().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;

		_root = (ViewGroup) findViewById(R.id.list);
		_view = new ImageView(this); 

		if(admin) {
			getMenuInflater().inflate(R.menu.slider, menu);
			SharedPreferences settings = getSharedPreferences("SETTINGS", 0);

			String image = settings.getString("flybuttonimageplus", null);
			boolean isimage = false;

			// An empty image setting selects the drawn shape with the ic_add icon instead of a
			// loaded image.
			if ((image.equals("")))
				isimage = false;
			else
				isimage = true;

			Display display = getWindowManager().getDefaultDisplay(); 
			Point size = new Point();
			display.getSize(size);

			width = size.x;
			height = size.y;

			// The button is a square one fifth of the screen width, placed 30 px from the right
			// edge; a width of 1080 gives 216 px and leftMargin 1080 - 216 - 30 = 834. The top
			// margin is a percentage of screen height taken from getFlyButtonHeight.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width/5, width/5);
			_view.setPadding(15, 15, 15, 15);
			lp.leftMargin = width - width/5 - 30;
			lp.topMargin = (size.y * UserFunctions.getFlyButtonHeight(getApplicationContext()) / 100);
			lp.bottomMargin = - 250;
			lp.rightMargin = -width/5;

			if(isimage) {
				_view.setBackgroundColor(UserFunctions.getColor(null));
				String url = UserFunctions.getUrl(image);
				ImageLoaderColor imgLoaderImage = new ImageLoaderColor(getApplicationContext());
				// A non-empty icon colour setting is passed to the loader; an empty one becomes
				// null.
				if (!settings.getString("flybuttoncoloricon", null).equals(""))
					imgLoaderImage.DisplayImage(url, _view, settings.getString("flybuttoncoloricon", null));
				else
					imgLoaderImage.DisplayImage(url, _view, null);
			}

			else {
				GradientDrawable shape = new GradientDrawable();
				// Corner radius and stroke width are stored as strings and parsed as integers.
				shape.setCornerRadius(Integer.parseInt(settings.getString("flybuttoncorner", null)));
				shape.setColor(UserFunctions.getColor(settings.getString("flybuttoncolor", null)));
				shape.setStroke(Integer.parseInt(settings.getString("flybuttonborder", null)), UserFunctions.getColor(settings.getString("flybuttonbordercolor", null)));

				UserFunctions.setBg(_view, shape);

				Drawable drawable = getResources().getDrawable(R.drawable.ic_add);
				int iconColor = UserFunctions.getColor(settings.getString("flybuttoncoloricon", null));
				// SRC_ATOP paints the chosen colour only over the icon's existing pixels.
				drawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);	
				_view.setImageDrawable(drawable);
			}

			_view.setLayoutParams(lp);
			// The activity itself is the listener, so onTouch below handles both dragging and
			// tapping the button.
			_view.setOnTouchListener(this);
			_root.addView(_view);
		}
		return true;
	}

	/**
	 * Drags the floating button by rewriting its margins, and treats a release near the press
	 * point as a tap that opens AddSliderActivity to add a photo. It always returns true, so the
	 * button consumes the whole gesture.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		int xRight = 0;
		int xLeft = 0;
		int yTop = 0;
		int yBottom = 0;

		// Masking removes the pointer index bits, so actions compare with the plain constants.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			_xDelta = X - lParams.leftMargin;
			_yDelta = Y - lParams.topMargin;

			_xOld = X;
			_yOld = Y;
			break;
		case MotionEvent.ACTION_UP:
			// a release close to the press position counts as a tap
			int xDiff = (_xOld - X);
			int yDiff = (_yOld - Y);
			// The tolerance is width/80 in each direction using integer division: on a 1080 px
			// wide screen it is 13, so moves of up to 12 px count as a tap.
			if(xDiff < width/80 && yDiff < width/80 && xDiff > -width/80  && yDiff > -width/80) {
				Intent i = new Intent(getApplicationContext(), AddSliderActivity.class);
				i.putExtra("typ",typpic);
				startActivity(i);
				overridePendingTransition(0, 0);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The cast requires _root to carry FrameLayout params, whose margins shift the allowed
			// range.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) _root.getLayoutParams();
			RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) view.getLayoutParams();

			// keep the button inside the visible area of the root view
			xLeft = -layoutParams.leftMargin;
			xRight = width - (width/5) - layoutParams.leftMargin;
			yTop = -layoutParams.topMargin;
			// The lower bound subtracts the button size, twice the root's bottom margin,
			// headerOffset and 40 px; height 1920, width 1080, zero margins and headerOffset 192
			// give 1920 - 216 - 192 - 40 = 1472.
			yBottom = height - width/5 - (layoutParams.bottomMargin * 2) - headerOffset - 40;

			// Subtracting the deltas keeps the finger at the same point on the button as at
			// ACTION_DOWN.
			int x = X - _xDelta;
			int y = Y - _yDelta;
			
			if(x < xLeft)
				x = xLeft;
			if(x > xRight)
				x = xRight;
			if(y < yTop)
				y = yTop;
			if(y > yBottom)
				y = yBottom;
			
			
			layoutParams2.leftMargin = x;
			layoutParams2.topMargin = y;
			layoutParams2.rightMargin = -250;
			layoutParams2.bottomMargin = -250;
			view.setLayoutParams(layoutParams2);
			break;
		}
		_root.invalidate();
		return true;
	}

	/**
	 * Save starts AttemptAccept, delete asks for confirmation first, and add opens
	 * AddSliderActivity without the edit flag. Home finishes the activity and returns true; every
	 * other case falls through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.save:
			new AttemptAccept().execute();
			break;
		case R.id.delete:
			deletePhoto();
			break;
		case R.id.add:
			Intent i = new Intent(getApplicationContext(), AddSliderActivity.class);
			i.putExtra("typ",typpic);
			startActivity(i);
			overridePendingTransition(0, 0);
			break;
		case android.R.id.home:
			finish();
			overridePendingTransition(0, 0);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Deletion starts only from the positive button; cancel just closes the dialog.
	 */
	public void deletePhoto() {
		AlertDialog.Builder adb = new AlertDialog.Builder(SliderActivity.this);
		adb.setTitle(getResources().getString(R.string.info));
		adb.setMessage(getResources().getString(R.string.suredelete));
		adb.setPositiveButton(R.string.delete, new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				new AttemptDelete().execute();
			}
		});
		adb.setIcon(android.R.drawable.ic_dialog_alert);
		adb.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		});
		adb.show();
	}


	/**
	 * Sends the current order of list to the reorder endpoint. It returns the server ErrorCode,
	 * null when no JSON came back, or ERR1000 when a JSON field is missing or unreadable.
	 */
	class AttemptAccept extends AsyncTask<String, String, String> {		
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SliderActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {			
			String ID;
			// The user row and its company's parc row supply the ids sent with every request.
			HashMap user = db.getUserDetails();
			HashMap parc = db.getParcWithId((String) user.get("companyid"));

			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();		    
				ID = ((String) user.get("id")).toString();
				params.add(new BasicNameValuePair("userid", ID));
				ID = ((String) parc.get("id")).toString();
				params.add(new BasicNameValuePair("parcid", ID));	
				String lang = ((String) user.get("lang")).toString();
				params.add(new BasicNameValuePair("language", lang));

				// Each photo's index in list becomes its num. For a list holding photos with Id 7
				// and 3, it sends list[0].id=7, list[0].num=0, list[1].id=3 and list[1].num=1.
				int j = 0;
				int size = list.size();
				for(int i = 0; i < size; i++) {
					JSONObject json = list.get(i);

					params.add(new BasicNameValuePair("list[" + j + "].id", json.get("Id").toString()));		
					params.add(new BasicNameValuePair("list[" + j + "].num", "" + i));	

					j++;
				}

				// All parameters go out as a GET request through the shared jsonParser field.
				JSONObject json = jsonParser.makeHttpRequest(LIST_URLACCEPT, "GET", params);
				if (json != null) {
					String ERRORCODE = json.getString("ErrorCode"); 
					if (ERRORCODE.equals("0")){
						return ERRORCODE;
					}
					else {
						return ERRORCODE;
					}
				}
				else
					return null;

			} catch (JSONException e) {
				e.printStackTrace();
				return "ERR1000";
			}
		}

		/**
		 * On "0" it sets the static ListActivity.add flag and closes the activity; ERR1000 shows a
		 * toast, and other codes show nothing. A null result is reported as no server when the
		 * device is online, or as no internet otherwise.
		 */
		@Override
		protected void onPostExecute(String errorCode) {
			// dismiss the dialog once done
			pDialog.dismiss();
			if (errorCode != null){

				if (errorCode.equals("0")){
					ListActivity.add = true;
					finish();
					overridePendingTransition(0, 0);
				}
				else if (errorCode.equals("ERR1000")){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
				}
			}

			else {
				if(UserFunctions.isOnline(getApplicationContext())) {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
				else {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
			}
		}

	}

	/**
	 * Builds the same request as AttemptAccept plus the typ value, sending the Id of each entry in
	 * deleted with num fixed at "0". Success closes the activity without setting ListActivity.add.
	 */
	class AttemptDelete extends AsyncTask<String, String, String> {		
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SliderActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {			
			String ID;
			HashMap user = db.getUserDetails();
			HashMap parc = db.getParcWithId((String) user.get("companyid"));

			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();		    
				ID = ((String) user.get("id")).toString();
				params.add(new BasicNameValuePair("userid", ID));
				ID = ((String) parc.get("id")).toString();
				params.add(new BasicNameValuePair("parcid", ID));	
				String lang = ((String) user.get("lang")).toString();
				params.add(new BasicNameValuePair("language", lang));
				params.add(new BasicNameValuePair("typ", typpic));

				int j = 0;
				int size = deleted.size();
				for(int i = 0; i < size; i++) {
					JSONObject json = deleted.get(i);

					params.add(new BasicNameValuePair("list[" + j + "].id", json.get("Id").toString()));		
					params.add(new BasicNameValuePair("list[" + j + "].num", "0"));

					j++;
				}

				JSONObject json = jsonParser.makeHttpRequest(LIST_URLDELETE, "GET", params);
				if (json != null) {
					String ERRORCODE = json.getString("ErrorCode"); 
					if (ERRORCODE.equals("0")){
						return ERRORCODE;
					}
					else {
						return ERRORCODE;
					}
				}
				else
					return null;

			} catch (JSONException e) {
				e.printStackTrace();
				return "ERR1000";
			}
		}

		@Override
		protected void onPostExecute(String errorCode) {
			// dismiss the dialog once done
			pDialog.dismiss();
			if (errorCode != null){

				if (errorCode.equals("0")){
					finish();
					overridePendingTransition(0, 0);
				}
				else if (errorCode.equals("ERR1000")){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
				}
			}

			else {
				if(UserFunctions.isOnline(getApplicationContext())) {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
				else {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
			}
		}

	}

	/**
	 * Fetches the photo list for typpic using the stored username, email and language. On
	 * ErrorCode 0 it stores PhotoList in arr; any JSON error yields null, the same as a missing
	 * response.
	 */
	class AttemptLoad extends AsyncTask<String, String, String> {
		boolean failure = false;
		boolean updaterequired = false;
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SliderActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			dialog = pDialog;
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				HashMap user = db.getUserDetails();
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				String username = ((String) user.get("username")).toString();			
				params.add(new BasicNameValuePair("username", username));

				String email = ((String) user.get("email")).toString();
				params.add(new BasicNameValuePair("email", email));

				String lang = ((String) user.get("lang")).toString();
				params.add(new BasicNameValuePair("lang", lang));

				params.add(new BasicNameValuePair("typpic", typpic));

				// This load uses its own JSONParser instance rather than the field.
				JSONParser jsonParser = new JSONParser();

				JSONObject json = jsonParser.makeHttpRequest(
						LIST_URLLOAD, "GET", params);
				if (json != null) {

					String ERRORCODE = json.getString("ErrorCode"); 
					if (ERRORCODE.equals("0")){
						arr = json.getJSONArray("PhotoList");
						return ERRORCODE;
					}
					else {
						return ERRORCODE;
					}
				}
				else
					return null;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * Any non-null code runs the empty check and setupView; an empty PhotoList shows a toast
		 * and then builds an empty grid. A null result only dismisses the dialog.
		 */
		@Override
		protected void onPostExecute(String errorCode) {
			// dismiss the dialog once done
			dialog.dismiss();
			if (errorCode != null){

				if(arr == null || arr.length() == 0) {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();					
				}
								
				setupView();
			}
		}

	}

}
