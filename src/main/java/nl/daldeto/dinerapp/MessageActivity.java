/*
 * Shows one message handed over in the launching intent's extras, styles it from the "SETTINGS"
 * preferences, and lets the user answer it. onCreate calls setupView. setupView first runs
 * setGeneral and setBackground. It then fills in the title, the text, the data and reaction
 * blocks, an optional image post, an optional interaction form and the positive and negative
 * option controls, and it records the message id as read in the "Messages" preferences. Answers
 * leave through three background tasks that share the pDialog field. AttemptReactMessage posts the
 * form once checkFields passes, AttemptReact posts the choice and title fields, and
 * AttemptDeleteMessage removes the message. The two picker fragments write into the static sta and
 * bi fields, which onDestroy releases.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.AttemptButtonBackground;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every extras key read below with get(...).toString() is expected to be present in the launching
 * intent. The literal text "null" and the empty string are both treated as "no value". The
 * settings keys read with getString(key, null) and then compared or parsed directly must likewise
 * be stored.
 */
public class MessageActivity extends Activity {
	/**
	 * Only AttemptDeleteMessage uses this shared parser; the other two tasks build a fresh one for
	 * each request.
	 */
	JSONParser jsonParser = new JSONParser();
	/**
	 * These inputs are looked up only inside the interaction branch of setupView.
	 * AttemptReactMessage can only start from that branch's button, so it never runs while they
	 * are unset.
	 */
	EditText comp, na, ad, em, extra, ph, st, nu, reaction;
	// static so the picker fragments can write into them
	static EditText sta, bi;
	/**
	 * Which of woman or man is checked decides the gender value that AttemptReactMessage sends and
	 * that checkFields demands.
	 */
	RadioGroup ge;
	RadioButton woman, man;
	/**
	 * Target view for the drawable that AttemptBackground downloads; it is assigned in
	 * setBackground before that task starts.
	 */
	LinearLayout back;
	ImageView logoView;

	SharedPreferences settings;
	ViewGroup root;
	Bundle extras;
	DatabaseHandler db;
	/**
	 * mesid is filled from the "id" extra and goes into every request. choice and title are read
	 * by AttemptReact, so whichever dialog or button set them last decides what it sends.
	 */
	String mesid = "", choice = "", title = "";
	/**
	 * Each flag becomes true only when its matching extra equals "true" and the field is shown.
	 * checkFields demands input only for flagged fields, so a hidden field is never required.
	 */
	boolean company, gender, name, address, email, phone, stay, start, birth,
			number;
	public ImageLoader imageLoader;
	int width, height;
	/**
	 * Shared by all three request tasks: each onPreExecute creates and shows a new dialog, and its
	 * onPostExecute dismisses whatever this field holds at that moment.
	 */
	ProgressDialog pDialog;
	/**
	 * showHeader is loaded in setGeneral and read in setBackground; showTitleBelow is loaded in
	 * setupView before the showTitleBelow method reads it.
	 */
	Boolean showHeader = true;
	Boolean showTitleBelow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All view building happens in setupView, so the saved state is not used to restore
		// anything beyond what the framework does itself.
		super.onCreate(savedInstanceState);
		setupView();
	}

	/**
	 * Order matters. setGeneral loads settings and may request a window feature, which the
	 * platform allows only before setContentView. setBackground needs the inflated layout, and
	 * everything after it reads both settings and views.
	 */
	public void setupView() {
		setGeneral();
		setContentView(R.layout.activity_message);
		setBackground();

		// Read before the title is applied. When the title is drawn below the header, the action
		// bar title is cleared and showTitleBelow later puts this.title into the titlebelow view.
		showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);
		extras = getIntent().getExtras();
		// Defaults to the messages string; a reservation or order message shows its own "title"
		// extra instead, and that is also what AttemptReact sends unless the negative button
		// replaces it.
		title = getResources().getString(R.string.messages);
		if (extras.getBoolean("reservations"))
			title = extras.get("title").toString();
		if (extras.getBoolean("orders"))
			title = extras.get("title").toString();
		if (!showTitleBelow)
			setTitle(title);
		else
			setTitle("");

		// Set here, before any button can start a task, because all three tasks send this id.
		mesid = extras.get("id").toString();

		// The stored user details prefill the gender, name and email fields of the form below.
		HashMap<String, String> user = db.getUserDetails();

		// A "titlesgradient" value of "1" runs the two title colors left to right; any other value
		// runs them top to bottom.
		Orientation orientation = Orientation.TOP_BOTTOM;
		if (settings.getString("titlesgradient", null).equals("1"))
			orientation = Orientation.LEFT_RIGHT;
		GradientDrawable sd = new GradientDrawable(orientation, new int[] {
				UserFunctions.getTitlesBackColor(getApplicationContext()),
				UserFunctions.getTitlesBackColor1(getApplicationContext()) });

		// Only the exact value "1" rounds the corners, with a radius of 10.
		if (settings.getString("titlescorner", null).equals("1"))
			sd.setCornerRadius(10);
		// The border width is the integer in "titlesborder". Its color is the "titlesbordercolor"
		// text read in base 16 with 16777216 subtracted; for "00ff00" that is 65280 - 16777216 =
		// -16711936.
		sd.setStroke(Integer.parseInt(settings.getString("titlesborder", null)),
				Integer.parseInt(settings.getString("titlesbordercolor", null),
						16) - 16777216);

		TextView sub = (TextView) findViewById(R.id.sub);
		sub.setTextColor(UserFunctions.getTitlesColor(getApplicationContext()));
		sub.setPadding(10, 10, 10, 10);
		// The header line shows the "title" extra. When "textfontsize" is positive, its size is
		// two above that setting, so 14 gives 16.
		if (!extras.get("title").toString().equals("null")) {
			sub.setText(extras.get("title").toString());
			if (settings.contains("textfontsize")
					&& Integer.parseInt(settings
							.getString("textfontsize", null)) > 0) {
				sub.setTextSize(Integer.parseInt(settings.getString(
						"textfontsize", null)) + 2);
			}
		} else {
			sub.setText("");
		}

		UserFunctions.setBg(sub, sd);

		// TEXT
		TextView text = (TextView) findViewById(R.id.desc);
		TextView imgtext = (TextView) findViewById(R.id.imgtext);
		TextView imgtext2 = (TextView) findViewById(R.id.imgtext2);
		View div1 = findViewById(R.id.div1);
		View div2 = findViewById(R.id.div2);
		View div3 = findViewById(R.id.div3);

		// All three divider lines share the color from "linecolor", so one setting restyles every
		// separator on the screen.
		div1.setBackgroundColor(UserFunctions.getColor(settings.getString(
				"linecolor", null)));
		div2.setBackgroundColor(UserFunctions.getColor(settings.getString(
				"linecolor", null)));
		div3.setBackgroundColor(UserFunctions.getColor(settings.getString(
				"linecolor", null)));

		// Each divider gets a height in pixels taken from "linesize", plus the rounded result of
		// dipToPixels for 10 as its top and bottom margin. The three blocks are identical, so
		// changing one without the others makes the separators differ.
		int linesize = Integer.parseInt(settings.getString("linesize", null));
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) div1
				.getLayoutParams();
		params.height = linesize;
		params.setMargins(0,
				Math.round(UserFunctions
						.dipToPixels(getApplicationContext(), 10)),
				0,
				Math.round(UserFunctions
						.dipToPixels(getApplicationContext(), 10)));
		div1.setLayoutParams(params);
		params = (LinearLayout.LayoutParams) div2.getLayoutParams();
		params.height = linesize;
		params.setMargins(0,
				Math.round(UserFunctions
						.dipToPixels(getApplicationContext(), 10)),
				0,
				Math.round(UserFunctions
						.dipToPixels(getApplicationContext(), 10)));
		div2.setLayoutParams(params);
		params = (LinearLayout.LayoutParams) div3.getLayoutParams();
		params.height = linesize;
		params.setMargins(0,
				Math.round(UserFunctions
						.dipToPixels(getApplicationContext(), 10)),
				0,
				Math.round(UserFunctions
						.dipToPixels(getApplicationContext(), 10)));
		div3.setLayoutParams(params);

		text.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		imgtext.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		imgtext2.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

		// Without a description, the text view is hidden and nothing else in this branch runs. The
		// image post is built only when a description exists and "textfontsize" is positive.
		if (extras.get("desc").toString().equals("null")
				|| extras.get("desc").toString().equals("")) {
			text.setVisibility(View.GONE);
		} else {
			text.setText(extras.get("desc").toString());
			imgtext.setText(extras.get("title").toString());
			imgtext2.setText(extras.get("desc").toString());

			// SET BOLD WHEN MESSAGE ALSO HAS DATA
			if (!extras.get("data").toString().equals("null")
					&& !extras.get("data").toString().equals(""))
				text.setTypeface(null, Typeface.BOLD);

			// The post texts further down are sized from the message's own extras, not from the
			// settings; only the plain text uses "textfontsize".
			if (settings.contains("textfontsize")
					&& Integer.parseInt(settings
							.getString("textfontsize", null)) > 0) {
				text.setTextSize(Integer.parseInt(settings.getString(
						"textfontsize", null)));
				
				imgtext.setTextSize(Integer.parseInt(extras.get("messagefontsize").toString()));
				imgtext2.setTextSize(Integer.parseInt(extras.get("messagesubtextfontsize").toString()));

				// An image post replaces the plain text and the header line: both are hidden, and
				// the title and description are drawn as overlays on the image.
				if (!extras.get("messageimage").toString().equals("null")) {
					
					imgtext.setTextColor(UserFunctions.getColor(extras.get("messagefontcolor").toString()));
					imgtext2.setTextColor(UserFunctions.getColor(extras.get("messagesubtextfontcolor").toString()));
					
					// IMAGE
					String image = extras.get("messageimage").toString();

					// A font file from the fixed Fonts folder is used only if it exists and its
					// name is longer than 4 characters. Otherwise the overlay texts keep the
					// default typeface.
					File file = new File("/sdcard/Fonts/"
							+ extras.get("messagefont").toString());
					if (file.exists()
							&& extras.get("messagefont").toString().length() > 4) {
						Typeface tf = Typeface.createFromFile(file);
						imgtext.setTypeface(tf, Typeface.BOLD);
						imgtext2.setTypeface(tf);
					} 
					
					text.setTextSize(Integer.parseInt(settings.getString(
							"textfontsize", null)) + 2);
						
					text.setVisibility(View.GONE);
					sub.setVisibility(View.GONE);

					Display dis = ((WindowManager) getApplicationContext()
							.getSystemService(Context.WINDOW_SERVICE))
							.getDefaultDisplay();
					android.graphics.Point size = new android.graphics.Point();
					dis.getSize(size);

					ImageView postit = (ImageView) findViewById(R.id.postit);
					ViewGroup.LayoutParams vl = postit.getLayoutParams();
					// The image is a square 90% of the screen width, truncated to an int: a
					// 1080-pixel-wide screen gives 972 by 972.
					vl.width = (int) (size.x * 0.9);
					vl.height = (int) (size.x * 0.9);
					postit.setLayoutParams(vl);
					imageLoader = new ImageLoader(getApplicationContext());
					imageLoader.DisplayImage(image, postit);

					vl = imgtext.getLayoutParams();
					// The heading overlay is 65% of the screen width, 702 pixels on a 1080-pixel
					// screen.
					vl.width = (int) (size.x * 0.65);
					
					// The top padding pushes the heading down over the image. The default is a
					// quarter of the width (270 on 1080). Type 2 swaps in the "discount" extra
					// with 35% (378), and type 3 hides the heading.
					int padding = (int) (size.x * 0.25);
					int messagetype = Integer.parseInt(extras.get("messagetype").toString());
					// Types above 0 make the post container visible; type 0 leaves it as the
					// layout defines it.
					if (messagetype > 0) {
						RelativeLayout post = (RelativeLayout) findViewById(R.id.post);
						post.setVisibility(View.VISIBLE);
					}
					if (messagetype == 2) {
						imgtext.setText(extras.get("discount").toString());
						padding = (int) (size.x * 0.35);
					}
					
					if (messagetype == 3) 
						imgtext.setVisibility(View.GONE);
					
					imgtext.setPadding(0, padding, 0, 0);
					imgtext.setLayoutParams(vl);

					vl = imgtext2.getLayoutParams();
					vl.width = (int) (size.x * 0.65);
					
					// Top padding of the sub text: 40% by default and for type 2 (432 on 1080),
					// 10% for type 1 (108), and 75% for type 3 (810), where the heading is hidden.
					int padding2 = (int) (size.x * 0.4);
					if (messagetype == 1)
						padding2 = (int) (size.x * 0.1);
					
					if (messagetype == 2) 
						padding2 = (int) (size.x * 0.4);
					
					if (messagetype == 3) 
						padding2 = (int) (size.x * 0.75);
					
					imgtext2.setPadding(0, padding2, 0, 0);
					imgtext2.setLayoutParams(vl);

					// The third divider is dropped only for an image post; a description without
					// an image keeps it.
					div3.setVisibility(View.GONE);
				} else {
					
					// remove
					RelativeLayout post = (RelativeLayout) findViewById(R.id.post);
					// With a description but no message image, the post container is hidden so
					// only the plain text shows.
					post.setVisibility(View.GONE);
				}
			}
		}

		// DATA
		TextView data = (TextView) findViewById(R.id.data);
		// The data block and its divider div1 are hidden together, so no stray line is left when
		// there is no data.
		data.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		if (extras.get("data").toString().equals("null")
				|| extras.get("data").toString().equals("")) {
			// remove
			data.setVisibility(View.GONE);
			div1.setVisibility(View.GONE);
		} else {
			data.setText(extras.get("data").toString());
		}

		// REACTION
		TextView reac = (TextView) findViewById(R.id.reac);
		reac.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		// The reaction block hides with div2 in the same way, when its extra is empty or "null".
		if (extras.get("reac").toString().equals("null")
				|| extras.get("reac").toString().equals("")) {
			// remove
			reac.setVisibility(View.GONE);
			div2.setVisibility(View.GONE);

		} else {
			reac.setText(extras.get("reac").toString());
		}

		// INTERACTION
		LinearLayout inter = (LinearLayout) findViewById(R.id.interaction);
		Button buttonInterAction = (Button) findViewById(R.id.buttonInterAction);
		// The button is styled and its background task started before its visibility is decided,
		// so the styling is in place whichever branch follows.
		UserFunctions.styleButton(buttonInterAction, getApplicationContext());
		new AttemptButtonBackground(buttonInterAction, getApplicationContext())
				.execute();
		// The whole form is skipped when there is no button title or when "sendmes" is "true". All
		// field flags then stay false and the inputs are never looked up.
		if (extras.get("buttontitle").toString().equals("null")
				|| extras.get("buttontitle").toString().equals("")
				|| extras.get("sendmes").toString().equals("true")) {
			buttonInterAction.setVisibility(View.GONE);
			inter.setVisibility(View.GONE);
		} else {
			inter.setVisibility(View.VISIBLE);

			comp = (EditText) findViewById(R.id.company);
			comp.setTextColor(UserFunctions
					.getTextColor(getApplicationContext()));
			if (extras.get("company").toString().equals("true")) {
				company = true;
				comp.setVisibility(View.VISIBLE);
			} else
				comp.setVisibility(View.GONE);

			ge = (RadioGroup) findViewById(R.id.gender);
			woman = (RadioButton) findViewById(R.id.woman);
			man = (RadioButton) findViewById(R.id.man);
			if (extras.get("gender").toString().equals("true")) {
				gender = true;

				// The radio choice is prefilled from the stored gender. Values other than "male"
				// or "female" leave both buttons unchecked, and checkFields then rejects the form
				// until one is picked.
				if (user.get("gender").toString().equals("male"))
					man.setChecked(true);
				if (user.get("gender").toString().equals("female"))
					woman.setChecked(true);
				ge.setVisibility(View.VISIBLE);
			} else
				ge.setVisibility(View.GONE);

			na = (EditText) findViewById(R.id.name);
			na.setTextColor(UserFunctions
					.getTextColor(getApplicationContext()));
			if (extras.get("name").toString().equals("true")) {
				name = true;
				// Name is prefilled from the user record but stays editable; whatever the field
				// holds at send time is what goes out.
				na.setText(user.get("name"));
				na.setVisibility(View.VISIBLE);
			} else
				na.setVisibility(View.GONE);

			ad = (EditText) findViewById(R.id.address);
			ad.setTextColor(UserFunctions
					.getTextColor(getApplicationContext()));
			if (extras.get("address").toString().equals("true")) {
				address = true;
				ad.setVisibility(View.VISIBLE);
			} else
				ad.setVisibility(View.GONE);

			bi = (EditText) findViewById(R.id.birth);
			bi.setTextColor(UserFunctions
					.getTextColor(getApplicationContext()));
			if (extras.get("birth").toString().equals("true")) {
				birth = true;
				// Touching the birth field opens the date picker on ACTION_DOWN. Returning false
				// leaves the touch unconsumed, so the field still handles it normally.
				bi.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						if (action == MotionEvent.ACTION_DOWN) {
							DialogFragment newFragment = new DatePickerFragment();
							newFragment.show(getFragmentManager(), "datePicker");
						}
						return false;
					}
				});
				bi.setVisibility(View.VISIBLE);
			} else
				bi.setVisibility(View.GONE);

			em = (EditText) findViewById(R.id.email);
			em.setTextColor(UserFunctions
					.getTextColor(getApplicationContext()));
			if (extras.get("email").toString().equals("true")) {
				email = true;
				em.setText(user.get("email"));
				// Combining the text class with the email variation gives an email keyboard; the
				// format itself is checked only in checkFields.
				em.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				em.setVisibility(View.VISIBLE);
			} else
				em.setVisibility(View.GONE);

			ph = (EditText) findViewById(R.id.phone);
			ph.setTextColor(UserFunctions
					.getTextColor(getApplicationContext()));
			if (extras.get("phone").toString().equals("true")) {
				phone = true;
				// The phone keyboard helps entry, but the length and leading-zero rule is enforced
				// only in checkFields.
				ph.setInputType(InputType.TYPE_CLASS_PHONE);
				ph.setVisibility(View.VISIBLE);
			} else
				ph.setVisibility(View.GONE);

			st = (EditText) findViewById(R.id.stay);
			st.setTextColor(UserFunctions
					.getTextColor(getApplicationContext()));
			if (extras.get("stay").toString().equals("true")) {
				stay = true;
				st.setVisibility(View.VISIBLE);
			} else
				st.setVisibility(View.GONE);

			nu = (EditText) findViewById(R.id.number);
			nu.setTextColor(UserFunctions
					.getTextColor(getApplicationContext()));
			if (extras.get("number").toString().equals("true")) {
				number = true;
				nu.setInputType(InputType.TYPE_CLASS_NUMBER);
				nu.setVisibility(View.VISIBLE);
			} else
				nu.setVisibility(View.GONE);

			sta = (EditText) findViewById(R.id.start);
			sta.setTextColor(UserFunctions
					.getTextColor(getApplicationContext()));
			if (extras.get("start").toString().equals("true")) {
				start = true;
				// The start field opens the time picker the same way. It is shown under the same
				// "datePicker" tag as the birth picker.
				sta.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						if (action == MotionEvent.ACTION_DOWN) {
							DialogFragment newFragment = new TimePickerFragment();
							newFragment.show(getFragmentManager(), "datePicker");
						}
						return false;
					}
				});
				sta.setVisibility(View.VISIBLE);
			} else
				sta.setVisibility(View.GONE);

			reaction = (EditText) findViewById(R.id.reaction);
			reaction.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			// The hint is the "reactiontitle" extra. "reactionsize" values "0", "1" and "2" give
			// 1, 4 and 7 lines; any other value keeps the layout's line count.
			reaction.setHint(extras.get("reactiontitle").toString());
			if (extras.get("reactionsize").toString().equals("0"))
				reaction.setLines(1);
			if (extras.get("reactionsize").toString().equals("1"))
				reaction.setLines(4);
			if (extras.get("reactionsize").toString().equals("2"))
				reaction.setLines(7);

			// Without a reaction title the reaction box is hidden, but AttemptReactMessage still
			// sends its text, which is then whatever the box holds.
			if (extras.get("reactiontitle").toString().equals("")
					|| extras.get("reactiontitle").toString().equals("null"))
				reaction.setVisibility(View.GONE);
			else
				reaction.setVisibility(View.VISIBLE);

			buttonInterAction.setText(extras.get("buttontitle").toString());
			buttonInterAction.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// checkFields shows its own toast and returns false at the first failing
					// field, so no request starts until every flagged field passes.
					if (checkFields())
						new AttemptReactMessage().execute();
				}
			});
		}

		// POSITIVE OPTIONS
		boolean positive = false;
		// positive records whether any of the five "pos" extras has text. The radio buttons
		// themselves are hidden again further down, so the options reach the user only through
		// posBtn and the dialogs it opens.
		RadioButton pos1 = (RadioButton) findViewById(R.id.pos1);
		if (extras.get("pos1").toString().equals("null")
				|| extras.get("pos1").toString().equals("")) {
			pos1.setVisibility(View.GONE);
		} else {
			pos1.setText(extras.get("pos1").toString());

			// The tint call is made only when the API level is above LOLLIPOP, that is from API 22
			// on; older devices keep the default button color.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
					pos1.setButtonTintList(ColorStateList.valueOf(UserFunctions
							.getTextColor(getApplicationContext())));
			}
			pos1.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			positive = true;
		}

		RadioButton pos2 = (RadioButton) findViewById(R.id.pos2);
		if (extras.get("pos2").toString().equals("null")
				|| extras.get("pos2").toString().equals("")) {
			pos2.setVisibility(View.GONE);
		} else {
			pos2.setText(extras.get("pos2").toString());

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				pos2.setButtonTintList(ColorStateList.valueOf(UserFunctions
						.getTextColor(getApplicationContext())));
			}
			pos2.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			positive = true;
		}

		RadioButton pos3 = (RadioButton) findViewById(R.id.pos3);
		if (extras.get("pos3").toString().equals("null")
				|| extras.get("pos3").toString().equals("")) {
			pos3.setVisibility(View.GONE);
		} else {
			pos3.setText(extras.get("pos3").toString());

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				pos3.setButtonTintList(ColorStateList.valueOf(UserFunctions
						.getTextColor(getApplicationContext())));
			}
			pos3.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

			positive = true;
		}

		RadioButton pos4 = (RadioButton) findViewById(R.id.pos4);
		if (extras.get("pos4").toString().equals("null")
				|| extras.get("pos4").toString().equals("")) {
			pos4.setVisibility(View.GONE);
		} else {
			pos4.setText(extras.get("pos4").toString());

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				pos4.setButtonTintList(ColorStateList.valueOf(UserFunctions
						.getTextColor(getApplicationContext())));
			}
			pos4.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

			positive = true;
		}

		RadioButton pos5 = (RadioButton) findViewById(R.id.pos5);
		if (extras.get("pos5").toString().equals("null")
				|| extras.get("pos5").toString().equals("")) {
			pos5.setVisibility(View.GONE);
		} else {
			pos5.setText(extras.get("pos5").toString());

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				pos5.setButtonTintList(ColorStateList.valueOf(UserFunctions
						.getTextColor(getApplicationContext())));
			}
			pos5.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

			positive = true;
		}

		// The confirm button always carries the confirm_saldo label and opens showAlert, which
		// leads to the positive and negative option dialogs.
		Button posBtn = (Button) findViewById(R.id.posBtn);
		posBtn.setText(getString(R.string.confirm_saldo));
		UserFunctions.styleButton(posBtn, getApplicationContext());
		new AttemptButtonBackground(posBtn, getApplicationContext()).execute();

		// HIDE BEFORE POSITIVE ANSWER
		pos1.setVisibility(View.GONE);
		pos2.setVisibility(View.GONE);
		pos3.setVisibility(View.GONE);
		pos4.setVisibility(View.GONE);
		pos5.setVisibility(View.GONE);
		// Without any positive option, posBtn is hidden. The positive radio buttons are hidden in
		// every case just above.
		if (!positive) {
			// remove
			posBtn.setVisibility(View.GONE);
		}
		posBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAlert();
			}
		});

		// NEGATIVE OPTIONS
		boolean negative = false;
		// negative mirrors positive for the five "neg" extras; together the two flags decide
		// whether the extra reaction box is shown.
		RadioButton neg1 = (RadioButton) findViewById(R.id.neg1);
		if (extras.get("neg1").toString().equals("null")
				|| extras.get("neg1").toString().equals("")) {
			neg1.setVisibility(View.GONE);
		} else {
			neg1.setText(extras.get("neg1").toString());
			
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
					neg1.setButtonTintList(ColorStateList.valueOf(UserFunctions
							.getTextColor(getApplicationContext())));
			}
			neg1.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			
			negative = true;
		}

		RadioButton neg2 = (RadioButton) findViewById(R.id.neg2);
		if (extras.get("neg2").toString().equals("null")
				|| extras.get("neg2").toString().equals("")) {
			neg2.setVisibility(View.GONE);
		} else {
			neg2.setText(extras.get("neg2").toString());
			
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				neg2.setButtonTintList(ColorStateList.valueOf(UserFunctions
						.getTextColor(getApplicationContext())));
			}
			neg2.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			
			negative = true;
		}

		RadioButton neg3 = (RadioButton) findViewById(R.id.neg3);
		if (extras.get("neg3").toString().equals("null")
				|| extras.get("neg3").toString().equals("")) {
			neg3.setVisibility(View.GONE);
		} else {
			neg3.setText(extras.get("neg3").toString());
			neg3.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				neg3.setButtonTintList(ColorStateList.valueOf(UserFunctions
						.getTextColor(getApplicationContext())));
			}
			negative = true;
		}

		RadioButton neg4 = (RadioButton) findViewById(R.id.neg4);
		if (extras.get("neg4").toString().equals("null")
				|| extras.get("neg4").toString().equals("")) {
			neg4.setVisibility(View.GONE);
		} else {
			neg4.setText(extras.get("neg4").toString());
			
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				neg4.setButtonTintList(ColorStateList.valueOf(UserFunctions
						.getTextColor(getApplicationContext())));
			}
			neg4.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			
			negative = true;
		}

		RadioButton neg5 = (RadioButton) findViewById(R.id.neg5);
		if (extras.get("neg5").toString().equals("null")
				|| extras.get("neg5").toString().equals("")) {
			neg5.setVisibility(View.GONE);
		} else {
			neg5.setText(extras.get("neg5").toString());
			
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				neg5.setButtonTintList(ColorStateList.valueOf(UserFunctions
						.getTextColor(getApplicationContext())));
			}
			neg5.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			
			negative = true;
		}
		Button negBtn = (Button) findViewById(R.id.negBtn);
		UserFunctions.styleButton(negBtn, getApplicationContext());
		new AttemptButtonBackground(negBtn, getApplicationContext()).execute();
		// The negative button carries the "titleneg" extra as its label but is hidden just below.
		// Only the type "3" branch shows it again, with a new label and listener.
		negBtn.setText(extras.get("titleneg").toString());

		// HIDE BEFORE NEGATIVE ANSWER
		neg1.setVisibility(View.GONE);
		neg2.setVisibility(View.GONE);
		neg3.setVisibility(View.GONE);
		neg4.setVisibility(View.GONE);
		neg5.setVisibility(View.GONE);
		negBtn.setVisibility(View.GONE);

		negBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The label is copied into title so AttemptReact sends it as buttonTitle in place
				// of the screen title.
				title = negBtn.getText().toString();

				// CHECK ACTION BEFORE TO SELECT CHOICE
				if (neg1.isChecked())
					choice = neg1.getText().toString();
				// The checks run in order, so the highest-numbered checked option wins. When none
				// is checked, choice keeps any value an earlier dialog set.
				if (neg2.isChecked())
					choice = neg2.getText().toString();
				if (neg3.isChecked())
					choice = neg3.getText().toString();
				if (neg4.isChecked())
					choice = neg4.getText().toString();
				if (neg5.isChecked())
					choice = neg5.getText().toString();

				// The confirmation dialog appears only when choice is not empty. Its OK button
				// starts AttemptReact, and cancel does nothing.
				if (!choice.equals("")) {
					new AlertDialog.Builder(MessageActivity.this)
							.setTitle(getResources().getString(R.string.info))
							.setMessage(
									getResources().getString(R.string.sure)
											+ "\n\"" + choice + "\"")
							.setNegativeButton(android.R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											new AttemptReact().execute();
										}
									})
							.setIcon(android.R.drawable.ic_dialog_alert).show();
				}
			}
		});

		// For type "3", negBtn is reused as a visible confirm button. The new listener replaces
		// the one set above and opens ListSaldoConfirmActivity with the "otherid" extra as
		// "saldoid", then finishes this screen.
		if (extras.get("type").toString().equals("3")) {
			Button confirm = (Button) findViewById(R.id.negBtn);
			UserFunctions.styleButton(confirm, getApplicationContext());
			new AttemptButtonBackground(confirm, getApplicationContext())
					.execute();
			confirm.setText(getResources().getString(R.string.saldo_yes_confirm));
			confirm.setVisibility(View.VISIBLE);
			confirm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(),
							ListSaldoConfirmActivity.class);
					i.putExtra("saldoid", extras.get("otherid").toString());
					startActivityForResult(i, 1);
					overridePendingTransition(0, 0);
					finish();
				}
			});
		}

		// negative reaction
		extra = (EditText) findViewById(R.id.extra);
		// extra is the free-text reaction AttemptReact sends. It is shown only when some option
		// exists, and its label is then hidden in every case by the step after.
		TextView label = (TextView) findViewById(R.id.label_react);
		label.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		
		if (!negative && !positive) {
			extra.setVisibility(View.GONE);
			label.setVisibility(View.GONE);
		} else {
			extra.setVisibility(View.VISIBLE);
			label.setVisibility(View.VISIBLE);
		}

		// HIDE LABEL
		label.setVisibility(View.GONE);

		// mark message as read locally
		SharedPreferences messagesread = getSharedPreferences("Messages", 0);

		// Read ids are stored as one comma-joined string. The id is appended with a comma only
		// when the split list lacks it, so "3,7" plus id 9 becomes "3,7,9", and a repeat visit
		// leaves it unchanged.
		String mes = messagesread.getString("Messages", null);
		String[] messages = {};

		if (mes != null)
			messages = mes.split(",");

		// The containment check compares whole entries after the split, so id "1" is not taken as
		// present just because "11" is stored.
		if (!Arrays.asList(messages).contains(extras.get("id").toString())) {
			// save local
			mes += "," + extras.get("id").toString();
			SharedPreferences.Editor editor = messagesread.edit();
			editor.putString("Messages", mes);
			// Commit the edits!
			editor.commit();
		}

		// IMAGE
		if (extras.get("image").toString().equals("")
				|| extras.get("image").toString().equals("null")) {
			// Without an image extra, the header image view is hidden and no loader is created for
			// it.
			ImageView image = (ImageView) findViewById(R.id.image);
			image.setVisibility(View.GONE);
		} else {
			ImageView image = (ImageView) findViewById(R.id.image);
			imageLoader = new ImageLoader(getApplicationContext());
			imageLoader.DisplayImage(extras.get("image").toString(), image);
			// Tapping the image opens the full-screen viewer with that single image.
			image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent i = new Intent(getApplicationContext(),
							FullScreenViewActivity.class);
					// The photo list is passed as a one-item JSON array text with each slash
					// escaped, so "img/a.jpg" becomes ["img\/a.jpg"].
					i.putExtra("photos", "[\""
							+ extras.get("image").toString()
									.replace("/", "\\/") + "\"]");
					startActivity(i);
					overridePendingTransition(0, 0);
				}
			});
		}

		// A general background image switches the text, data and reaction views to the image text
		// color, overriding the text color set earlier.
		if (!this.settings.getString("generalbackgroundimage", null).equals("")) {
			text.setTextColor(UserFunctions.getTextImageColor(getApplicationContext()));
			data.setTextColor(UserFunctions.getTextImageColor(getApplicationContext()));
			reac.setTextColor(UserFunctions.getTextImageColor(getApplicationContext()));
		}

		// The general "textfont" overrides every typeface set above, including the post font. It
		// applies only if the file exists, its name is longer than 4 characters and
		// readFilePermission returns true.
		if (this.settings.contains("textfont")
				&& !this.settings.getString("textfont", null).equals("")) {

			// FONT
			File file = new File("/sdcard/Fonts/"
					+ this.settings.getString("textfont", null));
			if (file.exists()
					&& this.settings.getString("textfont", null).length() > 4
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface tf = Typeface.createFromFile(file);
				data.setTypeface(tf);
				reac.setTypeface(tf);
				sub.setTypeface(tf);
				imgtext.setTypeface(tf);
				imgtext2.setTypeface(tf);
				label.setTypeface(tf);

				text.setTypeface(tf);
			}
		}

		// Any text background color gives the text, reaction and data views 15 dp of padding on
		// every side, from dipToPixels truncated to int, so the text does not touch the tinted
		// edge.
		if (!this.settings.getString("textbackgroundcolor", null).equals("")) {
			text.setPadding((int) UserFunctions.dipToPixels(
					getApplicationContext(), 15), (int) UserFunctions
					.dipToPixels(getApplicationContext(), 15),
					(int) UserFunctions
							.dipToPixels(getApplicationContext(), 15),
					(int) UserFunctions
							.dipToPixels(getApplicationContext(), 15));
			reac.setPadding((int) UserFunctions.dipToPixels(
					getApplicationContext(), 15), (int) UserFunctions
					.dipToPixels(getApplicationContext(), 15),
					(int) UserFunctions
							.dipToPixels(getApplicationContext(), 15),
					(int) UserFunctions
							.dipToPixels(getApplicationContext(), 15));
			data.setPadding((int) UserFunctions.dipToPixels(
					getApplicationContext(), 15), (int) UserFunctions
					.dipToPixels(getApplicationContext(), 15),
					(int) UserFunctions
							.dipToPixels(getApplicationContext(), 15),
					(int) UserFunctions
							.dipToPixels(getApplicationContext(), 15));
		}

		// Called last because it shows this.title, which the reservation and order branches above
		// may have replaced.
		showTitleBelow();
	}

	/**
	 * Loads the settings every other method reads. Without a header, it applies the ConOver style,
	 * requests the action bar overlay and gives the bar fully transparent backgrounds; the feature
	 * request must come before setContentView.
	 */
	public void setGeneral() {
		settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);
		if (showHeader)
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		else {
			getTheme().applyStyle(R.style.ConOver, true);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color
							.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(
					new ColorDrawable(android.graphics.Color
							.parseColor("#00000000")));
		}

		// The up arrow is enabled in both modes; onOptionsItemSelected handles its
		// android.R.id.home click.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// db is created here, before setupView, onCreateOptionsMenu and the tasks read user
		// details from it.
		db = new DatabaseHandler(getApplicationContext());
		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}

	/**
	 * Colors the scroll area and, when no header is shown, pads its top. It then starts the
	 * background image load, tints the sub screen and finally adds the header logo.
	 */
	public void setBackground() {
		ScrollView all = (ScrollView) findViewById(R.id.scroll);
		all.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
		
		
		if (!showHeader) {
			Display dis = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			android.graphics.Point size = new android.graphics.Point();
			dis.getSize(size);

			// The gap is screen height divided by "heightheader" using integer division, so 1920
			// divided by 12 gives 160 pixels.
			all.setPadding(0, size.y / settings.getInt("heightheader", 0), 0, 0);
		}

		// background
		back = (LinearLayout) findViewById(R.id.back);
		// With a background image, the scroll area turns to the trans color and the image is
		// fetched on the thread pool, so it does not wait behind tasks started with execute(),
		// which share one serial executor.
		if (!settings.getString("generalbackgroundimage", null).equals("")) {
			all.setBackgroundColor(getResources().getColor(R.color.trans));
			new AttemptBackground()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		// A text background color tints the whole subscreen layout; the paddings added at the end
		// of setupView follow the same setting.
		if (!settings.getString("textbackgroundcolor", null).equals("")) {
			LinearLayout sub = (LinearLayout) findViewById(R.id.subscreen);
			sub.setBackgroundColor(UserFunctions.getColor(settings.getString(
					"textbackgroundcolor", null)));
		}

		// The header logo is added last, so it sits on top of the views already in root.
		showHeaderLogo();
	}

	/**
	 * Builds the title line shown under the header when "showgeneraltitlebelow" is set: font,
	 * size, color, gradient background, border, alignment and margins, all from settings.
	 */
	public void showTitleBelow() {
		TextView title = (TextView) findViewById(R.id.titlebelow);
		if (showTitleBelow) {
			// TEXT, FONT and SIZE
			if (!settings.getString("showtitlebelowfont", null).equals("")) {
				// The same font rule as elsewhere: the file must exist, the name must be longer
				// than 4 characters and readFilePermission must return true.
				File file = new File("/sdcard/Fonts/"
						+ settings.getString("showtitlebelowfont", null));
				if (file.exists()
						&& settings.getString("showtitlebelowfont", null)
								.length() > 4
						&& UserFunctions
								.readFilePermission(getApplicationContext())) {

					Typeface tf = Typeface.createFromFile(file);
					title.setTypeface(tf);
				}
			}

			// A size of 0 or less hides the title. The final check below makes it visible again
			// only when the size is positive, so a zero size keeps it hidden.
			if (Integer.parseInt(settings
					.getString("showtitlebelowfontsize", null)) > 0)
				title.setTextSize(Integer.parseInt(settings.getString(
						"showtitlebelowfontsize", null)));
			else
				title.setVisibility(View.GONE);
			title.setTextColor(UserFunctions.getColor(settings.getString(
					"showtitlebelowcolor", null)));

			// BACKGROUND
			Orientation orientation = Orientation.TOP_BOTTOM;
			if (settings.getString("showtitlebelowgradient", null)
					.equals("1")) {
				orientation = Orientation.LEFT_RIGHT;
			}

			// Both gradient ends use the same conversion as the header border: base-16 text minus
			// 16777216.
			GradientDrawable sd = new GradientDrawable(
					orientation,
					new int[] {
							Integer.parseInt(settings.getString(
									"showtitlebelowback", null), 16)
									- 16777216,
							Integer.parseInt(settings.getString(
									"showtitlebelowback1", null), 16)
									- 16777216 });

			// The exact text "00000000" replaces the gradient with a pair of 0 colors, so the
			// title gets no visible fill.
			if (settings.getString("showtitlebelowback", null) != null
					&& settings.getString("showtitlebelowback", null).equals(
							"00000000"))
				sd = new GradientDrawable(orientation, new int[] { 0, 0 });

			if (settings.getString("showtitlebelowcorner", null).equals("1"))
				sd.setCornerRadius(10);
			sd.setStroke(Integer.parseInt(settings.getString(
					"showtitlebelowborder", null)), Integer.parseInt(
					settings.getString("showtitlebelowbordercolor", null), 16)
					- 16777216);

			// Alignment 0 is left, 1 is center and 2 is right; any other value keeps the gravity
			// the layout gives.
			if (Integer.parseInt(settings.getString("showtitlebelowalignment",
					null)) == 0)
				title.setGravity(Gravity.LEFT);
			if (Integer.parseInt(settings.getString("showtitlebelowalignment",
					null)) == 1)
				title.setGravity(Gravity.CENTER);
			if (Integer.parseInt(settings.getString("showtitlebelowalignment",
					null)) == 2)
				title.setGravity(Gravity.RIGHT);

			// The side margins are 10 dp plus "submenumarginleftright"; a setting of 5 gives 15 dp
			// on each side. The top and bottom margins are 20 dp.
			int dpleft = Math.round(UserFunctions.dipToPixels(
					getApplicationContext(),
					10 + settings.getInt("submenumarginleftright", 0)));
			int dpright = Math.round(UserFunctions.dipToPixels(
					getApplicationContext(),
					10 + settings.getInt("submenumarginleftright", 0)));
			int dptop = Math.round(UserFunctions.dipToPixels(
					getApplicationContext(), 20));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			params.setMargins(dpleft, dptop, dpright, dptop);
			title.setLayoutParams(params);

			UserFunctions.setBg(title, sd);
			// this.title is used, not the local view of the same name, so the reservation or order
			// title appears here.
			title.setText(this.title);
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0) title.setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.GONE);
		}
	}

	// SHOW HEADER IMAGE
	public void showHeaderLogo() {
		Display dis = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		android.graphics.Point size = new android.graphics.Point();
		dis.getSize(size);

		// set padding
		int left = size.x * settings.getInt("headerpaddingleft", 0) / 100;
		// Header paddings are percentages of the screen width with integer math: 1080 pixels and a
		// setting of 5 give 1080 * 5 / 100 = 54 pixels.
		int top = size.x * settings.getInt("headerpaddingtop", 0) / 100;
		int right = size.x * settings.getInt("headerpaddingright", 0) / 100;
		int bottom = size.x * settings.getInt("headerpaddingbottom", 0) / 100;

		// The paddings go on the platform home icon view in the action bar, not on the logo added
		// below.
		ImageView imageView = (ImageView) findViewById(android.R.id.home);
		imageView.setPadding(left, top, right, bottom);

		// set logo
		root = (ViewGroup) findViewById(R.id.root);
		logoView = new ImageView(this);
		String logo = settings.getString("logoheader", null);
		width = size.x;
		height = size.y;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 0;

		// The top margin uses the raw "headerpaddingtop" value minus 14 pixels, not a percentage,
		// so a setting of 0 gives -14.
		params.topMargin = settings.getInt("headerpaddingtop", 0) - 14;

		logoView.setAdjustViewBounds(true);
		// Adjusted bounds with centre crop keep the logo's aspect ratio while it spans the full
		// width.
		logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		logoView.setBackgroundColor(UserFunctions.getColor(null));

		// A local loader, separate from the imageLoader field used for the message images.
		ImageLoader imageLoader = new ImageLoader(getApplicationContext());
		imageLoader.DisplayImage(logo, logoView);

		logoView.setLayoutParams(params);
		// Each call adds a new logo view to root; setupView leads to one call per creation.
		root.addView(logoView);
	}

	// SEND REACTION TO MESSAGE
	class AttemptReactMessage extends AsyncTask<String, String, String> {
		/**
		 * Shows a cancelable progress dialog while the form is sent.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(MessageActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// The endpoint comes from getWebserviceUrl with the "GetReactMessage" name; the values
			// go as GET parameters.
			String url = UserFunctions
					.getWebserviceUrl("GetReactMessage");

			String errorcode = null;

			try {
				HashMap<String, String> user = db.getUserDetails();

				// The gender sent is "male" unless woman is checked, so it is also "male" when the
				// gender field is hidden.
				String genderValue = "male";
				if (woman.isChecked())
					genderValue = "female";

				JSONParser jsonParser = new JSONParser();
				// Every field is sent whether shown or not; hidden fields send whatever text they
				// hold. rentid carries the message id.
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("username", user
						.get("username").toString()));
				params.add(new BasicNameValuePair("companyid", user
						.get("companyid").toString()));
				params.add(new BasicNameValuePair("rentid", mesid));
				params.add(new BasicNameValuePair("company", comp
						.getText().toString()));
				params.add(new BasicNameValuePair("gender", genderValue));
				params.add(new BasicNameValuePair("name", na
						.getText().toString()));
				params.add(new BasicNameValuePair("address", ad
						.getText().toString()));
				params.add(new BasicNameValuePair("email", em
						.getText().toString()));
				params.add(new BasicNameValuePair("phone", ph
						.getText().toString()));

				params.add(new BasicNameValuePair("birth", bi
						.getText().toString()));
				params.add(new BasicNameValuePair("number", nu
					.getText().toString()));

				params.add(new BasicNameValuePair("stay", st
						.getText().toString()));
				params.add(new BasicNameValuePair("start", sta
						.getText().toString()));
				params.add(new BasicNameValuePair("reaction",
						reaction.getText().toString()));

				// errorcode stays null when no JSON comes back. A JSONException, such as a missing
				// "ErrorCode", also ends in a null result.
				JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);
				if (json != null)
					errorcode = json.getString("ErrorCode");

				return errorcode;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * "0" shows the sent toast and closes the screen. ERR200, ERR201 and ERR202 show their own
		 * strings. Any other code only dismisses the dialog, and null is reported as a server or
		 * connection problem.
		 */
		protected void onPostExecute(String errorCode) {
			pDialog.dismiss();

			if (errorCode != null) {
				if (errorCode.equals("0")) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.sendmessage),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
					toast.show();

					finish();
					overridePendingTransition(0, 0);
				} else {
					if (errorCode.equals("ERR200")) {
						Toast toast = Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.ERR200),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
						toast.show();
					}
					if (errorCode.equals("ERR201")) {
						Toast toast = Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.ERR201),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
						toast.show();
					}
					if (errorCode.equals("ERR202")) {
						Toast toast = Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.ERR202),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
						toast.show();
					}
				}
			} else {
				// The server message comes from resources, while the offline message is a literal
				// text shown for the short duration.
				Toast toast = Toast.makeText(getApplicationContext(),
						UserFunctions.isOnline(MessageActivity.this) ? getResources()
								.getString(R.string.no_server)
								: "Geen internetverbinding", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 100);
				toast.show();
			}
		}
	}

	// VALIDATE THE VISIBLE INTERACTION FIELDS
	public boolean checkFields() {
		// Checks run in a fixed order and stop at the first failure, each with its own toast:
		// company, gender, name, address, phone, email, birth, stay, then number. The start time
		// is not checked.
		if (company && comp.getText().toString().equals("")) {
			Toast toast = Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.no_company),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
			toast.show();
			return false;
		} else {
			if (gender && !woman.isChecked() && !man.isChecked()) {
				Toast toast = Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.no_gender),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
				toast.show();
				return false;
			} else {
				if (name && na.getText().toString().equals("")) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_name),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
					toast.show();
					return false;
				} else {
					if (address && ad.getText().toString().equals("")) {
						Toast toast = Toast
								.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.no_address),
										Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
						toast.show();
						return false;
					} else {
						if (phone && ph.getText().toString().equals("")) {
							Toast toast = Toast
									.makeText(
											getApplicationContext(),
											getResources().getString(
													R.string.no_phone),
											Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP | Gravity.CENTER, 0,
									150);
							toast.show();
							return false;
						} else {
							// A phone number needs at least 9 characters and a leading "0":
							// "012345678" passes, "12345678" fails on length and "123456789" fails
							// on the first digit.
							if (phone && !ph.getText().toString().equals("")) {
								if (ph.getText().toString().length() < 9) {
									Toast toast = Toast
											.makeText(
													getApplicationContext(),
													getResources()
															.getString(
																	R.string.no_validphone),
													Toast.LENGTH_LONG);
									toast.setGravity(Gravity.TOP
											| Gravity.CENTER, 0, 150);
									toast.show();
									return false;
								} else {
									if (!ph.getText().toString()
											.substring(0, 1).equals("0")) {
										Toast toast = Toast
												.makeText(
														getApplicationContext(),
														getResources()
																.getString(
																		R.string.no_validphone),
														Toast.LENGTH_LONG);
										toast.setGravity(Gravity.TOP
												| Gravity.CENTER, 0, 150);
										toast.show();
										return false;
									}
								}
							}

							if (email && em.getText().toString().equals("")) {
								Toast toast = Toast
										.makeText(
												getApplicationContext(),
												getResources().getString(
														R.string.no_mail),
												Toast.LENGTH_LONG);
								toast.setGravity(Gravity.TOP | Gravity.CENTER,
										0, 150);
								toast.show();
								return false;
							} else {
								if (email && !em.getText().toString().equals("")) {
									String[] split = em.getText().toString()
											.split("@");

									if (split.length != 2) {
										Toast toast = Toast
												.makeText(
														getApplicationContext(),
														getResources()
																.getString(
																		R.string.no_validmail),
														Toast.LENGTH_LONG);
										toast.setGravity(Gravity.TOP
												| Gravity.CENTER, 0, 150);
										toast.show();
										return false;
									} else {
										if (split[1].split("\\.").length < 2) {
											Toast toast = Toast
													.makeText(
															getApplicationContext(),
															getResources()
																	.getString(
																			R.string.no_validmail),
															Toast.LENGTH_LONG);
											toast.setGravity(Gravity.TOP
													| Gravity.CENTER, 0, 150);
											toast.show();
											return false;
										}
									}
								}

								// Birth, stay and number are only checked for being non-empty;
								// their content is not parsed.
								if (birth && bi.getText().toString().equals("")) {
									Toast toast = Toast
											.makeText(
													getApplicationContext(),
													getResources().getString(
															R.string.no_birth),
													Toast.LENGTH_LONG);
									toast.setGravity(Gravity.TOP
											| Gravity.CENTER, 0, 150);
									toast.show();
									return false;
								} else {
									if (stay
											&& st.getText().toString()
													.equals("")) {
										Toast toast = Toast
												.makeText(
														getApplicationContext(),
														getResources()
																.getString(
																		R.string.no_location),
														Toast.LENGTH_LONG);
										toast.setGravity(Gravity.TOP
												| Gravity.CENTER, 0, 150);
										toast.show();
										return false;
									} else {
										if (number && nu.getText().toString().equals("")) {
											Toast toast = Toast
													.makeText(
															getApplicationContext(),
															getResources()
																	.getString(
																			R.string.no_number),
															Toast.LENGTH_LONG);
											toast.setGravity(Gravity.TOP
													| Gravity.CENTER, 0, 150);
											toast.show();
											return false;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Dialog for the start time: 24-hour mode, opening at the next full hour with minutes set to
	 * 0.
	 */
	public static class TimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Default to the next full hour
			Calendar cal = Calendar.getInstance();
			// Adding one hour through Calendar wraps past midnight, so at 23:40 the picker opens
			// at 0:00.
			cal.add(Calendar.HOUR_OF_DAY, 1);
			int hour = cal.get(Calendar.HOUR_OF_DAY);

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, 0, true);
		}

		/**
		 * Minutes are zero-padded but hours are not, so hour 9 and minute 5 give "9:05". The
		 * result goes into the static sta field set by the showing activity.
		 */
		public void onTimeSet(TimePicker view, int hour, int minute) {
			String time = "";
			if (minute < 10)
				time = hour + ":0" + minute;
			else
				time = hour + ":" + minute;

			sta.setText(time);
		}
	}

	/**
	 * Dialog for the birth date, opening on today's date.
	 */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		/**
		 * The picker's month is 0-based, hence the +1: day 7 with month index 2 gives "7-3-"
		 * followed by the year. Written into the static bi field.
		 */
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Show the chosen date as day-month-year
			bi.setText(day + "-" + (month + 1) + "-" + year);
		}
	}

	// ASK TO CONFIRM OR REJECT
	public void showAlert() {
		// Asks whether to confirm. Its message comes from the reservation or order extras, and the
		// orders text wins when both flags are set.
		AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(this);

		alertDialog2.setTitle(getResources().getString(R.string.confirm_saldo));
		if (extras.getBoolean("reservations"))
			alertDialog2
					.setMessage(getResources().getString(
							R.string.reservationaccept)
							+ " "
							+ extras.getString("reservationname")
							+ " "
							+ getResources().getString(
									R.string.saldo_yes_confirm).toLowerCase()
							+ "?");
		if (extras.getBoolean("orders"))
			alertDialog2.setMessage(getResources().getString(
					R.string.ordersaccept));

		// Setting Cancel Button
		alertDialog2.setNegativeButton(
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		// Setting "No" Button
		alertDialog2.setNeutralButton(
				getResources().getString(R.string.saldo_no_confirm),
				new DialogInterface.OnClickListener() {
					// The "no" button leads to the negative option dialog.
					public void onClick(DialogInterface dialog, int which) {
						showAlert2();
					}
				});

		// Setting "Yes" Button
		alertDialog2.setPositiveButton(
				getResources().getString(R.string.saldo_yes_confirm),
				new DialogInterface.OnClickListener() {
					// The "yes" button leads to the positive option dialog.
					public void onClick(DialogInterface dialog, int which) {
						showAlert4();
					}
				});

		
		// Showing Alert Message
		AlertDialog dialog = alertDialog2.create();
		dialog.show();

		TextView messageText = (TextView) dialog
				.findViewById(android.R.id.message);
		// no message view without a text (a message that is no reservation or order)
		if (messageText != null)
			messageText.setTextSize(15);
	}

	// SEND CHOSEN OPTION
	class AttemptReact extends AsyncTask<String, String, String> {
		/**
		 * Sends the chosen option. It uses the choice and title fields as they stand when the task
		 * starts, plus the text of the extra field.
		 */
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MessageActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			// Unlike the form task, this progress dialog cannot be cancelled, so the user waits
			// for the reply.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			String url = UserFunctions
					.getWebserviceUrl("GetSendMessageReaction");

			String errorcode = null;

			try {
				HashMap<String, String> user = db.getUserDetails();

				JSONParser jsonParser = new JSONParser();
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// This endpoint identifies the user by the stored "id", while the form and delete
				// requests send "username".
				params.add(new BasicNameValuePair("userid", user
						.get("id").toString()));
				params.add(new BasicNameValuePair("mesid", mesid));
				// buttonTitle is the screen title unless the negative button's listener replaced
				// it with its label.
				params.add(new BasicNameValuePair("buttonTitle",
						title));
				params.add(new BasicNameValuePair("choice", choice));
				params.add(new BasicNameValuePair("reaction", extra
						.getText().toString()));

				JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);
				if (json != null)
					errorcode = json.getString("ErrorCode");

				return errorcode;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * "0" shows the sent toast and finishes. Only ERR203 gets its own message, other codes
		 * just dismiss the dialog, and null is reported as a server or internet problem.
		 */
		protected void onPostExecute(String errorCode) {
			pDialog.dismiss();

			if (errorCode != null) {
				if (errorCode.equals("0")) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.sendmessage),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
					toast.show();

					finish();
					overridePendingTransition(0, 0);
				} else {
					if (errorCode.equals("ERR203")) {
						Toast toast = Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.ERR203),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
						toast.show();
					}
				}
			} else {
				if (UserFunctions.isOnline(MessageActivity.this))
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_server),
							Toast.LENGTH_LONG).show();
				else
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_internet),
							Toast.LENGTH_LONG).show();
			}
		}
	}

	// NEGATIVE OPTIONS DIALOG
	public void showAlert2() {
		// Offers up to three negative options on the dialog's negative, neutral and positive
		// buttons; neg4 and neg5 are not offered here. Each button stores its text in choice and
		// starts AttemptReact.
		AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(this);

		alertDialog2.setTitle(getResources().getString(R.string.saldo_no_confirm));
		// The message lists the options under "titleneg": with neg1 "Late" and neg3 "Full" it
		// reads "titleneg", a blank line, "1: Late", then "3: Full".
		String msg = extras.get("titleneg").toString() + "\n\n";

		// OPTION 1
		if (!extras.get("neg1").toString().equals("null")
				&& !extras.get("neg1").toString().equals("")) {
			msg += "1: " + extras.get("neg1").toString();

			alertDialog2.setNegativeButton(getString(R.string.optiontext)
					+ " 1", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					choice = extras.get("neg1").toString();
					new AttemptReact().execute();
				}
			});
		}

		// OPTION 2
		if (!extras.get("neg2").toString().equals("null")
				&& !extras.get("neg2").toString().equals("")) {
			msg += "\n2: " + extras.get("neg2").toString();

			alertDialog2.setNeutralButton(getString(R.string.optiontext) + " 2",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							choice = extras.get("neg2").toString();
							new AttemptReact().execute();
						}
					});
		}

		// OPTION 3
		if (!extras.get("neg3").toString().equals("null")
				&& !extras.get("neg3").toString().equals("")) {
			msg += "\n3: " + extras.get("neg3").toString();
			alertDialog2.setPositiveButton(getString(R.string.optiontext)
					+ " 3", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					choice = extras.get("neg3").toString();
					new AttemptReact().execute();
				}
			});
		}

		alertDialog2.setMessage(msg);

		// Showing Alert Message
		AlertDialog dialog = alertDialog2.create();
		dialog.show();

		TextView messageText = (TextView) dialog
				.findViewById(android.R.id.message);
		// The message text is set to size 15 once the dialog is shown, because its view exists
		// only after show().
		messageText.setTextSize(15);
	}

	// POSITIVE OPTIONS DIALOG
	public void showAlert4() {
		// Mirror of showAlert2 for pos1 to pos3 under the "titlepos" heading; pos4 and pos5 are
		// not offered here.
		AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(this);

		alertDialog2.setTitle(getResources().getString(R.string.saldo_yes_confirm));
		// The option list is built the same way as the negative one, numbered 1 to 3 after two
		// line breaks.
		String msg = extras.get("titlepos").toString() + "\n\n";

		// OPTION 1
		if (!extras.get("pos1").toString().equals("null")
				&& !extras.get("pos1").toString().equals("")) {
			msg += "1: " + extras.get("pos1").toString();

			alertDialog2.setNegativeButton(getString(R.string.optiontext)
					+ " 1", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					choice = extras.get("pos1").toString();
					new AttemptReact().execute();
				}
			});
		}

		// OPTION 2
		if (!extras.get("pos2").toString().equals("null")
				&& !extras.get("pos2").toString().equals("")) {
			msg += "\n2: " + extras.get("pos2").toString();

			alertDialog2.setNeutralButton(getString(R.string.optiontext) + " 2",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							choice = extras.get("pos2").toString();
							new AttemptReact().execute();
						}
					});
		}

		// OPTION 3
		if (!extras.get("pos3").toString().equals("null")
				&& !extras.get("pos3").toString().equals("")) {
			msg += "\n3: " + extras.get("pos3").toString();
			alertDialog2.setPositiveButton(getString(R.string.optiontext)
					+ " 3", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					choice = extras.get("pos3").toString();
					new AttemptReact().execute();
				}
			});
		}

		alertDialog2.setMessage(msg);

		// Showing Alert Message
		AlertDialog dialog = alertDialog2.create();
		dialog.show();

		TextView messageText = (TextView) dialog
				.findViewById(android.R.id.message);
		messageText.setTextSize(15);
	}

	// DELETE MESSAGE REMOTE
	private static String LIST_URLDELETE = UserFunctions
			.getWebserviceUrl("GetMessageRead");

	/**
	 * Asks for confirmation first; only the delete button starts AttemptDeleteMessage, and cancel
	 * does nothing. The request URL is the static field built from "GetMessageRead" when the class
	 * loads.
	 */
	public void deleteMessage() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getResources().getString(R.string.info));
		alert.setMessage(getResources().getString(R.string.suredelete));

		alert.setPositiveButton(R.string.delete,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						new AttemptDeleteMessage().execute();
					}
				});

		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});

		alert.show();
	}

	/**
	 * Sends the delete request for this message and closes the screen on success.
	 */
	class AttemptDeleteMessage extends AsyncTask<String, String, String> {
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MessageActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			HashMap<String, String> user = db.getUserDetails();

			String errorcode = null;

			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The message id and the stored username identify what to delete.
				params.add(new BasicNameValuePair("id", mesid));
				params.add(new BasicNameValuePair("username", user
						.get("username").toString()));

				// send the delete request
				JSONObject json = jsonParser.makeHttpRequest(LIST_URLDELETE,
						"GET", params);
				// Returns the server code, or null when no JSON arrives, or "ERR1000" when the
				// reply has no readable "ErrorCode".
				if (json != null) {
					errorcode = json.getString("ErrorCode");
					if (errorcode.equals("0"))
						return errorcode;
				}

				return errorcode;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "ERR1000";
		}

		/**
		 * "0" closes the screen and "ERR1000" shows its toast. Other codes only dismiss the
		 * dialog, and null is reported as a server or internet problem.
		 */
		protected void onPostExecute(String errorCode) {
			pDialog.dismiss();

			if (errorCode != null) {
				if (errorCode.equals("0")) {
					finish();
					overridePendingTransition(0, 0);
				} else {
					if (errorCode.equals("ERR1000")) {
						Toast toast = Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.ERR1000),
								Toast.LENGTH_LONG);
						toast.show();
					}
				}
			} else {
				if (UserFunctions.isOnline(getApplicationContext())) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_server),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
					toast.show();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_internet),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
					toast.show();
				}
			}
		}
	}

	/**
	 * Removes this message's id from the read list and closes the screen. Entries are rebuilt with
	 * a leading comma, so "3,4,7" with mesid "4" becomes ",3" and then ",3,7".
	 */
	public void unreadMessage() {
		SharedPreferences messagesread = getApplicationContext()
				.getSharedPreferences("Messages", 0);
		String mes = messagesread.getString("Messages", null);

		String[] old = {};
		if (mes != null)
			old = mes.split(",");

		// read messages without this one
		String news = "";
		for (int i = 0; i < old.length; i++) {
			// Entries are compared whole, so only an exact match with mesid is dropped, and each
			// kept entry is committed as it is added.
			if (!old[i].equals(mesid)) {
				news += "," + old[i];

				// save remaining read messages
				SharedPreferences.Editor editor = messagesread.edit();
				editor.putString("Messages", news);
				// Commit the edits!
				editor.commit();
			}
		}

		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {
		// No state is refreshed on resume; the screen keeps what setupView built.
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The static picker fields are cleared only when they still point at this activity's
		// views, so a newer instance that has already replaced them keeps its own.
		if (sta != null && sta.getContext() == this)
			sta = null;
		if (bi != null && bi.getContext() == this)
			bi = null;
		super.onDestroy();
	}

	/**
	 * Admins viewing a message whose "recmes" extra is "true" get the delete and unread menu;
	 * everyone else gets delete only.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		HashMap<String, String> user = db.getUserDetails();
		// Expects an "isadmin" entry in the stored user details.
		String isAdmin = user.get("isadmin").toString();

		if (isAdmin.equals("true")
				&& extras.get("recmes").toString().equals("true")) {
			getMenuInflater().inflate(R.menu.deleteandunread, menu);
		} else {
			getMenuInflater().inflate(R.menu.deleteonly, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Delete asks for confirmation before any request is made.
		case R.id.delete:
			deleteMessage();
			break;
		case R.id.unread:
			unreadMessage();
			break;
		case android.R.id.home:
			// The up arrow reports RESULT_OK to the caller before closing the screen without an
			// animation.
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(0, 0);
			break;
		default:
			break;
		}
		// The superclass result is returned for every item, including the ones handled above.
		return super.onOptionsItemSelected(item);
	}

	// ASYNC BACKGROUND_IMAGE
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
		/**
		 * Loads the general background image off the main thread and puts it on the back layout.
		 */
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Drawable doInBackground(String... args) {
			// Reads the settings again inside the task to get the image address.
			SharedPreferences settings = getSharedPreferences(
					"SETTINGS", 0);
			String image = settings
					.getString("generalbackgroundimage", null);

			try {
				// A failed download is swallowed and yields null.
				return UserFunctions.drawableFromUrl(image);
			} catch (IOException e) {

			}
			return null;
		}

		/**
		 * A null drawable clears the back layout's background instead of leaving an old one.
		 */
		protected void onPostExecute(Drawable d) {
			// set background
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				back.setBackgroundDrawable(d);
			} else {
				back.setBackground(d);
			}
		}
	}
}
