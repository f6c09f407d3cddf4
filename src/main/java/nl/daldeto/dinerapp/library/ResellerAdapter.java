/*
 * Builds one list row per entry of a list of string maps and styles it entirely from the
 * "SETTINGS" shared preferences: fonts read from /sdcard/Fonts, text colours, gradient
 * backgrounds, up to five alternating colour bands, rounded corners, spacer width and optional
 * images fetched through ImageLoader. The constructor stores the activity, data, context and a
 * loader. getView rereads every setting on each call, so changed preferences show up at the next
 * redraw. Map keys title, date, pos and neg fill the four text views.
 */
package nl.daldeto.dinerapp.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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

import nl.daldeto.dinerapp.R;

public class ResellerAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * One map per row; getCount reports its size and getView reads the map at the given position.
     */
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater=null;
    private String pic;
    public ImageLoader imageLoader;
    private Context _mcontext;

    /**
     * The inflater comes from the activity, while the shared ImageLoader is built on the
     * application context.
     */
    public ResellerAdapter(Activity a, ArrayList<HashMap<String, String>> d, Context context, String pic) {
        activity = a;
        data=d;
        this.pic=pic;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(context.getApplicationContext());
        _mcontext = context;
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position index itself, not the row map, so callers needing the map must read
     * data directly.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public boolean isEnabled(int position) {
        return true;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        SharedPreferences settings = _mcontext.getSharedPreferences("SETTINGS",0);

        // Must hold a decimal integer string, because it is parsed unconditionally. It caps how
        // many colour bands take part in the alternation below.
        int listnumbercolors = Integer.parseInt(settings.getString("listnumbercolors",null));

        // A recycled convertView is reused as-is, and only a null one causes a fresh inflate.
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.layout_item_reseller, null);

        TextView title = (TextView)vi.findViewById(R.id.title);
        TextView date = (TextView)vi.findViewById(R.id.date);
        TextView point = (TextView)vi.findViewById(R.id.pos);
        TextView point1 = (TextView)vi.findViewById(R.id.neg);

        String listbackgroundimagerow = settings.getString("listbackgroundimagerow",null);
        ImageView backgroundImage      = (ImageView) vi.findViewById(R.id.imgrow);

        // The general font is applied only when the named file exists, its name is longer than
        // four characters and UserFunctions.readFilePermission grants access.
        File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
        if(fontFile.exists() && settings.getString("textfont", null).length() > 4){
            if(UserFunctions.readFilePermission(_mcontext)) {
                Typeface myNewFont = Typeface.createFromFile(fontFile);
                title.setTypeface(myNewFont);
                date.setTypeface(myNewFont);
                point.setTypeface(myNewFont);
                point1.setTypeface(myNewFont);
            }
        }

        ImageView image=(ImageView)vi.findViewById(R.id.background);
        HashMap<String, String> row = data.get(position);

        // Each text field is set only when its key is in the row map.
        if(row.containsKey("title")) {
            title.setText(row.get("title"));
        }

        if(row.containsKey("date")) {
            date.setText(row.get("date").toString());
        }

        if(row.containsKey("pos")) {
            point.setText(row.get("pos").toString());
        }

        if(row.containsKey("neg")) {
            point1.setText(row.get("neg").toString());
        }

        // Default colours from UserFunctions, which a matching colour band below can override.
        title.setTextColor(UserFunctions.getListTitlesColor(_mcontext));

        date.setTextColor(UserFunctions.getListRestColor(_mcontext));

        point.setTextColor(UserFunctions.getListRestColor(_mcontext));
        point1.setTextColor(UserFunctions.getListRestColor(_mcontext));

        // A listgradient value of "1" turns the row gradient horizontal; any other value keeps it
        // vertical.
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        if(settings.getString("listgradient",null).equals("1")) {
            orientation= GradientDrawable.Orientation.LEFT_RIGHT;
        }

        // bgd starts as the default two-colour row gradient and is replaced by a solid band
        // gradient when a band applies to this position.
        GradientDrawable bgd = new GradientDrawable(orientation,new int[] {UserFunctions.getListRowBackgroundColor(_mcontext),UserFunctions.getListRowBackgroundColor1(_mcontext)});
        GradientDrawable bgd1 = new GradientDrawable(orientation,new int[] {UserFunctions.getListRowBackgroundColor(_mcontext),UserFunctions.getListRowBackgroundColor1(_mcontext)});

        // Number of alternating row colours, capped by the configured maximum
        int color5number = 0;
        // Each non-empty listbackcolorN sets the count to N, clamped by listnumbercolors, so the
        // highest non-empty slot wins. For example, slots 1–3 filled with a cap of 2 give 1, 2, 2,
        // so the count is 2. A lone slot 3 with a cap of 5 gives a count of 3.
        if(!settings.getString("listbackcolor1",null).equals("")) {
            color5number = 1;
            color5number = Math.min(color5number, listnumbercolors);
        }
        if(!settings.getString("listbackcolor2",null).equals("")) {
            color5number = 2;
            color5number = Math.min(color5number, listnumbercolors);
        }
        if(!settings.getString("listbackcolor3",null).equals("")) {
            color5number = 3;
            color5number = Math.min(color5number, listnumbercolors);
        }
        if(!settings.getString("listbackcolor4",null).equals("")) {
            color5number = 4;
            color5number = Math.min(color5number, listnumbercolors);
        }
        if(!settings.getString("listbackcolor5",null).equals("")) {
            color5number = 5;
            color5number = Math.min(color5number, listnumbercolors);
        }

        // The band is position % color5number. With a count of 3, position 7 gives 1 and takes the
        // listtextcolor2/listbackcolor2 branch. A band applies only when its text colour is also
        // non-empty.
        if(color5number > 0 && position % color5number == 0 && !settings.getString("listtextcolor1",null).equals("")) {
            bgd = new GradientDrawable(orientation,new int[] {UserFunctions.getColor(settings.getString("listbackcolor1",null)),UserFunctions.getColor(settings.getString("listbackcolor1",null))});
            // With a cap of exactly one band, the background reverts to the default row gradient
            // while the band-1 text colour still applies.
            if(listnumbercolors == 1){
                bgd = new GradientDrawable(orientation,new int[] {UserFunctions.getListRowBackgroundColor(activity.getApplicationContext()),UserFunctions.getListRowBackgroundColor1(activity.getApplicationContext())});
            }

            // The hex string is parsed and 0x1000000 is subtracted, which wraps a six-digit value
            // into an opaque colour. For example, "FF0000" is 0x00FF0000, and minus 0x1000000 this
            // gives 0xFFFF0000.
            title.setTextColor(Integer.parseInt(settings.getString("listtextcolor1", null), 16)-0x1000000);
            date.setTextColor(Integer.parseInt(settings.getString("listtextcolor1", null), 16) - 0x1000000);
            point.setTextColor(Integer.parseInt(settings.getString("listtextcolor1", null), 16) - 0x1000000);
            point1.setTextColor(Integer.parseInt(settings.getString("listtextcolor1", null), 16) - 0x1000000);
        }

        if(color5number > 0 && position % color5number == 1 && !settings.getString("listtextcolor2",null).equals("")) {
            bgd = new GradientDrawable(orientation,new int[] {UserFunctions.getColor(settings.getString("listbackcolor2",null)),UserFunctions.getColor(settings.getString("listbackcolor2",null))});

            title.setTextColor(Integer.parseInt(settings.getString("listtextcolor2", null), 16)-0x1000000);
            date.setTextColor(Integer.parseInt(settings.getString("listtextcolor2", null), 16) - 0x1000000);
            point.setTextColor(Integer.parseInt(settings.getString("listtextcolor2", null), 16) - 0x1000000);
            point1.setTextColor(Integer.parseInt(settings.getString("listtextcolor2", null), 16) - 0x1000000);
        }

        if(color5number > 0 && position % color5number == 2 && !settings.getString("listtextcolor3",null).equals("")) {
            bgd = new GradientDrawable(orientation,new int[] {UserFunctions.getColor(settings.getString("listbackcolor3",null)),UserFunctions.getColor(settings.getString("listbackcolor3",null))});

            title.setTextColor(Integer.parseInt(settings.getString("listtextcolor3", null), 16)-0x1000000);
            date.setTextColor(Integer.parseInt(settings.getString("listtextcolor3", null), 16) - 0x1000000);
            point.setTextColor(Integer.parseInt(settings.getString("listtextcolor3", null), 16) - 0x1000000);
            point1.setTextColor(Integer.parseInt(settings.getString("listtextcolor3", null), 16) - 0x1000000);
        }

        if(color5number > 0 && position % color5number == 3 && !settings.getString("listtextcolor4",null).equals("")) {
            bgd = new GradientDrawable(orientation,new int[] {UserFunctions.getColor(settings.getString("listbackcolor4",null)),UserFunctions.getColor(settings.getString("listbackcolor4",null))});

            title.setTextColor(Integer.parseInt(settings.getString("listtextcolor4", null), 16)-0x1000000);
            date.setTextColor(Integer.parseInt(settings.getString("listtextcolor4", null), 16) - 0x1000000);
            point.setTextColor(Integer.parseInt(settings.getString("listtextcolor4", null), 16) - 0x1000000);
            point1.setTextColor(Integer.parseInt(settings.getString("listtextcolor4", null), 16) - 0x1000000);
        }

        if(color5number > 0 && position % color5number == 4 && !settings.getString("listtextcolor5",null).equals("")) {
            bgd = new GradientDrawable(orientation,new int[] {UserFunctions.getColor(settings.getString("listbackcolor5",null)),UserFunctions.getColor(settings.getString("listbackcolor5",null))});

            title.setTextColor(Integer.parseInt(settings.getString("listtextcolor5", null), 16)-0x1000000);
            date.setTextColor(Integer.parseInt(settings.getString("listtextcolor5", null), 16) - 0x1000000);
            point.setTextColor(Integer.parseInt(settings.getString("listtextcolor5", null), 16) - 0x1000000);
            point1.setTextColor(Integer.parseInt(settings.getString("listtextcolor5", null), 16) - 0x1000000);
        }

        // The value is a width in pixels for the spacer view. "0" leaves the layout's own width,
        // and a layout without R.id.between is skipped.
        if(!settings.getString("listsplitmargin",null).equals("0")) {
            int padding = Integer.parseInt(settings.getString("listsplitmargin", null));

            LinearLayout between = (LinearLayout)vi.findViewById(R.id.between);
            LinearLayout.LayoutParams betweenParams = new LinearLayout.LayoutParams(padding, LinearLayout.LayoutParams.MATCH_PARENT);

            if(between != null) {
                between.setLayoutParams(betweenParams);
            }
        }

        // Only bgd is ever attached to a view, so the 10-pixel radius visibly affects that one.
        if(settings.getString("listcorner",null).equals("1")) {
            bgd.setCornerRadius(10f);
            bgd1.setCornerRadius(10f);
        }

        // With a row image set, the image loads into the background view at a height of 65 dp
        // converted to pixels, and the gradient is not applied. Otherwise the gradient goes on
        // R.id.right, if present.
        if(!settings.getString("listrowimage",null).equals("")) {
            new ImageLoader(_mcontext).DisplayImage(UserFunctions.getUrl(settings.getString("listrowimage",null)), image);

            int px = Math.round(UserFunctions.dipToPixels(_mcontext.getApplicationContext(), 65));

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, px);
            image.setLayoutParams(layoutParams);
        } else {
            LinearLayout item = (LinearLayout)vi.findViewById(R.id.right);

            if(item != null) {
                UserFunctions.setBg(item, bgd);
            }
        }

        // Runs after the general font, so a valid title font overrides it on the title view only,
        // under the same existence, length and permission checks.
        if(!settings.getString("listtitlesfont",null).equals("")) {
            fontFile = new File("/sdcard/Fonts/" + settings.getString("listtitlesfont", null));
            if (fontFile.exists() && settings.getString("listtitlesfont", null).length() > 4) {
                if(UserFunctions.readFilePermission(_mcontext)) {
                    Typeface myNewFont = Typeface.createFromFile(fontFile);
                    title.setTypeface(myNewFont);
                }
            }
        }

        // Both an empty string and the literal text "null" count as no image. The key must exist,
        // since equals is called on the value.
        if(!listbackgroundimagerow.equals("") && !listbackgroundimagerow.equals("null")) {
            if (backgroundImage != null) {
                String img = UserFunctions.getUrl(listbackgroundimagerow);
                ViewGroup.LayoutParams params = backgroundImage.getLayoutParams();
                backgroundImage.setLayoutParams(params);
                // Loads through the shared loader field built in the constructor.
                imageLoader.DisplayImage(img, backgroundImage);
            }
        }
        // The same view is returned whether it was recycled or freshly inflated.
        return vi;
    }
}
