/*
 * Loads the user's saldo entries from a web service into a list, lets the user tick entries while
 * a running total is shown, and after a confirmation dialog sends the ids of the ticked entries to
 * a second endpoint. onCreate hands everything to setupView. setupView first applies the window
 * and header settings in setGeneral, then inflates the layout, styles it and wires the list, and
 * finally starts AttemptLoad. Item clicks flip each row's "selected" flag and keep num and total
 * in step. The send button opens the dialog only when num is above zero, and confirming runs
 * AttemptSend, which closes the screen when the reply's ErrorCode is "0". Appearance comes from
 * the "SETTINGS" shared preferences, and both tasks share pDialog and turn error codes into
 * toasts.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.AttemptButtonBackground;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.ListSaldoOverviewAdapter;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects a theme with an action bar, since setGeneral and showHeaderLogo use getActionBar() and
 * its home view without checking for null.
 */
public class ListSaldoSilverActivity extends Activity {

    /**
     * Endpoint that receives the selected ids in AttemptSend; LOAD_URL below is the one
     * AttemptLoad reads the rows from.
     */
    String MODIFY_URL = UserFunctions.getWebserviceUrl("GetSaldoSilver");
    String LOAD_URL = UserFunctions.getWebserviceUrl("GetSaldoOverview");
    JSONParser jsonParser = new JSONParser();
    SharedPreferences settings;
    /**
     * Number of rows currently selected; the send button ignores clicks while this is 0.
     */
    int num = 0;
    /**
     * Sum of the amounts of the selected rows, kept by adding or subtracting on each click rather
     * than recomputed from the list.
     */
    double total = 0d;

    String title, pass;
    /**
     * Comma-joined ids of the selected rows, rebuilt from scratch by AttemptSend before each
     * request.
     */
    String rules;

    TextView amount;

    LinearLayout back;

    /**
     * Rows shown by the list; each map is one saldo entry whose "selected" value is the string
     * "true" or "false".
     */
    ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
    ListView list;
    ListSaldoOverviewAdapter adapter;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the main thread.
     */
    final Handler myHandler = new Handler();
    /**
     * Shared by AttemptLoad and AttemptSend; each task puts a new dialog here in onPreExecute and
     * dismisses it in onPostExecute.
     */
    ProgressDialog pDialog;
    Bundle extras;
    Boolean showHeader = true, showTitleBelow = true;

    public ImageLoader imageLoader;

    int width, height;
    ViewGroup _root;
    ImageView _view;
    JSONObject obj;
    Bitmap image;
    ImageView pic;

    DatabaseHandler db;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // All view setup, including the first load of the list, happens in setupView.
        setupView();

    }


    public void setupView() {

        // Must come before setContentView: setGeneral calls requestFeature for the overlay action
        // bar, which the platform only accepts before content is added. It also sets settings and
        // showHeader, which the following steps read.
        setGeneral();

        setContentView(R.layout.activity_silversaldo);

        // Runs after the layout is inflated because it looks up views by id.
        setBackground();

        extras = getIntent().getExtras();

        title = getResources().getString(R.string.silversaldo);

        // When the title is drawn in the layout's own text view (see showTitleBelow), the action
        // bar title is blanked so it does not appear twice.
        showTitleBelow = settings.getBoolean("showlisttitlebelow", false);
        if(showTitleBelow == false) {
            setTitle(title);
        } else {
            setTitle("");
        }

        amount = (TextView) findViewById(R.id.amount);
        TextView text = (TextView) findViewById(R.id.textsilver);

        amount.setTextColor(UserFunctions.getTextColor(this.getApplicationContext()));
        text.setTextColor(UserFunctions.getTextColor(this.getApplicationContext()));

        // Set fonts
        Typeface mFont;
        // A custom font is used only when the setting is non-empty, the file exists in the Fonts
        // folder on external storage, the name is longer than four characters and read permission
        // is granted. If any check fails, the default typeface stays.
        if(settings.contains("textfont") && !settings.getString("textfont", null).equals("")) {
            File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
            if(fontFile.exists()) {
                if(settings.getString("textfont", null).length() > 4) { // Prevent crash if font is not selected or 'none'
                    if(UserFunctions.readFilePermission(this.getApplicationContext())) {
                        mFont = Typeface.createFromFile(fontFile);
                        amount.setTypeface(mFont);
                        text.setTypeface(mFont);
                    }
                }
            }
        }

        // Set font size
        if(settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null)) > 0) {
            // The size is stored as a string and applied in scaled pixels, so "18" gives 18sp to
            // both views. A value of 0 or less keeps the layout's sizes.
            int fontsize = Integer.parseInt(settings.getString("textfontsize", null));
            amount.setTextSize(fontsize);
            text.setTextSize(fontsize);
        }

        Button btnSend = (Button) findViewById(R.id.send);
        UserFunctions.styleButton(btnSend, getApplicationContext());
        new AttemptButtonBackground(btnSend, getApplicationContext()).execute();

        btnSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // With nothing selected the click does nothing, so this button never sends an
                // empty id list.
                if(num > 0) {
                    showAlert(); // Show confirmation
                }
            }
        });

        text.setText(getResources().getString(R.string.silvertext));

        // Setup list view
        adapter = new ListSaldoOverviewAdapter(this, itemsList);
        list = (ListView) findViewById(R.id.listView);
        list.setAdapter(adapter);

        list.setBackgroundColor(UserFunctions.getListBackgroundColor(this.getApplicationContext()));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Select / deselect item on click
                HashMap<String, String> item = itemsList.get(position);
                // Relies on every map holding a "selected" and a "silveramount" value. The amount
                // may use a comma as decimal separator, which is turned into a dot before parsing.
                // Example: selecting "2,50" and then "1,25" moves total from 0 to 2.5 to 3.75,
                // shown as the "valuta" setting, a space and the number to two decimals in the
                // default locale.
                if(item.get("selected").equals("false")) {
                    // Select
                    item.put("selected", "true");
                    num = num + 1;
                    // Calculate total
                    total = total + Double.parseDouble(item.get("silveramount").replace(',', '.'));
                    amount.setText(settings.getString("valuta", "") + " " + String.format("%.2f", total));

                } else {
                    // Deselect
                    item.put("selected", "false");
                    num = num - 1;
                    // Calculate total
                    total = total - Double.parseDouble(item.get("silveramount").replace(',', '.'));
                    amount.setText(settings.getString("valuta", "") + " " + String.format("%.2f", total));
                }
                // Redraws the rows so the adapter can show each row's changed "selected" state.
                adapter.notifyDataSetChanged();
            }
        });

        // Shows the starting total, for example the currency followed by 0.00, before any row is
        // picked.
        amount.setText(settings.getString("valuta", "") + " " + String.format("%.2f", total));

        //back
        back = (LinearLayout)findViewById(R.id.lin);

        // The background image is loaded only when its setting is non-empty. The thread pool
        // executor lets it run in parallel with AttemptLoad instead of waiting behind it on
        // AsyncTask's default serial executor.
        if(!settings.getString("generalbackgroundimage", null).equals(""))
            new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // Load background image

        // Set padding
        if(!settings.getString("textbackgroundcolor", null).equals("")) {
            // The 15 dip padding is added only when a text background color is set, so the text
            // does not touch the edges of the colored block. The amount gets no top padding, so it
            // stays close to the text above it.
            text.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15), (int) UserFunctions.dipToPixels(getApplicationContext(), 15), (int) UserFunctions.dipToPixels(getApplicationContext(), 15), (int) UserFunctions.dipToPixels(getApplicationContext(), 15));
            amount.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0, (int) UserFunctions.dipToPixels(getApplicationContext(), 15), (int) UserFunctions.dipToPixels(getApplicationContext(), 15));
        }

        // Runs after the showTitleBelow flag has been read from the settings above, because the
        // method branches on it.
        showTitleBelow();

        // The load starts last, once the adapter and list exist, because its onPostExecute fills
        // itemsList and notifies the adapter.
        new AttemptLoad().execute();
    }


    public void setGeneral() {

        // Mode 0 is Context.MODE_PRIVATE.
        settings = getSharedPreferences("SETTINGS", 0);

        // Set header colors
        showHeader = settings.getBoolean("showheader", false);
        // With the header on, the helper colors the action bar. Otherwise an overlay theme and
        // feature are applied and both action bar backgrounds are made fully transparent, so
        // content draws under a see-through bar.
        if(showHeader == true) {
            UserFunctions.setHeaderColors(this.getApplicationContext(), getActionBar());
        } else {
            getTheme().applyStyle(R.style.ConOver, true);
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        }

        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Both tasks read the stored user from db to fill the "userid" parameter.
        db = new DatabaseHandler(getApplicationContext());

        // Banner ad
        UserFunctions.ShowBanner(getApplicationContext(), this);

        // Header background
        UserFunctions.setHeader(this.getApplicationContext(), findViewById(android.R.id.content).getRootView());

        // Up button in case of transparent header
        UserFunctions.setBackButton(this.getApplicationContext(), findViewById(android.R.id.content).getRootView());

    }

    public void setBackground() {

        // Set background color
        LinearLayout lin = (LinearLayout)findViewById(R.id.lin);
        lin.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
        // With an overlay header the content would start under the action bar, so it is pushed
        // down by a fraction of the screen height. For example, 1920 px tall with "heightheader"
        // 10 gives 192 px. The stored value must be non-zero because the division is an integer
        // division.
        if(showHeader == false) {
            Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            d.getSize(size);
            int height = size.y / settings.getInt("heightheader", 0);
            lin.setPadding(0, height, 0, 0);
        }

        // Set background color text
        if(!settings.getString("textbackgroundcolor", null).equals("")) {
            // The subscreen block gets its own color only when a text background color is stored;
            // the padding in setupView uses the same condition.
            LinearLayout subscreen = (LinearLayout)findViewById(R.id.subscreen);
            subscreen.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
        }

        showHeaderLogo();

    }

    public void showTitleBelow() {

        TextView titlebelow = (TextView) findViewById(R.id.titlebelow);
        // The title settings are read as strings and parsed, so the "showtitlebelow…" keys must
        // hold numeric or hex strings whenever this option is on.
        if(showTitleBelow == true) {

            // Set font
            Typeface mFont;
            if(!settings.getString("showtitlebelowfont", null).equals("")) {
                File fontFile = new File("/sdcard/Fonts/"+settings.getString("showtitlebelowfont", null));
                if(fontFile.exists()) {
                    if(settings.getString("showtitlebelowfont", null).length() > 4) { // Prevent crash if font is not selected or 'none'
                        if(UserFunctions.readFilePermission(this.getApplicationContext())) {
                            mFont = Typeface.createFromFile(fontFile);
                            titlebelow.setTypeface(mFont);
                        }
                    }
                }
            }

            // Set font size
            if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
                // A size of 0 or less hides the title. The VISIBLE step at the end uses the same
                // test, so the title only reappears for a positive size.
                titlebelow.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
            } else {
                titlebelow.setVisibility(View.GONE);
            }

            // Set color
            titlebelow.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));

            // Set background
            GradientDrawable gd = null;
            if(settings.getString("showtitlebelowgradient", null).equals("1")) { // Set gradient or solid
                // Both colors are stored as six hex digits and made opaque by adding 0xFF000000.
                // For example, "336699" parses to 0x336699 and becomes 0xFF336699. A setting of
                // "1" draws them left to right, any other value top to bottom.
                gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {Integer.parseInt(settings.getString("showtitlebelowback", null), 16) + 0xFF000000, Integer.parseInt(settings.getString("showtitlebelowback1", null), 16) + 0xFF000000});
            } else {
                gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Integer.parseInt(settings.getString("showtitlebelowback", null), 16) + 0xFF000000, Integer.parseInt(settings.getString("showtitlebelowback1", null), 16) + 0xFF000000});
            }
            // If background color is transparent set other type of background
            if(settings.getString("showtitlebelowback", null) != null && settings.getString("showtitlebelowback", null).equals("00000000")) {
                // The stored value "00000000" would turn into opaque black, 0xFF000000, through
                // the sum above. So it gets a drawable with two fully transparent colors instead,
                // keeping the same orientation.
                gd = new GradientDrawable(settings.getString("showtitlebelowgradient", null).equals("1") ? GradientDrawable.Orientation.LEFT_RIGHT : GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0, 0});
            }

            // Set border radius
            if(settings.getString("showtitlebelowcorner", null).equals("1")) {
                // The radius is in pixels.
                gd.setCornerRadius(10); // 0 = no rounded corners
            }

            // Set border (adding 0xFF000000 makes the color opaque)
            gd.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16) + 0xFF000000);

            // Set alignment
            if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0) titlebelow.setGravity(Gravity.LEFT);
            if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1) titlebelow.setGravity(Gravity.CENTER);
            if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2) titlebelow.setGravity(Gravity.RIGHT);

            // Set margins
            int marginleft = Math.round(UserFunctions.dipToPixels(this.getApplicationContext(), 10+settings.getInt("submenumarginleftright", 0)));
            int marginright = Math.round(UserFunctions.dipToPixels(this.getApplicationContext(), 10+settings.getInt("submenumarginleftright", 0)));
            int margintopbottom = Math.round(UserFunctions.dipToPixels(this.getApplicationContext(), 20));

            LinearLayout.LayoutParams lap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lap.setMargins(marginleft,margintopbottom,marginright,margintopbottom);
            titlebelow.setLayoutParams(lap);

            UserFunctions.setBg(titlebelow, gd);

            titlebelow.setText(title);
            if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
                titlebelow.setVisibility(View.VISIBLE);
            }
        } else {
            titlebelow.setVisibility(View.GONE);
        }

    }

    public void showHeaderLogo() {

        Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);
        // All four header paddings are percentages of the screen width, including top and bottom.
        // On a 1080 px wide screen, a value of 5 gives 54 px.
        int lpadding = size.x * settings.getInt("headerpaddingleft", 0) / 100;
        int tpadding = size.x * settings.getInt("headerpaddingtop", 0) / 100;
        int rpadding = size.x * settings.getInt("headerpaddingright", 0) / 100;
        int bpadding = size.x * settings.getInt("headerpaddingbottom", 0) / 100;

        // android.R.id.home is the action bar's home icon view, padded with the values above.
        ImageView img = (ImageView) findViewById(android.R.id.home);
        img.setPadding(lpadding, tpadding, rpadding, bpadding); // left, top, right, bottom

        _root = (ViewGroup) findViewById(R.id.list);

        // Each call adds a new image view to the R.id.list group. ImageLoader fills it with the
        // logo from the "logoheader" URL.
        _view = new ImageView(ListSaldoSilverActivity.this);
        String logourl = settings.getString("logoheader",null);
        width = size.x;
        height = size.y;

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp1.leftMargin = 0;
        // The top margin is the stored top padding minus 14, taken directly as pixels and not
        // scaled by screen width like the padding above. For example, 20 gives 6 px.
        lp1.topMargin = (settings.getInt("headerpaddingtop", 0)-14);
        _view.setAdjustViewBounds(true);
        _view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        _view.setBackgroundColor(UserFunctions.getColor(null));
        new ImageLoader(getApplicationContext()).DisplayImage(logourl, _view);
        _view.setLayoutParams(lp1);
        _root.addView(_view);

    }

    /**
     * The message includes the current text of amount, so the user confirms the total as shown,
     * currency included.
     */
    public void showAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ListSaldoSilverActivity.this);
        // Set title
        alertDialogBuilder.setTitle(getResources().getString(R.string.silversaldo));
        // Set dialog message
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.silver_saldo_sure1) + " " +amount.getText() + " " + getResources().getString(R.string.silver_saldo_sure2))
                .setCancelable(false)
                .setNeutralButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {

                    // Cancel only closes the dialog; the selection, num and total stay as they
                    // were. setCancelable(false) means only the two buttons close it.
                    public void onClick(DialogInterface dialog,int id) {
                        // Close
                    }
                })
                .setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        // The ids are sent only after this confirmation.
                        new AttemptSend().execute();
                    }
                });

        // Create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // Show it
        alertDialog.show();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    /**
     * Fetches the background image named by the "generalbackgroundimage" setting on a worker
     * thread and puts it on the back layout on the main thread.
     */
    class AttemptBackground extends AsyncTask<String, String, Drawable> {

        boolean failure = false;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Drawable doInBackground(String... args) {

            // Reads its own handle to the same preferences file instead of the activity's field.
            SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
            String backgroundimage = settings.getString("generalbackgroundimage", null);

            try {
                return UserFunctions.drawableFromUrl(backgroundimage);
            } catch (IOException e) {
                // On an IOException the task yields null, and passing null on clears the
                // background of the back layout.
                return null;
            }

        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            // setBackground exists from API 16 (Jelly Bean), so older devices use
            // setBackgroundDrawable instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                back.setBackgroundDrawable(drawable);
            } else {
                back.setBackground(drawable);
            }
        }

    }

    public void refreshItems()
    {
        // Queues the adapter refresh on the main-thread handler, so it runs after the current
        // message finishes. AttemptLoad calls this after it receives a non-empty list.
        myHandler.post(myRunnable);
    }
    final Runnable myRunnable = new Runnable() {
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };

    // Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Tints the menu with the header icon color; returning true lets the menu be shown.
        MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(this.getApplicationContext()), 204);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up closes the screen, and the next line removes the closing transition.
                finish();
                this.overridePendingTransition(0, 0); // Disable animation
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the saldo rows for the stored user and replaces the list contents on the main
     * thread.
     */
    class AttemptLoad extends AsyncTask<String, String, String> {

        /**
         * Built on the worker thread and read in onPostExecute on the main thread; it stays null
         * when no response was parsed.
         */
        ArrayList<HashMap<String, String>> loaded = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(ListSaldoSilverActivity.this);
            pDialog.setMessage(getResources().getString(R.string.load_status));
            pDialog.setIndeterminate(false);
            // Back closes the dialog but does not cancel the task, so onPostExecute still runs and
            // updates the list.
            pDialog.setCancelable(true);
            pDialog.show();

        }

        protected String doInBackground(String... args) {

            try {
                String ErrorCode = null;

                HashMap<String, String> user = db.getUserDetails();

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Requires a stored user whose details contain "id".
                params.add(new BasicNameValuePair("userid", user.get("id").toString()));

                JSONParser parser = new JSONParser();
                JSONObject json = parser.makeHttpRequest(LOAD_URL,
                        "GET", params);

                // A null response leaves ErrorCode null, which onPostExecute reports as the
                // no-connection message.
                if(json != null) {
                    // Get JSON values
                    ErrorCode = json.getString("ErrorCode");
                    // A fresh list is built on every parsed response, even when the response carries
                    // an error code, and replaces the shown list on the main thread.
                    loaded = new ArrayList<HashMap<String, String>>();
                    if(ErrorCode.equals("0")) {
                        // Only ErrorCode "0" fills rows. putSaldos turns each element of
                        // "SaldoList" into one map.
                        JSONArray savedsaldo = json.getJSONArray("SaldoList");
                        for(int i = 0; i < savedsaldo.length(); i++) {
                            JSONObject c = savedsaldo.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();

                            map = UserFunctions.putSaldos(map, c);

                            loaded.add(map);
                        }
                    }
                }

                return ErrorCode;

            } catch (JSONException e) {
                // A missing key or wrong type ends in null, like no response. If this happens
                // while reading SaldoList, loaded already holds the rows read so far, and those
                // are still shown.
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String errorCode)
        {
            pDialog.dismiss();
            if(loaded != null) {
                itemsList.clear();
                // The list is refilled in place rather than replaced, because setupView gave this
                // same instance to the adapter.
                itemsList.addAll(loaded);
                adapter.notifyDataSetChanged();
            }
            // For "0", an empty list shows the no-saldo toast. For other codes, only ERR200,
            // ERR201 and ERR202 get a toast, and any other code shows nothing.
            if(errorCode != null) {
                if(errorCode.equals("0")) {
                    if(itemsList.size() == 0) {
                        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_saldo), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                        toast.show();
                    } else {
                        refreshItems();
                    }
                } else {
                    if(errorCode.equals("ERR200")) {
                        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR200), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                        toast.show();
                    }
                    if(errorCode.equals("ERR201")) {
                        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR201), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                        toast.show();
                    }
                    if(errorCode.equals("ERR202")) {
                        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR202), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                        toast.show();
                    }
                }
            } else {
                // A null code, from no response or a JSON error, shows this fixed short message.
                Toast toast = Toast.makeText(getApplicationContext(), "Geen internetverbinding", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
                toast.show();
            }
        }
    }

    /**
     * Sends the selected row ids for the stored user and closes the screen when the server answers
     * "0".
     */
    class AttemptSend extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(ListSaldoSilverActivity.this);
            pDialog.setMessage(getResources().getString(R.string.save_status));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();

        }

        protected String doInBackground(String... args) {

            try {
                String ErrorCode = null;

                HashMap<String, String> user = db.getUserDetails();

                // Collect the ids of the selected items
                rules = "";
                // Walks the whole list and joins the ids of the selected rows in list order. For
                // example, rows with ids 4, 7 and 9, where 4 and 9 are selected, give "4,9".
                for(int i = 0; i < itemsList.size(); i++) {
                    HashMap item = itemsList.get(i);
                    if(((String)item.get("selected")).equals("true")) {
                        if(rules.length() == 0) rules = ((String)item.get("id")).toString();
                        else {
                            rules = rules + "," + (String)item.get("id");
                        }
                    }
                }

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("userid", user.get("id").toString()));
                // The ids go as one comma-joined "rules" value in a GET request, next to the user
                // id.
                params.add(new BasicNameValuePair("rules", rules));

                JSONParser parser = new JSONParser();
                JSONObject json = parser.makeHttpRequest(MODIFY_URL,
                        "GET", params);

                if(json != null) {
                    // Get JSON values
                    ErrorCode = json.getString("ErrorCode");
                }

                return ErrorCode;

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String errorCode)
        {
            pDialog.dismiss();
            if(errorCode != null) {
                if(errorCode.equals("0")) {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.sendmessage), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();

                    // Only success closes the screen. Any other outcome leaves it open with the
                    // selection intact, so the user can confirm again.
                    finish();
                    overridePendingTransition(0, 0); // Disable animation
                } else {
                    if(errorCode.equals("ERR200")) {
                        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR200), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                        toast.show();
                    }
                    if(errorCode.equals("ERR201")) {
                        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR201), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                        toast.show();
                    }
                    if(errorCode.equals("ERR202")) {
                        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR202), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                        toast.show();
                    }
                }
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "Geen internetverbinding", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
                toast.show();
            }
        }
    }

}
