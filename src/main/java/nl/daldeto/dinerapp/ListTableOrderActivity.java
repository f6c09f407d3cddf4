/*
 * Shows a grid of tables so the user can choose where an order belongs, and passes the chosen
 * table number to CompanyActivity or, for admin users, to TableOrderActivity. setupView styles the
 * window from the SETTINGS preferences, wires up the grid and starts AttemptLoadTableOrder. That
 * task's result picks one of three modes: the table grid, a ZXing QR scanner, or typed table
 * inputs that AttemptCheckTable checks. Each grid entry is a JSONObject whose Nr holds the table
 * number on its first line; any further lines mean the table has an order. The async tasks refill
 * the list shared with the adapter on the main thread, and a long press followed by a click moves
 * an order through AttemptChange.
 */
package nl.daldeto.dinerapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.ListTableOrderAdapter;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ZXingScannerView.ResultHandler so that the scanner started in setupQR delivers
 * decoded text to handleResult.
 */
public class ListTableOrderActivity extends Activity implements ZXingScannerView.ResultHandler {

    private static final String TAG = "ListTableOrderActivity";


    private Menu menu;
    LinearLayout back;
    DatabaseHandler db;
    /**
     * Set in setupView before setGeneral reads it; true when the device is already in landscape or
     * a tablet is forced into landscape by the landscape extra.
     */
    boolean landscape;


    ListTableOrderAdapter gridViewAdapter;

    private GridView gridView;
    ProgressDialog pDialog;
    /**
     * User details from DatabaseHandler, refreshed in onResume and at the start of each
     * AttemptLoadTableOrder run.
     */
    HashMap<String, String> user;
    int width;
    int height;
    /**
     * Last table-number array that was parsed; onResume and the loader tasks all overwrite it.
     */
    JSONArray arr;


    /**
     * Backing list shared with gridViewAdapter; the tasks replace its contents with clear and
     * addAll, so every adapter built over it sees the same object.
     */
    ArrayList<JSONObject> list;
    ArrayList<JSONObject> deleted;

    /**
     * Assigned in setGeneral from the SETTINGS preferences; almost all styling below reads from
     * it, so setGeneral must run first.
     */
    SharedPreferences settings;
    JSONParser jsonParser = new JSONParser();
    /**
     * True until the first onResume, which then skips reloading because setupView has already
     * started AttemptLoadTableOrder.
     */
    boolean start = true;
    /**
     * Created on the main thread, so runnables posted to it run there.
     */
    final Handler myHandler = new Handler();
    /**
     * oldpos comes from the long-pressed table that has an order, and newpos from the table
     * clicked next; AttemptChange sends both to the server.
     */
    String oldpos;
    String newpos;
    /**
     * Set by a long press on a table with an order; the next click consumes it and asks whether to
     * move the order.
     */
    boolean change = false;
    Boolean showHeader = true;

    ImageView _view;
    ViewGroup _root;

    String catid;
    TextView table1text;
    TextView table2text;
    EditText table1edit;
    EditText table2edit;
    LinearLayout tableinput;
    String typ;
    /**
     * Table number the server reports as holding an open order, or empty; checkothertable compares
     * the chosen table against it.
     */
    String opentableorder;
    Button scanqr;
    Button next;
    String title;

    Boolean showTitleBelow=true;

    /**
     * Class-wide flag; when it is true at onResume, list is rebuilt from the stored tablenrs, and
     * refreshItems resets it to false.
     */
    static boolean add;

    /**
     * Mode flags filled from the GetOrder response; AttemptLoadTableOrder.onPostExecute checks
     * qrandtables first, then qr, and falls back to the grid.
     */
    Boolean qr=false;
    Boolean qrandtables=false;
    /**
     * Labels for the two typed-table inputs, taken from the server; an empty label hides the
     * matching text and field.
     */
    String table1;
    String table2;
    /**
     * Null until setupQR runs; onPause checks it before stopping the camera.
     */
    private ZXingScannerView mScannerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }

    /**
     * Builds the screen in a fixed order: the orientation and landscape flag come first, then
     * setGeneral, which reads landscape and requests a window feature, before setContentView. Next
     * comes setBackground, which finds gridView, before the adapter is attached. It ends by
     * starting AttemptLoadTableOrder, which fills list and picks the display mode.
     */
    public void setupView() {

        Bundle bundle = getIntent().getExtras();

        // When the device is not already in landscape, a tablet whose intent carries the landscape
        // extra is switched to landscape; this path needs the intent to carry extras, because
        // containsKey is called on bundle.
        if (getResources().getConfiguration().orientation!=Configuration.ORIENTATION_LANDSCAPE) {

            if (UserFunctions.getTabletType(getApplicationContext(),this)) {
                if (bundle.containsKey("landscape")) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    UserFunctions.setLanguage(getBaseContext());
                    landscape =true;
                }
            }

        } else {
            landscape =true;
        }


        setGeneral();
        setContentView(R.layout.activity_order);
        setBackground();
        title=getResources().getString(R.string.selecttable);
        // showlisttitlebelow decides whether the title appears in the action bar or in the
        // titlebelow view that showTitleBelow styles.
        showTitleBelow=settings.getBoolean("showlisttitlebelow",false);

        if (!showTitleBelow) {
            setTitle(title);
        } else {
            setTitle("");
        }

        list = new ArrayList<JSONObject>();

        // The grid stays hidden until AttemptLoadTableOrder chooses grid mode.
        gridViewAdapter = new ListTableOrderAdapter(this,list,4);
        gridView.setAdapter(gridViewAdapter);
        gridView.setVisibility(View.GONE);

        // Marks the tapped table as the only selected one and saves it as tablenrlast, then routes
        // the tap. Admin users outside the listed catid open TableOrderActivity for a table with
        // an order, or confirm a pending move. Other users open CompanyActivity with this
        // activity's extras plus the table number.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                String tablenr= "";
                int orderfound=0;
                boolean confirmed=false;

                try {
                    final JSONObject b = list.get(position);

                    // An empty Nr means the table is not available; the toast explains this and
                    // nothing else happens.
                    if (b.get("Nr").toString().equals("")) {
                        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.tablenotfree), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
                        toast.show();
                        return;
                    }

                    // The first line of Nr is the table number, and a second line signals an
                    // order. Example: an Nr of 5, a line break, then more text splits into two
                    // parts, so tablenr is 5 and orderfound becomes 1; a plain 5 gives orderfound
                    // 0.
                    final String[] string=b.get("Nr").toString().split("\n");
                    tablenr = string[0];

                    newpos=string[0];
                    confirmed=b.getBoolean("Confirmed");
                    orderfound=string.length;
                    if (orderfound>1) {
                        orderfound=1;
                    } else {
                        orderfound=0;
                    }

                    // Clears Selected on every entry before setting it on the tapped one, so at
                    // most one table is highlighted after notifyDataSetChanged.
                    for (int i=0;i<list.size();i++) {
                        JSONObject item = list.get(i);
                        item.put("Selected", false);
                    }
                    b.put("Selected", true);
                }
                catch(JSONException e){
                    e.printStackTrace();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // The loaders and onResume later read tablenrlast to preselect this table for
                // users whose isadmin is false.
                SharedPreferences.Editor spe = settings.edit();
                spe.putString("tablenrlast", tablenr);
                spe.commit();

                gridViewAdapter.notifyDataSetChanged();

                // Default target; the admin branch replaces it with TableOrderActivity.
                Intent i = new Intent(getApplicationContext(), CompanyActivity.class);
                Bundle bundle = getIntent().getExtras();
                if (bundle != null && bundle.containsKey("landscape")) {
                    i.putExtra("landscape", "true");
                }

                // The admin branch applies when isadmin is "true" and either there are no extras
                // or catid differs from 6399.
                if(user.get("isadmin").toString().equals("true") && (!(bundle != null) || !bundle.get("catid").toString().equals("6399")) ) {

                    // Without a pending move, only a table with an order can be opened; the table
                    // number, the confirmed flag and type 2 are passed to TableOrderActivity.
                    if (!change) {
                        if (orderfound == 0) {
                            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.noorder), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
                            toast.show();
                            return;
                        }
                        i = new Intent(getApplicationContext(), TableOrderActivity.class);
                        i.putExtra("tablenr", tablenr);
                        i.putExtra("confirmed", confirmed);
                        i.putExtra("type", 2);
                    } else {
                        // Consumes the pending move before asking, so cancelling also drops it;
                        // confirming runs AttemptChange with oldpos from the long press and newpos
                        // set above.
                        change = false;
                        AlertDialog.Builder builder = new AlertDialog.Builder(ListTableOrderActivity.this);
                        builder.setTitle(getResources().getString(R.string.tableorder));
                        builder.setMessage(getResources().getString(R.string.changetableconfirm) + " " + oldpos + " " + getResources().getString(R.string.changetableconfirm1) + " " + tablenr);
                        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.setNeutralButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                new AttemptChange().execute();
                            }
                        });
                        builder.show();
                        // Returns so that no activity starts; the refreshed list comes from
                        // AttemptChange.
                        return;
                    }

                } else {
                    // The non-admin path copies the caller's extras, so each of these keys must be
                    // present in the intent.
                    i.putExtra("companyid", bundle.get("companyid").toString());
                    i.putExtra("pos", bundle.get("pos").toString());
                    i.putExtra("catid", bundle.get("catid").toString());
                    i.putExtra("reserve", bundle.get("reserve").toString());
                    i.putExtra("title", bundle.get("title").toString());
                    i.putExtra("headcatid", bundle.get("headcatid").toString());
                    i.putExtra("tablenr", tablenr);
                }

                startActivity(i);
                // Passing 0 and 0 suppresses the transition animation; the same call follows every
                // startActivity and every home-button finish here.
                overridePendingTransition(0, 0);
            }
        });

        // A long press on a table with an order arms a move by setting change and oldpos; the next
        // normal click supplies the target. Returning true consumes the event, so no click follows
        // the long press.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {

                try {
                    final JSONObject b = list.get(position);
                    final String[] string=b.get("Nr").toString().split("\n");

                    if (string.length>1) {
                        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.changetable), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
                        toast.show();
                        change=true;
                        oldpos=string[0];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }
        });
        showTitleBelow();

        // These input views start hidden; only setupQRandTables shows them.
        scanqr=(Button) findViewById(R.id.scanqr);
        next=(Button) findViewById(R.id.next);
        tableinput=(LinearLayout) findViewById(R.id.tableinput);
        tableinput.setVisibility(View.GONE);

        table1text=(TextView)findViewById(R.id.table1text);
        table2text=(TextView)findViewById(R.id.table2text);
        table1edit=(EditText)findViewById(R.id.table1edit);
        table2edit=(EditText)findViewById(R.id.table2edit);

        new AttemptLoadTableOrder().execute();

    }


    /**
     * When both fields hold text, the second one wins because it is checked last; when both are
     * empty, an empty number goes to startOrder.
     */
    public void startOrderFromTypedTable() {
        String nr="";
        if (!table1edit.getText().toString().equals("")) {
            nr=table1edit.getText().toString();
        }

        if (!table2edit.getText().toString().equals("")) {
            nr=table2edit.getText().toString();
        }

        startOrder(nr);
    }

    /**
     * Must run before setContentView, because requestFeature is only allowed before content is
     * set. It also assigns settings and db, which later methods use.
     */
    public void setGeneral() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        settings = getSharedPreferences("SETTINGS", 0);
        showHeader = settings.getBoolean("showheader", false);

        // With showheader off, the action bar overlays the content and gets transparent
        // backgrounds; setBackground then pads the layout to leave room for it.
        if (showHeader) {
            UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
        } else {
            getTheme().applyStyle(R.style.ConOver, true);
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        }

        Bundle extras=getIntent().getExtras();

        // Landscape overrides the bar background to solid black whether or not the header is
        // shown.
        if (landscape) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
            getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        }



        getActionBar().setDisplayHomeAsUpEnabled(true);
        db = new DatabaseHandler(getApplicationContext());

        View v = findViewById(android.R.id.content).getRootView();
        UserFunctions.setHeader(getApplicationContext(), v);
        UserFunctions.setBackButton(getApplicationContext(), v);

    }

    /**
     * Relies on settings from setGeneral and on the landscape flag, and assigns gridView and back,
     * which every later step needs.
     */
    public void setBackground() {
        gridView = (GridView) findViewById(R.id.dynamic_grid);
        gridView.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
        back = (LinearLayout) findViewById(R.id.vi);
        back.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));



        // A non-empty background image URL makes the grid and layout transparent, then loads the
        // image off the main thread through AttemptBackground on the thread pool, so it can run
        // alongside the table loader.
        if (!settings.getString("generalbackgroundimage",null).equals("")) {
            back.setBackgroundColor(getResources().getColor(R.color.trans));
            gridView.setBackgroundColor(getResources().getColor(R.color.trans));
            new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Top padding is the screen height divided by heightheader; for example, a 1920-pixel-tall
        // screen with heightheader 8 gives 240 pixels.
        if (!showHeader) {
            WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point realSize = new Point();
            display.getSize(realSize);
            int ht = realSize.y / settings.getInt("heightheader", 0);
            back.setPadding(10, ht, 10, 0);
        }

        Bundle extras=getIntent().getExtras();

        // The header logo is only added in portrait.
        if (!landscape) {
            showHeaderLogo();
        }


    }

    /**
     * Styles the titlebelow view entirely from string preferences that are parsed as integers or
     * hex colours, so each key read here must hold a parseable value whenever showTitleBelow is
     * on. It runs again after the title changes to whereareyou.
     */
    public void showTitleBelow() {
        final TextView title1=(TextView)findViewById(R.id.titlebelow);

        if (showTitleBelow) {

            // A custom font is used only when the file exists under /sdcard/Fonts, its name is
            // longer than four characters, and read permission is granted.
            if (!settings.getString("showtitlebelowfont", null).equals("")) {
                File file = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont",null));
                if (file.exists() && settings.getString("showtitlebelowfont",null).length()>4) {
                    if (UserFunctions.readFilePermission(getApplicationContext())) {
                        Typeface typeface= Typeface.createFromFile(file);
                        title1.setTypeface(typeface);
                    }
                }
            }

            // A font size of zero or below hides the title instead of sizing it.
            if (Integer.parseInt(settings.getString("showtitlebelowfontsize",null))>0) {
                title1.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize",null)));
            } else {
                title1.setVisibility(View.GONE);
            }

            title1.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor",null)));

            GradientDrawable gradient = null;
            GradientDrawable.Orientation orientation;

            if (settings.getString("showtitlebelowgradient",null).equals("1")) {
                orientation = GradientDrawable.Orientation.LEFT_RIGHT;
            } else {
                orientation = GradientDrawable.Orientation.TOP_BOTTOM;
            }
            // Colours are six-digit hex strings, and subtracting 0x1000000 from the parsed value
            // sets the alpha bits. Example: for FF0000, 0xFF0000 minus 0x1000000 is -0x10000,
            // whose int bits are 0xFFFF0000, which is opaque red.
            gradient = new GradientDrawable(orientation, new int[]{
                    Integer.parseInt(settings.getString("showtitlebelowback",null), 16) - 0x1000000,
                    Integer.parseInt(settings.getString("showtitlebelowback1",null), 16) - 0x1000000});

            // The value 00000000 replaces the gradient with a fully transparent one.
            if (settings.getString("showtitlebelowback",null)!=null && settings.getString("showtitlebelowback",null).equals("00000000")) {
                gradient = new GradientDrawable(orientation, new int[]{
                        0x00000000, 0x00000000});
            }

            if (settings.getString("showtitlebelowcorner",null).equals("1")) {
                gradient.setCornerRadius(10);
            }

            gradient.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder",null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor",null), 16) - 0x1000000);

            // Alignment values 0, 1 and 2 map to left, centre and right; any other value keeps the
            // view's current gravity.
            if (Integer.parseInt(settings.getString("showtitlebelowalignment",null))==0) {
                title1.setGravity(Gravity.LEFT);
            }
            if (Integer.parseInt(settings.getString("showtitlebelowalignment",null))==1) {
                title1.setGravity(Gravity.CENTER);
            }
            if (Integer.parseInt(settings.getString("showtitlebelowalignment",null))==2) {
                title1.setGravity(Gravity.RIGHT);
            }

            // Side margins are 10 dp plus submenumarginleftright, and top and bottom margins are
            // 20 dp, each converted to pixels and rounded.
            int padding1 = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright",0)));
            int padding2 = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright",0)));
            int padding3 = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            layoutParams.setMargins(padding1, padding3, padding2,padding3);
            title1.setLayoutParams(layoutParams);


            UserFunctions.setBg(title1, gradient);
            title1.setText(title);
            // Makes the title visible again only when the size is positive, matching the hide
            // above.
            if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0) title1.setVisibility(View.VISIBLE);
        } else {
            title1.setVisibility(View.GONE);
        }

    }

    /**
     * Every padding is a percentage of the screen width, even the top and bottom ones. Example: a
     * width of 1080 and a headerpaddingleft of 5 give 54 pixels.
     */
    public void showHeaderLogo() {
        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        Point realSize = new Point();
        display.getSize(realSize);
        int paddingleft =(realSize.x * settings.getInt("headerpaddingleft",0)/100);
        int paddingtop =(realSize.x * settings.getInt("headerpaddingtop",0)/100);
        int paddingright =(realSize.x * settings.getInt("headerpaddingright",0)/100);
        int paddingbottom =(realSize.x * settings.getInt("headerpaddingbottom",0)/100);

        ImageView button = (ImageView) findViewById(android.R.id.home);
        button.setPadding(paddingleft, paddingtop, paddingright, paddingbottom);

        _root = (ViewGroup) findViewById(R.id.list);
        _view = new ImageView(this);

        String url =settings.getString("logoheader", null);

        width = realSize.x;
        height = realSize.y;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 0;
        // The logo sits headerpaddingtop minus 14 pixels from the top of the list layout.
        params.topMargin = settings.getInt("headerpaddingtop", 0)-14;
        _view.setAdjustViewBounds(true);
        _view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        _view.setBackgroundColor(UserFunctions.getColor(null));
        ImageLoader imgLoader = new ImageLoader(getApplicationContext());
        // ImageLoader fills _view from the logoheader URL, and the view is added to the layout
        // right away.
        imgLoader.DisplayImage(url, _view);

        _view.setLayoutParams(params);
        _root.addView(_view);

    }

    /**
     * Shows the typed-table panel. Each of the two inputs appears only when its server label is
     * non-empty, and the scan button only when qr is true. The Next button checks the typed number
     * through AttemptCheckTable, and the scan button swaps the screen for the camera.
     */
    public void setupQRandTables() {
        tableinput.setVisibility(View.VISIBLE);

        if (qr) {
            scanqr.setVisibility(View.VISIBLE);
        } else {
            scanqr.setVisibility(View.GONE);
        }

        UserFunctions.styleButton(next, getApplicationContext());
        UserFunctions.styleButton(scanqr, getApplicationContext());


        if (!table1.equals("")) {
            table1text.setVisibility(View.VISIBLE);
            table1edit.setVisibility(View.VISIBLE);
            table1text.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
            table1edit.setTextColor(UserFunctions.getTextColor(getApplicationContext()));


            // Uses the same font rules as the title: the file must exist under /sdcard/Fonts, its
            // name must be longer than four characters, and read permission must be granted.
            if (settings.contains("textfont") &&!settings.getString("textfont",null).equals("")) {
                File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
                if (file.exists() && settings.getString("textfont", null).length() > 4) {
                    if (UserFunctions.readFilePermission(getApplicationContext())) {
                        Typeface typeface=Typeface.createFromFile(file);
                        table1text.setTypeface(typeface);
                        table1edit.setTypeface(typeface);

                    }
                }
            }

            // textfontsize is stored as a string, and only positive values are applied.
            if (settings.contains("textfontsize")) {
                if (Integer.parseInt(settings.getString("textfontsize",null))>0) {
                    table1text.setTextSize(Integer.parseInt(settings.getString("textfontsize",null)));
                    table1edit.setTextSize(Integer.parseInt(settings.getString("textfontsize",null)));

                }
            }

            table1text.setText(table1);

            // Typing non-empty text here clears the other field, so only one table number is
            // entered at a time. Clearing the other field fires its watcher with empty text, which
            // clears nothing, so the two watchers do not loop.
            table1edit.addTextChangedListener(new TextWatcher() {

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String str = String.valueOf(s);
                    if (!str.equals("") && !table2edit.getText().equals("")) {
                        table2edit.setText("");
                    }
                }

                public void afterTextChanged(Editable s) {
                }
            });


        } else {
            table1text.setVisibility(View.GONE);
            table1edit.setVisibility(View.GONE);
        }


        // Mirrors the first input for the second label and field.
        if (!table2.equals("")) {
            table2text.setVisibility(View.VISIBLE);
            table2edit.setVisibility(View.VISIBLE);
            table2text.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
            table2edit.setTextColor(UserFunctions.getTextColor(getApplicationContext()));


            if (settings.contains("textfont") &&!settings.getString("textfont",null).equals("")) {
                File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
                if (file.exists() && settings.getString("textfont", null).length() > 4) {
                    if (UserFunctions.readFilePermission(getApplicationContext())) {
                        Typeface typeface=Typeface.createFromFile(file);
                        table2text.setTypeface(typeface);
                        table2edit.setTypeface(typeface);

                    }
                }
            }

            if (settings.contains("textfontsize")) {
                if (Integer.parseInt(settings.getString("textfontsize",null))>0) {
                    table2text.setTextSize(Integer.parseInt(settings.getString("textfontsize",null)));
                    table2edit.setTextSize(Integer.parseInt(settings.getString("textfontsize",null)));

                }
            }


            table2text.setText(table2);

            // Counterpart of the first watcher: non-empty text here empties the first field.
            table2edit.addTextChangedListener(new TextWatcher() {

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String str = String.valueOf(s);
                    if (!str.equals("") && !table1edit.getText().equals("")) {
                        table1edit.setText("");
                    }
                }

                public void afterTextChanged(Editable s) {
                }
            });


        } else {
            table2text.setVisibility(View.GONE);
            table2edit.setVisibility(View.GONE);
        }



        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                new AttemptCheckTable().execute();
            }
        });

        scanqr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                setupQR();
            }
        });


    }

    /**
     * Replaces the whole content view with the scanner, so the grid and inputs are no longer
     * shown; decoded codes arrive in handleResult.
     */
    public void setupQR() {
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    /**
     * Stops the camera only if the scanner was ever created.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mScannerView!= null) {
            mScannerView.stopCamera();
        }
    }


    /**
     * Accepts a scan only when its text equals the first line of some table's Nr. Example:
     * scanning 12 matches an entry whose Nr starts with 12 followed by a line break. On a match
     * the number goes to startOrder; otherwise a toast shows and the preview resumes so that
     * another code can be scanned.
     */
    @Override
    public void handleResult(Result rawResult) {
        boolean found=false;
        for (int i=0;i<list.size();i++) {
            try {
                JSONObject item = list.get(i);

                if (item.get("Nr").toString().split("\n")[0].equals(rawResult.getText())) {
                    found=true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (found) {
            startOrder(rawResult.getText());
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.notable), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
            toast.show();
            mScannerView.resumeCameraPreview(this);
        }
    }


    /**
     * When another table already has an open order, shows a dialog that offers to pay instead.
     * Paying opens ListActivity with fixed extras, turns off showlistblock, and finishes.
     * Otherwise it opens CompanyActivity with this intent's extras and the chosen number, then
     * finishes so that back does not return here.
     */
    public void startOrder(String nr) {
        if (checkothertable(nr)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ListTableOrderActivity.this);
            builder.setTitle(getResources().getString(R.string.tableorder));
            builder.setMessage(getResources().getString(R.string.othertable)+" "+opentableorder);
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setNeutralButton(getResources().getString(R.string.pay), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Intent i = new Intent(getApplicationContext(), ListActivity.class);
                    i.putExtra("headcatid", "57");
                    i.putExtra("companyid", "");
                    i.putExtra("pos", "1");
                    i.putExtra("catid", "6400");
                    i.putExtra("reserve", "false");
                    i.putExtra("title", getResources().getString(R.string.payleft));


                    SharedPreferences settings = getApplication().getSharedPreferences("SETTINGS", 0);
                    SharedPreferences.Editor editor = settings.edit();

                    // apply writes the change in the background, unlike the commit used in the
                    // click handler.
                    editor.putBoolean("showlistblock", false);
                    editor.apply();

                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

            builder.show();
            return;
        }

        Bundle extras=getIntent().getExtras();
        Intent i = new Intent(getApplicationContext(), CompanyActivity.class);
        if (extras.containsKey("landscape")) {
            i.putExtra("landscape","true");
        }
        i.putExtra("companyid",extras.get("companyid").toString());
        i.putExtra("pos",extras.get("pos").toString());
        i.putExtra("catid",extras.get("catid").toString());
        i.putExtra("reserve", extras.get("reserve").toString());
        i.putExtra("title", extras.get("title").toString());
        i.putExtra("headcatid", extras.get("headcatid").toString());
        i.putExtra("tablenr", nr);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Returns true only when opentableorder is non-empty and differs from the given number.
     * Example: with an open order on 12, tablenr 12 gives false and 7 gives true; with no open
     * order, any number gives false. opentableorder is set by AttemptLoadTableOrder.
     */
    public boolean checkothertable(String tablenr) {
        if (opentableorder.equals(tablenr) || opentableorder.equals("")) {
            return false;
        }
        return true;
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reloads the user details. For users whose admin value is "false", it rebuilds list from the
     * stored tablenrs JSON array and preselects tablenrlast. After that, a set add flag rebuilds
     * list again; otherwise the first resume is skipped and later resumes start a fresh server
     * load.
     */
    @Override
    protected void onResume() {
        super.onResume();
        user = db.getUserDetails();
        if (user.get("admin").toString().equals("false")) {
            SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
            String tablenrs = settings.getString("tablenrs", null);
            String tablenrlast = settings.getString("tablenrlast", null);


            list.clear();

            try {
                arr = new JSONArray(tablenrs);

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject b = new JSONObject();
                    b.put("Nr", arr.get(i));
                    b.put("Confirmed", false);
                    b.put("Changed", false);
                    b.put("Closed", false);
                    b.put("Price", "");
                    // An entry is preselected only when it equals tablenrlast and isadmin is also
                    // "false".
                    if (tablenrlast!=null && tablenrlast.equals(arr.get(i)) && user.get("isadmin").toString().equals("false")) {
                        b.put("Selected", true);
                    } else {
                        b.put("Selected", false);
                    }
                    list.add(b);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            refreshItems();


        }

        // Entries built here carry only Nr and Selected, with no order state.
        if (add) {
            SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
            String tablenrs = settings.getString("tablenrs", null);

            list.clear();

            try {
                arr = new JSONArray(tablenrs);

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject b = new JSONObject();
                    b.put("Nr", arr.get(i));
                    b.put("Selected", false);
                    list.add(b);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            refreshItems();

        } else if (start) {
            start = false;
        } else {
            new AttemptLoadTableOrder().execute();
        }
    }





    /**
     * Attaches a new adapter over the same list and clears add. Posting notifyDataSetChanged to
     * the handler runs it after the current main-thread work finishes.
     */
    public void refreshItems() {
        gridViewAdapter = new ListTableOrderAdapter(getApplicationContext(), list, 3);
        gridView.setAdapter(gridViewAdapter);
        add = false;
        myHandler.post(myRunnable);
    }

    final Runnable myRunnable = new Runnable() {
        public void run() {
            gridViewAdapter.notifyDataSetChanged();

        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button closes the screen without an animation.
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(0, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Downloads generalbackgroundimage as a drawable in the background and sets it on back; an
     * IOException yields null, which clears the background.
     */
    class AttemptBackground extends AsyncTask<String, String, Drawable> {
        boolean failure = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Drawable doInBackground(String... args) {
            SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
            String generalbackgroundimage =settings.getString("generalbackgroundimage",null);

            try {
                return UserFunctions.drawableFromUrl(generalbackgroundimage);
            } catch (IOException e) {
            }
            return null;
        }

        /**
         * Older APIs lack setBackground, so setBackgroundDrawable is used below Jelly Bean.
         */
        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")
        protected void onPostExecute(Drawable draw) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                back.setBackgroundDrawable(draw);
            }
            else{
                back.setBackground(draw);
            }
        }
    }


    /**
     * Moves an order from oldpos to newpos through GetTableOrderChange. On error code 0 it
     * replaces list with the returned tables and their Confirmed, Changed and Closed states. A
     * null result means no response, reported as no server or no internet depending on
     * connectivity.
     */
    class AttemptChange extends AsyncTask<String, String, String> {
        boolean failure = false;
        /**
         * Filled in the background and copied into list only in onPostExecute, so the grid's list
         * is changed on the main thread.
         */
        ArrayList<JSONObject> loaded = new ArrayList<JSONObject>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ListTableOrderActivity.this);
            pDialog.setMessage(getResources().getString(R.string.save_status));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... args) {
            // parc is looked up for the user's company, and its id goes into the request.
            HashMap<String,String> parc=db.getParcWithId(user.get("companyid"));

            try {
                // Building Parameters
                List params = new ArrayList();
                JSONObject json;
                String urlstring = UserFunctions.getWebserviceUrl("GetTableOrderChange");

                params.add(new BasicNameValuePair("userid", user.get("id").toString()));
                params.add(new BasicNameValuePair("parcid", parc.get("id").toString()));
                params.add(new BasicNameValuePair("tableid", oldpos));
                params.add(new BasicNameValuePair("newtableid", newpos));
                params.add(new BasicNameValuePair("language", user.get("lang").toString()));
                Log.d("TEST", "7");
                json = jsonParser.makeHttpRequest(urlstring, "GET", params);

                // A null json falls through to return null, which onPostExecute treats as a
                // connection problem.
                if (json != null) {
                    String errorcode=json.getString("ErrorCode");
                    if (errorcode.equals("0")) {
                        try {
                            arr = new JSONArray(json.getString("TableNrs"));
                            JSONArray tableorder = json.getJSONArray("TableOrder");

                            loaded.clear();

                            for (int i=0;i<arr.length();i++) {
                                JSONObject b = new JSONObject();
                                b.put("Nr", arr.get(i));
                                b.put("Selected", false);
                                b.put("Confirmed", false);
                                b.put("Closed", false);
                                b.put("Changed", false);

                                // State rows are matched on the first line of Nr; if several rows
                                // share a TableNr, the last one wins.
                                String[] string=arr.get(i).toString().split("\n");

                                for (int i1=0;i1<tableorder.length();i1++) {
                                    JSONObject object = tableorder.getJSONObject(i1);
                                    if (object.getString("TableNr").equals(string[0])) {
                                        b.put("Confirmed",object.getBoolean("Confirmed"));
                                        b.put("Changed",object.getBoolean("Changed"));
                                        b.put("Closed",object.getBoolean("Closed"));
                                    }
                                }
                                loaded.add(b);

                            }


                            return errorcode;


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return errorcode;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "ERR1000";
            }
            return null;
        }

        protected void onPostExecute(final String result) {
            pDialog.dismiss();
            // Non-zero codes become messages through Errors.getError.
            if (result!=null) {
                if (!result.equals("0")) {
                    final Context context = getApplicationContext();
                    String errormessage = Errors.getError(result, context);
                    Toast toast = Toast.makeText(context, errormessage, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
                    toast.show();
                } else {
                    if (result.equals("ERR1000")) {
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.ERR1000),Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Contents are swapped in place so that the adapter's list stays the same
                    // object.
                    list.clear();
                    list.addAll(loaded);
                    refreshItems();
                }
            } else {
                if (UserFunctions.isOnline(getApplicationContext())) {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
                    toast.show();
                }
            }


        }
    }

    /**
     * Checks the typed table number with the server first. Only code "0" continues to startOrder
     * through startOrderFromTypedTable.
     */
    class AttemptCheckTable extends AsyncTask<String, String, String> {
        boolean failure = false;

        /**
         * Shows a blocking dialog while the check runs; onPostExecute dismisses it on every path.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ListTableOrderActivity.this);
            pDialog.setMessage(getResources().getString(R.string.load_status));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            HashMap<String,String> parc=db.getParcWithId(user.get("companyid"));

            try {
                // Building Parameters
                List params = new ArrayList();
                JSONObject json;
                String urlstring = UserFunctions.getWebserviceUrl("GetCheckTables");

                // Picks the number the same way as startOrderFromTypedTable, so the number checked
                // here is the one later started.
                String nr="";
                if (!table1edit.getText().toString().equals("")) {
                    nr=table1edit.getText().toString();
                }

                if (!table2edit.getText().toString().equals("")) {
                    nr=table2edit.getText().toString();
                }

                params.add(new BasicNameValuePair("username", user.get("username").toString()));
                params.add(new BasicNameValuePair("tablenr", nr));
                Log.d("TEST", "7");
                json = jsonParser.makeHttpRequest(urlstring, "GET", params);

                if (json != null) {
                    String errorcode=json.getString("ErrorCode");
                    return errorcode;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "ERR1000";
            }
            return null;
        }

        /**
         * Only code 0 goes on to startOrderFromTypedTable; any other code shows novalidtable.
         */
        protected void onPostExecute(final String result) {
            pDialog.dismiss();
            if (result!=null) {
                if (!result.equals("0")) {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.novalidtable),Toast.LENGTH_LONG).show();
                } else {
                    startOrderFromTypedTable();
                }
            } else {
                if (UserFunctions.isOnline(getApplicationContext())) {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
                    toast.show();
                }
            }


        }
    }



    /**
     * Loads the table list and the order state of each table from the server, then rebuilds list
     * in place on the main thread once loading succeeds. The grid only shows the change after
     * refreshItems or a notify call.
     */
    class AttemptLoadTableOrder extends AsyncTask<String, String, String> {
        boolean failure = false;
        /**
         * Filled in the background and copied into list only in onPostExecute, so the grid's list
         * is changed on the main thread.
         */
        ArrayList<JSONObject> loaded = new ArrayList<JSONObject>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ListTableOrderActivity.this);
            pDialog.setMessage(getResources().getString(R.string.load_status));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
        }

        /**
         * Calls GetOrder with ordertype 1. Besides the tables, it sets the mode fields qr,
         * qrandtables, table1, table2 and opentableorder directly on the activity from this
         * background thread, and onPostExecute reads them.
         */
        @Override
        protected String doInBackground(String... args) {
            // Refreshes user because this task first runs from onCreate, before onResume has set
            // it.
            user = db.getUserDetails();
            HashMap<String,String> parc=db.getParcWithId(user.get("companyid"));

            try {
                // Building Parameters
                List params = new ArrayList();
                JSONObject json;
                String urlstring = UserFunctions.getWebserviceUrl("GetOrder");

                params.add(new BasicNameValuePair("userid", user.get("id").toString()));
                params.add(new BasicNameValuePair("parcid", parc.get("id").toString()));
                params.add(new BasicNameValuePair("language", user.get("lang").toString()));
                params.add(new BasicNameValuePair("ordertype", "1"));
                Log.d("TEST", "7");
                json = jsonParser.makeHttpRequest(urlstring, "GET", params);

                if (json != null) {
                    String errorcode=json.getString("ErrorCode");
                    if (errorcode.equals("0")) {
                        try {
                            arr = new JSONArray(json.getString("TableNrs"));

                            qr=json.getBoolean("QR");
                            qrandtables=json.getBoolean("QRandTables");
                            table1=json.getString("Tables1");
                            table2=json.getString("Tables2");
                            opentableorder=json.getString("OpenTableOrder");


                            JSONArray tableorder = json.getJSONArray("TableOrder");


                            String tablenrlast=getSharedPreferences("SETTINGS", 0).getString("tablenrlast", null);

                            loaded.clear();

                            for (int i=0;i<arr.length();i++) {
                                JSONObject b = new JSONObject();
                                b.put("Nr", arr.get(i));

                                // Preselects the last chosen table for users whose isadmin is
                                // "false".
                                if (tablenrlast!=null && tablenrlast.equals(arr.get(i)) && user.get("isadmin").toString().equals("false")) {
                                    b.put("Selected", true);
                                } else {
                                    b.put("Selected", false);
                                }

                                b.put("Confirmed", false);
                                b.put("Changed", false);
                                b.put("Closed", false);
                                b.put("Price", "");

                                // Each state row whose TableNr equals the first line of Nr copies
                                // its Confirmed, Changed, Closed and Price values; tables without
                                // a row keep false flags and an empty price.
                                String[] string=arr.get(i).toString().split("\n");

                                for (int i1=0;i1<tableorder.length();i1++) {
                                    JSONObject object = tableorder.getJSONObject(i1);
                                    if (object.getString("TableNr").equals(string[0])) {
                                        b.put("Confirmed",object.getBoolean("Confirmed"));
                                        b.put("Changed",object.getBoolean("Changed"));
                                        b.put("Closed",object.getBoolean("Closed"));
                                        b.put("Price", object.getString("Price"));
                                    }
                                }


                                loaded.add(b);
                            }



                            return errorcode;


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return errorcode;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "ERR1000";
            }
            return null;
        }

        protected void onPostExecute(final String result) {
            pDialog.dismiss();
            if (result!=null) {
                // Non-zero codes become messages through Errors.getError, and the grid and mode
                // stay unchanged.
                if (!result.equals("0")) {
                    final Context context = getApplicationContext();
                    String errormessage = Errors.getError(result, context);
                    Toast toast = Toast.makeText(context, errormessage, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
                    toast.show();
                } else {
                    if (result.equals("ERR1000")) {
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.ERR1000),Toast.LENGTH_LONG).show();
                        return;
                    }

                    list.clear();
                    list.addAll(loaded);

                    // Mode order: qrandtables wins over qr, and the grid appears only when both
                    // are false. Example: QR true with QRandTables false hides the grid and opens
                    // the camera.
                    if (qrandtables) {
                        // The title changes before showTitleBelow reruns, so the titlebelow view
                        // shows the new text.
                        title = getResources().getString(R.string.whereareyou);
                        gridView.setVisibility(View.GONE);
                        if (showTitleBelow) {
                            showTitleBelow();
                        }
                        setupQRandTables();

                    } else if (qr) {
                        gridView.setVisibility(View.GONE);
                        setupQR();
                    } else {
                        gridView.setVisibility(View.VISIBLE);
                        refreshItems();
                    }
                }
            } else {
                // A null result means no response; isOnline chooses between the no-server and
                // no-internet messages.
                if (UserFunctions.isOnline(getApplicationContext())) {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
                    toast.show();
                }
            }


        }
    }
}
