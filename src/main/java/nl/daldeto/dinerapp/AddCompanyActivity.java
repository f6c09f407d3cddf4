/*
 * Lets the user enter a company's name, street, zip code, city and remark and submits them to the
 * "GetAddCompany" webservice. onCreate calls setupView, which runs setGeneral before
 * setContentView, because the window feature request and the loading of the settings field have to
 * happen first. The send button starts AttemptSend, which copies the form fields and the intent
 * extras into request parameters, sends a GET request, and reacts to the returned error code.
 * AttemptBackground optionally loads a background image from a URL stored in the preferences, off
 * the UI thread.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCompanyActivity extends Activity {
    /**
     * Created in AttemptSend.onPreExecute and dismissed in its onPostExecute, so each send shows
     * and closes its own dialog through this shared field.
     */
    ProgressDialog pDialog;
    EditText infoView, streetView, cityView, nameView, zipView;
    DatabaseHandler db;
    /**
     * Overwritten with the current form text on every send before being placed into the request
     * parameters.
     */
    String name = "", street = "", zip = "", city = "", remark = "";
    SharedPreferences settings;
    /**
     * Resolved once, when the activity instance is constructed, and reused for every send.
     */
    String MODIFY_URL = UserFunctions.getWebserviceUrl("GetAddCompany");
    LinearLayout back;
    /**
     * Set by setGeneral and read later by setBackground to decide whether content needs padding
     * under an overlaid action bar.
     */
    Boolean showHeader = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }

    public void setupView() {
        // Must precede setContentView, since requestFeature in overlay mode is only allowed before
        // content is set, and settings must be loaded before the font and background code below
        // reads it.
        setGeneral();
        setContentView(R.layout.activity_add);
        setBackground();
        infoView = (EditText) findViewById(R.id.remark);
        streetView = (EditText) findViewById(R.id.street);
        nameView = (EditText) findViewById(R.id.name);
        cityView = (EditText) findViewById(R.id.city);
        zipView = (EditText) findViewById(R.id.zip);
        Button btnsend = (Button) findViewById(R.id.send);
        UserFunctions.styleButton(btnsend, getApplicationContext());
        new AttemptButtonBackground(btnsend, getApplicationContext()).execute();
        btnsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AttemptSend().execute();
            }
        });

        TextView textaddevent = (TextView) findViewById(R.id.textaddevent);
        textaddevent.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        // A custom font is applied only when a non-empty name is stored, the file exists under
        // /sdcard/Fonts, the name is longer than four characters and readFilePermission allows it;
        // contains is checked first so getString does not return null here.
        if (settings.contains("textfont") && !settings.getString("textfont", null).equals("")) {
            File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
            if (fontFile.exists() && settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
                Typeface faceFont = Typeface.createFromFile(fontFile);
                textaddevent.setTypeface(faceFont);
            }
        }
        // Only a positive stored size is applied; for example "18" gives setTextSize(18), which
        // the float overload treats as scaled pixels.
        if (settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null)) > 0) {
            textaddevent.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
        }
    }

    public void setGeneral() {
        settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        // With no stored "showheader" value the default false selects the overlay branch, where
        // the action bar floats transparently over the content.
        if (settings.getBoolean("showheader", false)) {
            showHeader = true;
            UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
        } else {
            showHeader = false;
            this.getTheme().applyStyle(R.style.ConOver, true);
            this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

            // Color "#00000000" has alpha zero, so both action bar backgrounds become fully
            // transparent.
            ColorDrawable colorDrawable
                    = new ColorDrawable(Color.parseColor("#00000000"));
            getActionBar().setBackgroundDrawable(colorDrawable);
            getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Kept for AttemptSend, which reads the logged-in user's details from it.
        db = new DatabaseHandler(getApplicationContext());
        UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
        UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
    }

    public void setBackground() {
        ScrollView sv = (ScrollView) findViewById(R.id.scroll);

        sv.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
        back = (LinearLayout) findViewById(R.id.back);
        // When an image URL is stored, the scroll view is made transparent so the image set on the
        // back layout shows through, and the download runs on the thread pool executor.
        if (!settings.getString("generalbackgroundimage", null).equals("")) {
            sv.setBackgroundColor(getResources().getColor(R.color.trans));
            new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        if (!showHeader) {
            // Push the content below the overlaid action bar
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            int height = 0;
            display.getSize(size);
            height = size.y;
            // Top padding is the screen height divided by the stored "heightheader" value using
            // integer division; for example a 1920 pixel tall screen with 10 stored gives 192
            // pixels of padding.
            sv.setPadding(0, height / settings.getInt("heightheader", 0), 0, 0);

        }
    }

    /**
     * Downloads the stored background image URL in doInBackground and applies the result to the
     * back layout on the UI thread.
     */
    class AttemptBackground extends AsyncTask<String, String, Drawable> {
        boolean failure = false;

        @Override
        protected void onPreExecute() {
        }

        protected Drawable doInBackground(String... args) {
            String urldisplay = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getString("generalbackgroundimage", null);
            Drawable d = null;
            try {
                // An IOException leaves d null, so onPostExecute sets a null background and no
                // image appears.
                d = UserFunctions.drawableFromUrl(urldisplay);
            } catch (IOException e) {
                // no background image when it cannot be loaded
            }
            return d;
        }

        protected void onPostExecute(Drawable result) {
            // Below API 16 only the deprecated setBackgroundDrawable exists; newer versions use
            // setBackground.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                back.setBackgroundDrawable(result);
            } else {
                back.setBackground(result);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    class AttemptSend extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AddCompanyActivity.this);
            pDialog.setMessage(getResources().getString(R.string.save_status));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Sends the new company to the webservice and returns its error code
         */
        @Override
        protected String doInBackground(String... args) {
            String errorcode = null;
            try {

                // The user details must hold a "username" entry, and the starting intent must
                // carry "type" and "catid" extras, since all three are dereferenced directly.
                HashMap<String, String> user = db.getUserDetails();
                Bundle extras = getIntent().getExtras();
                remark = infoView.getText().toString();
                street = streetView.getText().toString();
                city = cityView.getText().toString();
                name = nameView.getText().toString();
                zip = zipView.getText().toString();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("username", user.get("username").toString()));
                params.add(new BasicNameValuePair("company", name));
                params.add(new BasicNameValuePair("street", street));
                params.add(new BasicNameValuePair("zip", zip));
                params.add(new BasicNameValuePair("city", city));
                params.add(new BasicNameValuePair("type", extras.get("type").toString()));
                params.add(new BasicNameValuePair("catid", extras.get("catid").toString()));
                params.add(new BasicNameValuePair("remark", remark));
                JSONParser jsonParser = new JSONParser();
                // A null response leaves errorcode null, which onPostExecute treats as having no
                // connection.
                JSONObject json = jsonParser.makeHttpRequest(MODIFY_URL, "GET", params);
                if (json != null)
                    errorcode = json.getString("ErrorCode");

            } catch (JSONException e) {
                e.printStackTrace();
                // A JSONException, such as a response without "ErrorCode", also returns null and
                // produces the same connection message.
                return null;
            }

            return errorcode;
        }

        /**
         * After completing background task Dismiss the progress dialog
         */
        @Override
        protected void onPostExecute(String errorcode) {
            pDialog.dismiss();
            // Code "0" shows the success toast and closes the activity without a transition,
            // "ERR104" shows its message and keeps the form open, and any other non-null code
            // shows nothing and leaves the form as it is.
            if (errorcode != null) {
                if (errorcode.equals("0")) {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.modificationsuccess), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                    finish();
                    overridePendingTransition(0, 0);
                } else if (errorcode.equals("ERR104")) {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR104), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                }
            } else {
                // Shown for both a null response and a parse failure, with a shorter duration and
                // a smaller vertical offset than the other toasts.
                Toast toast = Toast.makeText(getApplicationContext(),
                        "Geen internetverbinding", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
                toast.show();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu, so the only action bar item is the home arrow
        // enabled in setGeneral.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow closes the screen with no animation, the same way a successful send does.
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(0, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
