/*
 * Shows the product list as a list the user can tick items on or off, with all styling read from
 * the "SETTINGS" shared preferences. onCreate calls setupView. It configures the window and action
 * bar, inflates the layout, paints the background and header logo, binds the adapter over
 * ListActivity.productsList and AddActionActivity.selectproducts, and then styles the optional
 * title strip. check toggles a product Id in the shared selection list, so the change is visible
 * to the other activity. LoadBackground downloads a background image off the UI thread and applies
 * it to the outer layout when done.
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
import java.util.HashMap;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.ListCustomProductsAdapter;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

public class ListProductsActivity extends Activity {

    ListView list;
    private ProgressDialog pDialog;
    HashMap<String, String> user;
    SharedPreferences settings;
    RelativeLayout back;
    DatabaseHandler db;
    ListCustomProductsAdapter adapter;
    JSONParser jsonParser = new JSONParser();
    /**
     * Set by setGeneral and read later by setBackground to decide whether content must be padded
     * down below a transparent overlay action bar.
     */
    Boolean showHeader = true;
    LinearLayout scroll;
    /**
     * Top padding in pixels used when the header is hidden, computed in setBackground.
     */
    int h;
    int height;
    int width;
    ViewGroup _root;
    ImageView _view;
    String title;
    /**
     * When true, the title is drawn in the titlebelow TextView instead of the action bar.
     */
    Boolean showTitleBelow = true;
    final Handler myHandler = new Handler();
    Boolean onresume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }

    /**
     * The order matters: setGeneral must run before setContentView because requestFeature is only
     * allowed before content is added, and setBackground must run before the adapter is bound
     * because it assigns the list field.
     */
    public void setupView(){

        setGeneral();
        setContentView(R.layout.activity_list);
        setBackground();
        showTitleBelow = settings.getBoolean("showlisttitlebelow", false);
        title = getResources().getString(R.string.prods);
        // set list title
        if(!showTitleBelow){
            setTitle(title);
        }else{
            setTitle("");
        }
        // The selection list is shared statically with AddActionActivity, so the adapter and check
        // work on the same list that the other activity reads.
        adapter = new ListCustomProductsAdapter(this,ListActivity.productsList,getApplicationContext(),AddActionActivity.selectproducts);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Both keys must hold integer strings; a missing key passes null to parseInt, which throws
        // NumberFormatException.
        int listMargin = Integer.parseInt(settings.getString("listmargin", null));
        int listMarginLeftRight = Integer.parseInt(settings.getString("listmarginleftright", null));

        // The divider uses the list background color, so the gaps between rows read as plain
        // spacing.
        list.setDivider(new ColorDrawable(UserFunctions.getListBackgroundColor(getApplicationContext())));
        list.setDividerHeight(listMargin);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(list.getLayoutParams());
        // Left, right and top margins are converted from dip to pixels, and the bottom margin is
        // zero.
        llp.setMargins((int) UserFunctions.dipToPixels(getApplicationContext(), listMarginLeftRight), (int) UserFunctions.dipToPixels(getApplicationContext(), listMargin), (int) UserFunctions.dipToPixels(getApplicationContext(), listMarginLeftRight), 0);
        list.setLayoutParams(llp);

        showTitleBelow();
    }

    public void showTitleBelow(){
        TextView t = (TextView) findViewById(R.id.titlebelow);

        if(showTitleBelow){

            //set custom font
            if(!settings.getString("showtitlebelowfont", null).equals("")){
                File f = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));
                if(f.exists()) {

                    if(settings.getString("showtitlebelowfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())){
                        Typeface custom_font = Typeface.createFromFile(f);
                        t.setTypeface(custom_font );
                    }
                }
            }

            if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0){
                t.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
            }else{
                t.setVisibility(View.GONE);
            }

            t.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));

            GradientDrawable.Orientation go;

            // The value "1" gives a horizontal gradient, and any other value gives a vertical one.
            if(settings.getString("showtitlebelowgradient", null).equals("1")){
                go = GradientDrawable.Orientation.LEFT_RIGHT;
            }else{
                go = GradientDrawable.Orientation.TOP_BOTTOM;
            }

            // Colors are stored as hex strings and given an opaque alpha by adding 0xFF000000, so
            // "FF0000" becomes 0xFFFF0000, opaque red.
            GradientDrawable gd = new GradientDrawable(
                    go,
                    new int[] {Integer.parseInt(settings.getString("showtitlebelowback", null),16)+0xFF000000,Integer.parseInt(settings.getString("showtitlebelowback1", null),16)+0xFF000000});
            // The value "00000000" swaps in a fully transparent gradient; the parse above still
            // runs first, so the key must be present.
            if(settings.getString("showtitlebelowback", null) != null && settings.getString("showtitlebelowback", null).equals("00000000")){
                gd = new GradientDrawable(
                        go,
                        new int[] {0,0});
            }

            if(settings.getString("showtitlebelowcorner", null).equals("1")){
                gd.setCornerRadius(10);
            }
            // The border width is in raw pixels, and its color gets the same opaque alpha as the
            // fill.
            gd.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null),16)+0xFF000000);

            // An alignment of 0, 1 or 2 gives left, center or right; any other value leaves the
            // default gravity.
            if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0){
                t.setGravity(Gravity.LEFT);
            }
            if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1){
                t.setGravity(Gravity.CENTER);
            }
            if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2){
                t.setGravity(Gravity.RIGHT);
            }

            // init margin
            int left = Math.round(UserFunctions.dipToPixels(getApplicationContext(),10+settings.getInt("submenumarginleftright", 0)));
            // The horizontal margin is 10dp plus the configured submenu margin, and the top and
            // bottom margins are a fixed 20dp.
            int right = Math.round(UserFunctions.dipToPixels(getApplicationContext(),10+settings.getInt("submenumarginleftright", 0)));
            int top = Math.round(UserFunctions.dipToPixels(getApplicationContext(),20));
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.setMargins(left, top, right, top);
            t.setLayoutParams(llp);

            UserFunctions.setBg(t, gd);
            t.setText(title);
            t.setVisibility(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0 ? View.VISIBLE : View.GONE);
        }else{
            t.setVisibility(View.GONE);
        }
    }

    public void setGeneral(){

        settings = this.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        // The assignment both stores the setting and tests it. With the header hidden, the action
        // bar becomes a transparent overlay, and content can sit beneath it.
        if(showHeader = settings.getBoolean("showheader", false)){
            UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
        }else{

            // The style and the window feature must be applied before setContentView in setupView,
            // or requestFeature fails.
            getTheme().applyStyle(R.style.ConOver, true);
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);

        db = new DatabaseHandler(getApplicationContext());

        // set background and text color to header
        UserFunctions.setHeader(getApplicationContext(),findViewById (android.R.id.content).getRootView());
        UserFunctions.setBackButton(getApplicationContext(),findViewById (android.R.id.content).getRootView());

    }

    public void setBackground(){

        scroll  = (LinearLayout) findViewById(R.id.vi);
        scroll.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
        if(!showHeader){
            // remove space for header
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // heightheader acts as a divisor of the screen height. A 1920px screen with a value of
            // 10 gives 192px of padding, and the default of 0 would divide by zero.
            h = size.y/settings.getInt("heightheader", 0);
            scroll.setPadding(0,h,0,0);
        }


        list = (ListView) findViewById(R.id.listView);
        list.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));

        // With a background image set, the list and container are made transparent first, so the
        // downloaded image shows through once LoadBackground finishes.
        if(!settings.getString("listbackgroundimage", null).equals("")){
            list.setBackgroundColor(getResources().getColor(R.color.trans));
            scroll.setBackgroundColor(getResources().getColor(R.color.trans));
            new LoadBackground(settings.getString("listbackgroundimage", null),"").execute();
        }
        showHeaderLogo();

    }

    public void showHeaderLogo(){
        // set content over header image

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // All four paddings are percentages of the screen width, top and bottom included. A 1080px
        // width with a value of 5 gives 54px, computed with integer division after the multiply.
        int paddingLeft = size.x*settings.getInt("headerpaddingleft", 0)/100;
        int paddingTop = size.x*settings.getInt("headerpaddingtop", 0)/100;
        int paddingRight = size.x*settings.getInt("headerpaddingright", 0)/100;
        int paddingBottom = size.x*settings.getInt("headerpaddingbottom", 0)/100;
        ((ImageView) findViewById(android.R.id.home)).setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);


        // The logo ImageView is created here and appended to the R.id.list container, spanning its
        // full width.
        _root  = (ViewGroup) findViewById(R.id.list);
        _view   = new ImageView(this);
        String logo = settings.getString("logoheader", null);

        width = size.x;
        height = size.y;

        //This sets iv to the full width
        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        //This sets the margins in the layout
        ivParams.leftMargin = 0;
        // Unlike the icon padding above, this margin uses the raw setting in pixels rather than a
        // percentage.
        ivParams.topMargin =  settings.getInt("headerpaddingtop", 0)-14;

        //keep the image's aspect ratio
        _view.setAdjustViewBounds(true);
        // CENTER_CROP together with adjustViewBounds keeps the logo's aspect ratio while filling
        // the width.
        _view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        _view.setBackgroundColor(UserFunctions.getColor(null));

        ImageLoader imageLoader = new ImageLoader(getApplicationContext());

        imageLoader.DisplayImage(logo, _view);
        _view.setLayoutParams(ivParams);
        _root.addView(_view);
    }

    /**
     * The row position comes from the clicked view's parent RelativeLayout. If that row's Id is
     * already in the selection, it is removed; otherwise it is added. For example, with the
     * selection ["3","7"], tapping row Id "7" leaves ["3"], and tapping it again adds "7" back.
     */
    public void check(View view) {

        int position = list.getPositionForView((RelativeLayout) view.getParent());
        Boolean productRemoved = false;
        for(int a = 0; a<ListActivity.productsList.size(); a++){
           if(a == position){
              for(int ap = 0; ap<AddActionActivity.selectproducts.size(); ap++){
                 if(ListActivity.productsList.get(a).get("Id").equals(AddActionActivity.selectproducts.get(ap))){
                     AddActionActivity.selectproducts.remove(ap);
                     productRemoved = true;
                 }
              }
           }
        }
        // Adding happens only when no match was removed, which makes each tap a toggle.
        if(productRemoved == false){
           AddActionActivity.selectproducts.add(ListActivity.productsList.get(position).get("Id"));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.findItem(R.id.search);
        // Tints the menu items with the header icon color; no menu resource is inflated here.
        MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            // The home arrow closes the activity with no transition animation, then falls through
            // to default and returns the superclass result.
            case android.R.id.home:
                finish();
                overridePendingTransition(0, 0);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs with imageUrl taken from the listbackgroundimage setting, and the empty string is
     * passed as the stream source name.
     */
    private class LoadBackground extends AsyncTask<String, Void, Drawable> {

        private String imageUrl, imageName;

        public LoadBackground(String url, String file_name) {

            this.imageUrl = url;
            this.imageName = file_name;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Drawable doInBackground(String... args) {
            try {

                // The content at the URL is used as an InputStream, and the finally block closes
                // it even if decoding throws.
                InputStream is = (InputStream) this.fetch(this.imageUrl);
                try {
                    return Drawable.createFromStream(is, this.imageName);
                } finally {
                    is.close();
                }

            } catch (MalformedURLException e) {
                // On a malformed URL or an I/O failure, the stack trace is printed and null is
                // returned, so onPostExecute receives null.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        private Object fetch(String address) throws MalformedURLException,IOException {
            URL url = new URL(address);
            return url.getContent();
        }
        @Override
        protected void onPostExecute(Drawable image) {
            // Runs on the UI thread. A null image clears the container background, and the list
            // background is reset through getColor.
            super.onPostExecute(image);

            if ( scroll != null ) {
                scroll.setBackgroundDrawable(image);
            }
            if ( list != null ) {
                list.setBackgroundColor(UserFunctions.getColor(""));
            }
        }
    }

}
