/*
 * Builds the rows of an Android list from a list of string maps, one map per row, and reads nearly
 * every visual detail from the "SETTINGS" shared preferences on each getView call. The constructor
 * captures the inflater, the context, a shared ImageLoader and an optional icon reference. getView
 * then picks a layout (plain, split, or one of two alternating block layouts) and fills the title,
 * subtitle, distance/percentage and price fields from map keys. It then applies styling in a fixed
 * order: default colors, a per-position palette or block colors, the row drawable, the inactive
 * tint, fonts and sizes, and finally icon and row-image sizing. Later steps override earlier ones,
 * so the order of these blocks decides which setting wins. Most preference keys are read with a
 * null default and then parsed or compared, so they must all be present for a row to render.
 */
package nl.daldeto.dinerapp.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.ListActivity;
import nl.daldeto.dinerapp.R;

public class ListCustomAdapter extends BaseAdapter {

    /**
     * Used to obtain the inflater and, in the single-color palette branch, the application context
     * for the default row gradient.
     */
    private Activity activity;
    /**
     * Row source: each map's keys (Title, Subtitle, Km, EndTotal, Perc, Price, Hasinfo, Sponsored,
     * HeadPhoto, Active) drive what getView shows; the list must be non-null because getCount
     * reads its size.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Inflater of the activity that constructed this adapter.
     */
    private LayoutInflater inflater = null;
    /**
     * Shared loader used for the split-column icon and the row background image; HeadPhoto and
     * listrowimage images instead go through a fresh ImageLoader created on each call.
     */
    public ImageLoader imageLoader;
    /**
     * Context used for the SETTINGS preferences, resources and every UserFunctions helper that
     * getView calls.
     */
    private Context _mcontext;
    /**
     * Icon reference resolved through UserFunctions.getUrl; when it is null or empty, getView
     * collapses the icon and hides the split column.
     */
    private String pic;

    /**
     * The inflater comes from the activity, while the image loader is built on the application
     * context of the separate context argument.
     */
    public ListCustomAdapter(Activity a, ArrayList<HashMap<String, String>> d, Context context, String pictogram) {
        activity = a;
        data = d;
        pic = pictogram;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(context.getApplicationContext());
        _mcontext = context;
    }

    /**
     * One row per map in the data list.
     */
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the boxed position rather than the row map, so a caller that needs the row data must
     * index into the list itself.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row reports itself enabled, whatever its Active flag says; an inactive row only
     * changes its text color.
     */
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Rebuilds all styling on every call rather than caching it, so preference changes show up as
     * rows are redrawn; views are also looked up anew each time instead of through a holder.
     */
    public View getView(int position, View convertView, final ViewGroup parent) {
        View vi = convertView;
        boolean block = false;
        SharedPreferences prefs = _mcontext.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        // The listnumbercolors preference must hold a decimal integer, or parseInt throws; it caps
        // the palette length and selects the block-mode color scheme below.
        int numbercolors = Integer.parseInt(prefs.getString("listnumbercolors", null));
        // The layout choice and split colors run only when no recycled view is passed in, so a
        // recycled row keeps the split background chosen for the position at which it was first
        // inflated.
        if(convertView==null){
            String split = prefs.getString("listsplit", null);
            if(split.equals("1")){
                vi = inflater.inflate(R.layout.layout_item_split, null);
                LinearLayout llbox = (LinearLayout)vi.findViewById(R.id.split);
                String backcolor = prefs.getString("listsplitback", null);
                llbox.setBackgroundColor(UserFunctions.getColor(backcolor));

                boolean hassplitcolor1, hassplitcolor2, hassplitcolor3, hassplitcolor4, hassplitcolor5 = false;
                if(!prefs.getString("listsplitbackcolor1", null).equals("")){ hassplitcolor1 = true; } else { hassplitcolor1 = false; }
                if(!prefs.getString("listsplitbackcolor2", null).equals("")){ hassplitcolor2 = true; } else { hassplitcolor2 = false; }
                if(!prefs.getString("listsplitbackcolor3", null).equals("")){ hassplitcolor3 = true; } else { hassplitcolor3 = false; }
                if(!prefs.getString("listsplitbackcolor4", null).equals("")){ hassplitcolor4 = true; } else { hassplitcolor4 = false; }
                if(!prefs.getString("listsplitbackcolor5", null).equals("")){ hassplitcolor5 = true; } else { hassplitcolor5 = false; }

                // calculate becomes the number of the highest non-empty split color slot, not a
                // count of filled slots; if only slot 3 is set, calculate is still 3.
                int calculate=0;
                if(hassplitcolor1==true){ calculate=1; }
                if(hassplitcolor2==true){ calculate=2; }
                if(hassplitcolor3==true){ calculate=3; }
                if(hassplitcolor4==true){ calculate=4; }
                if(hassplitcolor5==true){ calculate=5; }

                // The remainder selects exactly one slot per row. For example, with slots 1 to 3
                // set, position 7 gives 7 % 3 = 1, which picks listsplitbackcolor2, so the colors
                // repeat every three rows.
                if(calculate > 0 && position % calculate == 0) llbox.setBackgroundColor(UserFunctions.getColor(prefs.getString("listsplitbackcolor1", null)));
                if(calculate > 0 && position % calculate == 1) llbox.setBackgroundColor(UserFunctions.getColor(prefs.getString("listsplitbackcolor2", null)));
                if(calculate > 0 && position % calculate == 2) llbox.setBackgroundColor(UserFunctions.getColor(prefs.getString("listsplitbackcolor3", null)));
                if(calculate > 0 && position % calculate == 3) llbox.setBackgroundColor(UserFunctions.getColor(prefs.getString("listsplitbackcolor4", null)));
                if(calculate > 0 && position % calculate == 4) llbox.setBackgroundColor(UserFunctions.getColor(prefs.getString("listsplitbackcolor5", null)));

            } else {
                vi = inflater.inflate(R.layout.layout_item, null);
                LinearLayout llbox = (LinearLayout)vi.findViewById(R.id.split);
                llbox.setVisibility(View.GONE);
            }
        }
        // Block mode needs both flags set. It inflates a fresh layout on every call, replacing
        // both the recycled view and the split view built above, and alternates between two
        // layouts by even or odd position.
        if(prefs.getBoolean("listblock", false) && prefs.getBoolean("showlistblock", false)==true){
            block = true;
            if (position % 2 == 0) vi = inflater.inflate(R.layout.layout_item_block, null);
            else vi = inflater.inflate(R.layout.layout_item_block2, null);
        }

        TextView title = (TextView) vi.findViewById(R.id.title); // title
        TextView subtitle = (TextView) vi.findViewById(R.id.subtitle);
        // Subtitle and distance are cleared first because a recycled view may still carry text
        // from another row; the distance field is hidden further down if it stays empty.
        subtitle.setText("");
        TextView km = (TextView) vi.findViewById(R.id.km);
        km.setText("");
        TextView price = (TextView) vi.findViewById(R.id.price);
        String rowbackgroundimage = prefs.getString("listbackgroundimagerow", null);
        ImageView rowimage = (ImageView)vi.findViewById(R.id.imgrow);

        // The general font is loaded from a file under /sdcard/Fonts, and only when the file
        // exists, its name is longer than four characters and UserFunctions reports read
        // permission. Later per-part fonts can override it.
        File fontsF = new File("/sdcard/Fonts/"+prefs.getString("textfont", null));
        if(fontsF.exists()==true && prefs.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(_mcontext)==true){
            Typeface fonts = Typeface.createFromFile(fontsF);
            title.setTypeface(fonts);
            subtitle.setTypeface(fonts);
            km.setTypeface(fonts);
            price.setTypeface(fonts);
        }

        ImageView image = (ImageView) vi.findViewById(R.id.imageView);
        ImageView back = (ImageView) vi.findViewById(R.id.background);
        HashMap<String, String> locationdata = data.get(position);

        // Sponsored rows get a light gray background; every other row is reset to transparent so a
        // recycled sponsored view does not keep its shading.
        if(locationdata.containsKey("Sponsored") && locationdata.get("Sponsored").toString().equals("true")){
            vi.setBackgroundColor(_mcontext.getResources().getColor(R.color.lightlightgray));
        } else {
            vi.setBackgroundColor(0x00000000);
        }

        String alt = "";
        if(locationdata.containsKey("Title")){
            // Titles over 35 characters are cut to their first 31 plus "..", unless
            // ListActivity.reservations is true; a 40-character title shows as 33 characters. The
            // literal text "null" is shown as blank.
            if(locationdata.get("Title").length() > 35 && ListActivity.reservations == false){ alt = locationdata.get("Title").substring(0, 31) + ".."; title.setText(alt); }
            else if(locationdata.get("Title").equals("null")){ title.setText(""); }
            else { title.setText(locationdata.get("Title")); }
        }
        // A subtitle over 37 characters is cut to 33 plus "..", so 50 characters become 35. With
        // no Subtitle key the field is removed and the title gets 10 units of left padding and 15
        // above and below from dipToPixels.
        if(locationdata.containsKey("Subtitle")) {
            subtitle.setVisibility(View.VISIBLE);
            if(locationdata.get("Subtitle").length() > 37){ alt = locationdata.get("Subtitle").substring(0, 33) + ".."; subtitle.setText(alt); }
            else if(locationdata.get("Subtitle").equals("null")){ subtitle.setText(""); }
            else { subtitle.setText(locationdata.get("Subtitle")); }
        } else {
            subtitle.setVisibility(View.GONE);
            title.setPadding(Math.round(UserFunctions.dipToPixels(_mcontext, 10)) , Math.round(UserFunctions.dipToPixels(_mcontext, 15)) , 0,  Math.round(UserFunctions.dipToPixels(_mcontext, 15)));
        }

        // Km, EndTotal and Perc all write into the same km field in that order, so when several
        // keys are present Perc wins, then EndTotal, then Km.
        if(locationdata.containsKey("Km")) {
            if(!locationdata.get("Km").equals("")) km.setText(locationdata.get("Km").toString());
            else km.setText("");
        }
        if(locationdata.containsKey("EndTotal")) {
            if(!locationdata.get("EndTotal").equals("")) km.setText(locationdata.get("EndTotal").toString());
            else km.setText("");
        }
        boolean perc = false;
        // A Perc key, even an empty one, marks the row as a percentage row; the value gets a "%"
        // suffix and the Price block below is skipped.
        if(locationdata.containsKey("Perc")) {
            perc = true;
            if(!locationdata.get("Perc").equals("")) km.setText(locationdata.get("Perc").toString() + "%");
            else km.setText("");
        }
        // Price values that contain "%" are shown as they are, while other values are prefixed
        // with the "valuta" preference and a space. Either way the subtitle width is capped at
        // UserFunctions.percentWidth of 70 so it leaves room for the price.
        if(locationdata.containsKey("Price") && perc==false) {
            if(!locationdata.get("Price").equals("") && !locationdata.get("Price").equals("null")) {
                if(locationdata.get("Price").contains("%")) { price.setText(locationdata.get("Price").toString());  subtitle.setMaxWidth(Math.round(UserFunctions.percentWidth(_mcontext, 70))); }
                else { price.setText(prefs.getString("valuta", "") + " " + locationdata.get("Price").toString());  subtitle.setMaxWidth(Math.round(UserFunctions.percentWidth(_mcontext, 70))); }
            }
            else price.setText("");
        }

        // The info image is absent from some layouts, so it is null-checked. It starts hidden and
        // is shown, tinted in the title color, only when Hasinfo is present and not "false".
        if(image!=null){
            image.setVisibility(View.GONE);
            if(locationdata.containsKey("Hasinfo")) {
                if(locationdata.get("Hasinfo").equals("false")) image.setVisibility(View.GONE);
                else { image.setColorFilter(UserFunctions.getListTitlesColor(_mcontext), PorterDuff.Mode.SRC_ATOP); image.setVisibility(View.VISIBLE); }
            }
        }

        // Default text colors from the theme helpers; the palette, the block branch and the
        // inactive tint below may replace them.
        title.setTextColor(UserFunctions.getListTitlesColor(_mcontext));
        km.setTextColor(UserFunctions.getListRestColor(_mcontext));
        subtitle.setTextColor(UserFunctions.getListSubTitlesColor(_mcontext));
        price.setTextColor(UserFunctions.getListRestColor(_mcontext));

        // Like most keys here, listgradient must be set, since equals is called on the value; "1"
        // gives a left-to-right gradient and anything else top-to-bottom.
        String gradient = prefs.getString("listgradient", null);
        GradientDrawable.Orientation or = GradientDrawable.Orientation.TOP_BOTTOM;
        if(gradient.equals("1")){ or = GradientDrawable.Orientation.LEFT_RIGHT; }

        //background gradient
        GradientDrawable gd = new GradientDrawable(or, new int[] {  UserFunctions.getListRowBackgroundColor(_mcontext),UserFunctions.getListRowBackgroundColor1(_mcontext)});
        // gdblock starts as the same default gradient as gd and is only applied to the block
        // panels in block mode.
        GradientDrawable gdblock = new GradientDrawable(or, new int[] {  UserFunctions.getListRowBackgroundColor(_mcontext),UserFunctions.getListRowBackgroundColor1(_mcontext)});

        // Outside block mode, rows cycle through up to five background/text color pairs keyed by
        // position.
        if(block==false) {
            boolean hascolor1, hascolor2, hascolor3, hascolor4, hascolor5 = false;
            if(!prefs.getString("listbackcolor1", null).equals("")){ hascolor1 = true; } else { hascolor1 = false; }
            if(!prefs.getString("listbackcolor2", null).equals("")){ hascolor2 = true; } else { hascolor2 = false; }
            if(!prefs.getString("listbackcolor3", null).equals("")){ hascolor3 = true; } else { hascolor3 = false; }
            if(!prefs.getString("listbackcolor4", null).equals("")){ hascolor4 = true; } else { hascolor4 = false; }
            if(!prefs.getString("listbackcolor5", null).equals("")){ hascolor5 = true; } else { hascolor5 = false; }

            // calculate is the highest non-empty listbackcolor slot, capped at numbercolors after
            // each step. For example, with all five set and numbercolors 3, calculate is 3 and
            // position 4 gives 4 % 3 = 1, which picks slot 2. A numbercolors of 0 disables the
            // palette.
            int calculate=0;
            if(hascolor1==true){ calculate=1; if(numbercolors < calculate) calculate = numbercolors; }
            if(hascolor2==true){ calculate=2; if(numbercolors < calculate) calculate = numbercolors; }
            if(hascolor3==true){ calculate=3; if(numbercolors < calculate) calculate = numbercolors; }
            if(hascolor4==true){ calculate=4; if(numbercolors < calculate) calculate = numbercolors; }
            if(hascolor5==true){ calculate=5; if(numbercolors < calculate) calculate = numbercolors; }

            // A slot applies only when its listtextcolor entry is also non-empty. With
            // numbercolors 1, slot 1 keeps the default gradient as background but still uses
            // listtextcolor1 for the text.
            if(calculate > 0 && position % calculate == 0 && !prefs.getString("listtextcolor1", null).equals("")) {
                gd = new GradientDrawable(or, new int[]{UserFunctions.getColor(prefs.getString("listbackcolor1", null)), UserFunctions.getColor(prefs.getString("listbackcolor1", null))});
                if(numbercolors==1){
                    gd = new GradientDrawable(or, new int[] {  UserFunctions.getListRowBackgroundColor(activity.getApplicationContext()),UserFunctions.getListRowBackgroundColor1(activity.getApplicationContext())});
                }
                // The text color is a six-digit hex string without "#"; subtracting 0x1000000
                // gives it full alpha. For example, "FF0000" parses to 16711680, and minus
                // 16777216 that is -65536, which is 0xFFFF0000.
                title.setTextColor(Integer.parseInt(prefs.getString("listtextcolor1", null), 16) - 16777216);
                subtitle.setTextColor(Integer.parseInt(prefs.getString("listtextcolor1", null), 16) - 16777216);
                km.setTextColor(Integer.parseInt(prefs.getString("listtextcolor1", null), 16) - 16777216);
                price.setTextColor(Integer.parseInt(prefs.getString("listtextcolor1", null), 16) - 16777216);
            }
            if(calculate > 0 && position % calculate == 1 && !prefs.getString("listtextcolor2", null).equals("")) {
                gd = new GradientDrawable(or, new int[] {  UserFunctions.getColor(prefs.getString("listbackcolor2", null)),UserFunctions.getColor(prefs.getString("listbackcolor2", null))});
                title.setTextColor(Integer.parseInt(prefs.getString("listtextcolor2", null), 16) - 16777216);
                subtitle.setTextColor(Integer.parseInt(prefs.getString("listtextcolor2", null), 16) - 16777216);
                km.setTextColor(Integer.parseInt(prefs.getString("listtextcolor2", null), 16) - 16777216);
                price.setTextColor(Integer.parseInt(prefs.getString("listtextcolor2", null), 16) - 16777216);
            }
            if(calculate > 0 && position % calculate == 2 && !prefs.getString("listtextcolor3", null).equals("")) {
                gd = new GradientDrawable(or, new int[] {  UserFunctions.getColor(prefs.getString("listbackcolor3", null)),UserFunctions.getColor(prefs.getString("listbackcolor3", null))});
                title.setTextColor(Integer.parseInt(prefs.getString("listtextcolor3", null), 16) - 16777216);
                subtitle.setTextColor(Integer.parseInt(prefs.getString("listtextcolor3", null), 16) - 16777216);
                km.setTextColor(Integer.parseInt(prefs.getString("listtextcolor3", null), 16) - 16777216);
                price.setTextColor(Integer.parseInt(prefs.getString("listtextcolor3", null), 16) - 16777216);
            }
            if(calculate > 0 && position % calculate == 3 && !prefs.getString("listtextcolor4", null).equals("")) {
                gd = new GradientDrawable(or, new int[] {  UserFunctions.getColor(prefs.getString("listbackcolor4", null)),UserFunctions.getColor(prefs.getString("listbackcolor4", null))});
                title.setTextColor(Integer.parseInt(prefs.getString("listtextcolor4", null), 16) - 16777216);
                subtitle.setTextColor(Integer.parseInt(prefs.getString("listtextcolor4", null), 16) - 16777216);
                km.setTextColor(Integer.parseInt(prefs.getString("listtextcolor4", null), 16) - 16777216);
                price.setTextColor(Integer.parseInt(prefs.getString("listtextcolor4", null), 16) - 16777216);
            }
            if(calculate > 0 && position % calculate == 4 && !prefs.getString("listtextcolor5", null).equals("")) {
                gd = new GradientDrawable(or, new int[] {  UserFunctions.getColor(prefs.getString("listbackcolor5", null)),UserFunctions.getColor(prefs.getString("listbackcolor5", null))});
                title.setTextColor(Integer.parseInt(prefs.getString("listtextcolor5", null), 16) - 16777216);
                subtitle.setTextColor(Integer.parseInt(prefs.getString("listtextcolor5", null), 16) - 16777216);
                km.setTextColor(Integer.parseInt(prefs.getString("listtextcolor5", null), 16) - 16777216);
                price.setTextColor(Integer.parseInt(prefs.getString("listtextcolor5", null), 16) - 16777216);
            }

            // A non-zero listsplitmargin sets the width of the between spacer, when the layout has
            // one, to that many pixels at full height; the value must parse as an integer.
            if(!prefs.getString("listsplitmargin", null).equals("0")) {
                int width = Integer.parseInt(prefs.getString("listsplitmargin", null));
                LinearLayout betweenrow = (LinearLayout)vi.findViewById(R.id.between);
                LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
                if(betweenrow!=null) betweenrow.setLayoutParams(layoutparams);
            }
        }

        // Both panels are looked up in every layout but are used only in block mode, where the
        // block layouts provide them.
        LinearLayout blockright = (LinearLayout)vi.findViewById(R.id.rightblock);
        LinearLayout blockleft = (LinearLayout)vi.findViewById(R.id.leftblock);

        if(block==true) {

            // Block rows drop the row background, which also removes any sponsored shading set
            // above.
            vi.setBackgroundColor(0x00000000);

            // With a single color, the pairs swap roles by parity. Even rows use back color 1 on
            // the main panel and text color 1 on the other, with text color 1 for the title and
            // back color 1 for the rest. Odd rows mirror this with pair 2.
            if(numbercolors == 1){

                if (position % 2 == 0){
                    if(!prefs.getString("listbackcolor1", null).equals("") && !prefs.getString("listtextcolor1", null).equals("")){
                        gd = new GradientDrawable(or, new int[] {  UserFunctions.getColor(prefs.getString("listbackcolor1", null)), UserFunctions.getColor(prefs.getString("listbackcolor1", null))});
                        gdblock = new GradientDrawable(or, new int[] {  UserFunctions.getColor(prefs.getString("listtextcolor1", null)), UserFunctions.getColor(prefs.getString("listtextcolor1", null))});
                        subtitle.setTextColor(Integer.parseInt(prefs.getString("listbackcolor1", null), 16) - 16777216);
                        km.setTextColor(Integer.parseInt(prefs.getString("listbackcolor1", null), 16) - 16777216);
                        price.setTextColor(Integer.parseInt(prefs.getString("listbackcolor1", null), 16) - 16777216);
                        title.setTextColor(Integer.parseInt(prefs.getString("listtextcolor1", null), 16) - 16777216);
                    }
                } else {
                    if(!prefs.getString("listbackcolor2", null).equals("") && !prefs.getString("listtextcolor2", null).equals("")){
                        gd = new GradientDrawable(or, new int[] {  UserFunctions.getColor(prefs.getString("listtextcolor2", null)), UserFunctions.getColor(prefs.getString("listtextcolor2", null))});
                        gdblock = new GradientDrawable(or, new int[] {  UserFunctions.getColor(prefs.getString("listbackcolor2", null)), UserFunctions.getColor(prefs.getString("listbackcolor2", null))});
                        subtitle.setTextColor(Integer.parseInt(prefs.getString("listtextcolor2", null), 16) - 16777216);
                        km.setTextColor(Integer.parseInt(prefs.getString("listtextcolor2", null), 16) - 16777216);
                        price.setTextColor(Integer.parseInt(prefs.getString("listtextcolor2", null), 16) - 16777216);
                        title.setTextColor(Integer.parseInt(prefs.getString("listbackcolor2", null), 16) - 16777216);
                    }
                }
            }

            // With more than one color and both pairs set, every row gets the same drawables and
            // text colors; the alternation comes only from which panel receives which drawable
            // further down.
            if(numbercolors > 1 && !prefs.getString("listbackcolor1", null).equals("") && !prefs.getString("listtextcolor1", null).equals("") && !prefs.getString("listbackcolor2", null).equals("") && !prefs.getString("listtextcolor2", null).equals("")){

                gd = new GradientDrawable(or, new int[] {  UserFunctions.getColor(prefs.getString("listbackcolor1", null)), UserFunctions.getColor(prefs.getString("listbackcolor1", null))});
                gdblock = new GradientDrawable(or, new int[] {  UserFunctions.getColor(prefs.getString("listbackcolor2", null)), UserFunctions.getColor(prefs.getString("listbackcolor2", null))});
                subtitle.setTextColor(Integer.parseInt(prefs.getString("listtextcolor2", null), 16) - 16777216);
                km.setTextColor(Integer.parseInt(prefs.getString("listtextcolor2", null), 16) - 16777216);
                price.setTextColor(Integer.parseInt(prefs.getString("listtextcolor2", null), 16) - 16777216);
                title.setTextColor(Integer.parseInt(prefs.getString("listtextcolor1", null), 16) - 16777216);
            }

            // In block mode a HeadPhoto goes into the img view and hides subtitle, distance and
            // price; an empty or "null" photo shows them again.
            if(locationdata.containsKey("HeadPhoto")) {
                if(!locationdata.get("HeadPhoto").toString().equals("null") && !locationdata.get("HeadPhoto").toString().equals("")){
                    String url = UserFunctions.getUrl(locationdata.get("HeadPhoto").toString());
                    ImageView img = (ImageView)vi.findViewById(R.id.img);
                    new ImageLoader(_mcontext).DisplayImage(url, img);
                    subtitle.setVisibility(View.GONE);
                    km.setVisibility(View.GONE);
                    price.setVisibility(View.GONE);
                } else {
                    subtitle.setVisibility(View.VISIBLE);
                    km.setVisibility(View.VISIBLE);
                    price.setVisibility(View.VISIBLE);
                }
            }

            // Price is never shown in block rows, whatever the HeadPhoto branch above set.
            price.setVisibility(View.GONE);

        } else {

            // In the plain and split layouts a HeadPhoto fills the background image and hides all
            // four text fields. Otherwise the background image is cleared, which matters for
            // recycled views, and the title and price are shown again.
            if (locationdata.containsKey("HeadPhoto") && !locationdata.get("HeadPhoto").toString().equals("null") && !locationdata.get("HeadPhoto").toString().equals("")) {

                String url = UserFunctions.getUrl(locationdata.get("HeadPhoto").toString());
                back = (ImageView) vi.findViewById(R.id.background);
                new ImageLoader(_mcontext).DisplayImage(url, back);

                title.setVisibility(View.GONE);
                subtitle.setVisibility(View.GONE);
                km.setVisibility(View.GONE);
                price.setVisibility(View.GONE);
            } else {
                back.setImageDrawable(null);
                title.setVisibility(View.VISIBLE);
                price.setVisibility(View.VISIBLE);
            }
        }

            //rounded corners
            if(prefs.getString("listcorner", null).equals("1")){ gd.setCornerRadius(10); if(gdblock!=null) gdblock.setCornerRadius(10); }
            // The border width and the hex border color, converted with the same full-alpha rule
            // as the text colors, apply to both drawables; the two preceding preferences must
            // parse.
            int border = Integer.parseInt(prefs.getString("listborder", null));
            gd.setStroke(border,Integer.parseInt(prefs.getString("listbordercolor", null), 16) - 16777216);
            if(gdblock!=null) gdblock.setStroke(border,Integer.parseInt(prefs.getString("listbordercolor", null), 16) - 16777216);

            // A row image preference replaces the drawable. The image loads into the background
            // view with a fixed height of 65 units from dipToPixels, and gd is then never applied
            // to the right area.
            if(!prefs.getString("listrowimage", null).equals("")) { // background image
                String url = UserFunctions.getUrl(prefs.getString("listrowimage", null));
                new ImageLoader(_mcontext).DisplayImage(url, back);
                int height = Math.round(UserFunctions.dipToPixels(_mcontext.getApplicationContext(), 65));
                back.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, height));

            } else {
                RelativeLayout right = (RelativeLayout)vi.findViewById(R.id.right);
                if(right!=null) UserFunctions.setBg(right, gd);
            }
        // Even rows put gd on the left panel and gdblock on the right, and odd rows swap them, so
        // the two colors alternate sides down the list; each case runs only when its back color
        // preference is set.
        if(block==true) {
            if (position % 2 == 0) {
                if(!prefs.getString("listbackcolor1", null).equals("")){
                    UserFunctions.setBg(blockleft, gd);
                    UserFunctions.setBg(blockright, gdblock);
                }
            } else {
                if(!prefs.getString("listbackcolor2", null).equals("")){
                    UserFunctions.setBg(blockleft, gdblock);
                    UserFunctions.setBg(blockright, gd);
                }
            }
        }

        // This runs after all palette and block coloring, so an inactive row's text is always
        // shown in the inactive tint.
        if(locationdata.containsKey("Active")) {
            if(locationdata.get("Active").equals("false")) {
                title.setTextColor(UserFunctions.getTintColorInactive(_mcontext));
                subtitle.setTextColor(UserFunctions.getTintColorInactive(_mcontext));
                km.setTextColor(UserFunctions.getTintColorInactive(_mcontext));
                price.setTextColor(UserFunctions.getTintColorInactive(_mcontext));
            }
        }

        // Per-part fonts follow the same file, name-length and permission checks as the general
        // font and override it for the title, the subtitle, and the distance and price fields.
        if(!prefs.getString("listtitlesfont", null).equals("")){
            File fonts2F = new File("/sdcard/Fonts/"+prefs.getString("listtitlesfont", null));
            if(fonts2F.exists()==true && prefs.getString("listtitlesfont", null).length() > 4 && UserFunctions.readFilePermission(_mcontext)==true){
                Typeface fonts2 = Typeface.createFromFile(fonts2F);
                title.setTypeface(fonts2);
            }
        }
        if(!prefs.getString("listsubtitlesfont", null).equals("")){
            File fonts2F = new File("/sdcard/Fonts/"+prefs.getString("listsubtitlesfont", null));
            if(fonts2F.exists()==true && prefs.getString("listsubtitlesfont", null).length() > 4 && UserFunctions.readFilePermission(_mcontext)==true){
                Typeface fonts2 = Typeface.createFromFile(fonts2F);
                subtitle.setTypeface(fonts2);
            }
        }
        if(!prefs.getString("listrestfont", null).equals("")){
            File fonts3F = new File("/sdcard/Fonts/"+prefs.getString("listrestfont", null));
            if(fonts3F.exists()==true && prefs.getString("listrestfont", null).length() > 4 && UserFunctions.readFilePermission(_mcontext)==true){
                Typeface fonts3 = Typeface.createFromFile(fonts3F);
                km.setTypeface(fonts3);
                price.setTypeface(fonts3);
            }
        }

        // Sizes are parsed as integers and must be present; a value of 0 or less keeps the
        // layout's own size, and positive values go through setTextSize in its default unit.
        if(Integer.parseInt(prefs.getString("listtitlesfontsize", null))>0) title.setTextSize(Integer.parseInt(prefs.getString("listtitlesfontsize", null)));
        if(Integer.parseInt(prefs.getString("listsubtitlesfontsize", null))>0) subtitle.setTextSize(Integer.parseInt(prefs.getString("listsubtitlesfontsize", null)));
        if(Integer.parseInt(prefs.getString("listrestfontsize", null))>0) { km.setTextSize(Integer.parseInt(prefs.getString("listrestfontsize", null))); price.setTextSize(Integer.parseInt(prefs.getString("listrestfontsize", null))); }

        // The distance field takes up space only when one of the Km, EndTotal or Perc branches
        // left text in it.
        if(km.getText().equals("")) km.setVisibility(View.GONE);
        else km.setVisibility(View.VISIBLE);

        // Measured text heights feed both the icon centering and the row image height below; a
        // hidden subtitle counts as zero.
        int height = UserFunctions.getHeight(title);
        int height2 = UserFunctions.getHeight(subtitle);
        if(subtitle.getVisibility()==View.GONE) height2 = 0;

        LinearLayout listsplit = (LinearLayout)vi.findViewById(R.id.split);
        // The split column also exists in the plain layout (hidden at inflation), so this block
        // can run for non-split rows as well.
        if(listsplit!=null){
            ImageView imageView = (ImageView) vi.findViewById(R.id.imageIcon);
            String url = UserFunctions.getUrl(pic);

            if(pic!=null && !pic.equals("")) {

                imageLoader.DisplayImage(url, imageView);
                imageView.setColorFilter(UserFunctions.getColor(prefs.getString("listiconcolor", null)), PorterDuff.Mode.SRC_ATOP);
                int icon_height=imageView.getLayoutParams().height;
                // The text block height is the title and subtitle heights minus twice the title's
                // top padding. For example, with an icon of 60, title 30, subtitle 20 and padding
                // 5, the text block is 40.
                int height_table =  height + height2 - (title.getPaddingTop()*2);

                // vertically center the icon and the text against each other
                if(icon_height > height_table){
                    int half_difference = (icon_height-height_table)/2;
                    int height_padding = listsplit.getPaddingTop() + half_difference;
                    title.setPadding(title.getPaddingLeft(), height_padding, title.getPaddingRight(), height_padding);
                } else {
                    int half_difference = (height_table-icon_height)/2;
                    int height_padding = title.getPaddingTop() + half_difference;
                    ViewGroup.MarginLayoutParams iconLayoutParams = new ViewGroup.MarginLayoutParams(imageView.getLayoutParams());
                    iconLayoutParams.setMargins(0, height_padding, 0, height_padding);
                    // The margins are carried over into new LinearLayout params, replacing the
                    // icon's existing layout params.
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(iconLayoutParams));
                    listsplit.setPadding(listsplit.getPaddingLeft(), 0, listsplit.getPaddingRight(), 0);
                }

            } else {
                // Without an icon the image view is sized to zero and the whole split column is
                // hidden, including any split background chosen at inflation.
                imageView.getLayoutParams().height = 0;
                imageView.getLayoutParams().width = 0;
                listsplit.setVisibility(View.GONE);
            }
        }

        // The row background image preference must be set, since equals is called on it. The
        // image's height follows the text: a subtitle over 30 characters adds three times the
        // 15-unit value to both text heights, a shorter one adds twice the 8-unit margin, and an
        // empty one uses the title height plus the 10-unit value.
        if(!rowbackgroundimage.equals("") && !rowbackgroundimage.equals("null") && rowimage != null){
            String url = UserFunctions.getUrl(rowbackgroundimage);
            ViewGroup.LayoutParams params = rowimage.getLayoutParams();
            int margin = Math.round(UserFunctions.dipToPixels(_mcontext, 8));
            if(subtitle.getText().length() > 30){ params.height = height2 + height + (Math.round(UserFunctions.dipToPixels(_mcontext, 15)) * 3); }
            else { params.height = height2 + height + (margin * 2); }

            if(subtitle.getText().length()==0){ params.height = height + Math.round(UserFunctions.dipToPixels(_mcontext, 10));  }
            rowimage.setLayoutParams(params);

            imageLoader.DisplayImage(url, rowimage);
        }

        return vi;
    }

}
