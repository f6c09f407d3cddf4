/*
 * Lets the user add a slide picture with a name, or edit or delete an existing one, and sends the
 * result to a web service. setupView reads the Intent extras "typ" and "edit". In edit mode it
 * fills the name and preview from the static SliderActivity.item and shows the delete button. A
 * picked or captured picture returns through onActivityResult, where decodeUri shrinks it into the
 * image field, and checkFields decides whether SaveImage may post it as a multipart form.
 * DeleteImage sends a GET with the item id; both tasks close the screen on success and otherwise
 * show a toast.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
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

public class AddSliderActivity extends Activity{

	SharedPreferences settings;

	JSONParser jsonParser = new JSONParser();

	/**
	 * Both endpoint URLs are resolved once, when the activity object is constructed.
	 */
	String IMAGE_URL = UserFunctions.getWebserviceUrl("PostPic");
	String LIST_URLDELETE = UserFunctions.getWebserviceUrl("GetPhotoDelete");

	ProgressDialog pDialog;
	/**
	 * Last decoded picture, handed to SaveImage; delpic sets it back to null.
	 */
	Bitmap image;
	EditText desc;
	ImageView pic;
	String photo;

	TextView textnoimage;

	Uri mMakePhotoUri;
	/**
	 * True only after a picture has been decoded successfully; checkFields requires it for a new
	 * slide.
	 */
	boolean changephoto;

	LinearLayout back;

	String photostring;
	DatabaseHandler db;
	int width;
	int height; 
	String catid = "";
	Boolean showHeader = true;
	/**
	 * "0" for a new slide, or the edited item's Id; sent to the upload service as the "itemid"
	 * part.
	 */
	String itemid;
	String typ;
	/**
	 * Becomes true only when the extras contain "edit" with the exact string value "true".
	 */
	Boolean edit = false;
	public ImageLoader imageLoader;
	int headerHeight;
	ViewGroup _root;
	ImageView _view; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setGeneral runs before setContentView inside setupView, because it requests a window
		// feature, and that must happen before content is set.
		setupView();
	}

	public void setupView()
	{
		// Header / Footer, etc.
		setGeneral();
		// Content
		setContentView(R.layout.activity_addslide);

		setBackground();
		
		this.setTitle(getResources().getString(R.string.addpic));

		// The starting Intent is expected to carry extras with at least "typ", which both upload
		// and delete send to the server.
		Bundle b = getIntent().getExtras();

		typ = b.getString("typ");
		if(b.containsKey("edit")){
			if(b.getString("edit").equals("true")){
				this.setTitle(getResources().getString(R.string.editpic));
				edit= true;
			}
		}

		Button send = (Button) findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(checkFields()){
					// In edit mode image may still be null here, and the upload then carries only
					// the text parts.
					new SaveImage().execute(image);
				}
			}
		});
		UserFunctions.styleButton(send, getApplicationContext());
		AttemptButtonBackground buttonimage = new AttemptButtonBackground(send, getApplicationContext());
		buttonimage.execute();

		Button delete = (Button) findViewById(R.id.delete);
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deletes the item taken from SliderActivity.item, so it is only offered in edit
				// mode, where the button stays visible.
				new DeleteImage().execute();
			}
		});
		UserFunctions.styleButton(delete, getApplicationContext());
		AttemptButtonBackground buttonimage2 = new AttemptButtonBackground(delete, getApplicationContext());
		buttonimage2.execute();
		
		if(!edit){
			delete.setVisibility(View.GONE);
		}

		desc = (EditText) findViewById(R.id.desc);
		pic = (ImageView) findViewById(R.id.pic);
		textnoimage = (TextView) findViewById(R.id.textnoimage);

		// Defaults for a new slide; the edit branch below replaces itemid with the existing item's
		// Id.
		photostring = "true";
		itemid = "0";
		
		if(edit){
			try {
				// The item is read as JSON with "Name", "Id" and "Text", where "Text" holds the
				// image path that UserFunctions.getUrl turns into a loadable URL.
				desc.setText(SliderActivity.item.get("Name").toString());
				itemid = SliderActivity.item.get("Id").toString();
				imageLoader = new ImageLoader(getApplicationContext());
				String image = SliderActivity.item.get("Text").toString();
				String imageurl = UserFunctions.getUrl(image);
				imageLoader.DisplayImage(imageurl, pic);
				textnoimage.setVisibility(View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			

		}

		Button editpic = (Button) findViewById(R.id.editpic);
		editpic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The chooser shows the gallery picker first and the camera as an extra option.
				// The camera writes to the prepared file, whose Uri is kept in mMakePhotoUri as
				// the fallback in onActivityResult.
				Intent gallery = new Intent();
				gallery.setType("image/*");
				gallery.setAction(Intent.ACTION_GET_CONTENT);

				Intent makePhoto = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				File photoFile = UserFunctions.createImageFile();
				mMakePhotoUri = Uri.fromFile(photoFile);
				makePhoto.putExtra(MediaStore.EXTRA_OUTPUT, mMakePhotoUri);

				Intent chooserIntent = Intent.createChooser(gallery, getResources().getString(R.string.selectpic));
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						new Intent[] { makePhoto });

				// Request code 1 is the value onActivityResult checks for.
				startActivityForResult(chooserIntent, 1);
			}
		});
		UserFunctions.styleButton(editpic, getApplicationContext());
		AttemptButtonBackground buttonimage3 = new AttemptButtonBackground(editpic, getApplicationContext());
		buttonimage3.execute();
		
		Button delpic = (Button) findViewById(R.id.delpic);
		delpic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// This clears only the preview, the picked picture and flags. For a new slide, Send
				// is refused again until another picture is picked.
				pic.setImageDrawable(null);
				image = null;
				textnoimage.setVisibility(View.VISIBLE);
				photostring = "false";
				changephoto = false;

			}
		});
		UserFunctions.styleButton(delpic, getApplicationContext());
		AttemptButtonBackground buttonimage4 = new AttemptButtonBackground(delpic, getApplicationContext());
		buttonimage4.execute();
		
	}

	public void setGeneral(){
		// Actionbar
		settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		// With no stored value the header is hidden, so the overlay branch below is taken.
		showHeader = settings.getBoolean("showheader", false);

		if(showHeader){
			UserFunctions.setHeaderColors(getApplicationContext(),getActionBar());
		}else{
			// Without a header the action bar overlays the content and gets fully transparent
			// backgrounds; setBackground later pads the content down by headerHeight.
			getTheme().applyStyle(R.style.ConOver, true);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000"))); 
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Both background tasks use this handler to look up the logged-in user and their parc.
		db = new DatabaseHandler(getApplicationContext());

		// Header	
		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		// Footer
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}

	public void setBackground(){
		// Background
		back = (LinearLayout) findViewById(R.id.back);
		String backgroundimage = settings.getString("generalbackgroundimage", null); 

		// A non-empty image URL makes the scroll view transparent and loads the image on the
		// thread pool, so it runs in parallel with the button tasks started with plain execute.
		if(!backgroundimage.equals("")){
			//Make background transparent
			ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));

			// Load background image
			AttemptBackground attemptBack = new AttemptBackground();
			attemptBack.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		ViewGroup Layout = (ViewGroup) findViewById(R.id.scroll);
		// This runs after the transparency step above, so this color is the one the scroll view
		// ends up with.
		Layout.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));

		if(!showHeader){
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			// Integer division of screen height by the "heightheader" setting: a 1920 px tall
			// screen with a setting of 10 gives 192 px of top padding.
			headerHeight = size.y / settings.getInt("heightheader", 0);
			Layout.setPadding(0, headerHeight, 0, 0);
		}

		if(!settings.getString("textbackgroundcolor", null).equals("")){
			LinearLayout subscreen = (LinearLayout) findViewById(R.id.subscreen);
			subscreen.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
		}


		showHeaderLogo();
	}

	public void showHeaderLogo(){
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// All four paddings are percentages of the screen width, even top and bottom: width 1080
		// with a setting of 5 gives 54 px.
		int headerpaddingleft = (size.x * settings.getInt("headerpaddingleft", 0) / 100);
		int headerpaddingtop = (size.x * settings.getInt("headerpaddingtop", 0) / 100);
		int headerpaddingright = (size.x * settings.getInt("headerpaddingright", 0) / 100);
		int headerpaddingbottom = (size.x * settings.getInt("headerpaddingbottom", 0) / 100);

		ImageView home = (ImageView) findViewById(android.R.id.home);
		home.setPadding(headerpaddingleft, headerpaddingtop, headerpaddingright, headerpaddingbottom);

		_root = (ViewGroup)findViewById(R.id.root);
		_view = new ImageView(this);

		String logo = settings.getString("logoheader", null); 

		width = size.x;
		height = size.y;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 0;
		// The top margin uses the raw setting minus 14, not the percentage above; a setting of 5
		// gives -9.
		params.topMargin = settings.getInt("headerpaddingtop", 0)-14;

		_view.setAdjustViewBounds(true);
		_view.setScaleType(ScaleType.CENTER_CROP);
		_view.setBackgroundColor(UserFunctions.getColor(null));

		ImageLoader imageLoader = new ImageLoader(getApplicationContext());
		// A separate local loader, independent of the imageLoader field used for the slide
		// preview, fetches the logo into the full-width view added to the root.
		imageLoader.DisplayImage(logo, _view);

		_view.setLayoutParams(params);
		_root.addView(_view);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		// Only results of the chooser started with code 1 are handled; a cancelled pick leaves the
		// current picture untouched.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Uri selectedImage = null;

			// A camera capture given EXTRA_OUTPUT may return no Intent, or one without data. In that
			// case the picture is at the URI prepared before the chooser was opened.
			if (imageReturnedIntent != null && imageReturnedIntent.getData() != null) {
				selectedImage = imageReturnedIntent.getData();
			} 
			else {
				selectedImage = mMakePhotoUri;
			}

			if (selectedImage != null) {
				try {
					// This is set after decoding, so a failed decode does not mark the photo as
					// changed.
					image = decodeUri(selectedImage);
					changephoto = image != null;
					pic.setImageBitmap(image);
					textnoimage.setVisibility(View.GONE);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} 
			}
		}
	}

	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		// With inJustDecodeBounds the first pass only fills outWidth and outHeight and allocates
		// no pixels, so the stream is opened a second time for the real decode.
		o.inJustDecodeBounds = true;
		InputStream boundsStream = getContentResolver().openInputStream(selectedImage);
		try {
			BitmapFactory.decodeStream(boundsStream, null, o);
		} finally {
			UserFunctions.closeStream(boundsStream);
		}

		// The new size we want to scale to
		final int REQUIRED_SIZE = 100;

		// Find the correct scale value. It should be the power of 2.
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		// The loop halves while both halves stay at least 100. A 1600x1200 picture goes to
		// 800x600, 400x300 and 200x150, then stops because 75 < 100, giving scale 8. Any side
		// below 200 keeps scale 1.
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE
					|| height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		InputStream sampleStream = getContentResolver().openInputStream(selectedImage);
		try {
			// Writes the image field directly as well as returning it. decodeStream yields null
			// for data it cannot decode, which onActivityResult turns into changephoto being
			// false.
			image =(BitmapFactory.decodeStream(sampleStream, null, o2));
		} finally {
			UserFunctions.closeStream(sampleStream);
		}
		return image;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up arrow closes the screen with no transition animation, the same way both tasks
			// close it on success.
			finish();
			overridePendingTransition( 0, 0);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public boolean checkFields(){
		boolean valid = true;
		// A new slide needs a freshly decoded picture; in edit mode the check always passes, since
		// the old picture stays on the server.
		if(changephoto == false && edit == false){
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_pic), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
			valid = false;
		}

		return valid;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so no menu items are added; the home arrow is
		// still handled in onOptionsItemSelected.
		return true;
	}

	private class SaveImage extends AsyncTask<Bitmap, Void, Bitmap>
	{
		/**
		 * Set in doInBackground and read in onPostExecute to choose between a toast and closing
		 * the screen.
		 */
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AddSliderActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			// Cancelling only dismisses the dialog; the upload keeps running and still finishes
			// the activity on success.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		protected Bitmap doInBackground(Bitmap... img)
		{
			HashMap<String, String> user = db.getUserDetails();
			String companyid = user.get("companyid");
			// The parc is found through the user's company id, and its "id" becomes the "parcid"
			// form part.
			HashMap<String, String> parc = db.getParcWithId(companyid);


			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(IMAGE_URL);

			MultipartEntity entity = new MultipartEntity();
			entity.addPart("parcid", parc.get("id").toString());
			entity.addPart("name", desc.getText().toString());
			entity.addPart("typ", typ);
			entity.addPart("itemid", itemid);

			if (img[0] != null) {
				Bitmap bitmap = img[0];
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// The picture goes up as PNG, which is lossless, so the quality value of 50 has no
				// effect on it.
				bitmap.compress(CompressFormat.PNG, 50, bos);
				ByteArrayInputStream fileInputStream = new ByteArrayInputStream(bos.toByteArray());
				entity.addPart("file", "image.png", fileInputStream);
			}

			httpPost.setEntity(entity);
			Log.i("DEBUG", "request " + httpPost.getRequestLine());
			HttpResponse response = null;
			try {
				response = httpClient.execute(httpPost);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (response != null)
				Log.i("DEBUG", "response " + response.getStatusLine().toString());
			// A failed request or a status outside 2xx keeps the screen open in onPostExecute.
			int status = response != null ? response.getStatusLine().getStatusCode() : 0;
			// With no response status is 0 and counts as failure; 201 passes, while 404 or 500
			// fail.
			failure = status < 200 || status >= 300;
			// Releases the client's connections whatever the outcome, before the result reaches
			// the UI thread.
			httpClient.getConnectionManager().shutdown();
			// The Bitmap result is not used; onPostExecute only looks at failure.
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap data)
		{
			pDialog.dismiss();
			super.onPostExecute(data);

			if (failure) {
				// The connectivity check picks the message: online means the server failed,
				// offline means no internet.
				int msg = UserFunctions.isOnline(getApplicationContext()) ? R.string.no_server : R.string.no_internet;
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(msg), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL, 0, 150);
				toast.show();
				return;
			}

			finish();
			overridePendingTransition( 0, 0);
		}
	}

	class AttemptBackground extends AsyncTask<String, String, Drawable> {

		boolean failure = false;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Drawable doInBackground(String... args) {
			// The preference is read again on the background thread rather than taken from the
			// activity's settings field.
			SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
			String backgroundimage = settings.getString("generalbackgroundimage", null); 
			Drawable drawable = null;
			try {
				// When loading throws IOException the drawable stays null, and onPostExecute then
				// sets an empty background.
				drawable = UserFunctions.drawableFromUrl(backgroundimage);
			} catch (IOException e) {
				// No background when it cannot be loaded
			}

			return drawable;
		}

		// Get background and load it
		protected void onPostExecute(Drawable drawable) {
			// setBackground only exists from API 16; older versions use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				back.setBackgroundDrawable(drawable);
			} else {
				back.setBackground(drawable);
			}
		}	
	}

	class DeleteImage extends AsyncTask<String, String, String> {

		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AddSliderActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			// Unlike SaveImage, this dialog cannot be cancelled, so it blocks the screen until the
			// delete request returns.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// Check for success tag
			String errorCode = null;

			HashMap<String, String> user = db.getUserDetails();
			String companyid = user.get("companyid");
			HashMap<String, String> parc = db.getParcWithId(companyid);

			try {

				List<NameValuePair> paramsActivity = new ArrayList<NameValuePair>();
				paramsActivity.add(new BasicNameValuePair("userid", user.get("id").toString()));
				paramsActivity.add(new BasicNameValuePair("parcid", parc.get("id").toString()));
				paramsActivity.add(new BasicNameValuePair("language", user.get("lang").toString()));
				paramsActivity.add(new BasicNameValuePair("typ", typ));
				// Only one entry is sent, the item opened for editing, at list index 0.
				paramsActivity.add(new BasicNameValuePair("list[0].id", SliderActivity.item.get("Id").toString()));
				paramsActivity.add(new BasicNameValuePair("list[0].num", "0"));

				// getting JSON string from URL
				JSONObject json = jsonParser.makeHttpRequest(LIST_URLDELETE, "GET", paramsActivity);
				if (json != null) {					
					errorCode = json.getString("ErrorCode");
					if(errorCode.equals("0")){
					}

					// Any ErrorCode is returned as is, and onPostExecute treats only "0" as
					// success.
					return errorCode;
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply without a readable "ErrorCode" maps to "ERR1000", which onPostExecute
				// shows as the generic error toast.
				return "ERR1000";
			}
			// Reached only when json was null, which onPostExecute reports as a server or internet
			// problem.
			return null;

		}

		protected void onPostExecute(String errorCode) {
			pDialog.dismiss();

			// A non-null code came from the server; null means no usable reply was received.
			if(errorCode != null){
				if(errorCode.equals("0")){
					AddSliderActivity.this.finish();

					overridePendingTransition( 0, 0);

				}
				else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
				}

			}
			else{
				if(UserFunctions.isOnline(getApplicationContext())){
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
			}
		}
	}
}
