/*
 * Screen for creating or editing a discount. It builds a day picker from the open weekdays in the
 * shared settings that have no discount yet in ListActivity.itemsList, plus a super-discount
 * entry. It then fills the form with defaults or, when the intent extra edit is true, from
 * DiscountActivity.item. Pressing send validates three fields and runs AttemptSend, which sends
 * the form as a GET request and, on error code 0, may pass the returned message id to SaveImage
 * for a multipart photo upload. setGeneral must run before setContentView, because it loads the
 * settings every later step reads and requests a window feature.
 */
package nl.daldeto.dinerapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.AttemptButtonBackground;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MultipartEntity;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDiscountActivity extends Activity {
	
	LinearLayout back;
	Spinner spinner;
	ArrayAdapter<String> spinnerArrayAdapter;
	String catid = "";

	/**
	 * Camera output target, created fresh on each press of the photo button. onActivityResult
	 * falls back to it when the result intent carries no data Uri, which is how a camera capture
	 * is recognised.
	 */
	Uri mMakePhotoUri;
	ProgressDialog pDialog;

	/**
	 * Id returned by the server as MessageId after a successful save. SaveImage sends it with the
	 * photo so the upload is attached to the discount just saved.
	 */
	String itemid;
	TextView textnoimage;
	String photo;
	/**
	 * Bitmap to upload. decodeUri sets it, and the delete button clears it to null. SaveImage
	 * receives it as its only argument.
	 */
	Bitmap image;
	/**
	 * Numeric day sent as the date parameter: 0 to 6 for Sunday to Saturday, and 10 for the super
	 * discount. It keeps its previous value when the selected label matches none of these.
	 */
	int dayCode;
	/**
	 * Id of the discount being edited. It stays null for a new discount and is sent as discid
	 * either way.
	 */
	String discid;

	EditText desc;
	EditText open;
	EditText price;
	/**
	 * Static so that the static DatePickerFragment1 and DatePickerFragment2 can read and write the
	 * fields of the visible screen. onDestroy clears them again.
	 */
	static EditText from;
	static EditText to;
	EditText perc;
	EditText titlename;
	EditText subtitle;

	ViewGroup _root;
	ImageView _view;
	SharedPreferences settings;
	public ImageLoader imageLoader;

	int width, height;

	DatabaseHandler db;

	String title;
	ImageView pic;
	String photostring;
	/**
	 * ErrorMessage from the last server reply, shown in a toast or dialog when the error code is
	 * not 0.
	 */
	String strerror;
	/**
	 * Set when the photo was replaced or, in edit mode, deleted. After a successful save it
	 * decides whether SaveImage runs.
	 */
	boolean changephoto;

	/**
	 * Endpoint that receives the discount fields as query parameters. IMAGE_URL below receives the
	 * photo as a multipart post.
	 */
	String MODIFY_URL = UserFunctions.getWebserviceUrl("GetDiscountAdd");
	String IMAGE_URL = UserFunctions.getWebserviceUrl("PostDiscount");

	/**
	 * Labels shown by the spinner, in the order they are added. The adapter is built on this list,
	 * and edit mode later inserts the discount's own day at index 0.
	 */
	ArrayList<String> arr = new ArrayList<String>();
	/**
	 * Taken from the server reply. When true, a save without a photo change asks whether to send a
	 * message about the discount.
	 */
	boolean sendmesdiscount = false;

	Boolean showHeader = true;

	Boolean showTitleBelow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}

	/**
	 * Builds the whole form, and the order of steps matters. setGeneral loads settings and sets
	 * window features before the layout is inflated. arr is filled before the adapter and the
	 * edit-mode code use it.
	 */
	public void setupView() {
		setGeneral();
		setContentView(R.layout.activity_adddiscount);
		setBackground();
		// When the title is shown below the content, the action bar title is blanked.
		// showTitleBelow at the end then puts title into the titlebelow view instead.
		showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);
		title = getResources().getString(R.string.discounttext);
		if (!showTitleBelow) {
			setTitle(title);
		}
		else {
			setTitle("");
		}

		Bundle extras = getIntent().getExtras();
		Boolean found = false;
		// Each open weekday is offered only if no existing discount in ListActivity.itemsList
		// carries its day code in Date. For example, with openmonday set and an entry whose Date
		// is "1", Monday is left out of arr.
		if (settings.getBoolean("opensunday", false)) {
			found = false;
			for (int i = 0; i < ListActivity.itemsList.size(); i++) {
				if (ListActivity.itemsList.get(i).get("Date").equals("0")) {
					found = true;
				}
			}
			if (!found) {
				arr.add(getResources().getString(R.string.sunday));
			}
		}
		if (settings.getBoolean("openmonday", false)) {
			found = false;
			for (int i = 0; i < ListActivity.itemsList.size(); i++) {
				if (ListActivity.itemsList.get(i).get("Date").equals("1")) {
					found = true;
				}
			}
			if (!found) {
				arr.add(getResources().getString(R.string.monday));
			}
		}
		if (settings.getBoolean("opentuesday", false)) {
			found = false;
			for (int i = 0; i < ListActivity.itemsList.size(); i++) {
				if (ListActivity.itemsList.get(i).get("Date").equals("2")) {
					found = true;
				}
			}
			if (!found) {
				arr.add(getResources().getString(R.string.tuesday));
			}
		}
		if (settings.getBoolean("openwednesday", false)) {
			found = false;
			for (int i = 0; i < ListActivity.itemsList.size(); i++) {
				if (ListActivity.itemsList.get(i).get("Date").equals("3")) {
					found = true;
				}
			}
			if (!found) {
				arr.add(getResources().getString(R.string.wednesday));
			}
		}
		if (settings.getBoolean("openthursday", false)) {
			found = false;
			for (int i = 0; i < ListActivity.itemsList.size(); i++) {
				if (ListActivity.itemsList.get(i).get("Date").equals("4")) {
					found = true;
				}
			}
			if (!found) {
				arr.add(getResources().getString(R.string.thursday));
			}
		}
		if (settings.getBoolean("openfriday", false)) {
			found = false;
			for (int i = 0; i < ListActivity.itemsList.size(); i++) {
				if (ListActivity.itemsList.get(i).get("Date").equals("5")) {
					found = true;
				}
			}
			if (!found) {
				arr.add(getResources().getString(R.string.friday));
			}
		}
		if (settings.getBoolean("opensaturday", false)) {
			found = false;
			for (int i = 0; i < ListActivity.itemsList.size(); i++) {
				if (ListActivity.itemsList.get(i).get("Date").equals("6")) {
					found = true;
				}
			}
			if (!found) {
				arr.add(getResources().getString(R.string.saturday));
			}
		}
		// The super discount needs no opening-day setting. It is offered unless an entry with day
		// code 10 already exists.
		found = false;
		for (int i = 0; i < ListActivity.itemsList.size(); i++) {
			if (ListActivity.itemsList.get(i).get("Date").equals("10")) {
				found = true;
			}
		}
		if (!found) {
			arr.add(getResources().getString(R.string.superdiscount));
		}
		spinner = (Spinner) findViewById(R.id.spinner1);

		// Adapter that restyles each row from the SETTINGS preferences every time a row view is
		// produced. Rows therefore follow the current settings without the list being rebuilt.
		spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(),
				R.layout.spinner, arr) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				SharedPreferences settings = AddDiscountActivity.this
						.getSharedPreferences("SETTINGS", 0);
				// A custom font is loaded from /sdcard/Fonts only when all of these hold: the name
				// is non-empty and longer than four characters, the file exists, and UserFunctions
				// reports read permission. Otherwise the layout's typeface stays.
				if (settings.contains("textfont")) {
					if (!settings.getString("textfont", null).equals("")) {
						String fontPath = "/sdcard/Fonts/"
								+ settings.getString("textfont", null);
						File font = new File(fontPath);
						if (font.exists()) {
							if (settings.getString("textfont", null).length() > 4) {
								if (UserFunctions
										.readFilePermission(getApplicationContext())) {
									Typeface myTypeface = Typeface
											.createFromFile(font);
									((TextView) v).setTypeface(myTypeface);
								}
							}
						}
					}
				}
				// The size is stored as a string, and zero or a negative value keeps the layout
				// size. A value that is not an integer makes parseInt throw.
				if (settings.contains("textfontsize")) {
					if (Integer.parseInt(settings.getString("textfontsize",
							null)) > 0) {
						((TextView) v)
								.setTextSize(Integer.parseInt(settings
										.getString("textfontsize", null)));
					}
				}
				((TextView) v)
				.setTextColor(UserFunctions
						.getTextColor(getApplicationContext()));
				return v;
			}

			// Follows the same font and size rules as getView. Dropdown rows, however, keep the
			// text colour of the spinner_dropdown layout.
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				SharedPreferences settings = AddDiscountActivity.this
						.getSharedPreferences("SETTINGS", 0);
				if (settings.contains("textfont")) {
					if (!settings.getString("textfont", null).equals("")) {
						String fontPath = "/sdcard/Fonts/"
								+ settings.getString("textfont", null);
						File font = new File(fontPath);
						if (font.exists()) {
							if (settings.getString("textfont", null).length() > 4) {
								if (UserFunctions
										.readFilePermission(getApplicationContext())) {
									Typeface myTypeface = Typeface
											.createFromFile(font);
									((TextView) v).setTypeface(myTypeface);
								}
							}
						}
					}
				}
				if (settings.contains("textfontsize")) {
					if (Integer.parseInt(settings.getString("textfontsize",
							null)) > 0) {
						((TextView) v)
								.setTextSize(Integer.parseInt(settings
										.getString("textfontsize", null)));
					}
				}
				return v;
			}
		};

		spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
		spinner.setAdapter(spinnerArrayAdapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Runs for each selection, including those made by setSelection further down. A
			// weekday locks title and subtitle and writes the day label into the title. The super
			// discount unlocks both so the user can type them.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				((TextView) parent.getChildAt(0))
						.setTextColor(UserFunctions
								.getTextColor(getApplicationContext()));
				if (!arr.get(position).equals(
						getResources()
								.getString(R.string.superdiscount))) {
					titlename.setEnabled(false);
					subtitle.setEnabled(false);
					titlename.setText(arr.get(position));
				} else {
					titlename.setEnabled(true);
					subtitle.setEnabled(true);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				return;
			}
		});

		// Starts at Sunday's code. AttemptSend overwrites it from the selected label before
		// sending.
		dayCode = 0;

		pic = (ImageView) findViewById(R.id.pic);
		textnoimage = (TextView) findViewById(R.id.textnoimage);

		photostring = "true";

		// The chooser offers the gallery as its main intent and the camera as an extra choice. The
		// camera writes to a new file from UserFunctions.createImageFile, whose Uri is kept in
		// mMakePhotoUri. Request code 1 is matched in onActivityResult.
		Button editpic = (Button) findViewById(R.id.editpic);
		editpic.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final Intent galleryIntent = new Intent();
				galleryIntent.setType("image/*");
				galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
				final Intent photoIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File photo = UserFunctions.createImageFile();
				mMakePhotoUri = Uri.fromFile(photo);
				photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mMakePhotoUri);
				final Intent chooserIntent = Intent.createChooser(
						galleryIntent,
						getResources().getString(R.string.selectpic));
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						new Intent[] { photoIntent });
				startActivityForResult(chooserIntent, 1);
			}
		});
		UserFunctions.styleButton(editpic, getApplicationContext());
		new AttemptButtonBackground(editpic, getApplicationContext())
		.execute();

		Button delpic = (Button) findViewById(R.id.delpic);
		delpic.setOnClickListener(new View.OnClickListener() {

			// Removing the photo sets changephoto only when an existing discount is being edited.
			// The save then calls SaveImage with a null bitmap, which posts just the item id. For
			// a new discount nothing is uploaded.
			public void onClick(View v) {
				pic.setImageDrawable(null);
				image = null;
				textnoimage.setVisibility(View.VISIBLE);
				photostring = "false";
				if (extras != null) {
					if (extras.getBoolean("edit")) {
						changephoto = true;
					} else {
						changephoto = false;
					}
				} else {
					changephoto = false;
				}
			}
		});
		UserFunctions.styleButton(delpic, getApplicationContext());
		new AttemptButtonBackground(delpic, getApplicationContext())
		.execute();

		desc = (EditText) findViewById(R.id.desc);
		open = (EditText) findViewById(R.id.open);
		price = (EditText) findViewById(R.id.price);
		from = (EditText) findViewById(R.id.from);
		to = (EditText) findViewById(R.id.to);
		perc = (EditText) findViewById(R.id.perc);
		titlename = (EditText) findViewById(R.id.title);
		subtitle = (EditText) findViewById(R.id.subtitle);
		TextView tit = (TextView) (findViewById(R.id.tit));
		tit.setTextColor(UserFunctions
				.getTextColor(getApplicationContext()));
		TextView sub = (TextView) (findViewById(R.id.sub));
		sub.setTextColor(UserFunctions
				.getTextColor(getApplicationContext()));
		TextView lblfromvalid = (TextView) (findViewById(R.id.fromvalid));
		lblfromvalid.setTextColor(UserFunctions
				.getTextColor(getApplicationContext()));
		TextView lbltovalid = (TextView) (findViewById(R.id.tovalid));
		lbltovalid.setTextColor(UserFunctions
				.getTextColor(getApplicationContext()));
		TextView lbldiscount = (TextView) (findViewById(R.id.discount));
		lbldiscount.setTextColor(UserFunctions
				.getTextColor(getApplicationContext()));
		// Each touch-down opens a new picker fragment. Returning false lets the EditText still
		// handle the touch itself.
		from.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					final DialogFragment newFragment = new DatePickerFragment1();
					newFragment.show(getFragmentManager(), "datePicker");
				}
				return false;
			}
		});
		to.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					final DialogFragment newFragment = new DatePickerFragment2();
					newFragment.show(getFragmentManager(), "datePicker");
				}
				return false;
			}
		});

		open.setVisibility(View.GONE);
		price.setVisibility(View.GONE);

		// Defaults for a new discount: valid from today, in dd-MM-yyyy, until the date held in the
		// contractenddate setting.
		SimpleDateFormat dateformat = new SimpleDateFormat("dd-MM-yyyy");
		Calendar cal = Calendar.getInstance();
		from.setText(dateformat.format(cal.getTime()));
		to.setText(settings.getString("contractenddate", null));

		Button send = (Button) findViewById(R.id.send);
		// Fields are checked on the UI thread before AttemptSend starts. An empty title, subtitle
		// or percentage stops here with a toast.
		send.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (checkFields()) {
					new AttemptSend().execute();
				}
			}
		});
		UserFunctions.styleButton(send, getApplicationContext());
		new AttemptButtonBackground(send, getApplicationContext())
		.execute();

		desc.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		open.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		price.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		from.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		to.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		perc.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		titlename.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		subtitle.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

		// One typeface is applied to all inputs and labels, under the same conditions as in the
		// spinner adapter.
		if (settings.contains("textfont")) {
			if (!settings.getString("textfont", null).equals("")) {
				String fontPath = "/sdcard/Fonts/"
						+ settings.getString("textfont", null);
				// Loading Font Face
				File font = new File(fontPath);
				if (font.exists()) {
					if (settings.getString("textfont", null).length() > 4) {
						if (UserFunctions
								.readFilePermission(getApplicationContext())) {
							Typeface myTypeface = Typeface.createFromFile(font);
							desc.setTypeface(myTypeface);
							open.setTypeface(myTypeface);
							price.setTypeface(myTypeface);
							from.setTypeface(myTypeface);
							to.setTypeface(myTypeface);
							perc.setTypeface(myTypeface);
							titlename.setTypeface(myTypeface);
							subtitle.setTypeface(myTypeface);
							tit.setTypeface(myTypeface);
							sub.setTypeface(myTypeface);
							lblfromvalid.setTypeface(myTypeface);
							lbldiscount.setTypeface(myTypeface);							
							lbltovalid.setTypeface(myTypeface);
						}
					}
				}
			}
		}

		if (settings.contains("textfontsize")) {
			if (Integer.parseInt(settings.getString("textfontsize", null)) > 0) {
				desc.setTextSize(Integer.parseInt(settings.getString(
						"textfontsize", null)));
				open.setTextSize(Integer.parseInt(settings.getString(
						"textfontsize", null)));
				price.setTextSize(Integer.parseInt(settings.getString(
						"textfontsize", null)));
				from.setTextSize(Integer.parseInt(settings.getString(
						"textfontsize", null)));
				to.setTextSize(Integer.parseInt(settings.getString(
						"textfontsize", null)));
				perc.setTextSize(Integer.parseInt(settings.getString(
						"textfontsize", null)));
				titlename.setTextSize(Integer.parseInt(settings.getString(
						"textfontsize", null)));
				subtitle.setTextSize(Integer.parseInt(settings.getString(
						"textfontsize", null)));
				tit.setTextSize(Integer.parseInt(settings.getString(
						"textfontsize", null)));
				sub.setTextSize(Integer.parseInt(settings.getString(
						"textfontsize", null)));
				lblfromvalid.setTextSize(Integer.parseInt(settings.getString(
						"textfontsize", null)));
				lbldiscount.setTextSize(Integer.parseInt(settings.getString(
						"textfontsize", null)));
				lbltovalid.setTextSize(Integer.parseInt(settings.getString(
						"textfontsize", null)));							
			}
		}

		// Edit mode copies the selected discount from DiscountActivity.item. Title and subtitle
		// are locked unless the discount turns out to be the super discount.
		if (extras != null) {
			if (extras.getBoolean("edit")) {
				if (DiscountActivity.item != null) {
					if (DiscountActivity.item.size() > 0) {
						titlename.setText(DiscountActivity.item.get("Title").toString());
						subtitle.setText(DiscountActivity.item.get("Subtitle").toString());
						titlename.setEnabled(false);
						subtitle.setEnabled(false);
						// Stored dates carry a time part and are shown date-only. If the first
						// parse fails, both fields keep the defaults set above. If only the second
						// parse fails, from shows the stored date while to keeps the contract end
						// date.
						SimpleDateFormat formatter = new SimpleDateFormat(
								"dd-MM-yyyy hh:mm:ss");
						Date date;
						try {
							date = formatter.parse(DiscountActivity.item
									.get("DateFrom").toString());
							SimpleDateFormat dateformat1 = new SimpleDateFormat(
							"dd-MM-yyyy");
							String s = dateformat1.format(date);
							from.setText(s);

							date = formatter.parse(DiscountActivity.item
									.get("DateTo").toString());
							s = dateformat1.format(date);
							to.setText(s);
						} catch (ParseException e) {
							e.printStackTrace();
						}

						perc.setText(DiscountActivity.item.get("Perc").toString());

						// The item map holds the text "null" for missing values, so those fields
						// stay empty instead of showing that word.
						if (!DiscountActivity.item.get("Description").toString()
								.equals("null")) {
							desc.setText(DiscountActivity.item.get("Description")
									.toString());
						}
						if (!DiscountActivity.item.get("Time").toString()
								.equals("null")) {
							open.setText(DiscountActivity.item.get("Time").toString());
						}
						if (!DiscountActivity.item.get("Price").toString()
								.equals("null")) {
							price.setText(DiscountActivity.item.get("Price")
									.toString());
						}

						// The stored photo is loaded asynchronously by ImageLoader, and the
						// no-image label is hidden straight away.
						if (!DiscountActivity.item.get("Photo")
								.toString().equals("null")) {
							imageLoader = new ImageLoader(
									getApplicationContext());
							imageLoader.DisplayImage(DiscountActivity.item
									.get("Photo").toString(), pic);
							textnoimage.setVisibility(View.GONE);
						}

						discid = DiscountActivity.item.get("Id").toString();

						// The discount's own day was left out of arr because
						// ListActivity.itemsList already contains it. It is therefore put back at
						// index 0 and selected. Code 10 also unlocks title and subtitle.
						if (DiscountActivity.item.get("Date").toString()
								.equals("10")) {
							arr.add(0, getResources()
									.getString(R.string.superdiscount));
							spinner.setSelection(0);

							titlename.setEnabled(true);
							subtitle.setEnabled(true);
						}
						if (DiscountActivity.item.get("Date").toString()
								.equals("0")) {
							arr.add(0, getResources().getString(R.string.sunday));
							spinner.setSelection(0);
						}
						if (DiscountActivity.item.get("Date").toString()
								.equals("1")) {
							arr.add(0, getResources().getString(R.string.monday));
							spinner.setSelection(0);
						}
						if (DiscountActivity.item.get("Date").toString()
								.equals("2")) {
							arr.add(0, getResources().getString(R.string.tuesday));
							spinner.setSelection(0);
						}
						if (DiscountActivity.item.get("Date").toString()
								.equals("3")) {
							arr.add(0, getResources().getString(R.string.wednesday));
							spinner.setSelection(0);
						}
						if (DiscountActivity.item.get("Date").toString()
								.equals("4")) {
							arr.add(0, getResources().getString(R.string.thursday));
							spinner.setSelection(0);
						}
						if (DiscountActivity.item.get("Date").toString()
								.equals("5")) {
							arr.add(0, getResources().getString(R.string.friday));
							spinner.setSelection(0);
						}
						if (DiscountActivity.item.get("Date").toString()
								.equals("6")) {
							arr.add(0, getResources().getString(R.string.saturday));
							spinner.setSelection(0);
						}
					}
				}
			}
		} else {
			// For a new discount, today's weekday is preselected if it is still free. Calendar
			// numbers Sunday as 1 and Saturday as 7, so subtracting one matches the app's day
			// codes: a Wednesday gives 4 - 1 = 3.
			subtitle.setText(getResources()
					.getString(R.string.daydiscountsub));
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(new Date());
			int day = cal1.get(Calendar.DAY_OF_WEEK) - 1;
			if (day == 0) {
				for (int k = 0; k < arr.size(); k++) {
					if (arr.get(k).equals(
							getResources().getString(R.string.sunday))) {
						spinner.setSelection(k);
					}
				}
				// Only the Sunday case sets the title here. Further down, the title is overwritten
				// for every day with the spinner text anyway.
				titlename.setText(getResources()
						.getString(R.string.sunday));
			}
			if (day == 1) {
				for (int k = 0; k < arr.size(); k++) {
					if (arr.get(k).equals(
							getResources().getString(R.string.monday))) {
						spinner.setSelection(k);
					}
				}			
			}
			if (day == 2) {
				for (int k = 0; k < arr.size(); k++) {
					if (arr.get(k).equals(
							getResources().getString(R.string.tuesday))) {
						spinner.setSelection(k);
					}
				}
			}
			if (day == 3) {
				for (int k = 0; k < arr.size(); k++) {
					if (arr.get(k).equals(
							getResources().getString(R.string.wednesday))) {
						spinner.setSelection(k);
					}					
				}			
			}
			if (day == 4) {
				for (int k = 0; k < arr.size(); k++) {
					if (arr.get(k).equals(
							getResources().getString(R.string.thursday))) {
						spinner.setSelection(k);
					}
				}
			}
			if (day == 5) {
				for (int k = 0; k < arr.size(); k++) {
					if (arr.get(k).equals(
							getResources().getString(R.string.friday))) {
						spinner.setSelection(k);
					}
				}			
			}
			if (day == 6) {
				for (int k = 0; k < arr.size(); k++) {
					if (arr.get(k).equals(
							getResources().getString(R.string.saturday))) {
						spinner.setSelection(k);
					}
				}
			}	

			// If today's day is taken, the selection stays at index 0. That may be the super
			// discount, and in that case the title is still set from its label just below.
			if (spinner.getSelectedItem().equals(getResources().getString(R.string.superdiscount))) {
				titlename.setText("");
				subtitle.setText("");
			}
			// Title and subtitle are locked here. The selection listener unlocks them again when
			// the super discount is selected.
			titlename.setText(spinner.getSelectedItem().toString());
			titlename.setEnabled(false);
			subtitle.setEnabled(false);
			to.setText(settings
					.getString("contractenddate", null));
		}

		showTitleBelow();
	}

	/**
	 * Must run before setContentView, because requestFeature is only accepted before content is
	 * added. It also loads settings, which setupView, setBackground and the other helpers read
	 * afterwards.
	 */
	public void setGeneral() {
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		settings = getSharedPreferences("SETTINGS", 0);

		showHeader = settings.getBoolean("showheader", false);
		// With the header shown, UserFunctions colours the action bar. Otherwise the ConOver style
		// and overlay mode let the content run under an action bar made fully transparent.
		if (showHeader) {
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());			
		}
		else {
			getTheme().applyStyle(R.style.ConOver, true);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);	
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Local database that AttemptSend reads for the user and company details.
		db = new DatabaseHandler(getApplicationContext());

		UserFunctions.setHeader(getApplicationContext(), findViewById(
				android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(
				android.R.id.content).getRootView());
	}

	/**
	 * Applies the configured colours and, when an image is set, starts the download of a
	 * background image. It expects the generalbackgroundimage and textbackgroundcolor keys to be
	 * present in settings.
	 */
	public void setBackground() {

		ScrollView screenscroll = (ScrollView) findViewById(R.id.scroll);
		screenscroll.setBackgroundColor(UserFunctions
				.getBackgroundColor(getApplicationContext()));
		back = (LinearLayout) findViewById(R.id.back);
		// The scroll view is made transparent so that the image AttemptBackground later puts on
		// back shows through.
		if (!settings.getString("generalbackgroundimage", null).equals("")) {
			screenscroll.setBackgroundColor(getResources().getColor(R.color.trans));
			new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		// With the header hidden, content sits under the overlaid action bar, so it is pushed down
		// by the screen height divided by heightheader. For a 1920-pixel screen and a value of 10,
		// that is 192 pixels. heightheader must then be non-zero.
		if (!showHeader) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			screenscroll.setPadding(0, (size.y / settings.getInt("heightheader",
					0)), 0, 0);			
		}

		if (!settings.getString("textbackgroundcolor", null).equals("")) {
			LinearLayout screen = (LinearLayout) findViewById(R.id.subscreen);
			screen.setBackgroundColor(UserFunctions.getColor(settings.getString(
					"textbackgroundcolor", null)));
		}

		showHeaderLogo();
	}

	/**
	 * Styles the titlebelow label from the showtitlebelow settings. When the option is on, every
	 * one of those keys must be present as a string.
	 */
	public void showTitleBelow() {

		TextView tv = (TextView) (findViewById(R.id.titlebelow));

		if (showTitleBelow) {
			if (!settings.getString("showtitlebelowfont", null).equals("")) {
				String fontPath = "/sdcard/Fonts/"
						+ settings.getString("showtitlebelowfont", null);
				File font = new File(fontPath);
				if (font.exists()) {
					if (settings.getString("showtitlebelowfont", null).length() > 4) {
						if (UserFunctions
								.readFilePermission(getApplicationContext())) {
							Typeface myTypeface = Typeface.createFromFile(font);
							tv.setTypeface(myTypeface);
						}
					}
				}
			}
			// A font size of zero or less hides the label. The check at the end shows it again
			// only for a positive size.
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
				tv.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
			}
			else {
				tv.setVisibility(View.GONE);
			}
			tv.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));

			GradientDrawable myGrad;
			GradientDrawable.Orientation or;
			if (settings.getString("showtitlebelowgradient", null).equals("1")) {
				or = GradientDrawable.Orientation.LEFT_RIGHT;
			} else {
				or = GradientDrawable.Orientation.TOP_BOTTOM;
			}

			// The two gradient stops come from hex colour strings. A first value of 00000000
			// replaces both stops with fully transparent colour.
			myGrad = new GradientDrawable(or,
					new int[] {
					Integer.parseInt(settings.getString("showtitlebelowback", null),16) - 0x1000000,
					Integer.parseInt(settings.getString("showtitlebelowback1", null), 16)- 0x1000000 });
			if (settings.getString("showtitlebelowback", null) != null) {
				if (settings.getString("showtitlebelowback", null).equals("00000000")) {
					myGrad = new GradientDrawable(or, new int[] { 0x00000000, 0x00000000 });
				}
			}
			// Corner flag "1" rounds the background by 10 pixels. The stroke width and its hex
			// colour come from the border settings.
			if (settings.getString("showtitlebelowcorner", null).equals("1")) {
				myGrad.setCornerRadius(10f);
			}
			myGrad.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)),
					Integer.parseInt(settings.getString("showtitlebelowbordercolor",null),16)
					- 0x1000000);

			// Alignment values 0, 1 and 2 map to left, centre and right. Any other value keeps the
			// view's gravity.
			if (Integer.parseInt(settings.getString("showtitlebelowalignment",null)) == 0) {
				tv.setGravity(Gravity.LEFT);
			}
			if (Integer.parseInt(settings.getString("showtitlebelowalignment",null)) == 1) {
				tv.setGravity(Gravity.CENTER);
			}
			if (Integer.parseInt(settings.getString("showtitlebelowalignment",null)) == 2) {
				tv.setGravity(Gravity.RIGHT);
			}

			// Side margins are 10 dp plus submenumarginleftright, converted to pixels. Top and
			// bottom margins are a fixed 20 dp.
			int marginleft = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 + settings.getInt("submenumarginleftright", 0)));
			int marginright = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 + settings.getInt("submenumarginleftright", 0)));
			int margintop = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));
			int marginbottom = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(marginleft, margintop, marginright, marginbottom);
			tv.setLayoutParams(params);
			UserFunctions.setBg(tv, myGrad);

			tv.setText(title);
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
				tv.setVisibility(View.VISIBLE);
			}
		}
		else {
			tv.setVisibility(View.GONE);
		}
	}

	/**
	 * Pads the action bar home icon and overlays the header logo image on the root layout.
	 */
	public void showHeaderLogo() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// Paddings are percentages of the screen width, the vertical ones too. With a 1080-pixel
		// width and headerpaddingleft 5, the left padding is 1080 * 5 / 100 = 54 pixels.
		int paddingleft = (size.x * settings.getInt("headerpaddingleft", 0))
				/ 100;
		int paddingtop = (size.x * settings.getInt("headerpaddingtop", 0)) / 100;
		int paddingright = (size.x * settings.getInt("headerpaddingright", 0))
				/ 100;
		int paddingbottom = (size.x * settings.getInt("headerpaddingbottom", 0))
				/ 100;
		((ImageView) findViewById(android.R.id.home)).setPadding(paddingleft, paddingtop,
				paddingright, paddingbottom);

		_root = (ViewGroup) findViewById(R.id.root);
		// A new ImageView is added to the root for the logo, and ImageLoader fills it
		// asynchronously from the logoheader URL.
		_view = new ImageView(this);
		String picUrl = settings.getString("logoheader", null);
		width = size.x;
		height = size.y;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 0;
		params.topMargin = settings.getInt("headerpaddingtop", 0) - 14;
		_view.setAdjustViewBounds(true);
		_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		_view.setBackgroundColor(UserFunctions.getColor(null));
		ImageLoader iloader = new ImageLoader(getApplicationContext());
		iloader.DisplayImage(picUrl, _view);
		_view.setLayoutParams(params);

		_root.addView(_view);
	}

	/**
	 * Picker for the end date. It opens on today and refuses dates before the current from value.
	 * If from cannot be parsed as dd-MM-yyyy, no minimum is set.
	 */
	public static class DatePickerFragment2 extends DialogFragment implements
	DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dp = new DatePickerDialog(getActivity(), this, year, month, day);
			DatePicker datePicker = dp.getDatePicker();
			SimpleDateFormat dateFormatter = new SimpleDateFormat(
			"dd-MM-yyyy");
			Calendar cal = Calendar.getInstance();
			try {

				cal.setTime(dateFormatter.parse(from.getText().toString()));
				datePicker.setMinDate(cal.getTimeInMillis());

			} catch (ParseException e) {
				e.printStackTrace();
			}

			return dp;
		}

		/**
		 * The picker's month is zero-based, hence the + 1. Values are not zero-padded, so day 5 of
		 * month index 2 is written as 5-3- followed by the year.
		 */
		public void onDateSet(DatePicker view, int year, int month, int day) {
			String todate = day + "-"
			+ (month + 1) + "-" + year;
			to.setText(todate);
		}
	}
	/**
	 * Picker for the start date. Its minimum is the current moment, so past days cannot be chosen.
	 */
	public static class DatePickerFragment1 extends DialogFragment implements
	DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dp = new DatePickerDialog(getActivity(), this, year, month, day);
			DatePicker datePicker = dp.getDatePicker();
			datePicker.setMinDate(c.getTimeInMillis());

			return dp;
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			String fromdate = day + "-"
			+ (month + 1) + "-" + year;
			from.setText(fromdate);
		}
	}

	/**
	 * Handles the chooser started with request code 1. A cancelled result changes nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				Uri selectedImage;
				// Gallery picks return an intent; the camera writes to mMakePhotoUri
				if (data != null && data.getData() != null) {
					selectedImage = data.getData();
				} else {
					selectedImage = mMakePhotoUri;
				}

				if (selectedImage != null) {
					try {
						// changephoto follows whether decoding produced a bitmap. An image that
						// cannot be decoded clears the preview and shows the no-image label. A
						// FileNotFoundException leaves the previous photo and flag as they were.
						image = decodeUri(selectedImage);
						changephoto = image != null;
						pic.setImageBitmap(image);
						textnoimage.setVisibility(changephoto ? View.GONE : View.VISIBLE);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Decodes in two passes: the first reads only the dimensions, the second uses the largest
	 * power-of-two sample size that keeps both sides at least 100 pixels. For 1000 by 800, the
	 * loop goes to 500x400, 250x200 and 125x100, then stops because 62 is below 100, giving a
	 * scale of 8. The stream is reopened because the first pass consumed and closed it.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		InputStream input = getContentResolver().openInputStream(selectedImage);
		try {
			BitmapFactory.decodeStream(input, null, o);
		} finally {
			UserFunctions.closeStream(input);
		}

		// Find the correct scale value. It should be the power of 2.
		final int REQUIRED_SIZE = 100;
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		input = getContentResolver().openInputStream(selectedImage);
		try {
			image = BitmapFactory.decodeStream(input, null, o2);
		} finally {
			UserFunctions.closeStream(input);
		}
		return image;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * The static fields are cleared only while they still belong to this instance. A newer
	 * instance of the screen therefore keeps its own fields.
	 */
	@Override
	protected void onDestroy() {
		if (from != null && from.getContext() == this) {
			from = null;
		}
		if (to != null && to.getContext() == this) {
			to = null;
		}
		super.onDestroy();
	}

	/**
	 * The home arrow closes the screen without a transition animation. Other items go to the
	 * default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(0, 0);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Checks title, subtitle and percentage in that order and reports the first empty one with the
	 * same toast. Description, dates and the hidden fields are not checked.
	 */
	public boolean checkFields() {
		if (titlename.getText().toString().equals("")) {
			Toast toast = Toast.makeText(getApplicationContext(), getResources()
					.getString(R.string.empty_fields), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
			return false;
		}
		if (subtitle.getText().toString().equals("")) {
			Toast toast = Toast.makeText(getApplicationContext(), getResources()
					.getString(R.string.empty_fields), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
			return false;
		}
		if (perc.getText().toString().equals("")) {
			Toast toast = Toast.makeText(getApplicationContext(), getResources()
					.getString(R.string.empty_fields), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
			return false;
		}

		return true;
	}

	/**
	 * Called only after the discount was saved, since SaveImage needs the itemid from that reply.
	 */
	public void sendMes(){
		if (changephoto) {
			new SaveImage().execute(image);
		}
	}

	/**
	 * No items are added to the menu. The home arrow is handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Posts the photo for the saved discount to IMAGE_URL, then shows the outcome and returns to
	 * MainActivity.
	 */
	private class SaveImage extends AsyncTask<Bitmap, Void, Bitmap> {
		/**
		 * Set in the background when the request throws or the server answers with a status of 400
		 * or higher. onPostExecute reads it.
		 */
		boolean failure = false;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Bitmap doInBackground(Bitmap... args) {
			// A null bitmap, as left by the delete button, sends a multipart body that holds only
			// itemid.
			if (args[0] == null) {
				HttpResponse response = null;
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(IMAGE_URL);

				MultipartEntity mpEntity = new MultipartEntity();
				mpEntity.addPart("itemid", itemid);

				httppost.setEntity(mpEntity);

				try {
					response = httpclient.execute(httppost);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The client is shut down in finally, so its connections are released whether
					// or not the request succeeded.
					httpclient.getConnectionManager().shutdown();
				}
				if (response != null)
					Log.i("DEBUG", "response " + response.getStatusLine().toString());
				failure = response == null || response.getStatusLine().getStatusCode() >= 400;

			} else {
				// The bitmap is encoded as PNG in memory and attached as image.png. The quality
				// argument has no effect for PNG, which is lossless.
				Bitmap bitmap = args[0];
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
				InputStream in = new ByteArrayInputStream(stream.toByteArray());

				HttpResponse response = null;
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(IMAGE_URL);

				MultipartEntity mpEntity = new MultipartEntity();
				mpEntity.addPart("itemid", itemid);
				mpEntity.addPart("file", "image.png", in);

				httppost.setEntity(mpEntity);
				Log.i("DEBUG", "request " + httppost.getRequestLine());

				try {
					response = httpclient.execute(httppost);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					httpclient.getConnectionManager().shutdown();
				}
				if (response != null)
					Log.i("DEBUG", "response " + response.getStatusLine().toString());
				failure = response == null || response.getStatusLine().getStatusCode() >= 400;

				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The result is always null; the outcome travels in failure instead.
			return null;
		}

		/**
		 * A failed upload shows the no-connection toast instead of the success toast; either way it
		 * returns to MainActivity. The "send message" prompt is not offered after a photo upload.
		 */
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			Toast toast = Toast.makeText(
					getApplicationContext(),
					failure ? "Geen internetverbinding" : getResources().getString(R.string.addeventsucces),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Saves the form to MODIFY_URL. Depending on the returned ErrorCode, it then reports an error,
	 * uploads the photo or moves on to the next screen.
	 */
	class AttemptSend extends AsyncTask<String, String, String> {
		String day, titleText, subText, descText, openText, priceText, fromText, toText, percText;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is cancelable, so pressing back hides it while the request keeps running.
			pDialog = new ProgressDialog(AddDiscountActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
			// The form is read here on the UI thread; doInBackground only sends it.
			day = spinner.getSelectedItem().toString();
			titleText = titlename.getText().toString();
			subText = subtitle.getText().toString();
			descText = desc.getText().toString();
			openText = open.getText().toString();
			priceText = price.getText().toString();
			fromText = from.getText().toString();
			toText = to.getText().toString();
			percText = perc.getText().toString();
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				// Building Parameters
				String error = null;
				HashMap<String, String> user = db.getUserDetails();
				// The company id of the stored user selects the record from getParcWithId, whose
				// id is sent as parcid.
				HashMap<String, String> item = db.getParcWithId(user
						.get("companyid"));
				JSONObject json;


				// Turns the selected label back into its day code by comparing it with the same
				// string resources used to fill arr. With no match, dayCode keeps its earlier
				// value.
				if (day.equals(getResources()
						.getString(R.string.superdiscount))) {
					dayCode = 10;
				}
				if (day.equals(getResources().getString(R.string.sunday))) {
					dayCode = 0;
				}
				if (day.equals(getResources().getString(R.string.monday))) {
					dayCode = 1;
				}
				if (day.equals(getResources().getString(R.string.tuesday))) {
					dayCode = 2;
				}
				if (day.equals(getResources().getString(R.string.wednesday))) {
					dayCode = 3;
				}
				if (day.equals(getResources().getString(R.string.thursday))) {
					dayCode = 4;
				}
				if (day.equals(getResources().getString(R.string.friday))) {
					dayCode = 5;
				}
				if (day.equals(getResources().getString(R.string.saturday))) {
					dayCode = 6;
				}

				List<NameValuePair> params = new ArrayList<>();
				params.add(new BasicNameValuePair("userid",
						user.get("id").toString()));
				params.add(new BasicNameValuePair("parcid",
						item.get("id").toString()));
				params.add(new BasicNameValuePair("language",
						user.get("lang").toString()));
				params.add(new BasicNameValuePair("discid", discid));
				params.add(new BasicNameValuePair("title", titleText));
				params.add(new BasicNameValuePair("sub", subText));
				params.add(new BasicNameValuePair("desc", descText));
				params.add(new BasicNameValuePair("open", openText));
				params.add(new BasicNameValuePair("price", priceText));
				params.add(new BasicNameValuePair("from", fromText));
				params.add(new BasicNameValuePair("to", toText));
				params.add(new BasicNameValuePair("date", dayCode + ""));
				params.add(new BasicNameValuePair("perc", percText));

				// getting JSON Object
				json = new JSONParser().makeHttpRequest(MODIFY_URL, "GET",
						params);

				// A null reply leaves error null, and a missing key throws JSONException, which
				// also returns null. onPostExecute reports both as no connection.
				if (json != null) {
					error = json.getString("ErrorCode");
					itemid = json.getString("MessageId");
					strerror = json.getString("ErrorMessage");
					sendmesdiscount = json.getBoolean("SendMessageDiscount");
				}

				return error;

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Error code 0 means success. ERR101 shows a fixed resource text, and ERRAPP1 shows the
		 * server message in a dialog whose OK resets the dates. Any other code shows the server
		 * message as a toast.
		 */
		protected void onPostExecute(String errorCode) {
			pDialog.dismiss();
			if (errorCode != null){ 
				if (errorCode.equals("0")) {
					// With a new or removed photo, SaveImage takes over the success toast and the
					// navigation.
					if (changephoto) {
						sendMes();
					} else {
						Toast toast = Toast.makeText(
								getApplicationContext(),
								getResources().getString(R.string.addeventsucces),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();
						// The yes button opens MessageSendActivity with the discount title as
						// subject and the subtitle as message. Both buttons close this screen.
						if (sendmesdiscount) {
							AlertDialog.Builder builder = new AlertDialog.Builder(AddDiscountActivity.this);
							builder.setTitle(getResources().getString(R.string.info));
							builder.setMessage(getResources().getString(R.string.sendmessagediscount));

							builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(getApplicationContext(), MessageSendActivity.class);
									intent.putExtra("pos", 0);
									intent.putExtra("type", 2);
									intent.putExtra("notid", 60);
									intent.putExtra("subject", titlename.getText().toString());
									intent.putExtra("message", subtitle.getText().toString());
									finish();
									startActivity(intent);
									overridePendingTransition(0, 0);
								}
							});
							builder.setIcon(android.R.drawable.ic_dialog_alert);
							builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									finish();
								}

							});
							builder.show();
						}
						else {
							// CLEAR_TOP returns to an existing MainActivity in the task and
							// removes the screens above it.
							Intent intent = new Intent(getApplicationContext(), MainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							overridePendingTransition(0, 0);
						}
					}
				} else if (errorCode.equals("ERR101")){
					Toast toast = Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.ERR101),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				} else if (errorCode.equals("ERRAPP1")){
					AlertDialog.Builder builder = new AlertDialog.Builder(AddDiscountActivity.this);
					builder.setTitle(getResources().getString(R.string.info));
					builder.setMessage(strerror);

					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Resets the validity range to the defaults a new discount starts
							// with: today until the contract end date.
							SimpleDateFormat dateformat = new SimpleDateFormat("dd-MM-yyyy");
							Calendar cal = Calendar.getInstance();
							from.setText(dateformat.format(cal.getTime()));
							to.setText(settings.getString("contractenddate", null));
						}
					});
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
						}

					});
					builder.show();
				}
				else {
					Toast toast = Toast.makeText(
							getApplicationContext(),
							strerror,
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
			}
			else {
				Toast toast = Toast.makeText(
						getApplicationContext(),
						"Geen internetverbinding",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
				toast.show();
			}
		}
	}

	/**
	 * Downloads the generalbackgroundimage URL off the UI thread and puts it behind the layout
	 * back.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
		boolean failure = false;

		@Override
		protected Drawable doInBackground(String... args) {
			SharedPreferences settings = getSharedPreferences(
					"SETTINGS", 0);
			Drawable picture = null;
			String picUrl = settings.getString("generalbackgroundimage", null);

			try {
				// An IOException gives a null drawable, which removes any background from back.
				picture = UserFunctions.drawableFromUrl(picUrl);
			} catch (IOException e) {
				picture = null;
			}
			return picture;
		}

		@Override
		protected void onPreExecute() {			
		}

		@Override
		protected void onPostExecute(Drawable result) {
			// setBackground exists only from API 16 onward, so older devices use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				back.setBackgroundDrawable(result);
			} else {
				back.setBackground(result);
			}						
		}
	}
}
