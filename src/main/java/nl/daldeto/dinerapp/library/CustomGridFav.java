/*
 * Builds each cell of a favourites grid, restyling every cell from the "SETTINGS" shared
 * preferences and from the user's language stored in DatabaseHandler. For each position, getView
 * reads the style keys, picks the split or the single layout, applies gradient backgrounds, sizes
 * the image and title, and writes a localized title with count or inactive suffixes. It greys some
 * images and then starts an asynchronous image load. isEnabled uses the same item fields
 * (subcatnum, number, children) as the grey-out test, so cells shown as empty are also not
 * clickable.
 */
package nl.daldeto.dinerapp.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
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

import nl.daldeto.dinerapp.R;

/**
 * Each list entry is a map of string-like fields (file variants, en/nl/du titles, parent, id,
 * number, subcatnum, children); the adapter reads these keys without null checks.
 */
public class CustomGridFav extends BaseAdapter{
    private Context mContext;
    private final ArrayList<HashMap<String, Object>> list;
    DatabaseHandler db;
    private String lang;
    public ImageLoaderColor imageLoader;
    /**
     * Holds the last border width parsed in getView; in the split path it ends as startfavborder,
     * which later sets the image margins.
     */
    private int borderWidth;

    public CustomGridFav(Context c,ArrayList<HashMap<String, Object>> list ) {
        mContext = c;
        this.list = list;
        // One loader, built on the application context, is shared by every cell this adapter
        // creates.
        imageLoader=new ImageLoaderColor(c.getApplicationContext());
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so each call inflates and styles a fresh view.
        LayoutInflater mInflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView;
        // Every style key read below uses a null default and is then parsed or compared with
        // equals, so each key must be present or getView throws.
        SharedPreferences settings = mContext.getSharedPreferences("SETTINGS", 0);

        final String titleColor = settings.getString("startfavtitle", null);
        final String backColor = settings.getString("startfavback", null);
        final String backColor1 = settings.getString("startfavback1", null);
        final String iconHome = settings.getString("startfavicon", null);
        final String tintColor = settings.getString("tintcolor", null);
        final String typeIcon = settings.getString("typeiconstartfav", null);
        Boolean showImage =Boolean.valueOf(settings.getString("startfavshowimage",null));
        // For example, startfavimageheight "40" with dipToPixels returning 80 gives height 80,
        // padding 20, and a title row 80 + 2*20 = 120 pixels high.
        final int height=Math.round(UserFunctions.dipToPixels(mContext,Integer.parseInt(settings.getString("startfavimageheight", null))));
        final int padding=height/4;
        // A new handler is opened on each call, and the db and lang fields are overwritten each
        // time.
        db = new DatabaseHandler(mContext);
        HashMap<String, String> user = db.getUserDetails();
        lang=user.get("lang").toString();

        GradientDrawable.Orientation gradient= GradientDrawable.Orientation.TOP_BOTTOM;
        // A value of "1" turns the gradient horizontal; any other value keeps it top-to-bottom.
        if(settings.getString("startfavgradient",null).equals("1"))
            gradient=GradientDrawable.Orientation.LEFT_RIGHT;
        GradientDrawable.Orientation gradient2= GradientDrawable.Orientation.TOP_BOTTOM;
        if(settings.getString("startfavsplitgradient",null).equals("1"))
            gradient2=GradientDrawable.Orientation.LEFT_RIGHT;

        gridView = new View(mContext);

        HashMap<String, Object> map = list.get(position);
        String file=map.get("file").toString();

        // typeIcon picks which image field supplies the file; any value outside 1 to 4 keeps the
        // plain "file" entry.
        if(typeIcon.equals("1")) file=map.get("file1").toString();
        if(typeIcon.equals("2")) file=map.get("file2").toString();
        if(typeIcon.equals("3")) file=map.get("file2").toString();
        if(typeIcon.equals("4")) file=map.get("file4").toString();

        // startfavsplit "1" selects the two-panel layout; any other number uses the single-panel
        // layout.
        int split=Integer.parseInt(settings.getString("startfavsplit", null));

        if(split==1){

            gridView = mInflater.inflate(R.layout.grid_single_horizontal_split, null);

            String color1 = settings.getString("startfavsplitcolor", null);
            String color2 = settings.getString("startfavsplitcolor1", null);
            if(typeIcon.equals("3"))
            {
            }

            // Each hex colour preference is parsed in base 16 and has the int literal 0xFF000000
            // subtracted, with int wraparound, before it is used as a colour.
            GradientDrawable gd1 = new GradientDrawable(
                    gradient2,
                    new int[] {(Integer.parseInt(color1,16))-0xFF000000,(Integer.parseInt(color2,16))-0xFF000000});
            // The exact string "00000000" replaces the gradient with fully transparent colours
            // {0,0}.
            if(color1!=null){
                if(color1.equals("00000000"))
                {
                    gd1 = new GradientDrawable(
                            gradient,
                            new int[] {0,0});
                }
            }
            int color11=(Integer.parseInt(backColor,16))-0xFF000000;
            int color22=(Integer.parseInt(backColor1,16))-0xFF000000;


            GradientDrawable gd2 = new GradientDrawable(
                    gradient,
                    new int[] {color11,color22});
            if(backColor!=null){
                if(backColor.equals("00000000"))
                {
                    gd2 = new GradientDrawable(
                            gradient,
                            new int[] {0,0});
                }
            }
            // The left panel and the right panel get the same 10-pixel corner radius so their
            // shapes match.
            if(settings.getString("startfavcorner",null).equals("1"))
            {
                gd1.setCornerRadius(10);
                gd2.setCornerRadius(10);
            }

            LinearLayout layout = (LinearLayout)gridView.findViewById(R.id.left);
            borderWidth=Integer.parseInt(settings.getString("startfavsplitborder", null));
            // The left panel's stroke comes from the split border keys; the right panel's stroke
            // below comes from the general border keys.
            gd1.setStroke(borderWidth, (Integer.parseInt(settings.getString("startfavsplitbordercolor",null),16))-0xFF000000);

            setBg(layout,gd1);
            RelativeLayout layout2 = (RelativeLayout)gridView.findViewById(R.id.right);
            borderWidth=Integer.parseInt(settings.getString("startfavborder", null));
            gd2.setStroke(borderWidth, (Integer.parseInt(settings.getString("startfavbordercolor",null),16))-0xFF000000);
            setBg(layout2,gd2);

            LinearLayout layout3 = (LinearLayout)gridView.findViewById(R.id.fav);

            layout3.setBackgroundColor((Integer.parseInt(settings.getString("startbackgroundcolor",null),16))-0xFF000000);

            LinearLayout between=(LinearLayout)gridView.findViewById(R.id.between);
            // Fixes the spacer between the two panels at 15 pixels wide.
            between.setLayoutParams(new LinearLayout.LayoutParams(15, ViewGroup.LayoutParams.MATCH_PARENT));

        }else{

            int color1=(Integer.parseInt(backColor,16))-0xFF000000;
            int color2=(Integer.parseInt(backColor1,16))-0xFF000000;

            GradientDrawable gd = new GradientDrawable(
                    gradient,
                    new int[] {color1,color2});

            if(backColor!=null){
                if(backColor.equals("00000000"))
                {
                    gd = new GradientDrawable(
                            gradient,
                            new int[] {0,0});
                }
            }

            if(settings.getString("startfavcorner",null).equals("1"))
            {
                gd.setCornerRadius(10);
            }

            // Inflation happens after the drawable is ready, and setBg then applies it to the
            // whole cell root.
            gridView = mInflater.inflate(R.layout.grid_single_horizontal, null);

            borderWidth=Integer.parseInt(settings.getString("startfavborder", null));
            gd.setStroke(borderWidth, (Integer.parseInt(settings.getString("startfavbordercolor",null),16))-0xFF000000);

            setBg(gridView,gd);

        }

        TextView textView = (TextView)gridView.findViewById(R.id.grid_text);
        textView.setTextColor((Integer.parseInt(titleColor,16))-0xFF000000);

        ViewGroup.LayoutParams params = textView.getLayoutParams();
        // The title row is as tall as the image plus its top and bottom padding, so the text lines
        // up with the image block.
        params.height = height+padding*2;

        textView.setPadding(padding, 0,padding, 0);
        textView.setLayoutParams(params);

        ImageView imageView = (ImageView)gridView.findViewById(R.id.grid_image);
        ImageView imageView2 = (ImageView)gridView.findViewById(R.id.imgrow);
        // The row indicator image is always hidden in this grid.
        imageView2.setVisibility(View.GONE);

        if(split==1){
            android.widget.LinearLayout.LayoutParams params2;
            params2 = new android.widget.LinearLayout.LayoutParams(height,height);
            params2.setMargins(padding, padding, padding, padding);
            imageView.setLayoutParams(params2);
            if(typeIcon.equals("4"))
            {
            }
            if(showImage){
                // With showImage on, the image fills the whole padded square, e.g. 80 + 40 = 120
                // pixels, inset by the border width.
                params2 = new android.widget.LinearLayout.LayoutParams(height+padding*2,height+padding*2);
                params2.setMargins(borderWidth, borderWidth, borderWidth, borderWidth);
                imageView.setLayoutParams(params2);
            }
            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            // In the split layout the title sits 15 pixels from the left edge of the right panel.
            params3.setMargins(15, 0, 0, 0);
            textView.setLayoutParams(params3);
            if(typeIcon.equals("3"))
            {
            }
        }else{

            RelativeLayout.LayoutParams params2;
            params2 = new RelativeLayout.LayoutParams(height,height);
            params2.setMargins(padding, padding, padding, padding);
            imageView.setLayoutParams(params2);

            if(showImage){

                // Full-width image of height + 2*padding − 2*borderWidth; with 80, 20 and a border
                // of 2 this is 116, which keeps it inside the stroke.
                params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height+padding*2-borderWidth*2);
                params2.setMargins(borderWidth, borderWidth, borderWidth, borderWidth);
                imageView.setLayoutParams(params2);

            }
            else
            {
                if(typeIcon.equals("4"))
                {
                    // typeIcon 4 without showImage uses a 120-pixel square (for height 80) with a
                    // 20-pixel right gap.
                    params2 = new RelativeLayout.LayoutParams(height+padding*2,height+padding*2);
                    params2.setMargins(0, 0, 20, 0);
                    imageView.setLayoutParams(params2);
                }
            }

            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            // The text is shifted past that square: 120 + 10 = 130 pixels. Otherwise
            // startfavimageposition 0 uses padding, 1 uses the same 130, and any other value
            // leaves the margins unchanged.
            if(typeIcon.equals("4")&& !showImage)
                params3.setMargins(height+padding*2+10, 0, 0, 0);
            else
            {
                if(Integer.parseInt(settings.getString("startfavimageposition", null))==0)
                    params3.setMargins(padding, 0, 0, 0);
                if(Integer.parseInt(settings.getString("startfavimageposition", null))==1)
                    params3.setMargins(height+padding*2+10, 0, 0, 0);

            }
            textView.setLayoutParams(params3);
        }

        if(typeIcon.equals("3"))
        {
        }

        if(!settings.getString("startfavtitlesfont", null).equals("")){
            File fontFile = new File("/sdcard/Fonts/" + settings.getString("startfavtitlesfont", null));
            // The custom font is applied only if the name is longer than 4 characters, the file
            // exists, and the read-file permission check passes; otherwise the default typeface
            // stays.
            if(fontFile.exists() && settings.getString("startfavtitlesfont", null).length()>4 && UserFunctions.readFilePermission(mContext)){
                Typeface font = Typeface.createFromFile(fontFile);
                textView.setTypeface(font);
            }
        }
        // A size of zero or less keeps the layout's text size; a positive value is passed to
        // setTextSize, which treats it as scaled pixels.
        if(Integer.parseInt(settings.getString("startfavtitlesfontsize", null))>0)
            textView.setTextSize(Integer.parseInt(settings.getString("startfavtitlesfontsize", null)));

        // Top-level items (parent "0") show only the title in the user's language: "nl" uses nl,
        // "de" uses du, and every other language uses en.
        if(map.get("parent").equals("0"))
        {
            textView.setText(map.get("en").toString());
            if(lang.equals("nl"))
                textView.setText(map.get("nl").toString());
            if(lang.equals("de"))
                textView.setText(map.get("du").toString());
        }
        else
        {
            textView.setText(map.get("en").toString());
            if(lang.equals("nl")){
                textView.setText(map.get("nl").toString());
                // A non-empty Dutch subtitle goes on a second line, and the size drops by 2, e.g.
                // 14 becomes 12.
                if(!map.get("subnl").toString().equals("")){
                    if(Integer.parseInt(settings.getString("startfavtitlesfontsize", null))>0)
                        textView.setTextSize(Integer.parseInt(settings.getString("startfavtitlesfontsize", null))-2);
                    textView.setText(textView.getText()+"\n"+map.get("subnl").toString());
                }

            }
            if(lang.equals("de"))
                textView.setText(map.get("du").toString());
            // The count is appended only when number is not "-1", the item has no children, and
            // the count exceeds 1, e.g. " (3)".
            if(!map.get("number").equals("-1"))
            {
                if(!map.get("children").equals("true"))
                {
                    if(Integer.parseInt(map.get("number").toString())>1)
                        textView.setText(textView.getText()+" ("+map.get("number").toString()+")");
                }
            }
        }

        // Items with no subcategories and a zero count are drawn in grayscale, except those whose
        // parent is 57 or 194. Saturation 0 removes all colour.
        if( !(map.get("parent").equals("57")||map.get("parent").equals("194")) && map.get("subcatnum").equals("0") && map.get("number").equals("0"))
        {
            ColorMatrix grayscaleMatrix = new ColorMatrix();
            grayscaleMatrix.setSaturation(0f);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(grayscaleMatrix);
            imageView.setColorFilter(filter);
        }

        // A number of "-1" marks an inactive item, which gets the localized inactive suffix and a
        // grayscale image.
        if(map.get("number").equals("-1"))
        {
            ColorMatrix grayscaleMatrix = new ColorMatrix();
            grayscaleMatrix.setSaturation(0f);
            textView.setText(textView.getText()+" ("+mContext.getResources().getString(R.string.inactive)+")");
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(grayscaleMatrix);
            imageView.setColorFilter(filter);
        }

        if(map.get("id").equals("91"))
        {
            // Item 91 is greyed when the parc record for the user's company has an empty map
            // field.
            if(db.getParcWithId(user.get("companyid")).get("map").toString().equals(""))
            {
                ColorMatrix grayscaleMatrix = new ColorMatrix();
                grayscaleMatrix.setSaturation(0f);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(grayscaleMatrix);
                imageView.setColorFilter(filter);
            }
        }

        // The image is loaded only when a URL can be built from the chosen file. iconHome is
        // passed to the loader only for typeIcon 3.
        String url=UserFunctions.getUrl(file);
        if(url!=null) {
            if(typeIcon.equals("3"))
                imageLoader.DisplayImage(url, imageView,iconHome);
            else
                imageLoader.DisplayImage(url, imageView,null);

        }

        // A non-empty background image makes the fav container transparent, overriding the colour
        // set in the split branch. The null check covers the single layout, where findViewById may
        // not find that id.
        if(!settings.getString("startbackgroundimage", null).equals(""))
        {
            LinearLayout layout3 = (LinearLayout)gridView.findViewById(R.id.fav);
            if(layout3!=null)
                layout3.setBackgroundColor(mContext.getResources().getColor(R.color.trans));
        }

        return gridView;
    }

    @SuppressWarnings("deprecation")
    private static void setBg(View v, GradientDrawable drawable) {
        // Before API 16 only setBackgroundDrawable exists; later versions use setBackground.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackgroundDrawable(drawable);
        }
        else {
            v.setBackground(drawable);
        }
    }
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public boolean isEnabled(int position) {
        HashMap<String, Object> map = list.get(position);
        // A cell is clickable if it has subcategories, a non-zero count, or children. A cell with
        // subcatnum "0", number "0" and children not "true" is disabled.
        if(!map.get("subcatnum").equals("0")||!map.get("number").equals("0")||map.get("children").equals("true"))
            return true;
        else
            return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the grid ask isEnabled for each position.
        return false;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids are not stable if the list changes.
        return position;
    }
}
