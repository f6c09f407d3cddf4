/*
 * Shows one menu product and edits the order built around it. setupView fills the screen from the
 * intent extras and from ListMenuSubItemsActivity.itemselected. The plus, minus, delete and option
 * controls change the shared ListMenuSubItemsActivity.orderList through addItemToOrder, subItem
 * and deleteItem. Each change recomputes the shared totalcost as the line total minus the
 * promotion discount (getTotalAction) minus the company percentage (getNormalAction), saves it to
 * the "order" preferences and redraws updateOrderOverview. The order dialog leads through
 * showAlert, showAlert2 and checkSaldo to AttemptReact, which sends the order, or to
 * AttemptLoadTableOrder, which feeds setupPayList. Fields such as tax, ordercost, totavsaldo and
 * orderrest carry values between these steps, so call order matters.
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
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.AttemptButtonBackground;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements View.OnTouchListener so that it can drag the floating order button that
 * showButton adds. onTouch moves that button and turns a short tap into clickOrder.
 */
public class ProductActivity extends Activity implements View.OnTouchListener {

    /**
     * Product fields arrive here as intent extras. setupView and the edit menu call toString on
     * each value they read, so every key they use must be present, even if its value is empty.
     */
    Bundle extras;
    /**
     * This is the product shown on the screen. It is the same map object as
     * ListMenuSubItemsActivity.itemselected, not a copy, so changes to its Ordered count are
     * visible there too. New order lines are created as copies of this map.
     */
    HashMap<String,Object> item;
    Button actionBtn;
    /**
     * This is the offset between the finger's raw position and the floating button's margins,
     * recorded on ACTION_DOWN. ACTION_MOVE uses it to keep the grabbed point under the finger.
     * _xOld and _yOld keep the down position for the tap test on ACTION_UP.
     */
    private int _xDelta;
    private int _yDelta;
    private int _xOld;
    private int _yOld;
    TextView price;
    TextView v;
    AlertDialog dialog;
    ScrollView sc;
    /**
     * Number of units over all order lines whose Ordered is positive. updateOrderOverview and
     * setupOrderList rebuild it, and delivery cost is only added when it is above zero.
     */
    int total = 0;
    /**
     * Net order amount used as the saldo base. setupOrderList sets it and setupPayList reads it.
     * Because it is static, every instance of the activity shares one value.
     */
    static float totalforsaldo;
    private Menu menu;
    LinearLayout overview;
    LinearLayout vi;
    String title;
    /**
     * Sum of the order line totals before any discount, set while setupOrderList runs. checkSaldo
     * caps saldo use against it. setupPayList later replaces it with the shared net total.
     */
    double ordercost;
    DatabaseHandler db;
    JSONParser jsonParser = new JSONParser();
    SharedPreferences settings;
    public ImageLoader imageLoader;
    double minAmount;
    boolean methodcontant;
    boolean methodideal;
    String remarks;
    boolean paid;
    boolean payrequest;
    /**
     * These three static values are the results of the latest getTotalAction run. action is the
     * promotion discount, actionprice is the summed promotion prices, and actionrules holds one
     * text line per discounted promotion. Readers such as updateOrderOverview and setupOrderList
     * depend on a getTotalAction call having happened just before they run.
     */
    static double action;
    static double actionprice;
    static String actionrules;
    String DELETE_URL = UserFunctions.getWebserviceUrl("GetDeleteProduct");
    double normalaction = 0;
    /**
     * Company percentage discount as last returned by getNormalAction. It is refreshed before each
     * overview and before each order list is built.
     */
    double normalac;
    /**
     * Holds the string "true" or "false" depending on which button the user pressed in the saldo
     * dialog of checkSaldo.
     */
    String saldocheck;

    int width;
    int height;
    Boolean showHeader = true;
    Boolean showTitleBelow = true;
    /**
     * Extra height subtracted from the floating button's lower drag limit in onTouch.
     */
    int h;
    double sub1;
    double sub2;
    /**
     * Tax summed per order line in setupOrderList. setupPayList subtracts it from the order total
     * to show a net amount.
     */
    double tax;
    /**
     * Saldo amount the user accepted in checkSaldo. It is reset to 0 when the user declines, and
     * setupPayList subtracts it from the amount to pay.
     */
    Double totavsaldo;
    /**
     * Sum of the prices of table orders that are confirmed but not yet closed.
     * AttemptLoadTableOrder adds to it, and setupPayList shows it as the amount still to pay.
     */
    double orderrest;
    ProgressDialog pDialog;
    LinearLayout sub;
    /**
     * _root is the R.id.list layout that receives the header image and the floating button. _view
     * holds the button's icon _im and its price label pr, and setCustomTitle keeps pr's text up to
     * date.
     */
    ViewGroup _root;
    ImageView _im;
    RelativeLayout _view;
    TextView pr;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All screen building happens in setupView. onCreate only hands over to it.
        setupView();
    }

    /**
     * Builds the product screen. setGeneral has to run before setContentView because it may call
     * requestFeature, which Android only accepts before content is set. Every later step looks
     * views up by id, so it must run after setContentView. The method ends with showTitleBelow,
     * which reads the title field that one of the two branches near the end has just set.
     */
    public void setupView() {
        setGeneral();
        setContentView(R.layout.activity_product);
        setBackground();

        // get product details from intent
        extras = this.getIntent().getExtras();

        // set title below
        showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);

        // retrieve product details
        item = ListMenuSubItemsActivity.itemselected;

        // The root list layout takes the menu background colour. setBackground already styled the
        // scroll view behind it.
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.list);
        rl.setBackgroundColor(UserFunctions.getMenuBackgroundColor(getApplicationContext()));

        // set global font settings
        ImageView image = (ImageView) findViewById(R.id.image);

        // This local title shadows the title field, which is why the field is later written as
        // this.title.
        TextView title = (TextView) findViewById(R.id.title);
        title.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        // A font is loaded from /sdcard/Fonts by file name only when the name is non-empty, the
        // file exists and the name is longer than four characters. Otherwise the default typeface
        // stays. The same test repeats for each label below: tfont for the title, sfont for the
        // description, article and suggestion labels, and pfont for both prices.
        if (!ListMenuSubItemsActivity.tfont.equals("")) {
            File fontFile = new File("/sdcard/Fonts/"+ListMenuSubItemsActivity.tfont);
            if (fontFile.exists()) {
                if (ListMenuSubItemsActivity.tfont.toString().length() > 4) {
                    Typeface typeface = Typeface.createFromFile(fontFile);
                    title.setTypeface(typeface);
                }
            }
        }
        // A size of 0 or less keeps the text size set in the layout. Any positive value replaces
        // it.
        if (ListMenuSubItemsActivity.tsize > 0) {
            title.setTextSize(ListMenuSubItemsActivity.tsize);
        }

        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        if (!ListMenuSubItemsActivity.sfont.equals("")) {
            File fontFile = new File("/sdcard/Fonts/"+ListMenuSubItemsActivity.sfont);
            if (fontFile.exists()) {
                if (ListMenuSubItemsActivity.sfont.toString().length() > 4) {
                    Typeface typeface = Typeface.createFromFile(fontFile);
                    desc.setTypeface(typeface);
                }
            }
        }
        if (ListMenuSubItemsActivity.ssize > 0) {
            desc.setTextSize(ListMenuSubItemsActivity.ssize);
        }

        // price is stored in a field because updateOrderOverview rewrites its text after every
        // order change.
        price = (TextView) findViewById(R.id.price);
        price.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        if (!ListMenuSubItemsActivity.pfont.equals("")) {
            File fontFile = new File("/sdcard/Fonts/"+ListMenuSubItemsActivity.pfont);
            if (fontFile.exists()) {
                if (ListMenuSubItemsActivity.pfont.toString().length() > 4) {
                    Typeface typeface = Typeface.createFromFile(fontFile);
                    price.setTypeface(typeface);
                }
            }
        }
        if (ListMenuSubItemsActivity.psize > 0) {
            price.setTextSize(ListMenuSubItemsActivity.psize);
        }

        TextView priceof = (TextView) findViewById(R.id.priceof);
        priceof.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        // The old price uses the same font and size settings as the current price, so the two look
        // alike when shown side by side.
        if (!ListMenuSubItemsActivity.pfont.equals("")) {
            File fontFile = new File("/sdcard/Fonts/"+ListMenuSubItemsActivity.pfont);
            if (fontFile.exists()) {
                if (ListMenuSubItemsActivity.pfont.toString().length() > 4) {
                    Typeface typeface = Typeface.createFromFile(fontFile);
                    priceof.setTypeface(typeface);
                }
            }
        }
        if (ListMenuSubItemsActivity.psize > 0) {
            priceof.setTextSize(ListMenuSubItemsActivity.psize);
        }

        TextView art = (TextView) findViewById(R.id.art);
        art.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        if (!ListMenuSubItemsActivity.sfont.equals("")) {
            File fontFile = new File("/sdcard/Fonts/"+ListMenuSubItemsActivity.sfont);
            if (fontFile.exists()) {
                if (ListMenuSubItemsActivity.sfont.toString().length() > 4) {
                    Typeface typeface = Typeface.createFromFile(fontFile);
                    art.setTypeface(typeface);
                }
            }
        }
        if (ListMenuSubItemsActivity.ssize > 0) {
            art.setTextSize(ListMenuSubItemsActivity.ssize);
        }

        // The order summary container is kept in a field. updateOrderOverview clears it and fills
        // it again on every change.
        overview = (LinearLayout) findViewById(R.id.overview);
        overview.setTag(100);

        View vi0 = findViewById(R.id.divider);
        View vi1 = findViewById(R.id.divider1);
        View vi2 = findViewById(R.id.divider2);
        // All three dividers take the shared line colour. Their height is
        // ListMenuSubItemsActivity.line, which is used directly as pixels in the layout params.
        vi0.setBackgroundColor(UserFunctions.getColor(ListMenuSubItemsActivity.linecolor));
        vi1.setBackgroundColor(UserFunctions.getColor(ListMenuSubItemsActivity.linecolor));
        vi2.setBackgroundColor(UserFunctions.getColor(ListMenuSubItemsActivity.linecolor));

        // This local variable shadows the height field, which holds the screen height for the
        // floating button.
        int height = ListMenuSubItemsActivity.line;
        LinearLayout.LayoutParams p0 = (LinearLayout.LayoutParams) vi0.getLayoutParams();
        p0.height= height;
        vi0.setLayoutParams(p0);
        LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) vi1.getLayoutParams();
        p1.height= height;
        vi1.setLayoutParams(p1);
        LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) vi2.getLayoutParams();
        p2.height= height;
        vi2.setLayoutParams(p2);

        // The plus and minus buttons take the shared button colours. Clicks reach plusItem and
        // subItem with views that carry no tag, which those methods treat as the product itself.
        Button plus = (Button) findViewById(R.id.button);
        plus.setBackgroundColor(UserFunctions.getColor(ListMenuSubItemsActivity.butback));
        plus.setTextColor(UserFunctions.getColor(ListMenuSubItemsActivity.buttext));

        Button min = (Button) findViewById(R.id.button2);
        min.setBackgroundColor(UserFunctions.getColor(ListMenuSubItemsActivity.butback));
        min.setTextColor(UserFunctions.getColor(ListMenuSubItemsActivity.buttext));

        actionBtn = (Button) findViewById(R.id.actionbutton);
        UserFunctions.styleButton(actionBtn,getApplicationContext());
        // hide min button if options are available
        if (item.get("Options").equals("true")) {
            min.setVisibility(View.GONE);
        }

        // set background color for button
        new AttemptButtonBackground(actionBtn,getApplicationContext()).execute();

        // Outside order mode, or while the shared total is exactly 0, the order button and summary
        // are hidden and the product view gets 50 dp of top padding instead. updateOrderOverview
        // sets their visibility again just below, from the recomputed total or the product's
        // Ordered count.
        if (!CompanyActivity.order || ListMenuSubItemsActivity.totalcost == 0) {
            actionBtn.setVisibility(View.GONE);
            overview.setVisibility(View.GONE);
            LinearLayout prodview = (LinearLayout) findViewById(R.id.prodview);
            prodview.setPadding(
                    prodview.getPaddingLeft(),
                    (int) UserFunctions.dipToPixels(getApplicationContext(), 50),
                    prodview.getPaddingRight(),
                    prodview.getPaddingBottom());
        }

        // update order overview
        ListMenuSubItemsActivity.totalcost = getTotalCost() - getTotalAction() - getNormalAction();
        // The shared totalcost is recomputed just before this call from the current order lines,
        // promotions and company discount. updateOrderOverview then redraws the summary from those
        // values.
        updateOrderOverview();

        // set order button
        actionBtn.setText(CompanyActivity.companyHash.get("Buttontitle").toString());
        // The order button opens the same order dialog as the floating button and the
        // action_settings menu item.
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOrder();
            }
        });

        // For every extra below, a blank value or the literal text "null" counts as missing.
        // toString is called on each one, so the keys title, desc, number, artnr, priceof, price,
        // ordered, photo and headphoto must all be in the intent.
        if (!extras.get("title").toString().equals("") && (!extras.get("title").toString().equals("null"))) {
            title.setText(extras.get("title").toString());
        } else {
            title.setVisibility(View.GONE);
        }
        if (!extras.get("desc").toString().equals("") && (!extras.get("desc").toString().equals("null"))) {
            desc.setText(extras.get("desc").toString());
        } else {
            desc.setVisibility(View.GONE);
            // With no description, the divider below it is hidden as well, so no empty separator
            // is left.
            vi1.setVisibility(View.GONE);
        }
        // A number that cannot be parsed is logged and leaves prodnumber at 0, which hides the
        // count.
        int prodnumber = 0;
        if (!extras.get("number").toString().equals("") && (!extras.get("number").toString().equals("null"))) {
            try {
                prodnumber = Integer.parseInt(extras.get("number").toString());
            } catch (NumberFormatException nfe){
                System.out.println("Could not parse "+nfe);
            }
            // Only counts of 2 or more are shown. A count of 1, 0 or an unparsable value leaves
            // the article label empty at this point.
            if (prodnumber>=2) {
                art.setText(getResources().getString(R.string.number)+ ": "+extras.get("number").toString());
            }
        }
        // The article number is appended after a line break, so the label can show the count, the
        // article number, or both.
        if (!extras.get("artnr").toString().equals("") && (!extras.get("artnr").toString().equals("null"))) {
            art.setText(art.getText()+ "\n"+getResources().getString(R.string.artnr)+": "+extras.get("artnr").toString());
        }
        // The article label and its divider are hidden when there is neither a count of at least 2
        // nor an article number.
        if (((prodnumber<2 || extras.get("number").toString().equals(""))) && (extras.get("artnr").toString().equals("") || extras.get("artnr").toString().equals("null"))) {
            art.setVisibility(View.GONE);
            vi2.setVisibility(View.GONE);
        }

        // The struck-through old price appears only when Numberaction is "1", the single-product
        // promotion kind that getTotalAction also prices per unit. The paint flags are taken from
        // the price view and the strike-through flag is added to them.
        if (!extras.get("priceof").toString().equals("") && (!extras.get("priceof").toString().equals("null")) && item.get("Numberaction").toString().equals("1")) {
            priceof.setText(settings.getString("valuta", "")+" "+extras.get("priceof").toString());
            priceof.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            priceof.setVisibility(View.GONE);
        }

        DecimalFormat f = new DecimalFormat("0.00");
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator(',');
        // Commas are turned into dots before parsing, so "3,5" and "3.5" both read as 3.5, shown
        // with two decimals by the "0.00" pattern. Float.parseFloat throws on any other text, so
        // price must be numeric whenever it is present.
        if (!extras.get("price").toString().equals("") && (!extras.get("price").toString().equals("null"))) {
            Float pr = Float.parseFloat(extras.get("price").toString().replace(',', '.'));

            if (Integer.parseInt(extras.get("ordered").toString()) > 0) {
                price.setText(settings.getString("valuta", "")+" "+f.format(pr));
            } else {
                price.setText(settings.getString("valuta", "")+" "+f.format(pr));
            }
        } else {
            price.setVisibility(View.GONE);
        }

        // A product photo is used as given. Only when it is missing does the header photo act as a
        // fallback image.
        if (!extras.get("photo").toString().equals("") && (!extras.get("photo").toString().equals("null"))) {
            String urls = extras.get("photo").toString();
            imageLoader = new ImageLoader(getApplicationContext());
            imageLoader.DisplayImage(urls, image);
        } else {
            if (!extras.get("headphoto").toString().equals("null") && (!extras.get("headphoto").toString().equals(""))) {
                String urls = "";
                // A header photo containing "http" or "www" is used as a full address. Anything
                // else is passed to UserFunctions.getUrl to build one.
                if (extras.get("headphoto").toString().toLowerCase().contains("http") || extras.get("headphoto").toString().toLowerCase().contains("www")) {
                    urls = extras.get("headphoto").toString();
                } else {
                    urls = UserFunctions.getUrl(extras.get("headphoto").toString());
                }
                imageLoader = new ImageLoader(getApplicationContext());
                imageLoader.DisplayImage(urls, image);
                // The suggestion label is shown only with the fallback header photo. Its size is
                // two points below the description size.
                TextView sug = (TextView) findViewById(R.id.suggestive);
                sug.setTextColor(UserFunctions.getColor(ListMenuSubItemsActivity.scolor));
                if (!ListMenuSubItemsActivity.sfont.equals("")) {
                    File fontFile = new File("/sdcard/Fonts/"+ListMenuSubItemsActivity.sfont);
                    if (fontFile.exists()) {
                        if (ListMenuSubItemsActivity.sfont.toString().length() > 4) {
                            Typeface typeface = Typeface.createFromFile(fontFile);
                            sug.setTypeface(typeface);
                        }
                    }
                }
                if (ListMenuSubItemsActivity.ssize > 0) {
                    sug.setTextSize(ListMenuSubItemsActivity.ssize-2);
                }
            } else {
                // With no photo of either kind, the image and the suggestion label are both
                // removed from the layout.
                image.setVisibility(View.GONE);
                TextView sug = (TextView) findViewById(R.id.suggestive);
                sug.setVisibility(View.GONE);
            }
        }

        // Outside order mode there is nothing to add or remove, so plus and minus disappear. The
        // title goes to the action bar unless it is shown below the header.
        if (!CompanyActivity.order) {
            plus.setVisibility(View.GONE);
            min.setVisibility(View.GONE);
            // The field is set here because showTitleBelow, called at the end, writes this.title
            // into the title band.
            this.title = extras.get("title").toString();
            if (!showTitleBelow) {
                setTitle(this.title);
            } else {
                setTitle("");
            }
        } else {
            // In order mode setCustomTitle sets the title field and the action bar title from the
            // product's Title.
            setCustomTitle();
        }

        RelativeLayout orderLayout = (RelativeLayout) findViewById(R.id.order);

        // A text background colour gets every text block 15 dp of side padding, so text does not
        // touch the coloured edge. textbackgroundcolor must exist in SETTINGS because its value is
        // dereferenced.
        if (!settings.getString("textbackgroundcolor", null).equals("")) {
            title.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0, (int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0);
            price.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0, (int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0);
            priceof.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0, (int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0);
            art.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0, (int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0);
            desc.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0, (int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0);
            overview.setPadding(
                    (int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0,
                    (int) UserFunctions.dipToPixels(getApplicationContext(), 15), (int) UserFunctions.dipToPixels(getApplicationContext(), 15));
            orderLayout.setPadding(
                    (int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0,
                    (int) UserFunctions.dipToPixels(getApplicationContext(), 15), 0);
        }

        // This runs last so that the title field has already been filled by one of the two
        // branches above.
        showTitleBelow();

    }

    /**
     * Loads SETTINGS and prepares the window. Without a header, the ConOver style and
     * FEATURE_ACTION_BAR_OVERLAY let the content run under a transparent action bar.
     * requestFeature must come before setContentView, which is why setupView calls this method
     * first.
     */
    public void setGeneral() {
        settings = getSharedPreferences("SETTINGS", 0);
        showHeader = settings.getBoolean("showheader", false);

        if (showHeader) {
            UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
        } else {
            getTheme().applyStyle(R.style.ConOver, true);
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            // Both the main and the stacked action bar backgrounds are made transparent, so the
            // overlay bar does not cover the header.
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        }
        // The up arrow is handled in onOptionsItemSelected under android.R.id.home, which finishes
        // with RESULT_OK.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // database handler
        db = new DatabaseHandler(getApplicationContext());

        // set header image
        UserFunctions.setHeader(getApplicationContext(),findViewById(android.R.id.content).getRootView());

        // set back button
        UserFunctions.setBackButton(getApplicationContext(),findViewById(android.R.id.content).getRootView());
    }

    /**
     * Sets the scroll view's background and top gap, the text panel colour, and then adds the
     * header logo.
     */
    public void setBackground() {
        // set background image
        ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
        // This colour is replaced just below by either the shared background drawable or the menu
        // background colour.
        scroll.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
        // Without a header, the content starts below a gap equal to the screen height divided by
        // heightheader. For example, a 1920 px screen with heightheader 8 gives 240 px.
        // heightheader must be non-zero here, because integer division by 0 throws.
        if (!showHeader) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            scroll.setPadding(0,size.y/settings.getInt("heightheader",0),0,0);
        }

        // A background image prepared by ListMenuSubItemsActivity takes precedence over the plain
        // colour.
        if (ListMenuSubItemsActivity.backgroundimagedraw != null) {
            scroll.setBackgroundDrawable(ListMenuSubItemsActivity.backgroundimagedraw);
        } else {
            scroll.setBackgroundColor(UserFunctions.getMenuBackgroundColor(getApplicationContext()));
        }

        // The subscreen panel gets its own colour only when textbackgroundcolor is non-empty.
        // setupView adds matching padding under the same condition.
        if (!settings.getString("textbackgroundcolor", null).equals("")) {
            sub = (LinearLayout) findViewById(R.id.subscreen);
            sub.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
        }

        // show header logo
        showHeaderLogo();
    }

    /**
     * Styles the title band under the header from the showtitlebelow settings, or hides it. When
     * showTitleBelow is true, every showtitlebelow key read with a null default is dereferenced or
     * parsed, so all of them must exist.
     */
    public void showTitleBelow() {
        v = (TextView) findViewById(R.id.titlebelow);
        if (showTitleBelow) {
            if (!settings.getString("showtitlebelowfont", null).equals("")) {
                File fontFile = new File("/sdcard/Fonts/"+settings.getString("showtitlebelowfont", null));
                if (fontFile.exists()) {
                    // Besides the checks used in setupView, this font also requires
                    // UserFunctions.readFilePermission to return true.
                    if (settings.getString("showtitlebelowfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
                        Typeface typeface = Typeface.createFromFile(fontFile);
                        v.setTypeface(typeface);
                    }
                }
            }
            // A font size of 0 or less hides the band. The check at the end makes it visible again
            // only under the same condition.
            if  (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
                v.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
            } else {
                v.setVisibility(View.GONE);
            }
            v.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));

            // The gradient runs top to bottom unless showtitlebelowgradient is "1", which makes it
            // run left to right.
            GradientDrawable.Orientation or = GradientDrawable.Orientation.TOP_BOTTOM;
            if (settings.getString("showtitlebelowgradient", null).equals("1")) {
                or = GradientDrawable.Orientation.LEFT_RIGHT;
            }
            // Both gradient colours are parsed from hexadecimal strings with radix 16 and then
            // offset by the same constant as the border colour below.
            GradientDrawable gd = new GradientDrawable(
                    or,
                    new int[]{
                            Integer.parseInt(settings.getString("showtitlebelowback", null),16)-16777216
                            ,Integer.parseInt(settings.getString("showtitlebelowback1", null),16)-16777216}
            );

            // A background of "00000000" replaces the parsed colours with two zero colour ints,
            // which Android draws as fully transparent.
            if (settings.getString("showtitlebelowback", null)!=null && settings.getString("showtitlebelowback", null).equals("00000000") ) {
                gd = new GradientDrawable(
                        or,
                        new int[]{
                                0,0}
                );
            }

            // Rounded corners are all or nothing: "1" gives a 10 px radius, and any other value
            // keeps square corners.
            if (settings.getString("showtitlebelowcorner", null).equals("1")) {
                gd.setCornerRadius(10);
            }
            // The border width is used as given in pixels. Its colour is parsed the same way as
            // the background colours.
            gd.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null),16)-16777216);
            // Alignment 0, 1 and 2 map to left, centre and right. Any other value keeps the view's
            // current gravity.
            if (Integer.parseInt(settings.getString("showtitlebelowalignment", null))==0) {
                v.setGravity(Gravity.LEFT);
            }
            if (Integer.parseInt(settings.getString("showtitlebelowalignment", null))==1) {
                v.setGravity(Gravity.CENTER);
            }
            if (Integer.parseInt(settings.getString("showtitlebelowalignment", null))==2) {
                v.setGravity(Gravity.RIGHT);
            }
            // The side margin is 10 dp plus submenumarginleftright. For example, a setting of 5
            // gives 15 dp on each side. The top and bottom margins are fixed at 20 dp.
            int sideMargin = Math.round(UserFunctions.dipToPixels(getApplicationContext(),10+settings.getInt("submenumarginleftright",0)));
            int verticalMargin = Math.round(UserFunctions.dipToPixels(getApplicationContext(),20));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(sideMargin, verticalMargin, sideMargin, verticalMargin);
            v.setLayoutParams(layoutParams);
            UserFunctions.setBg(v, gd);

            // The band repeats the product title. setCustomTitle updates it later through the v
            // field.
            v.setText(title);
            if  (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
                v.setVisibility(View.VISIBLE);
            }
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Pads the action bar's home logo and adds a full-width header image on top of the root
     * layout.
     */
    public void showHeaderLogo() {
        // show image header
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // set margin from actionbar id
        int spaceleft = size.x * settings.getInt("headerpaddingleft", 0) / 100;
        // Each of the four logo paddings is that percentage of the screen width, including top and
        // bottom. For example, a width of 1080 with headerpaddingtop 5 gives 54 px.
        int spacetop = size.x * settings.getInt("headerpaddingtop", 0) / 100;
        int spaceright = size.x * settings.getInt("headerpaddingright", 0) / 100;
        int spacebottom = size.x * settings.getInt("headerpaddingbottom", 0) / 100;
        // android.R.id.home is the action bar's logo or up view, which is what receives the
        // padding.
        ImageView logoId = (ImageView) findViewById(android.R.id.home);
        logoId.setPadding(spaceleft,spacetop,spaceright,spacebottom);

        // find root layout
        _root = (ViewGroup) findViewById(R.id.list);

        // create image header
        ImageView headerImage = new ImageView(this);
        // get url image from settings
        String headerurl = settings.getString("logoheader", null);

        // set variables to set header image to device width on first run
        width = size.x;
        // The screen size is kept in the width and height fields. showButton and onTouch use them
        // later for the floating button.
        height = size.y;
        RelativeLayout.LayoutParams headerparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        headerparams.leftMargin = 0;
        // Unlike the logo padding, the top margin uses headerpaddingtop directly as pixels, minus
        // a fixed 14.
        headerparams.topMargin = settings.getInt("headerpaddingtop", 0)-14;

        headerImage.setAdjustViewBounds(true);
        // With adjusted bounds and centre crop, the header fills the width and keeps its aspect
        // ratio.
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerImage.setBackgroundColor(UserFunctions.getColor(null));
        ImageLoader imageLoader = new ImageLoader(getApplicationContext());
        imageLoader.DisplayImage(headerurl, headerImage);

        headerImage.setLayoutParams(headerparams);
        // The header is added after the layout's existing children, so it is drawn on top of them.
        _root.addView(headerImage);
    }

    /**
     * Adds one unit, either of the product on this screen (a view with no tag, from the plus
     * button) or of an order line (the tag is its index in orderList, set by setupOrderList).
     */
    public void plusItem(View sender) {
        // view/add this item or menu item
        HashMap<String,Object> itemplus = new HashMap();
        boolean plusnormalorder = false;
        if (sender.getTag() != null) {
            // The tag is cast to Integer, so only views tagged by setupOrderList with a row index
            // should reach this branch.
            itemplus = ListMenuSubItemsActivity.orderList.get((Integer) sender.getTag());
        } else {
            // no sender, thus product itself will be plussed
            plusnormalorder = true;
            itemplus = item;
        }
        // option available
        // show dialog with options
        if (plusnormalorder == true && item.get("Options").equals("true")) {
            setupOptionList(item);
            return;
        }

        if (itemplus == null) {
            return;
        }

        Double xprice = 0.00;
        // An order line with a non-empty ActionPrice keeps its option surcharge in PriceOptions.
        // Starting from the stored PriceOptions lets addItemToOrder add the same surcharge again.
        if (!plusnormalorder && !itemplus.get("ActionPrice").equals("")) {
            // An order line with a base price already holds its surcharge in Price, so it is
            // priced again from that base price with its own surcharge.
            xprice = Double.parseDouble(itemplus.get("PriceOptions").toString().replace(',', '.'));
            // Copying the line keeps the Price swap from changing the stored order line. The copy
            // still matches that line by Id and SubDesc in addItemToOrder.
            itemplus = new HashMap<String, Object>(itemplus);
            itemplus.put("Price", itemplus.get("ActionPrice"));
        }
        // Passing the line's own SubDesc makes addItemToOrder find the existing line and add one
        // to it, instead of creating a new one. For the product itself, item must contain a
        // SubDesc key.
        addItemToOrder(itemplus,itemplus.get("SubDesc").toString(),xprice);
    }

    /**
     * Removes one unit. A tagged view names an order line by index. An untagged view (the minus
     * button) removes from the first line whose Id matches the product, whatever its options.
     */
    public void subItem(View sender) {
        Context context = getApplicationContext();
        HashMap<String,Object> itemsub = new HashMap();
        if (sender.getTag() != null) {
            itemsub = ListMenuSubItemsActivity.orderList.get((Integer) sender.getTag());
        } else {
            // Only the Id is compared, so with several option variants of one product, the
            // earliest line in the list loses the unit.
            for (int i = 0; i < ListMenuSubItemsActivity.orderList.size(); i++) {
                HashMap<String, Object> itemsub1 = ListMenuSubItemsActivity.orderList.get(i);
                if (!itemsub1.get("Id").equals(item.get("Id"))) {
                    continue;
                } else {
                    int min = Integer.parseInt(itemsub1.get("Ordered").toString()) - 1;
                    if (min == 0) {
                        // i is an int, so the remove(int index) overload is used and the line is
                        // removed by position.
                        ListMenuSubItemsActivity.orderList.remove(i);
                    } else {
                        itemsub1.put("Ordered", min);
                    }
                    break;
                }
            }
            // itemsub is cleared so the untagged path cannot change a second line below. The later
            // checks test the tag before they touch itemsub.
            itemsub=null;
        }
        if (item==null) {
            return;
        }
        int orderedproducts = Integer.parseInt(item.get("Ordered").toString());

        // Everything below only runs while the product on this screen has a positive Ordered
        // count, including when the tapped line belongs to another product.
        if (orderedproducts > 0) {
            // remove a product
            if (sender.getTag() == null || itemsub.get("Id").equals(item.get("Id"))) {
                item.put("Ordered", orderedproducts - 1);
            }
            if (sender.getTag() != null) {
                // This running adjustment is replaced a few lines below, when the shared total is
                // recomputed from the whole list.
                ListMenuSubItemsActivity.totalcost -= Double.parseDouble(itemsub.get("Price").toString().replace(',', '.'));
                int itemMSorder = Integer.parseInt(itemsub.get("Ordered").toString())-1;
                if (itemMSorder==0) {
                    // The cast to int picks remove(int index). Passing the Integer tag itself
                    // would call remove(Object) and remove nothing. Indices shift after a removal,
                    // which is why the dialog's click handlers rebuild the list right after.
                    ListMenuSubItemsActivity.orderList.remove((int) sender.getTag());
                } else if (itemMSorder>0) {
                    itemsub.put("Ordered", itemMSorder);
                }

            }
            // The total is rebuilt from all lines, promotions and the company discount, rather
            // than adjusted step by step.
            ListMenuSubItemsActivity.totalcost =  getTotalCost() - getTotalAction() - getNormalAction();
            Toast toast = Toast.makeText(context, "1 x " + item.get("Title") + " " + getResources().getString(R.string.deleted), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
            toast.show();
            ListMenuSubItemsActivity.totalnum--;
            // The cost is stored as a string and the unit count as an int in the "order"
            // preferences, so the values outlast this screen.
            SharedPreferences.Editor editor = getSharedPreferences("order", 0).edit();
            editor.putString("cost", ListMenuSubItemsActivity.totalcost + "");
            editor.putInt("num", ListMenuSubItemsActivity.totalnum);
            // Commit the edits
            editor.commit();

            updateOrderOverview();
        }
    }

    /**
     * Removes a whole order line, named by its index in the view's tag, and takes its units off
     * the unit count and off the product's own count when the line is this product.
     */
    public void deleteItem(View sender) {
        Context context = getApplicationContext();
        if (ListMenuSubItemsActivity.orderList.size()==0) {
            return;
        }
        // Ordered is cast straight to Integer, so it must be stored as an Integer. addItemToOrder
        // stores it that way.
        int delete = (Integer) ListMenuSubItemsActivity.orderList.get((Integer) sender.getTag()).get("Ordered");
        Double pricecalc = Double.parseDouble(ListMenuSubItemsActivity.orderList.get((Integer) sender.getTag()).get("Price").toString().replace(',', '.'));
        String title = ListMenuSubItemsActivity.orderList.get((Integer) sender.getTag()).get("Title").toString();

        // The line's count, price and title are read before this check, so the tagged index must
        // already be valid when item is null.
        if (item == null) {
            return;
        } else if (ListMenuSubItemsActivity.orderList.get((Integer) sender.getTag()).get("Id").equals(item.get("Id"))) {
            // For example, a line of 3 units of this product lowers item's Ordered from 5 to 2.
            // Lines of other products leave it unchanged.
            item.put("Ordered", Integer.parseInt(item.get("Ordered").toString()) - delete);
        }

        // The index is cast to int so remove works by position, not by object.
        ListMenuSubItemsActivity.orderList.remove((int) sender.getTag());
        // totalnum drops by the whole line count at once, unlike subItem, which takes off one
        // unit.
        ListMenuSubItemsActivity.totalnum = ListMenuSubItemsActivity.totalnum - delete;
        ListMenuSubItemsActivity.totalcost = getTotalCost() - getTotalAction() - getNormalAction();
        SharedPreferences.Editor editor = getSharedPreferences("order", 0).edit();
        editor.putString("cost", ListMenuSubItemsActivity.totalcost + "");
        editor.putInt("num", ListMenuSubItemsActivity.totalnum);
        // Commit the edits
        editor.commit();

        Toast toast = Toast.makeText(context, title + " " + getResources().getString(R.string.deleted), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
        toast.show();

        updateOrderOverview();
    }

    /**
     * Builds the option form from the product's OptionList JSONArray and shows it. An option whose
     * own OptionList is empty becomes a checkbox. An option with sub-options becomes a labelled
     * spinner.
     */
    public void setupOptionList(HashMap<String,Object> clickitem) {
        JSONArray optionlist = (JSONArray) clickitem.get("OptionList");
        LinearLayout layout2 = new LinearLayout(this);
        LinearLayout.LayoutParams layout2Param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout2.setOrientation(LinearLayout.VERTICAL);
        layout2.setLayoutParams(layout2Param);

        for (int i = 0; i < optionlist.length(); i++) {
            try {
                JSONObject jObj = optionlist.getJSONObject(i);

                // An option whose JSON lacks the nested OptionList throws JSONException. The empty
                // catch below then skips that option.
                if (jObj.getJSONArray("OptionList").length()==0) {
                    // no sub options
                    LinearLayout layout = new LinearLayout(this);
                    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    // The weights 1 and 3 share the weight sum of 4 between the checkbox and the
                    // price text.
                    layout.setWeightSum(4);
                    layout.setLayoutParams(layoutParam);

                    LinearLayout.LayoutParams llparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llparam.weight = 1;

                    CheckBox cb = new CheckBox(this);
                    cb.setText(jObj.getString("Desc"));
                    cb.setLayoutParams(llparam);
                    // The checkbox is tagged with the option Id as a string. addOptionItemToOrder
                    // uses that tag to find the option again.
                    cb.setTag(jObj.getString("Id"));

                    LinearLayout.LayoutParams llparam2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llparam2.weight = 3;

                    TextView txt2 = new TextView(this);
                    txt2.setLayoutParams(llparam2);
                    String price=" "+ settings.getString("valuta", "")+ " " + jObj.getString("Price");
                    // An empty Price shows no amount at all, not a zero amount.
                    if (jObj.get("Price").toString().equals("")) {
                        price="";
                    }
                    txt2.setGravity(Gravity.RIGHT);
                    txt2.setText(price);

                    layout.addView(cb);
                    layout.addView(txt2);
                    layout.setPadding(0,0,0,(int) UserFunctions.dipToPixels(getApplicationContext(), 15));
                    layout2.addView(layout);

                } else {
                    // sub options
                    LinearLayout layout = new LinearLayout(this);
                    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setLayoutParams(layoutParam);

                    LinearLayout.LayoutParams llparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView txt = new TextView(this);
                    txt.setLayoutParams(llparam);
                    txt.setTextSize((float) 18);
                    txt.setTypeface(null, Typeface.BOLD);
                    txt.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 8),0,0,0);
                    txt.setText(jObj.getString("Desc"));
                    layout.addView(txt);

                    Spinner spinner = new Spinner(this);
                    LinearLayout.LayoutParams spParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    spinner.setPadding(0, 0, 0, 0);
                    // The spinner is tagged with its sub-option array, so addOptionItemToOrder can
                    // read prices and OptionRequired flags without searching the product data
                    // again.
                    spinner.setTag(jObj.getJSONArray("OptionList"));
                    spinner.setLayoutParams(spParam);
                    ArrayList<String> spinnerArray = new ArrayList<String>();
                    for (int a = 0; a < jObj.getJSONArray("OptionList").length(); a++) {
                        JSONObject optionSpinner = jObj.getJSONArray("OptionList").getJSONObject(a);
                        String price;
                        // Each entry is "Desc" or "Desc (+ valuta Price)". addOptionItemToOrder
                        // rebuilds this exact text to compare it with the selected item, so both
                        // formats must stay the same.
                        if (optionSpinner.get("Price").toString().equals("")) {
                            price = "";
                            spinnerArray.add(optionSpinner.get("Desc").toString());
                        } else {
                            price = " (+ " + settings.getString("valuta", "") + " " + optionSpinner.get("Price").toString() + ")";
                            spinnerArray.add(optionSpinner.get("Desc").toString() + price);
                        }

                        // The adapter is rebuilt on every pass, so after the loop the spinner
                        // shows the full list. Its position 0 is the first sub-option.
                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, spinnerArray);
                        spinner.setAdapter(spinnerArrayAdapter);
                    }
                    layout.addView(spinner);

                    layout.setPadding(0,0,0,(int) UserFunctions.dipToPixels(getApplicationContext(), 15));
                    layout2.addView(layout);
                }
            } catch (JSONException e) {
            }
        }
        // The padding is in raw pixels, not dp. The finished form is passed on with the product it
        // belongs to.
        layout2.setPadding(20,30,20,20);
        showAlertOptions(layout2,clickitem);
    }

    /**
     * Shows the option form in a scrolling dialog that cannot be cancelled by touching outside it.
     */
    public void showAlertOptions(final LinearLayout layout2, final HashMap<String,Object> clickitem) {
        sc = new ScrollView(this);
        LinearLayout.LayoutParams svParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sc.setLayoutParams(svParam);
        sc.addView(layout2);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,R.style.AlertDialog);
        alertDialog.setTitle(getResources().getString(R.string.option));
        alertDialog.setCancelable(false);
        alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The positive button is created with no listener. Its real handler is attached after
        // show() so it can keep the dialog open.
        alertDialog.setPositiveButton(getResources().getString(R.string.addorder), null);
        alertDialog.setView(sc);
        dialog = alertDialog.create();
        dialog.show();
        // getButton only returns the button once the dialog is shown. A listener set this way
        // replaces the default one, so the dialog only closes when adding succeeds.
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a false result, meaning a required choice was left at position 0, a toast
                // appears and the dialog stays open.
                if (!addOptionItemToOrder(clickitem,layout2)) {
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.empty_fields), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Reads the option form and adds one unit with the chosen options. It returns false, without
     * adding anything, when a required spinner is still at position 0. The first chosen
     * description is used as it is and later ones are lowercased. For example, "Cheese" with 0.50
     * and spinner "Large (+ valuta 1,00)" give "Cheese, large" and an extra 1.50.
     */
    public boolean addOptionItemToOrder(HashMap<String,Object> clickitem, LinearLayout layout2) {
        Double xprice = 0.00;
        String optionDesc="";
        // get option selections
        for (int i = 0; i< layout2.getChildCount(); i++) {
            // Each child of the form is one option row, built by setupOptionList as a LinearLayout
            // holding either a checkbox or a label and a spinner.
            LinearLayout ll2 = (LinearLayout) layout2.getChildAt(i);
            for (int n = 0; n< ll2.getChildCount(); n++) {
                if (ll2.getChildAt(n) instanceof CheckBox) {
                    // checkbox
                    CheckBox cb = (CheckBox) ll2.getChildAt(n);
                    if (cb.isChecked()) {
                        JSONArray jra = (JSONArray) clickitem.get("OptionList");
                        for (int t = 0; t<jra.length(); t++) {
                            try {
                                JSONObject jro = jra.getJSONObject(t);
                                // The checkbox tag is the option Id string, so a string comparison
                                // finds the matching option in the product's OptionList.
                                if (jro.getString("Id").equals(cb.getTag())) {
                                    if (optionDesc.equals("")) {
                                        optionDesc=jro.getString("Desc");
                                    } else {
                                        optionDesc = optionDesc + ", " + jro.getString("Desc").toLowerCase();
                                    }
                                    // An option with an empty Price adds its description but no
                                    // surcharge. A comma in the price is turned into a dot before
                                    // parsing.
                                    if (!jro.get("Price").toString().equals("")) {
                                        xprice += Double.parseDouble(jro.get("Price").toString().replace(',', '.'));
                                    }
                                }
                            } catch (JSONException e) {}
                        }
                    }
                }
                if (ll2.getChildAt(n) instanceof Spinner) {
                    Spinner sp = (Spinner) ll2.getChildAt(n);
                    JSONArray optionselect = (JSONArray) sp.getTag();
                    for (int a = 0; a < optionselect.length(); a++) {
                        try {
                            JSONObject jobj = optionselect.getJSONObject(a);
                            // check empty
                            String optionLabel = "";
                            // The label is rebuilt in exactly the format setupOptionList gave the
                            // spinner entries, so that it can be compared with getSelectedItem.
                            if (jobj.get("Price").toString().equals("")) {
                                optionLabel="";
                                optionLabel=jobj.get("Desc").toString();
                            } else {
                                optionLabel = " (+ " + settings.getString("valuta", "") + " " + jobj.get("Price").toString() + ")";
                                optionLabel=jobj.get("Desc").toString()+optionLabel;
                            }
                            // empty and required
                            if (sp.getSelectedItemPosition()==0 && jobj.getBoolean("OptionRequired")) {
                                // Position 0 counts as no choice. If any entry in this spinner is
                                // marked OptionRequired, the whole add is refused.
                                return false;
                            }
                            // Only the entry whose rebuilt label equals the selected text adds its
                            // description and price, so at most one entry per spinner is counted.
                            if (optionLabel.equals(sp.getSelectedItem())) {
                                if (optionDesc.equals("")) {
                                    optionDesc=jobj.getString("Desc");
                                } else {
                                    optionDesc=optionDesc+", "+jobj.getString("Desc").toLowerCase();
                                }
                                if (!jobj.get("Price").toString().equals("")) {
                                    xprice += Double.parseDouble(jobj.get("Price").toString().replace(',', '.'));
                                }
                            }
                        } catch (JSONException e) {
                            // A JSON error, for example a missing OptionRequired key, ends the
                            // scan of this spinner, and its later entries are not checked.
                            break;
                        }
                    }
                }
            }
        }
        addItemToOrder(clickitem,optionDesc,xprice);
        return true;
    }

    /**
     * Adds one unit of clickItem with option text sub and option surcharge xprice. If a line with
     * the same Id and SubDesc exists, that line gains a unit. Otherwise a new line is appended.
     * The unit price is the base price plus xprice, and the base depends on whether the product is
     * on promotion.
     */
    public void addItemToOrder(HashMap<String,Object> clickItem,String sub,Double xprice) {
        Context context = getApplicationContext();

        int nuact;
        Double pricetocall = 0.00;
        boolean addtoorder = false;
        // Numberaction must parse as an int for every item added. A value of 1 marks a
        // single-product promotion.
        nuact = Integer.parseInt(clickItem.get("Numberaction").toString());
        // check if item with same options already exists in order
        for (int a = 0; a < ListMenuSubItemsActivity.orderList.size(); a++) {
            // A line matches only when both Id and SubDesc are equal, so each combination of
            // options is kept as a separate line.
            HashMap<String, Object> itemMS = ListMenuSubItemsActivity.orderList.get(a);
            if (!itemMS.get("Id").equals(clickItem.get("Id")) || !itemMS.get("SubDesc").equals(sub)) {
                continue;
            } else {
                // add one more of this item to order
                int result = Integer.parseInt(itemMS.get("Ordered").toString()) + 1;
                // Action must be a Boolean true to match. Any other stored value, a string
                // included, takes the no-promotion branch.
                if (clickItem.get("Action").equals(true)) {
                    // For a single-product promotion with a Priceof, the line is priced at
                    // Priceof, the regular price. getTotalAction later takes off Price minus
                    // ActionPrice per unit. For example, Priceof 5.00 and Price 3.50 store 5.00,
                    // and the discount gives 1.50 back.
                    if (nuact==1 && !clickItem.get("Priceof").equals("")) {
                        pricetocall = xprice + Double.parseDouble(clickItem.get("Priceof").toString().replace(',', '.'));
                    } else {
                        pricetocall = xprice + Double.parseDouble(clickItem.get("Price").toString().replace(',', '.'));
                    }
                } else {
                    // no action
                    if (!itemMS.get("Price").equals("")) {
                        // Without a promotion the unit price is xprice plus Price. When the line's
                        // Price is empty, pricetocall stays 0.
                        pricetocall = xprice + Double.parseDouble(clickItem.get("Price").toString().replace(',', '.'));
                    }
                }

                // This running adjustment is replaced by the full recompute after the loop.
                ListMenuSubItemsActivity.totalcost += pricetocall;
                itemMS.put("Ordered", result);
                itemMS.put("SubDesc", sub);
                // Price, PriceOptions and Action are overwritten with the values just computed, so
                // the line follows the product's current pricing.
                itemMS.put("Price", pricetocall.toString());
                itemMS.put("PriceOptions", xprice.toString());
                itemMS.put("Action", clickItem.get("Action"));
                int msopt = 0;
                // msopt adds up Ordered over every line of this product, across all option
                // variants. For example, lines of 2 and 1 units give 3.
                for (int i = 0; i < ListMenuSubItemsActivity.orderList.size(); i++) {
                    HashMap<String, Object> xitem = ListMenuSubItemsActivity.orderList.get(i);
                    if (clickItem.get("Id").equals(xitem.get("Id"))) {
                        msopt += (Integer) xitem.get("Ordered");
                    }
                }
                // When clickItem is the order line itself, writing the summed count would
                // overwrite that line's own count, so it is skipped.
                if (clickItem != itemMS) {
                    clickItem.put("Ordered", msopt);
                }
                // The product on screen shows the total over all its variants, whichever line
                // gained the unit.
                if (clickItem.get("Id").equals(item.get("Id"))) {
                    item.put("Ordered", msopt);
                }
                addtoorder = true;
                break;
            }

        }
        // No matching line was found, so a new line is created. Its price is chosen by the same
        // rules as above.
        if (!addtoorder) {
            // add new item to order
            if (clickItem.get("Action").equals(true)) {
                if (nuact==1 && !clickItem.get("Priceof").equals("")) {
                    pricetocall = xprice + Double.parseDouble(clickItem.get("Priceof").toString().replace(',', '.'));
                } else {
                    pricetocall = xprice + Double.parseDouble(clickItem.get("Price").toString().replace(',', '.'));
                }
            } else {
                // no action
                if (!clickItem.get("Price").equals("")) {
                    pricetocall = xprice + Double.parseDouble(clickItem.get("Price").toString().replace(',', '.'));
                }
            }
            ListMenuSubItemsActivity.totalcost += pricetocall;
            // clickItem's own count goes up by one. For the product itself this is item's Ordered.
            int ordered = Integer.parseInt(clickItem.get("Ordered").toString()) + 1;
            clickItem.put("Ordered", ordered);

            // The new line copies the fields of item, the product shown here, and then overrides
            // SubDesc, Ordered, Price, ActionPrice, Action and PriceOptions. The copy keeps each
            // line independent of the product map.
            HashMap<String, Object> item2 = new HashMap<String, Object>(item);
            item2.put("SubDesc", sub);
            item2.put("Ordered", 1);
            item2.put("Price", pricetocall.toString());
            // ActionPrice keeps clickItem's own Price. getTotalAction uses it as the promotion
            // price, and plusItem uses it to price the line again.
            item2.put("ActionPrice", clickItem.get("Price"));
            item2.put("Action", clickItem.get("Action"));
            item2.put("PriceOptions", xprice.toString());

            ListMenuSubItemsActivity.orderList.add(item2);
        }

        // The total is rebuilt from all lines so that promotions and the company discount take the
        // new unit into account.
        ListMenuSubItemsActivity.totalcost =  getTotalCost() - getTotalAction() - getNormalAction();
        // totalnum counts units, not lines, so it goes up by one whether a line was extended or
        // created.
        ListMenuSubItemsActivity.totalnum++;
        // The new cost and unit count are stored in the "order" preferences, matching what subItem
        // and deleteItem store.
        SharedPreferences.Editor editor = getSharedPreferences("order", 0).edit();
        editor.putString("cost", ListMenuSubItemsActivity.totalcost + "");
        editor.putInt("num", ListMenuSubItemsActivity.totalnum);
        // Commit the edits
        editor.commit();
        Toast toast = Toast.makeText(context, "1 x " + clickItem.get("Title") + " " + getResources().getString(R.string.add), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
        toast.show();

        updateOrderOverview();

    }

    /**
     * Works out the promotion discount over the whole order and records the static actionprice,
     * actionrules and action values. ActionType 0 with Numberaction 1 takes off a fixed amount per
     * unit. ActionType 0 with another Numberaction prices bundles of listed products. ActionType 1
     * makes the cheapest units of an ActionGroup free. The method resets its own state first, so
     * calling it several times in a row gives the same result.
     */
    private double getTotalAction() {
        // actionprice and actionrules are reset here and rebuilt on each run, so the repeated
        // calls through getNormalAction do not add them twice.
        actionprice = 0;
        DecimalFormat f = new DecimalFormat("0.00");
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator(',');
        f.setDecimalFormatSymbols(otherSymbols);
        // alreadyIterated holds product Ids that have been handled, so a product spread over
        // several option lines is counted once. alreadyAddedAG does the same for ActionGroup
        // values.
        List<String> alreadyIterated = new ArrayList<String>();
        List<String> alreadyAddedAG = new ArrayList<String>();
        actionrules = "\n";
        double totalac = 0;

        // go through all products
        for (int i = 0; i < ListMenuSubItemsActivity.orderList.size(); i++) {
            // if promotion
            HashMap<String, Object> itemToCheck = ListMenuSubItemsActivity.orderList.get(i);
            // Numberaction and Maxaction must parse as ints on every order line, including lines
            // that have no promotion.
            int nuact = Integer.parseInt(itemToCheck.get("Numberaction").toString());
            int maxact = Integer.parseInt(itemToCheck.get("Maxaction").toString());
            // The value is compared with the Integer 0, so ActionType must be stored as an
            // Integer. A string "0" would match neither branch.
            if (itemToCheck.get("ActionType").equals(0)) {
                if (itemToCheck.get("Action").equals(true)) {
                    if (alreadyIterated.contains(itemToCheck.get("Id").toString())) {
                        // already iterated
                    } else {
                        // Numberaction 1 is the per-unit promotion. Any other value is a bundle
                        // over the Ids listed in Collectionaction.
                        if (nuact==1) {
                            // get number of product in order
                            int nuproducts = 0;
                            for (int a = 0; a < ListMenuSubItemsActivity.orderList.size(); a++) {
                                HashMap<String, Object> xxitem = ListMenuSubItemsActivity.orderList.get(a);
                                if (xxitem.get("Id").equals(itemToCheck.get("Id"))) {
                                    nuproducts += Integer.parseInt(xxitem.get("Ordered").toString());
                                }
                            }
                            // A positive Maxaction limits how many units get the discount. A
                            // Maxaction of 0 or less means no limit.
                            if (nuproducts > maxact && maxact > 0) {
                                nuproducts = maxact;
                            }
                            // For example, Price 5.00 and ActionPrice 3.50 over lines holding 3
                            // units with Maxaction 2 give 2 × 1.50 = 3.00 off, and actionprice
                            // grows by 7.00. The Price of the first matching line is used for
                            // every unit.
                            double pricetocall = nuproducts * (Double.parseDouble(itemToCheck.get("Price").toString().replace(',', '.')) - Double.parseDouble(itemToCheck.get("ActionPrice").toString().replace(',', '.')));
                            totalac += pricetocall;
                            actionprice+=nuproducts*Double.parseDouble(itemToCheck.get("ActionPrice").toString().replace(',', '.'));
                            // Only a positive discount gets a text line. setupOrderList splits
                            // each line at its ':' into a label and an amount.
                            if (pricetocall>0) {
                                actionrules = actionrules + getResources().getString(R.string.actiondiscount) + " " + itemToCheck.get("Title").toString() + ": - " + settings.getString("valuta", "") + " " + f.format(pricetocall) + "\n";
                            }
                            alreadyIterated.add(itemToCheck.get("Id").toString());

                        } else {
                            // get products in order, map and map quantity
                            String[] xAs = itemToCheck.get("Collectionaction").toString().split(",");
                            // Every Id listed in Collectionaction takes part in the bundle, and
                            // each one is marked as handled, so its own lines do not start another
                            // bundle.
                            int nuproducts = 0;
                            double collactvalue = 0;
                            for (int y = 0; y < xAs.length; y++) {
                                for (int a = 0; a < ListMenuSubItemsActivity.orderList.size(); a++) {
                                    HashMap<String, Object> xxitem = ListMenuSubItemsActivity.orderList.get(a);
                                    if (xxitem.get("Id").equals(xAs[y])) {
                                        nuproducts += Integer.parseInt(xxitem.get("Ordered").toString());
                                        collactvalue += Integer.parseInt(xxitem.get("Ordered").toString())*Double.parseDouble(xxitem.get("Price").toString().replace(',', '.'));
                                    }
                                }
                                alreadyIterated.add(xAs[y]);
                            }
                            // The limit applies to the combined unit count of all listed products.
                            if (nuproducts > maxact && maxact > 0) {
                                nuproducts = maxact;
                            }
                            // For example, Numberaction 3, Priceof 10.00 and Price 4.00 with seven
                            // listed units each stored at 4.00: the order is worth 28.00, 7/3 = 2
                            // bundles cost 20.00 plus one unit left over at 4.00, so 4.00 comes
                            // off and actionprice grows by 20.00. The integer division means
                            // Numberaction must not be 0 here.
                            actionprice += nuproducts / nuact * Double.parseDouble(itemToCheck.get("Priceof").toString().replace(',', '.'));
                            double pricetocall = nuproducts / nuact * Double.parseDouble(itemToCheck.get("Priceof").toString().replace(',', '.')) + (nuproducts - nuproducts / nuact * nuact) * Double.parseDouble(itemToCheck.get("Price").toString().replace(',', '.'));
                            totalac += collactvalue-pricetocall;
                            if (collactvalue-pricetocall>0.00) {
                                actionrules = actionrules + getResources().getString(R.string.actiondiscount) + " " + itemToCheck.get("Title").toString() + " "+getResources().getString(R.string.etc)+": - " + settings.getString("valuta", "") + " " + f.format(collactvalue-pricetocall) + "\n";
                            }
                        }
                    }
                }
            }
            // ActionType 1 is a group promotion. Each ActionGroup is priced once, from the first
            // line that names it.
            if (itemToCheck.get("ActionType").equals(1)) {
                if (itemToCheck.get("Action").equals(true)) {
                    if (alreadyAddedAG.contains(itemToCheck.get("ActionGroup").toString())) {
                    } else {
                        // NumberactionOff is the size of one set and NumberactionTo is how many
                        // units of it are paid for. NumberactionOff must not be 0, because it
                        // divides the quantity below.
                        int numberof = Integer.parseInt(itemToCheck.get("NumberactionOff").toString());
                        int numberto = Integer.parseInt(itemToCheck.get("NumberactionTo").toString());
                        alreadyIterated.add(itemToCheck.get("Id").toString());
                        alreadyAddedAG.add(itemToCheck.get("ActionGroup").toString());
                        // get all prices of actiongroup products that have the possibility to be free
                        List<Double> listprices = new ArrayList<Double>();
                        // get quantities and prices of actiongroup products
                        int quantity = 0;
                        for (int a = 0; a < ListMenuSubItemsActivity.orderList.size(); a++) {
                            HashMap<String, Object> xxitem = ListMenuSubItemsActivity.orderList.get(a);
                            if (xxitem.get("ActionGroup").toString().equals(itemToCheck.get("ActionGroup").toString())) {
                                quantity += Integer.parseInt(xxitem.get("Ordered").toString());
                                // Each unit adds its own ActionPrice, so a line of 3 units puts
                                // three entries in the list.
                                for (int p = 0; p < Integer.parseInt(xxitem.get("Ordered").toString()); p++) {
                                    listprices.add(Double.parseDouble(xxitem.get("ActionPrice").toString().replace(',', '.')));
                                }
                            }
                        }
                        // get number of products that will get free
                        int freep = (quantity / numberof) * (numberof - numberto);
                        // sort list of prices low to high
                        Collections.sort(listprices);
                        // now get the number of products free starting from the lowest price of products that should get free
                        double pricetocall = 0;
                        // For example, NumberactionOff 3, NumberactionTo 2 and seven units in the
                        // group give 7/3 = 2 full sets × (3 − 2) = 2 free units. With sorted
                        // prices 2, 3, 3, 4, 5, 5, 6 the two cheapest make a 5.00 discount. With
                        // NumberactionTo between 0 and NumberactionOff, freep never exceeds the
                        // list size.
                        for (int ai = 0; ai < freep; ai++) {
                            pricetocall += listprices.get(ai);
                        }

                        if (pricetocall>0.00) {
                            actionrules = actionrules + getResources().getString(R.string.actiondiscount) + " " + itemToCheck.get("Title").toString() + " "+getResources().getString(R.string.etc)+": - " + settings.getString("valuta", "") + " " + f.format(pricetocall) + "\n";
                        }
                        totalac += pricetocall;
                    }
                }
            }
        }

        // The static action value keeps the result for the overview and the order dialog, which
        // read it without calling this method again.
        action = totalac;
        return totalac;
    }

    /**
     * Returns the company percentage discount, applied after promotions. It calls getTotalAction
     * again, which also refreshes the static promotion values.
     */
    private double getNormalAction() {
        // Discount is parsed without replacing commas, so it must use a dot as its decimal
        // separator or be a whole number.
        normalaction = Double.parseDouble(CompanyActivity.companyHash.get("Discount").toString());
        // For example, Discount 10, a line total of 50.00 and a promotion discount of 5.00 give
        // 10/100 × 45.00 = 4.50.
        return normalaction/100*(getTotalCost()-getTotalAction());
    }

    /**
     * Returns the gross value of the order: the sum of Ordered × Price over all lines, with a
     * comma in the price read as a decimal point. An empty list gives 0.
     */
    private double getTotalCost() {
        List<String> allOrdered = new ArrayList<String>();
        double totalcost = 0;

        for (int i = 0; i < ListMenuSubItemsActivity.orderList.size(); i++) {
            // get all menu/subitems in order and get details
            HashMap<String, Object> itemToCheck = ListMenuSubItemsActivity.orderList.get(i);
            int ordered = Integer.parseInt(itemToCheck.get("Ordered").toString());
            // Every line's Price must parse as a number, so a line priced at "" would throw here.
            Double price = Double.valueOf(Double.parseDouble(itemToCheck.get("Price").toString().replace(',', '.')));
            double xprice = price.doubleValue() * ordered;
            totalcost+=xprice;
        }
        return totalcost;
    }

    /**
     * Rebuilds the summary under the product. It shows the unit count, one row per line with its
     * options underneath, the promotion and percentage discounts, delivery cost and the total. It
     * also refreshes the price label and the floating button, and shows or hides the summary.
     */
    private void updateOrderOverview() {
        overview.removeAllViews();
        total = 0;
        // Lines whose Ordered is 0 or less are left out of both the count and the rows.
        for (int i = 0; i< ListMenuSubItemsActivity.orderList.size();i++) {
            String ordered = ListMenuSubItemsActivity.orderList.get(i).get("Ordered").toString();
            if (Integer.parseInt(ordered)>0) {
                total+=Integer.parseInt(ordered);
            }
        }
        TextView txt = new TextView(this);
        // The header shows the unit count, not the number of lines.
        String totaltext = getResources().getString(R.string.order)+" "+total+" "+getResources().getString(R.string.products)+":\n";
        txt.setTextColor(UserFunctions.getColor(ListMenuSubItemsActivity.scolor));
        txt.setText(totaltext);
        overview.addView(txt);
        float totalcost= 0;
        // The local totalcost here is the gross line value. It decides delivery cost and is the
        // starting point of the total shown.
        for (int i = 0; i< ListMenuSubItemsActivity.orderList.size();i++) {
            // get all menu/subitems in order and get details
            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layout.setWeightSum((float) 1);
            layout.setLayoutParams(params);
            HashMap<String,Object> itemToCheck = ListMenuSubItemsActivity.orderList.get(i);
            String getOrdered = itemToCheck.get("Ordered").toString();
            if (Integer.parseInt(getOrdered)>0) {
                String getTitle = itemToCheck.get("Title").toString();
                String getPrice = itemToCheck.get("Price").toString().replace(',','.');
                String getPriceOptions = itemToCheck.get("PriceOptions").toString().replace(',','.');
                // Price and Ordered are multiplied as floats. The display is rounded to two
                // decimals by the formatter below.
                Float pr = Float.parseFloat(getPrice);
                Float or = Float.parseFloat(getOrdered);
                Float price = pr*or;
                totalcost+=price;
                DecimalFormat f = new DecimalFormat("0.00");
                DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                otherSymbols.setDecimalSeparator(',');
                f.setDecimalFormatSymbols(otherSymbols);
                // The formatter uses a comma, so pricetext is "11,00" for 11. It is turned back
                // into a number with a dot below, which rounds the value to cents.
                String pricetext = f.format(price);

                // The row is split by weights 0.1, 0.7 and 0.2 of the sum 1: count, title and
                // amount.
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                lparams.weight = (float) 0.1;
                TextView txtno = new TextView(this);
                txtno.setLayoutParams(lparams);
                txtno.setTextColor(UserFunctions.getColor(ListMenuSubItemsActivity.scolor));
                txtno.setText(getOrdered);
                LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                lparams2.weight = (float) 0.7;
                TextView txttitle = new TextView(this);
                txttitle.setLayoutParams(lparams2);
                txttitle.setTextColor(UserFunctions.getColor(ListMenuSubItemsActivity.scolor));
                txttitle.setText(getTitle);
                // The main row shows the line total minus one unit's option surcharge, and the
                // options row shows that surcharge. For example, Price 5.50, Ordered 2 and
                // PriceOptions 0.50 give 10.50 and 0,50.
                double priceS = Double.parseDouble(getPriceOptions.replace(',','.'));
                Double priceN = Double.parseDouble(pricetext.replace(',','.'))-priceS;
                LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                lparams3.weight = (float) 0.2;
                TextView txt2 = new TextView(this);
                txt2.setLayoutParams(lparams3);
                txt2.setTextColor(UserFunctions.getColor(ListMenuSubItemsActivity.scolor));
                txt2.setGravity(Gravity.RIGHT);
                txt2.setText(settings.getString("valuta", "") + " " + f.format(priceN));
                layout.addView(txtno);
                layout.addView(txttitle);
                layout.addView(txt2);
                overview.addView(layout);
                // An options row is added only for lines with a non-empty SubDesc. Its first
                // column is left blank so the text lines up under the title.
                if (!itemToCheck.get("SubDesc").toString().equals("")) {
                    LinearLayout l1 = new LinearLayout(this);
                    LinearLayout.LayoutParams l1pa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    l1.setOrientation(LinearLayout.HORIZONTAL);
                    l1.setWeightSum((float) 1);
                    l1.setLayoutParams(l1pa);
                    LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lparams1.weight = (float) 0.1;
                    TextView txt1 = new TextView(this);
                    txt1.setLayoutParams(lparams1);
                    txt1.setText("");
                    txt1.setTextColor(UserFunctions.getColor(ListMenuSubItemsActivity.scolor));
                    LinearLayout.LayoutParams lparams4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lparams4.weight = (float) 0.7;
                    TextView txt4 = new TextView(this);
                    txt4.setLayoutParams(lparams4);
                    txt4.setTypeface(null, Typeface.ITALIC);
                    txt4.setTextColor(UserFunctions.getColor(ListMenuSubItemsActivity.scolor));
                    txt4.setText(itemToCheck.get("SubDesc").toString());
                    LinearLayout.LayoutParams lparams5 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lparams5.weight = (float) 0.2;
                    TextView txt5 = new TextView(this);
                    txt5.setTypeface(null, Typeface.ITALIC);
                    txt5.setLayoutParams(lparams5);
                    String price2 = " " + settings.getString("valuta", "") + " " + f.format(priceS);
                    txt5.setGravity(Gravity.RIGHT);
                    txt5.setText(price2);
                    l1.addView(txt1);
                    l1.addView(txt4);
                    l1.addView(txt5);
                    overview.addView(l1);
                }
            }
        }
        // A single comma formatter is used for the discount, delivery and total rows below.
        DecimalFormat f = new DecimalFormat("0.00");
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator(',');
        f.setDecimalFormatSymbols(otherSymbols);
        // The promotion row uses the static action value, set by the getTotalAction runs that
        // happen just before this method is called.
        if (action>0) {
            LinearLayout l1 = new LinearLayout(this);
            LinearLayout.LayoutParams l1pa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            l1.setWeightSum((float) 1);
            l1.setLayoutParams(l1pa);
            LinearLayout.LayoutParams lparams4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams4.weight = (float) 0.6;
            TextView txt4 = new TextView(this);
            txt4.setTextColor(UserFunctions.getColor(ListMenuSubItemsActivity.scolor));
            txt4.setLayoutParams(lparams4);
            txt4.setText(getResources().getString(R.string.actiondiscount)+"\n");
            LinearLayout.LayoutParams lparams5 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams5.weight = (float) 0.4;
            TextView txt5 = new TextView(this);
            txt5.setLayoutParams(lparams5);
            txt5.setTextColor(UserFunctions.getColor(ListMenuSubItemsActivity.scolor));
            txt5.setGravity(Gravity.RIGHT);
            txt5.setText("- " + settings.getString("valuta", "") + " " + f.format(action)+"\n");
            l1.addView(txt4);
            l1.addView(txt5);
            overview.addView(l1);
        }
        // Calling getNormalAction here also runs getTotalAction again, so action and actionrules
        // match the current order from this point on.
        normalac = getNormalAction();
        if (normalac>0) {
            LinearLayout lp = new LinearLayout(this);
            LinearLayout.LayoutParams layoutparams19 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setOrientation(LinearLayout.HORIZONTAL);
            lp.setWeightSum(4);
            lp.setLayoutParams(layoutparams19);
            TextView normallabel = new TextView(this);
            LinearLayout.LayoutParams lpA3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpA3.weight = 1;
            normallabel.setLayoutParams(lpA3);
            String percString = "\n"+getResources().getString(R.string.discounttext)+" "+CompanyActivity.companyHash.get("Discount").toString()+"%";
            normallabel.setText(percString);
            TextView normaltxt = new TextView(this);
            LinearLayout.LayoutParams lpA4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpA4.weight = 3;
            normaltxt.setLayoutParams(lpA4);
            String pricetxt = "\n- " + settings.getString("valuta", "") + " " + f.format(normalac);
            normaltxt.setGravity(Gravity.RIGHT);
            normaltxt.setText(pricetxt);
            lp.addView(normallabel);
            lp.addView(normaltxt);
            overview.addView(lp);
        }

        float deliveryCost = Float.parseFloat(CompanyActivity.companyHash.get("Deliverycost").toString().replace(",", "."));
        float minDeliveryCost = Float.parseFloat(CompanyActivity.companyHash.get("Mindeliverycost").toString().replace(",", "."));
        // delivery cost is charged below the minimum order amount
        boolean addDelivery = total>0 && totalcost<minDeliveryCost && minDeliveryCost>0;
        // For example, a minimum of 20.00, a delivery cost of 2.50 and 15.00 of lines add 2.50.
        // With 20.00 or more, or a minimum of 0, nothing is added. Discounts do not change this
        // decision.
        if (addDelivery) {
            totalcost+=deliveryCost;
        }
        // The displayed total is the gross lines plus any delivery, minus both discounts.
        Double dcost = totalcost-action-normalac;

        if (addDelivery) {
            LinearLayout l1 = new LinearLayout(this);
            LinearLayout.LayoutParams l1pa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            l1.setWeightSum((float) 1);
            l1.setLayoutParams(l1pa);
            LinearLayout.LayoutParams lparams4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams4.weight = (float) 0.6;
            TextView txt4 = new TextView(this);
            txt4.setTextColor(UserFunctions.getColor(ListMenuSubItemsActivity.scolor));
            txt4.setLayoutParams(lparams4);
            txt4.setText("\n"+getResources().getString(R.string.deliverycost));
            LinearLayout.LayoutParams lparams5 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams5.weight = (float) 0.4;
            TextView txt5 = new TextView(this);
            txt5.setLayoutParams(lparams5);
            txt5.setTextColor(UserFunctions.getColor(ListMenuSubItemsActivity.scolor));
            txt5.setGravity(Gravity.RIGHT);
            txt5.setText("\n" + settings.getString("valuta", "")+ " " + f.format(deliveryCost));
            l1.addView(txt4);
            l1.addView(txt5);
            overview.addView(l1);

        }

        LinearLayout l = new LinearLayout(this);
        LinearLayout.LayoutParams l1pa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        l.setWeightSum((float) 1);
        l.setLayoutParams(l1pa);
        LinearLayout.LayoutParams lparams4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams4.weight = (float) 0.6;
        TextView txt4 = new TextView(this);
        txt4.setTextColor(UserFunctions.getColor(ListMenuSubItemsActivity.scolor));
        txt4.setLayoutParams(lparams4);
        txt4.setText(getResources().getString(R.string.total));
        LinearLayout.LayoutParams lparams5 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams5.weight = (float) 0.4;
        TextView txt5 = new TextView(this);
        txt5.setLayoutParams(lparams5);
        txt5.setTextColor(UserFunctions.getColor(ListMenuSubItemsActivity.scolor));
        txt5.setGravity(Gravity.RIGHT);
        String tot1 = f.format(dcost);
        txt5.setText(settings.getString("valuta", "") + " " + tot1);
        l.addView(txt4);
        l.addView(txt5);
        overview.addView(l);

        // The product price label is rewritten with the "0.00" formatter that uses comma decimals.
        Float prodprice = Float.parseFloat(item.get("Price").toString().replace(',','.'));

        int ordered = Integer.parseInt(item.get("Ordered").toString());
        if (ordered > 0) {
            price.setText(settings.getString("valuta", "")+" "+f.format(prodprice));
        } else {
            price.setText(settings.getString("valuta", "")+" "+f.format(prodprice));
        }

        // setCustomTitle clamps a negative shared total to 0 and updates the floating button's
        // price label before the visibility check below.
        setCustomTitle();
        // The summary and order button stay visible while the shared net total is positive or this
        // product has units ordered.
        if (ListMenuSubItemsActivity.totalcost>0 || ordered>0) {
            actionBtn.setVisibility(View.VISIBLE);
            overview.setVisibility(View.VISIBLE);
        } else {
            actionBtn.setVisibility(View.GONE);
            overview.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the order dialog. vi has to exist before setupOrderList runs, because that method
     * reads and refills it. showAlert then wraps the scroll view in a new dialog.
     */
    public boolean clickOrder() {
        // set order layout
        vi = new LinearLayout(this);
        vi.setOrientation(LinearLayout.VERTICAL);
        sc = new ScrollView(this);
        LinearLayout.LayoutParams llparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sc.setLayoutParams(llparam);
        setupOrderList();
        sc.addView(vi);
        showAlert(sc);
        return true;
    }

    /**
     * Fills vi with the order lines, each with minus, plus and delete controls, followed by
     * delivery, promotion and percentage rows, the total, a saldo line and a minimum-amount
     * warning. It also enables or disables the buttons of the dialog held in the dialog field. The
     * row controls call it again after each change, so it must be safe to run repeatedly.
     */
    public void setupOrderList() {
        // keep remarks that were already typed
        String remarks = "";
        // The remarks box is found by its tag 1000. Its text is read before vi is cleared and put
        // into the new box at the end.
        int orderLayoutChild = vi.getChildCount();
        for (int i = 0; i<orderLayoutChild; i++) {
            if (vi.getChildAt(i).getTag()!=null && vi.getChildAt(i).getTag().equals(1000)) {
                remarks = ((EditText) vi.getChildAt(i)).getText().toString();
            }
        }
        // total and tax are rebuilt from scratch on every pass.
        vi.removeAllViews();
        total = 0;
        tax = 0;
        for (int i = 0; i< ListMenuSubItemsActivity.orderList.size();i++) {
            String ordered = ListMenuSubItemsActivity.orderList.get(i).get("Ordered").toString();
            if (Integer.parseInt(ordered)>0) {
                total+=Integer.parseInt(ordered);
            }
        }
        TextView txt = new TextView(this);
        LinearLayout.LayoutParams txtparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txt.setLayoutParams(txtparams);
        String totaltext = getResources().getString(R.string.order)+" "+total+" "+getResources().getString(R.string.products)+":\n";
        txt.setText(totaltext);
        vi.addView(txt);
        float totalcost= 0;
        for (int i = 0; i< ListMenuSubItemsActivity.orderList.size();i++) {
            // get all menu/subitems in order and get details
            HashMap<String,Object> itemToCheck = ListMenuSubItemsActivity.orderList.get(i);
            String getOrdered = itemToCheck.get("Ordered").toString();
            // Only lines with positive Ordered get rows, but the tags below use the position in
            // orderList, so they still point at the right line.
            if (Integer.parseInt(getOrdered)>0) {
                String getTitle = itemToCheck.get("Title").toString();
                String getPrice = itemToCheck.get("Price").toString().replace(',','.');
                Float pr = Float.parseFloat(getPrice);
                Float or = Float.parseFloat(getOrdered);
                Float price = pr * or;
                totalcost += price;
                // ordercost ends as the gross value of all shown lines, without delivery or
                // discounts. checkSaldo bases its limit on it.
                ordercost = totalcost;

                // Tax is a percentage of the line total. For example, a 10.00 line with Tax "9"
                // adds 0.90. Lines with an empty Tax add nothing.
                String getTax = itemToCheck.get("Tax").toString().replace(',','.');
                if (!getTax.equals("")) {
                    Float taxproduct = Float.parseFloat(getTax);
                    tax = tax + (price * taxproduct / 100);
                }
                DecimalFormat f = new DecimalFormat("0.00");
                DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                otherSymbols.setDecimalSeparator(',');
                f.setDecimalFormatSymbols(otherSymbols);
                String pricetext = f.format(price);

                LinearLayout l = new LinearLayout(this);
                LinearLayout.LayoutParams lparFouram = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                l.setOrientation(LinearLayout.HORIZONTAL);
                l.setLayoutParams(lparFouram);

                LinearLayout.LayoutParams lparFour1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                GradientDrawable gd = new GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{0xFFFFFFFF,0xFFFFFFFF});
                gd.setStroke(2, Color.BLACK);
                gd.setCornerRadius(10);

                TextView min = new TextView(this);
                min.setLayoutParams(lparFour1);
                min.setGravity(Gravity.CENTER);
                min.setWidth((int) UserFunctions.dipToPixels(getApplicationContext(), 20));
                min.setText("-");
                // The tag is the line's index in orderList. subItem, plusItem and deleteItem read
                // it to find the line.
                min.setTag(i);
                min.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list is rebuilt after each change because removals shift the indices
                        // stored in the tags.
                        subItem(v);
                        setupOrderList();
                    }
                });
                UserFunctions.setBg(min,gd);

                TextView txt3 = new TextView(this);
                txt3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                txt3.setGravity(Gravity.CENTER);
                txt3.setWidth((int) UserFunctions.dipToPixels(getApplicationContext(),20));
                txt3.setText(getOrdered);

                TextView tplus1 = new TextView(this);
                tplus1.setLayoutParams(lparFour1);
                tplus1.setGravity(Gravity.CENTER);
                tplus1.setWidth((int) UserFunctions.dipToPixels(getApplicationContext(),20));
                tplus1.setText("+");
                tplus1.setTag(i);
                tplus1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        plusItem(v);
                        setupOrderList();
                    }
                });
                UserFunctions.setBg(tplus1,gd);

                LinearLayout remo = new LinearLayout(this);
                LinearLayout.LayoutParams rem = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                remo.setOrientation(LinearLayout.HORIZONTAL);
                remo.setLayoutParams(rem);

                // The delete control is pushed to the right edge of the row by its own full-width
                // layout.
                remo.setGravity(Gravity.RIGHT);

                TextView del = new TextView(this);
                del.setLayoutParams(lparFour1);
                del.setGravity(Gravity.CENTER);
                del.setWidth((int) UserFunctions.dipToPixels(getApplicationContext(), 20));
                del.setText("x");
                del.setTag(i);
                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteItem(v);
                        setupOrderList();
                    }
                });
                UserFunctions.setBg(del,gd);

                remo.addView(del);

                l.addView(min);
                l.addView(txt3);
                l.addView(tplus1);
                l.addView(remo);

                LinearLayout layout = new LinearLayout(this);
                LinearLayout.LayoutParams lparFour2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setWeightSum(4);
                layout.setLayoutParams(lparFour2);

                LinearLayout.LayoutParams lparFour3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lparFour3.weight = 1;

                TextView txt4 = new TextView(this);
                txt4.setLayoutParams(lparFour3);
                txt4.setText(getTitle);
                TextView txt5 = new TextView(this);
                LinearLayout.LayoutParams lparFour4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lparFour4.weight = 3;
                txt5.setLayoutParams(lparFour4);
                String price2 = " " + settings.getString("valuta", "") + " " + pricetext;
                txt5.setGravity(Gravity.RIGHT);
                txt5.setText(price2);

                TextView txt6 = new TextView(this);
                txt6.setTypeface(null, Typeface.ITALIC);
                LinearLayout.LayoutParams lparFour5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                txt6.setLayoutParams(lparFour5);
                txt6.setText(itemToCheck.get("SubDesc").toString());

                layout.addView(txt4);
                layout.addView(txt5);
                vi.addView(l);
                vi.addView(layout);
                l.setPadding(0,0,0,(int) UserFunctions.dipToPixels(getApplicationContext(), 5));
                layout.setPadding(0,0,0,(int) UserFunctions.dipToPixels(getApplicationContext(), 15));
                vi.setPadding(
                        (int) UserFunctions.dipToPixels(getApplicationContext(), 10),
                        (int) UserFunctions.dipToPixels(getApplicationContext(), 10),
                        (int) UserFunctions.dipToPixels(getApplicationContext(), 10),
                        (int) UserFunctions.dipToPixels(getApplicationContext(), 30));
                // The options text goes on its own italic row under the title row, and the title
                // row's bottom padding is reduced to bring the two closer.
                if (!itemToCheck.get("SubDesc").toString().equals("")) {
                    vi.addView(txt6);
                    layout.setPadding(0,0,0,(int) UserFunctions.dipToPixels(getApplicationContext(), 5));
                    txt6.setPadding(0,0,0,(int) UserFunctions.dipToPixels(getApplicationContext(), 15));
                }
            }
        }
        DecimalFormat f = new DecimalFormat("0.00");
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator(',');
        f.setDecimalFormatSymbols(otherSymbols);
        // f1 shows percentages with at most one decimal, for example 7.5 as "7,5" and 10 as "10".
        DecimalFormat f1 = new DecimalFormat("###.#");
        DecimalFormatSymbols otherSymbols1 = new DecimalFormatSymbols();
        otherSymbols1.setDecimalSeparator(',');
        f1.setDecimalFormatSymbols(otherSymbols1);

        // getNormalAction also refreshes action, actionprice and actionrules, which the saldo base
        // and the promotion rows below depend on.
        normalac = getNormalAction();

        // The saldo base is the gross lines minus both discounts. For example, 30.00 − 3.00 − 2.70
        // = 24.30.
        totalforsaldo = totalcost;
        totalforsaldo = totalcost - (float) action - (float) normalac;

        // saldo if action price not included
        if (!settings.getBoolean("SaldoInclusiveAction", false)) {
            // When SaldoInclusiveAction is false, the summed promotion prices are also left out of
            // the base. Continuing the example, actionprice 7.00 leaves 17.30.
            totalforsaldo = totalforsaldo - (float) actionprice ;
        }

        float deliveryCost = Float.parseFloat(CompanyActivity.companyHash.get("Deliverycost").toString().replace(",", "."));
        float minDeliveryCost = Float.parseFloat(CompanyActivity.companyHash.get("Mindeliverycost").toString().replace(",", "."));
        // This is the same delivery rule as in updateOrderOverview. The charge is added after the
        // saldo base is fixed, so delivery never counts towards saldo.
        if (total>0 && totalcost<minDeliveryCost && minDeliveryCost>0) {
            LinearLayout lp = new LinearLayout(this);
            LinearLayout.LayoutParams lpA3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setOrientation(LinearLayout.HORIZONTAL);
            lp.setWeightSum(4);
            lp.setLayoutParams(lpA3);
            TextView normal21 = new TextView(this);
            LinearLayout.LayoutParams lpA31 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpA31.weight = 1;
            normal21.setLayoutParams(lpA31);
            String deliveryLabel = "\n"+getResources().getString(R.string.deliverycost);
            normal21.setText(deliveryLabel);
            TextView normaltxt = new TextView(this);
            LinearLayout.LayoutParams lpA41 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpA41.weight = 3;
            normaltxt.setLayoutParams(lpA41);
            String pricetxt = "\n" + settings.getString("valuta", "") + " " + f.format(deliveryCost);
            normaltxt.setGravity(Gravity.RIGHT);
            normaltxt.setText(pricetxt);
            lp.addView(normal21);
            lp.addView(normaltxt);
            vi.addView(lp);
            totalcost+=deliveryCost;
        }

        // actionrules begins with an empty line, which has no ':' and so gives no row. Each other
        // line becomes a label on the left and an amount on the right.
        if (action>0) {
            String[] actionTexts = actionrules.split("\n");
            for (int i = 0; i < actionTexts.length; i++) {
                String[] subToSplit = actionTexts[i].split(":");
                if (subToSplit.length>1) {
                    LinearLayout l1 = new LinearLayout(this);
                    LinearLayout.LayoutParams l1pa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    l1.setOrientation(LinearLayout.HORIZONTAL);
                    l1.setWeightSum(4);
                    l1.setLayoutParams(l1pa);
                    LinearLayout.LayoutParams lparams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lparams4.weight = 1;
                    TextView txt4 = new TextView(this);
                    txt4.setLayoutParams(lparams4);
                    txt4.setText(subToSplit[0].trim());
                    LinearLayout.LayoutParams lparams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lparams5.weight = 3;
                    TextView txt5 = new TextView(this);
                    txt5.setLayoutParams(lparams5);
                    String actionWithoutX = subToSplit[1].trim();
                    txt5.setGravity(Gravity.RIGHT);
                    txt5.setText(actionWithoutX);
                    l1.addView(txt4);
                    l1.addView(txt5);
                    vi.addView(l1);
                }
            }
        }

        if (normalac>0) {
            LinearLayout lp = new LinearLayout(this);
            LinearLayout.LayoutParams lpA = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setOrientation(LinearLayout.HORIZONTAL);
            lp.setWeightSum(4);
            lp.setLayoutParams(lpA);
            TextView normallabel = new TextView(this);
            LinearLayout.LayoutParams lpA1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpA1.weight = 1;
            normallabel.setLayoutParams(lpA1);
            String percString = "\n"+getResources().getString(R.string.discounttext)+" "+CompanyActivity.companyHash.get("Discount").toString()+"%";
            normallabel.setText(percString);
            TextView normaltxt = new TextView(this);
            LinearLayout.LayoutParams lpA2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpA2.weight = 3;
            normaltxt.setLayoutParams(lpA2);
            normalac = getNormalAction();
            String pricetxt = "\n- " + settings.getString("valuta", "") + " " + f.format(normalac);
            normaltxt.setGravity(Gravity.RIGHT);
            normaltxt.setText(pricetxt);
            lp.addView(normallabel);
            lp.addView(normaltxt);
            vi.addView(lp);
        }

        LinearLayout l2 = new LinearLayout(this);
        LinearLayout.LayoutParams l2p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        l2.setOrientation(LinearLayout.HORIZONTAL);
        l2.setWeightSum(4);
        l2.setLayoutParams(l2p);

        LinearLayout.LayoutParams lpa1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpa1.weight = 1;
        TextView txt1 = new TextView(this);
        txt1.setLayoutParams(lpa1);

        txt1.setText("\n" + getResources().getString(R.string.totalprice));
        LinearLayout.LayoutParams lpa2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpa2.weight = 3;
        TextView txt2 = new TextView(this);
        txt2.setLayoutParams(lpa2);
        // The total includes any delivery added above and takes off the promotion and percentage
        // discounts.
        String tot = f.format(totalcost-action-normalac);
        String price = "\n" + settings.getString("valuta", "") + " " + tot;

        txt2.setGravity(Gravity.RIGHT);
        txt2.setText(price);
        l2.addView(txt1);
        l2.addView(txt2);
        vi.addView(l2);

        if (ListMenuSubItemsActivity.saldo) {
            TextView txts = new TextView(this);
            LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            txts.setLayoutParams(llparams);
            // The saldo line shows saldoperc percent of the saldo base. For example, 17.30 at 10
            // percent shows 1,73.
            Double xcost = (ListMenuSubItemsActivity.saldoperc * totalforsaldo / 100);
            String pricet = f.format(xcost);
            txts.setText("\n" + getResources().getString(R.string.saldocheck) + " " + settings.getString("valuta", "")+" "+f.format(totalforsaldo) + " x " + f1.format(ListMenuSubItemsActivity.saldoperc) + "%" + " = " + settings.getString("valuta", "")+" "+pricet);
            txts.setPadding(0, 0, 0, 30);
            vi.addView(txts);
        }
        // Minamount is parsed without replacing commas, so it must use a dot as its decimal
        // separator.
        minAmount = Double.parseDouble(CompanyActivity.companyHash.get("Minamount").toString());
        // The minimum is tested against the shared net total, which includes no delivery cost.
        if (ListMenuSubItemsActivity.totalcost < minAmount) {
            TextView txt3 = new TextView(this);
            LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            txt3.setLayoutParams(lparams3);
            String min = f.format(minAmount);
            txt3.setText("\n\n" + getResources().getString(R.string.minamount) + " " + settings.getString("valuta", "")+" "+min);
            txt3.setTextColor(Color.RED);
            vi.addView(txt3);
        }

        // A total below the minimum, or a zero total, disables the positive and neutral buttons of
        // the dialog in the dialog field. A rebuilt list enables them again once the total is high
        // enough.
        if (ListMenuSubItemsActivity.totalcost < minAmount || ListMenuSubItemsActivity.totalcost==0) {
            if (this.dialog!=null) {
                if (this.dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                    this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
                if (this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL) != null) {
                    this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
                }
            }
        } else {
            if (this.dialog!=null) {
                if (this.dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                    this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
                if (this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL) != null) {
                    this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(true);
                }
            }
        }

        // set padding
        vi.setPadding(20, 30, 20, 20);

        vi.setFocusable(true);
        vi.setFocusableInTouchMode(true);

        // The remarks box appears only when a table number is set. A null value or the string
        // "null" both mean no table.
        if (ListMenuSubItemsActivity.tablenr==null || ListMenuSubItemsActivity.tablenr.equals("null")) {
            // no remarks field
        } else {
            // add remarks field
            EditText txt5 = new EditText(this);
            txt5.setHint(getResources().getString(R.string.remarks));
            txt5.setTextSize((float) 15);
            txt5.setText(remarks);
            // Tag 1000 is how both this method and showAlert find the box again.
            txt5.setTag(1000);
            vi.addView(txt5);
        }
    }

    /**
     * Shows the order dialog. Its positive action depends on the table state: without a table it
     * goes to RasterActivity or InteractionActivity; with a table it goes to the payment choice in
     * showAlert2 or straight to checkLocation.
     */
    public void showAlert(final ScrollView scroll) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,R.style.AlertDialog);
        alertDialog.setTitle(this.getResources().getString(R.string.orderview));
        alertDialog.setCancelable(false);
        alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setView(scroll);
        // paid is reset each time the dialog opens. Only pay sets it to true.
        paid = false;

        String topay = getResources().getString(R.string.ordertable);
        // The positive button says "next" when the table is in pay mode, because it leads to the
        // payment-method dialog.
        if (ListMenuSubItemsActivity.topay.booleanValue()) {
            topay = getResources().getString(R.string.next);
        }
        alertDialog.setPositiveButton(topay, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a table, the typed remarks are copied into the remarks field, which
                // AttemptReact and pay send on.
                if (ListMenuSubItemsActivity.tablenr==null || ListMenuSubItemsActivity.tablenr.equals("null")) {
                    // no table
                } else {
                    int orderLayoutChild = vi.getChildCount();
                    for (int i = 0; i<orderLayoutChild; i++) {
                        if (vi.getChildAt(i).getTag()!=null && vi.getChildAt(i).getTag().equals(1000)) {
                            Editable remarksEdit = ((EditText) vi.getChildAt(i)).getText();
                            remarks = remarksEdit.toString();
                        }
                    }
                }
                if (ListMenuSubItemsActivity.tablenr==null || ListMenuSubItemsActivity.tablenr.equals("null")) {
                    // no table
                    if (extras.containsKey("objectmenid")) {
                        // from menu screen
                        Intent redirect = new Intent(getApplicationContext(), RasterActivity.class);
                        // The serializable item extra is passed on unchanged, together with the
                        // company id, when the screen was opened from a menu.
                        redirect.putExtra("item", getIntent().getSerializableExtra("item"));
                        redirect.putExtra("companyid", extras.getString("companyid"));
                        redirect.putExtra("menu", true);
                        startActivity(redirect);
                        overridePendingTransition(0, 0);
                    } else {
                        // proceed to order
                        Intent i = new Intent(getApplicationContext(), InteractionActivity.class);
                        i.putExtra("unit", "");
                        i.putExtra("id", "0");
                        i.putExtra("openorderonly", false);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                    }
                } else {
                    // In pay mode the payment-method dialog comes next. Otherwise the order is
                    // sent only when toorder is set.
                    if (ListMenuSubItemsActivity.topay) {
                        // pay table order
                        showAlert2();
                    } else {
                        // order
                        String ibutton = ListMenuSubItemsActivity.ibuttontitle;
                        if (ListMenuSubItemsActivity.toorder) {
                            checkLocation();
                        }
                    }
                }
            }
        });

        dialog = alertDialog.create();
        dialog.show();
        // The buttons are checked again here because this new dialog did not exist when
        // setupOrderList last toggled them.
        if (ListMenuSubItemsActivity.totalcost < minAmount || ListMenuSubItemsActivity.totalcost==0) {
            if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
            if (dialog.getButton(DialogInterface.BUTTON_NEUTRAL) != null) {
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
            }
        }

    }

    /**
     * Asks how to pay a table order. Each method is offered only when the company allows it and
     * the shared total is within its limits. It leads to checkSaldo or to InteractionActivity with
     * paid set.
     */
    public void showAlert2() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,R.style.AlertDialog);
        alertDialog.setTitle(this.getResources().getString(R.string.ordertype));
        alertDialog.setCancelable(false);
        alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setMessage(getResources().getString(R.string.orderchecknomethod));
        // The company settings are compared with the string "true", so any other value turns the
        // method off.
        methodcontant = CompanyActivity.companyHash.get("PayMethodContant").toString().equals("true");
        methodideal = CompanyActivity.companyHash.get("PayMethodIdeal").toString().equals("true");

        payrequest = CompanyActivity.companyHash.get("PayRequest").toString().equals("true");

        // The first method is dropped when its upper limit PayMethodContantTo is below the total.
        // For example, a limit of 50 and a total of 60 remove it.
        if (methodcontant) {
            if (Double.parseDouble(CompanyActivity.companyHash.get("PayMethodContantTo").toString()) < ListMenuSubItemsActivity.totalcost) {
                methodcontant = false;
            }
        }
        // The second method is dropped when its lower limit PayMethodIdealFrom is above the total.
        if (methodideal) {
            if (Double.parseDouble(CompanyActivity.companyHash.get("PayMethodIdealFrom").toString()) > ListMenuSubItemsActivity.totalcost) {
                methodideal = false;
            }
        }

        // When both methods are allowed, the combined message is used. Otherwise later checks
        // override earlier ones, so PayRequestText beats the single-method messages.
        if (methodideal && methodcontant) {
            alertDialog.setMessage(getResources().getString(R.string.ordercheckcontantideal));
        } else {
            if (methodideal) {
                alertDialog.setMessage(getResources().getString(R.string.ordercheckideal));
            }
            if (methodcontant) {
                alertDialog.setMessage(getResources().getString(R.string.ordercheckcontant1));
            }
            if (payrequest) {
                alertDialog.setMessage(CompanyActivity.companyHash.get("PayRequestText").toString());
            }
        }
        paid = false;

        String topay = getResources().getString(R.string.next);

        // Without a table, the only action is "next" to InteractionActivity, with no payment
        // choice.
        if (ListMenuSubItemsActivity.tablenr==null || ListMenuSubItemsActivity.tablenr.equals("null")) {
            alertDialog.setPositiveButton(topay, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // proceed to order
                    Intent i = new Intent(getApplicationContext(), InteractionActivity.class);
                    i.putExtra("unit", "");
                    i.putExtra("id", "0");
                    i.putExtra("openorderonly", false);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                }
            });
        } else {
            String ibutton = ListMenuSubItemsActivity.ibuttontitle;
            if (ListMenuSubItemsActivity.toorder) {
                // A neutral button for the allowed method leads to checkSaldo when the table is in
                // order mode.
                if (methodcontant) {
                    alertDialog.setNeutralButton(getResources().getString(R.string.contant), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkSaldo();
                        }
                    });
                }
            }
            // In pay mode, the allowed second method opens InteractionActivity with paid set to
            // true.
            if (ListMenuSubItemsActivity.topay && methodideal) {
                String xidealbtn = getResources().getString(R.string.ideal);
                int ideal = ListMenuSubItemsActivity.idealsaldo;
                int idealsaldo = ListMenuSubItemsActivity.idealcost.length();
                alertDialog.setPositiveButton(xidealbtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(getApplicationContext(), InteractionActivity.class);
                        i.putExtra("paid", true);
                        i.putExtra("unit", "");
                        i.putExtra("id", "0");
                        startActivity(i);
                        overridePendingTransition(0, 0);
                    }
                });
            }
            if (ListMenuSubItemsActivity.toorder) {
                // A builder holds a single neutral button, so this replaces the method button set
                // above when both apply.
                if (payrequest) {
                    String xbtn = getResources().getString(R.string.next);
                    alertDialog.setNeutralButton(xbtn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkSaldo();
                        }
                    });
                }
            }
        }

        dialog = alertDialog.create();
        dialog.show();
        // As in showAlert, the new dialog's buttons are disabled below the minimum or at a zero
        // total.
        if (ListMenuSubItemsActivity.totalcost < minAmount || ListMenuSubItemsActivity.totalcost==0) {
            if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
            if (dialog.getButton(DialogInterface.BUTTON_NEUTRAL) != null) {
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
            }
        }

    }

    /**
     * Marks the order as paid and opens InteractionActivity with the typed remarks, leaving the
     * order open.
     */
    public void pay(final ScrollView scroll) {
        paid = true;
        Intent i = new Intent(getApplicationContext(), InteractionActivity.class);
        i.putExtra("unit", "");
        i.putExtra("id", "0");
        i.putExtra("paid", paid);
        i.putExtra("remarks", remarks);
        i.putExtra("openorderonly", false);
        startActivity(i);
        overridePendingTransition(0, 0);
    }

    /**
     * Offers to use the stored saldo, capped at saldopercmax percent of ordercost. Whatever the
     * answer, it then sends the order (toorder) and/or loads the table order for payment (topay).
     */
    public void checkSaldo() {
        // saldototalavailable must exist in SETTINGS, because its value is compared without a null
        // check.
        String saldotoavailable = settings.getString("saldototalavailable",null);
        int saldomax = settings.getInt("saldopercmax",0);
        totavsaldo = 0.00;
        // sub1 and sub2 together add back up to ordercost, so the cap below works on the whole
        // order value.
        sub1 = (ordercost/106)*100;
        sub2 = (ordercost/106)*6;
        // Saldo is offered only with a positive percentage and a stored amount that is neither
        // empty nor the text "0,00".
        if (saldomax>0 && !saldotoavailable.equals("") && !saldotoavailable.equals("0,00")) {
            DecimalFormat f = new DecimalFormat("0.00");
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            dfs.setDecimalSeparator(',');
            f.setDecimalFormatSymbols(dfs);
            Double saldoavailable = Double.parseDouble(saldotoavailable.replace(',', '.'));
            Double reqMax = (sub1+sub2);
            // For example, ordercost 40.00 and saldopercmax 50 give a cap of 20.00. A stored 25,00
            // is then lowered to 20.00.
            reqMax = reqMax*((double)saldomax/(double)100);
            if (saldoavailable>reqMax) {
                saldoavailable=(double)reqMax;
            }
            totavsaldo = (double) saldoavailable;

            // The message shows the capped amount twice, once in each of the two text parts around
            // it.
            String text = getResources().getString(R.string.maxsaldo1) + " " + settings.getString("valuta", "") + " " + f.format(saldoavailable).replace('.',',') + " " + getResources().getString(R.string.maxsaldo2) + " " + settings.getString("valuta", "") + " " + f.format(saldoavailable).replace('.',',') + " " + getResources().getString(R.string.maxsaldo3) + "\n\n" + getResources().getString(R.string.maxsaldo4);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProductActivity.this, R.style.AlertDialog);
            alertDialog.setTitle(getResources().getString(R.string.saldocheck));
            alertDialog.setMessage(text);
            alertDialog.setCancelable(true);
            alertDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining resets totavsaldo, so setupPayList takes no saldo off.
                    saldocheck = "false";
                    totavsaldo = 0.00;
                    if (ListMenuSubItemsActivity.toorder) {
                        checkLocation();
                    }
                    if (ListMenuSubItemsActivity.topay) {
                        new AttemptLoadTableOrder().execute();
                    }
                }
            });

            alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Accepting keeps totavsaldo at the capped amount for setupPayList.
                    saldocheck = "true";
                    if (ListMenuSubItemsActivity.toorder) {
                        checkLocation();
                    }
                    if (ListMenuSubItemsActivity.topay) {
                        new AttemptLoadTableOrder().execute();
                    }
                }
            });

            AlertDialog alert11 = alertDialog.create();
            alert11.show();
        } else {
            // Without saldo the dialog is skipped and the same next steps run at once.
            if (ListMenuSubItemsActivity.toorder) {
                checkLocation();
            }
            if (ListMenuSubItemsActivity.topay) {
                new AttemptLoadTableOrder().execute();
            }
        }
    }


    /**
     * Builds the payment summary into vi through setupPayList, then pay starts
     * InteractionActivity.
     */
    public boolean clickPay() {
        // set order layout
        vi = new LinearLayout(this);
        vi.setOrientation(LinearLayout.VERTICAL);
        sc = new ScrollView(this);
        LinearLayout.LayoutParams llparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sc.setLayoutParams(llparam);
        setupPayList();
        sc.addView(vi);

        pay(sc);
        return true;
    }

    // set pay list
    public void setupPayList() {
        // The summary is built from ordercost, tax, the delivery settings, idealcost, totavsaldo
        // and orderrest. setupOrderList and checkSaldo must therefore have run first for tax and
        // totavsaldo to be current.
        vi.removeAllViews();

        DecimalFormat f = new DecimalFormat("0.00");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator(',');
        f.setDecimalFormatSymbols(dfs);

        DecimalFormat f1 = new DecimalFormat("###.#");
        DecimalFormatSymbols otherSymbols1 = new DecimalFormatSymbols();
        otherSymbols1.setDecimalSeparator(',');
        f1.setDecimalFormatSymbols(otherSymbols1);

        // ordercost takes the shared net total here, replacing the gross value set in
        // setupOrderList.
        ordercost = ListMenuSubItemsActivity.totalcost;

        // The net amount is the order total minus the tax summed in the last setupOrderList run.
        double netcost = ordercost - tax;

        double deliv = Double.parseDouble(CompanyActivity.companyHash.get("Deliverycost").toString().replace(",","."));
        double totalpaidxx = Double.parseDouble(ListMenuSubItemsActivity.idealcost.replace(',','.'));
        double minamount = Double.parseDouble(CompanyActivity.companyHash.get("Mindeliverycost").toString().replace(",","."));
        // no delivery cost above the minimum order amount
        if (deliv>0 && netcost+tax>=minamount) {
            // Delivery is dropped once the order reaches Mindeliverycost, and whenever that
            // minimum is 0.
            deliv = 0.00;
        }
        double subtotal = netcost + tax;
        // For example, an order of 30.00 with 2.50 tax, 2.00 delivery, idealcost "0,35", saldo
        // 5.00 and 12.00 still open gives 30.00 + 2.00 + 0.35 − 5.00 + 12.00 = 39.35.
        double totalcost = subtotal + deliv + totalpaidxx - totavsaldo + orderrest;

        String sure = getResources().getString(R.string.paynowsure1) + " " + settings.getString("valuta", "") + " " + f.format(totalcost).replace('.',',') + " " + getResources().getString(R.string.paynowsure2);
        TextView txtsure = new TextView(this);
        LinearLayout.LayoutParams llparamsure = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtsure.setLayoutParams(llparamsure);
        txtsure.setText(sure);
        vi.addView(txtsure);

        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setWeightSum(4);
        layout.setPadding(0, 20, 0, 0);
        layout.setLayoutParams(layoutParams);
        TextView txt3 = new TextView(this);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params3.weight = 1;
        txt3.setLayoutParams(params3);
        txt3.setText(getResources().getString(R.string.tableorder));
        // When earlier table orders are still open, the first row's label changes, because this
        // order is only part of the amount.
        if (orderrest>0) {
            txt3.setText(getResources().getString(R.string.paythis));
        }

        TextView txt4 = new TextView(this);
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params4.weight = 3;
        txt4.setLayoutParams(params4);

        String price2 = " " + settings.getString("valuta", "") + " " + f.format(netcost).replace('.',',');
        txt4.setGravity(Gravity.RIGHT);
        txt4.setText(price2);
        layout.addView(txt3);
        layout.addView(txt4);
        vi.addView(layout);

        LinearLayout layout2 = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout2.setOrientation(LinearLayout.HORIZONTAL);
        layout2.setWeightSum(4);
        layout2.setLayoutParams(layoutParams2);
        TextView txt32 = new TextView(this);
        LinearLayout.LayoutParams params32 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params32.weight = 1;
        txt32.setLayoutParams(params32);
        txt32.setText(getResources().getString(R.string.taxshort));

        TextView txt42 = new TextView(this);
        LinearLayout.LayoutParams params42 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params42.weight = 3;
        txt42.setLayoutParams(params42);

        String price22 = " " + settings.getString("valuta", "") + " " + f.format(tax).replace('.',',');
        txt42.setGravity(Gravity.RIGHT);
        txt42.setText(price22);
        layout2.addView(txt32);
        layout2.addView(txt42);
        vi.addView(layout2);

        LinearLayout l3 = new LinearLayout(this);
        LinearLayout.LayoutParams l3p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        l3.setOrientation(LinearLayout.HORIZONTAL);
        l3.setWeightSum(4);
        l3.setLayoutParams(l3p);
        TextView txt1 = new TextView(this);
        LinearLayout.LayoutParams lpa1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpa1.weight = 1;
        txt1.setLayoutParams(lpa1);
        txt1.setText(getResources().getString(R.string.subtotal));
        TextView txt2 = new TextView(this);
        LinearLayout.LayoutParams lpa2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpa2.weight = 3;
        txt2.setLayoutParams(lpa2);
        String xprice = " " + settings.getString("valuta", "") + " " + f.format(subtotal).replace('.',',');
        txt2.setGravity(Gravity.RIGHT);
        txt2.setText(xprice);
        l3.addView(txt1);
        l3.addView(txt2);
        vi.addView(l3);

        // The 20 px gap goes above the first extra row after the subtotal, so the rest row takes
        // it when present.
        if (orderrest>0) {
            LinearLayout l4 = new LinearLayout(this);
            LinearLayout.LayoutParams l4p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            l4.setOrientation(LinearLayout.HORIZONTAL);
            l4.setPadding(0, 20, 0, 0);
            l4.setWeightSum(4);
            l4.setLayoutParams(l4p);
            TextView restlabel = new TextView(this);
            LinearLayout.LayoutParams lpa4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpa4.weight = 1;
            restlabel.setLayoutParams(lpa4);
            restlabel.setText(getResources().getString(R.string.payleft));
            TextView resttxt = new TextView(this);
            LinearLayout.LayoutParams lpa42 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpa42.weight = 3;
            resttxt.setLayoutParams(lpa42);
            String pricetxt = " " + settings.getString("valuta", "") + " " + f.format(orderrest).replace('.',',');
            resttxt.setGravity(Gravity.RIGHT);
            resttxt.setText(pricetxt);
            l4.addView(restlabel);
            l4.addView(resttxt);
            vi.addView(l4);
        }

        if (deliv>0) {
            LinearLayout l6 = new LinearLayout(this);
            LinearLayout.LayoutParams l6pa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            l6.setOrientation(LinearLayout.HORIZONTAL);
            // The delivery row takes the gap only when there is no rest row above it.
            if (orderrest == 0) {
                l6.setPadding(0, 20, 0, 0);
            }
            l6.setWeightSum(4);
            l6.setLayoutParams(l6pa);
            TextView txt46 = new TextView(this);
            LinearLayout.LayoutParams lparams46 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams46.weight = 1;
            txt46.setLayoutParams(lparams46);
            txt46.setText(getResources().getString(R.string.deliverycost));
            TextView txt56 = new TextView(this);
            LinearLayout.LayoutParams lparams56 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams56.weight = 3;
            txt56.setLayoutParams(lparams56);
            String pricetxt = " " + settings.getString("valuta", "") + " " + f.format(deliv).replace('.',',');
            txt56.setGravity(Gravity.RIGHT);
            txt56.setText(pricetxt);
            l6.addView(txt46);
            l6.addView(txt56);
            vi.addView(l6);
        }

        // The cost row appears when idealcost has more than three characters and is not "0,00".
        // For example, "0,35" qualifies.
        if (ListMenuSubItemsActivity.idealcost.length()>3 && !ListMenuSubItemsActivity.idealcost.equals("0,00")) {
            LinearLayout l7 = new LinearLayout(this);
            LinearLayout.LayoutParams l7pa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            l7.setOrientation(LinearLayout.HORIZONTAL);
            // The cost row takes the gap only when neither the rest row nor the delivery row
            // appears.
            if (orderrest + deliv == 0) {
                l7.setPadding(0, 20, 0, 0);
            }
            l7.setWeightSum(4);
            l7.setLayoutParams(l7pa);
            TextView ideallabel = new TextView(this);
            LinearLayout.LayoutParams lparams47 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams47.weight = 1;
            ideallabel.setLayoutParams(lparams47);
            ideallabel.setText(getResources().getString(R.string.idealcost));
            TextView idealtxt = new TextView(this);
            LinearLayout.LayoutParams lparams57 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams57.weight = 3;
            idealtxt.setLayoutParams(lparams57);
            String pricetxt = " " + settings.getString("valuta", "") + " " + f.format(totalpaidxx).replace('.',',');
            idealtxt.setGravity(Gravity.RIGHT);
            idealtxt.setText(pricetxt);
            l7.addView(ideallabel);
            l7.addView(idealtxt);
            vi.addView(l7);
        }

        // Accepted saldo is shown as a deduction, matching its subtraction in the total.
        if (totavsaldo>0) {
            LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams prepareLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setWeightSum(4);
            linearLayout.setLayoutParams(prepareLayoutParams);
            TextView saldolabel = new TextView(this);
            LinearLayout.LayoutParams prepareLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            prepareLp.weight = 1;
            saldolabel.setLayoutParams(prepareLp);
            saldolabel.setText(getResources().getString(R.string.saldocheck));
            TextView saldotxt = new TextView(this);
            LinearLayout.LayoutParams prepareLp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            prepareLp2.weight = 3;
            saldotxt.setLayoutParams(prepareLp2);
            String saldo = "- " + settings.getString("valuta", "") + " " + f.format(totavsaldo).replace('.', ',');
            saldotxt.setGravity(Gravity.RIGHT);
            saldotxt.setText(saldo);
            linearLayout.addView(saldolabel);
            linearLayout.addView(saldotxt);
            vi.addView(linearLayout);
        }

        LinearLayout layout4 = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout4.setOrientation(LinearLayout.HORIZONTAL);
        layout4.setPadding(0, 20, 0, 0);
        layout4.setWeightSum(4);
        layout4.setLayoutParams(layoutParams4);
        TextView totallabel = new TextView(this);
        LinearLayout.LayoutParams params44 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params44.weight = 1;
        totallabel.setLayoutParams(params44);
        totallabel.setText(getResources().getString(R.string.total));
        totallabel.setTypeface(null, Typeface.BOLD);
        TextView totaltxt = new TextView(this);
        LinearLayout.LayoutParams params43 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params43.weight = 3;
        totaltxt.setLayoutParams(params43);
        String totalprice = " " + settings.getString("valuta", "") + " " + f.format(totalcost).replace('.',',');
        totaltxt.setGravity(Gravity.RIGHT);
        totaltxt.setText(totalprice);
        totaltxt.setTypeface(null, Typeface.BOLD);
        layout4.addView(totallabel);
        layout4.addView(totaltxt);
        vi.addView(layout4);

        double saldototal;
        // With a positive saldoperc, the saldo earned on this order is shown. saldoperctype 1
        // picks the group label and any other value picks the day label.
        if (ListMenuSubItemsActivity.saldoperc>0) {
            LinearLayout l8 = new LinearLayout(this);
            LinearLayout.LayoutParams l8pa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            l8.setOrientation(LinearLayout.HORIZONTAL);
            l8.setPadding(0, 40, 0, 0);
            l8.setWeightSum(4);
            l8.setLayoutParams(l8pa);
            TextView discountlabel = new TextView(this);
            LinearLayout.LayoutParams lparams48 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams48.weight = 1;
            discountlabel.setLayoutParams(lparams48);
            if (ListMenuSubItemsActivity.saldoperctype == 1) {
                discountlabel.setText(getResources().getString(R.string.saldodiscountgroup) + " " + f1.format(ListMenuSubItemsActivity.saldoperc).replace('.',',') + "%");
            } else {
                discountlabel.setText(getResources().getString(R.string.saldodiscountday) + " " + f1.format(ListMenuSubItemsActivity.saldoperc).replace('.',',') + "%");
            }
            TextView discounttxt = new TextView(this);
            LinearLayout.LayoutParams lparams58 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams58.weight = 3;
            discounttxt.setLayoutParams(lparams58);
            // For example, a saldo base of 17.30, saldo used 5.00 and 12.00 still open at 10
            // percent give (17.30 − 5.00 + 12.00) × 10 / 100 = 2.43.
            saldototal = (totalforsaldo - totavsaldo + orderrest) * ListMenuSubItemsActivity.saldoperc / 100;
            String pricetxt = " " + settings.getString("valuta", "") + " " + f.format(saldototal).replace('.',',');
            discounttxt.setGravity(Gravity.RIGHT);
            discounttxt.setText(pricetxt);
            l8.addView(discountlabel);
            l8.addView(discounttxt);
            vi.addView(l8);
        } else {
            saldototal = 0.00;
        }

        // A fixed saldo amount is added under the same rule as idealcost: longer than three
        // characters and not "0,00".
        if (ListMenuSubItemsActivity.idealsaldoamount.length()>3 && !ListMenuSubItemsActivity.idealsaldoamount.equals("0,00")) {
            LinearLayout l9 = new LinearLayout(this);
            LinearLayout.LayoutParams l9pa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            l9.setOrientation(LinearLayout.HORIZONTAL);
            l9.setWeightSum(4);
            l9.setLayoutParams(l9pa);
            TextView ideallabel = new TextView(this);
            LinearLayout.LayoutParams lparams49 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams49.weight = 1;
            ideallabel.setLayoutParams(lparams49);
            ideallabel.setText(getResources().getString(R.string.saldoideal));
            TextView idealtxt = new TextView(this);
            LinearLayout.LayoutParams lparams59 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams59.weight = 3;
            idealtxt.setLayoutParams(lparams59);
            double idealsaldoamount = Double.parseDouble(ListMenuSubItemsActivity.idealsaldoamount.replace(',', '.'));
            String pricetxt = " " + settings.getString("valuta", "") + " " + f.format(idealsaldoamount).replace('.',',');
            idealtxt.setGravity(Gravity.RIGHT);
            idealtxt.setText(pricetxt);
            l9.addView(ideallabel);
            l9.addView(idealtxt);
            vi.addView(l9);
            saldototal += idealsaldoamount;
        }

        if (ListMenuSubItemsActivity.idealsaldo>0) {
            LinearLayout l10 = new LinearLayout(this);
            LinearLayout.LayoutParams l10pa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            l10.setOrientation(LinearLayout.HORIZONTAL);
            l10.setWeightSum(4);
            l10.setLayoutParams(l10pa);
            TextView ideallabel = new TextView(this);
            LinearLayout.LayoutParams lparams410 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams410.weight = 1;
            ideallabel.setLayoutParams(lparams410);
            ideallabel.setText(getResources().getString(R.string.saldoideal) + " " + ListMenuSubItemsActivity.idealsaldo + "%");
            TextView idealtxt = new TextView(this);
            LinearLayout.LayoutParams lparams510 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams510.weight = 3;
            idealtxt.setLayoutParams(lparams510);
            // The percentage part is taken from the subtotal minus the saldo used. For example, 2
            // percent of 30.00 − 5.00 gives 0.50.
            double idealsaldopart = ListMenuSubItemsActivity.idealsaldo * (subtotal - totavsaldo) / 100;
            String pricetxt = " " + settings.getString("valuta", "") + " " + f.format(idealsaldopart).replace('.',',');
            idealtxt.setGravity(Gravity.RIGHT);
            idealtxt.setText(pricetxt);
            l10.addView(ideallabel);
            l10.addView(idealtxt);
            vi.addView(l10);
            saldototal += idealsaldopart;
        }

        // The bold total appears only when the percentage, fixed and percentage parts together
        // come to more than 0.
        if (saldototal>0) {
            LinearLayout l11 = new LinearLayout(this);
            LinearLayout.LayoutParams l11pa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            l11.setOrientation(LinearLayout.HORIZONTAL);
            l11.setWeightSum(4);
            l11.setLayoutParams(l11pa);
            TextView saldolabel = new TextView(this);
            LinearLayout.LayoutParams lparams411 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams411.weight = 1;
            saldolabel.setLayoutParams(lparams411);
            saldolabel.setText(getResources().getString(R.string.saldototal));
            saldolabel.setTypeface(null, Typeface.BOLD);
            TextView saldotxt = new TextView(this);
            LinearLayout.LayoutParams lparams511 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams511.weight = 3;
            saldotxt.setLayoutParams(lparams511);
            String pricetxt = " " + settings.getString("valuta", "") + " " + f.format(saldototal).replace('.',',');
            saldotxt.setGravity(Gravity.RIGHT);
            saldotxt.setText(pricetxt);
            saldotxt.setTypeface(null, Typeface.BOLD);
            l11.addView(saldolabel);
            l11.addView(saldotxt);
            vi.addView(l11);
        }

        vi.setPadding(20, 30, 20, 20);
        vi.setFocusable(true);
        vi.setFocusableInTouchMode(true);
    }

    /**
     * Closes this screen on return once NewOrderActivity.close is set. The null check is needed
     * because close is a Boolean object.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (NewOrderActivity.close != null && NewOrderActivity.close) {
            finish();
        }
    }

    /**
     * In order mode it adds the floating order button and keeps the menu. For admins with editmenu
     * set it inflates the delete/edit menu. Otherwise it sets the title. Returning true makes the
     * menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        HashMap<String, String> userDetails = db.getUserDetails();
        if (CompanyActivity.order) {
            showButton();
            this.menu = menu;
            setCustomTitle();
        } else if (userDetails.get("isadmin").equals("true")) {
            // Edit items appear only for users whose isadmin is the string "true" and only when
            // editmenu is enabled. This branch is never reached in order mode.
            if (settings.getBoolean("editmenu", false)) {
                getMenuInflater().inflate(R.menu.delete, menu);
            }
        } else if (!CompanyActivity.order) {
            title = extras.getString("title");
            if (!showTitleBelow) {
                setTitle(title);
            } else {
                setTitle("");
            }
        }
        // The menu icons are tinted with the header icon colour.
        MenuColorizer.colorMenu(this, menu, UserFunctions.getMenuHeaderIconColor(getApplicationContext()), 204);
        return true;
    }

    // show floating order button
    public void showButton() {
        // The button is added to _root on each call.
        _root = (ViewGroup) findViewById(R.id.list);
        _im = new ImageView(this);
        _view = new RelativeLayout(this);
        SharedPreferences prefs = getSharedPreferences("SETTINGS", 0);
        String flyimage = prefs.getString("flybuttonimageshop", null);
        // flybuttonimageshop must exist in SETTINGS, as its value is compared without a null
        // check. An empty value selects the drawn icon.
        boolean hasImage = !flyimage.equals("");
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        // The button is a square one fifth of the screen width, placed 15 px from the right edge.
        // For example, a width of 1080 gives 216 px at left 849.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width / 5, width / 5);
        params.leftMargin = width - width / 5 - 15;
        // The vertical position is a percentage of the screen height. For example, 70 on a 1920 px
        // screen puts the top at 1344.
        params.topMargin = size.y * UserFunctions.getFlyButtonHeight(getApplicationContext()) / 100;
        params.bottomMargin = -250;
        params.rightMargin = -width / 5;
        // A configured image is loaded from its address. Otherwise a rounded block in the
        // configured colour holds the tinted shop icon.
        if (hasImage) {
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width / 5, width / 5);
            _im.setLayoutParams(imageParams);
            _im.setBackgroundColor(UserFunctions.getColor(null));
            String url = UserFunctions.getUrl(flyimage);
            new ImageLoader(getApplicationContext()).DisplayImage(url, _im);
        } else {
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width / 5 - 5, width / 5);
            _im.setLayoutParams(imageParams);
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(15);
            gd.setColor(UserFunctions.getColor(prefs.getString("flybuttonimageshopback", null)));
            UserFunctions.setBg(_im, gd);
            Drawable icon = getResources().getDrawable(R.drawable.ic_shoporder);
            icon.setColorFilter(UserFunctions.getColor(prefs.getString("flybuttonimageshopcolor", null)), PorterDuff.Mode.SRC_ATOP);
            _im.setImageDrawable(icon);
        }
        // The touch listener is this activity, so onTouch handles both dragging and tapping.
        _view.setTag(1);
        _view.setLayoutParams(params);
        _view.setOnTouchListener(this);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(width / 5, width / 5);
        // The price label sits width/8 below the button's top. setCustomTitle fills it with the
        // shared total.
        textParams.topMargin = width / 8;
        pr = new TextView(this);
        pr.setText("0,00");
        pr.setTextSize(14);
        pr.setTextColor(UserFunctions.getColor(prefs.getString("flybuttonimageshopcolor", null)));
        pr.setLayoutParams(textParams);
        pr.setGravity(Gravity.CENTER_HORIZONTAL);
        _view.addView(_im);
        _view.addView(pr);
        // The whole button, icon and price together, is drawn at a 15 degree tilt.
        _view.setRotation(15);
        _root.addView(_view);
    }

    /**
     * Drags the floating button or, on a short tap, opens the order dialog. It returns true for
     * every event, which Android needs after ACTION_DOWN to deliver the later move and up events
     * to this listener.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // The offset from the finger to the button's margins is stored so the button does
                // not jump to the finger when the drag starts.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                _xDelta = x - params.leftMargin;
                _yDelta = y - params.topMargin;
                _xOld = x;
                _yOld = y;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // treat a small movement as a click
                int dx = _xOld - x;
                int dy = _yOld - y;
                // A tap is movement under width/80 on both axes. For example, on a 1080 px wide
                // screen that is under 13 px.
                if (dx < width / 80 && dy < width / 80 && dx > -(width / 80) && dy > -(width / 80)) {
                    clickOrder();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // drag the button, kept inside the screen
                FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) _root.getLayoutParams();
                // _root's layout params must be FrameLayout.LayoutParams, because its margins are
                // part of the limits.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                int left = x - _xDelta;
                // The left edge stays between the root's left margin and the point where the full
                // button width still fits on screen.
                if (left < -rootParams.leftMargin) {
                    left = -rootParams.leftMargin;
                }
                if (left > width - width / 5 - rootParams.leftMargin) {
                    left = width - width / 5 - rootParams.leftMargin;
                }
                int top = y - _yDelta;
                if (top < -rootParams.topMargin) {
                    top = -rootParams.topMargin;
                }
                // The lower limit keeps the button's height on screen, after taking off twice the
                // root's bottom margin, h and a fixed 40 px.
                if (top > height - width / 5 - rootParams.bottomMargin * 2 - h - 40) {
                    top = height - width / 5 - rootParams.bottomMargin * 2 - h - 40;
                }
                params.leftMargin = left;
                params.topMargin = top;
                params.rightMargin = -250;
                params.bottomMargin = -250;
                view.setLayoutParams(params);
                break;
            }
            default:
                break;
        }
        // The root is invalidated after every event so the moved button is redrawn.
        _root.invalidate();
        return true;
    }

    /**
     * Handles the up arrow, the promotion and order items, and the admin delete and edit items.
     * Items that break out of the switch also reach the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem it) {
        switch (it.getItemId()) {
            case android.R.id.home:
                // Up behaves like the back button: it returns RESULT_OK and skips the transition
                // animation.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(0, 0);
                return true;
            // Adding a promotion needs the product Id and its price string from the extras.
            case R.id.action: {
                Intent intent = new Intent(getApplicationContext(), AddActionActivity.class);
                intent.putExtra("prodid", item.get("Id").toString());
                intent.putExtra("price", extras.get("price").toString());
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            }
            case R.id.action_settings: {
                clickOrder();
                return true;
            }
            // Deleting needs a confirmation first. AttemptDelete then calls the server and closes
            // the screen on success.
            case R.id.delete: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.info));
                builder.setMessage(getResources().getString(R.string.suredelete));
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new AttemptDelete().execute();
                    }
                });
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
                break;
            }
            // The edit screen gets the product's current fields. The extras resid and onlyaction
            // are also required here, beyond those read in setupView.
            case R.id.edit: {
                Intent intent = new Intent(getApplicationContext(), AddProductActivity.class);
                intent.putExtra("edit", "true");
                intent.putExtra("resid", extras.get("resid").toString());
                intent.putExtra("catid", item.get("Parent").toString());
                intent.putExtra("itemid", item.get("Id").toString());
                intent.putExtra("price", extras.get("price").toString());
                intent.putExtra("priceof", extras.get("priceof").toString());
                intent.putExtra("artnr", extras.get("artnr").toString());
                intent.putExtra("num", extras.get("number").toString());
                intent.putExtra("photo", extras.get("headphoto").toString());
                intent.putExtra("title", extras.get("title").toString());
                intent.putExtra("desc", extras.get("desc").toString());
                intent.putExtra("tax", item.get("Tax").toString());
                intent.putExtra("onlyaction", extras.get("onlyaction").toString());
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(it);
    }

    /**
     * Keeps the titles and the floating price in step with the order. A negative shared total is
     * set to 0 before it is shown.
     */
    private void setCustomTitle() {
        DecimalFormat f = new DecimalFormat("0.00");
        if (menu != null) {
            menu.findItem(R.id.action_settings);
        }
        // For example, rounding or discounts that bring the total to −0.01 show 0,00, and the
        // order controls hide unless the product has units.
        if (ListMenuSubItemsActivity.totalcost <= 0) {
            ListMenuSubItemsActivity.totalcost = 0;
        }
        title = item.get("Title").toString();
        // With the title band below the header, the action bar title stays empty and the band's
        // text view v is updated. v is null until showTitleBelow has run.
        if (!showTitleBelow) {
            setTitle(title);
        } else {
            setTitle("");
            if (v != null) {
                v.setText(title);
            }
        }
        // The price label exists only after showButton. The dot is swapped for a comma to match
        // the other amounts.
        if (pr != null) {
            pr.setText(f.format(ListMenuSubItemsActivity.totalcost).replace('.', ','));
        }
    }

    /**
     * Ends the screen with RESULT_OK and no transition animation, the same as the up arrow.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Sends the order, but first requires a location update when the company demands one. If
     * UserFunctions.updateLocation returns false, nothing is sent.
     */
    public void checkLocation() {
        if (CompanyActivity.companyHash.get("LocationRequired").toString().equals("true")
                && !UserFunctions.updateLocation(this, true)) {
            return;
        }
        new AttemptReact().execute();
    }

    /**
     * Loads the user's table orders, adds the confirmed ones that are still open to orderrest, and
     * then opens the payment summary.
     */
    class AttemptLoadTableOrder extends AsyncTask<String, String, String> {
        boolean failure = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A progress dialog that cannot be cancelled blocks input until the request returns.
            // pDialog is shared with the other tasks.
            pDialog = new ProgressDialog(ProductActivity.this);
            pDialog.setMessage(getResources().getString(R.string.load_status));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            HashMap<String, String> userDetails = db.getUserDetails();
            // The company id from the user record selects the record whose id is sent as parcid.
            HashMap parcWithId = db.getParcWithId(userDetails.get("companyid"));
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                String url = UserFunctions.getWebserviceUrl("GetOrder");
                params.add(new BasicNameValuePair("userid", userDetails.get("id").toString()));
                params.add(new BasicNameValuePair("parcid", ((String) parcWithId.get("id")).toString()));
                params.add(new BasicNameValuePair("language", userDetails.get("lang").toString()));
                // ordertype is sent as the fixed value 4.
                params.add(new BasicNameValuePair("ordertype", "4"));
                Log.d("TEST", "7");
                JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);
                if (json != null) {
                    String errorCode = json.getString("ErrorCode");
                    // Only ErrorCode "0" reads the orders. Any other code is still returned and
                    // still leads to the summary.
                    if (errorCode.equals("0")) {
                        JSONArray tableOrder = json.getJSONArray("TableOrder");
                        for (int i = 0; i < tableOrder.length(); i++) {
                            JSONObject orderObject = tableOrder.getJSONObject(i);
                            HashMap order = UserFunctions.putReview(new HashMap<String, Object>(), orderObject);
                            // add confirmed, still open orders to the amount to pay
                            if (userDetails.get("isadmin").toString().equals("false")
                                    && order.get("Confirmed").equals("true") && order.get("Closed").equals("false")) {
                                orderrest += Double.parseDouble(order.get("Price").toString().replace(',', '.'));
                            }
                        }
                    }
                    // Admins add nothing to orderrest, and the flags are compared with the strings
                    // "true" and "false".
                    return errorCode;
                }
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON error returns "ERR1000", so onPostExecute still opens the payment
                // summary.
                return "ERR1000";
            }
        }

        @Override
        protected void onPostExecute(String errorCode) {
            pDialog.dismiss();
            // The summary opens for any non-null code. No response means no summary.
            if (errorCode != null) {
                clickPay();
            }
        }
    }

    /**
     * Sends the order: user, company, table, location, remarks, the paid flag and every line with
     * a positive count. It then shows the server's answer.
     */
    class AttemptReact extends AsyncTask<String, String, String> {
        boolean failure = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ProductActivity.this);
            pDialog.setMessage(getResources().getString(R.string.save));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String url = UserFunctions.getWebserviceUrl("GetReactOrder");
            try {
                String errorCode = null;
                HashMap<String, String> userDetails = db.getUserDetails();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("username", userDetails.get("username").toString()));
                params.add(new BasicNameValuePair("companyid", userDetails.get("companyid").toString()));
                params.add(new BasicNameValuePair("rentid", CompanyActivity.companyHash.get("Id").toString()));
                params.add(new BasicNameValuePair("tablenr", ListMenuSubItemsActivity.tablenr));
                // Location comes from the "Location" preferences as stored strings. A missing
                // value is sent as null.
                SharedPreferences location = getSharedPreferences("Location", 0);
                params.add(new BasicNameValuePair("longi", location.getString("Longi", null)));
                params.add(new BasicNameValuePair("lati", location.getString("Lati", null)));
                params.add(new BasicNameValuePair("accu", location.getString("Accu", null)));
                params.add(new BasicNameValuePair("remarks", remarks));
                // paid is sent as the string "true" or "false". Only pay sets it to true, and
                // showAlert and showAlert2 reset it.
                if (paid) {
                    params.add(new BasicNameValuePair("paid", "true"));
                } else {
                    params.add(new BasicNameValuePair("paid", "false"));
                }
                // The lines sent are read from CompanyActivity.orderList, with their Ordered, Id,
                // SubDesc, Price and Action values.
                int size = CompanyActivity.orderList.size();
                int n = 0;
                for (int i = 0; i < size; i++) {
                    HashMap orderItem = CompanyActivity.orderList.get(i);
                    String ordered = orderItem.get("Ordered").toString();
                    if (Integer.parseInt(ordered) > 0) {
                        // n counts only the lines that are sent, so the indices stay contiguous.
                        // For example, counts 2, 0 and 1 become list[0] and list[1].
                        params.add(new BasicNameValuePair("list[" + n + "].id", orderItem.get("Id").toString()));
                        params.add(new BasicNameValuePair("list[" + n + "].num", "" + ordered));
                        params.add(new BasicNameValuePair("list[" + n + "].desc", orderItem.get("SubDesc").toString()));
                        params.add(new BasicNameValuePair("list[" + n + "].price", orderItem.get("Price").toString()));
                        params.add(new BasicNameValuePair("list[" + n + "].action", orderItem.get("Action").toString()));
                        n++;
                    }
                }
                JSONObject json = new JSONParser().makeHttpRequest(url, "GET", params);
                if (json != null) {
                    errorCode = json.getString("ErrorCode");
                    // The server message is kept in a static field so the ERR500 dialog can show
                    // it.
                    ListMenuSubItemsActivity.messagereaction = json.getString("ErrorMessage");
                }
                return errorCode;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String errorCode) {
            pDialog.dismiss();
            // "0" shows messageOk and returns to MainActivity. "ERR500" shows the server message
            // and closes this screen. Other codes show nothing.
            if (errorCode != null) {
                if (errorCode.equals("0")) {
                    new AlertDialog.Builder(ProductActivity.this)
                            .setTitle(getResources().getString(R.string.info))
                            .setMessage(ListMenuSubItemsActivity.messageOk)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    // FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity
                                    // and removes the screens above it from the back stack.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                } else if (errorCode.equals("ERR500")) {
                    new AlertDialog.Builder(ProductActivity.this)
                            .setTitle(getResources().getString(R.string.info))
                            .setMessage(ListMenuSubItemsActivity.messagereaction)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    overridePendingTransition(0, 0);
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                }
            } else if (UserFunctions.isOnline(ProductActivity.this)) {
                // No code at all, whether from no response or a JSON error, is reported as a
                // server problem when online and as a missing connection otherwise.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Deletes the product on the server, using the product Id and the user name. On success it
     * shows a toast and closes the screen.
     */
    class AttemptDelete extends AsyncTask<String, String, String> {
        boolean failure = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ProductActivity.this);
            pDialog.setMessage(getResources().getString(R.string.load_status));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                HashMap<String, String> userDetails = db.getUserDetails();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The product Id comes from item, not from the intent extras.
                params.add(new BasicNameValuePair("id", item.get("Id").toString()));
                params.add(new BasicNameValuePair("username", userDetails.get("username").toString()));
                JSONObject json = jsonParser.makeHttpRequest(DELETE_URL, "GET", params);
                if (json != null) {
                    return json.getString("ErrorCode");
                }
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return "ERR1000";
            }
        }

        @Override
        protected void onPostExecute(String errorCode) {
            pDialog.dismiss();
            if (errorCode != null) {
                // Only "0" closes the screen. Other codes leave it open with no message.
                if (errorCode.equals("0")) {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.deleteditem), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                    finish();
                    overridePendingTransition(0, 0);
                }
            } else if (UserFunctions.isOnline(getApplicationContext())) {
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                toast.show();
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                toast.show();
            }
        }
    }
}
