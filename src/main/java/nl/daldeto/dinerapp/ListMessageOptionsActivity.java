/*
 * Shows a message menu screen whose look is driven by values in the "SETTINGS" shared preferences.
 * onCreate runs setupView, which applies action-bar and window styling, inflates the layout,
 * colours or loads a background, adds a header logo, sizes the list and styles an optional title
 * bar. onResume then rebuilds the list rows through setupMenu, so message counts refresh each time
 * the screen comes back. A row tap opens a message list with a "received" code, or the template
 * chooser. LoadBackground downloads the background image off the UI thread and swaps it in when
 * done.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.ListCustomAdapter;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.json.JSONArray;
import org.json.JSONException;

public class ListMessageOptionsActivity extends Activity {
    /**
     * Outer layout (R.id.vi); gets the list colour, the header padding and the downloaded
     * background.
     */
    LinearLayout scroll;
    private ProgressDialog pDialog;
    JSONParser jsonParser = new JSONParser();
    /**
     * Row data handed to ListCustomAdapter; each map holds only a "Title" key.
     */
    ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
    DatabaseHandler db;
    final Handler myHandler = new Handler();
    ListView list;
    ListCustomAdapter adapter;
    HashMap<String, String> item = new HashMap<String, String>();
    /**
     * Screen size in pixels, recorded by showHeaderLogo.
     */
    int height;
    int width;
    String title;
    /**
     * Read from settings in setupView; decides between the action-bar title and the styled
     * TextView title.
     */
    Boolean showTitleBelow=true;
    Boolean showHeader=true;
    SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setupView();

    }


    public void setupView()
    {
        // setGeneral must run before setContentView, because requestFeature for the overlay action
        // bar is only accepted before content is set, and settings and db are created there for
        // the later steps.
        setGeneral();

        setContentView(R.layout.activity_list);

        setBackground();

        title=getResources().getString(R.string.messages);

        // When true the action-bar title is blanked and showTitleBelow shows the text in the
        // layout instead.
        showTitleBelow = settings.getBoolean("showlisttitlebelow", false);

        if(!showTitleBelow)
            setTitle(title);
        else
            setTitle("");

        // Stores showlistblock = false in the shared "SETTINGS" store; apply writes it
        // asynchronously.
        SharedPreferences.Editor sPref = settings.edit();
        sPref.putBoolean("showlistblock", false);
        sPref.apply();

        // Both margins are stored as strings and parsed here; listmargin is used as the divider
        // height in raw pixels and as the top margin in dip, so a value of 8 gives an 8 px divider
        // and an 8 dip gap above the list.
        int listMargin=Integer.parseInt(settings.getString("listmargin", null));
        int listMarginLeftRight=Integer.parseInt(settings.getString("listmarginleftright", null));

        // The divider uses the list background colour, so list rows look separated by spacing
        // rather than by a line.
        list.setDivider(new ColorDrawable(UserFunctions.getListBackgroundColor(getApplicationContext())));
        list.setDividerHeight(listMargin);

        // Copies the list's current layout params so only the margins change.
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(list.getLayoutParams());

        listParams.setMargins((int) UserFunctions.dipToPixels(getApplicationContext(), listMarginLeftRight), (int) UserFunctions.dipToPixels(getApplicationContext(), listMargin), (int) UserFunctions.dipToPixels(getApplicationContext(), listMarginLeftRight), 0);

        list.setLayoutParams(listParams);

        user = db.getUserDetails();

        showTitleBelow();
    }

    HashMap<String, String> user;

    public void setupMenu()
    {
        // Counts for the first two rows; a non-zero count is appended to the label, so 3 turns the
        // label into "... (3)".
        int newMessages=UserFunctions.getNewMessages(getApplicationContext(), 1);

        int readMessages=UserFunctions.getNewMessages(getApplicationContext(), 2);

        int ownType=0;

        try {

            // ownType is the length of the stored JSON array; if parsing fails it stays 0 and only
            // the two read/unread rows are built.
            JSONArray jarra = new JSONArray(settings.getString("notificationowntype", null));

            ownType=jarra.length();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Cleared first because setupMenu runs on every onResume; without it rows would pile up on
        // each return to the screen.
        itemsList.clear();

        HashMap<String, String> item = new HashMap<String, String>();

        if(newMessages==0)
            item.put("Title", getResources().getString(R.string.newmeslist));
        else
            item.put("Title", getResources().getString(R.string.newmeslist)+" ("+newMessages+")");

        itemsList.add(item);

        item = new HashMap<String, String>();

        if(readMessages==0)
            item.put("Title", getResources().getString(R.string.readmeslist));
        else
            item.put("Title", getResources().getString(R.string.readmeslist)+" ("+readMessages+")");

        itemsList.add(item);

        // The send-list and send-message rows exist only when ownType > 0, which makes positions 2
        // and 3 reachable in the click handler.
        if(ownType>0) {
            item = new HashMap<String, String>();

            item.put("Title", getResources().getString(R.string.sendmeslist));

            itemsList.add(item);

            item = new HashMap<String, String>();

            item.put("Title", getResources().getString(R.string.sendmes));

            itemsList.add(item);
        }


        // The adapter is rebuilt each time with the icon URL from settings.
        adapter = new ListCustomAdapter(this, itemsList, getApplicationContext(), settings.getString("messageiconurl", null));

        list = (ListView)findViewById(R.id.listView);

        list.setAdapter(adapter);

        // Position mapping: 0 gives received=1, 1 gives received=2, 2 gives received=3, all to
        // ListMessageActivity; 3 replaces the intent with MessageChooseTemplateActivity and
        // type=1.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                Intent msgIntent = new Intent(getApplicationContext(), ListMessageActivity.class);

                if(position==0)
                    msgIntent.putExtra("received", 1);

                if(position==1)
                    msgIntent.putExtra("received", 2);

                if(position==2)
                    msgIntent.putExtra("received", 3);

                if(position==3)
                {
                    msgIntent = new Intent(getApplicationContext(), MessageChooseTemplateActivity.class);
                    msgIntent.putExtra("type", 1);
                }

                startActivity(msgIntent);
                // Passing 0, 0 switches screens without an animation, as in the home handler.
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Top padding set in setBackground when the header is hidden.
     */
    int headerHeight=0;

    public void setGeneral()
    {
        settings = getSharedPreferences("SETTINGS", 0);

        // With the header hidden the window gets an overlay action bar with fully transparent
        // backgrounds, and setBackground pads the content down by headerHeight.
        showHeader = settings.getBoolean("showheader", false);

        if(showHeader)
            UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
        else {

            getTheme().applyStyle(R.style.ConOver, true);
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        }

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // db is used later in setupView to read the user details.
        db = new DatabaseHandler(getApplicationContext());

        UserFunctions.ShowBanner(getApplicationContext(), this);

        // The header and back-button helpers receive the window's root view.
        UserFunctions.setHeader(getApplicationContext(), this.findViewById(android.R.id.content).getRootView());

        UserFunctions.setBackButton(getApplicationContext(), this.findViewById(android.R.id.content).getRootView());

    }

    public void setBackground()
    {
        scroll=(LinearLayout)findViewById(R.id.vi);

        scroll.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));

        if(!showHeader)
        {
            WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The header height is the screen height divided by the stored "heightheader" value,
            // e.g. 1920 px / 8 = 240 px of top padding.
            headerHeight=size.y/settings.getInt("heightheader", 0);
            scroll.setPadding(0, headerHeight, 0, 0);
        }

        list = (ListView) findViewById(R.id.listView);

        list.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));

        // With a background image set, both layouts become transparent (R.color.trans) and the
        // image is loaded asynchronously, landing on scroll in onPostExecute.
        if(!settings.getString("listbackgroundimage", null).equals(""))
        {

            list.setBackgroundColor(getResources().getColor(R.color.trans));
            scroll.setBackgroundColor(getResources().getColor(R.color.trans));
            new LoadBackground(settings.getString("listbackgroundimage", null), "").execute();

        }
        // The header logo is added last, once root and the settings are in place.
        showHeaderLogo();
    }

    public void showTitleBelow()
    {
        TextView textView = (TextView) findViewById(R.id.titlebelow);

        if(showTitleBelow)
        {
            // A custom font is used only when /sdcard/Fonts/<name> exists, the name is longer than
            // four characters and read permission is granted; otherwise the default typeface
            // stays.
            if(!settings.getString("showtitlebelowfont", null).equals(""))
            {

                File filew = new File("/sdcard/Fonts/"+settings.getString("showtitlebelowfont", null));

                if(filew.exists() && settings.getString("showtitlebelowfont", null).length()>4 && UserFunctions.readFilePermission(getApplicationContext()))
                    textView.setTypeface(Typeface.createFromFile(filew));
            }

            // A font size of 0 or less hides the title; the check near the end makes it visible
            // again only for a positive size.
            if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0)
                textView.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
            else
                textView.setVisibility(View.GONE);

            textView.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));

            GradientDrawable grad = null;
            GradientDrawable.Orientation orientation;

            // "1" gives a left-to-right gradient, any other value top-to-bottom.
            if(settings.getString("showtitlebelowgradient", null).equals("1"))
                orientation= GradientDrawable.Orientation.LEFT_RIGHT;
            else
                orientation= GradientDrawable.Orientation.TOP_BOTTOM;

            // colors are stored as hex RGB; subtracting 0x1000000 yields an opaque ARGB value
            grad = new GradientDrawable(orientation, new int[] {Integer.parseInt(settings.getString("showtitlebelowback", null), 16) - 16777216,
                    Integer.parseInt(settings.getString("showtitlebelowback1", null), 16) - 16777216});

            // The value "00000000" replaces the gradient with two fully transparent colours.
            if(settings.getString("showtitlebelowback", null) != null && settings.getString("showtitlebelowback", null).equals("00000000"))
            {
                grad = new GradientDrawable(orientation, new int[] {0, 0});
            }



            // "1" rounds the corners with a 10 radius; other values keep square corners.
            if(settings.getString("showtitlebelowcorner", null).equals("1"))
                grad.setCornerRadius(10f);

            // Border width comes straight from settings; the colour uses the same offset, so
            // "FFFFFF" gives 16777215 - 16777216 = -1, which is 0xFFFFFFFF, opaque white.
            grad.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16) - 16777216);

            // Alignment 0, 1 and 2 map to left, center and right; any other value leaves the
            // gravity unchanged.
            if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==0)
                textView.setGravity(Gravity.LEFT);

            if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==1)
                textView.setGravity(Gravity.CENTER);

            if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==2)
                textView.setGravity(Gravity.RIGHT);

            // Side margins are 10 dip plus the stored submenu margin, e.g. 6 gives 16 dip each
            // side; top and bottom are fixed at 20 dip.
            int left= Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright", 0)));
            int right=Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright", 0)));
            int topBottom= Math.round(UserFunctions.dipToPixels(getApplicationContext(), (float) 20));

            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            titleParams.setMargins(left, topBottom, right, topBottom);
            textView.setLayoutParams(titleParams);

            UserFunctions.setBg(textView, grad);

            textView.setText(title);
            if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0)
                textView.setVisibility(View.VISIBLE);
        }
        else
        {
            textView.setVisibility(View.GONE);
        }
    }

    ImageView image;
    ViewGroup root;

    public void showHeaderLogo()
    {
        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // All four paddings are percentages of the screen width, even top and bottom; with a width
        // of 1080 and a value of 5 the padding is 54 px.
        int headerpaddingleft=size.x*settings.getInt("headerpaddingleft", 0)/100;
        int headerpaddingtop=size.x*settings.getInt("headerpaddingtop", 0)/100;
        int headerpaddingright=size.x*settings.getInt("headerpaddingright", 0)/100;
        int headerpaddingbottom=size.x*settings.getInt("headerpaddingbottom", 0)/100;

        // Pads the action bar's home icon view (android.R.id.home).
        ImageView imageView = (ImageView)findViewById(android.R.id.home);
        imageView.setPadding(headerpaddingleft, headerpaddingtop, headerpaddingright, headerpaddingbottom);

        root = (ViewGroup) findViewById(R.id.list);
        image = new ImageView(this);
        String url = settings.getString("logoheader", null);

        width=size.x;
        height=size.y;

        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.leftMargin = 0;
        // The top margin uses the raw stored percentage minus 14 as pixels, so a stored 20 gives 6
        // px.
        params.topMargin=settings.getInt("headerpaddingtop", 0)-14;

        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(UserFunctions.getColor(null));

        // The logo is fetched only when a URL is stored; otherwise the image view is still added
        // with just its background colour.
        if(!url.equals(""))
            new ImageLoader(getApplicationContext()).DisplayImage(url, image);

        image.setLayoutParams(params);

        root.addView(image); // This line adds the ImageView to the layout
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding in onResume instead of onCreate refreshes the unread and read counts after
        // coming back from a message screen.
        setupMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home/up closes the screen with no transition; the call still falls through to the
        // superclass.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();

                overridePendingTransition(0, 0);
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items; returning true lets the options menu be displayed.
        return true;
    }


    /**
     * Downloads an image from url off the main thread and applies it in onPostExecute on the UI
     * thread; the execute arguments are ignored in favour of the constructor fields.
     */
    private class LoadBackground extends AsyncTask<String, Void, Drawable>
    {
        private String url;
        private String name;

        public LoadBackground(String url, String name)
        {
            this.url = url;
            this.name = name;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Drawable doInBackground(String... args)
        {

            try
            {
                // The response content is cast to InputStream and closed in finally even when
                // decoding fails; on a URL or IO error the task returns null.
                InputStream is = (InputStream) this.fetch(url);
                try
                {
                    return Drawable.createFromStream(is, name);
                }
                finally
                {
                    is.close();
                }
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        private Object fetch(String address) throws MalformedURLException,IOException
        {
            URL url = new URL(address);
            // URL.getContent opens the connection and returns the handler's content object for the
            // response type.
            return url.getContent();
        }

        @Override
        protected void onPostExecute(Drawable result)
        {
            super.onPostExecute(result);

            // The decoded drawable, or null when loading failed, becomes the outer layout's
            // background.
            if(scroll!=null)
                scroll.setBackgroundDrawable(result);

            // The list's colour is reset through UserFunctions.getColor after the download
            // completes.
            if(list!=null)
                list.setBackgroundColor(UserFunctions.getColor(""));

        }
    }


}
