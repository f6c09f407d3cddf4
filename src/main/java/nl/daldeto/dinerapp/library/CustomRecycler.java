/*
 * Renders a list of category maps as grid tiles or full-width bars, styled from the "SETTINGS"
 * shared preferences and from per-category overrides stored as a JSON array under "customcolors".
 * getItemViewType reads that JSON to pick the layout, and onCreateViewHolder inflates the matching
 * view. onBindViewHolder then re-reads every preference on each bind and sizes and styles the
 * tile, its title, its image and its message or balance badges. Clicks are passed to an optional
 * OnClickedListener as the holder's current adapter position. The image loader is shared by every
 * bind, while the database handler and language are refreshed on each bind.
 */
package nl.daldeto.dinerapp.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each list entry is read by string keys (id, parent, en, nl, du, number, children, subcatnum,
 * file, file1, file2, file4), and each value is compared with equals against String literals, so
 * the values are expected to be Strings.
 */
public class CustomRecycler extends RecyclerView.Adapter<CustomRecycler.MyViewHolder> {
    /**
     * Held by reference, so the caller's list and this adapter share the same entries and the same
     * size.
     */
    private final ArrayList<HashMap<String,Object>> list;
    /**
     * Supplies the shared preferences, string resources, the window service and the database
     * context for every bind.
     */
    Activity mContext;
    private static final int LAYOUT_BAR = 0;
    private static final int LAYOUT_NORMAL = 1;
    /**
     * Built once in the constructor and reused by every bind for the main tile image.
     */
    public ImageLoaderColor imageLoader;
    /**
     * Stays null until setOnClickedListener is called, and the click handler checks for null
     * before using it.
     */
    private OnClickedListener mClickedListener;
    /**
     * Rewritten on each bind from the stored user profile, falling back to "nl".
     */
    private String lang;
    /**
     * Replaced by a new DatabaseHandler on every bind, and then used for the profile and the
     * lookup for id 91.
     */
    DatabaseHandler db;

    public CustomRecycler(ArrayList<HashMap<String, Object>> list,
                          Activity activity) {
        // The list is not copied, so later changes to it are only shown once the adapter is
        // notified.
        this.list = list;
        mContext = activity;
        imageLoader = new ImageLoaderColor(activity.getApplicationContext());
    }
    @Override
    public int getItemViewType(int position) {
        // The last custom color entry matching this category decides whether it is shown as a bar
        Boolean bar = false;
        // A JSONException, such as a missing "CatId" or "Bar" key, ends the loop early and keeps
        // whatever bar value was set before it, so an entry after a malformed one is never seen.
        try {
            HashMap<String, Object> item = list.get(position);
            // Read again on every call, so a changed setting takes effect the next time the
            // adapter is rebound.
            SharedPreferences preferences = mContext.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            String customcolors = preferences.getString("customcolors", null);
            if (customcolors != null) {
                JSONArray custom = new JSONArray(customcolors);
                for (int i = 0; i < custom.length(); i++) {
                    JSONObject c = (JSONObject) custom.get(i);
                    // Only matches when the item's id is a String with the same text as CatId,
                    // because Object.equals is used.
                    if(item.get("id").equals(c.getString("CatId"))) {
                        bar=c.getBoolean("Bar");
                    }
                }
            }
        } catch (JSONException e) {

        }
        if(bar) return LAYOUT_BAR;
        return LAYOUT_NORMAL;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The grid layout is always inflated first, and for bar rows it is thrown away and
        // replaced by the horizontal layout.
        View view =  LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_single, parent, false);
        if (viewType == LAYOUT_BAR) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_single_horizontal, parent, false);
        }


        return new MyViewHolder(view);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Every style value comes from "SETTINGS" on each bind, and several of them (start6dist,
        // start6titlesfontsize, start6border, start6imageposition, start6gradient,
        // start6messagesimage) are parsed or dereferenced directly, so they must be stored as
        // non-null strings.
        SharedPreferences preferences = mContext.getSharedPreferences("SETTINGS",
                Context.MODE_PRIVATE);
        String quicktitle = preferences.getString("start6title", null);
        String quickback = preferences.getString("start6back", null);
        String quickback1 = preferences.getString("start6back1", null);
        String typecolor = preferences.getString("start6icon", null);
        String typeicon = preferences.getString("typeiconstart6", null);
        int  quicktitlealignment = preferences.getInt("start6titlealignment", 0);
        int  quicktitleverticalalignment = preferences.getInt("start6titleverticalalignment", 0);
        int  titlevertically = 0;
        // Vertical alignment 0, 1 and 2 map to offsets of 7dp, 0dp and -7dp, and any other value
        // leaves the offset at 0.
        if(quicktitleverticalalignment==0) titlevertically = (int) UserFunctions.dipToPixels(mContext, 7);
        if(quicktitleverticalalignment==1) titlevertically = (int) UserFunctions.dipToPixels(mContext, 0);
        if(quicktitleverticalalignment==2) titlevertically = (int) UserFunctions.dipToPixels(mContext, -7);
        // Stored as a whole percentage and turned into a fraction here, so for example 75 becomes
        // 0.75.
        double quickimageheightperc =(double) preferences.getInt("start6imageheightperc", 0);
        quickimageheightperc = quickimageheightperc/100;
        // Boolean.valueOf gives true only for the text "true" in any case, and gives false for
        // null or any other value.
        boolean quickshowimage= Boolean.valueOf(preferences.getString("start6showimage", null));
        db = new DatabaseHandler(mContext);
        HashMap<String,String> profile = db.getUserDetails();
        // The user's profile language overrides the "nl" default only when the profile exists and
        // has a "lang" key.
        lang = "nl";
        if(profile!=null) {
            if(profile.containsKey("lang")) {
                lang = profile.get("lang").toString();
            }
        }
        HashMap<String, Object> item = list.get(position);
        // The full display width is used as the base for every tile size, not the width of the
        // parent RecyclerView.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int marginleftright = preferences.getInt("start6marginleftright", 0);
        int paddingleftright = preferences.getInt("start6paddingleftright", 0);
        // The same dp setting is converted once for each side, so the left and right values always
        // match.
        int paddingLeft = Math.round(UserFunctions.dipToPixels(
                mContext.getApplicationContext(), paddingleftright));
        int paddingRight = Math.round(UserFunctions.dipToPixels(
                mContext.getApplicationContext(), paddingleftright));
        int marginLeft = Math.round(UserFunctions.dipToPixels(
                mContext.getApplicationContext(), marginleftright));
        int marginRight = Math.round(UserFunctions.dipToPixels(
                mContext.getApplicationContext(), marginleftright));
        int  dist=Math.round(UserFunctions.dipToPixels(
                mContext.getApplicationContext(), Integer.valueOf(preferences.getString("start6dist", null))));
        // A stored 0 is treated as one column, so the division below never divides by zero.
        int numberRow = preferences.getInt("startnumberrow", 0);
        if (numberRow == 0)
            numberRow = 1;
        int numberRow2 = preferences.getInt("startnumberrow", 0);
        // Worked example: a 1080px screen, 16dp margins at density 3 (48px each), gives widthGrid
        // 984, and 3 columns give columnWidth 328; with 75% height, columnHeight is 246.
        int widthGrid = screenWidth - marginLeft - marginRight;
        int columnWidth = widthGrid / (numberRow);
        int columnHeight = (int) (columnWidth * quickimageheightperc);
        int soortchats =  preferences.getInt("chatmessages", 0);
        String quicktitlefont = preferences.getString("start6titlesfont", null);
        int quicktitlefontsize = Integer.parseInt(preferences.getString("start6titlesfontsize", null));
        String quickcorner = preferences.getString("start6corner", null);
        String quickbordercolor = preferences.getString("start6bordercolor", null);
        int  quickborder =  Integer.parseInt(preferences.getString("start6border", null));
        Boolean custombar = false;
        int custombartype = 0;
        // Starts as the grid tile height and is replaced by the category's BarHeight (converted
        // from dp) when a customcolors entry matches.
        int columnHeight2 = columnHeight;
        // Later matching entries overwrite earlier ones. The style fields are copied only when
        // "Colors" is true, but Bar, BarType and BarHeight are read for every match. A
        // JSONException stops the loop and keeps the values already assigned.
        try {
            String custom = preferences.getString("customcolors", null);
            if (custom != null) {
                JSONArray c = new JSONArray(custom);
                for (int i = 0; i < c.length(); i++) {
                    JSONObject jo = (JSONObject) c.get(i);
                    if(item.get("id").equals(jo.getString("CatId"))) {
                        if(jo.getBoolean("Colors")) {
                            quickback=jo.getString("Back");
                            quickback1=jo.getString("Back1");
                            quicktitle=jo.getString("Title");
                            quicktitlealignment=jo.getInt("TitleAlignment");
                            quicktitlefont=jo.getString("TitleFont");
                            quicktitlefontsize=jo.getInt("TitleFontSize");
                            quickcorner=jo.getString("Corner");
                            quickborder=jo.getInt("Border");
                            quickbordercolor=jo.getString("BorderColor");
                            typecolor=jo.getString("IconColor");
                        }
                        custombar=jo.getBoolean("Bar");
                        custombartype=jo.getInt("BarType");
                        columnHeight2 = (int) UserFunctions.dipToPixels(mContext, jo.getInt("BarHeight"));
                        String subtitle = jo.getString("SubTitle");
                    }
                }
            }
        } catch (JSONException e) {
        }


        // Colors use the same hex-to-opaque conversion as the comment below.
        TextView quicktitletext = (TextView) holder.itemView.findViewById(R.id.grid_text);
        // colors are stored as RGB hex; subtracting 0x1000000 makes them opaque ARGB
        quicktitletext.setTextColor(Integer.parseInt(quicktitle, 16) - 16777216);
        ImageView imageToSet = (ImageView) holder.itemView.findViewById(R.id.grid_image);
        // A custom title font is loaded from external storage only when the name is longer than
        // four characters, the file exists and read permission is granted. Any failure to load it
        // keeps the current typeface.
        if(!quicktitlefont.equals("")) {
            String fontPath = "/sdcard/Fonts/"+quicktitlefont;
            File fontfile = new File(fontPath);
            if(fontfile.exists() && quicktitlefont.length()>4) {
                if(UserFunctions.readFilePermission(mContext)) {
                    try {
                        Typeface tf = Typeface.createFromFile(fontfile);
                        quicktitletext.setTypeface(tf);
                    } catch (Exception e) {
                    }
                }
            }
        }
        // On tablets whose icon type is "6", the title text is four times the configured size.
        int titleSizeFactor = 1;
        if(UserFunctions.getTabletType(mContext.getApplicationContext(), mContext) && typeicon.equals("6")) {
            titleSizeFactor = 4;
        }
        // setTextSize with a bare number uses scaled-pixel units. The image becomes a square of
        // widthGrid/(1.5×columns), so 984/(1.5×3) gives 218px. A size of 0 or less hides the title
        // instead.
        if (quicktitlefontsize > 0) {
            quicktitletext.setTextSize(titleSizeFactor*quicktitlefontsize);
            ViewGroup.LayoutParams quickimagesize = imageToSet.getLayoutParams();
            quickimagesize.width = (int) ((widthGrid)/(1.5*(double)numberRow));
            quickimagesize.height = (int) ((widthGrid)/(1.5*(double)numberRow));
            imageToSet.setLayoutParams(quickimagesize);
            imageToSet.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }else{
            quicktitletext.setVisibility(View.GONE);
        }
        // Top-level (parent "0") and child items both pick English first and then override it with
        // the "nl" text or, for language "de", the "du" text.
        if (item.get("parent").equals("0")) {
            quicktitletext.setText(item.get("en").toString());
            if(lang.equals("nl")) {
                quicktitletext.setText(item.get("nl").toString());
            }
            if(lang.equals("de")) {
                quicktitletext.setText(item.get("du").toString());
            }
        } else {
            quicktitletext.setText(item.get("en").toString());
            if(lang.equals("nl")) {
                quicktitletext.setText(item.get("nl").toString());
            }
            if(lang.equals("de")) {
                quicktitletext.setText(item.get("du").toString());
            }
            // Child items that are active (number not "-1") and have no children get their count
            // added when it is above 1, for example "Soup (3)".
            if(!item.get("number").equals("-1")&& !item.get("children").equals("true")){
                if(Integer.parseInt(item.get("number").toString()) >1)  {
                    quicktitletext.setText(quicktitletext.getText() + " (" + item.get("number").toString() + ")");
                }
            }
        }
        // When the "chatmessages" counter is positive, the title of item 7410 is cleared.
        if (item.get("id").equals("7410") && soortchats > 0) {
            if(!quicktitletext.getText().equals("")) {
                quicktitletext.setText("");
            }
        }
        if(quicktitlealignment==0) quicktitletext.setGravity(Gravity.LEFT);
        if(quicktitlealignment==1) quicktitletext.setGravity(android.view.Gravity.CENTER);
        if(quicktitlealignment==2) quicktitletext.setGravity(Gravity.RIGHT);
        // Views are recycled, so any greyscale filter left by a previously bound item is removed
        // before this item's rules are applied.
        imageToSet.clearColorFilter();
        // Items outside parents 57 and 194 that have both subcatnum and number equal to "0" are
        // shown in greyscale (saturation 0).
        if (!item.get("parent").equals("57") && !item.get("parent").equals("194"))
            if (item.get("subcatnum").equals("0") && item.get("number").equals("0")) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                imageToSet.setColorFilter(new ColorMatrixColorFilter(matrix));
            }
        // Number "-1" marks an item as inactive: its image is greyscaled and the localized
        // inactive label is added to the title.
        if (item.get("number").equals("-1")) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            quicktitletext.setText(quicktitletext.getText()+" ("+mContext.getResources().getString(R.string.inactive)+")");
            imageToSet.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
        // Item 91 is greyscaled when the "map" field of the record for the profile's companyid is
        // empty.
        if (item.get("id").equals("91")) {
            if(db.getParcWithId(profile.get("companyid")).get("map").toString().equals("")) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                imageToSet.setColorFilter(new ColorMatrixColorFilter(matrix));
            }
        }
        // The image file follows the icon type: "1" uses file1, "2" and "3" use file2, "4" uses
        // file4, and any other type uses file. Type "3" is also tinted later with typecolor.
        String file= item.get("file").toString();
        if(typeicon.equals("1")) file= item.get("file1").toString();
        if(typeicon.equals("2")) file= item.get("file2").toString();
        if(typeicon.equals("3")) file= item.get("file2").toString();
        if(typeicon.equals("4")) file= item.get("file4").toString();
        // Bars of type 1 have no image, and the empty file name also switches the title margins
        // below to their no-image form.
        if(custombar && custombartype==1) file="";
        if(custombar && (quicktitlealignment==0 || quicktitlealignment==1 || quicktitlealignment==2)) {
            // For bars, the title's top offset is a third of the space left beside the text.
            // Example: a 60dp bar at density 3 is 180px, an 18dp font is 54px, and (180-54)/3
            // gives 42px.
            titlevertically = (columnHeight2 - (int)UserFunctions.dipToPixels(mContext, quicktitlefontsize))/3;
        }
        // A start6gradient value of "1" gives a left-to-right gradient, and any other value keeps
        // the top-to-bottom default.
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        String gradient = preferences.getString("start6gradient", null);
        if(gradient.equals("1")) orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        int[] colors = {Integer.parseInt(quickback, 16) - 16777216,
                Integer.parseInt(quickback1, 16) - 16777216};
        GradientDrawable gd = new GradientDrawable(orientation, colors);
        // The exact value "00000000" stands for a transparent background and replaces the gradient
        // with two fully transparent colors.
        if(quickback!=null)
            if(quickback.equals("00000000")) gd = new GradientDrawable(orientation, new int[]{0,0});
        // The corner radius and stroke width are raw pixels, not converted from dp.
        if(quickcorner.equals("1")) {
            gd.setCornerRadius(10);
        }
        gd.setStroke(quickborder, Integer.parseInt(quickbordercolor, 16) - 16777216);
        UserFunctions.setBg(holder.itemView, gd);
        String imgpath = UserFunctions.getUrl(file);
        // Icon type "6" uses the percentage-based layout in the else branch. Every other type
        // places the title with margins relative to the image position.
        if(!typeicon.equals("6")) {
            if (imgpath != null) {
                if (typeicon.equals("3")) imageLoader.DisplayImage(imgpath, imageToSet, typecolor);
                else imageLoader.DisplayImage(imgpath, imageToSet, null);
            }
            // These are the title's existing layout params, changed in place and applied again at
            // the end of this branch.
            RelativeLayout.LayoutParams qtitlemargins = (RelativeLayout.LayoutParams) quicktitletext
                    .getLayoutParams();
            // Image position 0 puts the title at the top, 1 centres it in the tile height and 2
            // places it near the bottom, 15 px above the border.
            if (Integer.parseInt(preferences.getString("start6imageposition", null)) == 0) {
                qtitlemargins.setMargins(0, titlevertically + quickborder, 0, 0);
            }
            // Measuring with unspecified size gives the title's natural height, which the centred
            // and bottom positions need before layout happens. Example for position 1:
            // columnHeight 246 and textHeight 60 give a top margin of 93.
            final int tvWidth = View.MeasureSpec.UNSPECIFIED;

            final int tvHeight = View.MeasureSpec.UNSPECIFIED;
            quicktitletext.measure(tvWidth, tvHeight);
            int textHeight = quicktitletext.getMeasuredHeight();
            if (Integer.parseInt(preferences.getString("start6imageposition", null)) == 1) {
                qtitlemargins.setMargins(0, columnHeight / 2-textHeight/2, 0, 0);
            }
            if (Integer.parseInt(preferences.getString("start6imageposition", null)) == 2) {
                // Example: 246 - 15 - 60 - 2 (border) gives a top margin of 169px.
                qtitlemargins.setMargins(0, columnHeight - 15 - textHeight - quickborder, 0, 0);
            }
            // Bars override the image-position margins. Left-aligned titles move past the square
            // bar image (20dp + bar height - 2×border) or sit 30dp in when there is no image.
            // Centred titles only get the top offset. Right-aligned titles also get a 30dp bottom
            // margin. In each of the last two cases, both the image and no-image branches set the
            // same margins.
            if(custombar) {
                if(quicktitlealignment==0) {
                    if(quickshowimage && !file.equals(""))
                        qtitlemargins.setMargins((int) UserFunctions.dipToPixels(mContext, 20) + columnHeight2 - 2*quickborder , titlevertically + quickborder, 0, 0);
                    else qtitlemargins.setMargins((int) UserFunctions.dipToPixels(mContext, 30) , titlevertically + quickborder, 0, 0);
                }
                if(quicktitlealignment==1) {
                    quicktitletext.setGravity(Gravity.CENTER_HORIZONTAL);
                    if (quickshowimage && !file.equals(""))
                        qtitlemargins.setMargins(0, titlevertically + quickborder, 0, 0);
                    else qtitlemargins.setMargins(0, titlevertically + quickborder, 0, 0);
                }
                if(quicktitlealignment==2) {
                    if(quickshowimage && !file.equals("")) qtitlemargins.setMargins(0, titlevertically + quickborder, 0, (int) UserFunctions.dipToPixels(mContext, 30));
                    else qtitlemargins.setMargins(0, titlevertically + quickborder, 0, (int) UserFunctions.dipToPixels(mContext, 30));
                }
            }
            quicktitletext.setLayoutParams(qtitlemargins);
        }else{
            // Icon type "6" always loads file1 and tints it with typecolor, whatever the bar type
            // or file choice above.
            imgpath = UserFunctions.getUrl(item.get("file1").toString());

            imageLoader.DisplayImage(imgpath, imageToSet, typecolor);
            // Icon position and width are percentages: horizontal values of the grid width and
            // vertical values of the tile height. Example: 10% of 984 gives a 98px left margin.
            int iconmarginleft =  preferences.getInt("start6iconpercleft", 0)*widthGrid/100;
            int iconmargintop =  preferences.getInt("start6iconperctop", 0)*columnHeight/100;
            int iconwidth =  preferences.getInt("start6iconpercwidth", 0)*widthGrid/100;
            RelativeLayout.LayoutParams nameparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            nameparams.width = iconwidth;
            nameparams.setMargins(iconmarginleft, iconmargintop, 0, 0);
            imageToSet.setLayoutParams(nameparams);

            // title position
            iconmarginleft =  preferences.getInt("start6titlepercleft", 0)*widthGrid/100;
            int titlemargin2 =  preferences.getInt("start6titlepercmargeright", 0)*widthGrid/100;
            iconmargintop =  preferences.getInt("start6titleperctop", 0)*columnHeight/100;
            nameparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            nameparams.setMargins(iconmarginleft, iconmargintop, titlemargin2, 0);
            quicktitletext.setLayoutParams(nameparams);

        }
        // When images are shown, the image fills the tile inside the border: 328-4 gives 324 wide
        // and 328×0.75-4 gives 242 high for a 2px border. Icon type "4" keeps only the border as
        // its margin, and other types get columnWidth/5 on each side (65px here). Bars size the
        // image from the bar height with 5dp margins.
        if (quickshowimage) {
            RelativeLayout.LayoutParams imagesize = (RelativeLayout.LayoutParams) imageToSet
                    .getLayoutParams();
            imagesize.width = columnWidth-(quickborder*2);
            imagesize.height = (int)(columnWidth * quickimageheightperc-(double)(quickborder*2));
            if(typeicon.equals("4")) {
                imagesize.setMargins(quickborder,quickborder,quickborder,quickborder);
            }else {
                int marginimage = columnWidth / 5;
                imagesize.setMargins(marginimage, marginimage, marginimage, marginimage);
            }
            if(custombar) {
                imagesize.width = columnHeight2-(quickborder*2);
                imagesize.height = (int)(columnHeight2 * quickimageheightperc-(double)(quickborder*2));
                int marginimage = (int) UserFunctions.dipToPixels(mContext, 5);
                imagesize.setMargins(marginimage, 0, marginimage, marginimage);
            }
            imageToSet.setLayoutParams(imagesize);
            // The image is loaded again with typecolor after resizing, whatever the icon type.
            imageLoader.DisplayImage(imgpath, imageToSet, typecolor);
        }

        // A tile is one column wide and columnHeight tall, while a bar spans the whole grid width
        // at its own height.
        RelativeLayout.LayoutParams imagesize = new RelativeLayout.LayoutParams(
                columnWidth, columnHeight);
        if(custombar) imagesize = new RelativeLayout.LayoutParams(
                widthGrid, columnHeight2);
        // Each tile gets half of start6dist on every side, so neighbouring tiles end up a full
        // distance apart. Example: 8dp at density 3 is 24px, giving 12px on each side.
        if(preferences.getString("start6dist", null)!=null) {
            int  halfDist=Math.round(UserFunctions.dipToPixels(
                    mContext, Integer.valueOf(preferences.getString("start6dist", null))))/2;
            imagesize.setMargins(halfDist, halfDist, halfDist, halfDist);
        }
        // When start6vdist is set, it replaces only the top and bottom margins, and left and right
        // still come from start6dist.
        if(preferences.getString("start6vdist", null)!=null) {
            int  halfDist=Math.round(UserFunctions.dipToPixels(
                    mContext, Integer.valueOf(preferences.getString("start6dist", null))))/2;
            int  halfVDist=Math.round(UserFunctions.dipToPixels(
                    mContext, Integer.valueOf(preferences.getString("start6vdist", null))))/2;

            imagesize.setMargins(halfDist, halfVDist, halfDist, halfVDist);
        }
        holder.itemView.setLayoutParams(imagesize);
        String messagesimage = preferences.getString("start6messagesimage", null);
        // Badges and the balance text are handled only when a badge image is configured, and the
        // text "null" counts as not configured.
        if(!messagesimage.equals("") && !messagesimage.equals("null")) {
            ImageView imageMessage = (ImageView) holder.itemView.findViewById(R.id.mesicon);
            TextView saldo = (TextView) holder.itemView.findViewById(R.id.saldotext);
            // Each counter below decides whether a specific item shows the badge, and the item ids
            // are matched exactly as text.
            int messages = UserFunctions.getNewMessages(mContext, 1);
            int messagestable = preferences.getInt("table", 0);
            int ordersl = preferences.getInt("orderslocation", 0);
            int orderspi = preferences.getInt("orderspick", 0);
            int ordersd = preferences.getInt("ordersdeliver", 0);
            int ordersot = preferences.getInt("ordersother", 0);
            int messagesres = preferences.getInt("reservations", 0);
            int messagessal = preferences.getInt("saldo", 0);
            int messagessals = preferences.getInt("saldosilver", 0);
            int messagesrev = preferences.getInt("reviews", 0);
            // Badge and balance positions are percentages: horizontal values of the grid width and
            // vertical values of the tile height.
            int marginmes =  preferences.getInt("start6messagespercleft", 0)*widthGrid/100;
            int margintopmes =  preferences.getInt("start6messagesperctop", 0)*columnHeight/100;
            int widthmes =  preferences.getInt("start6messagespercwidth", 0)*widthGrid/100;
            int marginsal =  preferences.getInt("start6saldopercleft", 0)*widthGrid/100;
            int margintopsal =  preferences.getInt("start6saldoperctop", 0)*columnHeight/100;
            // SRC_ATOP tints only the non-transparent pixels of the badge image with the
            // configured color.
            imageMessage.setColorFilter(UserFunctions.getColor(preferences.getString("start6messagesimagecolor", null)), PorterDuff.Mode.SRC_ATOP);
            // Admin profiles get badges on several items: 1305 when "table" is positive, 4359 for
            // either saldo counter, 6373 for any of the four order counters, 1328 for
            // reservations, 5362 for reviews, 163 for new messages and 7410 for chatmessages. A
            // separate plain ImageLoader, local to this block, loads each badge.
            if(profile.get("isadmin").equals("true")) {
                ImageLoader imageLoader = new ImageLoader(mContext);
                RelativeLayout.LayoutParams qtitlemargins = (RelativeLayout.LayoutParams) imageMessage
                        .getLayoutParams();
                qtitlemargins.width = widthmes;
                qtitlemargins.setMargins(marginmes, margintopmes, 0, 0);
                imageMessage.setLayoutParams(qtitlemargins);
                if(item.get("id").equals("1305")) {
                    if (messagestable > 0) {
                        imageLoader.DisplayImage(UserFunctions.getUrl(messagesimage), imageMessage);
                    }
                }
                if(item.get("id").equals("4359")) {
                    if (messagessal > 0 || messagessals > 0) {
                        imageLoader.DisplayImage(UserFunctions.getUrl(messagesimage), imageMessage);
                    }
                }
                if(item.get("id").equals("6373")) {
                    if (ordersl > 0 || ordersd > 0 || orderspi > 0 || ordersot > 0) {
                        imageLoader.DisplayImage(UserFunctions.getUrl(messagesimage), imageMessage);
                    }
                }
                if(item.get("id").equals("1328")) {
                    if (messagesres > 0) {
                        imageLoader.DisplayImage(UserFunctions.getUrl(messagesimage), imageMessage);
                    }
                }
                if(item.get("id").equals("5362")) {
                    if (messagesrev > 0) {
                        imageLoader.DisplayImage(UserFunctions.getUrl(messagesimage), imageMessage);
                    }
                }
                if(item.get("id").equals("163")) {
                    if (messages > 0) {
                        imageLoader.DisplayImage(UserFunctions.getUrl(messagesimage), imageMessage);
                    }
                }

                if (item.get("id").equals("7410")) {
                    if (soortchats > 0) {
                        imageLoader.DisplayImage(UserFunctions.getUrl(messagesimage), imageMessage);
                    }
                }

            }else{
                // Non-admin profiles get the balance text, positioned by percentage and styled by
                // the start6saldo font settings.
                RelativeLayout.LayoutParams qtitlemargins = (RelativeLayout.LayoutParams) saldo
                        .getLayoutParams();
                qtitlemargins.setMargins(marginsal, margintopsal, 0, 0);
                saldo.setLayoutParams(qtitlemargins);

                if(!preferences.getString("start6saldofont", null).equals("")) {
                    String fontPath = "/sdcard/Fonts/"+preferences.getString("start6saldofont", null);
                    File fontfile = new File(fontPath);
                    if(fontfile.exists() && preferences.getString("start6saldofont", null).length()>4) {
                        if(UserFunctions.readFilePermission(mContext)) {
                            try {
                                Typeface tf = Typeface.createFromFile(fontfile);
                                saldo.setTypeface(tf);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                // Together these two checks apply any size of zero or more, and a negative size
                // keeps the current text size.
                if(Integer.parseInt(preferences.getString("start6saldofontsize", null))> 0) saldo.setTextSize(Integer.parseInt(preferences.getString("start6saldofontsize", null)));
                if(Integer.parseInt(preferences.getString("start6saldofontsize", null))==0) {
                    saldo.setTextSize(Integer.parseInt(preferences.getString("start6saldofontsize", null)));
                }
                // Cleared first so a recycled view does not keep another item's text, and only
                // item 4359 then shows the "valuta" value, a space and "saldototal".
                saldo.setText("");
                if(item.get("id").equals("4359")) {
                    saldo.setText(preferences.getString("valuta", "")+" "+preferences.getString("saldototal", null));
                }
                if(!preferences.getString("start6saldofontcolor", null).equals("")) saldo.setTextColor(Integer.parseInt(preferences.getString("start6saldofontcolor", null), 16) - 16777216);
                ImageLoader imageLoader = new ImageLoader(mContext);
                RelativeLayout.LayoutParams qtitlemarginsm = (RelativeLayout.LayoutParams) imageMessage
                        .getLayoutParams();
                qtitlemarginsm.width = widthmes;
                qtitlemarginsm.setMargins(marginmes, margintopmes, 0, 0);
                imageMessage.setLayoutParams(qtitlemarginsm);
                // For non-admin profiles, item 163 is the only one that can show the message
                // badge.
                if(item.get("id").equals("163")) {
                    if (messages > 0) {
                        imageLoader.DisplayImage(UserFunctions.getUrl(messagesimage), imageMessage);
                    }
                }
            }
        }
        // For non-admin profiles with a non-empty "lastbonnr", item 6391 shows that number in a
        // centred, full-grid-width box a third of the way down the tile. The box has a white
        // background and a 5px border in the balance font color. Its margins and padding are raw
        // pixels.
        String idbon = preferences.getString("lastbonnr", null);
        if(idbon!=null && profile.get("isadmin").equals("false")) {
            if(!preferences.getString("lastbonnr", null).equals("")) {
                if (item.get("id").equals("6391")) {
                    TextView saldo = (TextView) holder.itemView.findViewById(R.id.saldotext);
                    saldo.setGravity(Gravity.CENTER);
                    RelativeLayout.LayoutParams qtitlemarginsm = new RelativeLayout.LayoutParams(widthGrid, ViewGroup.LayoutParams.WRAP_CONTENT);
                    qtitlemarginsm.setMargins(15, columnHeight / 3, 20, 0);
                    saldo.setPadding(20, 20, 20, 20);
                    saldo.setLayoutParams(qtitlemarginsm);
                    int[] colorsm = {Color.WHITE, Color.WHITE};
                    GradientDrawable gdm = new GradientDrawable(orientation, colorsm);
                    gdm.setStroke(5, Integer.parseInt(preferences.getString("start6saldofontcolor", null), 16) - 16777216);
                    UserFunctions.setBg(saldo, gdm);
                    if (!preferences.getString("start6saldofont", null).equals("")) {
                        String fontPath = "/sdcard/Fonts/" + preferences.getString("start6saldofont", null);
                        File fontfile = new File(fontPath);
                        if (fontfile.exists() && preferences.getString("start6saldofont", null).length() > 4) {
                            if (UserFunctions.readFilePermission(mContext)) {
                                try {
                                    Typeface tf = Typeface.createFromFile(fontfile);
                                    saldo.setTypeface(tf);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    // This runs after the custom font is applied and makes it bold.
                    saldo.setTypeface(saldo.getTypeface(), Typeface.BOLD);
                    if (Integer.parseInt(preferences.getString("start6saldofontsize", null)) > 0)
                        saldo.setTextSize(Integer.parseInt(preferences.getString("start6saldofontsize", null)));
                    if (!preferences.getString("start6saldofontcolor", null).equals(""))
                        saldo.setTextColor(Integer.parseInt(preferences.getString("start6saldofontcolor", null), 16) - 16777216);
                    saldo.setText(preferences.getString("lastbonnr", null));
                }
            }
        }
        // A new listener is set on each bind and reads getAdapterPosition when the click happens,
        // so it reports the item's current position, which can be RecyclerView.NO_POSITION if the
        // item was removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mClickedListener != null) {
                    mClickedListener.onClicked(holder.getAdapterPosition());
                }
            }
        });



    }

    @Override
    public int getItemCount() {
        // The count always follows the shared list, because the adapter holds the caller's list
        // itself.
        return list.size();
    }


    /**
     * Looks up the image and title views once when the holder is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView tv;

        public MyViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.grid_image);
            tv = (TextView) view.findViewById(R.id.grid_text);
        }
    }
    /**
     * Replaces any earlier listener, and passing null turns click reporting off.
     */
    public void setOnClickedListener(OnClickedListener onClickedListener) {
        mClickedListener = onClickedListener;
    }
    /**
     * Gets the adapter position of the tapped tile.
     */
    public interface OnClickedListener {
        void onClicked(int poi);
    }

}
