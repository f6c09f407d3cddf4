/*
 * Shows one review, passed in the intent as a string map under "item", and styles every part of
 * the screen from the "SETTINGS" preferences. onCreate runs setupView, which calls setGeneral
 * before the layout is inflated, then setBackground, then fills the text views, and ends with
 * showTitleBelow. Admin users also get an accept button, a floating button they can drag, and a
 * delete menu entry. Each of these opens a confirmation dialog that starts a background task. The
 * task sends a GET request with the user, company and review ids and closes the screen when the
 * server answers with ErrorCode "0". The fields reviewId, accept and input carry data from the
 * screen and dialogs into those tasks, and width, height and headerHeight carry screen sizes from
 * layout code into the drag handling.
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
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.ImageLoaderColor;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own touch listener, so each floating button it creates sends its events to
 * onTouch. onTouch tells the buttons apart by their string tag.
 */
public class ReviewActivity extends Activity implements View.OnTouchListener {

    /**
     * One parser is shared by the delete task and the accept task.
     */
    JSONParser jsonParser = new JSONParser();
    /**
     * Shared by both request tasks: each creates the progress dialog in onPreExecute and dismisses
     * it in onPostExecute.
     */
    ProgressDialog pDialog;
    /**
     * Filled in setGeneral. Every later method reads its styling from it, so setGeneral must run
     * first.
     */
    SharedPreferences settings;
    /**
     * The LinearLayout that gets the downloaded background image. setBackground assigns it, and
     * AttemptBackground.onPostExecute draws on it.
     */
    LinearLayout back;
    Bundle extras;
    DatabaseHandler db;
    /**
     * Both service URLs are built once, when the class loads, and are shared by every instance.
     */
    private static String LIST_URLDELETE = UserFunctions.getWebserviceUrl("GetReviewDelete");
    private static String LIST_URLACCEPT = UserFunctions.getWebserviceUrl("GetReviewAccept");
    String reviewId = "";
    String title = "";
    /**
     * Review data from the intent. Keys read here are Title, Id, Photo, Subtitle, Alias,
     * Description, Cat1 to Cat4, EndTotal and the optional Reaction.
     */
    HashMap<String,String> item = new HashMap<String,String>();
    public ImageLoader imageLoader;
    Boolean showHeader = true;
    /**
     * Holds the view most recently created by showHeaderLogo, showButton or showButton1. Each call
     * replaces it, and onTouch works on its view parameter instead.
     */
    ImageView _view;
    /**
     * Offset between the raw touch point and the button's margins, recorded on ACTION_DOWN so that
     * dragging keeps the finger at the same spot on the button.
     */
    private int _xDelta;
    private int _yDelta;
    /**
     * Raw press position, compared on ACTION_UP to tell a tap from a drag.
     */
    private int _xOld;
    private int _yOld;
    ViewGroup _root;
    /**
     * Screen size in pixels. The layout methods set it, and onTouch uses it for the tap threshold
     * and the drag bounds.
     */
    int width;
    int height;
    /**
     * Top padding added under an overlaid header. It stays 0 when the header is shown normally,
     * and onTouch subtracts it from the lowest allowed drag position.
     */
    int headerHeight;
    /**
     * Remarks field of the accept dialog. AttemptAccept reads its text when it builds the request.
     */
    EditText input;
    /**
     * Decision chosen in the accept dialog: true for the positive button, false for the neutral
     * one. AttemptAccept sends it as "true" or "false".
     */
    boolean accept = false;
    boolean company;
    boolean gender;
    boolean name;
    boolean address;
    boolean email;
    boolean phone;
    boolean number;
    /**
     * When true, the title is hidden from the action bar and shown in a styled banner inside the
     * content (see showTitleBelow).
     */
    Boolean showTitleBelow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }

    /**
     * Fills the review screen. Any item key read with get().toString() must be present, or the
     * call fails with a NullPointerException. Only "Reaction" is checked with containsKey first. A
     * value that is the literal text "null" counts as absent.
     */
    public void setupView()
    {
        // setGeneral may request a window feature, which Android allows only before content is
        // set, so it has to come before setContentView.
        setGeneral();
        setContentView(R.layout.activity_review);
        setBackground();

        // Defaults to false when the preference was never stored.
        showTitleBelow = settings.getBoolean("showgeneraltitlebelow",false);

        extras = getIntent().getExtras();
        Intent intent = getIntent();

        // The caller must put a HashMap<String,String> under "item". Without it, the next line
        // throws.
        item = (HashMap<String,String>)intent.getSerializableExtra("item");
        title = item.get("Title").toString();
        // With the title shown below, the action bar title is blanked so the title does not appear
        // twice.
        if (!showTitleBelow)
            setTitle(title);
        else
            setTitle("");
        // The review id, sent to both the delete and the accept requests.
        reviewId = item.get("Id").toString();

        // Local user record. Its "isadmin" value decides whether the accept controls are shown.
        HashMap<String,String> user = db.getUserDetails();

        // An empty or "null" photo hides both the image and its divider div100. Otherwise a tap
        // opens the photo full screen.
        if (!item.get("Photo").toString().equals("") && !item.get("Photo").toString().equals("null")) {
            ImageView img = (ImageView) findViewById(R.id.image);

            imageLoader = new ImageLoader(getApplicationContext());
            imageLoader.DisplayImage(item.get("Photo").toString(), img);

            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent i = new Intent(getApplicationContext(), FullScreenViewActivity.class);
                    // Passes the photo as a one-element JSON array with slashes escaped. For
                    // example, "img/a.jpg" becomes ["img\/a.jpg"].
                    i.putExtra("photos", "[\"" + item.get("Photo").toString().replace("/","\\/") + "\"]");
                    startActivity(i);
                    overridePendingTransition(0, 0);
                }
            });
        }
        else
        {
            ImageView img = (ImageView) findViewById(R.id.image);
            img.setVisibility(View.GONE);

            View div = findViewById(R.id.div100);
            div.setVisibility(View.GONE);
        }

        // This local TextView hides the field title inside setupView. The field still holds the
        // item's Title text, which showTitleBelow uses.
        TextView title = (TextView) findViewById(R.id.sub);
        title.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
        if (!item.get("Subtitle").toString().equals("null")) {
            // Joins subtitle and alias with a dash. For example, "Table 4" and "guest1" give
            // "Table 4 - guest1".
            title.setText(item.get("Subtitle").toString() + " - " + item.get("Alias").toString());
        } else {
            title.setText("");
        }

        TextView subtitle = (TextView) findViewById(R.id.subtitle);
        subtitle.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        if (!item.get("Description").toString().equals("null") && !item.get("Description").toString().equals("")) {
            subtitle.setText(item.get("Description").toString());
        } else {
            subtitle.setVisibility(View.GONE);
        }

        TextView cat1 = (TextView) findViewById(R.id.cat1);
        cat1.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        if (!item.get("Cat1").toString().equals("null") && !item.get("Cat1").toString().equals("")) {
            cat1.setText(getResources().getString(R.string.cat1) + ": " + item.get("Cat1").toString());
        } else {
            cat1.setVisibility(View.GONE);
        }

        TextView cat2 = (TextView) findViewById(R.id.cat2);
        cat2.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        if (!item.get("Cat2").toString().equals("null") && !item.get("Cat2").toString().equals("")) {
            cat2.setText(getResources().getString(R.string.cat2)+ ": " +  item.get("Cat2").toString());
        } else {
            cat2.setVisibility(View.GONE);
        }

        TextView cat3 = (TextView) findViewById(R.id.cat3);
        cat3.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        if (!item.get("Cat3").toString().equals("null") && !item.get("Cat3").toString().equals("")) {
            cat3.setText(getResources().getString(R.string.cat3)+ ": " +  item.get("Cat3").toString());
        } else {
            cat3.setVisibility(View.GONE);
        }

        TextView cat4 = (TextView) findViewById(R.id.cat4);
        cat4.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        if (!item.get("Cat4").toString().equals("null") && !item.get("Cat4").toString().equals("")) {
            cat4.setText(getResources().getString(R.string.cat4)+ ": " + item.get("Cat4").toString());
        } else {
            cat4.setVisibility(View.GONE);
        }

        TextView end = (TextView) findViewById(R.id.end);
        end.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        if (!item.get("EndTotal").toString().equals("null") && !item.get("EndTotal").toString().equals("")) {
            end.setText(getResources().getString(R.string.end)+ ": " + item.get("EndTotal").toString());
        } else {
            end.setVisibility(View.GONE);
        }

        TextView reaction = (TextView) findViewById(R.id.reaction);
        reaction.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        // Reaction is the only key allowed to be missing. Missing, empty or "null" all hide the
        // view.
        if (!item.containsKey("Reaction") || (item.get("Reaction").toString().equals("null") || item.get("Reaction").toString().equals(""))) {
            reaction.setVisibility(View.GONE);
        }
        else
            reaction.setText(item.get("Reaction").toString());

        Button acceptButton = (Button) findViewById(R.id.button);
        UserFunctions.styleButton(acceptButton,getApplicationContext());

        new AttemptButtonBackground(acceptButton,getApplicationContext()).execute();

        // The flag is compared as the string "true". Any other value hides the button, and no
        // floating button is added.
        if (user.get("isadmin").toString().equals("true")) {
            acceptButton.setText(getResources().getString(R.string.confirm_saldo));
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View event) {
                    sendMessage();

                }
            });
            // Adds the draggable floating accept button, tagged "1", over the content.
            showButton();
        }
        else
            acceptButton.setVisibility(View.GONE);



        // A custom font is loaded from /sdcard/Fonts/ only if the name is longer than 4
        // characters, the file exists and read permission is granted. Otherwise the views keep
        // their default typeface.
        if (settings.contains("textfont") && !settings.getString("textfont", null).equals("")) {

            File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
            if (file.exists() && settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
                Typeface myTypeface = Typeface.createFromFile(file);
                title.setTypeface(myTypeface);
                subtitle.setTypeface(myTypeface);
                cat1.setTypeface(myTypeface);
                cat2.setTypeface(myTypeface);
                cat3.setTypeface(myTypeface);
                cat4.setTypeface(myTypeface);
                end.setTypeface(myTypeface);
                reaction.setTypeface(myTypeface);
            }
        }

        // The size is stored as a string and parsed for each view. setTextSize(float) treats it as
        // sp. A value of 0 or below leaves the default sizes.
        if (settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null)) > 0 ) {
            title.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            subtitle.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            cat1.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            cat2.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            cat3.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            cat4.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            end.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
            reaction.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
        }

        // "linesize" must hold an integer string. It becomes the pixel height of all four
        // dividers, and all four get the same "linecolor".
        int lsize = Integer.parseInt(settings.getString("linesize", null));
        View line = findViewById(R.id.div);
        line.setBackgroundColor(UserFunctions.getColor(settings.getString("linecolor", null)));
        LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) line.getLayoutParams();
        params.height = lsize;
        line.setLayoutParams(params );

        LinearLayout.LayoutParams params0;
        View line1 = findViewById(R.id.div0);
        line1.setBackgroundColor(UserFunctions.getColor(settings.getString("linecolor", null)));
        params0 =(LinearLayout.LayoutParams) line1.getLayoutParams();
        params0.height = lsize;
        line1.setLayoutParams(params0);

        line1 = findViewById(R.id.div1);
        line1.setBackgroundColor(UserFunctions.getColor(settings.getString("linecolor", null)));
        params0 =(LinearLayout.LayoutParams) line1.getLayoutParams();
        params0.height = lsize;
        line1.setLayoutParams(params0);


        line1 = findViewById(R.id.div100);
        line1.setBackgroundColor(UserFunctions.getColor(settings.getString("linecolor", null)));
        params0 =(LinearLayout.LayoutParams) line1.getLayoutParams();
        params0.height = lsize;
        line1.setLayoutParams(params0);

        // When the text panel has its own background color, every text view is inset by 15dp on
        // both sides. The title also gets 15dp at the top.
        if (!settings.getString("textbackgroundcolor",null).equals("")) {
            title.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15), (int) UserFunctions.dipToPixels(getApplicationContext(), 15),
                    (int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0);
            subtitle.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0, (int) UserFunctions.dipToPixels(getApplicationContext(), 15),
                    0);
            cat1.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0, (int) UserFunctions.dipToPixels(getApplicationContext(), 15),
                    0);
            cat2.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0, (int) UserFunctions.dipToPixels(getApplicationContext(), 15),
                    0);
            cat3.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0, (int) UserFunctions.dipToPixels(getApplicationContext(), 15),
                    0);
            cat4.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0, (int) UserFunctions.dipToPixels(getApplicationContext(), 15),
                    0);
            end.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0, (int) UserFunctions.dipToPixels(getApplicationContext(), 15),
                    0);
            reaction.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0, (int) UserFunctions.dipToPixels(getApplicationContext(), 15),
                    0);
        }
        // Runs last, so the banner uses the settings and title already loaded above.
        showTitleBelow();
    }

    public void setGeneral()
    {
        // Mode 0 is MODE_PRIVATE. Every method that reads the "SETTINGS" file sees the same
        // values.
        settings = getSharedPreferences("SETTINGS", 0);
        // A normal header gets its colors applied. Without one, the action bar is overlaid and
        // made fully transparent, and setBackground then pads the content down by headerHeight.
        showHeader = settings.getBoolean("showheader",false);
        if (showHeader) {
            UserFunctions.setHeaderColors(getApplicationContext(),getActionBar());
        }
        else
        {
            this.getTheme().applyStyle(R.style.ConOver, true);
            // requestFeature must come before setContentView, which is why setupView calls
            // setGeneral first.
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Database used for the user and company records, here and in both request tasks.
        db = new DatabaseHandler(getApplicationContext());

        UserFunctions.setHeader(getApplicationContext(),findViewById(android.R.id.content).getRootView());

        UserFunctions.setBackButton(getApplicationContext(),findViewById(android.R.id.content).getRootView());



    }

    public void setBackground()
    {
        // This local ScrollView hides the field back inside this method. The field is assigned
        // separately a few lines below.
        ScrollView back = (ScrollView) findViewById(R.id.scroll);
        back.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
        if (!showHeader) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // The header takes 1/heightheader of the screen height. For example, a 1920 px screen
            // with heightheader 8 gives 240 px of top padding.
            headerHeight = size.y / settings.getInt("heightheader", 0);

            back.setPadding(0, headerHeight, 0, 0);
        }

        this.back = (LinearLayout) findViewById(R.id.back);

        // A background image URL makes the scroll view use R.color.trans, and the image is
        // downloaded on the thread pool, then set on the field back.
        if (!settings.getString("generalbackgroundimage",null).equals("")) {
            back.setBackgroundColor(getResources().getColor(R.color.trans));
            AttemptBackground task = new AttemptBackground();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        if (!settings.getString("textbackgroundcolor",null).equals("")) {
            LinearLayout text = (LinearLayout) findViewById(R.id.subscreen);
            text.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
        }

        // Adds the header logo to the root before showButton adds the floating button. Later
        // children of a RelativeLayout are drawn on top.
        showHeaderLogo();

    }

    /**
     * Styles the title banner (id titlebelow) from the "showtitlebelow…" settings, or hides it.
     * Each of these strings must parse as shown, or parseInt throws.
     */
    public void showTitleBelow()
    {
        TextView subtitle = (TextView) findViewById(R.id.titlebelow);

        if (showTitleBelow) {

            if (!settings.getString("showtitlebelowfont",null).equals("")) {

                File file = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));
                if (file.exists() && settings.getString("showtitlebelowfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
                    Typeface myTypeface = Typeface.createFromFile(file);
                    subtitle.setTypeface(myTypeface);
                }
            }
            // A size of 0 or less hides the banner. It is still styled, but stays hidden.
            if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
                // Font size is in sp, for example "18".
                subtitle.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
            }
            else
            {
                subtitle.setVisibility(View.GONE);
            }

            subtitle.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));

            GradientDrawable.Orientation orientation;
            // "1" gives a left-to-right gradient. Any other value gives top-to-bottom.
            if (settings.getString("showtitlebelowgradient", null).equals("1"))
                orientation = GradientDrawable.Orientation.LEFT_RIGHT;
            else
                orientation = GradientDrawable.Orientation.TOP_BOTTOM;

            // Each color is parsed as hex RGB, and 0xff000000 is added to make it opaque. For
            // example, "336699" becomes 0xff336699.
            GradientDrawable g = new GradientDrawable(orientation, new int[]{Integer.parseInt(settings.getString("showtitlebelowback", null), 16) + 0xff000000, Integer.parseInt(settings.getString("showtitlebelowback1", null), 16) + 0xff000000});

            // The value "00000000" replaces the gradient with two zero colors, so the banner has
            // no fill.
            if (settings.getString("showtitlebelowback", null) != null && settings.getString("showtitlebelowback", null).equals("00000000"))
                g = new GradientDrawable(orientation, new int[]{0, 0});

            // "1" rounds the corners with a 10 px radius.
            if (settings.getString("showtitlebelowcorner", null).equals("1"))
                g.setCornerRadius(10);
            // Border width in px and border color, which is made opaque the same way as the fill.
            g.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16) + 0xff000000);

            // 0, 1 and 2 give left, center and right alignment. Any other value keeps the view's
            // default gravity.
            if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0)
                subtitle.setGravity(Gravity.LEFT);
            if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1)
                subtitle.setGravity(Gravity.CENTER);
            if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2)
                subtitle.setGravity(Gravity.RIGHT);

            // Side margins are 10dp plus "submenumarginleftright" dp. For example, 5 gives 15dp on
            // each side. Top and bottom margins are a fixed 20dp.
            int paddingdp = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 + settings.getInt("submenumarginleftright", 0)));
            int paddingdp1 = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 + settings.getInt("submenumarginleftright", 0)));
            int paddingdp2 = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params1.setMargins(paddingdp, paddingdp2, paddingdp1, paddingdp2);

            subtitle.setLayoutParams(params1);


            UserFunctions.setBg(subtitle, g);

            // title here is the String field holding the item's Title, not the TextView local to
            // setupView.
            subtitle.setText(title);

            // Shown only when the font size is positive, which matches the check above.
            if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0) subtitle.setVisibility(View.VISIBLE);
        }
        else
        {
            subtitle.setVisibility(View.GONE);
        }
    }

    /**
     * Pads the action bar home icon by percentages of the screen width and adds a full-width logo
     * image to the top of the root layout.
     */
    public void showHeaderLogo()
    {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // All four paddings are percentages of the screen width, top and bottom included. For
        // example, a 1080 px width with 5 gives 54 px.
        int left =  size.x  * settings.getInt("headerpaddingleft", 0) / 100;
        int top = size.x  * settings.getInt("headerpaddingtop", 0) / 100;
        int right = size.x  * settings.getInt("headerpaddingright", 0) / 100;
        int bottom = size.x  * settings.getInt("headerpaddingbottom", 0) / 100;

        // android.R.id.home is the action bar's home icon view.
        ImageView image = (ImageView) findViewById(android.R.id.home);
        image.setPadding(left,top,right,bottom);

        _root = (ViewGroup) findViewById(R.id.root);
        _view = new ImageView(this);

        String url = settings.getString("logoheader", null);

        width = size.x;
        height = size.y;
        RelativeLayout.LayoutParams lFrameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        lFrameParams.leftMargin = 0;
        // Unlike the padding, this margin uses the raw setting minus 14 px. For example, 20 gives
        // 6.
        lFrameParams.topMargin = settings.getInt("headerpaddingtop", 0) - 14;

        _view.setAdjustViewBounds(true);
        _view.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The color comes from UserFunctions.getColor(null), whatever that returns for no value.
        _view.setBackgroundColor(UserFunctions.getColor(null));

        ImageLoader imageLoader = new ImageLoader(getApplicationContext());
        imageLoader.DisplayImage(url, _view);

        _view.setLayoutParams(lFrameParams);
        _root.addView(_view);
    }

    /**
     * Adds the floating accept button as a square, one fifth of the screen width, near the right
     * edge. It shows either a downloaded image or a drawn shape with the ok icon.
     */
    public void showButton()
    {
        _root = (ViewGroup) findViewById(R.id.root);
        _view = new ImageView(this);


        SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
        // A non-empty "flybuttonimageok" selects the image path. The string must not be null, or
        // equals fails.
        String fileName = settings.getString("flybuttonimageok", null);

        boolean icon = false;
        if (!fileName.equals(""))
            icon = true;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        width = size.x;
        height = size.y;
        // For example, on a 1080 px wide screen the button is 216 by 216 px, and its left margin
        // is 1080 - 216 - 15 = 849.
        RelativeLayout.LayoutParams lFrameParams = new RelativeLayout.LayoutParams(width / 5, width / 5);

        _view.setPadding(15, 15, 15, 15);

        lFrameParams.leftMargin = width - width / 5 - 15;
        // Vertical position is a percentage of the screen height. For example, 60 on a 1920 px
        // screen gives 1152 px.
        lFrameParams.topMargin = size.y * UserFunctions.getFlyButtonHeight(getApplicationContext()) / 100;
        // Negative right and bottom margins let the button keep its full size when its left or top
        // margin brings it to the edge of the RelativeLayout.
        lFrameParams.bottomMargin = -250;
        lFrameParams.rightMargin = -width / 5;

        if (icon)
        {
            _view.setBackgroundColor(UserFunctions.getColor(null));

            String url = UserFunctions.getUrl(fileName);
            ImageLoaderColor imageLoader = new ImageLoaderColor(getApplicationContext());
            // The icon is tinted with "flybuttoncoloricon" when set, and left untinted otherwise.
            if (!settings.getString("flybuttoncoloricon",null).equals(""))
                imageLoader.DisplayImage(url,_view,settings.getString("flybuttoncoloricon",null));
            else
                imageLoader.DisplayImage(url,_view,null);

        }
        else {
            // Without an image, the button is a shape with configured corner radius, fill and
            // border. The ic_ok icon is tinted with the icon color using SRC_ATOP.
            GradientDrawable g = new GradientDrawable();
            g.setCornerRadius(Integer.parseInt(settings.getString("flybuttoncorner", null)));
            g.setColor(UserFunctions.getColor(settings.getString("flybuttoncolor", null)));
            g.setStroke(Integer.parseInt(settings.getString("flybuttonborder", null)), UserFunctions.getColor(settings.getString("flybuttonbordercolor", null)));

            UserFunctions.setBg(_view, g);

            Drawable image = getResources().getDrawable(R.drawable.ic_ok);
            image.setColorFilter(UserFunctions.getColor(settings.getString("flybuttoncoloricon",null)), PorterDuff.Mode.SRC_ATOP);
            _view.setImageDrawable(image);
        }
        // onTouch calls sendMessage for tag "1" on a tap.
        _view.setTag("1");
        _view.setLayoutParams(lFrameParams);
        _view.setOnTouchListener(this);
        _root.addView(_view);
    }

    /**
     * Same as showButton, but builds the delete button. It uses "flybuttonimagedelete" and
     * ic_delete, and onTouch calls deleteReview for its tag "2".
     */
    public void showButton1()
    {
        _root = (ViewGroup) findViewById(R.id.root);
        _view = new ImageView(this);


        SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
        String fileName = settings.getString("flybuttonimagedelete", null);

        boolean icon = false;
        if (!fileName.equals(""))
            icon = true;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        width = size.x;
        height = size.y;
        RelativeLayout.LayoutParams lFrameParams = new RelativeLayout.LayoutParams(width / 5, width / 5);

        _view.setPadding(15, 15, 15, 15);

        lFrameParams.leftMargin = width - width / 5 - 15;
        // Placed one button height plus 15 px below the accept button. For example, with width
        // 1080 it sits 216 + 15 = 231 px lower.
        lFrameParams.topMargin = size.y * UserFunctions.getFlyButtonHeight(getApplicationContext()) / 100 + width / 5 + 15;
        lFrameParams.bottomMargin = -250;
        lFrameParams.rightMargin = -width / 5;

        if (icon)
        {
            _view.setBackgroundColor(UserFunctions.getColor(null));

            String url = UserFunctions.getUrl(fileName);
            ImageLoaderColor imageLoader = new ImageLoaderColor(getApplicationContext());
            if (!settings.getString("flybuttoncoloricon",null).equals(""))
                imageLoader.DisplayImage(url,_view,settings.getString("flybuttoncoloricon",null));
            else
                imageLoader.DisplayImage(url,_view,null);

        }
        else {
            GradientDrawable g = new GradientDrawable();
            g.setCornerRadius(Integer.parseInt(settings.getString("flybuttoncorner", null)));
            g.setColor(UserFunctions.getColor(settings.getString("flybuttoncolor", null)));
            g.setStroke(Integer.parseInt(settings.getString("flybuttonborder", null)), UserFunctions.getColor(settings.getString("flybuttonbordercolor", null)));

            UserFunctions.setBg(_view, g);

            Drawable image = getResources().getDrawable(R.drawable.ic_delete);
            image.setColorFilter(UserFunctions.getColor(settings.getString("flybuttoncoloricon",null)), PorterDuff.Mode.SRC_ATOP);
            _view.setImageDrawable(image);
        }
        _view.setTag("2");
        _view.setLayoutParams(lFrameParams);
        _view.setOnTouchListener(this);
        _root.addView(_view);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw screen coordinates are used so the values do not change as the button itself moves.
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // Stores how far the finger is from the button's margins. For example, a press at
                // X 900 on a button with leftMargin 849 gives _xDelta 51.
                _xDelta = X - lParams.leftMargin;
                _yDelta = Y - lParams.topMargin;

                _xOld = X;
                _yOld =  Y;
                break;
            case MotionEvent.ACTION_UP:

                // The tap test uses width/80 as its threshold. On a 1080 px screen that is 13, so
                // a release within 12 px of the press on both axes counts as a tap.
                int xx =  _xOld - X;
                int yy =  _yOld - Y;

                // a release close to the press point counts as a tap
                if (xx < width / 80 && yy < width / 80 && xx > -(width / 80) && yy > -(width / 80)) {

                    if (view.getTag().toString().equals("1"))
                        sendMessage();

                    if (view.getTag().toString().equals("2"))
                        deleteReview();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // The root's parent must be a LinearLayout, or this cast fails. The root's margins
                // set the drag bounds.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) _root.getLayoutParams();

                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) view.getLayoutParams();
                int left = X - _xDelta;
                // Horizontal bounds, with root margins of 0 on a 1080 px screen: left stays
                // between 0 and 1080 - 216 = 864.
                if (left < -(layoutParams.leftMargin)) left = -(layoutParams.leftMargin);
                if (left > width - width / 5 - (layoutParams.leftMargin)) left = width - width / 5 - (layoutParams.leftMargin);
                int top = Y - _yDelta;
                if (top < -(layoutParams.topMargin)) top = -(layoutParams.topMargin);
                // Lowest allowed top leaves room for the button, twice the root's bottom margin,
                // the header padding and 40 px. For example, 1920 - 216 - 0 - 240 - 40 = 1424.
                if (top > height - width / 5 - (layoutParams.bottomMargin) * 2 - headerHeight - 40) top = height - width / 5 - (layoutParams.bottomMargin) * 2 - headerHeight - 40;
                layoutParams1.leftMargin = left;
                layoutParams1.topMargin = top;
                // Large negative right and bottom margins keep the RelativeLayout from shrinking
                // the button near the edges.
                layoutParams1.rightMargin = -250;
                layoutParams1.bottomMargin = -250;
                view.setLayoutParams(layoutParams1);
                break;
        }
        _root.invalidate();
        // Returning true consumes ACTION_DOWN, so the MOVE and UP events of the same gesture keep
        // coming here.
        return true;
    }

    /**
     * Asks for confirmation. Only the delete button starts AttemptDeleteReview, and cancel just
     * closes the dialog.
     */
    public void deleteReview()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ReviewActivity.this);
        builder.setTitle(getResources().getString(R.string.info));
        builder.setMessage(getResources().getString(R.string.suredelete));
        builder.setPositiveButton(R.string.delete,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                AttemptDeleteReview d = new AttemptDeleteReview();
                d.execute();
            }
        });

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        builder.show();
    }

    /**
     * Accept dialog with a remarks field. Both the positive and the neutral button start
     * AttemptAccept, and each first sets accept. Cancel sends nothing.
     */
    public void sendMessage()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ReviewActivity.this);
        builder.setTitle(getResources().getString(R.string.info));

        // A new EditText is made for each dialog and stored in the field, so AttemptAccept reads
        // the remarks from the dialog that started it.
        input = new EditText(this);
        input.setHint(getResources().getString(R.string.remarks));

        builder.setView(input);

        builder.setMessage(getResources().getString(R.string.reviewaccept));
        builder.setPositiveButton(R.string.saldo_yes_confirm,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Set before execute, so the task sees the chosen decision.
                accept = true;
                AttemptAccept d = new AttemptAccept();
                d.execute();
            }
        });

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });


        builder.setNeutralButton(R.string.saldo_no_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // The neutral button sends the same request with accept false.
                accept = false;
                AttemptAccept d = new AttemptAccept();
                d.execute();
            }
        });

        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Only admins get the delete menu. Everyone still gets the colorized home arrow.
        HashMap<String,String> user = db.getUserDetails();
        if (user.get("isadmin").toString().equals("true")) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.deleteonly, menu);
        }
        MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        switch (mi.getItemId()) {
            case android.R.id.home:
                // Going back with the home arrow reports RESULT_OK and closes without a transition
                // animation.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(0, 0);
                return true;
            case R.id.delete:
                deleteReview();
                return true;
            default:
                return super.onOptionsItemSelected((mi));
        }

    }


    /**
     * Downloads the general background image off the UI thread and applies it to the field back.
     */
    class AttemptBackground extends AsyncTask<String, String, Drawable> {

        boolean failure = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Drawable doInBackground(String... args) {

            SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
            String url = settings.getString("generalbackgroundimage", null);

            try {
                return UserFunctions.drawableFromUrl(url);
            }
            catch (IOException e) {
                // A failed download returns null. onPostExecute then sets a null background, which
                // removes any background on back.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Drawable d) {
            // setBackground exists only from API 16 (Jelly Bean). Older versions use
            // setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
                back.setBackgroundDrawable(d);
            else
                back.setBackground(d);
        }
    }

    /**
     * Sends the delete request. It returns the server's ErrorCode, "ERR1000" when the reply cannot
     * be read as JSON with that code, or null when the parser returned no JSON.
     */
    class AttemptDeleteReview extends AsyncTask<String, String, String> {

        boolean failure = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ReviewActivity.this);
            pDialog.setMessage(getResources().getString(R.string.save_status));
            pDialog.setIndeterminate(false);
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            HashMap<String,String> user = db.getUserDetails();

            // The user's "companyid" selects the company record, and that record's "id" is sent as
            // parcid.
            HashMap<String,String> comp = db.getParcWithId(user.get("companyid"));

            int success;
            try {

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("userid", user.get("id").toString()));
                params.add(new BasicNameValuePair("parcid", comp.get("id").toString()));


                // reviewId comes from the item's "Id" in setupView.
                params.add(new BasicNameValuePair("reviewid", reviewId));
                params.add(new BasicNameValuePair("language", user.get("lang").toString()));

                JSONObject json = jsonParser.makeHttpRequest(LIST_URLDELETE,
                        "GET", params);

                if (json != null) {
                    // getString throws JSONException when the reply has no ErrorCode. The catch
                    // below turns that into "ERR1000".
                    String res = json.getString("ErrorCode");
                    success = 0;
                    if (res.equals("0"))
                        success = 0;
                    return res;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return "ERR1000";
            }

            // Reached only when the parser returned null. onPostExecute treats this as a server or
            // connection problem.
            return null;

        }

        @Override
        protected void onPostExecute(String errorCode) {
            // dismiss the dialog once message deleted
            pDialog.dismiss();

            // "0" closes the screen and sets ListActivity.add. "ERR1000" shows a toast. Any other
            // code only dismisses the dialog and shows nothing.
            if (errorCode != null){
                if (errorCode.equals("0"))
                {
                    ListActivity.add = true;
                    finish();
                    overridePendingTransition(0, 0);
                }
                else if (errorCode.equals("ERR1000"))
                {
                    Toast toast = Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(
                                    R.string.ERR1000),
                            Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
            }
            else
            {
                // A null result gives "no server" when the device reports it is online, and "no
                // internet" otherwise. Both toasts appear near the top of the screen.
                if (UserFunctions.isOnline(getApplicationContext())) {
                    Toast toast = Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(
                                    R.string.no_server),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                }
                else
                {
                    Toast toast = Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(
                                    R.string.no_internet),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                }
            }
        }
    }

    /**
     * Sends the accept or reject decision with the typed remarks. Its result codes are the same as
     * AttemptDeleteReview.
     */
    class AttemptAccept extends AsyncTask<String, String, String> {

        boolean failure = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the same shared pDialog field as the delete task.
            pDialog = new ProgressDialog(ReviewActivity.this);
            pDialog.setMessage(getResources().getString(R.string.save_status));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            HashMap<String,String> user = db.getUserDetails();

            HashMap<String,String> comp = db.getParcWithId(user.get("companyid"));

            int success;
            try {

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("userid", user.get("id").toString()));
                params.add(new BasicNameValuePair("parcid", comp.get("id").toString()));
                params.add(new BasicNameValuePair("reviewid", reviewId));
                params.add(new BasicNameValuePair("language", user.get("lang").toString()));
                // Sent as the text "true" or "false".
                params.add(new BasicNameValuePair("accept", accept + ""));
                // The remarks typed in the dialog. This is an empty string when the user typed
                // nothing.
                params.add(new BasicNameValuePair("react", input.getText().toString()));
                JSONObject json = jsonParser.makeHttpRequest(LIST_URLACCEPT,
                        "GET", params);

                if (json != null) {
                    String res = json.getString("ErrorCode");
                    success = 0;
                    if (res.equals("0"))
                        success = 0;
                    return res;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return "ERR1000";
            }

            return null;

        }

        @Override
        protected void onPostExecute(String errorCode) {
            // dismiss the dialog once the review is saved
            pDialog.dismiss();

            // Same handling as the delete task. Success sets ListActivity.add and closes the
            // screen.
            if (errorCode != null){
                if (errorCode.equals("0"))
                {
                    ListActivity.add = true;
                    finish();
                    overridePendingTransition(0, 0);
                }
                else if (errorCode.equals("ERR1000"))
                {
                    Toast toast = Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(
                                    R.string.ERR1000),
                            Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
            }
            else
            {
                if (UserFunctions.isOnline(getApplicationContext())) {
                    Toast toast = Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(
                                    R.string.no_server),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                }
                else
                {
                    Toast toast = Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(
                                    R.string.no_internet),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                }
            }
        }
    }
}
