/*
 * Supplies an Android ExpandableListView with menu rows. Groups and children are identifier
 * strings, and each is resolved to its row map by a linear search of a shared list. Every visible
 * row, group or child, is built by one routine, setupView. It reads a JSON style list from the
 * SETTINGS shared preferences and picks three kinds of entry: the one matching the row's level, a
 * price style (Type 99) and a subtitle style (Type 100). It then chooses a layout and colors,
 * pads, sizes and fills the title, price, subtitle, divider, image and order buttons. While
 * parsing, it copies the title, price and subtitle styles into static fields of
 * ListMenuSubItemsActivity, so those fields are only filled once a row has been rendered; it also
 * reads the static CompanyActivity.order flag.
 */
package nl.daldeto.dinerapp.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.CompanyActivity;
import nl.daldeto.dinerapp.ListMenuSubItemsActivity;
import nl.daldeto.dinerapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group positions index expandableListTitle and child positions index the list stored under that
 * title, so both structures must stay in step with the rows in data.
 */
public class ListMenuExpandableCustomAdapter extends BaseExpandableListAdapter {

    /**
     * Source of the inflater, the image loader's application context, the SETTINGS preferences and
     * the dp-to-pixel conversions.
     */
    private Activity activity;
    /**
     * Inflater of this adapter's own activity.
     */
    private LayoutInflater inflater = null;
    /**
     * Created once per adapter from the application context and reused for every row image.
     */
    public ImageLoader imageLoader;
    /**
     * Row maps shared with the caller; each must carry an "Id" value, which the lookups compare
     * against group and child keys.
     */
    private ArrayList<HashMap<String, Object>> data;
    /**
     * Group keys in display order; each is both an "Id" in data and a key of expandableListDetail.
     */
    private List<String> expandableListTitle;
    /**
     * Maps each group key to the ordered "Id" values of its children.
     */
    private HashMap<String, List<String>> expandableListDetail;

    /**
     * Keeps the caller's references rather than copies, so the lists the caller later changes are
     * what the next lookup sees.
     */
    public ListMenuExpandableCustomAdapter(Activity a, ArrayList<HashMap<String, Object>> d, List<String> ltitle, HashMap<String, List<String>> lchild) {
        activity = a;
        data = d;
        expandableListTitle = ltitle;
        expandableListDetail = lchild;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());

    }

    /**
     * Resolves the child key from the group's list, then scans data for the first row whose "Id"
     * equals it; duplicates after the first are never reached.
     */
    @Override
    public HashMap<String, Object> getChild(int listPosition, int expandedListPosition) {

        String key = this.expandableListDetail.get(this.expandableListTitle.get(listPosition)).get(expandedListPosition);
        HashMap<String, Object> newd = new HashMap<String, Object>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).get("Id").equals(key)) {
                return data.get(i);
            }
        }
        // Reached when no row has the key; a fresh empty map is returned instead of null.
        return newd;
    }

    /**
     * Ids are plain positions, which matches hasStableIds returning false.
     */
    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }

    /**
     * Groups and children share setupView, so a group row is styled by its own "Catniveau" exactly
     * as a child would be.
     */
    @Override
    public View getGroupView(int position, boolean isExpanded, View convertView, ViewGroup parent) {

        HashMap<String, Object> rem = getGroup(position);
        return setupView(convertView, position, rem);
    }
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        // A title missing from expandableListDetail makes get return null here, so every group key
        // needs an entry, even an empty list.
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition)).size();
    }

    /**
     * Same first-match linear search as getChild, but the key is the group title itself.
     */
    @Override
    public HashMap<String, Object> getGroup(int listPosition) {

        String key = this.expandableListTitle.get(listPosition);
        HashMap<String, Object> newd = new HashMap<String, Object>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).get("Id").equals(key)) {
                return data.get(i);
            }
        }
        return newd;
    }

    @Override
    public int getGroupCount() {
        return this.expandableListTitle.size();
   }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    /**
     * Passes the group position, not the child position; setupView's styling depends only on the
     * row map and preferences.
     */
    @Override
    public View getChildView(int listPosition, int expandedListPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        HashMap<String, Object> rem = getChild(listPosition, expandedListPosition);
        return setupView(convertView, listPosition, rem);

    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }

    /**
     * View.setBackground only exists from API 16 (Jelly Bean), so older devices take the
     * deprecated setBackgroundDrawable route.
     */
    private static void setBg(View v, GradientDrawable d) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) v.setBackgroundDrawable(d);
        else v.setBackground(d);
    }

    /**
     * Every call inflates a fresh layout and returns it. The row map must hold "Subtitle",
     * "Catniveau", "Toorder", "Clickable", "Price" and "OptionList"; "Ordered", "Buttons" and
     * "Priceof" are read only on some paths.
     */
    private View setupView(View v, int position, HashMap<String, Object> rem) {

        // Reused for three or four drawables in turn: row background, title, price, subtitle.
        GradientDrawable grad = null;
        View vi = null;

        String linecolor="";
        int line = 0;

        String fontcolor = "";
        String border_color = "";
        int border = 0;
        String back_color = "";
        String back_color1 = "";
        String ffont = "";
        String pborder_color = "";
        int pborder = 0;
        String pback_color = "";
        String pback_color1 = "";

        // The s-prefixed values hold the subtitle style from the Type 100 entry.
        String sfcolor = "";
        String sffont = "";
        String sborder_color = "";
        int sborder = 0;
        String sback_color = "";
        String sback_color1 = "";

        // The p-prefixed values hold the price style from the Type 99 entry.
        String ppcolor = "";
        int pdist = 0;
        String ppfont = "";
        int pgradient = 0;
        int pcorner = 0;
        int pfontsize = 0;
        String rback_color = "";
        String rback_color1 = "";
        int rgradient = 0;

        int alig = 0;
        String menubuttontextcolor="";
        String menubuttoncolor="";
        int dist = 0;
        int gradient = 0;
        int corner = 0;

        int sgradient = 0;
        int scorner = 0;
        int fontsize = 0;

        int sfontsize = 0;

        String row = "";

        String subtitle = rem.get("Subtitle").toString();
        // The row's level decides which style entry applies; level 0 gets the top-level treatment
        // further down.
        int type = Integer.parseInt(rem.get("Catniveau").toString());

        SharedPreferences settings = activity.getSharedPreferences("SETTINGS", 0);
        // JSON array of style objects, each with a "Type" field that selects which variables it
        // fills.
        String sc = settings.getString("menucolors", null);
        // True when order buttons sit in a separate strip below the row.
        boolean mbb = settings.getBoolean("menubuttonsbelow", false);
        settings.getInt("dividerheight", 0);

        // A malformed entry stops reading the remaining styles; values read so far are kept.
        try {

            JSONArray jarray = new JSONArray(sc);
            for (int i = 0; i < jarray.length(); i++) {

                JSONObject jo = jarray.getJSONObject(i);

                // Entries are not exclusive: a row of level 99 or 100 also takes the price or
                // subtitle entry as its own row style. Later entries overwrite earlier ones.
                if (jo.getInt("Type") == type) {
                    corner = jo.getInt("Corner");
                    gradient = jo.getInt("Gradient");
                    // Distances and sizes are stored in dp and converted to whole pixels, e.g. 4
                    // dp at density 2.0 becomes 8 px.
                    dist = Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), jo.getInt("Dist")));
                    border = Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), jo.getInt("BorderSize")));
                    fontsize = jo.getInt("FontSize");
                    alig = jo.getInt("Alignment");
                    line = Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), jo.getInt("LineSize")));
                    linecolor = jo.getString("Line");

                    border_color = jo.getString("Border");
                    back_color = jo.getString("BackColor");
                    back_color1 = jo.getString("BackColor1");
                    fontcolor = jo.getString("FontColor");
                    // Seeds the subtitle color from the row style. A Type 100 entry later in the
                    // array replaces it; one earlier in the array is overwritten by this line.
                    sfcolor = jo.getString("FontColor");
                    ffont = jo.getString("Font");
                    rback_color = jo.getString("RowBackColor");
                    rback_color1 = jo.getString("RowBackColor1");
                    rgradient = jo.getInt("RowGradient");

                    // Empty or literal "null" colors become Java null, which later tests such as
                    // the row background check rely on.
                    if (linecolor.equals("")||linecolor.equals("null")) linecolor=null;
                    if (border_color.equals("")||border_color.equals("null")) border_color=null;
                    if (back_color.equals("")||back_color.equals("null")) back_color=null;
                    if (back_color1.equals("")||back_color1.equals("null")) back_color1=null;
                    if (fontcolor.equals("")||fontcolor.equals("null")) fontcolor=null;
                    // Fonts use "" rather than null as their unset value, because later code calls
                    // equals on them.
                    if (ffont.equals("default")||ffont.equals("null")) ffont="";
                    if (rback_color.equals("")||rback_color.equals("null")) rback_color=null;
                    if (rback_color1.equals("")||rback_color1.equals("null")) rback_color1=null;

                    // Only level 0 publishes its title style, so the static title fields reflect
                    // the last level-0 entry in the array.
                    if (type==0) {
                        ListMenuSubItemsActivity.tcolor = fontcolor;
                        ListMenuSubItemsActivity.tfont=ffont;
                        ListMenuSubItemsActivity.line= line;
                        ListMenuSubItemsActivity.linecolor= linecolor;
                        ListMenuSubItemsActivity.tsize = fontsize;
                    }

                    // Row image reference; "" or "null" means no image.
                    row = jo.getString("RowImage");
                }

                if (jo.getInt("Type") == 99) {

                    pcorner = jo.getInt("Corner");
                    pgradient = jo.getInt("Gradient");
                    pdist = Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), jo.getInt("Dist")));
                    pborder = Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), jo.getInt("BorderSize")));
                    pfontsize = jo.getInt("FontSize");
                    jo.getInt("Alignment");
                    pborder_color = jo.getString("Border");
                    pback_color = jo.getString("BackColor");
                    pback_color1 = jo.getString("BackColor1");
                    ppcolor = jo.getString("FontColor");
                    ppfont = jo.getString("Font");

                    if (pborder_color.equals("")||pborder_color.equals("null")) pborder_color=null;
                    if (pback_color.equals("")||pback_color.equals("null")) pback_color=null;
                    if (pback_color1.equals("")||pback_color1.equals("null")) pback_color1=null;
                    if (ppcolor.equals("")||ppcolor.equals("null")) ppcolor=null;
                    if (ppfont.equals("default")||ppfont.equals("null")) ppfont="";

                    ListMenuSubItemsActivity.pcolor = ppcolor;
                    ListMenuSubItemsActivity.pfont=ppfont;
                    ListMenuSubItemsActivity.psize = pfontsize;

                }

                if (jo.getInt("Type") == 100) {

                    scorner = jo.getInt("Corner");
                    sgradient = jo.getInt("Gradient");
                    // The subtitle entry's distance is converted but not stored; subtitle padding
                    // comes from the layout.
                    Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), jo.getInt("Dist")));
                    sborder = Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), jo.getInt("BorderSize")));
                    sfontsize = jo.getInt("FontSize");
                    jo.getInt("Alignment");
                    sborder_color = jo.getString("Border");
                    sback_color = jo.getString("BackColor");
                    sback_color1 = jo.getString("BackColor1");
                    sfcolor = jo.getString("FontColor");
                    sffont = jo.getString("Font");

                    if (sborder_color.equals("")||sborder_color.equals("null")) sborder_color=null;
                    if (sback_color.equals("")||sback_color.equals("null")) sback_color=null;
                    if (sback_color1.equals("")||sback_color1.equals("null")) sback_color1=null;
                    if (sfcolor.equals("")||sfcolor.equals("null")) sfcolor=null;
                    if (sffont.equals("default")||sffont.equals("null")) sffont="";

                    ListMenuSubItemsActivity.scolor = sfcolor;
                    ListMenuSubItemsActivity.sfont=sffont;
                    ListMenuSubItemsActivity.ssize = sfontsize;

                    // Button colors exist only on the Type 100 entry and stay "" without one.
                    menubuttoncolor=jo.getString("MenuButtonColor");
                    menubuttontextcolor=jo.getString("MenuButtonTextColor");
                }

            }
        } catch (JSONException e) {
        }

        boolean order = false;

        // Each later test can replace the layout chosen here, so the last matching rule wins.
        if ((subtitle.equals("null") || subtitle.equals("")) && rem.get("Toorder").equals("true")) {
            if (rem.get("Clickable").equals("false")) vi = inflater.inflate(R.layout.rowtitle, null);
            else vi = inflater.inflate(R.layout.rownosubmenulayout, null);
        } else {
            if (rem.get("Clickable").equals("false")) vi = inflater.inflate(R.layout.rowtitle, null);
            else  {
                if (mbb) vi = inflater.inflate(R.layout.rowmenubuttonsbelowlayout, null);
                else vi = inflater.inflate(R.layout.rowmenulayout, null);
            }
        }

        // For levels other than 0 these three overrides run in order. A level-2 row that is
        // clickable, priced "4,50" and has subtitle "" goes rowtitle, then rownosubmenulayout, and
        // stays there. A subtitle of "null" also counts as non-empty in the last test.
        if (type != 0 && rem.get("Clickable").equals("true")) vi = inflater.inflate(R.layout.rowtitle, null);
        if (type != 0 && !rem.get("Price").equals("") && !rem.get("Price").equals("null"))
            vi = inflater.inflate(R.layout.rownosubmenulayout, null);
        if (type != 0 && !subtitle.equals("")) vi = inflater.inflate(R.layout.rowonlysub, null);

        // In order mode, level-0 rows always get a menu layout with buttons, whatever the earlier
        // rules chose.
        if (type == 0 && CompanyActivity.order) {
            if (mbb) vi = inflater.inflate(R.layout.rowmenubuttonsbelowlayout, null);
            else vi = inflater.inflate(R.layout.rowmenulayout, null);
        }

        // Layouts differ in which views they contain, so every findViewById result after this may
        // be null except where the chosen layouts guarantee it.
        TextView title = (TextView) vi.findViewById(R.id.title); // title

        TextView price = (TextView) vi.findViewById(R.id.price); // price


        // In order mode without the lower button strip, the price moves into the subtitle. The
        // price view is blanked and nulled so all later price styling skips it.
        if (type == 0 && CompanyActivity.order && !mbb) {

            if (price != null) {
                price.setText("");
                price = null;
            }

            order = true;
            int nr = Integer.parseInt(rem.get("Ordered").toString());

            // With valuta "EUR", Price "4,50" and Ordered 2 this yields "2 x EUR 4,50"; with
            // Ordered 0 it yields " EUR 4,50".
            if (nr > 0) subtitle = nr + " x " + settings.getString("valuta", "") + " " + rem.get("Price").toString();
            else subtitle = " " + settings.getString("valuta", "") + " " + rem.get("Price").toString();

        }

        TextView subtitle_ = (TextView) vi.findViewById(R.id.subtitle); // subtitle
        if (subtitle_ != null) {
            // A literal "null" subtitle leaves whatever text the layout already holds.
            if (subtitle.equals("null")) {
            } else {
                subtitle_.setText("");
                subtitle_.setText(subtitle);
            }
        }

        Button button = (Button) vi.findViewById(R.id.button);
        Button button2 = (Button) vi.findViewById(R.id.button2);

        // The code expects button2 in any layout that contains button.
        if (button != null) {
            button.setBackgroundColor(UserFunctions.getColor(menubuttoncolor));
            button.setTextColor(UserFunctions.getColor(menubuttontextcolor));
            button2.setBackgroundColor(UserFunctions.getColor(menubuttoncolor));
            button2.setTextColor(UserFunctions.getColor(menubuttontextcolor));

            // A row background color, when set, also becomes the button text color, replacing the
            // menu button text color.
            if (rback_color != null && !rback_color.equals("")) {
                button.setTextColor(UserFunctions.getColor(rback_color));
                button2.setTextColor(UserFunctions.getColor(rback_color));
            }

            // Both flags are stored as the strings "true" or "false", not booleans.
            if (rem.get("Toorder").equals("true")&& rem.get("Buttons").equals("true")) {
                button.setVisibility(View.VISIBLE);
                button2.setVisibility(View.VISIBLE);
            } else {
                if (button!=null && button2!=null) {
                    button.setVisibility(View.GONE);
                    button2.setVisibility(View.GONE);
                }
            }
        }

        // Without a "Title" key the title keeps the layout's text but is still styled below.
        if (rem.containsKey("Title")) {
            title.setText(rem.get("Title").toString());
        }


        if (price != null) {
            if (rem.get("Price").equals("") || rem.get("Price").equals("null")) {
                price.setText("");
            } else {
                // A value containing "%" is shown as is, without currency or count.
                if (rem.get("Price").toString().contains("%")) {
                    price.setText(rem.get("Price").toString());
                    price.setTextColor(UserFunctions.getColor(ppcolor));
                } else {
                    // The same "count x currency price" text as the order subtitle, but without
                    // the leading space when nothing is ordered.
                    int nr = Integer.parseInt(rem.get("Ordered").toString());
                    if (nr>0) price.setText(nr+" x "+settings.getString("valuta", "") + " " + rem.get("Price").toString());
                    else price.setText(settings.getString("valuta", "") + " " + rem.get("Price").toString());
                }
            }
        }

        // Gradient 1 runs left to right; any other value runs top to bottom.
        if (rgradient == 1)
            grad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{
                            UserFunctions.getColor(rback_color),
                            UserFunctions.getColor(rback_color1)
                    });
        else
            grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{
                            UserFunctions.getColor(rback_color),
                            UserFunctions.getColor(rback_color1)
                    });

        // The row gradient is only used when both row colors are set; otherwise the global menu
        // background color applies.
        if (rback_color != null && rback_color1 != null)
            setBg(vi, grad);
        else vi.setBackgroundColor(UserFunctions.getMenuBackgroundColor(activity.getApplicationContext()));

        title.setTextColor(UserFunctions.getColor(fontcolor));

        if (gradient == 1)
            grad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{
                            UserFunctions.getColor(back_color),
                            UserFunctions.getColor(back_color1)
                    });
        else
            grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{
                            UserFunctions.getColor(back_color),
                            UserFunctions.getColor(back_color1)
                    });

        // The radius is a fixed 10 pixels, not dp, so it looks smaller on denser screens.
        if (corner == 1)
            grad.setCornerRadius(10);

        // The stroke width is the converted BorderSize in pixels; 0 draws no visible border.
        grad.setStroke(border, UserFunctions.getColor(border_color));

        setBg(title, grad);

        // Values other than 0, 1 and 2 leave the layout's gravity unchanged.
        if (alig == 0) title.setGravity(Gravity.LEFT);
        if (alig == 1) title.setGravity(Gravity.CENTER);
        if (alig == 2) title.setGravity(Gravity.RIGHT);

        // Fonts are loaded by file name from /sdcard/Fonts. Names of four characters or fewer,
        // such as ".ttf", are skipped even when the file exists.
        if (!ffont.equals("")) {
            File fontFile = new File("/sdcard/Fonts/" + ffont);
            if (fontFile.exists()) {
                if (ffont.length() > 4)
                    title.setTypeface(Typeface.createFromFile(fontFile));
            }
        }

        // setTextSize with one argument uses scaled pixels (sp), so the configured number tracks
        // the user's font scale.
        if (fontsize > 0) title.setTextSize(fontsize);

        // Sub-levels get 20 dp on both sides when the title draws its own background (a color that
        // differs from the row's) or any border, and 20 dp only on the right otherwise. Vertical
        // padding is the converted Dist.
        if (type != 0) {
            if (back_color!=null && !back_color.equals(rback_color) || border != 0) {
                title.setPadding(Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), 20)), dist,
                        Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), 20)), dist);
            } else {
                title.setPadding(0, dist,
                        Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), 20)), dist);
            }
            if (price!=null) price.setPadding(0, pdist,
                    Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), 20)), pdist);
        } else {
            // Level-0 rows are padded only when the title blends into the row; boxed titles keep
            // the layout's padding.
            if ((back_color==null || back_color.equals(rback_color)) && border == 0) {
                title.setPadding(0, dist,
                        Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), 20)), dist);
                if (price!=null) price.setPadding(0, pdist,
                        Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), 20)), pdist);
            }
        }

        // When not ordering, a row showing both subtitle and price reserves 120 dp on the right of
        // the title for the price. The cast requires the title's parent to be a RelativeLayout.
        if (!CompanyActivity.order) {
            if (subtitle_!=null && (!subtitle.equals("") && price!=null)) {
                ViewGroup.LayoutParams params = title.getLayoutParams();
                RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) params;
                rllp.setMargins(Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), 20)), dist, Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), 120)), dist);
                title.setLayoutParams(rllp);
            }
        }

        // Styled the same way as the title, but from the Type 99 entry.
        if (price!=null) {

            if (pgradient == 1)
                grad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{
                                UserFunctions.getColor(pback_color),
                                UserFunctions.getColor(pback_color1)
                        });
            else
                grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{
                                UserFunctions.getColor(pback_color),
                                UserFunctions.getColor(pback_color1)
                        });

            if (pcorner == 1)
                grad.setCornerRadius(10);

            grad.setStroke(pborder, UserFunctions.getColor(pborder_color));
            setBg(price, grad);

            if (alig == 0) price.setGravity(Gravity.LEFT);
            if (alig == 1) price.setGravity(Gravity.CENTER);
            if (alig == 2) price.setGravity(Gravity.RIGHT);

            if (!ppfont.equals("")) {
                File fontFile = new File("/sdcard/Fonts/" + ppfont);
                if (fontFile.exists()) {
                    if (ppfont.length() > 4)
                        price.setTypeface(Typeface.createFromFile(fontFile));
                }
            }

            // A price size is only applied when the price style sets one.
            if (pfontsize > 0) price.setTextSize(pfontsize);
            price.setTextColor(UserFunctions.getColor(ppcolor));
        }

        // Captured before the subtitle branch below may overwrite ppfont, so the discount label
        // keeps the price font.
        String discount_font=ppfont;

        if (subtitle_!=null) {

            // In order mode the subtitle keeps the price style, otherwise it takes the subtitle style.
            if (order) {
                // Ordering puts the price text in the subtitle, so it also takes the price size.
                // The subtitle's own size is used otherwise.
                sfontsize=pfontsize;
            } else {
                // From here on the p-prefixed values describe the subtitle. pfontsize and pdist
                // are not replaced and still carry the price style.
                pcorner=scorner;
                pgradient=sgradient;
                pborder_color=sborder_color;
                pback_color=sback_color;
                pback_color1=sback_color1;
                pborder=sborder;
                ppcolor=sfcolor;
                ppfont=sffont;
            }

            // Built the same way as the price background, now from whichever style was chosen
            // above.
            if (pgradient == 1)
                grad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{
                                UserFunctions.getColor(pback_color),
                                UserFunctions.getColor(pback_color1)
                        });
            else
                grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{
                                UserFunctions.getColor(pback_color),
                                UserFunctions.getColor(pback_color1)
                        });

            if (pcorner == 1)
                grad.setCornerRadius(10);

            grad.setStroke(pborder, UserFunctions.getColor(pborder_color));
            setBg(subtitle_, grad);

            if (alig == 0) subtitle_.setGravity(Gravity.LEFT);
            if (alig == 1) subtitle_.setGravity(Gravity.CENTER);
            if (alig == 2) subtitle_.setGravity(Gravity.RIGHT);

            if (!ppfont.equals("")) {
                File fontFile = new File("/sdcard/Fonts/" + ppfont);
                if (fontFile.exists()) {
                    if (ppfont.length() > 4)
                        subtitle_.setTypeface(Typeface.createFromFile(fontFile));
                }
            }

            if (sfontsize > 0) subtitle_.setTextSize(sfontsize);
            subtitle_.setTextColor(UserFunctions.getColor(ppcolor));
        }

        // Every layout must contain the divider, and its parent must be a RelativeLayout for the
        // cast below.
        View line_ = vi.findViewById(R.id.div);
        line_.setBackgroundColor(UserFunctions.getColor(linecolor));

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)line_.getLayoutParams();
        // The line height in pixels comes from the row style's LineSize; 0 collapses the divider.
        layoutParams.height = line;
        line_.setLayoutParams(layoutParams);

        ImageView image = (ImageView) vi.findViewById(R.id.imgrow); // thumb

        // The image height is sized from the measured text heights, using 8 dp units, and this
        // runs before an empty subtitle is hidden. At density 2.0 (16 px units) with a 40 px title
        // and no subtitle text: 40+16=56, then 56+32=88 px. With a 30 px subtitle: 40+32+30=102,
        // then 134 px.
        if (!row.equals("") && !row.equals("null")) {
            String url = UserFunctions.getUrl(row);
            ViewGroup.LayoutParams ilp = image.getLayoutParams();
            int tpm = Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), 8));
            int h = UserFunctions.getHeight(title);
            if (subtitle_.getText().length() == 0) {
                h += tpm;
            } else {
                h += tpm * 2 + UserFunctions.getHeight(subtitle_);
            }
            ilp.height = h + tpm * 2;

            image.setLayoutParams(ilp);

            imageLoader.DisplayImage(url, image);
        }

        // An empty subtitle is removed from layout rather than left as blank space.
        if (subtitle_!=null && subtitle_.getText().length() == 0) {
            subtitle_.setVisibility(View.GONE);
        }


        // Only layouts with both the button strip and the count view are filled here. They show
        // the count, the plain price and an optional discount, all in the row background color.
        if (mbb) {
            RelativeLayout mb = (RelativeLayout) vi.findViewById(R.id.buttonsbelow);
            TextView num = (TextView) vi.findViewById(R.id.num);
            if (mb!=null && num!=null) {

                mb.setBackgroundColor(UserFunctions.getColor(menubuttoncolor));
                // Visibility and text are restored here even if the subtitle was hidden just
                // above.
                subtitle_.setVisibility(View.VISIBLE);
                subtitle_.setText(subtitle);
                num.setTextColor(UserFunctions.getColor(rback_color));
                // Parsing then printing normalises the count, e.g. "03" becomes "3".
                num.setText(""+Integer.parseInt(rem.get("Ordered").toString()));
                if (pfontsize > 0) num.setTextSize(pfontsize);

                price.setText(settings.getString("valuta", "")+" "+rem.get("Price").toString());
                price.setTextColor(UserFunctions.getColor(rback_color));

                TextView disc = (TextView) vi.findViewById(R.id.disc);

                String orig = rem.get("Priceof").toString();

                String discount="";

                // Both prices have their separators stripped, which keeps the ratio when they
                // share the same number of decimals. Price "8,00" and Priceof "10,00" become 800
                // and 1000, giving (800-1000)/1000*100 = -20, shown as "-20%".
                if (!orig.equals("")) {

                    String priceText = rem.get("Price").toString();
                    priceText = priceText.replace(",", "").replace(".", "");
                    orig = orig.replace(",", "").replace(".", "");

                    double d = ((Double.parseDouble(priceText) - Double.parseDouble(orig)) / Double.parseDouble(orig)) * 100;
                    discount = String.format("%.0f", d) + "%";
                    discount = discount.replace(".", ",");

                }

                // An empty Priceof leaves the discount text empty.
                disc.setText(discount);
                disc.setTextColor(UserFunctions.getColor(rback_color));

                if (pfontsize > 0) disc.setTextSize(pfontsize);

                if (!discount_font.equals("")) {
                    File fontFile = new File("/sdcard/Fonts/" + discount_font);
                    if (fontFile.exists()) {
                        if (discount_font.length() > 4)
                            disc.setTypeface(Typeface.createFromFile(fontFile));
                    }
                }

            }
        }

        // The value must already be a JSONArray; the cast fails for any other type.
        JSONArray optionlist=(JSONArray)rem.get("OptionList");

        if (button!=null) {
            // With options available, the second button is blanked and disabled. Without options
            // it shows "-" and stays active. The first button is enabled in both cases.
            if (optionlist.length()>0) {
                button.setEnabled(true);
                button2.setText("");
                button2.setEnabled(false);
            } else {
                button.setEnabled(true);
                button2.setText("-");
                button2.setEnabled(true);
            }
        }

        return vi;

    }
}
