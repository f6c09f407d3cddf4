/*
 * Shows one company or rental item fetched from a web service, either as a single detail page or
 * as a stacked list of its sub-items. onCreate reads intent extras and stored settings, then
 * starts AttemptLoadCompany. Its background step fills the static companyHash and companyHashList
 * plus a few display flags, and its completion calls setupView, which inflates the layout and
 * styles each view from the SETTINGS preferences. The action buttons and a draggable floating
 * button all lead to clickAction, which picks the next screen from the current map. When a company
 * has several photos, the slider runnable cross-fades them in a loop that onPause stops and
 * onResume restarts.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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
import nl.daldeto.dinerapp.library.ImageLoaderColor;
import nl.daldeto.dinerapp.library.ImageLoaderGet;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener so the floating action button added by showButtonAction can be
 * dragged and tapped. Deprecation warnings are suppressed for calls such as setBackgroundDrawable
 * and getDrawable(int).
 */
@SuppressWarnings("deprecation")
public class CompanySmallActivity extends Activity implements
        View.OnTouchListener {

    // Progress Dialog
    ProgressDialog pDialog;

    /**
     * Used by the single AttemptLoadCompany request. A null result from makeHttpRequest is
     * reported by onPostExecute as a server or connectivity error.
     */
    JSONParser jsonParser = new JSONParser();

    /**
     * Intent extras, read once in onCreate. companyid and title must be present because they are
     * dereferenced directly; all other keys are checked before use or allowed to be null.
     */
    Bundle extras;

    // url to load the company
    String COMPANY_URL = UserFunctions.getWebserviceUrl("GetCompany");

    /**
     * Device position read from the Location preferences in onCreate and sent as longi and lati
     * with the request. Either value is null when nothing was stored, and it is sent that way.
     */
    String longiown = "";
    String latiown = "";
    String longi = "";
    String lati = "";
    /**
     * Stored position accuracy, sent with the request as accu.
     */
    String accuracy = "";

    /**
     * Company id from the companyid extra. It is sent as id and passed on to ListActivity and the
     * other screens opened from here.
     */
    String compid = "0";
    /**
     * Position extra, sent as pos. onCreate resets it to "0" when the extra is absent.
     */
    String pos = "0";
    /**
     * From the date extra, or empty when the extra is missing.
     */
    String date;
    String code;

    /**
     * Screen title. It comes from the title extra, or from the parc name in the database when that
     * extra is empty. The response Title replaces it while it is still empty, and in list mode the
     * first sub-item's HeaderTitle overrides it.
     */
    String title = "";

    /**
     * URL of the first photo after UserFunctions.getUrl. It stays empty when no photo is shown.
     */
    String pic;
    /**
     * Icon path from the response's FlyButtonImageOpenItem. When non-empty, it replaces the stored
     * flybuttonimagemail icon on the floating button.
     */
    String flybuttonopenitem;

    /**
     * Read from the extras and may be null. When it equals "57", the request goes to the GetMyRent
     * service instead of GetCompany.
     */
    String headcatid;

    /**
     * From the response's OnlyPicture. When true, the title-below bar and the floating button are
     * not shown.
     */
    boolean onlypicture;

    /**
     * From StretchPicture. When true, the company image scales with FIT_XY and the slider sizes it
     * to the full display width.
     */
    boolean stretchpicture;

    /**
     * Target of the downloaded general background image. setBackground assigns it before starting
     * AttemptBackground, so it is set by the time that task finishes.
     */
    LinearLayout back;

    /**
     * Set to true when the info extra is present.
     */
    Boolean info;

    /**
     * Offset between the touch point and the floating button's margins at ACTION_DOWN. Keeping it
     * during a drag holds the finger at the same spot on the button.
     */
    private int _xDelta;
    private int _yDelta;

    /**
     * Raw touch position at ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    private int _xOld;
    private int _yOld;

    /**
     * Title bar shown under the header. Only showTitleBelow assigns it, so it stays null in
     * landscape.
     */
    TextView titleBelowView;

    public static boolean order;
    /**
     * Map of the company being shown. AttemptLoadCompany fills it; setupView, clickAction and
     * showPhoto read it. It is static, so every instance of this activity shares it, and tapping a
     * sub-item's button replaces it with that sub-item's map.
     */
    static HashMap companyHash = new HashMap();

    /**
     * One map per entry of CompanySubList, cleared and refilled on each successful load and shared
     * across instances like companyHash. A non-empty list switches setupView to list mode and
     * enables the first three routes in clickAction.
     */
    static ArrayList<HashMap> companyHashList = new ArrayList<HashMap>();

    /**
     * Refers to the list object that ListMenuSubItemsActivity.orderList held when this class was
     * initialised. Clearing it in onCreate therefore also empties that list.
     */
    static ArrayList<HashMap<String, Object>> orderList = ListMenuSubItemsActivity.orderList;

    /**
     * Created in setGeneral. Both onCreate and the load task read user and parc data from it after
     * that point.
     */
    DatabaseHandler db;

    /**
     * Display size captured by showHeaderLogo and showButtonAction. onTouch uses width for the tap
     * tolerance, and both values for the drag limits.
     */
    int width;
    int height;
    /**
     * Top padding given to the scroll view when the header is hidden. onTouch also subtracts it
     * from the lowest allowed drag position.
     */
    int headerOffset;

    /**
     * MenuStyle from the response, passed on to ListMenuSubItemsActivity.
     */
    int menustyle;

    /**
     * True when the activity runs in landscape, or when onCreate has just requested landscape.
     */
    boolean landscape;

    /**
     * Reused by showHeaderLogo and then showButtonAction. After both have run, they hold the
     * floating button and the R.id.list container that onTouch moves it within.
     */
    ViewGroup _root;
    ImageView _view;

    View divider1;

    /**
     * From the showheader setting. When false, the action bar overlays the content and the scroll
     * view is pushed down by headerOffset.
     */
    Boolean showHeader = true;
    /**
     * From showgeneraltitlebelow. onCreate reads it after setGeneral has loaded the settings.
     */
    Boolean showTitleBelow = true;

    /**
     * Kept from onCreateOptionsMenu.
     */
    private Menu menu;

    // Preferences
    SharedPreferences settings;

    /**
     * Returns the slider's pictures directly as bitmaps. setupView creates it only when photos are
     * shown.
     */
    public ImageLoaderGet imageLoaderGet;
    /**
     * Displays single pictures. After the first display it is replaced by a fresh instance, and
     * that later instance serves prevPic, nextPic and onResume.
     */
    public ImageLoader imageLoader;
    /**
     * Image view used by the slider, prevPic and nextPic. Only the single-company, non-HTML path
     * assigns it; the list path uses a local view of the same id.
     */
    ImageView imageCompany;
    /**
     * Counter text such as "2 - 4", written by the slider, prevPic and nextPic.
     */
    TextView numpic;

    /**
     * Previous and next controls of the slider, made visible only when more than one photo exists.
     */
    LinearLayout slidernav;

    /**
     * True while the slider loop is scheduled. It stays null when onCreate returned early for the
     * orientation change, and onResume uses that to skip everything.
     */
    Boolean sliding;

    /**
     * Schedules the slider's repeat runs, while timerHandler schedules its first run and the
     * auto-close. onPause removes slider from both.
     */
    final Handler handler = new Handler();
    /**
     * Previous and next picture for the cross-fade. After the first two pictures, each step moves
     * slot 1 into slot 0.
     */
    final Drawable[] drawables = new Drawable[2];
    /**
     * Together with init, tracks the first two loaded pictures. The first fills slot 0; the second
     * fills slot 1 and clears init.
     */
    Boolean sliderStarted;
    Boolean init;
    /**
     * Up to five photo paths, created only when the company has more than one photo. It is null
     * otherwise, which onResume checks.
     */
    ArrayList<String> picas;
    Handler timerHandler = new Handler();
    /**
     * Index of the picture the counter shows. The slider writes it, and prevPic and nextPic step
     * from it.
     */
    int slidernum;

    Boolean pdfclicked;
    Boolean active;

    /**
     * Closes the activity. setupView posts it with an 8000 ms delay when the timer extra is true.
     */
    private Runnable remove = new Runnable() {
        public void run() {
            finish();
        }
    };

    /**
     * Set once the slider has fixed the image view's size, so the view is not resized on every
     * step. It is cleared again when a picture needs more height than the view has.
     */
    Boolean setHeight;

    /**
     * Reads orientation, settings and extras, resets the shared order state, then starts the load.
     * The layout is not inflated here but in setupView, once the load succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        extras = getIntent().getExtras();

        // The current configuration decides landscape mode first. The tablet check below applies
        // only when the device is in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        } else {
            // A tablet opened in portrait with the landscape extra requests landscape and returns
            // before any setup or loading. Nothing below runs on this pass, so sliding stays null
            // and onResume skips its work.
            if (UserFunctions.getTabletType(getApplicationContext(), this)
                    && extras.containsKey("landscape")) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                UserFunctions.setLanguage(getBaseContext());
                landscape = true;
                return;
            }
        }

        // Must run first: it loads settings, which the next line reads, and creates db, which the
        // title lookup below needs.
        setGeneral();

        showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);

        // Empties the shared order list so an order from a previously opened company does not
        // carry over.
        orderList.clear();

        sliding = false;
        sliderStarted = false;
        init = true;
        setHeight = false;

        info = false;

        pic = "";

        // Resets the stored order summary to cost 0.00 and zero items each time a company is
        // opened. commit writes it synchronously before the load starts.
        SharedPreferences prefs = getSharedPreferences("order", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cost", "0.00");
        editor.putInt("num", 0);
        editor.commit();

        // get(...).toString() accepts the id whether it was put as a number or as a string.
        compid = extras.get("companyid").toString();

        // An empty title extra falls back to the parc name from the database. The value "0" leaves
        // title empty, so the response Title fills it later. Any other value is used as given.
        if (extras.getString("title").equals("")) {
            HashMap parc = db.getParcWithId(compid);
            String spotName = parc.get("name").toString();
            if (spotName != null) {
                title = spotName;
            }
        } else {
            if (!extras.getString("title").equals("0")) {
                title = extras.getString("title");
            }
        }

        // The action bar carries no text. The title appears only through titleBelowView, when that
        // bar is enabled.
        setTitle("");

        // Each optional extra gets a fixed default so the request parameters and later checks
        // never see a missing value.
        if (extras.containsKey("pos")) {
            pos = extras.get("pos").toString();
        } else {
            pos = "0";
        }

        if (extras.containsKey("date")) {
            date = extras.get("date").toString();
        } else {
            date = "";
        }

        if (extras.containsKey("info")) {
            info = true;
        }

        // May be null when the extra is absent; the comparison below checks for that first.
        headcatid = extras.getString("headcatid");

        if (headcatid != null && headcatid.equals("57")) {
            COMPANY_URL = UserFunctions.getWebserviceUrl("GetMyRent");
        }

        // Location
        SharedPreferences settingsLocation = getSharedPreferences("Location",
                0);
        // Any missing entry comes back as null and is sent as a null parameter value.
        latiown = settingsLocation.getString("Lati", null);
        longiown = settingsLocation.getString("Longi", null);
        accuracy = settingsLocation.getString("Accu", null);

        // loading the company in a background thread
        new AttemptLoadCompany().execute();

    }

    /**
     * Inflates the layout and fills it from companyHash or companyHashList. It runs on the UI
     * thread from AttemptLoadCompany.onPostExecute after a successful load. With sub-items, it
     * hides the fixed views, appends one block per sub-item and returns early. Otherwise it shows
     * either the HTMLPage in a WebView or the styled fixed fields, then wires the PDF, history and
     * action buttons and the photo area.
     */
    public void setupView() {
        setContentView(R.layout.activity_companysmall);

        // Needs the inflated layout. It must also run before the list branch, because
        // showTitleBelow, called from here, assigns titleBelowView.
        setBackground();

        // An HTMLPage that is empty or the text null means there is no HTML page. The key itself
        // must exist, since its value is dereferenced in both list and single mode.
        Boolean html = true;
        if (companyHash.get("HTMLPage").toString().equals("")
                || companyHash.get("HTMLPage").toString().equals("null")) {
            html = false;
        }

        // Font files are looked up under /sdcard/Fonts by the names stored in settings. A view
        // uses one only when the file exists, the stored name is longer than four characters and
        // readFilePermission allows it.
        File fileTitle = new File("/sdcard/Fonts/"
                + settings.getString("titlesfont", null));

        File fileText = new File("/sdcard/Fonts/"
                + settings.getString("textfont", null));

        // A true timer extra closes the screen automatically after 8000 ms through the remove
        // runnable.
        if (extras.containsKey("timer")) {
            boolean fromNews = extras.getBoolean("timer");
            if (fromNews) {
                timerHandler.postDelayed(remove, 8000);
            }
        }

        // Title background: a two-color gradient from the title colors, running top to bottom
        // unless titlesgradient is "1". It gets 10 px corners when titlescorner is "1".
        Orientation direction = Orientation.TOP_BOTTOM;
        if (settings.getString("titlesgradient", null).equals("1")) {
            direction = Orientation.LEFT_RIGHT;
        }

        int mainColor1 = UserFunctions.getTitlesBackColor(getApplicationContext());
        int mainColor2 = UserFunctions.getTitlesBackColor1(getApplicationContext());

        int[] colors = { mainColor1, mainColor2 };

        GradientDrawable gradient;
        gradient = new GradientDrawable(direction, colors);
        if (settings.getString("titlescorner", null).equals("1")) {
            gradient.setCornerRadius(10);
        }
        // The border color is stored as six hex digits. Subtracting 16777216 (0x1000000) sets the
        // alpha byte to FF: "FF0000" parses to 16711680, and 16711680 - 16777216 = -65536, which
        // is opaque red 0xFFFF0000. The border width is a plain integer setting.
        gradient.setStroke(Integer.parseInt(settings.getString("titlesborder",
                null)),
                Integer.parseInt(settings.getString("titlesbordercolor", null),
                        16) - 16777216);

        // List mode: the response carried sub-items, and each becomes a stacked block inside
        // selfLin.
        if (companyHashList.size() > 0) {
            // Only the first sub-item's HeaderTitle is used. It overwrites the title taken from
            // the extras or the response.
            title = companyHashList.get(0).get("HeaderTitle").toString();

            // titleBelowView already received the older title during setBackground, so its text is
            // refreshed here.
            if (showTitleBelow && titleBelowView != null) {
                titleBelowView.setText(title);
            }

            LinearLayout selfLin = (LinearLayout) findViewById(R.id.selflin);

            TextView titleView = (TextView) findViewById(R.id.title);
            TextView subtitleView = (TextView) findViewById(R.id.subtitle);
            TextView openingView = (TextView) findViewById(R.id.opening);
            TextView openingdescView = (TextView) findViewById(R.id.openingdesc);
            TextView priceView = (TextView) findViewById(R.id.price);
            TextView pricedescView = (TextView) findViewById(R.id.pricedesc);
            TextView descrentView = (TextView) findViewById(R.id.descrent);
            TextView descrentlongView = (TextView) findViewById(R.id.descrentlong);

            Button buttonpdf = (Button) findViewById(R.id.buttonpdf);
            Button buttonInterAction = (Button) findViewById(R.id.buttonInterAction);
            Button buttonhistory = (Button) findViewById(R.id.buttonhistory);

            ImageView imageCompany = (ImageView) findViewById(R.id.imageCompany);

            numpic = (TextView) findViewById(R.id.numpic);
            slidernav = (LinearLayout) findViewById(R.id.slidernav);

            ImageView imgrowsubtitle = (ImageView) findViewById(R.id.imgrowsubtitle);

            ImageView imgrowtitle = (ImageView) findViewById(R.id.imgrowtitle);

            ImageView imgrowtitle2 = (ImageView) findViewById(R.id.imgrowtitle2);

            // Hides every fixed field, button and image of the single-company layout; list mode
            // builds its own views instead.
            titleView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            openingView.setVisibility(View.GONE);
            openingdescView.setVisibility(View.GONE);
            priceView.setVisibility(View.GONE);
            pricedescView.setVisibility(View.GONE);
            descrentView.setVisibility(View.GONE);
            descrentlongView.setVisibility(View.GONE);
            buttonpdf.setVisibility(View.GONE);
            buttonInterAction.setVisibility(View.GONE);
            buttonhistory.setVisibility(View.GONE);
            imageCompany.setVisibility(View.GONE);

            imgrowsubtitle.setVisibility(View.GONE);
            imgrowtitle.setVisibility(View.GONE);
            imgrowtitle2.setVisibility(View.GONE);

            // Removes selfLin's padding so the generated blocks span its full width.
            selfLin.setPadding(0, 0, 0, 0);

            // Each sub-item appends, in order: a title, a subtitle when one exists, a long
            // description, an action button when configured, and a 70 px spacer.
            for (int i = 0; i < companyHashList.size(); i++) {

                final TextView titleViewn = new TextView(this);

                if (fileTitle.exists()
                        && settings.getString("titlesfont", null).length() > 4
                        && UserFunctions
                        .readFilePermission(getApplicationContext())) {
                    Typeface myTypeface = Typeface
                            .createFromFile(new File("/sdcard/Fonts/"
                                    + settings.getString("titlesfont", null)));
                    titleViewn.setTypeface(myTypeface);
                }
                // Title color and size come from the same settings as the single-company title, so
                // both modes look alike.
                titleViewn.setTextColor(UserFunctions
                        .getTitlesColor(getApplicationContext()));
                titleViewn.setTextSize(Integer.parseInt(settings.getString(
                        "titlesfontsize", null)));

                // A blank title, or the literal text null, leaves the view without text, but the
                // view is still added.
                if (!companyHashList.get(i).get("Title").toString().trim()
                        .equals("")
                        && !companyHashList.get(i).get("Title").toString()
                        .equals("null")) {
                    titleViewn.setText(companyHashList.get(i).get("Title")
                            .toString());
                }
                // Added before the styling below, because that styling reads the layout params
                // that addView creates for a LinearLayout child.
                selfLin.addView(titleViewn);

                // A stored color longer than four characters counts as set and replaces the
                // gradient; the view then also gets a 10 dp top margin. The
                // LinearLayout.LayoutParams cast works because addView on selfLin has just
                // supplied that type.
                if (settings.getString("infobacktitle", null).length() > 4
                        && UserFunctions
                        .readFilePermission(getApplicationContext())) {
                    titleViewn.setBackgroundColor(UserFunctions.getColor(settings.getString("infobacktitle", null)));
                    titleViewn.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleViewn.getLayoutParams();
                    params.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, 0);
                    titleViewn.setLayoutParams(params);
                } else {
                    // Without a stored title color, the shared gradient is used with 10 dp padding
                    // on all sides.
                    UserFunctions.setBg(titleViewn, gradient);
                    titleViewn.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
                }

                // Subtitle view, styled from the subtitle settings.
                final TextView subTitle = new TextView(this);
                if (fileText.exists()
                        && settings.getString("subtitlesfont", null).length() > 4
                        && UserFunctions
                        .readFilePermission(getApplicationContext())) {
                    Typeface myTypeface = Typeface
                            .createFromFile(fileText);
                    subTitle.setTypeface(myTypeface);
                }
                // With an infoback color, the subtitle gets that background and 10 dp padding on
                // all sides. Without it, only horizontal padding is applied.
                if (settings.getString("infoback", null).length() > 4
                        && UserFunctions
                        .readFilePermission(getApplicationContext())) {
                    subTitle.setBackgroundColor(UserFunctions.getColor(settings
                            .getString("infoback", null)));
                    subTitle.setPadding(Math.round(UserFunctions.dipToPixels(
                            getApplicationContext(), 10)),
                            Math.round(UserFunctions.dipToPixels(
                                    getApplicationContext(), 10)), Math
                                    .round(UserFunctions.dipToPixels(
                                            getApplicationContext(), 10)),
                            Math.round(UserFunctions.dipToPixels(
                                    getApplicationContext(), 10)));
                } else {
                    subTitle.setPadding(
                            Math.round(UserFunctions.dipToPixels(
                                    getApplicationContext(), 10)), 0, Math
                                    .round(UserFunctions.dipToPixels(
                                            getApplicationContext(), 10)), 0);
                }
                subTitle.setTextColor(UserFunctions.getColor(settings
                        .getString("subtitlescolor", null)));
                subTitle.setTextSize(Integer.parseInt(settings.getString(
                        "subtitlesfontsize", null)));
                if (!companyHashList.get(i).get("Subtitle").toString().trim()
                        .equals("")
                        && !companyHashList.get(i).get("Subtitle").toString()
                        .equals("null")) {
                    subTitle.setText(companyHashList.get(i).get("Subtitle")
                            .toString());
                }

                // A non-empty textbackgroundcolor is checked after infoback, so it overrides that
                // background and widens the padding to 15 dp on all sides.
                if (!settings.getString("textbackgroundcolor", null).equals("")) {
                    subTitle.setBackgroundColor(UserFunctions.getColor(settings
                            .getString("textbackgroundcolor", null)));
                    subTitle.setPadding(
                            (int) UserFunctions.dipToPixels(
                                    getApplicationContext(), 15),
                            (int) UserFunctions.dipToPixels(
                                    getApplicationContext(), 15),
                            (int) UserFunctions.dipToPixels(
                                    getApplicationContext(), 15),
                            (int) UserFunctions.dipToPixels(
                                    getApplicationContext(), 15));
                }

                // Only an exactly empty Subtitle is skipped here; any other value, including the
                // literal text null, still adds the view.
                if (!companyHashList.get(i).get("Subtitle").toString()
                        .equals("")) {
                    selfLin.addView(subTitle);
                }

                // Long description block. It is always added and uses the text font, size and
                // color.
                final TextView descRentLong = new TextView(this);
                if (fileText.exists()
                        && settings.getString("textfont", null).length() > 4
                        && UserFunctions
                        .readFilePermission(getApplicationContext())) {
                    Typeface myTypeface = Typeface
                            .createFromFile(fileText);
                    descRentLong.setTypeface(myTypeface);
                }
                descRentLong.setTextSize(Integer.parseInt(settings.getString(
                        "textfontsize", null)));

                descRentLong.setTextColor(UserFunctions
                        .getTextColor(getApplicationContext()));
                descRentLong.setPadding(Math.round(UserFunctions.dipToPixels(
                        getApplicationContext(), 10)), Math
                        .round(UserFunctions.dipToPixels(
                                getApplicationContext(), 10)), Math
                        .round(UserFunctions.dipToPixels(
                                getApplicationContext(), 10)), Math
                        .round(UserFunctions.dipToPixels(
                                getApplicationContext(), 10)));

                // Text is set only when the description is neither blank nor the literal text
                // null.
                if (!companyHashList.get(i).get("Descriptionrent").toString()
                        .trim().equals("")
                        && !companyHashList.get(i).get("Descriptionrent")
                        .toString().equals("null")) {
                    descRentLong.setText(companyHashList.get(i)
                            .get("Descriptionrent").toString());
                }
                // Uses the descback color when it is set, otherwise the shared title gradient.
                if (settings.getString("descback", null).length() > 4
                        && UserFunctions
                        .readFilePermission(getApplicationContext())) {
                    descRentLong.setBackgroundColor(UserFunctions.getColor(settings.getString("descback", null)));
                } else {
                    UserFunctions.setBg(descRentLong, gradient);
                }
                selfLin.addView(descRentLong);

                // Action button, 200 x 40 dp, centered by its left margin.
                Button button = new Button(this);
                UserFunctions.styleButton(button, getApplicationContext());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        (int) UserFunctions.dipToPixels(getApplicationContext(), 200),
                        (int) UserFunctions.dipToPixels(getApplicationContext(), 40));

                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Centers the button on the screen. For example, on a 1080 px wide screen at
                // density 3, 200 dp is 600 px, so the left margin is (1080 - 600) / 2 = 240 px.
                params.setMargins((size.x - params.width) / 2, 10, 0, 0);

                button.setLayoutParams(params);
                // Requires the Intertitle key and a Buttonactiontitle that is neither empty nor
                // the text null. Otherwise no button is added for this sub-item.
                if (companyHashList.get(i).containsKey("Intertitle")
                        && !companyHashList.get(i).get("Buttonactiontitle")
                        .toString().equals("")
                        && !companyHashList.get(i).get("Buttonactiontitle")
                        .toString().equals("null")) {
                    button.setText(companyHashList.get(i)
                            .get("Buttonactiontitle").toString());
                    // Copied into a final local so the listener captures this loop index.
                    final int position = i;
                    button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Makes the tapped sub-item the current map, so clickAction and its
                            // branches read that sub-item's Raster, SCA_ID, RES_ID and Linkrent.
                            companyHash = companyHashList.get(position);
                            clickAction();
                        }
                    });

                    selfLin.addView(button);
                }
                // Empty layout with 70 px bottom padding that spaces one sub-item block from the
                // next.
                LinearLayout emptyLin = new LinearLayout(this);
                emptyLin.setPadding(0, 0, 0, 70);
                selfLin.addView(emptyLin);

            }

            // List mode ends here. The PDF, history and action buttons and the photo area stay
            // hidden as set above, and no floating button is added.
            return;
        } else {

            // HTML mode hides the text fields and renders HTMLPage in the WebView with no base
            // URL, as UTF-8 HTML.
            if (html) {
                TextView titleView = (TextView) findViewById(R.id.title);
                TextView subtitleView = (TextView) findViewById(R.id.subtitle);
                TextView descrentView = (TextView) findViewById(R.id.descrent);
                TextView descrentlongView = (TextView) findViewById(R.id.descrentlong);
                TextView openingView = (TextView) findViewById(R.id.opening);
                TextView openingdescView = (TextView) findViewById(R.id.openingdesc);
                TextView priceView = (TextView) findViewById(R.id.price);
                TextView pricedescView = (TextView) findViewById(R.id.pricedesc);

                titleView.setVisibility(View.GONE);
                subtitleView.setVisibility(View.GONE);
                descrentView.setVisibility(View.GONE);
                descrentlongView.setVisibility(View.GONE);
                openingView.setVisibility(View.GONE);
                openingdescView.setVisibility(View.GONE);
                priceView.setVisibility(View.GONE);
                pricedescView.setVisibility(View.GONE);

                WebView myWebView = (WebView) findViewById(R.id.webview);
                myWebView.loadDataWithBaseURL(null, companyHash.get("HTMLPage")
                        .toString(), "text/html", "utf-8", null);
                myWebView.setVisibility(View.VISIBLE);
                myWebView.setVerticalScrollBarEnabled(false);
                myWebView.setHorizontalScrollBarEnabled(false);
            } else {

                // Assigns the field, so the slider, prevPic and nextPic work on this view.
                imageCompany = (ImageView) findViewById(R.id.imageCompany);

                numpic = (TextView) findViewById(R.id.numpic);
                slidernav = (LinearLayout) findViewById(R.id.slidernav);
                // FIT_XY stretches the picture to fill the view, ignoring its aspect ratio.
                if (stretchpicture) {
                    imageCompany.setScaleType(ScaleType.FIT_XY);
                }

                TextView titleView = (TextView) findViewById(R.id.title);
                if (fileTitle.exists()
                        && settings.getString("titlesfont", null).length() > 4
                        && UserFunctions
                        .readFilePermission(getApplicationContext())) {
                    Typeface myTypeface = Typeface
                            .createFromFile(fileTitle);
                    titleView.setTypeface(myTypeface);
                }

                titleView.setTextColor(UserFunctions
                        .getTitlesColor(getApplicationContext()));
                titleView.setTextSize(Integer.parseInt(settings.getString(
                        "titlesfontsize", null)));
                // A blank title, or the literal text null, hides the title view entirely.
                if (!companyHash.get("Title").toString().trim().equals("")
                        && !companyHash.get("Title").toString().equals("null")) {
                    titleView.setText(companyHash.get("Title").toString());
                } else {
                    titleView.setVisibility(View.GONE);
                }
                // A stored infobacktitle color longer than four characters replaces the gradient
                // and adds a 10 dp top margin.
                if (settings.getString("infobacktitle", null).length() > 4
                        && UserFunctions
                        .readFilePermission(getApplicationContext())) {
                    titleView.setBackgroundColor(UserFunctions.getColor(settings.getString("infobacktitle", null)));
                    titleView.setPadding(
                            Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
                            Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
                            Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
                            Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
                    // Cast to RelativeLayout.LayoutParams, so the fixed title in the layout must
                    // sit inside a RelativeLayout.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                    params.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, 0);
                    titleView.setLayoutParams(params);
                } else {
                    // Otherwise the shared gradient becomes the title background.
                    UserFunctions.setBg(titleView, gradient);
                    titleView.setPadding(
                            Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
                            Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
                            Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
                            Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));

                }

                // Subtitle, styled the same way as in list mode, except that a missing text hides
                // the view.
                TextView subtitleView = (TextView) findViewById(R.id.subtitle);
                if (fileText.exists()
                        && settings.getString("subtitlesfont", null).length() > 4
                        && UserFunctions
                        .readFilePermission(getApplicationContext())) {
                    Typeface myTypeface = Typeface
                            .createFromFile(fileText);
                    subtitleView.setTypeface(myTypeface);
                }
                if (settings.getString("infoback", null).length() > 4
                        && UserFunctions
                        .readFilePermission(getApplicationContext())) {
                    subtitleView.setBackgroundColor(UserFunctions.getColor(settings.getString("infoback", null)));
                    subtitleView.setPadding(
                            Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
                            Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
                            Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
                            Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
                } else {
                    subtitleView.setPadding(
                            Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
                            0,
                            Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
                            0);
                }
                subtitleView.setTextColor(UserFunctions.getColor(settings
                        .getString("subtitlescolor", null)));
                subtitleView.setTextSize(Integer.parseInt(settings.getString(
                        "subtitlesfontsize", null)));
                if (!companyHash.get("Subtitle").toString().trim().equals("")
                        && !companyHash.get("Subtitle").toString()
                        .equals("null")) {
                    subtitleView.setText(companyHash.get("Subtitle").toString());
                } else {
                    subtitleView.setVisibility(View.GONE);
                }

                // As in list mode, a non-empty textbackgroundcolor overrides the infoback
                // background and sets 15 dp padding.
                if (!settings.getString("textbackgroundcolor", null).equals("")) {
                    subtitleView.setBackgroundColor(UserFunctions.getColor(settings
                            .getString("textbackgroundcolor", null)));
                    subtitleView.setPadding(
                            (int) UserFunctions.dipToPixels(getApplicationContext(),
                                    15),
                            (int) UserFunctions.dipToPixels(getApplicationContext(),
                                    15), (int) UserFunctions.dipToPixels(
                                    getApplicationContext(), 15),
                            (int) UserFunctions.dipToPixels(getApplicationContext(),
                                    15));
                }

                // Description heading: it uses the title font, size and color, and is hidden
                // unless List2ShowDescription is on.
                TextView descrentView = (TextView) findViewById(R.id.descrent);
                if (fileTitle.exists()
                        && settings.getString("titlesfont", null).length() > 4
                        && UserFunctions
                        .readFilePermission(getApplicationContext())) {
                    Typeface myTypeface = Typeface
                            .createFromFile(fileTitle);
                    descrentView.setTypeface(myTypeface);
                }

                descrentView.setTextSize(Integer.parseInt(settings.getString(
                        "titlesfontsize", null)));

                descrentView.setTextColor(UserFunctions
                        .getTitlesColor(getApplicationContext()));
                descrentView.setPadding(Math
                        .round(UserFunctions.dipToPixels(getApplicationContext(),
                                10)), Math.round(UserFunctions.dipToPixels(
                        getApplicationContext(), 10)), Math
                        .round(UserFunctions.dipToPixels(getApplicationContext(),
                                10)), Math.round(UserFunctions.dipToPixels(
                        getApplicationContext(), 10)));
                if (!settings.getBoolean("List2ShowDescription", false)) {
                    descrentView.setVisibility(View.GONE);
                }
                // Background from descbacktitle when set, otherwise the shared gradient.
                if (settings.getString("descbacktitle", null).length() > 4
                        && UserFunctions
                        .readFilePermission(getApplicationContext())) {
                    descrentView.setBackgroundColor(UserFunctions.getColor(settings.getString("descbacktitle", null)));
                } else {
                    UserFunctions.setBg(descrentView, gradient);
                }

                // Long description text: descback sets its background first, and
                // textbackgroundcolor, when non-empty, overrides it because it runs afterwards.
                TextView descrentlongView = (TextView) findViewById(R.id.descrentlong);
                if (fileText.exists()
                        && settings.getString("textfont", null).length() > 4
                        && UserFunctions
                        .readFilePermission(getApplicationContext())) {
                    Typeface myTypeface = Typeface
                            .createFromFile(fileText);
                    descrentlongView.setTypeface(myTypeface);
                }

                if (settings.getString("descback", null).length() > 4
                        && UserFunctions
                        .readFilePermission(getApplicationContext())) {
                    descrentlongView.setBackgroundColor(UserFunctions.getColor(settings.getString("descback", null)));
                    descrentlongView.setPadding(Math.round(UserFunctions
                                            .dipToPixels(getApplicationContext(), 10)),
                            Math.round(UserFunctions.dipToPixels(
                                    getApplicationContext(), 10)), Math
                                    .round(UserFunctions.dipToPixels(
                                            getApplicationContext(), 10)),
                            Math.round(UserFunctions.dipToPixels(
                                    getApplicationContext(), 10)));
                }
                if (!settings.getString("textbackgroundcolor", null).equals("")) {
                    descrentlongView
                            .setBackgroundColor(UserFunctions.getColor(settings
                                    .getString("textbackgroundcolor", null)));
                    descrentlongView.setPadding(
                            (int) UserFunctions.dipToPixels(getApplicationContext(),
                                    15),
                            (int) UserFunctions.dipToPixels(getApplicationContext(),
                                    15), (int) UserFunctions.dipToPixels(
                                    getApplicationContext(), 15),
                            (int) UserFunctions.dipToPixels(getApplicationContext(),
                                    15));
                }

                descrentlongView.setTextColor(UserFunctions
                        .getTextColor(getApplicationContext()));
                // Text is set only when the value is neither empty nor the text null; otherwise
                // the view stays without text.
                if (!companyHash.get("Descriptionrent").toString().equals("")
                        && !companyHash.get("Descriptionrent").toString()
                        .equals("null")) {
                    descrentlongView.setText(companyHash.get("Descriptionrent")
                            .toString());
                }

                // Opening-hours heading, styled like the title, with openbacktitle or the gradient
                // as background.
                TextView openingView = (TextView) findViewById(R.id.opening);
                if (fileTitle.exists()
                        && settings.getString("titlesfont", null).length() > 4
                        && UserFunctions
                        .readFilePermission(getApplicationContext())) {
                    Typeface myTypeface = Typeface
                            .createFromFile(fileTitle);
                    openingView.setTypeface(myTypeface);
                }

                openingView.setTextSize(Integer.parseInt(settings.getString(
                        "titlesfontsize", null)));
                openingView.setTextColor(UserFunctions
                        .getTitlesColor(getApplicationContext()));
                openingView.setPadding(Math.round(UserFunctions.dipToPixels(
                        getApplicationContext(), 10)), Math
                        .round(UserFunctions.dipToPixels(
                                getApplicationContext(), 10)), Math
                        .round(UserFunctions.dipToPixels(
                                getApplicationContext(), 10)), Math
                        .round(UserFunctions.dipToPixels(
                                getApplicationContext(), 10)));
                if (settings.getString("openbacktitle", null).length() > 4
                        && UserFunctions
                        .readFilePermission(getApplicationContext())) {
                    openingView.setBackgroundColor(UserFunctions.getColor(settings.getString("openbacktitle", null)));
                } else {
                    UserFunctions.setBg(openingView, gradient);
                }

                // Opening-hours text, with openback and then textbackgroundcolor applied in that
                // order.
                TextView openingdescView = (TextView) findViewById(R.id.openingdesc);
                if (fileText.exists()
                        && settings.getString("textfont", null).length() > 4
                        && UserFunctions
                        .readFilePermission(getApplicationContext())) {
                    Typeface myTypeface = Typeface
                            .createFromFile(fileText);
                    openingdescView.setTypeface(myTypeface);
                }
                if (settings.getString("openback", null).length() > 4
                        && UserFunctions
                        .readFilePermission(getApplicationContext())) {
                    openingdescView.setBackgroundColor(UserFunctions.getColor(settings.getString("openback", null)));
                    openingdescView.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),
                            Math.round(UserFunctions.dipToPixels(
                                    getApplicationContext(), 10)), Math
                                    .round(UserFunctions.dipToPixels(
                                            getApplicationContext(), 10)),
                            Math.round(UserFunctions.dipToPixels(
                                    getApplicationContext(), 10)));
                }
                if (!settings.getString("textbackgroundcolor", null).equals("")) {
                    openingdescView.setBackgroundColor(UserFunctions.getColor(settings
                            .getString("textbackgroundcolor", null)));
                    openingdescView.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(),15),
                            (int) UserFunctions.dipToPixels(getApplicationContext(),15), (int) UserFunctions.dipToPixels(
                                    getApplicationContext(), 15),
                            (int) UserFunctions.dipToPixels(getApplicationContext(),15));
                }

                openingdescView.setTextColor(UserFunctions
                        .getTextColor(getApplicationContext()));

                // Without an opening description, both the heading and the text are hidden.
                if (!companyHash.get("Openingdescription").toString()
                        .equals("")
                        && !companyHash.get("Openingdescription").toString()
                        .equals("null")) {
                    openingdescView.setText(companyHash
                            .get("Openingdescription").toString());
                } else {
                    openingView.setVisibility(View.GONE);
                    openingdescView.setVisibility(View.GONE);
                }

                // Price heading, styled like the title, with pricebacktitle or the gradient as
                // background.
                TextView priceView = (TextView) findViewById(R.id.price);
                if (fileTitle.exists()
                        && settings.getString("titlesfont", null).length() > 4
                        && UserFunctions
                        .readFilePermission(getApplicationContext())) {
                    Typeface myTypeface = Typeface
                            .createFromFile(fileTitle);
                    priceView.setTypeface(myTypeface);
                }
                priceView.setTextSize(Integer.parseInt(settings.getString(
                        "titlesfontsize", null)));
                priceView.setTextColor(UserFunctions
                        .getTitlesColor(getApplicationContext()));
                priceView.setPadding(Math.round(UserFunctions.dipToPixels(
                        getApplicationContext(), 10)), Math
                        .round(UserFunctions.dipToPixels(
                                getApplicationContext(), 10)), Math
                        .round(UserFunctions.dipToPixels(
                                getApplicationContext(), 10)), Math
                        .round(UserFunctions.dipToPixels(
                                getApplicationContext(), 10)));
                if (settings.getString("pricebacktitle", null).length() > 4
                        && UserFunctions
                        .readFilePermission(getApplicationContext())) {
                    priceView.setBackgroundColor(UserFunctions.getColor(settings.getString("pricebacktitle", null)));
                } else {
                    UserFunctions.setBg(priceView, gradient);
                }

                // Price text, with priceback and then textbackgroundcolor applied in that order.
                TextView pricedescView = (TextView) findViewById(R.id.pricedesc);
                if (fileText.exists()
                        && settings.getString("textfont", null).length() > 4
                        && UserFunctions
                        .readFilePermission(getApplicationContext())) {
                    Typeface myTypeface = Typeface
                            .createFromFile(fileText);
                    pricedescView.setTypeface(myTypeface);
                }
                if (settings.getString("priceback", null).length() > 4
                        && UserFunctions
                        .readFilePermission(getApplicationContext())) {
                    pricedescView.setBackgroundColor(UserFunctions
                            .getColor(settings.getString("priceback",
                                    null)));
                    pricedescView.setPadding(
                            Math.round(UserFunctions.dipToPixels(
                                    getApplicationContext(), 10)),
                            Math.round(UserFunctions.dipToPixels(
                                    getApplicationContext(), 10)),
                            Math.round(UserFunctions.dipToPixels(
                                            getApplicationContext(), 10)),
                            Math.round(UserFunctions.dipToPixels(
                                    getApplicationContext(), 10)));
                }
                if (!settings.getString("textbackgroundcolor", null).equals("")) {
                    pricedescView.setBackgroundColor(UserFunctions.getColor(settings
                            .getString("textbackgroundcolor", null)));
                    pricedescView.setPadding(
                            (int) UserFunctions.dipToPixels(getApplicationContext(),
                                    15),
                            (int) UserFunctions.dipToPixels(getApplicationContext(),
                                    15), (int) UserFunctions.dipToPixels(
                                    getApplicationContext(), 15),
                            (int) UserFunctions.dipToPixels(getApplicationContext(),
                                    15));
                }

                pricedescView.setTextColor(UserFunctions
                        .getTextColor(getApplicationContext()));

                // Without a price description, both the price heading and the price text are
                // hidden.
                if (!companyHash.get("Pricedescription").toString().equals("")
                        && !companyHash.get("Pricedescription").toString()
                        .equals("null")) {
                    pricedescView.setText(companyHash.get("Pricedescription")
                            .toString());
                } else {
                    priceView.setVisibility(View.GONE);
                    pricedescView.setVisibility(View.GONE);
                }
            }

            // The three fixed buttons receive the shared button style, then each starts an
            // AttemptButtonBackground task for its background.
            Button buttonpdf = (Button) findViewById(R.id.buttonpdf);
            UserFunctions.styleButton(buttonpdf, getApplicationContext());
            new AttemptButtonBackground(buttonpdf, getApplicationContext())
                    .execute();

            Button buttonInterAction = (Button) findViewById(R.id.buttonInterAction);
            UserFunctions.styleButton(buttonInterAction,
                    getApplicationContext());
            new AttemptButtonBackground(buttonInterAction, getApplicationContext())
                    .execute();

            Button buttonHistory = (Button) findViewById(R.id.buttonhistory);
            UserFunctions.styleButton(buttonHistory, getApplicationContext());
            new AttemptButtonBackground(buttonHistory, getApplicationContext())
                    .execute();

            db.getUserDetails();

            // A usable LinkPDF is resolved through UserFunctions.getUrl and opened with
            // ACTION_VIEW in whatever app handles it. LinkPDFTitle labels the button.
            if (!companyHash.get("LinkPDF").toString().equals("")
                    && !companyHash.get("LinkPDF").toString().equals("null")) {
                buttonpdf.setText(companyHash.get("LinkPDFTitle").toString());
                buttonpdf.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri
                                .parse(UserFunctions.getUrl(companyHash.get("LinkPDF")
                                        .toString())));
                        startActivity(i);
                        overridePendingTransition(0, 0);
                    }
                });
            } else {
                buttonpdf.setVisibility(View.GONE);
            }

            // The History value is both the button label and the title of the next screen.
            // ListActivity receives catid "4", this company id and headcatid "57".
            if (!companyHash.get("History").toString().equals("")
                    && !companyHash.get("History").toString().equals("null")) {
                buttonHistory.setText(companyHash.get("History").toString());
                buttonHistory.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent i = new Intent(getApplicationContext(),
                                ListActivity.class);
                        i.putExtra("title", companyHash.get("History")
                                .toString());
                        i.putExtra("catid", "4");
                        i.putExtra("companyid", compid);
                        i.putExtra("headcatid", "57");
                        startActivity(i);
                        overridePendingTransition(0, 0);
                    }
                });
            } else {
                buttonHistory.setVisibility(View.GONE);
            }

            // The action button is shown only with an Intertitle key and a usable
            // Buttonactiontitle. The floating button is added as well, unless onlypicture is set.
            if (companyHash.containsKey("Intertitle")) {
                if (!companyHash.get("Buttonactiontitle").toString()
                        .equals("")
                        && !companyHash.get("Buttonactiontitle").toString()
                        .equals("null")) {
                    buttonInterAction.setText(companyHash
                            .get("Buttonactiontitle").toString());
                    buttonInterAction
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    clickAction();
                                }
                            });

                    if (!onlypicture) {
                        showButtonAction();
                    }
                } else {
                    buttonInterAction.setVisibility(View.GONE);
                }

            } else {
                buttonInterAction.setVisibility(View.GONE);
            }

            // Any failure in the photo setup, such as a Photos value that is not a JSONArray, is
            // printed and leaves the views in whatever state they have reached.
            try {
                // Photos appear only when showimagemap is on and no HTML page is shown. Every
                // other case hides the image and the slider controls.
                if (settings.getBoolean("showimagemap", false) && !html) {
                    if (companyHash.containsKey("Photos")) {

                        if (!companyHash.get("Photos").toString().equals("")
                                && !companyHash.get("Photos").toString()
                                .equals("null")) {

                            JSONArray photos = (JSONArray) companyHash
                                    .get("Photos");

                            imageLoader = new ImageLoader(
                                    getApplicationContext());
                            imageLoaderGet = new ImageLoaderGet(
                                    getApplicationContext());

                            // The first photo's Text, resolved through getUrl, is the picture
                            // shown first.
                            JSONObject c = photos.getJSONObject(0);

                            String photo = c.getString("Text");
                            pic = UserFunctions.getUrl(photo);

                            // More than one photo turns on the slider. A single photo is just
                            // displayed.
                            if (photos.length() > 1) {

                                picas = new ArrayList<String>();

                                for (int i = 0; i < photos.length(); i++) {

                                    // Stops after five entries, so picas never holds more than
                                    // indices 0 to 4.
                                    if (i == 5) {
                                        break;
                                    }
                                    JSONObject cc = photos.getJSONObject(i);
                                    String photoUrl = cc.getString("Text");
                                    picas.add(photoUrl);
                                }

                                // Starts the slider only once. The first picture is displayed
                                // right away, and the loop begins 100 ms later on timerHandler.
                                if (!sliding) {
                                    sliding = true;
                                    slidernav.setVisibility(View.VISIBLE);
                                    imageLoader.DisplayImage(pic, imageCompany);
                                    timerHandler.postDelayed(slider, 100);
                                }
                            } else {
                                imageLoader.DisplayImage(pic, imageCompany);
                            }

                            // The fresh loader created here is the one prevPic, nextPic and
                            // onResume use later.
                            imageLoader = new ImageLoader(
                                    getApplicationContext());

                            // Tapping the picture opens the full-screen photo view.
                            imageCompany
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            showPhoto();
                                        }
                                    });

                        } else {
                            imageCompany.setVisibility(View.GONE);
                            slidernav.setVisibility(View.GONE);
                        }

                    } else {
                        imageCompany.setVisibility(View.GONE);
                        slidernav.setVisibility(View.GONE);
                    }
                } else {
                    imageCompany.setVisibility(View.GONE);
                    slidernav.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Loads SETTINGS, configures the action bar, creates db and shows the banner and header.
     * onCreate calls it before any content view exists.
     */
    public void setGeneral() {

        settings = getSharedPreferences("SETTINGS", 0);

        showHeader = settings.getBoolean("showheader", false);
        if (showHeader) {
            UserFunctions.setHeaderColors(getApplicationContext(),
                    getActionBar());
        } else {
            // The overlay style and FEATURE_ACTION_BAR_OVERLAY have to be requested before content
            // is set. That is why this runs in onCreate while setContentView waits for the load.
            // The action bar is then made fully transparent.
            getTheme().applyStyle(R.style.ConOver, true);
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            getActionBar().setBackgroundDrawable(
                    new ColorDrawable(Color.parseColor("#00000000")));
            getActionBar().setStackedBackgroundDrawable(
                    new ColorDrawable(Color.parseColor("#00000000")));
        }

        // In landscape, the action bar is painted solid black, whatever the header setting chose
        // above.
        if (landscape) {
            getActionBar().setBackgroundDrawable(
                    new ColorDrawable(Color.parseColor("#000000")));
            getActionBar().setStackedBackgroundDrawable(
                    new ColorDrawable(Color.parseColor("#000000")));
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Created here, so the title lookup in onCreate and the load task can use it.
        db = new DatabaseHandler(getApplicationContext());

        UserFunctions.ShowBanner(getApplicationContext(), this);

        UserFunctions.setHeader(getApplicationContext(), findViewById(
                android.R.id.content).getRootView());
        UserFunctions.setBackButton(getApplicationContext(), findViewById(
                android.R.id.content).getRootView());
    }

    /**
     * Colors the scroll view, pads it below a hidden header, starts the background-image download
     * when one is configured, and in portrait builds the title bar and header logo. setupView
     * calls it right after setContentView, because every lookup here needs the inflated layout.
     */
    public void setBackground() {

        ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
        scroll.setBackgroundColor(UserFunctions
                .getBackgroundColor(getApplicationContext()));

        // Reads the same SETTINGS file as the field of the same name.
        SharedPreferences settings = getSharedPreferences(
                "SETTINGS", 0);

        if (!showHeader) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // headerOffset is the screen height divided by heightheader. For example, 1920 / 10
            // gives 192 px of top padding.
            headerOffset = size.y
                    / settings.getInt("heightheader", 0);

            scroll.setPadding(0, headerOffset, 0, 0);
        }

        back = (LinearLayout) findViewById(R.id.back);

        // With a background image, the scroll view turns transparent so the image placed on back
        // shows through. executeOnExecutor with THREAD_POOL_EXECUTOR lets the download run
        // alongside the button background tasks instead of queueing behind them.
        if (!settings.getString("generalbackgroundimage", null).equals("")) {
            scroll.setBackgroundColor(getResources().getColor(R.color.trans));
            AttemptBackground myTask = new AttemptBackground();
            myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // The title bar and the header logo are built only in portrait, which is why
        // titleBelowView stays null in landscape.
        if (!landscape) {
            showTitleBelow();
            showHeaderLogo();
        }
    }

    /**
     * Styles the bar under the header from the showtitlebelow settings and shows title in it. It
     * hides the bar when the setting is off or onlypicture is set; onlypicture is already known,
     * since this runs after the load.
     */
    public void showTitleBelow() {
        titleBelowView = (TextView) findViewById(R.id.titlebelow);

        if (showTitleBelow && !onlypicture) {
            // A custom font applies only when a name is stored, its file exists, the name is
            // longer than four characters and file reading is permitted.
            if (!settings.getString("showtitlebelowfont", null).equals("")) {
                File fileTitle = new File("/sdcard/Fonts/"
                        + settings.getString("showtitlebelowfont", null));
                if (fileTitle.exists()
                        && settings.getString("showtitlebelowfont", null).length() > 4
                        && UserFunctions
                        .readFilePermission(getApplicationContext())) {
                    Typeface myTypeface = Typeface
                            .createFromFile(fileTitle);
                    titleBelowView.setTypeface(myTypeface);
                }
            }

            // A font size of zero or less hides the bar. The same test decides, further down,
            // whether the bar becomes visible again.
            if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
                titleBelowView.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
            } else {
                titleBelowView.setVisibility(View.GONE);
            }

            titleBelowView.setTextColor(UserFunctions.getColor(settings
                    .getString("showtitlebelowcolor",
                            null)));

            Orientation direction = Orientation.TOP_BOTTOM;
            if (settings.getString("showtitlebelowgradient",
                    null).equals("1")) {
                direction = Orientation.LEFT_RIGHT;
            }

            // Same hex-to-color step as the title border: "336699" parses to 3368601, and
            // subtracting 16777216 gives the opaque color 0xFF336699.
            int mainColor1 = Integer.parseInt(
                    settings.getString("showtitlebelowback",
                            null), 16) - 16777216;
            int mainColor2 = Integer.parseInt(
                    settings.getString("showtitlebelowback1",
                            null), 16) - 16777216;

            int[] colors = {mainColor1, mainColor2};

            GradientDrawable gradient;
            gradient = new GradientDrawable(direction,
                    colors);
            // The stored value "00000000" would parse to 0 and become opaque black (0xFF000000)
            // after the subtraction, so it is mapped to a fully transparent gradient instead.
            if (settings.getString("showtitlebelowback", null) != null && settings.getString("showtitlebelowback", null).equals("00000000")) {
                gradient = new GradientDrawable(direction,
                        new int[]{0x00000000, 0x00000000});
            }
            if (settings.getString("showtitlebelowcorner", null).equals("1")) {
                gradient.setCornerRadius(10);
            }
            gradient.setStroke(
                    Integer.parseInt(settings.getString("showtitlebelowborder",
                            null)),
                    Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16) - 16777216);

            // Alignment 0, 1 and 2 map to left, center and right. Any other value keeps the view's
            // existing gravity.
            if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0) {
                titleBelowView.setGravity(Gravity.LEFT);
            }
            if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1) {
                titleBelowView.setGravity(Gravity.CENTER);
            }
            if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2) {
                titleBelowView.setGravity(Gravity.RIGHT);
            }

            // Side margins add submenumarginleftright to a 10 dp base. For example, a setting of 5
            // gives 15 dp on each side, while top and bottom stay at 10 dp.
            int padding = Math.round(UserFunctions
                    .dipToPixels(getApplicationContext(), 10 + settings.getInt("submenumarginleftright", 0)));
            int padding2 = Math.round(UserFunctions
                    .dipToPixels(getApplicationContext(), 10 + settings.getInt("submenumarginleftright", 0)));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            int nmargin = Math.round(UserFunctions
                    .dipToPixels(getApplicationContext(), 10));
            params.setMargins(padding, nmargin, padding2, nmargin);
            titleBelowView.setLayoutParams(params);

            UserFunctions.setBg(titleBelowView, gradient);

            titleBelowView.setText(title);
            if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
                titleBelowView.setVisibility(View.VISIBLE);
            }
        } else {
            titleBelowView.setVisibility(View.GONE);
        }
    }

    /**
     * Pads the action bar's home icon and adds the header logo image to R.id.list. It also records
     * the screen size that onTouch uses.
     */
    public void showHeaderLogo() {

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int[] padding = {settings.getInt("headerpaddingleft",
                0), settings.getInt("headerpaddingtop",
                0), settings.getInt("headerpaddingright",
                0), settings.getInt("headerpaddingbottom",
                0)};

        // Each header padding setting is a percentage of the screen width, the vertical ones
        // included. For example, 5 on a 1080 px wide screen gives 54 px.
        padding[0] = size.x * padding[0] / 100;
        padding[1] = size.x * padding[1] / 100;
        padding[2] = size.x * padding[2] / 100;
        padding[3] = size.x * padding[3] / 100;

        // The home icon view is looked up by the platform id android.R.id.home.
        ImageView nav = (ImageView) findViewById(android.R.id.home);
        nav.setPadding(padding[0], padding[1], padding[2],
                padding[3]);

        _root = (ViewGroup) findViewById(R.id.list);
        _view = new ImageView(this);

        String imageHeader = settings.getString("logoheader", null);

        // Stored for onTouch, which computes its drag limits from them.
        width = size.x;
        height = size.y;

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 0;
        // Unlike the icon padding, the logo's top margin takes headerpaddingtop as raw pixels
        // minus 14, not as a percentage.
        lp.topMargin = settings.getInt("headerpaddingtop",
                0) - 14;

        _view.setAdjustViewBounds(true);
        // CENTER_CROP with adjustViewBounds lets the logo fill the full width, cropping whatever
        // overflows.
        _view.setScaleType(ScaleType.CENTER_CROP);

        _view.setBackgroundColor(UserFunctions.getColor(null));
        ImageLoader loaderImage = new ImageLoader(getApplicationContext());
        loaderImage.DisplayImage(imageHeader, _view);
        _view.setLayoutParams(lp);
        _root.addView(_view);
    }

    /**
     * Closes without the default transition animation, as every screen change in this activity
     * does through overridePendingTransition(0, 0).
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Adds the draggable floating button at the right edge of R.id.list. onTouch moves it and
     * treats short presses as clickAction.
     */
    public void showButtonAction() {
        _root = (ViewGroup) findViewById(R.id.list);
        _view = new ImageView(this);
        Boolean normalIcon = false;

        SharedPreferences settings = getSharedPreferences(
                "SETTINGS", 0);
        String iconImage = settings.getString("flybuttonimagemail",
                null);
        // An image icon is used when either the stored flybuttonimagemail or the response's
        // FlyButtonImageOpenItem is non-empty, with the latter taking precedence. Otherwise the
        // button is a drawn rounded shape holding the tinted mail icon.
        if (!iconImage.equals("") || !flybuttonopenitem.equals("")) {
            normalIcon = true;
        }

        if (!flybuttonopenitem.equals("")) {
            iconImage = flybuttonopenitem;
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        width = size.x;
        height = size.y;

        LayoutParams layoutParams;

        // The button is a square one fifth of the screen width. On a 1080 px wide screen it is 216
        // px, and its left margin is 1080 - 216 - 15 = 849 px.
        layoutParams = new LayoutParams(width / 5, width / 5);

        _view.setPadding(15, 15, 15, 15);

        layoutParams.leftMargin = width - width / 5 - 15;
        // getFlyButtonHeight is a percentage of the screen height. For example, 40 on a 1920 px
        // tall screen places the button 768 px from the top.
        layoutParams.topMargin = size.y * UserFunctions.getFlyButtonHeight(getApplicationContext()) / 100;
        // Negative bottom and right margins, which onTouch also sets on every move.
        layoutParams.bottomMargin = -250;
        layoutParams.rightMargin = -width / 5;

        if (normalIcon) {

            _view.setBackgroundColor(UserFunctions.getColor(null));

            String iconUrl = UserFunctions.getUrl(iconImage);
            ImageLoaderColor imageLoaderColor;

            imageLoaderColor = new ImageLoaderColor(getApplicationContext());

            // A non-empty flybuttoncoloricon is passed to ImageLoaderColor as the icon tint;
            // otherwise no tint is passed.
            if (!settings.getString("flybuttoncoloricon", null).equals("")) {
                imageLoaderColor.DisplayImage(iconUrl, _view, settings.getString("flybuttoncoloricon", null));
            } else {
                imageLoaderColor.DisplayImage(iconUrl, _view, null);
            }

        } else {

            // The drawn shape takes its corner radius, fill, border width and border color from
            // the flybutton settings.
            GradientDrawable gradient;
            gradient = new GradientDrawable();
            gradient.setCornerRadius(Integer.parseInt(settings.getString("flybuttoncorner", null)));
            gradient.setColor(UserFunctions.getColor(settings.getString("flybuttoncolor", null)));
            gradient.setStroke(Integer.parseInt(settings.getString("flybuttonborder", null)), UserFunctions.getColor(settings.getString("flybuttonbordercolor", null)));
            UserFunctions.setBg(_view, gradient);

            Drawable img = getResources().getDrawable(R.drawable.ic_mail);
            // SRC_ATOP keeps the mail icon's shape and paints it in the flybuttoncoloricon color.
            img.setColorFilter(UserFunctions.getColor(settings.getString("flybuttoncoloricon", null)), PorterDuff.Mode.SRC_ATOP);
            _view.setImageDrawable(img);
        }

        _view.setLayoutParams(layoutParams);
        // Registers this activity's onTouch, which handles both dragging and tapping.
        _view.setOnTouchListener(this);
        _root.addView(_view);
    }

    /**
     * Chooses the next screen for the current companyHash. The first three cases apply only when
     * sub-items were loaded: a true Raster opens ListActivity; SCA_ID 6390 logs and opens
     * ListTableOrderActivity; SCA_ID 6391 or 6392 logs and opens CompanyActivity. Otherwise an
     * empty Linkrent leads to an interaction or sub-item screen, and a non-empty one opens the
     * browser.
     */
    public void clickAction() {
        Intent i;

        // equals(true) matches only a Boolean value, so a Raster stored as the text true does not
        // count.
        if (companyHashList.size() > 0 && companyHash.containsKey("Raster")
                && companyHash.get("Raster").equals(true)) {
            i = new Intent(getApplicationContext(),
                    ListActivity.class);
            i.putExtra("title", companyHash.get("Title")
                    .toString());
            if (companyHash.containsKey("SCA_ID")) {
                i.putExtra("catid", companyHash.get("SCA_ID")
                        .toString());
            }

            i.putExtra("companyid", compid);
            i.putExtra("headcatid", "57");
            // ListType is forwarded only when the map has it, and catid only when SCA_ID exists.
            if (companyHash.containsKey("ListType")) {
                i.putExtra("listtype", companyHash.get("ListType")
                        .toString());
            }
            startActivity(i);
            overridePendingTransition(0, 0);
        } else {

            // equals(6390) compares against an Integer, so it matches only when SCA_ID was stored
            // as an Integer, not as a string or a Long.
            if (companyHashList.size() > 0
                    && companyHash.containsKey("SCA_ID")
                    && companyHash.get("SCA_ID").equals(6390)) {
                // Records a "Location Order" log entry with the user's company id and username
                // before opening the table-order screen.
                HashMap<String, String> user = db.getUserDetails();
                UserFunctions.AttemptLog myTask = new UserFunctions.AttemptLog();
                myTask.execute("", user.get("companyid"), "Location Order",
                        user.get("username"), "11");
                i = new Intent(getApplicationContext(),
                        ListTableOrderActivity.class);
                // The next screen receives RES_ID as its company id, with pos "1" and reserve
                // "true".
                i.putExtra("companyid", companyHash.get("RES_ID").toString());
                i.putExtra("pos", "1");
                i.putExtra("catid", companyHash.get("SCA_ID").toString());
                i.putExtra("reserve", "true");
                i.putExtra("title", companyHash.get("Title")
                        .toString());
                i.putExtra("headcatid", "57");
                // showlistblock is turned off before the next screen opens. apply changes the
                // in-memory value at once and writes to disk in the background.
                SharedPreferences settings = getApplication()
                        .getSharedPreferences("SETTINGS", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("showlistblock", false);
                editor.apply();
                startActivity(i);
                overridePendingTransition(0, 0);
            } else {

                // Both RES_ID and SCA_ID must be present. The same Integer-only matching applies
                // to 6391 and 6392.
                if (companyHashList.size() > 0
                        && companyHash.containsKey("RES_ID")
                        && companyHash.containsKey("SCA_ID")
                        && (companyHash.get("SCA_ID").equals(6391) || companyHash.get(
                        "SCA_ID")
                        .equals(6392))) {
                    HashMap<String, String> user = db.getUserDetails();

                    // Each id writes its own log label, "Pickup Order" or "Deliver Order", before
                    // the CompanyActivity opens.
                    if (companyHash.get("SCA_ID").equals(6391)) {
                        UserFunctions.AttemptLog myTask = new UserFunctions.AttemptLog();
                        myTask.execute("", user.get("companyid"),
                                "Pickup Order", user.get("username"), "12");
                    }
                    if (companyHash.get("SCA_ID").equals(6392)) {
                        UserFunctions.AttemptLog myTask = new UserFunctions.AttemptLog();
                        myTask.execute("", user.get("companyid"),
                                "Deliver Order", user.get("username"), "13");
                    }
                    i = new Intent(getApplicationContext(),
                            CompanyActivity.class);
                    i.putExtra("companyid", companyHash.get("RES_ID")
                            .toString());
                    i.putExtra("pos", "1");
                    i.putExtra("catid", companyHash.get("SCA_ID").toString());
                    i.putExtra("reserve", "true");
                    i.putExtra("title", companyHash.get("Title")
                            .toString());
                    i.putExtra("headcatid", "57");
                    SharedPreferences settings = getApplication()
                            .getSharedPreferences("SETTINGS", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("showlistblock", false);
                    editor.apply();
                    startActivity(i);
                    overridePendingTransition(0, 0);
                } else {

                    // An empty Linkrent, or the text null, sends the tap to an in-app screen
                    // chosen by the Subitem array.
                    if (companyHash.get("Linkrent").toString().equals("")
                            || companyHash.get("Linkrent").toString()
                            .equals("null")) {

                        // Without a Subitem key, InteractionActivity opens with unit "" and id
                        // "0". Its title comes from the extras, not from the response.
                        if (!companyHash.containsKey("Subitem")) {
                            i = new Intent(getApplicationContext(),
                                    InteractionActivity.class);
                            i.putExtra("unit", "");
                            i.putExtra("id", "0");
                            i.putExtra("title", extras.getString("title"));
                            i.putExtra("openorderonly", false);
                            startActivity(i);
                            overridePendingTransition(0, 0);
                        } else {

                            // Subitem must hold a JSONArray; any other value makes this cast
                            // throw.
                            JSONArray subitem = (JSONArray) companyHash
                                    .get("Subitem");

                            // An empty Subitem array behaves the same as a missing key.
                            if (subitem.length() == 0) {
                                i = new Intent(getApplicationContext(),
                                        InteractionActivity.class);
                                i.putExtra("unit", "");
                                i.putExtra("id", "0");
                                i.putExtra("title", extras.getString("title"));
                                i.putExtra("openorderonly", false);
                                startActivity(i);
                                overridePendingTransition(0, 0);
                            }

                            else if (subitem.length() == 1) {

                                // A single sub-item opens the menu list when its Menu field is the
                                // text true, or otherwise InteractionActivity for its Unit and Id.
                                // A missing field throws JSONException, which is swallowed, so the
                                // tap then opens nothing.
                                try {
                                    JSONObject cc = subitem.getJSONObject(0);
                                    if (cc.getString("Menu").equals("true")) {
                                        i = new Intent(
                                                getApplicationContext(),
                                                ListMenuSubItemsActivity.class);
                                        // The menu list receives the response's menustyle and,
                                        // when this screen was opened with it, the landscape
                                        // extra.
                                        i.putExtra("menustyle", menustyle);
                                        i.putExtra("first", "true");
                                        if (extras.containsKey("landscape")) {
                                            i.putExtra("landscape", "true");
                                        }
                                        startActivity(i);
                                        overridePendingTransition(0, 0);
                                    } else {
                                        i = new Intent(
                                                getApplicationContext(),
                                                InteractionActivity.class);
                                        i.putExtra("unit", cc.getString("Unit"));
                                        i.putExtra("id", cc.getString("Id"));
                                        i.putExtra("title", extras.getString("title"));
                                        i.putExtra("openorderonly", false);
                                        startActivity(i);
                                        overridePendingTransition(0, 0);
                                    }
                                } catch (JSONException e) {
                                }
                            }

                            else if (subitem.length() > 1) {
                                // With several sub-items, only the first one's Menu field decides
                                // between the menu list and ListSubItemsActivity.
                                try {
                                    JSONObject cc = subitem.getJSONObject(0);
                                    if (cc.getString("Menu").equals("true")) {
                                        i = new Intent(
                                                getApplicationContext(),
                                                ListMenuSubItemsActivity.class);
                                        i.putExtra("menustyle", menustyle);
                                        i.putExtra("first", "true");
                                        if (extras.containsKey("landscape")) {
                                            i.putExtra("landscape", "true");
                                        }
                                        startActivity(i);
                                        overridePendingTransition(0, 0);
                                    } else {
                                        i = new Intent(getApplicationContext(),
                                                ListSubItemsActivity.class);
                                        startActivity(i);
                                        overridePendingTransition(0, 0);
                                    }
                                } catch (JSONException e) {
                                }
                            }
                        }

                    } else {
                        if (companyHash.get("Linkrent").toString()
                                .contains("http")) {
                            Intent browserIntent = new Intent("android.intent.action.VIEW",
                                    Uri.parse(companyHash.get("Linkrent").toString()));
                            startActivity(browserIntent);

                        } else {
                            Intent browserIntent = new Intent("android.intent.action.VIEW",
                                    Uri.parse("http://"
                                            + companyHash.get("Linkrent").toString()));
                            startActivity(browserIntent);
                        }
                    }

                }
            }
        }
    }

    /**
     * Drags the floating button within the screen and turns a press released near its start into
     * clickAction. It returns true for every event, so the view's own click handling never runs.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
                        .getLayoutParams();
                // Stores how far the finger sits from the button's current margins, so each MOVE
                // places the button relative to the finger.
                _xDelta = X - lParams.leftMargin;
                _yDelta = Y - lParams.topMargin;

                _xOld = X;
                _yOld = Y;
                break;
            case MotionEvent.ACTION_UP:
                // Tolerance is width / 80 pixels each way. On a 1080 px wide screen that is 13 px,
                // so a move of 13 px or more on either axis counts as a drag.
                int xDiff = _xOld - X;
                int yDiff = _yOld - Y;

                // a release close to the press point counts as a click
                if (xDiff < width / 80 && yDiff < width / 80
                        && xDiff > -(width / 80) && yDiff > -(width / 80)) {
                    clickAction();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // _root's params are cast to LinearLayout.LayoutParams and the button's to
                // RelativeLayout.LayoutParams, so R.id.list must be a RelativeLayout placed inside
                // a LinearLayout.
                LinearLayout.LayoutParams rLParams = (LinearLayout.LayoutParams) _root
                        .getLayoutParams();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                        .getLayoutParams();
                // Keeps the button's left edge on screen. With width 1080 and a root left margin
                // of 0, x stays between 0 and 1080 - 216 = 864.
                int x = X - _xDelta;
                if (x < -rLParams.leftMargin) {
                    x = -rLParams.leftMargin;
                }
                if (x > width - width / 5 - rLParams.leftMargin) {
                    x = width - width / 5 - rLParams.leftMargin;
                }
                // Keeps the button above the bottom edge. With height 1920, width 1080, root
                // bottom margin 0 and headerOffset 192, y is capped at 1920 - 216 - 0 - 192 - 40 =
                // 1472.
                int y = Y - _yDelta;
                if (y < -rLParams.topMargin) {
                    y = -rLParams.topMargin;
                }
                if (y > height - width / 5 - rLParams.bottomMargin * 2
                        - headerOffset - 40) {
                    y = height - width / 5 - rLParams.bottomMargin * 2
                            - headerOffset - 40;
                }
                layoutParams.leftMargin = x;
                layoutParams.topMargin = y;
                layoutParams.rightMargin = -250;
                layoutParams.bottomMargin = -250;
                view.setLayoutParams(layoutParams);
                break;
        }
        // Redraws the container after every event so the moved button shows at once.
        _root.invalidate();
        return true;
    }

    /**
     * A single shared instance, so removeCallbacks(slider) on either handler cancels exactly the
     * posts made with it.
     */
    private Runnable slider = new slider();

    /**
     * Cross-fades through picas. Each run updates the counter, sizes the image view once, gets the
     * current picture from the MainActivity.images cache or from imageLoaderGet, and reschedules
     * itself: 7000 ms after a started fade, or at once when no fade could start.
     */
    private class slider implements Runnable {

        int count = 0;
        /**
         * Next picture to show; it wraps to 0 after the last one. It belongs to the runnable, so
         * it survives pause and resume.
         */
        int picIndex = 0;

        @Override
        public void run() {

            // Publishes the index so prevPic and nextPic step from the picture the counter shows.
            slidernum = picIndex;

            TextView numpic = (TextView) findViewById(R.id.numpic);
            // Counter shown one-based: index 1 of 4 pictures reads "2 - 4".
            numpic.setText(picIndex + 1 + " - " + picas.size());

            float mAspectRatio;

            int mParentHeight = imageCompany.getHeight();
            int mParentWidth = imageCompany.getWidth();

            Drawable drawable = imageCompany.getDrawable();
            if (drawable != null) {
                // Scales the current drawable to the view width. A 600 x 400 picture in a 1080 px
                // wide view gives ratio 1.8 and a needed height of 720, which replaces the view
                // height when that is smaller.
                mAspectRatio = (float) mParentWidth
                        / imageCompany.getDrawable()
                        .getIntrinsicWidth();

                int mHeight = (int) (imageCompany.getDrawable()
                        .getIntrinsicHeight() * mAspectRatio);
                if (mHeight > mParentHeight) {
                    setHeight = false;
                    mParentHeight = mHeight;
                }
            }

            int width = mParentWidth;
            int height = mParentHeight;

            // With stretchpicture, the width becomes the full display width instead of the view's
            // current width.
            if (stretchpicture) {
                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                width = size.x;
            }

            // Applies the size only once. setHeight is cleared above when a taller picture needs
            // more room, so the view can grow again.
            if (height > 0 && !setHeight) {
                setHeight = true;
                ViewGroup.LayoutParams params = imageCompany.getLayoutParams();
                params.width = width;
                params.height = height;
                imageCompany.setLayoutParams(params);
            }

            Boolean cached = false;
            Bitmap myBitmap = null;
            Drawable myDraw = null;

            // Pictures already in the MainActivity.images cache are used directly. Others are
            // fetched and, when obtained, added to the cache below.
            if (MainActivity.images.containsKey(picas.get(picIndex))) {
                myDraw = MainActivity.images.get(picas.get(picIndex));
                cached = true;
            } else {
                myBitmap = imageLoaderGet.GetImage(picas.get(picIndex),
                        imageCompany);
                if (myBitmap != null) {
                    myDraw = new BitmapDrawable(getResources(), myBitmap);
                }
            }

            if (myDraw != null) {
                if (!cached) {
                    MainActivity.images.put(picas.get(picIndex), myDraw);
                }
                // The first loaded picture only fills slot 0 and reposts at once. The second fills
                // slot 1 and starts the first fade. After that, each new picture shifts the pair,
                // so the fade always runs from the previous picture to the new one.
                if (init) {
                    if (!sliderStarted) {
                        sliderStarted = true;
                        drawables[0] = myDraw;
                    } else {
                        drawables[1] = myDraw;
                        init = false;
                    }
                } else {
                    drawables[0] = drawables[1];
                    drawables[1] = myDraw;
                }

                if (drawables[1] != null) {
                    // TransitionDrawable fades from slot 0 to slot 1 over 3000 ms. The next run
                    // comes 7000 ms later, leaving the finished picture on screen for about four
                    // seconds.
                    TransitionDrawable crossfader = new TransitionDrawable(
                            drawables);
                    imageCompany.setImageDrawable(crossfader);
                    crossfader.startTransition(3000);

                    picIndex++;
                    if (picIndex == picas.size()) {
                        picIndex = 0;
                    }

                    handler.postDelayed(slider, 7000);
                } else {

                    // With only one picture loaded so far, no fade is possible yet, so the index
                    // advances and the next picture is tried at once.
                    picIndex++;
                    if (picIndex == picas.size()) {
                        picIndex = 0;
                    }

                    handler.post(slider);
                }
            } else {
                // A picture that could not be obtained is skipped, and the next one is tried at
                // once.
                picIndex++;
                if (picIndex == picas.size()) {
                    picIndex = 0;
                }

                handler.post(slider);
            }
        }

    }

    /**
     * Steps back one picture without wrapping (it stays at 0), updates the counter, stops the
     * slider and shows that picture directly. It needs picas and imageLoader, which exist only
     * after more than one photo has been loaded.
     */
    public void prevPic(View v) {
        int index = slidernum;
        if (index > 0) {
            index--;
        }
        slidernum = index;

        TextView numpic = (TextView) findViewById(R.id.numpic);
        numpic.setText(index + 1 + " - " + picas.size());

        // The slider's first run is posted on timerHandler and its repeats on handler, so both are
        // cleared.
        handler.removeCallbacks(slider);
        timerHandler.removeCallbacks(slider);
        imageLoader.DisplayImage(picas.get(index), imageCompany);
    }

    /**
     * Same as prevPic, but forward, stopping at the last index.
     */
    public void nextPic(View v) {
        int index = slidernum;
        if (index < picas.size() - 1) {
            index++;
        }
        slidernum = index;

        TextView numpic = (TextView) findViewById(R.id.numpic);
        numpic.setText(index + 1 + " - " + picas.size());

        handler.removeCallbacks(slider);
        timerHandler.removeCallbacks(slider);
        imageLoader.DisplayImage(picas.get(index), imageCompany);
    }

    /**
     * Hands the Photos JSON text to the full-screen viewer.
     */
    public void showPhoto() {
        Intent i = new Intent(getApplicationContext(),
                FullScreenViewActivity.class);
        i.putExtra("photos", companyHash.get("Photos").toString());
        startActivity(i);
        overridePendingTransition(0, 0);
    }

    /**
     * Restarts the slider after a pause. The counter index resets to 0, but the runnable keeps its
     * own picIndex, so the fade continues from where it stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // A null sliding means onCreate returned early for the orientation change, so nothing here
        // applies.
        if (sliding == null) {
            return;
        }
        slidernum = 0;

        // On the first resume after onCreate, picas is still null because the load has not
        // finished. Nothing starts here then; setupView starts the slider instead.
        if (!sliding && picas != null && picas.size() > 1) {

            sliding = true;
            imageLoader.DisplayImage(picas.get(0), imageCompany);
            timerHandler.postDelayed(slider, 100);
        }
    }

    // Menu code
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Keeps the menu and tints its icons with the header icon color.
        this.menu = menu;

        MenuColorizer
                .colorMenu(
                        this,
                        menu,
                        UserFunctions.getHeaderIconColor(getApplicationContext()),
                        204);

        return true;
    }

    /**
     * Cancels pending slider runs on both handlers, since the first run is posted on timerHandler
     * and later ones on handler. Setting sliding to false lets onResume start the loop again.
     */
    @Override
    protected void onPause() {
        handler.removeCallbacks(slider);
        timerHandler.removeCallbacks(slider);
        super.onPause();
        sliding = false;
    }

    // Listener for items of the menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen without a transition. The item is still passed on to
        // the superclass.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(0, 0);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Background Async Task to load the company by making an HTTP request
     */
    class AttemptLoadCompany extends AsyncTask<String, String, String> {
        boolean failure = false;

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            // Shows a non-cancelable progress dialog, which onPostExecute dismisses in every
            // outcome.
            super.onPreExecute();
            pDialog = new ProgressDialog(CompanySmallActivity.this);
            pDialog.setMessage(getResources().getString(
                    R.string.load_status));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting the company and its sub list from url
         */
        protected String doInBackground(String... args) {
            // Building Parameters
            try {
                // Sends username, id, lang, position, accuracy and pos as GET parameters. The
                // stored user details must contain username and lang, because both are
                // dereferenced.
                HashMap<String, String> user = db.getUserDetails();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("username", user.get(
                        "username").toString()));
                params.add(new BasicNameValuePair("id", compid));

                params.add(new BasicNameValuePair("lang", user.get("lang")
                        .toString()));
                params.add(new BasicNameValuePair("longi", longiown));
                params.add(new BasicNameValuePair("lati", latiown));
                params.add(new BasicNameValuePair("accu", accuracy));
                params.add(new BasicNameValuePair("pos", pos));

                // getting JSON string from URL
                JSONObject c = jsonParser.makeHttpRequest(COMPANY_URL, "GET",
                        params);

                // Returns the ErrorCode text, null when no response object came back, or ERR1000
                // when the JSON lacks an expected field or type. Only ErrorCode "0" fills the
                // shared state.
                if (c != null) {
                    String result = c.getString("ErrorCode");
                    if (result.equals("0")) {

                        JSONObject company = c.getJSONObject("Company");
                        HashMap map = new HashMap();

                        // Applies the menu colors carried by the response before the company data
                        // is read.
                        UserFunctions.setMenuColors(getApplicationContext(), c);

                        // companyHash is replaced with the result of putCompanyExt. title falls
                        // back to map's Title only while it is still empty.
                        companyHash = UserFunctions.putCompanyExt(map, company);

                        if (title.equals("")) {
                            title = map.get("Title").toString();
                        }

                        // MenuStyle, CompanySubList, FlyButtonImageOpenItem, OnlyPicture and
                        // StretchPicture must all be present. Any missing one raises JSONException
                        // and the load reports ERR1000, after companyHash has already been
                        // replaced.
                        menustyle = c.getInt("MenuStyle");

                        JSONArray companysub = c.getJSONArray("CompanySubList");

                        flybuttonopenitem = c.getString("FlyButtonImageOpenItem");
                        onlypicture = c.getBoolean("OnlyPicture");
                        stretchpicture = c.getBoolean("StretchPicture");

                        // Clearing first stops entries from an earlier load, kept in the static
                        // list, from mixing with this company's sub-items.
                        companyHashList.clear();
                        for (int i = 0; i < companysub.length(); i++) {
                            JSONObject cc = companysub.getJSONObject(i);
                            HashMap map2 = new HashMap();
                            companyHashList
                                    .add(UserFunctions.putCompanyExt(map2, cc));
                        }
                    }
                    // A non-zero ErrorCode is returned as is, for onPostExecute to turn into a
                    // message.
                    return result;
                } else {
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return "ERR1000";
            }

        }

        /**
         * On complete
         **/
        protected void onPostExecute(String result) {
            // Outcomes: "0" builds the screen. ERR1000 shows the generic message. Any other code
            // shows Errors.getError near the top of the screen. A null result shows no_server when
            // the device is online and no_internet otherwise.
            pDialog.dismiss();
            if (result != null) {
                if (result.equals("0")) {
                    setupView();
                } else {
                    if (result.equals("ERR1000")) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.ERR1000),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Context context = getApplicationContext();
                        Toast toast = Toast.makeText(context,
                                Errors.getError(result, context), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                                0, 150);
                        toast.show();
                    }
                }
            } else {
                if (UserFunctions.isOnline(getApplicationContext())) {
                    Toast toast = Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(R.string.no_server),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                            150);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(
                            getApplicationContext(),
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
     * Background Async Task to load the general background image
     */
    class AttemptBackground extends AsyncTask<String, String, Drawable> {
        boolean failure = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Downloads the generalbackgroundimage URL off the UI thread. An IOException yields null.
         */
        @Override
        protected Drawable doInBackground(String... args) {
            SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
            String imageUrl = settings.getString("generalbackgroundimage", null);
            try {

                return UserFunctions.drawableFromUrl(imageUrl);

            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Drawable draw) {

            // setBackground exists only from API 16 (Jelly Bean), so older versions use the
            // deprecated setBackgroundDrawable. A null drawable clears the background.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                back.setBackgroundDrawable(draw);
            } else {
                back.setBackground(draw);
            }
        }
    }
}
